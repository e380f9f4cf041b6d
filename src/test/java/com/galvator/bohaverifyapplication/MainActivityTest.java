/*
 * Robolectric tests of the main screen, each launching MainActivity through AppDriver. One walks
 * every tab with no license and checks the pager position, the fragment class behind each page and
 * the disabled notice it shows. The other grants a license and installs a fake package before
 * launch, then reads back the version data gathered at start.
 */
package com.galvator.bohaverifyapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Withdrawing the license after every test keeps a grant made by one test from carrying into
     * the next.
     */
    @After
    public void withdrawLicense() {
        AppDriver.grantLicense(false);
    }

    @Test
    public void eachTabSelectsItsPageAndUnlicensedPagesShowCsdkDisabled() {
        MainActivity activity = AppDriver.launch();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        Class<?>[] pages = {Fragment_Home.class, Fragment_Tests.class, Fragment_PackageChecker.class,
                Fragment_SettingsChecker.class, Fragment_QRCodes.class, Fragment_Summary.class, Fragment_CSDKDisabled.class};
        assertEquals(pages.length, tabs.getTabCount());
        // Walks from the last index down, so page 0 is checked only after the pager has moved away
        // from it and back.
        for (int i = pages.length - 1; i >= 0; i--) {
            TextView shown = (TextView) AppDriver.page(activity, i);
            assertEquals(i, pager.getCurrentItem());
            // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, which by
            // default is the position, so this finds the fragment shown on tab i.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + i);
            assertEquals(pages[i], page.getClass());
            assertTrue(shown.getText().toString().contains("not enabled"));
        }
    }

    @Test
    public void packageVersionsAreReadAtStart() {
        AppDriver.grantLicense(true);
        AppDriver.install("com.galvator.bohascreen", "3.2", 57);

        AppDriver.launch();

        DataHolder_PackageInfo packages = DataHolder_PackageInfo.getInstance();
        // The installed version name "3.2" is expected back as "3.2.0" and the version code 57 as
        // the string "57". ResetOps is never installed, so both of its values read "App Not
        // Found".
        assertEquals("3.2.0", packages.getVersion_BOHAScreen());
        assertEquals("57", packages.getBuild_BOHAScreen());
        assertEquals("App Not Found", packages.getVersion_ResetOps());
        assertEquals("App Not Found", packages.getBuild_ResetOps());
    }
}
