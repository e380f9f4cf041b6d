/*
 * Builds four QR codes from values in shared holder objects, shows them, and on a tap prints and
 * saves each one. When the view is created and a license key check passes, generateQRCodes runs
 * CreateQRData. Its four builders each read one holder, fill a label/value list field and turn
 * that list into JSON with Gson. Each JSON string is then encoded as a 600 by 600 QR bitmap. The
 * click handlers read the bitmaps from fields, so a tap with no bitmap only shows an error toast.
 * Saving writes to a fixed external-storage folder and adds a day stamp to each file name.
 */
package com.galvator.bohaverifyapplication;

import android.app.csdk.CSDKManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Fragment whose view is either the QR screen or, when the license check fails, a separate
 * disabled layout with no click handlers.
 */
public class Fragment_QRCodes extends Fragment {

    private ImageView iv_QRPackages;
    private ImageView iv_QRSettings;
    private ImageView iv_QRTestResults;
    private ImageView iv_QRDeviceInfo;
    /**
     * License manager, queried once in onCreateView to decide which layout the fragment returns.
     */
    CSDKManager csdkManager = new CSDKManager(getContext());
    /**
     * JSON payloads filled by CreateQRData. They are null until it runs, so it must come before
     * any encode call.
     */
    private String jsonTestResults;
    private String jsonSettings;
    private String jsonPackages;
    private String jsonDeviceInfo;
    /**
     * One Gson instance shared by the four builders.
     */
    Gson gson = new Gson();
    /**
     * Label/value lists kept as fields and refilled on each generation. Each builder clears its
     * own list before adding, so the JSON reflects only the latest read.
     */
    List<List_DeviceInfo> list_DeviceInfo = new ArrayList<List_DeviceInfo>();
    List<List_PackageInfo> list_PackageInfo = new ArrayList<List_PackageInfo>();
    List<List_SettingsInfo> list_SettingsInfo = new ArrayList<List_SettingsInfo>();
    List<List_TestResults> list_TestResults = new ArrayList<List_TestResults>();

    /**
     * Bitmaps used for printing and saving. Each stays null until generateQRCodes encodes the
     * matching code, and the click handlers test them for null.
     */
    private Bitmap bitmapQR_DeviceInfo;
    private Bitmap bitmapQR_Packages;
    private Bitmap bitmapQR_Settings;
    private Bitmap bitmapQR_TestResultInfo;
    /**
     * Target folder, computed once at construction. The trailing slash lets the toasts append a
     * file name directly to show the full path.
     */
    private String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DeviceInfo/";
    /**
     * Created in onCreateView and handed to the shared print helper before the helper connects.
     */
    Helpers helpers;

