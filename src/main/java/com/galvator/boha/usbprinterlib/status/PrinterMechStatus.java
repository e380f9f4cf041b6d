package com.galvator.boha.usbprinterlib.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.usbprint.PortStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Устройство одного принтера (головки) и его состояние.
 * Содержит строковое описание - сообщение ошибки,
 * поля из трех байт ответа Status, и позже размещенные Timestamp и QueryFlag, Device kind и PRID.
 * State - возможно, уже итоговое состояние устройства онлайн...
 */
public final class PrinterMechStatus implements Parcelable {
    public static final int SIZE = 3;

    /**
	 * Readable label of a device - sort of serial number or type name
	 */
	final public int PRID;

    /**
     * device kind
     */
    public DeviceInfo.Kind kind;

    // Main status response from printer
    public int status = 0;
    /**
     * For offline parsing, the second status byte doubles as a State ordinal when the first byte
     * is zero.
     */
    public int buffer = 0;
    public int topFormStatus = 0;

    public int queryMarker = 0;

    List<Integer> jobIds = new ArrayList<>();

    // If PortStatus was corrupted - operation error and error code and string will
    // be used instead of substitute PortStatus
    public int errorCode;
    public String stringValue;
    public long timestamp = 0;

    public enum State {
        Undefined,
        Online,
        Offline,
        NotResponding,  // port status query failed
        NoPrinter,      // device itself is absent
        NotReady,       // printer response ok, but other statuses set
        Disabled,
        NoPermission    // can't access device, have no permission
    }
    public State state = State.Undefined;

    public PrinterMechStatus(int prid, DeviceInfo.Kind kind) {
        PRID = prid;
        this.kind = kind;
    }
    public PrinterMechStatus(int prid, DeviceInfo.Kind kind, int status, int errCode, String errString) {
        PRID = prid;
        this.kind = kind;
        this.status = status;
        this.errorCode = errCode;
        this.stringValue = errString;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Create mech status from device CMD and 3-bytes status results
     *
     * @param prid index (bit0,1 same as PRID for a Combi device)
     * @param offset in status buffer, where 3-bytes sequence for mech status starts (index of status)
     * @param statBuffers status feedback
     */
    public static PrinterMechStatus parseStatusBytes(int prid, int offset, byte[] statBuffers) {
        if (statBuffers == null)
            return null;
        // Needs at least one byte past the 3-byte block, for example offset 3 needs length 7 or
        // more; the trailing byte is the query marker.
        if ((offset + 3) >= statBuffers.length)
            return null;
        PrinterMechStatus oRes = new PrinterMechStatus(prid, null);

        int st0 = statBuffers[offset] & 0x0FF;     // status
        int st1 = statBuffers[offset + 1] & 0x0FF; // buffer tell..
        oRes.status = st0;
        oRes.buffer = st1;
        oRes.topFormStatus = statBuffers[offset + 2] & 0x0FF;

        boolean online = true;

        // A zero status byte with a second byte in range is read as a State ordinal, for example 2
        // gives Offline; this mirrors buffer3(), which writes the state ordinal into byte 1. Three
        // zero bytes are left to the absent-printer check below.
        if (st0 == 0 && st1 < State.values().length && (st1 != 0 || oRes.topFormStatus != 0)) {
            online = true;
            oRes.state = State.values()[st1];
        } else {
            // another conditions what mean 'offline'.
            if (0xA0 == st0)
                online = false;
            else if (st0 == 0 && oRes.buffer == 0 && oRes.topFormStatus == 0)
                online = false;
            // Only a 0xA0 status or three zero bytes count as absent; every other combination
            // reports Online.
            oRes.state = online ? State.Online : State.NoPrinter;
        }
        return oRes;
    }

    /**
     * jobIds is not copied, so the copy starts with an empty list.
     */
    public PrinterMechStatus deepCopy() {
        PrinterMechStatus oRes = new PrinterMechStatus(this.PRID, this.kind);
        oRes.status = this.status;
        oRes.buffer = this.buffer;
        oRes.topFormStatus = this.topFormStatus;

        oRes.queryMarker = this.queryMarker;

        oRes.errorCode = this.errorCode;
        oRes.stringValue = this.stringValue;
        oRes.timestamp = this.timestamp;
        oRes.state = this.state;
        return oRes;
    }

    // Parcelable ====================================================================

    protected PrinterMechStatus(Parcel in) {
        String kindStr = in.readString();
        kind = kindStr != null ? DeviceInfo.Kind.valueOf(kindStr) : null;

        PRID = in.readInt();
        status = in.readInt();
        buffer = in.readInt();
        topFormStatus = in.readInt();
        errorCode = in.readInt();
        stringValue = in.readString();
        timestamp = in.readLong();
        queryMarker = in.readInt();
        // valueOf throws on a null name, so a status written with a null state cannot be read
        // back.
        state = PrinterMechStatus.State.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kind == null ? null : kind.name());
        dest.writeInt(PRID);
        dest.writeInt(status);
        dest.writeInt(buffer);
        dest.writeInt(topFormStatus);
        dest.writeInt(errorCode);
        dest.writeString(stringValue);
        dest.writeLong(timestamp);
        dest.writeInt(queryMarker);
        dest.writeString(state != null ? state.name() : null);
    }

