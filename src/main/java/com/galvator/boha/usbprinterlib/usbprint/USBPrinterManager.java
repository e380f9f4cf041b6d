/*
 * Manages USB printers: it finds devices through a UsbHub and keeps one PrinterConnector per
 * normalised PRID in openConnectors. Most printer operations go through doOpenPerformClose, which
 * calls openPrinter, hands the connector to a PerformOperation subclass and then calls
 * closePrinter, so opens and closes stay balanced around each operation. Longer work is queued on
 * a QueueTaskExecutor, and waitPrinterStatus blocks on a latch until such a job ends. A counting
 * disable flag blocks new opens and stops copy loops between copies. stopManager shuts down the
 * executor, hard-closes every connector and releases the hub.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.UsbDevDescriptor;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.printer.PrinterInfo;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.privateData.BulkDataRequest;
import com.galvator.boha.usbprinterlib.privateData.ControlPipeRequest;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * USB implementation of IPrintManager. The connector map, the disable count and the executor are
 * shared by the synchronized open, close and status methods and by the job executor, which
 * receives this instance.
 */
public class USBPrinterManager implements IPrintManager.USB {
    private final Context context;
    private IConfiguration configuration;
    /**
     * Static, so one level is shared by all instances; log prints when it is above 0, log2 when it
     * is at least 2.
     */
    private static int debugLevel = 0;
    /**
     * Set only at the end of stopManager and read only there, to log a second stop.
     */
    private boolean isDead = false;
    /**
     * Becomes null after stopManager; scheduleJob and cancelAllJobs check for that, other callers
     * do not.
     */
    private QueueTaskExecutor queueTaskExecutor;
    private final UsbHub usbHub;  // a special running wrapper around USB manager
    /**
     * Volatile so that isDisabled can read it without the lock; changes go through the
     * synchronized setDisabled and setEnabled. Any value above 0 means disabled.
     */
    private volatile int disabledCount = 0;

    private static final int InitialCapacity = 8;
    /**
     * Keys are always the result of UsbHub.fixPRID, so two PRIDs that fix to the same key share
     * one connector.
     */
    private HashMap<Integer, PrinterConnector> openConnectors = new HashMap<>(InitialCapacity);

    /**
     * Builds its own UsbHub; the second constructor takes one from the caller.
     */
    public USBPrinterManager(Context context, IConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
        queueTaskExecutor = new QueueTaskExecutor(context, this, configuration);
        usbHub = new UsbHub(context);
    }


    /**
     * The supplied hub may be null: several methods then report offline, zero printers, disabled
     * or no devices.
     */
    public USBPrinterManager(Context context, IConfiguration configuration, UsbHub usbHub) {
        this.context = context;
        this.configuration = configuration;
        queueTaskExecutor = new QueueTaskExecutor(context, this, configuration);
        this.usbHub = usbHub;
    }


    /**
     * Returns the executor's job id, or JOBID_UNDEFINED once stopManager has cleared the executor;
     * waitPrinterStatus treats any negative id as failure.
     */
    @Override
    public int scheduleJob(IExecutable job) {
        if (null == queueTaskExecutor) {
            log("null == queueTaskExecutor, wont schedule");
            return Constants.JOBID_UNDEFINED;
        }
        return queueTaskExecutor.scheduleTask(job);
    }

    @Override
    public void cancelAllJobs() {
        if (null == queueTaskExecutor) {
            log("Error: null executor, skip");
            return;
        }
        queueTaskExecutor.cancelAllJobs();
    }

    @Override
    public boolean cancelJob(int prid) {
        return queueTaskExecutor.cancelJob(prid);
    }

    @Override
    public void setConfiguration(IConfiguration configuration) {
        this.configuration = configuration;
        this.queueTaskExecutor.setConfiguration(configuration);
    }

    @Override
    public void setDebugLevel(int debugLevel) {
        USBPrinterManager.debugLevel = debugLevel;
        PrinterConnector.setDebugLevel(debugLevel);
        queueTaskExecutor.setDebugLevel(USBPrinterManager.debugLevel);
        UsbHub.setDebugLevel(debugLevel);
    }


