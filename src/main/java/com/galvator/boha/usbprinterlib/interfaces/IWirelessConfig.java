package com.galvator.boha.usbprinterlib.interfaces;

/**
 * Where the wireless printer is looked for; WirelessConfig holds and stores it.
 */
public interface IWirelessConfig {

    /**
     * Stored by name, so the names must not change.
     */
    enum Mode { Auto, Predefined, SelectedId }

    String getHost();
    int getPort();
    /**
     * Modes are stored by name, so renaming a constant leaves stored values unreadable.
     */
    Mode getMode();
    int getId();
}
