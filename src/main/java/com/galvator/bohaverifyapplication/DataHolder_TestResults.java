/*
 * Holds one run's device test results in memory so that screens can write them and later read them
 * back, most as plain strings. A shared copy comes from getInstance, and any code using that copy
 * sees the same fields, so the values set on one screen remain readable on another. The charge
 * protection result is the only field stored as a boolean; both of its getters turn it into "Pass"
 * or "Fail" text. Each expected-release field starts from a preset string, while every other field
 * stays null until its setter runs.
 */
package com.galvator.bohaverifyapplication;

import java.util.List;

public class DataHolder_TestResults {
    /**
     * The shared copy returned by getInstance; it is static, so it lasts as long as the class
     * stays loaded and is not tied to any one screen.
     */
    private static DataHolder_TestResults instance;
    /**
     * A boolean, so it starts false, and the charge protection getters report "Fail" until a
     * caller sets it to true.
     */
    private boolean system_chargeProtection_Pass;
    /**
     * Read through the getLatest getters below, which use shorter names than these fields; the
     * default strings further down are kept in separate fields.
     */
    private String latestVersion_BOHAOps, latestBuild_BOHAOps, latestVersion_PrintService, latestBuild_PrintService;
    /**
     * Manual check results, kept as the caller supplied them; this class does not check or parse
     * their text.
     */
    private String manual_Brightness, manual_Volume, manual_ColorsRed, manual_ColorsGreen, manual_ColorsBlue;
    /**
     * Automated check results, each null until its own setter is called.
     */
    private String automated_Ethernet, automated_WiFi, automated_Bluetooth, automated_Packages, automated_Settings, automated_PingTest;
    /**
     * Two separate strings for the ping test; nothing in this class derives one from the other or
     * from automated_PingTest.
     */
    private String automated_PingTestFullResults, automated_PingTestModifiedResults;
    /**
     * Setting values kept as strings, so a caller can store whatever text it read, including an
     * empty string.
     */
    private String secure_GoogleAssistant, secure_MagicWindow,
            system_DisallowMultiWindow ,system_DisableApplicationManage,
            system_DisallowLockScreenMode_v3,
            system_OTACheckStatus,
            system_OTADownloadStatus,
            system_OTAOvernightStatus,
            system_ScreenTimeout,
            system_UserRotation;
    /**
     * Further setting values, held the same way as the group above, with one getter and one setter
     * per field.
     */
    private String global_AutoTime,
            global_AutoTimeZone,
            global_DataRoaming,global_DataServiceEnabled,
            global_EnableNonResizableMultiWindow,
            global_MobileData, global_MobileDataAlwaysOn;
    private String csdkEnable, disableRandomMAC, googlePlay;
    /**
     * Each version field here has a build field below with the same suffix, for example
     * version_SureLock and build_SureLock, and the two are set and read on their own.
     */
    private String version_BOHACSDK, version_BOHAGetStarted, version_BOHAOps, version_BOHAScreen, version_BOHAVerify,
            version_DefaultScreen, version_EnterpriseAgent, version_ESN, version_NixAgent, version_PrintDemo, version_PrintService,
            version_ResetOps, version_SureFox, version_SureLock, version_UpdateOps, version_UtilityPanel;
    private String build_BOHACSDK, build_BOHAGetStarted, build_BOHAOps, build_BOHAScreen, build_BOHAVerify,
            build_DefaultScreen, build_EnterpriseAgent, build_ESN, build_NixAgent, build_PrintDemo, build_PrintService,
            build_ResetOps, build_SureFox, build_SureLock, build_UpdateOps, build_UtilityPanel;

    /**
     * Summary strings kept apart from the per-item fields; this class does not compute them from
     * those fields.
     */
    private String packagesOverall, settingsOverall;
    /**
     * Package-private with no modifier, so classes in this package can read or replace it directly
     * as well as through the getter and setter.
     */
    List<com.galvator.bohaverifyapplication.List_TestResults> listTestResultsList;

