package com.galvator.boha.usbprinterlib.privateData;

import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.Utils;

/**
 * This is not response to transmit to ServicePrinterAdapter
 * Response from PrintManager to service must be a {message,PrinterResponse}.
 */
public class BulkDataResponse {
    /** Identifier of initial request */
    public final int PRID;
    /** <Optional> if transmission of request failed, error code */
    public int errorCode = 0;
    /** Response data */
    public byte[] responseData;
    /** Amount of data send */
    public int rcOut;
    /** Amount of data received */
    public int rcIn;
    /** <Optional> response data in converted to string form */
    public String stringValue;

    /**
     * Copies only the request id; the result fields start at zero until the transfer fills them.
     */
    public BulkDataResponse(BulkDataRequest request) {
        PRID = request.PRID;
    }

    public BulkDataResponse(int prid, int errorcode) {
        PRID = prid;
        errorCode = errorcode;
    }

    public BulkDataResponse setErrorCode(int err) {
        errorCode = err;
        // A read count of -2 marks that no data was received because of the error.
        rcIn = -2;
        return this;
    }

    public PrinterResponse makePrinterResponse() {
        PrinterResponse.Buffer pr = new PrinterResponse.Buffer(PRID);
        pr.setResult(rcOut, responseData);
        // The error is copied into the response unchanged, with no exception flag and no message.
        pr.setError(errorCode, false, null);
        pr.stringValue = stringValue;
        return pr;
    }

    public boolean isSuccess() {
        // Success needs both no error and at least one byte written; a zero-byte write counts as
        // failure.
        return ((errorCode == 0) && (rcOut > 0));
    }

    public String debugDescription() {
        String ds = "Resp#" + PRID;
        // Negative counts are error codes, so the description separates them from byte counts.
        if (rcOut < 0) {
            ds += (" <wr.err " + rcOut + ">");
        }
        else {
            ds += (" <wr.OK " + rcOut + ">");
        }
        if (rcIn < 0) {
            ds += (" <rd.err " + rcIn + ">");
        }
        else {
            ds += ("rd.OK: " +  Utils.hexBufferToStringShort(responseData));
        }
        return ds;
    }
}
