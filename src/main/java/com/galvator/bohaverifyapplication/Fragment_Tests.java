/*
 * Runs a ten-item device verification checklist. Five checks are manual: screen brightness, stereo
 * speaker playback, and full-screen red, green and blue, each marked pass or fail by the operator.
 * Five are automated: Ethernet ping, Wi-Fi validated internet, Bluetooth enabled, installed
 * package versions and system settings, each compared against live state or expected data-holder
 * values. Every check ends by setting one pass/fail flag pair on this fragment, calling
 * updateTestResults to refresh the counters and overall status, and writing a text verdict into
 * the shared test-results holder. Network and Bluetooth checks run on short-lived worker threads
 * and post results back through runOnUiThread, and all wiring happens only when the CSDK license
 * check succeeds.
 */
package com.galvator.bohaverifyapplication;

import android.app.csdk.CSDKManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.loglibrary.MyUncaughtExceptionHandler;

import java.io.IOException;
import java.util.Objects;

/**
 * Keeps every result as int flags on the fragment instance. The ten top-level pairs feed the
 * summary, while the per-package and per-setting pairs are recomputed on each run of their tab.
 */
public class Fragment_Tests extends Fragment {

    // Datasource Instances
    DataHolder_TestResults dh_TestResults = DataHolder_TestResults.getInstance();
    /**
     * Source of the live and expected settings values that checkSettingsPassFail and the settings
     * click handler compare. Both holders are fetched once, when the fragment object is
     * constructed.
     */
    DataHolder_SettingsInfo dh_SettingsInfo = DataHolder_SettingsInfo.getInstance();
    /**
     * Source of the installed and latest version and build strings for the sixteen package checks
     * in checkPackagesPassFail.
     */
    DataHolder_PackageInfo dh_PackageInfo = DataHolder_PackageInfo.getInstance();

    // Variables
    private String statusPass = "Pass";
    /**
     * The manual, network and settings checks write these exact texts into the results holder. The
     * package checks write upper-case "PASS"/"FAIL" literals instead, so the holder receives both
     * spellings depending on the check.
     */
    private String statusFail = "Fail";
    /**
     * Shown by updateTestResults while fewer than ten of the top-level pairs carry a verdict.
     */
    private String testIncomplete = "Testing Incomplete";
    /**
     * Each xxxPass/xxxFail pair is a flag, not a count. A verdict sets it to 1/0 or 0/1, and 0/0
     * means no verdict yet, so each pair adds exactly 0 or 1 to the total that updateTestResults
     * compares with ten.
     */
    private int brightPass = 0;
    private int brightFail = 0;
    private int volumePass = 0;
    private int volumeFail = 0;
    private int colorsRedPass = 0;
    private int colorsRedFail =0;
    private int colorsGreenPass = 0;
    private int colorsGreenFail = 0;
    private int colorsBluePass = 0;
    private int colorsBlueFail = 0;
    /**
     * Set only when a ping actually ran in automatedTestEthernet. Its not-connected branch shows
     * the fail button but leaves this pair at its previous value.
     */
    private int ethernetPass = 0;
    private int ethernetFail = 0;
    private int wifiPass = 0;
    private int wifiFail = 0;
    private int bluetoothPass = 0;
    private int bluetoothFail = 0;
    /**
     * Top-level verdict for the whole package tab, derived in the package click handler from the
     * sixteen per-package pairs below.
     */
    private int packagesPass = 0;
    private int packagesFail = 0;
    /**
     * Top-level verdict for the whole settings tab, derived in the settings click handler from the
     * per-setting pairs below.
     */
    private int settingsPass = 0;
    private int settingsFail = 0;

    /**
     * checkSettingsPassFail sets these per-setting pairs and the settings click handler sums
     * fifteen of them. This first pair is shared by three checks (CSDK status, random-MAC property
     * and the assistant setting), so any failure among those three yields a single fail.
     */
    private int settingsPass_GoogleAssistant = 0;
    private int settingsFail_googleAssistant = 0;
    private int settingsPass_MagicWindow = 0;
    private int settingsFail_MagicWindow = 0;
    private int settingsPass_GooglePlayStore = 0;
    private int settingsFail_GooglePlayStore = 0;
    private int settingsPass_DisallowMultiWindow =0;
    private int settingsFail_DisallowMultiWindow= 0;
    private int settingsPass_DisableApplicationManage = 0;
    private int settingsFail_DisableApplicationManage = 0;
    private int settingsPass_OTACheckStatus = 0;
    private int settingsFail_OTACheckStatus = 0;
    private int settingsPass_OTADownloadStatus = 0;
    private int settingsFail_OTADownloadStatus = 0;
    private int settingsPass_OTAOvernightStatus = 0;
    private int settingsFail_OTAOvernightStatus = 0;
    private int settingsPass_ScreenTimeout = 0;
    private int settingsFail_ScreenTimeout = 0;
    private int settingsPass_UserRotation = 0;
    private int settingsFail_UserRotation = 0;
    private int settingsPass_AutoTime = 0;
    private int settingsFail_AutoTime = 0;
    private int settingsPass_AutoTimeZone = 0;
    private int settingsFail_AutoTimeZone = 0;
    /**
     * The DataRoaming, MobileData and MobileDataAlwaysOn pairs are not among the fifteen summed
     * pairs. Their results reach the settings totals only through the extra increments in the
     * model-specific branch of the click handler.
     */
    private int settingsPass_DataRoaming = 0;
    private int settingsFail_DataRoaming = 0;
    private int settingsPass_DataService = 0;
    private int settingsFail_DataService = 0;
    private int settingsPass_NonResizableWindow = 0;
    private int settingsFail_NonResizableWindow = 0;
    private int settingsPass_MobileData = 0;
    private int settingsFail_MobileData = 0;
    private int settingsPass_MobileDataAlwaysOn = 0;
    private int settingsFail_MobileDataAlwaysOn = 0;
    /**
     * Charge protection is compared as text in checkSettingsPassFail and is the fifteenth summed
     * settings pair.
     */
    private int settingsPass_ChargeProtection = 0;
    private int settingsFail_ChargeProtection = 0;

    /**
     * checkPackagesPassFail assigns every one of these sixteen pairs on each run, so their pass
     * and fail sums always add up to 16.
     */
    private int package_Pass_BOHACSDK = 0;
    private int package_Fail_BOHACSDK = 0;
    private int package_Pass_BOHAGetStarted = 0;
    private int package_Fail_BOHAGetStarted = 0;
    private int package_Pass_BOHAOps = 0;
    private int package_Fail_BOHAOps = 0;
    private int package_Pass_BOHAScreen = 0;
    private int package_Fail_BOHAScreen = 0;
    private int package_Pass_BOHAVerify = 0;
    private int package_Fail_BOHAVerify = 0;
    private int package_Pass_DefaultScreen = 0;
    private int package_Fail_DefaultScreen = 0;
    private int package_Pass_EnterpriseAgent = 0;
    private int package_Fail_EnterpriseAgent = 0;
    private int package_Pass_ESN = 0;
    private int package_Fail_ESN = 0;
    private int package_Pass_NixAgent = 0;
    private int package_Fail_NixAgent = 0;
    private int package_Pass_PrintDemo = 0;
    private int package_Fail_PrintDemo = 0;
    private int package_Pass_PrintService = 0;
    private int package_Fail_PrintService = 0;
    private int package_Pass_ResetOps = 0;
    private int package_Fail_ResetOps = 0;
    private int package_Pass_SureFox = 0;
    private int package_Fail_SureFox = 0;
    private int package_Pass_SureLock = 0;
    private int package_Fail_SureLock = 0;
    /**
     * On models outside the two matched in checkPackagesPassFail, this pair is set to pass without
     * any version comparison.
     */
    private int package_Pass_UpdateOps = 0;
    private int package_Fail_UpdateOps = 0;
    private int package_Pass_UtilityPanel = 0;
    private int package_Fail_UtilityPanel = 0;

    // Global Vars
    private SeekBar skbr_Brightness;
    /**
     * Created in onAttach, which the fragment lifecycle runs before onCreateView, so the license
     * check in onCreateView can rely on it being set.
     */
    CSDKManager csdkManager;
    /**
     * Summary views written by updateTestResults and the reset button. tv_PingData is filled once
     * by displayPingResults.
     */
    private TextView tv_TotalTests, tv_NumberPass, tv_NumberFail, tv_OverallStatus, tv_PingData;
    /**
     * Manual tests start with an Untested placeholder that is swapped for Pass/Fail buttons once
     * the operator exercises the feature. Automated tests use a Start button that is relabelled or
     * hidden and replaced by a single Pass or Fail button.
     */
    private Button    btn_BrightnessUntested, btn_BrightnessPass, btn_BrightnessFail,
            btn_VolumePass, btn_VolumeFail, btn_VolumeUntested, btn_PlaySpeaker,
            btn_ColorsRed, btn_ColorsRedUntested, btn_ColorsRedPass, btn_ColorsRedFail,
            btn_ColorsGreen, btn_ColorsGreenUntested, btn_ColorsGreenPass, btn_ColorsGreenFail,
            btn_ColorsBlue, btn_ColorsBlueUntested, btn_ColorsBluePass, btn_ColorsBlueFail,
            btn_StartEthernetTest, btn_EthernetPass, btn_EthernetFail,
            btn_StartWiFiTest, btn_WiFiPass, btn_WiFiFail,
            btn_StartBluetoothTest, btn_BluetoothPass, btn_BluetoothFail,
            btn_StartPackageTest, btn_PackagePass, btn_PackageFail,
            btn_StartSettingsTest, btn_SettingsPass, btn_SettingsFail,
            btn_ResetTest;

    /**
     * Installed as the process-wide default handler in onAttach when the license is enabled; stays
     * null otherwise.
     */
    private MyUncaughtExceptionHandler handler;


