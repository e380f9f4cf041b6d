package com.galvator.boha.usbprinterlib.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.usbprint.CMD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class keeps status of device mechanisms, and can parse statuses
 * from printer status feedback.
 * It is Parcelable, so it can be passed in a Bundle.
 */
public class PrinterStatusResponse implements Parcelable {
    /**
     * first parcel version, without PRID and kind
     */
    static private final int impVersion0 = 100;
    /**
     * parcel version which also carries PRID and kind
     */
    static private final int impVersion1 = 101;

    /**
     * version written to parcel
     */
    static private final int impVersion = impVersion1;

    /**
     * PRID of standalone device or 'integral name for combi-device'.
     * Special case is -1, should be interpreted as 'undefined'
     */
    final public int PRID;

    /**
     * device kind
     */
    final public DeviceInfo.Kind kind;

    /**
     * if parsing has been finished with error
     */
    public int errorCode= 0;
    public String errorString = null;
    /** debug field **/
    public String dbgResult = null;

    /**
     * status for every functional printer
     */
    private List<PrinterMechStatus> statuses;

    public PrinterStatusResponse(int prid, DeviceInfo.Kind kind) {
        this.PRID = prid;
        this.kind = kind;
        statuses = new ArrayList<PrinterMechStatus>(2);
    }

    /**
     * constructor for error priority - status field has no valid statuses
     *
     * @param prid
     * @param errCode
     */
    public PrinterStatusResponse(int prid, DeviceInfo.Kind kind, int errCode) {
        this.PRID = prid;
        this.kind = kind;
        this.statuses = new ArrayList<PrinterMechStatus>(2);
        errorCode = errCode;
        errorString = PRN.StatusToString(errCode);
    }

    /**
     * this constructor is for error priority
     * status field has no valid statuses
     *
     * @param prid
     * @param errCode
     * @param errString   resulting message or earlier error message
     */
    public PrinterStatusResponse(int prid, DeviceInfo.Kind kind, int errCode, String errString) {
        this.PRID = prid;
        this.kind = kind;
        this.statuses = new ArrayList<PrinterMechStatus>(2);
        errorCode = errCode;
        errorString = errString;
    }

    public PrinterStatusResponse deepCopy() {
        PrinterStatusResponse oRes = new PrinterStatusResponse(this.PRID, this.kind,
                this.errorCode, this.errorString);

        for (PrinterMechStatus ms : statuses) {
            oRes.statuses.add(ms.deepCopy() );
        }
        return oRes;
    }
    // Finally Parcelable - Bundle portable container =====================

