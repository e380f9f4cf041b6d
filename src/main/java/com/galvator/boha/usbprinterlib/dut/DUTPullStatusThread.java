/*
 * Runs in the background and polls the device's status. It opens the channel, then sends a
 * one-byte get-status command on the OUT endpoint and reads the reply on the IN endpoint every
 * PULL_PERIOD ms, until it is interrupted or a transfer fails. The first four bytes of each reply
 * form the status value. Only changes are reported, and they are posted to the main looper, so
 * listener callbacks run on the main thread. When the loop ends, the connection is closed and a
 * stop notice is posted. Open and close both lock the channel's sync object, so a close from the
 * controller cannot interleave with an open.
 */
package com.galvator.boha.usbprinterlib.dut;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.MemUtil;
import com.galvator.boha.usbprinterlib.common.PRN;

import java.lang.ref.WeakReference;

public class DUTPullStatusThread extends Thread {

    /**
     * One poll cycle takes at least 150 ms plus the time of both transfers.
     */
    static final long PULL_PERIOD = 150L;//sleep between pulls
    /**
     * Interruption is checked only between transfers, so a stop request may wait until both the
     * write and the read finish or time out.
     */
    static final int TIMEOUT = 3000;// bulk transfer timeout (ms)
    private final Handler mainHandler;
    private final Context context;
    private final DeviceChannel dc;
    private WeakReference<Listener> listenerRf;

    /**
     * The listener is looked up when each notice is posted, so clearing it before a stop means no
     * stop notice is sent.
     */
    public void setListener(Listener x) {
        listenerRf = (x == null)? null : new WeakReference<>(x);
    }

    public DUTPullStatusThread(Context context, DeviceChannel dc) {
        this.context = context;
        // Callbacks posted through this handler run on the main thread, whatever thread builds
        // this object.
        mainHandler = new Handler(context.getMainLooper());
        this.dc = dc;
        resetStatus();
    }

    @Override
    public void run() {
        log("run-in:");

        resetStatus();

        // The channel comes back even when the open fails. Success shows only as a non-null
        // usbDevConnection, which is why the connection is checked next. A channel that is already
        // open is reused as it is.
        DeviceChannel dutDevConn = openConnection();

        UsbDeviceConnection devCon = (dutDevConn == null)? null : dutDevConn.usbDevConnection;
        if (devCon == null) {
            // On this path nothing is closed and no stop notice is posted.
            log("run-out, no connection, stop");

        } else { // Device connection succeeded

            loopOnConnection(devCon);

            closeConnection();
            postStopStatus();
            log("run-out");

        }
    }

    private void loopOnConnection(UsbDeviceConnection devCon) {
        if (devCon == null) {
            log("run-out, no connection, stop");

        } else { // Device connection succeeded

            int res = 0;
            // eid is used only in log messages.
            for (long eid = 0; !isInterrupted(); eid++) {

                res = pullDutStatus(devCon, eid);
                if (res != 0) {
                    log("err interrupt B ("+eid+")");
                    break;
                }

                if (isInterrupted()) {
                    log("interrupted-2");
                    break;
                }

                try {
                    // An interrupt during sleep throws, and the catch ends the loop just as the
                    // isInterrupted checks do.
                    sleep(PULL_PERIOD);
                } catch (Exception x) {
                    log("break");
                    break;
                }

            }

        }
    }

    // returns 0 (ok) or negative error code
    private int pullDutStatus(UsbDeviceConnection devCon, long eid) {
        if (null == devCon) {
            log("null connection, skip job");
            return PRN.STAT_CANNOT_CONNECT;
        }

        {// write

            try {
                byte[] cmd = {(byte)0x81}; // get status
                // A negative return from bulkTransfer means failure. A non-negative one is the
                // number of bytes sent.
                if (0 > devCon.bulkTransfer(dc.epOut, cmd, cmd.length, TIMEOUT)) {
                    log("err bulk write");
                    return PRN.STAT_CANNOT_WRITE;
                }

            } catch (Exception x) {
                log("wr err: "+x.getMessage());
                return PRN.STAT_CANNOT_WRITE;
            }
        }

        {// read
            try {
                // Up to 64 bytes are read; Buf2Long4 uses the first four, and a shorter reply is
                // skipped.
                byte[] rxData = new byte[64];
                int rd = devCon.bulkTransfer(dc.epIn, rxData, rxData.length, TIMEOUT);
                if (rd < 0) {
                    log("err bulk read");
                    return PRN.STAT_CANNOT_READ;
                }
                // A reply under four bytes still counts as success: the loop goes on and the
                // status does not change.
                postResultStatus(rxData, rd);
                return 0;

            } catch (Exception x) {
                log("rd err: "+x.getMessage());
                return PRN.STAT_CANNOT_READ;
            }

        }

    }


    //==============================================================================================
    private DeviceChannel openConnection() {

        // The lock is held for the whole open sequence, so closeConnection waits until the open
        // has finished.
        synchronized (dc.sync) {
            return openConnection(dc);
        }

    }

