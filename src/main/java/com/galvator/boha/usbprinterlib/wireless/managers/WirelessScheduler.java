/*
 * Runs wireless print jobs one at a time on a background worker thread. It holds a single job
 * slot: addJob fills it only when it is empty, and the worker takes the job, looks up the printer
 * endpoint, runs the job, then frees the slot. Each outcome is posted as a message to a Handler on
 * the main looper, which passes it to a weakly held JobStatusListener. A lock and condition guard
 * the slot. jobOwner records which worker took the job, so a restarted worker never takes a job an
 * older worker is still running.
 */
package com.galvator.boha.usbprinterlib.wireless.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.debug.ZLog;
import com.galvator.boha.usbprinterlib.wireless.interaface.IJobExecutable;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class WirelessScheduler
{
    /**
     * setEnabled starts or stops the worker only when this value changes.
     */
    private boolean enabled = false;
    private final Context context;
    /**
     * Held weakly; if the provider is gone, every job is reported as having no endpoint.
     */
    private final WeakReference<IEndpointProvider> endpointProvider;

    private Thread workerThread;

    /**
     * This delay serves as the worker's pause after a job that did not run, and as the unit of the
     * per-error backoff in executeInBackground.
     */
    private static final long DelayReconnect = 500; // reconnection delay, ms

    /**
     * Single job slot. It is volatile so getJob and getJobId can read it without taking the lock.
     */
    private volatile IJobExecutable currentJob = null;
    private Thread jobOwner = null; // the worker that took currentJob
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    private WeakReference<JobStatusListener> jobStatusListener;

    public WirelessScheduler(Context context, IEndpointProvider ep) {
        this.context = context;
        this.endpointProvider = new WeakReference<>(ep);
    }

    private static final int MSG_DID_END_SUCCESS = 1000;
    private static final int MSG_DID_END_CANCEL = 1001;
    private static final int MSG_DID_END_ERROR = 1002;
    private static final int MSG_DID_START = 1003;

    /**
     * Returns false while disabled or while another job fills the slot. Otherwise it stores the
     * job and wakes the worker waiting in takeJob.
     */
    public boolean addJob(IJobExecutable job) {
        if (!enabled) {
            return false;
        }

        boolean accepted = false;
        lock.lock();
        try {
            if (currentJob == null) {
                // accept the job
                currentJob = job;
                accepted = true;
                notEmpty.signal();
            }
        } finally {
            lock.unlock();
        }
        return accepted;
    }

    public void setEnabled(boolean state) {
        boolean changed = (enabled != state);
        enabled = state;
        if (changed) {
            if (enabled) {
                doStart();
            } else {
                doStop();
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The old worker is only interrupted, not joined. It can finish its current job while the new
     * worker starts, and takeJob keeps the new worker off that job.
     */
    public void networkDidUpdate() {
        boolean restart = isEnabled();
        if (restart) {
            doStop();
        }
        if (restart) {
            doStart();
        }
    }

    public IJobExecutable getJob() {
        return currentJob;
    }

    public int getJobId() {
        return currentJob == null ? Constants.JOBID_UNDEFINED : currentJob.getJobId();
    }

    /**
     * Only the job's cancel is called, and any exception it throws is swallowed. The slot is freed
     * later by the worker's releaseJob.
     */
    public void cancelJob() {
        lock.lock();
        try {
            if (currentJob != null) {
                currentJob.cancel();
            }
        } catch (Exception ex) {
        } finally {
            lock.unlock();
        }
    }

    public void setJobStatusListener(JobStatusListener listener) {
        jobStatusListener = new WeakReference<JobStatusListener>(listener);
    }

    /**
     * Every method is called on the main thread, from mHandler.
     */
    public interface JobStatusListener {
        void jobDidStart(IJobExecutable job);
        void jobDidEndSuccess(IJobExecutable job);
        void jobDidCancel(IJobExecutable job);
        void jobDidEndError(IJobExecutable job);
    }

    private void doStart() {
        // Each pass takes one job and ends it with exactly one end message (success or error),
        // unless the runner throws. The finally block then frees the slot.
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                /**
                 *  Thread pseudo-code.
                 *
                 *  while (!currentThread().interrupted()) {
                 *
                 *      job = takeJob() // get next job, block if no jobs
                 *
                 *      endpoint = endpointProvider.getEndpoint()
                 *      if (endpoint is offline] || endpoint is invalid) {
                 *          notify job that endpoint is offline
                 *      } else if (job is cancelled) {
                 *          notify job that job is cancelled
                 *      } else {
                 *          executeInBackground(job, address)
                 *      }
                 *
                 *  }
                 */

                while (!Thread.currentThread().isInterrupted()) {
                    boolean stateGoodToProcessNext = false;
                    try {
                        final IJobExecutable job = takeJob();
                        job.reset();

                        final int id = job.getPRID();

                        IEndpointProvider.Endpoint ep = endpointProvider == null ? null : endpointProvider.get() == null ? null :
                                endpointProvider.get().getEndpoint(id, 0);
                        if (ep == null) {
                            // no provider or no endpoint
                            job.setEndpointId(0);
                            job.onJobPrinterOffline();
                            ZLog.job(job, "scheduler: no endpoint");
                            WirelessScheduler.this.sendMessage(job, MSG_DID_END_ERROR);
                        } else {
                            job.setEndpointId(ep.id);

                            if (ep.isOffline() || ! ep.isValid()) {
                                job.onJobPrinterOffline();
                                ZLog.job(job, "scheduler: offline");
                                WirelessScheduler.this.sendMessage(job, MSG_DID_END_ERROR);
                            } else if (job.isCancelled()) {
                                // A job cancelled before it runs is reported as a successful end,
                                // so the manager removes it through jobDidEndSuccess.
                                WirelessScheduler.this.sendMessage(job, MSG_DID_END_SUCCESS);
                            } else {
                                stateGoodToProcessNext = executeInBackground(job, ep);
                            }
                        }
                        ZLog.job(job, "scheduler end (" + (stateGoodToProcessNext ? "executed" : "not executed") + ")");
                        // After a job that did not run, the worker pauses 500 ms so offline
                        // printers are not retried in a tight loop. An interrupt during the pause
                        // ends the thread.
                        if (!stateGoodToProcessNext) {
                            try {
                                Thread.sleep(DelayReconnect);
                            } catch (InterruptedException ex) {
                                break;
                            } catch (Exception ex) { }
                        }
                    } catch (InterruptedException ex) {
                        // An interrupt during takeJob ends the thread; finally clears currentJob
                        // only where this thread took it.
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // This runs on every path, breaks included, so the slot frees up for
                            // the next addJob.
                            releaseJob();
                        } catch (Exception fex) {
                        }
                    }
                }
            }
        });
        workerThread.start();
    }

    private void doStop() {
        // The reference is dropped right after the interrupt, so a later doStart creates a fresh
        // thread.
        if (workerThread != null) {
            try {
                workerThread.interrupt();
                workerThread = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Blocks until a job is in the slot and no worker owns it, then marks the calling thread as
     * the owner.
     */
    private IJobExecutable takeJob() throws InterruptedException {
        lock.lock();
        try {
            // A job that an older worker still runs is not taken again.
            while (currentJob == null || jobOwner != null) {
                notEmpty.await();
            } // while not empty

            jobOwner = Thread.currentThread();
            return currentJob;

        } finally {
            lock.unlock();
        }
    }

    /**
     * The slot is cleared only by the thread that took the job, so a stopped older worker cannot
     * clear a job a newer worker owns.
     */
    private void releaseJob() throws InterruptedException {
        lock.lock();
        try {
            if (jobOwner == Thread.currentThread()) {
                currentJob = null;
                jobOwner = null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns false when no runner can be created or the run result counts as an error; the worker
     * loop then pauses. It returns true once the job ran without such an error, even when the
     * write or the read failed, since those outcomes are reported as error messages.
     */
    private boolean executeInBackground(final IJobExecutable job, final IEndpointProvider.Endpoint ep) {
        log("exec:" + job.debugDescription() + " || " + ep.debugDescription());

        WirelessJobRunner wjr = WirelessJobRunner.create(context, job);
        if (wjr == null) {
            WirelessScheduler.this.sendMessage(job, MSG_DID_END_ERROR);
            return false;
        }

        WirelessScheduler.this.sendMessage(job, MSG_DID_START);

        // Backoff grows with the endpoint's error count, capped at five steps. For example, 3
        // errors give 1500 ms, and 7 errors give 2500 ms.
        long wait = DelayReconnect * Math.min(5, ep.connectionErrorCount);
        if (0 < wait) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt(); // the worker ends after this job
            }
        }
        // A resolved inetAddress is preferred; otherwise the socket address is built from the host
        // name.
        WirelessJobRunner.RunResult runResult = wjr.runOnAddress(ep.inetAddress != null ?
                new InetSocketAddress(ep.inetAddress, ep.port) :
                new InetSocketAddress(ep.host, ep.port)
        );
        log("job run result:" + runResult);

        boolean isError = false;
        // PrinterNotReady is not treated as an error, so the endpoint is marked as a success. Any
        // result not listed here also leaves isError false.
        switch (runResult) {
            case JobDone:
                isError = false;
                job.onJobEnded();
                break;
            case PrinterOffline:
                isError = true;
                job.onJobPrinterOffline();
                break;
            case PrinterNotReady:
                isError = false;
                job.onJobPrinterNotReady();
                break;
            case NoPrinter:
                isError = true;
                job.onJobNoPrinter();
                break;
        }

        // On an error result the endpoint's error counter goes up, which lengthens the backoff on
        // the next attempt for that endpoint.
        if (isError) {
            // we have some connection error
            ep.incErrorCounter();

            if (endpointProvider.get() != null) {
                endpointProvider.get().endpointFailed(ep);
            }

            WirelessScheduler.this.sendMessage(job, MSG_DID_END_ERROR);
            return false;
        } else {
            if (endpointProvider.get() != null) {
                endpointProvider.get().markEndpointSuccess(ep);
            }
        }

        // After a non-error result, success needs a good write, plus a good read when the job
        // expects a response.
        if (wjr.isSuccessWrite()) {
            if (job.shouldReadResponse()) {
                if (wjr.isSuccessRead()) {
                    // on job ended
                    WirelessScheduler.this.sendMessage(job, MSG_DID_END_SUCCESS);
                } else {
                    // failed to read response
                    WirelessScheduler.this.sendMessage(job, MSG_DID_END_ERROR);
                }
            } else {
                WirelessScheduler.this.sendMessage(job, MSG_DID_END_SUCCESS);
            }
        } else {
            WirelessScheduler.this.sendMessage(job, MSG_DID_END_ERROR);
        }

        return true;
    }

    /**
     * Bound to the main looper, so listener callbacks run on the main thread and not on the
     * worker.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The listener is held weakly, so if it is gone, messages are dropped.
            final JobStatusListener listener = jobStatusListener == null ? null : jobStatusListener.get();
            try {
                    final IJobExecutable job = (IJobExecutable) msg.obj;
                    switch (msg.what) {
                        case MSG_DID_END_SUCCESS :
                            if (listener != null) {
                                listener.jobDidEndSuccess(job);
                            }
                            break;
                        case MSG_DID_END_CANCEL :
                            if (listener != null) {
                                listener.jobDidCancel(job);
                            }
                            break;
                        case MSG_DID_END_ERROR :
                            if (listener != null) {
                                listener.jobDidEndError(job);
                            }
                            break;
                        case MSG_DID_START :
                            if (listener != null) {
                                listener.jobDidStart(job);
                            }
                            break;
                        default :break;
                    }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void sendMessage(IJobExecutable job, int msgId) {
        if (mHandler != null) {
            // Message.obtain takes a message from the shared pool, and the job travels in obj.
            Message m = Message.obtain();
            m.what = msgId;
            m.obj = job;
            mHandler.sendMessage(m);
        }
    }

    private static void log(String text) {
        Log.d("WirelessScheduler", text);
    }

}
