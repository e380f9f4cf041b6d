/*
 * Handles the service message protocol for wireless printers, using a print manager and a
 * StatusUpdaterWi supplied at construction instead of looked up per message. A request is either
 * answered at once from the manager or wrapped as an IJobExecutable job (bitmap print, status,
 * firmware version) and queued by scheduleJob. scheduleJob first replies with the job id, then
 * replies later from callbacks for end, offline and reschedule. Wireless settings are saved to
 * preferences, copied into the configuration and used to restart the manager. stopManager releases
 * the updater and the manager and nulls both fields.
 */
package com.galvator.boha.usbprinterlib.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.galvator.boha.printer.StatusUpdaterWi;
import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrintJobParcel;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.WirelessConfig;
import com.galvator.boha.usbprinterlib.debug.ZLog;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfo;
import com.galvator.boha.usbprinterlib.printstation.IPrintStationControl;
import com.galvator.boha.usbprinterlib.toremove.IPrinterState;
import com.galvator.boha.usbprinterlib.wireless.interaface.IJobExecutable;
import com.galvator.boha.usbprinterlib.wireless.interaface.IStatusWorkerWi;
import com.galvator.boha.usbprinterlib.wireless.job.PDataJob_FWVer;
import com.galvator.boha.usbprinterlib.wireless.job.PDataJob_PSStatus;
import com.galvator.boha.usbprinterlib.wireless.job.PrintJobBitmap;

import java.util.ArrayList;

public class MessageHandlerWireless extends MessageHandlerAbstract implements IStatusWorkerWi {

    /**
     * Set in the constructor and cleared by stopManager.
     */
    private IPrintManager.Wireless printManager;
    private StatusUpdaterWi statusUpdater;

    @Override protected String TAG() { return "MHandlerWi"; }

    public MessageHandlerWireless(Context context, IConfiguration configuration, IPrintServiceControl iPrintServiceControl, IPrintStationControl iPrintStationControl, IPrintManager.Wireless printManager) {
        // Preferences come from "Wireless.prefs", the same file setWirelessConfig writes to, so a
        // settings read-back sees what was last saved.
        super(context, iPrintServiceControl, iPrintStationControl, context.getSharedPreferences("Wireless.prefs", Context.MODE_PRIVATE));
        this.printManager = printManager;
        this.statusUpdater = new StatusUpdaterWi(this, printManager);
        // The configuration parameter is only logged here; the rest of the handler uses the
        // inherited configuration field.
        log ("start with wirelessConfig: " + configuration.getWirelessConfig());
    }

    @Override public void stopManager() {
        // The updater is stopped before the manager it polls is destroyed. Because both fields are
        // nulled behind null checks, a second call does nothing.
        if (null != this.statusUpdater) {
            this.statusUpdater.stopStatusUpdate();
            this.statusUpdater.onDestroy();
            this.statusUpdater = null;
        }
        if (null != this.printManager) {
            this.printManager.onDestroy();
            this.printManager = null;
        }
    }

    @Override public void onDestroy() {
        this.stopManager();
        // Passing null removes every pending message and callback posted to this handler, so
        // nothing queued runs after teardown.
        this.removeCallbacksAndMessages(null);
    }

    /**
     * Defines which printer manager to use with this request context.
     * @return An operation mode defined for this request.
     */
    @Override public SystemInfo.OperMode operationMode() { return SystemInfo.OperMode.Wireless; }
    /**
     * Returns null once stopManager has run.
     */
    public  IPrintManager.Wireless getPrintManager() { return this.printManager; }

