package com.galvator.bohaverifyapplication;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.galvator.boha.usbprinterlib.common.Constants;

import java.io.File;

/**
 * Shows PrintHelper's messages to the user, reads the Ethernet MAC that the print service writes
 * to <external storage>/DeviceInfo/ethernetmac.txt, and gives the ping tests their address.
 */
public class Helpers {

    private final Context context;

    public Helpers(Context context) {
        this.context = context;
    }

    /**
     * The file's trimmed text, or "Not Available" when it is missing or empty.
     */
    public static String readEthernetMacFile(Context context) {
        String mac = PrintHelper.stringFromFile(new File(Environment.getExternalStorageDirectory(), Constants.DEVICE_INFO_SERIALNUMBER_FROM_MAC));
        // A failed read and whitespace-only text both give "Not Available".
        if (mac == null || mac.trim().isEmpty()) {
            return "Not Available";
        }
        // Surrounding whitespace, such as a trailing newline, is trimmed.
        return mac.trim();
    }

    /**
     * The address both ping tests reach: the "pingHost" setting in the app's "shared preferences",
     * 8.8.8.8 by default.
     */
    public static String pingHost(Context context) {
        return context.getSharedPreferences("shared preferences", Context.MODE_PRIVATE).getString("pingHost", "8.8.8.8");
    }

    public void ShowErrorMessage(String text) {
        // Errors stay on screen longer than info messages.
        Toast.makeText(context, "Error: " + text, Toast.LENGTH_LONG).show();
    }

    public void ShowInfoMessage(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
