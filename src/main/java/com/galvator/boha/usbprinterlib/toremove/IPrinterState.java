package com.galvator.boha.usbprinterlib.toremove;

import android.os.Parcelable;

import java.util.List;

/**
 * A wireless printer's state and its queued job ids, as MessageHandlerWireless sends it.
 */
public interface IPrinterState extends Parcelable {

    /** Parcelled by name. */
    enum State { NoPrinter, Ready }

    int getPRID();
    /**
     * States are parcelled by name, so a renamed constant no longer reads back on the other side.
     */
    State getState();
    List<Integer> getJobIds();
}
