/*
 * Builds and shows an alert dialog that reports whether location-based rewards can work, with
 * text, icon, colors and buttons chosen from one of four states. determineInMarketState derives
 * the state from the notification setting, the device-wide location switch and the app's location
 * permission level. showInmarketLocationAlert fills the views for that state, and when the action
 * button is tapped it dismisses the dialog and passes the same state to the IResponse callback.
 * The cancel button only dismisses the dialog.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrolio.R;
import com.belrolio.model.InMarketDialogData;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.MyLocationUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.TextViewUtil;

public class InMarketDialogUtilV2 {


    /**
     * Called only from the action button, with the state computed when the dialog was built; it is
     * not re-checked at tap time.
     */
    public interface IResponse {
        void onConfirm(InMarketState state);
    }

    /**
     * Besides bannerMsg, only the message fields for the computed state are read from
     * inMarketDialogData. The state is evaluated once, before the dialog is shown.
     */
    public static void showInmarketLocationAlert(final InMarketDialogData inMarketDialogData, final Activity activity,

                                                 final IResponse response) {

        // Step 1: Inflate the dialog layout and initialize UI
        String layoutIdName = "bonus_dialog_location_rewards";

        int dialogViewId = ResourceUtil.getLayoutIdFromString(layoutIdName, activity);
        View dialogView = activity.getLayoutInflater().inflate(dialogViewId, null);

        // The result is null when notifications and device location are both on but the permission
        // status is none of ALWAYS, WHEN_IN_USE or DENIED. In that case none of the branches below
        // run, the views keep their layout defaults, and onConfirm later receives null.
        InMarketState inMarketState = determineInMarketState(activity);

        final AlertDialog dialog = AlertDialogUtil.createAlertDialog(activity);

        TextView messageView = (TextView) ResourceUtil.getViewByString("dialog_location_rewards_banner_subtitle", dialogView, activity);
        messageView.setText(inMarketDialogData.bannerMsg);

        ImageView statusImageView = (ImageView) ResourceUtil.getViewByString("dialog_location_rewards_banner_status_img", dialogView, activity);

        TextView description = (TextView) ResourceUtil.getViewByString("dialog_location_rewards_status_value", dialogView, activity);
        TextView details = (TextView) ResourceUtil.getViewByString("dialog_location_rewards_msg", dialogView, activity);

        TextView subtitle = (TextView) ResourceUtil.getViewByString("dialog_location_rewards_emphasis_text", dialogView, activity);
        TextView navigationButton = (TextView) ResourceUtil.getViewByString("dialog_location_rewards_app_settings_btn", dialogView, activity);
        Button actionButton = (Button) ResourceUtil.getViewByString("dialog_location_rewards_btn", dialogView, activity);

        // Step 2: Update UI elements based on the in-market state
        if (inMarketState == InMarketState.ENABLED) {
            // ENABLED uses the enabled status color and the success icon, hides both the emphasis
            // subtitle and the settings link, and labels the action as scanning rewards.
            description.setText(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("general_enabled", activity), activity));
            description.setTextColor(ResourceUtil.getColor2("location_status_enabled", activity));

            statusImageView.setImageResource(ResourceUtil.getDrawableIdFromString("icon_status_success", activity));
            // SRC_IN tints the icon with the status color while keeping the drawable's alpha
            // shape.
            statusImageView.setColorFilter(ContextCompat.getColor(activity, R.color.location_status_enabled), PorterDuff.Mode.SRC_IN);

            TextViewUtil.setTextHtml(inMarketDialogData.enabledMsg, details);
            subtitle.setVisibility(View.GONE);
            navigationButton.setVisibility(View.GONE);
            actionButton.setText(LocStringUtil.getLocString(R.string.general_scan_rewards, activity));


        } else if (inMarketState == InMarketState.INCOMPLETE) {
            description.setText(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("general_incomplete", activity), activity));
            description.setTextColor(ResourceUtil.getColor2("location_status_incomplete", activity));

            statusImageView.setImageResource(ResourceUtil.getDrawableIdFromString("icon_status_attention", activity));
            statusImageView.setColorFilter(ContextCompat.getColor(activity, R.color.location_status_incomplete), PorterDuff.Mode.SRC_IN);

            TextViewUtil.setTextHtml(inMarketDialogData.incompleteMsg, details);
            subtitle.setVisibility(View.GONE);

            // INCOMPLETE shows a link that dismisses the dialog and then opens the app's detail
            // settings, while the action button still reads as scanning rewards.
            navigationButton.setVisibility(View.VISIBLE);
            navigationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    dialog.dismiss();

                    LibUtil.gotoDetailSettings(activity);

                }
            });

            actionButton.setText(LocStringUtil.getLocString(R.string.general_scan_rewards, activity));


        } else if (inMarketState == InMarketState.DISABLED) {
            description.setText(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("general_disabled", activity), activity));
            description.setTextColor(ResourceUtil.getColor2("location_status_disabled", activity));

            statusImageView.setImageResource(ResourceUtil.getDrawableIdFromString("icon_status_warning", activity));
            statusImageView.setColorFilter(ContextCompat.getColor(activity, R.color.location_status_disabled), PorterDuff.Mode.SRC_IN);

            TextViewUtil.setTextHtml(inMarketDialogData.disabledMsg, details);

            // createStyledText may return null; in that case the subtitle falls back to the
            // unstyled emphasis message.
            Spannable styledText = TextViewUtil.createStyledText(inMarketDialogData.disabledEmphasisMsg,
                    inMarketDialogData.disabledEmphasisMsgStyledSubstring,
                    R.style.GeneralTextStandardSubstringStyle,
                    activity);
            if (styledText != null) {
                subtitle.setText(styledText);
            } else {
                subtitle.setText(inMarketDialogData.disabledEmphasisMsg);
            }

            navigationButton.setVisibility(View.GONE);

            actionButton.setText(LocStringUtil.getLocString(R.string.button_next, activity));


        } else if (inMarketState == InMarketState.OTHER_DISABLED) {
            description.setText(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("general_disabled", activity), activity));
            description.setTextColor(ResourceUtil.getColor2("location_status_disabled", activity));

            statusImageView.setImageResource(ResourceUtil.getDrawableIdFromString("icon_status_warning", activity));
            statusImageView.setColorFilter(ContextCompat.getColor(activity, R.color.location_status_disabled), PorterDuff.Mode.SRC_IN);

            TextViewUtil.setTextHtml(inMarketDialogData.disabledMsg, details);

            Spannable styledText = TextViewUtil.createStyledText(inMarketDialogData.disabledEmphasisMsg,
                    inMarketDialogData.disabledEmphasisMsgStyledSubstring,
                    R.style.GeneralTextStandardSubstringStyle,
                    activity);
            if (styledText != null) {
                subtitle.setText(styledText);
            } else {
                subtitle.setText(inMarketDialogData.disabledEmphasisMsg);
            }

            navigationButton.setVisibility(View.GONE);

            actionButton.setText(LocStringUtil.getLocString(R.string.button_next, activity));

        }

        // Step 3: Set click listeners for buttons
        View cancelButton = ResourceUtil.getViewByString("dialog_location_cancel_btn", dialogView, activity);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                dialog.dismiss();

            }
        });

        // A final copy is made so the anonymous action listener can capture the state.
        final InMarketState finalInMarketState = inMarketState;
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog is dismissed before the callback runs, so the callback can open
                // another screen or dialog without this one still showing.
                dialog.dismiss();

                response.onConfirm(finalInMarketState);
            }
        });

        // Step 4: Display the dialog
        AlertDialogUtil.showAlertDialogView2(dialog, dialogView, new AlertDialogUtil.IResponse() {
            // The dismiss callback is empty, so closing the dialog by any route triggers no extra
            // work.
            @Override
            public void onDismiss(AlertDialog alertDialog) {

            }
        });
    }


    /**
     * getAllStates builds a new array on each call, in declaration order.
     */
    public enum InMarketState {
        OTHER_DISABLED,
        DISABLED,
        INCOMPLETE,
        ENABLED;

        // Method to get all states as an array
        public static InMarketState[] getAllStates() {
            return new InMarketState[]{OTHER_DISABLED, DISABLED, INCOMPLETE, ENABLED};
        }
    }


    /**
     * If notifications are off or location is off device-wide, the result is OTHER_DISABLED
     * whatever the permission is. Otherwise ALWAYS maps to ENABLED, WHEN_IN_USE to INCOMPLETE and
     * DENIED to DISABLED, and any other status leaves null. For example, with notifications on,
     * location on and WHEN_IN_USE permission, the result is INCOMPLETE.
     */
    public static InMarketState determineInMarketState(Activity activity) {

        MyLocationUtil.StatusType statusType = MyLocationUtil.getLocationPermissionStatusType(activity);

        boolean isNotificationEnabled = DeviceUtil.checkIsNotificationEnabled(activity);

        InMarketState inMarketState = null;

        if (!isNotificationEnabled || !MyLocationUtil.isLocationEnabledGlobal(activity)) {

            inMarketState = InMarketState.OTHER_DISABLED;

        } else {

            if (statusType == MyLocationUtil.StatusType.ALWAYS) {

                inMarketState = InMarketState.ENABLED;

            } else if (statusType == MyLocationUtil.StatusType.WHEN_IN_USE) {
                inMarketState = InMarketState.INCOMPLETE;

            } else if (statusType == MyLocationUtil.StatusType.DENIED) {

                inMarketState = InMarketState.DISABLED;
            }
        }

        return inMarketState;
    }


}
