package com.galvator.boha.usbprinterlib.printstation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * This thread provides a Runloop.
 * It loops until {@link #quit()} is invoked.
 * @see #post(Runnable)
 * @see android.os.Looper
 */
public class WorkLoopExecutor extends Thread implements IExecutor {

    private Looper looper;
    private volatile Handler workHandler; // read by callers waiting in postAndWait

    /**
     * Creates a Runloop thread (workLoopThread)
     */
    public WorkLoopExecutor() {
        super("work-loop-default");
    }

    /**
     * Posts given action to the work loop's handler and waits for it.
     */
    @Override
    public boolean postAndWait(Runnable action) {
        // Returns false without posting when the loop has not started yet or after quit(), since
        // the handler is null then.
        Handler handler = workHandler;
        if (handler == null || action == null) { return false; }
        LockJob lj = new LockJob(action);
        boolean result = handler.post(lj);
        // Blocks the caller until the job has run, so this must not be called from the work-loop
        // thread itself. A refused post, or a job that quit() drops, returns false.
        try {
            while (result && !lj.await(100)) {
                result = workHandler != null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            result = false;
        }
        return result;
    }

    @Override
    public boolean post(Runnable action) {
        // Reads the field once into a local so a concurrent quit() setting it to null cannot cause
        // a null dereference between check and use.
        Handler handler = workHandler;
        return (handler != null && action != null) ?
                handler.post(action) : false;
    }

    @Override
    public void run()  {
        try {
            Looper.prepare();
            looper = Looper.myLooper();
            // The handler is created after prepare(), so it binds to this thread's looper; posts
            // made before this point are refused.
            workHandler = new Handler();
            Looper.loop();
            log("Runloop-End-OK");
        }
        catch (Exception ex) {
            log("Runloop-End-Err " + ex.getMessage());
        }
    }

    /**
     * This method will interrupt this thread and clear a message queue
     */
    public void quit() {
        if (looper != null) {
            // After quit() the looper drops pending messages and Looper.loop() returns, ending
            // run().
            looper.quit();
            looper = null;
        }
        interrupt();
        if (workHandler != null) {
            // Clears any remaining posted jobs; a caller blocked in postAndWait() on one of them
            // sees the handler gone and returns false.
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
    }


    private static void log(String s) {
        Log.d("WorkLoopThread", s);
    }
}