    /**
     * Public, so callers can also build separate holders; values put on such a holder do not show
     * up through getInstance.
     */
    public DataHolder_TestResults() {}

    /**
     * Turns the stored boolean into text through asPassFail, so callers never see a raw true or
     * false.
     */
    public String getSystem_chargeProtection_Pass() {
        return asPassFail(system_chargeProtection_Pass);
    }

    /**
     * Takes a boolean, while both matching getters return a String; a stored true reads back as
     * "Pass".
     */
    public void setSystem_chargeProtection_Pass(boolean system_chargeProtection_Pass) {
        this.system_chargeProtection_Pass = system_chargeProtection_Pass;
    }

    /**
     * Gives exactly the same result as getSystem_chargeProtection_Pass, since both pass the one
     * boolean field to asPassFail.
     */
    public String getSystem_ChargeProtection() {
            return asPassFail(system_chargeProtection_Pass);
    }

    /**
     * Returns latestVersion_BOHAOps; the getter name drops the word Version that the field
     * carries.
     */
    public String getLatest_BOHAOps() {
        return latestVersion_BOHAOps;
    }

    public String getLatestBuild_BOHAOps() {
        return latestBuild_BOHAOps;
    }

    /**
     * Returns latestVersion_PrintService, named the same way as getLatest_BOHAOps.
     */
    public String getLatest_PrintService() {
        return latestVersion_PrintService;
    }

    public String getLatestBuild_PrintService() {
        return latestBuild_PrintService;
    }

    /**
     * Returns the preset string unless a setter or a direct write to the public field has replaced
     * it.
     */
    public String getDefaultVersion_BOHAOps() { return defaultVersion_BOHAOps; }

    public void setDefaultVersion_BOHAOps(String defaultVersion_BOHAOps) { this.defaultVersion_BOHAOps = defaultVersion_BOHAOps; }

    public String getDefaultVersion_PrintService() { return defaultVersion_PrintService; }

    /**
     * Spelled setDefaultVersionPrintService, without the underscore the other setters use, so
     * callers must use this exact name.
     */
    public void setDefaultVersionPrintService(String defaultVersion_PrintService) { this.defaultVersion_PrintService = defaultVersion_PrintService; }

    public String getDefaultBuild_BOHAOps() { return defaultBuild_BOHAOps; }

    public void setDefaultBuild_BOHAOps(String defaultBuild_BOHAOps) { this.defaultBuild_BOHAOps = defaultBuild_BOHAOps; }

    public String getDefaultBuild_PrintService() { return defaultBuild_PrintService;}

    public void setDefaultBuild_PrintService(String defaultBuild_PrintService) { this.defaultBuild_PrintService = defaultBuild_PrintService; }

    /**
     * Public fields with initial values, so every new holder, including the shared one, starts
     * with these four strings; they can be replaced through the setters above or by writing the
     * fields directly.
     */
    public String defaultVersion_BOHAOps = "6.30.1";
    public String defaultBuild_BOHAOps = "959";
    public String defaultVersion_PrintService = "5.1.53S";
    public String defaultBuild_PrintService = "24062602";

    /**
     * Builds the holder on the first call and returns that same object on every later call, so all
     * callers share one set of results.
     */
    public static DataHolder_TestResults getInstance() {
        if(instance == null) {
            instance = new DataHolder_TestResults();
        }
        return instance;
    }

    /**
     * Maps true to "Pass" and false to "Fail"; for example, after
     * setSystem_chargeProtection_Pass(true), both charge protection getters return "Pass".
     */
    private static String asPassFail(boolean value) {
        return value? "Pass" : "Fail";
    }

    /**
     * Returns null until setManual_Brightness has been called.
     */
    public String getManual_Brightness() {
        return manual_Brightness;
    }

    public void setManual_Brightness(String manual_Brightness) {
        this.manual_Brightness = manual_Brightness;
    }

    public String getManual_Volume() {
        return manual_Volume;
    }

    public void setManual_Volume(String manual_Volume) {
        this.manual_Volume = manual_Volume;
    }

