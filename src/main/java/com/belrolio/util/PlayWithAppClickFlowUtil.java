/*
 * Routes a tap on a play-with-app entry to its SDK. handlePlaytimeExClickV2 picks a server
 * precheck by the entry's general id. The callback builders show a loader while the request runs,
 * show an error dialog on failure, and open the matching wall on success. For the playtime entry,
 * a successful precheck stores the returned card, shows any new reward notices first, and then
 * goes through a one-time intro dialog before starting the offer wall. The intro is gated by a
 * persisted boolean that is cleared when the intro is dismissed, so later taps go straight to the
 * wall. A wall that fails to start shows the SDK's message as a toast.
 */
package com.belrolio.util;

import android.content.Context;

import com.belrolio.http_request.PrecheckGeneralClickRequest;
import com.belrolio.http_request.PrecheckPlaytimeClickRequest;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.model.PlayWithAppSdkData;
import com.belrolio.model.PlaytimeCardData;
import com.belrolio.model.PlaytimeDialogData;
import com.belrolio.sdk.AdjoeUtil;
import com.belrolio.sdk.MyChipsSDKUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.PlaytimeDialogUtil;
import com.belrolio.utils_dialog.WarningDialogUtil;

import java.util.ArrayList;

public class PlayWithAppClickFlowUtil {
    private PlayWithAppClickFlowUtil(){}

    public static void launchPlaytimeEntry(PlaytimeCardData playtimeCardData, Context context) {
        showPlaytimeIntroOrOfferWall(playtimeCardData, context);
    }

