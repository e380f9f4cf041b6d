/*
 * Carries a printer's id, its state and a list of job ids between Android components as a
 * Parcelable. createBundle stores the object under PARCEL_KEY, and fromMessage reads it back from
 * a Message's data bundle. writeToParcel and the private Parcel constructor must keep the same
 * field order: an int, then a string, then a list.
 */
package com.galvator.boha.usbprinterlib.toremove;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class PrinterState implements IPrinterState, Parcelable {
    public static final String PARCEL_KEY = "KEY_PRINT_PARAMETERS";

    public static final Creator<PrinterState> CREATOR = new Creator<PrinterState>() {
        @Override
        public PrinterState createFromParcel(Parcel source) {
            return new PrinterState(source);
        }

        @Override
        public PrinterState[] newArray(int size) {
            return new PrinterState[size];
        }
    };

    public final int PRID;

    public PrinterState(int PRID) {
        this.PRID = PRID;
    }

    /**
     * Field initializers run before this body, so state starts as NoPrinter and jobIds is an empty
     * list for readList to fill.
     */
    private PrinterState(Parcel source) {
        PRID = source.readInt();
        // Any name that State.valueOf rejects is swallowed here and leaves state at NoPrinter.
        // That includes the empty string written for a null state.
        try {
            String stateBuf = source.readString();
            state = State.valueOf(stateBuf);
        }
        catch (Exception ignored) {

        }
        source.readList(jobIds, Integer.class.getClassLoader());
    }

    public static PrinterState fromMessage(Message msg) {
        Bundle data = msg.getData();
        // The bundle needs this class's loader to rebuild the object. The result is null when
        // nothing is stored under PARCEL_KEY.
        data.setClassLoader(PrinterState.class.getClassLoader());
        return data.getParcelable(PARCEL_KEY);
    }


    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARCEL_KEY, this);
        return bundle;
    }

    State state = State.NoPrinter;
    List<Integer> jobIds = new ArrayList<>();

    @Override
    public int getPRID() {
        return PRID;
    }

    @Override
    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public List<Integer> getJobIds() {
        return jobIds;
    }

    public void setJobIds(List<Integer> jobIds) {
        this.jobIds = jobIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PRID);
        // Null fields are written as an empty string and an empty list, so the reader finds all
        // three values in order.
        dest.writeString(state == null ? "" : state.toString());
        dest.writeList(jobIds == null ? new ArrayList<Integer>() : jobIds);
    }
}
