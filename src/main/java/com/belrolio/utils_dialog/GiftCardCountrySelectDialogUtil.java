/*
 * Shows a bottom sheet that lists gift card countries, one row per entry, and marks the row at the
 * passed index with selected text and a visible check image. The static selectedIndex is shared
 * state: showCountrySelect seeds it from the passed index, and a row's click listener overwrites
 * it with the tapped position and then reads it back to pick the entry handed to the IResponse
 * callback. Each row gets its own listener from createCountryClickListener, which walks every
 * child of the list layout on each tap so that only the tapped row ends up checked. Layouts and
 * views are looked up by resource name through ResourceUtil.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.helper.BottomSheetHelper;
import com.belrolio.model.GiftCardCountrySelectData;
import com.belrolio.util.BottomSheetDialogUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Utility class for managing the Gift Card Country Selection Dialog.
 *
 * <p>This class provides methods to show a country selection dialog for choosing a gift card country,
 * handling user interactions, and updating the selected country. It uses
 * {@link ResourceUtil} to resolve layout and resource IDs dynamically.</p>
 */
public class GiftCardCountrySelectDialogUtil {

    /**
     * Holds -1 until a sheet is shown. After that it carries the last index passed in or tapped,
     * and it stays set after the sheet closes, so later readers see the previous choice.
     */
    public static int selectedIndex = -1;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the value it was given, so a caller can store the index and use it in one
     * expression.
     */
    public static int setSelectedIndex(int selectedIndex) {
        GiftCardCountrySelectDialogUtil.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    /**
     * gcCountryListIndex may fall outside 0..size-1, for example -1; then no row is checked, but
     * selectedIndex still takes that value. The list must be non-null because its size is read
     * directly.
     */
    public static void showCountrySelect(

            final int gcCountryListIndex,
            final ArrayList<GiftCardCountrySelectData> gcCountryList,
            final Activity activity,
            final IResponse responseClick) {
        // Inflate layout - Use ResourceUtil instead of R
        String layoutIdName = "rewards_dialog_country_selector";
        int layoutId = ResourceUtil.getLayoutIdFromString(layoutIdName, activity);
        final View sheetView = LayoutInflater.from(activity).inflate(layoutId, null);

        // Seeded before the rows are built, so getSelectedIndex reports the initial choice even if
        // the user closes the sheet without tapping a row.
        selectedIndex = gcCountryListIndex;

        final BottomSheetDialog bottomSheetDialog = BottomSheetDialogUtil.createBottomSheetDialog(activity);

        // Use ResourceUtil.getViewByString instead of R
        View imageView = ResourceUtil.getViewByString("rewards_choose_country_page_close", sheetView, activity);
        // The close button only dismisses the sheet; the callback is not called and selectedIndex
        // keeps its seeded value.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                bottomSheetDialog.dismiss();
            }
        });

        // Use ResourceUtil.getViewByString instead of R
        final LinearLayout gcList = (LinearLayout) ResourceUtil.getViewByString(
                "rewards_choose_country_linear_layout", sheetView, activity);

        // add this line to clear old data from the layout
        gcList.removeAllViews();

        // Each pass inflates a fresh row view and appends it in list order, so a row's child
        // position in gcList equals its index in gcCountryList, which the click listener depends
        // on.
        for (int index = 0; index < gcCountryList.size(); index++) {
            final GiftCardCountrySelectData gcCountryData = gcCountryList.get(index);

            // Use ResourceUtil.inflateLayoutByString instead of LayoutInflater
            final View gcItemView = ResourceUtil.inflateLayoutByString(
                    "rewards_include_country_entry", activity);

            // Use ResourceUtil.getViewByString
            TextView countryTextView = (TextView) ResourceUtil.getViewByString(
                    "rewards_choose_country_text", gcItemView, activity);
            countryTextView.setText(gcCountryData.selectorTextDisp);

            // Use ResourceUtil.getViewByString
            View countryCheckImage = ResourceUtil.getViewByString(
                    "rewards_choose_country_check_img", gcItemView, activity);

            // With index 2 passed and three countries, only the third row shows its check image;
            // the other rows are set GONE, so they take no layout space.
            if (index == gcCountryListIndex) {
                // Use ResourceUtil.getViewByString
                ((TextView) ResourceUtil.getViewByString(
                        "rewards_choose_country_text", gcItemView, activity)).

                        setSelected(true);
                countryCheckImage.setVisibility(View.VISIBLE);

            } else {
                countryCheckImage.setVisibility(View.GONE);
            }

            // Every row gets its own identical listener, and none captures the row's index, so the
            // position is recovered from the clicked view when a tap happens.
            View.OnClickListener onClickItem = createCountryClickListener(gcList, bottomSheetDialog, responseClick,
                    gcCountryList, activity);
            gcItemView.setOnClickListener(onClickItem);

            gcList.addView(gcItemView);
        }
        // Use ResourceUtil.getViewByString
        View programmaticallyPaddingSpace = ResourceUtil.getViewByString(
                "dummy_programmatic_padding_id", sheetView, activity);
        BottomSheetHelper bottomSheetHelpers = new BottomSheetHelper(true, programmaticallyPaddingSpace, activity);

        // Use ResourceUtil.getViewByString
        final NestedScrollView scrollView = (NestedScrollView) ResourceUtil.getViewByString(
                "scroll_view_sheet_id", sheetView, activity);
        scrollView.setNestedScrollingEnabled(true);
        // The onShow callback returns null and makes no scroll call, so this sheet does not scroll
        // toward the initially selected row.
        bottomSheetHelpers.handleBottomSheetLogic(scrollView, bottomSheetDialog, activity, new BottomSheetHelper.IResponseShow() {
            @Override
            public View onShow(FrameLayout frameLayout) {
                return null;
            }
        });


        // show dialog
        BottomSheetDialogUtil.showSheetDialog(bottomSheetDialog, sheetView);
    }

    /**
     * The returned listener expects gcList to hold only rows inflated from the country entry
     * layout, because it looks up the text and check views by name in every child.
     */
    public static View.OnClickListener createCountryClickListener(final LinearLayout gcList,
                                                                  final BottomSheetDialog bottomSheetDialog,
                                                                  final IResponse responseClick,
                                                                  final ArrayList<GiftCardCountrySelectData> gcCountryList,
                                                                  final Context context) {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                {
                    int hapticType = HapticFeedbackConstants.KEYBOARD_TAP;
                    view.performHapticFeedback(hapticType);
                }

                // The loop visits every row on each tap, checking the tapped row and clearing all
                // the others.
                int count = gcList.getChildCount();

                for (int index = 0; index < count; index++) {
                    final View gcItemView = gcList.getChildAt(index);
                    final TextView giftCardButton = (TextView) ResourceUtil.getViewByString(
                            "rewards_choose_country_text", gcItemView, context);
                    final View giftCardImage = ResourceUtil.getViewByString(
                            "rewards_choose_country_check_img", gcItemView, context);

                    // The view passed to onClick is the row the listener was attached to, so
                    // comparing references finds the tapped position.
                    if (gcItemView == view) {
                        giftCardButton.setSelected(true);

                        // The index is stored first, then the sheet is dismissed, and then the
                        // entry is read back through getSelectedIndex for the callback. Tapping
                        // the second row stores 1 and delivers gcCountryList.get(1).
                        setSelectedIndex(index);

                        bottomSheetDialog.dismiss();

                        GiftCardCountrySelectData gcCountryData = gcCountryList.get(getSelectedIndex());
                        responseClick.onClick(gcCountryData);

                        // The check image is shown only after the callback returns, by which point
                        // the sheet has already been dismissed.
                        giftCardImage.setVisibility(View.VISIBLE);

                    } else {
                        giftCardButton.setSelected(false);
                        giftCardImage.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    /**
     * Called once per row tap with the chosen entry; closing the sheet never calls it.
     */
    public interface IResponse {
        void onClick(GiftCardCountrySelectData gcCountryData);
    }
}
