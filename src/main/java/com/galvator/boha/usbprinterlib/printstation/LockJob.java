package com.galvator.boha.usbprinterlib.printstation;

import java.util.concurrent.CountDownLatch;

public class LockJob implements Runnable {
    private final Runnable runnableJob;

    private final CountDownLatch doneSignal = new CountDownLatch(1);

    public LockJob(Runnable runnableJob) {
        this.runnableJob = runnableJob;
    }

    public void await() {
        try {
            this.doneSignal.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void run() {
        this.runnableJob.run();
        doneSignal.countDown();
    }
}
