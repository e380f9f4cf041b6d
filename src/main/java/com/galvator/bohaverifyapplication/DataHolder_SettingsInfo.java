/*
 * Holds, in one shared object, a pair of String values for each of twenty settings: a current
 * value under the plain name and a partner under the same name with an expected_ prefix. Callers
 * reach the object through getInstance, which builds it on the first call and returns that same
 * object afterwards, so every writer and reader works on the same fields. Each field has one plain
 * getter and one plain setter. Nothing here compares, converts or checks the values, so any check
 * of a current value against its expected partner happens in the callers. Every field starts as
 * null and keeps the last value set, including null, until it is set again.
 */
package com.galvator.bohaverifyapplication;

/**
 * Mutable holder whose values last as long as the static instance does; with no constructor
 * declared, Java supplies a public no-argument one, so new copies are possible but are separate
 * from the one getInstance returns.
 */
public class DataHolder_SettingsInfo{

    /**
     * Each declaration line pairs a value with its expected_ partner; the link between them exists
     * only through naming, so a new setting needs both fields plus four accessors written the same
     * way.
     */
    private String getprop_DisableRandomMAC,expected_getprop_DisableRandomMAC;
    private String global_AutoTime,expected_global_AutoTime;
    private String global_AutoTimeZone,expected_global_AutoTimeZone;
    private String global_DataRoaming,expected_global_DataRoaming;
    private String global_DataServiceEnabled,expected_global_DataServiceEnabled;
    /**
     * Same pair pattern as the lines around it; the space after the comma has no effect.
     */
    private String global_EnableNonResizableMultiWindow, expected_global_EnableNonResizableMultiWindow;
    private String global_MobileData,expected_global_MobileData;
    private String global_MobileDataAlwaysOn,expected_global_MobileDataAlwaysOn;
    /**
     * The secure_ prefix, like getprop_, global_ and system_, is part of the name only; no code
     * here groups or treats the prefixes differently.
     */
    private String secure_GoogleAssistant,expected_secure_GoogleAssistant;
    private String secure_MagicWindow,expected_secure_MagicWindow;
    private String system_DisallowMultiWindow,expected_system_DisallowMultiWindow;
    private String system_DisableApplicationManage, expected_system_DisableApplicationManage;
    private String system_OTACheckStatus,expected_system_OTACheckStatus;
    private String system_OTADownloadStatus,expected_system_OTADownloadStatus;
    private String system_OTAOvernightStatus,expected_system_OTAOvernightStatus;
    private String system_ScreenTimeout,expected_system_ScreenTimeout;
    private String system_UserRotation,expected_system_UserRotation;
    /**
     * googlePlayStatus and csdkStatus have no prefix, unlike the pairs above, but their accessors
     * follow the same getX and getExpected_X pattern.
     */
    private String googlePlayStatus,expected_googlePlayStatus;
    private String csdkStatus,expected_csdkStatus;
    private String system_chargeProtection,expected_system_chargeProtection;

    /**
     * Static and shared by all callers; it stays null until the first getInstance call and nothing
     * in this class resets it, so stored values persist for as long as the class stays loaded.
     */
    private static DataHolder_SettingsInfo instance = null;

    /**
     * Lazy creation: the first call finds null and constructs the object, and later calls skip the
     * branch and return it. For example, if one caller sets global_AutoTime to "1", a later
     * getInstance().getGlobal_AutoTime() from elsewhere returns "1".
     */
    public static DataHolder_SettingsInfo getInstance(){
        if(instance == null){
            instance = new DataHolder_SettingsInfo();
        }
        return instance;
    }

    /**
     * Each getter returns the stored reference as it is; a value never set comes back as null, so
     * a caller comparing it with its expected partner must allow for null on either side.
     */
    public String getGetprop_DisableRandomMAC() {
        return getprop_DisableRandomMAC;
    }

