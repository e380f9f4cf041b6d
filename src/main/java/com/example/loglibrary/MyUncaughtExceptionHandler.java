/*
 * Records a crash to a text file on external storage and to logcat. The constructor creates the
 * log directory and file up front. uncaughtException passes the throwable to
 * saveCrashDetailsToFile, which gathers the app version, Android build, device model, network
 * status (through NetworkUtility) and the top task's activity into one text record and appends it
 * to the file. Before each append, a log larger than 5 MB is renamed to a timestamped backup, and
 * the oldest backups beyond five are deleted. The directory path is written as a literal in four
 * methods, so moving it means changing each of them.
 */
package com.example.loglibrary;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MyUncaughtHandler";
    private final Context context;
    private String serialNumber ;

    /**
     * Rotation starts only when the file is strictly larger than 5 * 1024 * 1024 = 5,242,880
     * bytes. The check runs before a write, so one record can still carry the file past this size.
     */
    private static final long MAX_FILE_SIZE_BYTES = 5 * 1024 * 1024; // 5MB
    /**
     * Number of app_log_backup_ files kept after pruning; the live app_log.txt is not counted.
     */
    private static final int MAX_NUM_FILES = 5;

    /**
     * The log file is created here, long before any crash, so a later write only has to append.
     * The context is kept for package, activity and network lookups at crash time.
     */
    public MyUncaughtExceptionHandler(Context context, String serialNumber) {
        this.context = context;
        this.serialNumber = serialNumber;

        // Initialize the log file when the handler is set
        initLogFile();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PackageInfo packageInfo = new PackageInfo();
        // Handle the crash here
        saveCrashDetailsToFile(ex, packageInfo, serialNumber);
        // Logcat output comes after the file write. Both calls log the same throwable with its
        // stack trace.
        Log.e(TAG, "Uncaught Exception: ", ex);
        Log.e(TAG, "Stack Trace: ", ex);
    }

    /**
     * Creates the directory and an empty log file if they are missing. The result of mkdirs is not
     * checked; if the directory still does not exist, createNewFile throws the IOException that is
     * printed and dropped here.
     */
    private void initLogFile() {
        try {
            File externalStorageDir = new File("/sdcard/DeviceInfo/");
            File logFile = new File(externalStorageDir, "app_log.txt");

            // Ensure the directory exists
            if (!externalStorageDir.exists()) {
                externalStorageDir.mkdirs();
            }

            // Ensure the log file exists
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Handle any exceptions while creating the file or directory
        }
    }

    /**
     * Returns without writing when context is null. An IOException or any other Throwable is
     * logged and swallowed. A NameNotFoundException is instead rethrown wrapped in a
     * RuntimeException, so it leaves the method.
     */
    public  void saveCrashDetailsToFile(Throwable ex, PackageInfo packageInfo, String serialNumber) {
        Log.d("saveCrashDetailsToFile"," was called successfully");

        try {
            if (context == null) {
                Log.e("saveCrashDetailsToFile", "Context is null");
                return;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // The full trace text goes into the record. ex.getMessage() below may be null, and
            // string concatenation then writes the word null.
            String stackTrace = android.util.Log.getStackTraceString(ex);
            String deviceModel = Build.MODEL;
            String packageName = pi.packageName;

            String versionName = pm.getPackageInfo(packageName, 0).versionName;
            int versionCode = pm.getPackageInfo(packageName, 0).versionCode;
            String androidVersion = "Android " + Build.VERSION.RELEASE;
            String networkStatus = getNetworkStatus(); // Get the network status

            // Uses the device's default locale and time zone, with second precision.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

            // Get the current activity
            String currentActivity = getCurrentActivity();

            // Get Android build information
            String androidBuild = Build.VERSION.INCREMENTAL;

            // Combine all information into a single log message
            String mainLogMessage = "Timestamp: " + timestamp + "\n" +
                    "Serial Number: " + serialNumber + "\n" +
                    "Package Name: " + packageName + "\n" +
                    "Exception: " + ex.getMessage() + "\n" +
                    "App Version: " + versionName + " (" + versionCode + ")\n" +
                    "Android Version: " + androidVersion + "\n" +
                    "Android Build: " + androidBuild + "\n" +
                    "Device Info: " + deviceModel + "\n" +
                    "Network Status: " + networkStatus + "\n" +
                    "Exception Type: " + ex.getClass().getSimpleName() + "\n" +
                    "Activity: " + currentActivity + "\n"+
                    "Stack Trace: " + stackTrace + "\n\n";

            File externalStorageDir = new File("/sdcard/DeviceInfo/");
            File logFile = new File(externalStorageDir, "app_log.txt");
            Log.d("app_log.txt ", "was created");
            // Ensure the directory exists
            if (!externalStorageDir.exists()) {
                externalStorageDir.mkdirs();
                Log.d("app_log.txt ", "did not exist and was created");

            }

            // Perform log rotation
            if (logFile.length() > MAX_FILE_SIZE_BYTES) {
                rotateLogFile(logFile);
            }

            // Create a FileWriter in append mode:
            FileWriter fileWriter = new FileWriter(logFile, true);

            // Write the combined log message, and close the FileWriter even if that fails:
            try {
                // The record already ends with two newlines, so these two add more spacing after
                // the stack trace before the next record.
                fileWriter.append(mainLogMessage).append("\n\n");
                Log.d("File ", "was written to");
            } finally {
                fileWriter.close();
            }

        } catch (IOException e) {
            Log.e("saveCrashDetailsToFile", "IOException: " + e.getMessage());
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("saveCrashDetailsToFile", "NameNotFoundException: " + e.getMessage());
            // Unlike the other failures, this one propagates out of uncaughtException as a
            // RuntimeException.
            throw new RuntimeException(e);

        } catch (Throwable e) {
            Log.e("saveCrashDetailsToFile", "Throwable: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Always throws. Calling it on a thread that has this handler installed exercises the crash
     * path.
     */
    public void recursiveLogTest() {
        // Intentionally cause a crash by throwing a RuntimeException
        throw new RuntimeException("This is recursive crash for testing!");
    }

    /**
     * Asks for at most one running task and returns the class name of its top activity. "Unknown
     * Activity" is kept when the service is null or the task list is null or empty.
     */
    private String getCurrentActivity() {
        String currentActivityName = "Unknown Activity";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
            if (taskInfos != null && !taskInfos.isEmpty()) {
                ComponentName componentName = taskInfos.get(0).topActivity;
                currentActivityName = componentName.getClassName();
            }
        }
        return currentActivityName;
    }

    /**
     * Moves the current log to app_log_backup_<yyyyMMdd_HHmmss>.txt in the same directory and then
     * prunes the backups. The next append recreates app_log.txt. The caught IOException can only
     * come from the throws clause of deleteExcessBackupFiles.
     */
    private void rotateLogFile(File logFile) {
        try {
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File backupFile = new File("/sdcard/DeviceInfo/", "app_log_backup_" + timestamp + ".txt");
            logFile.renameTo(backupFile);

            // Delete excess backup files
            deleteExcessBackupFiles();
        } catch (IOException e) {
            e.printStackTrace();
            // Handle any exceptions while rotating the log file
        }
    }

    /**
     * The yyyyMMdd_HHmmss stamp sorts lexically in time order, so sorting by name puts the oldest
     * backup first. With 7 backups, indices 0 and 1 (7 - 5 = 2 files) are deleted and 5 remain.
     * listFiles returns null when the directory cannot be listed, and pruning is then skipped.
     */
    private void deleteExcessBackupFiles() throws IOException {
        File logDir = new File("/sdcard/DeviceInfo/");
        File[] backupFiles = logDir.listFiles((dir, name) -> name.startsWith("app_log_backup_"));

        if (backupFiles != null && backupFiles.length > MAX_NUM_FILES) {
            // Sort backup files by name (which includes timestamp)
            Arrays.sort(backupFiles, Comparator.comparing(File::getName));

            // Delete oldest backup files
            for (int i = 0; i < backupFiles.length - MAX_NUM_FILES; i++) {
                backupFiles[i].delete();
            }
        }
    }

    /**
     * WiFi is tested before mobile data, so a network with both transports reports WiFi. Each
     * NetworkUtility call looks up the active network again, so the result reflects three separate
     * lookups.
     */
    private String getNetworkStatus() {
        NetworkUtility networkUtility = new NetworkUtility(context);

        if (networkUtility.isNetworkAvailable()) {
            if (networkUtility.isWiFiConnected()) {
                return "Connected to WiFi";
            } else if (networkUtility.isMobileDataConnected()) {
                return "Connected to Mobile Data";
            } else {
                return "Connected to Other Network";
            }
        } else {
            return "No active network";
        }
    }
}
