/*
 * Static lookups map a USB device's vendor and product ids to a printer type. From that type they
 * get its mechanism count and the shared PrinterProperties constant held by the matching encoder
 * class, then build descriptor or DeviceInfo objects. Devices that match no type yield null or a
 * count of 0 rather than an exception.
 */
package com.galvator.boha.usbprinterlib.printer;

import android.hardware.usb.UsbDevice;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.common.UsbDevDescriptor;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceMechInfo;

import java.util.ArrayList;

public class PrinterInfo {

	public static UsbDevDescriptor descriptorFromUsbDevice(UsbDevice d) {
		UsbDevDescriptor result = null;
		if (d != null) {
			final PRN.PrinterType pt = PRN.PrinterType.fromVidPid(d.getVendorId(), d.getProductId());
			if (pt != null)
				result = new UsbDevDescriptor(d, getMechCount(pt));
		}
		return result;
	}


	public static DeviceInfo deviceInfoFromUsbDevice(UsbDevice d, int mechIdOfPos1) {
		DeviceInfo result = null;
		if (d != null) {
			final PRN.PrinterType pt = PRN.PrinterType.fromVidPid(d.getVendorId(), d.getProductId());
			if (pt == null)
				return null;
			final PrinterProperties pp = getPrinterProperties(pt);
			if (pp == null)
				return null;
			result = new DeviceInfo(DeviceInfo.Kind.USB, pp, d.getProductName());
			result.host = d.getDeviceName();
			result.allMechInfo = new ArrayList<DeviceMechInfo>();
			final int mc = getMechCount(pt);
			// Mechanism ids run on from mechIdOfPos1, the first placed Right and the rest Left;
			// for example, WS9900 with 3 gives 3 Right and 4 Left. A count of 1 gives one Single
			// entry, and 0 leaves the list empty.
			if (mc > 1 ) {
				for (int i=0; i<mc; i++) {
					DeviceMechInfo mi = new DeviceMechInfo(
							mechIdOfPos1 + i,
							i == 0 ? DeviceInfo.MechPosition.Right : DeviceInfo.MechPosition.Left);
					result.allMechInfo.add(mi);
				}
			} else if (mc > 0){
				DeviceMechInfo mi = new DeviceMechInfo(mechIdOfPos1, DeviceInfo.MechPosition.Single);
				result.allMechInfo.add(mi);				
			}
			
		}
		return result;
	}	

	
	/**
	 * Same counts as getMechNumber, but a null type throws NullPointerException from the switch,
	 * so the callers here check for null first.
	 */
	static public int getMechCount(PRN.PrinterType pt) {
		int result = 0;
		switch(pt) {
		case WS9900: result = 2; break;
		case I9000: result = 1; break;
		case XL9800: result = 2; break;
		default:
			break;
		}
		return result;
	}
	

	/**
	 * Returns null when the ids match no known type.
	 */
	static public PrinterProperties getPrinterProperties(int vid, int pid) {
		return getPrinterProperties(PRN.PrinterType.fromVidPid(vid, pid));
	}	
	
	static public PrinterProperties getPrinterProperties(PRN.PrinterType pt) {
		PrinterProperties result = null;
		if (pt != null)
			switch(pt) {
			case WS9900: result = PrintEncoderWS9900.PRINTER_PROPERTIES; break;
			case I9000:
				result = PrintEncoderI9000.PRINTER_PROPERTIES;
				break;
			case XL9800: result = PrintEncoderXL9800.PRINTER_PROPERTIES; break;				
			default:
				break;
			}
		return result;
	}
	
	/**
	 * Accepts null: an unknown or null type gives 0.
	 */
	static public int getMechNumber(PRN.PrinterType pt) {
		int result = 0;
		if (pt != null)
			switch(pt) {
			case WS9900:
			case XL9800: result = 2; break;
			case I9000: result = 1; break;
			default:
				break;
			}
		return result;
	}	
	
	
	static public int getMechNumber(int vid, int pid) {
		return getMechNumber(PRN.PrinterType.fromVidPid(vid, pid));
	}	
	
	
}
