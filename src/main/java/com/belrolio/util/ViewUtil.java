package com.belrolio.util;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.belrolio.R;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;

public class ViewUtil {
    private ViewUtil() { }

    /**
     * Sign in and sign up are offered only to users who have not registered. A missing stored user
     * counts as not registered.
     */
    public static void handleVisibilitySignInAndUp(Activity activity, Menu menu) {
        boolean isRegistered = isRegistered(LibSharedPrefJson.getUserInfo(activity));
        setMenuItemVisibility(menu, R.id.action_signin, !isRegistered);
        setMenuItemVisibility(menu, R.id.action_signup, !isRegistered);
    }

    /**
     * Entering an inviter stays offered until a registered user has one; unregistered users are
     * led to sign up from it.
     */
    public static void handleVisibilityEnterReferrer(Activity activity, Menu menu) {
        UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(activity);
        boolean hasInviter = isRegistered(userInfo) && userInfo.inviterName != null;
        setMenuItemVisibility(menu, R.id.action_enter_inviter, !hasInviter);
    }

    /**
     * An id that is not in this menu is skipped.
     */
    public static void setMenuItemVisibility(Menu menu, int itemId, boolean isVisible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(isVisible);
        }
    }

    private static boolean isRegistered(UserLibInfo userInfo) {
        return userInfo != null && userInfo.isRegistered;
    }
}