    /**
     * Builds the CSDK manager from the attaching context. When the license key check passes, it
     * also replaces the default uncaught-exception handler for every thread in the process that
     * has no handler of its own.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        csdkManager = new CSDKManager(context);
        // Read before the license check, so this call is made even when no handler is installed.
        String deviceInfo = csdkManager.getDeviceInfo(2);

        //Global Exception Handler Codeblock
        if (csdkManager.isLicenseKeyEnabled("com.galvator.bohacsdk")) {
            // exception data logged
            handler = new MyUncaughtExceptionHandler(context, deviceInfo);
            // The default uncaught-exception handler is JVM-wide. It stays in force after this
            // fragment detaches and also receives the RuntimeExceptions that the volume test
            // throws when it cannot set the audio source.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

    }

    /**
     * Inflates the checklist layout and binds every view. It then either wires all ten tests and
     * the reset button or, if the license check fails, swaps in the disabled layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tests, container, false);

        // All lookups must finish before the test methods below run, because those methods attach
        // listeners to these fields and would throw on null references.
        tv_TotalTests = view.findViewById(R.id.tv_TotalTests);
        tv_NumberPass = view.findViewById(R.id.tv_NumberPass);
        tv_NumberFail = view.findViewById(R.id.tv_NumberFail);
        tv_OverallStatus = view.findViewById(R.id.tv_OverallStatus);
        tv_PingData = view.findViewById(R.id.tv_PingData);

        // The brightness bar is bound here and later seeded from the current system brightness by
        // manualTestBrightness.
        skbr_Brightness = view.findViewById(R.id.skbr_Brightness);
        btn_BrightnessUntested = view.findViewById(R.id.btn_BrightnessUntested);
        btn_BrightnessPass = view.findViewById(R.id.btn_BrightnessPass);
        btn_BrightnessFail = view.findViewById(R.id.btn_BrightnessFail);

        btn_PlaySpeaker = view.findViewById(R.id.btn_PlaySpeaker);
        btn_VolumeUntested = view.findViewById(R.id.btn_VolumeUntested);
        btn_VolumePass = view.findViewById(R.id.btn_VolumePass);
        btn_VolumeFail = view.findViewById(R.id.btn_VolumeFail);

        btn_ColorsRed = view.findViewById(R.id.btn_ColorsRed);
        btn_ColorsRedUntested = view.findViewById(R.id.btn_ColorsRedUntested);
        btn_ColorsRedPass = view.findViewById(R.id.btn_ColorsRedPass);
        btn_ColorsRedFail = view.findViewById(R.id.btn_ColorsRedFail);

        btn_ColorsGreen = view.findViewById(R.id.btn_ColorsGreen);
        btn_ColorsGreenUntested = view.findViewById(R.id.btn_ColorsGreenUntested);
        btn_ColorsGreenPass = view.findViewById(R.id.btn_ColorsGreenPass);
        btn_ColorsGreenFail = view.findViewById(R.id.btn_ColorsGreenFail);

        btn_ColorsBlue = view.findViewById(R.id.btn_ColorsBlue);
        btn_ColorsBlueUntested = view.findViewById(R.id.btn_ColorsBlueUntested);
        btn_ColorsBluePass = view.findViewById(R.id.btn_ColorsBluePass);
        btn_ColorsBlueFail = view.findViewById(R.id.btn_ColorsBlueFail);

        // Automated tests have no Untested placeholder. Their Start buttons double as status
        // labels that show START or TESTING.
        btn_StartEthernetTest = view.findViewById(R.id.btn_StartEthernetTest);
        btn_EthernetPass = view.findViewById(R.id.btn_EthernetPass);
        btn_EthernetFail = view.findViewById(R.id.btn_EthernetFail);

        btn_StartWiFiTest = view.findViewById(R.id.btn_StartWiFiTest);
        btn_WiFiPass = view.findViewById(R.id.btn_WiFiPass);
        btn_WiFiFail = view.findViewById(R.id.btn_WiFiFail);

        btn_StartBluetoothTest = view.findViewById(R.id.btn_StartBluetoothTest);
        btn_BluetoothPass = view.findViewById(R.id.btn_BluetoothPass);
        btn_BluetoothFail = view.findViewById(R.id.btn_BluetoothFail);

        btn_StartPackageTest = view.findViewById(R.id.btn_StartPackageTest);
        btn_PackagePass = view.findViewById(R.id.btn_PackagePass);
        btn_PackageFail = view.findViewById(R.id.btn_PackageFail);

        btn_StartSettingsTest = view.findViewById(R.id.btn_StartSettingsTest);
        btn_SettingsPass = view.findViewById(R.id.btn_SettingsPass);
        btn_SettingsFail = view.findViewById(R.id.btn_SettingsFail);

        btn_ResetTest = view.findViewById(R.id.btn_ResetTest);

        // Calling functions and class methods
        csdkManager.getDeviceInfo(2);
        // Same license check as in onAttach. When it fails, the fields above stay bound to the
        // first inflated view, which is discarded, and no listeners are attached.
        if (csdkManager.isLicenseKeyEnabled("com.galvator.bohacsdk")) {
            // Each call below only registers listeners, or for the ping display schedules a
            // delayed update. No test runs until the operator interacts, apart from the brightness
            // bar being initialised from the current setting.
            displayPingResults();
            manualTestBrightness();
            manualTestVolume();
            manualTestColorsRed();
            manualTestColorsGreen();
            manualTestColorsBlue();
            connectivityTestTool_Ethernet();
            connectivityTestTool_Wifi();
            connectivityTestTool_Bluetooth();
            automatedTestPackageInfo();
            automatedTestSettingsInfo();

            // Resets the test buttons and result counters
            btn_ResetTest.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Restores each automated test's Start button and hides its result buttons.
                    // The package and settings Start buttons keep their labels, since their click
                    // handlers never change them.
                    btn_StartEthernetTest.setVisibility(View.VISIBLE);
                    btn_StartEthernetTest.setText("START");
                    btn_EthernetPass.setVisibility(View.GONE);
                    btn_EthernetFail.setVisibility(View.GONE);

                    btn_StartWiFiTest.setVisibility(View.VISIBLE);
                    btn_StartWiFiTest.setText("START");
                    btn_WiFiPass.setVisibility(View.GONE);
                    btn_WiFiFail.setVisibility(View.GONE);

                    btn_StartBluetoothTest.setVisibility(View.VISIBLE);
                    btn_StartBluetoothTest.setText("START");
                    btn_BluetoothPass.setVisibility(View.GONE);
                    btn_BluetoothFail.setVisibility(View.GONE);

                    btn_StartPackageTest.setVisibility(View.VISIBLE);
                    btn_PackagePass.setVisibility(View.GONE);
                    btn_PackageFail.setVisibility(View.GONE);

                    btn_StartSettingsTest.setVisibility(View.VISIBLE);
                    btn_SettingsPass.setVisibility(View.GONE);
                    btn_SettingsFail.setVisibility(View.GONE);

                    // Counters are zeroed directly rather than through updateTestResults, so the
                    // overall status view is not recalculated here.
                    tv_NumberPass.setText("0");
                    tv_NumberFail.setText("0");
                    tv_TotalTests.setText("0");

                    // Only the ten top-level pairs are cleared. The per-package and per-setting
                    // pairs keep their values until the next run of their tab overwrites them, and
                    // the data holders keep the last verdicts written to them.
                    brightPass = 0;
                    brightFail = 0;
                    volumePass = 0;
                    volumeFail = 0;
                    colorsBluePass = 0;
                    colorsBlueFail = 0;
                    colorsRedFail = 0;
                    colorsRedPass = 0;
                    colorsGreenFail = 0;
                    colorsGreenPass = 0;
                    settingsFail = 0;
                    settingsPass = 0;
                    packagesPass = 0;
                    packagesFail = 0;
                    bluetoothFail = 0;
                    bluetoothPass = 0;
                    wifiPass = 0;
                    wifiFail = 0;
                    ethernetFail = 0;
                    ethernetPass = 0;

                    // Restores the highlight drawables that the pass/fail click handlers switched
                    // to button_unselected, before the buttons are hidden again below.
                    btn_BrightnessPass.setBackgroundResource(R.drawable.button_pass);
                    btn_BrightnessFail.setBackgroundResource(R.drawable.button_fail);
                    btn_VolumePass.setBackgroundResource(R.drawable.button_pass);
                    btn_VolumeFail.setBackgroundResource(R.drawable.button_fail);
                    btn_ColorsBluePass.setBackgroundResource(R.drawable.button_pass);
                    btn_ColorsBlueFail.setBackgroundResource(R.drawable.button_fail);
                    btn_ColorsGreenPass.setBackgroundResource(R.drawable.button_pass);
                    btn_ColorsGreenFail.setBackgroundResource(R.drawable.button_fail);
                    btn_ColorsRedPass.setBackgroundResource(R.drawable.button_pass);
                    btn_ColorsRedFail.setBackgroundResource(R.drawable.button_fail);

                    btn_BrightnessUntested.setBackgroundResource(R.drawable.button_untested);
                    btn_VolumeUntested.setBackgroundResource(R.drawable.button_untested);
                    btn_ColorsBlueUntested.setBackgroundResource(R.drawable.button_untested);
                    btn_ColorsGreenUntested.setBackgroundResource(R.drawable.button_untested);
                    btn_ColorsRedUntested.setBackgroundResource(R.drawable.button_untested);

                    // Returns each manual test to the Untested placeholder, so the operator must
                    // exercise it again before Pass/Fail reappear.
                    btn_BrightnessPass.setVisibility(View.GONE);
                    btn_BrightnessFail.setVisibility(View.GONE);
                    btn_BrightnessUntested.setVisibility(View.VISIBLE);

                    btn_VolumePass.setVisibility(View.GONE);
                    btn_VolumeFail.setVisibility(View.GONE);
                    btn_VolumeUntested.setVisibility(View.VISIBLE);

                    btn_ColorsBluePass.setVisibility(View.GONE);
                    btn_ColorsBlueFail.setVisibility(View.GONE);
                    btn_ColorsBlueUntested.setVisibility(View.VISIBLE);

                    btn_ColorsGreenPass.setVisibility(View.GONE);
                    btn_ColorsGreenFail.setVisibility(View.GONE);
                    btn_ColorsGreenUntested.setVisibility(View.VISIBLE);

                    btn_ColorsRedPass.setVisibility(View.GONE);
                    btn_ColorsRedFail.setVisibility(View.GONE);
                    btn_ColorsRedUntested.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // CSDK is disabled, display the default fragment
            view = inflater.inflate(R.layout.fragment_csdk_disabled, container, false);
        }
        // Returns either the wired checklist view or the disabled layout, depending on the branch
        // above.
        return view;
    }

    //Method to monitor and calculate test results of manual and automated tests
    private void updateTestResults(){
        // Sums the ten top-level flags. Because each pair holds 1/0, 0/1 or 0/0, totalPass plus
        // totalFail ranges from 0 to 10.
        int totalPass = brightPass + volumePass + colorsRedPass + colorsGreenPass + colorsBluePass + ethernetPass + wifiPass + bluetoothPass + packagesPass + settingsPass;
        int totalFail = brightFail + volumeFail + colorsRedFail + colorsGreenFail + colorsBlueFail + ethernetFail + wifiFail + bluetoothFail + packagesFail + settingsFail;
        int totalTests = totalPass + totalFail;
        // Ten is the number of top-level tests, so this is true only when every pair carries a
        // verdict.
        boolean allTestsCompleted = totalTests == 10;

        tv_NumberPass.setText(String.valueOf(totalPass));
        tv_NumberFail.setText(String.valueOf(totalFail));
        tv_TotalTests.setText(String.valueOf(totalTests));

        // Three outcomes are possible. Fewer than ten verdicts shows the incomplete text; ten with
        // any fail shows Fail on red; ten with no fail shows Pass on green. Example: 8 passes and
        // 2 fails give a total of 10 and Fail, while 7 passes and 0 fails give 7 and Testing
        // Incomplete.
        if (totalTests < 10) {
            // Only the text changes in this branch; colour and tint are set only by the two
            // completed branches.
            tv_OverallStatus.setText(testIncomplete);
        } else if (allTestsCompleted & (totalFail > 0)) {
            // Reaching this branch means the total is at least ten, and since it never exceeds
            // ten, every test has a verdict.
            tv_OverallStatus.setText(statusFail);
            tv_OverallStatus.setTextColor(Color.WHITE);
            tv_OverallStatus.setBackgroundTintList(getContext().getColorStateList(R.color.red));
        } else {
            tv_OverallStatus.setText(statusPass);
            tv_OverallStatus.setTextColor(Color.BLACK);
            tv_OverallStatus.setBackgroundTintList(getContext().getColorStateList(R.color.green));
        }
    }

    // Method to Test Brightness Manually
    private void manualTestBrightness(){
        // Seeds the bar from the current system brightness before the listener is attached. This
        // initial setProgress therefore does not trigger onProgressChanged and write the value
        // back.
        try {
            // Get current brightness setting
            int currentBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // Scales the 0–255 brightness to a 0–100 percentage with integer division, for example
            // 128 * 100 / 255 = 50. If the setting is missing, the bar keeps its layout default.
            skbr_Brightness.setProgress(currentBrightness * 100 / 255);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // onProgressChanged ignores fromUser, so every progress change from here on writes the
        // brightness setting and reveals the Pass/Fail buttons, whether it comes from touch or
        // from code.
        skbr_Brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Update screen brightness based on user input
                int brightness = progress * 255 / 100;
                // Maps the percentage back to 0–255: 50 * 255 / 100 = 127, so a value read as 128
                // returns as 127 after a round trip, while 100 maps to 255 and 0 to 0. Writing
                // Settings.System requires the app to hold the write-settings permission.
                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);

                // Show pass and fail button for brightness
                btn_BrightnessUntested.setVisibility(View.GONE);
                // The verdict buttons appear on the first movement, so brightness can only be
                // judged after it has actually been changed.
                btn_BrightnessPass.setVisibility(View.VISIBLE);
                btn_BrightnessFail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //Setting click tasks for brightness pass button
        btn_BrightnessPass.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The flags are set before updateTestResults so the new verdict is included.
                // Pressing Pass after Fail flips the pair instead of adding to it, keeping this
                // test's share of the total at one.
                brightPass = 1;
                brightFail = 0;
                updateTestResults();

                // Highlights the chosen verdict and switches the other button to the unselected
                // drawable; the reset button restores both drawables.
                btn_BrightnessPass.setBackgroundResource(R.drawable.button_pass);
                btn_BrightnessFail.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_Brightness(statusPass);
            }
        });

        //Setting click tasks for brightness fail button
        btn_BrightnessFail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Mirror of the Pass handler: the pair becomes 0/1 and the holder receives the
                // fail text.
                brightPass = 0;
                brightFail = 1;
                updateTestResults();

                btn_BrightnessFail.setBackgroundResource(R.drawable.button_fail);
                btn_BrightnessPass.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_Brightness(statusFail);
            }
        });
    }

    // Method to Manually Test Volume
    private void manualTestVolume(){
        // One player is created per call and captured by the listener, so every press of the
        // speaker button reuses it. The reset() at the start of each stage returns it to the idle
        // state that setDataSource requires.
        MediaPlayer mediaPlayer = new MediaPlayer();
        // A no-argument Handler binds to the calling thread's looper. This method runs from
        // onCreateView on the main thread, so the delayed stage switches below also run there.
        Handler handler = new Handler();
        btn_PlaySpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verdict buttons appear as soon as playback is requested, before any sound
                // has been heard.
                btn_VolumeUntested.setVisibility(View.GONE);
                btn_VolumePass.setVisibility(View.VISIBLE);
                btn_VolumeFail.setVisibility(View.VISIBLE);

                // Code for Left Speaker Test //
                mediaPlayer.reset();
                // Playback uses the media stream, so the media volume level governs loudness.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);       // Sound for Media
                try {
                    // The clip is addressed by an android.resource URI built from the package name
                    // and the numeric id of R.drawable.audio.
                    mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(
                            "android.resource://" + getContext().getPackageName() + "/" + R.drawable.audio
                    ));
                } catch (IOException e) {
                    // An unusable source is rethrown unchecked and not caught here, so it ends the
                    // process through the default uncaught handler.
                    throw new RuntimeException(e);
                }
                // Preparation is asynchronous so the main thread is not blocked; playback starts
                // only in onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // setVolume takes the left gain and then the right gain. This first stage
                        // therefore plays on the right channel only (left 0.0, right 1.0).
                        mediaPlayer.setVolume(0.0f, 1.0f);                            // Left and right audio test
                        mediaPlayer.start();
                        // 1.5 s after the first stage starts, reset() stops it mid-clip if it is
                        // still playing, and the second stage begins. Each stage lasts about 1.5 s
                        // plus its preparation time.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Code for Right Speaker Test //
                                mediaPlayer.reset();
                                try {
                                    mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(
                                            "android.resource://" + getContext().getPackageName() + "/" + R.drawable.audio
                                    ));
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                                // The second stage reuses the same player and replaces its
                                // prepared listener, so the first stage's onPrepared does not run
                                // again.
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer player) {
                                        // Second stage: left gain 1.0 and right 0.0, so only the
                                        // left channel plays.
                                        mediaPlayer.setVolume(1.0f, 0.0f);                    // Left and right audio test
                                        mediaPlayer.start();
                                        // Another 1.5 s later, the third stage reloads the clip at
                                        // full gain on both channels and plays it to the end, with
                                        // no further delay.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Code for Both Speakers Test //
                                                mediaPlayer.reset();
                                                try {
                                                    mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(
                                                            "android.resource://" + getContext().getPackageName() + "/" + R.drawable.audio
                                                    ));
                                                } catch (IOException e) {
                                                    throw new RuntimeException(e);
                                                }
                                                // Third and last preparation. Counted from the
                                                // click, this stage starts roughly 3 s plus three
                                                // preparation times later.
                                                mediaPlayer.prepareAsync();
                                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer player) {
                                                        // Both gains are 1.0, so the final stage plays on
                                                        // both channels for comparison.
                                                        mediaPlayer.setVolume(1.0f, 1.0f);                       // Left and right audio test
                                                        mediaPlayer.start();

                                                    }});

                                            }
                                        }, 1500);
                                    }});
                            }
                        }, 1500);
                    }});
            }
        });

        //Setting Click Tasks for Volume Pass Button
        btn_VolumePass.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Same order as the brightness handlers: set the pair first, then recompute the
                // summary.
                volumePass = 1;
                volumeFail = 0;
                updateTestResults();

                btn_VolumePass.setBackgroundResource(R.drawable.button_pass);
                btn_VolumeFail.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_Volume(statusPass);
            }
        });

        //Setting Click Tasks for Volume Fail Button
        btn_VolumeFail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                volumePass = 0;
                volumeFail = 1;
                updateTestResults();

                btn_VolumeFail.setBackgroundResource(R.drawable.button_fail);
                btn_VolumePass.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_Volume(statusFail);
            }
        });
    }

    // Method to Test Red Colors Manually
    private void manualTestColorsRed(){

        //Setting Click Tasks for Red Test Color Bar
        btn_ColorsRed.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // show pass and fail buttons for red
                btn_ColorsRedUntested.setVisibility(View.GONE);
                // Pass/Fail appear as soon as the colour screen is launched, so the operator
                // judges the colour after returning to this fragment.
                btn_ColorsRedPass.setVisibility(View.VISIBLE);
                btn_ColorsRedFail.setVisibility(View.VISIBLE);

                // starts color focus activity
                Intent intent = new Intent(getContext(), FullscreenColors.class);
                // FullscreenColors receives the colour as an int extra under the key "color".
                // Color.RED is the packed ARGB value of opaque red.
                intent.putExtra("color", Color.RED);
                // startActivity returns immediately, so the lines after it run before the colour
                // screen is shown.
                startActivity(intent);

                // Check if the background color is red
                int backgroundColor = intent.getIntExtra("color", 0);
                // The value checked here is read back from the same Intent just filled, not from
                // the launched activity. It therefore equals Color.RED, and the first toast is the
                // one shown.
                if (backgroundColor == Color.RED) {
                    // Background color is red
                    Toast.makeText(getContext(), "Background color is red", Toast.LENGTH_SHORT).show();
                } else {
                    // Background color is not red
                    Toast.makeText(getContext(), "Background color is not red", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Setting Click Tasks for Red Pass Button
        btn_ColorsRedPass.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Sets the red pair and refreshes the summary. Red, green and blue count as three
                // separate tests among the ten.
                colorsRedPass = 1;
                colorsRedFail = 0;
                updateTestResults();

                btn_ColorsRedPass.setBackgroundResource(R.drawable.button_pass);
                btn_ColorsRedFail.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_ColorsRed(statusPass);
            }
        });

        //Setting Click Tasks for Red Fail Button
        btn_ColorsRedFail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Fail mirror of the handler above, writing the fail text into the red slot of the
                // results holder.
                colorsRedPass = 0;
                colorsRedFail = 1;
                updateTestResults();

                btn_ColorsRedFail.setBackgroundResource(R.drawable.button_fail);
                btn_ColorsRedPass.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_ColorsRed(statusFail);
            }
        });
    }

    // Method to Test Green Colors Manually
    private void manualTestColorsGreen(){
        //Setting Click Tasks for Green Test Color Bar
        btn_ColorsGreen.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //shows pass and fail buttons for green
                btn_ColorsGreenUntested.setVisibility(View.GONE);
                // Same flow as the red test, with Color.GREEN as the extra and the green pair and
                // holder slot.
                btn_ColorsGreenPass.setVisibility(View.VISIBLE);
                btn_ColorsGreenFail.setVisibility(View.VISIBLE);

                //start color focus activity
                Intent intent = new Intent(getContext(), FullscreenColors.class);
                intent.putExtra("color", Color.GREEN);
                startActivity(intent);

                // Check if the background color is green
                int backgroundColor = intent.getIntExtra("color", 0);
                // As with red, the value read back comes from the local Intent, so it matches
                // Color.GREEN.
                if (backgroundColor == Color.GREEN) {
                    // Background color is green
                    Toast.makeText(getContext(), "Background color is green", Toast.LENGTH_SHORT).show();
                } else {
                    // Background color is not green
                    Toast.makeText(getContext(), "Background color is not green", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Setting Click Tasks for Green Pass Button
        btn_ColorsGreenPass.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The green verdict pair is set before the summary refresh so the new flag is
                // counted.
                colorsGreenPass = 1;
                colorsGreenFail = 0;
                updateTestResults();

                btn_ColorsGreenPass.setBackgroundResource(R.drawable.button_pass);
                btn_ColorsGreenFail.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_ColorsGreen(statusPass);
            }
        });

        //Setting Click Tasks for Green Fail Button
        btn_ColorsGreenFail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Flipping to 0/1 replaces any earlier green pass, keeping green's share of the
                // total at one.
                colorsGreenPass = 0;
                colorsGreenFail = 1;
                updateTestResults();

                btn_ColorsGreenFail.setBackgroundResource(R.drawable.button_fail);
                btn_ColorsGreenPass.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_ColorsGreen(statusFail);
            }
        });
    }

    // Method to Test Blue Color Manually
    private void manualTestColorsBlue(){
        //Setting Click Tasks for Blue Test Color Bar
        btn_ColorsBlue.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //shows pass and fail buttons for blue
                btn_ColorsBlueUntested.setVisibility(View.GONE);
                // Same flow as red and green, using Color.BLUE.
                btn_ColorsBluePass.setVisibility(View.VISIBLE);
                btn_ColorsBlueFail.setVisibility(View.VISIBLE);

                //start color focus activity
                Intent intent = new Intent(getContext(), FullscreenColors.class);
                intent.putExtra("color", Color.BLUE);
                startActivity(intent);

                // Check if the background color is blue
                int backgroundColor = intent.getIntExtra("color", 0);
                // The value read back again comes from the local Intent, so it matches Color.BLUE.
                if (backgroundColor == Color.BLUE) {
                    // Background color is blue
                    Toast.makeText(getContext(), "Background color is blue", Toast.LENGTH_SHORT).show();
                } else {
                    // Background color is not blue
                    Toast.makeText(getContext(), "Background color is not blue", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Setting Click Tasks for Blue Pass Button
        btn_ColorsBluePass.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The blue verdict pair is set before the summary refresh so the new flag is
                // counted.
                colorsBluePass = 1;
                colorsBlueFail = 0;
                updateTestResults();

                btn_ColorsBluePass.setBackgroundResource(R.drawable.button_pass);
                btn_ColorsBlueFail.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_ColorsBlue(statusPass);
            }
        });

        //Setting Click Tasks for Blue Fail Button
        btn_ColorsBlueFail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Flipping to 0/1 replaces any earlier blue pass.
                colorsBluePass = 0;
                colorsBlueFail = 1;
                updateTestResults();

                btn_ColorsBlueFail.setBackgroundResource(R.drawable.button_fail);
                btn_ColorsBluePass.setBackgroundResource(R.drawable.button_unselected);

                // Send results to data holder
                dh_TestResults.setManual_ColorsBlue(statusFail);
            }
        });
    }

    // Method to Automatically Test Ethernet
    private void automatedTestEthernet() {
        // Runs on the worker thread started by connectivityTestTool_Ethernet. It re-reads
        // connectivity because the link may have changed since the click-time check.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the default network is inspected, so an Ethernet link that is up but not the
        // default network takes the not-connected branch.
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

        // Checking capabilities to see if ethernet connection is established
        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            // Ethernet is connected, perform ping test
            if (connectivityTestTool_PerformPing(Helpers.pingHost(getContext()))) {
                // Ping successful, update UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These writes run on the main thread through runOnUiThread, because view
                        // updates and the summary refresh must not run on the worker thread.
                        ethernetPass = 1;
                        ethernetFail = 0;
                        updateTestResults();

                        // Hides Start and shows only the Pass button, which removes the Testing
                        // label set at click time.
                        btn_StartEthernetTest.setVisibility(View.GONE);
                        btn_EthernetFail.setVisibility(View.GONE);
                        btn_EthernetPass.setVisibility(View.VISIBLE);
                        btn_EthernetPass.setBackgroundResource(R.drawable.button_pass);

                        // Send results to data holder
                        dh_TestResults.setAutomated_Ethernet(statusPass);
                    }
                });
            } else {
                // Ping failed, update UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero ping exit status and an exception inside
                        // connectivityTestTool_PerformPing both end here as a fail verdict.
                        ethernetPass = 0;
                        ethernetFail = 1;
                        updateTestResults();

                        btn_StartEthernetTest.setVisibility(View.GONE);
                        btn_EthernetPass.setVisibility(View.GONE);
                        btn_EthernetFail.setVisibility(View.VISIBLE);
                        btn_EthernetFail.setBackgroundResource(R.drawable.button_fail);

                        // Send results to data holder
                        dh_TestResults.setAutomated_Ethernet(statusFail);
                    }
                });
            }
        } else {
            // Ethernet is not connected, update UI
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only visuals change in this branch. The pair and the holder keep their
                    // previous values, so the summary counters are unaffected.
                    btn_StartEthernetTest.setVisibility(View.GONE);
                    btn_EthernetPass.setVisibility(View.GONE);
                    btn_EthernetFail.setVisibility(View.VISIBLE);
                    btn_EthernetFail.setBackgroundResource(R.drawable.button_fail);
                    Toast.makeText(getContext(), "Ethernet Disconnected",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    //Method to Test Wifi Automatically
    private void automatedTestWifi(){
        // Called on the worker thread after the 10 s wait in connectivityTestTool_Wifi. Like the
        // Ethernet check, it looks only at the default network.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

        // Checking capabilities to see if wifi connection is established
        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            // WiFi is connected; check whether its internet access is validated
            boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            // The platform sets NET_CAPABILITY_VALIDATED once it has confirmed working internet
            // access on the network, so a joined Wi-Fi network without internet access fails.
            if (hasInternet) {
                // WiFi has an internet connection, update UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The pass pair and the views are updated together on the main thread,
                        // after which updateTestResults counts Wi-Fi as one of the ten.
                        wifiPass = 1;
                        wifiFail = 0;
                        updateTestResults();

                        btn_StartWiFiTest.setVisibility(View.GONE);
                        btn_WiFiFail.setVisibility(View.GONE);
                        btn_WiFiPass.setVisibility(View.VISIBLE);
                        btn_WiFiPass.setBackgroundResource(R.drawable.button_pass);

                        // Send results to data holder
                        dh_TestResults.setAutomated_WiFi(statusPass);
                    }
                });
            } else {
                // WiFi has no internet connection, update UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wifiPass = 0;
                        wifiFail = 1;
                        updateTestResults();

                        btn_StartWiFiTest.setVisibility(View.GONE);
                        btn_WiFiPass.setVisibility(View.GONE);
                        btn_WiFiFail.setVisibility(View.VISIBLE);
                        btn_WiFiFail.setBackgroundResource(R.drawable.button_fail);

                        // Send results to data holder
                        dh_TestResults.setAutomated_WiFi(statusFail);
                    }
                });
            }
        } else {
            // WiFi is disabled or not connected, prompt user to enable WiFi, update UI
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show an alert dialog prompting the user to enable WiFi
                    showDialogToEnableWifi();

                    // Update the button text and visibility
                    btn_StartWiFiTest.setText("START");
                    // The Start button is restored with its START label so the operator can retry
                    // after connecting. The pair is left untouched, so the holder records a fail
                    // while the summary counts no Wi-Fi verdict.
                    btn_StartWiFiTest.setVisibility(View.VISIBLE);
                    btn_WiFiPass.setVisibility(View.GONE);
                    btn_WiFiFail.setVisibility(View.GONE);

                    // Send results to data holder
                    dh_TestResults.setAutomated_WiFi(statusFail);
                }
            });
        }
    }

    // Method popup that promps user to enable wifi
    private void showDialogToEnableWifi(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Enable WiFi");
            builder.setMessage("WiFi is disabled or not connected. Please enable WiFi/connect to a WiFi network to perform the test.");
            // The only button just dismisses the dialog and does not restart the Wi-Fi test.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismiss the dialog
                    dialog.dismiss();
                }
            });
            // Show the dialog
            builder.show();
    }

    // BroadcastReceiver to monitor Bluetooth changes
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // Registered for adapter state changes by automatedTestBluetooth. The verdict does not
        // depend on it; it comes from a direct isEnabled query.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            }
        }
    };

    // Method to Test Bluetooth Automatically
    private void automatedTestBluetooth() {
        // Register the BroadcastReceiver to monitor Bluetooth state changes
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registration happens on the worker thread each time the Bluetooth test runs, using the
        // hosting activity.
        getActivity().registerReceiver(bluetoothReceiver, filter);

        // Get the default Bluetooth adapter
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, which is treated as a fail
        // below.
        if (bluetoothAdapter != null) {
            // Bluetooth is supported on this device
            // Check if Bluetooth is enabled
            if (bluetoothAdapter.isEnabled()) {
                // Bluetooth is enabled, update UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An adapter that is switched on passes; no discovery or connection is
                        // attempted.
                        bluetoothPass = 1;
                        bluetoothFail = 0;
                        updateTestResults();

                        btn_StartBluetoothTest.setVisibility(View.GONE);
                        btn_BluetoothFail.setVisibility(View.GONE);
                        btn_BluetoothPass.setVisibility(View.VISIBLE);
                        btn_BluetoothPass.setBackgroundResource(R.drawable.button_pass);

                        // Send results to data holder
                        dh_TestResults.setAutomated_Bluetooth(statusPass);
                    }
                });
            } else {
                // Bluetooth is disabled, update UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An adapter that exists but is switched off counts as a fail. Bluetooth
                        // must therefore be enabled before the 10 s wait ends for the test to
                        // pass.
                        bluetoothPass = 0;
                        bluetoothFail = 1;
                        updateTestResults();

                        btn_StartBluetoothTest.setVisibility(View.GONE);
                        btn_BluetoothPass.setVisibility(View.GONE);
                        btn_BluetoothFail.setVisibility(View.VISIBLE);
                        btn_BluetoothFail.setBackgroundResource(R.drawable.button_fail);

                        // Send results to data holder
                        dh_TestResults.setAutomated_Bluetooth(statusFail);
                    }
                });
            }
        } else {
            // Bluetooth is not supported on this device, update UI to reflect test failed
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Counted as a failed test, as a disabled adapter is
                    bluetoothPass = 0;
                    // With no adapter, a fail is recorded in both the pair and the holder, the
                    // Pass drawable is also switched to unselected, and a toast explains the
                    // result.
                    bluetoothFail = 1;
                    updateTestResults();
                    btn_StartBluetoothTest.setVisibility(View.GONE);
                    btn_BluetoothPass.setVisibility(View.GONE);
                    btn_BluetoothFail.setVisibility(View.VISIBLE);
                    dh_TestResults.setAutomated_Bluetooth(statusFail);
                    btn_BluetoothFail.setBackgroundResource(R.drawable.button_fail);
                    btn_BluetoothPass.setBackgroundResource(R.drawable.button_unselected);
                    Toast.makeText(getContext(), "Bluetooth Not Supported", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //Method to Automatically Test Package Info
    private void automatedTestPackageInfo() {

        // The package check runs synchronously on the main thread when Start is pressed.
        // checkPackagesPassFail sets the sixteen pairs, which are then summed into one top-level
        // verdict.
        btn_StartPackageTest.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Check for versions that match the expected data set
                checkPackagesPassFail();

                // Total the number of passes and fails to the overall passes and fails tally
                int totalPackagesPass = 0;
                // Every one of the sixteen pairs is assigned 1/0 or 0/1 on each run, so
                // totalPackagesPass plus totalPackagesFail is always 16.
                totalPackagesPass += package_Pass_BOHACSDK;
                totalPackagesPass += package_Pass_BOHAGetStarted;
                totalPackagesPass += package_Pass_BOHAOps;
                totalPackagesPass += package_Pass_BOHAScreen;
                totalPackagesPass += package_Pass_BOHAVerify;
                totalPackagesPass += package_Pass_DefaultScreen;
                totalPackagesPass += package_Pass_EnterpriseAgent;
                totalPackagesPass += package_Pass_ESN;
                totalPackagesPass += package_Pass_NixAgent;
                totalPackagesPass += package_Pass_PrintDemo;
                totalPackagesPass += package_Pass_PrintService;
                totalPackagesPass += package_Pass_ResetOps;
                totalPackagesPass += package_Pass_SureFox;
                totalPackagesPass += package_Pass_SureLock;
                totalPackagesPass += package_Pass_UpdateOps;
                totalPackagesPass += package_Pass_UtilityPanel;

                int totalPackagesFail = 0;
                totalPackagesFail += package_Fail_BOHACSDK;
                totalPackagesFail += package_Fail_BOHAGetStarted;
                totalPackagesFail += package_Fail_BOHAOps;
                totalPackagesFail += package_Fail_BOHAScreen;
                totalPackagesFail += package_Fail_BOHAVerify;
                totalPackagesFail += package_Fail_DefaultScreen;
                totalPackagesFail += package_Fail_EnterpriseAgent;
                totalPackagesFail += package_Fail_ESN;
                totalPackagesFail += package_Fail_NixAgent;
                totalPackagesFail += package_Fail_PrintDemo;
                totalPackagesFail += package_Fail_PrintService;
                totalPackagesFail += package_Fail_ResetOps;
                totalPackagesFail += package_Fail_SureFox;
                totalPackagesFail += package_Fail_SureLock;
                totalPackagesFail += package_Fail_UpdateOps;
                totalPackagesFail += package_Fail_UtilityPanel;

                // Check if all versionCodes match the expected set
                if (totalPackagesPass == 16 && totalPackagesFail == 0) {
                    // The expected set of 16 versionCodes is present and matched
                    packagesPass = 1;
                    packagesFail = 0;
                    // Send results to data holder
                    dh_TestResults.setAutomated_Packages("Pass");
                    dh_TestResults.setPackagesOverall("Pass");
                    // The flags are set before the refresh so the package tab counts as one pass
                    // among the ten.
                    updateTestResults();

                    // The Start button is hidden after a verdict and only the reset button brings
                    // it back, so a second package run needs a reset first.
                    btn_StartPackageTest.setVisibility(View.GONE);
                    btn_PackageFail.setVisibility(View.GONE);
                    btn_PackagePass.setVisibility(View.VISIBLE);
                } else if (totalPackagesFail>0){
                    // Some versionCodes did not match
                    packagesFail = 1;
                    // With the sum fixed at 16, any run that is not a full pass has at least one
                    // fail, so this branch covers every remaining case.
                    packagesPass = 0;
                    // Send results to data holder
                    dh_TestResults.setAutomated_Packages("Fail");
                    dh_TestResults.setPackagesOverall("Fail");
                    // However many packages failed, the tab adds a single fail to the ten-test
                    // summary.
                    updateTestResults();

                    btn_StartPackageTest.setVisibility(View.GONE);
                    btn_PackagePass.setVisibility(View.GONE);
                    btn_PackageFail.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Method to check the settings tab and to test those statuses
    private void automatedTestSettingsInfo() {

        // Runs the settings comparison synchronously on the main thread and sums the fifteen
        // shared pairs. On the listed models it then adds the three mobile-data checks before
        // deciding the tab verdict.
        btn_StartSettingsTest.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // Must run first: it overwrites every per-setting pair from the current holder
                // values, so the sums below reflect this run and not an earlier one.
                checkSettingsPassFail();
                int totalPass_Settings = 0;
                int totalFail_Settings = 0;

                // Each summed pair is assigned once per checkSettingsPassFail call, so before the
                // model branch totalPass_Settings plus totalFail_Settings is 15.
                totalPass_Settings += settingsPass_GoogleAssistant;
                totalPass_Settings += settingsPass_MagicWindow;
                totalPass_Settings += settingsPass_GooglePlayStore;
                totalPass_Settings += settingsPass_DisallowMultiWindow;
                totalPass_Settings += settingsPass_DisableApplicationManage;
                totalPass_Settings += settingsPass_OTACheckStatus;
                totalPass_Settings += settingsPass_OTADownloadStatus;
                totalPass_Settings += settingsPass_OTAOvernightStatus;
                totalPass_Settings += settingsPass_ScreenTimeout;
                totalPass_Settings += settingsPass_UserRotation;
                totalPass_Settings += settingsPass_AutoTime;
                totalPass_Settings += settingsPass_AutoTimeZone;
                totalPass_Settings += settingsPass_DataService;
                totalPass_Settings += settingsPass_NonResizableWindow;
                totalPass_Settings += settingsPass_ChargeProtection;

                // The fail counterpart of the sum above. For example, 13 passing and 2 failing
                // settings give totals of 13 and 2.
                totalFail_Settings += settingsFail_googleAssistant;
                totalFail_Settings += settingsFail_MagicWindow;
                totalFail_Settings += settingsFail_GooglePlayStore;
                totalFail_Settings += settingsFail_DisallowMultiWindow;
                totalFail_Settings += settingsFail_DisableApplicationManage;
                totalFail_Settings += settingsFail_OTACheckStatus;
                totalFail_Settings += settingsFail_OTADownloadStatus;
                totalFail_Settings += settingsFail_OTAOvernightStatus;
                totalFail_Settings += settingsFail_ScreenTimeout;
                totalFail_Settings += settingsFail_UserRotation;
                totalFail_Settings += settingsFail_AutoTime;
                totalFail_Settings += settingsFail_AutoTimeZone;
                totalFail_Settings += settingsFail_DataService;
                totalFail_Settings += settingsFail_NonResizableWindow;
                totalFail_Settings += settingsFail_ChargeProtection;

                //Stores building and model data
                String buildModel = Build.MODEL;

                // List of models that will have different test case totals
                boolean testLTE = buildModel.contains("TB-X6C6NBL") ||
                                  buildModel.contains("TB-X6C6L")   ||
                                  buildModel.contains("TB330XU")    ||
                                  buildModel.contains("TB330FU");

                // Build.MODEL is matched by substring, so any model name containing one of the
                // four fragments takes the longer test. checkSettingsPassFail uses only the first
                // two of these fragments for its own mobile-data checks.
                int expectedTestCases = 15;

                // Check if the current device is of a selected model and that the required setting run correctly
                if (testLTE) {
                        // The three mobile-data checks are counted only here, on top of the 15
                        // flags summed above, so passing all of them gives 18.
                        expectedTestCases = 18;

                        // Roaming is evaluated again here, even though checkSettingsPassFail may
                        // already have done so on two of these models. The comparison is the same,
                        // so the pair and the holder end with the same value, and only this branch
                        // counts it in the totals.
                        if (Objects.equals(dh_SettingsInfo.getGlobal_DataRoaming(), dh_SettingsInfo.getExpected_global_DataRoaming())) {
                            dh_TestResults.setGlobal_DataRoaming(statusPass);
                            settingsPass_DataRoaming = 1;
                            settingsFail_DataRoaming = 0;
                            // Each of the three checks adds exactly one to pass or fail, keeping
                            // the sum at 18 in this branch. Example: 15 shared passes plus a
                            // roaming fail give 17 passes and 1 fail.
                            totalPass_Settings += 1;
                        } else {
                            dh_TestResults.setGlobal_DataRoaming(statusFail);
                            settingsPass_DataRoaming = 0;
                            settingsFail_DataRoaming = 1;
                            totalFail_Settings += 1;
                        }

                        // Objects.equals treats two null values as equal, so a mobile-data value
                        // missing from both the live and the expected data passes.
                        if (Objects.equals(dh_SettingsInfo.getGlobal_MobileData(), dh_SettingsInfo.getExpected_global_MobileData())) {
                            dh_TestResults.setGlobal_MobileData(statusPass);
                            settingsPass_MobileData = 1;
                            settingsFail_MobileData = 0;
                            totalPass_Settings += 1;
                        } else {
                            dh_TestResults.setGlobal_MobileData(statusFail);
                            settingsPass_MobileData = 0;
                            settingsFail_MobileData = 1;
                            totalFail_Settings += 1;
                        }

                        // Third mobile check; after it the totals are complete for the listed
                        // models.
                        if (Objects.equals(dh_SettingsInfo.getGlobal_MobileDataAlwaysOn(), dh_SettingsInfo.getExpected_global_MobileDataAlwaysOn())) {
                            dh_TestResults.setGlobal_MobileDataAlwaysOn(statusPass);
                            settingsPass_MobileDataAlwaysOn = 1;
                            settingsFail_MobileDataAlwaysOn = 0;
                            totalPass_Settings +=  1;
                        } else {
                            dh_TestResults.setGlobal_MobileDataAlwaysOn(statusFail);
                            settingsPass_MobileDataAlwaysOn = 0;
                            settingsFail_MobileDataAlwaysOn = 1;
                            totalFail_Settings += 1;
                        }
                    }

                // On the paths above, pass plus fail always equals expectedTestCases, so this
                // condition amounts to having no fail at all. Example: a model outside the list
                // with 15 passes and 0 fails gets Pass.
                if (totalPass_Settings == expectedTestCases && totalFail_Settings == 0){
                    // The tab's single top-level pass flag, set before the summary refresh below.
                    settingsPass = 1;
                    settingsFail = 0;
                    // Send results to data holder
                    dh_TestResults.setAutomated_Settings("Pass");
                    dh_TestResults.setSettingsOverall("Pass");
                    updateTestResults();

                    btn_StartSettingsTest.setVisibility(View.GONE);
                    btn_SettingsFail.setVisibility(View.GONE);
                    btn_SettingsPass.setVisibility(View.VISIBLE);
                } else if (totalFail_Settings > 0){
                    // Some settings did not match their expected values
                    settingsFail = 1;
                    // At least one setting differs, so the tab adds a single fail to the ten-test
                    // summary regardless of how many settings failed.
                    settingsPass = 0;
                    // Send results to data holder
                    dh_TestResults.setAutomated_Settings("Fail");
                    dh_TestResults.setSettingsOverall("Fail");
                    // The refresh follows the flag change so the summary reflects the settings
                    // fail.
                    updateTestResults();

                    btn_StartSettingsTest.setVisibility(View.GONE);
                    btn_SettingsPass.setVisibility(View.GONE);
                    btn_SettingsFail.setVisibility(View.VISIBLE);
                } else{
                    btn_StartSettingsTest.setVisibility(View.GONE);
                    if (totalPass_Settings > 0 && totalFail_Settings == 0){
                        btn_SettingsFail.setVisibility(View.GONE);
                        btn_SettingsPass.setVisibility(View.VISIBLE);
                    } else{
                        btn_SettingsPass.setVisibility(View.GONE);
                        btn_SettingsFail.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    // Method to Perform Ethernet Test
    private void connectivityTestTool_Ethernet(){
        // Checks on the main thread at click time whether the default network is Ethernet. Only
        // then is the blocking ping started; otherwise a dialog asks for a cable and nothing else
        // changes.
        btn_StartEthernetTest.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // checks in the ethernet interface is up
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                Network network = connectivityManager.getActiveNetwork();
                // Null capabilities, such as when there is no active network, fall to the dialog
                // branch through the null check below.
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

                // Perform ping test only if ethernet is connected
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    // ethernet is active, execute code to run ping test
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Ethernet is connected, perform ping test
                              try{
                              // automatedTestEthernet blocks while ping runs, hence the separate
                              // thread. Any exception from it, including one from a missing
                              // context or activity after the fragment detaches, is printed and
                              // swallowed, and the button keeps its Testing label.
                              automatedTestEthernet();
                           } catch(Exception e) {
                               e.printStackTrace();
                              }

                        }
                    }).start();

                    //Set the test button pass and fail buttons to hidden and remove results
                    btn_StartEthernetTest.setVisibility(View.VISIBLE);
                    // These lines run on the main thread right after the worker starts. The
                    // worker's result is posted to the main queue, so it applies after this
                    // handler returns and replaces the Testing label.
                    btn_EthernetPass.setVisibility(View.GONE);
                    btn_EthernetFail.setVisibility(View.GONE);
                    // This Testing label uses different capitalisation from the TESTING labels of
                    // the Wi-Fi and Bluetooth tests.
                    btn_StartEthernetTest.setText("Testing");
                } else {
                    // ethernet is disabled or not connected, prompt user to enable Ethernet
                    new AlertDialog.Builder(getContext())
                            .setTitle("Plug in Ethernet Cable")
                            .setMessage("Please plug in an Ethernet cable to continue.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismissing the dialog leaves the Start button as it was, so
                                    // the operator can plug in a cable and press it again.
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    // Method to Test Wifi
    private void connectivityTestTool_Wifi(){
        // Shows TESTING at once, then waits 10 s on a worker thread before reading connectivity,
        // which gives the operator time to connect first.
        btn_StartWiFiTest.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // checks in the wifi interface is up
                btn_StartWiFiTest.setVisibility(View.VISIBLE);
                // Earlier result buttons are cleared first, so a repeated run starts with a blank
                // verdict in the views. The pair keeps its old value until the new result arrives.
                btn_WiFiPass.setVisibility(View.GONE);
                btn_WiFiFail.setVisibility(View.GONE);
                btn_StartWiFiTest.setText("TESTING");

                // The wait runs on a new thread so the main thread stays responsive. Each press of
                // Start starts its own worker, and each one later posts its own result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //Adding a delay before running the test
                        try {
                            // Waits 10 s before checking, and the "TESTING" label stays visible
                            // during that time. The fragment may be detached by then; the test
                            // then ends without a result.
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (getActivity() == null) return;
                        // call method to test wifi
                        automatedTestWifi();
                    }
                }).start();
               }
        });
    }

    // Method to Test Bluetooth
    private void connectivityTestTool_Bluetooth(){
        // Same shape as the Wi-Fi tool: a TESTING label at once, a 10 s wait on a worker thread
        // and a detachment check. automatedTestBluetooth then posts its verdict back to the main
        // thread.
        btn_StartBluetoothTest.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // checks in the bluetooth interface is up
                btn_StartBluetoothTest.setVisibility(View.VISIBLE);
                // Earlier result buttons are hidden so only the TESTING label is visible during
                // the wait.
                btn_BluetoothPass.setVisibility(View.GONE);
                btn_BluetoothFail.setVisibility(View.GONE);
                btn_StartBluetoothTest.setText("TESTING");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //Adding a delay before running the test
                        try {
                            // An interrupted sleep only prints its stack trace, and the test then
                            // continues without the full delay.
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (getActivity() == null) return; // the fragment was left meanwhile
                        // call method to test bluetooth
                        automatedTestBluetooth();
                    }
                }).start();
            }
        });
    }

    // Method to Perform Ping Test Results
    private boolean connectivityTestTool_PerformPing(String host) {
        // Five echo requests are sent, and the call blocks until the command has finished all of
        // them, which is why callers run it off the main thread.
        final int PING_COUNT = 5;
        boolean success =false;

        try {
            // Runtime.exec(String) splits the command on whitespace and starts the program
            // directly without a shell, so the host must be a single token with no spaces.
            Process process = Runtime.getRuntime().exec("/system/bin/ping -c " + PING_COUNT + " " + host);
            // waitFor blocks until ping exits. Only exit status 0 counts as success; any other
            // status is a failure.
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                success = true;
            } else {
                success = false;
            }
        } catch (IOException | InterruptedException e) {
            // A failure to start the command, or an interrupt while waiting, is reported as a
            // failed ping rather than propagated.
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    // Method to Display Ping Test Results
    private void displayPingResults(){
        // Schedules a single read on the main looper 30 s after the view is created. The results
        // holder's content at that moment is shown, and later changes to it are not picked up.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            @Override
            public void run(){
                tv_PingData.setText(dh_TestResults.getAutomated_PingTestModifiedResults());
            }
        }, 30000);
    }

    // Method to checks all Settings tab data holder values to see if they have passed or not
    private void checkSettingsPassFail(){
        //CSDK enabled or not
        if (Objects.equals(dh_SettingsInfo.getCsdkStatus(),dh_SettingsInfo.getExpected_csdkStatus())){
            // Each check writes a text verdict into its own holder slot and sets its pair.
            // Objects.equals handles nulls, and two nulls compare equal.
            dh_TestResults.setCsdkEnable(statusPass);
            // The CSDK, random-MAC and Google Assistant checks all write the same pair of flags.
            // A failure of any of the three is kept, and the three together count as one of the
            // 15.
            settingsPass_GoogleAssistant =1;
            settingsFail_googleAssistant = 0;
            // These refreshes only redraw the counters. updateTestResults sums only the top-level
            // settingsPass/settingsFail flags, and the per-setting pairs are summed later by the
            // click handler.
            updateTestResults();
        } else{
            dh_TestResults.setCsdkEnable(statusFail);
            settingsPass_GoogleAssistant =0;
            settingsFail_googleAssistant = 1;
            updateTestResults();
        }

        //DisableRandomMAC
        if (Objects.equals(dh_SettingsInfo.getGetprop_DisableRandomMAC(),dh_SettingsInfo.getExpected_getprop_DisableRandomMAC())){
            dh_TestResults.setDisableRandomMAC(statusPass);
            if (settingsFail_googleAssistant == 0) { // an earlier failure of the three stays
                settingsPass_GoogleAssistant =1;
                settingsFail_googleAssistant = 0;
            }
            updateTestResults();
        } else{
            dh_TestResults.setDisableRandomMAC(statusFail);
            // A failure here sets the shared pair to fail unconditionally, and the later pass
            // branch leaves it that way. Example: CSDK pass, random-MAC fail and assistant pass
            // end as 0/1.
            settingsPass_GoogleAssistant =0;
            settingsFail_googleAssistant = 1;
            updateTestResults();
        }

        //GoogleAssistant
        if (Objects.equals(dh_SettingsInfo.getSecure_GoogleAssistant(),dh_SettingsInfo.getExpected_secure_GoogleAssistant())){
            dh_TestResults.setSecure_GoogleAssistant(statusPass);
            if (settingsFail_googleAssistant == 0) { // an earlier failure of the three stays
                settingsPass_GoogleAssistant =1;
                settingsFail_googleAssistant = 0;
            }
            updateTestResults();
        } else{
            dh_TestResults.setSecure_GoogleAssistant(statusFail);
            settingsPass_GoogleAssistant =0;
            settingsFail_googleAssistant = 1;
            updateTestResults();
        }

        //MagicWindow
        if (Objects.equals(dh_SettingsInfo.getSecure_MagicWindow(),dh_SettingsInfo.getExpected_secure_MagicWindow())){
            // From here on each setting owns its pair, and a plain if/else assigns it, so every
            // run overwrites the previous result.
            dh_TestResults.setSecure_MagicWindow(statusPass);
            settingsPass_MagicWindow =1;
            settingsFail_MagicWindow = 0;
            updateTestResults();
        } else{
            dh_TestResults.setSecure_MagicWindow(statusFail);
            settingsPass_MagicWindow =0;
            settingsFail_MagicWindow = 1;
            updateTestResults();
        }

        //GooglePlayStore
        if (Objects.equals(dh_SettingsInfo.getGooglePlayStatus(),dh_SettingsInfo.getExpected_googlePlayStatus())){
            dh_TestResults.setGooglePlay(statusPass);
            settingsPass_GooglePlayStore =1;
            settingsFail_GooglePlayStore = 0;
            updateTestResults();
        } else{
            dh_TestResults.setGooglePlay(statusFail);
            settingsPass_GooglePlayStore =0;
            settingsFail_GooglePlayStore = 1;
            updateTestResults();
        }

        //system_DisallowMultiWindow
        if (Objects.equals(dh_SettingsInfo.getSystem_DisallowMultiWindow(),dh_SettingsInfo.getExpected_system_DisallowMultiWindow())){
            // Compared the same way: the live value from the settings holder against its expected
            // counterpart.
            dh_TestResults.setSystem_DisallowMultiWindow(statusPass);
            settingsPass_DisallowMultiWindow = 1;
            settingsFail_DisallowMultiWindow = 0;
            updateTestResults();
        } else{
            dh_TestResults.setSystem_DisallowMultiWindow(statusFail);
            settingsPass_DisallowMultiWindow = 0;
            settingsFail_DisallowMultiWindow = 1;
            updateTestResults();
        }

        //system_DisableApplicationManage
        if (Objects.equals(dh_SettingsInfo.getSystem_DisableApplicationManage(),dh_SettingsInfo.getExpected_system_DisableApplicationManage())){
            dh_TestResults.setSystem_DisableApplicationManage(statusPass);
            settingsPass_DisableApplicationManage = 1;
            settingsFail_DisableApplicationManage = 0;
            updateTestResults();
        } else{
            dh_TestResults.setSystem_DisableApplicationManage(statusFail);
            settingsPass_DisableApplicationManage = 0;
            settingsFail_DisableApplicationManage = 1;
            updateTestResults();
        }

        //system_OTACheckStatus
        if (Objects.equals(dh_SettingsInfo.getSystem_OTACheckStatus(),dh_SettingsInfo.getExpected_system_OTACheckStatus())){
            // Each of the three update-related checks has its own pair and counts separately among
            // the fifteen.
            dh_TestResults.setSystem_OTACheckStatus(statusPass);
            settingsPass_OTACheckStatus = 1;
            settingsFail_OTACheckStatus = 0;
            updateTestResults();
        } else{
            dh_TestResults.setSystem_OTACheckStatus(statusFail);
            settingsPass_OTACheckStatus = 0;
            settingsFail_OTACheckStatus = 1;
            updateTestResults();
        }

        //system_OTADownloadStatus
        if (Objects.equals(dh_SettingsInfo.getSystem_OTADownloadStatus(),dh_SettingsInfo.getExpected_system_OTADownloadStatus())){
            dh_TestResults.setSystem_OTADownloadStatus(statusPass);
            settingsPass_OTADownloadStatus = 1;
            settingsFail_OTADownloadStatus = 0;
            updateTestResults();
        } else{
            dh_TestResults.setSystem_OTADownloadStatus(statusFail);
            settingsPass_OTADownloadStatus = 0;
            settingsFail_OTADownloadStatus = 1;
            updateTestResults();
        }

        //system_OTAOvernightStatus
        if (Objects.equals(dh_SettingsInfo.getSystem_OTAOvernightStatus(),dh_SettingsInfo.getExpected_system_OTAOvernightStatus())){
            dh_TestResults.setSystem_OTAOvernightStatus(statusPass);
            settingsPass_OTAOvernightStatus = 1;
            settingsFail_OTAOvernightStatus = 0;
            updateTestResults();
        } else{
            dh_TestResults.setSystem_OTAOvernightStatus(statusFail);
            settingsPass_OTAOvernightStatus = 0;
            settingsFail_OTAOvernightStatus = 1;
            updateTestResults();
        }

        //system_ScreenTimeout
        if (Objects.equals(dh_SettingsInfo.getSystem_ScreenTimeout(),dh_SettingsInfo.getExpected_system_ScreenTimeout())){
            // Values are compared with equals, so an Integer and a String holding the same digits
            // would not match. Charge protection below avoids this by converting both values to
            // text.
            dh_TestResults.setSystem_ScreenTimeout(statusPass);
            settingsPass_ScreenTimeout = 1;
            settingsFail_ScreenTimeout = 0;
            updateTestResults();
        } else{
            dh_TestResults.setSystem_ScreenTimeout(statusFail);
            settingsPass_ScreenTimeout =0;
            settingsFail_ScreenTimeout =1;
            updateTestResults();
        }

        //system_UserRotation
        if (Objects.equals(dh_SettingsInfo.getSystem_UserRotation(),dh_SettingsInfo.getExpected_system_UserRotation())){
            dh_TestResults.setSystem_UserRotation(statusPass);
            settingsPass_UserRotation =1;
            settingsFail_UserRotation =0;
            updateTestResults();
        } else{
            dh_TestResults.setSystem_UserRotation(statusFail);
            settingsPass_UserRotation =0;
            settingsFail_UserRotation =1;
            updateTestResults();
        }

        //global_AutoTime
        if (Objects.equals(dh_SettingsInfo.getGlobal_AutoTime(),dh_SettingsInfo.getExpected_global_AutoTime())){
            // Automatic time and automatic time zone are separate pairs and count as two of the
            // fifteen.
            dh_TestResults.setGlobal_AutoTime(statusPass);
            settingsPass_AutoTime =1;
            settingsFail_AutoTime =0;
            updateTestResults();
        } else{
            dh_TestResults.setGlobal_AutoTime(statusFail);
            settingsPass_AutoTime =0;
            settingsFail_AutoTime =1;
            updateTestResults();
        }

        //global_AutoTimeZone
        if (Objects.equals(dh_SettingsInfo.getGlobal_AutoTimeZone(),dh_SettingsInfo.getExpected_global_AutoTimeZone())){
            dh_TestResults.setGlobal_AutoTimeZone(statusPass);
            settingsPass_AutoTimeZone =1;
            settingsFail_AutoTimeZone =0;
            updateTestResults();
        } else{
            dh_TestResults.setGlobal_AutoTimeZone(statusFail);
            settingsPass_AutoTimeZone =0;
            settingsFail_AutoTimeZone =1;
            updateTestResults();
        }

        //global_DataServiceEnabled
        if (Objects.equals(dh_SettingsInfo.getGlobal_DataServiceEnabled(),dh_SettingsInfo.getExpected_global_DataServiceEnabled())){
            // The data-service check runs on every model, unlike the three mobile checks further
            // down.
            dh_TestResults.setGlobal_DataServiceEnabled(statusPass);
            settingsPass_DataService =1;
            settingsFail_DataService =0;
            updateTestResults();
        } else{
            dh_TestResults.setGlobal_DataServiceEnabled(statusFail);
            settingsPass_DataService =0;
            settingsFail_DataService =1;
            updateTestResults();
        }

        //global_EnableNonResizableMultiWindow
        if (Objects.equals(dh_SettingsInfo.getGlobal_EnableNonResizableMultiWindow(),dh_SettingsInfo.getExpected_global_EnableNonResizableMultiWindow())){
            // Last of the comparisons that run on every model.
            dh_TestResults.setGlobal_EnableNonResizableMultiWindow(statusPass);
            settingsPass_NonResizableWindow =1;
            settingsFail_NonResizableWindow =0;
            updateTestResults();
        } else{
            dh_TestResults.setGlobal_EnableNonResizableMultiWindow(statusFail);
            settingsPass_NonResizableWindow =0;
            settingsFail_NonResizableWindow =1;
            updateTestResults();
        }

        //stores building and model data
        String buildModel = Build.MODEL;

        // List of models that will have different test cases compared to the rest
        boolean testLTE = buildModel.contains("TB-X6C6NBL") ||
                buildModel.contains("TB-X6C6L");

        // Check if the current device is of a selected model and that the required setting run correctly
        if (testLTE) {
            //global_DataRoaming
            if (Objects.equals(dh_SettingsInfo.getGlobal_DataRoaming(), dh_SettingsInfo.getExpected_global_DataRoaming())) {
                // Only the first two model fragments run these three checks here. Their pairs are
                // not among the fifteen summed ones, so on these models it is the click handler's
                // repeat of the checks that counts them.
                dh_TestResults.setGlobal_DataRoaming(statusPass);
                settingsPass_DataRoaming = 1;
                settingsFail_DataRoaming = 0;
                updateTestResults();
            } else {
                dh_TestResults.setGlobal_DataRoaming(statusFail);
                settingsPass_DataRoaming = 0;
                settingsFail_DataRoaming = 1;
                updateTestResults();
            }

            //global_MobileData
            if (Objects.equals(dh_SettingsInfo.getGlobal_MobileData(), dh_SettingsInfo.getExpected_global_MobileData())) {
                dh_TestResults.setGlobal_MobileData(statusPass);
                settingsPass_MobileData = 1;
                settingsFail_MobileData = 0;
                updateTestResults();
            } else {
                dh_TestResults.setGlobal_MobileData(statusFail);
                settingsPass_MobileData = 0;
                settingsFail_MobileData = 1;
                updateTestResults();
            }

            //global_MobileDataAlwaysOn
            if (Objects.equals(dh_SettingsInfo.getGlobal_MobileDataAlwaysOn(), dh_SettingsInfo.getExpected_global_MobileDataAlwaysOn())) {
                dh_TestResults.setGlobal_MobileDataAlwaysOn(statusPass);
                settingsPass_MobileDataAlwaysOn = 1;
                settingsFail_MobileDataAlwaysOn = 0;
                updateTestResults();
            } else {
                dh_TestResults.setGlobal_MobileDataAlwaysOn(statusFail);
                settingsPass_MobileDataAlwaysOn = 0;
                settingsFail_MobileDataAlwaysOn = 1;
                updateTestResults();
            }
        }

        //convert "system_chargeprotection" value and result to strings and store them in variables
        String chargeProtection = String.valueOf(dh_SettingsInfo.getSystem_chargeProtection());
        // Both sides go through String.valueOf, so values of different types compare by their text
        // form; for example, an Integer 1 and the string "1" are equal here.
        String expectedChargeProtection = String.valueOf(dh_SettingsInfo.getExpected_system_chargeProtection());
        boolean isChargeProtectionEqual = Objects.equals(chargeProtection, expectedChargeProtection);

        //Stores pass result data for system_chargeprotection in data holder class
        dh_TestResults.setSystem_chargeProtection_Pass(isChargeProtectionEqual);
        // Unlike the other checks, the holder receives a boolean here instead of the Pass/Fail
        // text.
        if (isChargeProtectionEqual){
            settingsPass_ChargeProtection =1;
            settingsFail_ChargeProtection = 0;
        } else{
            settingsPass_ChargeProtection =0;
            settingsFail_ChargeProtection = 1;
        }

        // One summary refresh after the charge-protection flags, since neither of their branches
        // refreshes on its own.
        updateTestResults();
    }

    // Used to remove leading zeros from a string, which is needed for buildNumber data
    private String stripLeadingZeros(String value){
        // Null and empty inputs are returned unchanged, so a missing build number stays null and
        // still compares equal to another null in Objects.equals.
        if (value != null && value.length() > 0) {
            // The pattern strips a run of leading zeros, but the lookahead (?!$) stops it from
            // consuming the whole string. "0042" becomes "42" and "000" becomes "0".
            return value.replaceFirst("^0+(?!$)", "");
        }
        return value;
    }

    // Method to check the package tab and to test those versionCodes
    private void checkPackagesPassFail(){
        //stores building and model data
        String buildModel = Build.MODEL;

        //BOHACSDK
        String build_bohacsdk = stripLeadingZeros(dh_PackageInfo.getBuild_BOHACSDK());
        // The installed and the latest build strings are normalised the same way, so builds that
        // differ only in leading zeros, such as "012" and "12", match.
        String latest_build_bohacsdk = stripLeadingZeros(dh_PackageInfo.getLatestBuild_BOHACSDK());
        // A package passes only when its version string matches exactly and its normalised build
        // matches. Every package below follows this rule and assigns both of its flags in every
        // branch.
        if (Objects.equals(dh_PackageInfo.getVersion_BOHACSDK(),dh_PackageInfo.getLatest_BOHACSDK()) && Objects.equals(build_bohacsdk, latest_build_bohacsdk)) {
            dh_TestResults.setVersion_BOHACSDK("PASS");
            package_Pass_BOHACSDK =1;
            package_Fail_BOHACSDK =0;
        }else{
            dh_TestResults.setVersion_BOHACSDK("FAIL");
            package_Pass_BOHACSDK =0;
            package_Fail_BOHACSDK =1;
        }

        //BOHAGetStarted
        String build_bohagetstarted = stripLeadingZeros(dh_PackageInfo.getBuild_BOHAGetStarted());
        String latest_build_bohagetstarted = stripLeadingZeros(dh_PackageInfo.getLatestBuild_BOHAGetStarted());
        if (Objects.equals(dh_PackageInfo.getVersion_BOHAGetStarted(),dh_PackageInfo.getLatest_BOHAGetStarted()) && Objects.equals(build_bohagetstarted, latest_build_bohagetstarted)) {
            dh_TestResults.setVersion_BOHAGetStarted("PASS");
            package_Pass_BOHAGetStarted =1;
            package_Fail_BOHAGetStarted =0;
        }else{
            dh_TestResults.setVersion_BOHAGetStarted("FAIL");
            package_Pass_BOHAGetStarted =0;
            package_Fail_BOHAGetStarted =1;
        }

        //BOHAOps
        String build_bohaops = stripLeadingZeros(dh_PackageInfo.getBuild_BOHAOps());
        String latest_build_bohaops = stripLeadingZeros(dh_PackageInfo.getLatestBuild_BOHAOps());
        if (Objects.equals(dh_PackageInfo.getVersion_BOHAOps(),dh_PackageInfo.getLatest_BOHAOps()) && Objects.equals(build_bohaops, latest_build_bohaops)) {
            dh_TestResults.setVersion_BOHAOps("PASS");
            package_Pass_BOHAOps =1;
            package_Fail_BOHAOps =0;
        }else if (Objects.equals(dh_PackageInfo.getVersion_BOHAOps(),"7.1.002412") && Objects.equals(build_bohaops, "1032")) {
            dh_TestResults.setVersion_BOHAOps("PASS SL");
            package_Pass_BOHAOps =1;
            package_Fail_BOHAOps =0;
        } else{
            dh_TestResults.setVersion_BOHAOps("FAIL");
            package_Pass_BOHAOps =0;
            package_Fail_BOHAOps =1;
        }

        //BOHAScreen
        String build_bohascreen = stripLeadingZeros(dh_PackageInfo.getBuild_BOHAScreen());
        String latest_build_bohascreen = stripLeadingZeros(dh_PackageInfo.getLatestBuild_BOHAScreen());
        if (Objects.equals(dh_PackageInfo.getVersion_BOHAScreen(),dh_PackageInfo.getLatest_BOHAScreen()) && Objects.equals(build_bohascreen, latest_build_bohascreen)) {
            dh_TestResults.setVersion_BOHAScreen("PASS");
            package_Pass_BOHAScreen =1;
            package_Fail_BOHAScreen =0;
        }else{
            dh_TestResults.setVersion_BOHAScreen("FAIL");
            package_Pass_BOHAScreen =0;
            package_Fail_BOHAScreen =1;
        }

        //BOHAVerify
        String build_bohaverify = stripLeadingZeros(dh_PackageInfo.getBuild_BOHAVerify());
        String latest_build_bohaverify = stripLeadingZeros(dh_PackageInfo.getLatestBuild_BOHAVerify());
        if (Objects.equals(dh_PackageInfo.getVersion_BOHAVerify(),dh_PackageInfo.getLatest_BOHAVerify()) && Objects.equals(build_bohaverify, latest_build_bohaverify)) {
            dh_TestResults.setVersion_BOHAVerify("PASS");
            package_Pass_BOHAVerify =1;
            package_Fail_BOHAVerify =0;
        }else{
            dh_TestResults.setVersion_BOHAVerify("FAIL");
            package_Pass_BOHAVerify =0;
            package_Fail_BOHAVerify =1;
        }

        //DefaultScreen
        String build_defaultscreen = stripLeadingZeros(dh_PackageInfo.getBuild_DefaultScreen());
        String latest_build_defaultscreen = stripLeadingZeros(dh_PackageInfo.getLatestBuild_DefaultScreen());
        if (Objects.equals(dh_PackageInfo.getVersion_DefaultScreen(),dh_PackageInfo.getLatest_DefaultScreen()) && Objects.equals(build_defaultscreen, latest_build_defaultscreen)) {
            dh_TestResults.setVersion_DefaultScreen("PASS");
            package_Pass_DefaultScreen =1;
            package_Fail_DefaultScreen =0;
        }else{
            dh_TestResults.setVersion_DefaultScreen("FAIL");
            package_Pass_DefaultScreen =0;
            package_Fail_DefaultScreen =1;
        }

        //EnterpriseAgent
        String build_enterpriseagent = stripLeadingZeros(dh_PackageInfo.getBuild_EnterpriseAgent());
        String latest_build_enterpriseagent = stripLeadingZeros(dh_PackageInfo.getLatestBuild_EnterpriseAgent());
        if (Objects.equals(dh_PackageInfo.getVersion_EnterpriseAgent(),dh_PackageInfo.getLatest_EnterpriseAgent()) && Objects.equals(build_enterpriseagent, latest_build_enterpriseagent)) {
            dh_TestResults.setVersion_EnterpriseAgent("PASS");
            package_Pass_EnterpriseAgent =1;
            package_Fail_EnterpriseAgent =0;
        }else{
            dh_TestResults.setVersion_EnterpriseAgent("FAIL");
            package_Pass_EnterpriseAgent =0;
            package_Fail_EnterpriseAgent =1;
        }

        //ESN
        String build_esn = stripLeadingZeros(dh_PackageInfo.getBuild_ESN());
        String latest_build_esn = stripLeadingZeros(dh_PackageInfo.getLatestBuild_ESN());
        if (Objects.equals(dh_PackageInfo.getVersion_ESN(),dh_PackageInfo.getLatest_ESN()) && Objects.equals(build_esn, latest_build_esn)) {
            dh_TestResults.setVersion_ESN("PASS");
            package_Pass_ESN =1;
            package_Fail_ESN =0;
        }else{
            dh_TestResults.setVersion_ESN("FAIL");
            package_Pass_ESN =0;
            package_Fail_ESN =1;
        }

        //NixAgent
        String build_nixagent = stripLeadingZeros(dh_PackageInfo.getBuild_NixAgent());
        String latest_build_nixagent = stripLeadingZeros(dh_PackageInfo.getLatestBuild_NixAgent());
        if (Objects.equals(dh_PackageInfo.getVersion_NixAgent(),dh_PackageInfo.getLatest_NixAgent()) && Objects.equals(build_nixagent, latest_build_nixagent)) {
            dh_TestResults.setVersion_NixAgent("PASS");
            package_Pass_NixAgent =1;
            package_Fail_NixAgent =0;
        }else{
            dh_TestResults.setVersion_NixAgent("FAIL");
            package_Pass_NixAgent =0;
            package_Fail_NixAgent =1;
        }

        //PrintDemo
        String build_printdemo = stripLeadingZeros(dh_PackageInfo.getBuild_PrintDemo());
        String latest_Build_printdemo = stripLeadingZeros(dh_PackageInfo.getLatestBuild_PrintDemo());
        if (Objects.equals(dh_PackageInfo.getVersion_PrintDemo(),dh_PackageInfo.getLatest_PrintDemo()) && Objects.equals(build_printdemo, latest_Build_printdemo)) {
            dh_TestResults.setVersion_PrintDemo("PASS");
            package_Pass_PrintDemo =1;
            package_Fail_PrintDemo =0;
        }else{
            dh_TestResults.setVersion_PrintDemo("FAIL");
            package_Pass_PrintDemo =0;
            package_Fail_PrintDemo =1;
        }

        //PrintService
        String build_printservice = stripLeadingZeros(dh_PackageInfo.getBuild_PrintService());
        String latest_build_printservice = stripLeadingZeros(dh_PackageInfo.getLatestBuild_PrintService());
        if (Objects.equals(dh_PackageInfo.getVersion_PrintService(),dh_PackageInfo.getLatest_PrintService()) && Objects.equals(build_printservice, latest_build_printservice)) {
            dh_TestResults.setVersion_PrintService("PASS");
            package_Pass_PrintService =1;
            package_Fail_PrintService =0;
        }else if (Objects.equals(dh_PackageInfo.getVersion_PrintService(),"5.1.53S") && Objects.equals(build_printservice, "24062602")) {
            dh_TestResults.setVersion_PrintService("PASS SL");
            package_Pass_PrintService =1;
            package_Fail_PrintService =0;
        } else{
            dh_TestResults.setVersion_PrintService("FAIL");
            package_Pass_PrintService =0;
            package_Fail_PrintService =1;
        }

        //ResetOps
        String build_resetops = stripLeadingZeros(dh_PackageInfo.getBuild_ResetOps());
        String latest_build_resetops = stripLeadingZeros(dh_PackageInfo.getLatestBuild_ResetOps());
        if (Objects.equals(dh_PackageInfo.getVersion_ResetOps(),dh_PackageInfo.getLatest_ResetOps()) && Objects.equals(build_resetops, latest_build_resetops)) {
            dh_TestResults.setVersion_ResetOps("PASS");
            package_Pass_ResetOps =1;
            package_Fail_ResetOps =0;
        }else{
            dh_TestResults.setVersion_ResetOps("FAIL");
            package_Pass_ResetOps =0;
            package_Fail_ResetOps =1;
        }

        //SureFox
        String build_surefox = stripLeadingZeros(dh_PackageInfo.getBuild_SureFox());
        String latest_build_surefox = stripLeadingZeros(dh_PackageInfo.getLatestBuild_SureFox());
        if (Objects.equals(dh_PackageInfo.getVersion_SureFox(),dh_PackageInfo.getLatest_SureFox()) && Objects.equals(build_surefox, latest_build_surefox)) {
            dh_TestResults.setVersion_SureFox("PASS");
            package_Pass_SureFox =1;
            package_Fail_SureFox =0;
        }else{
            dh_TestResults.setVersion_SureFox("FAIL");
            package_Pass_SureFox =0;
            package_Fail_SureFox =1;
        }

        //SureLock
        String build_surelock = stripLeadingZeros(dh_PackageInfo.getBuild_SureLock());
        String latest_build_surelock = stripLeadingZeros(dh_PackageInfo.getLatestBuild_SureLock());
        if (Objects.equals(dh_PackageInfo.getVersion_SureLock(),dh_PackageInfo.getLatest_SureLock()) && Objects.equals(build_surelock, latest_build_surelock)) {
            dh_TestResults.setVersion_SureLock("PASS");
            package_Pass_SureLock =1;
            package_Fail_SureLock =0;
        }else{
            dh_TestResults.setVersion_SureLock("FAIL");
            package_Pass_SureLock =0;
            package_Fail_SureLock =1;
        }

        //UpdateOps
        // List of models that will have different test cases compared to the rest
        boolean testLTE = buildModel.contains("TB-X6C6NBL") ||
                buildModel.contains("TB-X6C6L");

        // Check if the current device is of a selected model and that the required setting run correctly
        if (testLTE) {
            // This package is compared only on models whose name contains one of the two fragments
            // above, and there both builds are normalised as for the other packages.
            String build_updateops = stripLeadingZeros(dh_PackageInfo.getBuild_UpdateOps());
            String latest_build_updateops = stripLeadingZeros(dh_PackageInfo.getLatestBuild_UpdateOps());
            if (Objects.equals(dh_PackageInfo.getVersion_UpdateOps(), dh_PackageInfo.getLatest_UpdateOps()) && Objects.equals(build_updateops, latest_build_updateops)) {
                dh_TestResults.setVersion_UpdateOps("PASS");
                package_Pass_UpdateOps = 1;
                package_Fail_UpdateOps = 0;
            } else {
                dh_TestResults.setVersion_UpdateOps("FAIL");
                package_Pass_UpdateOps = 0;
                package_Fail_UpdateOps = 1;
            }
        }else{
            // On every other model this package is recorded as PASS without reading its version,
            // so it always adds one to the sixteen passes.
            dh_TestResults.setVersion_UpdateOps("PASS");
            package_Pass_UpdateOps = 1;
            package_Fail_UpdateOps = 0;
        }

        //UtilityPanel
        String build_utilitypanel = stripLeadingZeros(dh_PackageInfo.getBuild_UtilityPanel());
        String latest_build_utilitypanel = stripLeadingZeros(dh_PackageInfo.getLatestBuild_UtilityPanel());
        // Last of the sixteen packages. After it, every package pair holds this run's result for
        // the click handler to sum.
        if (Objects.equals(dh_PackageInfo.getVersion_UtilityPanel(),dh_PackageInfo.getLatest_UtilityPanel()) && Objects.equals(build_utilitypanel, latest_build_utilitypanel)) {
            dh_TestResults.setVersion_UtilityPanel("PASS");
            package_Pass_UtilityPanel =1;
            package_Fail_UtilityPanel =0;
        }else{
            dh_TestResults.setVersion_UtilityPanel("FAIL");
            package_Pass_UtilityPanel =0;
            package_Fail_UtilityPanel =1;
        }

    }

}
