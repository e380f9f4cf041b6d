package com.galvator.boha.usbprinterlib.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.usbprint.IExecutable;
import com.galvator.boha.usbprinterlib.usbprint.PpJobs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Status updater, working with PrinterStatusResponse statuses.
 * Requests status by timer from IStatusWorkerUSB, and sends updates to registered UI clients,
 * if new status differs from last or it's first request.
 */
public class StatusUpdater {
    public static int debugLevel = 0;

    /**
     * Link to object, which provides job scheduling and printer configuration
     */
    private final IStatusWorkerUSB statusWorker;

    /**
     * Link to registered caller's Messenger.
     * If it is null, no status reports will be made
     */
    private Messenger statusUpdateMessenger = null;

    private Timer statusUpdateTimer = null;
    private final long UpdateInterval = 1000; // every second, send status to UI

    private PrinterResponse lastPrinterStatusResponse = null;
    private int statusUpdateCounter = 0;

    /**
     * create updater for PrinterWorker connections (wrappers)
     *
     * @param statusWorker object, implementing all USB connection job scheduling
     */
    public StatusUpdater(IStatusWorkerUSB statusWorker) {
        this.statusWorker = statusWorker;
    }

    /**
     * Start status update loop with given messenger, or stop, if null
     *
     * @param callerMessenger link to messenger of calling activity
     */
    public void startStopStatusUpdate(Messenger callerMessenger) {
        if (callerMessenger == null) {
            log("startStatUpd: stop");
            stopStatusUpdate();
            return;
        }
        // A second start while running keeps the original messenger; to switch callers, stop with
        // null first.
        if (statusUpdateTimer != null) {
            log("startStatUpd: already started, skip");
            return;
        }
        statusUpdateMessenger = callerMessenger;
        // Zero marks "nothing sent yet", so the next job result is sent without comparison.
        statusUpdateCounter = 0;    // forced send for the first time

        final PpJobs.GetPortStatusAllJob statJob = createStatusJob();

        // create timer
        log("startStatUpd --> start timer (" + UpdateInterval + "ms)");
        statusUpdateTimer = new Timer();
        // First run is delayed by one interval, not immediate; with 1000 ms the first status
        // request goes out one second after start.
        statusUpdateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; the same job object is rescheduled on every tick, so
                // its result callback fires once per completed run.
                int jid = statusWorker.scheduleJob(statJob);
                log("startStatUpd scheduleJob #" + jid);
            }
        }, UpdateInterval, UpdateInterval);
    }

    /**
     * Stop status timer and abandoned the caller link
     */
    public void stopStatusUpdate() {
        // Clearing the last response and messenger means a later restart reports its first status
        // unconditionally.
        lastPrinterStatusResponse = null;
        statusUpdateMessenger = null;
        if (statusUpdateTimer != null) {
            statusUpdateTimer.cancel();
            statusUpdateTimer = null;
        }
    }

    /**
     * Create status reading job for all printers.
     *
     * @return job
     */
    final private PpJobs.GetPortStatusAllJob createStatusJob() {
        PpJobs.GetPortStatusAllJob job = new PpJobs.GetPortStatusAllJob(0, statusWorker.getConfiguration());
        job.setJobResultCallback(completion);
        return job;
    }

    /**
     * Completion handler of status job
     */
    private final IExecutable.IExecutorCompletion completion = new IExecutable.IExecutorCompletion() {
        @Override
        public void onJobStarted(PrinterResponse jobResult) {
        }

        @Override
        public void onJobRescheduled(PrinterResponse jobResult) {
        }

        @Override
        public void onJobEnded(PrinterResponse jobResult) {
            updateStatusIfNeeded(jobResult);
        }
    };

    /**
     * Compare given status response and last maybe previos.
     * Send update to UI, if status has changed
     *
     * @param res new status response
     */
    private void updateStatusIfNeeded(PrinterResponse res) {
        // watch update counter,
        // because when we send first report, it must be sent forcibly
        boolean forceSend = (statusUpdateCounter == 0);

        // The counter only needs to be nonzero after the first send; on int overflow it is reset
        // to 0, which forces one extra send.
        statusUpdateCounter++;
        if (statusUpdateCounter < 0)
            statusUpdateCounter = 0;

        if (!forceSend) {
            if (areStatusesEqual(res, lastPrinterStatusResponse)) {
                log("statuses equal, skip");
                return;
            }
        }
        // A deep copy is kept because the comparison sorts the stored lists in place and the live
        // response may be changed after this call.
        lastPrinterStatusResponse = res.deepCopy();     // store deep copy
        // The subscription's "ended" code is what the receiving UI handler matches on.
        Message msg = res.makeMessage(Constants.MESSAGE_SUBSCRIBE_STAT_UPDATE | Constants.MESSAGE_RESPONSE_END);
        sendStatusUpdateMessage(msg);
    }

    /**
     * safely get mech statuses from printer status response
     * @param res printer status wrapper
     * @return list of mech statuses or null
     */
    private List<PrinterMechStatus> getStatuses(PrinterResponse res) {
        if (res == null)
            return null;
        if (res.printerStatusResponse != null)
            return res.printerStatusResponse.getMechStatuses();
        return null;
    }

    /**
     * compare 2 printer status responses
     *
     * @param r1,r2 wrapped printer responses
     * @return true if statuses are equal
     */
    private boolean areStatusesEqual(PrinterResponse r1, PrinterResponse r2) {
        // Returns null both for a null response and for a response with no printerStatusResponse,
        // so those two cases count as equal.
        List<PrinterMechStatus> curSL = getStatuses(r1);
        List<PrinterMechStatus> oldSL = getStatuses(r2);

        // if both are null, it is ok
        if (curSL == null && oldSL == null)
            return true;

        // if ones is null, it is not ok
        if (curSL == null || oldSL == null)
            return false;

        if (curSL.size() != oldSL.size())
            return false;

        Comparator<PrinterMechStatus> compar = new Comparator<PrinterMechStatus>() {
            @Override
            public int compare(PrinterMechStatus lhs, PrinterMechStatus rhs) {
                // Masking the sign bit keeps both operands non-negative, so the subtraction cannot
                // overflow.
                return (lhs.PRID & 0x7FFFFFFF) - (rhs.PRID & 0x7FFFFFFF);
            }
        };

        // Sorting by PRID pairs mechs by identity even if the jobs returned them in different
        // orders; note it reorders the caller's lists in place.
        Collections.sort(curSL, compar);
        Collections.sort(oldSL, compar);

        // Sizes already match, so index i is valid in both lists.
        for (int i=0; i<curSL.size(); i++) {
            if (!curSL.get(i).statusEqual(oldSL.get(i)))
                return false;
        }
        return true; // equal
    }

    /**
     * send update message to caller's UI
     * @param message
     */
    private void sendStatusUpdateMessage(Message message) {
        // A job result that arrives after stopStatusUpdate cleared the messenger is dropped.
        final Messenger messenger = statusUpdateMessenger;
        if (messenger == null)
            return;
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            log("Status update: cannot send, stop status update");
            stopStatusUpdate();
        }
    }

    private void log (String msg) {
        // Logging is off unless debugLevel is raised above zero.
        if (debugLevel<=0)
            return;
        Log.d("StatusUpdater", msg);
    }
}
