/*
 * Fills a karma-time in-progress entry view from offer data, finding each view by its resource
 * name through ResourceUtil. The entry switches between a disabled state and a normal state, based
 * on the usage permission, a device ID mismatch and whether a current level exists. Per-level
 * points, required minutes and level progress come from arrays indexed by the 1-based current
 * level. The header image, title, points totals, progress bar width and expiration are set along
 * the way. The bar's width is applied only after layout, through a posted Runnable.
 */
package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.karmatime.KarmaTimeDeviceUtil;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.PermissionUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.TextViewUtil;

import java.util.ArrayList;

public class InProgressKarmaTimeEntryViewUtil {
    public static void initInProgressKarmaTimeView(View v, InProgressOfferData data, Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = DeviceUtil.findPackageOnDevice(data.packageName, packageManager);
        InProgOfferUtil.InprogOfferType inprogType = InProgOfferUtil.determineType(data.packageName, context);

        // Set Header
        ImageView headerImg = (ImageView) ResourceUtil.getViewByString("in_prog_karmatime_img", v, context);
        // Any failure while showing the image is swallowed, so the rest of the entry still binds.
        try {
            InProgOfferUtil.handleDisplayInProgImg(headerImg, inprogType, data.iconUrl, packageManager, packageInfo, context);
        } catch (Exception e) {
        }

        // Determine Installed vs Not Installed and handle Device ID Mismatch scenario
        boolean hasAppUsagePermission = PermissionUtil.hasAppUsagePermission(context);
        boolean hasKarmatimeDeviceIdMismatch = KarmaTimeDeviceUtil.isDeviceIdMismatch(data, context);
        boolean hasKarmatimeCurrentLevel = data.karmatimeCurrentLevel != null;
        
        // Get views using context
        View installedTextContainer = ResourceUtil.getViewByString("in_prog_karmatime_installed_text_container", v, context);
        View disabledContainer = ResourceUtil.getViewByString("in_progress_disabled_container", v, context);
        TextView disabledText = (TextView) ResourceUtil.getViewByString("in_progress_disabled_text", v, context);

        // The entry is disabled when any one of the three conditions fails: no usage permission, a
        // device ID mismatch, or no current level.
        if (!hasAppUsagePermission || hasKarmatimeDeviceIdMismatch || !hasKarmatimeCurrentLevel) {
            // Show disabled functionality
            if (installedTextContainer != null) installedTextContainer.setVisibility(View.GONE);
            if (disabledContainer != null) disabledContainer.setVisibility(View.VISIBLE);
            if (disabledText != null) {
                String disabledMessage;
                // The message follows a fixed priority: mismatch first, then permission, then the
                // missing level. For example, a mismatch together with no permission shows the
                // mismatch title.
                if (hasKarmatimeDeviceIdMismatch) {
                    disabledMessage = LocStringUtil.getLocString(R.string.karmatime_device_mismatch_title, context);
                } else if (!hasAppUsagePermission) {
                    disabledMessage = LocStringUtil.getLocString(R.string.general_disabled, context);
                } else {
                    disabledMessage = LocStringUtil.getLocString(R.string.offer_install_not_tracked, context);
                }
                disabledText.setText(disabledMessage);
            }
        } else {
            // Show normal functionality
            if (installedTextContainer != null) installedTextContainer.setVisibility(View.VISIBLE);
            if (disabledContainer != null) disabledContainer.setVisibility(View.GONE);
            // In the normal state the disabled text is still reset to the general message, even
            // though its container is hidden.
            if (disabledText != null) disabledText.setText(LocStringUtil.getLocString(R.string.general_disabled, context));
        }




        // Set Installed vs Not Installed Text
        TextView notInstalledTextObj = (TextView) ResourceUtil.getViewByString("in_prog_karmatime_not_installed", v, context);
        if (notInstalledTextObj != null) {
            InProgOfferUtil.handleNotInstalledTextVisibility(notInstalledTextObj, inprogType);
        }

        // Set karma points container
        // For OFFER_ON_DEVICE_NO we hide the karma points container, for all others we should show just hiding when karma points are not present.
        View karmaPointsContainer = ResourceUtil.getViewByString("in_prog_karmatime_points_container", v, context);
        TextView karmatimePointsTextObj = (TextView) ResourceUtil.getViewByString("in_prog_karmatime_karma_points", v, context);
        boolean hasKarmatimePoints = false;

        if (karmatimePointsTextObj != null) {
            // The level is 1-based. Level 3 with a five-item array reads index 2, while level 0, a
            // negative level or a level above the array size hides the points.
            if (data.karmatimeCurrentLevel != null && data.karmatimePointsArray != null && 
                data.karmatimeCurrentLevel > 0 && data.karmatimeCurrentLevel <= data.karmatimePointsArray.size()) {
                int karmatimePoint = data.karmatimePointsArray.get(data.karmatimeCurrentLevel - 1);
                karmatimePointsTextObj.setText(String.valueOf(karmatimePoint));
                karmatimePointsTextObj.setVisibility(View.VISIBLE);
                hasKarmatimePoints = true;
            } else {
                karmatimePointsTextObj.setVisibility(View.GONE);
                hasKarmatimePoints = false;
            }
        }

        // Decide whether to show karma points container
        if (karmaPointsContainer != null) {
            // The container shows only when points were actually shown and the type is not
            // OFFER_ON_DEVICE_NO. If the points text view is missing, hasKarmatimePoints stays
            // false and the container is hidden.
            boolean shouldShowKarmaPoints = (inprogType != InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO) && hasKarmatimePoints;
            if (shouldShowKarmaPoints) {
                karmaPointsContainer.setVisibility(View.VISIBLE);
            } else {
                karmaPointsContainer.setVisibility(View.GONE);
            }
        }

        // Show Title
        TextView titleTextObj = (TextView) ResourceUtil.getViewByString("in_prog_karmatime_title", v, context);
        // The title is requested with a null package manager and package info, so no
        // installed-package details feed into it here.
        String titleStr = data.getTitle(null, null);
        TextViewUtil.setTextHtml(titleStr, titleTextObj);

        // Show Requirement
        TextView requirementTextObj = (TextView) ResourceUtil.getViewByString("in_prog_karmatime_requirement", v, context);
        if (requirementTextObj != null) {
            // For OFFER_ON_DEVICE_NO, hide requirements
            if (inprogType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO) {
                requirementTextObj.setVisibility(View.GONE);
            } else {
                // For other types, show requirements if karmatimeCurrentLevel and karmatimeTimeRequiredArray exist
                if (data.karmatimeCurrentLevel != null && data.karmatimeTimeRequiredArray != null &&
                    data.karmatimeCurrentLevel > 0 && data.karmatimeCurrentLevel <= data.karmatimeTimeRequiredArray.size()) {

                    int minutesRequired = data.karmatimeTimeRequiredArray.get(data.karmatimeCurrentLevel - 1);
                    String requirementText;
                    // Exactly 1 minute uses the singular string. Every other value, including 0,
                    // goes through the formatted multi-minute string.
                    if (minutesRequired == 1) {
                        requirementText = LocStringUtil.getLocString(R.string.karmatime_play_1_min, context);
                    } else {
                        requirementText = LocStringUtil.getLocStringArgs(R.string.karmatime_play_x_min, context, String.valueOf(minutesRequired));
                    }
                    requirementTextObj.setText(requirementText);
                    requirementTextObj.setVisibility(View.VISIBLE);
                } else {
                    requirementTextObj.setVisibility(View.GONE);
                }
            }
        }

        // Set ProgressBar  (e.g. 12 points / 11,000 total points in this case)
        View progressBarFg = ResourceUtil.getViewByString("progress_bar_fg", v, context);
        // The bar is shown only when both the earned points and the total string are present;
        // otherwise it is hidden.
        if (progressBarFg != null && data.karmatimeTotalPointsEarned != null && data.karmatimeTotalPointsStr != null) {
            progressBarFg.setVisibility(View.VISIBLE);
            try {
                // Every non-digit is stripped before parsing, so "11,000" becomes 11000 and 12
                // earned gives a fraction of about 0.0011. A string with no digits, or one too
                // long for an int, throws NumberFormatException and hides the bar. The fraction is
                // clamped to the range 0 to 1.
                int parsedTotalPoints = Integer.parseInt(data.karmatimeTotalPointsStr.replaceAll("[^0-9]", ""));
                final double fraction = Math.min(1.0, Math.max(0.0, (double) data.karmatimeTotalPointsEarned / parsedTotalPoints));
                
                // Check what type of layout parent we have
                if (progressBarFg.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    // Posting defers the work until after layout, because before that the parent
                    // track reports a width of 0. For example, a 300 px track with a fraction of
                    // 0.25 gives a 75 px bar.
                    progressBarFg.post(new Runnable() {
                        @Override
                        public void run() {
                            View track = (View) progressBarFg.getParent();
                            int widthOfProgressBar = track.getWidth();
                            ViewGroup.LayoutParams lp = progressBarFg.getLayoutParams();
                            lp.width = (int) (widthOfProgressBar * fraction);
                            progressBarFg.setLayoutParams(lp);
                        }
                    });
                }
            } catch (NumberFormatException e) {
                progressBarFg.setVisibility(View.GONE);
            }
        } else if (progressBarFg != null) {
            progressBarFg.setVisibility(View.GONE);
        }


        // Set Current Value (e.g. 12)
        TextView currentValTextObj = (TextView) ResourceUtil.getViewByString("in_prog_karmatime_current_value", v, context);
        Integer currentVal = data.karmatimeTotalPointsEarned;
        // When earned points are null the view shows "0" but keeps whatever visibility the layout
        // gave it.
        if (currentVal != null) {
            currentValTextObj.setText(String.valueOf(currentVal));
            currentValTextObj.setVisibility(View.VISIBLE);
        } else {
            currentValTextObj.setText("0");
        }

        // Set Target Value (e.g. 11,000)
        TextView targetValTextObj = (TextView) ResourceUtil.getViewByString("in_prog_karmatime_target_value", v, context);
        String targetVal = data.karmatimeTotalPointsStr;
        if (targetVal != null) {
            // The target is prefixed with "/ " including a space, for example "/ 11,000".
            targetValTextObj.setText("/ " + targetVal);
            targetValTextObj.setVisibility(View.VISIBLE);
        } else {
            // Hide the target value
            targetValTextObj.setVisibility(View.GONE);
        }

        // Set Current Level Progress
        TextView currentLevelProgressTextObj = (TextView) ResourceUtil.getViewByString("in_prog_karmatime_current_level_progress", v, 
            context);
        if (currentLevelProgressTextObj != null) {
            boolean hasKarmatimeCurrentLevel1 = data.karmatimeCurrentLevel != null;
            // The mismatch is checked again here, so this line hides whenever a mismatch exists,
            // independent of the earlier disabled-state choice.
            boolean hasKarmatimeDeviceIdMismatch1 = KarmaTimeDeviceUtil.isDeviceIdMismatch(data, context);

            if (hasKarmatimeCurrentLevel1 && !hasKarmatimeDeviceIdMismatch1) {
                int currentLevel = data.karmatimeCurrentLevel;
                ArrayList<Integer> timeRequiredArray = data.karmatimeTimeRequiredArray;

                if (timeRequiredArray != null && currentLevel > 0 && currentLevel <= timeRequiredArray.size()) {
                    // Get the required minutes for the current level and multiply by fraction to get current progress
                    int requiredMinutes = timeRequiredArray.get(currentLevel - 1);
                    // The current minutes are the level's required minutes scaled by the progress
                    // fraction. For example, 10 minutes × 0.35 gives 3.5, shown as "3.5" with the
                    // default locale's decimal separator.
                    double currentMinutes = requiredMinutes * data.karmatimeCurrentLevelProgressFraction;
                    String currentMinutesStr = String.format("%.1f", currentMinutes);
                    String statsText = LocStringUtil.getLocStringArgs(R.string.karmatime_current_level, context, String.valueOf(currentLevel), currentMinutesStr);
                    currentLevelProgressTextObj.setText(statsText);


                    try {
                        // The colour is looked up by name. An id of 0 means the colour was not
                        // found, and the text then keeps its existing colour; any exception is
                        // ignored.
                        int purpleColorId = context.getResources().getIdentifier("card_ratio_percentage_text", "color", context.getPackageName());
                        if (purpleColorId != 0) {
                            currentLevelProgressTextObj.setTextColor(context.getColor(purpleColorId));
                        }
                    } catch (Exception e) {
                    }

                    currentLevelProgressTextObj.setVisibility(View.VISIBLE);
                } else {
                    currentLevelProgressTextObj.setVisibility(View.GONE);
                }
            } else {
                currentLevelProgressTextObj.setVisibility(View.GONE);
            }
        }

        // Set Expiration
        TextView expirationTextObj = (TextView) ResourceUtil.getViewByString("in_prog_karmatime_expiration", v, context);
        if (expirationTextObj != null) {
            String expirationStr = data.karmatimeExpirationStr;
            // An empty string is treated the same as null, so the expiration line is hidden.
            if (expirationStr != null && expirationStr.length() > 0) {
                expirationTextObj.setText(data.karmatimeExpirationStr);
                expirationTextObj.setVisibility(View.VISIBLE);
            } else {
                expirationTextObj.setVisibility(View.GONE);
            }
        }
    }
}