    /**
     * Each call needs a matching setEnabled: after two disables and one enable the count is 1, so
     * the manager is still disabled. Unbalanced calls are only logged, never corrected.
     */
    public synchronized void setDisabled() {   // can be so-called counting disable
        if (disabledCount < 0) {
            log("setDisabled: was unbalanced call " + disabledCount);
        }
        disabledCount++;
    }

    /**
     * An enable at count 0 leaves -1; a later single setDisabled then brings it back to 0, so the
     * manager stays enabled.
     */
    public synchronized void setEnabled() {
        disabledCount--;
        if (disabledCount < 0) {
            log("setEnabled: unbalanced call " + disabledCount);
        }
    }

    public boolean isDisabled() {
        return disabledCount > 0;
    }

    @Override
    public synchronized ArrayList<UsbDevDescriptor> listAllDeviceDescriptors() {
        ArrayList<UsbDevice> usb_devices = usbHub == null ? null : usbHub.listAllPrinters();

        if (null != usb_devices) {
            ArrayList<UsbDevDescriptor> ret = new ArrayList<>();
            for (UsbDevice usbdev : usb_devices) {
                UsbDevDescriptor descriptor = PrinterInfo.descriptorFromUsbDevice(usbdev);
                if (null != descriptor)
                    ret.add(descriptor);
            }
            return ret;
        }

        return null;
    }

    /**
     * Null device gives null. fromVidPid may also give null, which openPrinter reports as
     * STAT_CANNOT_RESOLVE_DEVICE.
     */
    private PRN.PrinterType getPrinterType(UsbDevice udev) {
        if (null == udev)
            return null;
        return PRN.PrinterType.fromVidPid(udev.getVendorId(), udev.getProductId());
    }

    /**
     * Zero when there is no hub.
     */
    public int getPrinterCount() {
        return usbHub == null ? 0 : usbHub.getCount();
    }

    public boolean isPrinterOnline() {
        return isPrinterOnline(PRN.Device.PRID_ALL_PRINTERS);  // ANY printer
    }

    /**
     * PRIDs -1 and PRID_ALL_PRINTERS mean "any printer": the result is true if the hub counts at least one
     * device. Any other PRID is checked against the hub one by one.
     */
    public synchronized boolean isPrinterOnline(int prid) {
        if (isDisabled() || usbHub == null) {
            log("offline: DISABLED");
            return false;
        }

        boolean ok = false;
        if (-1 == prid || PRN.Device.PRID_ALL_PRINTERS == prid) {
            int count = usbHub.getCount();
            log(count + " printers online");
            ok = (0 != count);
        } else {
            ok = usbHub.isValid(prid);
            if (!ok)
                log("offline: " + String.format("#%04x", prid));
        }

        return ok;
    }



    /**
     * Reference-counted open: a connector that is already open is retained and its current status
     * returned, so every successful call must be paired with closePrinter. A stored connector that
     * is no longer open is hard-closed and dropped before a new one is built. The steps are
     * permission check, openDevice, type lookup, then connector.open, whose code is returned.
     */
    public synchronized int openPrinter(int prid) {
        if (isDisabled() || usbHub == null) {
            log("Err:openPrinter: DISABLED (won't open)");
            return PRN.STAT_DISABLED;
        }

        if (!usbHub.isValid(prid)) {
            return PRN.STAT_WRONG_ARGUMENT;
        }

        // maybe already opened?
        PrinterConnector connector = getOpenConnector(prid);
        Boolean isOpen = false;
        if (null != connector) {
            isOpen = connector.isOpen();
            if (isOpen) {
                // Adds one reference; closePrinter gives it back.
                connector.retain();
                return connector.getStatus();
            } else {
                // Drops a stale connector whatever its reference count, so a fresh connection is
                // made below.
                connector.hardClose();
                removeOpenConnector(prid);  // forget it
            }
        }

        UsbDevice usbdev = usbHub.getDeviceWithPRID(prid);
        if (null == usbdev) {
            log(String.format("openPrinter.1: no printer: #%04x", prid));
            return PRN.STAT_CANNOT_RESOLVE_DEVICE;
        }

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // Without USB permission openDevice cannot succeed, so STAT_NO_USB_PERMISSION is
        // returned. getMechStatuses maps it to State.NoPermission.
        if (!usbManager.hasPermission(usbdev)) {  // connection wont be granted yet
            log(String.format("openPrinter.2: permission not granted: #%04x", prid));
            return PRN.STAT_NO_USB_PERMISSION;
        }

        UsbDeviceConnection usbConnection = null;
        // An exception from openDevice is logged and then handled like a null connection.
        try {
            usbConnection = usbManager.openDevice(usbdev);
        } catch (Exception e) {
            log("usb.openDevice: ");
            e.printStackTrace();
        }
        if (null == usbConnection) {
            log(String.format("openPrinter.3: cannot open device: #%04x", prid));
            return PRN.STAT_CANNOT_OPEN_DEVICE;
        }

        PRN.PrinterType printerType = getPrinterType(usbdev);

        if (printerType == null) {
            log(String.format("openPrinter.4: no printer: #%04x", prid));
            return PRN.STAT_CANNOT_RESOLVE_DEVICE;
        }

        // The new connector takes over the device connection and is stored only if its own open
        // succeeds.
        connector = new PrinterConnector(context, usbConnection, configuration, printerType, prid);
        int rc = connector.open(usbdev);

        // A failed connector is closed and not kept; the code from connector.open goes back to the
        // caller.
        if (!connector.isOpen()) {
            log(String.format("openPrinter.5: cannot open conn: #%04x", prid));
            connector.close();
            return rc;
        }

        addOpenConnector(prid, connector);

        return rc;
    }

