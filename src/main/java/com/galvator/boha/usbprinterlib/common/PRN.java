/*
 * Holds printer-side numeric values: STAT_* status codes, with zero for success and mostly
 * negative failures, and a separate PRN_ERR_* family. It also defines USB vendor and product ids,
 * printer-slot ids, cut modes, page-break kinds and printer models. StatusToString turns either
 * code family into log text, Cut.fromString turns a name into a cut mode, and
 * PrinterType.fromVidPid maps a USB vendor/product pair to a model.
 */
package com.galvator.boha.usbprinterlib.common;

public class PRN {

    public static final int MASK                           = 0x7FFFFFFC;

    public static final int STAT_SUCCESS                   =  0;
    public static final int STAT_CONN_ALREADY_OPEN         =  1;
    public static final int STAT_UNDEFINED                 =  2;

    public static final int STAT_CANCELLED                 = 10;

    /**
     * STAT_* failures are grouped by tens, and none of them equals a PRN_ERR_* value (-1..-7,
     * -55). Java rejects duplicate case labels, so that separation is what lets StatusToString
     * keep both families in one switch.
     */
    public static final int STAT_CANNOT_OPEN_DEVICE        =-10;
    public static final int STAT_CANNOT_CLAIM_INTERFACE    =-11;
    public static final int STAT_CANNOT_GET_ENDPOINTS      =-12;
    public static final int STAT_WRONG_INTERFACE_NUMBER    =-13;
    public static final int STAT_CANNOT_CLEANUP_ENDPOINT   =-14;

    public static final int STAT_CANNOT_WRITE              =-15;
    public static final int STAT_CANNOT_READ               =-16;
    public static final int STAT_CANNOT_CONFIG_INTERFACE   =-17;

    public static final int STAT_WRONG_RESPONSE_LENG       =-19;
    public static final int STAT_NO_USB_PERMISSION         =-20;


    public static final int STAT_CANNOT_RESOLVE_DEVICE     =-40;
    public static final int STAT_DISABLED                  =-43;
    public static final int STAT_WRONG_RESPONSE            =-44;
    public static final int STAT_WRONG_ARGUMENT            =-46;
    public static final int STAT_INTERNAL_ERROR            =-48;

    public static final int STAT_CANNOT_CONNECT            =-51;
    public static final int STAT_PRINTER_NOT_OPEN          =-50;
    public static final int STAT_OFFLINE                   =-52;

    public static final int STAT_NOT_READY                 =-53;
    public static final int STAT_NO_PRINTER                =-54;

    public static final int STAT_NO_FILE                   =-56;
    public static final int STAT_NO_DEVICE                 =-57;

    public static class Device {
        public static final int DEVICE_VID       = 0x0613;
        public static final int DEVICE_PID_XL9800= 0x9800;
        public static final int DEVICE_PID_ITHACA9000    = 0x9000;
        public static final int DEVICE_PID_WS9900   = 0x9900;
        /**
         * fromVidPid does not map this product id, so it yields null there.
         */
        public static final int DEVICE_PID_DUT                = 0x9909; // DUT: device under test


        /**
         * PRID_WRONG (-1) and PRID_ALL_PRINTERS (-4) lie outside the PRID_MIN..PRID_MAX range of
         * 0..15, so neither can be read as a slot id.
         */
        public static final int PRID_WRONG              = -1;
        private static final int PRID_MIN               =  0;
        /**
         * In fact, WS9900 left printer is #1
         * */
        public static final int PRID_INTERNAL_LEFT      =  1;   // Printer Id for the device connected to the left slot of a 9900
        /**
         * In fact, WS9900 right printer is #0
         * */
        public static final int PRID_INTERNAL_RIGHT     =  0;   // Printer Id for the device connected to the right slot of a 9900
        private static final int PRID_MAX               = 15;
        /**
         * PRID_MASK equals PRID_MAX, so id & PRID_MASK always lands in 0..15, e.g. 17 & 15 = 1.
         * The negative sentinels would mask to valid-looking ids (-1 & 15 = 15, -4 & 15 = 12), so
         * check for them before masking.
         */
        public static final int PRID_MASK               = 15;
        public static final int PRID_ALL_PRINTERS       =  -4;
    }

    public enum Cut {  Disabled, EveryLabel, LastLabel;
        static public Cut fromString(String name) {
            // valueOf(null) throws NullPointerException, not IllegalArgumentException, so the
            // catch below would not cover null and it is screened here.
            if (name == null || name.length() == 0) return DefaultCutMode;
            // valueOf throws IllegalArgumentException for an unknown name, which also gives the
            // default.
            Cut r;
            // Matching is exact and case-sensitive: "EveryLabel" gives EveryLabel, while
            // "everylabel" falls back to Disabled.
            try { r = valueOf(name); } catch (IllegalArgumentException e) { r = null; }
            return r != null? r : DefaultCutMode;
        }
    };
    /**
     * Declared in PRN rather than inside Cut; Cut.fromString returns it for both empty and
     * unrecognised names.
     */
    public static final Cut     DefaultCutMode          = Cut.Disabled;
    public static class BreakPage {
        public static final int DEFAULT         = 0;
        public static final int FORM            = 11;
        /**
         * 'J' - '@' evaluates to 10, just below FORM (11), so all BreakPage values stay distinct.
         */
        public static final int LINE            = 'J' - '@';
        public static final int LINE_AND_FORM   = 12;
        public static final int NONE            = 13;  // no data page break
        public static final int BLACK_DOT       = 14;
    }

