/*
 * The byte protocol of the stand-in printers (devices), over USB and TCP alike:
 *   05 14            -> 06 14 (0x28+N) [status buffer top-of-form] per mech, then a marker
 *   05 34 or 05 22   -> 06 22 (0x28+n) firmware id in ASCII
 *   05 (100+m)       -> 06 (100+m), the mech selected
 * and the raster lines a printer is sent: 1B 'h' 10 (n+1) 00, then n bytes of pixels.
 */
package com.galvator.boha.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class PrinterProtocol {

    /** The firmware id every stand-in printer reports. */
    static final String FIRMWARE_ID = "7.4.1";

    private PrinterProtocol() {}

    /** The status and firmware queries, which print nothing. */
    static boolean isQuery(byte[] data) {
        return data.length == 2 && data[0] == 0x05 && (data[1] == 0x14 || data[1] == 0x34 || data[1] == 0x22);
    }

    /** The reply to a command, or null where the command has none. */
    static byte[] answer(byte[] data, int mechs, int statusByte) {
        if (data.length != 2 || data[0] != 0x05) {
            return null;
        }
        if (data[1] == 0x14) {
            byte[] status = new byte[3 + 3 * mechs + 1];
            status[0] = 0x06;
            status[1] = 0x14;
            status[2] = (byte) (0x28 + 3 * mechs + 1);
            for (int mech = 0; mech < mechs; mech++) {
                status[3 + 3 * mech] = (byte) statusByte;
                status[5 + 3 * mech] = 1;
            }
            status[status.length - 1] = (byte) 0xAB;
            return status;
        }
        if (data[1] == 0x34 || data[1] == 0x22) {
            byte[] id = FIRMWARE_ID.getBytes(StandardCharsets.US_ASCII);
            byte[] reply = Arrays.copyOf(new byte[]{0x06, 0x22, (byte) (0x28 + id.length)}, 3 + id.length);
            System.arraycopy(id, 0, reply, 3, id.length);
            return reply;
        }
        if (data[1] >= 100 && data[1] < 100 + mechs) {
            return new byte[]{0x06, data[1]};
        }
        return null;
    }

    /** The pixel bytes of each raster line in what a printer was sent. */
    static List<byte[]> rasterLines(byte[] data) {
        List<byte[]> lines = new ArrayList<>();
        for (int i = 0; i + 5 <= data.length; i++) {
            if (data[i] == 0x1B && data[i + 1] == 'h' && data[i + 2] == 0x10 && data[i + 4] == 0) {
                int size = (data[i + 3] & 0xff) - 1;
                lines.add(Arrays.copyOfRange(data, i + 5, i + 5 + size));
                i += 4 + size;
            }
        }
        return lines;
    }
}
