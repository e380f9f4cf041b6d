package com.galvator.boha.usbprinterlib.service;

import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.usbprint.IExecutable;

/**
 * The interface of MessageHandler to USBStatusWorker.
 * Supports scheduling a job.
 * @see MessageHandlerBulk
 * @see USBStatusWorker
 */

public interface IStatusWorkerUSB {
    IConfiguration getConfiguration();
    /**
     * Returns an int result for the scheduled job.
     */
    int scheduleJob(IExecutable job);
}
