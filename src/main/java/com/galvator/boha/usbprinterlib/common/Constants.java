/*
 * Holds the values the client library and the printer service share: the Intent that addresses the
 * service, integer message codes, Bundle key strings, job-id sentinels, contrast limits,
 * device-info paths and command ids. In a message code the upper bits name a request and the low
 * byte carries a response phase. For log text, MessageAndStatusName splits one combined value with
 * the two masks and hands each half to MessageName and ResponseName. Every member is static, and
 * SERVICE_INTENT is the only one that reads outside state, the Context's string resources.
 */
package com.galvator.boha.usbprinterlib.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galvator.boha.usbprinterlib.R;

public class Constants {

    /*  Messages supported by the server */

    public static final String SERVICE_PACKAGE_DEFAULT = "transact.boha.printer.service";
    public static final String SERVICE_CLASS = "com.galvator.boha.printer.PrinterService";

    /**
     * Builds a new explicit Intent on every call, so a caller may change the returned object
     * without affecting later calls. When a context exists, the resource value decides the package
     * and SERVICE_PACKAGE_DEFAULT is ignored; the class name is always SERVICE_CLASS.
     */
    public static Intent SERVICE_INTENT(Context context){
           final String SERVICE_PACKAGE;
            /*
             * The service package comes from the boha_service_id resource when a context is available
             */
            if(context == null){
                SERVICE_PACKAGE = SERVICE_PACKAGE_DEFAULT;
            }else{
                SERVICE_PACKAGE = context.getString(R.string.boha_service_id);
            }
            Intent intent = new Intent();
            // A ComponentName makes the Intent target exactly this package/class pair instead of
            // being resolved by action.
            intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
            return intent;
    }

    /* Message Codes */
    public static final int MESSAGE_MASK = 0x00FFFF00; //  bits cleared per MESSAGE_RESPONSE_MASK
    /**
     * The low byte holds a MESSAGE_RESPONSE_* code, and every MESSAGE_* request code below has a
     * zero low byte, so the two can be ORed together without overlapping, e.g. MESSAGE_PRINT |
     * MESSAGE_RESPONSE_END = 0x0102.
     */
    public static final int MESSAGE_RESPONSE_MASK = 0x000000FF;

    /**
     * Request codes step by 0x0100; unassigned slots such as 0x0900, 0x1900 and 0x2600 have no
     * name and print through MessageName's default branch.
     */
    public static final int MESSAGE_PRINT                    = 0x0100;
    public static final int MESSAGE_CANCEL_PRINT_JOB         = 0x0200;
    public static final int MESSAGE_CANCEL_ALL_PRINT_JOBS    = 0x0300;
    public static final int MESSAGE_PRINTER_STATUS           = 0x0400;
    public static final int MESSAGE_FIRMWARE_VERSION         = 0x0500;
    public static final int MESSAGE_SOFT_RESET               = 0x0600;
    public static final int MESSAGE_CONTROL_PIPE_REQUEST     = 0x0700;
    public static final int MESSAGE_CONTROL_PIPE_REQUEST_NOW = 0x0800;
    public static final int MESSAGE_GET_PRINTER_DESCRIPTORS  = 0x0A00;
    public static final int MESSAGE_INTERRUPT_PRINTER        = 0x0B00;
    public static final int MESSAGE_SEND_PRN_FILE            = 0x0C00;
    public static final int MESSAGE_DEBUG_1                  = 0x1000;
    public static final int MESSAGE_DEBUG_2                  = 0x1100;
    public static final int MESSAGE_PRINT_DBG_CONTINUOUS     = 0x1200;
    public static final int MESSAGE_BULK_DATA_REQUEST        = 0x1300;
    public static final int MESSAGE_SET_PAPER                = 0x1400;
    public static final int MESSAGE_GET_PAPER                = 0x1500;
    public static final int MESSAGE_RELOAD_CONFIG            = 0x1600;
    public static final int MESSAGE_GET_PRINTER_STATE        = 0x1700;
    public static final int MESSAGE_GET_PRINTER_PROPERTIES   = 0x1800;
    public static final int MESSAGE_PRINTER_STATUS_ALL       = 0x1A00;
    public static final int MESSAGE_SYSTEM_INFO              = 0x1B00;
    public static final int MESSAGE_WRONG_COMMAND            = 0x1C00;
    public static final int MESSAGE_LIST_ALL_PRINTERS        = 0x1D00;
    public static final int MESSAGE_SUBSCRIBE_STAT_UPDATE    = 0x1E00;
    public static final int MESSAGE_SET_CONTRAST             = 0x1F00;
    public static final int MESSAGE_SET_DEBUG_LEVEL          = 0x2000;
    public static final int MESSAGE_PRINT_PCL                = 0x2100;
    public static final int MESSAGE_GET_SERIAL               = 0x2200;
    public static final int MESSAGE_SYSTEM_INFO_EX           = 0x2300;
    public static final int MESSAGE_GET_TEXT_FILE            = 0x2400;
    public static final int MESSAGE_GET_TEXT                 = 0x2500;
    public static final int MESSAGE_BOOT                     = 0x2700;
    public static final int MESSAGE_PRINT_TEXT               = 0x2800;
    public static final int MESSAGE_WI_SETTINGS_SET          = 0x3000;
    public static final int MESSAGE_WI_SETTINGS_GET          = 0x3100;

