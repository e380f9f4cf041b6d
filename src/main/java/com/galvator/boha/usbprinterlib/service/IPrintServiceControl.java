package com.galvator.boha.usbprinterlib.service;

import android.os.Message;

/**
 * This interface provides a possibility for manage print service
 * <em>showAlertDialog</em> will tell user about situation or impossible proceeding of operation (request)
 */

public interface IPrintServiceControl {
    /**
     * Alarm notification about system error requires user's reaction.
     */
    void showAlertDialog(String msg, String status);
    /**
     * Returns a string describing the result of the reboot request.
     */
    String reboot(String reason);
    void setDebugLevel(int value);
    /**
     * Called with the reply that could not be delivered because the connection to the client
     * broke.
     */
    void onBrokenConnection(Message response);
}
