/*
 * Routes a tap on a badge to the action that badge stands for, chosen from its badgeId by an exact
 * match or by a level prefix found with contains. Most badges open the badge detail dialog through
 * BadgeDetailDialogUtil and act only when the user proceeds. The sign-up, referral, email
 * verification, profile and push notification badges start their flow directly, with no dialog.
 * Navigation goes through the shared LibResponseUtil.sResponseMainActivity. The push notification
 * path reports back through IResponseAdapterReload so the caller can reload its page.
 */
package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belrolio.core.LibDefines;
import com.belrolio.http_request.BadgeTriggerRequest;
import com.belrolio.localcache.DbBonusPage;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.BadgeData;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.model.PlayWithAppSdkData;
import com.belrolio.ui.bonus.EnterReferrerFragment;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.ui.other.ProfileDetailActivity;
import com.belrolio.ui.other.SignUpActivity;
import com.belrolio.utils_dialog.BadgeDetailDialogUtil;

import java.util.ArrayList;

public class BadgeClickUtil {
    private BadgeClickUtil() {
    }

    /**
     * Each branch tests a badge's exact id and its level prefix together, and any id that matches
     * no branch falls through to the dialog-only fallback. callerType decides where proceeding
     * leads: an earnings level badge opened from BONUS_PAGE goes Home, while the same badge opened
     * elsewhere does nothing on proceed. callee is used only by the push notification branch.
     */
    public static void handleClickBadgeEntry(final BadgeDetailDialogUtil.CallerTypeEnum callerType, final BadgeData badgeData, final Activity activity,
                                             final IResponseAdapterReload callee) {
        // badgeId must be non-null, because equals and contains are called on it directly.
        final String id = badgeData.badgeId;

        // PROGRESS BADGE (dialog only)
        if (id.equals("bdg_progress")) {
            /**
             * Do nothing onProceed for this Badge.
             */
            BadgeDetailDialogUtil.showBadgeDetail(badgeData, callerType, activity, null);
        }
        // EARNINGS LEVELING
        else if (id.contains("bdg_earnings_level_")) {
            /**
             * From the bonus page, onProceed opens the Home page.
             */
            BadgeDetailDialogUtil.showBadgeDetail(badgeData, callerType, activity, new BadgeDetailDialogUtil.IResponse() {
                @Override
                public void onProceed(BadgeData data) {
                    // Only the bonus page navigates; from any other caller, proceeding has no
                    // effect here.
                    if (callerType == BadgeDetailDialogUtil.CallerTypeEnum.BONUS_PAGE) {
                        LibResponseUtil.sResponseMainActivity.onStartPageActivity(LibDefines.NavPageType.HOME, activity);
                    }
                }
            });
        }
        // COMPLETE QUEST
        else if (id.equals("bdg_first_quest")
                || id.contains("bdg_quest_level_")) {
            // Uses the same rule as the earnings badges: it goes Home only when opened from the
            // bonus page.
            BadgeDetailDialogUtil.showBadgeDetail(badgeData, callerType, activity, new BadgeDetailDialogUtil.IResponse() {
                @Override
                public void onProceed(BadgeData data) {
                    if (callerType == BadgeDetailDialogUtil.CallerTypeEnum.BONUS_PAGE) {
                        LibResponseUtil.sResponseMainActivity.onStartPageActivity(LibDefines.NavPageType.HOME, activity);
                    }
                }
            });
        }
        // COMPLETE KARMA PLAY
        else if (id.equals("bdg_first_karma_play")
                || id.contains("bdg_karma_play_level_")) {
            BadgeDetailDialogUtil.showBadgeDetail(badgeData, callerType, activity, new BadgeDetailDialogUtil.IResponse() {
                // Karma play badges follow the same bonus-page-only navigation to Home.
                @Override
                public void onProceed(BadgeData data) {
                    if (callerType == BadgeDetailDialogUtil.CallerTypeEnum.BONUS_PAGE) {
                        LibResponseUtil.sResponseMainActivity.onStartPageActivity(LibDefines.NavPageType.HOME, activity);
                    }
                }
            });
        }
        // COMPLETE OFFER
        else if (id.equals("bdg_first_offer")
                || id.contains("bdg_offer_level_")) {
            /**
             * Proceeding does nothing.
             */
            BadgeDetailDialogUtil.showBadgeDetail(badgeData, callerType, activity, null);
        }
        // PlayWith App section
        else if (id.equals("bdg_first_playtime")
                || id.contains("bdg_playtime_level_")) {
            /**
             * Proceeding opens the stored play time offer, if there is one.
             */
            BadgeDetailDialogUtil.showBadgeDetail(badgeData, callerType, activity, new BadgeDetailDialogUtil.IResponse() {
                @Override
                public void onProceed(BadgeData _badgeData) {
                    // The stored play time offer is looked up when the user proceeds, not when the
                    // dialog opens.
                    PlayWithAppSdkData playTimeSdkData = DbHome.findAdjoePlaytimeData();

                    if (playTimeSdkData != null) {
                        PlayWithAppClickFlowUtil.handlePlaytimeExClickV2(playTimeSdkData, activity, false);
                    } else {
                        // EDGE_CASE_FIX_PLAYTIME
                        String optUserInfo = CrashlyticsLogUtil.getUserInfoForLogging(activity);
                        // With no stored offer, the tap only logs an error line with the badge id,
                        // user info, device model and API level; nothing is opened.
                        String message = "EDGE_CASE_FIX_PLAYTIME: ";
                        message += "PlayWithAppSdkData null in badge click | ";
                        message += "File: BadgeClickUtil.java | ";
                        message += "Method: onProceed | ";
                        message += "badgeId: " + (_badgeData != null ? _badgeData.badgeId : "null") + " | ";
                        message += optUserInfo + " | ";
                        message += "Impact: Silently returning to home instead of crash | ";
                        message += "Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT;
                        Log.e("BadgeClickUtil", message);
                    }
                }
            });
        }

        // SIGN UP
        else if (id.equals("bdg_register")) {
            // Starts sign-up without the detail dialog. Going back relaunches the main activity
            // with DEFAULT only when the badge came from HOME. Completing sign-in resets sign-in
            // state and relaunches with NEW, while navigateToHome resets sign-up state and
            // relaunches with DEFAULT.
            SignUpActivity.startActivityReorder(activity, new SignUpActivity.IResponse() {
                @Override
                public void onGoBack() {
                    if (callerType == BadgeDetailDialogUtil.CallerTypeEnum.HOME) {
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, activity);
                    }
                }

                @Override
                public void onSignInCompleted() {
                    LibUtil.handleSignInReset();
                    LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.NEW, activity);
                }

                @Override
                public void navigateToHome() {
                    LibUtil.handleSignUpReset();
                    LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, activity);
                }
            });
        }
        // REFERRAL
        else if (id.equals("bdg_referral")) {
            // On a successful referral entry, this resets time-based state and deletes the stored
            // reminder keyed by this badge id before relaunching the main activity.
            LibUtil.tryStartReferrer(activity, new EnterReferrerFragment.ISuccessResponse() {
                @Override
                public void onSuccessReferrer() {
                    LibUtil.handleTimeReset();
                    DbBonusPage.deleteSingleReminder("bdg_referral");

                    LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, activity);
                }
            });
        }
        // VERIFY STATUS
        else if (id.equals("bdg_verify_email")) {
            // The verification and profile badges open their screens directly, without the detail
            // dialog.
            LibUtil.tryStartStatusVerify(activity);
        }
        // COMPLETE PROFILE
        else if (id.equals("bdg_profile")) {
            ProfileDetailActivity.startFragProfileDetail(activity);
        }
        // PUSH NOTIFICATION
        else if (id.equals("bdg_enabled_pushnotif")) {
            // There are three outcomes. Granted saves the returned user JSON and shows any new
            // reward notices before reloading the caller's page. Skipping the pre-push dialog
            // opens the notification fragment, and cancelling does nothing.
            PushNotifLogicUtil.handleNotifDialogLogic(activity, new PushNotifLogicUtil.IResponse() {
                @Override
                public void onGranted(BadgeTriggerRequest.ResponseInfo responseInfo) {
                    if (responseInfo != null) {
                        LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo, activity);
                        ArrayList<NewRewardNotice> noticeList = responseInfo.newRewardList;

                        // When there are notices, the reload waits until RewardNoticesUtil reports
                        // the last reward; with an empty list or a null response, the page reloads
                        // at once.
                        if (noticeList != null && noticeList.size() > 0) {
                            RewardNoticesUtil.handleShowNotice(noticeList, activity, new RewardNoticesUtil.IRewardNotices() {
                                @Override
                                public void onLastRewaerd() {
                                    callee.onReloadAdapterPage();
                                }
                            });
                        } else {
                            callee.onReloadAdapterPage();
                        }
                    } else {
                        callee.onReloadAdapterPage();
                    }
                }

                @Override
                public void onSkipPrePushDialog() {
                    ContainerLibActivity.startFrag(ContainerLibActivity.FragType.NOTIFICATION, activity);
                }

                @Override
                public void onPrePushCancel() {
                    // Nothing to do on pre-push cancel
                }
            });
        }
        // Fallback: Dialog only
        else {
            // Unknown ids still get the detail dialog, with a proceed handler that does nothing
            // instead of null.
            BadgeDetailDialogUtil.showBadgeDetail(badgeData, callerType, activity, new BadgeDetailDialogUtil.IResponse() {
                @Override
                public void onProceed(BadgeData badgeData) {
                    // Do nothing
                }
            });
        }
    }

    /**
     * Lets the screen hosting the badges be refreshed by the push notification branch after
     * permission is granted.
     */
    public interface IResponseAdapterReload {
        void onReloadAdapterPage();
    }
}
