/*
 * Sets badge counts and visibility on options-menu items, looking up item ids and badge colors by
 * resource name. Both badge handlers go through applyBadgeCountDefault, which picks the danger
 * color and calls applyBadgeToMenuItem. Menu access is wrapped in try/catch, so a missing item or
 * an icon that is not a LayerDrawable leaves the menu unchanged. handleInvalidateOptionsForIcons
 * asks the activity to rebuild its menu.
 */
package com.belrolio.util;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuItem;

import com.belrolio.widget.MyBadgeDrawable;

public class MenuNavUtil {


    private MenuNavUtil() {

    }


    /**
     * Returns a constant true, so every branch gated on it runs.
     */
    public static boolean isMenuNavEnabled() {
        return true;

    }


    public static void handleNotifBadge(int unreadNotifCount, Menu menu, Activity activity) {

        // The item id comes from the name "action_notifications" at run time, so the menu resource
        // must declare an item with that id.
        applyBadgeCountDefault(ResourceUtil.getViewIdFromString("action_notifications", activity), unreadNotifCount, menu, activity);
    }

    public static void handleScratcherBadge(int unreadNotifCount, Menu menu, Activity activity) {

        applyBadgeCountDefault(ResourceUtil.getViewIdFromString("action_scratcher", activity), unreadNotifCount, menu, activity);
    }


    public static void applyBadgeCountDefault(int menuItemId, int count, Menu menu, Activity activity) {
        if (isMenuNavEnabled()) {
            int colorUse = ResourceUtil.getColor2("content_state_danger_base", activity);
            applyBadgeToMenuItem(menuItemId, menu, count, colorUse, activity);
        }
    }

    public static void applyBadgeToMenuItem(int menuId, Menu menu, int count, int color, Activity activity) {

        try {
            MenuItem item = menu.findItem(menuId);
            // The cast requires a layered icon. If findItem returns null, or the icon is another
            // type, the exception is swallowed and no badge is drawn.
            LayerDrawable icon = (LayerDrawable) item.getIcon();
            MyBadgeDrawable.setBadgeCount(activity, icon, count, color);
        } catch (Exception e) {
        }


    }

    public static void setMenuItemVisibility(Menu menu, int id, boolean visible) {
        try {

            // An unknown id makes findItem return null, and the resulting NullPointerException is
            // swallowed.
            MenuItem item = menu.findItem(id);
            item.setVisible(visible);
        } catch (Exception e) {
        }

    }

    public static void handleInvalidateOptionsForIcons(Activity activity) {

        if (isMenuNavEnabled()) {
            // Invalidating makes the system recreate the options menu, so the menu callbacks run
            // again.
            activity.invalidateOptionsMenu();
        }
    }


}
