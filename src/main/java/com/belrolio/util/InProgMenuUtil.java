/*
 * Drives the overflow menu for an in-progress offer in two parallel flows, one for
 * InProgressOfferData and one for KarmaTimeData. showMenuChoices pops up a styled menu, and its
 * click listener resolves item ids by resource name and routes to reporting missing rewards,
 * sharing, or removal. Sharing and removal run asynchronous requests whose callbacks show a
 * loader, an error dialog, a toast or a share message, all on the same Context. Removal first asks
 * for confirmation and reports success through IRemoveResponse. The missing-rewards path hands the
 * offer and a listener to MissingRewardsFragment before opening it.
 */
package com.belrolio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.R;
import com.belrolio.http_request.OfferRemoveRequest;
import com.belrolio.http_request.OfferShareStringsRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.ui.other.MissingRewardsFragment;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.OfferRemoveDialogUtil;

import java.util.Date;

public class InProgMenuUtil
{
    /**
     * Called after a removal request succeeds, just before the success toast is shown.
     */
    public interface IRemoveResponse
    {
        void onSuccessInProgOfferRemove();
    }

    private InProgMenuUtil()
    {
    }

    /**
     * Calls MissingRewardsFragment.clearOfferAndListener with kTime and the listener before
     * starting the container on MISSING_REWARDS, so that state is in place before the fragment is
     * created.
     */
    public static void handleMissingRewards(KarmaTimeData kTime, Context ctxt,
                                            MissingRewardsFragment.ISubmitSuccess submitSuccess)
    {
        MissingRewardsFragment.clearOfferAndListener(kTime, submitSuccess);
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.MISSING_REWARDS,ctxt);
    }

    /**
     * Requests the share subject and message for kTime. On success it records the share for the
     * stored user and opens a share message; on error it shows an error dialog. The start and
     * finally callbacks are empty, so no loader appears while the request runs.
     */
    public static void handleShare(KarmaTimeData kTime, Context ctxt)
    {
        OfferShareStringsRequest osr = new OfferShareStringsRequest();
        osr.getStringsForOfferShare(null, null, kTime, ctxt, new OfferShareStringsRequest.IRequestResponse()
        {
            @Override
            public void onStartService()
            {
            }

            @Override
            public void onSuccess(OfferShareStringsRequest.ResponseInfo rInfo)
            {
                MixpanelUtil.trackShareOffer(LibSharedPrefJson.getUserInfo(ctxt),
                        null, kTime, ctxt);
                LibUtil.startShareMessage(rInfo.shareOfferSubject,
                        rInfo.shareOfferMsg, ctxt);
            }

            @Override
            public void onFinally()
            {
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errObj)
            {
                ErrorDialogUtil.showErrorDialog2(errObj, ctxt);
            }
        });
    }

    /**
     * Builds the click handler for the kTime menu. Each click compares the item id against ids
     * looked up by name, an unmatched item does nothing, and true is always returned so the click
     * counts as handled.
     */
    public static PopupMenu.OnMenuItemClickListener createKarmaTimeMenuListener(final KarmaTimeData kTime,
            final BottomSheetDialog bDialog, final Context ctxt,
            final MissingRewardsFragment.ISubmitSuccess submitSuccess, final IRemoveResponse removeResponse)
    {
        return new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                int viewId = menuItem.getItemId();
                if (viewId == ResourceUtil.getViewIdFromString("missing_reward_id", ctxt)) // must use if
                    // instead of switch
                {
                    handleMissingRewards(kTime, ctxt, submitSuccess);
                } else if (viewId == ResourceUtil.getViewIdFromString("share_id",
                        ctxt)) // must use if instead of switch
                {
                    handleShare(kTime, ctxt);
                } else if (viewId == ResourceUtil.getViewIdFromString("remove_inprog_offer_id",
                        ctxt)) // must use if instead of switch
                {
                    // The bottom sheet is closed first, whatever the user later picks in the
                    // confirmation dialog.
                    bDialog.dismiss();
                    handleOfferRemove(kTime, ctxt, removeResponse);
                }
                return true;
            }
        };
    }

    /**
     * Same routing as createKarmaTimeMenuListener but for an InProgressOfferData, except that
     * removal goes through handleInProgOfferRemove and its offer-specific confirm dialog.
     */
    public static PopupMenu.OnMenuItemClickListener createOfferMenuListener(final InProgressOfferData inProg,
            final BottomSheetDialog bDialog, final Context ctxt,
            final MissingRewardsFragment.ISubmitSuccess submitSuccess, final IRemoveResponse removeResponse)
    {
        return new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                int viewId = menuItem.getItemId();
                if (viewId == ResourceUtil.getViewIdFromString("missing_reward_id", ctxt)) // must use if
                    // instead of switch
                {
                    handleMissingRewards(inProg, ctxt, submitSuccess);
                } else if (viewId == ResourceUtil.getViewIdFromString("share_id",
                        ctxt)) // must use if instead of switch
                {
                    handleShare(inProg, ctxt);
                } else if (viewId == ResourceUtil.getViewIdFromString("remove_inprog_offer_id",
                        ctxt)) // must use if instead of switch
                {
                    bDialog.dismiss();
                    handleInProgOfferRemove(inProg, ctxt, removeResponse);
                }
                return true;
            }
        };
    }

    /**
     * Stores inProg and the listener through MissingRewardsFragment.setOfferAndListener before the
     * container starts, so they are in place before the fragment is created.
     */
    public static void handleMissingRewards(InProgressOfferData inProg, Context ctxt,
                                            MissingRewardsFragment.ISubmitSuccess submitSuccess)
    {
        MissingRewardsFragment.setOfferAndListener(inProg, submitSuccess);
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.MISSING_REWARDS,ctxt);
    }

    /**
     * Same as the kTime share flow, but passes inProg to the three-argument request and tracking
     * overloads.
     */
    public static void handleShare(InProgressOfferData inProg, Context ctxt)
    {
        OfferShareStringsRequest osr = new OfferShareStringsRequest();
        osr.getStringsForOfferShare(null, inProg, ctxt, new OfferShareStringsRequest.IRequestResponse()
        {
            @Override
            public void onStartService()
            {
            }

            @Override
            public void onSuccess(OfferShareStringsRequest.ResponseInfo rInfo)
            {
                MixpanelUtil.trackShareOffer(LibSharedPrefJson.getUserInfo(ctxt),
                        inProg, ctxt);
                LibUtil.startShareMessage(rInfo.shareOfferSubject,
                        rInfo.shareOfferMsg, ctxt);
            }

            @Override
            public void onFinally()
            {
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errObj)
            {
                ErrorDialogUtil.showErrorDialog2(errObj, ctxt);
            }
        });
    }

    /**
     * Shows the dropdown_menu_inprog menu anchored at vAnchor. A successful missing-rewards submit
     * closes bDialog, and a confirmed removal reports through response.
     */
    public static void showMenuChoices(InProgressOfferData inProg, Context ctxt, View vAnchor,
                                       BottomSheetDialog bDialog, IRemoveResponse response)
    {
        PopupMenuUtil.showStyledPopupMenu(ctxt, vAnchor,
                ResourceUtil.getMenuIdFromString("dropdown_menu_inprog", ctxt),
                createOfferMenuListener(inProg, bDialog, ctxt, new MissingRewardsFragment.ISubmitSuccess()
                {
                    @Override
                    public void onSuccessDismiss(InProgressOfferData inProg)
                    {
                        bDialog.dismiss();
                    }
                }, response));
    }

    /**
     * KarmaTimeData counterpart of the method above, using the same menu resource and the same
     * listener that dismisses bDialog on submit.
     */
    public static void showMenuChoices(KarmaTimeData kTime, Context ctxt, View vAnchor, BottomSheetDialog bDialog,
                                       IRemoveResponse response)
    {
        PopupMenuUtil.showStyledPopupMenu(ctxt, vAnchor,
                ResourceUtil.getMenuIdFromString("dropdown_menu_inprog", ctxt),
                createKarmaTimeMenuListener(kTime, bDialog, ctxt, new MissingRewardsFragment.ISubmitSuccess()
                {
                    @Override
                    public void onSuccessDismiss(InProgressOfferData inProg)
                    {
                        bDialog.dismiss();
                    }
                }, response));
    }

    /**
     * Shows the offer-specific confirm dialog; the tracking and the request run only inside
     * onClickConfirm, the single callback this response defines.
     */
    public static void handleInProgOfferRemove(InProgressOfferData inProgData, Context ctxt,
                                               IRemoveResponse response)
    {
        OfferRemoveDialogUtil.IRemoveDialogResponse iResponse = new OfferRemoveDialogUtil.IRemoveDialogResponse()
        {
            @Override
            public void onClickConfirm(InProgressOfferData inProg)
            {
                // Tracking and the request use the captured inProgData rather than the inProg
                // passed to onClickConfirm. The date is the current time as a UTC string from
                // TimeUtil.
                UserLibInfo libInfo = LibSharedPrefJson.getUserInfo(ctxt);
                String      iso8601Date = TimeUtil.returnDateStringUTC(new Date());
                MixpanelUtil.trackRemoveInProgOffer(libInfo,
                        inProgData, iso8601Date, ctxt);
                OfferRemoveRequest removeRequest = new OfferRemoveRequest();
                removeRequest.requestOfferRemove(null, inProgData, ctxt, new OfferRemoveRequest.IRequestResponse()
                {
                    @Override
                    public void onStartService()
                    {
                        // The loader shown here is hidden again in onFinally.
                        LoaderDialogUtil.showLoader(ctxt);
                    }

                    @Override
                    public void onSuccess(OfferRemoveRequest.ResponseInfo rInfo)
                    {
                        // The caller is notified first, then the localized success toast is shown.
                        response.onSuccessInProgOfferRemove();
                        ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_success_offer_removed,ctxt), ctxt);
                    }

                    @Override
                    public void onFinally()
                    {
                        LoaderDialogUtil.hideLoader();
                    }

                    @Override
                    public void onError(ErrorParseUtil.ErrorObject errObj)
                    {
                        ErrorDialogUtil.showErrorDialog2(errObj, ctxt);
                    }
                });
            }
        };
        OfferRemoveDialogUtil.showConfirmRemoveOfferDialog(inProgData, ctxt, iResponse);
    }

    /*
     * Require user to confirm remove action with dialog.
     */
    public static void handleOfferRemove(KarmaTimeData kTime, Context ctxt, IRemoveResponse response)
    {
        // Uses the generic alert with a localized title and message rather than
        // OfferRemoveDialogUtil, and records no tracking event for a KarmaTimeData removal.
        DialogUtil.showGenericAlertDialog2(
                LocStringUtil.getLocString(R.string.offer_confirm_remove_offer_title,ctxt),
                LocStringUtil.getLocString(R.string.offer_confirm_remove_offer_msg,ctxt), ctxt, new DialogUtil.IDialogResponse()
                {
                    @Override
                    public void onClickRsponse(AlertDialog alertDialog, DialogUtil.ResponseType responseType)
                    {
                        // Only the positive button sends the request, passing kTime in the third
                        // slot with the other two left null.
                        if (responseType == DialogUtil.ResponseType.POSITIVE)
                        {
                            OfferRemoveRequest removeRequest = new OfferRemoveRequest();
                            removeRequest.requestOfferRemove(null, null, kTime, ctxt, new OfferRemoveRequest.IRequestResponse()
                            {
                                @Override
                                public void onStartService()
                                {
                                    LoaderDialogUtil.showLoader(ctxt);
                                }

                                @Override
                                public void onSuccess(OfferRemoveRequest.ResponseInfo rInfo)
                                {
                                    response.onSuccessInProgOfferRemove();
                                    ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_success_offer_removed,ctxt), ctxt);
                                }

                                @Override
                                public void onFinally()
                                {
                                    LoaderDialogUtil.hideLoader();
                                }

                                @Override
                                public void onError(ErrorParseUtil.ErrorObject errObj)
                                {
                                    ErrorDialogUtil.showErrorDialog2(errObj, ctxt);
                                }
                            });
                        }
                        // Runs for every button, including positive, so the dialog closes as soon
                        // as the request starts and does not wait for its result.
                        alertDialog.dismiss();
                    }
                });
    }
}
