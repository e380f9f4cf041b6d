/*
 * Interface for handing Runnable work to an executor, either posted or posted and waited on.
 */
package com.galvator.boha.usbprinterlib.printstation;

public interface IExecutor {
    boolean post(Runnable runnable);
    boolean postAndWait(Runnable runnable);
}
