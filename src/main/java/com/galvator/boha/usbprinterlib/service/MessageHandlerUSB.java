/*
 * Routes service request messages to a USB-attached printer. Each request code either becomes a
 * PpJobs job on the print manager's queue or gets an immediate answer from a synchronous
 * print-manager call. A queued job first gets a reply with its job id. Later replies for start,
 * end and reschedule come from a callback installed in scheduleJob, and each is tagged by OR-ing a
 * phase constant into the request code. Every reply carries the caller's replyTo Messenger and
 * goes out through doReply. Status subscriptions go to a StatusUpdater, which stopManager and
 * onDestroy stop.
 */
package com.galvator.boha.usbprinterlib.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrintJobParcel;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.UsbDevDescriptor;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfo;
import com.galvator.boha.usbprinterlib.printstation.IPrintStationControl;
import com.galvator.boha.usbprinterlib.privateData.BulkDataRequest;
import com.galvator.boha.usbprinterlib.privateData.ControlPipeRequest;
import com.galvator.boha.usbprinterlib.usbprint.IExecutable;
import com.galvator.boha.usbprinterlib.usbprint.JobModels;
import com.galvator.boha.usbprinterlib.usbprint.PpJobs;

import java.util.ArrayList;

public class MessageHandlerUSB extends MessageHandlerAbstract implements IStatusWorkerUSB {

    /**
     * Built once with this handler as its worker. Because the field is final, stopping it in
     * stopManager is permanent for this handler instance.
     */
    private final StatusUpdater statusUpdater = new StatusUpdater(this);

    @Override protected String TAG() {
        // The log tag includes the handler name when one is set: for example, name "A" gives
        // "hUsb<A>", and no name gives plain "hUsb".
        return null == name ? "hUsb" : "hUsb<" + name + ">";
    }

    public MessageHandlerUSB(Context context, IPrintServiceControl iPrintServiceControl, IPrintStationControl iPrintStationControl) {
        // USB handlers keep their settings in the private "Service.prefs" file, separate from the
        // "Wireless.prefs" file used by the wireless handler.
        super(context, iPrintServiceControl, iPrintStationControl, context.getSharedPreferences("Service.prefs", Context.MODE_PRIVATE));
        log ("init-done");
    }

    /**
     * Returns null both when no print manager exists and when the current manager is not the USB
     * variant, so callers get a typed manager or nothing.
     */
    private IPrintManager.USB printManagerUSB() {
        final IPrintManager iPrintManager = printManager();
        return (null == iPrintManager || !(iPrintManager instanceof IPrintManager.USB))
                ? null
                : (IPrintManager.USB) iPrintManager;
    }

    /**
     * Only the status updater is stopped here; the print manager itself is left as it is.
     */
    @Override public void stopManager() {
        statusUpdater.stopStatusUpdate();
    }
    @Override public void onDestroy() {
        stopManager();
    }

    @Override
    public SystemInfo.OperMode operationMode() { return SystemInfo.OperMode.USB; }

