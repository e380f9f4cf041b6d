/*
 * Keeps a status-polling thread running against the device that the hub finds, and turns attach,
 * detach and polled status bits into listener callbacks. startStatusUpdate finds the device,
 * checks permission, takes interface 0 and its in and out endpoints, wraps them in a DeviceChannel
 * and starts a DUTPullStatusThread on it. When that thread reports that it has stopped, the
 * controller closes the channel and tries to start polling again at once. Status changes arrive on
 * the main thread and are decoded from byte 2 of the status into button codes. The listener is
 * held only weakly, so the caller must keep its own reference.
 */
package com.galvator.boha.usbprinterlib.dut;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.MemUtil;
import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.usbprint.UsbHubDut;

import java.lang.ref.WeakReference;

public class DUTController implements UsbHubDut.AttachListener, DUTPullStatusThread.Listener {
    /**
     * Bit values sent to the listener with ButtonPressed.
     */
    public static final int BTN_CODE_INFO = 0x10;
    public static final int BTN_CODE_CANCEL = 0x20;
    public static final int BTN_CODE_PWR = 0x40;
    private final Context context;
    private final UsbHubDut usbHub;
    private final UsbManager usbManager;
    /**
     * Set to a PRN status code when createDeviceChannel fails, and reset to 0 at the start of each
     * startStatusUpdate.
     */
    private int lastError = 0;
    /**
     * Incremented for each new thread, so threads are named t1, t2 and so on, and their log tags
     * can be told apart.
     */
    private int threadId = 0;
    private WeakReference<Listener> listenerRf;
    private DUTPullStatusThread dutThread;
    private DeviceChannel dutDeviceChannel;


    //==============================================================================================
    public static enum StatusCommand{
        Attached,
        Detached,
        Stopped,
        ButtonPressed
    }
    public interface Listener {
        void onStatusChange(StatusCommand statusCommand, int buttonCode);
    }

    //==============================================================================================
    public DUTController(Context context, UsbHubDut usbHub) {
        this.context = context;
        this.usbHub = usbHub;
        // From here on the hub calls dutAttached and dutDetached on this controller.
        this.usbHub.setAttachListener(this);
        this.usbManager = (UsbManager) context.getSystemService(android.content.Context.USB_SERVICE);
    }

    public void setListener(Listener x) {
        // Passing null removes the listener.
        listenerRf = (x == null)? null : new WeakReference<>(x);
    }

    /**
     * The old thread is stopped and its channel closed before a new channel is made, so the
     * interface is released before it is claimed again. If no channel can be made, no thread is
     * started, isStatusUpdating returns false and lastError holds the reason.
     */
    public void startStatusUpdate() {

        lastError = 0;
        stopStatusUpdate();

        if (dutDeviceChannel != null) {
            DUTPullStatusThread.closeConnection(dutDeviceChannel);
            dutDeviceChannel = null;
        }

        dutDeviceChannel = createDeviceChannel();
        if (null == dutDeviceChannel) {
            log("cannot create channel");

        } else {
            dutThread = new DUTPullStatusThread(context, dutDeviceChannel);
            dutThread.setListener(this);
            dutThread.setName("t" + (++threadId));

            dutThread.start();
        }

    }

    /**
     * The thread's listener is cleared before the interrupt, so its stop notice is not delivered
     * and statusDidStop does not restart polling. The thread closes its own connection when its
     * loop ends.
     */
    public void stopStatusUpdate() {

        if (null != dutThread) {
            dutThread.setListener(null);
            dutThread.interrupt();
            dutThread = null;
        }
    }

    /**
     * Needs a running poll thread. Without one it only logs.
     */
    public void turnPrinterOff() {


        if (null == dutThread) {
            log("cannot power off, no thread");

        } else {

            dutThread.turnPrinterOff();

        }

    }

