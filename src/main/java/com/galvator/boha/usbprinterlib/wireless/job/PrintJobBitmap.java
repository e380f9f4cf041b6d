/*
 * Prints a bitmap: streamData dithers it and lets the driver stream it to the target mech with the
 * repeat count. The job reads no reply and returns true from shouldCheckStatus and
 * shouldRescheduleAfterError. Its response is always built as a success, with the job id and exit
 * code attached.
 */
package com.galvator.boha.usbprinterlib.wireless.job;

import android.graphics.Bitmap;

import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrinterDriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintJobBitmap extends PrintJobAbstract {
	/**
	 * May be null; debugDescription prints "<null>" for it.
	 */
	final Bitmap bitmap;
    final int repeatCount;
	final int PRID;

	public PrintJobBitmap(int PRID, Bitmap bitmap, int repeatCount) {
		this.PRID = PRID;
        this.bitmap = bitmap;
        this.repeatCount = repeatCount;
	}

    @Override
    public int getRepeatCount() {
        return repeatCount;
    }

    @Override
	public Kind getKind() {
		return Kind.Raster;
	}

	@Override
	public int streamData(IPrinterDriver driver, OutputStream stream) throws IOException {
        // Dithering runs on every call, so a rescheduled job dithers the bitmap again.
        Bitmap ditheredBitmap = Utils.ditherBitmap(bitmap);
        // A job for any printer (a negative id) prints on the mech its status was checked on.
        return driver.streamBitmap(PRID < 0 ? Math.max(getEndpointId(), 0) : PRID, ditheredBitmap, repeatCount, stream);
    }

	@Override
	public int readStream(IPrinterDriver driver, InputStream stream) throws Exception {
		// Matches shouldReadResponse returning false for this job.
		throw new Exception(this.getClass().getSimpleName() + " is not supposed to read stream");
	}

	@Override
	public PrinterResponse createPrinterResponse(IPrintManager.Wireless printManager) {
		// Built as a success whatever errorCode holds; only jobId and jobExitCode are copied onto
		// it.
		PrinterResponse result = PrinterResponse.makeSuccess(getPRID());
		result.jobId = jobId;
		result.setJobExitCode(jobExitCode);
		return result;
	}

    @Override
    public int getPRID() {
        return PRID;
    }

    @Override
    public boolean shouldCheckStatus() {
        return true;
    }

    @Override
    public boolean shouldRescheduleAfterError() {
        return true;
    }

    @Override
	public String toString() {
		return debugDescription();
	}

    @Override
    public String debugDescription() {
        // Unmasked, unlike the status job: PRID 5 prints "05", and a negative PRID prints all
        // eight hex digits, such as "ffffffff" for -1.
        String prid = String.format("%02x", PRID);
        String image = "<null>";
        if (bitmap != null) {
            image = "["+bitmap.getWidth() + "x" + bitmap.getHeight()+"]";
        }
        return "PrintJobBitmap #" + jobId + " <"+prid+">:" + "{"
                + "repeatCount:"+repeatCount + "; "
                + "bitmap:"+image
                + "}";
    }

    @Override
    public boolean shouldReadResponse() {
        return false;
    }
}
