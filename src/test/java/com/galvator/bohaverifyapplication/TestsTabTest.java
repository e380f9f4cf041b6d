/*
 * Robolectric tests of the Tests tab, each launching the app through AppDriver with a license
 * granted and checking both the views and the results kept in the DataHolder_TestResults
 * singleton. openTests stores the page view that click, shown, text and background search, so it
 * must run first; it is run again after ShadowBuild changes the device model. network, the
 * settings providers and the getprop file set what the app reads before a press. Asynchronous
 * checks are awaited with AppDriver.waitFor, and after each test the license is withdrawn and the
 * getprop file deleted.
 */
package com.galvator.bohaverifyapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

/** The Tests tab: each test from its button, the tally and the reset. */
@RunWith(RobolectricTestRunner.class)
public class TestsTabTest {

    /**
     * The sixteen package suffixes. Each must match public setters such as setVersion_BOHAScreen
     * on DataHolder_PackageInfo, or setPackage throws NoSuchMethodException.
     */
    private static final String[] PACKAGES = {"BOHACSDK", "BOHAGetStarted", "BOHAOps", "BOHAScreen", "BOHAVerify",
            "DefaultScreen", "EnterpriseAgent", "ESN", "NixAgent", "PrintDemo", "PrintService", "ResetOps", "SureFox",
            "SureLock", "UpdateOps", "UtilityPanel"};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Root of the Tests page from the latest openTests. Every lookup helper searches here, so
     * after a relaunch the views of the earlier activity are no longer consulted.
     */
    private View tests;

    @Before
    public void grant() {
        AppDriver.grantLicense(true);
    }

    @After
    public void withdraw() {
        AppDriver.grantLicense(false);
        // Deleting the file keeps a property written by one test from being read by the next.
        GETPROP.delete();
    }

    /** The tablet's system properties, as the getprop stand-in reads them. */
    private static final File GETPROP = new File("/tmp/getprop.properties");

    /**
     * Each call launches a fresh activity and moves the pager to index 1, the Tests tab.
     */
    private MainActivity openTests() {
        MainActivity activity = AppDriver.launch();
        tests = AppDriver.page(activity, 1);
        return activity;
    }

    /**
     * Idling after the click runs the work the handler posts to the main looper, so the assertions
     * that follow see its effect.
     */
    private void click(int id) {
        tests.findViewById(id).performClick();
        AppDriver.idle();
    }

