/*
 * Defines the contract the wireless executor drives for each unit of printer work. A job writes
 * its request to an output stream in streamData, reads a reply in readStream when
 * shouldReadResponse is true, and turns its outcome into a PrinterResponse. Lifecycle hooks such
 * as onJobStarted and onJobEnded are passed on, with the job id, to an IExecutorCompletionWi set
 * through setJobResultCallback. Jobs are Comparable, so a queue can order them by Priority and job
 * id.
 */
package com.galvator.boha.usbprinterlib.wireless.interaface;

import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrinterDriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public interface IJobExecutable extends Comparable<IJobExecutable> {
    /**
     * Declaration order matters: PrintJobAbstract.compareTo compares these ordinals, so SERVICE
     * ranks above HIGH, NORMAL and LOW.
     */
    enum Priority {LOW, NORMAL, HIGH, SERVICE}

    /**
     * Listener side of the lifecycle; each event carries only the job id.
     */
    interface IExecutorCompletionWi {
        void onJobStarted(int jobId);
        void onJobConnected(int jobId);
        void onJobEnded(int jobId);
        void onJobRescheduled(int jobId);
        void onJobPrinterOffline(int jobId);
        void onJobPrinterNotReady(int jobId);
    }

    boolean isMultiJob();
    int getJobId();
    void setJobId(int jobId);
    void setEndpointId(int endpointId);
    int getEndpointId();
    Priority getPriority();
    int getRepeatCount();
    List<IJobExecutable> createSubJobs(ArrayList<Integer> PRIDs);

    void setJobResultCallback(IExecutorCompletionWi resultCallback);
    IExecutorCompletionWi getJobResultCallback();

    void onJobStarted();
    void onJobConnected();
    void onJobScheduled();
    void onJobEnded();
    void onJobRescheduled();
    void onJobPrinterOffline();
    void onJobPrinterNotReady();
    void onJobNoPrinter();
    void doneSuccess();
    void done();
    boolean isJobEnded();

    void reset();
    void setJobExitCode(int code);
    int getJobExitCode();
    void setError(Throwable throwable);
    Throwable getError();
    void setErrorCode(int code);
    int getErrorCode();

    boolean shouldReadResponse();
    boolean shouldCheckStatus();
    boolean shouldRescheduleAfterError();

    /**
     * The data jobs shown here return the number of request bytes written; the bitmap job returns
     * whatever the driver reports.
     */
    int streamData(IPrinterDriver driver, OutputStream stream) throws IOException;
    /**
     * The implementations shown make one read call and return its count, which is -1 at end of
     * stream.
     */
    int readStream(IPrinterDriver driver, InputStream stream) throws Exception;
    void cancel();
    boolean isCancelled();
    long getTimestamp();
    double getAge();
    String debugDescription();
    int getPRID();

    PrinterResponse createPrinterResponse(IPrintManager.Wireless printManager);
}
