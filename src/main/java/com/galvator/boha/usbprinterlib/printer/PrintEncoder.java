/*
 * Encodes bitmaps into a printer byte stream for one printer model. create picks a subclass by
 * printer type, and the constructor applies page settings from the document config. Callers then
 * drive startDocument, startPage, printLine per row, endPage and endDocument, all writing to the
 * shared output stream. fillLineBuffer packs rows one bit per pixel behind a five-byte header into
 * lazily allocated pixel and line buffers. swapDataBuffer and areBuffersEqual let subclasses spot
 * a row identical to the previous one. performBulkRequest writes a request and reads the reply
 * from the paired input stream, and a static debug level shared by all encoders gates log2.
 */
package com.galvator.boha.usbprinterlib.printer;

import android.graphics.Bitmap;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.config.PrintDocumentConfig;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.privateData.BulkDataRequest;
import com.galvator.boha.usbprinterlib.privateData.BulkDataResponse;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract public class PrintEncoder {
    public static final byte[] RepeatLineCmd = new byte[]{};

    /**
     * Returns null when either stream is null or the type has no encoder here, so callers must
     * check. WS9900 maps to the PrintEncoderWS9900usb class.
     */
    public static PrintEncoder create(PRN.PrinterType printerType, InputStream inStream, OutputStream outStream, PrintDocumentConfig printCfg) {
        if (inStream == null) {
            log("create, null is");
            return null;
        }
        if (outStream == null) {
            log("create, null os");
            return null;
        }
        switch (printerType) {
            case XL9800:
                return new PrintEncoderXL9800(inStream, outStream, printCfg);
            case I9000:
                return new PrintEncoderI9000(inStream, outStream, printCfg);
            case WS9900:
                return new PrintEncoderWS9900usb(inStream, outStream, printCfg);
            default:
                return null;
        }
    }

    protected PrintEncoder(InputStream inStream, OutputStream outStream, PrintDocumentConfig printCfg){
        this.inputStream = inStream;
        this.outputStream = outStream;
        this.printDocumentConfig = printCfg;
        // This is a virtual call made from the super constructor, so a subclass override runs
        // before that subclass's own field initializers and constructor body.
        this.setPrintDocumentConfig(printCfg);
    }
    /**
     * Set by setBitmap; the WS9900 encoder puts its low two bits into the document header.
     */
    protected int PRID = 0;
    public int getPRID() {
        return this.PRID;
    }

    protected Bitmap bitmap = null;
    protected int pageWidth = 0;
    protected int byteWidth = 0;
    protected int height = 0;
    protected int linesProcessed = 0;
    protected int repeatCount = 0;
    protected boolean isContinuous = false;
    public PrintDocumentConfig printDocumentConfig;
    protected final InputStream inputStream;
    protected final OutputStream outputStream;


    /**
     * Resets width, height and continuity to 0/false on a null config. setBitmap later overwrites
     * height with the bitmap's clamped height.
     */
    public void setPrintDocumentConfig(PrintDocumentConfig newPrintCfg) {
        this.printDocumentConfig = newPrintCfg;
        if (this.printDocumentConfig != null) {
            pageWidth = this.printDocumentConfig.getRasterWidthSafe();
            height = this.printDocumentConfig.getRasterHeightSafe();
            isContinuous = this.printDocumentConfig.isContinuous();
        } else {
            pageWidth = 0;
            height = 0;
            isContinuous = false;
        }
    }

    //Start document, end document
    public abstract int startDocument(boolean first) throws IOException;
    abstract public int endDocument() throws IOException;

    /**
     * Only resets the per-page line counter and writes nothing.
     */
    public int startPage() throws IOException {
        linesProcessed = 0;
        return 0;
    }
    /**
     * Sends form feed byte 12 and reports one byte written.
     */
    public int endPage() throws IOException {
        byte[] data = new byte[]{(byte) 12};
        outputStream.write(data);
        return 1;
    }

    /**
     * Returns 0 without a config, which makes setBitmap clamp any bitmap height to 0.
     */
    protected int getMaxHeight() {
        return printDocumentConfig == null ? 0 : printDocumentConfig.getRasterHeightSafe();
    }
    abstract protected int getMaxWidth();

    //Process data
    public int printLine(int lineNb) throws IOException {
        final byte[] lineBuffer = currentBuffer();
        final int dataSize = fillLineBuffer(lineBuffer, lineNb, byteWidth);
        outputStream.write(lineBuffer, 0, dataSize);

        ++linesProcessed;
        return dataSize;
    }
    public int repeatLine() throws IOException {
        outputStream.write(RepeatLineCmd);
        return RepeatLineCmd.length;
    }

    //Driver-specific extensions
    public int enterGraphicMode() throws IOException {
        final byte[] data = new byte[]{};
        outputStream.write(data);
        return 5;
    }

    //Let PrintEncoder handle this data
    public void setBitmap(Bitmap newBitmap, int newPid) {
        linesProcessed = 0;
        bitmap = newBitmap;
        if (bitmap == null) {
            byteWidth = 0;
            height = 0;
            PRID = newPid;
        } else {
            //Constrain image width by printer's max
            int widthP = (bitmap.getWidth() < getMaxWidth()*8 ? bitmap.getWidth() : getMaxWidth()*8);
            // Rounds up to whole bytes. For example, a 100-px width gives 100&7=4, so 100/8+1=13
            // bytes; on an 80-byte printer a 1000-px bitmap is first clamped to 640 px, which
            // gives 80 bytes.
            byteWidth = (widthP & 7) != 0 ? widthP / 8 + 1 : widthP / 8;
            //Constrain image height by printer's max
            height = (bitmap.getHeight() < getMaxHeight() ? bitmap.getHeight() : getMaxHeight());
            PRID = newPid;
        }
    }

    public int getByteWidth() {
        return byteWidth;
    }
    public int getHeight() {
        return height;
    }

    public void setRepeatCount(int newCount) {
        // Keeps 15 bits, so 40000 becomes 7232 and -1 becomes 32767.
        repeatCount = newCount & 0x07FFF;
    }

    /**
     * Writes header bytes 27, 'h', 16, lineLength+1 and 0, then lineLength packed pixel bytes.
     * Returns 5+lineLength, or 0 when there is no bitmap or the row is past its height.
     */
    protected int fillLineBuffer(final byte[] lineBuffer, int lineNb, int lineLength) {
        if (bitmap == null)
            return 0;
        if (bitmap.getHeight() <= lineNb)
            return 0;

        final int width4bitmap = Math.min(bitmap.getWidth(), getMaxWidth()*8);
        lineBuffer[0] = (byte) 27;
        lineBuffer[1] = (byte) 'h';
        lineBuffer[2] = (byte) 16;
        lineBuffer[3] = (byte) (lineLength + 1);
        lineBuffer[4] = (byte) 0;

        int pxIdx = 0;
        // Reads one row of width4bitmap pixels into pixelData starting at index 0.
        bitmap.getPixels(pixelData, 0, width4bitmap, 0, lineNb, width4bitmap, 1);
        int lineIdx = 5;
        //Pack 8 pixels per byte, MSB first
        for(int bIdx = 0; bIdx < lineLength; ++bIdx) {
            int pxBitValue = 0;
            // The last byte may be partial. With width 100, the 13th byte starts at pxIdx 96 and
            // takes 4 bits, which the shift below moves into the high nibble.
            final int bitLimit = (pxIdx + 8) < width4bitmap ? 8 : width4bitmap - pxIdx;
            for(int pxBit = 0; pxBit < bitLimit; ++pxBit, ++pxIdx) {
                pxBitValue <<= 1;
                if (Utils.isPixelBlack(pixelData[pxIdx]))
                    pxBitValue |= 1;
            }
            final int lShift = (8 - bitLimit);
            if (lShift > 0)
                pxBitValue <<= lShift;
            lineBuffer[lineIdx++] = (byte) pxBitValue;
        }
        return lineIdx;
    }

    //Printer status
    public BulkDataResponse inquirePrinterStatus() {
        log("inqPS: not implemented");
        return null;
    }
    public PrinterStatusResponse inquireMechStatuses(int mechToInquire) {
        log("inquireMechStatuses: not implemented");
        return null;
    }

    public int sendBulkBuffer(byte[] data, int offset, int length) throws IOException {
        outputStream.write(data, offset, length);
        return length;
    }


    //Bulk data operations
    public BulkDataResponse performBulkRequest(BulkDataRequest request) {
        BulkDataResponse response = new BulkDataResponse(request);

        try {
            outputStream.write(request.requestData);
            response.rcOut = request.requestData.length;
        } catch (Exception ex) {
            log2("performBulkRequest: cannot write");
            response.setErrorCode(PRN.STAT_CANNOT_WRITE);
            return response;
        }

        final long readDelay = getReadDelay();
        if (readDelay > 0) {
            log2("read delay:" + readDelay);
            try {
                Thread.sleep(readDelay);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so callers can see it; the read still goes ahead.
                Thread.currentThread().interrupt();
            }
        }
        // Reads at least 128 bytes, even when the request expects fewer.
        final byte[] iBuffer = new byte[Math.max(request.inSize, 128)];

        try {
            response.rcIn = inputStream.read(iBuffer);
            response.responseData =  Utils.resizeBuffer(iBuffer, response.rcIn);
        } catch (Exception ex) {
            log2("performBulkRequest: cannot read 1");
            response.setErrorCode(PRN.STAT_CANNOT_READ);
            return response;
        }

        // A read of -1 means end of stream and is reported as a read failure.
        if (response.rcIn < 0) {
            log2("performBulkRequest: cannot read 2");
            response.setErrorCode(PRN.STAT_CANNOT_READ);
            return response;
        }

        response.stringValue = String.format("", response.rcIn) + Utils.hexBufferToStringShort(response.responseData);
        log2("BulkRequest:" + Utils.hexBufferToStringShort(request.requestData) + " | Response:" + response.stringValue);
        return response;
    }

    /**
     * 128 bytes holds the largest row here, 5+108; 1024 ints holds the widest row, 864 px.
     */
    private static final int DEF_BUF_SZ = 128;
    private static final int DEF_PX_BUF_SZ = 1024;
    /**
     * Drops all buffers; the next currentBuffer or swapDataBuffer call reallocates them.
     */
    public void releaseDataBuffers() {
        dataSizePrev = 0;
        dataBuffer = null;
        dataBufferPrev = null;
        pixelData = null;
    }
    /**
     * Size of the row kept in dataBufferPrev; 0 means no row to match.
     */
    private int dataSizePrev = 0;
    private byte[] dataBuffer = null;
    private byte[] dataBufferPrev = null;
    private int[] pixelData = null;

    /**
     * After this, the next areBuffersEqual call fails unless that row's size is also 0.
     */
    protected void trimDataBuffer() {
        dataSizePrev = 0;
    }

    //Swaps current and previous buffers only if all buffers already existed
    protected byte[] swapDataBuffer(int dataSize) {
        boolean bufferExists = (pixelData != null);
        if (!bufferExists)
            pixelData = new int[DEF_PX_BUF_SZ];

        if (dataBuffer == null) {
            dataBuffer = new byte[DEF_BUF_SZ];
            dataSize = 0;
            bufferExists = false;
        }

        if (dataBufferPrev == null) {
            dataBufferPrev = new byte[DEF_BUF_SZ];
            bufferExists = false;
        }

        if (bufferExists) {
            final byte[] tmpBuffer = dataBuffer;
            dataBuffer = dataBufferPrev;
            dataBufferPrev = tmpBuffer;
        }

        dataSizePrev = dataSize;
        return dataBuffer;
    }

    /**
     * Allocates whatever is missing but never swaps, so the row is filled into the current buffer.
     */
    protected byte[] currentBuffer() {
        if (pixelData == null)
            pixelData = new int[DEF_PX_BUF_SZ];

        if (dataBuffer == null)
            dataBuffer = new byte[DEF_BUF_SZ];

        if (dataBufferPrev == null)
            dataBufferPrev = new byte[DEF_BUF_SZ];
        return dataBuffer;
    }

    /**
     * True for a null buffer, a non-positive size, or only zero bytes within min(dataSize,
     * length).
     */
    protected static boolean isLineEmpty(byte[] lineBuffer, int dataSize) {
        if (lineBuffer == null)
            return true;
        if (dataSize <= 0)
            return true;

        final int cSize = Math.min(dataSize, lineBuffer.length);
        for (int bIdx = 0; bIdx < cSize; ++bIdx)
            if (lineBuffer[bIdx] != 0)
                return false;
        return true;
    }
    protected long getReadDelay() {
        return 0;
    }

    /**
     * A size mismatch fails at once; otherwise it compares at most the first 128 bytes, scanning
     * backwards.
     */
    protected boolean areBuffersEqual(int dataSize) {
        if (dataSizePrev != dataSize)
            return false;

        int maxIdx = (dataSize > DEF_BUF_SZ ? DEF_BUF_SZ : dataSize ) - 1;
        for (int idx = maxIdx; idx >= 0; --idx)
            if (dataBuffer[idx] != dataBufferPrev[idx])
                return false;

        return true;
    }

    public String debugDescription() {
        StringBuilder builder = new StringBuilder("");
        if (bitmap == null)
            builder.append("bmp:<null>; ");
        else
            builder.append("bmp:" + bitmap.getWidth() + "" + bitmap.getHeight() + "; ");
        builder.append("count:" + repeatCount + "; ");
        if (printDocumentConfig == null)
            builder.append("cfg:<null>; ");
        else
            builder.append("cfg:" + printDocumentConfig.debugDescription() + "; ");
        return builder.toString();
    }

    /**
     * Forwards the level only to USB stream types and leaves other streams untouched.
     */
    public void setStreamDebugLevel(int debugLevel) {
        if (inputStream != null && inputStream instanceof USBInputStream)
            ((USBInputStream)inputStream).setDebugLevel(debugLevel);
        if (outputStream != null && outputStream instanceof USBOutputStream)
            ((USBOutputStream)outputStream).setDebugLevel(debugLevel);
    }

    /**
     * Static and shared by all encoders; log2 prints only at level 2 or above.
     */
    protected static int debugLevel = 0;
    public static void setDebugLevel(int debugLevel) {
        PrintEncoder.debugLevel = debugLevel;
    }

    abstract public PRN.PrinterType printerType();
    abstract public DeviceInfo.Kind deviceKind();

    protected static void log(String msg) {
        Log.d("", msg);
    }
    protected static void log2(String msg) {
        if (debugLevel >= 2)
            Log.d("", msg);
    }
}
