/*
 * Pairs a MAC type label with an address string, both public and set by the constructor.
 */
package com.galvator.bohaverifyapplication;

public class MacAddressData {

    public String macType;
    public String macAddress;

    public MacAddressData(String macType, String macAddress) {
        this.macType = macType;
        this.macAddress = macAddress;
    }
}
