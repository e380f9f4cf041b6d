/*
 * Contract for a driver that writes a repeated bitmap or a raw input stream to an output stream,
 * returning an int result, and reports its device kind.
 */
package com.galvator.boha.usbprinterlib.interfaces_private;

import android.graphics.Bitmap;

import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;

import java.io.InputStream;
import java.io.OutputStream;

public interface IPrinterDriver {

    int streamBitmap(int prid, Bitmap bitmap, int repeat_count, OutputStream output_stream);
    int streamData(InputStream input_stream, OutputStream output_stream);
    void release();
    DeviceInfo.Kind deviceKind();
}
