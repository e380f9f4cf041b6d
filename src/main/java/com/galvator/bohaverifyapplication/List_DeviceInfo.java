/*
 * Holds an info name and its result as two public strings set by the constructor.
 */
package com.galvator.bohaverifyapplication;

public class List_DeviceInfo {

    public String infoName,infoResult;

    public List_DeviceInfo(String infoName, String infoResult){
        this.infoName = infoName;
        this.infoResult = infoResult;
    }
}
