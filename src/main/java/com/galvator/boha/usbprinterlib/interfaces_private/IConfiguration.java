/*
 * Declares the settings a print manager reads: a profiler flag, the wireless configuration, build
 * info, log path, queue size and two timeouts. It also declares a factory that turns a
 * PrintJobParcel into a JobModels.Print, and holds an immutable BuildInfo pair.
 */
package com.galvator.boha.usbprinterlib.interfaces_private;

import com.galvator.boha.usbprinterlib.common.PrintJobParcel;
import com.galvator.boha.usbprinterlib.common.WirelessConfig;
import com.galvator.boha.usbprinterlib.interfaces.IWirelessConfig;
import com.galvator.boha.usbprinterlib.usbprint.JobModels;

public interface IConfiguration {

    boolean isTimeProfilerEnabled();
    IWirelessConfig getWirelessConfig();
    void setWirelessConfig(WirelessConfig wirelessConfig);
    BuildInfo getBuildInfo();
    String getLogPath();
    int getMaxQueueSize();
    float getJobTimeout();
    float getPrintJobTimeout();

    JobModels.Print printJobModelFromParcel(PrintJobParcel in);

    /**
     * Both fields are final and set once in the constructor; toString renders them as build{
     * time:...; hash:...}.
     */
    class BuildInfo {
        public final String build_time;
        public final String build_hash;
        public BuildInfo(String build_time_, String build_hash_) {
            build_time = build_time_;
            build_hash = build_hash_;
        }
        @Override
        public String toString() {
            return "build{ time:" + build_time + "; hash:" + build_hash + "}";
        }
    }
}
