package com.galvator.boha.usbprinterlib.service;

import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfo;

/**
 * A header for interfaces of PrintService MessageHandlers
 *
 * A MessageHandler is an abstraction over a PrintManagers that differs on their interfaces
 * for different types of printers.
 */

public interface IMessageHandler {
    /**
     * A message handler wraps one print manager and adapts its interface to the print service.
     */
    String getName();
    void setName(String value);
    void onCreate();
    /**
     * Stops the underlying print manager; onDestroy then releases it.
     */
    void stopManager();
    void onDestroy();
    IConfiguration getConfiguration();
    SystemInfo getSystemInfo();
    SystemInfo.OperMode operationMode();
}
