/*
 * Wires the print station together from one USB hub: a printer manager and a DUT controller built
 * on it, and a NetShareManager that reuses the same printer manager. DUT status events arrive in
 * onStatusChange, where the info button prints a system information page and the power and cancel
 * buttons cancel all jobs. checkIfPrinterAvailable reports a missing printer only after a delayed
 * recheck on the main thread. reboot is passed to the service control through a weak reference.
 */
package com.galvator.boha.usbprinterlib.printstation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.SystemInfoUtil;
import com.galvator.boha.usbprinterlib.dut.DUTController;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.service.IPrintServiceControl;
import com.galvator.boha.usbprinterlib.service.ServiceImp;
import com.galvator.boha.usbprinterlib.usbprint.IExecutable;
import com.galvator.boha.usbprinterlib.usbprint.JobModels;
import com.galvator.boha.usbprinterlib.usbprint.PpJobs;
import com.galvator.boha.usbprinterlib.usbprint.USBPrinterManager;
import com.galvator.boha.usbprinterlib.usbprint.UsbHub;
import com.galvator.boha.usbprinterlib.usbprint.UsbHubDut;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

public class PrintStation implements DUTController.Listener, IPrintStationControl {

    /**
     * Delay in milliseconds before the printer count is checked again; 60000 is one minute.
     */
    static final protected int AvailabilityDelay = 60000;

    final protected Context context;
    final protected UsbHubDut usbHub;
    final protected USBPrinterManager printerManager;
    final protected DUTController dutController;
    final protected NetShareManager netShareManager;
    final protected SystemInfoUtil systemInfoUtil;
    final protected IConfiguration config;
    /**
     * Runs the delayed availability rechecks on the main thread.
     */
    final protected Handler delayHandler;
    /**
     * Held weakly, so reboot returns null once the service control has been garbage collected.
     */
    final protected WeakReference<IPrintServiceControl> printServiceControlRef;

    /**
     * Called only when both the first check and the delayed recheck find no printer.
     */
    public static interface AvailabilityListener {
        void notAvailable();
    }

    public PrintStation(Context context, IConfiguration config, IPrintServiceControl printServiceControl) {
        this.context = context;
        this.config = config;
        this.printServiceControlRef = new WeakReference<>(printServiceControl);
        this.systemInfoUtil = new SystemInfoUtil(context);
        this.delayHandler = new Handler(Looper.getMainLooper());

        this.usbHub = new UsbHubDut(context);
        this.printerManager = new USBPrinterManager(context, config, usbHub);
        this.printerManager.setDebugLevel(2);
        this.dutController = new DUTController(context, usbHub);
        this.dutController.setListener(this);
        this.dutController.startStatusUpdate();

        // Passing null as the name selects NetShareManager.DefaultServiceName.
        this.netShareManager = new NetShareManager(context, config, printerManager, null);

        log("init-done");
    }

    /**
     * Builds a USB-only service implementation from this station's context and the two controls
     * passed in.
     */
    public ServiceImp createServiceImp(IPrintServiceControl printServiceControl, IPrintStationControl printStationControl) {
        return ServiceImp.createUsbOnly(this.context, printServiceControl, printStationControl);
    }

    /**
     * Drops any pending availability recheck before stopping the printer manager; network sharing
     * is stopped separately through stopNetSharing.
     */
    public void stop() {
        if(delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }

        this.printerManager.stopManager();
    }

    /**
     * Example: if getCount returns 0, a recheck runs 60 seconds later, and notAvailable fires only
     * if the count is still 0 then. A nonzero first count posts nothing.
     */
    public void checkIfPrinterAvailable(final AvailabilityListener listener) {
        final UsbHub hub = this.usbHub;
        int n = hub.getCount();
        log("PrinterAvailable?:count(A):" + n);
        // Clearing the handler makes each call restart the wait, and a call that finds a printer
        // cancels an earlier pending report.
        delayHandler.removeCallbacksAndMessages(null);
        if(n == 0) {
            // re-check after a delay before reporting the printer as unavailable
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int n1 = hub.getCount();
                    log("PrinterAvailable?:count(B):" + n1);
                    if (n1 == 0) {
                        if (listener != null) {
                            listener.notAvailable();
                        }
                    }
                }
            }, AvailabilityDelay);
        }
    }

    public DUTController getDUTController() {
        return this.dutController;
    }

    @Override
    public IPrintManager getPrinterManager() {
        return this.printerManager;
    }

    @Override
    public IConfiguration getConfiguration() {
        return this.config;
    }

    @Override
    public void onStatusChange(DUTController.StatusCommand statusCommand, int value) {
        // value is logged as two hex digits.
        log(">>" + statusCommand + ":" + String.format("%02x", value));
        switch (statusCommand) {
            case Attached:
                log("DUT Attached");
                break;
            case Detached:
                log("DUT Detached");
                break;
            case Stopped:
                log("DUT Stopped");
                break;
            // Only button presses act. Info prints the system information page with the default
            // callbacks; power and cancel both call cancelAllJobs.
            case ButtonPressed:
                switch (value) {
                    case DUTController.BTN_CODE_INFO:
                        printSystemInfo(null);
                        break;
                    case DUTController.BTN_CODE_PWR:
                        this.printerManager.cancelAllJobs();
                        break;
                    case DUTController.BTN_CODE_CANCEL:
                        this.printerManager.cancelAllJobs();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used by printSystemInfo when no callback is given; it only logs.
     */
    final IExecutable.IExecutorCompletion defaultCompletionBlock = new IExecutable.IExecutorCompletion() {
        @Override
        public void onJobStarted(PrinterResponse pr) {
            log("onJobStarted");
        }

        @Override
        public void onJobEnded(PrinterResponse pr) {
            log("onJobEnded");
        }

        @Override
        public void onJobRescheduled(PrinterResponse pr) {
            log("onJobRescheduled");
        }
    };

    public void printSystemInfo(IExecutable.IExecutorCompletion printCompletion) {
        log("printSystemInfo");
        String text = systemInfoUtil.makeSystemInfoText(null);
        // US-ASCII encoding turns any character outside ASCII into '?'.
        byte[] buffer = text.getBytes(StandardCharsets.US_ASCII);
        JobModels.PrnFile pfile = new JobModels.PrnFile(0, 1, buffer);
        IExecutable job = new PpJobs.PrintPrnFileJob(config, pfile);
        job.setJobResultCallback(printCompletion != null ? printCompletion : this.defaultCompletionBlock);
        this.printerManager.scheduleJob(job);
    }

    public NetShareManager getNetShareManager() {
        return this.netShareManager;
    }

    public void startNetSharing() {
        this.netShareManager.start();
    }

    public void stopNetSharing() {
        this.netShareManager.stop();
    }

    /**
     * what is not used; the string returned by requestPermissions is placed in the Bundle under
     * Constants.KEY_STRING_VALUE.
     */
    @Override
    public Bundle reconnect(int what) {
        String code = this.usbHub.requestPermissions();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_STRING_VALUE, code);
        return bundle;
    }

    @Override
    public String reboot(String data) {
        // Null means the service control is gone, and the reboot request is dropped.
        IPrintServiceControl control = this.printServiceControlRef.get();
        if(control == null) {
            log("no svc ctr");
            return null;
        }
        return control.reboot(data);
    }

    private static void log(String msg) {
        Log.d("PrnStation", msg);
    }


}
