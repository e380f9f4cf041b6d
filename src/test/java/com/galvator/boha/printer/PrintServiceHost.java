package com.galvator.boha.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galvator.boha.usbprinterlib.common.Constants;
import com.galvator.boha.usbprinterlib.common.SystemInfoUtil;
import com.galvator.boha.usbprinterlib.interfaces.IPrintProxy;
import com.galvator.bohaverifyapplication.MainApplication;
import com.galvator.bohaverifyapplication.PrintHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that a device does when a client binds the print service: the service's
 * package is installed, and binding its component reaches the real PrinterService.
 */
public final class PrintServiceHost {

    private PrintServiceHost() {}

    public static ServiceController<PrinterService> start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = Constants.SERVICE_INTENT(app);
        // create() runs onCreate, so the station and the handler exist before onBind is asked for
        // the binder.
        ServiceController<PrinterService> service = Robolectric.buildService(PrinterService.class, intent).create();
        ComponentName component = intent.getComponent();
        // Robolectric has no real binding, so a bind to this component is answered with the
        // service's Messenger binder.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.get().onBind(intent));
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        // The version name is the library version, the same string the service's reboot answer
        // gives.
        info.versionName = SystemInfoUtil.getLibVersion().toString();
        shadowOf(app.getPackageManager()).installPackage(info);
        return service;
    }

    /** Connects the app's own PrinterProxy, as its PrintHelper does, and waits for the first system info. */
    public static IPrintProxy connectAppProxy() throws InterruptedException {
        PrintHelper helper = MainApplication.sharedApplication().getPrintHelper();
        helper.connectToPrintService();
        IPrintProxy proxy = helper.getPrintProxy();
        // Waits up to five seconds; a connected proxy has cached system info.
        if (!waitFor(() -> proxy.getCachedSystemInfo() != null, 5000)) {
            throw new AssertionError("not connected to the print service");
        }
        return proxy;
    }

    /** Runs the main looper until a callback has set the result, for at most ten seconds. */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        if (!waitFor(() -> result.get() != null, 10000)) {
            throw new AssertionError("no answer");
        }
        return result.get();
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Uses a wall-clock deadline; even a condition that is already true needs one idle pass
        // first.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Replies are posted to the main looper, so it must be idled for callbacks to run; the
            // sleep gives other threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