    /**
     * Inflates the QR layout and binds the four image views before the license check. The views
     * must be bound first because generateQRCodes sets their bitmaps. If the check fails, the
     * disabled layout is returned instead: the QR layout inflated first is discarded, no codes are
     * generated and no listeners are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_qrcodes, container, false);

        iv_QRTestResults = (ImageView) view.findViewById(R.id.iv_QRTestResults);
        iv_QRSettings = (ImageView) view.findViewById(R.id.iv_QRSettings);
        iv_QRPackages = (ImageView) view.findViewById(R.id.iv_QRPackages);
        iv_QRDeviceInfo = (ImageView) view.findViewById(R.id.iv_QRDeviceInfo);

        // The print helper gets this Helpers instance before it connects, and both steps happen
        // whether or not the license check passes.
        helpers = new Helpers(getContext());
        MainApplication.sharedApplication().getPrintHelper().setHelpers(helpers);
        MainApplication.sharedApplication().getPrintHelper().connectToPrintService();

        //CSDK Check
        if (csdkManager.isLicenseKeyEnabled("com.galvator.bohacsdk")) {
            // Generation runs synchronously here, before any listener exists, so every handler
            // sees the bitmap fields as this call left them.
            generateQRCodes();

        // Print first, then save, then report. The toast rebuilds the dated name with
        // fileNameDateFormat, so it names the file SaveScreenshot wrote as long as both calls fall
        // on the same day.
        iv_QRDeviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(bitmapQR_DeviceInfo != null) {
                MainApplication.sharedApplication().getPrintHelper().doPrintImage(getActivity(), bitmapQR_DeviceInfo);
                SaveScreenshot(bitmapQR_DeviceInfo, "QRCode_DeviceInfo.jpg");
                Toast.makeText(getContext(), "QR Saved to:\n" + sdcardPath + fileNameDateFormat("QRCode_DeviceInfo.jpg"), Toast.LENGTH_SHORT).show();
            }
            else{
                // A null bitmap means generation did not reach this code, for example because an
                // encode threw inside generateQRCodes.
                Toast.makeText(getContext(), "Error: Unable to generate QR Code", Toast.LENGTH_SHORT).show();
            }
            }
        });

        // Same print, save and report sequence for the packages code. The saved name gets the day
        // stamp: QRCode_Packages.jpg becomes QRCode_Packages_ plus the eight yyyyMMdd digits plus
        // .jpg.
        iv_QRPackages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bitmapQR_Packages != null) {
                    MainApplication.sharedApplication().getPrintHelper().doPrintImage(getActivity(), bitmapQR_Packages);
                    SaveScreenshot(bitmapQR_Packages, "QRCode_Packages.jpg");
                    Toast.makeText(getContext(), "QR Saved to:\n" + sdcardPath + fileNameDateFormat("QRCode_Packages.jpg"), Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getContext(), "Error: Unable to generate QR Code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Settings code. Its base name is QRCode_Setting.jpg, singular, so that is the name to
        // look for on disk.
        iv_QRSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bitmapQR_Settings != null) {
                    MainApplication.sharedApplication().getPrintHelper().doPrintImage(getActivity(), bitmapQR_Settings);
                    SaveScreenshot(bitmapQR_Settings, "QRCode_Setting.jpg");
                    Toast.makeText(getContext(), "QR Saved to:\n" + sdcardPath + fileNameDateFormat("QRCode_Setting.jpg"), Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getContext(), "Error: Unable to generate QR Code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Test results code, saved under QRCode_TestResult.jpg with the day stamp inserted before
        // the extension.
        iv_QRTestResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bitmapQR_TestResultInfo != null) {
                    MainApplication.sharedApplication().getPrintHelper().doPrintImage(getActivity(), bitmapQR_TestResultInfo);
                    SaveScreenshot(bitmapQR_TestResultInfo, "QRCode_TestResult.jpg");
                    Toast.makeText(getContext(), "QR Saved to:\n" + sdcardPath + fileNameDateFormat("QRCode_TestResult.jpg"), Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getContext(), "Error: Unable to generate QR Code", Toast.LENGTH_SHORT).show();
                }
            }
        });
        }else{
            // After this, the image-view fields still point at the discarded QR layout. Nothing on
            // this path uses them.
            view = inflater.inflate(R.layout.fragment_csdk_disabled, container, false);
        }

        return view;
    }

    /**
     * Encodes the four JSON strings in a fixed order: device info, packages, settings, test
     * results. A WriterException from any encode jumps to the catch. Codes after the failing one
     * keep whatever their bitmap field already held (null on a first run) and their image views
     * stay empty. The exception is only printed.
     */
    private void generateQRCodes(){
        MultiFormatWriter myMultiFormatWriter = new MultiFormatWriter();

        try {

            // Must come first, because it fills the JSON fields that the encode calls read.
            CreateQRData();
            //Device Info
            BitMatrix bitMatrix = myMultiFormatWriter.encode(jsonDeviceInfo, BarcodeFormat.QR_CODE, 600, 600);
            // The 600 by 600 size passed to encode sets the matrix dimensions, so every bitmap
            // produced here has the same square size.
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // Two bitmaps come from the same matrix. This one goes to the image view, and the
            // second is kept in the field for printing and saving.
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            iv_QRDeviceInfo.setImageBitmap(bitmap);
            bitmapQR_DeviceInfo = barcodeEncoder.createBitmap(bitMatrix);

            //Packages
            BitMatrix bitMatrix2 = myMultiFormatWriter.encode(jsonPackages, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder barcodeEncoder2 = new BarcodeEncoder();
            Bitmap bitmap2 = barcodeEncoder2.createBitmap(bitMatrix2);
            iv_QRPackages.setImageBitmap(bitmap2);
            bitmapQR_Packages = barcodeEncoder2.createBitmap(bitMatrix2);

            //Settings
            BitMatrix bitMatrix3 = myMultiFormatWriter.encode(jsonSettings, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder barcodeEncoder3 = new BarcodeEncoder();
            Bitmap bitmap3 = barcodeEncoder3.createBitmap(bitMatrix3);
            iv_QRSettings.setImageBitmap(bitmap3);
            bitmapQR_Settings = barcodeEncoder3.createBitmap(bitMatrix3);

            //Test Results
            BitMatrix bitMatrix4 = myMultiFormatWriter.encode(jsonTestResults, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder barcodeEncoder4 = new BarcodeEncoder();
            Bitmap bitmap4 = barcodeEncoder4.createBitmap(bitMatrix4);
            iv_QRTestResults.setImageBitmap(bitmap4);
            bitmapQR_TestResultInfo = barcodeEncoder4.createBitmap(bitMatrix4);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all four JSON strings from the current holder values and logs them under tag
     * QRData. TestResultsQR runs before SettingsInfoQR, but neither reads the other's output, so
     * their order does not matter.
     */
    private void CreateQRData(){
        DeviceInfoQR();
        PackageInfoQR();
        TestResultsQR();
        SettingsInfoQR();

        Log.d("QRData", "DeviceInfo: " + jsonDeviceInfo);
        Log.d("QRData", "Packages: " + jsonPackages);
        Log.d("QRData", "TestResults: " + jsonTestResults);
        Log.d("QRData", "Settings: " + jsonSettings);
    }

    /**
     * Reads ten values from the device-info holder, pairs each with a display label and serializes
     * the list. The JSON array keeps this order, ESN first and IMEI last. Values are passed on as
     * returned.
     */
    private void DeviceInfoQR(){
        List_DeviceInfo technicianDeviceInfo1 = new List_DeviceInfo(
                "ESN",
                DataHolder_DeviceInfo.getInstance().getEsn());
        List_DeviceInfo technicianDeviceInfo2 = new List_DeviceInfo(
                "Serial Number",
                DataHolder_DeviceInfo.getInstance().getSerialNumber());
        List_DeviceInfo technicianDeviceInfo3 = new List_DeviceInfo(
                "Android OS",
                DataHolder_DeviceInfo.getInstance().getAndroidOS());
        List_DeviceInfo technicianDeviceInfo4 = new List_DeviceInfo(
                "Android ID",
                DataHolder_DeviceInfo.getInstance().getAndroidID());
        List_DeviceInfo technicianDeviceInfo5 = new List_DeviceInfo(
                "Model Number",
                DataHolder_DeviceInfo.getInstance().getModelNumber());
        List_DeviceInfo technicianDeviceInfo6 = new List_DeviceInfo(
                "Build Number",
                DataHolder_DeviceInfo.getInstance().getBuildNumber());
        List_DeviceInfo technicianDeviceInfo7 = new List_DeviceInfo(
                "Kernel Version",
                DataHolder_DeviceInfo.getInstance().getKernelVersion());
        List_DeviceInfo technicianDeviceInfo8 = new List_DeviceInfo(
                "Ethernet MAC",
                DataHolder_DeviceInfo.getInstance().getEthernetMAC());
        List_DeviceInfo technicianDeviceInfo9 = new List_DeviceInfo(
                "Wireless MAC",
                DataHolder_DeviceInfo.getInstance().getWifiMAC());
        List_DeviceInfo technicianDeviceInfo10 = new List_DeviceInfo(
                "IMEI",
                DataHolder_DeviceInfo.getInstance().getImei());

        // The field list is emptied first, so a view created again holds these ten only once.
        list_DeviceInfo.clear();
        list_DeviceInfo.addAll(Arrays.asList(technicianDeviceInfo1, technicianDeviceInfo2, technicianDeviceInfo3, technicianDeviceInfo4,
                technicianDeviceInfo5, technicianDeviceInfo6, technicianDeviceInfo7, technicianDeviceInfo8, technicianDeviceInfo9,
                technicianDeviceInfo10));

        // Gson serializes the whole list field, so its contents at this moment define the
        // device-info QR payload.
        jsonDeviceInfo = gson.toJson(list_DeviceInfo);
    }

    /**
     * Same pattern with thirteen package version entries read from the package holder, in the
     * order listed here.
     */
    private void PackageInfoQR(){
        List_PackageInfo technicianPackageInfo1 = new List_PackageInfo(
                "BOHA Ops",
                DataHolder_PackageInfo.getInstance().getVersion_BOHAOps());
        List_PackageInfo technicianPackageInfo2 = new List_PackageInfo(
                "Print Service",
                DataHolder_PackageInfo.getInstance().getVersion_PrintService());
        List_PackageInfo technicianPackageInfo3 = new List_PackageInfo(
                "Print Demo",
                DataHolder_PackageInfo.getInstance().getVersion_PrintDemo());
        List_PackageInfo technicianPackageInfo4 = new List_PackageInfo(
                "SureLock",
                DataHolder_PackageInfo.getInstance().getVersion_SureLock());
        List_PackageInfo technicianPackageInfo5 = new List_PackageInfo(
                "SureFox",
                DataHolder_PackageInfo.getInstance().getVersion_SureFox());
        List_PackageInfo technicianPackageInfo6 = new List_PackageInfo(
                "Nix Agent",
                DataHolder_PackageInfo.getInstance().getVersion_NixAgent());
        List_PackageInfo technicianPackageInfo7 = new List_PackageInfo(
                "Enterprise Agent",
                DataHolder_PackageInfo.getInstance().getVersion_EnterpriseAgent());
        List_PackageInfo technicianPackageInfo8 = new List_PackageInfo(
                "BOHA Verify",
                DataHolder_PackageInfo.getInstance().getVersion_BOHAVerify());
        List_PackageInfo technicianPackageInfo9 = new List_PackageInfo(
                "Update Ops",
                DataHolder_PackageInfo.getInstance().getVersion_UpdateOps());
        List_PackageInfo technicianPackageInfo10 = new List_PackageInfo(
                "BOHA Get Started",
                DataHolder_PackageInfo.getInstance().getVersion_BOHAGetStarted());
        List_PackageInfo technicianPackageInfo11 = new List_PackageInfo(
                "BOHA Screen",
                DataHolder_PackageInfo.getInstance().getVersion_BOHAScreen());
        List_PackageInfo technicianPackageInfo12 = new List_PackageInfo(
                "Reset Ops",
                DataHolder_PackageInfo.getInstance().getVersion_ResetOps());
        List_PackageInfo technicianPackageInfo13 = new List_PackageInfo(
                "Utility Panel",
                DataHolder_PackageInfo.getInstance().getVersion_UtilityPanel());

        // Without this clear, each regeneration would append another thirteen entries. The payload
        // would keep growing until encode could no longer fit it in a QR code.
        list_PackageInfo.clear();
        list_PackageInfo.addAll(Arrays.asList(technicianPackageInfo1, technicianPackageInfo2, technicianPackageInfo3, technicianPackageInfo4,
                technicianPackageInfo5, technicianPackageInfo6, technicianPackageInfo7, technicianPackageInfo8, technicianPackageInfo9,
                technicianPackageInfo10, technicianPackageInfo11, technicianPackageInfo12, technicianPackageInfo13));

        jsonPackages = gson.toJson(list_PackageInfo);
    }

    /**
     * Twenty settings read from the settings holder, the largest of the four payloads by entry
     * count. Some labels differ from their getter names, for example Smart Rotate reads
     * getSecure_MagicWindow and Split Screen reads getSystem_DisallowMultiWindow. Go by the getter
     * when tracing a value.
     */
    private void SettingsInfoQR(){
        List_SettingsInfo technicianSettingsInfo1 = new List_SettingsInfo(
                "CSDK Enabled",
                DataHolder_SettingsInfo.getInstance().getCsdkStatus());
        List_SettingsInfo technicianSettingsInfo2 = new List_SettingsInfo(
                "Google Assistant",
                DataHolder_SettingsInfo.getInstance().getSecure_GoogleAssistant());
        List_SettingsInfo technicianSettingsInfo3 = new List_SettingsInfo(
                "Disable Random MAC",
                DataHolder_SettingsInfo.getInstance().getGetprop_DisableRandomMAC());
        List_SettingsInfo technicianSettingsInfo4 = new List_SettingsInfo(
                "Smart Rotate",
                DataHolder_SettingsInfo.getInstance().getSecure_MagicWindow());
        List_SettingsInfo technicianSettingsInfo5 = new List_SettingsInfo(
                "Google Play Store",
                DataHolder_SettingsInfo.getInstance().getGooglePlayStatus());
        List_SettingsInfo technicianSettingsInfo6 = new List_SettingsInfo(
                "Split Screen",
                DataHolder_SettingsInfo.getInstance().getSystem_DisallowMultiWindow());
        List_SettingsInfo technicianSettingsInfo7 = new List_SettingsInfo(
                "App Info",
                DataHolder_SettingsInfo.getInstance().getSystem_DisableApplicationManage());
        List_SettingsInfo technicianSettingsInfo8 = new List_SettingsInfo(
                "OTA Check Status",
                DataHolder_SettingsInfo.getInstance().getSystem_OTACheckStatus());
        List_SettingsInfo technicianSettingsInfo9 = new List_SettingsInfo(
                "OTA Download Status",
                DataHolder_SettingsInfo.getInstance().getSystem_OTADownloadStatus());
        List_SettingsInfo technicianSettingsInfo10 = new List_SettingsInfo(
                "OTA Overnight Status",
                DataHolder_SettingsInfo.getInstance().getSystem_OTAOvernightStatus());
        List_SettingsInfo technicianSettingsInfo11 = new List_SettingsInfo(
                "Screen Timeout",
                DataHolder_SettingsInfo.getInstance().getSystem_ScreenTimeout());
        List_SettingsInfo technicianSettingsInfo12 = new List_SettingsInfo(
                "User Rotation",
                DataHolder_SettingsInfo.getInstance().getSystem_UserRotation());
        List_SettingsInfo technicianSettingsInfo13 = new List_SettingsInfo(
                "Charge Protection",
                DataHolder_SettingsInfo.getInstance().getSystem_chargeProtection());
        List_SettingsInfo technicianSettingsInfo14 = new List_SettingsInfo(
                "Auto Time",
                DataHolder_SettingsInfo.getInstance().getGlobal_AutoTime());
        List_SettingsInfo technicianSettingsInfo15 = new List_SettingsInfo(
                "Auto Time Zone",
                DataHolder_SettingsInfo.getInstance().getGlobal_AutoTimeZone());
        List_SettingsInfo technicianSettingsInfo16 = new List_SettingsInfo(
                "Data Roaming",
                DataHolder_SettingsInfo.getInstance().getGlobal_DataRoaming());
        List_SettingsInfo technicianSettingsInfo17 = new List_SettingsInfo(
                "Data Service",
                DataHolder_SettingsInfo.getInstance().getGlobal_DataServiceEnabled());
        List_SettingsInfo technicianSettingsInfo18 = new List_SettingsInfo(
                "NonResizable Window",
                DataHolder_SettingsInfo.getInstance().getGlobal_EnableNonResizableMultiWindow());
        List_SettingsInfo technicianSettingsInfo19 = new List_SettingsInfo(
                "Mobile Data",
                DataHolder_SettingsInfo.getInstance().getGlobal_MobileData());
        List_SettingsInfo technicianSettingsInfo20 = new List_SettingsInfo(
                "Mobile Data Always On",
                DataHolder_SettingsInfo.getInstance().getGlobal_MobileDataAlwaysOn());

        list_SettingsInfo.clear();
        list_SettingsInfo.addAll(Arrays.asList(technicianSettingsInfo1, technicianSettingsInfo2, technicianSettingsInfo3, technicianSettingsInfo4,
                technicianSettingsInfo5, technicianSettingsInfo6, technicianSettingsInfo7, technicianSettingsInfo8, technicianSettingsInfo9,
                technicianSettingsInfo10, technicianSettingsInfo11, technicianSettingsInfo12, technicianSettingsInfo13, technicianSettingsInfo14, technicianSettingsInfo15,
                technicianSettingsInfo16, technicianSettingsInfo17, technicianSettingsInfo18, technicianSettingsInfo19, technicianSettingsInfo20));

        // More entries mean a denser code at the same 600 pixel size, so this payload gives the
        // finest QR pattern of the four.
        jsonSettings = gson.toJson(list_SettingsInfo);
    }

    /**
     * Builds ten test result entries: five manual checks, three automated checks, then the
     * packages and settings results. Only the last two get the null to Fail substitution. The
     * other eight pass through whatever the holder returns.
     */
    private void TestResultsQR(){

        //Create a couple of temp variables to handle the null to Fail situation.
        String autoPackageResult = DataHolder_TestResults.getInstance().getAutomated_Packages();
        String autoSettingsResult = DataHolder_TestResults.getInstance().getAutomated_Settings();
        Log.d("TestResultsQR", "Automated Packages Result: " + autoPackageResult);
        Log.d("TestResultsQR", "Automated Settings Result: " + autoSettingsResult);
        //Null Check on the Packages and Settings and make Fail if null
        if(autoPackageResult == null){
            autoPackageResult = "Fail";
        }
        if(autoSettingsResult == null){
            autoSettingsResult = "Fail";
        }

        List_TestResults technicianTestResultInfo1 = new List_TestResults(
                "Brightness",
                DataHolder_TestResults.getInstance().getManual_Brightness());
        List_TestResults technicianTestResultInfo2 = new List_TestResults(
                "Volume",
                DataHolder_TestResults.getInstance().getManual_Volume());

        List_TestResults technicianTestResultInfo3 = new List_TestResults(
                "Red Color",
                DataHolder_TestResults.getInstance().getManual_ColorsRed());

        List_TestResults technicianTestResultInfo4 = new List_TestResults(
                "Green Color",
                DataHolder_TestResults.getInstance().getManual_ColorsGreen());

        List_TestResults technicianTestResultInfo5 = new List_TestResults(
                "Blue Color",
                DataHolder_TestResults.getInstance().getManual_ColorsBlue());

        List_TestResults technicianTestResultInfo6 = new List_TestResults(
                "Ethernet",
                DataHolder_TestResults.getInstance().getAutomated_Ethernet());

        List_TestResults technicianTestResultInfo7 = new List_TestResults(
                "WiFi",
                DataHolder_TestResults.getInstance().getAutomated_WiFi());

        List_TestResults technicianTestResultInfo8 = new List_TestResults(
                "Bluetooth",
                DataHolder_TestResults.getInstance().getAutomated_Bluetooth());

        List_TestResults technicianTestResultInfo9 = new List_TestResults(
                "Packages",
                autoPackageResult);

        List_TestResults technicianTestResultInfo10 = new List_TestResults(
                "Settings",
                autoSettingsResult);

        // The order of this list sets the order in the scanned JSON array: manual checks first,
        // then automated ones.
        list_TestResults.clear();
        list_TestResults.addAll(Arrays.asList(technicianTestResultInfo1, technicianTestResultInfo2, technicianTestResultInfo3, technicianTestResultInfo4,
                technicianTestResultInfo5, technicianTestResultInfo6, technicianTestResultInfo7, technicianTestResultInfo8, technicianTestResultInfo9, technicianTestResultInfo10));

        jsonTestResults = gson.toJson(list_TestResults);
    }

    /**
     * Writes the bitmap into sdcardPath under the day-stamped name, creating the folder if it is
     * absent. It removes any file of the same name first, so a second save of the same code on the
     * same day replaces the earlier one. Errors opening or writing are printed and swallowed, and
     * the caller gets no signal.
     */
    private void SaveScreenshot(Bitmap bitmap, String fileName) {

        File file = new File(sdcardPath);

        if (!file.exists()){
            file.mkdirs();
        }

        File screenImage = new File(file, fileNameDateFormat(fileName));

        if (screenImage.exists()) {
            screenImage.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(screenImage);
            try {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the file even if compress or flush throws. An
                // IOException from close then reaches the outer catch.
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts an underscore and today's yyyyMMdd date before the last dot. For
     * QRCode_DeviceInfo.jpg the base is QRCode_DeviceInfo and the extension is .jpg, giving
     * QRCode_DeviceInfo_, the eight date digits, then .jpg. Only the last dot splits, so a.b.jpg
     * keeps a.b as its base. With no dot, lastIndexOf returns -1 and substring(0, -1) throws, so
     * callers must pass a name with an extension.
     */
    private String fileNameDateFormat(String fileName){
        String newFileName;

        // Date only, with no time, so every save within one day maps to the same name. The stamp
        // uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDateAndTime = sdf.format(new Date());

        String fileNameOnly = fileName.substring(0, fileName.lastIndexOf("."));
        String extension = fileName.substring(fileName.lastIndexOf("."));

        newFileName = fileNameOnly + "_" + currentDateAndTime + extension;

        return newFileName;
    }

}
