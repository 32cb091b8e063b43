/*
 * Two static helpers for referral flows: one replaces the current screen with the badge screen
 * when the referral badge is due, and the other reads the inviter's username from the stored user
 * data.
 */
package com.cynerix.app.util;

import android.app.Activity;

import com.cynerix.app.model.UserData;
import com.cynerix.app.ui.activity.ShowBadgeActivity;

public class ReferrerUtil {
    private ReferrerUtil() {
    }

    public static void handleShowBadgeView(Activity context) {
        if (BadgeUtil.getShouldShowBadge("badgestrid_referral")) {
            ShowBadgeActivity.startActivity(context);
            GlobalVarUtil.disableIncreasedBalance();
            context.finish();
        }
    }

    public static String getReferrerName(Activity context) {
        UserData userData = MyUtil.getUserInfoAll(context);
        // Returns null when there is no inviter; getUserInfo() itself must not be null.
        if (userData.getUserInfo().getInviter() != null) {
            return userData.getUserInfo().getInviter().getUsername();
        } else
            return null;
    }
}
