/*
 * Serves print-service messages with no USB printer attached. Print jobs are saved to file storage
 * through a FileStoragePrintManager, and other requests get either fixed replies or replies built
 * from the manager. handleMessage first lets the base class's overHandleMessage claim a message.
 * It then masks the type and, for the cases that reply, builds a message whose what is that type
 * with MESSAGE_RESPONSE_END set, copies replyTo and sends it through doReply. Bulk, control-pipe
 * and unknown types go to methodNotSupported. Interrupt and debug messages are only logged and get
 * no reply. The debug level is forwarded to the print manager.
 */
package com.galvator.boha.usbprinterlib.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrintJobParcel;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.UsbDevDescriptor;
import com.galvator.boha.usbprinterlib.filestorage.FileStoragePrintManager;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfo;
import com.galvator.boha.usbprinterlib.printstation.IPrintStationControl;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;

import java.util.ArrayList;

/**
 * This variant of MessageHandler is using default printManager (FileStoragePrintManager)
 * Commands will handled by this printManager and received PrintJobs will be written into file storage by it
 */

public class MessageHandlerFileStorage extends MessageHandlerAbstract {
    private final FileStoragePrintManager printManager;
    private int debugLevel;

    public MessageHandlerFileStorage(Context ctx, IPrintServiceControl psc, IPrintStationControl printControl) {
        // The preferences come from the fixed file "Service.prefs" opened in private mode.
        super(ctx, psc, printControl, ctx.getSharedPreferences("Service.prefs", Context.MODE_PRIVATE));

        debugLevel = 0;
        printManager = new FileStoragePrintManager(ctx, configuration);
    }

    /**
     * Stopping and destroying are both passed straight to the file-storage manager.
     */
    @Override
    public void stopManager() {
        if (printManager != null) {
            printManager.stopManager();
        }
    }

    @Override
    public void onDestroy() {
        if (printManager != null) {
            printManager.onDestroy();
        }
    }

    @Override
    public SystemInfo.OperMode operationMode() { return SystemInfo.OperMode.Wireless; }

