/*
 * Describes an attached USB printer by vendor id, product id, device id and a count of print
 * mechanisms. It can be built from a live UsbDevice through fromUsbDevice, from explicit values,
 * or from a Parcel. Equality and equalsToDevice match on device id plus vendor and product ids,
 * while compareTo orders by vendor id, product id and then device name. The object crosses process
 * boundaries as a Parcelable, so writeToParcel and the private Parcel constructor must keep the
 * same field order.
 */
package com.galvator.boha.usbprinterlib.common;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class UsbDevDescriptor extends UsbDev implements Parcelable, Comparable<UsbDevDescriptor> {

    public final int deviceId;
    /**
     * Number of printer services found on the device; never negative when built from a UsbDevice.
     */
    public final int mechCount;
    public String deviceName;   // optional
    public String deviceNameEx; // optional

    /**
     * Returns null for a null device or one with no qualifying interface. A single qualifying
     * interface is replaced by defaultServiceCount capped at 2: with one interface and a default
     * of 3 the count becomes 2, while with two interfaces the default is ignored and the count
     * stays 2.
     */
    public static UsbDevDescriptor fromUsbDevice(UsbDevice usbDev, int defaultServiceCount) {
        if (null == usbDev) {
            return null;
        }

        // Count printer-class interfaces that have more than one endpoint
        int serviceCount = 0;
        for (int i = 0, intfCnt = usbDev.getInterfaceCount(); i < intfCnt; i++) {
            final UsbInterface intf = usbDev.getInterface(i);
            // Only printer-class interfaces with at least two endpoints count, so an interface
            // exposing a single endpoint is skipped.
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER && intf.getEndpointCount() > 1) {
                serviceCount++;
            }
        }
        if (serviceCount > 0) {
            // Here we know for sure there is at least 1 service
            if (defaultServiceCount > 0 && 1 == serviceCount) {
                // Let's set predefined count if given
                serviceCount = Math.min(defaultServiceCount, 2);
            }
        }
        return serviceCount > 0 ? new UsbDevDescriptor(usbDev, serviceCount) : null;
    }

    public UsbDevDescriptor(UsbDevice usbDev, int serviceCount) {
        super(usbDev.getVendorId(), usbDev.getProductId());
        this.deviceId = usbDev.getDeviceId();

        deviceName = usbDev.getDeviceName();
        deviceNameEx = usbDev.getProductName();

        // A negative count is stored as 0.
        mechCount = serviceCount >= 0 ? serviceCount : 0;
    }

    public UsbDevDescriptor(int usbVId, int usbPId, int devId, int countMechs, String devName, String productName) {
        super(usbVId, usbPId);
        this.deviceId = devId;
        this.mechCount = countMechs;
        this.deviceName = devName;
        this.deviceNameEx = productName;
    }

    private UsbDevDescriptor(Parcel in) {
        // Java evaluates arguments left to right, so the first int read is the vendor id and the
        // second the product id, matching writeToParcel.
        super(in.readInt(), in.readInt());
        this.deviceId = in.readInt();
        this.mechCount = in.readInt();

        this.deviceName = in.readString();
        this.deviceNameEx = in.readString();
    }

    /**
     * Compares against a live device without building a descriptor; names are not part of the
     * match.
     */
    public boolean equalsToDevice(UsbDevice usbDev) {
        return (null != usbDev
                && deviceId == usbDev.getDeviceId()
                && vid == usbDev.getVendorId()
                && pid == usbDev.getProductId()
        );
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UsbDevDescriptor && equals((UsbDevDescriptor) obj);
    }

    public boolean equals(UsbDevDescriptor usbDevDescr) {
        return (null != usbDevDescr
                && deviceId == usbDevDescr.deviceId
                && vid == usbDevDescr.vid
                && pid == usbDevDescr.pid
        );
    }

    // Can be used as comparator
    @Override
    public int compareTo(UsbDevDescriptor usbDevDescriptor) {
        // A null argument sorts after this object.
        if (null == usbDevDescriptor) {
            return -1;
        }

        if (vid != usbDevDescriptor.vid) {
            return vid >= usbDevDescriptor.vid ? 1 : -1;
        }
        if (pid != usbDevDescriptor.pid) {
            return pid >= usbDevDescriptor.pid ? 1 : -1;
        }

        // Vendor and product ids are equal here, so the device name breaks the tie; the device id
        // plays no part in ordering.
        return deviceName.compareTo(usbDevDescriptor.deviceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Field order here is the wire format read back by the private Parcel constructor, so both
        // must change together.
        out.writeInt(vid);
        out.writeInt(pid);
        out.writeInt(deviceId);
        out.writeInt(mechCount);

        out.writeString(deviceName);
        out.writeString(deviceNameEx);
    }

    public String debugDescription() {
        return String.format("PD.Descriptor{ %04X:[%04X:%04X] [%d] <%s> }"
                , deviceId
                , vid
                , pid
                , mechCount
                , deviceName
                , deviceNameEx
        );
    }

    @Override
    public String toString() {
        return String.format("[%04x:%04x] [%d] '%s' ", vid, pid, mechCount, deviceNameEx);
    }

    public static final Parcelable.Creator<UsbDevDescriptor> CREATOR = new Parcelable.Creator<UsbDevDescriptor>() {
        public UsbDevDescriptor createFromParcel(Parcel in) {
            return new UsbDevDescriptor(in);
        }

        public UsbDevDescriptor[] newArray(int size) {
            return new UsbDevDescriptor[size];
        }
    };

}
