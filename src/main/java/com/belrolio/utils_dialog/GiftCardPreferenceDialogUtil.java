package com.belrolio.utils_dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.R;
import com.belrolio.helper.BottomSheetHelper;
import com.belrolio.model.GiftCardPreferenceData;
import com.belrolio.util.BottomSheetDialogUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ToastUtil;

import java.util.ArrayList;

/**
 * Utility class for managing the Gift Card Preference Dialog.
 *
 * <p>This class provides methods to show a preference selection dialog for choosing a gift card,
 * handling user interactions, and updating the selected preference. It uses
 * {@link ResourceUtil} to resolve layout and resource IDs dynamically.</p>
 */
public class GiftCardPreferenceDialogUtil {

    /**
     * Shared by every sheet this class shows. Each showGiftCardPreference call with a non-null
     * list overwrites it with the preset index, and a row click sets it to that row.
     */
    public static int selectedIndex = -1;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static int setSelectedIndex(int selectedIndex) {
        GiftCardPreferenceDialogUtil.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    /**
     * Held statically between building the rows and the sheet's show callback, which reads them to
     * compute the scroll offset.
     */
    public static RadioButton firstRadioButton;
    public static RadioButton selectedRadioButton;

    public static int getScrollOffset(Activity activity) {
        return computeScrollOffset(activity);
    }

    /**
     * Returns the vertical distance in screen pixels from the first row's radio button to the
     * selected one, minus 30% of screen height. Example: on a 2000 px screen with the first button
     * at y=400 and the selected one at y=1400, the result is 1000 - 600 = 400, so the list scrolls
     * down 400 px. A selected button at y=600 gives -400, which the caller treats as no scroll.
     */
    public static int computeScrollOffset(Activity activity) {
        if (selectedRadioButton != null) {

            // Get the position of the selected element
            int[] selectedLocation = new int[2];
            selectedRadioButton.getLocationOnScreen(selectedLocation);
            // Get the position of the first element
            int[] firstLocation = new int[2];
            // firstRadioButton is read only when selectedRadioButton is set. That requires a row
            // at a valid index, so the row at index 0 was built in the same pass and this button
            // belongs to the current sheet.
            firstRadioButton.getLocationOnScreen(firstLocation);
            // Calculate the difference between the y-coordinates of the two elements
            // we want the clicked layout to be at 30% from the top of the visible part of the dialog
            // this value 30 can always be changed to change scroll behavior from the top
            int diffY = selectedLocation[1] - firstLocation[1] - (int) ((DeviceUtil.getScreenHeight(activity)) * 0.3);

            return diffY;

        } else {

            // nothing is selected: no scroll, the list shows from the top of the sheet
            return -1;
        }
    }

    /**
     * Displays a dialog for selecting a gift card preference.
     *
     * <p>This method shows a bottom sheet dialog with a list of gift card preferences. It handles
     * user interactions, updates the selected preference, and triggers a callback when a preference
     * is selected.</p>
     *
     * @param gcPreferenceListIndex  The index of the currently selected preference.
     * @param gcPreferenceList       The list of available gift card preferences.
     * @param activity            The {@link Activity} in which the dialog is displayed.
     * @param responseClick       The callback interface for handling user selection.
     */
    public static void showGiftCardPreference(

            final int gcPreferenceListIndex,
            final ArrayList<GiftCardPreferenceData> gcPreferenceList,
            final Activity activity,
            final IResponse responseClick) {

        // Defensive check: if the list is null, the profile data hasn't loaded yet or failed to load.
        if (gcPreferenceList == null) {
            // No sheet is built here, and selectedIndex and the stored buttons keep the values
            // from the previous sheet.
            Log.e("GiftCardPreferenceDialogUtil",
                    "showGiftCardPreference() - gcCountryPreferenceList is null. " +
                    "This indicates the profile data hasn't loaded yet or failed to load.");
            String msg = LocStringUtil.getLocString(R.string.profile_preference_loading_msg, activity);
            ToastUtil.showToast(msg, activity);
            return;
        }

        // Inflate layout - Use ResourceUtil instead of R
        String layoutIdName = "profile_dialog_giftcard_preference";
        int layoutId = ResourceUtil.getLayoutIdFromString(layoutIdName, activity);
        final View giftCardPreferenceSheetView = LayoutInflater.from(activity).inflate(layoutId, null);

        selectedIndex = gcPreferenceListIndex;
        // Reset so that a button from an earlier sheet cannot drive the scroll when
        // gcPreferenceListIndex matches no row here.
        selectedRadioButton = null;

        final BottomSheetDialog bottomSheetDialog = BottomSheetDialogUtil.createBottomSheetDialog(activity);

        // Use ResourceUtil.getViewByString instead of R
        // below handles the list of items
        final LinearLayout gcList = (LinearLayout) ResourceUtil.getViewByString(
                "profile_giftcard_preference_linear_layout", giftCardPreferenceSheetView, activity);
        // add this line to clear old data from the layout
        gcList.removeAllViews();

        for (int index = 0; index < gcPreferenceList.size(); index++) {
            final GiftCardPreferenceData giftCardPreferenceData = gcPreferenceList.get(index);

            // Use ResourceUtil.inflateLayoutByString instead of LayoutInflater
            final View giftCardPreferenceView = ResourceUtil.inflateLayoutByString(
                    "profile_include_giftcard_preference", activity);

            final ImageView imageView = (ImageView) ResourceUtil.getViewByString(
                    "inclue_giftcard_preference_image", giftCardPreferenceView, activity);
            ImageUtil.displayImage1(giftCardPreferenceData.iconUrl, imageView, 0, activity);


            TextView titleTextView = (TextView) ResourceUtil.getViewByString(
                    "include_giftcard_preference_title", giftCardPreferenceView, activity);
            titleTextView.setText(giftCardPreferenceData.title);

            TextView countryTextView = (TextView) ResourceUtil.getViewByString(
                    "include_giftcard_preference_country", giftCardPreferenceView, activity);
            // A null country is shown as "(null)" because of string concatenation.
            String country = "(" + giftCardPreferenceData.country + ")";
            countryTextView.setText(country);


            // Use ResourceUtil.getViewByString
            RadioButton radioButton = (RadioButton) ResourceUtil.getViewByString(
                    "include_giftcard_preference_radio_button", giftCardPreferenceView, activity);
            // The button is made non-clickable so a tap on it reaches the row view. The row's
            // listener then checks and unchecks all buttons.
            radioButton.setClickable(false);

            if (index == 0) {
                firstRadioButton = radioButton;
            }

            // Only the matching row sets selectedRadioButton. If the index is -1 or out of range
            // it stays null, and the sheet opens at the top.
            if (index == gcPreferenceListIndex) {
                radioButton.setChecked(true);

                selectedRadioButton = radioButton;

            } else {
                radioButton.setChecked(false);
            }

            View.OnClickListener onClickItem = createItemClickListener(gcList, bottomSheetDialog,
                    responseClick, gcPreferenceList, activity);
            giftCardPreferenceView.setOnClickListener(onClickItem);

            gcList.addView(giftCardPreferenceView);
        }

        // Use ResourceUtil.getViewByString
        View programmaticallyPaddingSpace = ResourceUtil.getViewByString(
                "dummy_programmatic_padding_id", giftCardPreferenceSheetView, activity);
        BottomSheetHelper bottomSheetHelpers = new BottomSheetHelper(true, programmaticallyPaddingSpace, activity);

        // Use ResourceUtil.getViewByString
        final NestedScrollView scrollView = (NestedScrollView) ResourceUtil.getViewByString(
                "scroll_view_sheet_id", giftCardPreferenceSheetView, activity);
        scrollView.setNestedScrollingEnabled(true);

        // Use ResourceUtil.getViewByString
        View closeImageView = ResourceUtil.getViewByString("profile_giftcard_preference_close",
                giftCardPreferenceSheetView, activity);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                bottomSheetDialog.dismiss();
            }
        });

        // once the sheet is shown, scroll the selected item into view
        bottomSheetHelpers.handleBottomSheetLogic(scrollView, bottomSheetDialog, activity, new BottomSheetHelper.IResponseShow() {
            @Override
            public View onShow(FrameLayout frameLayout) {
                // Measured here, after the sheet is displayed, rather than while the rows are
                // built, because the offset comes from on-screen positions.
                int scrollOffset = getScrollOffset(activity);
                // Negative values, including the -1 returned when nothing is selected, mean no
                // scroll.
                if (scrollOffset >= 0) {
                    scrollView.scrollBy(0, scrollOffset);
                }
                return null;
            }
        });

        // show dialog
        BottomSheetDialogUtil.showSheetDialog(bottomSheetDialog, giftCardPreferenceSheetView);
    }


    /**
     * Works like the country list: the tapped row is found by identity, its child index is used as
     * the list index, and the sheet closes before the callback. selectedRadioButton is not updated
     * here; the next showGiftCardPreference call resets it.
     */
    public static View.OnClickListener createItemClickListener(final LinearLayout gcList,
                                                               final BottomSheetDialog bottomSheetDialog,
                                                               final IResponse responseClick,
                                                               final ArrayList<GiftCardPreferenceData> gcPreferenceList,
                                                               final Context context) {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                {
                    int hapticType = HapticFeedbackConstants.KEYBOARD_TAP;
                    view.performHapticFeedback(hapticType);
                }

                int count = gcList.getChildCount();

                for (int index = 0; index < count; index++) {
                    final View gcItemView = gcList.getChildAt(index);
                    final RadioButton radioButton = (RadioButton) ResourceUtil.getViewByString(
                            "include_giftcard_preference_radio_button", gcItemView, context);

                    if (gcItemView == view) {
                        radioButton.setChecked(true);

                        setSelectedIndex(index);

                        bottomSheetDialog.dismiss();

                        GiftCardPreferenceData giftCardPreferenceData = gcPreferenceList.get(getSelectedIndex());
                        responseClick.onClick(giftCardPreferenceData);

                    } else {
                        radioButton.setChecked(false);
                    }
                }
            }
        };
    }

    public interface IResponse {
        void onClick(GiftCardPreferenceData giftCardPreferenceData);
    }
}
