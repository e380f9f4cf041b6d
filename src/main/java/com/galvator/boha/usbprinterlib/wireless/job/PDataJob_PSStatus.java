/*
 * Queries a printer's mechanical status: streamData sends CMD.CmdStatus, and readStream makes one
 * read of up to 256 bytes and parses it into a PrinterStatusResponse tagged as wireless. isValid
 * records whether at least one mech status came back. When no parsed response exists,
 * createPrinterResponse builds a fallback that marks mechs Offline, taking their ids from the last
 * status job held by the manager's NetServiceDescriptor for this endpoint. doneSuccess turns a
 * non-negative errorCode into success and only marks a negative one done.
 */
package com.galvator.boha.usbprinterlib.wireless.job;

import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrinterDriver;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;
import com.galvator.boha.usbprinterlib.usbprint.CMD;
import com.galvator.boha.usbprinterlib.wireless.managers.NetServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PDataJob_PSStatus extends PrintJobAbstract {
    final private int PRID;
    /**
     * Set by each readStream; true only when the parsed reply lists at least one mech.
     */
    private boolean isValid = false;
    private byte[] incomeData = null;
    private PrinterStatusResponse printerStatusResponse = null;

    public PDataJob_PSStatus(int prid) {
        this.PRID = prid;
        // endpointId starts equal to the PRID, the same value reset restores through getPRID.
        endpointId = prid;
    }

    @Override
    public void reset() {
        super.reset();
        // Dropping the parsed response makes createPrinterResponse fall back to the Offline report
        // until the next read.
        printerStatusResponse = null;
        cancelled = false;
        incomeData = null;
    }

    @Override
    public int streamData(IPrinterDriver driver, OutputStream stream) throws IOException {
        byte[] buffer = CMD.CmdStatus;
        stream.write(buffer);
        return buffer.length;
    }

    @Override
    public int readStream(IPrinterDriver driver, InputStream stream) throws Exception {
        // Cleared first so an empty read parses null rather than the previous reply.
        incomeData = null;
        byte[] lastBuffer = new byte[256];
        int readBytesCount = stream.read(lastBuffer);
        if (readBytesCount > 0) {
            incomeData = Utils.resizeBuffer(lastBuffer, readBytesCount);
        }
        printerStatusResponse = parseIncomeData(driver);
        // The parser result and its mech list are dereferenced here without null checks.
        isValid = printerStatusResponse.getMechStatuses().size() > 0;
        return readBytesCount;
    }

    @Override
    public Kind getKind() {
        return Kind.GetPSStatus;
    }

    private PrinterStatusResponse parseIncomeData(IPrinterDriver driver) {
        PrinterStatusResponse result = PrinterStatusResponse.parsePrinterStatusData(incomeData, endpointId, DeviceInfo.Kind.Wireless);
        result.setKind(DeviceInfo.Kind.Wireless);
        return result;
    }

    @Override
    public int getPRID() {
        return PRID;
    }

    @Override
    public PrinterResponse createPrinterResponse(IPrintManager.Wireless manager) {
        // Success here means errorCode is 0; the base class default of STAT_UNDEFINED counts as
        // failure until doneSuccess runs.
        PrinterResponse result = new PrinterResponse(endpointId, isSuccess(), 0);
        // The response's own error argument is always 0; the job's errorCode reaches the caller
        // through the success flag and, without a parsed reply, through the fallback status built
        // below.
        result.value = 0;
        result.jobId = jobId;
        result.setJobExitCode(jobExitCode);

        if (printerStatusResponse != null) {
            result.printerStatusResponse = printerStatusResponse;
        } else {
            result.printerStatusResponse = new PrinterStatusResponse(endpointId, DeviceInfo.Kind.Wireless, errorCode);
            ArrayList<PrinterMechStatus> mechStatuses = new ArrayList<>();
            result.printerStatusResponse.setStatuses(mechStatuses);

            PDataJob_PSStatus lastStatusJob = null;
            NetServiceDescriptor netServiceDescriptor = null;

            // With no manager, or no descriptor for this endpoint, the single-mech fallback below
            // is used.
            if (manager != null) {
                netServiceDescriptor = manager.getNetServiceDescriptor(endpointId);
                if (netServiceDescriptor != null) {
                    lastStatusJob = netServiceDescriptor.getLastStatus();
                }
            }

            // A previous status keeps the mech ids: a last reply listing mechs 0 and 1 yields two
            // Offline entries with those ids.
            if (lastStatusJob != null && lastStatusJob.printerStatusResponse != null) {
                List<PrinterMechStatus> lastMechStatuses = lastStatusJob.printerStatusResponse.getMechStatuses();
                if (lastMechStatuses != null) {
                    for (PrinterMechStatus srcState : lastMechStatuses) {
                        PrinterMechStatus nextStatusPatch = new PrinterMechStatus(srcState.PRID, DeviceInfo.Kind.Wireless);
                        nextStatusPatch.state = PrinterMechStatus.State.Offline;
                        mechStatuses.add(nextStatusPatch);
                    }
                }
            } else {
                // Without one, a single Offline mech is reported at endpointId, with a negative id
                // mapped to 0; endpointId -1 gives mech 0.
                int mechIndex = (endpointId < 0) ? 0 : endpointId;
                PrinterMechStatus nextStatusPatch = new PrinterMechStatus(mechIndex, DeviceInfo.Kind.Wireless);
                nextStatusPatch.state = PrinterMechStatus.State.Offline;
                mechStatuses.add(nextStatusPatch);
            }
        }
        return result;
    }

    public List<PrinterMechStatus> getPrinterStatusList() {
        return printerStatusResponse == null ? null : printerStatusResponse.getMechStatuses();
    }
    public PrinterMechStatus getMechStatus(int mechIndex) {
        return printerStatusResponse == null ? null : printerStatusResponse.getMechStatus(mechIndex);
    }
    public int getMechCount() {
        return printerStatusResponse == null ? 0 : printerStatusResponse.getMechStatuses().size();
    }

    public String getErrorString() { return printerStatusResponse == null ? null : printerStatusResponse.errorString; }
    public boolean isValid() { return isValid; }
    /**
     * Only an errorCode of exactly 0, which doneSuccess sets, counts as success; STAT_UNDEFINED
     * does not.
     */
    public boolean isSuccess() { return getErrorCode() == 0; }

    @Override
    public void doneSuccess() {
        // A negative errorCode recorded earlier is kept and the job is only marked done; otherwise
        // the job is marked successful with errorCode 0.
        if (errorCode >= 0) {
            super.doneSuccess();
        } else {
            super.done();
        }
    }

    @Override
    public boolean shouldReadResponse() {
        return true;
    }

    @Override
    public String debugDescription() {
        // Masks to 16 bits before formatting, so a PRID of -1 prints as "ffff" and 5 prints as
        // "05".
        String prid = String.format("%02x", PRID & 0xFFFF);
        String result = this.getClass().getSimpleName() + " #"+prid +
                ": $" + jobId;
        result += "; errorCode:" + errorCode + "; ";
        if (printerStatusResponse == null) {
            result += "printerStatusResponse=<null>";
        } else {
            result += printerStatusResponse.debugDescription();
        }
        return result;
    }

    protected void log (String text) {
        Log.d("JobStatus", text);
    }
}
