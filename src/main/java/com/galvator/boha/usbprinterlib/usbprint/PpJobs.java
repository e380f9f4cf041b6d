/*
 * Wraps each kind of printer request (text, PRN file, raster print, device id, port status,
 * control-pipe and bulk transfers, plus two debug loops) as a queueable job whose execute method
 * hands the work to one USBPrinterManager call. AbstractJob keeps the shared state: job id, result
 * callback, cancel and kill flags, the printer id and the configuration that supplies default
 * timeouts. Status and raw-transfer jobs report SERVICE priority and the rest NORMAL, which
 * compareTo uses to order jobs before falling back to job id.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.privateData.BulkDataRequest;
import com.galvator.boha.usbprinterlib.privateData.ControlPipeRequest;

@SuppressWarnings({"unused","WeakerAccess"})
public class PpJobs {

	// Holds the bookkeeping every job shares, so subclasses only supply execute and canMerge and
	// optionally override priority and timeout.
	public static abstract class AbstractJob implements IExecutable {

        private int jobId;
		private IExecutorCompletion completionHandler;
        /**
         * Volatile because cancel or kill can be called from a thread other than the one running
         * execute, which polls this flag through isInterrupted.
         */
        private volatile boolean cancelled = false;
        /**
         * Counts kill calls; isKilled only tests for non-zero, and reset sets it back to zero so a
         * job can be reused.
         */
        private int killedCount = 0;

        /**
         * Null unless the three-argument constructor is used; in this file only PrintRasterJob
         * passes one, its print model, so cancel can reach a print that is already running.
         */
        protected final Protocols.Cancellable cancellable;
        final int PRID;
        protected final IConfiguration configuration;

		protected AbstractJob(int printerId, IConfiguration configuration) {
            this.cancellable = null;
            this.PRID = printerId;
            this.configuration = configuration;
		}

        protected AbstractJob(int printerId, IConfiguration configuration, Protocols.Cancellable c) {
            this.cancellable = c;
            this.PRID = printerId;
            this.configuration = configuration;
        }

        /**
         * Clears both the cancelled and killed state but leaves the job id, callback and
         * cancellable untouched.
         */
        public void reset() {
            cancelled = false;
            killedCount = 0;
        }

        @Override
        public Priority getPriority() {
            return Priority.NORMAL;
        }

        @Override
		public void setJobId(int id) {
			jobId = id;
		}
		
		@Override
		public int getJobId() {
			return jobId;
		}

        @Override
        public int getPRID() {
            return PRID;
        }

        public String idString() {
            return Utils.JobIdString(jobId);
        }

        @Override
        public abstract boolean canMerge();

        @Override
        public void cancel() {
            cancelled = true;
            if (cancellable != null)
                cancellable.cancel();
        }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public void kill() {
            ++killedCount;
            cancel();
        }

        @Override
        public boolean isKilled() { return killedCount != 0; }

        /**
		 * Determine whether this job is cancelled, either by specific instruction
		 * or interruption
		 * @return true if cancelled.
		 */
		protected boolean isInterrupted() { return cancelled || Thread.currentThread().isInterrupted(); }

        /**
         * Default for jobs that don't size their own timeout: the configuration's generic job
         * timeout.
         */
        @Override
        public float getTimeoutValue() { return configuration.getJobTimeout(); }

        @Override
        public boolean isSimilarJob(IExecutable other) {
            if(other == null)
                return false;

            // Requires exactly the same runtime class, so a GetPortStatusAllJob is not similar to
            // a plain GetPortStatusJob for the same printer even though one extends the other.
            return getClass() == other.getClass()
                && getPRID() == other.getPRID();
        }

        @Override
        public void setJobResultCallback(IExecutorCompletion completion) { completionHandler = completion; }

        @Override
        public IExecutorCompletion getJobResultCallback() { return completionHandler; }

        @Override
        public int compareTo(IExecutable another) {
            // The job whose priority compares greater sorts first; on a tie the job ids decide,
            // e.g. with this id 3 and the other 5 the result is 5 - 3 = 2, so this job sorts after
            // the other.
            int cmp = another.getPriority().compareTo(getPriority());

            if (cmp == 0) {
                cmp = another.getJobId() - getJobId();
            }

            return cmp;
        }

        protected void log(String message) {
            Log.d("XJob", idString() + ": " + message);
        }
    }

	// region Specific job classes

    public static class PrintTextJob extends AbstractJob {
        /**
         * The text document; its buffer length sets the timeout and its PRID the printer id.
         */
        final JobModels.PrnTextFile txtFile;

        public PrintTextJob(IConfiguration configuration, JobModels.PrnTextFile textDocument) {
            super(textDocument.PRID, configuration);
            // Keep local reference of the document
            txtFile = textDocument;
        }

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {
            return pp.printText(txtFile);
        }

        @Override
        public float getTimeoutValue(){
            // Depending on the buffer size
            // 1 second for 1K of data
            return (txtFile.buffer != null)
                ? txtFile.buffer.length / 1024
                : 1;
        }

        @Override
        public boolean canMerge() {
            return false;
        }
    }

    public static class PrintPrnFileJob extends AbstractJob {
        final JobModels.PrnFile prnFile;

        public PrintPrnFileJob(IConfiguration configuration, JobModels.PrnFile prn) {
            super(prn.PRID, configuration);
            // Keep local reference of the document
            prnFile = prn;
        }

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {
            return pp.printPrnFileBuffer(prnFile);
        }

        @Override
        public float getTimeoutValue(){
            // 1 second for 1K of data
            return prnFile.buffer.length/1024 * 1;
        }

        @Override
        public boolean canMerge() {
            return false;
        }
    }

    public static class PrintRasterJob extends AbstractJob {
        final JobModels.Print printJobModel;

        public PrintRasterJob(JobModels.Print model, IConfiguration configuration) {
            // Passes the model as the cancellable so cancel and kill reach the running print.
            super(model.PRID, configuration, model);
            printJobModel = model;
        }

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {

            // Invoke the actual print
            TLog.t("PrintRasterJob", "print.job #" + super.jobId + "-in");
            PrinterResponse response = pp.print(printJobModel);
            TLog.t("PrintRasterJob", "print.job #" + super.jobId + "-out");
            return response;
        }

        @Override
        public float getTimeoutValue() {
            // Scales the per-print timeout by the number of copies, e.g. a print timeout of 30 and
            // 3 copies gives 90.
            return configuration.getPrintJobTimeout() * printJobModel.getCopyNumber();
        }

        @Override
        public boolean canMerge() {
            return false;
        }
    }

    public static class GetDeviceIdJob extends AbstractJob {
        public GetDeviceIdJob(int PRID, IConfiguration configuration) {
            super(PRID, configuration);
        }

        @Override
        public Priority getPriority() { return Priority.SERVICE; }

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {
            return pp.requestDeviceId(PRID);
        }

        @Override
        public boolean canMerge() {
            // Returns true because a repeated device-id query for the same printer returns the
            // same kind of answer.
            return true;
        }
    }

    public static class GetPortStatusJob extends AbstractJob {
        public GetPortStatusJob(int PRID, IConfiguration configuration) {
            super(PRID, configuration);
        }

        @Override
        public Priority getPriority() { return Priority.SERVICE; }

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {
            return pp.getPortStatus(PRID);
        }

        @Override
        public boolean canMerge() {
            return true;
        }
    }

    // Keeps the parent's SERVICE priority and merge flag and only swaps the manager call for the
    // all-mechanism status request.
    public static class GetPortStatusAllJob extends GetPortStatusJob {
        public GetPortStatusAllJob(int PRID, IConfiguration configuration) {
            super(PRID, configuration);
        }

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {
            return pp.getMechStatusAll(PRID);
        }
    }

    // Sends one control-pipe request to the printer named by the request's PRID; not mergeable
    // because each request carries its own data.
    public static class ControlPipeJob extends AbstractJob {

        final ControlPipeRequest controlPipeRequest;

        public ControlPipeJob(IConfiguration configuration, ControlPipeRequest controlPipeRequest) {
            super(controlPipeRequest.PRID, configuration);
            this.controlPipeRequest = controlPipeRequest;
        }

        @Override
        public Priority getPriority() { return Priority.SERVICE; }

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {
            return pp.sendControlPipeRequest(controlPipeRequest);
        }

        @Override
        public boolean canMerge() {
            return false;
        }
    }

    // Sends one bulk-data request to the printer named by the request's PRID, at SERVICE priority
    // and never merged.
    public static class BulkDataJob extends AbstractJob {

        final BulkDataRequest bulkRequest;

        public BulkDataJob(IConfiguration configuration, BulkDataRequest bulkRequest) {
            super(bulkRequest.PRID, configuration);
            this.bulkRequest = bulkRequest;
        }

        @Override
        public Priority getPriority() { return Priority.SERVICE; }

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {
            return pp.sendBulkDataRequest(bulkRequest);
        }

        @Override
        public boolean canMerge() {
            return false;
        }
    }

    // region Job for debugging scenarios

	/**
	 * Debug job that logs and sleeps repeatedly until done or interrupted
	 */
	public static class DebugJob1 extends AbstractJob {

		private final int repeatCount;

		public DebugJob1(int PRID, IConfiguration configuration, int repeatCount) {
			super(PRID, configuration);
			this.repeatCount = repeatCount;
		}

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {
            log(">>dbg : begin");
            int i = 0;
            while(i < repeatCount) {
                log(">>dbg : " + i);
                // Checked before each sleep, so a cancel, kill or thread interrupt stops the loop
                // within about one 200 ms sleep.
                if (isInterrupted()) {
                    log(">>dbg : interrupted, break;");
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag swallowed by sleep, so the next isInterrupted
                    // check ends the loop and the final text reports interrupted.
                    Thread.currentThread().interrupt();
                }
                ++i;
            }
            log(">>dbg : end");

            PrinterResponse response = PrinterResponse.makeSuccess(0x00008000);
            // The value is the number of completed iterations, which is lower than repeatCount
            // only when the loop was broken early.
            response.value = i;
            // For PRID 7 after 3 of 10 iterations the text ends with " arg:[07:[03:10]]".
            response.stringValue = "Debug response " + (isInterrupted() ? "<interrupted>" : "<done>")
                + String.format(" arg:[%02d:[%02d:%02d]]", PRID, i, repeatCount);

            return response;
        }

        @Override
        public boolean canMerge() {
            return false;
        }
    }

	public static class DebugJob2 extends AbstractJob {

		private final int repeatCount;

		public DebugJob2(int PRID, IConfiguration configuration, int repeatCount) {
			super(PRID, configuration);
			this.repeatCount = repeatCount;
		}

        @Override
        public PrinterResponse execute(USBPrinterManager pp) {
            log(">>dbg : begin");
            int i = 0, f = 0;
            PrinterResponse response = PrinterResponse.makeSuccess(PRID);
            while(i < repeatCount) {
                // Each pass replaces response, so only the last inquiry's result survives; f
                // counts failed inquiries.
                response = pp.inquireFWID(PRID);
                String ret = ">>dbg : " + i;
                if(response.success) {
                    ret += " success:{" + response.stringValue + "}";
                } else {
                    ret += " fail:{" + response.errorString + "}";
                    ++f;
                }
                log(ret);

                // Stops when the manager reports itself disabled, checked before the interrupt
                // test so both reasons are logged separately.
                if (pp.isDisabled()) {
                    log(">>dbg : disabled, break;");
                    break;
                }

                if (isInterrupted()) {
                    log(">>dbg : interrupted, break;");
                    break;
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                ++i;
            }
            log(">>dbg : end");

            // Reuses the last inquiry response (a success when none ran), keeping its success
            // state, and overwrites value and text with the loop summary.
            response.value = i;
            response.stringValue = "Debug response " + (isInterrupted() ? "<interrupted>" : "<done>")
                + String.format(" #%02d:[%02d:%02d]->failed:%02d", PRID, i, repeatCount, f);

            return response;
        }

        /**
         * A fixed 2 seconds regardless of repeatCount, unlike the configuration-based default.
         */
        @Override
        public float getTimeoutValue() { return 2.0f; }

        @Override
        public boolean canMerge() {
            // Unlike DebugJob1, reports itself mergeable.
            return true;
        }

    }

    // endregion

    // endregion

}
