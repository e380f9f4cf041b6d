/*
 * Carries the print settings for one document. Paper size and continuity are fixed when the object
 * is built, and the raster size is set later through setRasterSize. The other flags are public and
 * can be changed. The no-argument constructor gives zero paper size and non-continuous paper.
 */
package com.galvator.boha.usbprinterlib.config;

import com.galvator.boha.usbprinterlib.common.PRN;

/** Print-specific configuration */
public class PrintDocumentConfig {
    public boolean shouldCenterRasterMinH;
    public final int paperWidth, paperHeight;
    public final boolean isContinuous;
    public PRN.PrinterType printerType = null;
    public boolean ditheringEnabled = true;
    /**
     * All three stay 0 until setRasterSize is called. The stride is stored here, but this class
     * has no getter for it.
     */
    private int rasterWidth = 0, rasterHeight = 0, rasterStride = 0;
    /**
     * Both start at -1 and are changed only by direct field writes.
     */
    public int feedReverseLines = -1;
    public int paperLengthInch = -1;
    public boolean dbgFillMargins;

    public PrintDocumentConfig() {
        paperWidth = 0;
        paperHeight = 0;
        isContinuous = false;
    }

    public PrintDocumentConfig(int pw, int ph, boolean isCont) {
        paperWidth = pw;
        paperHeight = ph;
        isContinuous = isCont;
    }

    public void setRasterSize(int width, int height, int stride) {
        rasterWidth = width;
        rasterHeight = height;
        rasterStride = stride;
    }

    /**
     * Returns 0 if setRasterSize has not been called. The same holds for the width getter.
     */
    public int getRasterHeightSafe() {
        return rasterHeight;
    }

    public int getRasterWidthSafe() {
        return rasterWidth;
    }

    public boolean isContinuous() {
        return isContinuous;
    }

    /**
     * Reports only the dithering flag. The paper and raster values are left out.
     */
    public String debugDescription() {
        return "PDConf{ dither:"+ditheringEnabled+"}";
    }
}