    /**
     * connector.close may leave the connector open while other references remain; it is removed
     * from the map only once it reports closed. Returns 0 in both cases.
     */
    public synchronized int closePrinter(int prid) {
        if (null == usbHub) {
            log("Err: null hub");
            return PRN.STAT_DISABLED;
        }

        if (!usbHub.isValid(prid)) {
            return PRN.STAT_WRONG_ARGUMENT;
        }

        PrinterConnector connector = getOpenConnector(prid);
        if (null == connector) {
            return PRN.STAT_CANNOT_RESOLVE_DEVICE;
        }

        connector.close();
        if (!connector.isOpen()) {
            removeOpenConnector(prid);
        }
        return 0;
    }

    /**
     * Runs even when the manager is already dead; this case is only logged. The executor is set to
     * null, after which cancelJob, interruptPrinter and setDebugLevel would throw, while
     * scheduleJob returns JOBID_UNDEFINED.
     */
    @Override
    public void stopManager() {
        if (isDead)
            log("Error: already dead");

        log("stopManager()");

        if (null != queueTaskExecutor) {
            queueTaskExecutor.shutdownNow();
            queueTaskExecutor = null;
        }

        // Connectors are hard-closed whatever their retain count, and the map is cleared
        // afterwards rather than during the loop, under the lock that opening and closing hold.
        synchronized (this) {
            for (Integer prid : openConnectors.keySet()) {
                PrinterConnector connector = getOpenConnector(prid);
                connector.hardClose();
            }
            openConnectors.clear();
        }

        if (null != usbHub)
            usbHub.onDestroy();

        isDead = true;
    }

    @Override
    public void onDestroy() {
        stopManager();
    }

    /**
     * Cancels the executor's jobs for this PRID first, then hard-closes the connector so that an
     * operation already running loses its connection. Returns the count reported by the executor.
     */
    @Override
    public int interruptPrinter(int prid) {
        int jobsCancelled = queueTaskExecutor.interruptPrinter(prid);
        PrinterConnector connector = getOpenConnector(prid);
        if (null != connector) {
            log("do kill #" + prid);
            connector.hardClose();
        }
        return jobsCancelled;
    }

    @Override
    public PrinterProperties getPrinterProperties(int PRID) {
        UsbDevDescriptor descriptor = getDescriptorWithPRID(PRID);
        return descriptor == null ? null : PrinterInfo.getPrinterProperties(descriptor.vid, descriptor.pid);
    }




    @Override
    public ArrayList<DeviceInfo> listAllPrinters() {
        ArrayList<UsbDevice> usb_devices = usbHub == null ? null : usbHub.listAllPrinters();

        ArrayList<DeviceInfo> ret = new ArrayList<>();
        if (null != usb_devices) {
            for (UsbDevice usbdev : usb_devices) {
                DeviceInfo info = PrinterInfo.deviceInfoFromUsbDevice(usbdev, usbHub.getFirstPRID(usbdev));
                if (null != info)
                    ret.add(info);
            }
        }

        return ret;
    }