    /**
     * Shows the intro only while the stored flag is set and the card carries intro data. If either
     * is missing, the user goes straight to the wall. The flag is cleared only in onDismiss, so an
     * intro that is never dismissed appears again on the next tap.
     */
    public static void showPlaytimeIntroOrOfferWall(PlaytimeCardData playtimeCardData, Context context) {
        boolean shouldShowPtIntro = LibSharedPrefBool.getBooleanFlagDefault1(LibSharedPrefBool.BoolKey.SHOW_PLAYTIME_DIALOG_INTRO, true, context);
        if (!shouldShowPtIntro || playtimeCardData.ptIntroDialogData == null) {
            //intro dialog is not needed, go straight to the offer wall
            AdjoeUtil.tryStartAdjoeOfferWall(LibSharedPrefJson.getUserInfo(context), new AdjoeUtil.IResponseShowAdjoe() {
                @Override
                public void onFailed(String message) {
                    ToastUtil.showToast(message, context);
                }
            }, context);
        } else {
            //show playtime intro dialog; on dismiss, update flag to not see dialog intro the next time
            PlaytimeDialogUtil.showPlaytimeIntro(playtimeCardData.ptIntroDialogData, new PlaytimeDialogUtil.IResponse() {
                @Override
                public void onDismiss(boolean wasHelpClicked) {
                    // Clearing the flag before starting the wall keeps the intro from coming back
                    // even if the wall then fails to start.
                    LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.SHOW_PLAYTIME_DIALOG_INTRO, false, context);
                    AdjoeUtil.tryStartAdjoeOfferWall(LibSharedPrefJson.getUserInfo(context), new AdjoeUtil.IResponseShowAdjoe() {
                        @Override
                        public void onFailed(String message) {
                            ToastUtil.showToast(message, context);
                        }
                    }, context);
                }
            }, context);
        }
    }

    /**
     * The success branch acts only on the mychips id. Any other id finishes the precheck without
     * opening anything, and a null id throws NullPointerException in the string switch.
     */
    public static PrecheckGeneralClickRequest.IRequestResponse createGeneralClickCallback(PlayWithAppSdkData sdkData, Context context) {
        return new PrecheckGeneralClickRequest.IRequestResponse() {
            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, context);
            }

            @Override
            public void onSuccess(PrecheckGeneralClickRequest.ResponseInfo responseInfo) {
                String generalId = sdkData.getGeneralId();
                switch (generalId) {
                    case "entry_type_mychips":
                        MyChipsSDKUtil.showWall(context);
                        break;
                }
            }

            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(context);
            }

            @Override
            public void onFinally() {
                // The loader shown in onStartService is hidden only here, so every request path
                // that should end the loader has to reach onFinally.
                LoaderDialogUtil.hideLoader();
            }
        };
    }

    public static PrecheckPlaytimeClickRequest.IRequestResponse createPlaytimeClickCallback(PlayWithAppSdkData sdkData, Context context, boolean isHomePage) {
        return new PrecheckPlaytimeClickRequest.IRequestResponse() {
            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, context);
            }

            @Override
            public void onSuccess(PrecheckPlaytimeClickRequest.ResponseInfo responseInfo) {
                String generalId = sdkData.getGeneralId();
                PlaytimeCardData mPlaytimeCardData = sdkData.mAdjoePlaytimeData;
                // The card returned by the server is persisted, but the entry state checked below
                // and the card passed to launchPlaytimeEntry both come from sdkData's own card,
                // not from the response.
                DbHome.updatePlaytimeEntry(responseInfo.playtimeCardData, context);
                PlaytimeCardData.EntryStateEnum entryStateEnum = mPlaytimeCardData.entryStateEnum;

                //display new reward pop up notice first
                ArrayList<NewRewardNotice> rewardNotices = responseInfo.newRewardList;
                // When notices exist, the entry launches only after the last notice, and the
                // not-ready check in the else branch is never applied on this path.
                if (rewardNotices != null && rewardNotices.size()>0) {
                    RewardNoticesUtil.handleShowNotice(responseInfo.newRewardList, context, new RewardNoticesUtil.IRewardNotices() {
                        @Override
                        public void onLastRewaerd() {
                            launchPlaytimeEntry(mPlaytimeCardData, context);
                        }
                    });
                } else {
                    if (entryStateEnum == PlaytimeCardData.EntryStateEnum.NOT_READY_NEED_TO_COMPLETE_OFFER) {
                        // On the home page a not-ready entry launches directly. Elsewhere the
                        // limit warning is shown first; its button prechecks and launches the
                        // entry itself, so it gets no callback that would launch it again.
                        if (isHomePage) {
                            launchPlaytimeEntry(mPlaytimeCardData, context);
                        } else {
                            WarningDialogUtil.showPlaytimeScratcherLimitReached(context, null);
                        }
                    } else {
                        launchPlaytimeEntry(mPlaytimeCardData, context);
                    }
                }
            }

            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(context);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }
        };
    }

    /**
     * Only the adjoe and mychips ids start a request; other ids do nothing, and a null id throws
     * NullPointerException. The adjoe branch first asks the SDK whether it can show. If it cannot,
     * the card title is toasted with a suffix, so a title of Daily Play yields "Daily Play not
     * available".
     */
    public static void handlePlaytimeExClickV2(PlayWithAppSdkData sdkData, Context context, boolean isHomePage) {
        String generalId = sdkData.getGeneralId();
        switch (generalId) {
            case "entry_type_adjoe": {
                PlaytimeCardData mPlaytimeCardData = sdkData.mAdjoePlaytimeData;

                boolean canShow = AdjoeUtil.getAdjoeCanShow(context);
                if (canShow) {
                    PrecheckPlaytimeClickRequest.startPrecheckPlaytimeClick(generalId, null, context, createPlaytimeClickCallback(sdkData, context, isHomePage));

                    if (mPlaytimeCardData.ptIntroDialogData == null) {
                        //show adjoe offer wall if no play with app popup
                        PrecheckPlaytimeClickRequest.startPrecheckPlaytimeClick(generalId, null, context, createPlaytimeClickCallback(sdkData, context, isHomePage));
                    }
                } else {
                    ToastUtil.showToast(mPlaytimeCardData.title + " not available", context);
                }
                break;
            }

            case "entry_type_mychips":
                // Unlike the adjoe branch, mychips has no availability check before its precheck
                // starts.
                PrecheckGeneralClickRequest.startPrecheckGeneralClick(generalId, null, null, context, createGeneralClickCallback(sdkData, context));
                break;
        }
    }

}