    /**
     * The red, green and blue results are three independent fields, so setting one leaves the
     * other two unchanged.
     */
    public String getManual_ColorsRed() {
        return manual_ColorsRed;
    }

    public void setManual_ColorsRed(String manual_ColorsRed) {
        this.manual_ColorsRed = manual_ColorsRed;
    }

    public String getManual_ColorsGreen() {
        return manual_ColorsGreen;
    }

    public void setManual_ColorsGreen(String manual_ColorsGreen) {
        this.manual_ColorsGreen = manual_ColorsGreen;
    }

    public String getManual_ColorsBlue() {
        return manual_ColorsBlue;
    }

    public void setManual_ColorsBlue(String manual_ColorsBlue) {
        this.manual_ColorsBlue = manual_ColorsBlue;
    }

    /**
     * The automated results below are plain stored strings; each getter returns whatever its
     * setter last stored, or null.
     */
    public String getAutomated_Ethernet() {
        return automated_Ethernet;
    }

    public void setAutomated_Ethernet(String automated_Ethernet) {
        this.automated_Ethernet = automated_Ethernet;
    }

    public String getAutomated_WiFi() {
        return automated_WiFi;
    }

    public void setAutomated_WiFi(String automated_WiFi) {
        this.automated_WiFi = automated_WiFi;
    }

    public String getAutomated_Bluetooth() {
        return automated_Bluetooth;
    }

    public void setAutomated_Bluetooth(String automated_Bluetooth) {
        this.automated_Bluetooth = automated_Bluetooth;
    }

    public String getAutomated_Packages() {
        return automated_Packages;
    }

    public void setAutomated_Packages(String automated_Packages) {
        this.automated_Packages = automated_Packages;
    }

    public String getAutomated_Settings() {
        return automated_Settings;
    }

    public void setAutomated_Settings(String automated_Settings) {
        this.automated_Settings = automated_Settings;
    }

    /**
     * Holds the single ping test value, apart from the full and modified ping result strings that
     * follow.
     */
    public String getAutomated_PingTest() {
        return automated_PingTest;
    }

    public void setAutomated_PingTest(String automated_PingTest) {
        this.automated_PingTest = automated_PingTest;
    }

    /**
     * Returns the full ping text exactly as it was stored; no trimming or other change happens
     * here.
     */
    public String getAutomated_PingTestFullResults() {
        return automated_PingTestFullResults;
    }

    public void setAutomated_PingTestFullResults(String automated_PingTestFullResults) {
        this.automated_PingTestFullResults = automated_PingTestFullResults;
    }

    /**
     * Returns the modified ping text as stored; it is kept separate from the full text, and
     * setting one does not update the other.
     */
    public String getAutomated_PingTestModifiedResults() {
        return automated_PingTestModifiedResults;
    }

    public void setAutomated_PingTestModifiedResults(String automated_PingTestModifiedResults) {
        this.automated_PingTestModifiedResults = automated_PingTestModifiedResults;
    }

    /**
     * The secure, system and global setting getters that follow all return the stored string
     * unchanged, or null if it was never set.
     */
    public String getSecure_GoogleAssistant() {
        return secure_GoogleAssistant;
    }

    public void setSecure_GoogleAssistant(String secure_GoogleAssistant) {
        this.secure_GoogleAssistant = secure_GoogleAssistant;
    }

    public String getSecure_MagicWindow() {
        return secure_MagicWindow;
    }

    public void setSecure_MagicWindow(String secure_MagicWindow) {
        this.secure_MagicWindow = secure_MagicWindow;
    }

    public String getSystem_DisallowMultiWindow() {
        return system_DisallowMultiWindow;
    }

    public void setSystem_DisallowMultiWindow(String system_DisallowMultiWindow) {
        this.system_DisallowMultiWindow = system_DisallowMultiWindow;
    }

    public String getSystem_DisableApplicationManage() {
        return system_DisableApplicationManage;
    }

    public void setSystem_DisableApplicationManage(String system_DisableApplicationManage) {
        this.system_DisableApplicationManage = system_DisableApplicationManage;
    }

