/*
 * OutputStream over a USB bulk OUT endpoint: each array write becomes one bulkTransfer from the
 * given offset, with a timeout that can be changed. A transfer that moves fewer bytes than asked
 * is reported as an IOException.
 */
package com.galvator.boha.usbprinterlib.printer;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Utils;

import java.io.IOException;
import java.io.OutputStream;

public class USBOutputStream extends OutputStream {

    private final UsbDeviceConnection mUsbDeviceConnection;
    private final UsbEndpoint mOutEndpoint;
    /**
     * In milliseconds, as passed to bulkTransfer.
     */
    private int BulkTransferTimeout = 2000;

    private int rqCounter = 0;
    private int debugLevel = 0;

    public USBOutputStream(UsbDeviceConnection connection, USBEndpoints endpoints) {
        mUsbDeviceConnection = connection;
        mOutEndpoint = endpoints.epOut;
    }

    @Override
    public void write(int data) throws IOException {
        // Only array writes are supported.
        throw new IOException("method not implemented");
    }

    @Override
    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    @Override
    public void write(byte[] data, int offset, int count) throws IOException {
        rqCounter++;
        // Null, empty or zero-count writes return without a transfer; rqCounter is still
        // incremented.
        if (data == null || data.length == 0 || count == 0) {
            return;
        }
        final int result = mUsbDeviceConnection.bulkTransfer(mOutEndpoint, data, offset, count, BulkTransferTimeout);

        if (debugLevel > 2) {
            String log = String.format("", rqCounter, data.length, result);
            final int maxsize = 48;
            // Above level 3 the bytes are dumped in hex, capped at 48: a 100-byte write shows the
            // first 48 and then notes the 52 left over.
            if (debugLevel > 3) {
                log += Utils.hexBufferToStringShort(data, offset, count > maxsize ? maxsize : count);
                if (count > maxsize) {
                    log += String.format("", count - maxsize);
                }
            }
            log(log);
        }

        // A negative failure result and a partial transfer both differ from count, so either one
        // throws.
        if (result != count)
            throw new IOException("wrong byte number (" + count + " != " + result + ")");
    }


    public void setTimeout(int timeout) {
        BulkTransferTimeout = timeout;
    }

    public void setDebugLevel(int debugLevel) {
        this.debugLevel = debugLevel;
    }

    private void log(String s) {
        Log.d("USB.OS", s);
    }

}
