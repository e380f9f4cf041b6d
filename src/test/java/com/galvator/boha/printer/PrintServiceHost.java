package com.galvator.boha.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galvator.boha.usbprinterlib.common.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * Does the host's part that a device does when a client binds the print service: the service's
 * package is installed, and binding its component reaches the real PrinterService.
 */
final class PrintServiceHost {

    private PrintServiceHost() {}

    static ServiceController<PrinterService> start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = Constants.SERVICE_INTENT(app);
        ServiceController<PrinterService> service = Robolectric.buildService(PrinterService.class, intent).create();
        ComponentName component = intent.getComponent();
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.get().onBind(intent));
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        return service;
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
