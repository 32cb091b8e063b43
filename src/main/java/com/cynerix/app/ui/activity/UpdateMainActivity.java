/*
 * Hosts one of several account-update screens, chosen by extras that the static starters write and
 * onCreate reads back. Each starter stores the UpdateType and ReturnType by name(), and onCreate
 * turns them back into constants with valueOf. The UpdateType picks the toolbar title and the
 * fragment placed in update_main_fragment_container. The ReturnType decides what the toolbar up
 * button reopens before this activity finishes. tryStartReferrer and tryStartStatusVerify check
 * registration first and send unregistered users to SIGNUP_FIRST instead.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import com.cynerix.app.R;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.ui.fragment.EnterReferrerFragment;
import com.cynerix.app.ui.fragment.SignUpFirstFragment;
import com.cynerix.app.ui.fragment.UpdateEmailFragment;
import com.cynerix.app.ui.fragment.UpdateNotificationFragment;
import com.cynerix.app.ui.fragment.UpdatePasswordFragment;
import com.cynerix.app.ui.fragment.UpdateStatusFragment;
import com.cynerix.app.util.MyUtil;
import com.belrolio.util.ThemeWidgetUtil;

public class UpdateMainActivity extends AppCompatActivity {

    /**
     * Parsed from the "update_type" extra in onCreate; it stays null if that extra is missing or
     * names no constant.
     */
    private UpdateType updateType;
    /**
     * Each constant selects one toolbar title and one fragment in onCreate's switch.
     */
    public enum UpdateType {
        EMAIL,
        ENTER_REFERRER,
        SIGNUP_FIRST,
        NOTIFICATION,
        PASSWORD,
        STATUSVERIFY;
    }
    private ReturnType returnType;                          //for the user back button behavior
    public enum ReturnType {
        /**
         * DEFAULT makes the up button only finish this activity; HOME and PROFILE bring that
         * screen forward first.
         */
        DEFAULT,
        HOME,
        PROFILE
    }                                                       //for back button behavior

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_main);
        ThemeWidgetUtil.initStatusBarColor(this);

        //this is a common activity that swaps fragments - the actions (such as toolbar title) depend on the update type
        String updateStr = getIntent().getStringExtra("update_type");
        String returnStr = getIntent().getStringExtra("return_type");

        // valueOf throws NullPointerException for a missing extra and IllegalArgumentException for
        // an unknown name, and both land in the catch below. updateType is parsed first, so a bad
        // return_type leaves updateType set but no title or fragment shown.
        try {
            updateType = UpdateType.valueOf(updateStr);
            returnType = ReturnType.valueOf(returnStr);
            FragmentManager fragMgr = getFragmentManager();
            FragmentTransaction transaction = fragMgr.beginTransaction();
            Fragment f;
            switch (updateType) {
                case EMAIL: {
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.settings_email_edit_title),
                            R.id.tabanim_toolbar, this);
                    f = new UpdateEmailFragment();
                    break;
                }
                case PASSWORD: {
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.settings_change_password),
                            R.id.tabanim_toolbar, this);
                    f = new UpdatePasswordFragment();
                    break;
                }
                case NOTIFICATION: {
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.settings_notification_settings),
                            R.id.tabanim_toolbar, this);
                    f = new UpdateNotificationFragment();
                    break;
                }
                case ENTER_REFERRER: {
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_enter_referrer),
                            R.id.tabanim_toolbar, this);
                    f = new EnterReferrerFragment();
                    break;
                }
                case SIGNUP_FIRST: {
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.general_sign_up_required),
                            R.id.tabanim_toolbar, this);
                    f = new SignUpFirstFragment();
                    break;
                }
                case STATUSVERIFY: {
                    ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.profile_account_status),
                            R.id.tabanim_toolbar, this);
                    f = new UpdateStatusFragment();
                    break;
                }
                default: {
                    f = null;
                }
            }
            // replace swaps out whatever the container holds; commit schedules the transaction
            // rather than running it at once.
            transaction.replace(R.id.update_main_fragment_container, f);
            transaction.commit();

        } catch (Exception ex) {
            // The exception is only logged, so the activity stays open with its layout and
            // possibly no title or fragment.
            CrashUtil.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem getItem) {
        int id = getItem.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(getItem);
        }

        if (returnType == ReturnType.HOME) {
            HomeActivity.startActivityReorder(this);
        } else if (returnType == ReturnType.PROFILE) {
            ProfileActivity.startActivityReorder(this);
        }
        finish();
        return true;
    }

    /**
     * Opens ENTER_REFERRER when MyUtil reports the user registered, otherwise SIGNUP_FIRST, and
     * passes returnType through unchanged.
     */
    public static void tryStartReferrer(Activity activity, ReturnType returnType) {
        if (MyUtil.checkUserIsRegistered(activity)) {
            startActivity(activity, UpdateType.ENTER_REFERRER, returnType);
        } else {    //not registered
            startActivity(activity, UpdateType.SIGNUP_FIRST, returnType);
        }
    }

    /**
     * Uses the same routing as tryStartReferrer, with STATUSVERIFY as the target for registered
     * users.
     */
    public static void tryStartStatusVerify(Activity activity, ReturnType returnType) {
        if (MyUtil.checkUserIsRegistered(activity)) {
            startActivity(activity, UpdateType.STATUSVERIFY, returnType);
        } else {    //not registered
            startActivity(activity, UpdateType.SIGNUP_FIRST, returnType);
        }
    }

    /**
     * Both enums travel as name() strings under the same keys onCreate reads. Neither argument may
     * be null, since name() is called on each.
     */
    public static void startActivity(Activity activity, UpdateType updateType, ReturnType returnType) {
        Intent in = new Intent(activity, UpdateMainActivity.class);
        in.putExtra("update_type", updateType.name());
        in.putExtra("return_type", returnType.name());
        activity.startActivity(in);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK: the task's
     * existing activities are finished and this one becomes its root. The up button's finish then
     * leaves nothing below unless returnType is HOME or PROFILE.
     */
    public static void startActivityNewTask(Activity activity, UpdateType updateType, ReturnType returnType) {
        Intent in = new Intent(activity, UpdateMainActivity.class);
        in.putExtra("update_type", updateType.name());
        in.putExtra("return_type", returnType.name());
        // Clear Activity stack
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(in);
    }




}
