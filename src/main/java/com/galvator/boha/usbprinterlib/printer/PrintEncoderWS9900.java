/*
 * Encoder for the WS9900 as a wireless device kind: 300 dpi, 108-byte (864-dot) rows and at most
 * 0x2800 rows. printLine compresses output: a row equal to the last one sent goes out as
 * RepeatLineCmd, and an empty row gets its own write that also clears the previous-row record. Any
 * other row is sent whole and kept for comparison through swapDataBuffer. startDocument sends the
 * print and repeat commands with the count and an id byte.
 */
package com.galvator.boha.usbprinterlib.printer;

import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.config.PrintDocumentConfig;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.usbprint.CMD;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintEncoderWS9900 extends PrintEncoder {

    public PrintEncoderWS9900(InputStream inStream, OutputStream outStream, PrintDocumentConfig printCfg) {
        super(inStream, outStream, printCfg);
    }

    @Override
    public PRN.PrinterType printerType() {
        return PRN.PrinterType.WS9900;
    }
    
    @Override
    public DeviceInfo.Kind deviceKind() {
        return DeviceInfo.Kind.Wireless;
    }

    @Override
    public int startDocument(boolean first) throws IOException {
        // Adds PRID's low two bits to 100, giving 100 to 103; for example, PRID 6 gives 102.
        byte pid = (byte)((PRID & 0x3) + 100);
        // repeatCount goes out high byte first, so 300 becomes 1 then 44.
        final byte[] data = new byte[]{(byte) (repeatCount >> 8), (byte) repeatCount, CMD.ENQ, pid};
        outputStream.write(CMD.CmdPrint);
        outputStream.write(CMD.CmdRepeat);
        outputStream.write(data);
        return CMD.CmdPrint.length + CMD.CmdRepeat.length + data.length;
    }

    @Override
    public int endDocument() throws IOException {
        final byte[] data = new byte[]{12};
        outputStream.write(data);
        return 1;
    }

    static final int dpiH = 300, dpiV = 300;

    static final int MaxHeight = 0x2800;
    static final int MaxWidth = 108;
    public static final PrinterProperties PRINTER_PROPERTIES = new PrinterProperties(dpiH, dpiV, MaxWidth * 8);

    @Override
    protected int getMaxHeight() {
        return MaxHeight;
    }

    @Override
    protected int getMaxWidth() {
        return MaxWidth;
    }

    @Override
    public int printLine(int lineNb) throws IOException {
        final byte[] lineBuffer = currentBuffer();
        final int dataSize = fillLineBuffer(lineBuffer, lineNb, byteWidth);

        // Compares the freshly filled row with the last row sent. A repeated row is not swapped,
        // so the stored previous row stays the same.
        if (areBuffersEqual(dataSize)) {
            outputStream.write(RepeatLineCmd);
            linesProcessed += 1;
            return RepeatLineCmd.length;
        }
        if (isLineEmpty(lineBuffer, dataSize)) {
            final byte[] data = new byte[]{};
            outputStream.write(data);
            trimDataBuffer();
            linesProcessed += 1;
            return 6;
        } else {
            outputStream.write(lineBuffer, 0, dataSize);
            // Swapping after the write keeps this row as the previous one for the next comparison.
            swapDataBuffer(dataSize);
            linesProcessed += 1;
            return dataSize;
        }
    }


    /**
     * Hides the base log and prints only when debugLevel is above 0.
     */
    protected static void log(String msg) {
        if (debugLevel > 0)
            Log.d("", msg);
    }
}
