/*
 * Shows pending badge awards one at a time on a full-screen card. BadgeUtil.shouldShowBadgeStrId
 * picks the next pending badge id. displayPendingBadge then fills the title, icon, points,
 * description and reward level from DbBadgeGeneralInfo and the stored badge list, and clears that
 * badge's pending flag. The close button calls displayPendingBadge again, so awards are shown in
 * turn. When none remain, show_badge_done is written to shared preferences, the activity finishes
 * and the home screen starts.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.cynerix.app.R;
import com.cynerix.app.localcache.database.DbBadgeGeneralInfo;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.BadgeGeneralInfo;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.BadgeUtil;
import com.cynerix.app.util.BadgeViewUI;
import com.belrolio.util.AudioUtil;
import com.belrolio.util.ThemeWidgetUtil;

public class ShowBadgeActivity extends AppCompatActivity {

    private TextView bonusText;

    private Button closeButton;

    private TextView titleText;

    private ImageView iconImage;

    private TextView pointsText;

    private TextView subtitleText;

    private TextView levelText;


    // ---------------------------------------------------------------------------------------------
    // On Create / Resume

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_badge_generic);

        ThemeWidgetUtil.initStatusBarColor(this);

        bonusText = (TextView) findViewById(R.id.popup_badge_bonus);
        closeButton = (Button) findViewById(R.id.popup_badge_close);
        titleText = (TextView) findViewById(R.id.popup_badge_title);
        iconImage = (ImageView) findViewById(R.id.badge_img_icon);
        pointsText = (TextView) findViewById(R.id.popup_badge_bonus);
        subtitleText = (TextView) findViewById(R.id.popup_badge_subtitle);
        levelText = (TextView) findViewById(R.id.badge_reward_level);

        // Called directly from onCreate, so a launch with nothing pending finishes at once and
        // goes home.
        displayPendingBadge();
    }


    // ---------------------------------------------------------------------------------------------
    // Interaction Logic

    public static void showBadgeFor(ShowBadgeActivity context) {
        // A static entry point, so the static close listener can reach the private method.
        context.displayPendingBadge();
    }

    /**
     * Looks up the achieved badge in the stored list. If the lookup yields null, or the display
     * string throws, the exception is logged with the badge id and "+??" is shown instead of
     * crashing the screen.
     */
    private static String getPointsDisplay(String badgeStrId, Activity activity) {
        String ret;
        UserBadge badge = BadgeUtil.findBadgeStrIdAchieved(SharedPrefUtil.getBadgeList(activity),
                badgeStrId, activity);
        try {
            ret = badge.getPointsDisplayStr();
        }
        catch (Exception e) {
            CrashUtil.logAppend(badgeStrId, e);
            ret = "+??";
        }
        return ret;
    }

    private void displayPendingBadge() {

        // Stays false when no badge id is pending, which takes the exit path below.
        boolean stayOnUI = false;
        String badgeStrId = BadgeUtil.shouldShowBadgeStrId(this);

        // A null id means nothing is left to show.
        if (badgeStrId != null) {
            stayOnUI = true;

            boolean referralFlag = badgeStrId.equals("badgestrid_referral");
            closeButton.setOnClickListener(new BadgeCloseListener(this, referralFlag));

            // The title, description, icon and level come from the local badge table; the points
            // come from the user's own badge list.
            BadgeGeneralInfo generalInfo = DbBadgeGeneralInfo.
                    getSpecificEntry(badgeStrId, this);

            titleText.setText(generalInfo.titleStr);
            BadgeViewUI.initImageIconViewActive(iconImage, generalInfo, this);

            String pointsDisplay = getPointsDisplay(badgeStrId, this);
            pointsText.setText(pointsDisplay);
            subtitleText.setText(generalInfo.descStr);
            BadgeViewUI.initRewardLevelActive(levelText, generalInfo, this);

            // Clearing the flag after the views are filled makes the next shouldShowBadgeStrId
            // call move to the following badge, which is how the close button advances.
            BadgeUtil.disableShouldShowBadge(badgeStrId);
        }

        if (!stayOnUI) {
            // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the flag is stored before
            // finish and the home launch.
            SharedPreferences.Editor editor = getSharedPreferences("appkarma_shared_prefs", 0).edit();
            editor.putBoolean("show_badge_done", true);
            editor.commit();

            // finish only marks the activity for closing, so the home launch below still runs from
            // it.
            finish();
            HomeActivity.startActivity(this);
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Launcher

    public static void startActivity(Activity prevActivity) {
        Intent intent = new Intent(prevActivity, ShowBadgeActivity.class);
        prevActivity.startActivity(intent);
        // Enter animation 0 means the card appears with no animation, while the launching screen
        // leaves with slide_up.
        prevActivity.overridePendingTransition(0, R.anim.slide_up);

        // Plays the reward sound through the launching activity as the card opens.
        AudioUtil.playNewRewardNotice(prevActivity);
    }

    /** Close: the next pending badge, or home when none is left. */
    private static class BadgeCloseListener implements View.OnClickListener {
        private final ShowBadgeActivity context;

        BadgeCloseListener(ShowBadgeActivity context, boolean referralFlag) {
            this.context = context;
        }

        @Override
        public void onClick(View v) { showBadgeFor(context); }
    }
}
