/*
 * Checks the service's non-printing requests through the app's IPrintProxy: system info, debug
 * level, contrast, text files, the Ethernet MAC and the printer list. Before each test a serial
 * number file is written under external storage, then the service starts and the proxy connects;
 * no USB device is attached here. Each request returns true once sent, and its answer reaches a
 * callback that stores it in an AtomicReference, which PrintServiceHost.await reads.
 */
package com.galvator.boha.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;

import com.galvator.boha.usbprinterlib.common.MemUtil;
import com.galvator.boha.usbprinterlib.common.Utils;
import com.galvator.boha.usbprinterlib.interfaces.IPrintProxy;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfoEx;
import com.galvator.boha.usbprinterlib.printerInfo.TextFileContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The print service's shared requests, from the app's PrinterProxy bound to the real PrinterService. */
@RunWith(RobolectricTestRunner.class)
public class PrinterServiceTest {

    private ServiceController<PrinterService> service;
    private IPrintProxy proxy;

    @Before
    public void connect() throws Exception {
        // The file is written before the service starts, and the trailing newline is gone from the
        // serial number read back as "SN-77".
        File serial = new File(Environment.getExternalStorageDirectory(), "DeviceInfo/serialnumber.txt");
        serial.getParentFile().mkdirs();
        Files.writeString(serial.toPath(), "SN-77\n");
        service = PrintServiceHost.start();
        proxy = PrintServiceHost.connectAppProxy();
    }

    @After
    public void disconnect() {
        proxy.disconnect();
        service.destroy();
    }

    @Test
    public void connectingCachesTheSystemInfo() {
        // The cached info is available right after connecting, with no request sent.
        SystemInfoEx info = proxy.getCachedSystemInfo();
        assertEquals(SystemInfo.OperMode.USB, info.operationMode);
        assertEquals("4.2.1", info.versionName);
        assertEquals(421000, info.versionCode);
        assertEquals("3.5.6", info.libVersion.toString());
        assertEquals("SN-77", info.getSerialNumber());
        assertEquals(0, info.getSerialNumberErrorCode());
    }

    @Test
    public void systemInfoAndSystemInfoExAnswer() throws Exception {
        AtomicReference<SystemInfo> cached = new AtomicReference<>();
        assertTrue(proxy.getSystemInfo(cached::set));
        // assertSame: getSystemInfo answers with the very object already cached, not a new one.
        assertSame(proxy.getCachedSystemInfo(), PrintServiceHost.await(cached));

        // Without the file the serial number is null with error code -56, the code a missing text
        // file also gets with STAT_NO_FILE, and the fresh answer replaces the cached one.
        new File(Environment.getExternalStorageDirectory(), "DeviceInfo/serialnumber.txt").delete();
        AtomicReference<SystemInfoEx> fresh = new AtomicReference<>();
        assertTrue(proxy.getSystemInfoEx(fresh::set));
        assertNull(PrintServiceHost.await(fresh).getSerialNumber());
        assertEquals(-56, fresh.get().getSerialNumberErrorCode());
        assertSame(fresh.get(), proxy.getCachedSystemInfo());
    }

    @Test
    public void debugLevelAndContrastAreSet() throws Exception {
        AtomicReference<Boolean> level = new AtomicReference<>();
        assertTrue(proxy.setDebugLevel(2, level::set));
        assertTrue(PrintServiceHost.await(level));

        // A gray of 128 in each channel is black at contrast 0.3 and not at 0.7, so setContrast
        // changes what the static Utils.isPixelBlack decides in this process.
        int gray = Color.rgb(128, 128, 128);
        AtomicReference<Float> contrast = new AtomicReference<>();
        assertTrue(proxy.setContrast(0.3f, contrast::set));
        assertEquals(0.3f, PrintServiceHost.await(contrast), 0f);
        assertTrue(Utils.isPixelBlack(gray));
        // The reference is cleared so it holds only the second answer.
        contrast.set(null);
        assertTrue(proxy.setContrast(0.7f, contrast::set));
        assertEquals(0.7f, PrintServiceHost.await(contrast), 0f);
        assertTrue(!Utils.isPixelBlack(gray));
    }

    @Test
    public void textFilesAreReadOrRefused() throws Exception {
        File file = File.createTempFile("svc", ".txt");
        Files.writeString(file.toPath(), "first\nsecond\n");
        AtomicReference<TextFileContent> content = new AtomicReference<>();
        assertTrue(proxy.getTextFile(file.getAbsolutePath(), content::set));
        // Both lines come back joined with no separator: "first\nsecond\n" gives "firstsecond".
        assertEquals("firstsecond", PrintServiceHost.await(content).text);
        assertEquals(0, content.get().errorCode);

        content.set(null);
        assertTrue(proxy.getTextFile(file.getAbsolutePath() + ".missing", content::set));
        assertNull(PrintServiceHost.await(content).text);
        assertEquals(-56, content.get().errorCode);
        assertEquals("STAT_NO_FILE", content.get().errorText);
    }

    @Test
    public void ethernetMacAddressComesFromEth0() throws Exception {
        NetworkInterface eth0 = NetworkInterface.getByName("eth0");
        // getByName gives null when the host has no eth0, and getHardwareAddress gives null when
        // it has no readable address; either way the service must answer -1000, otherwise the
        // colon-separated hex of the address.
        byte[] mac = eth0 == null ? null : eth0.getHardwareAddress();
        AtomicReference<TextFileContent> content = new AtomicReference<>();
        assertTrue(proxy.getEthernetMacAddr(content::set));
        if (mac == null) {
            assertEquals(-1000, PrintServiceHost.await(content).errorCode);
        } else {
            assertEquals(MemUtil.buf2Hex(mac, ":"), PrintServiceHost.await(content).text);
        }
    }

    @Test
    public void noPrinterAttachedListsNone() throws Exception {
        AtomicReference<ArrayList<DeviceInfo>> printers = new AtomicReference<>();
        assertTrue(proxy.listAllPrinters(printers::set));
        // The list is empty, since this setup attached no USB device.
        assertTrue(PrintServiceHost.await(printers).isEmpty());
    }
}
