/*
 * USB variant of the WS9900 encoder: it reports a USB device kind and opens a document by sending
 * a two-byte command picked by the low bit of PRID. When an input stream exists, it reads back the
 * printer's reply and logs it. Status inquiry sends a fixed bulk request through
 * performBulkRequest. inquireMechStatuses turns that reply into a PrinterStatusResponse, trying
 * the last ten bytes of a longer reply first.
 */
package com.galvator.boha.usbprinterlib.printer;

import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.config.PrintDocumentConfig;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.privateData.BulkDataRequest;
import com.galvator.boha.usbprinterlib.privateData.BulkDataResponse;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintEncoderWS9900usb extends PrintEncoderWS9900 {

    @Override
    public DeviceInfo.Kind deviceKind() {
        return DeviceInfo.Kind.USB;
    }


    protected PrintEncoderWS9900usb(InputStream is, OutputStream os, PrintDocumentConfig config) {
        super(is, os, config);
    }


    @Override
    public int startDocument(boolean useLeftOkReject) throws IOException {
        // Only the low bit of PRID is kept, so the command byte below is 100 or 101.
        final int mech = PRID & 1;
        log("startDocument(usb, rst:" + useLeftOkReject + ", mech:" + mech + ")");
        final byte[] data = {5, (byte) (100 + mech)};
        outputStream.write(data);
        if (inputStream != null) {
            try {
                // Pause so the reply has time to arrive; an interrupt is flagged on the thread
                // again rather than swallowed, and the read still follows.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] buffer = new byte[32];
            // A single read of at most 32 bytes; the reply only goes to the log and is never
            // checked.
            final int count = inputStream.read(buffer);
            log2(("" + mech + " response:(" + count + "):" + Utils.hexBufferToStringShort(buffer, 0, count)));
        }
        outputStream.write(new byte[]{});

        return 5;
    }

    @Override
    public int endPage() throws IOException {
        outputStream.write(new byte[]{});
        return 3;
    }


    @Override
    public BulkDataResponse inquirePrinterStatus() {
        final byte[] data = {5, 20};
        BulkDataRequest rq = new BulkDataRequest(0, data, 32);
        return performBulkRequest(rq);
    }

    @Override
    public PrinterStatusResponse inquireMechStatuses(int mech) {

        // Each failure below yields a response carrying the requested mech and a message instead
        // of throwing; only a reply of at least 10 bytes reaches the parser.
        final BulkDataResponse response = inquirePrinterStatus();
        if (response == null)
            return new PrinterStatusResponse(mech, DeviceInfo.Kind.USB, PRN.STAT_WRONG_RESPONSE, "cannot inquire printer status");
        if (!response.isSuccess()) {
            return new PrinterStatusResponse(mech, DeviceInfo.Kind.USB, response.errorCode, "cannot inquire printer status; " + response.stringValue);
        }
        if (response.responseData == null) {
            return new PrinterStatusResponse(mech, DeviceInfo.Kind.USB, PRN.STAT_WRONG_RESPONSE, "cannot inquire printer status; <null data>");
        }
        if (response.responseData.length < 10) {
            return new PrinterStatusResponse(mech, DeviceInfo.Kind.USB, PRN.STAT_WRONG_RESPONSE, "too few income bytes");
        }

        // with extra bytes, first try to parse the trailing 10 bytes
        if (response.responseData.length > 10) {
            log2("resize result data (" + response.responseData.length + ")");

            // For a 14-byte reply this asks for the 10 bytes starting at offset 4.
            final byte[] bytes = Utils.resizeBuffer(response.responseData, response.responseData.length - 10, 10);

            PrinterStatusResponse result = PrinterStatusResponse.parsePrinterStatusData(bytes, mech, DeviceInfo.Kind.USB);

            result.setKind(deviceKind());

            // If the tail does not parse successfully, fall through and parse the whole reply
            // instead.
            if (result.isSuccess()) {
                return result;
            }

        }

        PrinterStatusResponse result = PrinterStatusResponse.parsePrinterStatusData(
                response.responseData, mech, DeviceInfo.Kind.USB);

        result.setKind(deviceKind());

        return result;
    }


    protected static void log(String txt) {
        if (debugLevel > 0)
            Log.d("", txt);
    }


    @Override
    protected long getReadDelay() {
        // Same 100 as the pause used in startDocument.
        return 100;
    }
}
