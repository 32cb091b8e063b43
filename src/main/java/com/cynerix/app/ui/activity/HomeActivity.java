/*
 * Hosts the signed-in home screen. onCreate installs a HomeFragment and trims stale preference
 * caches. The options menu routes to the profile, feed, rewards, settings, help, referral and
 * sign-in screens. Back asks for confirmation before sending the user to the device launcher. The
 * running flag, set in onResume and cleared in onPause, is read by ConfirmLogoutListener so the
 * launcher is only started while this activity is in the foreground. The static start helpers
 * differ only in intent flags: they reorder an existing instance, clear everything above it, or
 * rebuild the task with it at the root.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefBool;
import com.cynerix.app.localcache.preference.SharedPrefFloat;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.localcache.preference.SharedPrefTimeStamp;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.sdk.InMarketUtil;
import com.cynerix.app.sdk.KiipUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.ui.fragment.HomeFragment;
import com.cynerix.app.ui.other.ContainerActivity;
import com.cynerix.app.ui.rewards.RewardsActivity;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.belrolio.util.AudioUtil;
import com.belrolio.util.ThemeWidgetUtil;

public class HomeActivity extends AppCompatActivity {

    private static final String TAG = "HomeActivity";
    /**
     * True between onResume and onPause; getIsRunning exposes it to the back-press confirmation.
     */
    private boolean running;
    /**
     * Menu from the latest onCreateOptionsMenu, kept so the feed badge can be cleared when the
     * item is tapped; null until the menu is first built.
     */
    private Menu optionsMenu;
    /**
     * Static and never changed in this class, so every instance shares it; when false the feed
     * menu item is hidden and tapping it does nothing.
     */
    private static boolean feedEnabled = true;

    /**
     * Assigned only after the fragment transaction in onCreate commits; the home button calls into
     * it to refresh.
     */
    private HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // KiipUtil receives the saved state before the layout is set; onStart and onStop forward
        // the matching lifecycle calls to it.
        KiipUtil.activityOnCreate(savedInstanceState, this);

        setContentView(R.layout.activity_home);
        ThemeWidgetUtil.initStatusBarColor(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it; the home-as-up slot shows the home icon, and tapping it refreshes the feed
        // instead of navigating up.
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.navicon_home);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        MixPanelUtil.identifyId(this);

        // Sound effects are loaded here and released in onDestroy, so each created instance pairs
        // one load with one unload.
        AudioUtil.requestLoadSFX(this);

        // replace swaps out whatever is in page_fragment_container, so a recreated activity ends
        // up with one HomeFragment; if anything throws, CrashUtil receives the exception and
        // homeFragment is left unassigned.
        try {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            HomeFragment fragment = new HomeFragment();
            fragmentTransaction.replace(R.id.page_fragment_container, fragment);
            fragmentTransaction.commit();
            this.homeFragment = fragment;
        }
        catch (Exception e) {
            CrashUtil.log(e);
        }

        // Reset so the menu field is not used before onCreateOptionsMenu runs again.
        optionsMenu = null;

        // Delete any unused cache
        SharedPrefBool.deleteUnused(this);
        SharedPrefTimeStamp.deleteUnused(this);
        SharedPrefString.deleteUnused(this);
        SharedPrefFloat.deleteUnused(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Stored before inflation so onOptionsItemSelected can reach the same menu to change its
        // badge.
        this.optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_activity_nav, menu);
        final MenuItem menuItemProfile = menu.findItem(R.id.action_profile);
        String username = UserData.getInstance().getUserInfo().getProfile().getUsername();
        // The profile entry shows its label followed by the username in parentheses; for example,
        // a user named user1 sees the profile label followed by " (user1)".
        menuItemProfile.setTitle(getString(R.string.appbar_profile) + " (" + username + ")");
        // These helpers set which sign-in, sign-up and referrer items are shown for the current
        // account state.
        ViewUtil.handleVisibilitySignInAndUp(this,menu);
        ViewUtil.handleVisibilityEnterReferrer(this,menu);

        // Handle profile red notification
        int newMessageCount = SharedPrefUtil.getNewMessageCount(this);
        // The stored new-message count drives the red badge on the profile item.
        ViewUtil.handleSetBadgeOnMenuItemRed(R.id.action_profile,newMessageCount,menu,this);

        if (HomeActivity.feedEnabled) {
            // Handle blue badge
            boolean newDate = SharedPrefString.differentCalendarDate(SharedPrefString.StringKey.CLICK_DATE_GLOBAL_FEED, this);
            if (newDate) {
                ViewUtil.handleSetBadgeOnMenuItemBlue(R.id.action_feedactivities, 1, menu, this);
            }
            else {
                ViewUtil.handleSetBadgeOnMenuItemBlue(R.id.action_feedactivities, 0, menu, this);
            }
        }
        else {
            ViewUtil.setMenuItemVisibility(menu,R.id.action_feedactivities,false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Home button refreshes the home feed
            case android.R.id.home:

                // Refreshes the home data and the extra data for the current user id; this relies
                // on homeFragment having been set in onCreate.
                this.homeFragment.tryFetchHome();
                this.homeFragment.tryRefreshExtra(MyUtil.getUserIdStr(this));
                return true;

            case R.id.action_feedactivities:
                if (feedEnabled) {
                    // Writes the same key that onCreateOptionsMenu tests with
                    // differentCalendarDate, then clears the badge on the stored menu before
                    // opening the global feed.
                    SharedPrefString.setCurrentCalendar(SharedPrefString.StringKey.CLICK_DATE_GLOBAL_FEED, this);
                    // Remove blue badge
                    ViewUtil.handleSetBadgeOnMenuItemBlue(R.id.action_feedactivities, 0, this.optionsMenu, this);
                    ContainerActivity.startFrag(ContainerActivity.FragType.NOTIF_GLOBAL, this);
                }
                // Returns true even when the feed is disabled, so the tap is consumed without any
                // action.
                return true;

            case R.id.action_profile:
                ProfileActivity.startActivityStandard(this);
                return true;

            case R.id.action_rewards:
                RewardsActivity.startRewardsActivity(0,this);
                return true;

            case R.id.action_settings:
                ContainerActivity.startFragSettings(this);
                return true;

            case R.id.action_help:
                ContainerActivity.startFrag(ContainerActivity.FragType.HELP_MAIN,this);
                return true;

            case R.id.action_enter_inviter:
                // The HOME return type is handed to the referrer flow along with this activity.
                UpdateMainActivity.tryStartReferrer(this, UpdateMainActivity.ReturnType.HOME);
                return true;

            case R.id.action_signin:
                startActivity(new Intent(this, InSessionSignInActivity.class));
                return true;

            case R.id.action_signup:
                MyUtil.startSignupActivity(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the sound effects requested in onCreate before the activity is torn down.
        AudioUtil.requestUnloadSFX(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so Back does not finish this activity; it only
        // shows a confirmation built from an HTML-formatted string resource in a centered TextView
        // with medium padding on every side.
        Log.d(TAG, "onBackPressed Called");
        String strConfirm = getString(R.string.profile_confirm_logout);
        TextView tv = new TextView(HomeActivity.this);
        tv.setTextColor(getResources().getColor(R.color.text_black_primary));
        tv.setText(Html.fromHtml(strConfirm));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.spacing_medium),
                getResources().getDimensionPixelSize(R.dimen.spacing_medium),
                getResources().getDimensionPixelSize(R.dimen.spacing_medium),
                getResources().getDimensionPixelSize(R.dimen.spacing_medium));

        // OK runs ConfirmLogoutListener and Cancel only dismisses; both listeners are static
        // nested classes that hold at most the activity passed to them.
        new AlertDialog.Builder(HomeActivity.this)
                .setView(tv)
                .setPositiveButton(getString(R.string.button_ok), new ConfirmLogoutListener(this))
                .setNegativeButton(getString(R.string.button_cancel), new CancelLogoutListener(this))
                .create().show();

    }

    @Override
    public void onRestart() {
        super.onRestart();
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.running = true;
        return;
    }

    @Override
    public void onStart() {
        super.onStart();
        KiipUtil.activityOnStart();
        return;
    }

    @Override
    public void onStop() {
        super.onStop();
        KiipUtil.activityOnStop();
        return;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.running = false;
        return;
    }

    /**
     * Read by ConfirmLogoutListener; this is false once onPause has run, for example if the dialog
     * is answered after the screen goes to the background.
     */
    public boolean getIsRunning() {
        return this.running;
    }

    /**
     * REORDER_TO_FRONT moves an existing HomeActivity to the top of its task without recreating
     * it; the extra asks for tab 0.
     */
    public static void startActivityReorder(Activity parentActivity) {
        Intent i = new Intent(parentActivity, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("home_tab_index",0);
        parentActivity.startActivity(i);
        return;
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the current task so this activity becomes its only
     * entry; preferredTab is passed through as home_tab_index.
     */
    public static void startActivityNewTask(Activity parentActivity, int preferredTab) {
        Intent i = new Intent(parentActivity, HomeActivity.class);
        i.putExtra("home_tab_index",preferredTab);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        parentActivity.startActivity(i);
        return;
    }

    /**
     * CLEAR_TOP finishes any activities above an existing HomeActivity in the task;
     * InSessionSignInActivity uses this after a successful sign-in.
     */
    public static void startActivity(Activity parentActivity) {
        Intent i = new Intent(parentActivity, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("home_tab_index",0);
        parentActivity.startActivity(i);
        return;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Permission results are forwarded to InMarketUtil together with the current user id
        // string.
        String userId = MyUtil.getUserIdStr(this);
        InMarketUtil.onPermissionResponse(userId,requestCode,permissions,grantResults,this);
    }

    public static void startLauncherHome(HomeActivity activity) {
        // An ACTION_MAIN intent in CATEGORY_HOME opens the device launcher, which leaves this task
        // running in the background.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(intent);
    }

    private static class CancelLogoutListener implements DialogInterface.OnClickListener {
        CancelLogoutListener(HomeActivity activity) { }

        @Override
        public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
    }

    /** Confirmed: the device's home screen comes up, the app stays as it is behind it. */
    private static class ConfirmLogoutListener implements DialogInterface.OnClickListener {
        private final HomeActivity activity;

        ConfirmLogoutListener(HomeActivity activity) { this.activity = activity; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Skips the launcher if the activity has paused since the dialog appeared.
            if (activity.getIsRunning()) {
                startLauncherHome(activity);
            }
        }
    }
}
