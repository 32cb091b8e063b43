package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.core.ConfigScratcher;
import com.belrolio.model.DailyQuestData;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.TimeUtil;

/**
 * Binds the home daily quest row in its three states. The ready and need-complete-offer states
 * share the locked layout; the countdown state has its own. The row click is set by HomeAdapter,
 * and the countdown is refreshed by the quest's TimerLoop, which rebinds the row on every tick.
 */
public class DailyQuestEntryViewUtil {

    /**
     * Ready to unlock: the reward is shown in full colour and a tap checks in.
     */
    public static void initDailyQuestViewLocked(View entryView, DailyQuestData data, Activity activity) {
        initCommonViews(entryView, data, true, activity);
    }

    /**
     * Not ready until an offer is completed: the same card with the reward greyed out. A tap
     * shows the notice that asks for an offer first.
     */
    public static void initDailyQuestViewNeedCompleteOffer(View entryView, DailyQuestData data, Activity activity) {
        initCommonViews(entryView, data, false, activity);
    }

    /**
     * Quest running: the time left and the progress toward the goal.
     */
    public static void initDailyQuestViewCountdown(View entryView, DailyQuestData data, Activity activity) {
        initCommonViews(entryView, data, true, activity);

        TextView countdownView = (TextView) ResourceUtil.getViewByString("daily_quest_countdown", entryView, activity);
        // countdownTimerStr is a format taking hours, minutes and seconds. numMillisLeft is
        // updated by the timer loop, so each rebind shows the current time left.
        String formatStr = (data.countdownTimerStr != null) ? data.countdownTimerStr : "%02d:%02d:%02d";
        countdownView.setText(TimeUtil.determinieDurationStr(data.numMillisLeft, formatStr));

        // The scale is -1 before any progress. The bar is then hidden, not drawn at zero width.
        View progressBarContainer = ResourceUtil.getViewByString("progress_bar_container", entryView, activity);
        TextView progressText = (TextView) ResourceUtil.getViewByString("daily_quest_progress_text", entryView, activity);
        if (data.progressBarScaleVal >= 0) {
            progressBarContainer.setVisibility(View.VISIBLE);
            View progressBarFg = ResourceUtil.getViewByString("progress_bar_fg", progressBarContainer, activity);
            // Pivoting on the left edge makes the bar grow from its start.
            progressBarFg.setPivotX(0.0f);
            progressBarFg.setScaleX(data.progressBarScaleVal);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(data.progressVal + "/" + data.progressGoalVal);
        } else {
            progressBarContainer.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    /**
     * Title, description and the reward: scratcher level icon with its quantity, and the points.
     */
    private static void initCommonViews(View entryView, DailyQuestData data, boolean isActive, Activity activity) {
        TextView titleView = (TextView) ResourceUtil.getViewByString("daily_quest_title", entryView, activity);
        titleView.setText(data.title);

        TextView descView = (TextView) ResourceUtil.getViewByString("daily_quest_desc", entryView, activity);
        if (data.desc1 != null) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(data.desc1);
        } else {
            descView.setVisibility(View.GONE);
        }

        ImageView scratcherImg = (ImageView) ResourceUtil.getViewByString("daily_quest_scratcher_img", entryView, activity);
        TextView scratcherQtyView = (TextView) ResourceUtil.getViewByString("daily_quest_scratcher_qty", entryView, activity);
        ConfigScratcher.ScratcherVisualInfo info = ConfigScratcher.getScratcherInfo(data.scratcherLevelTypeEnum);
        // A quest without a scratcher reward hides the icon and quantity.
        if (info != null) {
            scratcherImg.setVisibility(View.VISIBLE);
            scratcherImg.setImageResource(info.iconId);
            scratcherQtyView.setVisibility(View.VISIBLE);
            scratcherQtyView.setText(data.scratcherQtyStr);
        } else {
            scratcherImg.setVisibility(View.GONE);
            scratcherQtyView.setVisibility(View.GONE);
        }

        TextView pointsView = (TextView) ResourceUtil.getViewByString("daily_quest_reward_points", entryView, activity);
        if (data.rewardPointsStr != null) {
            pointsView.setVisibility(View.VISIBLE);
            pointsView.setText(data.rewardPointsStr);
        } else {
            pointsView.setVisibility(View.GONE);
        }
        // The inactive state greys the reward icon. The colour filter stays on a recycled view, so
        // it is set in both states.
        ImageUtil.setImgAppearanceActiveInactive(scratcherImg, isActive);
    }
}
