package com.galvator.boha.usbprinterlib.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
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
        // The preferences come from the fixed file "Service.prefs" opened in private mode (0).
        super(ctx, psc, printControl, ctx.getSharedPreferences("Service.prefs", 0));

        debugLevel = 0;
        // The configuration passed here comes from the superclass, so it is set up before this
        // line runs.
        printManager = new FileStoragePrintManager(ctx, configuration);
    }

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
        // The base class handles common messages first; only those it leaves unhandled reach the
        // switch below.
        if (overHandleMessage(msg)) {
            return;
        }
        // Masks off the low byte, so variants of a message type differing only in the low byte
        // share one case.
        int w = msg.what & 0xffff00;
        logV(Constants.MessageName(w) + String.format(" [0x%02X:0x%02X]", msg.arg1, msg.arg2));
        Message response;
        // Replies use the request type with bit 0x02 set
        switch (w) {
            // Device-descriptor listing replies with the descriptor count in arg2 and the list in
            // the bundle.
            case 2560: {
                    ArrayList<UsbDevDescriptor> devices = printManager.listAllDeviceDescriptors();
                    response = Message.obtain(null, w | 2);
                    response.replyTo = msg.replyTo;
                    response.arg1 = 0;
                    response.arg2 = devices.size();
                    Bundle bndl = new Bundle();
                    bndl.putParcelableArrayList("KEY_PRINTERS_ARRAY", devices);
                    response.setData(bndl);
                    doReply(response);
                }
                break;
            case 7424: {
                    ArrayList<DeviceInfo> devices = printManager.listAllPrinters();
                    // Unlike the descriptor case, this reply names this handler as target; arg2
                    // 256 is the value used by most replies here.
                    response = Message.obtain(this, w | 2);
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("KEY_PRINTERS_ARRAY", devices);
                    response.setData(data);
                    response.arg1 = 0;
                    response.arg2 = 256;
                    response.replyTo = msg.replyTo;
                    doReply(response);
                }
                break;
            case 6144: {
                    int prid = PRID(msg);
                    response = Message.obtain(this, w | 2);
                    response.replyTo = msg.replyTo;
                    response.arg1 = prid;
                    response.arg2 = 256;
                    // Properties are looked up by the request id; when none exist, the reply goes
                    // out with no data bundle.
                    PrinterProperties pp = printManager.getPrinterProperties(prid);
                    if (pp != null) {
                        response.setData(pp.createBundle());
                    }
                    doReply(response);
                }
                break;
            // These three request types all get the same status reply.
            case 1024:
            case 6656:
            case 7680: {
                    // The status always comes from the wireless-kind status, since this handler
                    // serves only the file store.
                    PrinterStatusResponse status = printManager.printerStatusResponse(0, DeviceInfo.Kind.Wireless);
                    PrinterResponse prnResponse = new PrinterResponse(0, true, 0);
                    prnResponse.printerStatusResponse = status;
                    response = prnResponse.makeMessage(w | 2);
                    response.replyTo = msg.replyTo;
                    response.arg1 = 0;
                    response.arg2 = 256;
                    doReply(response);
                }
                break;
            case 2048:
            case 3072:
                methodNotSupported(msg);
                break;
            case 256: {
                    // The print job is written to file storage; the reply's arg1 carries the PRID
                    // returned by the save.
                    PrintJobParcel job = PrintJobParcel.fromMessage(msg);
                    tlog("MESSAGE_PRINT job.tag:" + job.sTag);
                    tlog("MESSAGE_PRINT job.tm2:" + job.timestamp);
                    PrinterResponse printResponse = printManager.savePrintJobParcel(job);
                    response = printResponse.makeMessage(w | 2);
                    response.replyTo = msg.replyTo;
                    response.arg1 = printResponse.PRID;
                    response.arg2 = 256;
                    doReply(response);
                }
                break;
            case 512: {
                    response = Message.obtain(null, w | 2);
                    response.replyTo = msg.replyTo;
                    // A status of -4 in arg1 is the reply given to this request type here; arg2
                    // echoes the caller's value.
                    response.arg1 = -4;
                    response.arg2 = msg.arg2;
                    doReply(response);
                }
                break;
            case 768: {
                    response = Message.obtain(null, w | 2);
                    response.replyTo = msg.replyTo;
                    response.arg1 = -4;
                    // Same status of -4 as the previous case, with -1 in arg2 instead of an echo.
                    response.arg2 = -1;
                    doReply(response);
                }
                break;
            case 2816:
                // File-storage printing has no running job, so this request gets no reply at all.
                log("FS: nothing to interrupt");
                break;
            // Bulk and control-pipe transfers need a USB printer, so the file store refuses them.
            case 4864: {
                methodNotSupported(msg);
                }
                break;
            case 1792: {
                methodNotSupported(msg);
                }
                break;
            case 1280: {
                    response = Message.obtain(null, w | 2);
                    response.replyTo = msg.replyTo;
                    response.arg1 = 0;
                    response.arg2 = 256;
                    PrinterResponse status = new PrinterResponse(0);
                    // The reply carries the value 258 in a PrinterResponse under the
                    // print-parameters key.
                    status.value = 258;
                    Bundle bnd = new Bundle();
                    bnd.putParcelable("KEY_PRINT_PARAMETERS", status);
                    response.setData(bnd);
                    doReply(response);
                }
                break;
            case 4096:
                // Debug requests get no reply here.
                log("debug-1 (nothing)");
                break;
            case 4352:
                log("debug-2 (nothing)");
                break;
            case 4608: {
                    // Replies with failure code -7 for the request id; no other fields are set.
                    PrinterResponse prnr = new PrinterResponse(PRID(msg), false, -7);
                    response = prnr.makeMessage(w | 2);
                    response.replyTo = msg.replyTo;
                    doReply(response);
                }
                break;
            default:
                methodNotSupported(msg);
                break;
        }
    }

    @Override
    public void setDebugLevel(int n) {
        super.setDebugLevel(n);
        // The new level reaches the print manager too; the local debugLevel field keeps its value.
        printManager.setDebugLevel(n);
    }

    private void logm(int messageType, String msg) {
        // Logs only while debugLevel is above zero; nothing here sets it above its initial 0.
        if (debugLevel > 0) {
            Log.d(TAG(), Constants.MessageName(messageType) + " : " + msg);
        }
    }

    @Override
    protected String TAG() {
        return "MHandlerFS";
    }
}
