/*
 * Runs one job against a network printer over a plain TCP socket and records its progress as bit
 * flags in one status word. A caller gets a runner from create and calls runOnAddress once. That
 * call can first send a status request on its own connection and stop early if the printer is
 * missing or not ready. It then connects, writes the job's data, optionally reads a reply, and
 * finishes the job. Two Timer watchdogs and cancel, running on other threads, share the current
 * socket through _socket and close it to break a blocked write or read. Each flag is only ever
 * OR-ed in, so the word keeps the whole history of the run.
 */
package com.galvator.boha.usbprinterlib.wireless.managers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.debug.ZLog;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrinterDriver;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.wireless.interaface.IJobExecutable;
import com.galvator.boha.usbprinterlib.wireless.job.PDataJob_PSStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WirelessJobRunner {
    /**
     * Single-bit progress and error flags OR-ed into bsStatus; BS_ERR_IO (0x0200) sits between the
     * connect-error bits by value, and BS_NONE is the empty word.
     */
    public static final short BS_STARTED = 0x0001;
    public static final short BS_CONNECT_OK = 0x0002;
    public static final short BS_CONNECT_ERR = 0x0004;
    public static final short BS_WRITE_STARTED = 0x0008;
    public static final short BS_WRITE_OK = 0x0010;
    public static final short BS_WRITE_ERR = 0x0020;
    public static final short BS_READ_STARTED = 0x0040;
    public static final short BS_READ_OK = 0x0080;
    public static final short BS_READ_ERR = 0x0100;
    public static final short BS_CONNECT_ERR2 = 0x0400;
    public static final short BS_ERR_IO = 0x0200;
    public static final short BS_STATUS_ERR = 0x0800;
    public static final short BS_ENDED = 0x4000;
    public static final short BS_NONE = 0x0000;

    /**
     * JobDone is returned once connect and write succeed; PrinterOffline covers every exception
     * caught around the connection; NoPrinter and PrinterNotReady come only from the status probe.
     */
    public enum RunResult {JobDone, PrinterOffline, PrinterNotReady, NoPrinter};

    /**
     * Wall-clock creation time in milliseconds, the base for getRunTime.
     */
    final long timestamp;
    /**
     * The socket in use, published so cancel and the watchdog threads can close it; it is nulled
     * whenever a connection ends.
     */
    private Socket _socket = null;
    /**
     * Volatile so readers on other threads see the latest flags; it starts as BS_NONE.
     */
    private volatile short bsStatus = 0;
    final IJobExecutable job;
    /**
     * Stays -1 until _doWrite runs, so debugDescription shows -1 for a runner that never wrote.
     */
    private int repeated = -1;
    private final Context context;
    private final IPrinterDriver printerDriver = new PrinterDriver();
    private Timer watchdogWrite = null;
    private Timer watchdogRead = null;
    /**
     * Milliseconds used by both the probe connect and the job connect; the write and read limits
     * are enforced by watchdog timers rather than socket options.
     */
    private int ConnectionTimeout = 1000 * 5; //5s
    private long WriteTimeout = 1000 * 20; //20s
    private long ReadTimeout = 1000 * 5; //5s
    private boolean shouldDeleteTmpFile = true;

    private WirelessJobRunner(Context context, IJobExecutable job) {
        this.context = context;
        this.job = job;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Returns null instead of throwing when an argument is missing, logging every missing one,
     * e.g. "Create error: <null context> <null job>".
     */
    public static WirelessJobRunner create(Context context, IJobExecutable job) {
        ArrayList<String> errors = new ArrayList<>();
        if (context == null)  errors.add("<null context>");
        if (job == null)  errors.add("<null job>");
        if (errors.size() > 0) {
            log("Create error: " + TextUtils.join(" ", errors));
            return null;
        }
        return new WirelessJobRunner(context, job);
    }

    /**
     * Seconds since construction as a float, e.g. 2500 ms elapsed gives 2.5.
     */
    public float getRunTime() {
        long now = System.currentTimeMillis();
        return (now - timestamp) / 1000f;
    }

    public boolean isSuccessWrite() {
        return (bsStatus & BS_WRITE_OK) != 0;
    }
    public boolean isSuccessRead() {
        return (bsStatus & BS_READ_OK) != 0;
    }

    public boolean isEnded() {
        return (bsStatus & BS_ENDED) != 0;
    }

    public int getJobId() {
        return job.getJobId();
    }

    public IJobExecutable getJob() {
        return job;
    }

    /**
     * The job is told first, then the socket is closed, so a thread blocked on it gets a
     * SocketException and runOnAddress ends through its catch and finally blocks.
     */
    public void cancel() {
        job.cancel(); //signal other tread/s to cancel
        final Socket socket = _socket;
        if (socket != null) {
            try {
                socket.close(); //force hard, smart
                _socket = null;
            } catch (Exception e) {  }
        }
    }

    public short getJobStatus() {
        return bsStatus;
    }
    /**
     * Decodes the flags in a fixed order; write and read show + or - for success or error, e.g.
     * 0x401B (started, connect ok, write started, write ok, ended) gives
     * "[started|conn+|wr+|ended]".
     */
    public String getJobStatusString() {
        if (bsStatus == 0) {
            return "[none]";
        }
        ArrayList<String> msgs = new ArrayList<>(10);
        short st = bsStatus;
        if ((st & BS_STARTED) != 0) msgs.add("started");
        if ((st & BS_CONNECT_OK) != 0) msgs.add("conn+");
        if ((st & BS_CONNECT_ERR) != 0) msgs.add("conn-");
        if ((st & BS_CONNECT_ERR2) != 0) msgs.add("conn2-");
        if ((st & BS_WRITE_STARTED) != 0) msgs.add("wr"+ w(st, BS_WRITE_OK, "+", "")  + w(st, BS_WRITE_ERR, "-", ""));
        if ((st & BS_READ_STARTED) != 0) msgs.add("rd"+ w(st, BS_READ_OK, "+", "") + w(st, BS_READ_ERR, "-", ""));
        if ((st & BS_ERR_IO) != 0) msgs.add("io_err");
        if ((st & BS_ENDED) != 0) msgs.add("ended");
        return "["+ TextUtils.join("|", msgs) + "]";
    }

    /**
     * Picks one of two strings depending on whether thisFlag is set in status.
     */
    private String w(short status, short thisFlag, String wThis, String withOutThis) {
        return ((status & thisFlag) != 0) ? wThis : withOutThis;
    }


    /**
     * Flags are only added, never cleared, so a run's word can hold both an error bit and a later
     * ended bit.
     */
    private void setBStatus(short mask) {
        bsStatus |= mask;
    }

    ////=================================
    /// TCP/IP WRITE
    ///////////////////////////////////
    private void onWatchdogFired(Timer sender) {
        // Runs on the timer's own thread; cancelling it ends that thread, and the error bit is set
        // before the socket is closed so the run's status already shows the timeout when the
        // blocked call fails.
        sender.cancel();

        if (sender == watchdogRead) {
            watchdogRead = null;
            setBStatus(BS_READ_ERR);
        }
        if (sender == watchdogWrite) {
            watchdogWrite = null;
            setBStatus(BS_WRITE_ERR);
        }
        final Socket socket = _socket;
        if (socket != null) {
            try {
                socket.close(); //force hard, smart
            } catch (Exception e) {  }
            finally {
                _socket = null;
            }
        }
    }
    /**
     * Each watchdog is a new Timer with its own thread firing once after delayMs; passing the
     * timer itself lets onWatchdogFired tell read from write.
     */
    private Timer startWatchdog(long delayMs) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onWatchdogFired(timer);
            }
        }, delayMs);
        return timer;
    }
    private void startWriteWatchdog() {
        watchdogWrite  = startWatchdog(WriteTimeout);
    }
    private void startReadWatchdog() {
        watchdogRead  = startWatchdog(ReadTimeout);
    }

    /**
     * Reads the field once into a local so a watchdog firing concurrently and nulling the field
     * cannot cause a null dereference here.
     */
    private void finishWriteWatchdog() {
        final Timer watchdogWrite = this.watchdogWrite;
        if (watchdogWrite != null) {
            watchdogWrite.cancel();
            this.watchdogWrite = null;
        }
    }
    private void finishReadWatchdog() {
        final Timer watchdogRead = this.watchdogRead;
        if (watchdogRead != null) {
            watchdogRead.cancel();
            this.watchdogRead = null;
        }
    }



    public RunResult runOnAddress(InetSocketAddress address) {
        // BS_STARTED is set before anything else so isEnded and the status string reflect a run in
        // progress even while the probe is running.
        setBStatus(BS_STARTED);
        job.onJobStarted();
        ZLog.job(job, "runner start");

        //check printer status
        if (job.shouldCheckStatus()) {
            ZLog.job(job, "runner chk status");
            // The probe opens and closes its own socket; its errors also set STAT_CANNOT_CONNECT
            // and status bits on this runner's job.
            // A job for any printer (a negative id) checks the endpoint it was given, or its
            // first mech.
            final int prid = job.getPRID() < 0 ? Math.max(job.getEndpointId(), 0) : job.getPRID();
            // The probe uses its own connection and finishes before the job socket is opened, so
            // the two never overlap on _socket.
            PDataJob_PSStatus status = _doRequestStatus(prid, address);
            PrinterMechStatus mechStatus = status.getMechStatus(prid);
            boolean noPrinter = false;
            // A status that is not valid leaves noPrinter false and falls through to the readiness
            // test, where it gives PrinterNotReady rather than NoPrinter.
            if (status != null && status.isValid()) {
                //check printer present

                if (mechStatus != null) {
                    // Both NoPrinter and NoPermission states count as an absent printer; a missing
                    // mech status for this id also does.
                    noPrinter = PrinterMechStatus.State.NoPrinter == mechStatus.state;
                    noPrinter = PrinterMechStatus.State.NoPermission == mechStatus.state || noPrinter;
                } else {
                    noPrinter = true; //cannot read status
                }
            }
            if (noPrinter) {
                // BS_ENDED is set on this early return too, so isEnded is true on each return path
                // of runOnAddress.
                log("jb"+ job.getJobId() +" no printer, "+ status.getErrorString());
                setBStatus(BS_STATUS_ERR);
                setBStatus(BS_ENDED);
                return RunResult.NoPrinter;
            }

            // The mechStatus null check comes first so the short-circuit keeps the next line from
            // dereferencing null.
            boolean okStat = status.isValid() && mechStatus != null;
            // mech status 24 means the printer is ready
            okStat = okStat && (24 == mechStatus.status);

            ZLog.job(job, "runner got status ready:"+ okStat);
            if (!okStat) {
                log("jb"+ job.getJobId() +" not ready, "+ status.getErrorString());
                setBStatus(BS_STATUS_ERR);
                setBStatus(BS_ENDED);
                return RunResult.PrinterNotReady;
            } else {
                log("jb"+ job.getJobId() +" status OK");
            }

        }

        RunResult result = null;
        Socket socket = null;
        // The loop body runs once and always breaks; it exists only to frame the try/finally.
        do {
            try {
                ZLog.job(job, "runner connect");

                socket = new Socket();
                // Blocks for at most ConnectionTimeout; a timeout here lands in the
                // SocketTimeoutException branch and sets BS_CONNECT_ERR.
                socket.connect(address, ConnectionTimeout);
                _socket = socket;
                setBStatus(BS_CONNECT_OK);
                job.onJobConnected();

                // The write watchdog is armed before the flag and the write, so a stalled write is
                // closed after WriteTimeout and the failure surfaces as an exception from
                // _doWrite.
                startWriteWatchdog();
                setBStatus(BS_WRITE_STARTED);
                ZLog.job(job, "runner write-in");

                _doWrite(socket);

                ZLog.job(job, "runner write-out");
                setBStatus(BS_WRITE_OK);
                finishWriteWatchdog();

                if (job.shouldReadResponse()) {
                    startReadWatchdog();
                    setBStatus(BS_READ_STARTED);
                    ZLog.job(job, "runner read-in");

                    InputStream is = socket.getInputStream();
                    // The job parses the reply itself using printerDriver; a reply that never
                    // arrives is cut off by the read watchdog after ReadTimeout.
                    job.readStream(printerDriver, is);

                    ZLog.job(job, "runner read-out");
                    setBStatus(BS_READ_OK);
                    finishReadWatchdog();
                }

                result = RunResult.JobDone;

                // A non-negative error code left by the job after reading means success; a
                // negative one still finishes the job but through done.
                if (job.getErrorCode() >= 0) {
                    job.doneSuccess();
                } else {
                    job.done();
                }
            } catch (SocketTimeoutException ste) {
                log("1. cannot connect socket, timeout ex\n"+ ste);
                result = RunResult.PrinterOffline;
                job.setErrorCode(PRN.STAT_CANNOT_CONNECT);
                setBStatus(BS_CONNECT_ERR);
            } catch (ConnectException cee) {
                log("1. cannot connect socket ex\n"+ cee);
                result = RunResult.PrinterOffline;
                job.setErrorCode(PRN.STAT_CANNOT_CONNECT);
                setBStatus(BS_CONNECT_ERR2);
            } catch (SocketException se) {
                log("1. socket disconnected, stop\n"+ se);
                result = RunResult.PrinterOffline;
                job.setErrorCode(PRN.STAT_CANNOT_CONNECT);
                setBStatus(BS_CONNECT_ERR2);

            } catch (Exception ex) {
                log("1. break socket, stop\n"+ ex);
                result = RunResult.PrinterOffline;
                job.setErrorCode(PRN.STAT_CANNOT_CONNECT);
                setBStatus(BS_ERR_IO);
            } finally {
                // Both watchdogs are stopped on every path so no timer thread later closes a
                // socket belonging to nothing or sets a stale error bit.
                finishReadWatchdog();
                finishWriteWatchdog();
                _socket = null;
                if (socket != null) {
                    try {
                        log("close socket: " + socket);
                        socket.close();
                    } catch (Exception e) {
                    }
                }
                setBStatus(BS_ENDED);
            }
            break;
        } while (true);

        // Every branch above assigns result, so this only guards against a path that leaves it
        // null.
        if (result == null) {
            result = RunResult.PrinterOffline; //just in case
        }
        ZLog.job(job, "runner end (runResult:"+ result +", stat: "+ String.format("%04x", bsStatus) +")");
        return result;
    }


    /**
     * Sends the status request for prid and reads the reply into a fresh PDataJob_PSStatus. Errors
     * are not thrown: they are logged, recorded on this runner's job and flags, and the object is
     * returned without doneSuccess. Its _socket assignment lets cancel and the watchdogs close the
     * probe connection too.
     */
    private PDataJob_PSStatus _doRequestStatus(int prid, InetSocketAddress address) {
        PDataJob_PSStatus result = new PDataJob_PSStatus(prid);

        Socket socket = null;
        do {
            try {
                socket = new Socket();
                socket.connect(address, ConnectionTimeout);
                _socket = socket;
                startWriteWatchdog();

                OutputStream os = socket.getOutputStream();
                result.streamData(printerDriver, os);
                // Flushing before arming the read watchdog makes sure the request has left before
                // the reply is awaited.
                os.flush();
                finishWriteWatchdog();

                startReadWatchdog();
                InputStream is = socket.getInputStream();
                result.readStream(printerDriver, is);

                finishReadWatchdog();
                result.doneSuccess();
            } catch (SocketTimeoutException ste) {
                log("2. cannot connect socket, timeout ex\n"+ ste);
                job.setErrorCode(PRN.STAT_CANNOT_CONNECT);
                setBStatus( BS_CONNECT_ERR);
            } catch (ConnectException cee) {
                log("2. cannot connect socket ex\n"+ cee);
                job.setErrorCode(PRN.STAT_CANNOT_CONNECT);
                setBStatus( BS_CONNECT_ERR2);
            } catch (SocketException se) {
                log("2. socket disconnected, stop\n"+ se);
                job.setErrorCode(PRN.STAT_CANNOT_CONNECT);
                setBStatus( BS_CONNECT_ERR2);
            } catch (Exception exs) {
                log("2. break socket, stop\n"+ exs);
                job.setErrorCode(PRN.STAT_CANNOT_CONNECT);
                setBStatus( BS_ERR_IO);
            } finally {
                finishWriteWatchdog();
                finishReadWatchdog();
                _socket = null;
                if (socket != null) {
                    try {
                        log("close socket: " + socket);
                        socket.close();
                    } catch (Exception e) {
                    }
                }

            }
            break;
        } while (true);

        return result;
    }


    /**
     * Writes the job's data to the socket and rethrows any failure only after cleanup, so
     * runOnAddress's catch blocks classify it.
     */
    private  void _doWrite(Socket socket) throws Exception  {
        Exception failure = null;
        File tmpFile = null;
        do {
            repeated = 0;
            try {
                OutputStream os = socket.getOutputStream();
                final IJobExecutable job = this.job;
                // With a positive repeat count the data is first spooled to a temp file in the app
                // cache directory, e.g. job id 7 gives a name starting "p007_" and ending ".prn".
                // The file is then copied to the socket in 1024-byte chunks, and the log shows
                // bytes produced against bytes sent.
                if (job.getRepeatCount() > 0) {
                    int written = 0;
                    final File cacheDir = context.getCacheDir();
                    tmpFile = File.createTempFile(String.format("p%03d_", job.getJobId()), ".prn", cacheDir);
                    // The file stream is closed before the file is reopened for reading, so all
                    // produced bytes are on disk before the copy starts.
                    final FileOutputStream fos = new FileOutputStream(tmpFile);
                    try {
                        written = job.streamData(printerDriver, fos);
                    } finally {
                        fos.close();
                    }
                    final FileInputStream fis = new FileInputStream(tmpFile);
                    byte[] buff = new byte[1024];
                    int len = 0;
                    int sum_len = 0;
                    try {
                        while ((len = fis.read(buff)) > 0) {
                            os.write(buff, 0, len);
                            sum_len += len;
                        }
                    } finally {
                        fis.close();
                    }
                    os.flush();
                    repeated++;
                    log("WROTE data ["+ written +">"+ sum_len +"] ("+ repeated +")" + job.debugDescription());
                } else {
                    // Without a repeat count the job streams straight into the socket and the
                    // produced count is logged on both sides.
                    int written = job.streamData(printerDriver, os);
                    os.flush();
                    repeated = 1;
                    log("WROTE data [" + written + ">" + written + "] (" + repeated + ")" + job.debugDescription());
                }


            } catch (Exception ex) {
                failure = ex;
            } finally {
                // The driver is released and the temp file removed whether or not the write
                // failed, before the saved exception is rethrown.
                printerDriver.release();
                if (shouldDeleteTmpFile && tmpFile != null) {
                    tmpFile.delete();
                }
            }
            break;
        } while (true);

        if (failure != null) {
            throw failure;
        }

    }

    /**
     * Combines job id, decoded flags, write count and run time in seconds with two decimals into
     * one log line.
     */
    public String debugDescription() {
        return "WirelessJobRunner{id:" + job.getJobId() +
                ": " + getJobStatusString() +
                " repeat:" + repeated +
                " tm:" + String.format("%2.2f", getRunTime()) +
                "}";
    }

    /**
     * Every message goes to Android's debug log under the class name tag.
     */
    private static void log(String msg) {
        Log.d("WirelessJobRunner", msg);
    }
}
