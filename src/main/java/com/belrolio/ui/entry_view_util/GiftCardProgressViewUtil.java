/*
 * Draws the reward progress card for a preferred gift card: a horizontal bar, one or two
 * denomination markers with dots, a percentage, and an action that leads to redemption or to the
 * profile. initRewardProgress uses hasPreferredGiftCard to choose between the card and a prompt.
 * It fills the first marker itself, calls bindGiftCardProgress for the second marker, and then
 * scales the bar and an optional horseshoe view. Every state choice compares progressBarScaleVal
 * with fixed thresholds, where 1.0 means the target is reached. Views are found by resource name,
 * so each named id must be present in rootView's layout.
 */
package com.belrolio.ui.entry_view_util;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.belrolio.R;
import com.belrolio.model.GiftCardProgressData;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.ui.other.ProfileDetailActivity;
import com.belrolio.ui.reward.GiftCardCatalogDetailFragment;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ToastUtil;

public class GiftCardProgressViewUtil {

    /**
     * Fills the second, target marker: its dot, denomination label, call-to-action text and point
     * target. Only the >= 1.0 comparison decides between the active and inactive look, and the one
     * colorId read in each branch tints all three texts so they match.
     */
    public static void bindGiftCardProgress(GiftCardProgressData giftCardProgressData,
                                             View rootView,
                                             Context context) {
        // Coin icon view
        View coinIconView = ResourceUtil.getViewByString("coin_icon",rootView,context);
        TextView rewardProgressTargetValue = (TextView) ResourceUtil.getViewByString("reward_progress_target_value", rootView, context);
        TextView rewardProgressPts = (TextView) ResourceUtil.getViewByString("reward_progress_pts", rootView, context);
        LottieAnimationView rewardProgressDotAnimation = (LottieAnimationView) ResourceUtil.getViewByString("reward_progress_2nd_dot_animation",rootView,context);

        // Speed 2.5 with repeat count 2 runs the dot animation three times quickly before the end
        // listener hides it; in the below-target branch the view is set to GONE straight away.
        rewardProgressDotAnimation.setSpeed(2.5f);
        rewardProgressDotAnimation.setRepeatCount(2);
        rewardProgressDotAnimation.playAnimation();
        rewardProgressDotAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rewardProgressDotAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        int colorId;
        int dotDrawableId;

        // Target reached, for example 1.0 or 1.2: the point target, points label and coin icon are
        // hidden, the dot animation is shown, and the active colour and dot are used.
        if (giftCardProgressData.progressBarScaleVal >= 1.0D) {
            colorId = ResourceUtil.getColor2("reward_progress_denom_active", context);
            // The coin icon is null-checked, unlike the other views here, so layouts without it
            // still bind.
            if (coinIconView != null) {
                coinIconView.setVisibility(View.GONE);
            }
            rewardProgressTargetValue.setVisibility(View.GONE);
            rewardProgressPts.setVisibility(View.GONE);
            rewardProgressDotAnimation.setVisibility(View.VISIBLE);
            dotDrawableId = ResourceUtil.getDrawableIdFromString("reward_progress_dot_active", context);
        } else {
            // Below target, for example 0.75: the point target string is shown in the inactive
            // colour, while the points label and dot animation are hidden.
            colorId = ResourceUtil.getColor2("reward_progress_denom_inactive", context);
            if (coinIconView != null) {
                coinIconView.setVisibility(View.VISIBLE);
            }
            rewardProgressTargetValue.setVisibility(View.VISIBLE);
            rewardProgressTargetValue.setTextColor(colorId);
            rewardProgressTargetValue.setText(giftCardProgressData.targetPointsStr);
            rewardProgressPts.setVisibility(View.GONE);
            rewardProgressDotAnimation.setVisibility(View.GONE);
            dotDrawableId = ResourceUtil.getDrawableIdFromString("reward_progress_dot_inactive", context);
        }
        // The second CTA, dot and denomination are shown in both states; only their colour and dot
        // drawable differ.
        TextView rewardProgressCta2 = (TextView) ResourceUtil.getViewByString("reward_progress_cta2",rootView,context);
        rewardProgressCta2.setVisibility(View.VISIBLE);
        rewardProgressCta2.setTextColor(colorId);

        View rewardProgressViewSecondDot = ResourceUtil.getViewByString("reward_progress_2nd_dot", rootView, context);
        rewardProgressViewSecondDot.setVisibility(View.VISIBLE);
        rewardProgressViewSecondDot.setBackgroundResource(dotDrawableId);
        TextView rewardProgressViewSecondDenomination = (TextView) ResourceUtil.getViewByString("reward_progress_2nd_denomination", rootView, context);
        rewardProgressViewSecondDenomination.setVisibility(View.VISIBLE);
        rewardProgressViewSecondDenomination.setTextColor(colorId);

        // With two denominations the second marker shows entry 1, and with one it shows entry 0;
        // any other size leaves the text as an earlier bind left it.
        if (giftCardProgressData.intervalGiftCardDenomList.size() == 2) {
            rewardProgressViewSecondDenomination.setText(giftCardProgressData.intervalGiftCardDenomList.get(1));
        } else if (giftCardProgressData.intervalGiftCardDenomList.size() == 1) {
            rewardProgressViewSecondDenomination.setText(giftCardProgressData.intervalGiftCardDenomList.get(0));
        }

    }


