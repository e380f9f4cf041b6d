/*
 * Holds one setting row as five strings: a display name, an API name, the current and expected
 * values, and a pass/fail text, all set by the constructor and changeable later through setters.
 */
package com.galvator.bohaverifyapplication;

public class Items_Settings {

    /**
     * The fields are public, so code can bypass the accessors. Nothing here checks for null or
     * compares the current value with the expected one, so the pass/fail text is whatever the
     * caller supplies.
     */
    public String itemSettingName,itemAPIName,itemCurrentSetting,itemExpectedSetting,itemSettingPassFail;

    public Items_Settings(String itemSettingName, String itemAPIName, String itemCurrentSetting, String itemExpectedSetting, String itemSettingPassFail) {
        this.itemSettingName = itemSettingName;
        this.itemAPIName = itemAPIName;
        this.itemCurrentSetting = itemCurrentSetting;
        this.itemExpectedSetting = itemExpectedSetting;
        this.itemSettingPassFail = itemSettingPassFail;
    }

    public String getItemSettingName() {
        return itemSettingName;
    }

    public void setItemSettingName(String itemSettingName) {
        this.itemSettingName = itemSettingName;
    }

    public String getItemAPIName() {
        return itemAPIName;
    }

    public void setItemAPIName(String itemAPIName) {
        this.itemAPIName = itemAPIName;
    }

    public String getItemCurrentSetting() {
        return itemCurrentSetting;
    }

    public void setItemCurrentSetting(String itemCurrentSetting) {
        this.itemCurrentSetting = itemCurrentSetting;
    }

    public String getItemExpectedSetting() {
        return itemExpectedSetting;
    }

    public void setItemExpectedSetting(String itemExpectedSetting) {
        this.itemExpectedSetting = itemExpectedSetting;
    }

    public String getItemSettingPassFail() {
        return itemSettingPassFail;
    }

    public void setItemSettingPassFail(String itemSettingPassFail) {
        this.itemSettingPassFail = itemSettingPassFail;
    }
}