    public enum PrinterType {
        I9000, XL9800, WS9900;  // I9000 = Ithaca9000

        /**
         * Product ids are checked only when the vendor id matches. For example, (0x0613, 0x9900)
         * gives WS9900, while (0x0613, 0x9909) or any other vendor gives null, so callers must
         * handle null.
         */
        public static PrinterType fromVidPid(int vid, int pid) {
            if (Device.DEVICE_VID == vid) {
                if (pid == Device.DEVICE_PID_ITHACA9000) return I9000;
                if (pid == Device.DEVICE_PID_XL9800) return XL9800;
                if (pid == Device.DEVICE_PID_WS9900) return WS9900;
            }
            return null;
        }
    }

    public static String StatusToString( int stat ) {
        // The fallback embeds the decimal code and is replaced only on a match.
        // STAT_CONN_ALREADY_OPEN, STAT_UNDEFINED and STAT_CANCELLED have no case, so a status of
        // 2, for example, prints as undef-errorCode<2>.
        String s = String.format("undef-errorCode<%d>", stat);
        switch (stat) {
            case STAT_SUCCESS:                  s = "STAT_SUCCESS";               break;

            case STAT_CANNOT_OPEN_DEVICE:       s = "STAT_CANNOT_OPEN_DEVICE";    break;
            case STAT_CANNOT_CLAIM_INTERFACE:   s = "STAT_CANNOT_CLAIM_INTERFACE";break;
            case STAT_CANNOT_CONFIG_INTERFACE:  s = "STAT_CANNOT_CONFIG_INTERFACE";
                break;
            case STAT_CANNOT_GET_ENDPOINTS:     s = "STAT_CANNOT_GET_ENDPOINTS";  break;
            case STAT_CANNOT_CLEANUP_ENDPOINT:  s = "STAT_CANNOT_CLEANUP_ENDPOINT"; break;
            case STAT_WRONG_INTERFACE_NUMBER:   s = "STAT_WRONG_INTERFACE_NUMBER";break;

            case STAT_CANNOT_WRITE:             s = "STAT_CANNOT_WRITE";          break;
            case STAT_WRONG_ARGUMENT:           s = "STAT_WRONG_ARGUMENT";        break;

            case STAT_CANNOT_READ:              s = "STAT_CANNOT_READ";           break;
            case STAT_WRONG_RESPONSE_LENG:      s = "STAT_WRONG_RESPONSE_LENG";   break;

            case STAT_NO_FILE:                  s = "STAT_NO_FILE";               break;
            case STAT_NO_DEVICE:                s = "STAT_NO_DEVICE";             break;
            case STAT_CANNOT_RESOLVE_DEVICE:    s = "STAT_CANNOT_RESOLVE_DEVICE"; break;
            case STAT_NO_USB_PERMISSION:        s = "STAT_NO_USB_PERMISSION";	  break;

            case STAT_CANNOT_CONNECT:           s = "STAT_CANNOT_CONNECT";		  break;
            case STAT_DISABLED:                 s = "STAT_DISABLED";              break;
            case STAT_NO_PRINTER:               s = "STAT_NO_PRINTER";		      break;

            case STAT_NOT_READY:                s = "STAT_NOT_READY";		      break;
            case STAT_OFFLINE:                  s = "STAT_OFFLINE";		          break;
            case STAT_PRINTER_NOT_OPEN:         s = "STAT_PRINTER_NOT_OPEN";      break;

            case STAT_WRONG_RESPONSE:           s = "STAT_WRONG_RESPONSE";        break;
            case STAT_INTERNAL_ERROR:           s = "STAT_INTERNAL_ERROR"; 		  break;

            // A method body may use the PRN_ERR_* constants declared below it, and being constant
            // expressions they are valid case labels.
            case PRN_ERR_CONF:                  s = "PRN_ERR_CONF";               break;
            case PRN_ERR_FIO:                   s = "PRN_ERR_FIO";                break;
            case PRN_ERR_GRAPHICS:              s = "PRN_ERR_GRAPHICS";           break;
            case PRN_ERR_LINE:                  s = "PRN_ERR_LINE";               break;
            case PRN_ERR_NO_STATUS:             s = "PRN_ERR_NO_STATUS";          break;
            case PRN_ERR_PAGE:                  s = "PRN_ERR_PAGE";               break;
            case PRN_ERR_NOT_READY:             s = "PRN_ERR_NOT_READY";          break;
            case PRN_ERR_NOT_IMPLEMENTED:       s = "PRN_ERR_NOT_IMPLEMENTED";    break;
        }
        return s;
    }

    /**
     * Values run contiguously from -1 to -7. PRN_ERR_FIO sits apart at -55, the one value left
     * free between STAT_NO_PRINTER (-54) and STAT_NO_FILE (-56).
     */
    public static final int PRN_ERR_GRAPHICS                      = -1;
    public static final int PRN_ERR_LINE                          = -2;
    public static final int PRN_ERR_PAGE                          = -3;
    public static final int PRN_ERR_NO_STATUS                     = -4;
    public static final int PRN_ERR_NOT_READY                     = -5;
    public static final int PRN_ERR_CONF                          = -6;
    public static final int PRN_ERR_NOT_IMPLEMENTED               = -7;




    public static final int PRN_ERR_FIO                           = -55;

}
