package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.model.QuizData;
import com.belrolio.util.ResourceUtil;

/**
 * Binds a bonus page quiz card. The click, which opens the question dialog, is set by
 * BonusPageAdapter.
 */
public class QuizEntryViewUtil {
    public static void initQuizView(View entryView, QuizData data, Activity activity) {
        ImageView iconView = (ImageView) ResourceUtil.getViewByString("quiz_item_img", entryView, activity);
        // The quiz is about an app; its icon is shown only while that app is on the device.
        Drawable iconDrawable = data.getIconDrawable(activity.getPackageManager());
        if (iconDrawable != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(iconDrawable);
        } else {
            iconView.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) ResourceUtil.getViewByString("quiz_item_title", entryView, activity);
        titleView.setText(data.title);

        TextView pointsView = (TextView) ResourceUtil.getViewByString("quiz_item_points", entryView, activity);
        pointsView.setText(data.pointsStr);

        // The "new" badge shows until the quiz is first opened. QuizClickListener stores the
        // viewed flag and reloads the page, which hides the badge.
        boolean bViewed = LibSharedPrefBool.getBooleanFlag2(LibSharedPrefBool.BoolKey.PREFIX_QUIZ_STRID_VIEWED,
                data.quizStrId, activity);
        View newBadge = ResourceUtil.getViewByString("quiz_item_new_badge", entryView, activity);
        newBadge.setVisibility(bViewed ? View.GONE : View.VISIBLE);
    }
}
