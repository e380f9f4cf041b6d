package com.galvator.boha.usbprinterlib.wireless.commands;

/**
 * What CommandDecoder reports for each reply it decodes.
 */
public interface CommandCallback {
    /**
     * Each kind of decoded reply has its own method here.
     */
    void onFirmwareID(String firmwareId);
    void onEnergyRegion1st(int value);
    void onPrinterSelect(int printerId);
    void onPrinterStatus(PrinterStatusCmd status);
}