    @Override
    public void handleMessage(Message msg) {
        if (super.overHandleMessage(msg)) return;
        final IPrintServiceControl serviceControl = weakServiceRef.get();
        final int messageScheme = msg.what & Constants.MESSAGE_MASK;
        switch (messageScheme) {
            case Constants.MESSAGE_PRINT: ///******************************************* Print Raster
                PrintJobParcel srcPKG = PrintJobParcel.fromMessage(msg);
                // The logged age is the current time minus the parcel timestamp: a parcel stamped
                // 1000 ms earlier shows ":1000".
                ZLog.it( "PRINT job.tag:" + srcPKG.sTag
                        + "; tm2:[" + srcPKG.timestamp + ":" + (System.currentTimeMillis() - srcPKG.timestamp) + "]"
                        + " " + srcPKG.bitmap);
                // The bitmap job takes its printer id and copy count from the parcel itself, not
                // from the message arguments.
                scheduleJob(new PrintJobBitmap(srcPKG.getPRID(), srcPKG.bitmap, srcPKG.getCopyNumber()), msg);
                break;
            case Constants.MESSAGE_CANCEL_PRINT_JOB: ///**************************************** Cancel Print Job
                final int iJobRef = msg.arg2;
                boolean isJobCancelled = printManager.cancelJob(iJobRef);
                logV("MESSAGE_CANCEL_PRINT_JOB #" + iJobRef + "; " + (isJobCancelled ? "cancelled" : "not found"));
                Message replyMSG = Message.obtain(null, messageScheme);
                replyMSG.replyTo = msg.replyTo;
                replyMSG.arg1 = PRN.Device.PRID_ALL_PRINTERS;
                replyMSG.arg2 = isJobCancelled ? iJobRef : Constants.JOBID_UNDEFINED;
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_CANCEL_ALL_PRINT_JOBS: ///*********************************** Cancel All Print Jobs
                printManager.cancelAllJobs();
                replyMSG = Message.obtain(null, messageScheme);
                replyMSG.replyTo = msg.replyTo;
                replyMSG.arg1 = PRN.Device.PRID_ALL_PRINTERS;
                replyMSG.arg2 = Constants.JOBID_UNDEFINED;
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_GET_PRINTER_DESCRIPTORS: ///****************************************** List Printers
                // No descriptors are gathered in wireless mode, so this reply always carries an
                // empty list and arg2 = 0.
                ArrayList<DeviceInfo> list = new ArrayList<>();
                replyMSG = Message.obtain(null, messageScheme);
                replyMSG.replyTo=msg.replyTo;
                replyMSG.arg1 = 0;
                replyMSG.arg2 = list.size();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(Constants.KEY_PRINTERS_ARRAY,list);
                replyMSG.setData(bundle);
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_WI_SETTINGS_SET: ///******************************** Set Wireless Configuration
                // A null config from the message skips the save but is still handed to the
                // configuration and to startManager. The SET case then continues into the GET
                // reply.
                this.setWirelessConfig(WirelessConfig.fromMessage(msg));
                // falls through: reply with the stored configuration
            case Constants.MESSAGE_WI_SETTINGS_GET:    ///******************************** Get Wireless Configuration
                // The reply keeps the incoming code, set or get. The stored settings are
                // re-read from preferences so the caller sees what was saved, and the bundle is
                // left out when nothing is stored.
                replyMSG = Message.obtain(this, messageScheme);
                replyMSG.replyTo = msg.replyTo;
                replyMSG.arg1 = PRID(msg);
                final WirelessConfig wifiConfig = WirelessConfig.fromSharedPreferences(preferences);
                if (null != wifiConfig) {
                    replyMSG.setData(wifiConfig.createBundle());
                }
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_PRINTER_STATUS: ///******************************** Get Port Status
            case Constants.MESSAGE_PRINTER_STATUS_ALL: ///******************************** Get Port Status (All)
                // Both status codes queue the same job using the raw arg1. Replies still carry the
                // code that was asked, because idCommand comes from msg.what.
                scheduleJob(new PDataJob_PSStatus(msg.arg1), msg);
                break;
            case Constants.MESSAGE_FIRMWARE_VERSION: ///******************************** Get Firmware Version
                log("it might not implemented on BPS");
                // The job is queued anyway after the log line.
                scheduleJob(new PDataJob_FWVer(PRID(msg)), msg);
                break;
            case Constants.MESSAGE_LIST_ALL_PRINTERS: ///******************************** List All Printers
                ArrayList<DeviceInfo> listAllPrinters = printManager.listAllPrinters();
                replyMSG = Message.obtain(this, messageScheme);
                bundle = new Bundle();
                bundle.putParcelableArrayList(Constants.KEY_PRINTERS_ARRAY,listAllPrinters);
                replyMSG.setData(bundle);
                replyMSG.arg1 = 0;
                replyMSG.arg2 = 0;
                replyMSG.replyTo = msg.replyTo;
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_SUBSCRIBE_STAT_UPDATE: ///******************************** Start/Stop Status Update
                // Unlike the USB handler, the updater also receives arg1 along with the caller's
                // Messenger.
                statusUpdater.startStopStatusUpdate(msg.arg1, msg.replyTo);
                break;
            case Constants.MESSAGE_GET_PRINTER_STATE: ///********************************************** Get Printer Parameters
                replyMSG = Message.obtain(null, messageScheme);
                replyMSG.replyTo = msg.replyTo;
                replyMSG.arg1 = PRID(msg);
                // arg2 is fixed at 1 for this reply, and the state travels as a Parcelable under
                // KEY_PRINT_PARAMETERS.
                replyMSG.arg2 = 1;
                IPrinterState printerState = printManager.getPrinterState(replyMSG.arg1);
                Bundle pReplyBundle = new Bundle();
                pReplyBundle.putParcelable(Constants.KEY_PRINT_PARAMETERS, printerState);
                replyMSG.setData(pReplyBundle);
                doReply(replyMSG);
                break;
            case Constants.MESSAGE_GET_PRINTER_PROPERTIES: ///********************************************** Get Printer Properties
                final int requestPrinterId = PRID(msg);
                Message replyMsg = Message.obtain(this, messageScheme);
                replyMsg.replyTo = msg.replyTo;
                replyMsg.arg1 = requestPrinterId;
                replyMsg.arg2 = 0;
                PrinterProperties pp = printManager.getPrinterProperties(requestPrinterId);
                if (null != pp) replyMsg.setData(pp.createBundle());
                // This reply is built like the USB version: arg1 echoes the requested printer id,
                // and the data bundle is omitted when the manager has no properties for it.
                doReply(replyMsg);
                break;
            default:
                methodNotSupported(msg);
        }
    }

