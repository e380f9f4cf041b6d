/*
 * Stand-in for the maker's device-management client library (not served anywhere): the device
 * grid that TEMSService parses from the server's JSON with Gson.
 */
package com.galvator.bohaapilib;

public class DeviceGrid {

    public Row[] rows;

    public static class Row {
        public String ConnectionStatus;
        public ExtraInfo[] ExtraDeviceInfo;
    }

    public static class ExtraInfo {
        public String _value;
    }
}
