/*
 * Covers USB printing from the app's IPrintProxy through PrinterService to two devices, ids 0x9900
 * and 0x9000, attached before the service starts. Requests return true when sent; their results
 * arrive through Job, whose await waits for the end, or through AtomicReference callbacks. Output
 * is checked on ws9900's received bytes and raster lines against the rows of the pattern bitmap.
 * Job, pattern, rows and assertPrinted are public static and reused by PrintStationTest and
 * WirelessPrintingTest, and startAndQueue holds ws9900 busy so jobs queue behind a running one.
 */
package com.galvator.boha.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvator.boha.standin.UsbDeviceStandIn;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.config.Configuration;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.interfaces.IPrintProxy;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;
import com.galvator.boha.usbprinterlib.usbprint.USBPrinterManager;
import com.galvator.boha.usbprinterlib.usbprint.UsbHubDut;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** USB printing from the app's PrinterProxy through PrinterService to the printer stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UsbPrintingTest {

    private ServiceController<PrinterService> service;
    private IPrintProxy proxy;
    private UsbDeviceStandIn ws9900;
    private UsbDeviceStandIn i9000;

    @Before
    public void connect() throws Exception {
        ws9900 = UsbDeviceStandIn.attach(0x9900);
        i9000 = UsbDeviceStandIn.attach(0x9000);
        service = PrintServiceHost.start();
        proxy = PrintServiceHost.connectAppProxy();
    }

    @After
    public void disconnect() {
        proxy.disconnect();
        service.destroy();
        UsbDeviceStandIn.detachAll();
    }

    /** Records a job's callbacks. */
    public static class Job<T> implements IPrintProxy.GenericCallback<T> {
        /**
         * Copy-on-write, so the test can read and iterate the events while callbacks add to them.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Stays -1 until jobScheduled; tests wait for jobId >= 0 to know a job was given an id.
         */
        public volatile int jobId = -1;
        /**
         * A non-null value marks the end; a jobEnded with a null status would leave await waiting
         * its full ten seconds.
         */
        volatile T ended;

        @Override public void jobScheduled(int printerId, int jobId) { this.jobId = jobId; events.add("scheduled " + printerId); }
        @Override public void jobStarted(T status) { events.add("started"); }
        @Override public void jobEnded(T status) { ended = status; events.add("ended"); }
        @Override public void jobChanged(T status) { events.add("changed"); }

        public T await() throws InterruptedException {
            boolean hasEnded = PrintServiceHost.waitFor(() -> ended != null, 10000);
            assertTrue(events.toString(), hasEnded);
            return ended;
        }
    }

    /**
     * Black and white rows, 20 pixels wide so the last byte is half used, and no row like the one
     * before it, even across copies: the WS9900 sends a repeated row as its repeat command, whose
     * bytes the code leaves empty.
     */
    public static Bitmap pattern() {
        // Traced: row 0 is black where x is a multiple of 3, row 1 where x + 1 is, row 2 is all
        // black, and row 3 is black where x is even or a multiple of 3. So row 3 differs from row
        // 2 at x = 1, and from row 0 of the next copy at x = 2.
        Bitmap bitmap = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 20; x++) {
                bitmap.setPixel(x, y, (x + y) % 3 == 0 || y == 2 || (y == 3 && x % 2 == 0) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** A printed line per row: one bit a pixel, the leftmost in the top bit, 1 for black. */
    public static List<byte[]> rows(Bitmap bitmap) {
        List<byte[]> rows = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // (20 + 7) / 8 = 3 bytes, the last holding pixels 16 to 19 in its top four bits and
            // zeros below.
            byte[] row = new byte[(bitmap.getWidth() + 7) / 8];
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only an exact Color.BLACK sets a bit; every other color is left as 0.
                if (bitmap.getPixel(x, y) == Color.BLACK) {
                    // Example: row 0 of pattern has black at 0, 3, 6, 9, 12, 15 and 18, giving the
                    // bytes 0x92, 0x49 and 0x20.
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    public static void assertPrinted(List<byte[]> expected, List<byte[]> printed) {
        assertEquals(expected.size(), printed.size());
        for (int i = 0; i < expected.size(); i++) {
            assertArrayEquals("line " + i, expected.get(i), printed.get(i));
        }
    }

    @Test
    public void attachedPrintersAreListedWithTheirMechs() throws Exception {
        AtomicReference<ArrayList<DeviceInfo>> printers = new AtomicReference<>();
        assertTrue(proxy.listAllPrinters(printers::set));
        List<String> mechs = new ArrayList<>();
        for (DeviceInfo printer : PrintServiceHost.await(printers)) {
            // Each mech becomes one entry of printer name, PRID and position; sorting makes the
            // order the printers were listed in irrelevant.
            printer.allMechInfo.forEach(mech -> mechs.add(printer.name + " " + mech.PRID + " " + mech.mechPosition));
        }
        mechs.sort(null);
        // The 0x9900 device has two mechs, PRIDs 0 and 1, and the 0x9000 device has a single mech
        // with PRID 2; later tests pick printers by these PRIDs.
        assertEquals(List.of("Printer 9000 2 Single", "Printer 9900 0 Right", "Printer 9900 1 Left"), mechs);
    }

    @Test
    public void statusIsAnsweredAndUpdatesFollowThePaper() throws Exception {
        Job<PrinterStatusResponse> status = new Job<>();
        // -1 asks for every mech: all three are answered Online with status 0x18.
        assertTrue(proxy.requestPrinterStatus(-1, status));
        List<String> mechs = new ArrayList<>();
        for (PrinterMechStatus mech : status.await().getMechStatuses()) {
            mechs.add(mech.PRID + " " + mech.state + " " + Integer.toHexString(mech.status));
        }
        mechs.sort(null);
        assertEquals("[0 Online 18, 1 Online 18, 2 Online 18]", mechs.toString());

        List<PrinterStatusResponse> updates = new CopyOnWriteArrayList<>();
        IPrintProxy.ResultCallback<PrinterStatusResponse> listener = updates::add;
        assertTrue(proxy.subscribeToPrinterStatusUpdate(0, listener));
        // A first update arrives after subscribing, before anything has changed.
        assertTrue(PrintServiceHost.waitFor(() -> updates.size() == 1, 5000));
        ws9900.setPaperOut(true);
        assertTrue(PrintServiceHost.waitFor(() -> updates.size() == 2, 5000));
        // Paper out on ws9900 brings a second update, with status 0x38 for both statuses in it.
        assertEquals(0x38, updates.get(1).getStatus(0).status);
        assertEquals(0x38, updates.get(1).getStatus(1).status);

        assertTrue(proxy.stopStatusUpdate());
        // waitFor with a condition that never holds serves only as a wait, and its result is
        // ignored; a paper change and 2.5 s more after stopping must bring no third update.
        PrintServiceHost.waitFor(() -> false, 200);
        ws9900.setPaperOut(false);
        Thread.sleep(2500);
        PrintServiceHost.waitFor(() -> false, 200);
        assertEquals(2, updates.size());
    }

    @Test
    public void aBitmapPrintsItsRasterLinesOncePerCopy() throws Exception {
        Bitmap bitmap = pattern();
        Job<PrinterResponse> job = new Job<>();
        // Printer 1 is a mech of the 0x9900 device, so two copies leave the rows twice on ws9900.
        assertTrue(proxy.print(1, bitmap, 2, job));
        assertEquals(0, job.await().errorCode);
        assertTrue(job.events.containsAll(List.of("scheduled 1", "started")));
        assertEquals("ended", job.events.get(job.events.size() - 1));

        List<byte[]> expected = new ArrayList<>(rows(bitmap));
        expected.addAll(rows(bitmap));
        assertPrinted(expected, ws9900.rasterLines());
        byte[] sent = ws9900.received();
        // Output starts with 0x05 101, the same prefix the text job and the print station's data
        // carry.
        assertEquals(0x05, sent[0]);
        assertEquals(101, sent[1]);
    }

    @Test
    public void aTextPrintsWithItsPrefixAndSuffixOncePerCopy() throws Exception {
        Job<PrinterResponse> job = new Job<>();
        assertTrue(proxy.print(1, "HELLO 42", 2, job));
        assertEquals(0, job.await().errorCode);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Each copy is 5 101, the text, then 0x0A 0x0C, and nothing else may reach ws9900.
        for (int copy = 0; copy < 2; copy++) {
            expected.write(new byte[]{5, 101});
            expected.write("HELLO 42".getBytes(StandardCharsets.US_ASCII));
            expected.write(new byte[]{0x0A, 0x0C});
        }
        assertArrayEquals(expected.toByteArray(), ws9900.received());
    }

    @Test
    public void firmwareVersionIsRead() throws Exception {
        Job<String> version = new Job<>();
        // Printer 2 is the 0x9000 device's only mech, and it answers exactly "7.4.".
        assertTrue(proxy.requestFirmwareVersion(2, version));
        assertEquals("7.4.", version.await());
    }

    /** Holds the WS9900 busy while one job starts printing and the next ones queue behind it. */
    private List<Job<PrinterResponse>> startAndQueue(int queued) throws Exception {
        // Busy is set before the first job, so that job starts but cannot finish while the others
        // are submitted.
        ws9900.setBusy(true);
        List<Job<PrinterResponse>> jobs = new ArrayList<>();
        for (int i = 0; i <= queued; i++) {
            Job<PrinterResponse> job = new Job<>();
            assertTrue(proxy.print(0, pattern(), 1, job));
            jobs.add(job);
            // Only the first job is awaited to start, so each later one is submitted while it
            // runs; the list holds queued + 1 jobs.
            if (i == 0) {
                assertTrue(PrintServiceHost.waitFor(() -> job.events.contains("started"), 5000));
            }
        }
        // Cancel calls need every job's id, so all jobs must be scheduled first.
        assertTrue(PrintServiceHost.waitFor(() -> jobs.stream().allMatch(job -> job.jobId >= 0), 5000));
        return jobs;
    }

    @Test
    public void aQueuedJobIsCancelledByItsId() throws Exception {
        List<Job<PrinterResponse>> jobs = startAndQueue(1);
        AtomicReference<Boolean> cancelled = new AtomicReference<>();
        // jobs.get(1) is the queued job; cancelling it by id leaves the running one alone.
        assertTrue(proxy.cancelPrinting(jobs.get(1).jobId, cancelled::set));
        assertTrue(PrintServiceHost.await(cancelled));
        ws9900.setBusy(false);

        assertEquals(PrinterResponse.JOB_EXIT_OK, jobs.get(0).await().getJobExitCode());
        assertEquals(PrinterResponse.JOB_EXIT_CANCELLED, jobs.get(1).await().getJobExitCode());
        // One copy of the pattern is printed: the running job's, and none from the cancelled one.
        assertPrinted(rows(pattern()), ws9900.rasterLines());
    }

    @Test
    public void cancelAllStopsTheRunningJobAndDropsTheQueued() throws Exception {
        List<Job<PrinterResponse>> jobs = startAndQueue(1);
        AtomicReference<Boolean> cancelled = new AtomicReference<>();
        assertTrue(proxy.cancelAllPrintJobs(cancelled::set));
        assertTrue(PrintServiceHost.await(cancelled));
        ws9900.setBusy(false);

        assertEquals(PrinterResponse.JOB_EXIT_CANCELLED, jobs.get(0).await().getJobExitCode());
        assertEquals(PrinterResponse.JOB_EXIT_CANCELLED, jobs.get(1).await().getJobExitCode());
        // The pauses let any late callback arrive before checking that the queued job never
        // started.
        Thread.sleep(500);
        PrintServiceHost.waitFor(() -> false, 100);
        assertTrue(jobs.get(1).events.toString(), !jobs.get(1).events.contains("started"));
        // The lines must be empty although the first job had started: cancel-all ended it before
        // any raster line reached ws9900.
        assertTrue(ws9900.rasterLines().isEmpty());
    }

    @Test
    public void usbPermissionResultsReachOnlyTheService() {
        Application app = RuntimeEnvironment.getApplication();
        String action = "transact.boha.printer.USB_PERMISSION";
        // get throws if no receiver was registered for the action, which fails the test.
        ShadowApplication.Wrapper receiver = shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(action)).findFirst().get();
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
        Intent explicit = new Intent(action).setPackage(app.getPackageName());
        // FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so non-null
        // shows one was made for this explicit intent with the package set and request code 0.
        assertNotNull(PendingIntent.getBroadcast(app, 0, explicit, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
    }

    /** A print request that the print station hands on after the manager stopped is answered at once. */
    @Test
    public void aStoppedManagerAnswersTheStationsPrintAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IConfiguration config = Configuration.loadConfiguration(app, new IConfiguration.BuildInfo(null, null));
        USBPrinterManager manager = new USBPrinterManager(app, config, new UsbHubDut(app));
        manager.stopManager();
        File file = File.createTempFile("job", ".pcl");
        Files.write(file.toPath(), new byte[]{0x1B, 'R', 's', 0x1B, 'C', 0, 1, 0x05, 101, 'P', 'C', 'L', ' ', 'B', 'O', 'D', 'Y'});
        // The call runs on another thread, so get's five-second limit fails the test with a
        // TimeoutException instead of hanging.
        Future<byte[]> reply = Executors.newSingleThreadExecutor().submit(() -> manager.sendPCLFile(file));
        // The reply has the same six-byte shape as the station's: 0x06, the 101 from the request,
        // then four bytes of 0xFF, which Java's signed bytes write as -1.
        assertArrayEquals(new byte[]{0x06, 101, -1, -1, -1, -1}, reply.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void printingWithNoPrinterAttachedEndsWithTheError() throws Exception {
        // The devices are detached after the service started; printing to PRID 0 then ends without
        // success, with error -46 and the message below.
        UsbDeviceStandIn.detachAll();
        Job<PrinterResponse> job = new Job<>();
        assertTrue(proxy.print(0, pattern(), 1, job));
        PrinterResponse response = job.await();
        assertTrue(!response.success);
        assertEquals(-46, response.errorCode);
        assertEquals("cannot open printer #0; STAT_WRONG_ARGUMENT", response.errorString);
    }
}