    private void scheduleJob(IJobExecutable job, Message inMsg) {
        ZLog.job(job, "prn.svc schedule");

        final int idCommand = inMsg.what & Constants.MESSAGE_MASK;
        final Messenger replyTo = inMsg.replyTo;

        // The manager is captured when the job is scheduled, so the callbacks build their
        // responses from that instance even if stopManager later nulls the field.
        final IPrintManager.Wireless manager = this.printManager;
        job.setJobResultCallback(new IJobExecutable.IExecutorCompletionWi() {
            // Start, connect and not-ready events are only logged; the caller receives no reply
            // for them.
            @Override public void onJobStarted(int jobId) {
                ZLog.job(job, "prn.svc onJobStarted");
            }

            @Override
            public void onJobConnected(int jobId) {
                ZLog.job(job, "prn.svc onJobConnected");
            }

            @Override public void onJobEnded(int jobId) {
                // The response is built from the job's own result and the captured manager. arg1
                // and arg2 are then overwritten with the job's printer id and job id.
                Message replyMSG = job.createPrinterResponse(manager).makeMessage(idCommand | Constants.MESSAGE_RESPONSE_END);
                replyMSG.arg1 = job.getPRID();
                replyMSG.arg2 = job.getJobId();
                replyMSG.replyTo = replyTo;
                ZLog.job(job, "prn.svc onJobEnded");
                MessageHandlerWireless.this .doReply(replyMSG);
            }

            @Override public void onJobRescheduled(int jobId) {
                // A reschedule is reported as a successful response for this job id marked paused,
                // sent in the CHANGE phase.
                PrinterResponse reply = PrinterResponse.makeSuccess(jobId);
                reply.markJobPaused();
                Message replyMSG = reply.makeMessage(idCommand | Constants.MESSAGE_RESPONSE_CHANGE);
                replyMSG.replyTo = replyTo;
                replyMSG.arg1 = MessageHandlerAbstract.PRID(inMsg);
                replyMSG.arg2 = jobId;
                ZLog.job(job, "prn.svc onJobRescheduled");
                MessageHandlerWireless.this .doReply(replyMSG);
            }

            @Override
            public void onJobPrinterOffline(int jobId) {
                // An offline printer produces the same END-phase reply as a finished job, so only
                // the response content tells the two apart.
                Message replyMSG = job.createPrinterResponse(manager).makeMessage(idCommand | Constants.MESSAGE_RESPONSE_END);
                replyMSG.arg1 = job.getPRID();
                replyMSG.arg2 = job.getJobId();
                replyMSG.replyTo = replyTo;
                ZLog.job(job, "prn.svc offline");
                MessageHandlerWireless.this .doReply(replyMSG);
            }

            @Override
            public void onJobPrinterNotReady(int jobId) {
                ZLog.job(job, "prn.svc not ready");
            }
        });

        final IPrintManager.Wireless printManager = manager;
        final int jobId = printManager.scheduleJob(job);
        tlog( "scheduleJob #" + jobId);

        // The immediate job-id reply goes out after queuing, with arg1 set to the requested
        // printer id and arg2 set to the id the manager returned.
        Message rplMSG = Message.obtain(this, idCommand | Constants.MESSAGE_RESPONSE_JOBID);
        rplMSG.replyTo = replyTo;
        rplMSG.arg1 = MessageHandlerAbstract.PRID(inMsg);
        rplMSG.arg2 = jobId;
        this.doReply(rplMSG);
    }

    /**
     * The steps run in a fixed order: the config is saved to preferences, then stored in the
     * configuration, and only then is the manager restarted with it.
     */
    private void setWirelessConfig(WirelessConfig config) {
        log("setWirelessConfig: " + config);
        if (null != config) {
            // The preferences are looked up by name here, but it is the same "Wireless.prefs" file
            // the constructor opened, so the GET reply reads these values back.
            config.saveToSharedPreferences(context.getSharedPreferences("Wireless.prefs", Context.MODE_PRIVATE));
        }
        if (null != this.configuration) {
            this.configuration.setWirelessConfig(config);
        }
        if (null != this.printManager) {
            this.printManager.startManager(config);
        }
    }

    @Override public IConfiguration getConfiguration() {
        return this.configuration;
    }
    @Override
    public int scheduleJob(IJobExecutable executable) {
        // Unlike the private overload, this reads the field at call time, so it uses whatever
        // manager is current when it is called.
        return printManager.scheduleJob(executable);
    }

}
