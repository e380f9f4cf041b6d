/*
 * Tests the app's own printing end to end under Robolectric. Setup grants the licence, attaches
 * two USB printer devices, starts the print service host, launches the app on the QR codes tab and
 * waits until the print proxy has cached the service's system info. Each test starts a print,
 * either by tapping a QR image or by calling doPrintText, picks a printer in the helper's dialog
 * through choose, waits for the success toast, and compares what the device received with bytes
 * built from the source. Teardown undoes setup in reverse order.
 */
package com.galvator.bohaverifyapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galvator.boha.printer.PrintServiceHost;
import com.galvator.boha.printer.PrinterService;
import com.galvator.boha.standin.UsbDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The app's own printing: a QR tap and a text, through PrintHelper's printer dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppPrintingTest {

    /**
     * Kept so that stop can destroy the service the host started.
     */
    private ServiceController<PrinterService> service;
    private UsbDeviceStandIn ws9900;
    private UsbDeviceStandIn i9000;
    private MainActivity activity;
    private View qrCodes;

    @Before
    public void start() throws Exception {
        AppDriver.grantLicense(true);
        // The two devices are told apart later only by the "9900" and "9000" in their dialog
        // titles.
        ws9900 = UsbDeviceStandIn.attach(0x9900);
        i9000 = UsbDeviceStandIn.attach(0x9000);
        // The service is started before launch so that the helper's proxy has a service to connect
        // to when the app comes up.
        service = PrintServiceHost.start();
        activity = AppDriver.launch();
        qrCodes = AppDriver.page(activity, 4);
        PrintHelper helper = MainApplication.sharedApplication().getPrintHelper();
        // Waits up to 5 seconds. Tests only begin once the proxy has talked to the service and
        // holds its system info.
        assertTrue(AppDriver.waitFor(() -> helper.getPrintProxy().getCachedSystemInfo() != null, 5000));
    }

    @After
    public void stop() {
        AppDriver.grantLicense(false);
        // The proxy is disconnected before the service is destroyed. The print helper belongs to
        // the application, so the next test would otherwise meet an old connection.
        MainApplication.sharedApplication().getPrintHelper().getPrintProxy().disconnect();
        service.destroy();
        // Detaching every device means each test starts with only the devices its own setup
        // attaches.
        UsbDeviceStandIn.detachAll();
    }

    /** Picks the printer whose title holds the name in the dialog the helper shows. */
    private void choose(String printer) throws Exception {
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // The dialog lists printers first and CANCEL last. The trailing space in a searched name
        // keeps "Printer 9000 " from matching a longer title that begins with the same digits.
        assertEquals("CANCEL", items[items.length - 1].toString());
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().contains(printer)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Reached only when no dialog item contains the name.
        throw new AssertionError(printer + " not offered");
    }

    @Test
    public void aTappedQrCodePrintsOnTheChosenPrinter() throws Exception {
        ImageView code = qrCodes.findViewById(R.id.iv_QRSettings);
        // The bitmap is taken before the tap so the expected raster rows can be built from the
        // exact image shown.
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        code.performClick();
        choose("Printer 9000 ");

        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("Print result: Success"), 10000));
        List<byte[]> lines = i9000.rasterLines();
        // The device must receive one raster line per bitmap row.
        assertEquals(bitmap.getHeight(), lines.size());
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Each row is packed at 8 pixels per byte, most significant bit first, and a set bit
            // means a black pixel. For a width of 10, (10 + 7) / 8 gives 2 bytes, and a black
            // pixel at x = 9 sets row[1] |= 0x80 >> 1, which is 0x40.
            byte[] row = new byte[(bitmap.getWidth() + 7) / 8];
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == Color.BLACK) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            assertArrayEquals("line " + y, row, lines.get(y));
        }
    }

    @Test
    public void aTextPrintsOnTheChosenMech() throws Exception {
        assertTrue(MainApplication.sharedApplication().getPrintHelper().doPrintText(activity, PrintHelper.TextToPrint));
        choose("Printer 9900 ");

        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("Print result: Success"), 10000));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The text is framed by two leading bytes and is followed by the ASCII line feed and form
        // feed values.
        expected.write(new byte[]{5, 100});
        expected.write(PrintHelper.TextToPrint.getBytes(StandardCharsets.US_ASCII));
        expected.write(new byte[]{0x0A, 0x0C});
        assertArrayEquals(expected.toByteArray(), ws9900.received());
    }

    @Test
    public void withNoPrinterTheUserIsTold() throws Exception {
        // Detached after setup has run, so the tap finds no printer at all and the helper reports
        // the error toast instead of showing its dialog.
        UsbDeviceStandIn.detachAll();
        qrCodes.findViewById(R.id.iv_QRDeviceInfo).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(
                "Error: No printers found. Please make sure you have at least one printer active."), 5000));
    }
}
