/*
 * Builds and shows a warning dialog from the misc_dialog_warning layout. It fills in a title, a
 * message and an optional carousel of suggested offers, and sets the main button's label,
 * visibility and click action from DialogMessageType. Among the factory methods, each loads
 * localized strings and passes a fixed mix of callback, carousel flag and message type to
 * showWarningDialog. Only showReachedLimitNotice asks for suggested offers. The limit types hide
 * the main button and show a divider, which leaves the close icon as the way out. A given callback
 * runs only after the main button dismisses the dialog.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.localcache.DbHome;
import com.belrolio.model.OfferData;
import com.belrolio.ui.home.HorizSuggestedOfferAdapter;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.PlayWithAppClickFlowUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

public class WarningDialogUtil {

    /**
     * Called after the main button has dismissed the dialog; never called by the close icon.
     */
    public interface IDialogResponse {
        void onClickRsponse();
    }

    /**
     * Controls the main button. PLAYTIME_SCRATCHER_LIMIT and NOT_TRACKING change its label, and
     * the two limit types hide it. PLAYTIME_SCRATCHER_LIMIT also starts the playtime flow on
     * click.
     */
    public enum DialogMessageType {
        LIMIT_REACHED_DEFAULT,
        LIMIT_REACHED_DAILYQUEST,
        PLAYTIME_SCRATCHER_LIMIT,
        VPN_WARNING,
        NOT_TRACKING
    }

    /**
     * The caller's choice in showReachedLimitNotice, which maps it to a message string and to the
     * DialogMessageType of the same name.
     */
    public enum DialogType {
        LIMIT_REACHED_DEFAULT,
        LIMIT_REACHED_DAILYQUEST
    }

    /**
     * The class only holds static methods, so the constructor is private.
     */
    private WarningDialogUtil() {
    }

    public static void showWarningDialog(String title, String msg,
                                         Context mContext,
                                         IDialogResponse mIDialogResponse,
                                         boolean showSuggestOffer,
                                         DialogMessageType messageType) {

        int layout = ResourceUtil.getLayoutIdFromString("misc_dialog_warning", mContext);
        View warningView = LayoutInflater.from(mContext).inflate(layout, null);

        AlertDialog alertDialog = AlertDialogUtil.createAlertDialog(mContext);
        Button dialogButton = (Button) ResourceUtil.getViewByString("misc_dialog_warning_btn", warningView, mContext);
        View viewLineBottom = ResourceUtil.getViewByString("misc_dialog_divider", warningView, mContext);

        // Other types, and a null type, keep the button text from the layout.
        if (messageType == DialogMessageType.PLAYTIME_SCRATCHER_LIMIT) {
            dialogButton.setText(R.string.badge_link_playtime);
        } else if (messageType == DialogMessageType.NOT_TRACKING) {
            dialogButton.setText(R.string.button_continue_with_offer);
        }

        // A null type falls into the else branch, so the button stays visible and the divider is
        // hidden.
        if (messageType == DialogMessageType.LIMIT_REACHED_DAILYQUEST
                || messageType == DialogMessageType.LIMIT_REACHED_DEFAULT) {
            dialogButton.setVisibility(View.GONE);
            viewLineBottom.setVisibility(View.VISIBLE);
        } else {
            viewLineBottom.setVisibility(View.GONE);
        }

        ImageView ivWarning = (ImageView) ResourceUtil.getViewByString("misc_dialog_warning_icon", warningView, mContext);

        ImageView closeIcon = (ImageView) ResourceUtil.getViewByString("misc_dialog_close", warningView, mContext);
        // Closing here skips mIDialogResponse entirely, so callers cannot tell a close from no
        // action.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        TextView dialogTitleTextView = (TextView) ResourceUtil.getViewByString("misc_dialog_warning_title", warningView, mContext);
        // A null title leaves whatever title text the layout defines.
        if (title != null) {
            dialogTitleTextView.setText(title);
        }

        TextView dialogMessageTextView = (TextView) ResourceUtil.getViewByString("misc_dialog_warning_msg", warningView, mContext);
        dialogMessageTextView.setText(msg);

        TextView suggestedOffersTxt = (TextView) ResourceUtil.getViewByString("misc_dialog_warning_suggest_offer_text", warningView, mContext);
        RecyclerView recyclerViewSuggestedOffer = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", warningView, mContext);

        // Both start hidden so the carousel appears only when offers are requested and some exist.
        suggestedOffersTxt.setVisibility(View.GONE);
        recyclerViewSuggestedOffer.setVisibility(View.GONE);

        if (showSuggestOffer) {
            // A null or empty list takes the else branch and keeps both views hidden.
            ArrayList<OfferData> dataList = DbHome.getSuggestedOfferDataList();
            if (dataList != null && dataList.size() > 0) {
                suggestedOffersTxt.setVisibility(View.VISIBLE);
                recyclerViewSuggestedOffer.setVisibility(View.VISIBLE);

                HorizSuggestedOfferAdapter adapter = new HorizSuggestedOfferAdapter(mContext);
                RecyclerViewUtil.initRecyclerViewHorizontal(false, recyclerViewSuggestedOffer, adapter, null, mContext, null, null);
                int padding = mContext.getResources().getDimensionPixelSize(R.dimen.spacing_24dp);
                int spacing = mContext.getResources().getDimensionPixelSize(R.dimen.spacing_16dp);
                // The view is freshly inflated for each dialog, so this decoration is added once
                // per RecyclerView: 24dp padding at the edges and 16dp between items.
                recyclerViewSuggestedOffer.addItemDecoration(new RecyclerViewItemSpacingUtil.EdgePaddingHorizontalItemDecoration(padding, spacing));
                adapter.setDataList(dataList);
                adapter.notifyDataSetChanged();
            } else {
                suggestedOffersTxt.setVisibility(View.GONE);
                recyclerViewSuggestedOffer.setVisibility(View.GONE);
            }
        }

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The playtime flow starts before dismissal. It is skipped when mContext is not an
                // Activity, but the dialog still closes and the callback still runs.
                if (messageType == DialogMessageType.PLAYTIME_SCRATCHER_LIMIT
                        && mContext instanceof Activity) {
                    PlayWithAppClickFlowUtil.handlePlaytimeExClickV2(DbHome.findAdjoePlaytimeData(), (Activity) mContext, true);
                }
                alertDialog.dismiss();
                // A null callback is allowed; the button then only closes the dialog, and for the
                // playtime type also starts the playtime flow.
                if (mIDialogResponse != null) {
                    mIDialogResponse.onClickRsponse();
                }

            }
        });

        AlertDialogUtil.showAlertDialogView(alertDialog, warningView);
    }

    // -- Factory methods for common warning dialogs ----------------------------

    public static void showDeviceMismatchWarning(Context context) {
        // Passes a null message type, so the main button keeps its default text, stays visible and
        // only closes the dialog.
        String msg = LocStringUtil.getLocString(R.string.karmatime_device_mismatch_title, context);
        String subMsg = LocStringUtil.getLocString(R.string.karmatime_device_mismatch_subtitle, context);
        WarningDialogUtil.showWarningDialog(msg, subMsg,
                context, null, false, null);
    }

    public static void showNotTrackingWarning(Context context, String url) {
        String title = LocStringUtil.getLocString(R.string.offer_install_not_tracked, context);
        String subtitle = LocStringUtil.getLocString(R.string.offer_install_not_tracked_msg, context);
        // The callback opens the offer link only when url is non-null. Otherwise the button just
        // closes the dialog.
        WarningDialogUtil.showWarningDialog(title, subtitle,
                context, new IDialogResponse() {
                    @Override
                    public void onClickRsponse() {
                        if (url != null) {
                            LibUtil.gotoLinkUrl(url, context);
                        }
                    }
                },
                false,
                WarningDialogUtil.DialogMessageType.NOT_TRACKING);
    }

    public static void showPlaytimeScratcherLimitReached(Context context,
                                                         IDialogResponse mIDialogResponse) {
        String msgTitle = LocStringUtil.getLocString(R.string.alert_playtime_checkin_limit_title, context);
        String msgTxt = LocStringUtil.getLocString(R.string.alert_playtime_checkin_limit_msg, context);

        WarningDialogUtil.showWarningDialog(msgTitle, msgTxt,
                context, mIDialogResponse, false,
                WarningDialogUtil.DialogMessageType.PLAYTIME_SCRATCHER_LIMIT);
    }

    /**
     * If mDialogType matches neither value, the message stays empty and the type stays
     * LIMIT_REACHED_DEFAULT.
     */
    public static void showReachedLimitNotice(DialogType mDialogType, final Activity mContext) {
        String msgTitle = LocStringUtil.getLocString(R.string.alert_please_complete_offer_title, mContext);

        String msgTxt = "";
        DialogMessageType messageType = DialogMessageType.LIMIT_REACHED_DEFAULT;

        if (mDialogType == DialogType.LIMIT_REACHED_DEFAULT) {
            msgTxt = LocStringUtil.getLocString(R.string.alert_please_complete_offer_msg, mContext);
            messageType = DialogMessageType.LIMIT_REACHED_DEFAULT;
        } else if (mDialogType == DialogType.LIMIT_REACHED_DAILYQUEST) {
            msgTxt = LocStringUtil.getLocString(R.string.quest_need_to_complete_offer, mContext);
            messageType = DialogMessageType.LIMIT_REACHED_DAILYQUEST;
        }

        // Suggested offers are requested here because the main button is hidden for these types,
        // which leaves the offers and the close icon as the choices.
        WarningDialogUtil.showWarningDialog(msgTitle, msgTxt, mContext, null, true, messageType);
    }

    public static void showVPNWarning(Activity mContext, IDialogResponse mIDialogResponse) {
        String msgTitle = LocStringUtil.getLocString(R.string.ftue_vpn_warning_title, mContext);
        String msg = LocStringUtil.getLocString(R.string.ftue_vpn_warning_msg, mContext);
        // VPN_WARNING keeps the default button text and visibility; the given callback runs when
        // that button is tapped.
        WarningDialogUtil.showWarningDialog(msgTitle, msg,
                mContext, mIDialogResponse, false,
                DialogMessageType.VPN_WARNING);

    }
}
