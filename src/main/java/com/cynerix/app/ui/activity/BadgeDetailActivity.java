/*
 * Shows the detail screen for one badge, using three intent extras: a badge string id, an optional
 * serialized UserBadge and an "is myself" flag. The badge's title, description, icon and reward
 * text come from the local DbBadgeGeneralInfo entry for that id. If a UserBadge was passed, the
 * badge is drawn as earned, with its points and achieved date. Otherwise it is drawn greyed out,
 * and on the user's own profile a shortcut link to where the badge can be earned may appear.
 * startDetailActivity builds the matching intent, and onCreate logs any exception through
 * CrashUtil instead of letting it propagate.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.database.DbBadgeGeneralInfo;
import com.cynerix.app.model.BadgeGeneralInfo;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.BadgeViewUI;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.belrolio.util.ThemeWidgetUtil;

@SuppressWarnings("deprecation")
public class BadgeDetailActivity extends AppCompatActivity {
    /**
     * Read from the "is_myself" extra, defaulting to false; only the unearned branch uses it, to
     * decide whether the shortcut link may appear.
     */
    private boolean isMyself;

    /**
     * Pairs a link's click listener with its label; onCreate builds one only when both a known
     * link type and its text are present.
     */
    public static final class ShortcutAction {
        public final View.OnClickListener listener;
        public final String text;

        public ShortcutAction(View.OnClickListener listener, String text) {
            this.listener = listener;
            this.text = text;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Up arrow is handled in onOptionsItemSelected, which finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.profile_badges);
        ThemeWidgetUtil.initStatusBarColor(this);

        try {
            // These extra keys must match the ones written by startDetailActivity.
            final String badgeStrId = getIntent().getStringExtra("badge_str_id");
            // A null badge object selects the unearned branch below, so callers show an unearned
            // badge by passing null.
            final UserBadge badge = (UserBadge) getIntent().getSerializableExtra("badge_obj");
            isMyself = getIntent().getBooleanExtra("is_myself", false);

            // The layout is set before any findViewById call, because every lookup below depends
            // on it.
            setContentView(R.layout.activity_badge_detail_generic);

            // The general info is looked up by string id, and both branches read their display
            // text and icons from it.
            final BadgeGeneralInfo badgeInfo = DbBadgeGeneralInfo.getSpecificEntry(badgeStrId, this);
            // Earned branch: full-colour icon and reward level, points from the user's badge, and
            // a visible unlock line.
            if (badge != null) {
                TextView nameView = (TextView) this.findViewById(R.id.badge_name);
                TextView descView = (TextView) this.findViewById(R.id.badge_detail_desc);
                TextView pointsView = (TextView) this.findViewById(R.id.badge_points);
                TextView shortCutView = (TextView) this.findViewById(R.id.badge_detail_get_badge_link);

                nameView.setText(badgeInfo.titleStr);
                descView.setText(badgeInfo.descStr);
                // A badge that is already earned never shows the shortcut link.
                shortCutView.setVisibility(View.GONE);
                // Earned points come from the UserBadge, while the unearned branch uses
                // badgeInfo.plusPointsDisplay.
                pointsView.setText(badge.getPointsDisplayStr());

                BadgeViewUI.initImageIconViewActive((ImageView) findViewById(R.id.badge_icon_img), badgeInfo, this);
                BadgeViewUI.initRewardLevelActive((TextView) findViewById(R.id.badge_reward_level), badgeInfo, this);

                TextView unlockView = (TextView) this.findViewById(R.id.badge_detail_unlock);
                unlockView.setVisibility(View.VISIBLE);

                String achievedDateStr  = badge.getAchievedDataStr();
                // For example, an achieved-date string D produces the badge_unlock label followed
                // by ": D".
                String unlockStr = getString(R.string.badge_unlock) + ": " + achievedDateStr;

                unlockView.setText(unlockStr);

                final TextView rewardLevelView = (TextView) this.findViewById (R.id.badge_reward_level_desc);
                // The reward text is parsed as HTML only when present; otherwise the view is
                // hidden.
                if (badgeInfo.rewardLevelTextStr != null) {
                    final Spanned styledText = Html.fromHtml (badgeInfo.rewardLevelTextStr);
                    rewardLevelView.setText (styledText);
                    rewardLevelView.setVisibility (View.VISIBLE);
                } else {
                    rewardLevelView.setVisibility (View.GONE);
                }
            } else {
                // Unearned branch: the same views are looked up again, then drawn with the
                // inactive styling.
                TextView nameView = (TextView) this.findViewById(R.id.badge_name);
                TextView descView = (TextView) this.findViewById(R.id.badge_detail_desc);
                TextView pointsView = (TextView) this.findViewById(R.id.badge_points);
                TextView shortCutView = (TextView) this.findViewById(R.id.badge_detail_get_badge_link);

                nameView.setText(badgeInfo.titleStr);
                descView.setText(badgeInfo.descStr);

                // Only the user's own profile can offer a link to earn the badge.
                if (isMyself) {
                    ShortcutAction getBadgeShortcut = null;
                    {
                        View.OnClickListener shortcutListener = null;
                        String shortcutAction = null;

                        // Both the link type and the link text must be set; an unrecognised type
                        // leaves the listener null, and the link is then hidden.
                        if (badgeInfo.clientShortcutLinkType != null && badgeInfo.clientShortcutLinkText != null) {
                            String shortcutTag = badgeInfo.clientShortcutLinkType;
                            shortcutAction = badgeInfo.clientShortcutLinkText;

                            if (shortcutTag.equals("shortcut_referrer")) {
                                shortcutListener = new ReferrerShortcutListener(this, this);
                            } else if (shortcutTag.equals("shortcut_invite")) {
                                shortcutListener = new InviteShortcutListener(this, this);
                            } else if (shortcutTag.equals("shortcut_home")) {
                                shortcutListener = new HomeShortcutListener(this, this);
                            } else if (shortcutTag.equals("shortcut_signup")) {
                                shortcutListener = new SignupShortcutListener(this, this);
                            } else if (shortcutTag.equals("shortcut_verify") && MyUtil.getUserInfoAll(this).getUserInfo().getObscuredEmail() != null) {
                                shortcutListener = new VerifyShortcutListener(this, this);
                            }
                        }

                        // A ShortcutAction is built only when both its label and its listener
                        // exist.
                        if (shortcutAction != null && shortcutListener != null) {
                            getBadgeShortcut = new ShortcutAction(shortcutListener, shortcutAction);
                        }
                    }
                    if (getBadgeShortcut != null) {
                        shortCutView.setVisibility(View.VISIBLE);
                        shortCutView.setText(getBadgeShortcut.text);

                        shortCutView.setOnClickListener(getBadgeShortcut.listener);
                    } else {
                        shortCutView.setVisibility(View.GONE);
                    }
                } else {
                    shortCutView.setVisibility(View.GONE);
                }

                // Unearned badges show the points they would award, taken from the general info.
                pointsView.setText(badgeInfo.plusPointsDisplay);

                BadgeViewUI.initImageIconViewInactive((ImageView) findViewById(R.id.badge_icon_img), badgeInfo, this);
                BadgeViewUI.initRewardLevelInactive((TextView) findViewById(R.id.badge_reward_level), badgeInfo, this);
                BadgeViewUI.initBgViewInactive(findViewById(R.id.badge_bg_img), this);

                TextView unlockView = (TextView) this.findViewById(R.id.badge_detail_unlock);
                unlockView.setVisibility(View.GONE);

                {
                    // The same inactive colour is applied to the name, the points, the points
                    // label, the reward description and the description.
                    final int textColor = getResources().getColor(R.color.text_inactive);

                    nameView.setTextColor(textColor);
                    pointsView.setTextColor(textColor);
                    { TextView pointsDescView = (TextView) this.findViewById(R.id.badge_karma_points_text); pointsDescView.setTextColor(textColor); }

                    { TextView rewardLevelDescView = (TextView) this.findViewById(R.id.badge_reward_level_desc); rewardLevelDescView.setTextColor(textColor); }
                    descView.setTextColor(textColor);
                }

                {
                    final TextView rewardLevelView = (TextView) this.findViewById (R.id.badge_reward_level_desc);
                    if (badgeInfo.rewardLevelTextStr != null) {
                        // View.setBackground exists from Jelly Bean on; older versions get a plain
                        // inactive colour instead of the bordered drawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            rewardLevelView.setBackground(ViewUtil.getImageDrawable(R.drawable.container_border_grey, this));
                        } else {
                            rewardLevelView.setBackgroundColor(getResources().getColor(R.color.status_inactive));
                        }
                        rewardLevelView.setVisibility (View.VISIBLE);
                        final Spanned styledText = Html.fromHtml (badgeInfo.rewardLevelTextStr);
                        rewardLevelView.setText (styledText);
                    } else {
                        rewardLevelView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure during setup is logged and the activity stays open, possibly only partly
            // filled in.
            CrashUtil.log(ex);
        }
    }

    /**
     * Handles the Up button by finishing; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Pass a null badgeObj to show the badge as not yet earned; the UserBadge travels as a
     * serializable extra.
     */
    public static void startDetailActivity(Activity activity, String badgeStrId, UserBadge badgeObj, boolean isMyself) {
        Intent intent = new Intent(activity, BadgeDetailActivity.class);
        intent.putExtra("badge_str_id", badgeStrId);
        intent.putExtra("badge_obj", badgeObj);
        intent.putExtra("is_myself", isMyself);

        activity.startActivity(intent);
    }

    /** The link under a badge not yet earned: it opens the page where that badge is earned. */
    private abstract static class ShortcutListener implements View.OnClickListener {
        /**
         * Used as the Context for each subclass's navigation call; the host constructor argument
         * is not stored.
         */
        final BadgeDetailActivity activity;

        ShortcutListener(BadgeDetailActivity host, BadgeDetailActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Returns to the home screen via HomeActivity.startActivityReorder.
     */
    private static class HomeShortcutListener extends ShortcutListener {
        HomeShortcutListener(BadgeDetailActivity host, BadgeDetailActivity activity) { super(host, activity); }

        @Override
        public void onClick(View v) { HomeActivity.startActivityReorder(activity); }
    }

    /**
     * Starts the referrer flow through UpdateMainActivity with the DEFAULT return type.
     */
    private static class ReferrerShortcutListener extends ShortcutListener {
        ReferrerShortcutListener(BadgeDetailActivity host, BadgeDetailActivity activity) { super(host, activity); }

        @Override
        public void onClick(View v) { UpdateMainActivity.tryStartReferrer(activity, UpdateMainActivity.ReturnType.DEFAULT); }
    }

    /**
     * Opens the invite screen.
     */
    private static class InviteShortcutListener extends ShortcutListener {
        InviteShortcutListener(BadgeDetailActivity host, BadgeDetailActivity activity) { super(host, activity); }

        @Override
        public void onClick(View v) { InviteActivity.startInviteActivity(activity); }
    }

    /**
     * Opens the sign-up screen.
     */
    private static class SignupShortcutListener extends ShortcutListener {
        SignupShortcutListener(BadgeDetailActivity host, BadgeDetailActivity activity) { super(host, activity); }

        @Override
        public void onClick(View v) { MyUtil.startSignupActivity(activity); }
    }

    /**
     * Starts status verification through UpdateMainActivity; onCreate offers it only when an
     * obscured e-mail exists.
     */
    private static class VerifyShortcutListener extends ShortcutListener {
        VerifyShortcutListener(BadgeDetailActivity host, BadgeDetailActivity activity) { super(host, activity); }

        @Override
        public void onClick(View v) { UpdateMainActivity.tryStartStatusVerify(activity, UpdateMainActivity.ReturnType.DEFAULT); }
    }
}
