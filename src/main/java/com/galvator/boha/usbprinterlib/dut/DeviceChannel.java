/*
 * Groups what is needed to talk to one USB device: the manager, the device, the interface and both
 * endpoints, which are fixed when the object is built. The mutable parts are the open connection
 * and the last error code. DUTPullStatusThread's open and close change them while holding the lock
 * in sync.
 */
package com.galvator.boha.usbprinterlib.dut;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class DeviceChannel {

    public final UsbManager usbManager;
    public final UsbDevice device;
    public final UsbInterface usbInterface;
    public final UsbEndpoint epIn, epOut;
    /**
     * Null while the channel is closed. It is set only after the interface has been claimed.
     */
    public UsbDeviceConnection usbDevConnection = null;
    /**
     * A PRN status code from the most recent open attempt. A later successful open does not clear
     * it.
     */
    public int lastError = 0;
    public final Object sync = new Object();

    /**
     * Does not look at the manager or the connection, so a valid channel may still be closed.
     */
    public boolean isValid() {
        return null != device && usbInterface != null && epIn != null && epOut != null;
    }

    public DeviceChannel(UsbManager usbManager, UsbDevice device, UsbInterface usbInterface, UsbEndpoint epIn, UsbEndpoint epOut) {
        this.usbManager = usbManager;
        this.device = device;
        this.usbInterface = usbInterface;
        this.epIn = epIn;
        this.epOut = epOut;
    }

    @Override
    public String toString() {
        // Shows only whether the connection is open, not the connection object.
        return "DeviceChannel{" +
                "usbManager=" + usbManager +
                ", device=" + device +
                ", usbInterface=" + usbInterface +
                ", epIn=" + epIn +
                ", epOut=" + epOut +
                ", isOpen=" + (usbDevConnection!=null) +
                '}';
    }
}
