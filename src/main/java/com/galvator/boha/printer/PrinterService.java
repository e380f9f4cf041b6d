package com.galvator.boha.printer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galvator.boha.usbprinterlib.common.SystemInfoUtil;
import com.galvator.boha.usbprinterlib.config.Configuration;
import com.galvator.boha.usbprinterlib.interfaces_private.IConfiguration;
import com.galvator.boha.usbprinterlib.printstation.PrintStation;
import com.galvator.boha.usbprinterlib.service.IPrintServiceControl;
import com.galvator.boha.usbprinterlib.service.ServiceImp;

/**
 * The print service that Constants.SERVICE_INTENT names. It builds the print station, shares its
 * printers on the network, and hands its clients the Messenger of the station's request handler.
 */
public class PrinterService extends Service implements IPrintServiceControl {

    private PrintStation printStation;
    private ServiceImp serviceImp;

    @Override
    public void onCreate() {
        super.onCreate();
        IConfiguration configuration = Configuration.loadConfiguration(this, new IConfiguration.BuildInfo(null, null));
        // This service is handed on as the IPrintServiceControl of both the station and the
        // message handler, and the methods below are its answers.
        printStation = new PrintStation(this, configuration, this);
        // The "Handler" setting names the printers served: USB (the default), Wireless or FileStorage.
        String handler = getSharedPreferences("Service.prefs", MODE_PRIVATE).getString("Handler", "USB");
        serviceImp = "Wireless".equals(handler) ? ServiceImp.createWireless(this, this, printStation)
                : "FileStorage".equals(handler) ? ServiceImp.createFileStorage(this, this, printStation)
                : printStation.createServiceImp(this, printStation);
        // The handler is set up before the station's printers are shared on the network.
        serviceImp.onCreate();
        printStation.startNetSharing();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the binder of the same Messenger, so all requests reach one handler.
        return serviceImp.getBinder();
    }

    @Override
    public void onDestroy() {
        // Teardown runs in the reverse order of onCreate: the handler and its manager stop first,
        // then sharing, then the station itself.
        serviceImp.onDestroy();
        printStation.stopNetSharing();
        printStation.stop();
        super.onDestroy();
    }

    @Override
    public void showAlertDialog(String msg, String status) {
        // Shown as a long toast reading the status, a colon, then the message.
        Toast.makeText(this, status + ": " + msg, Toast.LENGTH_LONG).show();
    }

    /** The service cannot restart the device; it answers with the library version in use. */
    @Override
    public String reboot(String reason) {
        log("reboot: " + reason);
        return SystemInfoUtil.getLibVersion().toString();
    }

    @Override
    public void setDebugLevel(int value) {
        // Only logged here; each message handler keeps its own debug level.
        log("debug level " + value);
    }

    @Override
    public void onBrokenConnection(Message response) {
        // The reply is not retried; only its what is logged.
        log("client gone, reply dropped: " + response.what);
    }

    private static void log(String message) {
        Log.d("PrinterService", message);
    }
}
