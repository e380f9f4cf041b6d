/*
 * Shows a device summary screen and exports it as text. When the CSDK license key is enabled,
 * summaryList() reads device details and test outcomes from two shared singleton holders into a
 * RecyclerView, grouped under header rows, and also flattens the same rows into preparedData. The
 * Save button writes that cached string to a dated file under external storage, so a save reflects
 * the last build or refresh rather than a fresh read of the holders. The list shows only the
 * modified ping result; the Full Ping Results button opens the complete ping output in a dialog.
 */
package com.galvator.bohaverifyapplication;

import android.app.csdk.CSDKManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment_Summary extends Fragment {

    CSDKManager csdkManager = new CSDKManager(getContext());

    DataHolder_DeviceInfo dh_DeviceInfo = DataHolder_DeviceInfo.getInstance();
    DataHolder_TestResults dh_TestResults = DataHolder_TestResults.getInstance();

    RecyclerView rv_Summary;
    private Button btn_Refresh;
    private Button btn_FullPingResults;
    private Button btn_Save;

    /**
     * Text form of the last built list; summaryList() writes it and saveSummaryToFile() reads it,
     * so it stays null until summaryList() has run once.
     */
    private String preparedData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentSummaryLayout = inflater.inflate(R.layout.fragment_summary, container, false);

        rv_Summary = (RecyclerView)fragmentSummaryLayout.findViewById(R.id.rv_Summary);
        btn_Refresh = (Button)fragmentSummaryLayout.findViewById(R.id.btn_Refresh);
        btn_FullPingResults = (Button)fragmentSummaryLayout.findViewById(R.id.btn_FullPingResults);
        btn_Save = (Button)fragmentSummaryLayout.findViewById(R.id.btn_Save);


        // Listeners are attached only in this branch and only after summaryList() has run, so a
        // Save click always finds preparedData filled.
        if (csdkManager.isLicenseKeyEnabled("com.galvator.bohacsdk")){
            summaryList();

            btn_Refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refresh re-reads both holders and also replaces preparedData, so a later
                    // save writes the refreshed values.
                    summaryList();
                    Toast toast = Toast.makeText(getContext(), "Page refreshed", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

            btn_FullPingResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFullPingResults();
                }
            });

            btn_Save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The base name must contain a dot, because saveSummaryToFile splits it at the
                    // last dot to insert the date.
                    saveSummaryToFile("SummaryResults.txt");
                }
            });

        } else{ //if CSDK is not enabled, show the csdk disabled layout
            // The disabled layout replaces the inflated one, so the three buttons found above are
            // never shown and get no listeners.
            fragmentSummaryLayout = inflater.inflate(R.layout.fragment_csdk_disabled, container, false);
        }

        return fragmentSummaryLayout;
    }

    /**
     * Builds the rows in display order, hands them to a new adapter and caches their text form.
     * Each call starts from a new list, so rows never accumulate across refreshes.
     */
    private void summaryList(){

        //capture model number
        String model = android.os.Build.MODEL;

        //PUT DEVICE SETTING ITEMS HERE TO DISPLAY ON DEVICE
        List<Items_Summary> summaryItem = new ArrayList<>();

        // A fresh layout manager and adapter are set on each call; rows are added to the list
        // after the adapter is built.
        rv_Summary.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_Summary.setAdapter(new Adapter_Summary(getContext().getApplicationContext(), summaryItem));


        // Header rows carry an empty result. Later headers begin with two line breaks, and those
        // breaks also appear in the saved text.
        summaryItem.add(new Items_Summary("DEVICE INFORMATION", ""));
        // When the holder has no ESN, the value comes from MainActivity.readESNFile() and is shown
        // exactly as returned.
        if (dh_DeviceInfo.getEsn() != null ){
            summaryItem.add(new Items_Summary("ESN", "" + dh_DeviceInfo.getEsn()));
        } else {
            String readEsnSummaryItem = MainActivity.readESNFile();
            summaryItem.add(new Items_Summary("ESN", readEsnSummaryItem));
        }
        summaryItem.add(new Items_Summary("Serial Number", "" + dh_DeviceInfo.getSerialNumber()));
        summaryItem.add(new Items_Summary("Android OS", ""+ dh_DeviceInfo.getAndroidOS()));
        summaryItem.add(new Items_Summary("Android ID", ""+ dh_DeviceInfo.getAndroidID()));
        summaryItem.add(new Items_Summary("Model Number", ""+ dh_DeviceInfo.getModelNumber()));
        summaryItem.add(new Items_Summary("Build Number", ""+ dh_DeviceInfo.getBuildNumber()));
        summaryItem.add(new Items_Summary("Kernel Version", ""+ dh_DeviceInfo.getKernelVersion()));
        summaryItem.add(new Items_Summary("Ethernet MAC", ""+ dh_DeviceInfo.getEthernetMAC()));
        summaryItem.add(new Items_Summary("Wireless MAC", ""+ dh_DeviceInfo.getWifiMAC()));
        summaryItem.add(new Items_Summary("IMEI", ""+ dh_DeviceInfo.getImei()));

        summaryItem.add(new Items_Summary("\n\nTEST RESULTS", ""));
        summaryItem.add(new Items_Summary("Brightness", ""+ dh_TestResults.getManual_Brightness()));
        summaryItem.add(new Items_Summary("Volume", ""+ dh_TestResults.getManual_Volume()));
        summaryItem.add(new Items_Summary("Color Red", ""+ dh_TestResults.getManual_ColorsRed()));
        summaryItem.add(new Items_Summary("Color Green", ""+ dh_TestResults.getManual_ColorsGreen()));
        summaryItem.add(new Items_Summary("Color Blue", ""+ dh_TestResults.getManual_ColorsBlue()));
        summaryItem.add(new Items_Summary("Ethernet", ""+ dh_TestResults.getAutomated_Ethernet()));
        summaryItem.add(new Items_Summary("WiFi", ""+ dh_TestResults.getAutomated_WiFi()));
        summaryItem.add(new Items_Summary("Bluetooth", ""+ dh_TestResults.getAutomated_Bluetooth()));
        summaryItem.add(new Items_Summary("Packages", ""+ dh_TestResults.getPackagesOverall()));
        summaryItem.add(new Items_Summary("Settings", ""+ dh_TestResults.getSettingsOverall()));

        summaryItem.add(new Items_Summary("\n\nPING RESULTS", ""));
        // Only the modified ping result goes into the list and the saved file; the full output is
        // reachable only through the Full Ping Results dialog.
        summaryItem.add(new Items_Summary("PING", ""+ dh_TestResults.getAutomated_PingTestModifiedResults()));


        summaryItem.add(new Items_Summary("\n\nPACKAGES", ""));
        summaryItem.add(new Items_Summary("BOHA! CSDK", ""+ dh_TestResults.getVersion_BOHACSDK()));
        summaryItem.add(new Items_Summary("BOHA! GetStarted", ""+ dh_TestResults.getVersion_BOHAGetStarted()));
        summaryItem.add(new Items_Summary("BOHA! Ops", ""+ dh_TestResults.getVersion_BOHAOps()));
        summaryItem.add(new Items_Summary("BOHA! Screen", ""+ dh_TestResults.getVersion_BOHAScreen()));
        summaryItem.add(new Items_Summary("BOHA! Verify", ""+ dh_TestResults.getVersion_BOHAVerify()));
        summaryItem.add(new Items_Summary("Default Screen", ""+ dh_TestResults.getVersion_DefaultScreen()));
        summaryItem.add(new Items_Summary("Enterprise Agent", ""+ dh_TestResults.getVersion_EnterpriseAgent()));
        summaryItem.add(new Items_Summary("ESN", ""+ dh_TestResults.getVersion_ESN()));
        summaryItem.add(new Items_Summary("Nix Agent", ""+ dh_TestResults.getVersion_NixAgent()));
        summaryItem.add(new Items_Summary("Print Demo", ""+ dh_TestResults.getVersion_PrintDemo()));
        summaryItem.add(new Items_Summary("Print Service", ""+ dh_TestResults.getVersion_PrintService()));
        summaryItem.add(new Items_Summary("Reset Ops", ""+ dh_TestResults.getVersion_ResetOps()));
        summaryItem.add(new Items_Summary("SureFox", ""+ dh_TestResults.getVersion_SureFox()));
        summaryItem.add(new Items_Summary("SureLock", ""+ dh_TestResults.getVersion_SureLock()));
        // Update Ops is listed only for models containing one of these two substrings, a narrower
        // set than the four that get the mobile data rows below.
        if (model.contains("TB-X6C6NBL") || model.contains("TB-X6C6L")) {
            summaryItem.add(new Items_Summary("Update Ops", ""+ dh_TestResults.getVersion_UpdateOps()));
        }
        summaryItem.add(new Items_Summary("Utility Panel", ""+ dh_TestResults.getVersion_UtilityPanel()));

        summaryItem.add(new Items_Summary("\n\nSETTINGS", ""));
        summaryItem.add(new Items_Summary("App Info", ""+ dh_TestResults.getSystem_DisableApplicationManage()));
        summaryItem.add(new Items_Summary("Auto Time", ""+ dh_TestResults.getGlobal_AutoTime()));
        summaryItem.add(new Items_Summary("Auto Time Zone", ""+ dh_TestResults.getGlobal_AutoTimeZone()));
        summaryItem.add(new Items_Summary("CSDK Status", ""+ dh_TestResults.getCsdkEnable()));
        summaryItem.add(new Items_Summary("Data Service", ""+ dh_TestResults.getGlobal_DataServiceEnabled()));
        summaryItem.add(new Items_Summary("Google Assistant", ""+ dh_TestResults.getSecure_GoogleAssistant()));
        summaryItem.add(new Items_Summary("Google Play Store", ""+ dh_TestResults.getGooglePlay()));
        // Any exception thrown while adding these rows is printed and skipped, and the list
        // carries on with the rows after the catch.
        try {
            if (model != null) {
                //these 3 items are only for these models
                if (model.contains("TB-X6C6NBL") || model.contains("TB-X6C6L") || model.contains("TB330XU") || model.contains("TB330FU")) {
                    // Models matching one of the four substrings get the three mobile data rows;
                    // any other non-null model gets none of them.
                    summaryItem.add(new Items_Summary("Data Roaming", "" + dh_TestResults.getGlobal_DataRoaming()));
                    summaryItem.add(new Items_Summary("Mobile Data", "" + dh_TestResults.getGlobal_MobileData()));
                    summaryItem.add(new Items_Summary("Mobile Data Always On", "" + dh_TestResults.getGlobal_MobileDataAlwaysOn()));
                }
            } else{
                // For a null model the three rows are still added, with Not Applicable joined
                // directly to the stored result and no separator between them.
                summaryItem.add(new Items_Summary("Data Roaming", "Not Applicable" + dh_TestResults.getGlobal_DataRoaming()));
                summaryItem.add(new Items_Summary("Mobile Data", "Not Applicable" + dh_TestResults.getGlobal_MobileData()));
                summaryItem.add(new Items_Summary("Mobile Data Always On", "Not Applicable" + dh_TestResults.getGlobal_MobileDataAlwaysOn()));
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        summaryItem.add(new Items_Summary("NonResizable Window", ""+ dh_TestResults.getGlobal_EnableNonResizableMultiWindow()));
        summaryItem.add(new Items_Summary("OTA Check Status", ""+ dh_TestResults.getSystem_OTACheckStatus()));
        summaryItem.add(new Items_Summary("OTA Download Status", ""+ dh_TestResults.getSystem_OTADownloadStatus()));
        summaryItem.add(new Items_Summary("OTA Overnight Status", ""+ dh_TestResults.getSystem_OTAOvernightStatus()));
        summaryItem.add(new Items_Summary("Random MAC", ""+ dh_TestResults.getDisableRandomMAC()));
        summaryItem.add(new Items_Summary("Screen Timeout", ""+ dh_TestResults.getSystem_ScreenTimeout()));
        summaryItem.add(new Items_Summary("Smart Rotate", ""+ dh_TestResults.getSecure_MagicWindow()));
        summaryItem.add(new Items_Summary("Split Screen", ""+ dh_TestResults.getSystem_DisallowMultiWindow()));
        summaryItem.add(new Items_Summary("User Rotation", ""+ dh_TestResults.getSystem_UserRotation()));
        // Charge Protection is added last, so it also forms the last line of preparedData.
        summaryItem.add(new Items_Summary("Charge Protection", ""+ dh_TestResults.getSystem_chargeProtection_Pass()));

        //prepare the summary data for saving
        preparedData = prepareSummaryData(summaryItem);
    }

    /**
     * Shows the full ping results from the test results holder in a dialog. The OK button only
     * dismisses it and nothing is recomputed.
     */
    private void displayFullPingResults() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Full Ping Results")
                .setMessage(dh_TestResults.getAutomated_PingTestFullResults())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Joins each row as label, colon and space, result, then newline. For example, a row labelled
     * Volume with result Pass becomes "Volume: Pass" plus a newline, and a header row with an
     * empty result ends with a colon and a space. An empty list gives an empty string.
     */
    private String prepareSummaryData(List<Items_Summary> summaryItems) {
        StringBuilder builder = new StringBuilder();
        for (Items_Summary item : summaryItems) {
            builder.append(item.getSummaryItemList()).append(": ").append(item.getSummaryItemResult()).append("\n");
        }
        return builder.toString();
    }

    /**
     * Writes preparedData into a DeviceInfo folder under the external storage root, inserting the
     * date before the extension: SummaryResults.txt becomes SummaryResults_ plus the yyyyMMdd date
     * plus .txt. Two saves on the same day produce the same name, and the FileOutputStream
     * replaces the earlier file's contents.
     */
    private void saveSummaryToFile(String fileName) {

        //add datestamp to file for the title
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        // lastIndexOf returns -1 for a name without a dot, and substring(0, -1) then throws, so
        // the name passed in must carry an extension.
        String datestamppedFileName = fileName.substring(0, fileName.lastIndexOf(".")) +
                "_" + dateFormat.format(date) + fileName.substring(fileName.lastIndexOf("."));

        //location
        File externalStorageDir = Environment.getExternalStorageDirectory();
        File myDataDir = new File (externalStorageDir.getAbsolutePath() + "/DeviceInfo");
        // The mkdirs() result is not checked; if the folder cannot be made, opening the stream
        // below fails and the IOException branch reports it.
        myDataDir.mkdirs();

        File file = new File(myDataDir, datestamppedFileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // getBytes() encodes the text with the platform default charset.
                fos.write(preparedData.getBytes());
            } finally {
                // The stream is closed even when write throws, and that exception then reaches the
                // outer catch.
                fos.close();
            }
            // This toast appears only after both the write and the close have completed.
            Toast.makeText(getContext(), "File saved to:\n" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Failed to save summary", Toast.LENGTH_LONG).show();
        }
    }
}
