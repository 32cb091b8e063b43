/*
 * Builds and binds the badge grid. Rows from DbBadgesRowData are laid out four badges per row
 * inside all_badges_container; row views that already exist are reused and leftover rows are
 * removed. initBadgeLayouts is the first pass: it fills the static badgeItems list with one
 * BadgeItem per grid cell in row-major order and stores each cell's views in it. doPostInit must
 * run after that, since it walks badgeItems to attach click listeners and restyle achieved badges.
 * Views are looked up by resource name through ResourceUtil.
 */
package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.localcache.DbBadgesRowData;
import com.belrolio.model.BadgeData;
import com.belrolio.model.BadgesRowData;

import java.util.ArrayList;

/**
 * Badges related code
 */
public class BadgeUtil {
    /**
     * Holds the string resource id of a badge's shortcut link label.
     */
    public static class ShortcutInfo {
        public final int shortcutTextId;

        public ShortcutInfo(int shortcutTextId) {
            this.shortcutTextId = shortcutTextId;
        }
    }

    /**
     * Pairs a badge with the views of its grid cell; the view fields stay null until
     * initBadgeLayouts fills them.
     */
    public static class BadgeItem {
        public final BadgeData badgeData;

        public RelativeLayout container;
        public ImageView icon;
        public TextView titleView, pointsView;
        public View progressBar;

        public BadgeItem(BadgeData badgeData) {
            this.badgeData = badgeData;
        }
    }

    /**
     * Four badges (columns) per row
     */
    public static final int COLUMN_COUNT = 4;
    /**
     * A flat, row-major list shared by initBadgeLayouts and doPostInit; it is replaced on each
     * layout pass.
     */
    public static ArrayList<BadgeItem> badgeItems;

    private BadgeUtil() {
    }

    /**
     * Returns the row-major index into badgeItems, e.g. row 2, column 1 gives 2*4+1 = 9.
     */
    public static int toBadgeIndex(int row, int col) {
        return (row * COLUMN_COUNT) + col;
    }

    /**
     * Produces exactly COLUMN_COUNT items per row, in the order toBadgeIndex expects.
     * initBadgeLayouts reads fields of every cell's badge, so each row must supply one for every
     * column.
     */
    public static ArrayList wrapBadges(ArrayList rows) {
        ArrayList items = new ArrayList();

        for (int i = 0; i < rows.size(); i++) {
            BadgesRowData row = (BadgesRowData) rows.get(i);

            for (int j = 0; j < COLUMN_COUNT; j++) {
                BadgeData badge = row.getBadgeData(j);
                BadgeItem item = new BadgeItem(badge);
                items.add(item);
            }
        }

        return items;
    }

    public interface IResponse {
        void onClick(BadgeData badgeData);
    }

    /**
     * isSuccess is captured when the callback is created; the active or inactive look is applied
     * only when onLoadDone receives a non-null URL.
     */
    public static ImageUtil.IResponse makeIconLoadCallback(final boolean isSuccess) {
        return new ImageUtil.IResponse() {
            @Override
            public void onLoadDone(String imageUrl, View target) {
                if (imageUrl != null) {
                    /**
                     * Changes the alpha and brightness of the loaded image.
                     */
                    ImageUtil.setImgAppearanceActiveInactive((ImageView) target, isSuccess);
                }
            }
        };
    }

    /**
     * Reuses the existing child at rowIndex on later passes and inflates a new four-column row
     * only when getChildAt returns null, which it does for an index past the last child.
     */
    public static LinearLayout getOrAddRow(int rowIndex, LinearLayout allBadgesContainer, LayoutInflater inflater,
                                           Context context) {
        LinearLayout row = (LinearLayout) allBadgesContainer.getChildAt(rowIndex);

        if (row == null) {
            // Inflate
            ViewGroup.LayoutParams layParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int rowLayoutId = ResourceUtil.getLayoutIdFromString("profile_include_badge_row_four_columns", context);
            row = (LinearLayout) inflater.inflate(rowLayoutId, allBadgesContainer, false);
            allBadgesContainer.addView(row, layParam);
        }

        return row;
    }

