/*
 * Exposes the shared configuration and an entry point for handing a job to the scheduler.
 */
package com.galvator.boha.usbprinterlib.wireless.interaface;

import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;

public interface IStatusWorkerWi {
    IConfiguration getConfiguration();
    int scheduleJob(IJobExecutable j);
}
