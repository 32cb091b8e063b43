/*
 * Fills a grid of four-column badge rows inside all_badges_container. initBadgeDummyLayout can
 * fill rows already present with loading placeholders. initBadgeLayouts reads the row layout from
 * the database, builds the static cells list, inflates any missing rows, binds each cell's views
 * and draws badges the user does not own in the inactive style. doPostInit must run after
 * initBadgeLayouts because it reads those stored view references: it attaches a click listener to
 * every cell and switches achieved badges to a coloured icon, highlighted text and the active
 * reward level. Icon tinting happens in BadgeIconLoadingListener once the image loader finishes.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.database.DbBadgeGeneralInfo;
import com.cynerix.app.localcache.database.DbBadgeRowDisplayInfo;
import com.cynerix.app.model.BadgeGeneralInfo;
import com.cynerix.app.model.BadgeRowDisplayInfo;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.util.ImageUtil;
import com.cynerix.app.ui.activity.BadgeDetailActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class BadgeViewUI {

    // just a collection of all the variables we initialized in initBadgeLayouts
    private static ArrayList<BadgeCell> cells;

    /**
     * A null title hides the whole title container rather than showing an empty line.
     */
    private static void setRowTitle(LinearLayout row, String title) {
        if (title == null) {
            row.setVisibility(View.GONE);
            return;
        }
        row.setVisibility(View.VISIBLE);
        ((TextView) row.findViewById(R.id.badge_row_title)).setText(title);
    }

    // loading
    public static void initBadgeDummyLayout(View rootView, Activity activity) {
        // The dummy database entry supplies the title and reward level that every placeholder cell
        // shows.
        BadgeGeneralInfo info = DbBadgeGeneralInfo.getSpecificEntry(BadgeUtil.BADGE_STRID_DUMMY, activity);

        LinearLayout container = rootView.findViewById(R.id.all_badges_container);
        int numChildren = container.getChildCount();

        // Only rows that already exist in the container are filled; this method never inflates
        // rows.
        for (int r = 0; r < numChildren; r++) {
            LinearLayout row = (LinearLayout) container.getChildAt(r);

            // 4 columns
            for (int c = 0; c < BadgeUtil.COLUMN_COUNT; c++) {
                final String COL_ID_STR = "badge_col_";

                String colIdStr = COL_ID_STR + String.valueOf(c);
                // Column views are found by their id name, badge_col_0 to badge_col_3, built from
                // the loop index.
                RelativeLayout colLayout = (RelativeLayout) ViewUtil.getViewByString(colIdStr, row, activity);

                setRowTitle((LinearLayout) row.findViewById(R.id.row_title_container), activity.getString(R.string.process_loading));
                initRewardLevelInactive((TextView) colLayout.findViewById(R.id.badge_reward_level), info, activity);
                ((ImageView) colLayout.findViewById(R.id.single_badge_icon)).setImageResource(R.drawable.krmlib_badge_default_img);
                setTitleText(info.titleStr, R.id.title, colLayout);
                // Points stay as a fixed placeholder until initBadgeLayouts writes the real value.
                setPointsText("+???", R.id.point, colLayout);
            }
        }
    }

    public static void initBadgeLayouts(ArrayList<UserBadge> badgesUserOwned, View rootView, Activity activity, LayoutInflater inflater) {
        LinearLayout container = rootView.findViewById(R.id.all_badges_container);

        // Only the presence of a key matters here; it marks the badges the user owns.
        HashMap<String, Boolean> hmap = new HashMap<>();
        for (int i = 0; i < badgesUserOwned.size(); i++) {
            String ownedStrId = badgesUserOwned.get(i).getBadgeStrId();
            hmap.put(ownedStrId, true);
        }

        // build our data structure first.
        ArrayList<BadgeRowDisplayInfo> rowInfo = BadgeViewUI.getBadgeRowsToDisplay(activity);

        // cells holds rowInfo.size() * COLUMN_COUNT entries in row-major order, so row 2, column 1
        // is index 2 * 4 + 1 = 9.
        cells = buildCells(rowInfo);

        for (int r = 0; r < rowInfo.size(); r++) {
            BadgeRowDisplayInfo currRowInfo = rowInfo.get(r);

            // getChildAt returns null past the last child, so rows left from an earlier fill are
            // reused and only missing rows are inflated.
            LinearLayout rowLayout = (LinearLayout) container.getChildAt(r);
            if (rowLayout == null) {
                ViewGroup.LayoutParams viewGroupLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Inflated without attaching to the parent, then added with explicit MATCH_PARENT
                // width and WRAP_CONTENT height.
                rowLayout = (LinearLayout) inflater.inflate(R.layout.include_badge_row_four_columns, container, false);

                container.addView(rowLayout, viewGroupLayoutParams);
            }

            setRowTitle((LinearLayout) rowLayout.findViewById(R.id.row_title_container), currRowInfo.titleMsg);

            // 4 columns
            for (int c = 0; c < BadgeUtil.COLUMN_COUNT; c++) {
                final String COL_ID_STR = "badge_col_";

                String strId = currRowInfo.getBadgeStrId(c);

                String colIdStr = COL_ID_STR + String.valueOf(c);
                RelativeLayout colLayout = (RelativeLayout) ViewUtil.getViewByString(colIdStr, rowLayout, activity);

                // info is dereferenced below, so every id listed in the row info needs a matching
                // badge entry.
                BadgeGeneralInfo info = DbBadgeGeneralInfo.getSpecificEntry(strId, activity);

                BadgeCell badgeCell = cells.get(r * BadgeUtil.COLUMN_COUNT + c);
                badgeCell.container = colLayout.findViewById(R.id.container_sub);
                badgeCell.icon = colLayout.findViewById(R.id.single_badge_icon);

                // Owned badges get the default image for now because doPostInit loads their
                // coloured icon; unowned badges load the gray icon straight away.
                if(hmap.get(strId) != null) {
                    // placeholder for loading
                    badgeCell.icon.setImageResource(R.drawable.krmlib_badge_default_img);
                }else {
                    initImageIconViewInactive(badgeCell.icon, info, activity);
                }

                // The returned views are kept in the cell so doPostInit can recolour them without
                // looking them up again.
                badgeCell.titleView = setTitleText(info.titleStr, R.id.title, colLayout);

                badgeCell.pointsView = setPointsText(info.plusPointsDisplay, R.id.point, colLayout);
                badgeCell.rewardLevelView = colLayout.findViewById(R.id.badge_reward_level);
                initRewardLevelInactive(badgeCell.rewardLevelView, info, activity);
            }
        }
    }

    // BELOW ARE ALL MY HELPERS
    private static ArrayList<BadgeCell> buildCells(ArrayList<BadgeRowDisplayInfo> parsedRows) {
        // Creates one cell per row and column holding only the badge id; its view references stay
        // null until initBadgeLayouts binds them.
        ArrayList<BadgeCell> list = new ArrayList<>();

        for (int r = 0; r < parsedRows.size(); r++) {
            BadgeRowDisplayInfo currRowInfo = parsedRows.get(r);

            // 4 columns
            for (int c = 0; c < BadgeUtil.COLUMN_COUNT; c++) {
                String strId = currRowInfo.getBadgeStrId(c);
                BadgeCell cell = new BadgeCell(strId);

                list.add(cell);
            }
        }

        return list;
    }

    // assume we already call INITIALIZE function. we set values to our member variables.
    public static void doPostInit(ArrayList<UserBadge> achievedBadges, boolean bSharedBadge, Activity activity) {
        // If two achieved badges share an id, the later one overwrites the earlier one.
        HashMap<String, UserBadge> hmap = new HashMap<>();

        for (int i = 0; i < achievedBadges.size(); i++) {
            UserBadge userBadge = achievedBadges.get(i);

            hmap.put(achievedBadges.get(i).getBadgeStrId(), userBadge);
        }

        for (int i = 0; i < cells.size(); i++) {
            BadgeCell cell = cells.get(i);
            String strId = cell.badgeStrId;

            // Every cell gets a listener, achieved or not, so unachieved badges still open their
            // detail screen.
            cell.container.setOnClickListener(new BadgeClickListener(achievedBadges, strId, activity, bSharedBadge));
            BadgeGeneralInfo info = DbBadgeGeneralInfo.getSpecificEntry(strId, activity);
            UserBadge userBadge = hmap.get(strId);
            // Unachieved cells keep the inactive look set by initBadgeLayouts.
            if(userBadge == null) continue;

            initImageIconViewActive(cell.icon, info, activity);
            cell.titleView.setTextColor(activity.getResources().getColor(R.color.text_black_primary));
            cell.pointsView.setTextColor(activity.getResources().getColor(R.color.text_karmapoints));
            // Replaces the catalogue points text with the user's own points string for this badge.
            cell.pointsView.setText(userBadge.getPointsDisplayStr());
            initRewardLevelActive(cell.rewardLevelView, info, activity);
        }
    }

    // For Achieved Badges - Colorful Icon
    public static void initImageIconViewActive(ImageView iconView, BadgeGeneralInfo info, Activity activity) {
        int tint_active_color = activity.getResources().getColor(R.color.badge_icon_active);
        // Uses the same loader call as the inactive variant; only the tint colour passed to the
        // listener differs.
        ImageUtil.displayImageWithCbBadgeIcon(info.iconURL, iconView, createIconListener(tint_active_color), activity);
    }

    // For Not Achieved Badges - Gray Icon
    public static void initImageIconViewInactive(ImageView iconView, BadgeGeneralInfo info, Activity activity) {
        int gray = activity.getResources().getColor(R.color.badge_icon_inactive);
        ImageUtil.displayImageWithCbBadgeIcon(info.iconURL, iconView, createIconListener(gray), activity);
    }

    /**
     * The argument is a resolved colour value, not a resource id; the listener passes it straight
     * to setColorFilter.
     */
    private static ImageLoadingListener createIconListener(int colorId) {
        return new BadgeIconLoadingListener(colorId);
    }

    /**
     * The view's background must already be a GradientDrawable, or the cast throws
     * ClassCastException; the stroke is 1 pixel wide.
     */
    public static void initBgViewInactive(View cardView, Activity activity) {
        int strokeInactive = activity.getResources().getColor(R.color.badge_stroke_inactive);
        GradientDrawable bgShape = (GradientDrawable) cardView.getBackground();
        bgShape.setStroke(1, strokeInactive);
        bgShape.setColor(activity.getResources().getColor(R.color.badge_bg_inactive));
    }


    /**
     * Returns the view so the caller can keep it for later recolouring.
     */
    private static TextView setTitleText(String title, int viewId, RelativeLayout layout) {
        TextView currView = layout.findViewById(viewId);
        currView.setText(title);
        return currView;
    }

    private static TextView setPointsText(String points, int viewId, RelativeLayout layout) {
        TextView currView = layout.findViewById(viewId);
        currView.setText(points);
        return currView;
    }

    /**
     * A null reward string makes the label INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    public static void initRewardLevelInactive(TextView currView, BadgeGeneralInfo info, Activity activity) {
        if (info.rewardPercentStr != null) {
            currView.setText(info.rewardPercentStr);
            currView.setBackgroundResource(R.drawable.badge_reward_level_bg_inactive);
            currView.setVisibility(View.VISIBLE);
        } else {
            currView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same as the inactive variant except for the active background drawable.
     */
    public static void initRewardLevelActive(TextView currView, BadgeGeneralInfo info, Activity activity) {
        if (info.rewardPercentStr != null) {
            currView.setText(info.rewardPercentStr);
            currView.setBackgroundResource(R.drawable.badge_reward_level_bg_active);
            currView.setVisibility(View.VISIBLE);
        } else {
            currView.setVisibility(View.INVISIBLE);
        }
    }

    public static ArrayList<BadgeRowDisplayInfo> getBadgeRowsToDisplay(Context context) {
        return DbBadgeRowDisplayInfo.getAllRows(context);
    }

    // POJO to keep track of my data
    static final class BadgeCell {
        /**
         * Fixed when the cell is created; the public view fields below are filled in later by
         * initBadgeLayouts.
         */
        public final String badgeStrId;

        public RelativeLayout container;
        public TextView titleView;
        public TextView pointsView;
        public TextView rewardLevelView;
        public ImageView icon;

        public BadgeCell(String badgeStrId) {
            this.badgeStrId = badgeStrId;
        }
    }

    /** Opens the badge's detail; the shortcut link there only on the user's own badges. */
    private static class BadgeClickListener implements View.OnClickListener {
        private final ArrayList<UserBadge> achievedBadges;
        private final String badgeStrId;
        private final Activity activity;
        private final boolean sharedBadge;

        BadgeClickListener(ArrayList<UserBadge> achievedBadges, String badgeStrId, Activity activity, boolean sharedBadge) {
            this.achievedBadges = achievedBadges;
            this.badgeStrId = badgeStrId;
            this.activity = activity;
            this.sharedBadge = sharedBadge;
        }

        @Override
        public void onClick(View v) {
            // badge is null when the user has not achieved it, and the detail screen opens anyway.
            UserBadge badge = BadgeUtil.findBadgeStrIdAchieved(achievedBadges, badgeStrId, activity);
            // Passes the inverse of sharedBadge, so the flag is false when the grid shows someone
            // else's shared badges.
            BadgeDetailActivity.startDetailActivity(activity, badgeStrId, badge, !sharedBadge);
        }
    }

    /** Tints the loaded badge icon with the given colour. */
    private static class BadgeIconLoadingListener extends SimpleImageLoadingListener {
        private final int color;

        BadgeIconLoadingListener(int color) {
            this.color = color;
        }

        /**
         * The tint is applied only after a successful load; failed or cancelled loads leave the
         * view untinted.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView) view).setColorFilter(color);
        }
    }
}
