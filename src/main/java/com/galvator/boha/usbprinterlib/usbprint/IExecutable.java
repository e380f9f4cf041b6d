package com.galvator.boha.usbprinterlib.usbprint;

import com.galvator.boha.usbprinterlib.common.PrinterResponse;

/**
 * A job that the USB queue (QueueTaskExecutor) runs against USBPrinterManager. Jobs sort by
 * priority first; a higher Priority ordinal runs earlier.
 */
public interface IExecutable extends Comparable<IExecutable> {

    /**
     * Order matters: ranking goes by ordinal, so SERVICE runs before HIGH, NORMAL and LOW, and
     * inserting or reordering constants changes which jobs run first.
     */
    enum Priority { LOW, NORMAL, HIGH, SERVICE }

    /**
     * Told when the job starts, ends, or is put back in the queue to run again.
     */
    interface IExecutorCompletion {
        void onJobStarted(PrinterResponse response);
        void onJobEnded(PrinterResponse response);
        void onJobRescheduled(PrinterResponse response);
    }

    PrinterResponse execute(USBPrinterManager manager);

    int getPRID();
    void setJobId(int id);
    int getJobId();
    Priority getPriority();

    boolean canMerge();
    boolean isSimilarJob(IExecutable other);

    void cancel();
    boolean isCancelled();
    void kill();
    boolean isKilled();

    /** In seconds. */
    float getTimeoutValue();

    void setJobResultCallback(IExecutorCompletion completion);
    IExecutorCompletion getJobResultCallback();
}
