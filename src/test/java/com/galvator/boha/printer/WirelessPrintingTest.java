/*
 * Covers the service's other job handlers, chosen by the "Handler" string in the Service.prefs
 * preferences before the service starts. "Wireless" sends jobs and requests to a TCP printer given
 * by setWirelessConfig, either a Predefined host and port or, in Auto mode, one found and resolved
 * through NSD. "FileStorage" saves a printed bitmap as a PNG through MediaStore. The TCP printer
 * starts before each test and each test then calls startService; teardown closes the printer and
 * detaches any USB device, which one test attaches.
 */
package com.galvator.boha.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.provider.MediaStore;

import com.galvator.boha.standin.TcpPrinterStandIn;
import com.galvator.boha.standin.UsbDeviceStandIn;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.common.WirelessConfig;
import com.galvator.boha.usbprinterlib.interfaces.IPrintProxy;
import com.galvator.boha.usbprinterlib.interfaces.IWirelessConfig;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.status.PrinterMechStatus;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Wireless and file-storage printing, from the app's PrinterProxy through PrinterService. */
@RunWith(RobolectricTestRunner.class)
public class WirelessPrintingTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<PrinterService> service;
    private IPrintProxy proxy;
    private TcpPrinterStandIn printer;

    @Before
    public void startPrinter() throws Exception {
        printer = TcpPrinterStandIn.start();
    }

    @After
    public void stop() throws Exception {
        // The null checks cover a test whose startService failed before the proxy or service was
        // set.
        if (proxy != null) {
            proxy.disconnect();
        }
        if (service != null) {
            service.destroy();
        }
        printer.close();
        UsbDeviceStandIn.detachAll();
    }

    /** Starts the print service with the handler its setting names, and connects the app to it. */
    private void startService(String handler) throws Exception {
        // commit writes synchronously, so the handler is stored before PrintServiceHost.start
        // runs.
        app.getSharedPreferences("Service.prefs", Context.MODE_PRIVATE).edit().putString("Handler", handler).commit();
        service = PrintServiceHost.start();
        proxy = PrintServiceHost.connectAppProxy();
    }

    private void usePredefinedPrinter() throws Exception {
        usePredefinedPrinter(printer.port());
    }

    private void usePredefinedPrinter(int port) throws Exception {
        AtomicReference<IWirelessConfig> set = new AtomicReference<>();
        // Predefined mode on loopback with id 0; only the arrival of an answer is checked, not its
        // content.
        assertTrue(proxy.setWirelessConfig(new WirelessConfig("127.0.0.1", port, IWirelessConfig.Mode.Predefined, 0), set::set));
        assertTrue(PrintServiceHost.waitFor(() -> set.get() != null, 5000));
    }

    @Test
    public void theWirelessConfigIsStoredAndReadBack() throws Exception {
        startService("Wireless");
        AtomicReference<IWirelessConfig> set = new AtomicReference<>();
        // Id 3 goes in and comes back from getWirelessConfig along with mode, host and port.
        assertTrue(proxy.setWirelessConfig(new WirelessConfig("127.0.0.1", printer.port(), IWirelessConfig.Mode.Predefined, 3), set::set));
        assertEquals("127.0.0.1", PrintServiceHost.await(set).getHost());
        assertEquals(printer.port(), set.get().getPort());

        AtomicReference<IWirelessConfig> read = new AtomicReference<>();
        assertTrue(proxy.getWirelessConfig(read::set));
        assertEquals(IWirelessConfig.Mode.Predefined, PrintServiceHost.await(read).getMode());
        assertEquals("127.0.0.1", read.get().getHost());
        assertEquals(printer.port(), read.get().getPort());
        assertEquals(3, read.get().getId());
    }

    /** Sets Auto mode and, as the network's NSD would, announces the stand-in and resolves it. */
    private NsdServiceInfo announcePrinter() throws Exception {
        AtomicReference<IWirelessConfig> set = new AtomicReference<>();
        // Auto mode with port 0 and id -1 is awaited, so the mode is set before any service is
        // announced.
        assertTrue(proxy.setWirelessConfig(new WirelessConfig("127.0.0.1", 0, IWirelessConfig.Mode.Auto, -1), set::set));
        PrintServiceHost.await(set);

        NsdManager nsd = app.getSystemService(NsdManager.class);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("BOHA! Bench printer");
        found.setServiceType("_printer._tcp");
        NsdServiceInfo other = new NsdServiceInfo();
        other.setServiceName("Office printer");
        other.setServiceType("_printer._tcp");
        // Each discovery listener the service registered for _printer._tcp hears of both services,
        // the other name first.
        for (NsdManager.DiscoveryListener discovery : shadowOf(nsd).getDiscoveryListeners("_printer._tcp")) {
            discovery.onServiceFound(other);
            discovery.onServiceFound(found);
        }
        // No resolve is started for the other name; found gets one, used below.
        assertTrue(shadowOf(nsd).getResolveListeners(other) == null || shadowOf(nsd).getResolveListeners(other).isEmpty());
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(found.getServiceName());
        resolved.setServiceType("_printer._tcp");
        // The resolved info points at the loopback address and the TCP printer's port, with
        // location and mech-count attributes that the listing then reports.
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(printer.port());
        resolved.setAttribute("location", "Bench");
        resolved.setAttribute("mech-count", "2");
        // get(0) throws if no resolve listener was registered for found.
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(resolved);
        // found is returned so a test can later report the same service lost.
        return found;
    }

    @Test
    public void aPrinterAnnouncedOnTheNetworkIsFoundAndListed() throws Exception {
        startService("Wireless");
        announcePrinter();

        AtomicReference<ArrayList<DeviceInfo>> printers = new AtomicReference<>();
        // The list may still be empty until the service has handled the resolution, so it is asked
        // again, up to 20 times about 100 ms apart, with the reference cleared before each
        // request.
        for (int tries = 0; tries < 20 && (printers.get() == null || printers.get().isEmpty()); tries++) {
            Thread.sleep(100);
            printers.set(null);
            assertTrue(proxy.listAllPrinters(printers::set));
            PrintServiceHost.await(printers);
        }
        DeviceInfo listed = printers.get().get(0);
        // Only one printer is listed: the other name was never resolved, and the location,
        // loopback host and two mechs all come from the resolved info.
        assertEquals(1, printers.get().size());
        assertEquals("BOHA! Bench printer", listed.name);
        assertEquals("Bench", listed.location);
        assertEquals("127.0.0.1", listed.host);
        assertEquals(2, listed.allMechInfo.size());
    }

    @Test
    public void statusIsAnsweredAndUpdatesFollowThePrinter() throws Exception {
        startService("Wireless");
        usePredefinedPrinter();
        UsbPrintingTest.Job<PrinterStatusResponse> status = new UsbPrintingTest.Job<>();
        // The two mechs come from the TCP printer, the first with status 0x18, as on USB.
        assertTrue(proxy.requestPrinterStatus(0, status));
        List<PrinterMechStatus> mechs = status.await().getMechStatuses();
        assertEquals(2, mechs.size());
        assertEquals(0x18, mechs.get(0).status);
        assertEquals(PrinterMechStatus.State.Online, mechs.get(1).state);

        List<PrinterStatusResponse> updates = new CopyOnWriteArrayList<>();
        IPrintProxy.ResultCallback<PrinterStatusResponse> listener = updates::add;
        assertTrue(proxy.subscribeToPrinterStatusUpdate(0, listener));
        // Each update gets up to eight seconds: the first comes after subscribing, the second
        // after the printer closes and turns the first mech Offline.
        assertTrue(PrintServiceHost.waitFor(() -> updates.size() == 1, 8000));
        assertEquals(PrinterMechStatus.State.Online, updates.get(0).getMechStatuses().get(0).state);
        printer.close();
        assertTrue(PrintServiceHost.waitFor(() -> updates.size() == 2, 8000));
        assertEquals(PrinterMechStatus.State.Offline, updates.get(1).getMechStatuses().get(0).state);
        assertTrue(proxy.stopStatusUpdate());
    }

    @Test
    public void copiesForAnyPrinterComeOutOnTheServicesOwnStation() throws Exception {
        // The device is attached before startService, as PrintStationTest does.
        UsbDeviceStandIn ws9900 = UsbDeviceStandIn.attach(0x9900);
        startService("Wireless");
        // The predefined printer is the service's own print station, on the port from its NSD
        // registration, so a wireless job comes back in and prints on ws9900.
        usePredefinedPrinter(PrintStationTest.registeredStation().getPort());
        UsbPrintingTest.Job<PrinterResponse> job = new UsbPrintingTest.Job<>();
        // The job goes to printer -1 with two copies; it is scheduled on -1, and the station
        // prints the rows twice.
        assertTrue(proxy.print(-1, UsbPrintingTest.pattern(), 2, job));
        PrinterResponse ended = job.await();
        assertEquals(0, ended.errorCode);
        assertTrue(job.events.contains("scheduled -1"));
        List<byte[]> twice = new ArrayList<>(UsbPrintingTest.rows(UsbPrintingTest.pattern()));
        twice.addAll(UsbPrintingTest.rows(UsbPrintingTest.pattern()));
        // The lines are awaited for up to ten seconds after the job ended.
        assertTrue(PrintServiceHost.waitFor(() -> ws9900.rasterLines().size() == twice.size(), 10000));
        UsbPrintingTest.assertPrinted(twice, ws9900.rasterLines());
    }

    @Test
    public void theFirmwareVersionIsTheTextThePrinterSends() throws Exception {
        startService("Wireless");
        usePredefinedPrinter();
        UsbPrintingTest.Job<String> version = new UsbPrintingTest.Job<>();
        assertTrue(proxy.requestFirmwareVersion(0, version));
        // The printer answers the whole text "7.4.1", where USB printer 2 answered "7.4.".
        assertEquals("7.4.1", version.await());
    }

    @Test
    public void cancelAllDropsTheQueuedJobs() throws Exception {
        startService("Wireless");
        usePredefinedPrinter();
        // The printer is closed before printing, so nothing can reach it; the job is only waited
        // on until it has an id.
        printer.close();
        UsbPrintingTest.Job<PrinterResponse> job = new UsbPrintingTest.Job<>();
        assertTrue(proxy.print(0, UsbPrintingTest.pattern(), 1, job));
        assertTrue(PrintServiceHost.waitFor(() -> job.jobId >= 0, 5000));
        AtomicReference<Boolean> cancelled = new AtomicReference<>();
        assertTrue(proxy.cancelAllPrintJobs(cancelled::set));
        assertTrue(PrintServiceHost.await(cancelled));
        // The long pause lets any retry or late end run after cancel-all; the job may end at most
        // once and print nothing.
        Thread.sleep(3000);
        PrintServiceHost.waitFor(() -> false, 100);
        assertTrue(job.events.toString(), job.events.stream().filter("ended"::equals).count() <= 1);
        assertEquals(0, printer.rasterLines().size());
    }

    @Test
    public void printingWhileThePrinterIsGoneEndsWithTheError() throws Exception {
        startService("Wireless");
        NsdServiceInfo found = announcePrinter();
        // waitFor with a condition that never holds serves as a pause, letting the service handle
        // the resolution before the loss is reported.
        PrintServiceHost.waitFor(() -> false, 300);
        for (NsdManager.DiscoveryListener discovery : shadowOf(app.getSystemService(NsdManager.class)).getDiscoveryListeners("_printer._tcp")) {
            // Each discovery listener hears that found is lost, as the network's NSD would report
            // it.
            discovery.onServiceLost(found);
        }
        UsbPrintingTest.Job<PrinterResponse> job = new UsbPrintingTest.Job<>();
        assertTrue(proxy.print(-1, UsbPrintingTest.pattern(), 1, job));
        job.await();
        // Nothing reaches the TCP printer.
        assertTrue(printer.received().length == 0);

        // A wireless print job always ends as a success; the status tells why nothing printed.
        UsbPrintingTest.Job<PrinterStatusResponse> status = new UsbPrintingTest.Job<>();
        assertTrue(proxy.requestPrinterStatus(-1, status));
        PrinterStatusResponse offline = status.await();
        // The status for -1 carries error -52 and an Offline first mech.
        assertEquals(-52, offline.errorCode);
        assertEquals(PrinterMechStatus.State.Offline, offline.getMechStatuses().get(0).state);
    }

    @Test
    public void fileStorageSavesTheBitmapAsAPng() throws Exception {
        startService("FileStorage");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Robolectric hosts no MediaStore: the record's stream, whichever id the insert gives it, is kept here.
        for (int id = 1; id <= 3; id++) {
            shadowOf(app.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), png);
        }
        UsbPrintingTest.Job<PrinterResponse> job = new UsbPrintingTest.Job<>();
        // The job goes to printer 0 on the FileStorage handler; the saved record's URI comes back
        // in stringValue.
        assertTrue(proxy.print(0, UsbPrintingTest.pattern(), 1, job));
        PrinterResponse saved = job.await();
        assertEquals(0, saved.errorCode);
        assertTrue(saved.stringValue.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // The first insert went to the external images collection as a PNG under DCIM, with a
        // display name carrying the expected prefix.
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("DCIM", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("boha_"));
        // The PNG written to the registered stream decodes at the pattern's size, 20 by 4.
        Bitmap read = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        assertEquals(20, read.getWidth());
        assertEquals(4, read.getHeight());
    }
}
