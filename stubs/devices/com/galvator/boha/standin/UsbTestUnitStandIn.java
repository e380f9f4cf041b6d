/*
 * Stand-in for the print station's test unit, USB device 0x0613:0x9909 (a device). Polled with
 * the byte 81, it answers 64 bytes whose third holds its buttons, each bit cleared while held:
 * 0x10 INFO, 0x20 CANCEL, 0x40 POWER.
 */
package com.galvator.boha.standin;

public class UsbTestUnitStandIn extends UsbDeviceStandIn {

    public static final int INFO = 0x10, CANCEL = 0x20, POWER = 0x40;
    private static final int RELEASED = INFO | CANCEL | POWER;

    private volatile int buttons = RELEASED;
    private volatile int polls;

    private UsbTestUnitStandIn() {
        super(0x9909, "Test unit", 0);
    }

    public static UsbTestUnitStandIn attach() {
        return plugIn(new UsbTestUnitStandIn());
    }

    public void press(int button) {
        buttons = RELEASED & ~button;
    }

    public void release() {
        buttons = RELEASED;
    }

    /** How often it has been polled. */
    public int polls() {
        return polls;
    }

    @Override
    protected byte[] answer(byte[] data) {
        if (data.length != 1 || data[0] != (byte) 0x81) {
            return null;
        }
        polls++;
        byte[] status = new byte[64];
        status[2] = (byte) buttons;
        return status;
    }
}
