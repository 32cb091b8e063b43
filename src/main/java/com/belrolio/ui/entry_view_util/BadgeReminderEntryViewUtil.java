/*
 * Fills a reminder list entry from a BadgeReminderData: a title, an optional description, an icon,
 * an optional progress bar, a notification-state label for one badge id, optional points and a
 * claim button. Each view is looked up by its resource name through ResourceUtil. Each of the
 * description, progress bar, state label and points is explicitly shown or hidden on every call,
 * so a reused entry view does not keep what an earlier bind showed. The claim button's text, text
 * color and background all follow whether DbBadgesRowData records the badge as achieved.
 * applyCtaBackground recolors the button's existing background drawable.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.localcache.DbBadgesRowData;
import com.belrolio.model.BadgeReminderData;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.DrawableUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;

public class BadgeReminderEntryViewUtil {
    public static void initBadgeReminderView(View entryView, BadgeReminderData data, Activity activity) {
        String reminderTitle = data.title;
        TextView titleView = (TextView) ResourceUtil.getViewByString("reminder_item_title", entryView, activity);
        titleView.setText(reminderTitle);

        TextView descView = (TextView) ResourceUtil.getViewByString("reminder_item_desc", entryView, activity);
        // A null description hides the view. An empty but non-null string still shows it.
        if (data.desc != null) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(data.desc);
        } else {
            descView.setVisibility(View.GONE);
        }

        ImageView bgImageview = (ImageView) ResourceUtil.getViewByString("reminder_item_img", entryView, activity);
        bgImageview.setVisibility(View.VISIBLE);

        ImageUtil.displayImage1(data.iconUrl, bgImageview, 0, activity);

        View progressBarContainer = ResourceUtil.getViewByString("progress_bar_container", entryView, activity);
        // The bar is hidden both when there is no badgeData and when the scale value is negative.
        if(data.badgeData != null) {
            double progressBarScaleVal = data.badgeData.progressBarScaleVal;
            if(progressBarScaleVal >= 0) {
                progressBarContainer.setVisibility(View.VISIBLE);
                View progressBarFg = ResourceUtil.getViewByString("progress_bar_fg", progressBarContainer, activity);
                // The pivot is set to the left edge before scaling, so the fill grows rightward
                // from the start of the bar. For example, 0.4 covers the left 40% of its laid-out
                // width; without the pivot the scale would shrink toward the center.
                progressBarFg.setPivotX(0.0f);
                progressBarFg.setScaleX((float) progressBarScaleVal);
            } else {
                progressBarContainer.setVisibility(View.GONE);
            }
        } else {
            progressBarContainer.setVisibility(View.GONE);
        }

        TextView stateView = (TextView) ResourceUtil.getViewByString("reminder_item_state", entryView, activity);
        // Only this one badge id gets the state label. badgeId must be non-null here, since equals
        // is called on it.
        if (data.badgeId.equals("bdg_enabled_pushnotif")) {
            stateView.setVisibility(View.VISIBLE);

            // colors
            String stateStr;
            String stateColorIdStr;
            String stateColorBgIdStr;
            // The setting is read on each bind, so the label matches the device setting at the
            // time the entry was last bound.
            boolean isEnabled = DeviceUtil.checkIsNotificationEnabled(activity);
            if (isEnabled) {
                stateStr = LocStringUtil.getLocString(R.string.general_enabled, activity);
                stateColorIdStr = "state_enabled_text";
                stateColorBgIdStr = "state_enabled_bg";
            } else {
                stateStr = LocStringUtil.getLocString(R.string.general_disabled, activity);
                stateColorIdStr = "state_disabled_text";
                stateColorBgIdStr = "state_disabled_bg";
            }

            stateView.setText(stateStr);

            int stateColorId = ResourceUtil.getColorIdFromString(stateColorIdStr, activity);
            int stateColor = ResourceUtil.getColor1(stateColorId, activity);
            stateView.setTextColor(stateColor);

            // The background color is applied to the label's existing background drawable, not to
            // a new one.
            Drawable stateColorBgDrawable = stateView.getBackground();
            int stateColorBgId = ResourceUtil.getColorIdFromString(stateColorBgIdStr, activity);
            int stateColorBgStr = ResourceUtil.getColor1(stateColorBgId, activity);
            DrawableUtil.setDrawableColor(stateColorBgStr, stateColorBgDrawable);
        } else {
            stateView.setVisibility(View.GONE);
        }

        // set points
        RelativeLayout pointsContainer = (RelativeLayout) ResourceUtil.getViewByString("points_container", entryView, activity);
        // A null pointsStr hides the whole points container. Any non-null value, even an empty
        // one, shows it.
        if(data.pointsStr == null) {
            pointsContainer.setVisibility(View.GONE);
        } else {
            pointsContainer.setVisibility(View.VISIBLE);
            TextView pointsTextView = (TextView) ResourceUtil.getViewByString("reminder_item_point", entryView, activity);
            pointsTextView.setVisibility(View.VISIBLE);
            pointsTextView.setText(data.pointsStr);
        }

        // set cta
        TextView ctaView = (TextView) ResourceUtil.getViewByString("reminder_item_cta", entryView, activity);
        // An unachieved badge shows the claim text with active colors. An achieved one shows the
        // claimed text with inactive colors. isActive carries the same choice into the background.
        boolean hasAchieved = DbBadgesRowData.checkHasBadgeAchieved(data.badgeId);
        boolean isActive = !hasAchieved;

        ctaView.setVisibility(View.VISIBLE);
        String ctaViewTextStr;
        String ctaViewTextColorKey;
        if (!hasAchieved) {
            ctaViewTextStr = LocStringUtil.getLocString(R.string.general_claim, activity);
            ctaViewTextColorKey = "card_cta_active_unfilled_text";
        } else {
            ctaViewTextStr = LocStringUtil.getLocString(R.string.general_claimed, activity);
            ctaViewTextColorKey = "card_cta_inactive_text";
        }

        ctaView.setText(ctaViewTextStr);

        int ctaViewTextColorId = ResourceUtil.getColorIdFromString(ctaViewTextColorKey, activity);
        int ctaViewTextColor = ResourceUtil.getColor1(ctaViewTextColorId, activity);
        ctaView.setTextColor(ctaViewTextColor);
        applyCtaBackground(ctaView.getBackground(), isActive, activity);
    }

    /**
     * Both branches set the same stroke1 width and differ only in the stroke and fill colors,
     * which are looked up by name. The drawable passed in is changed in place, so callers pass the
     * view's own background.
     */
    public static void applyCtaBackground(Drawable drawable, boolean isClaimable, Context context) {
        if (isClaimable) {
            int stroke = ResourceUtil.getDimenFromId(R.dimen.stroke1, context);
            int borderColor = ResourceUtil.getColor2("card_cta_bg_active_unfilled_stroke", context);
            DrawableUtil.setDrawableStrokeColor(stroke, borderColor, drawable);

            int color = ResourceUtil.getColor2("card_cta_bg_active_unfilled", context);
            DrawableUtil.setDrawableColor(color, drawable);
        } else {
            int stroke = ResourceUtil.getDimenFromId(R.dimen.stroke1, context);
            int borderColor = ResourceUtil.getColor2("card_cta_bg_inactive_stroke", context);
            DrawableUtil.setDrawableStrokeColor(stroke, borderColor, drawable);

            int color = ResourceUtil.getColor2("card_cta_bg_inactive", context);
            DrawableUtil.setDrawableColor(color, drawable);
        }
    }
}
