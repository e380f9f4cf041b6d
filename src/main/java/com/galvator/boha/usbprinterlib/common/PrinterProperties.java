/*
 * Holds a printer's horizontal and vertical resolution and its print-head width in pixels, and
 * moves them through an android Message. createBundle stores the object under PARCEL_KEY, the
 * sender attaches that Bundle to a Message, and fromMessage reads it back on the other side. The
 * parcel holds just the three ints in dpiH, dpiV, tphW order, which writeToParcel and the Parcel
 * constructor must keep in step.
 */
package com.galvator.boha.usbprinterlib.common;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

public class PrinterProperties implements Parcelable
{
    public final int dpiH;   // horizontal resolution, dpi/pixels per inch
    public final int dpiV;   // vertical resolution, dpi/pixels per inch
    public final int tphW;   // TPH width in pixels

    //-----
    public static PrinterProperties fromMessage(Message msg)
    {
        // Returns null when the Message has no Bundle; setting the class loader first lets the
        // Bundle rebuild this type after crossing processes.
        final Bundle bdl = msg.getData();
        if(bdl == null)
            return null;

        bdl.setClassLoader(PrinterProperties.class.getClassLoader());
        return bdl.getParcelable(PARCEL_KEY);
    }

    public Bundle createBundle()
    {
        final Bundle bdl = new Bundle();
        bdl.putParcelable(PARCEL_KEY,this);
        return bdl;
    }

    // ----------------------------------------------------------------
    public static final String PARCEL_KEY = "KEY_PRINT_PARAMETERS";

    // ----------------------------------------------------------------
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(final Parcel dest, int flags)
    {
        // No version field is written, so this order of three ints is the whole format.
        dest.writeInt(dpiH);
        dest.writeInt(dpiV);
        dest.writeInt(tphW);
    }

    public PrinterProperties(final Parcel _in)
    {
        dpiH = _in.readInt();
        dpiV = _in.readInt();
        tphW = _in.readInt();
    }

    @SuppressWarnings("unused")
    public static final Creator<PrinterProperties> CREATOR = new Creator<PrinterProperties>()
    {
        @Override
        public PrinterProperties createFromParcel(Parcel in) { return new PrinterProperties(in); }

        @Override
        public PrinterProperties[] newArray(int size) { return new PrinterProperties[size]; }
    };

    // ----------------------------------------------------------------
    public PrinterProperties(int dpiH, int dpiV, int tphW)
    {
        this.dpiH = dpiH;
        this.dpiV = dpiV;
        this.tphW = tphW;
    }

    // ----------------------------------------------------------------

    @Override
    public String toString()
    {
        // For dpiH 200, dpiV 300 and tphW 640 this gives "PrinterProperties: {200x300 dpi,
        // W:640px}"; shortDescription returns the same text without the class name and braces.
        return String.format("PrinterProperties: {%dx%d dpi, W:%dpx}", dpiH, dpiV, tphW);
    }

    public String shortDescription()
    {
        return String.format("%dx%d dpi, W:%dpx", dpiH, dpiV, tphW);
    }
}
