/*
 * Flattens printer device descriptions into a list with one entry per mechanism, each paired with
 * the status whose PRID matches, and builds a display title for each entry. A device with no
 * mechanisms still gets one entry, with null mechanism and status, so getPRID returns -1 and
 * getTitle keeps its placeholder. The two factory methods differ only in whether statuses are
 * matched.
 */
package com.galvator.bohaverifyapplication.data;

import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceMechInfo;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PrnMechItem {
    final DeviceInfo deviceInfo;
    final DeviceMechInfo mechInfo;
    final PrinterMechStatus status;

    public PrnMechItem(DeviceInfo deviceInfo, DeviceMechInfo mechInfo, PrinterMechStatus status) {
        super();
        this.deviceInfo = deviceInfo;
        this.mechInfo = mechInfo;
        this.status = status;


    }

    public int getPRID() {
        // -1 marks entries built for devices that have no mechanism.
        return mechInfo != null ? mechInfo.PRID : -1;
    }

    public String getTitle() {
        String title = "Printer ?";
        if (deviceInfo != null && mechInfo != null) {
            // USB titles append the status state only when a status was matched, while other kinds
            // show the PRID, position and location and never the status.
            if(deviceInfo.kind == DeviceInfo.Kind.USB) {
                title = "Printer usb " + deviceInfo.name + " " + mechInfo.getTitle();
                if(status != null) {
                    title = title + " | " + status.state;
                }
            } else {
                // %04x pads the lowercase hex to four digits, so PRID 26 becomes "001ah".
                String strPrid = String.format("%04xh", mechInfo.PRID);
                title = "Printer wi#x" + strPrid + ": " + mechInfo.mechPosition + " | Location:" + deviceInfo.location;
            }
        }

        return title;
    }


    public static List<PrnMechItem> createAllPrintItems(List<DeviceInfo> allPrinters, List<PrinterMechStatus> allStatus) {

        List<PrnMechItem> prnList  = new ArrayList<>();
        // Null or empty input returns an empty list, never null.
        if(allPrinters == null || allPrinters.size() == 0) return prnList;
        HashMap<Integer, PrinterMechStatus> statusHashMap = new HashMap<>();
        //create hashmap of status if exists
        if (allStatus != null) {
            for (PrinterMechStatus status : allStatus) {
                // If two statuses share a PRID, the later one replaces the earlier.
                statusHashMap.put(status.PRID, status);
            }
        }
        for (DeviceInfo di : allPrinters) {

            if (di.allMechInfo != null && di.allMechInfo.size() > 0) {
                for (DeviceMechInfo dmi : di.allMechInfo) {
                    // A mechanism with no matching status gets a null status.
                    PrinterMechStatus status = statusHashMap.get(dmi.PRID);
                    PrnMechItem pi = new PrnMechItem(di, dmi, status);
                    prnList.add(pi);

                }
            } else {
                // Keeps a device without mechanisms in the list as a single entry.
                prnList.add(new PrnMechItem(di,null, null));
            }
        }

        return prnList;

    }

    public static List<PrnMechItem> createAllPrintItems(List<DeviceInfo> allPrinters) {

        List<PrnMechItem> prnList  = new ArrayList<>();
        if(allPrinters == null || allPrinters.size() == 0) return prnList;

        for (DeviceInfo di : allPrinters) {
            if(di.allMechInfo == null || di.allMechInfo.size() == 0) {
                // Same fallback as the status-matching overload, and every entry here has a null
                // status.
                prnList.add(new PrnMechItem(di,null, null));
                continue;
            }
            for (DeviceMechInfo dmi : di.allMechInfo) {
                PrnMechItem pi = new PrnMechItem(di, dmi, null);
                prnList.add(pi);
            }
        }

        return prnList;

    }

}
