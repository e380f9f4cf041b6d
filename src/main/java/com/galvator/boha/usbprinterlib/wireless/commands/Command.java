/*
 * Base for responses decoded from a byte stream: each subclass's static createWithData checks a
 * fixed prefix through hasPrefix, reads its payload from the same IDataProvider, and returns null
 * when the prefix differs. createWithData with a Type passes the provider to the matching subclass
 * parser.
 */
package com.galvator.boha.usbprinterlib.wireless.commands;

import android.util.Log;

public abstract class Command {
    /**
     * Static fields are not overridden, so the prefix arrays that subclasses declare hide this
     * one, and the one-argument hasPrefix reads only this field.
     */
    public static byte[] prefix;

    public static Command createWithData(IDataProvider dataProvider) throws Exception {
        return null;
    }

    public static Command createWithData(IDataProvider dataProvider, Type type) throws Exception {
        log("createWithData:([" + dataProvider + "], type:" + type + ")");
        Command cmd;
        switch (type) {
            case PrinterSelect:
                cmd = PrinterSelectCmd.createWithData(dataProvider);
                break;
            case FirmwareVersion:
                cmd = FirmwareVerCmd.createWithData(dataProvider);
                break;
            case PrintEnergy1st:
                cmd = PrintEnergy1stCmd.createWithData(dataProvider);
                break;
            case PrinterStatus:
                cmd = PrinterStatusCmd.createWithData(dataProvider);
                break;
            default:
                cmd = null;
        }
        return cmd;
    }

    public static boolean hasPrefix(IDataProvider dataProvider) throws Exception {
        return hasPrefix(dataProvider, prefix);
    }

    /**
     * Reads bytes from the provider while they match the given prefix; stops at the first mismatch.
     */
    public static boolean hasPrefix(IDataProvider dataProvider, byte[] prefix) throws Exception {
        boolean ok = true;
        // Each check consumes a byte, so after a mismatch the position sits past the differing
        // byte and a caller that tries another parser must restore it; an empty prefix yields
        // true.
        for (int i = 0; i < prefix.length; ++i) {
            if (dataProvider.get() != prefix[i]) {
                ok = false;
                break;
            }
        }
        return ok;
    }

    public abstract int getDataSize();

    public abstract Type getType();

    /* NON-NLS */
    public abstract String debugDescription();


    private static void log(String message) {
        Log.d("Command", message);
    }

    public enum Type {
        FirmwareVersion,
        PrintEnergy1st,
        PrinterSelect,
        PrinterStatus;
    }
}
