package com.galvator.boha.usbprinterlib.wireless.commands;

/**
 * Big-endian reads from received bytes; reading past the end throws.
 */
public interface IDataProvider {
    byte get();
    /**
     * getLong reads eight bytes and getShort two, most significant byte first.
     */
    long getLong();
    short getShort();
}
