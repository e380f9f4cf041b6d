/*
 * Declares the control surface of a print manager: lifecycle, job scheduling and cancellation,
 * printer listing and properties, and debug and configuration setters. USB and Wireless
 * sub-interfaces add transport-specific calls. The USB side adds soft reset, descriptor listing
 * and raw control-pipe requests. The Wireless side adds startup from an IWirelessConfig,
 * per-printer job ids, service descriptors and printer state.
 */
package com.galvator.boha.usbprinterlib.interfaces_private;

import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.UsbDevDescriptor;
import com.galvator.boha.usbprinterlib.interfaces.IWirelessConfig;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.privateData.ControlPipeRequest;
import com.galvator.boha.usbprinterlib.toremove.IPrinterState;
import com.galvator.boha.usbprinterlib.usbprint.IExecutable;
import com.galvator.boha.usbprinterlib.wireless.interaface.IJobExecutable;
import com.galvator.boha.usbprinterlib.wireless.managers.NetServiceDescriptor;

import java.util.ArrayList;
import java.util.List;

public interface IPrintManager {
    void onDestroy();
    void stopManager();
    int interruptPrinter(int printer_id);

    int scheduleJob(IExecutable executable);

    boolean cancelJob(int job_id);
    void cancelAllJobs();

    ArrayList<DeviceInfo> listAllPrinters();
    PrinterProperties getPrinterProperties(int printer_id);

    void setDebugLevel(int new_debug_level);
    void setConfiguration(IConfiguration new_config);

    interface USB extends IPrintManager {
        PrinterResponse softReset(int printer_id);

        ArrayList<UsbDevDescriptor> listAllDeviceDescriptors();
        PrinterResponse sendControlPipeRequest(ControlPipeRequest request);
    }
    interface Wireless extends IPrintManager {
        void startManager(IWirelessConfig wireless_config);

        /**
         * Overloads rather than overrides scheduleJob(IExecutable), because the parameter type
         * differs, so a Wireless implementation must provide both.
         */
        int scheduleJob(IJobExecutable job_executable);

        List<Integer> getJobIds(int printerId);

        NetServiceDescriptor getNetServiceDescriptor(int printer_id);
        IPrinterState getPrinterState(int printer_id);
    }
}
