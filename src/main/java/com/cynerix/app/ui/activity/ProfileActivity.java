/*
 * Shows the user's profile by placing ProfileFragment in a generic page container under an app
 * bar. ProfileUtil derives the bar's title from the stored user data. onCreate also sends the
 * user's verification status to MixPanelUtil and records today's date for the profile view in
 * preferences. The options menu offers home, help and settings.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.ui.fragment.ProfileFragment;
import com.cynerix.app.ui.other.ContainerActivity;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ProfileUtil;
import com.cynerix.app.util.ViewUtil;
import com.belrolio.util.ThemeWidgetUtil;

public class ProfileActivity extends AppCompatActivity {

    private Menu menu;

    // ---------------------------------------------------------------------------------------------
    // On Create / Resume

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_container);

        // The user data is read once and used for both the analytics status and the app bar title.
        UserData userData = MyUtil.getUserInfoAll(this);

        // The stored status goes to analytics each time this screen is created.
        MixPanelUtil.setPeopleVerified(userData.getUserInfo().getStatus(), this);

        // The date is written only when the stored one differs, so repeated opens on the same day
        // leave the key as it is.
        if (SharedPrefString.differentCalendarDate(SharedPrefString.StringKey.VIEW_DATE_MY_PROFILE, this)) {
            SharedPrefString.setCurrentCalendar(SharedPrefString.StringKey.VIEW_DATE_MY_PROFILE, this);
        }

        ThemeWidgetUtil.initStatusBarColor(this);
        ThemeWidgetUtil.initAppBarWithTitle(ProfileUtil.determineTitle(userData, this),
                R.id.tabanim_toolbar, this);

        // This runs on every onCreate, including recreation, and replace puts a new
        // ProfileFragment in the container each time.
        Fragment fragment = new ProfileFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.page_fragment_container, fragment);
        // commit is asynchronous, so the fragment attaches after onCreate returns.
        fragmentTransaction.commit();

    }


    // ---------------------------------------------------------------------------------------------
    // Interaction Logic
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.profile_nav, menu);
        // ViewUtil adjusts the sign-in and sign-up items, so it must run after inflate has created
        // them.
        ViewUtil.handleVisibilitySignInAndUp(this, menu);

        this.menu = menu;

        return true;
    }


    // ---------------------------------------------------------------------------------------------
    // Appbar Options Menu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Unlike OfferActivity, Up here starts home without finishing, so the profile stays in
            // the back stack.
            case android.R.id.home: {
                HomeActivity.startActivity(this);
                return true;
            }

            // Help and settings open in ContainerActivity, with this activity left underneath.
            case R.id.action_help: {
                ContainerActivity.startFrag(ContainerActivity.FragType.HELP_MAIN, this);
                return true;
            }

            case R.id.action_settings: {
                ContainerActivity.startFragSettings(this);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    // ---------------------------------------------------------------------------------------------
    // Launcher

    public static void startActivityStandard(Activity prevActivity) {
        Intent intent = new Intent(prevActivity, ProfileActivity.class);
        prevActivity.startActivity(intent);
    }

    /**
     * REORDER_TO_FRONT brings an existing ProfileActivity in the task forward instead of stacking
     * a second one. In that case onCreate does not run again.
     */
    public static void startActivityReorder(Activity prevActivity) {
        Intent intent = new Intent(prevActivity, ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        prevActivity.startActivity(intent);
    }

}
