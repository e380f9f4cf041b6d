/*
 * Exercises the print station that PrinterService starts, from the network side and from a USB
 * test unit. Each test attaches a printer with id 0x9900 and a test unit, then starts the service;
 * afterwards it destroys the service and detaches every device. Network tests find the station's
 * port in its NSD registration, talk to it over loopback sockets through exchange, and check what
 * reaches ws9900. The button test presses testUnit's keys, waits on its poll count so the service
 * has read each press, and watches a job started through the app proxy.
 */
package com.galvator.boha.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.galvator.boha.standin.UsbDeviceStandIn;
import com.galvator.boha.standin.UsbTestUnitStandIn;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.interfaces.IPrintProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The print station that PrinterService runs: its network sharing and its test unit's buttons. */
@RunWith(RobolectricTestRunner.class)
public class PrintStationTest {

    private ServiceController<PrinterService> service;
    private UsbDeviceStandIn ws9900;
    private UsbTestUnitStandIn testUnit;

    @Before
    public void start() {
        // Both devices are attached before PrintServiceHost.start, so they are already present
        // when the service starts.
        ws9900 = UsbDeviceStandIn.attach(0x9900);
        testUnit = UsbTestUnitStandIn.attach();
        service = PrintServiceHost.start();
    }

    @After
    public void stop() {
        service.destroy();
        UsbDeviceStandIn.detachAll();
    }

    /** Sends a request to the station and reads its whole reply; a print job ends its data. */
    private static byte[] exchange(int port, byte[] request, boolean endData) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // Ten seconds: readAllBytes then throws SocketTimeoutException instead of blocking
            // forever when the station never closes the connection.
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(request);
            socket.getOutputStream().flush();
            // Shutting the output down tells the station the print data is complete; without it,
            // readAllBytes returns only once the station closes the socket, which is how a status
            // request's reply ends.
            if (endData) {
                socket.shutdownOutput();
            }
            return socket.getInputStream().readAllBytes();
        }
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /** What the running station registered through NSD. */
    static NsdServiceInfo registeredStation() {
        // Robolectric's NsdManager shadow finds the registration listener by a service name and
        // type equal to the station's, then returns the info registered with that listener;
        // WirelessPrintingTest also uses this to reach the station.
        NsdManager nsd = RuntimeEnvironment.getApplication().getSystemService(NsdManager.class);
        NsdServiceInfo key = new NsdServiceInfo();
        key.setServiceName("BOHA! Virtual Print Station");
        key.setServiceType("_printer._tcp");
        return shadowOf(nsd).getRegisteredServiceInfo(shadowOf(nsd).getRegistrationListener(key));
    }

    @Test
    public void theStationIsSharedOnTheNetwork() throws Exception {
        NsdServiceInfo registered = registeredStation();
        // TXT attributes come back as bytes; fwid matches the text the station returns for request
        // 0x05 0x34 below.
        assertEquals("1.2.3", new String(registered.getAttributes().get("fwid"), StandardCharsets.US_ASCII));
        assertEquals("2", new String(registered.getAttributes().get("mech-count"), StandardCharsets.US_ASCII));
        int port = registered.getPort();
        assertTrue(port > 0);

        // Reply to 0x05 0x14: the header 0x06 0x14 0x2F, the group ready twice, matching the
        // advertised mech-count of 2, then 0xAB.
        byte[] ready = {0x18, 1, 0};
        assertArrayEquals(join(new byte[]{0x06, 0x14, 0x2F}, ready, ready, new byte[]{(byte) 0xAB}),
                exchange(port, new byte[]{0x05, 0x14}, false));
        assertArrayEquals(join(new byte[]{0x06, 0x22, 0x2D}, "1.2.3".getBytes(StandardCharsets.US_ASCII)),
                exchange(port, new byte[]{0x05, 0x34}, false));

        byte[] body = "PCL BODY".getBytes(StandardCharsets.US_ASCII);
        // A job is an escape header with the two bytes 0 2 after 'C', then 0x05 101 and the body;
        // the six-byte reply starts with 0x06 and echoes the 101.
        byte[] ack = exchange(port, join(new byte[]{0x1B, 'R', 's', 0x1B, 'C', 0, 2, 0x05, 101}, body), true);
        assertEquals(6, ack.length);
        assertEquals(0x06, ack[0]);
        assertEquals(101, ack[1]);
        // The printer gets the data from 0x05 on, without the escape header, and with 0 2 after
        // 'C' it arrives twice.
        byte[] printed = join(new byte[]{0x05, 101}, body);
        assertTrue(PrintServiceHost.waitFor(() -> ws9900.received().length == 2 * printed.length, 5000));
        assertArrayEquals(join(printed, printed), ws9900.received());

        // With 'X' in place of 'C', the same upload is answered with only 0x15 0.
        assertArrayEquals(new byte[]{0x15, 0}, exchange(port, join(new byte[]{0x1B, 'R', 's', 0x1B, 'X', 0, 1, 0x05, 101}, body), true));
    }

    @Test
    public void aPrintUploadWhoseConnectionBreaksIsNotPrinted() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", registeredStation().getPort())) {
            socket.getOutputStream().write(new byte[]{0x1B, 'R', 's', 0x1B, 'C', 0, 1, 0x05, 101, 'P', 'C', 'L', ' ', 'B', 'O', 'D', 'Y'});
            socket.getOutputStream().flush();
            // The pause lets the station take the bytes; linger 0 then makes close reset the
            // connection rather than end it cleanly, so the upload never reaches end of data.
            Thread.sleep(300);
            socket.setSoLinger(true, 0);
        }
        // Nothing may reach ws9900 within two seconds, although the bytes sent form a whole
        // one-copy job.
        assertFalse(PrintServiceHost.waitFor(() -> ws9900.received().length > 0, 2000));
    }

    @Test
    public void theTestUnitsButtonsPrintTheSystemInfoAndCancel() throws Exception {
        // More than one poll shows the service is already reading the buttons before the press.
        assertTrue(PrintServiceHost.waitFor(() -> testUnit.polls() > 1, 5000));
        testUnit.press(UsbTestUnitStandIn.INFO);
        assertTrue(PrintServiceHost.waitFor(() -> new String(ws9900.received(), StandardCharsets.US_ASCII).contains("SN:"), 5000));
        testUnit.release();
        String info = new String(ws9900.received(), StandardCharsets.US_ASCII);
        assertTrue(info.contains("System Info:"));
        assertTrue(info.contains("Version Name: 4.2.1\n"));

        // With ws9900 busy, the job starts but stays running, so the CANCEL press meets a running
        // job.
        IPrintProxy proxy = PrintServiceHost.connectAppProxy();
        ws9900.setBusy(true);
        UsbPrintingTest.Job<PrinterResponse> job = new UsbPrintingTest.Job<>();
        assertTrue(proxy.print(0, UsbPrintingTest.pattern(), 1, job));
        assertTrue(PrintServiceHost.waitFor(() -> job.events.contains("started"), 5000));
        testUnit.press(UsbTestUnitStandIn.CANCEL);
        int polls = testUnit.polls();
        // Two more polls after the press make sure the service has read CANCEL before the printer
        // frees up.
        assertTrue(PrintServiceHost.waitFor(() -> testUnit.polls() > polls + 1, 5000));
        ws9900.setBusy(false);
        assertEquals(PrinterResponse.JOB_EXIT_CANCELLED, job.await().getJobExitCode());
        testUnit.release();
        proxy.disconnect();
    }
}
