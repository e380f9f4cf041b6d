/*
 * Wraps a Runnable with a one-shot latch, so other threads can block until it has run. run counts
 * down in a finally block, so waiters are released even if the job throws.
 */
package com.galvator.boha.usbprinterlib.printstation;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LockJob implements Runnable {
    private final Runnable runnableJob;

    private final CountDownLatch doneSignal = new CountDownLatch(1);

    public LockJob(Runnable runnableJob) {
        this.runnableJob = runnableJob;
    }

    /**
     * If interrupted, this returns early with the interrupt flag set again, so the caller cannot
     * tell that case from completion.
     */
    public void await() {
        try {
            this.doneSignal.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** True once the job has run, false if the time ran out first. */
    public boolean await(long millis) throws InterruptedException {
        return this.doneSignal.await(millis, TimeUnit.MILLISECONDS);
    }

    @Override public void run() {
        try {
            this.runnableJob.run();
        } finally {
            doneSignal.countDown();
        }
    }
}
