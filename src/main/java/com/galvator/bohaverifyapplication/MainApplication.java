/*
 * Stores itself in a static field and creates one PrintHelper when the app starts, so other code
 * reaches it through sharedApplication().getPrintHelper().
 */
package com.galvator.bohaverifyapplication;

import android.app.Application;
import android.util.Log;

public class MainApplication extends Application {
    private static MainApplication mainApplication;

    public static MainApplication sharedApplication() { return mainApplication; }

    private PrintHelper printHelper;

    @Override
    public void onCreate() {
        // Set before super.onCreate, so sharedApplication returns null only until onCreate has
        // run.
        mainApplication = this;
        super.onCreate();
        log("onCreate");

        printHelper = new PrintHelper(getApplicationContext());
    }

    public PrintHelper getPrintHelper() { return printHelper; }

    private static void log(String text) {
        Log.d("MainApp", text);
    }
}