    /**
     * Expects only the request half of a value: a combined value such as 0x0102 matches no case
     * and yields the fallback text, which is why MessageAndStatusName masks first.
     */
    public static String MessageName( int messageAndStatus ) {
        String r;
        switch( messageAndStatus ) {
            case MESSAGE_PRINT              : r = "MESSAGE_PRINT"; break;
            case MESSAGE_CANCEL_PRINT_JOB   : r = "MESSAGE_CANCEL_PRINT_JOB"; break;
            case MESSAGE_CANCEL_ALL_PRINT_JOBS: r = "MESSAGE_CANCEL_ALL_PRINT_JOBS"; break;
            case MESSAGE_PRINTER_STATUS     : r = "MESSAGE_PRINTER_STATUS"; break;
            case MESSAGE_FIRMWARE_VERSION   : r = "MESSAGE_FIRMWARE_VERSION"; break;
            case MESSAGE_SOFT_RESET         : r = "MESSAGE_SOFT_RESET"; break;
            case MESSAGE_CONTROL_PIPE_REQUEST: r = "MESSAGE_CONTROL_PIPE_REQUEST"; break;
            case MESSAGE_CONTROL_PIPE_REQUEST_NOW: r = "MESSAGE_CONTROL_PIPE_REQUEST_NOW"; break;
            case MESSAGE_GET_PRINTER_DESCRIPTORS: r = "MESSAGE_GET_PRINTER_DESCRIPTORS"; break;
            case MESSAGE_INTERRUPT_PRINTER  : r = "MESSAGE_INTERRUPT_PRINTER"; break;
            case MESSAGE_SEND_PRN_FILE      : r = "MESSAGE_SEND_PRN_FILE"; break;
            case MESSAGE_DEBUG_1            : r = "MESSAGE_DEBUG_1"; break;
            case MESSAGE_DEBUG_2            : r = "MESSAGE_DEBUG_2"; break;
            case MESSAGE_PRINT_DBG_CONTINUOUS: r = "MESSAGE_PRINT_DBG_CONTINUOUS"; break;
            case MESSAGE_BULK_DATA_REQUEST  : r = "MESSAGE_BULK_DATA_REQUEST"; break;
            case MESSAGE_SET_PAPER          : r = "MESSAGE_SET_PAPER"; break;
            case MESSAGE_GET_PAPER          : r = "MESSAGE_GET_PAPER"; break;
            case MESSAGE_RELOAD_CONFIG      : r = "MESSAGE_RELOAD_CONFIG"; break;
            case MESSAGE_GET_PRINTER_STATE  : r = "MESSAGE_GET_PRINTER_STATE"; break;
            case MESSAGE_GET_PRINTER_PROPERTIES: r = "MESSAGE_GET_PRINTER_PROPERTIES"; break;
            case MESSAGE_PRINTER_STATUS_ALL : r = "MESSAGE_PRINTER_STATUS_ALL"; break;
            case MESSAGE_SYSTEM_INFO        : r = "MESSAGE_SYSTEM_INFO"; break;
            case MESSAGE_WRONG_COMMAND      : r = "MESSAGE_WRONG_COMMAND"; break;
            case MESSAGE_LIST_ALL_PRINTERS  : r = "MESSAGE_LIST_ALL_PRINTERS"; break;
            case MESSAGE_SUBSCRIBE_STAT_UPDATE: r = "MESSAGE_SUBSCRIBE_STAT_UPDATE"; break;
            case MESSAGE_SET_CONTRAST       : r = "MESSAGE_SET_CONTRAST"; break;
            case MESSAGE_SET_DEBUG_LEVEL    : r = "MESSAGE_SET_DEBUG_LEVEL"; break;
            case MESSAGE_PRINT_PCL          : r = "MESSAGE_PRINT_PCL"; break;
            case MESSAGE_GET_SERIAL         : r = "MESSAGE_GET_SERIAL"; break;
            case MESSAGE_SYSTEM_INFO_EX     : r = "MESSAGE_SYSTEM_INFO_EX"; break;
            case MESSAGE_GET_TEXT_FILE      : r = "MESSAGE_GET_TEXT_FILE"; break;
            case MESSAGE_GET_TEXT           : r = "MESSAGE_GET_TEXT"; break;
            case MESSAGE_BOOT               : r = "MESSAGE_BOOT"; break;
            case MESSAGE_PRINT_TEXT         : r = "MESSAGE_PRINT_TEXT"; break;
            case MESSAGE_WI_SETTINGS_SET    : r = "MESSAGE_WI_SETTINGS_SET"; break;
            case MESSAGE_WI_SETTINGS_GET    : r = "MESSAGE_WI_SETTINGS_GET"; break;
            // A value equal to MESSAGE_MASK itself, 0x00FFFF00, is named too rather than shown as
            // hex.
            case MESSAGE_MASK               : r = "MESSAGE_MASK"; break;
            // Unknown codes print as uppercase hex padded to at least four digits, e.g. 0x0900
            // gives <msg-no-name>#0x0900 and 0x123400 gives <msg-no-name>#0x123400.
            default                         : r = String.format("<msg-no-name>#0x%04X", messageAndStatus);
        }
        return r;
    }

