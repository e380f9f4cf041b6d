/*
 * InputStream over a USB bulk IN endpoint: each array read becomes one bulkTransfer on the
 * connection with a timeout that can be changed. At debug level above 2, the outcome and the bytes
 * received are logged.
 */
package com.galvator.boha.usbprinterlib.printer;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class USBInputStream extends InputStream {

    private final UsbDeviceConnection mUsbDeviceConnection;
    private final UsbEndpoint mInEndpoint;
    /**
     * In milliseconds, as passed to bulkTransfer.
     */
    private int BulkTransferTimeout = 2000;

    private int rqCounter = 0;
    private int debugLevel = 0;

    public USBInputStream(UsbDeviceConnection connection, USBEndpoints endpoints) {
        mUsbDeviceConnection = connection;
        mInEndpoint = endpoints.epIn;
    }

    @Override
    public int read() throws IOException {
        // Single-byte reads never touch the device; this always returns 0.
        return 0;
    }

    @Override
    public int read(byte[] data) throws IOException {
        rqCounter++;
        int result = 0;
        // A null or empty array gives 0 without a transfer, though rqCounter still counts the
        // call; otherwise the result is the bulkTransfer value, which is the number of bytes
        // received or a negative number on failure.
        if (data != null && data.length != 0) {
            result = mUsbDeviceConnection.bulkTransfer(mInEndpoint, data, data.length, BulkTransferTimeout);
            if (debugLevel > 2) {
                String ret = String.format("", rqCounter, result);
                if (debugLevel > 2) {
                    if (result > 0) {
                        ret += "{";
                        for (int i = 0; i < result; i++)
                            ret += String.format("", data[i]);
                        ret += "}";
                    } else if (result == 0) {
                        ret += "";
                    } else
                        ret += "err";
                }
                log(ret);
            }
        }
        return result;
    }

    public void setTimeout(int timeout) {
        BulkTransferTimeout = timeout;
    }

    public void setDebugLevel(int debugLevel) {
        this.debugLevel = debugLevel;
    }

    private void log(String s) {
        Log.d("USB.IS", s);
    }

}
