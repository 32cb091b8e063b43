/*
 * Binds an offer-list entry for a time-tracked offer into an inflated view, through two overloads:
 * one reads a general OfferData and the other reads KarmaTimeData. Both find each child view by
 * resource name, skip any view that is missing, and mostly show or hide a view according to
 * whether its source field is null. The OfferData version takes total points and the requirement
 * label from the offer's JSON string, falling back to pointsStr for the points. The KarmaTimeData
 * version reads these values from typed fields, hides the corner badge, and also binds the first
 * entry of a points array and a bonus-boost badge.
 */
package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.OfferData;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.TextViewUtil;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class KarmaTimeEntryViewUtil {

    /**
     * Unlike the home-entry binder, this method has no early return, so the offer and context must
     * be non-null.
     */
    public static void initKarmaTimeView(View karmatimeEntryView, OfferData o, Context c) {

        RelativeLayout cornerTextContainer = (RelativeLayout) ResourceUtil.getViewByString("karma_time_corner_text_container", karmatimeEntryView, c);
        TextView cornerText = (TextView) ResourceUtil.getViewByString("karma_time_corner_text", karmatimeEntryView, c);

        // Both the container and its text view must exist. If either is missing, the corner badge
        // is left as it is.
        if (cornerTextContainer != null && cornerText != null) {

            if (o.cornerText != null) {
                cornerTextContainer.setVisibility(View.VISIBLE);
                cornerText.setText(o.cornerText);
            } else {
                cornerTextContainer.setVisibility(View.GONE);
            }
        }

        TextView title = (TextView) ResourceUtil.getViewByString("karma_time_title", karmatimeEntryView, c);

        if (title != null) {
            // The title is rendered as HTML through setTextHtml, and its visibility is never
            // changed here.
            TextViewUtil.setTextHtml(o.title, title);
        }

        TextView desc = (TextView) ResourceUtil.getViewByString("karma_time_desc", karmatimeEntryView, c);

        if (desc != null) {

            if (o.desc != null) {
                desc.setVisibility(View.VISIBLE);
                TextViewUtil.setTextHtml(o.desc, desc);
            } else {
                desc.setVisibility(View.GONE);
            }
        }

        ImageView img = (ImageView) ResourceUtil.getViewByString("karma_time_img", karmatimeEntryView, c);

        if (img != null) {

            // Icon loading errors are swallowed. When iconUrl is null, the image keeps whatever
            // drawable it already had.
            try {

                if (o.iconUrl != null) {
                    ImageUtil.displayImage1(o.iconUrl, img, R.drawable.img_default, c);
                }

            } catch (Exception e) {
            }

        }

        TextView goalCount = (TextView) ResourceUtil.getViewByString("karma_time_goal_count", karmatimeEntryView, c);

        if (goalCount != null) {
            // Unlike the other fields, the goal count is always made visible.
            goalCount.setVisibility(View.VISIBLE);
            goalCount.setText(String.valueOf(o.offerGoalCount));
        }

        TextView userCount = (TextView) ResourceUtil.getViewByString("karma_time_user_count", karmatimeEntryView, c);

        if (userCount != null) {

            if (o.userCountStr != null) {
                userCount.setVisibility(View.VISIBLE);
                userCount.setText(o.userCountStr);
            } else {
                userCount.setVisibility(View.GONE);
            }
        }

        TextView totalRewarded = (TextView) ResourceUtil.getViewByString("karma_time_total_rewarded", karmatimeEntryView, c);

        if (totalRewarded != null) {

            if (o.totalRewardedStr != null) {
                totalRewarded.setVisibility(View.VISIBLE);
                totalRewarded.setText(o.totalRewardedStr);
            } else {
                totalRewarded.setVisibility(View.GONE);
            }
        }

        // Parse the offer's JSON data; if parsing fails, no values are read from it
        String totalPoints = null;
        String requirementLabel = null;
        JSONObject json = null;
        try {
            if (o.offerJsonDataStr != null) {
                json = ParseJsonUtil.parseStringToJSON(o.offerJsonDataStr);
            }
        } catch (Exception ignored) {
        }
        // Both keys are read only when parsing produced an object. Otherwise they stay null, which
        // sends the points to the pointsStr fallback and hides the label.
        if (json != null) {
            totalPoints = ParseJsonUtil.extractString("karmatime_total_points", json);
            requirementLabel = ParseJsonUtil.extractString("karmatime_reward_requirement_label", json);
        }

        // Display total points
        TextView pointsTotal = (TextView) ResourceUtil.getViewByString("karma_time_points_total", karmatimeEntryView, c);
        if (pointsTotal != null) {
            // The JSON value comes first. For example, with "500" in JSON and pointsStr "300", 500
            // is shown; if the JSON key is missing, 300 is shown; if both are missing, the view is
            // hidden.
            if (totalPoints != null) {
                pointsTotal.setVisibility(View.VISIBLE);
                pointsTotal.setText(totalPoints);
            } else if (o.pointsStr != null) {
                // Fallback to regular pointsStr if karmatime_total_points not available
                pointsTotal.setVisibility(View.VISIBLE);
                pointsTotal.setText(o.pointsStr);
            } else {
                pointsTotal.setVisibility(View.GONE);
            }
        }

        // Display requirement label
        TextView requirementLabelView = (TextView) ResourceUtil.getViewByString("karmatime_reward_requirement_label", karmatimeEntryView, c);
        if (requirementLabelView != null) {
            if (requirementLabel != null) {
                requirementLabelView.setVisibility(View.VISIBLE);
                requirementLabelView.setText(requirementLabel);
            } else {
                requirementLabelView.setVisibility(View.GONE);
            }
        }

        TextView strikethroughPointsTotal = (TextView) ResourceUtil.getViewByString("karma_time_strikethrough_points", karmatimeEntryView, c);
        if (strikethroughPointsTotal != null) {

            // This view is always visible. With a strike value, that text is struck through.
            // Without one, it shows the localized points-total label and masks out
            // STRIKE_THRU_TEXT_FLAG, so a strike set by an earlier bind of the same view does not
            // carry over.
            strikethroughPointsTotal.setVisibility(View.VISIBLE);

            if (o.strikeThroughPointsStr != null) {
                strikethroughPointsTotal.setText(o.strikeThroughPointsStr);
                TextViewUtil.addStrikethroughProperty(strikethroughPointsTotal);
            } else {
                strikethroughPointsTotal.setVisibility(View.VISIBLE);
                strikethroughPointsTotal.setText(LocStringUtil.getLocString(R.string.general_points_total, c));
                strikethroughPointsTotal.setPaintFlags(strikethroughPointsTotal.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * This overload binds from KarmaTimeData. It has no goal count, and it reads points and the
     * label from typed fields rather than from JSON.
     */
    public static void initKarmaTimeView(View karmatimeEntryView, KarmaTimeData o, Context c) {

        RelativeLayout cornerTextContainer = (RelativeLayout) ResourceUtil.getViewByString("karma_time_corner_text_container", karmatimeEntryView, c);
        TextView cornerText = (TextView) ResourceUtil.getViewByString("karma_time_corner_text", karmatimeEntryView, c);

        if (cornerTextContainer != null && cornerText != null) {
            // The corner badge is hidden whenever both views exist, because this data type has no
            // corner text to show.
            cornerTextContainer.setVisibility(View.GONE);
        }

        TextView title = (TextView) ResourceUtil.getViewByString("karma_time_title", karmatimeEntryView, c);

        if (title != null) {
            TextViewUtil.setTextHtml(o.title, title);
        }

        TextView desc = (TextView) ResourceUtil.getViewByString("karma_time_desc", karmatimeEntryView, c);

        if (desc != null) {

            if (o.desc != null) {
                desc.setVisibility(View.VISIBLE);
                TextViewUtil.setTextHtml(o.desc, desc);
            } else {
                desc.setVisibility(View.GONE);
            }
        }

        ImageView img = (ImageView) ResourceUtil.getViewByString("karma_time_img", karmatimeEntryView, c);
        if (img != null) {

            try {

                if (o.iconUrl != null) {
                    ImageUtil.displayImage1(o.iconUrl, img, R.drawable.img_default, c);
                }

            } catch (Exception e) {
            }

        }

        TextView userCount = (TextView) ResourceUtil.getViewByString("karma_time_user_count", karmatimeEntryView, c);

        if (userCount != null) {

            if (o.userCountStr != null) {
                userCount.setVisibility(View.VISIBLE);
                userCount.setText(o.userCountStr);
            } else {
                userCount.setVisibility(View.GONE);
            }
        }

        TextView totalRewarded = (TextView) ResourceUtil.getViewByString("karma_time_total_rewarded", karmatimeEntryView, c);

        if (totalRewarded != null) {

            if (o.totalRewardedStr != null) {
                totalRewarded.setVisibility(View.VISIBLE);
                totalRewarded.setText(o.totalRewardedStr);
            } else {
                totalRewarded.setVisibility(View.GONE);
            }
        }

        TextView pointsTotal = (TextView) ResourceUtil.getViewByString("karma_time_points_total", karmatimeEntryView, c);

        if (pointsTotal != null) {

            // There is no fallback to another points field here: a null total hides the view.
            if (o.karmatimeTotalPointsStr != null) {
                pointsTotal.setVisibility(View.VISIBLE);
                pointsTotal.setText(o.karmatimeTotalPointsStr);
            } else {
                pointsTotal.setVisibility(View.GONE);
            }
        }

        TextView requirementLabelView = (TextView) ResourceUtil.getViewByString("karmatime_reward_requirement_label", karmatimeEntryView, c);
        if (requirementLabelView != null) {
            if (o.karmatimeRewardRequirementLabel != null) {
                requirementLabelView.setVisibility(View.VISIBLE);
                requirementLabelView.setText(o.karmatimeRewardRequirementLabel);
            } else {
                requirementLabelView.setVisibility(View.GONE);
            }
        }

        TextView rewardAmount = (TextView) ResourceUtil.getViewByString("karmatime_reward_amount", karmatimeEntryView, c);
        if (rewardAmount != null) {
            ArrayList<Integer> karmatimePointsArray = o.karmatimePointsArray;
            // Only the first entry is shown. For example, [50, 100, 200] displays "50", while a
            // null or empty list hides the view.
            if (karmatimePointsArray != null && karmatimePointsArray.size() > 0) {
                rewardAmount.setVisibility(View.VISIBLE);
                rewardAmount.setText(String.valueOf(o.karmatimePointsArray.get(0)));
            } else {
                rewardAmount.setVisibility(View.GONE);
            }
        }

        TextView strikethroughPointsTotal = (TextView) ResourceUtil.getViewByString("karma_time_strikethrough_points", karmatimeEntryView, c);
        if (strikethroughPointsTotal != null) {

            strikethroughPointsTotal.setVisibility(View.VISIBLE);

            // This follows the same rule as the OfferData overload: either struck-through text, or
            // the plain label with the strike flag cleared.
            if (o.strikeThroughPointsStr != null) {
                strikethroughPointsTotal.setText(o.strikeThroughPointsStr);
                TextViewUtil.addStrikethroughProperty(strikethroughPointsTotal);
            } else {
                strikethroughPointsTotal.setVisibility(View.VISIBLE);
                strikethroughPointsTotal.setText(LocStringUtil.getLocString(R.string.general_points_total, c));
                strikethroughPointsTotal.setPaintFlags(strikethroughPointsTotal.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        RelativeLayout bonusBoostContainer = (RelativeLayout) ResourceUtil.getViewByString("karma_time_bonus_boost_container", karmatimeEntryView, c);
        TextView bonusBoost = (TextView) ResourceUtil.getViewByString("karma_time_bonus_boost", karmatimeEntryView, c);

        // The container and the text are toggled together, and both must exist before either one
        // is changed.
        if (bonusBoostContainer != null && bonusBoost != null) {

            if (o.tagOfferPointsBoostPercentStr != null) {
                bonusBoostContainer.setVisibility(View.VISIBLE);
                bonusBoost.setVisibility(View.VISIBLE);
                bonusBoost.setText(o.tagOfferPointsBoostPercentStr);
            } else {
                bonusBoostContainer.setVisibility(View.GONE);
                bonusBoost.setVisibility(View.GONE);
            }
        }
    }

}