    @Override
    public void handleMessage(Message msg) {
        if (overHandleMessage(msg)) {
            return;
        }
        // Masking removes the bits outside MESSAGE_MASK, so the switch matches the base type, and
        // each reply is built from this masked value rather than from msg.what.
        int w = msg.what & Constants.MESSAGE_MASK;
        // For example, arg1 3 and arg2 256 log as " [0x03:0x100]". The format widths are minimums.
        logV(Constants.MessageName(w) + String.format(" [0x%02X:0x%02X]", msg.arg1, msg.arg2));
        Message response;
        // Replies use the request type with MESSAGE_RESPONSE_END set
        switch (w) {
            case Constants.MESSAGE_GET_PRINTER_DESCRIPTORS: {
                    ArrayList<UsbDevDescriptor> devices = printManager.listAllDeviceDescriptors();
                    response = Message.obtain(null, w | Constants.MESSAGE_RESPONSE_END);
                    response.replyTo = msg.replyTo;
                    response.arg1 = 0;
                    // arg2 holds the number of descriptors, so a list of two gives 2, while the
                    // full list travels in the bundle under KEY_PRINTERS_ARRAY.
                    response.arg2 = devices.size();
                    Bundle bndl = new Bundle();
                    bndl.putParcelableArrayList(Constants.KEY_PRINTERS_ARRAY, devices);
                    response.setData(bndl);
                    doReply(response);
                }
                break;
            case Constants.MESSAGE_LIST_ALL_PRINTERS: {
                    ArrayList<DeviceInfo> devices = printManager.listAllPrinters();
                    response = Message.obtain(this, w | Constants.MESSAGE_RESPONSE_END);
                    Bundle data = new Bundle();
                    data.putParcelableArrayList(Constants.KEY_PRINTERS_ARRAY, devices);
                    response.setData(data);
                    response.arg1 = 0;
                    // Unlike the descriptor reply, arg2 here is the fixed value 256 and not the
                    // list size, so clients must read the count from the bundle.
                    response.arg2 = 256;
                    response.replyTo = msg.replyTo;
                    doReply(response);
                }
                break;
            case Constants.MESSAGE_GET_PRINTER_PROPERTIES: {
                    // The request's printer id is echoed back in arg1.
                    int prid = PRID(msg);
                    response = Message.obtain(this, w | Constants.MESSAGE_RESPONSE_END);
                    response.replyTo = msg.replyTo;
                    response.arg1 = prid;
                    response.arg2 = 256;
                    PrinterProperties pp = printManager.getPrinterProperties(prid);
                    // When the manager has no properties for this id, the reply is still sent but
                    // carries no data bundle, so receivers must handle missing data.
                    if (pp != null) {
                        response.setData(pp.createBundle());
                    }
                    doReply(response);
                }
                break;
            // All three status requests get the same single reply: the manager's status for id 0
            // of kind Wireless, wrapped in a PrinterResponse. A subscription therefore gets one
            // immediate answer here.
            case Constants.MESSAGE_PRINTER_STATUS:
            case Constants.MESSAGE_PRINTER_STATUS_ALL:
            case Constants.MESSAGE_SUBSCRIBE_STAT_UPDATE: {
                    PrinterStatusResponse status = printManager.printerStatusResponse(0, DeviceInfo.Kind.Wireless);
                    PrinterResponse prnResponse = new PrinterResponse(0, true, 0);
                    prnResponse.printerStatusResponse = status;
                    response = prnResponse.makeMessage(w | Constants.MESSAGE_RESPONSE_END);
                    response.replyTo = msg.replyTo;
                    response.arg1 = 0;
                    response.arg2 = 256;
                    doReply(response);
                }
                break;
            case Constants.MESSAGE_CONTROL_PIPE_REQUEST_NOW:
            case Constants.MESSAGE_SEND_PRN_FILE:
                methodNotSupported(msg);
                break;
            case Constants.MESSAGE_PRINT: {
                    PrintJobParcel job = PrintJobParcel.fromMessage(msg);
                    tlog("MESSAGE_PRINT job.tag:" + job.sTag);
                    tlog("MESSAGE_PRINT job.tm2:" + job.timestamp);
                    // The manager writes the job to storage and returns the PrinterResponse that
                    // becomes the reply. arg1 carries that response's PRID, not the one from the
                    // request.
                    PrinterResponse printResponse = printManager.savePrintJobParcel(job);
                    response = printResponse.makeMessage(w | Constants.MESSAGE_RESPONSE_END);
                    response.replyTo = msg.replyTo;
                    response.arg1 = printResponse.PRID;
                    response.arg2 = 256;
                    doReply(response);
                }
                break;
            case Constants.MESSAGE_CANCEL_PRINT_JOB: {
                    response = Message.obtain(null, w | Constants.MESSAGE_RESPONSE_END);
                    response.replyTo = msg.replyTo;
                    // PRID_ALL_PRINTERS in arg1 is the reply given to this request type here; arg2
                    // echoes the caller's value.
                    response.arg1 = PRN.Device.PRID_ALL_PRINTERS;
                    response.arg2 = msg.arg2;
                    doReply(response);
                }
                break;
            case Constants.MESSAGE_CANCEL_ALL_PRINT_JOBS: {
                    response = Message.obtain(null, w | Constants.MESSAGE_RESPONSE_END);
                    response.replyTo = msg.replyTo;
                    response.arg1 = PRN.Device.PRID_ALL_PRINTERS;
                    // Same arg1 as the previous case, with JOBID_UNDEFINED in arg2 instead of an
                    // echo.
                    response.arg2 = Constants.JOBID_UNDEFINED;
                    doReply(response);
                }
                break;
            // Only logged: no reply message is sent for this type.
            case Constants.MESSAGE_INTERRUPT_PRINTER:
                log("FS: nothing to interrupt");
                break;
            case Constants.MESSAGE_BULK_DATA_REQUEST: {
                methodNotSupported(msg);
                }
                break;
            case Constants.MESSAGE_CONTROL_PIPE_REQUEST: {
                methodNotSupported(msg);
                }
                break;
            // Always answers with the fixed value 258 in a PrinterResponse stored under
            // KEY_PRINT_PARAMETERS, with arg1 0 and arg2 256.
            case Constants.MESSAGE_FIRMWARE_VERSION: {
                    response = Message.obtain(null, w | Constants.MESSAGE_RESPONSE_END);
                    response.replyTo = msg.replyTo;
                    response.arg1 = 0;
                    response.arg2 = 256;
                    PrinterResponse status = new PrinterResponse(0);
                    status.value = 258;
                    Bundle bnd = new Bundle();
                    bnd.putParcelable(Constants.KEY_PRINT_PARAMETERS, status);
                    response.setData(bnd);
                    doReply(response);
                }
                break;
            // Both debug types are only logged and get no reply.
            case Constants.MESSAGE_DEBUG_1:
                log("debug-1 (nothing)");
                break;
            case Constants.MESSAGE_DEBUG_2:
                log("debug-2 (nothing)");
                break;
            case Constants.MESSAGE_PRINT_DBG_CONTINUOUS: {
                    // Replies with failure code PRN_ERR_NOT_IMPLEMENTED for the request id; no other
                    // fields are set.
                    PrinterResponse prnr = new PrinterResponse(PRID(msg), false, PRN.PRN_ERR_NOT_IMPLEMENTED);
                    // The reply type still carries MESSAGE_RESPONSE_END, so the caller receives an
                    // ordinary response carrying the failure code.
                    response = prnr.makeMessage(w | Constants.MESSAGE_RESPONSE_END);
                    response.replyTo = msg.replyTo;
                    doReply(response);
                }
                break;
            // Unknown types get the same treatment as the explicitly unsupported cases above.
            default:
                methodNotSupported(msg);
                break;
        }
    }

    @Override
    public void setDebugLevel(int n) {
        // The base class keeps its own level, and the file-storage manager receives the same value
        // so its logging follows the service setting.
        super.setDebugLevel(n);
        printManager.setDebugLevel(n);
    }

    private void logm(int messageType, String msg) {
        // Prints only when debugLevel is above zero, prefixing the message type's name, for
        // example "NAME : text" under the TAG() tag.
        if (debugLevel > 0) {
            Log.d(TAG(), Constants.MessageName(messageType) + " : " + msg);
        }
    }

    @Override
    protected String TAG() {
        // Tag used by logm in this handler.
        return "MHandlerFS";
    }
}