    /**
     * Requires initBadgeLayouts to have run on the same data, since it uses the stored container,
     * icon and text views. Achieved badges get their icon reloaded with the active look and their
     * texts recolored; unachieved badges keep what the first pass set.
     */
    public static void doPostInit(final Activity activity, final IResponse callback) {
        for (int i = 0; i < badgeItems.size(); i++) {
            BadgeItem item = badgeItems.get(i);
            final BadgeData badgeData = item.badgeData;
            item.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(badgeData);
                }
            });

            // A badge counts as achieved when its achieved date message is non-null.
            boolean isAchieved = badgeData.achievedDateMsg != null;

            if (isAchieved) {
                // If achieved, let's override with the achieved icon
                initImageIconView(item.icon, badgeData.iconURL, isAchieved, activity);
                // Text color
                item.titleView.setTextColor(ResourceUtil.getColor2("profile_badge_name", activity));
                item.pointsView.setTextColor(ResourceUtil.getColor2("profile_badge_name", activity));
                item.pointsView.setText(badgeData.pointsDisplay);
            }
        }
    }

    public static void bindRowTitle(View row, String mainTitle, String subTitle, Activity activity) {
        // A null main title hides the whole title container; otherwise the container is shown and
        // both texts are set, with subTitle used as given.
        if (mainTitle == null) {
            // Hides title of row if not available in this response
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            TextView mainTitleView = (TextView) ResourceUtil.getViewByString("badge_row_title", row, activity);
            mainTitleView.setText(mainTitle);
            TextView subTitleView = (TextView) ResourceUtil.getViewByString("badge_row_subtitle", row, activity);
            subTitleView.setText(subTitle);
        }

    }

    /**
     * Maps a badge id to its shortcut link text and returns null for ids with no shortcut, so
     * callers must handle null. Level ids match by contains, e.g. bdg_playtime_level_3 gets the
     * play time label.
     */
    public static ShortcutInfo getShortcutInfo(String id) {
        int shortcutTextId;

        if (id.equals("bdg_first_playtime")) {
            shortcutTextId = R.string.badge_link_playtime;
        } else if (id.contains("bdg_playtime_level_")) {
            shortcutTextId = R.string.badge_link_playtime;
        } else if (id.equals("bdg_referral")) {
            shortcutTextId = R.string.badge_link_referral;
        } else if (id.equals("bdg_register")) {
            shortcutTextId = R.string.badge_link_signup;
        } else if (id.equals("bdg_verify_email")) {
            shortcutTextId = R.string.badge_link_verify;
        } else if (id.equals("bdg_profile")) {
            shortcutTextId = R.string.badge_link_profile;
        } else if (id.equals("bdg_enabled_pushnotif")) {
            shortcutTextId = R.string.badge_link_notification;
        } else {
            shortcutTextId = 0;
        }

        if (shortcutTextId != 0) {
            return new ShortcutInfo(shortcutTextId);
        }

        return null;
    }

    /**
     * First layout pass
     */
    public static void initBadgeLayouts(View view, Activity activity, LayoutInflater inflater) {
        final LinearLayout allBadgesContainer = (LinearLayout) ResourceUtil.getViewByString("all_badges_container", view, activity);
        final ArrayList<BadgesRowData> rows = DbBadgesRowData.getAllRows();
        // badgeItems is rebuilt before the loop so it has a slot for every cell the loop fills.
        badgeItems = wrapBadges(rows);

        for (int i = 0; i < rows.size(); i++) {
            BadgesRowData row = rows.get(i);
            LinearLayout rowLayout = getOrAddRow(i, allBadgesContainer, inflater, activity);
            View titleContainer = ResourceUtil.getViewByString("row_title_container", rowLayout, activity);
            bindRowTitle(titleContainer, row.titleMsg, row.subtitleMsg, activity);

            for (int j = 0; j < COLUMN_COUNT; j++) {
                BadgeData badge = row.getBadgeData(j);
                // Column views are found by name, badge_col_0 through badge_col_3, matching
                // COLUMN_COUNT.
                RelativeLayout col = (RelativeLayout) ResourceUtil.getViewByString("badge_col_" + String.valueOf(j), rowLayout, activity);

                boolean isAchieved = badge.achievedDateMsg != null;

                // Keep a reference to the views of this badge
                int badgeIndex = toBadgeIndex(i, j);
                BadgeItem item = badgeItems.get(badgeIndex);

                // Get the identification of the include
                item.container = (RelativeLayout) ResourceUtil.getViewByString("container_sub", col, activity);

                // Contents
                item.icon = (ImageView) ResourceUtil.getViewByString("single_badge_icon", col, activity);
                initImageIconView(item.icon, badge.iconURL, isAchieved, activity);
                item.titleView = (TextView) ResourceUtil.getViewByString("title", col, activity);
                item.titleView.setText(badge.titleStr);
                item.pointsView = (TextView) ResourceUtil.getViewByString("point", col, activity);
                item.pointsView.setText(badge.pointsDisplay);

                // Progress bar
                item.progressBar = ResourceUtil.getViewByString("progress_bar_container", col, activity);
                // A negative scale hides the bar; 0 or above shows it. For example, 0.25 fills a
                // quarter of the width, growing from the left edge because the pivot is set to 0
                // before scaling.
                boolean showProgressBar = badge.progressBarScaleVal >= 0;

                if (showProgressBar) {
                    item.progressBar.setVisibility(View.VISIBLE);

                    View progressBarFg = ResourceUtil.getViewByString("progress_bar_fg", item.progressBar, activity);
                    progressBarFg.setPivotX(0);
                    progressBarFg.setScaleX((float) badge.progressBarScaleVal);
                } else {
                    item.progressBar.setVisibility(View.GONE);
                }
            }
        }

        // Drop rows left over from an earlier pass that had more rows
        int childCount = allBadgesContainer.getChildCount();
        // Rows are reused by index, so a pass with 3 rows after one with 5 removes children 3 and
        // 4.
        if (childCount > rows.size()) {
            allBadgesContainer.removeViews(rows.size(), childCount - rows.size());
        }
    }

    public static void initImageIconView(ImageView target, String imageUrl, boolean isSuccess,
                                         Context context) {
        // badge_default is passed as the fallback drawable, and the callback applies the active or
        // inactive styling after the load.
        int drawableResId = ResourceUtil.getDrawableIdFromString("badge_default", context);
        ImageUtil.displayImage2(imageUrl, target, drawableResId, context, makeIconLoadCallback(isSuccess));
    }
}