    /**
     * Each setter stores its argument unchanged, without trimming or checking; null clears the
     * value, and a later call simply overwrites an earlier one.
     */
    public void setGetprop_DisableRandomMAC(String getprop_DisableRandomMAC) {
        this.getprop_DisableRandomMAC = getprop_DisableRandomMAC;
    }

    /**
     * Expected getters read only the partner field, which is independent of the plain one, so
     * setting either value leaves the other untouched.
     */
    public String getExpected_getprop_DisableRandomMAC() {
        return expected_getprop_DisableRandomMAC;
    }

    /**
     * Expected values are set the same way as current ones; nothing here stops them being set in
     * either order or left unset.
     */
    public void setExpected_getprop_DisableRandomMAC(String expected_getprop_DisableRandomMAC) {
        this.expected_getprop_DisableRandomMAC = expected_getprop_DisableRandomMAC;
    }

    public String getGlobal_AutoTime() {
        return global_AutoTime;
    }

    public void setGlobal_AutoTime(String global_AutoTime) {
        this.global_AutoTime = global_AutoTime;
    }

    public String getExpected_global_AutoTime() {
        return expected_global_AutoTime;
    }

    public void setExpected_global_AutoTime(String expected_global_AutoTime) {
        this.expected_global_AutoTime = expected_global_AutoTime;
    }

    public String getGlobal_AutoTimeZone() {
        return global_AutoTimeZone;
    }

    public void setGlobal_AutoTimeZone(String global_AutoTimeZone) {
        this.global_AutoTimeZone = global_AutoTimeZone;
    }

    public String getExpected_global_AutoTimeZone() {
        return expected_global_AutoTimeZone;
    }

    public void setExpected_global_AutoTimeZone(String expected_global_AutoTimeZone) {
        this.expected_global_AutoTimeZone = expected_global_AutoTimeZone;
    }

    public String getGlobal_DataRoaming() {
        return global_DataRoaming;
    }

    public void setGlobal_DataRoaming(String global_DataRoaming) {
        this.global_DataRoaming = global_DataRoaming;
    }

    public String getExpected_global_DataRoaming() {
        return expected_global_DataRoaming;
    }

    public void setExpected_global_DataRoaming(String expected_global_DataRoaming) {
        this.expected_global_DataRoaming = expected_global_DataRoaming;
    }

    /**
     * Like every field, stored as String; any value a caller treats as a number or flag must be
     * parsed outside this class.
     */
    public String getGlobal_DataServiceEnabled() {
        return global_DataServiceEnabled;
    }

    public void setGlobal_DataServiceEnabled(String global_DataServiceEnabled) {
        this.global_DataServiceEnabled = global_DataServiceEnabled;
    }

    public String getExpected_global_DataServiceEnabled() {
        return expected_global_DataServiceEnabled;
    }

    public void setExpected_global_DataServiceEnabled(String expected_global_DataServiceEnabled) {
        this.expected_global_DataServiceEnabled = expected_global_DataServiceEnabled;
    }

    /**
     * The accessor names repeat the field names after get or set, keeping the underscores, so
     * renaming a field means renaming both of its accessors to match.
     */
    public String getGlobal_EnableNonResizableMultiWindow() {
        return global_EnableNonResizableMultiWindow;
    }

    public void setGlobal_EnableNonResizableMultiWindow(String global_EnableNonResizableMultiWindow) {
        this.global_EnableNonResizableMultiWindow = global_EnableNonResizableMultiWindow;
    }

    public String getExpected_global_EnableNonResizableMultiWindow() {
        return expected_global_EnableNonResizableMultiWindow;
    }

    public void setExpected_global_EnableNonResizableMultiWindow(String expected_global_EnableNonResizableMultiWindow) {
        this.expected_global_EnableNonResizableMultiWindow = expected_global_EnableNonResizableMultiWindow;
    }

    public String getGlobal_MobileData() {
        return global_MobileData;
    }

    public void setGlobal_MobileData(String global_MobileData) {
        this.global_MobileData = global_MobileData;
    }

