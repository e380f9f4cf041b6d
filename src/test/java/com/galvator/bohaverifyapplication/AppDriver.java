package com.galvator.bohaverifyapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.csdk.CSDKManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app in the tests as a user and the host would. */
final class AppDriver {

    /**
     * The licence key name the tests switch on and off through CSDKManager.
     */
    static final String LICENSE = "com.galvator.bohacsdk";

    /** Addresses the app asked for off this machine; each such request is refused, so nothing leaves it. */
    static final List<URI> offMachineRequests = Collections.synchronizedList(new ArrayList<>());

    private AppDriver() {}

    static void grantLicense(boolean granted) {
        CSDKManager.setLicenseKeyEnabled(LICENSE, granted);
    }

    /**
     * Starts the app from its launcher intent, on a device that has external storage, with the
     * ping tests pointed at this machine.
     */
    static MainActivity launch() {
        // Runs first, so the data holders are made anew by this launch and read the device state
        // the test has just set.
        freshProcess();
        ShadowEnvironment.addExternalDir("sdcard");
        Context context = RuntimeEnvironment.getApplication();
        // Written with commit, not apply, so the preference is stored before the activity is built
        // and its startup ping targets this machine.
        context.getSharedPreferences("shared preferences", Context.MODE_PRIVATE).edit().putString("pingHost", "127.0.0.1").commit();
        // Installed before the activity starts, so requests made during startup already go through
        // it.
        ProxySelector.setDefault(new RefusingProxySelector());
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    /** The data holders are process singletons: each start is a new process and begins with new ones. */
    private static void freshProcess() {
        for (Class<?> holder : new Class<?>[]{DataHolder_DeviceInfo.class, DataHolder_PackageInfo.class,
                DataHolder_SettingsInfo.class, DataHolder_TestResults.class}) {
            try {
                Field instance = holder.getDeclaredField("instance");
                instance.setAccessible(true);
                // Clears the static field. A holder without a field named "instance" stops the
                // launch with IllegalStateException.
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects a tab as a tap would and returns the view of the page it shows. */
    static View page(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        idle();
        // Pages are looked up by the tag "f" plus the tab index. If no such fragment exists after
        // idling, this throws NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + tab).getView();
    }

    static void install(String packageName, String versionName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.setLongVersionCode(versionCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The texts of every row of a list, each row's texts joined with " | ". */
    static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a new holder that is bound but never attached, so rows off screen are
            // read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    /**
     * Depth first: a TextView gives its text, a group joins its children's, and any other view
     * gives "". A row of "A", an ImageView and "B" reads "A |  | B".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.add(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return String.join(" | ", texts);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Bounded by the wall clock. With millis zero or less, the condition is never checked and
        // false is returned.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Sleeping in real time lets background threads progress between looper runs.
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets requests to this machine through and sends every other one to a closed local port. */
    private static final class RefusingProxySelector extends ProxySelector {
        private final int closedPort;

        RefusingProxySelector() {
            // Port 0 takes a free port. The socket closes at the end of the try, so connections
            // through this proxy find nothing listening and are refused.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            // Only these two host spellings pass. Any other host, local or not, is recorded and
            // refused.
            if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
                return List.of(Proxy.NO_PROXY);
            }
            // Recorded before the refusal, so tests see the address although the request fails.
            offMachineRequests.add(uri);
            return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
        }

        /**
         * Refusals are expected, so failures are not reported anywhere.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }
}
