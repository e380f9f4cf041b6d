/*
 * Carries one print job between components inside an android Message: a bitmap plus printer ID,
 * copy count, continuous flag, creation time and tag. makeMessage wraps the object in a Bundle
 * under PARCEL_KEY and fromMessage unwraps it, so both sides rely on that same key. writeToParcel
 * and the Parcel constructor define the wire format and must keep the same field order.
 */
package com.galvator.boha.usbprinterlib.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvator.boha.usbprinterlib.interfaces.IPrintJob;

public final class PrintJobParcel implements Parcelable, IPrintJob
{
    /**
     * Bundle key shared by makeMessage and fromMessage.
     */
    static final String PARCEL_KEY = "KEY_PRINT_PARAMETERS";
    /**
     * Written first in every parcel; the reading constructor reads it only to move past it.
     */
    static final int impVersion = 100;

    public final int PRID;
    public final Bitmap bitmap;
    public boolean isContinuous;
    public final long timestamp;
    /**
     * Stays 1 unless setCopyNumber is called.
     */
    private int copyNumber = 1;
    public String sTag;

    public PrintJobParcel(int prId, final Bitmap bm, boolean bContinuous)
    {
        bitmap = bm;
        PRID = prId;
        isContinuous = bContinuous;

        // Fixed when the job is created; a copy rebuilt from a parcel keeps the sender's value
        // rather than taking a new time.
        timestamp = System.currentTimeMillis();
    }

    public PrintJobParcel(int prId, final Bitmap bm)
    {
        this(prId, bm, false);
    }

    public static PrintJobParcel fromMessage(Message msg)
    {
        final Bundle bdl = msg.getData();
        // The class loader must be set before getParcelable, otherwise the Bundle cannot resolve
        // this class when unparceling data that arrived from another process.
        bdl.setClassLoader(PrintJobParcel.class.getClassLoader());
        return bdl.getParcelable(PrintJobParcel.PARCEL_KEY);
    }

    @Override
    public void setCopyNumber(int _cp)
    {
        copyNumber = _cp;
    }

    @Override
    public int getCopyNumber()
    {
        return copyNumber;
    }

    @Override
    public int getPRID()
    {
        return PRID;
    }

    /**
     * Always JOBID_UNDEFINED; this job type holds no job id of its own.
     */
    @Override
    public int getJobID() { return Constants.JOBID_UNDEFINED; }

    @Override
    public boolean isContinuous()
    {
        return isContinuous;
    }

    @Override
    public void setIsContinuous(boolean bContinuous)
    {
        isContinuous = bContinuous;
    }

    @Override
    public Message makeMessage(int _msgId)
    {
        Message msg = Message.obtain(null, _msgId);
        {
            final Bundle bdl = new Bundle();
            bdl.putParcelable(PARCEL_KEY,this);
            msg.setData(bdl);
        }
        // PRID is also copied into arg1 so a handler can route the message without unparceling the
        // Bundle.
        msg.arg1 = PRID;
        return msg;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(final Parcel dest, int flags)
    {
        dest.writeInt(impVersion);
        dest.writeInt(PRID);
        dest.writeInt(copyNumber);
        dest.writeParcelable(bitmap, flags);
        dest.writeInt(isContinuous ? 1 : 0);
        dest.writeLong(timestamp);
        dest.writeString(sTag);
    }

    /**
     * Reads must mirror writeToParcel exactly: version, PRID, copies, bitmap, flag, timestamp,
     * tag.
     */
    protected PrintJobParcel(final Parcel _in)
    {
        _in.readInt(); // implementation version
        PRID = _in.readInt();
        copyNumber = _in.readInt();
        bitmap = _in.readParcelable(Bitmap.class.getClassLoader());
        isContinuous = _in.readInt() != 0;
        timestamp = _in.readLong();
        sTag = _in.readString();
    }

    @SuppressWarnings("unused")
    public static final Creator<PrintJobParcel> CREATOR = new Creator<PrintJobParcel>()
    {
        @Override
        public PrintJobParcel createFromParcel(Parcel in) { return new PrintJobParcel(in); }

        @Override
        public PrintJobParcel[] newArray(int size) { return new PrintJobParcel[size]; }
    };

    public String debugDescription()
    {
        // Only PRID and copy count appear; bitmap, flag, timestamp and tag are left out of this
        // text.
        return "PrintJobParcel: " + PRID + "; cp:" + copyNumber + ";";
    }
}
