/*
 * Holds single control-byte values and the short byte sequences built from them for the printer
 * protocol. PCLHeader matches CmdPrint followed by CmdRepeat at the start of an incoming print
 * header, and its reply starts with ACK.
 */
package com.galvator.boha.usbprinterlib.usbprint;

@SuppressWarnings("unused")
public final class CMD {
    public static final byte STX = 0x02;
    public static final byte ENQ = 0x05;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;
    public static final byte CR = 0xD;
    public static final byte LF = 0xA;
    public static final byte FF = 0xC;
    public static final byte VT = 0xB;
    public static final byte CAN = 0x18;
    public static final byte ESC = 0x1B;
    public static final byte EM = 0x19;
    public static final byte SUB = 0x1A;


    public static final byte[] CmdStatus = {ENQ, 0X14};
    public static final byte[] CmdStatusACK = {ACK, 0x14};
    public static final byte[] CmdGetFWID = {ENQ, 0x34};
    public static final byte[] CmdPrint = {ESC, 'R', 's'};

    public static final byte[] CmdRepeat = {ESC, 'C'};

    public static final byte[] AckNoPrinter = {NAK, 0};
}
