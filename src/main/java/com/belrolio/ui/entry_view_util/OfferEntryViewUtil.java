package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.TextViewUtil;

/**
 * Binds one offer card. The same binding serves the home and offer page rows and the promoted,
 * suggested and tagged horizontal cards, whose layouts hold different subsets of these views, so
 * every view is looked up by name and skipped when the layout lacks it. Clicks are set by the
 * callers.
 */
public class OfferEntryViewUtil {

    public static void initOfferView(View offerView, OfferData offerData, Context context, boolean showCPAType) {
        final OfferModel.RewardType rewardEnum = offerData.rewardTypeEnum;

        TextView titleView = (TextView) ResourceUtil.getViewByString("offer_item_title", offerView, context);
        if (titleView != null) {
            TextViewUtil.setTextHtml(offerData.title, titleView);
        }

        TextView subtitleView = (TextView) ResourceUtil.getViewByString("offer_item_subtitle", offerView, context);
        if (subtitleView != null) {
            if (offerData.desc != null) {
                subtitleView.setVisibility(View.VISIBLE);
                TextViewUtil.setTextHtml(offerData.desc, subtitleView);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        ImageView iconImg = (ImageView) ResourceUtil.getViewByString("offer_item_img", offerView, context);
        // A null icon URL leaves the image view unchanged. Loading errors are swallowed so a bad
        // image cannot stop the rest of the bind.
        try {
            if (iconImg != null && offerData.iconUrl != null) {
                ImageUtil.displayImage1(offerData.iconUrl, iconImg, R.drawable.img_default, context);
            }
        } catch (Exception e) {
        }

        // Points. Featured offers (reward_none) show the featured label instead of the coin and
        // points. Multi-goal and special CPI points get a trailing "+", as in the search results.
        View coinIcon = ResourceUtil.getViewByString("coin_icon", offerView, context);
        View pointsFeatured = ResourceUtil.getViewByString("offer_item_points_featured", offerView, context);
        TextView pointsRegular = (TextView) ResourceUtil.getViewByString("offer_item_points_regular", offerView, context);
        boolean isFeatured = rewardEnum == OfferModel.RewardType.FEATURED;
        setVisible(coinIcon, !isFeatured);
        setVisible(pointsFeatured, isFeatured);
        if (pointsRegular != null) {
            if (!isFeatured && offerData.pointsStr != null) {
                String pointsText = offerData.pointsStr;
                if (rewardEnum == OfferModel.RewardType.MULTI || rewardEnum == OfferModel.RewardType.SPECIAL_CPI) {
                    pointsText += "+";
                }
                pointsRegular.setVisibility(View.VISIBLE);
                pointsRegular.setText(pointsText);
            } else {
                pointsRegular.setVisibility(View.GONE);
            }
        }

        TextView strikethroughView = (TextView) ResourceUtil.getViewByString("offer_item_points_strikethrough_regular", offerView, context);
        if (strikethroughView != null) {
            if (offerData.strikeThroughPointsStr != null) {
                strikethroughView.setVisibility(View.VISIBLE);
                strikethroughView.setText(offerData.strikeThroughPointsStr);
                TextViewUtil.addStrikethroughProperty(strikethroughView);
            } else {
                strikethroughView.setVisibility(View.GONE);
                // Paint flags stay on a recycled view, so an earlier strikethrough is cleared.
                strikethroughView.setPaintFlags(strikethroughView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        setTextOrHide("offer_item_corner_text", offerData.cornerText, offerView, context);
        setTextOrHide("offer_item_bonus_boost", offerData.tagOfferPointsBoostPercentStr, offerView, context);

        // Scratcher payout. The container and its text are shown together.
        View scratcherContainer = ResourceUtil.getViewByString("offer_item_scratcher_info_container", offerView, context);
        setVisible(scratcherContainer, offerData.scratcherExpectedValueStr != null);
        setTextOrHide("offer_item_total_scratcher_payout_points", offerData.scratcherExpectedValueStr, offerView, context);

        // The on-device label appears only for offers whose app was found on this device.
        setTextOrHide("offer_item_is_installed", offerData.bIsOnDevice ? offerData.onDeviceStr : null, offerView, context);

        // The goal count marks multi-goal (CPA) offers. Only callers that ask for it show it, and
        // only for offers of that type.
        boolean showGoalCount = showCPAType && rewardEnum == OfferModel.RewardType.MULTI;
        setTextOrHide("offer_item_goal_count", showGoalCount ? offerData.offerGoalCount : null, offerView, context);
    }

    /**
     * A missing view is skipped. A null text hides the view, so a recycled card never keeps the
     * text of the offer it showed before.
     */
    private static void setTextOrHide(String viewName, String text, View rootView, Context context) {
        TextView textView = (TextView) ResourceUtil.getViewByString(viewName, rootView, context);
        if (textView == null) {
            return;
        }
        if (text != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private static void setVisible(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
