/*
 * Exercises the data jobs the app runs after its licence check. Each test first sets device state:
 * CSDKManager device info, the build model, system properties, settings, installed packages or
 * files. It then launches through AppDriver and checks the data holder singletons and the tab
 * views. The licence is granted before each test. Afterwards it is withdrawn, the grid URL
 * property is cleared, and the local HTTP server is stopped if a test started one. serve puts that
 * server on a free local port and registers paths whose bodies depend on each request's query.
 * Requests to other hosts go through AppDriver's proxy selector, which records and refuses them.
 * Tests that launch more than once rely on each launch resetting the holders, so every launch
 * reads the state afresh.
 */
package com.galvator.bohaverifyapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.csdk.CSDKManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvator.bohaapilib.TEMSService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/** The app's data jobs behind the licence check, each from MainActivity and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    /**
     * Created lazily by serve and shared by every path a test registers. It is stopped in
     * withdraw.
     */
    private HttpServer server;

    @Before
    public void grant() {
        AppDriver.grantLicense(true);
    }

    @After
    public void withdraw() {
        AppDriver.grantLicense(false);
        // Cleared so that a later test does not send grid requests to this test's stopped server.
        System.clearProperty(TEMSService.URL_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Serves, at a path on this machine, the body made from each request's query. */
    private String serve(String path, Function<String, String> body) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. Later serve calls in the same test add
            // contexts to this one server rather than opening another.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            // The body is computed for each request from its raw query string, so one path can
            // answer differently for each device.
            byte[] bytes = body.apply(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, and closing the exchange ends
            // the response.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static File deviceInfoFile(String name) {
        // Resolves under the external storage directory that launch registers.
        File file = new File(Environment.getExternalStorageDirectory(), "DeviceInfo/" + name);
        // The parent folder is created first so that writing the file does not fail on a missing
        // directory.
        file.getParentFile().mkdirs();
        return file;
    }

    @Test
    public void homeShowsTheDeviceInfoAfterItsDelay() throws Exception {
        // The assertions below show that key 2 fills the serial number and key 1 the wireless MAC,
        // and that key 4 set to null leaves IMEI as "Not Available".
        CSDKManager.setDeviceInfo(1, "02:00:00:aa:bb:cc");
        CSDKManager.setDeviceInfo(2, "HS1234");
        CSDKManager.setDeviceInfo(4, null);
        Files.writeString(deviceInfoFile("ethernetmac.txt").toPath(), "00:11:22:33:44:55\n");
        ShadowBuild.setModel("TB-X6C6L");
        ShadowSystemProperties.override("gsm.sim.preiccid_0", "8901260123456789012");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        View home = AppDriver.page(AppDriver.launch(), 0);
        // The home fields are filled only after a delay, so the serial field is still empty right
        // after launch.
        assertEquals("", text(home, R.id.tv_SerialNum));
        // Advancing the main looper by 2 seconds runs the delayed fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("HS1234", text(home, R.id.tv_SerialNum));
        assertEquals("02:00:00:aa:bb:cc", text(home, R.id.tv_WirelessMAC));
        assertEquals("Not Available", text(home, R.id.tv_IMEI));
        assertEquals("00:11:22:33:44:55", text(home, R.id.tv_EthernetMAC));
        assertEquals("Enabled", text(home, R.id.tv_Activate));
        assertEquals("TB-X6C6L", text(home, R.id.tv_ModelNum));
        assertEquals(Build.VERSION.RELEASE, text(home, R.id.tv_AndroidOS));
        assertEquals(Build.VERSION.INCREMENTAL, text(home, R.id.tv_BuildNum));
        assertEquals("a1b2c3d4", text(home, R.id.tv_AndroidID));
        // Only the prefix is checked because the kernel string comes from the running environment.
        assertTrue(text(home, R.id.tv_KernelVer).startsWith("Linux"));
        // The carrier text comes from the ICCID property set above combined with this model.
        assertEquals("T-Mobile", text(home, R.id.tv_SIMCard));
    }

    @Test
    public void simCarrierFollowsTheIccidAndTheModel() {
        // Each case gives a model, an ICCID and the expected carrier text. The last case shows
        // that a model which is not LTE capable gets that text whatever the ICCID is.
        String[][] cases = {
                {"TB-X6C6NBL", "8901410123456789", "AT&T"},
                {"TB330XU", "8914800012345678", "Verizon"},
                {"TB-X6C6L", "8985235012345678", "Multi Carrier - Granite"},
                {"TB-X6C6L", "8944000012345678", "Unknown Carrier"},
                {"TB330FU", "8901260123456789", "Device is not LTE capable"},
        };
        for (String[] c : cases) {
            ShadowBuild.setModel(c[0]);
            ShadowSystemProperties.override("gsm.sim.preiccid_0", c[1]);
            // Each launch resets the holders, so each case is read afresh with its own model and
            // ICCID.
            View home = AppDriver.page(AppDriver.launch(), 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(c[0] + " " + c[1], c[2], text(home, R.id.tv_SIMCard));
        }
    }

    @Test
    public void esnComesFromTheDeviceGridServer() throws Exception {
        // The answer depends on how the query ends. "ONLINE" gives an online row with an ESN,
        // "BLANK" an online row without extra info, "NONE" an empty rows array, and any other
        // ending an offline row that still carries an ESN.
        System.setProperty(TEMSService.URL_PROPERTY, serve("/grid", query -> {
            String row = query.endsWith("ONLINE") ? "{\"ConnectionStatus\":\"Online\",\"ExtraDeviceInfo\":[{\"_value\":\"ESN-42\"}]}"
                    : query.endsWith("BLANK") ? "{\"ConnectionStatus\":\"Online\"}"
                    : "{\"ConnectionStatus\":\"Offline\",\"ExtraDeviceInfo\":[{\"_value\":\"ESN-OFF\"}]}";
            return "{\"rows\":[" + (query.endsWith("NONE") ? "" : row) + "]}";
        }));

        CSDKManager.setDeviceInfo(2, "SN-ONLINE");
        MainActivity online = AppDriver.launch();
        // deviceGrid being set is the sign that the grid response has been handled.
        assertTrue(AppDriver.waitFor(() -> online.deviceGrid != null, 5000));
        assertEquals("ESN-42", DataHolder_DeviceInfo.getInstance().getEsn());
        // The ESN is also stored in shared preferences under esnNumber.
        assertEquals("ESN-42", online.getSharedPreferences("shared preferences", Context.MODE_PRIVATE).getString("esnNumber", null));

        CSDKManager.setDeviceInfo(2, "SN-OFFLINE");
        MainActivity offline = AppDriver.launch();
        assertTrue(AppDriver.waitFor(() -> offline.deviceGrid != null, 5000));
        // The offline row's ESN-OFF is not taken up, so the holder's ESN stays null.
        assertNull(DataHolder_DeviceInfo.getInstance().getEsn());

        CSDKManager.setDeviceInfo(2, "SN-NONE"); // not enrolled: a grid with no rows
        MainActivity none = AppDriver.launch();
        assertTrue(AppDriver.waitFor(() -> none.deviceGrid != null, 5000));
        assertNull(DataHolder_DeviceInfo.getInstance().getEsn());

        // The BLANK case below shows that when the online row has no extra info, the ESN comes
        // from this file with its newline trimmed. The finally block deletes the file so other
        // tests never read it.
        File esnFile = new File("/storage/emulated/0/DeviceInfo/esnNumber.txt");
        esnFile.getParentFile().mkdirs();
        Files.writeString(esnFile.toPath(), "ESN-FILE\n");
        try {
            CSDKManager.setDeviceInfo(2, "SN-BLANK");
            MainActivity blank = AppDriver.launch();
            assertTrue(AppDriver.waitFor(() -> blank.deviceGrid != null, 5000));
            assertEquals("ESN-FILE", DataHolder_DeviceInfo.getInstance().getEsn());
        } finally {
            esnFile.delete();
        }
    }

    /** Runs the Tests tab's Settings test, then returns the Settings tab's rows. */
    private static List<String> settingsRowsAfterTheSettingsTest(MainActivity activity) {
        // The Settings test button sits on tab 1, and its results appear on tab 3.
        AppDriver.page(activity, 1).findViewById(R.id.btn_StartSettingsTest).performClick();
        return AppDriver.rows(AppDriver.page(activity, 3).findViewById(R.id.rv_SettingsChecker));
    }

    @Test
    public void settingsAreReadAndShownOnTheSettingsTab() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty assistant setting is read as "None".
        Settings.Secure.putString(resolver, "assistant", "");
        Settings.System.putString(resolver, "csdk_control_disallowMultiWindow", "1");
        Settings.System.putString(resolver, "screen_off_timeout", "2147483647");
        Settings.Global.putString(resolver, "auto_time", "1");
        Settings.Global.putString(resolver, "mobile_data", "1");
        // With this model, both expected mobile data and expected data roaming are "1". With
        // TB-X606F they are "0", as checked at 533.
        ShadowBuild.setModel("TB330FU");
        // The tablet's system properties, as the getprop stand-in reads them.
        File properties = new File("/tmp/getprop.properties");
        try {
            // The file is rewritten before each launch that should see a new property value.
            Files.writeString(properties.toPath(), "persist.sys.csdk.disableRandomMac=1\n");
            MainActivity activity = AppDriver.launch();
            DataHolder_SettingsInfo settings = DataHolder_SettingsInfo.getInstance();
            assertEquals("None", settings.getSecure_GoogleAssistant());
            assertEquals("1", settings.getSystem_DisallowMultiWindow());
            assertEquals("2147483647", settings.getSystem_ScreenTimeout());
            assertEquals("1", settings.getGlobal_AutoTime());
            assertEquals("1", settings.getGlobal_MobileData());
            assertEquals("1", settings.getExpected_global_MobileData());
            assertEquals("1", settings.getExpected_global_DataRoaming());

            List<String> rows = settingsRowsAfterTheSettingsTest(activity);
            // Each row reads name | key | current value | expected value | verdict. Row 1 passes
            // because both values are "1".
            assertEquals(20, rows.size());
            assertEquals("Disable Random MAC | persist.sys.csdk.disableRandomMac | 1 | 1 | Pass", rows.get(1));
            assertTrue(rows.get(2).startsWith("Google Assistant | assistant | None | None"));
            assertTrue(rows.toString(), rows.get(16).startsWith("Mobile Data | mobile_data | 1 | 1"));

            View page = AppDriver.page(activity, 3);
            // A refresh must show a toast and leave the rows exactly as they were.
            page.findViewById(R.id.btn_Refresh).performClick();
            assertEquals("Page refreshed", ShadowToast.getTextOfLatestToast());
            assertEquals(rows, AppDriver.rows(page.findViewById(R.id.rv_SettingsChecker)));

            // With the property changed to 0 and a fresh launch, row 1 compares 0 against the
            // expected 1 and fails.
            Files.writeString(properties.toPath(), "persist.sys.csdk.disableRandomMac=0\n");
            assertEquals("Disable Random MAC | persist.sys.csdk.disableRandomMac | 0 | 1 | Fail",
                    settingsRowsAfterTheSettingsTest(AppDriver.launch()).get(1));
        } finally {
            properties.delete();
        }
    }

    @Test
    public void chargeProtectionIsReadFromSystemThenGlobalAndExpectationsFollowTheModel() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Charge protection is read first from System and then from Global. With neither set it is
        // "Unknown". With only Global set to 0 it is "0". Once System is set to 1, that value wins
        // over Global's 0.
        ShadowBuild.setModel("TB-X606F");

        AppDriver.launch();
        DataHolder_SettingsInfo settings = DataHolder_SettingsInfo.getInstance();
        assertEquals("Unknown", settings.getSystem_chargeProtection());
        assertEquals("0", settings.getExpected_global_MobileData());
        assertEquals("0", settings.getExpected_global_DataRoaming());

        Settings.Global.putInt(resolver, "longtime_charging_protect_enable", 0);
        AppDriver.launch();
        assertEquals("0", DataHolder_SettingsInfo.getInstance().getSystem_chargeProtection());

        Settings.System.putInt(resolver, "longtime_charging_protect_enable", 1);
        AppDriver.launch();
        assertEquals("1", DataHolder_SettingsInfo.getInstance().getSystem_chargeProtection());
    }

    @Test
    public void packageVersionsFollowTheirRulesOnThePackagesTab() {
        ShadowBuild.setModel("TB-X606F");
        // The four installs each exercise one version rule. "1234567" becomes "12345.7", with the
        // version code giving the build "11". "23.03000" becomes "23.03.00". "5.1.53S-24062602
        // release" splits at the dash into version "5.1.53S" and build "24062602". "3" becomes
        // "3.0.0".
        AppDriver.install("com.nix", "1234567", 11);
        AppDriver.install("com.gears42.surelock", "23.03000", 12);
        AppDriver.install("transact.boha.printer.service", "5.1.53S-24062602 release", 13);
        AppDriver.install("transact.boha.usb.printer.demo.v3", "3", 14);

        MainActivity activity = AppDriver.launch();
        DataHolder_PackageInfo packages = DataHolder_PackageInfo.getInstance();
        assertEquals("12345.7", packages.getVersion_NixAgent());
        assertEquals("11", packages.getBuild_NixAgent());
        assertEquals("23.03.00", packages.getVersion_SureLock());
        assertEquals("5.1.53S", packages.getVersion_PrintService());
        assertEquals("24062602", packages.getBuild_PrintService());
        assertEquals("3.0.0", packages.getVersion_PrintDemo());
        // An app that is not installed reads "App Not Found".
        assertEquals("App Not Found", packages.getVersion_SureFox());

        View page = AppDriver.page(activity, 2);
        RecyclerView list = page.findViewById(R.id.rv_PackageChecker);
        List<String> rows = AppDriver.rows(list);
        // The packages tab lists 15 rows. Row 10 is the print service, which passes. Row 12 is the
        // missing app, which fails.
        assertEquals(15, rows.size());
        assertEquals("Print Service | Print Service | Installed | 5.1.53S 24062602 | Latest | null null | PASS SL", rows.get(10));
        assertEquals("SureFox | SureFox | Installed | App Not Found App Not Found | Latest | null null | FAIL", rows.get(12));

        page.findViewById(R.id.btn_Refresh).performClick();
        assertEquals("Page refreshed", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, AppDriver.rows(list));
    }

    @Test
    public void webScraperFillsTheLatestVersionsFromItsListing() throws Exception {
        // Each link name carries a version after "_v" and a build number. For example,
        // "_Build_17_v2.0.1.apk" yields 2.0.1 and build 17, and "build_v7.1.3_1040.apk" yields
        // 7.1.3 and build 1040.
        String url = serve("/listing/", query -> "<a href=\"com.transact.bohacsdk_Build_17_v2.0.1.apk\">x</a>"
                + "<a href=\"BOHAOps_Android_2024-01-02_03-04-05_build_v7.1.3_1040.apk\">y</a>"
                + "<a href=\"transact.boha.printer.service_Build_24062602_v5.1.53.apk\">z</a>");
        DataHolder_PackageInfo packages = DataHolder_PackageInfo.getInstance();
        // The holder is a process singleton that may still hold a value, so it is cleared first.
        // The wait below then passes only once the scraper has written a value.
        packages.setLatest_BOHACSDK(null);

        // execute runs in the background, so the results are awaited with waitFor, which also
        // pumps the main looper.
        new WebScraper(packages).execute(url);

        assertTrue(AppDriver.waitFor(() -> packages.getLatest_BOHACSDK() != null, 5000));
        assertEquals("2.0.1", packages.getLatest_BOHACSDK());
        assertEquals("17", packages.getLatestBuild_BOHACSDK());
        assertEquals("7.1.3", packages.getLatest_BOHAOps());
        assertEquals("1040", packages.getLatestBuild_BOHAOps());
        assertEquals("5.1.53", packages.getLatest_PrintService());
        assertEquals("24062602", packages.getLatestBuild_PrintService());
    }

    @Test
    public void theModelDecidesTheListingAddress() throws Exception {
        String[][] cases = {
                {"TB-X6C6NBL", "https://binary.builds.example/BOHA/Builds/BOHA_Tools/"},
                {"TB330FU", "https://binary.builds.example/BOHA/Builds/BOHA_Tools/K11_Apps"},
                {"TB-X606F", null},
        };
        for (String[] c : cases) {
            // The request list is static and shared, so it is cleared before each case.
            AppDriver.offMachineRequests.clear();
            ShadowBuild.setModel(c[0]);
            AppDriver.launch();
            if (c[1] == null) {
                // An absent request cannot be waited for, so the test sleeps a fixed 500 ms and
                // then checks that nothing was recorded.
                Thread.sleep(500);
                assertTrue(AppDriver.offMachineRequests.isEmpty());
            } else {
                assertTrue(AppDriver.waitFor(() -> !AppDriver.offMachineRequests.isEmpty(), 5000));
                // The first recorded request shows which listing address the model chose, and the
                // proxy selector refuses it.
                assertEquals(URI.create(c[1]), AppDriver.offMachineRequests.get(0));
            }
        }
    }

    @Test
    public void googlePlayStatusFollowsTheStoreBeingDisabled() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // The store package is installed with its application enabled. Disabling it through the
        // package manager then turns the reported status to "Disabled".
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        AppDriver.launch();
        assertEquals("Enabled", DataHolder_SettingsInfo.getInstance().getGooglePlayStatus());

        RuntimeEnvironment.getApplication().getPackageManager().setApplicationEnabledSetting(
                "com.android.vending", android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        AppDriver.launch();
        assertEquals("Disabled", DataHolder_SettingsInfo.getInstance().getGooglePlayStatus());
    }

    @Test
    public void startupPingIsStoredAndShownOnTestsAndSummary() throws Exception {
        MainActivity activity = AppDriver.launch();
        DataHolder_TestResults results = DataHolder_TestResults.getInstance();
        View tests = AppDriver.page(activity, 1);

        assertTrue(AppDriver.waitFor(() -> results.getAutomated_PingTestFullResults() != null, 60000));
        assertTrue(results.getAutomated_PingTestFullResults().startsWith("PING 127.0.0.1"));
        // The modified results keep only the part from the statistics line onward.
        assertTrue(results.getAutomated_PingTestModifiedResults().startsWith("--- 127.0.0.1 ping statistics ---"));
        assertTrue(results.getAutomated_PingTestModifiedResults().contains("30 packets transmitted, 30 received"));

        // The Tests tab shows the ping text only after a delay, and advancing the looper by 30
        // seconds runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(results.getAutomated_PingTestModifiedResults(), text(tests, R.id.tv_PingData));

        View summary = AppDriver.page(activity, 5);
        summary.findViewById(R.id.btn_FullPingResults).performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The summary button opens a dialog whose message is the full, unshortened ping output.
        assertEquals(results.getAutomated_PingTestFullResults(), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void qrCodesCarryTheDataAndATapSavesAndPrintsOne() throws Exception {
        CSDKManager.setDeviceInfo(2, "QR-SERIAL");
        MainActivity activity = AppDriver.launch();
        View page = AppDriver.page(activity, 4);

        for (int id : new int[]{R.id.iv_QRDeviceInfo, R.id.iv_QRPackages, R.id.iv_QRSettings, R.id.iv_QRTestResults}) {
            assertNotNull(((ImageView) page.findViewById(id)).getDrawable());
        }
        // Each QR code holds JSON entries. Decoding the image proves that the serial number and
        // the Packages test result are encoded in it.
        assertTrue(decode(page, R.id.iv_QRDeviceInfo).contains("{\"infoName\":\"Serial Number\",\"infoResult\":\"QR-SERIAL\"}"));
        assertTrue(decode(page, R.id.iv_QRTestResults).contains("{\"testName\":\"Packages\",\"testResult\":\"Fail\"}"));

        // The view made again, as on coming back to the page, carries each entry once.
        Fragment qr = activity.getSupportFragmentManager().findFragmentByTag("f4");
        // Detaching and attaching the fragment rebuilds its view, as happens when the user returns
        // to the page.
        activity.getSupportFragmentManager().beginTransaction().detach(qr).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(qr).commitNow();
        page = qr.getView();
        // Splitting on "Serial Number" gives one more piece than the number of times it occurs, so
        // a result of 1 means the entry appears exactly once.
        assertEquals(1, decode(page, R.id.iv_QRDeviceInfo).split("Serial Number").length - 1);

        // A tap saves a JPEG named with today's date and also tries to print. With no print
        // service connected, the error toast appears first and the save message comes last.
        page.findViewById(R.id.iv_QRDeviceInfo).performClick();
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(deviceInfoFile("QRCode_DeviceInfo_" + day + ".jpg").length() > 0);
        assertTrue(ShadowToast.showedToast("Error: Not connected to service"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("QR Saved to:"));
    }

    private static String decode(View page, int id) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable()).getBitmap();
        // The pixels are copied row by row, with the stride equal to the width, into the ARGB
        // array that RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // ZXing binarizes the image and decodes it. It throws if no code is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void summaryListsRefreshesAndSaves() throws Exception {
        CSDKManager.setDeviceInfo(2, "SUM-SERIAL");
        MainActivity activity = AppDriver.launch();
        View page = AppDriver.page(activity, 5);
        RecyclerView list = page.findViewById(R.id.rv_Summary);
        List<String> rows = AppDriver.rows(list);
        // A section header row has an empty second text, which leaves the trailing separator.
        assertEquals("DEVICE INFORMATION | ", rows.get(0));
        assertTrue(rows.contains("Serial Number | SUM-SERIAL"));

        page.findViewById(R.id.btn_Refresh).performClick();
        assertEquals("Page refreshed", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, AppDriver.rows(list));

        page.findViewById(R.id.btn_Save).performClick();
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The saved summary goes to the DeviceInfo folder under a name built from today's date,
        // and the toast ends with its full path.
        File saved = deviceInfoFile("SummaryResults_" + day + ".txt");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getAbsolutePath()));
        String content = Files.readString(saved.toPath());
        assertTrue(content.startsWith("DEVICE INFORMATION: \n"));
        assertTrue(content.contains("Serial Number: SUM-SERIAL\n"));
    }

    @Test
    public void pullToRefreshStartsTheAppAfreshAndEndsTheProcess() throws Exception {
        MainActivity activity = AppDriver.launch();
        // Drains the activities started during launch, so the next one recorded is the restart.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        SwipeRefreshLayout swipe = activity.findViewById(R.id.activityMain);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private field, so
        // the refresh can be triggered without a swipe gesture.
        Field listenerField = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listenerField.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) listenerField.get(swipe);

        SecurityManager host = System.getSecurityManager();
        // Every permission check is allowed, so the manager can be installed and later replaced.
        // System.exit becomes a SecurityException, which keeps the test JVM alive and exposes the
        // exit status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            listener.onRefresh();
            fail("the process goes on");
        } catch (SecurityException e) {
            // The app must exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The runner's security manager is put back even if the assertion fails.
            System.setSecurityManager(host);
        }
        // The restart intent and the process kill are both recorded before the exit call throws.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theCrashHandlerAppendsEachCrashToItsLogFile() throws Exception {
        CSDKManager.setDeviceInfo(2, "CRASH-SERIAL");
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        AppDriver.launch();
        // Launch installs the app's default uncaught exception handler. The handler is captured
        // here and the runner's own is restored at once, so other crashes in the JVM do not reach
        // the app's handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(host);
        File log = new File("/sdcard/DeviceInfo/app_log.txt");
        assertTrue(log.exists());

        // A unique marker lets this record be found among records that earlier crashes appended to
        // the same file.
        String marker = "crash-" + System.nanoTime();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException(marker));

        String content = Files.readString(log.toPath());
        int at = content.indexOf("Exception: " + marker);
        assertTrue(at > 0);
        // Searching back from the marker for the last "Timestamp: " finds where this crash's
        // record starts.
        String record = content.substring(content.lastIndexOf("Timestamp: ", at));
        assertTrue(record.contains("Serial Number: CRASH-SERIAL\n"));
        assertTrue(record.contains("App Version: 4.2.1 (421000)\n"));
        assertTrue(record.contains("Exception Type: IllegalStateException\n"));
    }

    @Test
    public void thePermissionScreensOpenAtStartUntilGranted() {
        // The licence is withdrawn for this test, and the permission screens must still open at
        // start.
        AppDriver.grantLicense(false);
        String[] ops = {AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE};
        for (String op : ops) {
            setMode(op, AppOpsManager.MODE_ERRORED);
        }
        MainActivity activity = AppDriver.launch();
        List<String> opened = new ArrayList<>();
        // Collects every started activity in order. Each one must target this app's package.
        for (Intent screen; (screen = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("package:com.galvator.bohaverifyapplication", screen.getDataString());
            opened.add(screen.getAction());
        }
        // The all-files-access screen opens before the write-settings screen.
        assertEquals(List.of(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS), opened);

        for (String op : ops) {
            setMode(op, AppOpsManager.MODE_ALLOWED);
        }
        // Once both operations are allowed, launch opens no screen.
        assertNull(shadowOf(AppDriver.launch()).getNextStartedActivity());
    }

    private static void setMode(String op, int mode) {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the app-op mode for this app's uid and package through Robolectric's shadow
        // AppOpsManager.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, Process.myUid(), app.getPackageName(), mode);
    }
}
