/*
 * Stand-in for the tablet's CSDK framework class, a device API that only the maker's ROMs carry.
 * getDeviceInfo answers what the stand-in device holds (1 WiFi MAC, 2 serial, 4 IMEI), as a test
 * or a try sets it, and "Unknown_Value" where it holds nothing. isLicenseKeyEnabled is a licence
 * check: it answers false unless a test's own call to setLicenseKeyEnabled granted the package.
 */
package android.app.csdk;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CSDKManager {

    private static final Map<Integer, String> deviceInfo = new ConcurrentHashMap<>();
    private static final Set<String> licensedPackages = ConcurrentHashMap.newKeySet();

    /** The context may be null or not yet attached; it is not used. */
    public CSDKManager(Context context) {
    }

    public String getDeviceInfo(int type) {
        String value = deviceInfo.get(type);
        return value == null ? "Unknown_Value" : value;
    }

    public boolean isLicenseKeyEnabled(String packageName) {
        return licensedPackages.contains(packageName);
    }

    /** What the stand-in device holds under a type; null removes it. */
    public static void setDeviceInfo(int type, String value) {
        if (value == null) {
            deviceInfo.remove(type);
        } else {
            deviceInfo.put(type, value);
        }
    }

    /** For a test's own call only: grants or withdraws the licence of a package. */
    public static void setLicenseKeyEnabled(String packageName, boolean enabled) {
        if (enabled) {
            licensedPackages.add(packageName);
        } else {
            licensedPackages.remove(packageName);
        }
    }
}
