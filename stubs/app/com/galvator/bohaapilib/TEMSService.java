/*
 * Stand-in for the maker's device-management client library (not served anywhere). It asks the
 * server for the device grid of a serial number over HTTP, at the address that the system
 * property "bohaapilib.tems.url" sets, parses the JSON into DeviceGrid with Gson and answers on
 * the main thread. The server itself is not rebuilt: a test or a try runs a local HTTP peer.
 */
package com.galvator.bohaapilib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TEMSService {

    public static final String URL_PROPERTY = "bohaapilib.tems.url";

    public interface VolleyResponseListener {
        void OnResponse(DeviceGrid object);

        void OnError(String error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The context may not be attached yet; it is not used. */
    public TEMSService(Context context) {
    }

    public void CallGetDeviceGridAPI(String serialNumber, VolleyResponseListener listener) {
        String base = System.getProperty(URL_PROPERTY);
        if (base == null) {
            mainHandler.post(() -> listener.OnError("No device grid server set in " + URL_PROPERTY));
            return;
        }
        new Thread(() -> {
            try {
                URL url = new URL(base + "?serialNumber=" + URLEncoder.encode(String.valueOf(serialNumber), "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    mainHandler.post(() -> listener.OnError("HTTP " + code));
                    return;
                }
                DeviceGrid grid;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    grid = new Gson().fromJson(reader, DeviceGrid.class);
                }
                mainHandler.post(() -> listener.OnResponse(grid));
            } catch (Exception e) {
                mainHandler.post(() -> listener.OnError(String.valueOf(e)));
            }
        }).start();
    }
}