    /**
     * Null when there is no hub, no device for the PRID, or no descriptor can be built.
     */
    public UsbDevDescriptor getDescriptorWithPRID(int prid) {
        UsbDevice usbdev = usbHub == null ? null : usbHub.getDeviceWithPRID(prid);
        return null != usbdev ? PrinterInfo.descriptorFromUsbDevice(usbdev) : null;
    }

    /**
     * False when no connector is stored for the normalised PRID.
     */
    public synchronized boolean isOpen(int prid) {
        PrinterConnector connector = getOpenConnector(prid);
        if (null == connector) {
            return false;
        }
        return connector.isOpen();
    }

// ------------------------- ops --------------------------------------------

    public PrinterResponse requestDeviceId(final int PRID) {
        return doOpenPerformClose(PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("requestDeviceId");
                return connector.requestDeviceId(PRID);
            }
        });
    }

    /**
     * A null port status becomes a null response, and doOpenPerformClose passes that null on.
     */
    public PrinterResponse getPortStatus(final int PRID) {
        return doOpenPerformClose(PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("getPortStatus");
                PortStatus status = connector.getPortStatus(PRID);
                return printerResponseFromPortStatus(PRID, status);
            }
        });
    }

    /**
     * Visits PRIDs 0, 2 and 4 only; PRIDs with no device are skipped, and each found one adds its
     * mechanism statuses to one combined response.
     */
    public PrinterResponse getMechStatusAll(int PRID) {
        PrinterStatusResponse responseAll = new PrinterStatusResponse(0, DeviceInfo.Kind.USB);

        for (int prid = 0; prid < 6; prid += 2) {  // open only 1st printer in the mech
            UsbDevice usbdev = usbHub.getDeviceWithPRID(prid);
            if (null == usbdev)
                continue;
            PrinterStatusResponse response = getMechStatuses(prid);
            if (null != response) {
                responseAll.addStatuses(response.getMechStatuses());
            }
        }

        // The aggregate result always reports success with PRID_ALL_PRINTERS, even when no printer
        // answered.
        // Callers must inspect the statuses themselves.
        PrinterResponse resp = new PrinterResponse(PRN.Device.PRID_ALL_PRINTERS, true, 0);
        resp.printerStatusResponse = responseAll;   // the one we need in the response ....

        log2("getMechStatusAll result:" + responseAll.debugDescription());
        return resp;
    }

    /**
     * Negative PRIDs give null. On an open failure, onError still builds a status entry for every
     * mechanism, so the caller sees each one as offline or lacking permission.
     */
    private PrinterStatusResponse getMechStatuses(final int PRID) {
        if (PRID < 0) {
            log(String.format("getMechStatuses: wrong PRID %02x, skip", PRID));
            return null;
        }

        PrinterResponse r = doOpenPerformClose(PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("getMechStatuses");
                PrinterResponse response = new PrinterResponse(PRID);
                response.printerStatusResponse = connector.getMechStatuses();

                return response;
            }

            @Override
            PrinterResponse onError(int rc) {

                // For PRID 2 and mechCount 2, entries for PRIDs 2 and 3 are built, each
                // NoPermission if rc is STAT_NO_USB_PERMISSION and Offline otherwise. Without a
                // descriptor the status stays null, so getMechStatuses returns null and
                // getMechStatusAll skips it.
                UsbDevDescriptor usbDevDescriptor = getDescriptorWithPRID(PRID);
                PrinterResponse response = new PrinterResponse(PRID);
                if (null != usbDevDescriptor) {
                    int mechs = usbDevDescriptor.mechCount;
                    String mechStatus = PRN.StatusToString(rc);
                    PrinterStatusResponse statusResponse = new PrinterStatusResponse(PRID, DeviceInfo.Kind.USB, rc, mechStatus);
                    for (int j = 0; j < mechs; j++) {
                        PrinterMechStatus mechStatus1 = new PrinterMechStatus(PRID + j, DeviceInfo.Kind.USB, 0, rc, mechStatus);
                        if (rc == PRN.STAT_NO_USB_PERMISSION)
                            mechStatus1.state = PrinterMechStatus.State.NoPermission;
                        else
                            mechStatus1.state = PrinterMechStatus.State.Offline;
                        statusResponse.addStatus(mechStatus1);
                    }

                    response.printerStatusResponse = statusResponse;
                }

                return response;
            }
        });

        return r.printerStatusResponse;
    }

    /**
     * Both STAT_NO_USB_PERMISSION and STAT_CANNOT_CLAIM_INTERFACE map to NoPermission. Any code
     * not listed is Undefined.
     */
    private PrinterMechStatus.State stateFromErrorCode(int rc) {
        switch (rc) {
            case PRN.STAT_SUCCESS:
                return PrinterMechStatus.State.Online;
            case PRN.STAT_CANNOT_RESOLVE_DEVICE:
                return PrinterMechStatus.State.NoPrinter;
            case PRN.STAT_NO_USB_PERMISSION:
                return PrinterMechStatus.State.NoPermission;
            case PRN.STAT_CANNOT_CLAIM_INTERFACE:
                return PrinterMechStatus.State.NoPermission;
            case PRN.STAT_CANNOT_OPEN_DEVICE:
                return PrinterMechStatus.State.NotReady;
            case PRN.STAT_DISABLED:
                return PrinterMechStatus.State.Disabled;
        }
        return PrinterMechStatus.State.Undefined;
    }

    /**
     * Null response or null error text is skipped; otherwise the text is appended with a newline.
     */
    private void addErrorString(StringBuilder sb, PrinterResponse r) {
        if (r == null)
            return;
        if (r.errorString == null)
            return;
        sb.append(r.errorString);
        sb.append("\n");
    }


    @Override
    public PrinterResponse softReset(final int PRID) {
        return doOpenPerformClose(PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("softReset");
                return connector.softReset(PRID);
            }
        });
    }




    /**
     * perform runs with an open connector. The default onError returns null, which makes
     * doOpenPerformClose build its generic failure response with the open code.
     */
    private abstract static class PerformOperation {
        abstract PrinterResponse perform(PrinterConnector printerConnector);

        PrinterResponse onError(int rc) {
            return null;
        }
    }

    public PrinterResponse print(final JobModels.Print printJobModel) {
        return doOpenPerformClose(printJobModel.PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("print");
                return connector.printDocument(printJobModel);
            }
        });
    }


    /**
     * Blocks the calling thread until the queued status job ends, so it must not be called from
     * the job executor's own thread. If scheduling fails, it returns null at once. Each call
     * keeps its own result.
     */
    public PrinterStatusResponse waitPrinterStatus() {
        // One-element array so that the anonymous callback can store the result for this call.
        final PrinterStatusResponse[] printerStatusResponse = {null};

        final CountDownLatch doneSignal = new CountDownLatch(1);

        IExecutable job = new PpJobs.GetPortStatusAllJob(0, null);
        job.setJobResultCallback(new IExecutable.IExecutorCompletion() {

            @Override
            public void onJobStarted(PrinterResponse response) {
                log("job-started");
            }

            @Override
            public void onJobEnded(PrinterResponse response) {
                log("job-ended");
                printerStatusResponse[0] = response == null ? null : response.printerStatusResponse;
                doneSignal.countDown();
            }

            @Override
            public void onJobRescheduled(PrinterResponse response) {
                log("job-rescheduled");
            }
        });

        int id = scheduleJob(job);
        log("status job scheduled #" + id);
        // A failed schedule returns at once, because onJobEnded would never count the latch down.
        if (id < 0)
            return null;

        try {
            // Waits with no timeout; if the wait is interrupted, the exception is printed and
            // whatever was stored so far (null if nothing) is returned.
            doneSignal.await();
        } catch (Exception e) {
            e.printStackTrace();
        }

        log("status job exit #" + id);

        return printerStatusResponse[0];
    }

    /**
     * Rejects a null file, one shorter than PCLHeader.MIN_SIZE, and one over 262144 bytes. It
     * parses the header from the first read, sends the rest through sendPCLStream, and closes the
     * stream on every path.
     */
    public byte[] sendPCLFile(final File pclFile) {
        log("print file " + pclFile);
        if (null == pclFile) {
            log("null file");
            return null;
        }
        long len;
        if ((len = pclFile.length()) < PCLHeader.MIN_SIZE) {
            log("file too short (" + pclFile.getAbsolutePath() + ")");
            return null;
        }

        if (len > (256 * 1024)) {
            log("file too large [" + len + "] " + pclFile.getAbsolutePath());
            return null;
        }

        FileInputStream fileInputStream = null;
        PCLHeader header;
        try {
            fileInputStream = new FileInputStream(pclFile);

            byte[] headerBuffer = new byte[256];

            // Reads up to 256 bytes; fromData gets the count actually read, not the buffer size.
            int rc = fileInputStream.read(headerBuffer);
            header = PCLHeader.fromData(headerBuffer, rc);
            log("print header: " + header);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (null != fileInputStream)
                    fileInputStream.close();
            } catch (Exception e2) {
            }
            return null;
        }

        if (null == header) {
            log("wrong file (" + pclFile.getAbsolutePath() + ")");
            try {
                fileInputStream.close();
            } catch (Exception e) {
            }
            return null;
        }

        // The cast cannot overflow because len was already limited to 262144.
        header.fileSize = (int) len;

        byte[] res = sendPCLStream(fileInputStream, header);

        try {
            fileInputStream.close();
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * r starts as a success, so zero copies or a cancel before the first copy returns success. The
     * loop stops at the first failed send and returns that response; for 3 copies where the second
     * fails, two sends happen. Disabling sets STAT_DISABLED on the response of the last copy sent.
     */
    public PrinterResponse printPrnFileBuffer(final JobModels.PrnFile prnFile) {
        return doOpenPerformClose(prnFile.PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("print-buf");
                PrinterResponse r = PrinterResponse.makeSuccess(prnFile.PRID);
                int j, copyNumber = prnFile.copyNumber;

                for (j = 0; j < copyNumber; j++) {
                    if (prnFile.isCancelled()) {
                        log(String.format("cancelled on copy [%d:%d]", j, copyNumber));
                        break;
                    }
                    if (isDisabled()) {
                        log(String.format("disabled on copy [%d:%d]", j, copyNumber));
                        r.setError(PRN.STAT_DISABLED, false, null);
                        break;
                    }
                    r = connector.sendPrnFile(prnFile);
                    if (!r.success) {
                        break;
                    }
                }

                return r;
            }
        });
    }

    /**
     * Mutates the caller's model: WS9900 printers get prefix bytes 5 and 100 plus the PRID's
     * lowest bit (PRID 3 gives 5, 101), and every printer gets the suffix. A cancel returns
     * success; disabling or a failed copy returns an error at once.
     */
    public PrinterResponse printText(final JobModels.PrnTextFile prnTextFile) {

        return doOpenPerformClose(prnTextFile.PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("print-txt");
                if (PRN.PrinterType.WS9900 == connector.printerType) {
                    prnTextFile.bPrefix = new byte[]{5, (byte) (100 + (prnTextFile.PRID & 1))};
                }
                prnTextFile.bSuffix = new byte[]{0xa, 0xc};

                int j;

                for (j = 0; j < prnTextFile.copyNumber; j++) {
                    if (prnTextFile.isCancelled()) {
                        log(String.format("cancelled on copy [%d:%d]", j, prnTextFile.copyNumber));
                        break;
                    }
                    if (isDisabled()) {
                        log(String.format("disabled on copy [%d:%d]", j, prnTextFile.copyNumber));
                        PrinterResponse r = PrinterResponse.error(prnTextFile.PRID);
                        r.setError(PRN.STAT_DISABLED, false, null);
                        return r;
                    }
                    PrinterResponse r = connector.sendPrnFile(prnTextFile);
                    if (!r.success) {
                        return r;
                    }
                }

                return PrinterResponse.makeSuccess(prnTextFile.PRID);
            }
        });
    }

    @Override
    public PrinterResponse sendControlPipeRequest(final ControlPipeRequest request) {
        return doOpenPerformClose(request.PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("sendControlPipeRequest");
                return connector.sendControlPipeRequest(request);
            }
        });
    }

    /**
     * The bulk result is turned into a PrinterResponse inside the open/close bracket.
     */
    public PrinterResponse sendBulkDataRequest(final BulkDataRequest request) {
        return doOpenPerformClose(request.PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("sendBulkDataRequest");
                return connector.performBulkRequest(request).makePrinterResponse();
            }
        });
    }

    public PrinterResponse inquireAllPrinterStatus(final int PRID) {
        return doOpenPerformClose(PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("inquireAllPrinterStatus");
                return connector.inquireAllPrinterStatus(PRID);
            }
        });
    }

    public PrinterResponse inquirePrinterStatus(final int PRID) {
        return doOpenPerformClose(PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("inquirePrinterStatus");
                return connector.inquirePrinterStatus(PRID);
            }
        });
    }

    public PrinterResponse inquirePrinterId(final int PRID) {
        return doOpenPerformClose(PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("inquirePrinterId");
                return connector.inquirePrinterId(PRID);
            }
        });
    }

    public PrinterResponse inquireFWID(final int PRID) {
        return doOpenPerformClose(PRID, new PerformOperation() {
            @Override
            PrinterResponse perform(PrinterConnector connector) {
                log2("inquireFWID");
                return connector.inquireFWID(PRID);
            }
        });
    }

