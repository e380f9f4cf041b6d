package com.galvator.boha.usbprinterlib.interfaces;

import android.os.Message;

/**
 * A print job as the client sends it; PrintJobParcel carries it to the service.
 */
public interface IPrintJob {
    void setCopyNumber(int copyNumber);
    int getCopyNumber();
    int getPRID();
    int getJobID();
    boolean isContinuous();
    void setIsContinuous(boolean bContinuous);
    /**
     * Packs the job into a Message for the given message id.
     */
    Message makeMessage(int msgId);
}
