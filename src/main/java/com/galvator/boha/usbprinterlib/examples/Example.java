/*
 * Shows how a client drives the print service through an IPrintProxy obtained from a Context. The
 * caller first runs connectToService, whose callback only logs connection changes. Each print
 * method then checks isConnectedToService and returns after a log line when not connected. The
 * simple path sends a bitmap with a printer id and copy count. The extended paths build a
 * PrintJobParcel with a copy count and tag, and attach a callback that logs each job lifecycle
 * event. The proxy and the timestamp field are shared by all print methods.
 */
package com.galvator.boha.usbprinterlib.examples;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.galvator.boha.usbprinterlib.client.PrinterProxy;
import com.galvator.boha.usbprinterlib.common.PrintJobParcel;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.interfaces.IPrintProxy;

public class Example {

    static final String TAG = "Example";

    final int TWIPS = 1440;
    /**
     * Set once when the object is built, so every job tagged by this instance carries the
     * construction time rather than the time of a later click.
     */
    long clickButtonTimestamp = System.currentTimeMillis();
    final IPrintProxy printProxy;

    public Example(Context context) {

        // The proxy is created here but not connected; connectToService must succeed before any
        // print method gets past its connection check.
        printProxy = PrinterProxy.newInstance(context);
    }

    // connect to the print service
    public void connectToService() {

        printProxy.connectToService(new IPrintProxy.ServiceConnectionCallback() {
            @Override
            public void connected() {
                Log.i(TAG, "Print Service is connected");
            }

            @Override
            public void disconnected() {
                Log.i(TAG, "Print Service is disconnected");
            }
        });
    }

    @SuppressWarnings("unused")
    void printBitmap_simple(Bitmap bitmap) {

        if (!isConnectedToService()) {
            Log.i(TAG, "not connected to service, please connect first");
            return;
        }

        // Printer id 1, one copy and a null callback, so no job lifecycle events are reported
        // back.
        printProxy.print(1, bitmap, 1, null);
    }

    @SuppressWarnings("unused")
    void printBitmap_extended(Bitmap bitmap) {

        if (!isConnectedToService()) {
            Log.i(TAG, "not connected to service, please connect first");
            return;
        }

        // The parcel is passed to the print overload that takes an IPrintJob together with a
        // callback.
        PrintJobParcel printJob = new PrintJobParcel(1, bitmap, false);
        printJob.setCopyNumber(1);
        // The tag joins a fixed label with clickButtonTimestamp; for example, a timestamp of 1000
        // gives "click-print-button-time: 1000".
        printJob.sTag = "click-print-button-time: " + clickButtonTimestamp;

        // optionally, set callback to track the print job
        IPrintProxy.GenericCallback<PrinterResponse> callback = new IPrintProxy.GenericCallback<PrinterResponse>() {
            @Override
            public void jobScheduled(int printerId, int jobId) {
                Log.i(TAG, "job #" + jobId + " scheduled on printer #" + printerId);
            }

            @Override
            public void jobStarted(PrinterResponse started) {
                Log.i(TAG, "job #" + started.jobId + " started on printer #" + started.PRID);
            }

            @Override
            public void jobEnded(PrinterResponse ended) {
                Log.i(TAG, "job #" + ended.jobId + " ended on printer #" + ended.PRID);
            }

            @Override
            public void jobChanged(PrinterResponse changed) {
                Log.i(TAG, "job #" + changed.jobId + " changed on printer #" + changed.PRID);
            }
        };
        printProxy.print(printJob, callback);
    }

    private boolean isConnectedToService() {
        // Both conditions are needed: the null check runs first, and only a non-null proxy is
        // asked about its connection.
        return printProxy != null && printProxy.isConnectedToService();
    }

    @SuppressWarnings("unused")
    void printLabelExample(int PRID, Bitmap bitmap, int copyNumber) {

        if(!isConnectedToService()) {
            Log.i(TAG, "not connected to service");
            return;
        }

        PrintJobParcel printJob = new PrintJobParcel(PRID, bitmap, false);
        printJob.setCopyNumber(copyNumber);
        printJob.sTag = "click-print-button-time: " + clickButtonTimestamp;

        // optionally, set callback to track the print job
        IPrintProxy.GenericCallback<PrinterResponse> callback = new IPrintProxy.GenericCallback<PrinterResponse>() {
            @Override
            public void jobScheduled(int printerId, int jobId) {
                Log.i(TAG, "job #" + jobId + " scheduled on printer #" + printerId);
            }

            @Override
            public void jobStarted(PrinterResponse started) {
                Log.i(TAG, "job #" + started.jobId + " started on printer #" + started.PRID);
            }

            @Override
            public void jobEnded(PrinterResponse ended) {
                Log.i(TAG, "job #" + ended.jobId + " ended on printer #" + ended.PRID);
            }

            @Override
            public void jobChanged(PrinterResponse changed) {
                Log.i(TAG, "job #" + changed.jobId + " changed on printer #" + changed.PRID);
            }
        };
        printProxy.print(printJob, callback);

    }
}
