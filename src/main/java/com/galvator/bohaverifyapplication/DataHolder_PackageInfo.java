/*
 * Keeps one shared, mutable set of string values in memory, reached through getInstance, which
 * builds the object on its first call and returns that same object on every later call. The values
 * form five parallel groups keyed by the same sixteen suffixes, plus one extra suffix that appears
 * only in the name group. Each value is read and written only through its own plain getter and
 * setter. Nothing here is computed, checked, saved or compared: a value is whatever the last
 * setter call stored, and null until then.
 */
package com.galvator.bohaverifyapplication;

/**
 * Java supplies a public no-argument constructor because none is declared. An object made with new
 * therefore starts with every field null and shares nothing with the object getInstance returns,
 * so values are shared across the program only when callers go through getInstance.
 */
public class DataHolder_PackageInfo {


    /**
     * Static slot for the single shared object. It stays null until the first getInstance call
     * fills it, and no code in this class resets or replaces it, so values written through it last
     * for the life of the loaded class.
     */
    private static DataHolder_PackageInfo instance;

    //PackageVersion
    private String version_BOHACSDK;
    /**
     * The sixteen fields in this group and in the latest, build and latestBuild groups below use
     * the same suffixes in the same order, so a suffix such as _ESN names one entry in each of
     * those four groups. This class never links or checks those entries against each other, so the
     * callers that set them must keep them consistent.
     */
    private String version_BOHAGetStarted;
    private String version_BOHAOps;
    private String version_BOHAScreen;
    private String version_BOHAVerify;
    private String version_DefaultScreen;
    private String version_EnterpriseAgent;
    private String version_ESN;
    private String version_NixAgent;
    private String version_PrintDemo;
    private String version_PrintService;
    private String version_ResetOps;
    private String version_SureFox;
    private String version_SureLock;
    private String version_UpdateOps;
    private String version_UtilityPanel;


    //ServerName
    private String name_BOHACSDK;
    /**
     * This group holds the same sixteen suffixes as the other groups plus one more, seventeen
     * fields in all. Like every field here, each starts null and holds whatever reference its
     * setter last received.
     */
    private String name_BOHAGetStarted;
    private String name_BOHAOps;
    private String name_BOHAScreen;
    private String name_BOHAVerify;

    private String name_DefaultScreen;
    private String name_EnterpriseAgent;
    private String name_ESN;
    private String name_NixAgent;

    private String name_PrintDemo;
    private String name_PrintService;
    private String name_ResetOps;
    private String name_SureFox;

    private String name_SureLock;
    private String name_UpdateOps;
    private String name_UtilityPanel;
    /**
     * This is the only suffix with no counterpart in the version, latest, build or latestBuild
     * groups, so this class has no getVersion_GooglePlayStore or similar accessor. A caller that
     * handles suffixes group by group must treat this one apart.
     */
    private String name_GooglePlayStore;


    //LatestPackageName
    private String latest_BOHACSDK;
    /**
     * This group repeats the sixteen suffixes of the version group but stores them independently.
     * Setting a latest field has no effect on the version field with the same suffix, and the
     * reverse is also true.
     */
    private String latest_BOHAGetStarted;
    private String latest_BOHAOps;
    private String latest_BOHAScreen;
    private String latest_BOHAVerify;

    private String latest_DefaultScreen;
    private String latest_EnterpriseAgent;
    private String latest_ESN;
    private String latest_NixAgent;

    private String latest_PrintDemo;
    private String latest_PrintService;
    private String latest_ResetOps;
    private String latest_SureFox;

    private String latest_SureLock;
    private String latest_UpdateOps;
    private String latest_UtilityPanel;


    //PackageBuild
    private String build_BOHACSDK;
    /**
     * This is another independent copy of the sixteen suffixes. A value here is not derived from
     * the version or latest field of the same suffix, so each must be set on its own.
     */
    private String build_BOHAGetStarted;
    private String build_BOHAOps;
    private String build_BOHAScreen;
    private String build_BOHAVerify;

    private String build_DefaultScreen;
    private String build_EnterpriseAgent;
    private String build_ESN;
    private String build_NixAgent;

    private String build_PrintDemo;
    private String build_PrintService;
    private String build_ResetOps;
    private String build_SureFox;

    private String build_SureLock;
    private String build_UpdateOps;
    private String build_UtilityPanel;


    //LatestBuildName
    private String latestBuild_BOHACSDK;
    /**
     * This is the last of the parallel groups, again sixteen independent fields that use the
     * shared suffixes in the same order as the groups above.
     */
    private String latestBuild_BOHAGetStarted;
    private String latestBuild_BOHAOps;
    private String latestBuild_BOHAScreen;
    private String latestBuild_BOHAVerify;