    /**
     * Each failed check records its PRN code in lastError and returns null. The permission request
     * gets an answer later, so this attempt fails and a later start can succeed.
     */
    private DeviceChannel createDeviceChannel() {

        UsbDevice DUT = usbHub.findDutDevice();
        if (null == DUT) {
            log("no dut found");
            lastError = PRN.STAT_NO_DEVICE;
            return null;
        }

        if (!usbManager.hasPermission(DUT)) {
            log("no permission, try to get");
            usbHub.requestUsbPermission(DUT);
            lastError = PRN.STAT_NO_USB_PERMISSION;
            return null;
        }

        if (0 >= DUT.getInterfaceCount()) {
            log("no interface");
            lastError = PRN.STAT_WRONG_INTERFACE_NUMBER;
            return null;
        }

        UsbInterface usbInterface = DUT.getInterface(0);
        if (null == usbInterface) {
            log("no interface 0");
            lastError = PRN.STAT_WRONG_INTERFACE_NUMBER;
            return null;
        }

        UsbEndpoint epIn = null, epOut = null;
        // If the interface has several endpoints in the same direction, the last one found is
        // used.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            @SuppressWarnings("unused") int addr = ep.getAddress();
            int dir = ep.getDirection();
            if (UsbConstants.USB_DIR_IN == dir) {
                epIn = ep;
            } else if (UsbConstants.USB_DIR_OUT == dir){
                epOut = ep;
            }
        }

        DeviceChannel cr = new DeviceChannel(usbManager, DUT, usbInterface, epIn, epOut);
        // Fails when either endpoint is missing, for example on an interface that has only an IN
        // endpoint.
        if (!cr.isValid()) {
            lastError = PRN.STAT_CANNOT_GET_ENDPOINTS;
            return null;
        }

        return cr;
    }



    @Override
    public void statusDidStop(final DUTPullStatusThread sender) {
        log("statusDidStop");
        // A stop posted by a thread that a newer one has replaced leaves the newer one running.
        if (dutThread != null && sender != dutThread)
            return;

        // Runs on the main thread. Polling is restarted before Stopped is sent, so the listener
        // can already see isStatusUpdating true. If the device is gone, the restart only sets
        // lastError and starts no thread.
        dutThread = null;
        DUTPullStatusThread.closeConnection(dutDeviceChannel);// make sure we really released the DUT
        dutDeviceChannel = null;

        // restart DUT
        startStatusUpdate();

        final Listener listener = (listenerRf == null)? null : listenerRf.get();
        if (listener != null) listener.onStatusChange(StatusCommand.Stopped, 0);

    }

    @Override
    public void statusDidUpdate(final DUTPullStatusThread sender, final long oldStatus, final long newStatus) {

        // Only byte 2 of the four is checked. The order of the checks sets priority: power, then
        // cancel, then no event, then info.
        byte[] sta = MemUtil.Long2Buf4(newStatus);

        int code = BTN_CODE_INFO;


        // For example, byte 2 = 0x60 passes the first two checks and, with 0x10 clear, reports
        // BTN_CODE_INFO. 0x70 reports nothing, and 0x20 reports BTN_CODE_PWR.
        if (0 == (sta[2] & ((byte)0x40))) {
            // en1 0 - device off
            if (dutThread!=null) {
                dutThread.turnPrinterOff();
            }
            code = BTN_CODE_PWR;

        } else if (0 == (sta[2] & ((byte)0x20))) {
            // en0 0 - cancel
            code = BTN_CODE_CANCEL;

        } else if (0 != (sta[2] & ((byte)0x10))) {

            // info 1 - nothing
            code = 0;
        }

        final Listener listener = (listenerRf == null)? null : listenerRf.get();
        // Code 0 means the info bit is set with both enable bits set, and no callback is made.
        if (code != 0 && listener != null) listener.onStatusChange(StatusCommand.ButtonPressed, code);
    }

    @Override
    public void dutAttached(final UsbDevice dut) {
        log("dut_Attached");
        // Polling starts before the listener hears Attached.
        startStatusUpdate();
        final Listener listener = (listenerRf == null)? null : listenerRf.get();
        if (listener != null) listener.onStatusChange(StatusCommand.Attached, 0);

    }

    @Override
    public void dutDetached(final UsbDevice dut) {
        // Polling is not stopped here. The poll thread ends by itself when a transfer fails.
        log("dut_Detached");
        final Listener listener = (listenerRf == null)? null : listenerRf.get();
        if (listener != null) listener.onStatusChange(StatusCommand.Detached, 0);
    }

    public boolean isStatusUpdating() {
        return dutThread != null;
    }

    private static void log(String s) {
        Log.d("DUTController",s);
    }
}