    private boolean shown(int id) {
        return tests.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) tests.findViewById(id)).getText().toString();
    }

    /**
     * Compares drawables by the resource id they were inflated from, so assertions name R.drawable
     * values instead of inspecting pixels.
     */
    private int background(int id) {
        return shadowOf(tests.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Gives the active network exactly one transport, and marks it VALIDATED only when asked. Each
     * call replaces the capabilities set before, so later presses see only the newest network.
     */
    private void network(int transport, boolean validated) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        if (validated) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * Reads the message of the most recent dialog, and throws a NullPointerException when no
     * dialog has been shown.
     */
    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void brightnessWritesTheSettingAndStoresTheChoice() throws Exception {
        openTests();
        assertTrue(shown(R.id.btn_BrightnessUntested));

        ((SeekBar) tests.findViewById(R.id.skbr_Brightness)).setProgress(60);
        // Progress 60 is expected in the system setting as 153, which matches scaling to the 0–255
        // range: 60 × 255 / 100 = 153.
        assertEquals(153, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(!shown(R.id.btn_BrightnessUntested) && shown(R.id.btn_BrightnessPass) && shown(R.id.btn_BrightnessFail));

        // Fail and then Pass: the later choice replaces the stored result and swaps the highlight.
        // The tally holds one pass while the other nine tests stay unanswered.
        click(R.id.btn_BrightnessFail);
        assertEquals("Fail", DataHolder_TestResults.getInstance().getManual_Brightness());
        assertEquals(R.drawable.button_unselected, background(R.id.btn_BrightnessPass));
        click(R.id.btn_BrightnessPass);
        assertEquals("Pass", DataHolder_TestResults.getInstance().getManual_Brightness());
        assertEquals(R.drawable.button_pass, background(R.id.btn_BrightnessPass));
        assertEquals(R.drawable.button_unselected, background(R.id.btn_BrightnessFail));
        assertEquals("1", text(R.id.tv_NumberPass));
        assertEquals("Testing Incomplete", text(R.id.tv_OverallStatus));
    }

    @Test
    public void speakerPlaysLeftRightThenBoth() {
        // The sound is addressed as a resource URI on R.drawable.audio. The media info registered
        // for that data source (1000 ms long, 10 ms to prepare) lets the shadow player prepare and
        // play it.
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.audio);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 10));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the app creates, so its volumes can be read at each
        // stage.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        openTests();

        click(R.id.btn_PlaySpeaker);
        assertTrue(shown(R.id.btn_VolumePass) && !shown(R.id.btn_VolumeUntested));
        // Expected left and right volumes for each stage: the left channel silent, then the right
        // channel silent, then both at full.
        float[][] stages = {{0f, 1f}, {1f, 0f}, {1f, 1f}};
        for (float[] stage : stages) {
            // Each stage is checked 20 ms in, and the clock then moves 1490 ms more, so the stages
            // are sampled 1510 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertEquals(DataSource.toDataSource(app, sound), player[0].getDataSource());
            assertTrue(player[0].isReallyPlaying());
            assertEquals(stage[0], player[0].getLeftVolume(), 0f);
            assertEquals(stage[1], player[0].getRightVolume(), 0f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1490));
        }

        click(R.id.btn_VolumePass);
        assertEquals("Pass", DataHolder_TestResults.getInstance().getManual_Volume());
    }

    @Test
    public void eachColourFillsTheScreenUntilTapped() {
        MainActivity activity = openTests();
        int[][] colours = {{R.id.btn_ColorsRed, Color.RED, R.id.btn_ColorsRedPass}, {R.id.btn_ColorsGreen, Color.GREEN, R.id.btn_ColorsGreenFail},
                {R.id.btn_ColorsBlue, Color.BLUE, R.id.btn_ColorsBluePass}};
        for (int[] colour : colours) {
            click(colour[0]);
            // Each colour button starts FullscreenColors. Robolectric only records the intent, so
            // the test builds that activity from it.
            Intent shown = shadowOf(activity).getNextStartedActivity();
            assertEquals(FullscreenColors.class.getName(), shown.getComponent().getClassName());
            FullscreenColors screen = Robolectric.buildActivity(FullscreenColors.class, shown).setup().get();
            View blank = screen.findViewById(R.id.blankView);
            assertEquals(colour[1], ((ColorDrawable) blank.getBackground()).getColor());
            // A tap on the blank view finishes the full-screen activity, and only then is the
            // result recorded with the row's pass or fail button.
            blank.performClick();
            assertTrue(screen.isFinishing());
            click(colour[2]);
        }
        DataHolder_TestResults results = DataHolder_TestResults.getInstance();
        assertEquals("Pass", results.getManual_ColorsRed());
        assertEquals("Fail", results.getManual_ColorsGreen());
        assertEquals("Pass", results.getManual_ColorsBlue());
        // Red and Blue pass and Green fails, which gives two passes and one fail.
        assertEquals("2", text(R.id.tv_NumberPass));
        assertEquals("1", text(R.id.tv_NumberFail));
    }

    @Test
    public void ethernetPingsWhenPluggedInAndAsksForTheCableOtherwise() throws Exception {
        openTests();
        // With only Wi-Fi active, the test stops at a dialog asking for a cable.
        network(NetworkCapabilities.TRANSPORT_WIFI, true);
        click(R.id.btn_StartEthernetTest);
        assertEquals("Please plug in an Ethernet cable to continue.", dialogMessage());

        // An Ethernet link without VALIDATED is enough for the ping test to start and pass.
        network(NetworkCapabilities.TRANSPORT_ETHERNET, false);
        click(R.id.btn_StartEthernetTest);
        assertEquals("Testing", text(R.id.btn_StartEthernetTest));
        assertTrue(AppDriver.waitFor(() -> shown(R.id.btn_EthernetPass), 20000));
        assertEquals("Pass", DataHolder_TestResults.getInstance().getAutomated_Ethernet());
        assertTrue(!shown(R.id.btn_StartEthernetTest) && !shown(R.id.btn_EthernetFail));

        // With no address to reach, ping fails at once.
        app.getSharedPreferences("shared preferences", Context.MODE_PRIVATE).edit().putString("pingHost", "").commit();
        tests.findViewById(R.id.btn_StartEthernetTest).performClick();
        assertTrue(AppDriver.waitFor(() -> shown(R.id.btn_EthernetFail), 20000));
        assertEquals("Fail", DataHolder_TestResults.getInstance().getAutomated_Ethernet());
        // The Fail replaces the earlier Pass instead of adding to it: zero passes, one fail and
        // one test counted.
        assertEquals("0 1 1", text(R.id.tv_NumberPass) + " " + text(R.id.tv_NumberFail) + " " + text(R.id.tv_TotalTests));
    }

    @Test
    public void wifiPassesOnlyWhenValidated() throws Exception {
        openTests();
        DataHolder_TestResults results = DataHolder_TestResults.getInstance();
        network(NetworkCapabilities.TRANSPORT_WIFI, true);
        click(R.id.btn_StartWiFiTest);
        // The Wi-Fi button reads TESTING in upper case, unlike Ethernet's Testing.
        assertEquals("TESTING", text(R.id.btn_StartWiFiTest));
        assertTrue(AppDriver.waitFor(() -> shown(R.id.btn_WiFiPass), 20000));
        assertEquals("Pass", results.getAutomated_WiFi());

        network(NetworkCapabilities.TRANSPORT_WIFI, false);
        click(R.id.btn_StartWiFiTest);
        assertTrue(AppDriver.waitFor(() -> shown(R.id.btn_WiFiFail), 20000));
        assertEquals("Fail", results.getAutomated_WiFi());
        // The second run's Fail replaced the first Pass, so the tally holds 0 passes and 1 fail.
        assertEquals("0", text(R.id.tv_NumberPass));
        assertEquals("1", text(R.id.tv_NumberFail));

        // A validated cellular network is not Wi-Fi. waitFor polls until a dialog appears instead
        // of a result, and the button label goes back to START.
        network(NetworkCapabilities.TRANSPORT_CELLULAR, true);
        click(R.id.btn_StartWiFiTest);
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000));
        assertTrue(dialogMessage().startsWith("WiFi is disabled or not connected."));
        assertEquals("START", text(R.id.btn_StartWiFiTest));
    }

    @Test
    public void bluetoothPassesWhenEnabledAndFailsWhenNot() throws Exception {
        openTests();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only the adapter's enabled flag decides the result: enabled passes and disabled fails.
        shadowOf(adapter).setEnabled(true);
        click(R.id.btn_StartBluetoothTest);
        assertTrue(AppDriver.waitFor(() -> shown(R.id.btn_BluetoothPass), 20000));
        assertEquals("Pass", DataHolder_TestResults.getInstance().getAutomated_Bluetooth());

        shadowOf(adapter).setEnabled(false);
        click(R.id.btn_StartBluetoothTest);
        assertTrue(AppDriver.waitFor(() -> shown(R.id.btn_BluetoothFail), 20000));
        assertEquals("Fail", DataHolder_TestResults.getInstance().getAutomated_Bluetooth());
    }

    /**
     * Sets one package's installed version and build, and its latest version and build, by calling
     * four setters through reflection. Each setter name is a prefix plus the package suffix, as in
     * setVersion_ESN or setBuild_ESN.
     */
    private static void setPackage(String name, String version, String build, String latest, String latestBuild) throws Exception {
        DataHolder_PackageInfo holder = DataHolder_PackageInfo.getInstance();
        for (String[] field : new String[][]{{"setVersion_", version}, {"setBuild_", build}, {"setLatest_", latest}, {"setLatestBuild_", latestBuild}}) {
            Method setter = DataHolder_PackageInfo.class.getMethod(field[0] + name, String.class);
            setter.invoke(holder, field[1]);
        }
    }

    @Test
    public void packagesPassOnlyWhenEachMatchesItsLatest() throws Exception {
        // The model is set before launch because the package verdicts below differ by model.
        ShadowBuild.setModel("TB-X606F");
        openTests();
        for (String name : PACKAGES) {
            // Installed build "0042" is set against the latest build "42", and each such package
            // is expected to pass, so the leading zeros cause no mismatch.
            setPackage(name, "2.0.1", "0042", "2.0.1", "42");
        }
        // Three exceptions. BOHAOps is behind its latest and PrintService has a trailing S; both
        // are expected as "PASS SL". UpdateOps is a whole major version behind, yet on this model
        // it is expected as "PASS".
        setPackage("BOHAOps", "7.1.002412", "1032", "7.1.3", "1040");
        setPackage("PrintService", "5.1.53S", "24062602", "5.1.53", "24062602");
        setPackage("UpdateOps", "1.0.0", "1", "2.0.0", "2");
        click(R.id.btn_StartPackageTest);
        DataHolder_TestResults results = DataHolder_TestResults.getInstance();
        assertEquals("PASS SL", results.getVersion_BOHAOps());
        assertEquals("PASS SL", results.getVersion_PrintService());
        assertEquals("PASS", results.getVersion_UpdateOps());
        assertEquals("Pass", results.getAutomated_Packages());
        assertTrue(shown(R.id.btn_PackagePass) && !shown(R.id.btn_StartPackageTest));

        // On TB-X6C6L the same UpdateOps gap gives FAIL and fails the package test as a whole.
        ShadowBuild.setModel("TB-X6C6L");
        openTests();
        results = DataHolder_TestResults.getInstance();
        for (String name : PACKAGES) {
            setPackage(name, "2.0.1", "0042", "2.0.1", "42");
        }
        setPackage("UpdateOps", "1.0.0", "1", "2.0.0", "2");
        click(R.id.btn_StartPackageTest);
        assertEquals("FAIL", results.getVersion_UpdateOps());
        assertEquals("Fail", results.getAutomated_Packages());
        assertTrue(shown(R.id.btn_PackageFail));
    }

    /**
     * Puts each value the settings test checks where the app reads it: the random-MAC property in
     * the getprop file, the Secure, System and Global settings, and the com.android.vending
     * package installed disabled. The screen_off_timeout value equals Integer.MAX_VALUE.
     */
    private void allSettingsAsExpected() throws IOException {
        Files.writeString(GETPROP.toPath(), "persist.sys.csdk.disableRandomMac=1\n");
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putString(resolver, "assistant", "");
        Settings.Secure.putString(resolver, "magic_window_switch", "0");
        String[][] system = {{"csdk_control_disallowMultiWindow", "1"}, {"csdk_control_disableApplicationManage", "1"},
                {"csdk_control_ota_checkStatus", "1"}, {"csdk_control_ota_downloadStatus", "1"}, {"csdk_control_ota_overnightStatus", "0"},
                {"screen_off_timeout", "2147483647"}, {"user_rotation", "1"}, {"longtime_charging_protect_enable", "0"}};
        for (String[] s : system) {
            Settings.System.putString(resolver, s[0], s[1]);
        }
        String[][] global = {{"auto_time", "1"}, {"auto_time_zone", "0"}, {"data_service_enabled", "0"},
                {"enable_non_resizable_multi_window", "0"}, {"mobile_data_always_on", "1"}, {"data_roaming", "1"}, {"mobile_data", "1"}};
        for (String[] g : global) {
            Settings.Global.putString(resolver, g[0], g[1]);
        }
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    @Test
    public void settingsPassOnEveryLteModelAndEveryPressWhenAllMatch() throws IOException {
        allSettingsAsExpected();
        // Runs four models, each relaunched and pressed twice. Clearing the stored result before
        // each press proves that this press wrote Pass. The reset between presses zeroes the
        // tally, so the pass count reads 1 each time.
        for (String model : new String[]{"TB-X6C6L", "TB-X6C6NBL", "TB330FU", "TB330XU"}) {
            ShadowBuild.setModel(model);
            openTests();
            DataHolder_TestResults results = DataHolder_TestResults.getInstance();
            for (int press = 1; press <= 2; press++) {
                results.setAutomated_Settings(null);
                click(R.id.btn_StartSettingsTest);
                assertEquals(model + " press " + press, "Pass", results.getAutomated_Settings());
                assertTrue(shown(R.id.btn_SettingsPass));
                assertEquals("1", text(R.id.tv_NumberPass));
                click(R.id.btn_ResetTest);
            }
        }
    }

    @Test
    public void settingsFailWhenOneDiffers() throws IOException {
        allSettingsAsExpected();
        // With one setting off, mobile_data at 0, both its own Global_MobileData entry and the
        // whole settings test fail.
        Settings.Global.putString(app.getContentResolver(), "mobile_data", "0");
        ShadowBuild.setModel("TB330XU");
        openTests();
        click(R.id.btn_StartSettingsTest);
        DataHolder_TestResults results = DataHolder_TestResults.getInstance();
        assertEquals("Fail", results.getGlobal_MobileData());
        assertEquals("Fail", results.getAutomated_Settings());
        assertTrue(shown(R.id.btn_SettingsFail));

        // Once mobile_data is restored, the same settings pass on TB-X606F.
        Settings.Global.putString(app.getContentResolver(), "mobile_data", "1");
        ShadowBuild.setModel("TB-X606F");
        openTests();
        click(R.id.btn_StartSettingsTest);
        assertEquals("Pass", DataHolder_TestResults.getInstance().getAutomated_Settings());

        // A random-MAC mismatch fails the settings though the Google Assistant check after it passes.
        Files.writeString(GETPROP.toPath(), "persist.sys.csdk.disableRandomMac=0\n");
        openTests();
        click(R.id.btn_StartSettingsTest);
        assertEquals("Fail", DataHolder_TestResults.getInstance().getAutomated_Settings());
    }

    @Test
    public void theTallyGivesTheOverallStatusOnceAllTenAreAnsweredAndResetClearsIt() throws Exception {
        // All ten tests are answered. Five are automated: Ethernet, Bluetooth, packages, settings
        // and, later, Wi-Fi. Five are manual: brightness, volume and the three colours, with Blue
        // the one fail.
        allSettingsAsExpected();
        ShadowBuild.setModel("TB-X606F");
        openTests();
        for (String name : PACKAGES) {
            // Each package's build "42" matches its latest "42", so the package test passes on
            // this model.
            setPackage(name, "2.0.1", "42", "2.0.1", "42");
        }
        network(NetworkCapabilities.TRANSPORT_ETHERNET, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(R.id.btn_StartEthernetTest);
        click(R.id.btn_StartBluetoothTest);
        click(R.id.btn_StartPackageTest);
        click(R.id.btn_StartSettingsTest);
        for (int id : new int[]{R.id.btn_BrightnessPass, R.id.btn_VolumePass, R.id.btn_ColorsRedPass, R.id.btn_ColorsGreenPass}) {
            click(id);
        }
        click(R.id.btn_ColorsBlueFail);
        // Ethernet and Bluetooth finish asynchronously. With nine tests answered, the status stays
        // Testing Incomplete.
        assertTrue(AppDriver.waitFor(() -> shown(R.id.btn_EthernetPass) && shown(R.id.btn_BluetoothPass), 20000));
        assertEquals("Testing Incomplete", text(R.id.tv_OverallStatus));

        // Switching the network from Ethernet to Wi-Fi here leaves the stored Ethernet Pass in
        // place.
        network(NetworkCapabilities.TRANSPORT_WIFI, true);
        click(R.id.btn_StartWiFiTest);
        assertTrue(AppDriver.waitFor(() -> shown(R.id.btn_WiFiPass), 20000));
        TextView overall = tests.findViewById(R.id.tv_OverallStatus);
        // Ten answered with one fail, 9 + 1 = 10, so the overall status is Fail in white on a red
        // tint.
        assertEquals("9 1 10", text(R.id.tv_NumberPass) + " " + text(R.id.tv_NumberFail) + " " + text(R.id.tv_TotalTests));
        assertEquals("Fail", overall.getText().toString());
        assertEquals(Color.WHITE, overall.getCurrentTextColor());
        assertEquals(app.getColor(R.color.red), overall.getBackgroundTintList().getDefaultColor());

        // Turning Blue to pass makes all ten pass, and the status turns to Pass in black on green.
        click(R.id.btn_ColorsBluePass);
        assertEquals("Pass", overall.getText().toString());
        assertEquals(Color.BLACK, overall.getCurrentTextColor());
        assertEquals(app.getColor(R.color.green), overall.getBackgroundTintList().getDefaultColor());

        // Reset zeroes the tally and shows every start button again, labelled START. It returns
        // the manual rows to Untested with their choice buttons hidden, and those buttons keep the
        // drawables they last had.
        click(R.id.btn_ResetTest);
        assertEquals("0 0 0", text(R.id.tv_NumberPass) + " " + text(R.id.tv_NumberFail) + " " + text(R.id.tv_TotalTests));
        for (int id : new int[]{R.id.btn_StartEthernetTest, R.id.btn_StartWiFiTest, R.id.btn_StartBluetoothTest}) {
            assertTrue(shown(id));
            assertEquals("START", text(id));
        }
        assertTrue(shown(R.id.btn_StartPackageTest) && shown(R.id.btn_StartSettingsTest));
        assertTrue(shown(R.id.btn_BrightnessUntested) && !shown(R.id.btn_BrightnessPass) && !shown(R.id.btn_ColorsBlueFail));
        assertEquals(R.drawable.button_pass, background(R.id.btn_ColorsBluePass));
        assertEquals(R.drawable.button_fail, background(R.id.btn_ColorsBlueFail));
        // After a reset the tally counts from zero again: one pass and one in total.
        click(R.id.btn_BrightnessPass);
        assertEquals("1 0 1", text(R.id.tv_NumberPass) + " " + text(R.id.tv_NumberFail) + " " + text(R.id.tv_TotalTests));
    }
}
