/*
 * Asks a printer for its firmware version by sending a fixed two-byte request. It checks that the
 * reply starts with the expected prefix and that its length byte matches the bytes read, then
 * decodes the payload after the 3-byte header as ASCII into resultString. Any failed check stores
 * STAT_WRONG_RESPONSE and a message, and createPrinterResponse reports both together with the
 * decoded string.
 */
package com.galvator.boha.usbprinterlib.wireless.job;

import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrinterDriver;

public class PDataJob_FWVer extends PDataJob {

    final private static byte[] prefix = {0x06, 0x22};
    final private static byte[] cmd_FWVersion = {0x05, 0x22};

    final private int PRID;
    private String resultString = null;
    private String errorString = null;

    public PDataJob_FWVer(int prid) {
        this.PRID = prid;
    }

    @Override
    public int getPRID() {
        return PRID;
    }

    @Override
    protected byte[] getOutData(IPrinterDriver driver) {
        return cmd_FWVersion;
    }

    @Override
    public Kind getKind() {
        return Kind.FWVersion;
    }

    @Override
    protected void parseIncomeData() {
        // Clears results from an earlier read so a failed parse cannot return a stale version
        // string.
        resultString = null;
        errorString = null;
        String debugHexData = Utils.hexBufferToStringShort(incomeData);

        // Rejects replies of 3 bytes or fewer, including 0 and -1 where incomeData is null, before
        // incomeData[2] is read.
        if (3 >= readBytesCount) {
            setError(PRN.STAT_WRONG_RESPONSE, "too few income bytes");
            return;
        }
        if (!Utils.dataHasPrefix(incomeData, prefix)) {
            setError(PRN.STAT_WRONG_RESPONSE, "wrong prefix "+debugHexData);
            return;
        }

        // The third byte holds the payload length plus 40, so a byte of 45 means 5 payload bytes.
        // Bytes are signed, so values above 127 give a negative length and fail the next check.
        int reportedLength = incomeData[2] - 40;
        if (1 >= reportedLength) {
            setError(PRN.STAT_WRONG_RESPONSE, "wrong leng1 " + reportedLength);
            return;
        }

        int expectedLength = reportedLength + 3; // 3 = length of the header
        // With 5 payload bytes the read must have returned exactly 8 bytes; any other count fails.
        if (readBytesCount != expectedLength) {
            setError(PRN.STAT_WRONG_RESPONSE, "wrong leng2 " + reportedLength);
            return;
        }

        byte[] stringBuffer = Utils.resizeBuffer(incomeData, 3, reportedLength);
        try {
            // A decode exception leaves resultString null and records the error.
            resultString = new String(stringBuffer, "ascii");
        } catch (Exception e) {
            setError(PRN.STAT_WRONG_RESPONSE, "cannot decode bytes to string "+e.toString());
        }
    }

    public String getErrorString() {
        return errorString;
    }

    @Override
    public PrinterResponse createPrinterResponse(IPrintManager.Wireless manager) {
        // Success means a non-negative errorCode; the code itself is passed through for the
        // caller.
        PrinterResponse result = new PrinterResponse(getPRID(), errorCode >= 0, errorCode);
        result.errorString = errorString;
        result.stringValue = resultString;
        return result;
    }

    /**
     * All parse errors use STAT_WRONG_RESPONSE, which createPrinterResponse passes on together with the
     * message.
     */
    private void setError(int errorCode, String errorMessage) {
        setErrorCode(errorCode);
        errorString = errorMessage;
        log("Err: "+ errorMessage);
    }

    protected void log (String text) {
        Log.d("PDataJob_FWVer", text);
    }
}