    protected PrinterStatusResponse(Parcel in) {
        errorCode= 0;
        errorString = null;
        dbgResult = null;

        int ver = in.readInt();
        if (ver == impVersion0) {
            statuses = in.readArrayList(PrinterMechStatus.class.getClassLoader());
            errorCode = in.readInt();
            errorString = in.readString();
            PRID = -1;
            kind = null;
        } else if (ver == impVersion1) {
            statuses = in.readArrayList(PrinterMechStatus.class.getClassLoader());
            errorCode = in.readInt();
            errorString = in.readString();
            PRID = in.readInt();
            String kindStr = in.readString();
            kind = kindStr != null ? DeviceInfo.Kind.valueOf(kindStr) : null;
        } else {
            // An unknown version leaves statuses null, which makes methods that iterate it throw;
            // only getStatus checks for null.
            statuses = null;
            errorCode = -1;
            errorString = "wrong parcel version: " + ver;
            PRID = -1;
            kind = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always written as the newest version; the read order must match the version-101 branch.
        dest.writeInt(impVersion);
        dest.writeList(statuses);
        dest.writeInt(errorCode);
        dest.writeString(errorString);
        dest.writeInt(PRID);
        dest.writeString(kind == null ? null : kind.name());
    }

    public static final Creator<PrinterStatusResponse> CREATOR = new Creator<PrinterStatusResponse>() {
        @Override
        public PrinterStatusResponse createFromParcel(Parcel in) {
            return new PrinterStatusResponse(in);
        }

        @Override
        public PrinterStatusResponse[] newArray(int size) {
            return new PrinterStatusResponse[size];
        }
    };

    // ============ End of Parcelable support =====================

    /**
     * Parsing port status into PrinterStatusResponse
     *
     * @param statBuffers buffer of statuses = (status1, buffer1, top1, next for 2nd.. ) and control byte
     * @param defPrid serial number of device
     * @param defKind kind of device
     * @return parsed object; on error it carries error code and string
     */
    public static PrinterStatusResponse parsePrinterStatusData(byte[] statBuffers, int defPrid, DeviceInfo.Kind defKind) {
        PrinterStatusResponse oRes = new PrinterStatusResponse(defPrid, defKind);
        oRes.dbgResult = Utils.hexBufferToStringShort(statBuffers);
        if (statBuffers==null) {
            oRes.setError(PRN.STAT_WRONG_RESPONSE, "no income data");
            return oRes;
        }
        int len = statBuffers.length;
        int dataLimit = 3;
        if (dataLimit>=len) {
            oRes.setError(PRN.STAT_WRONG_RESPONSE, "too few income bytes");
            return oRes;
        }

        // Each early return leaves an empty status list with STAT_WRONG_RESPONSE and a reason string.
        if (!Utils.dataHasPrefix(statBuffers, CMD.CmdStatusACK)) {
            oRes.setError(PRN.STAT_WRONG_RESPONSE, "wrong prefix " + oRes.dbgResult);
            return oRes;
        }

        // Byte 2 carries payload length offset by 0x28; for example 0x31 gives 9, which needs a
        // 12-byte buffer.
        int leng1 = statBuffers[2] - 0x28;
        dataLimit = leng1;
        if (1>=dataLimit) {
            oRes.setError(PRN.STAT_WRONG_RESPONSE, "wrong leng1 " + leng1);
            return oRes;
        }

        if (statBuffers.length != (leng1+3)) {
            oRes.setError(PRN.STAT_WRONG_RESPONSE, "wrong leng2 " + leng1);
            return oRes;
        }

        // A negative default PRID starts numbering at 0; otherwise the mechs get the group base
        // plus 0..3.
        int curPrid = defPrid < 0 ? 0 : defPrid & PRN.MASK;
        int cntr = 0;
        int offset = 3;
        // At most 4 mech blocks of 3 bytes; with leng1 9 the blocks at offsets 3 and 6 are parsed
        // and the loop stops at 9.
        for (; offset<dataLimit && cntr<4; offset+=3, cntr++, curPrid++) {
            PrinterMechStatus stat = PrinterMechStatus.parseStatusBytes(curPrid, offset, statBuffers);
            if (stat == null)
                break;
            oRes.addStatus(stat);
        }
        // query marker byte follows the parsed mech statuses
        int qsByte = statBuffers.length > offset?
            statBuffers[offset] & 0x00FF : -1;
        for (PrinterMechStatus stat : oRes.getMechStatuses()) {
            stat.queryMarker = qsByte;
        }
        return oRes;
    }

    public void setKind(DeviceInfo.Kind kind) {
        for (PrinterMechStatus ms : statuses)
            ms.kind = kind;
    }

    public void addStatus(PrinterMechStatus ps) {
        if (ps != null) {
            // Timestamp is overwritten on add, so parsed mechs carry the time they were added, not
            // the time they were created.
            ps.timestamp = System.currentTimeMillis();
            statuses.add(ps);
        }
    }

    public void addStatuses(List<PrinterMechStatus> ps) {
        // Unlike addStatus, null entries are not filtered and timestamps are kept.
        statuses.addAll(ps);
    }

    public void setStatuses(List<PrinterMechStatus> ps) {
        statuses = ps;
    }

    public List<PrinterMechStatus> getMechStatuses() {
        return statuses;
    }

    /**
     * @param prid part of mech status
     * @return mech status object with an answer or null
     */
    public PrinterMechStatus getMechStatus(int prid) {
        for (PrinterMechStatus ms : statuses) {
            if (ms.PRID == prid)
                return ms;
        }
        return null;
    }
    public List<PrinterStatus> getStatuses() {
        List<PrinterStatus> oRes = new ArrayList<PrinterStatus>();
        PrinterMechStatus ms;

        // A later mech with the same PRID replaces an earlier one in the map.
        HashMap<Integer, PrinterMechStatus> map = new HashMap<Integer, PrinterMechStatus>();

        List<Integer> prids = new ArrayList<Integer>();
        for (PrinterMechStatus mechpStat : statuses) {
            int prid = mechpStat.PRID;
            map.put(prid, mechpStat);
            // Mechs are grouped by PRID with the sign bit and low two bits cleared, in first-seen
            // order; for example 0x21 and 0x22 both fall into group 0x20.
            int prid0 = prid & PRN.MASK;
            if (!prids.contains(prid0))
                prids.add(prid0);
        }

        for (int prid : prids) {
            List<PrinterMechStatus> cluster = new ArrayList<PrinterMechStatus>();
            for (int i=0; i<4; i++) {
                // all mech connections
                ms = map.get(prid + i);
                if (ms != null)
                    cluster.add(ms);
            }
            PrinterStatus ps = new PrinterStatus(cluster);
            oRes.add(ps);
        }

        return oRes;
    }

    public PrinterMechStatus getStatus(int prid) {
        if (statuses == null || statuses.size()==0)
            return null;

        for (PrinterMechStatus ms : statuses) {
            if (ms.PRID == prid)
                return ms;
        }
        return null;
    }

    public int getPRID() {
        return this.PRID;
    }

    public void setError(int errCode, String errString) {
        errorCode = errCode;
        errorString = errString;
    }

    public boolean isSuccess() {
        return (errorCode == 0);
    }

    public String debugDescription() {
        StringBuilder sb = new StringBuilder(256);

        sb.append("PrnStatus{");
        // Positive PRIDs print as hex; zero and the -1 "undefined" value print as decimal.
        sb.append(PRID > 0 ? String.format("#%04X ", PRID) : "#" + PRID + " ");
        sb.append((errorCode == 0) ? "SUCCESS" : (errorString != null ? "err:" + errorCode + "; " + errorString + " " : "err:" + errorCode + " "));
        if (statuses.size() > 0) {
            sb.append("[" + statuses.size() + "]");
            sb.append("{");
            for (PrinterMechStatus ms : statuses) {
                sb.append(ms.shortDescription());
                sb.append("; ");
            }
            sb.append("}");
        } else
            sb.append("{no-mech}");
        sb.append("}");
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------
}