    private String latestBuild_DefaultScreen;
    private String latestBuild_EnterpriseAgent;
    private String latestBuild_ESN;
    private String latestBuild_NixAgent;

    private String latestBuild_PrintDemo;
    private String latestBuild_PrintService;
    private String latestBuild_ResetOps;
    private String latestBuild_SureFox;

    private String latestBuild_SureLock;
    private String latestBuild_UpdateOps;
    private String latestBuild_UtilityPanel;

    /**
     * Returns the shared object and creates it on the first call. For example, the first call
     * finds instance null, builds the object and stores it. A later setVersion_ESN("x") on that
     * result, followed by getInstance().getVersion_ESN() anywhere else, returns "x" because both
     * calls reach the same object.
     */
    public static DataHolder_PackageInfo getInstance() {
        // The null test makes creation happen once. After the first assignment, instance is never
        // null again, so every later call skips the branch and keeps the values already stored.
        if (instance == null) {
            instance = new DataHolder_PackageInfo();
        }
        return instance;
    }


    /**
     * Every getter in this class follows this shape. It returns the stored reference unchanged, or
     * null if its setter has not yet been called. Because String is immutable, a caller cannot
     * alter the stored value through the returned reference.
     */
    public String getVersion_BOHACSDK() {
        return version_BOHACSDK;
    }

    /**
     * Every setter in this class follows this shape. It overwrites the field with the argument as
     * given and accepts null or an empty string with no check. When a field is set more than once,
     * the last write wins and the earlier value is lost.
     */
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
     * Accessors for the name group start here and follow the same suffix order as the fields. They
     * behave exactly like the version accessors above, with no lookup or transformation of the
     * stored string.
     */
    public String getName_BOHACSDK() {
        return name_BOHACSDK;
    }

    public void setName_BOHACSDK(String name_BOHACSDK) {
        this.name_BOHACSDK = name_BOHACSDK;
    }

    public String getName_BOHAGetStarted() {
        return name_BOHAGetStarted;
    }

    public void setName_BOHAGetStarted(String name_BOHAGetStarted) {
        this.name_BOHAGetStarted = name_BOHAGetStarted;
    }

    public String getName_BOHAOps() {
        return name_BOHAOps;
    }

    public void setName_BOHAOps(String name_BOHAOps) {
        this.name_BOHAOps = name_BOHAOps;
    }

    public String getName_BOHAScreen() {
        return name_BOHAScreen;
    }

    public void setName_BOHAScreen(String name_BOHAScreen) {
        this.name_BOHAScreen = name_BOHAScreen;
    }

    public String getName_BOHAVerify() {
        return name_BOHAVerify;
    }

    public void setName_BOHAVerify(String name_BOHAVerify) {
        this.name_BOHAVerify = name_BOHAVerify;
    }

    public String getName_DefaultScreen() {
        return name_DefaultScreen;
    }

    public void setName_DefaultScreen(String name_DefaultScreen) {
        this.name_DefaultScreen = name_DefaultScreen;
    }

    public String getName_EnterpriseAgent() {
        return name_EnterpriseAgent;
    }

    public void setName_EnterpriseAgent(String name_EnterpriseAgent) {
        this.name_EnterpriseAgent = name_EnterpriseAgent;
    }

    public String getName_ESN() {
        return name_ESN;
    }

    public void setName_ESN(String name_ESN) {
        this.name_ESN = name_ESN;
    }

    public String getName_NixAgent() {
        return name_NixAgent;
    }

    public void setName_NixAgent(String name_NixAgent) {
        this.name_NixAgent = name_NixAgent;
    }

    public String getName_PrintDemo() {
        return name_PrintDemo;
    }

    public void setName_PrintDemo(String name_PrintDemo) {
        this.name_PrintDemo = name_PrintDemo;
    }

    public String getName_PrintService() {
        return name_PrintService;
    }

    public void setName_PrintService(String name_PrintService) {
        this.name_PrintService = name_PrintService;
    }

    public String getName_ResetOps() {
        return name_ResetOps;
    }

    public void setName_ResetOps(String name_ResetOps) {
        this.name_ResetOps = name_ResetOps;
    }

    public String getName_SureFox() {
        return name_SureFox;
    }

    public void setName_SureFox(String name_SureFox) {
        this.name_SureFox = name_SureFox;
    }

    public String getName_SureLock() {
        return name_SureLock;
    }

    public void setName_SureLock(String name_SureLock) {
        this.name_SureLock = name_SureLock;
    }

    public String getName_UpdateOps() {
        return name_UpdateOps;
    }

    public void setName_UpdateOps(String name_UpdateOps) {
        this.name_UpdateOps = name_UpdateOps;
    }

