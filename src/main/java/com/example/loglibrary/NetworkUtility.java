/*
 * Answers three questions about the device's active network through ConnectivityManager: does it
 * use WiFi or cellular, does it use WiFi, and does it use cellular. The manager is fetched once in
 * the constructor. Each method looks up the active network and its capabilities again on every
 * call. Below API 23 (M), or when the manager, network or capabilities are null, each method
 * returns false.
 */
package com.example.loglibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

public class NetworkUtility {

    private final Context context;
    /**
     * May be null if the service lookup fails; each method checks for that before use.
     */
    private ConnectivityManager connectivityManager;

    /**
     * context must be non-null, since getSystemService is called on it at once.
     */
    public NetworkUtility(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only WiFi and cellular transports count, so an active Ethernet-only network gives false. No
     * internet or validation capability is checked; the transport alone decides.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            isAvailable = true;
                        }
                    }
                }
            }
        }

        return isAvailable;
    }

    // Method to check if connected to WiFi
    public boolean isWiFiConnected() {
        boolean isConnected = false;

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        isConnected = true;
                    }
                }
            }
        }
        return isConnected;
    }

    // Method to check if connected to Mobile Data
    public boolean isMobileDataConnected() {
        boolean isConnected = false;

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        isConnected = true;
                    }
                }
            }
        }
        return isConnected;
    }

}