    public String getExpected_global_MobileData() {
        return expected_global_MobileData;
    }

    public void setExpected_global_MobileData(String expected_global_MobileData) {
        this.expected_global_MobileData = expected_global_MobileData;
    }

    public String getGlobal_MobileDataAlwaysOn() {
        return global_MobileDataAlwaysOn;
    }

    public void setGlobal_MobileDataAlwaysOn(String global_MobileDataAlwaysOn) {
        this.global_MobileDataAlwaysOn = global_MobileDataAlwaysOn;
    }

    public String getExpected_global_MobileDataAlwaysOn() {
        return expected_global_MobileDataAlwaysOn;
    }

    public void setExpected_global_MobileDataAlwaysOn(String expected_global_MobileDataAlwaysOn) {
        this.expected_global_MobileDataAlwaysOn = expected_global_MobileDataAlwaysOn;
    }

    public String getSecure_GoogleAssistant() {
        return secure_GoogleAssistant;
    }

    public void setSecure_GoogleAssistant(String secure_GoogleAssistant) {
        this.secure_GoogleAssistant = secure_GoogleAssistant;
    }

    public String getExpected_secure_GoogleAssistant() {
        return expected_secure_GoogleAssistant;
    }

    public void setExpected_secure_GoogleAssistant(String expected_secure_GoogleAssistant) {
        this.expected_secure_GoogleAssistant = expected_secure_GoogleAssistant;
    }

    public String getSecure_MagicWindow() {
        return secure_MagicWindow;
    }

    public void setSecure_MagicWindow(String secure_MagicWindow) {
        this.secure_MagicWindow = secure_MagicWindow;
    }

    public String getExpected_secure_MagicWindow() {
        return expected_secure_MagicWindow;
    }

    public void setExpected_secure_MagicWindow(String expected_secure_MagicWindow) {
        this.expected_secure_MagicWindow = expected_secure_MagicWindow;
    }

    public String getSystem_DisallowMultiWindow() {
        return system_DisallowMultiWindow;
    }

    public void setSystem_DisallowMultiWindow(String system_DisallowMultiWindow) {
        this.system_DisallowMultiWindow = system_DisallowMultiWindow;
    }

    public String getExpected_system_DisallowMultiWindow() {
        return expected_system_DisallowMultiWindow;
    }

    public void setExpected_system_DisallowMultiWindow(String expected_system_DisallowMultiWindow) {
        this.expected_system_DisallowMultiWindow = expected_system_DisallowMultiWindow;
    }

    public String getSystem_DisableApplicationManage() {
        return system_DisableApplicationManage;
    }

    public void setSystem_DisableApplicationManage(String system_DisableApplicationManage) {
        this.system_DisableApplicationManage = system_DisableApplicationManage;
    }

    public String getExpected_system_DisableApplicationManage() {
        return expected_system_DisableApplicationManage;
    }

    public void setExpected_system_DisableApplicationManage(String expected_system_DisableApplicationManage) {
        this.expected_system_DisableApplicationManage = expected_system_DisableApplicationManage;
    }

    /**
     * Three related status pairs follow (check, download, overnight), each with its own
     * independent current and expected fields.
     */
    public String getSystem_OTACheckStatus() {
        return system_OTACheckStatus;
    }

    public void setSystem_OTACheckStatus(String system_OTACheckStatus) {
        this.system_OTACheckStatus = system_OTACheckStatus;
    }

    public String getExpected_system_OTACheckStatus() {
        return expected_system_OTACheckStatus;
    }

    public void setExpected_system_OTACheckStatus(String expected_system_OTACheckStatus) {
        this.expected_system_OTACheckStatus = expected_system_OTACheckStatus;
    }

    public String getSystem_OTADownloadStatus() {
        return system_OTADownloadStatus;
    }

    public void setSystem_OTADownloadStatus(String system_OTADownloadStatus) {
        this.system_OTADownloadStatus = system_OTADownloadStatus;
    }

