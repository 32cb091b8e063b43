/*
 * Fills one in-progress offer row and wires its tap and long press. The row shows a title,
 * description, install date, an optional "up to" label, progress numbers and bar, points, a logo
 * and install-state labels. Its data comes from InProgressOfferData plus a package lookup on the
 * device. The device state from InProgOfferUtil.determineType drives the logo and the installed
 * and not-installed labels. A tap goes straight to the responder, while a long press goes through
 * InProgLongClickListener to a menu and, for a removal, back to the same responder.
 */
package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.util.LocStringUtil;

public class InProgEntryViewUtil {

    /**
     * Callbacks the caller supplies: onClick for a plain tap on a row, and
     * onSuccessInProgOfferRemove, with the row's offer, once a removal started from the long-press
     * menu reports success.
     */
    public interface IProgClickResopnse{
        void onClick(InProgressOfferData inProgOfferData);
        void onSuccessInProgOfferRemove(InProgressOfferData data);
    }

    public static void initInProgOfferView(RelativeLayout inProgrressOfferContainer, InProgressOfferData offer, Context context,
                                            IProgClickResopnse responder) {
        inProgrressOfferContainer.setVisibility(View.VISIBLE);
        PackageManager pm = context.getPackageManager();
        // The same package lookup result is reused for both the title and the logo.
        PackageInfo packageInfo =  DeviceUtil.findPackageOnDevice(offer.packageName, pm);
        String title = offer.getTitle(pm,packageInfo);
        //-----------Title----------
        TextView titleTextView = (TextView)inProgrressOfferContainer.findViewById(R.id.offer_inprog_title);
        titleTextView.setText(title);

        TextView descTextView = (TextView)inProgrressOfferContainer.findViewById(R.id.offer_inprog_desc);
        descTextView.setText(offer.desc);

        TextView dateTextView = (TextView)inProgrressOfferContainer.findViewById(R.id.offer_inprog_installed_date);
        dateTextView.setText(offer.dateStr);

        TextView progressTitleTextCpi = (TextView)inProgrressOfferContainer.findViewById(R.id.offer_inprog_up_to);

        // The "up to" label appears only for MULTI and SPECIAL_CPI.
        if(offer.rewardTypeEnum == OfferModel.RewardType.MULTI || offer.rewardTypeEnum == OfferModel.RewardType.SPECIAL_CPI) {
            progressTitleTextCpi.setVisibility(View.VISIBLE);
            progressTitleTextCpi.setText(LocStringUtil.getLocStringArgs(R.string.general_up_to, context));
        } else {
            progressTitleTextCpi.setVisibility(View.GONE);
        }
        //--------------Progress bar------------
        // Get reference to progress container
        View multiProgressLayout = inProgrressOfferContainer.findViewById(R.id.progress_container_multi);
        
        // Show progress container for MULTI, SPECIAL_CPI and SINGLE rewards
        OfferModel.RewardType rewardType = offer.rewardTypeEnum;
        // The numbers block shows for MULTI, SPECIAL_CPI and SINGLE; a null rewardType or any
        // other type hides it, and a layout without the block is left untouched.
        if (rewardType != null && 
            (rewardType == OfferModel.RewardType.MULTI || 
             rewardType == OfferModel.RewardType.SPECIAL_CPI || 
             rewardType == OfferModel.RewardType.SINGLE) &&
            multiProgressLayout != null) {
            multiProgressLayout.setVisibility(View.VISIBLE);
            // Set current value
            TextView currentValueText = multiProgressLayout.findViewById(R.id.in_progress_current_value);
            if (currentValueText != null) {
                // A missing numerator is shown as "0", so the current value is never blank.
                String current = offer.ptsNumeratorStr != null ? offer.ptsNumeratorStr : "0";
                currentValueText.setText(current);                   // current numerator
            }
            // Show target value only when a denominator exists
            TextView targetValueText = multiProgressLayout.findViewById(R.id.in_progress_target_value);
            if (targetValueText != null) {
                if (offer.ptsDenominatorStr != null) {
                    targetValueText.setVisibility(View.VISIBLE);
                    targetValueText.setText(offer.ptsDenominatorStr); // denominator
                } else {
                    targetValueText.setVisibility(View.GONE);
                }
            }
            // Set percentage value
            TextView percentageText = multiProgressLayout.findViewById(R.id.in_progress_percent);
            if (percentageText != null) {
                // One decimal place; for example, a scale of 0.25 shows "25.0%".
                String percentStr = String.format("%.1f%%", offer.progressBarScaleVal * 100);
                percentageText.setText(percentStr);
            }
        } else {
            // Hide progress container for other reward types
            if (multiProgressLayout != null) multiProgressLayout.setVisibility(View.GONE);
        }
        
        // Set progress bar scale for progress_bar_fg view
        View progressBarFg = inProgrressOfferContainer.findViewById(R.id.progress_bar_fg);
        // The bar is scaled for every reward type, even when the numbers block is hidden; pivot 0
        // makes it grow from the left edge, so 0.25 fills a quarter of the track.
        progressBarFg.setPivotX(0f);
        progressBarFg.setScaleX((float)offer.progressBarScaleVal);
        
        View pointsContainer = inProgrressOfferContainer.findViewById(R.id.offer_in_progress_points_container);
        //--------------Points------------
        TextView karmaPointsTextView = (TextView)inProgrressOfferContainer.findViewById(R.id.in_progress_karma_points);
        // The whole points container hides when pointsStr is null.
        if(offer.pointsStr == null) {
            pointsContainer.setVisibility(View.GONE);
        }
        else {
            pointsContainer.setVisibility(View.VISIBLE);
            karmaPointsTextView.setText(offer.pointsStr);

        }
        
        // Determine inprog offer type once for logo and installed/not-installed text handling
        InProgOfferUtil.InprogOfferType offerType = InProgOfferUtil.determineType(offer.packageName, context);
        
        // offerType is computed once and reused for the logo, the not-installed label and the
        // installed text, so all three agree.
        ImageView offerLogoImageView = (ImageView)inProgrressOfferContainer.findViewById(R.id.offer_inprog_img);
        InProgOfferUtil.handleDisplayInProgImg(offerLogoImageView, offerType, offer.iconUrl, pm, packageInfo, context);

        // Not-installed label visibility depends on the offer type
        TextView noLabel = (TextView) inProgrressOfferContainer.findViewById(R.id.offer_inprog_not_installed);
        InProgOfferUtil.handleNotInstalledTextVisibility(noLabel, offerType);

        // Installed text and date: hide when OFFER_ON_DEVICE_NO, show otherwise
        TextView installedText = (TextView) inProgrressOfferContainer.findViewById(R.id.offer_inprog_installed_text);
        // This is the same offer_inprog_installed_date view already filled with dateStr above, so
        // only its visibility changes here, and both views must exist for either to change.
        TextView installedDateText = (TextView) inProgrressOfferContainer.findViewById(R.id.offer_inprog_installed_date);
        if (installedText != null && installedDateText != null) {
            // Only OFFER_ON_DEVICE_NO hides the install text and date; every other type shows
            // them.
            if (offerType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO) {
                installedText.setVisibility(View.GONE);
                installedDateText.setVisibility(View.GONE);
            } else {
                installedText.setVisibility(View.VISIBLE);
                installedDateText.setVisibility(View.VISIBLE);
            }
        }


        inProgrressOfferContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responder.onClick(offer);
            }
        });

        // The long-press chain keeps the context, offer and responder, so a removal can report
        // back to the responder with this row's offer.
        inProgrressOfferContainer.setOnLongClickListener(new InProgLongClickListener(context, offer, responder));

    }


}