    public String getSystem_DisallowLockScreenMode_v3() {
        return system_DisallowLockScreenMode_v3;
    }

    public void setSystem_DisallowLockScreenMode_v3(String system_DisallowLockScreenMode_v3) {
        this.system_DisallowLockScreenMode_v3 = system_DisallowLockScreenMode_v3;
    }

    /**
     * The three OTA status fields are stored separately, so each one needs its own setter call.
     */
    public String getSystem_OTACheckStatus() {
        return system_OTACheckStatus;
    }

    public void setSystem_OTACheckStatus(String system_OTACheckStatus) {
        this.system_OTACheckStatus = system_OTACheckStatus;
    }

    public String getSystem_OTADownloadStatus() {
        return system_OTADownloadStatus;
    }

    public void setSystem_OTADownloadStatus(String system_OTADownloadStatus) {
        this.system_OTADownloadStatus = system_OTADownloadStatus;
    }

    public String getSystem_OTAOvernightStatus() {
        return system_OTAOvernightStatus;
    }

    public void setSystem_OTAOvernightStatus(String system_OTAOvernightStatus) {
        this.system_OTAOvernightStatus = system_OTAOvernightStatus;
    }

    public String getSystem_ScreenTimeout() {
        return system_ScreenTimeout;
    }

    public void setSystem_ScreenTimeout(String system_ScreenTimeout) {
        this.system_ScreenTimeout = system_ScreenTimeout;
    }

    public String getSystem_UserRotation() {
        return system_UserRotation;
    }

    public void setSystem_UserRotation(String system_UserRotation) {
        this.system_UserRotation = system_UserRotation;
    }

    /**
     * The global setting values start here; like the others, they are kept as strings, not
     * booleans.
     */
    public String getGlobal_AutoTime() {
        return global_AutoTime;
    }

    public void setGlobal_AutoTime(String global_AutoTime) {
        this.global_AutoTime = global_AutoTime;
    }

    public String getGlobal_AutoTimeZone() {
        return global_AutoTimeZone;
    }

    public void setGlobal_AutoTimeZone(String global_AutoTimeZone) {
        this.global_AutoTimeZone = global_AutoTimeZone;
    }

    public String getGlobal_DataRoaming() {
        return global_DataRoaming;
    }

    public void setGlobal_DataRoaming(String global_DataRoaming) {
        this.global_DataRoaming = global_DataRoaming;
    }

    public String getGlobal_DataServiceEnabled() {
        return global_DataServiceEnabled;
    }

    public void setGlobal_DataServiceEnabled(String global_DataServiceEnabled) {
        this.global_DataServiceEnabled = global_DataServiceEnabled;
    }

    public String getGlobal_EnableNonResizableMultiWindow() {
        return global_EnableNonResizableMultiWindow;
    }

    public void setGlobal_EnableNonResizableMultiWindow(String global_EnableNonResizableMultiWindow) {
        this.global_EnableNonResizableMultiWindow = global_EnableNonResizableMultiWindow;
    }

    public String getGlobal_MobileData() {
        return global_MobileData;
    }

    public void setGlobal_MobileData(String global_MobileData) {
        this.global_MobileData = global_MobileData;
    }

    public String getGlobal_MobileDataAlwaysOn() {
        return global_MobileDataAlwaysOn;
    }

    public void setGlobal_MobileDataAlwaysOn(String global_MobileDataAlwaysOn) {
        this.global_MobileDataAlwaysOn = global_MobileDataAlwaysOn;
    }

    /**
     * Returns the stored string as is; this class does not read any real setting to produce it.
     */
    public String getCsdkEnable() {
        return csdkEnable;
    }

    public void setCsdkEnable(String csdkEnable) {
        this.csdkEnable = csdkEnable;
    }

    public String getDisableRandomMAC() {
        return disableRandomMAC;
    }

    public void setDisableRandomMAC(String disableRandomMAC) {
        this.disableRandomMAC = disableRandomMAC;
    }

    public String getGooglePlay() {
        return googlePlay;
    }

