/*
 * Binds one in-progress offer onto a home-screen entry view and wires up its taps.
 * initInProgOfferViewHome fills in the title, date, circular and linear progress, point and goal
 * counters and image. It then registers a tap that opens a confirmation dialog and a long press
 * handled by InProgOfferLongPressListener. The dialog gets an InProgOfferConfirmResponse carrying
 * the same offer, context and removal callback, so later steps act on that same offer. Any
 * exception during binding is caught and only logged, which leaves the view partly filled.
 */
package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.belrolio.R;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.CircularProgressUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.InProgMenuUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.utils_dialog.InProgOfferConfirmDialogUtilV2;

public class InProgHomeEntryViewUtil {
    public static final String TAG = "InProgHomeEntryViewUtil";

    /**
     * A tap never acts on the offer directly; it only shows the confirmation dialog, and the real
     * work starts from InProgOfferConfirmResponse after the user confirms.
     */
    public static void openInProgOffer(InProgressOfferData data, Context context, InProgMenuUtil.IRemoveResponse response) {
        showConfirmDialog(data, context, response);
    }

    public static void showConfirmDialog(InProgressOfferData data, Context context, InProgMenuUtil.IRemoveResponse response) {
        InProgOfferConfirmDialogUtilV2.showInProgOfferConfirm(data, context, new InProgOfferConfirmResponse(data, context, response));
    }

    public static void initInProgOfferViewHome(View inprogView, InProgressOfferData data, Context context, InProgMenuUtil.IRemoveResponse response) {
        try {
            // The view is made visible before anything else is bound, so if a later step throws,
            // the entry still shows with whatever fields were set before the failure.
            inprogView.setVisibility(View.VISIBLE);

            PackageManager packageManager = context.getPackageManager();
            // The package lookup is done once here and the result is reused for both the title and
            // the image.
            PackageInfo packageInfo = DeviceUtil.findPackageOnDevice(data.packageName, packageManager);

            // Set View Title
            String  titleStr = data.getTitle(packageManager, packageInfo);
            TextView titleTxtObj = inprogView.findViewById(R.id.offer_inprog_title);
            titleTxtObj.setText(titleStr);

            TextView installedDateTxtObj = inprogView.findViewById(R.id.offer_inprog_installed_date);
            installedDateTxtObj.setText(data.dateStr);



            RelativeLayout circularProgressContainer = inprogView.findViewById(R.id.circular_progress_container_id);
            circularProgressContainer.setVisibility(View.VISIBLE);

            CircularProgressIndicator indicator = circularProgressContainer.findViewById(R.id.indicator_id);
            // progressBarScaleVal is treated as a fraction of 1. For example, 0.456 gives
            // Math.round(45.6) = 46 for the indicator, while the label below keeps one decimal and
            // shows "45.6%".
            int val = (int) Math.round(data.progressBarScaleVal * 100);
            CircularProgressUtil.setCicularProgress(val, false, indicator);

            TextView  txtMagObj = circularProgressContainer.findViewById(R.id.txt_mag_id);
            double    txtValue  = data.progressBarScaleVal * 100;
            // String.format uses the default locale, so the decimal separator may be a comma on
            // some devices.
            String    txtStr    = String.format("%.1f%%", txtValue);
            txtMagObj.setText(txtStr);

            TextView currentValTextObj = inprogView.findViewById(R.id.in_progress_current_value);
            currentValTextObj.setText(data.ptsNumeratorStr);

            TextView ptsDenominatorTextObj = inprogView.findViewById(R.id.in_progress_target_value);
            // A null denominator clears the label instead of showing "/null"; otherwise the label
            // shows "/" with no space before the value.
            ptsDenominatorTextObj.setText(data.ptsDenominatorStr == null ? "" : "/" + data.ptsDenominatorStr);

            TextView currentGoalTextObj = inprogView.findViewById(R.id.in_progress_current_goal_value);
            currentGoalTextObj.setText(data.goalProgressNumeratorStr);

            TextView goalDenominatorTextObj = inprogView.findViewById(R.id.in_progress_target_goal_value);
            goalDenominatorTextObj.setText(data.goalProgressDenominatorStr == null ? "" : "/" + data.goalProgressDenominatorStr);

            int fgId = R.id.progress_bar_fg;
            // Setting the pivot to the left edge makes the horizontal scale shrink the bar toward
            // its start, so 0.3 fills the leftmost 30% rather than a centred strip.
            inprogView.findViewById(fgId).setPivotX(0);
            inprogView.findViewById(fgId).setScaleX((float) data.progressBarScaleVal);



            ImageView inProgImg = inprogView.findViewById(R.id.offer_inprog_img);
            InProgOfferUtil.InprogOfferType inprogType = InProgOfferUtil.determineType(data.packageName, context);
            InProgOfferUtil.handleDisplayInProgImg(inProgImg, inprogType, data.iconUrl, packageManager, packageInfo, context);

            // Trigger the click handler set to the entire inprogView
            inprogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInProgOffer(data, context, response);
                }
            });

            inprogView.setOnLongClickListener(new InProgOfferLongPressListener(context, data, response));
        } catch (Exception e) {
            // Only the line number of the top stack frame is logged. The exception type and
            // message are dropped.
            int errorLineNum = e.getStackTrace()[0].getLineNumber();
            Log.d(TAG, "Crash at: " + errorLineNum);
        }
    }
}
