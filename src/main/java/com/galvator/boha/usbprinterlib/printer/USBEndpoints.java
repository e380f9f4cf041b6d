/*
 * Pairs the IN and OUT endpoints of a USB interface for the stream classes; create returns null
 * unless both directions are present.
 */
package com.galvator.boha.usbprinterlib.printer;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

public class USBEndpoints {
	/**
	 * Both are set once and are non-null in any instance that create builds.
	 */
	final public UsbEndpoint epIn, epOut;

	private USBEndpoints(UsbEndpoint epIn, UsbEndpoint epOut) {
		super();
		this.epIn = epIn;
		this.epOut = epOut;
	}

	static public USBEndpoints create(UsbInterface usbInterface) {
		USBEndpoints result = null;
		if (usbInterface == null) {
			Log.d("USBEndpoints", "null usbInterface");
			return null;
		}
		final int ec = usbInterface.getEndpointCount();
		UsbEndpoint ein = null, eout = null;
		// Every endpoint is visited, so if several share a direction the last one found is kept.
		for (int i = 0; i < ec; i++) {
			final UsbEndpoint uep = usbInterface.getEndpoint(i);
			if (uep.getDirection() == UsbConstants.USB_DIR_IN)
				ein = uep;
			else if (uep.getDirection() == UsbConstants.USB_DIR_OUT)
				eout = uep;
		}
		final boolean canCreate = ein != null && eout != null;
		if (canCreate)
			result = new USBEndpoints(ein, eout);
		return result;
	}

}
