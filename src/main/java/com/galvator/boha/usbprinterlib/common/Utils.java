/*
 * Static helpers for the printer library. They turn bitmaps into one-bit rows for printing, run an
 * error-diffusion dither driven by a shared contrast threshold, build hex dumps and handle byte
 * buffers for logs and protocol data, and decode job ids. The contrast set by setContrast is read
 * by both isPixelBlack and the one-argument ditherBitmap, so it changes later calls of both.
 * getUniqueClientId caches an id in a static field and persists it in shared preferences, falling
 * back from the stored value to the MAC address to a random value.
 */
package com.galvator.boha.usbprinterlib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Utils {

    private static long uniqueID = 0;
    /**
     * Threshold on inverted luminance from 0 to 1; higher values need darker pixels to count as
     * black. The default 0.8 maps to 204 on the 0..255 dither scale.
     */
    private static float contrast = 0.8f;

    public static void setContrast(float contrast) {
        Utils.contrast = contrast;
        log("contrast:" + contrast);
    }

    /**
     * Packs each bitmap row into bytes of eight pixels, with the most significant bit for the
     * leftmost pixel. Any pixel that is neither opaque white nor fully transparent is set to 1.
     */
    public static byte[][] parseBitmap(Bitmap bitmap) {
        int height = bitmap.getHeight();
        // Each row gets width/8 + 1 bytes: a width of 20 gives 3 bytes, the last holding four
        // pixels in its high bits, and a width of 16 also gives 3 bytes with the last left zero.
        int width = (bitmap.getWidth() / 8) + 1;

        byte[][] ret = new byte[height][width];

        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int wi = 0, w = 0; wi < bitmap.getWidth(); wi += 8, w++) {
                int v = 0x00; // white

                for (int i = 0; i < 8; i++) { //prevent index out of bounds
                    if ((wi + i) < bitmap.getWidth()) {
                        int pixVal = bitmap.getPixel((wi + i), h);

                        if (pixVal != Color.WHITE && pixVal != Color.TRANSPARENT) {
                            // Pixel i of the group sets bit 7-i, so dark pixels at positions 0 and
                            // 2 give 0xA0; positions past the row end stay 0, meaning white.
                            v |= (0x01 << (7 - i));
                        }
                    }
                }

                // save to array
                ret[h][w] = ((byte) v);
            }
        }
        return ret;
    }

    public static boolean isPixelBlack(int pixel) {
        float brightness = invertedLuminance(pixel);
        return brightness > contrast;
    }

    /**
     * Returns how dark a pixel is, scaled by alpha: opaque black gives 1.0, black at alpha 128
     * about 0.5, and opaque white 0.
     */
    public static float invertedLuminance(int pixel) {
        int alpha = (pixel >> 24) & 0xFF;
        // Fully transparent pixels count as white whatever their color bits.
        if (alpha == 0) {
            return 0;
        }
        // Luminance: 0.2126*r + 0.7152*g + 0.0722*b
        float l = 0.2126f * (float) ((pixel >> 16) & 0xFF) / 255f +
                0.7152f * (float) ((pixel >> 8) & 0xFF) / 255f +
                0.0722f * (float) ((pixel >> 0) & 0xFF) / 255f;

        l = 1.0f - l; // invert for easy use
        return l * (alpha / 255f) /*account alpha*/;
    }

    public static Bitmap ditherBitmap(Bitmap bitmap) {
        return ditherBitmap(bitmap, contrast);
    }

    /**
     * Returns a new ARGB_4444 bitmap of the same size holding only black and white pixels. Each
     * pixel's rounding error is spread to neighbours on the same and the next row. Returns null
     * for a null source or one narrower than 8 pixels.
     */
    public static Bitmap ditherBitmap(Bitmap source, float contrastLimit) {
        if (source == null)
            return null;
        if (8 > source.getWidth()) {
            return null;
        }

        int[] pixels;
        int stride = source.getWidth();
        int len = stride;
        pixels = new int[len];

        // init error buffers
        int[] errorBufA = new int[stride];
        int[] errorBufB = new int[stride];

        int[] curErrByOut = errorBufA;
        int[] nextErrByOut = errorBufB;

        // Moves the limit onto the 0..255 scale used below, so 0.8 becomes 204.
        int threshold = Math.round(contrastLimit * 255f);

        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);

        // go through each line
        for (int y = 0; y < source.getHeight(); y++) {
            // Reads one row at a time into pixels, which is then overwritten with the output
            // colors and written to out.
            source.getPixels(pixels, 0, stride, 0, y, stride, 1);

            for (int x = 0; x < stride; x++) {
                float oldL = invertedLuminance(pixels[x]);
                int oldVal = Math.round(oldL * 255f);

                // apply the error accumulated for this pixel
                oldVal -= curErrByOut[x];

                // Example: a pixel at 150 with no carried error and threshold 204 stays white,
                // giving err = -150. The next pixel then has 600/16 = 37 added, nudging it toward
                // black.
                boolean black = oldVal > threshold;
                int err = (black ? 255 : 0) - oldVal;

                // distribute error to the next pixels of this line and to the next line
                if (x + 1 < stride) curErrByOut[x + 1] += err * 4 / 16;
                // Weights 4 and 3 go right on this row, and 2, 1, 1, 2 and 3 go to the next row's
                // x+1, x+2, x-1, x-2 and x, summing to 16/16. Integer division truncates toward
                // zero, so small errors are dropped.
                if (x + 1 < stride) nextErrByOut[x + 1] += err * 2 / 16;
                if (x + 2 < stride) curErrByOut[x + 2] += err * 3 / 16;
                if (x + 2 < stride) nextErrByOut[x + 2] += err / 16;

                if (x >= 1) nextErrByOut[x - 1] += err / 16;
                if (x >= 2) nextErrByOut[x - 2] += err * 2 / 16;
                nextErrByOut[x - 0] += err * 3 / 16;

                // make it black and white
                int color = black ? 0x00 : 0xFF;

                // set the color in the screen buffer
                pixels[x] = Color.argb(255, color, color, color);
            }

            // clear error buffer
            for (int i = 0; i < curErrByOut.length; i++) {
                // The current buffer must be zeroed before it becomes the next row's accumulation
                // buffer; otherwise this row's errors would be applied again two rows down.
                curErrByOut[i] = 0;
            }

            out.setPixels(pixels, 0, stride, 0, y, stride, 1);

            // swap out buffers
            int[] temp = curErrByOut;
            // After the swap, the errors gathered for the next row become current.
            curErrByOut = nextErrByOut;
            nextErrByOut = temp;
        }

        return out;
    }

    /**
     * Bounds are applied max first, so when min > max the result is always min.
     */
    public static int clamp(int v, int min, int max){
        int res = v;
        if (res > max) res = max;
        if (res < min) res = min;
        return res;
    }

    /**
     * Shows at most the first 16 bytes, comma-separated, e.g. {0a, ff}; an empty array gives {}
     * and null gives (null).
     */
    public static String hexBufferToStringShort(byte[] buffer) {
        if (null == buffer) {
            return "(null)";
        }

        int maxLen = 16;
        int len = buffer.length > maxLen ? maxLen : buffer.length;

        if (0 == len) {
            return "{}";
        }
        ArrayList<String> bytes = new ArrayList<>(len);
        for (int i = 0; i < len; ++i) {
            bytes.add(String.format("%02x", buffer[i] & 0xFF));
        }

        return "{" + TextUtils.join(", ", bytes) + "}";
    }

    /**
     * A size of 0 means the whole buffer, and sizes beyond the buffer are cut to its length. Bytes
     * are read from index 0 and joined by spaces, e.g. {0a ff}.
     */
    public static String hexBufferToStringShort(byte[] buffer, int offset, int size) {
        if (null == buffer) {
            return "(null)";
        }

        int len = size != 0 ? size : buffer.length;

        if (len > buffer.length) {
            len = buffer.length;
        }

        if (0 == len) {
            return "{}";
        }
        ArrayList<String> bytes = new ArrayList<>(len);
        for (int i = 0; i < len; ++i) {
            bytes.add(String.format("%02x", buffer[i] & 0xFF));
        }

        return "{" + TextUtils.join(" ", bytes) + "}";
    }

    public static String hexBufferToString(final byte[] buffer) {
        return hexBufferToString(buffer, 0, buffer.length, false);
    }

    public static String hexBufferToString(final byte[] buffer, final int size) {
        return hexBufferToString(buffer, 0, size, false);
    }

    public static String hexBufferToString(final byte[] buffer, final int offset, final int size) {
        return hexBufferToString(buffer, offset, size, false);
    }

    /**
     * Builds a multi-line dump headed by the length in brackets, with 16 bytes per line prefixed
     * by the hex position. A size of 0 dumps the whole buffer, and slots past the end are padded
     * with "  -".
     */
    public static String hexBufferToString(final byte[] buffer, final int offset, final int size, boolean showAscii) {

        StringBuilder stringBuilder = new StringBuilder(1024);
        stringBuilder.append("HexBuf:");
        if (buffer == null) {
            stringBuilder.append(" (null)");
        } else {
            final int length = (0 == size) ? buffer.length : size;
            stringBuilder.append(" [" + length + "]\n");
            for (int i = offset; i < length; i += 16) {
                stringBuilder.append(String.format("%04x:", i));
                for (int j = 0; j < 16; j++) {
                    if (i + j < length) {
                        stringBuilder.append(String.format(" %02x", buffer[i + j] & 0xFF));
                    } else {
                        stringBuilder.append("  -");
                    }
                }
                if (showAscii) {
                    stringBuilder.append(" ");
                    for (int j = 0; j < 16; j++) {
                        if (i + j < length) {
                            // Bytes below 0x20 print as a dot; the byte-to-char cast sign-extends,
                            // so bytes 0x80 and above print as chars from U+FF80 up.
                            char c = (char) buffer[i + j];
                            if (c >= ' ') {
                                stringBuilder.append(String.format("%c", c));
                            } else {
                                stringBuilder.append(".");
                            }
                        } else {
                            stringBuilder.append("   ");
                        }
                    }
                }
                stringBuilder.append("\n");
            }
        }
        return stringBuilder.toString();
    }

    private static void log(final String msg) {
        Log.d("Utils", msg);
    }

    public static void printHexBuffer(final byte[] data, final int size) {
        log("" + Utils.hexBufferToString(data, size));
    }

    public static void printHexBuffer(final byte[] data) {
        // Size 0 makes the dump cover the whole array.
        log("" + Utils.hexBufferToString(data, 0));
    }

    /**
     * Returns a new array of data1 followed by data2; neither may be null.
     */
    public static byte[] joinBuffers(final byte[] data1, final byte[] data2) {
        final byte[] result = new byte[data1.length + data2.length];
        int j = 0;
        for (int i = 0; i < data1.length; i++, j++) {
            result[j] = data1[i];
        }
        for (int i = 0; i < data2.length; i++, j++) {
            result[j] = data2[i];
        }
        return result;
    }

    /**
     * Returns src itself when the size already matches, so callers must not assume a fresh array.
     * Otherwise it returns a copy truncated or zero-padded to newSize, and null for a null src or
     * newSize of 0 or less.
     */
    public static byte[] resizeBuffer(final byte[] src, final int newSize) {
        byte[] result = null;
        if (null != src && newSize > 0) {
            if (newSize == src.length) {
                return src;
            }
            result = new byte[newSize];
            for (int i = 0; i < src.length && i < newSize; ++i) {
                result[i] = src[i];
            }
        }
        return result;
    }

    /**
     * Copies from src starting at offset, and returns the same array only for offset 0 with a
     * matching size. With a 10-byte src, offset 4 and newSize 8, bytes 4..9 fill the first six
     * slots and the last two stay 0.
     */
    public static byte[] resizeBuffer(final byte[] src, final int offset, final int newSize) {
        byte[] result = null;
        if (null != src && newSize > 0) {
            if (newSize == src.length && offset == 0) {
                return src;
            }
            result = new byte[newSize];
            for (int j, i = j = 0; i + offset < src.length && j < newSize; ++i, ++j) {
                result[j] = src[i + offset];
            }
        }
        return result;
    }

    // Checks buffers
    public static boolean dataHasPrefix(byte[] data, byte[] prefix) {
        if (null == data || null == prefix) {
            return false;
        }
        if (prefix.length > data.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; ++i) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Big-endian, so 0x0102 becomes {0,0,0,0,0,0,1,2}.
     */
    public static byte[] longToBytes(long val) {
        byte[] result = new byte[8];
        for (int i = 7; i >= 0; --i) {
            result[i] = (byte) (val & 0xFF);
            val >>= 8;
        }
        return result;
    }

    /**
     * Reads the first eight bytes big-endian and ignores the rest; null or shorter arrays give 0.
     */
    public static long bytesToLong(byte[] bytes) {
        long result = 0;
        if (null != bytes && bytes.length >= 8) {
            for (int i = 0; i < 8; ++i) {
                result <<= 8;
                result |= bytes[i] & 0xFF;
            }
        }
        return result;
    }

    /**
     * Returns the hardware address of the interface named wlan0. Returns null if there is no such
     * interface, it has no address, or the lookup throws.
     */
    public static byte[] getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes != null) {
                    return macBytes;
                }
            }
        } catch (Exception e) {
            log("cannot get mac address");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Bits 28 to 30 of a non-negative job id hold the printer id, so 0x30000005 gives 3. Negative
     * ids are returned unchanged.
     */
    public static int JobIdToPRID(final int jobId) {
        return (jobId < 0) ?
                jobId // Invalid local jobId
                :
                ((jobId >> 28) & 0x07);
    }

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    private static long generateId(Context context) {
        return UUID.randomUUID().getLeastSignificantBits();
    }

    private static long readId(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                PREF_UNIQUE_ID, Context.MODE_PRIVATE);
        return sharedPrefs.getLong(PREF_UNIQUE_ID, 0);
    }

    /**
     * Synchronized because the cached static id is read and written here. Tries in order the
     * cached value, the stored preference, the first eight bytes of the wlan0 MAC address if it
     * has that many, and then the low 64 bits of a random UUID. At each step 0 counts as unset,
     * and the result is written back on every call.
     */
    public synchronized static long getUniqueClientId(Context context) {
        if (0 == uniqueID) {
            uniqueID = readId(context);
        }
        if (0 == uniqueID) {
            final byte[] macAddr = getMacAddress();
            if (macAddr != null && macAddr.length >= 8) {
                uniqueID = bytesToLong(macAddr);
            }
        }
        if (0 == uniqueID) {
            uniqueID = generateId(context);
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                PREF_UNIQUE_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(PREF_UNIQUE_ID, uniqueID);
        editor.commit();
        return uniqueID;
    }

    /**
     * Takes the same bits as JobIdToPRID but without the negative case, shown as four hex digits:
     * 0x30000005 gives 0003.
     */
    public static String JobIdToStringPRID(final int jobId) {
        return String.format("%04x", (jobId >> 28) & 0x07);
    }

    public static String JobIdString(final int jobId) {
        switch (jobId) {
            case Constants.JOBID_WRONG_PRID:
                return "WRONG_PRID";
            case Constants.JOBID_OVERFLOW:
                return "OVERFLOW";
            case Constants.JOBID_UNDEFINED:
                return "UNDEFINED";
            default:
                // Other ids print as the printer id and the low 28 bits, so 0x30000005 gives #3:5.
                return "#" + JobIdToPRID(jobId) + ":" + (jobId & 0x0FFFFFFF);
        }
    }

    /**
     * Returns null for a null or failed response, and the text value when present. Otherwise it
     * decodes the low two bytes of value, low byte first, each followed by a dot: 0x0201 gives
     * 1.2.
     */
    public static String firmwareVersionFromPrinterResponse(final PrinterResponse response) {
        if (null == response) {
            return null;
        }
        if (!response.success) {
            return null;
        }
        // A network printer sends its version as text.
        if (response.stringValue != null) {
            return response.stringValue;
        }
        int value = response.value;
        String version = "";
        for (int i = 0; i < 2; ++i) {
            version += String.format("%d.", value & 0xFF);
            value >>= 8;
        }
        return version;
    }

}
