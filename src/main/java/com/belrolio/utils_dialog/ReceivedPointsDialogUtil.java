/*
 * Shows the reward notice after points are earned and decides whether to offer an app review. Each
 * of the three show methods inflates the same received-points layout, fills its title, Lottie
 * animation, image and amount, and displays it through AlertDialogUtil. Tapping OK dismisses the
 * dialog and reports back through RewardNoticesUtil.IResponseClick. The review checks combine
 * install age from PackageManager, the parsed points string and timestamps kept in shared
 * preferences. The rate-app check also stores a last-shown timestamp whenever it shows the button,
 * so a second call within two days hides it.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.belrolio.core.ConfigScratcher;
import com.belrolio.localcache.LibSharedPrefInt;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefLong;
import com.belrolio.model.ScratcherData;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;
import com.belrolio.util.TimeUtil;

public class ReceivedPointsDialogUtil {

    // -- In-app review eligibility --------------------------------------------

    public static boolean shouldShowReviewPrompt(Context appContext, String karmaAmountStr) {
        // Adds no rule of its own and gives the same answer as canShowReviewUs; the OK button in
        // showNoticePoints calls it when tapped.
        return canShowReviewUs(appContext, karmaAmountStr);
    }

    public static boolean canShowReviewUs(Context appContext, String karmaAmountStr) {
        // All three checks must pass: installed for at least one day, points strictly above 600,
        // and more than 20 days since the stored review attempt. Example: "601" points, installed
        // two days ago, no stored attempt (default 0) gives true; "600" gives false.
        return isInstalledLongEnough(appContext, 24 * 60 * 60 * 1000L)
                && isCountAbove(karmaAmountStr, 600)
                && hasElapsedSinceReviewAttempt(appContext, 20 * 24 * 60 * 60 * 1000L);
    }

    public static boolean isCountAbove(String countStr, int threshold) {
        // A null, empty or non-numeric string makes parseInt throw, and the catch leaves count at
        // 0. Example: "1,200" becomes 0, which fails any threshold of 0 or more.
        int count = 0;
        try {
            count = Integer.parseInt(countStr);
        } catch (Exception e) {
            // use default value
        }
        return count > threshold;
    }

    public static boolean hasElapsedSinceReviewAttempt(Context appContext, long durationMs) {
        long lastAttemptMs = LibSharedPrefLong.getLongWithDefault(
                LibSharedPrefLong.LongKey.IN_APP_REVIEW_API_ATTEMPT_TIMESTAMP_MS, 0, appContext);
        // With no stored attempt the default 0 is used, so the difference is the whole current
        // time reading. The comparison is strict, so a gap exactly equal to durationMs still
        // fails.
        return TimeUtil.getCurrentTimeMs() - lastAttemptMs > durationMs;
    }

    public static boolean isInstalledLongEnough(Context appContext, long durationMs) {
        long currentTimeMs = TimeUtil.getCurrentTimeMs();
        try {
            PackageInfo packageInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            // firstInstallTime uses the same millisecond clock as System.currentTimeMillis. Unlike
            // the other checks this one uses >=, so exactly one day counts as enough.
            return currentTimeMs - packageInfo.firstInstallTime >= durationMs;
        } catch (Exception e) {
            // If the package lookup fails, the app is treated as not installed long enough, which
            // hides both the review prompt and the rate button.
            return false;
        }
    }

    // -- Rate-app button visibility -------------------------------------------

    public static boolean hasElapsedSinceRateClick(long currentTimeMs, long lastClickMs, long durationMs) {
        // Strict comparison: a click exactly durationMs ago does not count as expired. With no
        // stored click, lastClickMs is 0 and the check passes.
        return currentTimeMs - lastClickMs > durationMs;
    }

    public static boolean hasElapsedSinceRateShown(long currentTimeMs, long lastShownMs, long durationMs) {
        return currentTimeMs - lastShownMs > durationMs;
    }

    public static boolean isBelow(int value, int threshold) {
        return value < threshold;
    }

    /**
     * Shows the rate-app button only when six checks all pass, and hides it otherwise. Showing it
     * also logs a Mixpanel event and records the time, which starts the two-day wait before it can
     * be shown again.
     */
    public static void updateRateAppVisibility(View rateAppButton, Context appContext, String karmaAmountStr) {
        int clickCount = LibSharedPrefInt.getIntWithDefault(
                LibSharedPrefInt.IntKey.RATE_APP_CLICK_COUNT, 0, appContext);
        long lastClickedMs = LibSharedPrefLong.getLongWithDefault(
                LibSharedPrefLong.LongKey.RATE_APP_LAST_CLICKED_TIMESTAMP_MS, 0, appContext);
        long currentTimeMs = TimeUtil.getCurrentTimeMs();
        // The limits are local constants, so changing them here does not affect canShowReviewUs,
        // which has its own 600-point and one-day values.
        long rateAppMaxClicks = 3;
        long rateAppClickExpirationMs = 10 * 24 * 60 * 60 * 1000L;
        int minKarmaAmount = 600;
        long installCooldownMs = 24 * 60 * 60 * 1000L;
        long showIntervalMs = 2 * 24 * 60 * 60 * 1000L;

        // The button stays possible only while fewer than 3 clicks are stored, so counts 0, 1 and
        // 2 qualify.
        boolean belowMaxClicks = isBelow(clickCount, (int) rateAppMaxClicks);
        boolean clickExpired = hasElapsedSinceRateClick(currentTimeMs, lastClickedMs, rateAppClickExpirationMs);
        boolean karmaEligible = isCountAbove(karmaAmountStr, minKarmaAmount);
        boolean installedEnough = isInstalledLongEnough(appContext, installCooldownMs);
        long lastShownMs = LibSharedPrefLong.getLongWithDefault(
                LibSharedPrefLong.LongKey.RATE_APP_LAST_SHOWN_TIMESTAMP_MS, 0, appContext);
        boolean showIntervalPassed = hasElapsedSinceRateShown(currentTimeMs, lastShownMs, showIntervalMs);
        // This passes the two-day show interval as the review cooldown, not the 20-day value used
        // by canShowReviewUs. A review attempt three days ago therefore allows the button but not
        // the review prompt.
        boolean reviewCooldown = hasElapsedSinceReviewAttempt(appContext, showIntervalMs);

        // Example: 2 clicks, last click 11 days ago, "700" points, installed 5 days ago, shown 3
        // days ago and no review attempt stored makes all six true, so the button is shown.
        boolean shouldShow = belowMaxClicks && clickExpired && karmaEligible
                && installedEnough && showIntervalPassed && reviewCooldown;

        if (shouldShow) {
            rateAppButton.setVisibility(View.VISIBLE);
            MixpanelUtil.trackAppReviewShow(LibSharedPrefJson.getUserInfo(appContext), appContext);
            // The timestamp is written only on the visible branch, so a hidden button never
            // restarts the two-day interval.
            LibSharedPrefLong.setLong(
                    LibSharedPrefLong.LongKey.RATE_APP_LAST_SHOWN_TIMESTAMP_MS, currentTimeMs, appContext);
        } else {
            rateAppButton.setVisibility(View.GONE);
        }
    }

    // -- Notice displays -------------------------------------------------------

    public static void showNoticeDailyQuestPoints(String karmaPointsEarn,
                                                 Context mContext,
                                                 RewardNoticesUtil.IResponseClick mIResponseClick) {
        // The layout, views, strings and drawables are looked up by resource name at runtime, so
        // each name must match a resource in the app.
        int layout = ResourceUtil.getLayoutIdFromString("misc_dialog_received_points", mContext);
        View receivedPointsView = LayoutInflater.from(mContext).inflate(layout, null);

        TextView tvTitle = (TextView) ResourceUtil.getViewByString("received_points_title", receivedPointsView, mContext);
        tvTitle.setText(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("quest_completed_title", mContext), mContext));

        int animationRawId = ResourceUtil.getRawIdFromString("animation_quest_reward", mContext);
        LottieAnimationView lottieReward = (LottieAnimationView) ResourceUtil.getViewByString("received_points_animation", receivedPointsView, mContext);
        lottieReward.setAnimation(animationRawId);

        ImageView rewardImage = (ImageView) ResourceUtil.getViewByString("received_points_image", receivedPointsView, mContext);
        rewardImage.setImageResource(ResourceUtil.getDrawableIdFromString("img_daily_quest_reward", mContext));

        TextView tvPointsAmount = (TextView) ResourceUtil.getViewByString("received_points_amount", receivedPointsView, mContext);
        tvPointsAmount.setText(karmaPointsEarn);

        View reviewContainer = ResourceUtil.getViewByString("dialog_review_us_container", receivedPointsView, mContext);
        // Guarded because the layout may not include a review container. Quest rewards never show
        // the review button.
        if (reviewContainer != null) {
            reviewContainer.setVisibility(View.GONE);
        }

        // The dialog is created before the listener is attached so the anonymous listener can
        // capture it and dismiss it.
        AlertDialog alertDialog = AlertDialogUtil.createAlertDialog(mContext);
        Button dialogButton = (Button) ResourceUtil.getViewByString("received_points_ok_btn", receivedPointsView, mContext);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The dialog is dismissed before the caller is told, so the caller can open
                // another notice without two dialogs overlapping.
                mIResponseClick.onDismissNotice();
            }
        });

        // onDismiss is empty, so in the shown code the caller hears about the dialog only through
        // the OK button listener.
        AlertDialogUtil.IResponse iResponse = new AlertDialogUtil.IResponse() {
            @Override
            public void onDismiss(AlertDialog alertDialog) {

            }
        };

        AlertDialogUtil.showAlertDialogView2(alertDialog, receivedPointsView, iResponse);
    }

    public static void showNoticePoints(String karmaPointsEarn,
                                        Context mContext,
                                        RewardNoticesUtil.IResponseClick mIResponseClick) {
        int layout = ResourceUtil.getLayoutIdFromString("misc_dialog_received_points", mContext);
        View receivedPointsView = LayoutInflater.from(mContext).inflate(layout, null);

        TextView tvTitle = (TextView) ResourceUtil.getViewByString("received_points_title", receivedPointsView, mContext);
        tvTitle.setText(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("misc_received_points", mContext), mContext));

        int animationRawId = ResourceUtil.getRawIdFromString("animation_received_points", mContext);
        LottieAnimationView lottieReward = (LottieAnimationView) ResourceUtil.getViewByString("received_points_animation", receivedPointsView, mContext);
        lottieReward.setAnimation(animationRawId);

        ImageView rewardImage = (ImageView) ResourceUtil.getViewByString("received_points_image", receivedPointsView, mContext);
        rewardImage.setImageResource(ResourceUtil.getDrawableIdFromString("img_received_points", mContext));

        TextView tvPointsAmount = (TextView) ResourceUtil.getViewByString("received_points_amount", receivedPointsView, mContext);
        tvPointsAmount.setText(karmaPointsEarn);

        AlertDialog alertDialog = AlertDialogUtil.createAlertDialog(mContext);

        int[] reviewImgIds = new int[]{
                ResourceUtil.getDrawableIdFromString("img_hand_heart", mContext),
                ResourceUtil.getDrawableIdFromString("img_thumbs_up", mContext),
                ResourceUtil.getDrawableIdFromString("img_star", mContext)
        };
        int[] reviewTxtIds = new int[]{
                ResourceUtil.getStringIdFromString("review_prompt_msg_1", mContext),
                ResourceUtil.getStringIdFromString("review_prompt_msg_2", mContext),
                ResourceUtil.getStringIdFromString("review_prompt_msg_3", mContext)
        };
        // Math.random() returns a value in [0, 1), so multiplying by 3 and truncating gives 0, 1
        // or 2. The same index picks both the image and the text, which keeps each image paired
        // with its message.
        int randomMsgIdx = (int) (Math.random() * reviewImgIds.length);
        ImageView reviewImg = (ImageView) ResourceUtil.getViewByString("dialog_review_us_img", receivedPointsView, mContext);
        TextView reviewTxt = (TextView) ResourceUtil.getViewByString("dialog_review_us_text", receivedPointsView, mContext);
        reviewImg.setImageResource(reviewImgIds[randomMsgIdx]);
        reviewTxt.setText(LocStringUtil.getLocString(reviewTxtIds[randomMsgIdx], mContext));
        // Selecting the text view lets a marquee ellipsize set in the layout start scrolling.
        reviewTxt.setSelected(true);

        View btnReviewUs = ResourceUtil.getViewByString("dialog_review_us_container", receivedPointsView, mContext);
        // The points string is also used as the review count, so a non-numeric amount keeps the
        // button hidden. Here the container is used without a null check, unlike in the other two
        // notices.
        updateRateAppVisibility(btnReviewUs, mContext, karmaPointsEarn);

        btnReviewUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                mIResponseClick.onDismissNoticeReviewUs();
                // The dialog is dismissed and the caller is told before the rate flow starts. This
                // order matches the OK path below.
                LibUtil.handleRateMyAppButtonClick(mContext);
            }
        });

        Button dialogOkBtn = (Button) ResourceUtil.getViewByString("received_points_ok_btn", receivedPointsView, mContext);
        dialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The review check runs again at tap time with the same points string. If it
                // passes, the rate-us dialog opens instead of the plain dismiss callback. The cast
                // requires mContext to be an Activity.
                if (shouldShowReviewPrompt(mContext, karmaPointsEarn)){
                    mIResponseClick.onDismissNoticeReviewUs();
                    int titleId = ResourceUtil.getStringIdFromString("review_dialog_title", mContext);
                    int msgId = ResourceUtil.getStringIdFromString("review_dialog_msg", mContext);
                    RateUsDialogUtil.handleRateUs(
                            LocStringUtil.getLocString(titleId, mContext),
                            LocStringUtil.getLocString(msgId, mContext),
                            (Activity) mContext);
                }else {
                    mIResponseClick.onDismissNotice();
                }

            }
        });

        AlertDialogUtil.IResponse iResponse = new AlertDialogUtil.IResponse() {
            @Override
            public void onDismiss(AlertDialog alertDialog) {

            }
        };

        AlertDialogUtil.showAlertDialogView2(alertDialog, receivedPointsView, iResponse);

        if (receivedPointsView != null) {
            // Posting to the view's queue delays the haptic feedback until the view has been
            // through a layout pass after showing.
            receivedPointsView.post(() -> {
                receivedPointsView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
            });
        }

    }

    /**
     * Shows the notice for a scratch that earned nothing. It uses the same layout but hides the
     * amount and the review button, and takes its icon from the scratcher's type.
     */
    public static void showNoticeZeroPts(ScratcherData.LavelTypeEnum mScratcherType,
                                         Context mContext,
                                         RewardNoticesUtil.IResponseClick mIResponseClick) {
        int layout = ResourceUtil.getLayoutIdFromString("misc_dialog_received_points", mContext);
        View receivedPointsView = LayoutInflater.from(mContext).inflate(layout, null);

        TextView tvTitle = (TextView) ResourceUtil.getViewByString("received_points_title", receivedPointsView, mContext);
        tvTitle.setText(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("scratch_received_zero_points", mContext), mContext));

        int animationRawId = ResourceUtil.getRawIdFromString("animation_zero_points", mContext);
        LottieAnimationView lottieReward = (LottieAnimationView) ResourceUtil.getViewByString("received_points_animation", receivedPointsView, mContext);
        lottieReward.setAnimation(animationRawId);

        ConfigScratcher.ScratcherVisualInfo visualInfo =
                ConfigScratcher.getScratcherInfo(mScratcherType);
        ImageView rewardImage = (ImageView) ResourceUtil.getViewByString("received_points_image", receivedPointsView, mContext);
        rewardImage.setImageResource(visualInfo.iconNegId);

        // The amount container is hidden because there are no points to show. This view is used
        // without a null check.
        ResourceUtil.getViewByString("dialog_points_container", receivedPointsView, mContext).setVisibility(View.GONE);

        View reviewContainer = ResourceUtil.getViewByString("dialog_review_us_container", receivedPointsView, mContext);
        if (reviewContainer != null) {
            reviewContainer.setVisibility(View.GONE);
        }

        AlertDialog alertDialog = AlertDialogUtil.createAlertDialog(mContext);
        Button dialogButton = (Button) ResourceUtil.getViewByString("received_points_ok_btn", receivedPointsView, mContext);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                mIResponseClick.onDismissNotice();
            }
        });

        AlertDialogUtil.IResponse iResponse = new AlertDialogUtil.IResponse() {
            @Override
            public void onDismiss(AlertDialog alertDialog) {

            }
        };

        AlertDialogUtil.showAlertDialogView2(alertDialog, receivedPointsView, iResponse);
    }
}
