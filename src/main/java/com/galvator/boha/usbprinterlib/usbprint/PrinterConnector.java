/*
 * Runs one USB printer session. open claims the device's first interface and wraps its endpoints
 * in input and output streams; later calls reuse them, and close or hardClose releases them.
 * Control-pipe operations (device id, port status, soft reset, raw control requests) go through
 * UsbDeviceConnection.controlTransfer on that interface. Printing, file sending and bulk inquiries
 * use the bulk streams, mostly through a PrintEncoder made for the printer type, so they need a
 * successful open first, since only open sets the streams. open, close, retain and the status
 * accessors are synchronized; the operations are not.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.UsbDevDescriptor;
import com.galvator.boha.usbprinterlib.config.PrintDocumentConfig;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.printer.PrintEncoder;
import com.galvator.boha.usbprinterlib.printer.PrinterInfo;
import com.galvator.boha.usbprinterlib.printer.USBEndpoints;
import com.galvator.boha.usbprinterlib.printer.USBInputStream;
import com.galvator.boha.usbprinterlib.printer.USBOutputStream;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.privateData.BulkDataRequest;
import com.galvator.boha.usbprinterlib.privateData.BulkDataResponse;
import com.galvator.boha.usbprinterlib.privateData.ControlPipeRequest;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The USB session with one printer that USBPrinterManager opens per PRID. It is reference
 * counted: every open or retain is matched by a close, and the connection is released at zero.
 * Operations speak the USB printer class requests on the control pipe and the printer's byte
 * protocol on the bulk endpoints.
 */
class PrinterConnector {

    /**
     * Milliseconds, as controlTransfer takes it, so each control transfer waits at most two
     * seconds.
     */
    private static final int Timeout = 2000;
    // USB printer class requests
    private static final int GET_DEVICE_ID = 0, GET_PORT_STATUS = 1, SOFT_RESET = 2;
    /**
     * USB bmRequestType values: 0xA1 is device-to-host, class, interface, and 0x21 is
     * host-to-device, class, interface.
     */
    private static final int ClassIn = 0xA1, ClassOut = 0x21;

    /**
     * Shared by all connectors. open copies it into the streams, so a change reaches only streams
     * opened afterwards, while encoders read it each time one is made.
     */
    private static int debugLevel = 0;

    final PRN.PrinterType printerType;
    private final UsbDeviceConnection connection;
    private final int PRID;
    private UsbDevice device;
    private UsbInterface usbInterface;
    private USBInputStream inputStream;
    private USBOutputStream outputStream;
    /**
     * Open count: 0 means closed, and only a successful open sets it to 1.
     */
    private int references = 0;
    /**
     * Result of the last open, undefined until the first attempt.
     */
    private int status = PRN.STAT_UNDEFINED;

    PrinterConnector(Context context, UsbDeviceConnection connection, IConfiguration configuration, PRN.PrinterType printerType, int prid) {
        this.connection = connection;
        this.printerType = printerType;
        this.PRID = prid;
    }

    static void setDebugLevel(int level) {
        debugLevel = level;
    }

    /** 0 and 1 (already open) are good; failures are negative. */
    static boolean isErrorStatus(int rc) {
        return rc < 0;
    }

    synchronized int open(UsbDevice usbDevice) {
        // A second open on a live session only adds a reference, so each caller must close once.
        if (isOpen()) {
            retain();
            return status = PRN.STAT_CONN_ALREADY_OPEN;
        }
        device = usbDevice;
        // Every failure below leaves references at 0, so isOpen stays false and the next open
        // starts over.
        if (usbDevice.getInterfaceCount() < 1) {
            return status = PRN.STAT_WRONG_INTERFACE_NUMBER;
        }
        usbInterface = usbDevice.getInterface(0);
        // force is true, so Android detaches any kernel driver bound to the interface.
        if (!connection.claimInterface(usbInterface, true)) {
            return status = PRN.STAT_CANNOT_CLAIM_INTERFACE;
        }
        USBEndpoints endpoints = USBEndpoints.create(usbInterface);
        if (endpoints == null) {
            // The interface claimed just above is given back before the failure is reported.
            connection.releaseInterface(usbInterface);
            return status = PRN.STAT_CANNOT_GET_ENDPOINTS;
        }
        inputStream = new USBInputStream(connection, endpoints);
        outputStream = new USBOutputStream(connection, endpoints);
        inputStream.setDebugLevel(debugLevel);
        outputStream.setDebugLevel(debugLevel);
        references = 1;
        return status = PRN.STAT_SUCCESS;
    }

    synchronized boolean isOpen() {
        return references > 0;
    }

    synchronized void retain() {
        references++;
    }

    synchronized int getStatus() {
        return status;
    }

    /** Drops one reference; the last one releases the connection. */
    synchronized void close() {
        // Example: two opens give 2; the first close leaves 1 and keeps the session, and the
        // second reaches hardClose.
        if (references > 1) {
            references--;
        } else {
            hardClose();
        }
    }