    public String getName_UtilityPanel() {
        return name_UtilityPanel;
    }

    public void setName_UtilityPanel(String name_UtilityPanel) {
        this.name_UtilityPanel = name_UtilityPanel;
    }

    /**
     * This getter and setter serve the suffix found only in the name group; no accessor in the
     * other groups matches them. Reading it before any write returns null, like every other field.
     */
    public String getName_GooglePlayStore() {
        return name_GooglePlayStore;
    }

    public void setName_GooglePlayStore(String name_GooglePlayStore) {
        this.name_GooglePlayStore = name_GooglePlayStore;
    }


    /**
     * Accessors for the latest group start here. Writing one of these leaves the version field
     * with the same suffix untouched, because the two groups share no storage.
     */
    public String getLatest_BOHACSDK() {
        return latest_BOHACSDK;
    }

    public void setLatest_BOHACSDK(String latest_BOHACSDK) {
        this.latest_BOHACSDK = latest_BOHACSDK;
    }

    public String getLatest_BOHAGetStarted() {
        return latest_BOHAGetStarted;
    }

    public void setLatest_BOHAGetStarted(String latest_BOHAGetStarted) {
        this.latest_BOHAGetStarted = latest_BOHAGetStarted;
    }

    public String getLatest_BOHAOps() {
        return latest_BOHAOps;
    }

    public void setLatest_BOHAOps(String latest_BOHAOps) {
        this.latest_BOHAOps = latest_BOHAOps;
    }

    public String getLatest_BOHAScreen() {
        return latest_BOHAScreen;
    }

    public void setLatest_BOHAScreen(String latest_BOHAScreen) {
        this.latest_BOHAScreen = latest_BOHAScreen;
    }

    public String getLatest_BOHAVerify() {
        return latest_BOHAVerify;
    }

    public void setLatest_BOHAVerify(String latest_BOHAVerify) {
        this.latest_BOHAVerify = latest_BOHAVerify;
    }

    public String getLatest_DefaultScreen() {
        return latest_DefaultScreen;
    }

    public void setLatest_DefaultScreen(String latest_DefaultScreen) {
        this.latest_DefaultScreen = latest_DefaultScreen;
    }

    public String getLatest_EnterpriseAgent() {
        return latest_EnterpriseAgent;
    }

    public void setLatest_EnterpriseAgent(String latest_EnterpriseAgent) {
        this.latest_EnterpriseAgent = latest_EnterpriseAgent;
    }

    public String getLatest_ESN() {
        return latest_ESN;
    }

    public void setLatest_ESN(String latest_ESN) {
        this.latest_ESN = latest_ESN;
    }

    public String getLatest_NixAgent() {
        return latest_NixAgent;
    }

    public void setLatest_NixAgent(String latest_NixAgent) {
        this.latest_NixAgent = latest_NixAgent;
    }

    public String getLatest_PrintDemo() {
        return latest_PrintDemo;
    }

    public void setLatest_PrintDemo(String latest_PrintDemo) {
        this.latest_PrintDemo = latest_PrintDemo;
    }

    public String getLatest_PrintService() {
        return latest_PrintService;
    }

    public void setLatest_PrintService(String latest_PrintService) {
        this.latest_PrintService = latest_PrintService;
    }

    public String getLatest_ResetOps() {
        return latest_ResetOps;
    }

    public void setLatest_ResetOps(String latest_ResetOps) {
        this.latest_ResetOps = latest_ResetOps;
    }

    public String getLatest_SureFox() {
        return latest_SureFox;
    }

    public void setLatest_SureFox(String latest_SureFox) {
        this.latest_SureFox = latest_SureFox;
    }

    public String getLatest_SureLock() {
        return latest_SureLock;
    }

    public void setLatest_SureLock(String latest_SureLock) {
        this.latest_SureLock = latest_SureLock;
    }

    public String getLatest_UpdateOps() {
        return latest_UpdateOps;
    }

    public void setLatest_UpdateOps(String latest_UpdateOps) {
        this.latest_UpdateOps = latest_UpdateOps;
    }

    public String getLatest_UtilityPanel() {
        return latest_UtilityPanel;
    }

    public void setLatest_UtilityPanel(String latest_UtilityPanel) {
        this.latest_UtilityPanel = latest_UtilityPanel;
    }

    /**
     * Accessors for the build group follow the same pattern of plain reads and writes. No value is
     * converted or copied between groups, so setting a build field changes nothing in the version,
     * latest or latestBuild groups.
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

    public void setBuild_UtilityPanel(String build_UtilityPanel) {
        this.build_UtilityPanel = build_UtilityPanel;
    }

    /**
     * Accessors for the latestBuild group form the last block in the class. Each getter and setter
     * pair here maps to exactly one field from the latestBuild group and to no other.
     */
    public String getLatestBuild_BOHACSDK() {
        return latestBuild_BOHACSDK;
    }

