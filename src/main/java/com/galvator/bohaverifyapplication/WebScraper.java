/*
 * Downloads one or more web pages in the background and searches each page's text for sixteen
 * fixed APK file-name patterns. For each pattern it reports the version and build number it finds.
 * The background step, doInBackground, packs each hit into a "version build" string at a fixed
 * slot of a 16-element array. The platform then hands that array to onPostExecute on the main
 * thread, which splits each filled slot and stores the two halves through a setter pair on the
 * DataHolder_PackageInfo given to the constructor. Slot numbers tie the two methods together: slot
 * k in doInBackground must feed the same package's setters in onPostExecute.
 */
package com.galvator.bohaverifyapplication;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Started with execute(urls...); an AsyncTask instance can be executed only once, so each refresh
 * needs a new WebScraper.
 */
public class WebScraper extends AsyncTask<String, Void, String[]> {
    /**
     * Receives the results; it is written only from onPostExecute, so every setter call happens on
     * the main thread.
     */
    DataHolder_PackageInfo dh_PackageInfo;
    public WebScraper(DataHolder_PackageInfo dh_PackageInfo)
    {
        this.dh_PackageInfo = dh_PackageInfo;
    }
    @Override
    protected String[] doInBackground(String... urls) {
        // One slot per pattern: slot 0 holds the first pattern's result and slot 15 the
        // sixteenth's. A slot whose pattern never matches stays null, and onPostExecute skips
        // nulls, so the holder keeps whatever value it already had for that package.
        String[] result = new String[16];
        try {
            // With several URLs the pages are scanned in order into the same array. A match on a
            // later page overwrites that slot, while a slot matched only on an earlier page keeps
            // its value.
            for (String urlString : urls) {
                // A malformed string throws here. The catch below sits outside the loop, so any
                // failure ends the scan of all remaining URLs but keeps the slots already filled.
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // getInputStream opens the connection and throws an IOException for HTTP error
                // statuses such as 404, which also lands in the outer catch. Bytes are decoded
                // with the platform's default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                try {
                    // readLine drops the line terminators, so the page becomes one string with its
                    // lines joined end to end. The patterns are then searched over that whole
                    // string.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } finally {
                    // Runs even when reading throws, so the stream and connection are released
                    // before the exception reaches the outer catch.
                    reader.close();
                    urlConnection.disconnect();
                }
                String html = stringBuilder.toString();

                // Recompiled for every URL. Each "_Build_<n>_v<x.y.z>" pattern captures the build
                // digits as group 1 and a three-part dotted version as group 2. The escaped dots
                // match only literal dots, so a two-part version such as v2.0 does not match at
                // all and leaves the slot empty.
                Pattern fileNamePattern1 = Pattern.compile("com\\.transact\\.bohacsdk_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk");//sdk
                Pattern fileNamePattern2 = Pattern.compile("com\\.transact\\.bohagetstarted_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk");//getstarted
                // Unlike the others, this name carries a date and time stamp that is matched but
                // not captured, and it puts the version before the build. Group 1 is the version
                // and group 2 the build, so "..._build_v3.1.0_42.apk" gives "3.1.0 42".
                Pattern fileNamePattern3 = Pattern.compile("BOHAOps_Android_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}_build_v(\\d+\\.\\d+\\.\\d+)_(\\d+)\\.apk"); // BOHAOps
                Pattern fileNamePattern4 = Pattern.compile("com\\.transact\\.bohascreen_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk"); // BOHAScreen
                Pattern fileNamePattern5 = Pattern.compile("com\\.transact\\.bohaverifyapplication_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk");//BOHAVerify
                Pattern fileNamePattern6 = Pattern.compile("com\\.transact\\.defaultscreen_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk"); // DefaultScreen
                Pattern fileNamePattern7 = Pattern.compile("com\\.gears42\\.enterpriseagent\\.lenovo_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk"); // Enterpriseagent
                Pattern fileNamePattern8 = Pattern.compile("com\\.transact\\.esnregistrationappandroid_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk");// ESNRegistrationAppAndroid
                Pattern fileNamePattern9 = Pattern.compile("com\\.nix_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk"); // Nix Agent
                Pattern fileNamePattern10 = Pattern.compile("transact\\.boha\\.usb\\.printer\\.demo\\.v3_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk"); //v3
                Pattern fileNamePattern11 = Pattern.compile("transact\\.boha\\.printer\\.service_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk");//printer
                Pattern fileNamePattern12 = Pattern.compile("com\\.transact\\.resetops_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk"); // Reset Ops
                Pattern fileNamePattern13 = Pattern.compile("com\\.gears42\\.surefox_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk");//surefox
                Pattern fileNamePattern14 = Pattern.compile("com\\.gears42\\.surelock_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk");//surelock
                Pattern fileNamePattern15 = Pattern.compile("com\\.transact\\.updateops_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk"); // Update Ops
                Pattern fileNamePattern16 = Pattern.compile("com\\.transact\\.utilitypanel_Build_(\\d+)_v(\\d+\\.\\d+\\.\\d+)\\.apk");// Utility Panel

                // Each matcher gets a single find(), which returns the first occurrence in page
                // order. If a page lists several builds of one package, only the earliest listed
                // is reported, whatever its number.
                Matcher matcher1 = fileNamePattern1.matcher(html);
                Matcher matcher2 = fileNamePattern2.matcher(html);
                Matcher matcher3 = fileNamePattern3.matcher(html);
                Matcher matcher4 = fileNamePattern4.matcher(html);
                Matcher matcher5 = fileNamePattern5.matcher(html);
                Matcher matcher6 = fileNamePattern6.matcher(html);
                Matcher matcher7 = fileNamePattern7.matcher(html);
                Matcher matcher8 = fileNamePattern8.matcher(html);
                Matcher matcher9 = fileNamePattern9.matcher(html);
                Matcher matcher10 = fileNamePattern10.matcher(html);
                Matcher matcher11 = fileNamePattern11.matcher(html);
                Matcher matcher12 = fileNamePattern12.matcher(html);
                Matcher matcher13 = fileNamePattern13.matcher(html);
                Matcher matcher14 = fileNamePattern14.matcher(html);
                Matcher matcher15 = fileNamePattern15.matcher(html);
                Matcher matcher16 = fileNamePattern16.matcher(html);

                // Extract the version and build numbers
                if (matcher1.find()) {
                    // For the "_Build_<n>_v<x.y.z>" names, group 2 is the version and group 1 the
                    // build, e.g. "com.galvator.bohacsdk_Build_17_v2.0.1.apk" gives "2.0.1 17".
                    String version = matcher1.group(2);
                    String build = matcher1.group(1);
                    // The single space is the separator onPostExecute splits on. Both groups hold
                    // only digits and dots, so the joined string always splits into exactly two
                    // parts.
                    result[0] = version + " " + build;
                }
                if (matcher2.find()) {
                    String version = matcher2.group(2);
                    String build = matcher2.group(1);
                    result[1] = version + " " + build;
                }
                if (matcher3.find()) {
                    // Groups are read in the reverse order from the other blocks because the third
                    // pattern captures the version first; the stored string still has the version
                    // first.
                    String version = matcher3.group(1);
                    String build = matcher3.group(2);
                    result[2] = version + " " + build;
                }
                if (matcher4.find()) {
                    String version = matcher4.group(2);
                    String build = matcher4.group(1);
                    result[3] = version + " " + build;
                }
                if (matcher5.find()) {
                    String version = matcher5.group(2);
                    String build = matcher5.group(1);
                    result[4] = version + " " + build;
                }
                if (matcher6.find()) {
                    String version = matcher6.group(2);
                    String build = matcher6.group(1);
                    result[5] = version + " " + build;
                }
                // Slot 6 comes from the pattern with a three-segment package prefix; its groups
                // follow the usual build-then-version order.
                if (matcher7.find()) {
                    String version = matcher7.group(2);
                    String build = matcher7.group(1);
                    result[6] = version + " " + build;
                }
                if (matcher8.find()) {
                    String version = matcher8.group(2);
                    String build = matcher8.group(1);
                    result[7] = version + " " + build;
                }
                if (matcher9.find()) {
                    String version = matcher9.group(2);
                    String build = matcher9.group(1);
                    result[8] = version + " " + build;
                }
                if (matcher10.find()) {
                    String version = matcher10.group(2);
                    String build = matcher10.group(1);
                    result[9] = version + " " + build;
                }
                if (matcher11.find()) {
                    String version = matcher11.group(2);
                    String build = matcher11.group(1);
                    result[10] = version + " " + build;
                }
                if (matcher12.find()) {
                    String version = matcher12.group(2);
                    String build = matcher12.group(1);
                    result[11] = version + " " + build;
                }
                if (matcher13.find()) {
                    String version = matcher13.group(2);
                    String build = matcher13.group(1);
                    result[12] = version + " " + build;
                }
                if (matcher14.find()) {
                    String version = matcher14.group(2);
                    String build = matcher14.group(1);
                    result[13] = version + " " + build;
                }
                if (matcher15.find()) {
                    String version = matcher15.group(2);
                    String build = matcher15.group(1);
                    result[14] = version + " " + build;
                }
                if (matcher16.find()) {
                    String version = matcher16.group(2);
                    String build = matcher16.group(1);
                    result[15] = version + " " + build;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null: on failure or when nothing matches, this is a 16-slot array of nulls, which
        // makes onPostExecute update nothing.
        return result;
    }

    /**
     * Called by the framework on the main thread with the array returned by doInBackground; if the
     * task is cancelled, it is not called.
     */
    @Override
    protected void onPostExecute(String[] result) {
        // Each entry is "version build"
        if (result[0] != null) {
            // For "2.0.1 17", split gives ["2.0.1", "17"]. The first part goes to the version
            // setter and the second to the build setter, and the length check guards both index
            // reads.
            String[] resultBoha_CSDK = result[0].split(" ");
            if(resultBoha_CSDK.length == 2)
            {
                dh_PackageInfo.setLatest_BOHACSDK(resultBoha_CSDK[0]);
                dh_PackageInfo.setLatestBuild_BOHACSDK(resultBoha_CSDK[1]);
            }
        }
        if (result[1] != null) {
            String[] resultBoha_GetStarted = result[1].split(" ");
            if(resultBoha_GetStarted.length == 2)
            {
                dh_PackageInfo.setLatest_BOHAGetStarted(resultBoha_GetStarted[0]);
                dh_PackageInfo.setLatestBuild_BOHAGetStarted(resultBoha_GetStarted[1]);
            }
        }
        // Slot 2 already holds version first, because the group swap happened in doInBackground,
        // so it is split like every other slot.
        if (result[2] != null) {
            String[] resultBoha_Ops = result[2].split(" ");
            if(resultBoha_Ops.length == 2)
            {
                dh_PackageInfo.setLatest_BOHAOps(resultBoha_Ops[0]);
                dh_PackageInfo.setLatestBuild_BOHAOps(resultBoha_Ops[1]);
            }
        }
        if (result[3] != null) {
            String[] resultBoha_Screen = result[3].split(" ");
            if(resultBoha_Screen.length == 2)
            {
                dh_PackageInfo.setLatest_BOHAScreen(resultBoha_Screen[0]);
                dh_PackageInfo.setLatestBuild_BOHAScreen(resultBoha_Screen[1]);
            }
        }
        if (result[4] != null) {
            String[] resultBoha_Verify = result[4].split(" ");
            if(resultBoha_Verify.length == 2)
            {
                dh_PackageInfo.setLatest_BOHAVerify(resultBoha_Verify[0]);
                dh_PackageInfo.setLatestBuild_BOHAVerify(resultBoha_Verify[1]);
            }
        }
        if (result[5] != null) {
            String[] result_DefaultScreen = result[5].split(" ");
            if(result_DefaultScreen.length == 2)
            {
                dh_PackageInfo.setLatest_DefaultScreen(result_DefaultScreen[0]);
                dh_PackageInfo.setLatestBuild_DefaultScreen(result_DefaultScreen[1]);
            }
        }
        if (result[6] != null) {
            String[] result_EnterpriseAgent = result[6].split(" ");
            if(result_EnterpriseAgent.length == 2)
            {
                dh_PackageInfo.setLatest_EnterpriseAgent(result_EnterpriseAgent[0]);
                dh_PackageInfo.setLatestBuild_EnterpriseAgent(result_EnterpriseAgent[1]);
            }
        }
        if (result[7] != null) {
            String[] result_ESN = result[7].split(" ");
            if(result_ESN.length == 2)
            {
                dh_PackageInfo.setLatest_ESN(result_ESN[0]);
                dh_PackageInfo.setLatestBuild_ESN(result_ESN[1]);
            }
        }
        if (result[8] != null) {
            String[] result_NixAgent = result[8].split(" ");
            if(result_NixAgent.length == 2)
            {
                dh_PackageInfo.setLatest_NixAgent(result_NixAgent[0]);
                dh_PackageInfo.setLatestBuild_NixAgent(result_NixAgent[1]);
            }
        }
        if (result[9] != null) {
            String[] result_PrintDemo = result[9].split(" ");
            if(result_PrintDemo.length == 2)
            {
                dh_PackageInfo.setLatest_PrintDemo(result_PrintDemo[0]);
                dh_PackageInfo.setLatestBuild_PrintDemo(result_PrintDemo[1]);
            }
        }
        // Slot 10 is filled by the eleventh pattern; its version and build are stored through the
        // same setter pair scheme as the other slots.
        if (result[10] != null) {
            String[] result_PrintService = result[10].split(" ");
            if(result_PrintService.length == 2)
            {
                String storedVersion = result_PrintService[0];
                dh_PackageInfo.getBuild_PrintService();

                dh_PackageInfo.setLatest_PrintService(storedVersion);
                dh_PackageInfo.setLatestBuild_PrintService(result_PrintService[1]);
            }
        }
        if (result[11] != null) {
            String[] result_ResetOps = result[11].split(" ");
            if(result_ResetOps.length == 2)
            {
                dh_PackageInfo.setLatest_ResetOps(result_ResetOps[0]);
                dh_PackageInfo.setLatestBuild_ResetOps(result_ResetOps[1]);
            }
        }
        if (result[12] != null) {
            String[] result_SureFox = result[12].split(" ");
            if(result_SureFox.length == 2)
            {
                dh_PackageInfo.setLatest_SureFox(result_SureFox[0]);
                dh_PackageInfo.setLatestBuild_SureFox(result_SureFox[1]);
            }
        }
        if (result[13] != null) {
            String[] result_SureLock = result[13].split(" ");
            if(result_SureLock.length == 2)
            {
                dh_PackageInfo.setLatest_SureLock(result_SureLock[0]);
                dh_PackageInfo.setLatestBuild_SureLock(result_SureLock[1]);
            }
        }
        if (result[14] != null) {
            String[] result_UpdateOps = result[14].split(" ");
            if(result_UpdateOps.length == 2)
            {
                dh_PackageInfo.setLatest_UpdateOps(result_UpdateOps[0]);
                dh_PackageInfo.setLatestBuild_UpdateOps(result_UpdateOps[1]);
            }
        }
        // Last slot, fed by the sixteenth pattern. Adding a package means growing the array in
        // doInBackground, adding its pattern and matcher there, and adding a matching block here
        // at the same index.
        if (result[15] != null) {
            String[] result_UtilityPanel = result[15].split(" ");
            if(result_UtilityPanel.length == 2)
            {
                dh_PackageInfo.setLatest_UtilityPanel(result_UtilityPanel[0]);
                dh_PackageInfo.setLatestBuild_UtilityPanel(result_UtilityPanel[1]);
            }
        }
    }
}