    @Override
    public void handleMessage(Message msg) {

        // The base class sees each message first, and a message it consumes never reaches the
        // switch below.
        if (super.overHandleMessage(msg)) return;

        // Masking with MESSAGE_MASK drops the low phase byte and everything above bit 23, e.g.
        // what = 0x0104 gives MESSAGE_PRINT, the print raster request.
        final int messageScheme = msg.what & Constants.MESSAGE_MASK;
        // Resolved once per message and shared by the cases below.
        IPrintManager.USB printManagerUSB = printManagerUSB();
        switch (messageScheme) {
            case Constants.MESSAGE_PRINT: ///******************************************* Print Raster
                PrintJobParcel srcPKG = PrintJobParcel.fromMessage(msg);
                tlog( "MESSAGE_PRINT job.tag:" + srcPKG.sTag);
                tlog( "MESSAGE_PRINT job.tm2:" + srcPKG.timestamp);
                // The configuration turns the parcel into a print model, and the same
                // configuration is handed to the job for use when it runs.
                JobModels.Print printRasterModel = configuration.printJobModelFromParcel(srcPKG);
                scheduleJob(new PpJobs.PrintRasterJob(printRasterModel, configuration), msg);
                break;
            case Constants.MESSAGE_CANCEL_PRINT_JOB: ///**************************************** Cancel Print Job
                final int iJobRef = msg.arg2;
                // arg2 carries the job reference, and cancelJob reports whether a queued job with
                // that reference was found.
                boolean isJobCancelled = printManagerUSB.cancelJob(iJobRef);
                logm(messageScheme, ":" + iJobRef + "; " + (isJobCancelled ? "cancelled" : "not found"));
                Message replyMSG = Message.obtain(null, messageScheme);
                replyMSG.replyTo = msg.replyTo;
                // A cancel reply sends arg1 = PRID_ALL_PRINTERS and arg2 set to the cancelled job
                // reference, or JOBID_UNDEFINED when no job matched.
                replyMSG.arg1 = PRN.Device.PRID_ALL_PRINTERS;
                replyMSG.arg2 = isJobCancelled ? iJobRef : Constants.JOBID_UNDEFINED;
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_CANCEL_ALL_PRINT_JOBS: ///*********************************** Cancel All Print Jobs
                printManagerUSB.cancelAllJobs();
                // Cancel-all has no single job to report, so its reply always carries
                // JOBID_UNDEFINED in arg2.
                replyMSG = Message.obtain(null, messageScheme);
                replyMSG.replyTo = msg.replyTo;
                replyMSG.arg1 = PRN.Device.PRID_ALL_PRINTERS;
                replyMSG.arg2 = Constants.JOBID_UNDEFINED;
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_PRINTER_STATUS: ///***************************************** Get Port Status
                PpJobs.GetPortStatusJob jbi = new PpJobs.GetPortStatusJob(PRID(msg), configuration);
                scheduleJob(jbi, msg);
                break;
            case Constants.MESSAGE_FIRMWARE_VERSION: ///********************************** Get Firmware Version
                // Firmware version is fetched as a queued ControlPipeJob built from fixed vendor
                // request parameters. Its replies therefore follow the scheduled-job phases,
                // exactly like MESSAGE_CONTROL_PIPE_REQUEST.
                final ControlPipeRequest gFirmwareVersionControlPipeRequest = ControlPipeRequest.vendorRequest(PRID(msg), 0x06, 0x4300);
                PpJobs.ControlPipeJob gFirmwareVersionControlPipeJob = new PpJobs.ControlPipeJob(configuration, gFirmwareVersionControlPipeRequest);
                scheduleJob(gFirmwareVersionControlPipeJob, msg);
                break;
            case Constants.MESSAGE_SOFT_RESET: ///********************************************* Soft Reset
                PrinterResponse rsp = printManagerUSB.softReset(PRID(msg));
                // Soft reset runs synchronously and answers straight away with the "ended" phase
                // (code | MESSAGE_RESPONSE_END), with no scheduled or started replies first.
                replyMSG = rsp.makeMessage(messageScheme | Constants.MESSAGE_RESPONSE_END);
                replyMSG.replyTo = msg.replyTo;
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_CONTROL_PIPE_REQUEST: ///********************************** Control Pipe Request (scheduled)
                ControlPipeRequest controlPipeRequest = ControlPipeRequest.fromMessage(msg);
                PpJobs.ControlPipeJob controlPipeJob = new PpJobs.ControlPipeJob(configuration, controlPipeRequest);
                scheduleJob(controlPipeJob, msg);
                break;
            case Constants.MESSAGE_CONTROL_PIPE_REQUEST_NOW: ///********************************* Control Pipe Request (immediate)
                // Unlike MESSAGE_CONTROL_PIPE_REQUEST, this control request bypasses the job queue and replies on this
                // thread, using the bare request code with no phase bits.
                rsp = printManagerUSB.sendControlPipeRequest(ControlPipeRequest.fromMessage(msg));
                replyMSG = rsp.makeMessage(messageScheme);
                replyMSG.replyTo = msg.replyTo;
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_BULK_DATA_REQUEST: ///*************************************** BulkData
                BulkDataRequest request = BulkDataRequest.fromMessage(msg);
                PpJobs.BulkDataJob usbJobData = new PpJobs.BulkDataJob(configuration, request);
                scheduleJob(usbJobData, msg);
                break;
            case Constants.MESSAGE_SEND_PRN_FILE: ///*************************************** PrnFile
                JobModels.PrnFile filePRN = JobModels.PrnFile.fromMessage(msg);
                PpJobs.PrintPrnFileJob usbJobPrnFile = new PpJobs.PrintPrnFileJob(configuration, filePRN);
                scheduleJob(usbJobPrnFile, msg);
                break;
            case Constants.MESSAGE_PRINT_TEXT: ///*************************************** TextFile
                JobModels.PrnTextFile fileTXT = JobModels.PrnTextFile.fromMessage(msg);
                PpJobs.PrintTextJob usbJobTextFile = new PpJobs.PrintTextJob(configuration, fileTXT);
                scheduleJob(usbJobTextFile, msg);
                break;
            case Constants.MESSAGE_GET_PRINTER_DESCRIPTORS: ///****************************************** List Printers
                ArrayList<UsbDevDescriptor> list = printManagerUSB().listAllDeviceDescriptors();
                replyMSG = Message.obtain(null, messageScheme);
                replyMSG.replyTo=msg.replyTo;
                replyMSG.arg1 = 0;
                // arg2 reports the descriptor count, so two attached devices give arg2 = 2
                // alongside the same list in the bundle.
                replyMSG.arg2 = list.size();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(Constants.KEY_PRINTERS_ARRAY,list);
                replyMSG.setData(bundle);
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_INTERRUPT_PRINTER: ///*************************************** Printer Interrupt
                // The return value is a count of interrupted printers and is only logged; the
                // caller gets no reply for this request.
                final int iPrinterCount = printManagerUSB.interruptPrinter(PRID(msg));
                if (iPrinterCount > 0) log("interrupted #" + iPrinterCount);
                else log("not interrupted");
                break;
            case Constants.MESSAGE_DEBUG_1: ///********************************************** Debug 1
                PpJobs.DebugJob1 jobD1 = new PpJobs.DebugJob1(PRID(msg), configuration, msg.arg2);
                scheduleJob(jobD1, msg);
                break;
            case Constants.MESSAGE_DEBUG_2: ///********************************************** Debug 2
                // Unlike DebugJob1, which uses PRID(msg), this job receives the raw arg1 as its
                // printer argument.
                PpJobs.DebugJob2 jobD2 = new PpJobs.DebugJob2(msg.arg1, configuration, msg.arg2);
                scheduleJob(jobD2, msg);
                break;
            case Constants.MESSAGE_GET_PRINTER_PROPERTIES: ///********************************************** Get Printer Properties
                final int requestPrinterId = PRID(msg);
                PrinterProperties pp = printManagerUSB.getPrinterProperties(requestPrinterId);
                // This reply's target is this handler rather than null. arg1 echoes the requested
                // printer id, and the data bundle is omitted when no properties are known.
                replyMSG = Message.obtain(this, messageScheme);
                replyMSG.replyTo = msg.replyTo;
                replyMSG.arg1 = requestPrinterId;
                replyMSG.arg2 = 0;
                if (null != pp) replyMSG.setData(pp.createBundle());
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_PRINT_DBG_CONTINUOUS: ///***************************************** Get Backlog
                // Backlog is answered with a fixed response: not successful, PRN_ERR_NOT_IMPLEMENTED,
                // in the "ended" phase.
                PrinterResponse responseTest = new PrinterResponse(PRID(msg), false, PRN.PRN_ERR_NOT_IMPLEMENTED);
                replyMSG = responseTest.makeMessage(messageScheme | Constants.MESSAGE_RESPONSE_END);
                replyMSG.replyTo = msg.replyTo;
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_SUBSCRIBE_STAT_UPDATE: ///***************************************** Start/Stop Status Update
                // The caller's Messenger is passed on, and StatusUpdater decides whether this
                // starts or stops its updates.
                statusUpdater.startStopStatusUpdate(msg.replyTo);
                break;
            case Constants.MESSAGE_PRINTER_STATUS_ALL: ///***************************************** Get Port Status (All)
                // The raw arg1 is passed here, not PRID(msg).
                scheduleJob(new PpJobs.GetPortStatusAllJob(msg.arg1, configuration), msg);
                break;
            case Constants.MESSAGE_LIST_ALL_PRINTERS: ///***************************************** List All Printers
                ArrayList<DeviceInfo> listAllPrinters = printManagerUSB.listAllPrinters();
                replyMSG = Message.obtain(this, messageScheme);
                bundle = new Bundle();
                bundle.putParcelableArrayList(Constants.KEY_PRINTERS_ARRAY,listAllPrinters);
                replyMSG.setData(bundle);
                replyMSG.arg1 = 0;
                replyMSG.arg2 = 0;
                replyMSG.replyTo = msg.replyTo;
                doReply(replyMSG);
                break;
            default:
                // Any code not matched above is handed to methodNotSupported.
                methodNotSupported(msg);
        }
    }