    public void setGooglePlay(String googlePlay) {
        this.googlePlay = googlePlay;
    }

    /**
     * The version getters and setters start here; each works on one field only and does not touch
     * the matching build field.
     */
    public String getVersion_BOHACSDK() {
        return version_BOHACSDK;
    }

    public void setVersion_BOHACSDK(String version_BOHACSDK) {
        this.version_BOHACSDK = version_BOHACSDK;
    }

    public String getVersion_BOHAGetStarted() {
        return version_BOHAGetStarted;
    }

    public void setVersion_BOHAGetStarted(String version_BOHAGetStarted) {
        this.version_BOHAGetStarted = version_BOHAGetStarted;
    }

    public String getVersion_BOHAOps() {
        return version_BOHAOps;
    }

    public void setVersion_BOHAOps(String version_BOHAOps) {
        this.version_BOHAOps = version_BOHAOps;
    }

    public String getVersion_BOHAScreen() {
        return version_BOHAScreen;
    }

    public void setVersion_BOHAScreen(String version_BOHAScreen) {
        this.version_BOHAScreen = version_BOHAScreen;
    }

    public String getVersion_BOHAVerify() {
        return version_BOHAVerify;
    }

    public void setVersion_BOHAVerify(String version_BOHAVerify) {
        this.version_BOHAVerify = version_BOHAVerify;
    }

    public String getVersion_DefaultScreen() {
        return version_DefaultScreen;
    }

    public void setVersion_DefaultScreen(String version_DefaultScreen) {
        this.version_DefaultScreen = version_DefaultScreen;
    }

    public String getVersion_EnterpriseAgent() {
        return version_EnterpriseAgent;
    }

    public void setVersion_EnterpriseAgent(String version_EnterpriseAgent) {
        this.version_EnterpriseAgent = version_EnterpriseAgent;
    }

    public String getVersion_ESN() {
        return version_ESN;
    }

    public void setVersion_ESN(String version_ESN) {
        this.version_ESN = version_ESN;
    }

    public String getVersion_NixAgent() {
        return version_NixAgent;
    }

    public void setVersion_NixAgent(String version_NixAgent) {
        this.version_NixAgent = version_NixAgent;
    }

    public String getVersion_PrintDemo() {
        return version_PrintDemo;
    }

    public void setVersion_PrintDemo(String version_PrintDemo) {
        this.version_PrintDemo = version_PrintDemo;
    }

    public String getVersion_PrintService() {
        return version_PrintService;
    }

    public void setVersion_PrintService(String version_PrintService) {
        this.version_PrintService = version_PrintService;
    }

    public String getVersion_ResetOps() {
        return version_ResetOps;
    }

    public void setVersion_ResetOps(String version_ResetOps) {
        this.version_ResetOps = version_ResetOps;
    }

    public String getVersion_SureFox() {
        return version_SureFox;
    }

    public void setVersion_SureFox(String version_SureFox) {
        this.version_SureFox = version_SureFox;
    }

    public String getVersion_SureLock() {
        return version_SureLock;
    }

    public void setVersion_SureLock(String version_SureLock) {
        this.version_SureLock = version_SureLock;
    }

    public String getVersion_UpdateOps() {
        return version_UpdateOps;
    }

    public void setVersion_UpdateOps(String version_UpdateOps) {
        this.version_UpdateOps = version_UpdateOps;
    }

    public String getVersion_UtilityPanel() {
        return version_UtilityPanel;
    }

    public void setVersion_UtilityPanel(String version_UtilityPanel) {
        this.version_UtilityPanel = version_UtilityPanel;
    }

