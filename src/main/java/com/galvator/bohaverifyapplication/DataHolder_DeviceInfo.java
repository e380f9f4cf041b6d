/*
 * Holds device details in one shared object reached through getInstance: identifiers, OS and build
 * strings, MAC addresses, locale data and several flags. Every field starts out null and changes
 * only through its setter, so readers see whatever the last writer stored. No value is validated
 * or formatted. Callers must set a value before reading it, because the static instance simply
 * keeps whatever was stored last.
 */
package com.galvator.bohaverifyapplication;

import java.util.List;

public class DataHolder_DeviceInfo {

    /**
     * Static, so the holder and all its values last as long as the class stays loaded. Nothing
     * here resets it.
     */
    private static DataHolder_DeviceInfo instance = null;
    private String androidID;
    private String androidOS;
    private String buildNumber;
    private String esn;
    private String ethernetMAC;
    private String imei;
    private String kernelVersion;
    private String language;
    private String modelNumber;
    private String serialNumber;
    private String timezone;
    private String wifiMAC;
    /**
     * The flags are boxed Boolean rather than boolean, so an unset state (null) stays distinct
     * from false. Assigning an unset getter result to a primitive boolean throws
     * NullPointerException when it is unboxed.
     */
    private Boolean deviceActivated;
    private String SimCard;
    private Boolean macRandomizationDisabled;
    private Boolean otaCheckStatus;
    private Boolean otaDownloadStatus;
    private Boolean otaOvernightStatus;
    /**
     * Has no access modifier, so classes in the same package can read or replace it directly
     * without going through the accessors.
     */
    List<MacAddressData> macAddressDataList;

    /**
     * Creates the holder on the first call and returns that same object on each later call. Values
     * set through one reference are therefore visible through any other.
     */
    public static DataHolder_DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DataHolder_DeviceInfo();
        }
        return instance;
    }

    /**
     * Like every other getter here, returns null until its matching setter has been called.
     */
    public String getAndroidID() {
        return androidID;
    }

    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    public String getAndroidOS() {
        return androidOS;
    }

    public void setAndroidOS(String androidOS) {
        this.androidOS = androidOS;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getEsn() {
        return esn;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    public String getEthernetMAC() {
        return ethernetMAC;
    }

    public void setEthernetMAC(String ethernetMAC) {
        this.ethernetMAC = ethernetMAC;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getWifiMAC() {
        return wifiMAC;
    }

    public void setWifiMAC(String wifiMAC) {
        this.wifiMAC = wifiMAC;
    }

    public Boolean getDeviceActivated() {
        return deviceActivated;
    }

    public void setDeviceActivated(Boolean deviceActivated) {
        this.deviceActivated = deviceActivated;
    }

    public Boolean getMacRandomizationDisabled() {
        return macRandomizationDisabled;
    }

    public void setMacRandomizationDisabled(Boolean macRandomizationDisabled) {
        this.macRandomizationDisabled = macRandomizationDisabled;
    }

    public Boolean getOtaCheckStatus() {
        return otaCheckStatus;
    }

    public void setOtaCheckStatus(Boolean otaCheckStatus) {
        this.otaCheckStatus = otaCheckStatus;
    }

    public Boolean getOtaDownloadStatus() {
        return otaDownloadStatus;
    }

    public void setOtaDownloadStatus(Boolean otaDownloadStatus) {
        this.otaDownloadStatus = otaDownloadStatus;
    }

    public Boolean getOtaOvernightStatus() {
        return otaOvernightStatus;
    }

    public void setOtaOvernightStatus(Boolean otaOvernightStatus) {
        this.otaOvernightStatus = otaOvernightStatus;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter the held data.
     */
    public List<MacAddressData> getMacAddressDataList() {return macAddressDataList;}

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it show up here.
     * Passing null clears the stored value.
     */
    public void setMacAddressDataList(List<MacAddressData> macAddressDataList) {this.macAddressDataList = macAddressDataList;}
}
