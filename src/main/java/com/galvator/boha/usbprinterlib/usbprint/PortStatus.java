/*
 * Turns the outcome of a printer status query, a return code plus one raw status byte, into a mask
 * of PORT_STATUS_ flags and a readable string. The factories choose which path decodeStatus takes.
 * success passes a real status byte with return code 0, and error passes a failing code with
 * status 0. isSuccess tells which path ran. isReady tests the same 0x08 bit that decodeStatus uses
 * to set ERROR.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.galvator.boha.usbprinterlib.common.PRN;

import java.util.ArrayList;

public final class PortStatus {
    public static final int PORT_STATUS_OK = 0;
    public static final int PORT_STATUS_PAPER_OUT = (1 << 0);
    public static final int PORT_STATUS_COVER_OPEN = (1 << 1);
    public static final int PORT_STATUS_WRONG_CODE = (1 << 2);
    public static final int PORT_STATUS_BUSY = (1 << 4);
    public static final int PORT_STATUS_ERROR = (1 << 5);

    public static final int PORT_STATUS_UNAVAILABLE = (1 << 7);
    public static final int PORT_STATUS_NO_PRINTER = (1 << 7) | 1;

    public final int returnCode;
    public final int status;
    public int value;
    public String stringValue;

    private PortStatus(int returnCode, byte status) {
        this.returnCode = returnCode;
        // The byte is sign-extended into the int, so 0xA8 is stored as -88. The bit tests still
        // see the low bits, and the formatted output masks with 0xff.
        this.status = status;
        decodeStatus();
    }

    public static PortStatus success(byte status) {
        return new PortStatus(0, status);
    }

    public static PortStatus success() {
        // 0x18 has the 0x08 bit set and 0x20 clear, so it decodes to value 0 and the string "[18h]
        // OK".
        return new PortStatus(0, (byte) 0x18);
    }

    public static PortStatus error(int returnCode) {
        return new PortStatus(returnCode, (byte) 0);
    }


    void decodeStatus() {
        if (returnCode == 0) {
            // valid status code
            value = 0;
            // Only ERROR and PAPER_OUT come from the byte. Example: status 0x20 lacks 0x08 and has
            // 0x20, so value becomes 0x21 and the text "[20h] ERROR | PAPER_OUT".
            if ((status & 0x08) == 0) value |= PORT_STATUS_ERROR;
            if ((status & 0x20) != 0) value |= PORT_STATUS_PAPER_OUT;
            stringValue = String.format("[%02Xh] ", status & 0xff) + formatPortStatusToString(value);
        } else {
            // A return code of STAT_WRONG_INTERFACE_NUMBER is the only one mapped to NO_PRINTER; all
            // other failures become UNAVAILABLE.
            if (returnCode == PRN.STAT_WRONG_INTERFACE_NUMBER) {
                value = PORT_STATUS_NO_PRINTER;
            } else {
                value = PORT_STATUS_UNAVAILABLE;
            }

            stringValue = PRN.StatusToString(returnCode);
        }
    }

    public boolean isSuccess() {
        return returnCode == 0;
    }

    public boolean isReady() {
        // An error() instance has status 0, so it never reports ready.
        return (status & 8) != 0;
    }


    @SuppressWarnings("unused")
    private static String PortStatusToString(int port_status) {
        String statStr = formatPortStatusToString(port_status);
        return String.format("[0x%02X] ", port_status) + statStr;
    }

    private static String formatPortStatusToString(int port_status) {
        // These exact matches must come before the bit tests. NO_PRINTER is 0x81 and includes the
        // PAPER_OUT bit, so the bit tests alone would report it as PAPER_OUT. UNAVAILABLE would
        // join to an empty string.
        if (port_status == PORT_STATUS_OK) return "OK";
        if (port_status == PORT_STATUS_UNAVAILABLE) return "UNAVAILABLE";
        if (port_status == PORT_STATUS_NO_PRINTER) return "NO_PRINTER";

        ArrayList<String> a = new ArrayList<>(4);

        if ((port_status & PORT_STATUS_ERROR) != 0) a.add("ERROR");
        if ((port_status & PORT_STATUS_PAPER_OUT) != 0) a.add("PAPER_OUT");
        if ((port_status & PORT_STATUS_COVER_OPEN) != 0) a.add("COVER_OPEN");
        if ((port_status & PORT_STATUS_WRONG_CODE) != 0) a.add("WRONG_CODE");
        if ((port_status & PORT_STATUS_BUSY) != 0) a.add("BUSY");

        return TextUtils.join(" | ", a);
    }

    @SuppressLint("DefaultLocale")
    public String debugDescription() {
        return String.format("PortStatus{rc:%d; stat:0x%02X; val:0x%04X; --> '%s'}",
                returnCode, status & 0xff, value, stringValue);
    }
}
