/*
 * Holds the library's settings and turns an incoming print job parcel into a print job model. The
 * timeouts, queue size and log path are fixed, and the wireless configuration can be replaced at
 * runtime. Instances come only from loadConfiguration, which stores the given context and build
 * info and reads nothing else. printJobModelFromParcel works out the raster size from the parcel's
 * bitmap and builds a new PrintDocumentConfig for each job, copying in the current debug margin
 * flag.
 */
package com.galvator.boha.usbprinterlib.config;

import android.content.Context;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PrintJobParcel;
import com.galvator.boha.usbprinterlib.common.WirelessConfig;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.usbprint.JobModels;

public final class Configuration implements IConfiguration{

    private final BuildInfo buildInfo;

    private final Context context;
    /**
     * Package-private and null until setWirelessConfig is called; getWirelessConfig returns it as
     * it is.
     */
    WirelessConfig wirelessConfig;
    private float jobTimeout = 0.9f;
    private float printJobTimeout = 1.5f;

    /**
     * Read only when a job is converted, so a change affects jobs converted afterwards and not
     * models already built.
     */
    public boolean dbgFillMargins = false;


    private Configuration(Context context, BuildInfo buildInfo) {
        this.buildInfo = buildInfo;
        this.context = context;

    }

    /**
     * Each call builds a new, independent instance, so two callers do not share the wireless
     * config or the debug flag.
     */
    public static Configuration loadConfiguration(Context context, BuildInfo buildInfo) {
        return new Configuration(context, buildInfo);
    }


    @Override
    public float getJobTimeout() {
        return jobTimeout;
    }

    @Override
    public float getPrintJobTimeout() {
        return printJobTimeout;
    }

    @Override
    public void setWirelessConfig(WirelessConfig wirelessConfig) {
        log("setWirelessConfig:" + wirelessConfig);
        this.wirelessConfig = wirelessConfig;
    }

    @Override
    public WirelessConfig getWirelessConfig() {
        return wirelessConfig;
    }

    @Override
    public BuildInfo getBuildInfo() {
        return buildInfo;
    }



    private static void log(String s) {
        Log.d("Configuration", s);
    }

    @Override
    public String getLogPath() {

        return "/sdcard/TransAct/Apps/TransAct/PrintService/log.txt";
    }

    @Override
    public int getMaxQueueSize() {
        return 99;
    }

    @Override
    public boolean isTimeProfilerEnabled() {
        return true;
    }

    @Override
    public JobModels.Print printJobModelFromParcel(PrintJobParcel printJobParcel) {

        // The PRID, copy number, bitmap, timestamp and sTag are taken from the parcel as they are,
        // with no checks.
        int prid = printJobParcel.PRID;

        PrintDocumentConfig printDocumentConfig = new PrintDocumentConfig();
        {
            int pixelWidth = printJobParcel.bitmap.getWidth();
            // Bytes per raster row, rounded up
            int alignedW = (pixelWidth / 8) + ((pixelWidth % 8 == 0) ? 0 : 1);
            // For a 385-pixel-wide bitmap the stride is 48 + 1 = 49 bytes. For 384 pixels it is
            // exactly 48.
            printDocumentConfig.setRasterSize(pixelWidth, printJobParcel.bitmap.getHeight(), alignedW);

            printDocumentConfig.dbgFillMargins = dbgFillMargins;

        }
        JobModels.Print print = new JobModels.Print(prid, printJobParcel.getCopyNumber(), printJobParcel.bitmap, printDocumentConfig);
        print.setTimestamp(printJobParcel.timestamp);
        print.sTag = printJobParcel.sTag;
        return print;
    }

}
