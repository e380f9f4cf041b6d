/*
 * Holds an app name and its version as public strings set by the constructor.
 */
package com.galvator.bohaverifyapplication;

public class List_PackageInfo {

    public String appName,appVersion;

    public List_PackageInfo(String appName, String appVersion){
        this.appName = appName;
        this.appVersion = appVersion;
    }
}
