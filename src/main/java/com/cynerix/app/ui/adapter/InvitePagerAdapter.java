/*
 * Supplies the two invite tabs: page 0 is a new InviteMainFragment titled with appbar_invite, and
 * page 1 a new InviteStatusFragment titled with tabbar_invite_invite_earnings.
 */
package com.cynerix.app.ui.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;

import com.cynerix.app.R;
import com.cynerix.app.ui.fragment.InviteMainFragment;
import com.cynerix.app.ui.fragment.InviteStatusFragment;

public class InvitePagerAdapter extends SmartFragmentPagerAdapter {

    private final Resources resources;
    private Activity activity;

    public InvitePagerAdapter(Activity activity, Resources resources, FragmentManager fm) {
        super(fm);
        // Tab titles are resolved from these resources on each getPageTitle call.
        this.resources = resources;
        this.activity = activity;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        // This count must match the cases in getItem and getPageTitle; positions beyond 1 get null
        // from both.
        return 2;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new InviteMainFragment();

            case 1:
                return new InviteStatusFragment();

            default:
                return null;
        }
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return this.resources.getString(R.string.appbar_invite);

            case 1:
                return this.resources.getString(R.string.tabbar_invite_invite_earnings);

            default:
                return null;
        }

    }

}
