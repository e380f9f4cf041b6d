/*
 * Value object for a USB vendor and product ID pair, usable as a map key or compared with android
 * UsbDevice instances. equals and hashCode both use exactly vid and pid, so they stay consistent.
 * The printer type and display name are derived from the pair through PRN.
 */
package com.galvator.boha.usbprinterlib.common;

import android.hardware.usb.UsbDevice;

import java.util.Objects;

public class UsbDev
    {
        public final int vid;
        public final int pid;

        public UsbDev(int _vid, int _pid)
        {
            vid = _vid;
            pid = _pid;
        }

        public static UsbDev fromUsbDevice(UsbDevice _usbDevice)
        {
            // A null device gives null rather than an object.
            if(_usbDevice == null)
                return null;

            return new UsbDev(_usbDevice.getVendorId(), _usbDevice.getProductId());
        }

        // ----------------------------------------------------------------
        public PRN.PrinterType getType()
        {
            return PRN.PrinterType.fromVidPid(vid, pid);
        }

        public String getTypeStr()
        {
            // Names resolve only for the vendor ID PRN.Device.DEVICE_VID; any other vendor, or a
            // product ID that matches no case, gives "".
            if(vid != PRN.Device.DEVICE_VID)
                return "";
            switch (pid)
            {
                case PRN.Device.DEVICE_PID_DUT: return "DUT";
                case PRN.Device.DEVICE_PID_WS9900: return "WS9900";
                case PRN.Device.DEVICE_PID_XL9800: return "XL9800";
                case PRN.Device.DEVICE_PID_ITHACA9000: return "I9000";
            }
            return "";
        }

        // ----------------- boilerplate --------------------
        @Override
        public boolean equals(Object _obj)
        {
            if (this == _obj)
                return true;
            if (_obj == null)
                return false;

            if (!(_obj instanceof UsbDev))
                return false;

            final UsbDev other = (UsbDev) _obj;

            return !(vid != other.vid || pid != other.pid);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(vid, pid);
        }

        /**
         * Compares directly against a UsbDevice without building a UsbDev; null gives false.
         */
        public boolean equalsToUsbDevice(UsbDevice _usbDevice)
        {
            if(_usbDevice == null)
                return false;
            return (vid == _usbDevice.getVendorId() && pid == _usbDevice.getProductId());
        }

        @Override
        public String toString()
        {
            // vid 0x1234 and pid 0x5 with no name match print "[1234:0005]<>".
            return String.format("[%04x:%04x]<%s>",vid,pid,getTypeStr());
        }
    }
