/*
 * Stand-in for the wire to the USB devices of UsbDeviceStandIn (devices): a Robolectric shadow of
 * UsbDeviceConnection. Robolectric's own shadow pipes every bulk transfer outwards, reads included,
 * and fills no control transfer, so a device could never answer; this one hands bulk IN, bulk OUT
 * and control transfers to the stand-in device the connection was opened on, lets it take its
 * configuration, and leaves any other device to Robolectric.
 */
package com.galvator.boha.standin;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbStandInConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection realConnection;

    private UsbDeviceStandIn device() {
        UsbDevice usbDevice = ReflectionHelpers.getField(realConnection, "mDevice");
        return UsbDeviceStandIn.forDevice(usbDevice);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbDeviceStandIn device = device();
        if (device == null) {
            return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        }
        return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                ? device.read(buffer, offset, length, timeout)
                : device.write(buffer, offset, length, timeout);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected boolean setConfiguration(UsbConfiguration configuration) {
        return device() != null;
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        UsbDeviceStandIn device = device();
        if (device == null) {
            return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
        }
        return device.control(requestType, request, value, buffer, length);
    }
}
