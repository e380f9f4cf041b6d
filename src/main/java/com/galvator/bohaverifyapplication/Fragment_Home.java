/*
 * Builds the home screen: when the CSDK license key for com.galvator.bohacsdk is enabled it
 * inflates the details layout, binds its text views and posts a task to the main-thread handler
 * that fills them two seconds later from the shared device and settings holders. When the key is
 * not enabled it returns the CSDK disabled layout and posts nothing. The SIM row is worked out
 * inside that delayed task. For three listed model strings it reads the first SIM's ICCID through
 * the reflected system-property getter and maps its prefix and a digit slice to a carrier name.
 * Every other path writes a fixed message into that row.
 */
package com.galvator.bohaverifyapplication;

import android.app.csdk.CSDKManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

/**
 * Shows device and CSDK details from the shared data holders, or the CSDK disabled layout when the
 * license key for com.galvator.bohacsdk is not enabled.
 */
public class Fragment_Home extends Fragment {

    private LinearLayout linear_RTCCapable, linear_SIMCard;
    private TextView tv_Activate, tv_ESN, tv_AndroidOS, tv_AndroidID, tv_BuildNum, tv_KernelVer, tv_RTCCapable, tv_SIMCard,
            tv_IMEI, tv_EthernetMAC, tv_WirelessMAC,tv_SimCard, tv_SerialNum, tv_ModelNum;
    CSDKManager csdkManager = new CSDKManager(getContext());
    /**
     * Bound to the main looper, so the delayed Runnable below runs on the UI thread and may write
     * to views directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared singletons that this fragment only reads, through getters, inside the delayed task.
     */
    DataHolder_DeviceInfo dh_DeviceInfo = DataHolder_DeviceInfo.getInstance();
    DataHolder_SettingsInfo dh_SettingsInfo = DataHolder_SettingsInfo.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views found below belong to this layout; in the disabled branch the returned view is
        // replaced and nothing is posted, so these views are never written.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        tv_ESN = view.findViewById(R.id.tv_ESN);
        tv_SerialNum = view.findViewById(R.id.tv_SerialNum);
        tv_Activate = view.findViewById(R.id.tv_Activate);
        tv_RTCCapable = view.findViewById(R.id.tv_RTCCapable);
        tv_AndroidOS = view.findViewById(R.id.tv_AndroidOS);
        tv_AndroidID = view.findViewById(R.id.tv_AndroidID);
        tv_ModelNum = view.findViewById(R.id.tv_ModelNum);
        tv_BuildNum = view.findViewById(R.id.tv_BuildNum);
        tv_KernelVer = view.findViewById(R.id.tv_KernelVer);
        tv_IMEI = view.findViewById(R.id.tv_IMEI);
        tv_EthernetMAC = view.findViewById(R.id.tv_EthernetMAC);
        tv_WirelessMAC = view.findViewById(R.id.tv_WirelessMAC);
        tv_SIMCard = view.findViewById(R.id.tv_SIMCard);
        linear_RTCCapable = view.findViewById(R.id.linear_RTCCapable);

