/*
 * Parses and answers the fixed header at the start of a print request. fromData checks the byte
 * layout and yields the job's PRID, copy count and header length. createResponseBuffer builds the
 * six-byte ACK reply carrying a 32-bit result. pridByte encodes the PRID with the same offset of
 * 100 that fromData removes.
 */
package com.galvator.boha.usbprinterlib.usbprint;

import android.util.Log;

import com.galvator.boha.usbprinterlib.common.MemUtil;

public class PCLHeader {

    /**
     * Sums to 13 bytes. fromData rejects shorter input before it reads any fixed positions.
     */
    public static final int MIN_SIZE = 6+2+2+2+1;
    public final int PRID;
    public final int copyNumber;
    public final int headerSize;
    public int fileSize = 0;

    public PCLHeader(int PRID,  int copyNumber, int headerSize) {
        this.PRID = PRID;
        this.copyNumber = copyNumber;
        this.headerSize = headerSize;
    }


    public static PCLHeader fromData(final byte[] data, final int data_len) {
        if (data_len < MIN_SIZE) {
            log("h: too short");
            return null;
        }
        int pos;
        pos = MemUtil.hasPrefix(data, CMD.CmdPrint, 0);
        if (pos < 0) {
            log("h: wrong start prefix");
            return null;
        }

        // Each hasPrefix result is used as the index just past the matched bytes, and a negative
        // result rejects the header.
        pos = MemUtil.hasPrefix(data, CMD.CmdRepeat, pos);
        if (pos < 0) {
            log("h: wrong repeat prefix " + pos);
            return null;
        }

        // The copy count is two bytes, high byte first, so bytes 0x00 0x03 give 3.
        int repeatCount = (data[pos++] & 0xff) << 8;
        repeatCount |= (data[pos++] & 0xff);

        if (data[pos++] != CMD.ENQ) {
            log("h: wrong cmd " + pos);
            return null;
        }
        // The PRID travels offset by 100, so a byte of 110 yields PRID 10, and values under 100
        // are rejected. headerSize becomes the index just past this byte.
        int prid = data[pos++] & 0xff;
        if (prid < 100) {
            log("h: wrong prid " + pos);
            return null;
        }
        return new PCLHeader(prid - 100, repeatCount, pos);
    }


    public byte pridByte() {
        byte prid;
        // The cast wraps sums above 127 to negative bytes. fromData's & 0xff turns them back into
        // 100..227.
        if (PRID < 128) {
            prid = (byte) (PRID + 100);
        } else {
            prid = 0;
        }
        return prid;
    }


    public byte[] createResponseBuffer(int result) {
        byte[] b = new byte[]{CMD.ACK, pridByte(), 0, 0, 0, 0};

        // The result is written high byte first, so 258 gives the bytes 00 00 01 02.
        b[2] = (byte) ((result >> 24) & 0xff);
        b[3] = (byte) ((result >> 16) & 0xff);
        b[4] = (byte) ((result >> 8) & 0xff);
        b[5] = (byte) (result & 0xff);

        return b;
    }


    public String toString() {
        return "PrintJobData{" +
                "PRID=" + PRID +
                ", repeatCount=" + copyNumber +
                ", headerSize=" + headerSize +
                '}';
    }

    private static void log(String message) {
        Log.d("PrintJobData", message);
    }
}
