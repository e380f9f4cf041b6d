/*
 * Holds a setting name and its result as two public strings set by the constructor.
 */
package com.galvator.bohaverifyapplication;

public class List_SettingsInfo {

    public String settingName,settingResult;

    public List_SettingsInfo(String settingName, String settingResult){
        this.settingName = settingName;
        this.settingResult = settingResult;
    }
}
