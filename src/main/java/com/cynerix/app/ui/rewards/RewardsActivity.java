/*
 * Shows the rewards area as a two-page swipe view, with page 0 holding RedeemMainFragment and page
 * 1 MyRewardsMainFragment, and a tab row kept in step with the pager. Callers open it through
 * startRewardsActivity, which passes the starting page in the "rewards_tab" extra. onCreate reads
 * that page, records its view date and selects it. After that, the page-change listener records
 * the date for each page the user moves to. While the activity sits between onResume and onPause,
 * the listener also asks the page's fragment to fetch its list, reaching it through the adapter's
 * map of live fragments.
 */
package com.cynerix.app.ui.rewards;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.ui.activity.InSessionSignInActivity;
import com.cynerix.app.ui.other.ContainerActivity;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.belrolio.util.AudioUtil;
import com.belrolio.util.ThemeWidgetUtil;

public class RewardsActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private RewardsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Page index read from the launch intent; only onCreate assigns it.
     */
    private int currentTab;
    /**
     * False while onCreate selects the start page, so the listener ignores that selection.
     */
    private boolean ready;
    /**
     * True between onResume and onPause; the listener fetches lists only while it is set.
     */
    private boolean running;

    // stores today's date as the last view date of the given tab, if it changed
    private static void markTabDate(int tab, Activity act) {
        // Only 0 and 1 map to a preference key; any other index writes nothing.
        if (tab == 0) {
            // The write is skipped when the stored date already matches today.
            if (SharedPrefString.differentCalendarDate(SharedPrefString.StringKey.VIEW_DATE_REDEEMPOINTS, act)) {
                SharedPrefString.setCurrentCalendar(SharedPrefString.StringKey.VIEW_DATE_REDEEMPOINTS, act);
            }
        } else if (tab == 1) {
            if (SharedPrefString.differentCalendarDate(SharedPrefString.StringKey.VIEW_DATE_REWARDS, act)) {
                SharedPrefString.setCurrentCalendar(SharedPrefString.StringKey.VIEW_DATE_REWARDS, act);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_rewards_activity);

        // Sound effects loaded here are released again in onDestroy.
        AudioUtil.requestLoadSFX(this);
        ThemeWidgetUtil.initStatusBarColor(this);
        ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_rewards), R.id.tabanim_toolbar, this);

        pagerAdapter = new RewardsPagerAdapter(getFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new RewardsPageChangeListener(this));

        tabLayout = ViewUtil.initTabLayout(R.id.tab_layout, this, viewPager,
                getString(R.string.tabbar_rewards_redeem),
                getString(R.string.tabbar_rewards_my_rewards));

        Intent intent = getIntent();
        // A missing extra falls back to page 0; for example, startRewardsActivity(1, act) opens on
        // page 1.
        currentTab = intent.getIntExtra("rewards_tab", 0);

        // The start page's date is written here because the listener returns early during the
        // selection below.
        markTabDate(currentTab, this);

        ready = false;

        // With ready false, any onPageSelected call from this line returns at once, so no fetch
        // runs before the activity resumes.
        viewPager.setCurrentItem(currentTab);
        // The matching tab is selected directly, since the listener skips this while ready is
        // false.
        tabLayout.getTabAt(currentTab).select();

        ready = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        running = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        running = false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //add menu items to the app bar
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.rewards_activity_nav, menu);
        // ViewUtil decides which of the sign-in and sign-up items stay visible.
        ViewUtil.handleVisibilitySignInAndUp(this, menu);
        return true;
    }

    //click listeners for menu items in the app bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The result of home navigation comes from ViewUtil.optionReturnBack.
                return ViewUtil.optionReturnBack(this);
            case R.id.action_signup:
                MyUtil.startSignupActivity(this);
                return true;
            case R.id.action_signin:
                Intent signIn = new Intent(this, InSessionSignInActivity.class);
                startActivity(signIn);
                return true;
            case R.id.action_help:
                ContainerActivity.startFrag(ContainerActivity.FragType.HELP_MAIN, this);
                return true;
            case R.id.action_rewards_info:
                RewardsContainerActivity.startRewardsInfo(this);
                return true;
            case R.id.action_settings:
                ContainerActivity.startFragSettings(this);
                return true;
            default:
                // Ids not handled here go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both page checks read currentTab, which is fixed at the tab given at launch.
     */
    public boolean isRewardsPage() {
        return currentTab == 1;
    }

    public boolean isRedeemPage() {
        return currentTab == 0;
    }

    public boolean getIsRunning() {
        return running;
    }

    @Override
    protected void onDestroy() {
        AudioUtil.requestUnloadSFX(this);
        super.onDestroy();
    }

    public static void startRewardsActivity(int tab, Activity activity) {
        Intent intent = new Intent(activity, RewardsActivity.class);
        // CLEAR_TOP removes activities stacked above an existing RewardsActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rewards_tab", tab);
        activity.startActivity(intent);
    }

    /**
     * Builds a fresh fragment for each page and tracks the live ones by position.
     */
    public final class RewardsPagerAdapter extends FragmentStatePagerAdapter {
        private SparseArray<Fragment> fragments;

        public RewardsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new SparseArray<>();
        }

        @Override
        public final Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new RedeemMainFragment();
                case 1:
                    return new MyRewardsMainFragment();
                default:
                    // Positions beyond 1 give null; getCount keeps the pager to positions 0 and 1.
                    return null;
            }
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records the fragment, whether newly built or restored by the manager, so getFragment
            // can reach it.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry first means getFragment returns null for a page the pager has
            // discarded.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public final Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return 2;
        }
    }

    /**
     * Keeps the tab row and the page's view date in step with the page; a page turned to while the
     * screen runs loads its list.
     */
    private static class RewardsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final RewardsActivity activity;

        RewardsPageChangeListener(RewardsActivity activity) { this.activity = activity; }

        @Override
        public void onPageSelected(int position) {
            // Skips the selection made during onCreate.
            if (!activity.ready) {
                return;
            }
            markTabDate(position, activity);
            // Keeps the tab row highlighted on a swiped-to page.
            activity.tabLayout.getTabAt(position).select();
            if (activity.getIsRunning()) {
                // This is null when the page is not instantiated; instanceof is then false, so
                // nothing is fetched.
                Fragment page = activity.pagerAdapter.getFragment(position);
                if (page instanceof RedeemMainFragment) {
                    ((RedeemMainFragment) page).handleFetchGiftCards();
                } else if (page instanceof MyRewardsMainFragment) {
                    ((MyRewardsMainFragment) page).handleFetchCardsList();
                }
            }
        }
    }
}