    public static final Creator<PrinterMechStatus> CREATOR = new Creator<PrinterMechStatus>() {
        @Override
        public PrinterMechStatus createFromParcel(Parcel in) {
            return new PrinterMechStatus(in);
        }

        @Override
        public PrinterMechStatus[] newArray(int size) {
            return new PrinterMechStatus[size];
        }
    };

    // Public methods ====================================================================

    public void setPortStatus(PortStatus ps) {
        timestamp = System.currentTimeMillis();

        if (ps == null) {
            status = 0;
            // STAT_UNDEFINED makes isSuccess false for a missing port status while the state is
            // still set to NoPrinter.
            errorCode = PRN.STAT_UNDEFINED;
            stringValue = null;
            state = State.NoPrinter;
        }  else {
            status = ps.status;
            errorCode = ps.returnCode;
            stringValue = ps.stringValue;
            if (isSuccess())
                state = isReady() ? State.Online : State.NotReady;
            else
                state = State.NotResponding;
        }
    }

    /**
     * Internal method to make substitute from not received status
     *
     * @param errCode
     * @param errString
     */
    public void setError(int errCode, String errString) {
        errorCode = errCode;
        stringValue = errString;
        timestamp = System.currentTimeMillis();
    }

    public boolean isSuccess() {
        return (errorCode == 0);
    }

    public boolean isReady() {
        // Ready only when both bits 0x08 and 0x10 are set; 0x18 is ready, 0x10 is not.
        return (0x18 == (status & 0x18));
    }

    public byte[] buffer3() {
        byte[] oRes = new byte[3];
        oRes[0] = (byte)status;
        // Byte 1 carries the state ordinal, not the buffer value, so changing the order of State
        // values changes this encoding.
        oRes[1] = (byte)state.ordinal();
        oRes[2] = 0;
        return oRes;
    }

    public String debugDescription() {
        String statHex = String.format("%02x", status&0x0FF);
        return "PrinterStatus{#" + String.format("%02x", PRID&0x0FFFF) + " kind:" + kind +
                "; status:" + statHex + "h; state:" + state + "}";
   }

    public String shortDescription() {
        String dgtHex = String.format("%02x", PRID&0x0FFFF);
        String statHex = String.format("%02x", status&0x0FF);
        return "{#" + dgtHex + ": " + kind +" :" + statHex + "h :" + state + "}";
    }
    @Override
    public String toString() {
        return "PrinterMechStatus{" + shortDescription() + "}";
    }

    public boolean statusEqual(PrinterMechStatus other) {
        if (other == null)
            return false;
        if (PRID != other.PRID)
            return false;
        if (kind != other.kind)
            return false;
        // next is independ of (kind)

        if (status != other.status)
            return false;
        if (state != other.state)
            return false;

        // next are compared for wireless kind only
        if (kind == DeviceInfo.Kind.Wireless) {
            if (buffer != other.buffer)
                return false;
            if (topFormStatus != other.topFormStatus)
                return false;
            if (queryMarker != other.queryMarker)
                return false;
        }
        return true;
    }
}
