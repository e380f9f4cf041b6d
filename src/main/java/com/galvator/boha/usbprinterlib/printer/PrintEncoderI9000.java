/*
 * Encoder for the I9000 USB printer: 80-byte (640-dot) rows at 203 dpi. Its config hook clamps
 * paper length and reverse-feed lines into byte ranges, falling back to defaults. startDocument
 * sends fixed sequences, adds reverse feed ESC 'e' for documents after the first, and ends the
 * first document with endPage. endDocument sends ESC 'd' with the same feed count, and continuous
 * media uses a paper length of 1.
 */
package com.galvator.boha.usbprinterlib.printer;

import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.config.PrintDocumentConfig;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class PrintEncoderI9000 extends PrintEncoder {

    protected PrintEncoderI9000(InputStream inStream, OutputStream outStream, PrintDocumentConfig printCfg) {
        super(inStream, outStream, printCfg);
        // Both fields already hold values here, because the super constructor called the
        // overridden setPrintDocumentConfig.
        log("INIT(paperLengthInch:" + paperLengthInch + ", feedReverseLines:" + feedReverseLines + ")");
    }
    static final byte PaperLengthInch = 7;

    static final byte FeedReverseLines = 4;

    protected byte paperLengthInch;
    protected byte feedReverseLines;

    @Override
    public void setPrintDocumentConfig(PrintDocumentConfig newPrintCfg) {
        super.setPrintDocumentConfig(newPrintCfg);

        if (printDocumentConfig != null) {
            // Bounds are exclusive, so 12 passes, while 0 or 100 fall back to 7. For feed lines,
            // 25 falls back to 4.
            paperLengthInch = constrain(printDocumentConfig.paperLengthInch, 0, 100, PaperLengthInch);
            feedReverseLines = constrain(printDocumentConfig.feedReverseLines, 0, 20, FeedReverseLines);
        } else {
            paperLengthInch = PaperLengthInch;
            feedReverseLines = FeedReverseLines;
        }
    }

    @Override
    public PRN.PrinterType printerType() {
        return PRN.PrinterType.I9000;
    }
    @Override
    public DeviceInfo.Kind deviceKind() {
        return DeviceInfo.Kind.USB;
    }

    /**
     * Continuous media reports length 1 instead of the configured inches.
     */
    private byte paperLength() {
        return isContinuous ? (byte) 1 : paperLengthInch;
    }

    @Override
    public int startDocument(boolean first) throws IOException {
        final byte paperLengthP = paperLength();

        log("startDocument:leng=" + paperLengthP + "; " + (first ? "" : "NEW"));
        int length = 0;
        if (first) {
            byte[] data = new byte[]{};
            outputStream.write(data);
            length += 3;
        }

        byte[] data = new byte[]{};
        outputStream.write(data);
        length += 8;

        if (!first) {
            data = new byte[]{(byte) 27, 'e', feedReverseLines};
            outputStream.write(data);
            length += 3;
        }
        if (first) {
            length+= endPage();
        }
        return length;
    }

    @Override
    public int endPage() throws IOException {
        final byte paperLengthP = paperLength();

        log("end page leng " + (int)paperLengthP + " inch (" + height + "");
        final byte[] data1 = new byte[]{};
        outputStream.write(data1);
        return 5;
    }

    @Override
    public int endDocument() throws IOException {
        // Only the three bytes put into the 32-byte buffer are written and counted, via
        // position().
        ByteBuffer buf = ByteBuffer.allocate(32);
        buf.put(new byte[]{(byte) 27, 'd', feedReverseLines});
        final byte[] data = buf.array();
        outputStream.write(data, 0, buf.position());
        return buf.position();
    }

    @Override
    public int repeatLine() throws IOException {
        final byte[] RepeatLineCmd = new byte[]{};
        outputStream.write(RepeatLineCmd);
        return 5;
    }

    static final int dpiH = 203, dpiV = 203;

    static final int MaxWidth = 80;
    @Override
    public int getMaxWidth() {
        return MaxWidth;
    }

    static final PrinterProperties PRINTER_PROPERTIES = new PrinterProperties(dpiH, dpiV, MaxWidth * 8);


    //------------------------------------------------------------------------------------------------
    //Helpers
    //------------------------------------------------------------------------------------------------
    protected static void log(String msg) {
        Log.d("", msg);
    }

    /**
     * Borders are clamped to 0..255 and tested exclusively; anything outside returns defValue.
     * Values from 128 to 254 become negative when cast to signed byte.
     */
    protected static byte constrain(int val, int leftBorder, int rightBorder, byte defValue) {
        if (leftBorder < 0)
            leftBorder = 0;
        if (rightBorder > 255)
            rightBorder = 255;

        if (val > leftBorder && val < rightBorder)
            return (byte) val;
        else
            return defValue;
    }

}
