/*
 * Shows the invite screen as a two-tab pager, with the tab row kept in step with the pager.
 * onCreate builds the adapter and tabs and selects tab 0 while initialized is false, then sets it
 * to true, so the page listener ignores changes made during setup. After that, each page change
 * updates currentTab and selects the matching tab. For a registered user it also starts the invite
 * fetch when the page is an InviteStatusFragment. The static accessors give the listener access to
 * the activity's private state.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.cynerix.app.R;
import com.cynerix.app.ui.adapter.InvitePagerAdapter;
import com.cynerix.app.ui.other.ContainerActivity;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.ui.fragment.InviteStatusFragment;
import com.belrolio.util.ThemeWidgetUtil;

public class InviteActivity extends AppCompatActivity {


    /**
     * Supplies the pages and, through getFragment, the fragment shown at a given position.
     */
    private InvitePagerAdapter pagerAdapter;
    private ViewPager pager;
    private TabLayout tabLayout;
    private int currentTab;
    /**
     * False while onCreate sets the first tab; the page listener returns early until this is true.
     */
    private boolean initialized;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_main);
        ThemeWidgetUtil.initStatusBarColor(this);
        ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_invite),
                R.id.tabanim_toolbar,this);
        this.pagerAdapter = new InvitePagerAdapter(this,getResources(),getFragmentManager());
        this.pager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        this.pager.setAdapter(pagerAdapter);
        this.pager.addOnPageChangeListener(new InvitePageChangeListener(this));
        // The tab labels are passed in order: invite friends first, then earnings.
        this.tabLayout = ViewUtil.initTabLayout(R.id.tab_layout,this,this.pager,getString(R.string.tabbar_invite_invite_friends),getString(R.string.tabbar_invite_invite_earnings));
        this.currentTab = 0;
        this.initialized = false;
        this.pager.setCurrentItem(currentTab);
        // getTabAt receives the same index as the pager, so both start on page 0.
        this.tabLayout.getTabAt(currentTab).select();
        this.initialized = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.invite_nav, menu);
        ViewUtil.handleVisibilitySignInAndUp(this,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The result of the home button comes from ViewUtil.optionReturnBack.
                return ViewUtil.optionReturnBack(InviteActivity.this);

            case R.id.action_help:
                ContainerActivity.startFrag(ContainerActivity.FragType.HELP_MAIN,InviteActivity.this);
                return true;

            case R.id.action_signin:
                startActivity(new Intent(InviteActivity.this, InSessionSignInActivity.class));
                return true;

            case R.id.action_settings:
                ContainerActivity.startFragSettings(InviteActivity.this);
                return true;

            case R.id.action_signup:
                MyUtil.startSignupActivity(InviteActivity.this);
                return true;

            case R.id.action_invite_info:
                ContainerActivity.startFrag(ContainerActivity.FragType.INVITE_INFO,this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static void startInviteActivity(Activity parentActivity) {
        Intent i = new Intent(parentActivity, InviteActivity.class);
        parentActivity.startActivity(i);
        return;
    }

    /**
     * Returns the tab it stored.
     */
    public static int setCurrentTab(InviteActivity thisActivity, final int newTab) {
        thisActivity.currentTab = newTab;
        return newTab;
    }

    public static TabLayout getTabLayout(InviteActivity thisActivity) {
        return thisActivity.tabLayout;
    }

    public static boolean isInitialized(InviteActivity thisActivity) {
        return thisActivity.initialized;
    }

    public static InvitePagerAdapter getPagerAdapter(InviteActivity thisActivity) {
        return thisActivity.pagerAdapter;
    }

    /**
     * Keeps the tab row on the page shown; the earnings page loads the referral list when the
     * user turns to it.
     */
    private static class InvitePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final InviteActivity activity;

        InvitePageChangeListener(InviteActivity activity) { this.activity = activity; }

        @Override
        public void onPageSelected(int position) {
            if (!isInitialized(activity)) {
                return;
            }
            // For example, swiping to position 1 stores 1 as the current tab and selects tab 1.
            setCurrentTab(activity, position);
            getTabLayout(activity).getTabAt(position).select();
            Fragment page = getPagerAdapter(activity).getFragment(position);
            // For unregistered users the page is shown without a fetch, and other fragment types
            // never fetch.
            if (page instanceof InviteStatusFragment && MyUtil.checkUserIsRegistered(activity)) {
                ((InviteStatusFragment) page).startFetchInvites();
            }
        }
    }
}
