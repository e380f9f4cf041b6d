/*
 * Turns an NsdManager failure code into a short text for log lines.
 */
package com.galvator.boha.usbprinterlib.wireless.managers.helpers;

import android.net.nsd.NsdManager;

/**
 * Names NsdManager failure codes for the logs.
 */
public final class NetServiceError {

    private NetServiceError() {}

    public static String getErrorCodeString(int errorCode) {
        switch (errorCode) {
            case NsdManager.FAILURE_INTERNAL_ERROR: return "internal error";
            case NsdManager.FAILURE_ALREADY_ACTIVE: return "already active";
            case NsdManager.FAILURE_MAX_LIMIT: return "max limit";
            // Codes not listed fall through to their number: for example, 7 gives "error 7".
            default: return "error " + errorCode;
        }
    }
}
