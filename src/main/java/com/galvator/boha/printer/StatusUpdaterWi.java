/*
 * Polls a wireless printer's status every 2.5 seconds and forwards only changes to a Messenger.
 * startStopStatusUpdate builds a status job for a printer id and a Timer that hands that same job
 * to the IStatusWorkerWi on each tick. The job's callbacks turn each result into a PrinterResponse
 * for updateStatusIfNeeded, which sends a message on the first round or when the mechanism
 * statuses differ from the last sent ones. A failed send stops the whole update. Fields are shared
 * between the caller's thread, the Timer thread and the callbacks' thread; the worker and print
 * manager are held only weakly.
 */
package com.galvator.boha.printer;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.wireless.interaface.IJobExecutable;
import com.galvator.boha.usbprinterlib.wireless.interaface.IStatusWorkerWi;
import com.galvator.boha.usbprinterlib.wireless.job.PDataJob_PSStatus;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Support realtime status updates: Timer, Job, StatusJobCallback gets status and
 * sends status message to UI via messenger.
 */

public class StatusUpdaterWi {
    /**
     * Any value above 0 turns on the Log.d output in log().
     */
    public int debugLevel = 0;

    private Messenger statusUpdateMessenger = null;

    private Timer statusUpdateTimer = null;
    /**
     * Used both as the initial delay and as the period, so the first job is scheduled 2.5 s after
     * start.
     */
    private final long UpdateInterval = 2500; // 1000=1s

    // keep last status update to avoid sending updates if there's no change in status
    private PrinterResponse lastPrinterStatusResponse = null;
    /**
     * The value 0 marks the first round after a start, whose response is always sent.
     */
    private int statusUpdateCounter = 0;

    private final WeakReference<IStatusWorkerWi> statusWorker;
    private final WeakReference<IPrintManager.Wireless> printManager;

    /**
     * Read by every timer tick; updateStatusPRID swaps it to poll another printer, and
     * stopStatusUpdate sets it to null.
     */
    private PDataJob_PSStatus currStatusJob = null;

    public StatusUpdaterWi(IStatusWorkerWi aStatusWorker, IPrintManager.Wireless aPrintManager) {
        statusWorker = new WeakReference<>(aStatusWorker);
        printManager = new WeakReference<>(aPrintManager);
    }