        //hiding information if csdk is not activated
        if (csdkManager.isLicenseKeyEnabled("com.galvator.bohacsdk")) {
            //calling to display data from CSDK
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 2000 ms after onCreateView, so the holders are read at that moment, not
                    // when the view is built; with no ESN in the holder,
                    // MainActivity.readESNFile() supplies the text instead.
                    if (dh_DeviceInfo.getEsn() != null){
                        tv_ESN.setText(dh_DeviceInfo.getEsn());
                    } else {
                        tv_ESN.setText(MainActivity.readESNFile());
                    }
                    // The remaining fields are copied as they are from the holders; a null getter
                    // result leaves that TextView empty.
                    tv_SerialNum.setText(dh_DeviceInfo.getSerialNumber());
                    tv_Activate.setText(dh_SettingsInfo.getCsdkStatus());
                    tv_AndroidOS.setText(dh_DeviceInfo.getAndroidOS());
                    tv_AndroidID.setText(dh_DeviceInfo.getAndroidID());
                    tv_ModelNum.setText(dh_DeviceInfo.getModelNumber());
                    tv_BuildNum.setText(dh_DeviceInfo.getBuildNumber());
                    tv_KernelVer.setText(dh_DeviceInfo.getKernelVersion());
                    tv_IMEI.setText(dh_DeviceInfo.getImei());
                    tv_EthernetMAC.setText(dh_DeviceInfo.getEthernetMAC());
                    tv_WirelessMAC.setText(dh_DeviceInfo.getWifiMAC());

                    //sim card info
                    try {
                        // Build.MODEL decides whether the SIM lookup is attempted; models outside
                        // the three listed strings get the not-LTE-capable message.
                        String model = Build.MODEL;

                        if (model != null && model.contains("TB-X6C6NBL") || model.contains("TB-X6C6L") || model.contains("TB330XU")) {
                            // Reads the first slot's ICCID; getSystemProperty returns null if
                            // reflection fails, which lands in the serial-number error branch.
                            String simSerialNumber = getSystemProperty("gsm.sim.preiccid_0");

                            if (simSerialNumber != null && !simSerialNumber.isEmpty()) {
                                // A non-empty ICCID always yields a non-empty carrier string, so
                                // an unmatched ICCID shows Unknown Carrier rather than the carrier
                                // error message.
                                String carrier = getSimCardCarrier(simSerialNumber);

                                if (carrier != null && !carrier.isEmpty()) {
                                    tv_SIMCard.setText(carrier);
                                } else {
                                    tv_SIMCard.setText("Error detecting SIM card carrier");
                                }
                            } else {
                                tv_SIMCard.setText("Error detecting SIM serial number");
                            }
                        } else {
                            tv_SIMCard.setText("Device is not LTE capable");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_SIMCard.setText("Error detecting SIM card");
                    }
                }
            }, 2000);
            //otherwise display csdk_disabled layout
        } else {
            view = inflater.inflate(R.layout.fragment_csdk_disabled, container, false);
        }

        return view;
    }

    //reading a system property by reflection, e.g. the SIM ICCID
    public String getSystemProperty(String propertyName) {
        // Stays null if the class or method cannot be found or the call throws.
        String propertyValue = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver is null; the one-argument form
            // returns the property value as a String.
            propertyValue = (String) get.invoke(null, propertyName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propertyValue;
    }

    //getting the SIMCard network names such as AT&T, T-Mobile, and Verizon
    private String getSimCardCarrier(String iccid) {
        // Returned unchanged when the ICCID is null, empty, has none of the three prefixes, or its
        // slice matches no case.
        String carrier = "Unknown Carrier";

        if (iccid != null && !iccid.isEmpty()) {
            if (iccid.startsWith("8901")) {
                // Digits at positions 4 to 6, just after the 8901 prefix; for example 8901260...
                // gives 260, which maps to T-Mobile, and 8901410... gives 410, which maps to AT&T.
                String mnc = iccid.substring(4, 7);
                switch (mnc) {
                    case "026":
                    case "160":
                    case "260":
                    case "490":
                        carrier = "T-Mobile";
                        break;
                    case "030":
                    case "150":
                    case "170":
                    case "410":
                    case "560":
                    case "680":
                        carrier = "AT&T";
                        break;
                }
            } else if (iccid.startsWith("8914")) {
                String mnc = iccid.substring(3, 6);
                switch (mnc) {
                    case "004":
                    case "005":
                    case "012":
                    case "480":
                        carrier = "Verizon";
                        break;
                }
            } else if (iccid.startsWith("8985")) {
                // Same 4-to-6 slice as the 8901 branch; only 235 is recognized here.
                String mnc = iccid.substring(4, 7);
                if ("235".equals(mnc)) {
                    carrier = "Multi Carrier - Granite";
                }
            }
        }

        return carrier;
    }
}
