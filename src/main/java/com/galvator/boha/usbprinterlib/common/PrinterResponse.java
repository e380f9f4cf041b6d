/*
 * Reports the outcome of a printer request: success flag, error code and text, a generic int and
 * string value, job id, job exit code and an optional printer status. A producer fills it through
 * setError and the mark methods, and makeMessage packs it into a Message Bundle with PRID and
 * jobId also placed in arg1 and arg2. fromMessage on the receiving side unpacks it through
 * CREATOR. The parcel layout is fixed by writeToParcel and mirrored field for field by the Parcel
 * constructor.
 */
package com.galvator.boha.usbprinterlib.common;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;

public class PrinterResponse implements Parcelable
{
    /**
     * Values held in jobExitCode; JOB_EXIT_OK is the default.
     */
    public static final int JOB_UNDEFINED = -1;
    public static final int JOB_EXIT_OK = 0;
    public static final int JOB_EXIT_CANCELLED = 1;
    public static final int JOB_EXIT_KILLED = 2;
    public static final int JOB_PAUSED = 3;

    static final String PARCEL_KEY = "KEY_PRINT_PARAMETERS";
    private static final int impVersion = 100;

    public final int PRID;
    public boolean success = true;
    public int jobId = Constants.JOBID_UNDEFINED;
    public int value = 0;  // generic return value
    public int errorCode = 0;
    public String errorString;
    public String stringValue;
    public PrinterStatusResponse printerStatusResponse;
    private int jobExitCode = JOB_EXIT_OK;
    /**
     * Set only through setError's flag or setCanRecover, and not written to the parcel.
     */
    private boolean canRecover = false;  // whether the error may be recoverable

    public PrinterResponse(int prID)
    {
        PRID = prID;
    }

    public PrinterResponse(int prID, boolean bSuccess, int errorCode)
    {
        PRID = prID;
        success = bSuccess;
        this.errorCode = errorCode;
    }

    public static PrinterResponse success(int prID)
    {
        return new PrinterResponse(prID, true, 0);
    }

    /**
     * Failure with errorCode 0; a caller can set a specific code afterwards with setError.
     */
    public static PrinterResponse error(int prID)
    {
        return new PrinterResponse(prID, false, 0);
    }

    /**
     * This form always marks the error as not recoverable.
     */
    public void setError(int errorCode, String addString)
    {
        setError(errorCode, false, addString);
    }

    public void setError(int errorCode, boolean bCanRecover, String addString)
    {
        this.canRecover = bCanRecover;
        this.errorCode = errorCode;
        // success follows the sign of the code: 0 or positive keeps it true, negative makes it
        // false, overwriting any earlier value. For example setError(-3, true, "usb") sets success
        // false, canRecover true and errorString to StatusToString(-3) followed by " (usb)".
        success = errorCode >= 0 ;
        errorString = PRN.StatusToString(errorCode);
        if(addString != null)
            errorString += " (" + addString + ")";
    }

    public int getJobExitCode() { return jobExitCode; }
    public void markJobCancelled()
    {
        jobExitCode = JOB_EXIT_CANCELLED;
    }

    public void markJobKilled()
    {
        jobExitCode = JOB_EXIT_KILLED;
    }

    public void markJobPaused()
    {
        jobExitCode = JOB_PAUSED;
    }

    public void setJobExitCode(int _jec)
    {
        jobExitCode = _jec;
    }

    public void setCanRecover(boolean bVal)
    {
        canRecover = bVal;
    }

    public boolean isCanRecover()
    {
        return canRecover;
    }

    public static PrinterResponse makeSuccess(int prID)
    {
        return new PrinterResponse(prID, true, 0);
    }

    public static PrinterResponse fromMessage(Message msg)
    {
        final Bundle bdl = msg.getData();
        bdl.setClassLoader(PrinterResponse.class.getClassLoader());
        return bdl.getParcelable(PARCEL_KEY);
    }

    public String getTitle()
    {
        // PRID as four lowercase hex digits, for example 255 gives "00ff".
        return String.format("%04x",PRID);
    }