    /**
     * A null messenger stops updates. A non-null one starts them only when no timer runs, so a
     * second start with another messenger or prid is ignored; updateStatusPRID switches printers
     * instead.
     */
    public void startStopStatusUpdate(int prid, Messenger statusMessenger) {
        if (statusMessenger == null) {
            log("startStatUpd: stop");
            stopStatusUpdate();
            return;
        }

        if (statusUpdateTimer != null) {
            log("startStatUpd: already started, skip");
            return;
        }

        statusUpdateMessenger = statusMessenger;
        statusUpdateCounter = 0;
        currStatusJob = createStatusJob(prid);

        // enable status update
        log("startStatUpd --> start timer (" + UpdateInterval + "ms)");

        statusUpdateTimer = new Timer();
        // Each tick reschedules the same job object; the job id returned by the worker is only
        // logged.
        statusUpdateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // skip if there is no current job or the worker is gone; each is read once, as a
                // stop on the caller's thread may clear them meanwhile
                final PDataJob_PSStatus job = currStatusJob;
                final IStatusWorkerWi worker = statusWorker.get();
                if (job == null || worker == null) {
                    log("timer skip status upd");
                    return;
                }
                int jobID = worker.scheduleJob(job);
                log("startStatUpd scheduleJob #" + jobID);
            }
        }, UpdateInterval, UpdateInterval);
    }

    /**
     * Replaces the job while running, and the next tick schedules the new one. The same prid, or
     * no running update, changes nothing. lastPrinterStatusResponse is kept, so the first status
     * of the new printer is compared against the old printer's last status.
     */
    public void updateStatusPRID(int prid) {
        boolean isRunning = (currStatusJob != null && statusUpdateTimer != null);

        if (!isRunning) {
            log("updateStatusPRID: not running, ignore");
            return;
        }
        if (currStatusJob.getPRID() == prid) return;

        currStatusJob = createStatusJob(prid);
    }

    /**
     * Timer.cancel does not interrupt a tick already running. A response that arrives after this
     * finds a null messenger and calls this method again, which repeats harmlessly.
     */
    public void stopStatusUpdate() {
        lastPrinterStatusResponse = null;
        statusUpdateMessenger = null;
        currStatusJob = null;

        if (statusUpdateTimer != null) {
            statusUpdateTimer.cancel();
            statusUpdateTimer = null;
        }
    }

    /**
     * Once the worker reference is cleared, a later start creates a timer whose ticks all skip.
     */
    public void onDestroy() {
        stopStatusUpdate();
        statusWorker.clear();
    }

    public void setDebugLevel(int debugLevel) {
        this.debugLevel = debugLevel;
    }

    /**
     * The print manager is read from its weak reference once, here, and every callback of this job
     * uses that value, which may be null.
     */
    private final
    @NonNull
    PDataJob_PSStatus createStatusJob(int prid) {
        final PDataJob_PSStatus statJob = new PDataJob_PSStatus(prid);

        final IPrintManager.Wireless pm = printManager.get();

        statJob.setJobResultCallback(new IJobExecutable.IExecutorCompletionWi() {
            @Override
            public void onJobStarted(int requestCode) {
                log("--Started " + requestCode);
            }

            @Override
            public void onJobEnded(int requestCode) {
                log("--Ended " + requestCode);

                PrinterResponse statusReturn = statJob.createPrinterResponse(pm);

                // request status message from result
                updateStatusIfNeeded(statusReturn);
            }

            @Override
            public void onJobRescheduled(int requestCode) {
                log("--Rescheduled " + requestCode);
            }

            // Offline and not-ready results take the same path as a finished job. Started and
            // rescheduled only log, and connected does nothing.
            @Override
            public void onJobPrinterOffline(int requestCode) {
                // STAT_NO_PRINTER is logged separately as the no-mechanism variant of the offline
                // state. Both variants send status the same way.
                if (PRN.STAT_NO_PRINTER == statJob.getErrorCode()) {
                    log("--PrinterOffline (no mech) " + requestCode);
                } else log("--PrinterOffline " + requestCode);

                PrinterResponse statusReturn = statJob.createPrinterResponse(pm);
                updateStatusIfNeeded(statusReturn);
            }

            @Override
            public void onJobPrinterNotReady(int requestCode) {
                log("--PrinterNotReady " + requestCode);

                PrinterResponse statusReturn = statJob.createPrinterResponse(pm);
                updateStatusIfNeeded(statusReturn);
            }

            @Override
            public void onJobConnected(int requestCode) {
            }
        });

        return statJob;
    }

    /**
     * A counter of 0 means first round, so the response is sent without comparison; later rounds
     * send only on change. After Integer.MAX_VALUE increments the counter turns negative and is
     * reset to 0, so the next response is again sent unconditionally.
     */
    private void updateStatusIfNeeded(PrinterResponse statusResponse) {
        final boolean isFirstRound = (statusUpdateCounter == 0);

        // count up
        statusUpdateCounter++;
        // check wrap, 0 used for isFirstRound
        if (statusUpdateCounter < 0) {
            statusUpdateCounter = 0;
        }

        // filter equal status: update if first round or if status changed
        if (!isFirstRound && areStatusesEqual(statusResponse, lastPrinterStatusResponse)) {
            log("statuses equal, skip");
            return;
        }

        // fill
        lastPrinterStatusResponse = statusResponse.deepCopy();

        // create message
        Message msg = statusResponse.makeMessage(Constants.MESSAGE_SUBSCRIBE_STAT_UPDATE | Constants.MESSAGE_RESPONSE_END);
        sendStatusUpdateMessage(msg);
    }

    @Nullable
    private List<PrinterMechStatus> getStatuses(@Nullable PrinterResponse response) {
        if (response == null || response.printerStatusResponse == null) return null;
        return response.printerStatusResponse.getMechStatuses();
    }

    /**
     * Two missing lists count as equal, and one missing list counts as unequal. Both lists are
     * sorted in place by PRID, so their original order does not matter, and are then compared
     * pairwise with statusEqual.
     */
    private boolean areStatusesEqual(PrinterResponse s1, PrinterResponse s2) {
        List<PrinterMechStatus> l1 = getStatuses(s1);
        List<PrinterMechStatus> l2 = getStatuses(s2);

        if (l1 == null && l2 == null) return true;

        // 1 is null
        if (l1 == null || l2 == null) return false;

        if (l1.size() != l2.size()) return false;

        Comparator<PrinterMechStatus> compar = new Comparator<PrinterMechStatus>() {
            @Override
            public int compare(PrinterMechStatus o1, PrinterMechStatus o2) {
                // Masking to 31 bits keeps both values in 0..0x7fffffff, so the subtraction cannot
                // overflow; for example, PRID -1 masks to 0x7fffffff and sorts last.
                int pr1 = o1.PRID & 0x7fffffff;
                int pr2 = o2.PRID & 0x7fffffff;
                return (pr1 - pr2);
            }
        };
        Collections.sort(l1, compar);
        Collections.sort(l2, compar);

        for (int i = 0; i < l1.size(); i++) {
            PrinterMechStatus x = l1.get(i);
            PrinterMechStatus y = l2.get(i);

            if (!x.statusEqual(y)) return false;
        }

        return true;
    }

    /**
     * Both a null messenger and a RemoteException from send fall through to the stop below, so the
     * receiver going away ends polling.
     */
    private void sendStatusUpdateMessage(Message m) {
        try {
            if (statusUpdateMessenger != null) {
                statusUpdateMessenger.send(m);
                return;
            }
        } catch (RemoteException e) {
        }
        log("Status update: cannot send, stop status update");
        stopStatusUpdate();
    }

    private void log(String s) {
        if (debugLevel > 0) {
            Log.d("StatusUpdaterWi", s);
        }
    }
}
