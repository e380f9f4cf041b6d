/*
 * Declares the client-side API to the print service. A caller connects with a
 * ServiceConnectionCallback, checks isConnectedToService, and then issues requests. Most requests
 * return a boolean immediately and deliver their result later through a callback. ResultCallback
 * carries a single result. GenericCallback follows a print job through its scheduled, started,
 * ended and changed events. getCachedSystemInfo and libVersion return their values directly.
 */
package com.galvator.boha.usbprinterlib.interfaces;

import android.graphics.Bitmap;

import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfoEx;
import com.galvator.boha.usbprinterlib.printerInfo.TextFileContent;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;

import java.util.ArrayList;

public interface IPrintProxy {

    interface ResultCallback<T> {
        /**
         * Called with the request's result; the type parameter matches what each request produces,
         * for example Boolean for cancellation.
         */
        void onResult(T result);
    }

    interface GenericCallback<T> {
        /**
         * jobScheduled receives plain printer and job ids, while the other three events receive a
         * status object of type T, such as a PrinterResponse with jobId and PRID.
         */
        void jobScheduled(int printerId, int jobId);
        void jobStarted(T returnStat);
        void jobEnded(T returnStat);
        void jobChanged(T returnStat);
    }

    // GenericCallback with jobChanged as a no-op
    abstract class Callback<T> implements GenericCallback<T> {
        @Override
        public void jobChanged(T returnStat) {}
    }

    /**
     * Reports connection changes to the service; connected is the point after which requests can
     * be issued.
     */
    interface ServiceConnectionCallback {
        void connected();
        void disconnected();
    }

    void setErrorHandler(ResultCallback<PrinterResponse> callback);
    boolean connectToService(ServiceConnectionCallback callback);
    void disconnect();
    boolean isConnectedToService();

    /**
     * The callback can be null, as in the simple bitmap example, when the caller does not follow
     * the job.
     */
    boolean print(int printerId, Bitmap bmp, int copyNumber, GenericCallback<PrinterResponse> callback);
    boolean print(int printerId, String textFile, int copies, GenericCallback<PrinterResponse> callback);
    boolean print(IPrintJob job, GenericCallback<PrinterResponse> callback);
    boolean cancelAllPrintJobs(ResultCallback<Boolean> callback);
    boolean cancelPrinting(int jobId, ResultCallback<Boolean> callback);
    boolean requestFirmwareVersion(int printerId, GenericCallback<String> callback);
    boolean requestPrinterStatus(int printerId, GenericCallback<PrinterStatusResponse> callback);

    boolean subscribeToPrinterStatusUpdate(int printerId, ResultCallback<PrinterStatusResponse> callback);
    /**
     * Takes no printer id, unlike subscribeToPrinterStatusUpdate, which subscribes for one
     * printer.
     */
    boolean stopStatusUpdate();

    boolean getSystemInfo(ResultCallback<SystemInfo> callback);
    boolean getSystemInfoEx(ResultCallback<SystemInfoEx> callback);
    /**
     * Returns synchronously, unlike getSystemInfoEx, which delivers its result through a callback.
     */
    SystemInfoEx getCachedSystemInfo();

    boolean getTextFile(String fileName, ResultCallback<TextFileContent> callback);

    boolean getWirelessConfig(ResultCallback<IWirelessConfig> callback);
    boolean setWirelessConfig(IWirelessConfig config, ResultCallback<IWirelessConfig> callback);

    boolean getEthernetMacAddr(ResultCallback<TextFileContent> callback);

    boolean listAllPrinters(ResultCallback<ArrayList<DeviceInfo>> callback);
    boolean setContrast(float contrast, ResultCallback<Float> callback);

    boolean setDebugLevel(int debugLevel, ResultCallback<Boolean> callback);
    void startService();

    String libVersion(); // version of the library
}