    private void scheduleJob(IExecutable job, Message inMsg) {
        tlog( "scheduleJob-in");
        // idCommand and replyTo are copied into finals because the callbacks can fire after
        // handleMessage returns, by which time the incoming Message may already have been recycled
        // by the Looper.
        final int idCommand = inMsg.what & Constants.MESSAGE_MASK;
        final Messenger replyTo = inMsg.replyTo;
        // The callback is attached before the job is queued, so a job that begins at once still
        // has somewhere to report.
        job.setJobResultCallback(new IExecutable.IExecutorCompletion() {
            @Override public void onJobStarted(PrinterResponse r) {
                Message replyMSG = r.makeMessage(idCommand | Constants.MESSAGE_RESPONSE_START);
                replyMSG.replyTo = replyTo;
                doReply(replyMSG);
            }

            @Override public void onJobEnded(PrinterResponse r) {
                Message replyMSG = r.makeMessage(idCommand | Constants.MESSAGE_RESPONSE_END);
                replyMSG.replyTo = replyTo;
                doReply(replyMSG);
            }

            @Override public void onJobRescheduled(PrinterResponse r) {
                Message replyMSG = r.makeMessage(idCommand | Constants.MESSAGE_RESPONSE_CHANGE);
                replyMSG.replyTo = replyTo;
                doReply(replyMSG);
            }
        });
        final int jobId = this.scheduleJob(job);
        tlog( "scheduleJob #" + jobId);

        // The job-id reply uses the JOBID phase, with arg1 set to the printer id from the request
        // and arg2 set to the id returned by the queue.
        Message replyMSG = Message.obtain(null, idCommand | Constants.MESSAGE_RESPONSE_JOBID);
        replyMSG.replyTo = replyTo;
        replyMSG.arg1 = PRID(inMsg);
        replyMSG.arg2 = jobId;
        doReply(replyMSG);
    }

    @Override public  void  setDebugLevel(int level)
    {
        super.setDebugLevel(level);
        // The new level is applied both to this handler and to the current print manager.
        printManager().setDebugLevel(level);
    }

    /**
     * Queues the job on whichever print manager is current, USB or not, and returns the id the
     * manager assigns.
     */
    @Override public int scheduleJob(IExecutable executable) {
        final IPrintManager printManager = this.printManager();
        return printManager.scheduleJob(executable);
    }

    private void logm(int what, String m) {
        // Logs only when debugLevel is above zero. It uses the fixed tag "MessageHandlerUSB"
        // rather than TAG(), and Constants.MessageName supplies the readable request name.
        if (0 < this.debugLevel) Log.d("MessageHandlerUSB", Constants.MessageName(what) + " : " + m);
    }
}
