/*
 * Stand-in for USB devices of vendor 0x0613 (devices): the printers 0x9000, 0x9800 and 0x9900.
 * attach() plugs one in through Robolectric's ShadowUsbManager, with permission granted; it then
 * answers the printers' byte protocol (PrinterProtocol) over ShadowUsbStandInConnection and keeps
 * every byte it was sent that is not a query, so a run can read the printed lines back; and it
 * answers the USB printer class control requests: GET_DEVICE_ID, GET_PORT_STATUS (0x18 ready, bit 0x20
 * paper out), SOFT_RESET, and the vendor request 0xC1/0x06/0x4300 for the firmware version.
 */
package com.galvator.boha.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

public class UsbDeviceStandIn {

    public static final int VENDOR = 0x0613;
    private static final Map<String, UsbDeviceStandIn> attached = new ConcurrentHashMap<>();
    private static int nextAddress = 1;

    public final UsbDevice device;
    private final int mechs;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private byte[] reply;
    private boolean paperOut;
    private boolean busy;
    private final byte[] firmwareVersion = {7, 4};

    protected UsbDeviceStandIn(int productId, String productName, int mechs) {
        this.mechs = mechs;
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "stand-in", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "stand-in", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        final String serial = "SI" + nextAddress;
        device = new UsbDevice.Builder("/dev/bus/usb/001/" + String.format("%03d", nextAddress++), VENDOR, productId,
                0, 0, 0, "Stand-in", productName, "1.0", new UsbConfiguration[]{configuration}, serial,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    /** Plugs a printer in: 0x9000 (one mech), 0x9800 or 0x9900 (two mechs). */
    public static UsbDeviceStandIn attach(int productId) {
        return plugIn(new UsbDeviceStandIn(productId, String.format("Printer %04X", productId), productId == 0x9000 ? 1 : 2));
    }

    protected static <T extends UsbDeviceStandIn> T plugIn(T standIn) {
        attached.put(standIn.device.getDeviceName(), standIn);
        shadowOf(usbManager()).addOrUpdateUsbDevice(standIn.device, true);
        return standIn;
    }

    public void detach() {
        shadowOf(usbManager()).removeUsbDevice(device);
        attached.remove(device.getDeviceName());
    }

    /** Unplugs every stand-in, as between two runs. */
    public static void detachAll() {
        for (UsbDeviceStandIn standIn : new ArrayList<>(attached.values())) {
            standIn.detach();
        }
    }

    static UsbDeviceStandIn forDevice(UsbDevice device) {
        return device == null ? null : attached.get(device.getDeviceName());
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    public synchronized void setPaperOut(boolean paperOut) {
        this.paperOut = paperOut;
    }

    /** A busy device takes no data: a bulk OUT transfer waits for it, as long as its timeout allows. */
    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
        notifyAll();
    }

    private int statusByte() {
        return paperOut ? 0x38 : 0x18;
    }

    // ------------------------------ the wire ------------------------------

    /** A command's reply replaces any reply not yet read. */
    synchronized int write(byte[] buffer, int offset, int length, int timeout) {
        if (!waitWhile(() -> busy, timeout)) {
            return -1;
        }
        byte[] data = Arrays.copyOfRange(buffer, offset, offset + length);
        reply = answer(data);
        if (!PrinterProtocol.isQuery(data)) {
            received.write(data, 0, data.length);
        }
        notifyAll();
        return length;
    }

    /** The reply to a command, or null where the command has none. */
    protected byte[] answer(byte[] data) {
        return PrinterProtocol.answer(data, mechs, statusByte());
    }

    /** Waits up to the timeout for a reply, as a bulk IN transfer does; -1 when none comes. */
    synchronized int read(byte[] buffer, int offset, int length, int timeout) {
        if (!waitWhile(() -> reply == null, timeout)) {
            return -1;
        }
        int count = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, offset, count);
        reply = null;
        return count;
    }

    /** Waits, holding this device's lock, until the condition no longer holds; false at the timeout. */
    private boolean waitWhile(BooleanSupplier condition, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (condition.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    synchronized int control(int requestType, int request, int value, byte[] buffer, int length) {
        if (requestType == 0xA1 && request == 1 && length >= 1) {
            buffer[0] = (byte) statusByte();
            return 1;
        }
        if (requestType == 0xA1 && request == 0) {
            byte[] id = ("MFG:Stand-in;MDL:" + device.getProductName() + ";").getBytes(StandardCharsets.US_ASCII);
            int count = Math.min(length, id.length + 2);
            byte[] data = new byte[id.length + 2];
            data[0] = (byte) (data.length >> 8);
            data[1] = (byte) data.length;
            System.arraycopy(id, 0, data, 2, id.length);
            System.arraycopy(data, 0, buffer, 0, count);
            return count;
        }
        if (requestType == 0x21 && request == 2) {
            return 0;
        }
        if (requestType == 0xC1 && request == 0x06 && value == 0x4300) {
            int count = Math.min(length, firmwareVersion.length);
            System.arraycopy(firmwareVersion, 0, buffer, 0, count);
            return count;
        }
        return -1;
    }

    // ------------------------------ what it was sent ------------------------------

    /** Every byte sent to it but the status and firmware queries. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** The raster lines printed, the pixel bits alone. */
    public synchronized List<byte[]> rasterLines() {
        return PrinterProtocol.rasterLines(received.toByteArray());
    }
}
