/*
 * Parses a firmware version response: a two-byte prefix, a length byte, then that many payload
 * bytes, which are read back as text.
 */
package com.galvator.boha.usbprinterlib.wireless.commands;

import android.util.Log;

public class FirmwareVerCmd extends Command {
    public static final byte[] prefix = new byte[]{0x06, 0x22,};
    private byte[] data;

    FirmwareVerCmd(byte[] data) {
        this.data = data;
    }

    // =============================================================================================
    //                      Public

    @Override
    public int getDataSize() {
        int len = data == null ? 0 : data.length;
        // Adds the two prefix bytes and the length byte to the payload, so 5 payload bytes give 8.
        len += 3;
        return len;
    }

    public static FirmwareVerCmd createWithData(IDataProvider dataProvider) throws Exception {
        if (!hasPrefix(dataProvider, prefix)) {
            return null;
        }
        // Masked to 0–255 so that length bytes above 127 are not negative.
        int len = dataProvider.get() & 0xFF;
        // the length byte carries an offset of 40
        if ((len -= 40) <= 0) {
            Log.e("FirmwareVerCmd", "wrong data size: " + len);
            return null;
        }
        // A length byte of 45 leaves 5 payload bytes; 40 or below gives null before any payload is
        // read.
        byte[] data = new byte[len];
        for (int i = 0; i < len; ++i) {
            data[i] = dataProvider.get();
        }
        return new FirmwareVerCmd(data);
    }

    public byte[] getData() {
        return data;
    }

    public String getStringValue() {
        // Decodes with the platform default charset.
        return data == null ? null : new String(data);
    }

    @Override
    public Type getType() {
        return Type.FirmwareVersion;
    }

    /* NON-NLS */
    @Override
    public String debugDescription() {
        return "FirmwareVerCmd{" + new String(data) + "}";
    }
}
