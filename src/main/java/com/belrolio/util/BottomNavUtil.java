/*
 * Shows or removes a dot badge on a bottom navigation item. The page type is mapped to a menu item
 * name, and that name is resolved to a view id at runtime.
 */
package com.belrolio.util;

import android.content.Context;

import com.belrolio.core.LibDefines;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavUtil {
    private BottomNavUtil() { }

    /**
     * The badge is a plain dot without a number. The nav items are found by their menu ids
     * "navigation_home", "navigation_bonus" and "navigation_rewards".
     */
    public static void handleShowBadge(boolean showBadge, LibDefines.NavPageType pageType,
                                       BottomNavigationView bottomNavView, Context context) {
        // A missing nav view or page type leaves the badges unchanged.
        if (bottomNavView == null || pageType == null) {
            return;
        }

        int itemId = ResourceUtil.getViewIdFromString(getNavItemName(pageType), context);
        if (showBadge) {
            BadgeDrawable badge = bottomNavView.getOrCreateBadge(itemId);
            // Clearing the number makes the badge draw as a dot, even if a count was set on it
            // earlier.
            badge.clearNumber();
            badge.setVisible(true);
        } else {
            bottomNavView.removeBadge(itemId);
        }
    }

    /**
     * Any type other than BONUS or REWARDS, including HOME, maps to the home item.
     */
    public static String getNavItemName(LibDefines.NavPageType pageType) {
        if (pageType == LibDefines.NavPageType.BONUS) {
            return "navigation_bonus";
        } else if (pageType == LibDefines.NavPageType.REWARDS) {
            return "navigation_rewards";
        } else {
            return "navigation_home";
        }
    }
}
