/*
 * Supplies the pages of a seven-tab ViewPager2, building a new fragment for whichever position the
 * pager asks for. FragmentStateAdapter reads getItemCount to learn how many pages exist and calls
 * createFragment for each page it needs.
 */
package com.galvator.bohaverifyapplication;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ViewPagerAdapter extends FragmentStateAdapter {

    public ViewPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        // Add fragments here, based on the tab numbers

        switch (position) {
            case 0: // Home
                return new Fragment_Home();
            case 1: // Tests
                return new Fragment_Tests();
            case 2: // Packages
                return new Fragment_PackageChecker();
            case 3: // Settings
                return new Fragment_SettingsChecker();
            case 4: // QR Codes
                return new Fragment_QRCodes();
            case 5: // Summary
                return new Fragment_Summary();
            case 6: // CSDK Disabled
                return new Fragment_CSDKDisabled();
            // While the count is 7, only positions 0 to 6 are requested, but any other value falls
            // back to the home page.
            default:
                return new Fragment_Home();
        }
    }

    /**
     * Must match the cases in createFragment; raising it without adding a case shows the home page
     * at the new position.
     */
    @Override
    public int getItemCount() {
        // Total tabs
        return 7;
    }
}
