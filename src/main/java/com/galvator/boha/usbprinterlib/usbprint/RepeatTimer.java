package com.galvator.boha.usbprinterlib.usbprint;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// locked to single instance (not allow multiple execution)
// if need multiple scheduled tasks then make separate timer for each
public final class RepeatTimer {
    /**
     * Recreated on demand, because cancel shuts it down and a shut-down executor cannot be reused.
     */
    private ScheduledExecutorService mRepeatTimer = null;
    private volatile boolean isLoaded = false;

    private final long delayMs;
    private final Runnable callback;

    public RepeatTimer(long delayMs, Runnable callback) {
        this.delayMs = delayMs;
        this.callback = callback;
    }


    public synchronized void cancel() {
        if (!isLoaded() && null == mRepeatTimer)
            return;

        if (null != mRepeatTimer) {
            // Pending runs are dropped; a callback already in progress is interrupted.
            mRepeatTimer.shutdownNow();     // kills the already scheduled run; the executor is single-use after shutdownNow
            mRepeatTimer = null;
        }
        isLoaded = false;
    }

    // schedule and execute once
    public synchronized boolean scheduleOnce() {
        if (null == callback)
            return false;

        // Only one pending run is allowed; repeated calls are ignored until the callback has run
        // or cancel is called.
        if (isLoaded())
            return false;

        if (mRepeatTimer == null) {
            mRepeatTimer = Executors.newSingleThreadScheduledExecutor();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    callback.run();
                } finally {
                    // Cleared only after the callback ends, so a scheduleOnce made from inside the
                    // callback is refused.
                    setLoaded(false);
                }
            }
        };
        // Set before scheduling so that a concurrent call already sees the timer as loaded.
        setLoaded(true);
        mRepeatTimer.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
        return true;
    }


    private synchronized void setLoaded(boolean value) {
        isLoaded = value;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

}
