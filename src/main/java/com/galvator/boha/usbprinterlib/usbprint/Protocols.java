package com.galvator.boha.usbprinterlib.usbprint;

/**
 * The small roles a job model plays: it keeps a log, and it can be cancelled.
 */
public final class Protocols {

    /**
     * Only a holder of nested interfaces; it is never instantiated.
     */
    private Protocols() {}

    public interface Loggable {
        float log(String message);
        String logString();
        void enableConsoleOutput(boolean enable);
        void markTime();
        void appendDelta();
    }

    public interface Cancellable {
        void cancel();
    }

    /**
     * A cancellable job model implements this: a log, plus cancel and a way to query it.
     */
    public interface LogCancellable extends Loggable, Cancellable {
        boolean isCancelled();
    }
}