    public void setLatestBuild_BOHACSDK(String latestBuild_BOHACSDK) {
        this.latestBuild_BOHACSDK = latestBuild_BOHACSDK;
    }

    public String getLatestBuild_BOHAGetStarted() {
        return latestBuild_BOHAGetStarted;
    }

    public void setLatestBuild_BOHAGetStarted(String latestBuild_BOHAGetStarted) {
        this.latestBuild_BOHAGetStarted = latestBuild_BOHAGetStarted;
    }

    public String getLatestBuild_BOHAOps() {
        return latestBuild_BOHAOps;
    }

    public void setLatestBuild_BOHAOps(String latestBuild_BOHAOps) {
        this.latestBuild_BOHAOps = latestBuild_BOHAOps;
    }

    public String getLatestBuild_BOHAScreen() {
        return latestBuild_BOHAScreen;
    }

    public void setLatestBuild_BOHAScreen(String latestBuild_BOHAScreen) {
        this.latestBuild_BOHAScreen = latestBuild_BOHAScreen;
    }

    public String getLatestBuild_BOHAVerify() {
        return latestBuild_BOHAVerify;
    }

    public void setLatestBuild_BOHAVerify(String latestBuild_BOHAVerify) {
        this.latestBuild_BOHAVerify = latestBuild_BOHAVerify;
    }

    public String getLatestBuild_DefaultScreen() {
        return latestBuild_DefaultScreen;
    }

    public void setLatestBuild_DefaultScreen(String latestBuild_DefaultScreen) {
        this.latestBuild_DefaultScreen = latestBuild_DefaultScreen;
    }

    public String getLatestBuild_EnterpriseAgent() {
        return latestBuild_EnterpriseAgent;
    }

    public void setLatestBuild_EnterpriseAgent(String latestBuild_EnterpriseAgent) {
        this.latestBuild_EnterpriseAgent = latestBuild_EnterpriseAgent;
    }

    public String getLatestBuild_ESN() {
        return latestBuild_ESN;
    }

    public void setLatestBuild_ESN(String latestBuild_ESN) {
        this.latestBuild_ESN = latestBuild_ESN;
    }

    public String getLatestBuild_NixAgent() {
        return latestBuild_NixAgent;
    }

    public void setLatestBuild_NixAgent(String latestBuild_NixAgent) {
        this.latestBuild_NixAgent = latestBuild_NixAgent;
    }

    public String getLatestBuild_PrintDemo() {
        return latestBuild_PrintDemo;
    }

    public void setLatestBuild_PrintDemo(String latestBuild_PrintDemo) {
        this.latestBuild_PrintDemo = latestBuild_PrintDemo;
    }

    public String getLatestBuild_PrintService() {
        return latestBuild_PrintService;
    }

    public void setLatestBuild_PrintService(String latestBuild_PrintService) {
        this.latestBuild_PrintService = latestBuild_PrintService;
    }

    public String getLatestBuild_ResetOps() {
        return latestBuild_ResetOps;
    }

    public void setLatestBuild_ResetOps(String latestBuild_ResetOps) {
        this.latestBuild_ResetOps = latestBuild_ResetOps;
    }

    public String getLatestBuild_SureFox() {
        return latestBuild_SureFox;
    }

    public void setLatestBuild_SureFox(String latestBuild_SureFox) {
        this.latestBuild_SureFox = latestBuild_SureFox;
    }

    public String getLatestBuild_SureLock() {
        return latestBuild_SureLock;
    }

    public void setLatestBuild_SureLock(String latestBuild_SureLock) {
        this.latestBuild_SureLock = latestBuild_SureLock;
    }

    public String getLatestBuild_UpdateOps() {
        return latestBuild_UpdateOps;
    }

    public void setLatestBuild_UpdateOps(String latestBuild_UpdateOps) {
        this.latestBuild_UpdateOps = latestBuild_UpdateOps;
    }

    /**
     * This is the last getter in the class. As with every other field, a read before any write
     * returns null, so a caller that uses the value directly must allow for that.
     */
    public String getLatestBuild_UtilityPanel() {
        return latestBuild_UtilityPanel;
    }

    /**
     * This is the last setter in the class. It replaces the stored value on the shared object, so
     * the change is visible to every later reader that goes through getInstance.
     */
    public void setLatestBuild_UtilityPanel(String latestBuild_UtilityPanel) {
        this.latestBuild_UtilityPanel = latestBuild_UtilityPanel;
    }

}