    public Message makeMessage(int _msgId)
    {
        final Bundle bdl = new Bundle();
        bdl.putParcelable(PARCEL_KEY,this);
        final Message msg = Message.obtain(null,_msgId);
        msg.setData(bdl);
        // arg1 and arg2 let handlers route by printer and job without unparceling the Bundle.
        msg.arg1 = PRID;
        msg.arg2 = jobId;
        return msg;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(final Parcel dest, int flags)
    {
        dest.writeInt(PRID);
        dest.writeInt(jobId);
        dest.writeInt(value);
        dest.writeInt(success ? 1 : 0);
        dest.writeInt(errorCode);
        dest.writeString(errorString);
        dest.writeString(stringValue);
        dest.writeInt(jobExitCode);
        // The version is written after jobExitCode rather than first; the reader depends on this
        // exact position.
        dest.writeInt(impVersion);
        dest.writeParcelable(printerStatusResponse,flags);
    }

    protected PrinterResponse(final Parcel _in)
    {
        PRID = _in.readInt();
        jobId = _in.readInt();
        value = _in.readInt();
        success = _in.readInt() != 0;
        errorCode = _in.readInt();
        errorString = _in.readString();
        stringValue = _in.readString();
        jobExitCode = _in.readInt();

        // The version and status reads are guarded: if either throws, the exception is swallowed,
        // printerStatusResponse stays null and the fields read before it are kept.
        try {
            _in.readInt(); // implementation version
            printerStatusResponse = _in.readParcelable(PrinterStatusResponse.class.getClassLoader());
        } catch (Exception ignored) { }
    }

    @SuppressWarnings("unused")
    public static final Creator<PrinterResponse> CREATOR = new Creator<PrinterResponse>()
    {
        @Override
        public PrinterResponse createFromParcel(Parcel in) { return new PrinterResponse(in); }

        @Override
        public PrinterResponse[] newArray(int size)
        {
            return new PrinterResponse[size];
        }
    };

    public PrinterResponse deepCopy()
    {
        // Strings are shared since they are immutable; the status response is duplicated through
        // its own deepCopy, so changing the copy's status leaves the original untouched.
        PrinterResponse newP = new PrinterResponse(PRID,success, errorCode);
        newP.jobId = jobId;
        newP.value = value;
        newP.stringValue = stringValue;
        newP.errorString= errorString;
        newP.jobExitCode = jobExitCode;
        if(printerStatusResponse != null)
            newP.printerStatusResponse = printerStatusResponse.deepCopy();
        return newP;
    }

    /**
     * a simplified PrinterResponse carrying a raw buffer and a return code
     */
    public static class Buffer extends PrinterResponse
    {
        /**
         * buffer and returnCode are not written by writeToParcel and CREATOR builds a plain
         * PrinterResponse, so a Buffer sent through a Message arrives as a PrinterResponse without
         * them.
         */
        byte[] buffer;
        int returnCode = 0;

        public Buffer(int prId)
        {
            super(prId);
        }

        public void setResult(int returnCode, byte[] buffer)
        {
            this.returnCode = returnCode;
            this.buffer = buffer;
        }
    }

    public String debugDescription()
    {
        String ret = "PR #" + PRID + ", jId:" + Utils.JobIdString(jobId) + ": ";
        if(success)
        {
            // value 0 prints "v:[0]"; value 26 prints "v:[0x001A:26];".
            ret += value == 0 ? "v:[0]" : String.format("v:[0x%04X:%02d];",value,value);
            if(stringValue != null)
                ret += " <" + stringValue + ">";
            ret += " jec:" + jobExitCode;
            if(printerStatusResponse != null)
                ret += " printerStatusResponse: {{" + printerStatusResponse.debugDescription() + "}}";
        }
        else
        {
            // Failures show only the code and error text; value, stringValue and status are left
            // out.
            ret += "error:" + errorCode + "; <" + errorString + ">";
        }
        ret += " jec:" + jobExitCode;
        return ret;
    }

    @Override
    public String toString()
    {
        return "PrinterResponse{" + debugDescription() + "}";
    }
}