    public String getExpected_system_OTADownloadStatus() {
        return expected_system_OTADownloadStatus;
    }

    public void setExpected_system_OTADownloadStatus(String expected_system_OTADownloadStatus) {
        this.expected_system_OTADownloadStatus = expected_system_OTADownloadStatus;
    }

    public String getSystem_OTAOvernightStatus() {
        return system_OTAOvernightStatus;
    }

    public void setSystem_OTAOvernightStatus(String system_OTAOvernightStatus) {
        this.system_OTAOvernightStatus = system_OTAOvernightStatus;
    }

    public String getExpected_system_OTAOvernightStatus() {
        return expected_system_OTAOvernightStatus;
    }

    public void setExpected_system_OTAOvernightStatus(String expected_system_OTAOvernightStatus) {
        this.expected_system_OTAOvernightStatus = expected_system_OTAOvernightStatus;
    }

    /**
     * Held as text; comparing it with its expected partner by String equality treats differently
     * written forms of the same number as different.
     */
    public String getSystem_ScreenTimeout() {
        return system_ScreenTimeout;
    }

    public void setSystem_ScreenTimeout(String system_ScreenTimeout) {
        this.system_ScreenTimeout = system_ScreenTimeout;
    }

    public String getExpected_system_ScreenTimeout() {
        return expected_system_ScreenTimeout;
    }

    public void setExpected_system_ScreenTimeout(String expected_system_ScreenTimeout) {
        this.expected_system_ScreenTimeout = expected_system_ScreenTimeout;
    }

    /**
     * Same getter contract: returns null until a setter has run on the shared instance.
     */
    public String getSystem_UserRotation() {
        return system_UserRotation;
    }

    public void setSystem_UserRotation(String system_UserRotation) {
        this.system_UserRotation = system_UserRotation;
    }

    public String getExpected_system_UserRotation() {
        return expected_system_UserRotation;
    }

    public void setExpected_system_UserRotation(String expected_system_UserRotation) {
        this.expected_system_UserRotation = expected_system_UserRotation;
    }

    /**
     * Getter for an unprefixed value; the pattern of returning the stored reference unchanged is
     * the same as for the prefixed fields.
     */
    public String getGooglePlayStatus() {
        return googlePlayStatus;
    }

    public void setGooglePlayStatus(String googlePlayStatus) {
        this.googlePlayStatus = googlePlayStatus;
    }

    public String getExpected_googlePlayStatus() {
        return expected_googlePlayStatus;
    }

    public void setExpected_googlePlayStatus(String expected_googlePlayStatus) {
        this.expected_googlePlayStatus = expected_googlePlayStatus;
    }

    /**
     * Returns csdkStatus as last set; there is no default value to fall back on.
     */
    public String getCsdkStatus() {
        return csdkStatus;
    }

    public void setCsdkStatus(String csdkStatus) {
        this.csdkStatus = csdkStatus;
    }

    public String getExpected_csdkStatus() {
        return expected_csdkStatus;
    }

    public void setExpected_csdkStatus(String expected_csdkStatus) {
        this.expected_csdkStatus = expected_csdkStatus;
    }

    /**
     * Last of the twenty pairs; its accessors behave like all the others, with null until set and
     * no validation.
     */
    public String getSystem_chargeProtection() {
        return system_chargeProtection;
    }

    public void setSystem_chargeProtection(String system_chargeProtection) {
        this.system_chargeProtection = system_chargeProtection;
    }

    public String getExpected_system_chargeProtection() {
        return expected_system_chargeProtection;
    }

    /**
     * Final setter; as with the rest, the value is written directly to the shared instance's
     * field, so it is visible to every holder of the instance at once.
     */
    public void setExpected_system_chargeProtection(String expected_system_chargeProtection) {
        this.expected_system_chargeProtection = expected_system_chargeProtection;
    }
}
