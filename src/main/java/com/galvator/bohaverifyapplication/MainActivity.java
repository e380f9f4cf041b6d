package com.galvator.bohaverifyapplication;

import android.annotation.SuppressLint;
import android.app.csdk.CSDKManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.example.loglibrary.MyUncaughtExceptionHandler;
import com.google.android.material.tabs.TabLayout;
import com.galvator.bohaapilib.DeviceGrid;
import com.galvator.bohaapilib.TEMSService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    CSDKManager csdkManager = new CSDKManager(this);
	TEMSService temsService = new TEMSService(this);

	DataHolder_DeviceInfo dh_DeviceInfo = DataHolder_DeviceInfo.getInstance();
	DataHolder_PackageInfo dh_PackageInfo = DataHolder_PackageInfo.getInstance();
	DataHolder_SettingsInfo dh_SettingsInfo = DataHolder_SettingsInfo.getInstance();
	DataHolder_TestResults dh_TestResults = DataHolder_TestResults.getInstance();

	ViewPager2 viewPager;
	ViewPagerAdapter viewPagerAdapter;
	TabLayout tabLayout;

	DeviceGrid deviceGrid;

	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

		swipeRefreshLayout = findViewById(R.id.activityMain);
		swipeRefreshLayout.setOnRefreshListener(() -> {
			// Restart the app to reload all data
			restartApp();
		});

		//region - Get data from CSDK

		this.SetPackageVersion();

		tabLayout = findViewById(R.id.tabLayout);
		viewPager = findViewById(R.id.viewPager);
		viewPagerAdapter = new ViewPagerAdapter(this);
		viewPager.setAdapter(viewPagerAdapter);

		// Keeps one page on each side alive. Swipe paging is turned off, so pages change only
		// through the tabs.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setUserInputEnabled(false);

		// This index is the same one SetDeviceInfo stores as the serial number. It is passed to
		// the crash handler below.
		String serialNumber = csdkManager.getDeviceInfo(2);

		// Switch between tab layouts and viewpager
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// Keep the selected tab in sync with the viewpager page
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Keeps the tab strip in step when the page is changed in code.
				tabLayout.getTabAt(position).select();
			}
		});

		// Every CSDK-based read, the expected values, the ping test and the Play Store check run
		// only when this license is enabled. Without it, only the package versions read above are
		// filled in.
		if(csdkManager.isLicenseKeyEnabled("com.galvator.bohacsdk")){

			// Set as Enabled because the license is enabled from License check above
			dh_SettingsInfo.setCsdkStatus("Enabled");

			// Check if Nix is Connected
			try {
				// This only starts the request. The ESN and device grid are filled in later, from
				// the response callback.
				NixConnected();
			} catch (JSONException e) {
				// A JSON failure while starting the device grid request ends onCreate with a
				// RuntimeException.
				throw new RuntimeException(e);
			}

			//region - Get data from CSDK and send to Data Holder Device Info

			SetDeviceInfo();

			//endregion - Get data from CSDK and send to Data Holder Device Info

			//region - Get data from CSDK and send to Data Holder Settings Info

			SetSettingsInfo();

			//endregion - Get data from CSDK and send to Data Holder Settings Info

			//region - Set expected settings in Data Holder Settings Info

			SetExpectedSettings();

			//endregion - Set expected settings in Data Holder Settings Info

			//region - Get data from PackageName and send to Data Holder Package Info

			SetPackageName();
			SetPackageVersion();

			//endregion - Get data from PackageName and send to Data Holder Package Info

			//region - Get expected package versions and send to Data Holder Package Info

			SetExpectedPackageVersions();

			//endregion

			//region - Run Automated Ping Test

			pingGoogle();

			//endregion

			//region - Run Automated Get Google Play Status

			checkGooglePlayStoreDisabled();

			//endregion

		}

        //endregion - Get data from CSDK

        //region - Uncaught Exception Handler

        MyUncaughtExceptionHandler handler = new MyUncaughtExceptionHandler(this, serialNumber);
		// The handler is installed after the CSDK calls above, so it does not cover exceptions
		// thrown earlier in onCreate.
		Thread.setDefaultUncaughtExceptionHandler(handler);

        //endregion

		//region - Permissions

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only opens the system screen. The permission check does not wait for the user's
			// choice.
			if (!Settings.System.canWrite(this)) {
				//Android M Or Over
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
				startActivity(intent);
			}
		}

		SetManageFilesPermissions();

		//endregion

	}

	//region - Restart App

	/**
	 * Restart the main activity
	 */
	private void restartApp() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// The new task replaces the current one. The process is then killed so that all singleton
		// data holders start empty when the activity comes back.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		startActivity(intent);
		// Anything placed after these two calls does not run.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}


	//endregion

	//region - Get Permission

	// Get permission of external storage files
	private Boolean SetManageFilesPermissions(){
		boolean granted = false;

		// Returns true only on Android R or newer with all-files access already granted. Below R
		// it always returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (!Environment.isExternalStorageManager()) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
				startActivity(intent);
			}else{
				granted = true;
			}
		}

		return granted;
	}
	//endregion

	//region - Set Device Info

	/**
	* Device Info
	*/
	private void SetDeviceInfo(){

		//Kernel Version
		SetKernelVersion();

		//WiFi Mac
		dh_DeviceInfo.setWifiMAC(csdkManager.getDeviceInfo(1));

		//Serial Number
		dh_DeviceInfo.setSerialNumber(csdkManager.getDeviceInfo(2));

		//IMEI
		if(csdkManager.getDeviceInfo(4).equals("Unknown_Value")){
			dh_DeviceInfo.setImei("Not Available");
		}else{
			dh_DeviceInfo.setImei(csdkManager.getDeviceInfo(4));
		}

		//Android ID
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		dh_DeviceInfo.setAndroidID(androidId);

		//Android OS Version
		String androidOS = Build.VERSION.RELEASE;
		dh_DeviceInfo.setAndroidOS(androidOS);

		//Model Number
		String modelString = Build.MODEL;
		dh_DeviceInfo.setModelNumber(modelString);

		//Build Version
		String buildVersion = Build.VERSION.INCREMENTAL;
		dh_DeviceInfo.setBuildNumber(buildVersion);

		//Ethernet Mac
		String ethernetMac = Helpers.readEthernetMacFile(this);
		dh_DeviceInfo.setEthernetMAC(ethernetMac);

	}

	//endregion

	//region - Set Settings Info

	/**
	* CSDK Settings
	* */
	private void SetSettingsInfo(){

		final ContentResolver cr = this.getContentResolver();

		// An empty assistant setting is reported as "None"
		String assistant = "None";
		// A null value does not match "" here, so it passes through to the data holder as null.
		if (Objects.equals(Settings.Secure.getString(cr, "assistant"), "")){
			assistant = "None";
		}else{
			assistant = Settings.Secure.getString(cr, "assistant");
		}

		//region - getPropInfo

		dh_SettingsInfo.setGetprop_DisableRandomMAC(getPropInfo("persist.sys.csdk.disableRandomMac"));

		//endregion

		//region - getSecureSettingInfo

		dh_SettingsInfo.setSecure_GoogleAssistant(assistant);
		dh_SettingsInfo.setSecure_MagicWindow(Settings.Secure.getString(cr, "magic_window_switch"));

		//endregion

		//region - getSystemSettingInfo

		dh_SettingsInfo.setSystem_DisallowMultiWindow(Settings.System.getString(cr, "csdk_control_disallowMultiWindow"));
		dh_SettingsInfo.setSystem_DisableApplicationManage(Settings.System.getString(cr, "csdk_control_disableApplicationManage"));
		dh_SettingsInfo.setSystem_OTACheckStatus(Settings.System.getString(cr, "csdk_control_ota_checkStatus"));
		dh_SettingsInfo.setSystem_OTADownloadStatus(Settings.System.getString(cr, "csdk_control_ota_downloadStatus"));
		dh_SettingsInfo.setSystem_OTAOvernightStatus(Settings.System.getString(cr, "csdk_control_ota_overnightStatus"));
		dh_SettingsInfo.setSystem_ScreenTimeout(Settings.System.getString(cr, "screen_off_timeout"));
		dh_SettingsInfo.setSystem_UserRotation(Settings.System.getString(cr, "user_rotation"));

		//endregion

		//region - getGlobalSettingInfo

		dh_SettingsInfo.setGlobal_AutoTime(Settings.Global.getString(cr, "auto_time"));
		dh_SettingsInfo.setGlobal_AutoTimeZone(Settings.Global.getString(cr,"auto_time_zone"));
		dh_SettingsInfo.setGlobal_DataRoaming(Settings.Global.getString(cr,"data_roaming"));
		dh_SettingsInfo.setGlobal_DataServiceEnabled(Settings.Global.getString(cr, "data_service_enabled"));
		dh_SettingsInfo.setGlobal_EnableNonResizableMultiWindow(Settings.Global.getString(cr, "enable_non_resizable_multi_window"));
		dh_SettingsInfo.setGlobal_MobileData(Settings.Global.getString(cr,"mobile_data"));
		dh_SettingsInfo.setGlobal_MobileDataAlwaysOn(Settings.Global.getString(cr, "mobile_data_always_on"));

		//endregion

		// region - getAndSetChargingProtectionSetting
		int chargingProtectSetting;
		try {
			// The charging-protection flag is read from System settings first and from Global
			// settings only if System has no such key. If neither has it, the value is -1.
			chargingProtectSetting = Settings.System.getInt(cr,"longtime_charging_protect_enable");
		} catch (Settings.SettingNotFoundException e) {
			try{
			  chargingProtectSetting = Settings.Global.getInt(cr,"longtime_charging_protect_enable");
			} catch (Settings.SettingNotFoundException ex){
			  chargingProtectSetting = -1;
			}
		}

		// Only 1 and 0 are reported as themselves; the -1 "not found" marker and any other value
		// become "Unknown".
		String chargeProtectSetting = (chargingProtectSetting == 1) ? "1" : (chargingProtectSetting == 0) ? "0" : "Unknown";

		dh_SettingsInfo.setSystem_chargeProtection(chargeProtectSetting);

		//endregion

	}

	//endregion

	//region - Set Expected Settings

	/**
	* Expected CSDK Settings
	* */
	private void SetExpectedSettings(){

		dh_SettingsInfo.setExpected_csdkStatus("Enabled");

		//Expected Settings
		dh_SettingsInfo.setExpected_getprop_DisableRandomMAC("1");
		dh_SettingsInfo.setExpected_secure_GoogleAssistant("None");
		dh_SettingsInfo.setExpected_secure_MagicWindow("0");
		dh_SettingsInfo.setExpected_googlePlayStatus("Disabled");
		dh_SettingsInfo.setExpected_system_DisallowMultiWindow("1");
		dh_SettingsInfo.setExpected_system_DisableApplicationManage("1");
		dh_SettingsInfo.setExpected_system_OTACheckStatus("1");
		dh_SettingsInfo.setExpected_system_OTADownloadStatus("1");
		dh_SettingsInfo.setExpected_system_OTAOvernightStatus("0");
		// 2147483647 is Integer.MAX_VALUE.
		dh_SettingsInfo.setExpected_system_ScreenTimeout("2147483647");
		dh_SettingsInfo.setExpected_system_UserRotation("1");
		dh_SettingsInfo.setExpected_global_AutoTime("1");
		dh_SettingsInfo.setExpected_global_AutoTimeZone("0");
		dh_SettingsInfo.setExpected_global_EnableNonResizableMultiWindow("0");
		dh_SettingsInfo.setExpected_global_MobileDataAlwaysOn("1");

		//X6C Model Check
		dh_SettingsInfo.setExpected_global_DataRoaming("0");
		dh_SettingsInfo.setExpected_global_DataServiceEnabled("0");
		dh_SettingsInfo.setExpected_global_MobileData("0");

		//Get Model Info and if X6C use these expected settings
		String modelString = Build.MODEL;
		// Matching uses contains, so any model string that includes one of these names counts.
		final boolean isHighlander = modelString.contains("TB-X6C6NBL"); // TB-X6C6NBL
		final boolean isSpartacus = modelString.contains("TB-X6C6L"); // TB-X6C6L
		final boolean isX6L = modelString.contains("TB330XU"); //TB330XU
		final boolean isX6F = modelString.contains("TB330FU"); //TB330FU

		// On these models the expected roaming and mobile data values are changed to "1". Expected
		// data service stays "0".
		if(isHighlander || isSpartacus || isX6L || isX6F){

			//X6C Expected Settings
			dh_SettingsInfo.setExpected_global_DataRoaming("1");
			dh_SettingsInfo.setExpected_global_MobileData("1");

		}

		//Expected Charging Protect Setting
		dh_SettingsInfo.setExpected_system_chargeProtection("0");

	}

	//endregion Expected Settings

	//region - Set Package Name

	/**
	* Package Names
	*/
	private void SetPackageName(){
		//BOHA CSDK
		dh_PackageInfo.setName_BOHACSDK("com.galvator.bohacsdk");
		//Get Started
		dh_PackageInfo.setName_BOHAGetStarted("com.galvator.bohagetstarted");
		//BOHA Ops
		dh_PackageInfo.setName_BOHAOps("com.zippyyum.accuops");
		//BOHA Screen
		dh_PackageInfo.setName_BOHAScreen("com.galvator.bohascreen");
		//BOHA Verify
		dh_PackageInfo.setName_BOHAVerify("com.galvator.bohaverifyapplication");
		//Default Screen
		dh_PackageInfo.setName_DefaultScreen("com.galvator.defaultscreen");
		//Enterprise Agent
		dh_PackageInfo.setName_EnterpriseAgent("com.gears42.enterpriseagent.lenovo");
		//ESN
		dh_PackageInfo.setName_ESN("com.galvator.esnregistrationappandroid");
		//Nix Agent
		dh_PackageInfo.setName_NixAgent("com.nix");
		//Print Demo
		dh_PackageInfo.setName_PrintDemo("transact.boha.usb.printer.demo.v3");
		//Print Service
		dh_PackageInfo.setName_PrintService("transact.boha.printer.service");
		//Reset Ops
		dh_PackageInfo.setName_ResetOps("com.galvator.resetops");
		//SureFox
		dh_PackageInfo.setName_SureFox("com.gears42.surefox");
		//SureLock
		dh_PackageInfo.setName_SureLock("com.gears42.surelock");
		//Update Ops
		dh_PackageInfo.setName_UpdateOps("com.galvator.updateops");
		//Utility Panel
		dh_PackageInfo.setName_UtilityPanel("com.galvator.utilitypanel");
		//Google Play Store
		dh_PackageInfo.setName_GooglePlayStore("com.android.vending");
	}

	//endregion

	//region - Set Package Version

	/**
	* Package/App Versions
	*/
	private void SetPackageVersion(){

		PackageManager pm = this.getPackageManager();
		PackageInfo info;

		//BOHA CSDK
		try{

			// A missing package throws NameNotFoundException, and both its fields are then set to
			// "App Not Found". Each package has its own try, so one missing app does not stop the
			// rest.
			info = pm.getPackageInfo(dh_PackageInfo.getName_BOHACSDK(), 0);

			if(info != null){
				dh_PackageInfo.setVersion_BOHACSDK(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_BOHACSDK(), 0).versionName));
				dh_PackageInfo.setBuild_BOHACSDK(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_BOHACSDK(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_BOHACSDK("App Not Found");
			dh_PackageInfo.setBuild_BOHACSDK("App Not Found");
		}

		///BOHA Get Started
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_BOHAGetStarted(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_BOHAGetStarted(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_BOHAGetStarted(), 0).versionName));
				dh_PackageInfo.setBuild_BOHAGetStarted(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_BOHAGetStarted(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_BOHAGetStarted("App Not Found");
			dh_PackageInfo.setBuild_BOHAGetStarted("App Not Found");
		}

		//BOHA Ops
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_BOHAOps(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_BOHAOps(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_BOHAOps(), 0).versionName));
				dh_PackageInfo.setBuild_BOHAOps(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_BOHAOps(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_BOHAOps("App Not Found");
			dh_PackageInfo.setBuild_BOHAOps("App Not Found");
		}

		//BOHA Screen
		try{

			info = pm.getPackageInfo(dh_PackageInfo.getName_BOHAScreen(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_BOHAScreen(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_BOHAScreen(), 0).versionName));
				dh_PackageInfo.setBuild_BOHAScreen(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_BOHAScreen(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_BOHAScreen("App Not Found");
			dh_PackageInfo.setBuild_BOHAScreen("App Not Found");
		}

		//BOHA Verify
		try{

			info = pm.getPackageInfo(dh_PackageInfo.getName_BOHAVerify(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_BOHAVerify(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_BOHAVerify(), 0).versionName));
				dh_PackageInfo.setBuild_BOHAVerify(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_BOHAVerify(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_BOHAVerify("App Not Found");
			dh_PackageInfo.setBuild_BOHAVerify("App Not Found");
		}

		//Default Screen
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_DefaultScreen(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_DefaultScreen(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_DefaultScreen(), 0).versionName));
				dh_PackageInfo.setBuild_DefaultScreen(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_DefaultScreen(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_DefaultScreen("App Not Found");
			dh_PackageInfo.setBuild_DefaultScreen("App Not Found");

		}

		//Enterprise Agent
		try{

			info = pm.getPackageInfo(dh_PackageInfo.getName_EnterpriseAgent(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_EnterpriseAgent(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_EnterpriseAgent(), 0).versionName));
				dh_PackageInfo.setBuild_EnterpriseAgent(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_EnterpriseAgent(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_EnterpriseAgent("App Not Found");
			dh_PackageInfo.setBuild_EnterpriseAgent("App Not Found");
		}

		//ESN
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_ESN(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_ESN(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_ESN(), 0).versionName));
				dh_PackageInfo.setBuild_ESN(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_ESN(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_ESN("App Not Found");
			dh_PackageInfo.setBuild_ESN("App Not Found");
		}

		//Nix Agent
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_NixAgent(), 0);

			if(info != null){
				String nixVersion = pm.getPackageInfo(dh_PackageInfo.getName_NixAgent(), 0).versionName;
				// Splitting on "" gives one string per character, so index 5 is the sixth
				// character. For example, "1234567" becomes "12345.7". Names shorter than six
				// characters are left unchanged.
				String[] nixArray = nixVersion.split("");
				if(nixArray.length >= 6)
					nixArray[5] = ".";
				String nixVersionFix = String.join("",nixArray);
				dh_PackageInfo.setVersion_NixAgent(nixVersionFix);
				dh_PackageInfo.setBuild_NixAgent(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_NixAgent(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_NixAgent("App Not Found");
			dh_PackageInfo.setBuild_NixAgent("App Not Found");
		}

		//Print Demo
		try{

			info = pm.getPackageInfo(dh_PackageInfo.getName_PrintDemo(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_PrintDemo(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_PrintDemo(), 0).versionName));
				dh_PackageInfo.setBuild_PrintDemo(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_PrintDemo(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_PrintDemo("App Not Found");
			dh_PackageInfo.setBuild_PrintDemo("App Not Found");
		}

		//Print Service
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_PrintService(), 0);

			if(info != null){
				// Only the text before the first whitespace is used. For "3.2-15 extra", this is
				// "3.2-15".
				String[] versionInfo = pm.getPackageInfo(dh_PackageInfo.getName_PrintService(), 0).versionName.split("\\s+");
				String printServerVersion = versionInfo[0];

				String buildNumber;

				// A "-" suffix is taken as the build number: "3.2-15" gives version "3.2.0" and
				// build "15". Without a suffix, the build is the package's long version code.
				if(printServerVersion.contains("-")){
					String[] fixVersion = printServerVersion.split("-");
					printServerVersion = fixVersion[0];
					buildNumber = fixVersion[1];
				}else{
					buildNumber = String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_PrintService(), 0).getLongVersionCode());
				}

				String printServerFix = formatPackageVersion(printServerVersion);
				dh_PackageInfo.setVersion_PrintService(printServerFix);
				dh_PackageInfo.setBuild_PrintService(buildNumber);
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_PrintService("App Not Found");
			dh_PackageInfo.setBuild_PrintService("App Not Found");
		}

		//ResetOps
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_ResetOps(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_ResetOps(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_ResetOps(), 0).versionName));
				dh_PackageInfo.setBuild_ResetOps(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_ResetOps(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_ResetOps("App Not Found");
			dh_PackageInfo.setBuild_ResetOps("App Not Found");
		}

		//SureFox
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_SureFox(), 0);

			if(info != null){
				String sureFoxVersion = pm.getPackageInfo(dh_PackageInfo.getName_SureFox(), 0).versionName;
				// Same per-character rewrite as the Nix Agent version: the sixth character is
				// replaced with ".".
				String[] foxArray = sureFoxVersion.split("");
				if(foxArray.length >= 6)
					foxArray[5] = ".";
				String foxVersionFix = String.join("",foxArray);
				dh_PackageInfo.setVersion_SureFox(foxVersionFix);
				dh_PackageInfo.setBuild_SureFox(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_SureFox(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_SureFox("App Not Found");
			dh_PackageInfo.setBuild_SureFox("App Not Found");
		}

		//SureLock
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_SureLock(), 0);
			if(info != null){
				String sureLockVersion = pm.getPackageInfo(dh_PackageInfo.getName_SureLock(), 0).versionName;
				// Same per-character rewrite as the Nix Agent version: the sixth character is
				// replaced with ".".
				String[] lockArray = sureLockVersion.split("");
				if(lockArray.length >= 6)
					lockArray[5] = ".";
				String lockVersionFix = String.join("",lockArray);
				dh_PackageInfo.setVersion_SureLock(lockVersionFix);
				dh_PackageInfo.setBuild_SureLock(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_SureLock(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_SureLock("App Not Found");
			dh_PackageInfo.setBuild_SureLock("App Not Found");
		}

		//UpdateOps
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_UpdateOps(), 0);

			if(info != null){
				dh_PackageInfo.setVersion_UpdateOps(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_UpdateOps(), 0).versionName));
				dh_PackageInfo.setBuild_UpdateOps(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_UpdateOps(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_UpdateOps("App Not Found");
			dh_PackageInfo.setBuild_UpdateOps("App Not Found");
		}

		//Utility Panel
		try{
			info = pm.getPackageInfo(dh_PackageInfo.getName_UtilityPanel(), 0);
			if(info != null){
				dh_PackageInfo.setVersion_UtilityPanel(formatPackageVersion(pm.getPackageInfo(dh_PackageInfo.getName_UtilityPanel(), 0).versionName));
				dh_PackageInfo.setBuild_UtilityPanel(String.valueOf(pm.getPackageInfo(dh_PackageInfo.getName_UtilityPanel(), 0).getLongVersionCode()));
			}

		}catch (PackageManager.NameNotFoundException e){
			dh_PackageInfo.setVersion_UtilityPanel("App Not Found");
			dh_PackageInfo.setBuild_UtilityPanel("App Not Found");
		}

	}

	//endregion

	//region - Set Expected Package Versions

	/**
	* Expected Package Versions
	*/
	private void SetExpectedPackageVersions(){
		String modelString = Build.MODEL;
		final boolean isHighlander = modelString.contains("TB-X6C6NBL"); // TB-X6C6NBL
		final boolean isSpartacus = modelString.contains("TB-X6C6L"); // TB-X6C6L
		final boolean isX6L = modelString.contains("TB330XU"); //TB330XU
		final boolean isX6F = modelString.contains("TB330FU"); //TB330FU

		// Only these model groups start a WebScraper, each with its own address. Any other model
		// starts none.
		if (isHighlander || isSpartacus) { //X6C Models

			//Connect to Web Scraper
			String[] devArray = new String[1];

			devArray[0] = "https://binary.builds.example/BOHA/Builds/BOHA_Tools/";

			// execute is given a one-element array holding the listing address for this model
			// group.
			new WebScraper(dh_PackageInfo).execute(devArray);

		} else if (isX6L || isX6F) { //X6L Models

			//Connect to Web Scraper
			String[] devArray = new String[1];

			devArray[0] = "https://binary.builds.example/BOHA/Builds/BOHA_Tools/K11_Apps";

			new WebScraper(dh_PackageInfo).execute(devArray);

		}
	}

	//endregion

	//region - Format Version

	/**
	 * Format versions
	 */
	private String formatPackageVersion(String version){
		// Pads the version to three dot-separated parts: "5" becomes "5.0.0", "5.1" becomes
		// "5.1.0", and "5.1.2" or longer is returned as is.
		String[] versionArray = version.split("\\.");

		if(versionArray.length == 1){
			return version + ".0.0";
		}
		if(versionArray.length == 2){
			return version + ".0";
		}else{
			return version;
		}
	}

	//endregion

	//region - Get Kernel Version

	/**
	* Kernel Version
	*/
	public static String SetKernelVersion(){
		try {

			Process process = Runtime.getRuntime().exec("uname -a");
			int exitValue = process.waitFor();

			BufferedReader in;

			if (exitValue == 0){
				in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			} else {
				in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			}

			String result = in.readLine();
			Log.i("Kernel Version", result);
			//Place string into data holder
			DataHolder_DeviceInfo.getInstance().setKernelVersion(result);
			in.close();
			return result;
		}catch(Exception e){
			// On any failure the data holder is not updated, and the error text is only returned.
			return "ERROR: " + e.getMessage();
		}

	}

	//endregion

	//region - Get System Property

	/**
	* @return value of the given system property read with getprop
	*/
	private String getPropInfo(String value){
		String line;
		StringBuilder output = new StringBuilder();
		try {
			// All output lines are joined with no separator. An I/O failure only logs and returns
			// what was collected, which may be empty.
			Process process = Runtime.getRuntime().exec("getprop " + value);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				while ((line = reader.readLine()) != null) {
					output.append(line);
				}
			} finally {
				reader.close();
				process.destroy();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return output.toString();
	}

	//endregion

	//region - Get Settings for Global

	/**
	 * Use this to make this code reusable and work with all Global Settings variables
	 * @param settingName * The name of the setting, used in the error text
	 * @param settingField * The settings key to read
	 * @return * The data associated with the setting
	 */
	private String getGlobalSettingString(String settingName, String settingField) {

		String setting = Settings.Global.getString(getContentResolver(), settingField);
		if(setting != null) {
			return setting;

		}else{
			// A missing setting becomes readable text rather than null.
			return "Unable to get " + settingName;
		}
	}

	//endregion

	//region - Get ESN Number from TEMS

	/**
	 * Get esn number from the TEMS device grid, falling back to the local file
	 */
	public void GetESNFromTEMS(DeviceGrid deviceGrid){

		String esnNumber = "Not Available";

		// The ESN from the grid is used only when both ExtraDeviceInfo and its first entry's value
		// are non-null. It is also saved to shared preferences.
		if(deviceGrid.rows[0].ExtraDeviceInfo != null && deviceGrid.rows[0].ExtraDeviceInfo[0]._value != null){
			esnNumber = deviceGrid.rows[0].ExtraDeviceInfo[0]._value;
			dh_DeviceInfo.setEsn(esnNumber);
			saveData(esnNumber);
		}else{
			// Fallback: the local file's contents are used when it yields text. Otherwise the ESN
			// stays "Not Available".
			String fileEsn = readESNFile();

			if(!fileEsn.isEmpty()){
				esnNumber = fileEsn;
				dh_DeviceInfo.setEsn(esnNumber);
			}else{
				dh_DeviceInfo.setEsn(esnNumber);
			}

		}

	}

	/**
	 * Read ESN number from Text File
	 */
	public static String readESNFile() {

		File path = new File("/storage/emulated/0/DeviceInfo/esnNumber.txt");

		StringBuilder text = new StringBuilder();

		// Lines are joined without separators, and a read failure only logs. A missing file
		// therefore gives an empty string.
		try (BufferedReader br = new BufferedReader(new FileReader(path))) {
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
			}

		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return text.toString();

	}

	//endregion

	//region - Ping Test Google

	public void pingGoogle() {
		final String host = Helpers.pingHost(this);
		Thread pingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends 30 packets, so this thread blocks for as long as ping runs. That is
					// why the work is kept off the main thread.
					Process process = Runtime.getRuntime().exec("/system/bin/ping -c 30 " + host);
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					StringBuilder fullPingResults = new StringBuilder();
					StringBuilder pingStatistics = new StringBuilder();
					boolean finished = false;

					String line;
					while ((line = reader.readLine()) != null) {
						fullPingResults.append(line).append("\n");
						// The line starting with "---" and every line after it form the statistics
						// block. These lines are kept separately from the full output.
						if (line.startsWith("---")) {
							finished = true;
						}
						if (finished) {
							pingStatistics.append(line).append("\n");
						}
					}
					reader.close();
					process.destroy();

					// Store the results on the main thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Save the full and the statistics-only ping test results
							dh_TestResults.setAutomated_PingTestFullResults(fullPingResults.toString());
							dh_TestResults.setAutomated_PingTestModifiedResults(pingStatistics.toString());
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		pingThread.start();
	}

	//endregion

	//region - Save Data to Shared Preferences

	public void saveData(String esn) {
		// The key "esnNumber" is stored in the private file "shared preferences". apply writes it
		// asynchronously.
		SharedPreferences sharedPreferences = this.getSharedPreferences("shared preferences", MODE_PRIVATE);
		@SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("esnNumber", esn);

		editor.apply();
	}

	//endregion

	//region - Check if Nix is Connected first then Get ESN from TEMS

	public void NixConnected() throws JSONException {

		String sN = csdkManager.getDeviceInfo(2);

		temsService.CallGetDeviceGridAPI(sN, new TEMSService.VolleyResponseListener() {

			@Override
			public void OnResponse(DeviceGrid object) {
				// Only the first row of the grid is examined. The ESN is taken only when that row
				// is "Online", but the grid is stored whatever the status, or with no rows at all.
				boolean hasRows = object.rows != null && object.rows.length > 0;
				if(hasRows && object.rows[0].ConnectionStatus.equals("Online")){
					//Get ESN
					GetESNFromTEMS(object);
				}else if(hasRows && object.rows[0].ConnectionStatus.equals("Offline")){
					//Nix is not connected
				}
				setDeviceGrid(object);

			}

			@Override
			public void OnError(String error) {

			}

		});
	}

		/**
		 * Device Grid
		 */
	public void setDeviceGrid(DeviceGrid object) {
		// Stored for later use. It stays null until the first successful grid response.
		this.deviceGrid = object;
	}
	//endregion

	//region - Get Google Play Status

	@SuppressLint("QueryPermissionsNeeded")
	private void checkGooglePlayStoreDisabled() {
		PackageManager pm = getPackageManager();
		// MATCH_DISABLED_COMPONENTS also lists disabled apps, which the loop below needs to see.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS);

		StringBuilder disabledApps = new StringBuilder();
		boolean googlePlayStoreDisabled = false;

		for (ApplicationInfo packageInfo : packages) {
			if (!packageInfo.enabled) {
				// Only the Play Store decides the status. Other disabled apps are collected by
				// label, but that list is not stored.
				if(packageInfo.packageName.equals("com.android.vending")){ //Google Play Store

					googlePlayStoreDisabled = true;

				}else{
					disabledApps.append(packageInfo.loadLabel(pm)).append("\n");
				}
			}
		}

		if (googlePlayStoreDisabled) {
			dh_SettingsInfo.setGooglePlayStatus("Disabled");
		} else {
			dh_SettingsInfo.setGooglePlayStatus("Enabled");
		}

	}

	//endregion

}
