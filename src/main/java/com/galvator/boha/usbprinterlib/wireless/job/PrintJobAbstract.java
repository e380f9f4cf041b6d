/*
 * Holds the state that wireless jobs share and their default lifecycle: identifiers, error and
 * exit codes, a cancel flag, done and ended flags, and the result callback. The onJob methods
 * update errorCode and the done flag where the event decides the outcome, then forward the event
 * with the job id to the callback when one is set. reset returns a job to its initial state so it
 * can run again. compareTo orders jobs by priority, then by job id.
 */
package com.galvator.boha.usbprinterlib.wireless.job;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.wireless.interaface.IJobExecutable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state and default behaviour for wireless jobs. errorCode STAT_UNDEFINED means not
 * finished yet; 0 means success; negative values are failures.
 */
public abstract class PrintJobAbstract implements IJobExecutable {

	enum Kind { Raster, FWVersion, PeriodicStatus, GetPSStatus }

	/**
	 * JOBID_UNDEFINED until setJobId is called.
	 */
	int jobId = Constants.JOBID_UNDEFINED;
	/**
	 * -1 until setEndpointId or reset is called; reset copies getPRID into it.
	 */
	int endpointId = -1;
	protected boolean cancelled = false;

	protected int jobExitCode = PrinterResponse.JOB_UNDEFINED;
	protected Throwable throwableError;
	protected int errorCode = PRN.STAT_UNDEFINED;
	/**
	 * Optional; every notifier checks it for null before calling.
	 */
	protected IJobExecutable.IExecutorCompletionWi resultCallback;

	/**
	 * Set once at construction; reset leaves it, so getAge always counts from when the job object
	 * was created.
	 */
	protected final long timestamp = System.currentTimeMillis();
	protected boolean isJobEnded = false;
	/**
	 * Set by done, doneSuccess, onJobPrinterOffline and onJobNoPrinter, and cleared by
	 * onJobPrinterNotReady and reset.
	 */
	protected boolean isJobDone = false;

	/**
	 * Subclasses return their Kind; the default null means no kind.
	 */
	public Kind getKind() { return null; }

	public boolean isMultiJob() { return false; }
	public int getRepeatCount() { return 1; }

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void reset() {
		// The endpoint returns to the job's PRID, so a job for any printer, with a negative PRID,
		// gets a negative endpoint back.
		endpointId = getPRID();
		cancelled = false;
		jobExitCode = PrinterResponse.JOB_UNDEFINED;

		throwableError = null;
		errorCode = PRN.STAT_UNDEFINED;

		isJobEnded = false;
		isJobDone = false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	@Override
	public void setEndpointId(int endpointId) {
		this.endpointId = endpointId;
	}

	@Override
	public int getEndpointId() {
		return endpointId;
	}

	@Override
	public Priority getPriority() {
		return Priority.NORMAL;
	}

	@Override
	public void setJobExitCode(int jobExitCode) {
		this.jobExitCode = jobExitCode;
	}

	@Override
	public int getJobExitCode() {
		return jobExitCode;
	}

	@Override
	public void setError(Throwable throwable) {
		this.throwableError = throwable;
	}

	@Override
	public Throwable getError() {
		return throwableError;
	}

	@Override
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public void setJobResultCallback(IJobExecutable.IExecutorCompletionWi resultCallback) {
		this.resultCallback = resultCallback;
	}

	@Override
	public IJobExecutable.IExecutorCompletionWi getJobResultCallback() {
		return resultCallback;
	}

	public void onJobStarted() {
		if (resultCallback != null) {
			resultCallback.onJobStarted(jobId);
		}
	}

	public void onJobConnected() {
		if (resultCallback != null) {
			resultCallback.onJobConnected(jobId);
		}
	}

	public void onJobScheduled() {}

	public void onJobEnded() {
		// The flag is set before the callback, so the listener already sees isJobEnded as true.
		isJobEnded = true;
		if (resultCallback != null) {
			resultCallback.onJobEnded(jobId);
		}
	}

	public void onJobRescheduled() {
		if (resultCallback != null) {
			resultCallback.onJobRescheduled(jobId);
		}
	}

	public void onJobPrinterOffline() {
		// Offline ends the job; not-ready leaves it open so it can be retried.
		errorCode = PRN.STAT_OFFLINE;
		isJobDone = true;
		if (resultCallback != null) {
			resultCallback.onJobPrinterOffline(jobId);
		}
	}

	public void onJobPrinterNotReady() {
		errorCode = PRN.STAT_NOT_READY;
		// Not-ready leaves the job open, clearing a done flag set earlier.
		isJobDone = false;

		if (resultCallback != null) {
			resultCallback.onJobPrinterNotReady(jobId);
		}
	}

	public void onJobNoPrinter() {
		errorCode = PRN.STAT_NO_PRINTER;
		isJobDone = true;
		if (resultCallback != null) {
			// A missing printer is reported to the listener as offline, and STAT_NO_PRINTER tells
			// the two apart.
			resultCallback.onJobPrinterOffline(jobId);
		}
	}

	public void doneSuccess() {
		isJobDone = true;
		// errorCode 0 is the success marker that PDataJob_PSStatus.isSuccess checks.
		errorCode = 0;
	}

	public void done() {
		// errorCode stays as it was, so a job finished this way without an error still reports
		// STAT_UNDEFINED.
		isJobDone = true;
	}

	public boolean isJobEnded() {
		return isJobEnded;
	}

	@Override
	public int compareTo(IJobExecutable another) {
		// The arguments are reversed so that an ascending sort puts higher priority first: a
		// SERVICE job sorts before a NORMAL one.
		int result = another.getPriority().compareTo(getPriority());
		if (result == 0) {
			// Ties put the larger job id first: comparing job 3 with job 7 gives 7 - 3 = 4, so job
			// 7 sorts ahead.
			result = another.getJobId() - getJobId();
		}
		return result;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public double getAge() {
		// Milliseconds since construction expressed as seconds; 1500 ms gives 1.5.
		return (double)(System.currentTimeMillis() - timestamp)/1000.;
	}

	public boolean shouldCheckStatus() {
		return false;
	}

	public boolean shouldRescheduleAfterError() { return false; }

	public List<IJobExecutable> createSubJobs(ArrayList<Integer> PRIDs) {
		// null by default, matching isMultiJob returning false.
		return null;
	}
}
