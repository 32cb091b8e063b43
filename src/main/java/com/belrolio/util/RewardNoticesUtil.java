/*
 * Shows a queue of reward notices one dialog at a time. handleShowNotice stores the list in the
 * static pendingNotices, shows the first entry and sets the static showingIncreaseNotice flag.
 * Each dialog reports its dismissal through an IResponseClick from createResponseClick. That
 * callback shows the next entry or, once the list is empty, clears the flag and calls
 * onLastRewaerd. Because the state is static, one queue exists for the whole process.
 */
package com.belrolio.util;

import android.content.Context;

import com.belrolio.model.NewRewardNotice;
import com.belrolio.utils_dialog.ReceivedBadgeDialogUtil;
import com.belrolio.utils_dialog.ReceivedInvitePaymentDialogUtil;
import com.belrolio.utils_dialog.ReceivedKarmaPlayDialogUtil;
import com.belrolio.utils_dialog.ReceivedPointsDialogUtil;
import com.belrolio.utils_dialog.ReceivedRewardLevelDialogUtil;
import com.belrolio.utils_dialog.ReceivedScratcherDialogUtil;
import com.belrolio.utils_dialog.ReceivedVipDialogUtil;

import java.util.ArrayList;

public class RewardNoticesUtil {
    public interface IResponseClick {
        void onDismissNotice();
        void onDismissNoticeReviewUs();
    }

    public interface IRewardNotices {
        void onLastRewaerd();
    }

    private RewardNoticesUtil() { }

    /**
     * Stays true while a notice chain is running; other code reads it through
     * getIsShowingIncreaseNotice.
     */
    public static boolean showingIncreaseNotice = false;
    /**
     * Holds the notices still waiting after the one on screen; handleShowNotice replaces the whole
     * list.
     */
    public static ArrayList pendingNotices = new ArrayList<NewRewardNotice>();

    public static ArrayList getPendingNotices() {
        return pendingNotices;
    }

    public static IResponseClick getResponseClick(IRewardNotices iNotices, Context context) {
        return createResponseClick(iNotices, context);
    }

    public static void showNotice(NewRewardNotice nextNotice, IResponseClick onResponse, Context context) {
        dispatchNotice(nextNotice, onResponse, context);
    }

    public static boolean setShowingIncreaseNotice(boolean newNotice) {
        showingIncreaseNotice = newNotice;
        return showingIncreaseNotice;
    }

    public static IResponseClick createResponseClick(IRewardNotices iNotices, Context context) {
        return new IResponseClick() {

            @Override
            public void onDismissNotice() {
                // The head is removed before it is shown, so each notice appears once. The
                // callback passed on is a new one built with the same listener, so the chain keeps
                // going until the list is empty.
                if (getPendingNotices().size() > 0) {
                    NewRewardNotice nextNotice = (NewRewardNotice) getPendingNotices().get(0);
                    getPendingNotices().remove(0);
                    RewardNoticesUtil.showNotice(nextNotice, getResponseClick(iNotices,context), context);
                } else {
                    setShowingIncreaseNotice(false);

                    if (iNotices != null) {
                        iNotices.onLastRewaerd();
                    }
                }
            }

            @Override
            public void onDismissNoticeReviewUs() {
                // Drops every remaining notice and ends the chain without calling onLastRewaerd.
                getPendingNotices().clear();
                setShowingIncreaseNotice(false);
            }
        };
    }

    /**
     * Picks the dialog by notice type. Both payment types share one dialog and differ only in the
     * string passed. A type that is not listed opens no dialog, so nothing here calls onResponse
     * and the chain does not move on.
     */
    public static void dispatchNotice(NewRewardNotice nextNotice, IResponseClick onResponse, Context context) {
        NewRewardNotice.RewardNoticeType rewardTypeEnum = nextNotice.rewardTypeEnum;
        if (rewardTypeEnum == NewRewardNotice.RewardNoticeType.NOTICE_POINTS) {
            ReceivedPointsDialogUtil.showNoticePoints(nextNotice.pointsStr, context, onResponse);
        } else if (rewardTypeEnum == NewRewardNotice.RewardNoticeType.NOTICE_SCRATCHER) {
            ReceivedScratcherDialogUtil.showNoticeScratcher(nextNotice, onResponse, context);
        } else if (rewardTypeEnum == NewRewardNotice.RewardNoticeType.NOTICE_KARMAPLAY) {
            ReceivedKarmaPlayDialogUtil.showNoticeKarmaPlay(nextNotice, onResponse, context);
        } else if (rewardTypeEnum == NewRewardNotice.RewardNoticeType.NOTICE_BADGE) {

            ReceivedBadgeDialogUtil.showNoticeBadge(nextNotice, onResponse, context);
        } else if (rewardTypeEnum == NewRewardNotice.RewardNoticeType.NOTICE_DAILYQUEST_COMPLETE) {

            ReceivedPointsDialogUtil.showNoticeDailyQuestPoints(nextNotice.dailyQuestPtsStr, context, onResponse);
        } else if (rewardTypeEnum == NewRewardNotice.RewardNoticeType.NOTICE_REWARD_LEVEL) {

            ReceivedRewardLevelDialogUtil.showNoticeDailyQuestPoints(nextNotice.rewardLevelStr, context, onResponse);
        } else if (rewardTypeEnum == NewRewardNotice.RewardNoticeType.NOTICE_PAYMENT_GIFTCARD) {

            ReceivedInvitePaymentDialogUtil.showNoticeInvitePayment(nextNotice.invitePaymentDenomValStr, context, onResponse);
        } else if (rewardTypeEnum == NewRewardNotice.RewardNoticeType.NOTICE_PAYMENT_POINTS) {

            ReceivedInvitePaymentDialogUtil.showNoticeInvitePayment(nextNotice.invitePaymentPointsStr, context, onResponse);
        } else if (rewardTypeEnum == NewRewardNotice.RewardNoticeType.NOTICE_VIP) {
            ReceivedVipDialogUtil.showBecameVipNotice(context, onResponse);

        }
    }

    public static boolean getIsShowingIncreaseNotice() {
        return showingIncreaseNotice;
    }

    /**
     * Getting notices, shows them and removes from list
     */
    public static boolean handleShowNotice(ArrayList<NewRewardNotice> newNotices,  Context context, IRewardNotices onLastRewaerd) {
        // The caller's own list becomes the queue and shrinks as notices are shown; a null list
        // throws NullPointerException at the size check.
        pendingNotices = newNotices;

        if (pendingNotices.size() > 0) {
            NewRewardNotice nextNotice = (NewRewardNotice) pendingNotices.get(0);
            pendingNotices.remove(0);
            RewardNoticesUtil.dispatchNotice(nextNotice, RewardNoticesUtil.createResponseClick(onLastRewaerd, context), context);
            // The flag is set only after the first dialog has been dispatched.
            showingIncreaseNotice = true;
        } else {
            showingIncreaseNotice = false;
        }
        return showingIncreaseNotice;
    }
}
