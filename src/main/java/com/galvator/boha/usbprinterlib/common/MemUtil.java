package com.galvator.boha.usbprinterlib.common;

import java.util.ArrayList;

public class MemUtil {
    /* Re-format binary buffer into string with colon-divided pairs of hex numbers */
    public static String buf2Hex( byte[] buf, String delim ) {
        String            r     = null;
        if (buf != null) {
            if (delim == null)  delim = ":";
            ArrayList<String> l = new ArrayList<>(6);
            // Masking with 0xFF keeps negative bytes from printing as sign-extended values.
            for (byte b_ : buf)  l.add(String.format("%02x", b_ & 0xFF));
            r = String.join(delim, l);
        }
        return r;
    }

    static public String buf2String(byte[] buf) {
        if (buf == null)  return "<null>";
        return buf2String(buf, buf.length);
    }

    /* Re-format binary buffer into string with space-divided pairs of hex numbers */
    static public String buf2String(byte[] buf, int leng) {
        if (buf == null)  return "<null>";
        // At most 16 bytes are shown; the header still gives the full length, e.g. 20 bytes print
        // as "[0020]{...16 bytes ..}".
        int n = (leng > 16) ? 16 : leng;       // limit the printable staff
        StringBuffer b = new StringBuffer();
        b.append(String.format("[%04d]{", leng));
        for (int i = 0; i < n; ++i)
            b.append(String.format("%02x ", (int)(buf[i] & 0xFF)));
        if (leng != n)  b.append("..");
        b.append("}");
        return b.toString();
    }

    /* Copy src into dst at offset ofs; return number of bytes copied */
    public static int memcpy( byte[] dst, byte[] src, int ofs ) { return memcpy(dst, src, ofs, src.length); }

    /**
     * Copies at most count bytes and never past the end of dst; returns 0 for a non-positive count
     * or negative offset.
     */
    public static int memcpy( byte[] dst, byte[] src, int ofs, int count ) {
        int r = 0;
        if (count > 0 && ofs >= 0) {
            int leng = (src.length > count) ? count : src.length;
            // Trims the copy to the room left in dst. The test uses <=, so an exact fit takes the
            // same path and copies dst.length - ofs bytes.
            if (dst.length <= leng + ofs)  leng = dst.length - ofs;
            if (leng > 0) {
                r = leng;
                for (int i = 0; i < leng; ++i)  dst[i+ofs] = src[i];
            }
        }
        return r;
    }

    /**
     * Checks if buffer 'buf' has prefix 'what' from beginning
     @return position of the first byte behind 'what' in the 'buf'
     @return -1 if there is no such prefix
     */
    static public int hasPrefix( byte[] buf, byte[] what) { return hasPrefix(buf, what, 0); }

    /**
     * Check if buffer 'buf' has prefix 'what' from specified position 'ofs'
     */
    static public int hasPrefix( byte[] buf, byte[] what, int ofs) {

        // Any null or empty input, or a negative offset, gives -1 rather than an exception.
        if (null != buf  && null != what  &&  buf.length > 0  &&  what.length > 0  &&  ofs >= 0)
            if (buf.length >= ofs + what.length) {
                int i = what.length;
                while( --i >= 0 ) if (buf[i + ofs] != what[i]) return  -1;
                return ofs + what.length;
            }
        return -1;
    }

    /* Put 4 bytes from 32b buffer as a long, [0] loByte; return -1 if buffer too short */
    static public long Buf2Long4( byte[] b ) {
        // Little-endian: b[0] is the lowest byte, e.g. {1,0,0,0} gives 1. Returns -1 when the
        // buffer is null or shorter than 4 bytes.
        return (null == b || b.length < 4) ?
                -1
                : ((long)(b[3]&0xFF)<<24) | ((b[2]&0xFF)<<16) | ((b[1]&0xFF)<<8) | (b[0]&0xFF);
    }

    /* Convert low 4 bytes of a long into visual representation [%02x, loByte first] */
    static public String Long2Str4( long v ) {
        // Prints the lowest byte first, matching the byte order of Long2Buf4 and Buf2Long4.
        return String.format("[%02x %02x %02x %02x]",
                (int)(0xFF&(        v)), (int)(0xFF&(v      >>8)),
                (int)(0xFF&(v >>16)), (int)(0xFF&(v >>24)));
    }

    /**
     * Writes the low 32 bits little-endian, e.g. 0x01020304 gives {04,03,02,01}; higher bits are
     * dropped.
     */
    static public byte[] Long2Buf4( long v ) {
        byte[] r = new byte[4];
        r[3] = (byte)( v >>24 & 0xFF );     r[2] = (byte)( v >>16 & 0xFF );
        r[1] = (byte)( v >> 8 & 0xFF );     r[0] = (byte)( v      & 0xFF );
        return r;
    }
}