// ------------------------------------ support --------------------------------------------

    private PrinterMechStatus.State determinePrinterState(int prid) {
        if (null == usbHub || !usbHub.isValid(prid)) {
            return PrinterMechStatus.State.NoPrinter;
        }

        if (isOpen(prid)) {
            return PrinterMechStatus.State.Online;
        } else {
            UsbDevice usbdev = usbHub.getDeviceWithPRID(prid);
            if (null == usbdev)
                return PrinterMechStatus.State.NoPrinter;
            if (isDisabled())
                return PrinterMechStatus.State.NotReady;

            return PrinterMechStatus.State.Online; // no controller, so can't really know?
        }
    }


    /**
     * Skips the header by moving the channel position, so the next read starts at the body.
     * Returns null on a positioning failure, the NAK buffer when the printer is offline or the
     * body read fails, and otherwise the header's reply for the scheduled job id.
     */
    private byte[] sendPCLStream(final FileInputStream fileInputStream, PCLHeader header) {

        try {
            fileInputStream.getChannel().position(header.headerSize);
        } catch (Exception e) {
            log("cannot position file, " + e.getMessage());
            return null;
        }

        // This two-byte reply, 0x15 followed by the PRID byte, is returned when the printer is
        // offline or the body cannot be read. A null return means the file or header was rejected,
        // or the descriptor vanished.
        byte[] responseBuf = {CMD.NAK, 0};
        responseBuf[1] = header.pridByte();
        if (!isPrinterOnline(header.PRID)) {
            log("printer offline " + String.format("#%04x", header.PRID));
            return responseBuf;
        }

        PrinterStatusResponse response = waitPrinterStatus();
        // Only used for logging. The waited response is null if the job ended without a status.
        PrinterMechStatus mechStatus = null == response ? null : response.getStatus(header.PRID);
        log("Use m status: " + mechStatus);
        if (null != mechStatus) {
            log("state:" + mechStatus.state);
        } else {
            log("null mech status");
        }

        // for now, see if any header printer has started to exists
        UsbDevDescriptor descriptor = getDescriptorWithPRID(header.PRID);
        if (null == descriptor) {
            log("err: printer disappeared (null descriptor)");
            return null;
        }

        // Body length is fileSize minus headerSize, for example 1000 - 64 = 936 bytes, or a
        // 938-byte buffer on WS9900 with the two prefix bytes.
        int bSize = header.fileSize - header.headerSize, roff = 0;
        boolean ws9900 = (PRN.PrinterType.WS9900 == descriptor.getType());
        byte[] buf;
        int workPRID;
        if (ws9900) {
            buf = new byte[2 + bSize];
            buf[0] = CMD.ENQ;   // this is for WS9900 and by design only. Other printers won't have this
            buf[1] = header.pridByte();
            roff = 2;
            // For example PRID 5 becomes 4, while the prefix byte still carries the header's own
            // PRID.
            workPRID = header.PRID & 0xfe;  // clear the lowest bit of the PRID
        } else {
            buf = new byte[bSize];
            workPRID = header.PRID;
        }
        try {
            // Only a negative count is rejected; a shorter read leaves the rest of the buffer as
            // zeros.
            int rc = fileInputStream.read(buf, roff, bSize);
            if (rc < 0) {
                log("cannot read file to buf");
                return responseBuf;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return responseBuf;
        }


        // The job is only queued; the callbacks just log, and the method returns without waiting
        // for printing.
        final JobModels.PrnFile prnFile = new JobModels.PrnFile(workPRID, header.copyNumber, buf);
        IExecutable job = new PpJobs.PrintPrnFileJob(null, prnFile);

        job.setJobResultCallback(new IExecutable.IExecutorCompletion() {
            @Override
            public void onJobStarted(PrinterResponse response) {
                log("prn-start " + response);
            }

            @Override
            public void onJobEnded(PrinterResponse response) {
                log("prn-end " + response);
            }

            @Override
            public void onJobRescheduled(PrinterResponse response) {
                log("prn-rst " + response);
            }
        });

        int id = scheduleJob(job);
        log("print job scheduled #" + id);

        // id may be JOBID_UNDEFINED if the executor is gone, and it is passed to the header
        // unchanged.
        return header.createResponseBuffer(id);
    }

    /**
     * Opens the printer, runs one operation, then closes it. Open codes STAT_SUCCESS and
     * STAT_CONN_ALREADY_OPEN are taken as success; any other code, a missing connector, or an exception from openPrinter goes to the
     * error path. An exception is reported as STAT_NO_USB_PERMISSION, the same code as missing
     * permission.
     */
    private PrinterResponse doOpenPerformClose(final int PRID, final PerformOperation performer) {
        tlog("doOpenPerformClose-in");
        int rc = 0;
        PrinterConnector connector = null;
        try {
            rc = openPrinter(PRID);
            // Only these two open codes fetch the connector; for any other code it stays null and
            // the error path runs.
            if (PRN.STAT_CONN_ALREADY_OPEN == rc || PRN.STAT_SUCCESS == rc) {
                connector = getOpenConnector(PRID);
            }
        } catch (Exception e) {
            rc = PRN.STAT_NO_USB_PERMISSION;
            log2("no usb permission");
        }

        // rc is checked again through isErrorStatus, so a fetched connector with an error code
        // still goes to the error path.
        if (null != connector && !PrinterConnector.isErrorStatus(rc)) {
            tlog("doOpenPerformClose-perform");
            // The close below runs whether perform returns or throws, releasing the reference
            // taken by openPrinter.
            PrinterResponse result;
            try {
                result = performer.perform(connector);
                tlog("doOpenPerformClose-done");
            } finally {
                closePrinter(PRID);
            }
            tlog("doOpenPerformClose-out");
            return result;
        } else {
            tlog("doOpenPerformClose-err");
            // A subclass may build its own error response, as getMechStatuses does; otherwise a
            // failure response holding rc and its text is returned.
            PrinterResponse r = performer.onError(rc);
            if (null != r)
                return r;

            r = new PrinterResponse(PRID, false, rc);
            r.errorString = "cannot open printer #" + PRID + "; " + PRN.StatusToString(rc);
            return r;
        }
    }

    /**
     * Null port status gives null; otherwise a success response copies its numeric and string
     * values.
     */
    private static PrinterResponse printerResponseFromPortStatus(int prid, PortStatus portStatus) {
        if (null == portStatus) {
            return null;
        }

        PrinterResponse response = new PrinterResponse(prid, true, 0);
        response.value = portStatus.value;
        response.stringValue = portStatus.stringValue;
        return response;
    }

    /**
     * Every map access normalises through fixPRID so that reads, writes and removals use the same
     * key.
     */
    private PrinterConnector getOpenConnector(int prid) {
        prid = UsbHub.fixPRID(prid);
        return openConnectors.get(prid);
    }

    private void addOpenConnector(int prid, PrinterConnector connector) {
        prid = UsbHub.fixPRID(prid);
        openConnectors.put(prid, connector);
    }

    private void removeOpenConnector(int prid) {
        prid = UsbHub.fixPRID(prid);
        openConnectors.remove(prid);
    }


    /**
     * Static and gated by the shared debugLevel.
     */
    private static void log(String txt) {
        if (debugLevel > 0)
            Log.d("PrinterMgr", txt);
    }

    private static void log2(String txt) {
        if (debugLevel >= 2)
            Log.d("PrinterMgr", txt);
    }

    /**
     * Sends the text to TLog.t whatever the debug level; only the Android log copy is gated.
     */
    private static void tlog(String txt) {
        log(txt);
        TLog.t("PrinterMgr", txt);
    }


}