    /**
     * Entry point for the card. The first marker and the bar are set only when
     * intervalGiftCardDenomList has one or two entries; with any other size only the image and
     * percentage are filled. Click handling and the horseshoe view are set up in both preference
     * states.
     */
    public static void initRewardProgress(View rootView,
                                          GiftCardProgressData data,
                                          Context context,
                                          GiftCardCatalogDetailFragment.IResponse recyclerViewClickResponse) {

        final Context tempContext = context;
        RelativeLayout rewardProgressImgContainer = (RelativeLayout) ResourceUtil.getViewByString("reward_progress_img_container", rootView, context);
        ImageView rewardProgressImg = (ImageView) ResourceUtil.getViewByString("reward_progress_img", rootView, context);

        View rewardProgressPreferenceUnselected = ResourceUtil.getViewByString("reward_progress_preference_unselected", rootView, context);
        View rewardProgressMainContainer = ResourceUtil.getViewByString("reward_progress_main_container", rootView, context);

        if(data.hasPreferredGiftCard) {
            rewardProgressPreferenceUnselected.setVisibility(View.GONE);
            rewardProgressMainContainer.setVisibility(View.VISIBLE);

            int placeholderImgid = ResourceUtil.getDrawableIdFromString("img_reward_progress_default", context);
            ImageUtil.displayImage1(data.iconUrl, rewardProgressImg, placeholderImgid, context);

            // Progress bar percentage text
            String progressPercentStr = String.format("%.1f%%", data.progressBarScaleVal * 100);
            TextView rewardProgressProgressPercent = (TextView) ResourceUtil.getViewByString("reward_progress_progress_percent", rootView, context);
            // The percentage has one decimal place and uses the default locale; for example, 0.456
            // becomes "45.6%" and 1.0 becomes "100.0%".
            rewardProgressProgressPercent.setText(progressPercentStr);

            TextView rewardProgressGiftCardName = (TextView) ResourceUtil.getViewByString("reward_progress_giftcard_name", rootView, context);
            View rewardProgressFirstDenominationContainer = ResourceUtil.getViewByString("reward_progress_1st_denomination_container", rootView, context);
            View rewardProgressSecondDenominationContainer = ResourceUtil.getViewByString("reward_progress_2nd_denomination_container", rootView, context);
            LottieAnimationView rewardProgressDotAnimation  = (LottieAnimationView) ResourceUtil.getViewByString("reward_progress_1st_dot_animation",rootView,context);

            // Two denominations: the first marker shows entry 0 and the gift card name is hidden.
            if (data.intervalGiftCardDenomList.size() == 2) {
                rewardProgressFirstDenominationContainer.setVisibility(View.VISIBLE);
                rewardProgressSecondDenominationContainer.setVisibility(View.VISIBLE);

                ((TextView) ResourceUtil.getViewByString("reward_progress_1st_denomination", rootView, context)).setText(data.intervalGiftCardDenomList.get(0));
                rewardProgressGiftCardName.setVisibility(View.GONE);

                View rewardProgressCta1 = ResourceUtil.getViewByString("reward_progress_cta1",rootView,context);
                View rewardProgressViewFirstDot = ResourceUtil.getViewByString("reward_progress_1st_dot", rootView, context);
                // Same animation setup as the second dot in bindGiftCardProgress: speed 2.5, three
                // runs, then hidden when it ends.
                rewardProgressDotAnimation.setSpeed(2.5f);
                rewardProgressDotAnimation.setRepeatCount(2);
                rewardProgressDotAnimation.playAnimation();
                rewardProgressDotAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rewardProgressDotAnimation.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                // The first dot counts as reached at half the bar. At 0.5 and above it shows the
                // active dot and the animation, and the 1.0 branch sets exactly the same state.
                // Below 0.5, for example 0.3, the dot is inactive and the animation hidden.
                if (data.progressBarScaleVal >= 1.0D ) {
                    // Same state as below
                    rewardProgressCta1.setVisibility(View.VISIBLE);
                    rewardProgressViewFirstDot.setVisibility(View.VISIBLE);
                    rewardProgressViewFirstDot.setBackgroundResource(ResourceUtil.getDrawableIdFromString("reward_progress_dot_active", context));
                    rewardProgressDotAnimation.setVisibility(View.VISIBLE);
                }
                else if (data.progressBarScaleVal >= 0.5D) {
                    rewardProgressCta1.setVisibility(View.VISIBLE);
                    rewardProgressViewFirstDot.setVisibility(View.VISIBLE);
                    rewardProgressViewFirstDot.setBackgroundResource(ResourceUtil.getDrawableIdFromString("reward_progress_dot_active", context));
                    rewardProgressDotAnimation.setVisibility(View.VISIBLE);
                } else {
                    rewardProgressCta1.setVisibility(View.VISIBLE);
                    rewardProgressViewFirstDot.setVisibility(View.VISIBLE);
                    rewardProgressViewFirstDot.setBackgroundResource(ResourceUtil.getDrawableIdFromString("reward_progress_dot_inactive", context));
                    rewardProgressDotAnimation.setVisibility(View.GONE);
                }

                // Runs after the first marker is set, so the second marker, target text and shared
                // colour follow the same progress value.
                bindGiftCardProgress(data, rootView, context);

                View progressBarFg = ResourceUtil.getViewByString("progress_bar_fg", rootView, context);
                // Pivot 0 anchors the scale at the left edge, so 0.3 draws the foreground over the
                // leftmost 30% of its width; with the default centre pivot it would shrink toward
                // the middle instead.
                progressBarFg.setPivotX(0f);
                progressBarFg.setScaleX((float) data.progressBarScaleVal);

            } else if (data.intervalGiftCardDenomList.size() == 1) {
                // One denomination: the first marker, its dot and animation are hidden, the gift
                // card name is shown, and bindGiftCardProgress puts that single denomination on
                // the second marker.
                rewardProgressFirstDenominationContainer.setVisibility(View.GONE);
                rewardProgressSecondDenominationContainer.setVisibility(View.VISIBLE);
                rewardProgressDotAnimation.setVisibility(View.GONE);
                rewardProgressGiftCardName.setVisibility(View.VISIBLE);
                rewardProgressGiftCardName.setText(data.giftcardName);
                View rewardProgressViewFirstDot = ResourceUtil.getViewByString("reward_progress_1st_dot", rootView, context);
                rewardProgressViewFirstDot.setVisibility(View.GONE);

                // Bind the progress bar with one denomination
                bindGiftCardProgress(data, rootView, context);
                View progressBarFg = ResourceUtil.getViewByString("progress_bar_fg", rootView, context);
                progressBarFg.setPivotX(0f);
                progressBarFg.setScaleX((float) data.progressBarScaleVal);
            }

        }
        else {
            // Without a preferred gift card, the card body is hidden and the prompt is shown, with
            // its left arrow animation set to speed 1.5.
            rewardProgressPreferenceUnselected.setVisibility(View.VISIBLE);
            LottieAnimationView rewardProgressLeftArrowAnimation = (LottieAnimationView) ResourceUtil.getViewByString("reward_progress_left_arrow_animation", rootView, context);
            rewardProgressLeftArrowAnimation.setSpeed(1.5f);
            rewardProgressMainContainer.setVisibility(View.GONE);
        }

        // Button behaviour follows the same flag: with a preferred card the rootView button leads
        // toward redemption and the image opens the profile, and without one the whole button
        // opens the profile.
        if(data.hasPreferredGiftCard) {
            LibUtil.enableButton(rootView,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null pointsNeededStr blocks redemption: the toast puts that amount
                    // into the insufficient-points message and no redemption screen opens.
                    if (data.pointsNeededStr != null) {
                        String msg = LocStringUtil.getLocStringArgs(R.string.rewards_insufficient_msg, tempContext, data.pointsNeededStr);
                        ToastUtil.showToast(msg, tempContext);
                        return;
                    }
                    // Redemption opens with the card's denomination index and choice list, and
                    // recyclerViewClickResponse is passed on to it.
                    ContainerLibActivity.startRedeemDetail(data.gcDenomIndex, data.gcChoiceList, tempContext, recyclerViewClickResponse);
                }
            });

            rewardProgressImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileDetailActivity.startFragProfileDetail(context);
                }
            });
        }
        else {
            LibUtil.enableButton(rootView,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileDetailActivity.startFragProfileDetail(context);
                }
            });
        }
        // Update segmented horseshoe progress view
        com.belrolio.home.ui.SegmentedHorseshoeProgressView segmentedHorseshoeProgressView = 
            (com.belrolio.home.ui.SegmentedHorseshoeProgressView) ResourceUtil.getViewByString("reward_level_circular_progress_outer", rootView, context);
        // The horseshoe view is optional in the layout and receives the same unclamped progress
        // value as the bar.
        if (segmentedHorseshoeProgressView != null) {
            segmentedHorseshoeProgressView.setProgress((float) data.progressBarScaleVal);
        }
    }
}
