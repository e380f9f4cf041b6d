/*
 * Implements the print manager contract for a virtual printer that stores images instead of
 * driving hardware. The job control methods do nothing and return fixed values. Discovery reports
 * one printer named "File Storage" with a left and a right mechanism, and a matching status
 * response marks both mechanisms online. The only real work happens in savePrintJobParcel, which
 * writes the job's bitmap as a PNG into the shared DCIM collection through the Context's
 * ContentResolver. The failure is turned into a PrinterResponse, not an exception.
 */
package com.galvator.boha.usbprinterlib.filestorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.galvator.boha.usbprinterlib.common.PRN;
import com.galvator.boha.usbprinterlib.common.PrintJobParcel;
import com.galvator.boha.usbprinterlib.common.PrinterProperties;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.UsbDevDescriptor;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.interfaces_private.IPrintManager;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceMechInfo;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;
import com.galvator.boha.usbprinterlib.usbprint.IExecutable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FileStoragePrintManager implements IPrintManager {

    private final Context context;
    /**
     * Replaced by setConfiguration and set to null by onDestroy; no other method here reads it.
     */
    private IConfiguration configuration;
    private AtomicInteger idGenerator = new AtomicInteger(0);
    private int debugLevel = 0;

    /**
     * Create new FileStoragePrintManager. The manager is not started.
     *
     */
    public FileStoragePrintManager(Context context, IConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    public void setConfiguration(IConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void setDebugLevel(int debugLevel) {
        this.debugLevel = debugLevel;
    }

    /**
     * This method is required for any type of a print manager.
     */
    @Override
    public void stopManager() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // stopManager does nothing here but is still called first, then the configuration
        // reference is dropped.
        stopManager();
        configuration = null;
    }

    @Override
    public int interruptPrinter(int printerId) {
        // interrupt is not implemented, so this is silently ignored
        return 0;
    }

    @Override
    public void cancelAllJobs() {
        // do nothing
    }

    @Override
    public boolean cancelJob(int jobId) {
        // do nothing
        return true;
    }

    @Override
    public int scheduleJob(IExecutable job) {
        // jobs are not executed by this manager
        return 0;
    }

    @Override
    public PrinterProperties getPrinterProperties(int PRID) {
        // The same properties are returned for every PRID.
        return new PrinterProperties(300, 300, 4096);
    }

    /**
     * Returns the single virtual file storage printer with its two mechanisms.
     *
     */
    @Override
    public ArrayList<DeviceInfo> listAllPrinters() {

        ArrayList<DeviceInfo> printers = new ArrayList<>();

        PrinterProperties props = getPrinterProperties(0);
        DeviceInfo info = new DeviceInfo(DeviceInfo.Kind.Wireless, props, "Virtual");
        // The DeviceInfo is added before its fields are filled in; the list holds the same object,
        // so the later assignments still show in the returned result.
        printers.add(info);
        info.location = "File Storage";
        info.isResolved = true;
        info.name = "File Storage";
        info.host = null;
        ArrayList<DeviceMechInfo> mechInfo = new ArrayList<>();
        info.allMechInfo = mechInfo;
        // Mechanism 1 is placed on the left and mechanism 0 on the right, matching
        // printerStatusResponse, where mechanism 0 is labelled "R" and mechanism 1 "L".
        mechInfo.add(new DeviceMechInfo(1, DeviceInfo.MechPosition.Left));
        mechInfo.add(new DeviceMechInfo(0, DeviceInfo.MechPosition.Right));

        return printers;
    }

    /**
     * The response carries the given id and kind, but both mechanism entries are created as
     * Wireless whatever printerKind is passed, and both are reported Online with the same status
     * code.
     */
    public PrinterStatusResponse printerStatusResponse(int printerID, DeviceInfo.Kind printerKind) {

        PrinterStatusResponse statusResponse = new PrinterStatusResponse(printerID, printerKind);
        {
            // Each block scopes its own status variable; the status is added to the response
            // before it is filled in, and the same reference is then updated.
            PrinterMechStatus status = new PrinterMechStatus(0, DeviceInfo.Kind.Wireless);
            statusResponse.addStatus(status);
            status.stringValue = "File Image Storage R";
            status.state = PrinterMechStatus.State.Online;
            status.status = 24;
        }
        {
            PrinterMechStatus status = new PrinterMechStatus(1, DeviceInfo.Kind.Wireless);
            statusResponse.addStatus(status);
            status.stringValue = "File Image Storage L";
            status.state = PrinterMechStatus.State.Online;
            status.status = 24;
        }
        return statusResponse;
    }

    /**
     * This method is probably not needed at all for wireless printers.
     * However, it is nice to have a list of some things the manager knows about.
     *
     */
    public ArrayList<UsbDevDescriptor> listAllDeviceDescriptors() {
        int vid = 0;
        int pid = 0;
        int mechCount = 2;
        // One synthetic descriptor with vid and pid 0 and two mechanisms.
        UsbDevDescriptor desc = new UsbDevDescriptor(vid, pid, 0, mechCount,
                "File Image Storage", "Virtual File Image Storage");
        ArrayList<UsbDevDescriptor> descriptors = new ArrayList<>();
        descriptors.add(desc);
        return descriptors;
    }

    /**
     * Saves the job's image to the common directory on an android device (DCIM).
     *
     */
    public PrinterResponse savePrintJobParcel(PrintJobParcel job) {

        Bitmap selectedImage = job.bitmap;
        // The display name is "boha_" plus the current time in milliseconds, with no extension;
        // the file type comes from the MIME type set in saveBitmap.
        final String filename = "boha_" + System.currentTimeMillis();

        try {
            Uri uri = saveBitmap(context, selectedImage, filename);
            // Any exception from saving, not only IOException, becomes a failed response with code
            // PRN_ERR_FIO carrying the exception message.
            PrinterResponse response = new PrinterResponse(job.PRID, true, 0);
            // On success stringValue holds the content URI string of the new image, and a fixed
            // placeholder text when the URI is null.
            response.stringValue = (uri == null) ? "<uri=null>" : uri.toString();
            return response;
        } catch (Exception e) {
            log("cannot save file");
            e.printStackTrace();
            // The failure response uses code PRN_ERR_FIO, and its text is the exception message,
            // which can itself be null.
            PrinterResponse response = new PrinterResponse(job.PRID, false, PRN.PRN_ERR_FIO);
            response.stringValue = e.getMessage();
            return response;
        }
    }

    /*
     * Save the given bitmap as a PNG file
     */
    private Uri saveBitmap(Context context, Bitmap bitmap, String displayName) throws IOException {
        // CompressFormat.PNG.name() is "PNG", so mimeType becomes "image/png".
        final String format = Bitmap.CompressFormat.PNG.name();
        final String mimeType = "image/" + format.toLowerCase();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // MediaStore honours RELATIVE_PATH from Android 10 (API 29); the image lands under the
        // DCIM directory of shared storage.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;

        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // insert returns null when no row could be created, and the check below turns that
            // into an IOException.
            uri = resolver.insert(contentUri, values);

            if (uri == null)
                throw new IOException("Failed to create new MediaStore record.");

            // try-with-resources closes the stream before uri is returned, so the written data is
            // flushed before the caller sees the URI.
            try (OutputStream stream = resolver.openOutputStream(uri)) {
                if (stream == null)
                    throw new IOException("Failed to open output stream.");

                // PNG is lossless, so the quality value 95 has no effect on the output.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream))
                    throw new IOException("Failed to save bitmap.");
            }
            return uri;

        } catch (IOException e) {
            // Only IOException reaches this cleanup; the row is deleted if it was created, and the
            // exception is rethrown so savePrintJobParcel reports a failure.
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null);
            }
            throw e;
        }
    }

    private static void log(final String message) {
        // Logs at debug level under a fixed tag, independent of debugLevel.
        Log.d("FSPrintManager", message);
    }

}
