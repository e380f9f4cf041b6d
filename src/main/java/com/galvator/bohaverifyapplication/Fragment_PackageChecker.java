/*
 * Lists installed versions and builds of a fixed set of packages against their expected latest
 * values and tags each row PASS, PASS SL or FAIL in a RecyclerView. When the CSDK license key is
 * enabled, onCreateView runs the check once and wires the refresh button to run it again.
 * Otherwise it returns the CSDK disabled layout and the check never runs. Each check builds a new
 * list and adapter, then feeds each package's values from the shared package-info and test-result
 * holders through addPackageToList. That method compares the values after stripping leading zeros
 * from the build numbers.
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

/**
 * Keeps no results of its own between checks; the rows live only in the list handed to the adapter
 * on the latest check.
 */
public class Fragment_PackageChecker extends Fragment {

    private Button btn_Refresh;
    RecyclerView rv_PackageChecker;
    CSDKManager csdkManager = new CSDKManager(getContext());
    /**
     * Shared singletons supplying installed, latest and test values; they are read again on every
     * check, so a refresh picks up any values changed in them since the last one.
     */
    DataHolder_PackageInfo dh_PackageInfo = DataHolder_PackageInfo.getInstance();
    DataHolder_TestResults dh_TestResults = DataHolder_TestResults.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package_checker, container, false);
        rv_PackageChecker = (RecyclerView) view.findViewById(R.id.rv_PackageChecker);
        // Found before the license check; in the disabled branch no listener is attached and the
        // returned view does not contain this button.
        btn_Refresh = view.findViewById(R.id.btn_Refresh);

        //hiding information if csdk is not activated
        if (csdkManager.isLicenseKeyEnabled("com.galvator.bohacsdk")) {
            //calling appChecker method to perform package check
            appChecker();
            //calling refresh button to perform package check by using appChecker method again
            btn_Refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appChecker();
                    // Shown after appChecker returns, so the toast follows the rebuilt list.
                    Toast.makeText(getContext(), "Page refreshed", Toast.LENGTH_SHORT).show();
                }
            });
            //otherwise display csdk_disabled layout
        } else {
            view = inflater.inflate(R.layout.fragment_csdk_disabled, container, false);
        }
        return view;
    }

    private void appChecker() {
        // A new list and adapter on each call replace the previous ones, so repeated refreshes do
        // not stack duplicate rows.
        ArrayList<Items_Package> items = new ArrayList<>();
        rv_PackageChecker.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the application context rather than the fragment's own context.
        rv_PackageChecker.setAdapter(new Adapter_Package(getContext().getApplicationContext(), items));

        //comparing installed app versions with the latest versions
        addPackageToList(items, "BOHA! CSDK", dh_PackageInfo.getVersion_BOHACSDK(), dh_PackageInfo.getLatest_BOHACSDK(),
                dh_PackageInfo.getBuild_BOHACSDK(), dh_PackageInfo.getLatestBuild_BOHACSDK(), dh_TestResults.getVersion_BOHACSDK());

        // Every call follows the argument order of the first: display name, installed version,
        // latest version, installed build, latest build, then the test-results value; rows appear
        // in call order.
        addPackageToList(items, "BOHA! Get Started", dh_PackageInfo.getVersion_BOHAGetStarted(), dh_PackageInfo.getLatest_BOHAGetStarted(),
                dh_PackageInfo.getBuild_BOHAGetStarted(), dh_PackageInfo.getLatestBuild_BOHAGetStarted(), dh_TestResults.getVersion_BOHAGetStarted());

        addPackageToList(items, "BOHA! Ops", dh_PackageInfo.getVersion_BOHAOps(), dh_PackageInfo.getLatest_BOHAOps(),
                dh_PackageInfo.getBuild_BOHAOps(), dh_PackageInfo.getLatestBuild_BOHAOps(), dh_TestResults.getVersion_BOHAOps());

        addPackageToList(items, "BOHA! Screen", dh_PackageInfo.getVersion_BOHAScreen(), dh_PackageInfo.getLatest_BOHAScreen(),
                dh_PackageInfo.getBuild_BOHAScreen(), dh_PackageInfo.getLatestBuild_BOHAScreen(), dh_TestResults.getVersion_BOHAScreen());

        addPackageToList(items, "BOHA! Verify", dh_PackageInfo.getVersion_BOHAVerify(), dh_PackageInfo.getLatest_BOHAVerify(),
                dh_PackageInfo.getBuild_BOHAVerify(), dh_PackageInfo.getLatestBuild_BOHAVerify(), dh_TestResults.getVersion_BOHAVerify());

        addPackageToList(items, "BOHA! Default Screen", dh_PackageInfo.getVersion_DefaultScreen(), dh_PackageInfo.getLatest_DefaultScreen(),
                dh_PackageInfo.getBuild_DefaultScreen(), dh_PackageInfo.getLatestBuild_DefaultScreen(), dh_TestResults.getVersion_DefaultScreen());

        addPackageToList(items, "Enterprise Agent", dh_PackageInfo.getVersion_EnterpriseAgent(), dh_PackageInfo.getLatest_EnterpriseAgent(),
                dh_PackageInfo.getBuild_EnterpriseAgent(), dh_PackageInfo.getLatestBuild_EnterpriseAgent(), dh_TestResults.getVersion_EnterpriseAgent());

        addPackageToList(items, "ESN", dh_PackageInfo.getVersion_ESN(), dh_PackageInfo.getLatest_ESN(),
                dh_PackageInfo.getBuild_ESN(), dh_PackageInfo.getLatestBuild_ESN(), dh_TestResults.getVersion_ESN());

        addPackageToList(items, "Nix Agent", dh_PackageInfo.getVersion_NixAgent(), dh_PackageInfo.getLatest_NixAgent(),
                dh_PackageInfo.getBuild_NixAgent(), dh_PackageInfo.getLatestBuild_NixAgent(), dh_TestResults.getVersion_NixAgent());

        addPackageToList(items, "Print Demo", dh_PackageInfo.getVersion_PrintDemo(), dh_PackageInfo.getLatest_PrintDemo(),
                dh_PackageInfo.getBuild_PrintDemo(), dh_PackageInfo.getLatestBuild_PrintDemo(), dh_TestResults.getVersion_PrintDemo());

        addPackageToList(items, "Print Service", dh_PackageInfo.getVersion_PrintService(), dh_PackageInfo.getLatest_PrintService(),
                dh_PackageInfo.getBuild_PrintService(), dh_PackageInfo.getLatestBuild_PrintService(), dh_TestResults.getVersion_PrintService());


        // Read here only for the Update Ops check further down.
        String model = Build.MODEL;

        addPackageToList(items, "Reset Ops", dh_PackageInfo.getVersion_ResetOps(), dh_PackageInfo.getLatest_ResetOps(),
                dh_PackageInfo.getBuild_ResetOps(), dh_PackageInfo.getLatestBuild_ResetOps(), dh_TestResults.getVersion_ResetOps());

        addPackageToList(items, "SureFox", dh_PackageInfo.getVersion_SureFox(), dh_PackageInfo.getLatest_SureFox(),
                dh_PackageInfo.getBuild_SureFox(), dh_PackageInfo.getLatestBuild_SureFox(), dh_TestResults.getVersion_SureFox());

        addPackageToList(items, "SureLock", dh_PackageInfo.getVersion_SureLock(), dh_PackageInfo.getLatest_SureLock(),
                dh_PackageInfo.getBuild_SureLock(), dh_PackageInfo.getLatestBuild_SureLock(), dh_TestResults.getVersion_SureLock());

        //Update Ops only for these LTE models
        if (model.contains("TB-X6C6NBL") || model.contains("TB-X6C6L")) {
            // Other models get no Update Ops row at all rather than a FAIL row, so their list has
            // 15 rows instead of 16.
            addPackageToList(items, "Update Ops", dh_PackageInfo.getVersion_UpdateOps(), dh_PackageInfo.getLatest_UpdateOps(),
                    dh_PackageInfo.getBuild_UpdateOps(), dh_PackageInfo.getLatestBuild_UpdateOps(), dh_TestResults.getVersion_UpdateOps());
        }

        addPackageToList(items, "Utility Panel", dh_PackageInfo.getVersion_UtilityPanel(), dh_PackageInfo.getLatest_UtilityPanel(),
                dh_PackageInfo.getBuild_UtilityPanel(), dh_PackageInfo.getLatestBuild_UtilityPanel(), dh_TestResults.getVersion_UtilityPanel());

    }

    //adding results to the list as Items_Package
    private void addPackageToList(List<Items_Package> items, String header, String currentVersion,
                                  String latestVersion, String version, String jsonBuild, String testBuild) {
        // Only the build numbers are normalized; version names are compared exactly, so 7.1.2412
        // and 7.1.002412 do not match.
        String VersionStrip = stripLeadingZeros(version);
        String jsonBuildStrip = stripLeadingZeros(jsonBuild);

        // PASS needs both the version name and the stripped build to match; for example installed
        // 1.2 build 00045 against latest 1.2 build 45 strips to 45 and 45 and passes. Otherwise
        // two exact installed combinations, one for BOHA! Ops and one for Print Service, are
        // tagged PASS SL whatever the latest values are, and everything else is FAIL.
        // currentVersion and version must be non-null, since equals is called on currentVersion
        // and on the stripped build.
        String status = currentVersion.equals(latestVersion) && VersionStrip.equals(jsonBuildStrip) ? "PASS"
                : ((header.equals("BOHA! Ops") && currentVersion.equals("7.1.002412") && VersionStrip.equals("1032")) ||
                (header.equals("Print Service") && currentVersion.equals("5.1.53S") && VersionStrip.equals("24062602")) ? "PASS SL" : "FAIL");
        // The header fills both of the first two item fields, and the display strings keep the
        // unstripped builds, e.g. 7.1.002412 1032.
        items.add(new Items_Package(header, header, currentVersion + " " + version, latestVersion + " " + jsonBuild, status));
    }

    //stripping leading zeros so build numbers with and without them compare equal
    private String stripLeadingZeros(String input) {
        if (input != null && input.length() > 0) {
            // The lookahead keeps one zero when the string is all zeros: 00123 becomes 123, 000
            // becomes 0, and 0 stays 0.
            return input.replaceFirst("^0+(?!$)", "");
        }
        // Null and empty inputs come back unchanged.
        return input;
    }
}