    /** Releases the connection whatever the references. */
    synchronized void hardClose() {
        // The interface is released only while open, but the connection is closed in every case,
        // even when open never succeeded.
        if (usbInterface != null && references > 0) {
            connection.releaseInterface(usbInterface);
        }
        references = 0;
        connection.close();
    }

    // ------------------------- operations --------------------------------------------

    private int interfaceIndex() {
        // Before open there is no interface, so requests go to interface 0.
        return usbInterface == null ? 0 : usbInterface.getId();
    }

    private PrintEncoder encoder(PrintDocumentConfig config) {
        // Null for a printer type without an encoder; every caller here checks for that.
        PrintEncoder encoder = PrintEncoder.create(printerType, inputStream, outputStream, config);
        if (encoder != null) {
            encoder.setStreamDebugLevel(debugLevel);
        }
        return encoder;
    }

    PrinterResponse requestDeviceId(int prid) {
        final byte[] buffer = new byte[1024];
        // In the USB printer class, GET_DEVICE_ID takes the interface number in the high byte of
        // wIndex, hence the shift; GET_PORT_STATUS below takes it unshifted.
        final int rc = connection.controlTransfer(ClassIn, GET_DEVICE_ID, 0, interfaceIndex() << 8, buffer, buffer.length, Timeout);
        PrinterResponse response = new PrinterResponse(prid);
        if (rc < 2) {
            response.setError(PRN.STAT_CANNOT_READ, "device id");
            return response;
        }
        // Two bytes of length, big-endian and counting themselves, then the IEEE 1284 id
        final int length = Math.min(rc, ((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff));
        // Example: header 00 20 gives 32, so with rc 40 the id is the 30 bytes after the header. A
        // header larger than rc is cut to rc, and a header below 2 gives an empty string.
        response.stringValue = new String(buffer, 2, Math.max(0, length - 2), StandardCharsets.US_ASCII);
        return response;
    }

    PortStatus getPortStatus(int prid) {
        final byte[] buffer = new byte[1];
        // One status byte is expected: a negative rc is a transfer failure, and any other count is
        // a wrong length.
        final int rc = connection.controlTransfer(ClassIn, GET_PORT_STATUS, 0, interfaceIndex(), buffer, 1, Timeout);
        if (rc < 0) {
            return PortStatus.error(PRN.STAT_CANNOT_READ);
        }
        if (rc != 1) {
            return PortStatus.error(PRN.STAT_WRONG_RESPONSE_LENG);
        }
        return PortStatus.success(buffer[0]);
    }

    /** One status per mech: asked from the printer where its encoder can, else from the port status. */
    PrinterStatusResponse getMechStatuses() {
        PrintEncoder encoder = encoder(null);
        // The encoder's own inquiry is used when it returns a result; otherwise the port status
        // below fills in.
        PrinterStatusResponse result = encoder == null ? null : encoder.inquireMechStatuses(PRID);
        if (result != null) {
            return result;
        }
        final PortStatus portStatus = getPortStatus(PRID);
        final UsbDevDescriptor descriptor = PrinterInfo.descriptorFromUsbDevice(device);
        // Without a descriptor, the printer counts as one mech.
        final int mechs = descriptor == null ? 1 : descriptor.mechCount;
        result = new PrinterStatusResponse(PRID, DeviceInfo.Kind.USB);
        for (int mech = 0; mech < mechs; mech++) {
            // Mech ids follow the connector's PRID: PRID 4 with two mechs gives 4 and 5, each with
            // the same port status.
            PrinterMechStatus mechStatus = new PrinterMechStatus(PRID + mech, DeviceInfo.Kind.USB);
            mechStatus.setPortStatus(portStatus);
            result.addStatus(mechStatus);
        }
        return result;
    }

    PrinterResponse softReset(int prid) {
        final int rc = connection.controlTransfer(ClassOut, SOFT_RESET, 0, interfaceIndex(), null, 0, Timeout);
        PrinterResponse response = new PrinterResponse(prid);
        if (rc < 0) {
            response.setError(PRN.STAT_CANNOT_WRITE, "soft reset");
        }
        return response;
    }

    /** Prints the model's bitmap, one document per copy, stopping when the model is cancelled. */
    PrinterResponse printDocument(JobModels.Print model) {
        // Starts as success and is changed only on a cancel or a write failure.
        PrinterResponse response = PrinterResponse.makeSuccess(model.PRID);
        PrintEncoder encoder = encoder(model.getPrintDocumentConfig());
        if (encoder == null) {
            response.setError(PRN.PRN_ERR_CONF, "no encoder for " + printerType);
            return response;
        }
        encoder.setBitmap(model.bitmap, model.PRID);
        try {
            for (int copy = 0; copy < model.getCopyNumber() && !model.isCancelled(); copy++) {
                // Passes true for copy 0 only; later copies pass false.
                encoder.startDocument(copy == 0);
                encoder.startPage();
                // Cancel is checked per line and per copy. A cancel in mid-page stops the lines,
                // but the page and the document are still ended.
                for (int line = 0; line < encoder.getHeight() && !model.isCancelled(); line++) {
                    encoder.printLine(line);
                }
                encoder.endPage();
                encoder.endDocument();
            }
            // A cancel seen here, even one after the last line, marks the response cancelled
            // rather than successful.
            if (model.isCancelled()) {
                response.setError(PRN.STAT_CANCELLED, null);
                response.markJobCancelled();
            }
        } catch (IOException e) {
            log("print: " + e.getMessage());
            response.setError(PRN.STAT_CANNOT_WRITE, e.getMessage());
        } finally {
            // Runs after success, cancel or write error alike, so the encoder's data buffers are
            // freed on every path.
            encoder.releaseDataBuffers();
        }
        return response;
    }

    /** Writes the file's prefix, buffer and suffix. */
    PrinterResponse sendPrnFile(JobModels.PrnFile prnFile) {
        PrinterResponse response = PrinterResponse.makeSuccess(prnFile.PRID);
        try {
            // Null parts are skipped, so a file with no prefix or suffix sends just its buffer. A
            // write error stops the parts that remain.
            for (byte[] part : new byte[][]{prnFile.bPrefix, prnFile.buffer, prnFile.bSuffix}) {
                if (part != null) {
                    outputStream.write(part);
                }
            }
        } catch (IOException e) {
            log("sendPrnFile: " + e.getMessage());
            response.setError(PRN.STAT_CANNOT_WRITE, e.getMessage());
        }
        return response;
    }

    /** The reply's first bytes, little-endian, become the response value. */
    PrinterResponse sendControlPipeRequest(ControlPipeRequest request) {
        final byte[] buffer = new byte[64];
        final int rc = connection.controlTransfer(request.requestType, request.request, request.value, interfaceIndex(), buffer, buffer.length, Timeout);
        PrinterResponse response = new PrinterResponse(request.PRID);
        if (rc < 0) {
            response.setError(PRN.STAT_CANNOT_READ, request.debugDescription());
            return response;
        }
        int value = 0;
        // Little-endian over at most four bytes: rc 2 with bytes 34 12 gives 0x1234, rc 0 leaves
        // 0, and bytes past the fourth are ignored.
        for (int i = Math.min(rc, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (buffer[i] & 0xff);
        }
        response.value = value;
        return response;
    }

    BulkDataResponse performBulkRequest(BulkDataRequest request) {
        PrintEncoder encoder = encoder(null);
        if (encoder == null) {
            // Without an encoder no bulk transfer is tried, and the response carries PRN_ERR_CONF.
            return new BulkDataResponse(request.PRID, PRN.PRN_ERR_CONF);
        }
        return encoder.performBulkRequest(request);
    }

    PrinterResponse inquireAllPrinterStatus(int prid) {
        // The all-printers id is mapped to this connector's own PRID.
        return inquirePrinterStatus(PRN.Device.PRID_ALL_PRINTERS == prid ? PRID : prid);
    }

    /** Asks the printer for its status bytes: 05 14 gives 06 14 (0x28+N) [status]... */
    PrinterResponse inquirePrinterStatus(int prid) {
        BulkDataResponse data = performBulkRequest(new BulkDataRequest(prid, CMD.CmdStatus, 32));
        // Transfer errors carry over through makePrinterResponse, and status data is parsed only
        // on success.
        PrinterResponse response = data.makePrinterResponse();
        if (data.isSuccess()) {
            response.printerStatusResponse = PrinterStatusResponse.parsePrinterStatusData(data.responseData, prid, DeviceInfo.Kind.USB);
        }
        return response;
    }

    /** Selects the mech: 05 (100+m) gives 06 (100+m); the value is the mech that answered. */
    PrinterResponse inquirePrinterId(int prid) {
        // prid & 1 picks mech 0 or 1: prid 5 sends 101, and a reply of ACK then 101 sets the value
        // to 1.
        BulkDataResponse data = performBulkRequest(new BulkDataRequest(prid, new byte[]{CMD.ENQ, (byte) (100 + (prid & 1))}, 32));
        PrinterResponse response = data.makePrinterResponse();
        if (data.isSuccess() && data.responseData.length >= 2 && data.responseData[0] == CMD.ACK) {
            response.value = (data.responseData[1] & 0xff) - 100;
        }
        return response;
    }

    /** Asks for the firmware id: 05 34 gives 06 22 (0x28+n) and n ASCII bytes. */
    PrinterResponse inquireFWID(int prid) {
        BulkDataResponse data = performBulkRequest(new BulkDataRequest(prid, CMD.CmdGetFWID, 64));
        PrinterResponse response = data.makePrinterResponse();
        final byte[] bytes = data.responseData;
        if (data.isSuccess() && bytes.length >= 3 && bytes[0] == CMD.ACK) {
            // The third byte minus 0x28 is the text length, bounded by the bytes received: 0x2C
            // with ten bytes gives 4 characters, and a byte below 0x28 gives an empty string.
            final int length = Math.min(bytes.length - 3, Math.max(0, (bytes[2] & 0xff) - 0x28));
            response.stringValue = new String(bytes, 3, length, StandardCharsets.US_ASCII);
        }
        return response;
    }

    private static void log(String message) {
        // Logs only when the shared debug level is positive.
        if (debugLevel > 0) Log.d("PrnConnector", message);
    }
}
