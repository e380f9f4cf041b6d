/*
 * Carries one printer status between processes as a Parcelable: an integer code from PRN plus the
 * raw status bytes. writeToParcel and the private Parcel constructor write and read these fields
 * in the same order. fromMessage pulls a status out of a Message's Bundle, and the accessors read
 * fixed byte offsets only when the code is STAT_SUCCESS.
 */
package com.galvator.boha.usbprinterlib.common;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

public class NetPrinterStatus implements Parcelable {
    public static final String PARCEL_KEY = "KEY_PRINT_PARAMETERS"; /* For sending a message */
    int    errorCode = PRN.STAT_UNDEFINED;
    byte[] rawStatus = null;

    public boolean isSuccess() { return errorCode==PRN.STAT_SUCCESS; }
    /**
     * n_ 0 reads rawStatus[0] and n_ 1 reads rawStatus[3] (getTOF reads [2] and [5]). Any other
     * n_, or a code other than success, gives -1. On success, rawStatus must hold at least six
     * bytes for n_ 1.
     */
    public int     getStatusByte(int n_){ return isSuccess() && (n_==1 || n_==0)?  (rawStatus[n_==1? 3: 0]&0xFF): -1; }
    public int     getTOF(int n_)       { return isSuccess() && (n_==1 || n_==0)?  (rawStatus[n_==1? 5: 2]&0xFF): -1; }

    public static final Creator<NetPrinterStatus> CREATOR = new Creator<NetPrinterStatus>() {
        @Override public NetPrinterStatus createFromParcel(Parcel    src) {  return new NetPrinterStatus(src); }
        @Override public NetPrinterStatus[] newArray(int         size) {  return new NetPrinterStatus[size];}
    };

    @Override public int  describeContents() {  return 0;  }

    @Override public void writeToParcel( Parcel dest, int flags ) {
        dest.writeInt(errorCode);
        // The length goes ahead of the array so the reader can size its buffer. A null array and
        // an empty array both write 0, so either one comes back as null.
        dest.writeInt(rawStatus == null? 0 : rawStatus.length);
        dest.writeByteArray(rawStatus);
    }

    /* Extract the status from a message's data bundle */
    public static NetPrinterStatus fromMessage( Message m )
    {
        Bundle b = m.getData();
        // The Bundle needs a class loader that can find this class before getParcelable can
        // unparcel it. A missing key yields null.
        b.setClassLoader(PrinterResponse.class.getClassLoader());
        return b.getParcelable(PARCEL_KEY);
    }

    private NetPrinterStatus( Parcel src ) {
        errorCode = src.readInt();
        int leng  = src.readInt();
        if (leng > 0) {
            byte[] b = new byte[leng];
            src.readByteArray(b);
            rawStatus = b;
        } else {
            src.createByteArray(); // reads past what writeByteArray wrote for a null or empty array
        }
    }

    public NetPrinterStatus( int status, byte[] raw ) {
        errorCode = status;
        rawStatus = raw;
    }

    public String debugDescription() {
        return isSuccess()?
                "NetPrinterStatus { success; " + Utils.hexBufferToStringShort(rawStatus) + "}"
                : "NetPrinterStatus { " + PRN.StatusToString(errorCode) + "; " + Utils.hexBufferToStringShort(rawStatus);
    }
}
