/*
 * Builds the settings verification screen. If the CSDK license key for the given package is
 * enabled, it fills a RecyclerView with one row per device setting; otherwise it swaps in a
 * disabled layout. Each row pairs the setting's current value, its expected value and a test
 * result, all read from three shared singleton data holders. The fragment only reads those
 * holders, never writes them, so the rows show whatever the holders contain when settingsChecker()
 * runs. The Refresh button re-reads the holders by rebuilding the whole list.
 */
package com.galvator.bohaverifyapplication;

import android.app.csdk.CSDKManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_SettingsChecker extends Fragment {

    /**
     * Created when the fragment object is constructed, before onCreateView runs; the license check
     * in onCreateView uses this instance.
     */
    CSDKManager csdkManager = new CSDKManager(getContext());

    /**
     * The three holders come from getInstance() and are read here only inside settingsChecker().
     */
    DataHolder_SettingsInfo dh_SettingsInfo = DataHolder_SettingsInfo.getInstance();
    DataHolder_TestResults dh_TestResults = DataHolder_TestResults.getInstance();
    DataHolder_PackageInfo dh_PackageInfo = DataHolder_PackageInfo.getInstance();

    RecyclerView rv_SettingsChecker;

    private Button btn_Refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The normal layout is inflated first so its views can be looked up; it is returned only
        // if the license check passes.
        View fragmentSettingsLayout = inflater.inflate(R.layout.fragment_settings_checker, container, false);

        rv_SettingsChecker = (RecyclerView)fragmentSettingsLayout.findViewById(R.id.rv_SettingsChecker);
        btn_Refresh = (Button)fragmentSettingsLayout.findViewById(R.id.btn_Refresh);

        //scroll to first item
        rv_SettingsChecker.scrollToPosition(rv_SettingsChecker.getVerticalScrollbarPosition());

        //check if CSDK is enabled, if it is, run settings check
        if (csdkManager.isLicenseKeyEnabled("com.galvator.bohacsdk")){
            // The list is filled once at creation, so values appear without pressing Refresh.
            settingsChecker();

            // The listener is attached only in the enabled branch; a click rebuilds every row from
            // the holders' current values and then shows a short toast.
            btn_Refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsChecker();
                    Toast toast = Toast.makeText(getContext(), "Page refreshed", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

        } else{ //if CSDK is not enabled, show the csdk disabled layout
            // Reassigning the local reference drops the first layout, so the RecyclerView and
            // button found above belong to a view that is never returned and the button gets no
            // listener.
            fragmentSettingsLayout = inflater.inflate(R.layout.fragment_csdk_disabled, container, false);
        }

        return fragmentSettingsLayout;
    }

    /**
     * Rebuilds the settings list from scratch on each call, so it can run any number of times.
     * rv_SettingsChecker must already be set by onCreateView, and getContext() must be non-null
     * because its application context is read here.
     */
    private void settingsChecker() {

        //PUT DEVICE SETTING ITEMS HERE TO DISPLAY ON DEVICE
        List<Items_Settings> settingsItem = new ArrayList<>();

        // A new layout manager and adapter replace the previous ones on every call.
        rv_SettingsChecker.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created with the still-empty list, and the rows are added afterwards to
        // that same list object, in the order of the add calls below.
        rv_SettingsChecker.setAdapter(new Adapter_Settings(getContext().getApplicationContext(), settingsItem));

        //expected values are passed into settings items list
        settingsItem.add(new Items_Settings("CSDK Enable", "persist.sys.csdk.enablekey", "" + dh_SettingsInfo.getCsdkStatus(), "" + dh_SettingsInfo.getExpected_csdkStatus(), "" + dh_TestResults.getCsdkEnable()));
        // Each row takes a label, a setting key or property name, the current value, the expected
        // value and the test result. The "" + prefix turns each value into text, so a getter that
        // returns null shows as the word null.
        settingsItem.add(new Items_Settings("Disable Random MAC", "persist.sys.csdk.disableRandomMac", "" + dh_SettingsInfo.getGetprop_DisableRandomMAC(), "" + dh_SettingsInfo.getExpected_getprop_DisableRandomMAC(), "" + dh_TestResults.getDisableRandomMAC()));
        settingsItem.add(new Items_Settings("Google Assistant", "assistant", "" + dh_SettingsInfo.getSecure_GoogleAssistant(), "" + dh_SettingsInfo.getExpected_secure_GoogleAssistant(), "" + dh_TestResults.getSecure_GoogleAssistant()));
        settingsItem.add(new Items_Settings("Smart Rotate", "magic_window_switch", "" + dh_SettingsInfo.getSecure_MagicWindow(), "" + dh_SettingsInfo.getExpected_secure_MagicWindow(), "" + dh_TestResults.getSecure_MagicWindow()));
        // This row's second field is the package name taken from the package holder, not a fixed
        // setting key.
        settingsItem.add(new Items_Settings("Google Play Store", "" + dh_PackageInfo.getName_GooglePlayStore(), "" + dh_SettingsInfo.getGooglePlayStatus(), "" + dh_SettingsInfo.getExpected_googlePlayStatus(), "" + dh_TestResults.getGooglePlay()));
        settingsItem.add(new Items_Settings("Split Screen", "disallowMultiWindow", "" + dh_SettingsInfo.getSystem_DisallowMultiWindow(), "" + dh_SettingsInfo.getExpected_system_DisallowMultiWindow(), "" + dh_TestResults.getSystem_DisallowMultiWindow()));
        settingsItem.add(new Items_Settings("App Info", "disableApplicationManage", "" + dh_SettingsInfo.getSystem_DisableApplicationManage(), "" + dh_SettingsInfo.getExpected_system_DisableApplicationManage(), "" + dh_TestResults.getSystem_DisableApplicationManage()));
        settingsItem.add(new Items_Settings("OTA Check Status", "ota_checkStatus", "" + dh_SettingsInfo.getSystem_OTACheckStatus(), "" + dh_SettingsInfo.getExpected_system_OTACheckStatus(), "" + dh_TestResults.getSystem_OTACheckStatus()));
        settingsItem.add(new Items_Settings("OTA Download Status", "ota_downloadStatus", "" + dh_SettingsInfo.getSystem_OTADownloadStatus(), "" + dh_SettingsInfo.getExpected_system_OTADownloadStatus(), "" + dh_TestResults.getSystem_OTADownloadStatus()));
        settingsItem.add(new Items_Settings("OTA Overnight Status", "ota_overnightStatus", "" + dh_SettingsInfo.getSystem_OTAOvernightStatus(), "" + dh_SettingsInfo.getExpected_system_OTAOvernightStatus(), "" + dh_TestResults.getSystem_OTAOvernightStatus()));
        settingsItem.add(new Items_Settings("Screen Timeout", "screen_off_timeout", "" + dh_SettingsInfo.getSystem_ScreenTimeout(), "" + dh_SettingsInfo.getExpected_system_ScreenTimeout(), "" + dh_TestResults.getSystem_ScreenTimeout()));
        settingsItem.add(new Items_Settings("User Rotation", "user_rotation", "" + dh_SettingsInfo.getSystem_UserRotation(), "" + dh_SettingsInfo.getExpected_system_UserRotation(), "" + dh_TestResults.getSystem_UserRotation()));
        settingsItem.add(new Items_Settings("Auto Time", "auto_time", "" + dh_SettingsInfo.getGlobal_AutoTime(), "" + dh_SettingsInfo.getExpected_global_AutoTime(), "" + dh_TestResults.getGlobal_AutoTime()));
        settingsItem.add(new Items_Settings("Auto Time Zone", "auto_time_zone", "" + dh_SettingsInfo.getGlobal_AutoTimeZone(), "" + dh_SettingsInfo.getExpected_global_AutoTimeZone(), "" + dh_TestResults.getGlobal_AutoTimeZone()));
        settingsItem.add(new Items_Settings("Data Service", "data_service_enabled", "" + dh_SettingsInfo.getGlobal_DataServiceEnabled(), "" + dh_SettingsInfo.getExpected_global_DataServiceEnabled(), "" + dh_TestResults.getGlobal_DataServiceEnabled()));
        settingsItem.add(new Items_Settings("NonResizable Window", "enable_non_resizable_multi_window", "" + dh_SettingsInfo.getGlobal_EnableNonResizableMultiWindow(), "" + dh_SettingsInfo.getExpected_global_EnableNonResizableMultiWindow(), "" + dh_TestResults.getGlobal_EnableNonResizableMultiWindow()));
        //these 3 items are only for these models
        if (Build.MODEL.contains("TB-X6C6NBL") || Build.MODEL.contains("TB-X6C6L") || Build.MODEL.contains("TB330XU") || Build.MODEL.contains("TB330FU")) {
            // Reached only when Build.MODEL contains one of the four substrings anywhere in it.
            // Such a device gets 20 rows instead of 17.
            settingsItem.add(new Items_Settings("Mobile Data", "mobile_data", "" + dh_SettingsInfo.getGlobal_MobileData(), "" + dh_SettingsInfo.getExpected_global_MobileData(), "" + dh_TestResults.getGlobal_MobileData()));
            settingsItem.add(new Items_Settings("Mobile Data Always On", "mobile_data_always_on", "" + dh_SettingsInfo.getGlobal_MobileDataAlwaysOn(), "" + dh_SettingsInfo.getExpected_global_MobileDataAlwaysOn(), "" + dh_TestResults.getGlobal_MobileDataAlwaysOn()));
            settingsItem.add(new Items_Settings("Data Roaming", "data_roaming", "" + dh_SettingsInfo.getGlobal_DataRoaming(), "" + dh_SettingsInfo.getExpected_global_DataRoaming(), "" + dh_TestResults.getGlobal_DataRoaming()));
        }
        // Added after the model-specific block, so it is the last row for every model.
        settingsItem.add(new Items_Settings("Charge Protection", "longtime_charging_protect_enable", "" + dh_SettingsInfo.getSystem_chargeProtection(), "" + dh_SettingsInfo.getExpected_system_chargeProtection(), "" + dh_TestResults.getSystem_chargeProtection_Pass()));

    }
}
