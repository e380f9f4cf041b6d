package com.galvator.bohaverifyapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.csdk.CSDKManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String LICENSE = "com.galvator.bohacsdk";

    @After
    public void withdrawLicense() {
        CSDKManager.setLicenseKeyEnabled(LICENSE, false);
    }

    /** Starts the app from its launcher intent, on a device that has external storage. */
    static MainActivity launch() {
        ShadowEnvironment.addExternalDir("sdcard");
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void eachTabSelectsItsPageAndUnlicensedPagesShowCsdkDisabled() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        Class<?>[] pages = {Fragment_Home.class, Fragment_Tests.class, Fragment_PackageChecker.class,
                Fragment_SettingsChecker.class, Fragment_QRCodes.class, Fragment_Summary.class, Fragment_CSDKDisabled.class};
        assertEquals(pages.length, tabs.getTabCount());
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + i);
            assertEquals(pages[i], page.getClass());
            TextView shown = (TextView) page.getView();
            assertTrue(shown.getText().toString().contains("not enabled"));
        }
    }

    @Test
    public void packageVersionsAreReadAtStart() {
        CSDKManager.setLicenseKeyEnabled(LICENSE, true);
        PackageInfo screen = new PackageInfo();
        screen.packageName = "com.galvator.bohascreen";
        screen.versionName = "3.2";
        screen.setLongVersionCode(57);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(screen);

        launch();

        DataHolder_PackageInfo packages = DataHolder_PackageInfo.getInstance();
        assertEquals("3.2.0", packages.getVersion_BOHAScreen());
        assertEquals("57", packages.getBuild_BOHAScreen());
        assertEquals("App Not Found", packages.getVersion_ResetOps());
        assertEquals("App Not Found", packages.getBuild_ResetOps());
    }
}
