/*
 * Control operations of a print station: reconnect, reboot with a reason, and access to its
 * configuration and print manager.
 */
package com.galvator.boha.usbprinterlib.printstation;

import android.os.Bundle;

import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;

public interface IPrintStationControl {
    Bundle reconnect(int what);
    String reboot(String reason);
    IConfiguration getConfiguration();
    IPrintManager getPrinterManager();
}