    /**
     * Returns the channel it was given. The failure reason is in lastError, and usbDevConnection
     * is set only when every step succeeds.
     */
    private static DeviceChannel openConnection(DeviceChannel channel) {

        if (null == channel || !channel.isValid()) {
            logs("Open: invalid channel");
            channel.lastError = PRN.STAT_WRONG_ARGUMENT;
            return channel;
        }

        // Returns the channel already open, and records STAT_CONN_ALREADY_OPEN as a note rather
        // than an error.
        if (channel.usbDevConnection != null) {// hm.. already open
            logs("Open: conn already open");
            channel.lastError = PRN.STAT_CONN_ALREADY_OPEN;
            return channel;
        }

        if (!channel.usbManager.hasPermission(channel.device)) {
            logs("Open: no permission");
            channel.lastError = PRN.STAT_NO_USB_PERMISSION;
            return channel;
        }

        UsbDeviceConnection con = channel.usbManager.openDevice(channel.device);
        if (null == con) {
            logs("Open: cannot connect");
            channel.lastError = PRN.STAT_CANNOT_OPEN_DEVICE;
            return channel;
        }

        if (channel.device.getConfigurationCount() < 1) {
            logs("zero config");
            // From here on, each failure closes the new connection before returning, so the device
            // is not left open.
            con.close();
            channel.lastError = PRN.STAT_CANNOT_CONFIG_INTERFACE;
            return channel;
        }

        UsbConfiguration usbCfg =  channel.device.getConfiguration(0);
        if (null == usbCfg) {
            logs("no config");
            con.close();
            channel.lastError = PRN.STAT_CANNOT_CONFIG_INTERFACE;
            return channel;
        }

        boolean ok = con.setConfiguration(usbCfg);
        if (!ok) {
            logs("cannot set config");
            con.close();
            channel.lastError = PRN.STAT_CANNOT_CONFIG_INTERFACE;
            return channel;
        }

        // With force set to true, Android detaches a kernel driver from the interface if that is
        // needed to claim it.
        ok = con.claimInterface(channel.usbInterface, true);
        if (!ok) {
            logs("Open: if not claimed");
            con.close();
            channel.lastError = PRN.STAT_CANNOT_CLAIM_INTERFACE;
            return channel;
        }

        channel.usbDevConnection = con;

        return channel;
    }

    public void closeConnection() {
        closeConnection(dc);
    }

    /**
     * Calling it twice does no harm: the second call finds the connection null and does nothing.
     * If releasing the interface fails, the connection is still closed.
     */
    public static void closeConnection(DeviceChannel dc) {

        if (null == dc) {
            logs("closeConnection: null channel, skip");
            return;
        }

        synchronized (dc.sync) {// we have to get access, wait...

            if (dc.usbDevConnection != null) {
                boolean ok;

                ok = dc.usbDevConnection.releaseInterface(dc.usbInterface);
                if (!ok) {
                    logs("closeConnection: cannot release if");
                }

                dc.usbDevConnection.close(); // it does not return anything
                dc.usbDevConnection = null;

            }
        }
    }


    private void postResultStatus(byte[] rxData, int rd) {
        if (rd < 4) // too short to hold a status
            return;

        long newValue = MemUtil.Buf2Long4(rxData);
        setLastStatus(newValue);

    }



    /**
     * Called in the constructor and again at the start of run, so the first nonzero status is
     * always reported as a change from 0, and a first status of 0 is never reported.
     */
    private void resetStatus() {
        lastStatus = 0;
    }
    private long lastStatus;
    private void setLastStatus(final long newVal) {
        // The old and new values are copied into finals, so the posted callback gets this read's
        // pair even if later polls change lastStatus before it runs.
        final long oldVal = lastStatus;
        if (oldVal == newVal) return;

        lastStatus = newVal;
        final Listener listener = (listenerRf == null)? null : listenerRf.get();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.statusDidUpdate(DUTPullStatusThread.this, oldVal, newVal);
                }
            });
        }
    }

    private void postStopStatus() {
        final Listener listener = (listenerRf == null)? null : listenerRf.get();
        if (listener != null) {
            //noinspection ResultOfMethodCallIgnored
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.statusDidStop(DUTPullStatusThread.this);
                }
            });
        } else {
            log("postStopStatus: no listener");
        }
    }


    private void log(String s) {
        // The tag includes the thread name given by the controller, such as t3.
        Log.d("DUTThread." + getName(), s);
    }
    private static void logs(String s) {
        Log.d("DUTThread", s);
    }

    //==============================================================================================

    public void turnPrinterOff() {
    }

    /**
     * Both methods are called on the main thread, through the handler.
     */
    public interface Listener {
        void statusDidUpdate(DUTPullStatusThread sender, long oldValue, long newValue);
        void statusDidStop(DUTPullStatusThread sender);
    }
}
