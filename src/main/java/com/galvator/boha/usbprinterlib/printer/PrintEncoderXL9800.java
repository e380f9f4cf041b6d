/*
 * Encoder for the XL9800 printer type over USB: it supplies the type's fixed properties and a
 * maximum width of 56. startDocument writes a short start sequence and returns a count built from
 * it.
 */
package com.galvator.boha.usbprinterlib.printer;

import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.config.PrintDocumentConfig;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintEncoderXL9800 extends PrintEncoder {
	
	protected PrintEncoderXL9800(InputStream is, OutputStream os, PrintDocumentConfig config) {
		super(is, os, config);
	}

	
	static final PrinterProperties	PRINTER_PROPERTIES	= new PrinterProperties(208, 208, 448);

	@Override
	public PRN.PrinterType printerType() {
		return PRN.PrinterType.XL9800;
	}
	
	
	static final int	dpiH	= 208;
	static final int	dpiV	= 208;

	
	static final	int	MaxWidth	= 56;
	
	@Override
	protected int getMaxWidth() {
		return MaxWidth; 
	}	
	

	@Override
	protected int getMaxHeight() { 
		return super.getMaxHeight(); 
	}	
	
	@Override
	public DeviceInfo.Kind deviceKind() {
		return DeviceInfo.Kind.USB;
	}

	
	@Override
	public int startDocument(boolean clear) throws IOException {
		int result = 0;
		int n = 0; 
		
		if (clear) {
			final byte[] data = {};
			outputStream.write(data);
			result += 5;
			log("startDocument: clear & init : " + result);
			n += 1;
		}
		
		// With clear, n is 1, so the array has 4 slots (0x0c, 0x1b, 0x4e and a final zero), and 5
		// + 4 = 9 is returned; without clear the slots are 0x1b, 0x4e and 0, and 3 is returned.
		final byte[] da2 = new byte[3+n];
		if (clear) 
			da2[n-1] = 0x0c;
		da2[n++] = 0x1b;
		da2[n++] = 0x4e;
		outputStream.write(da2);
		result += da2.length;
	
		return result;		
	}

	@Override
	public int endDocument() throws IOException {
		// Nothing is sent when a document ends.
		return 0;
	}


	protected static void log(String s) {
		Log.d("", s);
	}	
	

}
