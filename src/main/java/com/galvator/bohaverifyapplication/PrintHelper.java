/*
 * Drives the USB printer library's proxy to print either text or a bitmap. A print first checks
 * that the service is connected and that the cached system info reports USB mode. It then lists
 * printers and requests printer status, shows a printer-selection dialog on the main thread, and
 * sends one print job to the chosen printer id. When the service is not connected, doPrintText
 * stores its text and activity and starts a connection, and the connection callback repeats the
 * call once connected. Messages go to Helpers when one is set and otherwise to the debug log; two
 * static helpers read a stream or file into a string.
 */
package com.galvator.bohaverifyapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.galvator.boha.usbprinterlib.client.PrinterProxy;
import com.galvator.boha.usbprinterlib.common.PrinterResponse;
import com.galvator.boha.usbprinterlib.interfaces.IPrintProxy;
import com.galvator.boha.usbprinterlib.printerInfo.DeviceInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfo;
import com.galvator.boha.usbprinterlib.printerInfo.SystemInfoEx;
import com.galvator.boha.usbprinterlib.status.PrinterStatusResponse;
import com.galvator.bohaverifyapplication.data.PrnMechItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrintHelper {
    /**
     * Multi-line sample string in which every line, including the last, ends with a newline
     * character.
     */
    public static final String TextToPrint =
        "Lorem ipsum dolor sit amet, consectetur adipiscing elit,\n" +
        "sed do eiusmod tempor incididunt ut labore\n" +
        "et dolore magna aliqua. Ut enim ad minim\n" +
        "veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip\n" +
        "ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate\n" +
        "velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint\n" +
        "occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.\n";

    /**
     * Implemented by the print paths and called by showSelectPrinterDialog with the chosen item's
     * printer id; the dialog always passes 0 as optionsMask, and neither print path reads it.
     */
    interface IPrintDialogCallback {
        void print(int printerId, int optionsMask);
    }

    private final Context context;
    /**
     * Bound to the context's main looper, so the selection dialog is built on the UI thread
     * whichever thread delivers the library's status callback.
     */
    private final Handler mainHandler;
    /**
     * Optional. While it is null, every info and error message goes only to the debug log.
     */
    private Helpers helpers;

    private IPrintProxy printerProxy;

    /**
     * A print request saved while the service is not connected;
     * serviceConnectionCallback.connected() consumes it and resets both fields to null.
     */
    private String deferredTextToPrint = null;
    private Activity deferredActivity = null;

    /**
     * Creates the proxy but does not connect it, so connectToPrintService must run, directly or
     * through a failed print attempt, before a print can proceed. Errors reported by the library
     * through the handler below are only logged.
     */
    public PrintHelper(Context context) {
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());
        printerProxy = PrinterProxy.newInstance(context);
        printerProxy.setErrorHandler(new IPrintProxy.ResultCallback<PrinterResponse>() {
            @Override
            public void onResult(PrinterResponse data) {
                log("Error: " + data);
            }
        });
    }

    public void setHelpers(Helpers helpers) {
        this.helpers = helpers;
    }

    /**
     * Both getters return the same proxy instance.
     */
    public IPrintProxy getPrinterProxy() {return printerProxy; }
    public IPrintProxy getPrintProxy() {
        return printerProxy;
    }


    /**
     * Starts an asynchronous connection whose outcome arrives in serviceConnectionCallback. An
     * existing connection is dropped first, so calling this while connected forces a reconnect.
     */
    public void connectToPrintService() {
        IPrintProxy proxy = getPrintProxy();
        if(proxy == null){
            ShowErrorMessage("No print proxy, full stop");
            return;
        }
        if(proxy.isConnectedToService()){
            proxy.disconnect();
        }
        proxy.connectToService(serviceConnectionCallback);
    }

    /**
     * Returns true only when the asynchronous chain has started, not when printing succeeded; the
     * real outcome is shown later from the print job's jobEnded. Returns false for null text, for
     * no connection (after deferring and reconnecting), for missing cached system info, or for any
     * mode other than USB.
     */
    public boolean doPrintText(final Activity activity,final String text) {
        if(text == null){
            log("Error: null text, skip");
            return false;
        }

        final IPrintProxy proxy = getPrintProxy();
        if(proxy == null || !proxy.isConnectedToService()){
            ShowErrorMessage("Not connected to service");
            // connected() later calls this method again with this text and activity. A second call
            // made before the connection completes overwrites the first request.
            deferredTextToPrint = text;
            deferredActivity = activity;
            connectToPrintService();
            return false;
        }

        // Reads the proxy's cached info without a new request; when it is null the print is
        // abandoned and not retried.
        SystemInfoEx sysInfo = proxy.getCachedSystemInfo();
        if(sysInfo == null){
            ShowErrorMessage("No system info, skip");
            return false;
        }

        if(sysInfo.operationMode != SystemInfo.OperMode.USB){
            ShowErrorMessage("Available in USB mode only, skip");
            return false;
        }

        // Captured so the nested anonymous callbacks can call this helper's log and message
        // methods.
        final PrintHelper self = this;
        // Each step starts only from the previous step's callback: printer list, then printer
        // status, then the dialog on the main thread, then the print job. The dialog therefore
        // always receives both the list and the status it needs.
        proxy.listAllPrinters(new IPrintProxy.ResultCallback<ArrayList<DeviceInfo>>() {
            @Override
            public void onResult(final ArrayList<DeviceInfo> printersList) {
                self.log("OK; printersList:" + printersList);
                // The mechanism statuses in this response are combined with printersList when the
                // dialog builds its entries.
                proxy.requestPrinterStatus(-1, new IPrintProxy.Callback<PrinterStatusResponse>() {
                    @Override
                    public void jobScheduled(int queueId, int jobCode) {
                        self.log("stat.jobScheduled " + jobCode);
                    }

                    @Override
                    public void jobEnded(final PrinterStatusResponse prnStatus) {
                        self.log("stat.jobEnded " + prnStatus);

                        // decide printer
                        Runnable showDialogTask = new Runnable() {
                            @Override
                            public void run() {
                                showSelectPrinterDialog(activity, printersList, prnStatus,
                                    new IPrintDialogCallback() {
                                        @Override
                                        public void print(int decision, int optionsMask) {
                                            // do print
                                            proxy.print(decision,
                                                    text,
                                                    1,
                                                    new IPrintProxy.GenericCallback<PrinterResponse>() {
                                                        @Override
                                                        public void jobScheduled(int queueId, int jobCode) {
                                                            self.log("jobScheduled " + jobCode);
                                                        }

                                                        @Override
                                                        public void jobEnded(PrinterResponse response) {
                                                            self.log("jobEnded " + response);
                                                            // An errorCode of 0 counts as success. Any other
                                                            // value shows errorString, and concatenating it onto
                                                            // an empty string turns a null errorString into the
                                                            // text "null" rather than failing.
                                                            if (response.errorCode == 0)
                                                                self.ShowMessage("Print result: Success");
                                                            else
                                                                self.ShowErrorMessage("" + response.errorString);
                                                        }

                                                        @Override
                                                        public void jobChanged(PrinterResponse response) {
                                                            self.log("jobChanged " + response);
                                                        }

                                                        @Override
                                                        public void jobStarted(PrinterResponse response) {
                                                            self.log("jobStarted " + response);
                                                        }
                                                    });
                                        }
                                    });
                            }
                        };
                        // post to main thread
                        self.mainHandler.post(showDialogTask);
                    }

                    @Override
                    public void jobChanged(PrinterStatusResponse response) {
                        self.log("stat.jobChanged " + response);
                    }

                    @Override
                    public void jobStarted(PrinterStatusResponse response) {
                        self.log("stat.jobStarted " + response);
                    }
                });
            }
        });

        return true;
    }

    /**
     * Follows doPrintText step for step but sends a bitmap. It returns true once the listing chain
     * has started, and false for a null bitmap, no connection, no cached system info or a mode
     * other than USB.
     */
    public boolean doPrintImage(final Activity activity, final Bitmap bitmap) {
        if(bitmap == null){
            log("Error: null bitmap, skip");
            return false;
        }

        final IPrintProxy proxy = getPrintProxy();
        if(proxy == null || !proxy.isConnectedToService()){
            ShowErrorMessage("Not connected to service");
            deferredActivity = activity;
            connectToPrintService();
            return false;
        }

        SystemInfoEx sysInfo = proxy.getCachedSystemInfo();
        if(sysInfo == null){
            ShowErrorMessage("No system info, skip");
            return false;
        }

        if(sysInfo.operationMode != SystemInfo.OperMode.USB){
            ShowErrorMessage("Available in USB mode only, skip");
            return false;
        }

        final PrintHelper self = this;
        proxy.listAllPrinters(new IPrintProxy.ResultCallback<ArrayList<DeviceInfo>>() {
            @Override
            public void onResult(final ArrayList<DeviceInfo> printersList) {
                self.log("OK; printersList:" + printersList);
                proxy.requestPrinterStatus(-1, new IPrintProxy.Callback<PrinterStatusResponse>() {
                    @Override
                    public void jobScheduled(int queueId, int jobCode) {
                        self.log("stat.jobScheduled " + jobCode);
                    }

                    @Override
                    public void jobEnded(final PrinterStatusResponse prnStatus) {
                        self.log("stat.jobEnded " + prnStatus);

                        // decide printer
                        Runnable showDialogTask = new Runnable() {
                            @Override
                            public void run() {
                                showSelectPrinterDialog(activity, printersList, prnStatus,
                                        new IPrintDialogCallback() {
                                            @Override
                                            public void print(int decision, int optionsMask) {
                                                // do print
                                                proxy.print(decision,
                                                        bitmap,
                                                        1,
                                                        new IPrintProxy.GenericCallback<PrinterResponse>() {
                                                            @Override
                                                            public void jobScheduled(int queueId, int jobCode) {
                                                                self.log("jobScheduled " + jobCode);
                                                            }

                                                            @Override
                                                            public void jobEnded(PrinterResponse response) {
                                                                self.log("jobEnded " + response);
                                                                // Same rule as the text path: an errorCode of 0
                                                                // means success, and anything else shows
                                                                // errorString.
                                                                if (response.errorCode == 0)
                                                                    self.ShowMessage("Print result: Success");
                                                                else
                                                                    self.ShowErrorMessage("" + response.errorString);
                                                            }

                                                            @Override
                                                            public void jobChanged(PrinterResponse response) {
                                                                self.log("jobChanged " + response);
                                                            }

                                                            @Override
                                                            public void jobStarted(PrinterResponse response) {
                                                                self.log("jobStarted " + response);
                                                            }
                                                        });
                                            }
                                        });
                            }
                        };
                        // post to main thread
                        self.mainHandler.post(showDialogTask);
                    }

                    @Override
                    public void jobChanged(PrinterStatusResponse response) {
                        self.log("stat.jobChanged " + response);
                    }

                    @Override
                    public void jobStarted(PrinterStatusResponse response) {
                        self.log("stat.jobStarted " + response);
                    }
                });
            }
        });

        return true;
    }

    /**
     * Builds and shows an AlertDialog on the activity, so it must run on the main thread; both
     * print paths reach it through mainHandler. The dialog offers one entry per PrnMechItem plus a
     * final CANCEL entry.
     */
    private void showSelectPrinterDialog(Activity activity, ArrayList<DeviceInfo> printersList, PrinterStatusResponse prnStatus, final IPrintDialogCallback callback) {
        // check if we have any printers at all
        if (printersList == null ||
            printersList.size() <= 0) {
            String error = "No printers found. Please make sure you have at least one printer active.";
            ShowErrorMessage(error);
            return;
        }

        // prnStatus must be non-null here because getMechStatuses is called on it. The entries
        // come from createAllPrintItems, so their count can differ from printersList.size().
        final List<PrnMechItem> allPrintItems = PrnMechItem.createAllPrintItems(printersList, prnStatus.getMechStatuses());

        // One extra slot holds CANCEL. With 2 items, cs has length 3, the loop fills indexes 0 and
        // 1, and ix ends at 2, where CANCEL is stored.
        CharSequence[] cs = new CharSequence[allPrintItems.size()+1];

        int ix = 0;
        for (PrnMechItem i: allPrintItems) {
            cs[ix] = i.getTitle();
            ix++;
        }
        cs[ix] = "CANCEL";

        // let the user pick a printer
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The count shown is allPrintItems.size(), the number of dialog entries built, not the
        // length of printersList.
        builder.setTitle("Select printer (" + allPrintItems.size() + " printers found)");
        final PrintHelper self = this;
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The only index at or past allPrintItems.size() is the CANCEL entry, so tapping
                // it closes the dialog without printing.
                if (which >= allPrintItems.size()) {
                    // Cancel
                    return;
                }

                if (which >= allPrintItems.size()) {
                    self.ShowErrorMessage("The selected printer disappeared");
                    return;
                }

                // Only the chosen item's printer id goes to the callback, with options mask 0; the
                // callback then starts the print job.
                final PrnMechItem chosen = allPrintItems.get(which);
                if (callback != null) {
                    callback.print(chosen.getPRID(), 0);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Appends a newline after every line read, so non-empty input always ends in a newline, and
     * \r\n line endings come out as \n. Empty input gives an empty string. The reader uses the
     * platform default charset, and closing it also closes the wrapped stream.
     */
    public static String stringFromStream(InputStream is) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        for (String line; (line = r.readLine()) != null; ) {
            total.append(line).append('\n');
        }
        r.close();
        return total.toString();
    }

    /**
     * Returns the file's contents through stringFromStream, or null when opening or reading
     * throws, after printing the stack trace. The finally block closes the stream again, and any
     * exception from that close is ignored.
     */
    public static String stringFromFile(File f) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            return stringFromStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception e) {
                }
        }
        return null;
    }

    /**
     * A field initializer, so the callback exists before the constructor body runs and is ready
     * whenever connectToPrintService passes it.
     */
    private IPrintProxy.ServiceConnectionCallback serviceConnectionCallback = new IPrintProxy.ServiceConnectionCallback() {

        @Override
        public void connected() {
            ShowMessage("Service connected");
            // Only a deferred text request is repeated here; with no deferred text, connecting
            // just shows the message.
            if (deferredTextToPrint != null) {
                // Copied to locals because both fields are reset before doPrintText runs.
                String textToPrint = deferredTextToPrint;
                Activity activity = deferredActivity;
                deferredTextToPrint = null;
                // The activity is cleared before the retry, so a retry that stores the request
                // again keeps the activity it needs for the dialog.
                deferredActivity = null;
                // If the service still reports no connection, doPrintText stores the request again
                // and starts another connection.
                doPrintText(activity, textToPrint);
            }
        }

        @Override
        public void disconnected() {
            // A deferred request is kept across a disconnect and is used by the next connected()
            // call.
            ShowMessage("Service disconnected");
        }
    };

    /**
     * Falls back to the debug log while no Helpers has been set with setHelpers; ShowMessage below
     * uses the same rule.
     */
    private void ShowErrorMessage(String text){
        if(helpers != null) {
            helpers.ShowErrorMessage(text);
        } else log(text);
    }

    private void ShowMessage(String text){
        if(helpers != null) helpers.ShowInfoMessage(text);
        else log(text);
    }

    /**
     * Every message from this class is logged under the same debug tag.
     */
    private void log(String text) {
        Log.d("PrintHelper", text);
    }
}
