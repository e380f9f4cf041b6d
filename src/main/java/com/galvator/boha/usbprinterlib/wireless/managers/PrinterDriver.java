/*
 * Sends print data to an output stream: streamBitmap encodes a bitmap through a
 * PrintEncoderWS9900, and streamData copies raw bytes across. The encoder from the last
 * streamBitmap call is kept, so deviceKind can report on it and release can free its buffers.
 */
package com.galvator.boha.usbprinterlib.wireless.managers;

import android.graphics.Bitmap;
import android.util.Log;

import com.galvator.boha.usbprinterlib.config.PrintDocumentConfig;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrinterDriver;
import com.galvator.boha.usbprinterlib.printer.PrintEncoderWS9900;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;

import java.io.InputStream;
import java.io.OutputStream;

public class PrinterDriver implements IPrinterDriver {
    PrintEncoderWS9900 printEncoder;

    public PrinterDriver() {
    }

    @Override
    public DeviceInfo.Kind deviceKind() {
        // null before any bitmap has been streamed and after release.
        return printEncoder == null ? null : printEncoder.deviceKind();
    }

    @Override
    public int streamBitmap(int prid, Bitmap bmp, int copiesCount, OutputStream outputStream) {
        PrintDocumentConfig cfg = new PrintDocumentConfig();
        printEncoder = new PrintEncoderWS9900(null, outputStream, cfg);
        printEncoder.setBitmap(bmp, prid);
        printEncoder.setRepeatCount(copiesCount);

        // The document start, every row from 0 to the encoder's height, and the document end are
        // written in that order, and the encoder's return values are summed. Any exception
        // replaces the sum with -1, even if some data was already written.
        int count = 0;
        try {
            count += printEncoder.startDocument(false);
            for (int i = 0; i < printEncoder.getHeight(); ++i) {
                count += printEncoder.printLine(i);
            }
            count += printEncoder.endDocument();
        } catch (Exception e) {
            log("streamBitmap error: " + e.getLocalizedMessage());
            count = -1;
        }

        return count;
    }

    @Override
    public int streamData(InputStream inputStream, OutputStream outputStream) {
        // Copies in 1024-byte chunks until read returns -1 and returns the number of bytes copied.
        // A failure is only printed, so the count copied so far is still returned. Neither stream
        // is closed here.
        byte[] buffer = new byte[1024];
        int count = 0;
        try {
            int nread;
            do {
                nread = inputStream.read(buffer);
                if (nread > 0) {
                    count += nread;
                    outputStream.write(buffer, 0, nread);
                }
            }
            while (nread >= 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        log("streamData");
        return count;
    }

    @Override
    public void release() {
        if (printEncoder != null) {
            printEncoder.releaseDataBuffers();
            printEncoder = null;
        }
    }

    private static void log(final String s) {
        Log.d("PrinterDriver", s);
    }
}
