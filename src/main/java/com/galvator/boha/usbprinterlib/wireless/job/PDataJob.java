/*
 * Base for request-and-reply jobs: streamData writes the bytes a subclass returns from getOutData.
 * readStream makes a single read into a 256-byte buffer, keeps the trimmed bytes in incomeData
 * with the raw count in readBytesCount, then calls the parseIncomeData hook.
 */
package com.galvator.boha.usbprinterlib.wireless.job;

import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrinterDriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class PDataJob extends PrintJobAbstract {
    protected byte[] incomeData = null;
    protected int readBytesCount = -1;

    /**
     * Subclasses supply the request here; streamData writes exactly these bytes and returns their
     * length.
     */
    protected byte[] getOutData(IPrinterDriver driver) {
        return null;
    }

    @Override
    public int streamData(IPrinterDriver driver, OutputStream stream) throws IOException {
        byte[] outData = getOutData(driver);
        stream.write(outData);

        return outData.length;
    }

    protected void parseIncomeData() { }

    @Override
    public int readStream(IPrinterDriver driver, InputStream stream) throws Exception {
        byte[] readBuffer = new byte[256];

        int bytesRead = stream.read(readBuffer);
        readBytesCount = bytesRead;
        // A count of 0, or -1 at end of stream, leaves incomeData null, so parseIncomeData has to
        // check readBytesCount before indexing.
        if (bytesRead > 0) {
            incomeData = Utils.resizeBuffer(readBuffer, bytesRead);
        } else {
            incomeData = null;
        }

        parseIncomeData();
        return readBytesCount;
    }

    @Override
    public int getPRID() {
        return -1;
    }

    @Override
    public boolean shouldReadResponse() {
        return true;
    }

    @Override
    public String debugDescription() {
        return this.getClass().getSimpleName() + " #" + jobId;
    }
}