    /* MESSAGE_RESPONSE codes, carried in the bits of MESSAGE_RESPONSE_MASK */
    public static final int MESSAGE_RESPONSE_JOBID  = 0x01;
    public static final int MESSAGE_RESPONSE_END    = 0x02; // request END
    public static final int MESSAGE_RESPONSE_CHANGE = 0x03;
    public static final int MESSAGE_RESPONSE_START  = 0x04; // request START

    public static String ResponseName( int messageAndStatus ) {
        // The fallback is set before the switch and replaced only on a match, so any value outside
        // 0x01..0x04, including 0, stays as text like <msg-undefined>#0x00.
        String r = String.format("<msg-undefined>#0x%02X", messageAndStatus);
        switch( messageAndStatus ) {
            case MESSAGE_RESPONSE_JOBID  : r = "MESSAGE_RESPONSE_JOBID"; break;
            case MESSAGE_RESPONSE_END    : r = "MESSAGE_RESPONSE_END"; break;
            case MESSAGE_RESPONSE_CHANGE : r = "MESSAGE_RESPONSE_CHANGE"; break;
            case MESSAGE_RESPONSE_START  : r = "MESSAGE_RESPONSE_START"; break;
        }
        return r;
    }

    /* combine messages and their "statuses" into log strings */
    public static String MessageAndStatusName( int messageAndStatus ) {
        // Worked example: 0x0104 splits into 0x0100 and 0x04, giving
        // MESSAGE_PRINT+MESSAGE_RESPONSE_START. The char '+' is appended as text because the left
        // operand is already a String.
        return MessageName(messageAndStatus & MESSAGE_MASK) + '+' +
                ResponseName(messageAndStatus & MESSAGE_RESPONSE_MASK);
    }

    /**
     * Job-id sentinels -1, -2 and -3, all negative and distinct, so a caller can tell the three
     * cases apart by comparing against each.
     */
    public static final int JOBID_OVERFLOW      = -2;
    public static final int JOBID_UNDEFINED     = -1;
    public static final int JOBID_WRONG_PRID    = -3;

    /**
     * Contrast values are floats; the default of 0.6 lies above the 0.05 floor.
     */
    public static final float MinContrast       = 0.05f;
    public static final float DefaultContrast   = 0.6f;

    /**
     * Keys for entries in a message Bundle; KEY_PRINT_PARAMETERS has the same text as
     * NetPrinterStatus.PARCEL_KEY, so both name the same entry.
     */
    public static final String KEY_DATA_SIZE        = "KEY_DATA_SIZE";
    public static final String KEY_PRINTER_RESPONSE = "KEY_PRINTER_RESPONSE";
    public static final String KEY_PRINT_PARAMETERS = "KEY_PRINT_PARAMETERS";
    public static final String KEY_PRINTERS_ARRAY   = "KEY_PRINTERS_ARRAY";
    public static final String KEY_SYSTEM_INFO      = "KEY_SYSTEM_INFO";
    public static final String KEY_COPY_NUMBER      = "KEY_COPY_NUMBER";
    public static final String KEY_INT_VALUE        = "KEY_INT_VALUE";
    public static final String KEY_STRING_VALUE     = "KEY_STRING_VALUE";
    public static final String KEY_STRING_VALUE2    = "KEY_STRING_VALUE2";
    public static final String KEY_FLOAT_VALUE      = "KEY_FLOAT_VALUE";
    public static final String KEY_REQUEST_PARAMETERS = "KEY_REQUEST_PARAMETERS";

    public static final String DEVICE_INFO_DIR            = "DeviceInfo";
    /**
     * Both paths are built on DEVICE_INFO_DIR, giving DeviceInfo/serialnumber.txt and
     * DeviceInfo/ethernetmac.txt; with no leading slash, they are relative to whatever base
     * directory the caller opens them against.
     */
    public static final String DEVICE_INFO_SERIALNUMBER   = DEVICE_INFO_DIR + "/serialnumber.txt";
    public static final String DEVICE_INFO_SERIALNUMBER_FROM_MAC= DEVICE_INFO_DIR + "/ethernetmac.txt";
    /**
     * Absolute sysfs path where Linux exposes the eth0 interface's MAC address as text.
     */
    public static final String ETHERNET_MAC_ADDR          = "/sys/class/net/eth0/address";

    /**
     * Command selectors numbered from 1, so 0 matches none of them.
     */
    public static final int CMD_ETHERNET    = 1;
    public static final int CMD_WIFI        = 2;
    public static final int CMD_SHTEXT      = 3;
}