    /**
     * Returns the same list object that was last passed to setListTestResultsList, or null if none
     * was passed.
     */
    public List<List_TestResults> getListTestResultsList() {
        return listTestResultsList;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes the caller makes
     * to that list show up through the getter.
     */
    public void setListTestResultsList(List<List_TestResults> listTestResultsList) {
        this.listTestResultsList = listTestResultsList;
    }

    /**
     * Returns the packages summary exactly as it was stored; the per-package fields do not change
     * it.
     */
    public String getPackagesOverall() {
        return packagesOverall;
    }

    public void setPackagesOverall(String packagesOverall) {
        this.packagesOverall = packagesOverall;
    }

    public String getSettingsOverall() {
        return settingsOverall;
    }

    public void setSettingsOverall(String settingsOverall) {
        this.settingsOverall = settingsOverall;
    }

    /**
     * The build getters and setters start here, each paired by suffix with a version field above
     * but updated on its own.
     */
    public String getBuild_BOHACSDK() {
        return build_BOHACSDK;
    }

    public void setBuild_BOHACSDK(String build_BOHACSDK) {
        this.build_BOHACSDK = build_BOHACSDK;
    }

    public String getBuild_BOHAGetStarted() {
        return build_BOHAGetStarted;
    }

    public void setBuild_BOHAGetStarted(String build_BOHAGetStarted) {
        this.build_BOHAGetStarted = build_BOHAGetStarted;
    }

    public String getBuild_BOHAOps() {
        return build_BOHAOps;
    }

    public void setBuild_BOHAOps(String build_BOHAOps) {
        this.build_BOHAOps = build_BOHAOps;
    }

    public String getBuild_BOHAScreen() {
        return build_BOHAScreen;
    }

    public void setBuild_BOHAScreen(String build_BOHAScreen) {
        this.build_BOHAScreen = build_BOHAScreen;
    }

    public String getBuild_BOHAVerify() {
        return build_BOHAVerify;
    }

    public void setBuild_BOHAVerify(String build_BOHAVerify) {
        this.build_BOHAVerify = build_BOHAVerify;
    }

    public String getBuild_DefaultScreen() {
        return build_DefaultScreen;
    }

    public void setBuild_DefaultScreen(String build_DefaultScreen) {
        this.build_DefaultScreen = build_DefaultScreen;
    }

    public String getBuild_EnterpriseAgent() {
        return build_EnterpriseAgent;
    }

    public void setBuild_EnterpriseAgent(String build_EnterpriseAgent) {
        this.build_EnterpriseAgent = build_EnterpriseAgent;
    }

    public String getBuild_ESN() {
        return build_ESN;
    }

    public void setBuild_ESN(String build_ESN) {
        this.build_ESN = build_ESN;
    }

    public String getBuild_NixAgent() {
        return build_NixAgent;
    }

    public void setBuild_NixAgent(String build_NixAgent) {
        this.build_NixAgent = build_NixAgent;
    }

    public String getBuild_PrintDemo() {
        return build_PrintDemo;
    }

    public void setBuild_PrintDemo(String build_PrintDemo) {
        this.build_PrintDemo = build_PrintDemo;
    }

    public String getBuild_PrintService() {
        return build_PrintService;
    }

    public void setBuild_PrintService(String build_PrintService) {
        this.build_PrintService = build_PrintService;
    }

    public String getBuild_ResetOps() {
        return build_ResetOps;
    }

    public void setBuild_ResetOps(String build_ResetOps) {
        this.build_ResetOps = build_ResetOps;
    }

    public String getBuild_SureFox() {
        return build_SureFox;
    }

    public void setBuild_SureFox(String build_SureFox) {
        this.build_SureFox = build_SureFox;
    }

    public String getBuild_SureLock() {
        return build_SureLock;
    }

    public void setBuild_SureLock(String build_SureLock) {
        this.build_SureLock = build_SureLock;
    }

    public String getBuild_UpdateOps() {
        return build_UpdateOps;
    }

    public void setBuild_UpdateOps(String build_UpdateOps) {
        this.build_UpdateOps = build_UpdateOps;
    }

    public String getBuild_UtilityPanel() {
        return build_UtilityPanel;
    }

    /**
     * The last setter; like all the others, it only stores the value, with no check or null
     * handling.
     */
    public void setBuild_UtilityPanel(String build_UtilityPanel) {
        this.build_UtilityPanel = build_UtilityPanel;
    }
}
