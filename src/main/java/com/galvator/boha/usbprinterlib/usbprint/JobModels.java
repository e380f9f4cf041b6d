/*
 * Defines the job objects passed to the printing code. PrnFile holds raw bytes to send, and
 * PrnTextFile builds those bytes from ASCII text. Print holds a bitmap with its document config
 * plus retry bookkeeping. Jobs can be rebuilt from a Message whose arg1 carries the PRID and whose
 * bundle carries the copy count and payload. Each job owns a JobLog, and its log methods delegate
 * to it. Each job also has a volatile cancelled flag that one thread sets with cancel while
 * another polls isCancelled.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.config.PrintDocumentConfig;

import java.nio.charset.StandardCharsets;

public final class JobModels {

    public static class PrnTextFile extends PrnFile {

        public PrnTextFile(int prid, int copyNumber, String text) {
            // String.getBytes with US_ASCII does not fail on characters outside ASCII; it replaces
            // them with the charset's replacement byte.
            super(prid, copyNumber, text.getBytes(StandardCharsets.US_ASCII));
        }

        public static PrnTextFile fromMessage(Message message) {
            Bundle bundle = message.getData();
            if (message !=null && bundle != null) {
                String text = bundle.getString(Constants.KEY_STRING_VALUE);
                // Bundle.getInt yields 0 when the key is absent, so a message without a copy count
                // gives copyNumber 0.
                int copyNumber = bundle.getInt(Constants.KEY_COPY_NUMBER);
                return new PrnTextFile(message.arg1, copyNumber, text);
            }
            return null;
        }


    }


    public static class PrnFile implements Protocols.LogCancellable {
        public final byte[] buffer;
        public final int PRID;
        public final int copyNumber;
        /**
         * Volatile so that a worker calling isCancelled without taking the lock sees a cancel made
         * on another thread.
         */
        private volatile boolean cancelled = false;
        private final JobLog logger;

        public byte[] bPrefix;
        public byte[] bSuffix;

        public PrnFile(int prid, int copyNumber, byte[] buffer) {
            logger = new JobLog("JobModels.PrnFile(PRID:" + prid + ")");
            this.PRID = prid;
            this.copyNumber = copyNumber;
            this.buffer = buffer;
        }


        public static PrnFile fromMessage(Message message) {
            Bundle bundle = message.getData();
            int size = bundle.getInt(Constants.KEY_DATA_SIZE);
            int copyNumber = bundle.getInt(Constants.KEY_COPY_NUMBER);
            byte[] buffer = bundle.getByteArray(Constants.KEY_PRINT_PARAMETERS);
            // A bundle without the byte array makes buffer null and this line throws.
            if (size != buffer.length) {
                // A size mismatch is only logged; the job still uses the array as received.
                Log.d("PrnFile", "wrong byte buf size");
            }
            return new PrnFile(message.arg1, copyNumber, buffer);
        }


        @Override
        synchronized public void cancel() {
            cancelled = true;
        }


        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public float log(String message) {
            return logger.log(message);
        }

        @Override
        public String logString() {
            return logger.logString();
        }


        @Override
        public void enableConsoleOutput(boolean enable) {
            logger.enableConsoleOutput(enable);
        }

        @Override
        public void markTime() {
            logger.markTime();
        }

        @Override
        public void appendDelta() {
            logger.appendDelta();
        }
    }


    public static final class Print implements Protocols.LogCancellable {

        @SuppressWarnings("CanBeFinal")
        private final PrintDocumentConfig printDocumentConfig;
        public final Bitmap bitmap;
        public final int PRID;
        private int copyNumber;
        private boolean isRescheduled =false;
        private final JobLog logger;

        private volatile boolean cancelled = false;
        private long timestamp;
        /**
         * Starts true and changes only through setCanRecover.
         */
        private boolean canRecover = true;
        /**
         * Grows only through incFailCount; nothing in this class resets it.
         */
        private int failCount = 0;

        public String sTag;

        public Print(int prid, int copyNumber, Bitmap bitmap, PrintDocumentConfig printDocumentConfig) {
            // The tag shows the PRID in two-digit hex, so PRID 10 gives "JobModels.Print(#0a)".
            logger = new JobLog(String.format("JobModels.Print(#%02x)", prid));
            this.PRID = prid;
            this.copyNumber = copyNumber;
            this.bitmap = bitmap;
            this.printDocumentConfig = printDocumentConfig;
        }

        public void setTimestamp() {
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Stores whatever value the caller passes, while the no-argument overload stamps the
         * current wall-clock milliseconds.
         */
        public void setTimestamp(long ts) {
            this.timestamp = ts;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public PrintDocumentConfig getPrintDocumentConfig() {
            return printDocumentConfig;
        }

        public int getCopyNumber() {
            return copyNumber;
        }

        /**
         * A non-zero count marks the job as rescheduled and zero clears the mark. resetRescheduled
         * clears the mark without touching the count.
         */
        public void rescheduleCopyNumber(int copyNumber) {
            this.copyNumber = copyNumber;
            isRescheduled = (copyNumber != 0);
        }

        public boolean getIsRescheduled() {
            return isRescheduled;
        }

        public void resetRescheduled() {
            isRescheduled = false;
        }


        @Override
        synchronized public void cancel() {
            cancelled = true;
        }


        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        public void setCanRecover(boolean recoverable) {
            canRecover = recoverable;
        }

        public boolean getCanRecover() {
            return canRecover;
        }

        public int getFailCount() {
            return failCount;
        }

        public void incFailCount() {
            failCount++;
        }


        @Override
        public float log(String message) {
            return logger.log(message);
        }


        @Override
        public String logString() {
            return logger.logString();
        }

        @Override
        public void enableConsoleOutput(boolean enable) {
            logger.enableConsoleOutput(enable);
        }

        @Override
        public void markTime() {
            logger.markTime();
        }

        @Override
        public void appendDelta() {
            logger.appendDelta();
        }
    }


}
