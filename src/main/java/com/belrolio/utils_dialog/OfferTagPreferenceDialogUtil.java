/*
 * Shows a bottom sheet of selectable chips, one per OfferTagData, and returns the chosen tags when
 * the confirm button is pressed. Selection state lives in static fields shared by every call.
 * selectedTags is seeded from prevTags, chip clicks add or remove entries, and bottomSheetView
 * holds the sticky confirm view so each click can re-check the count against confirmThreshold.
 * showOfferTagPreference replaces selectedTags and clears tagViews at its start, so opening a new
 * sheet resets the shared state. bottomSheetView is assigned only inside the BottomSheetHelper
 * onShow callback, so chip clicks depend on that callback having run.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;
import com.belrolio.R;
import com.belrolio.helper.BottomSheetHelper;
import com.belrolio.model.OfferTagData;
import com.belrolio.util.BottomSheetDialogUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StickyButtonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OfferTagPreferenceDialogUtil {

    /**
     * Sticky confirm view assigned in onShow. The chip click handler reads it to switch between
     * the active and inactive button, so it is null until the first onShow runs.
     */
    public static View bottomSheetView;
    /**
     * Chip views keyed by tagId, rebuilt on every show. If two tags share a tagId, the later chip
     * replaces the earlier one in this map.
     */
    public static HashMap tagViews = new HashMap();
    /**
     * Live selection list, swapped for a new list on each showOfferTagPreference. The same list
     * object is what the confirm callback receives.
     */
    public static ArrayList<OfferTagData> selectedTags = new ArrayList();
    public static View getBottomSheetView() {
        return bottomSheetView;
    }
    public static View setBottomSheetView(View view) {
        return bottomSheetView = view;
    }
    public static ArrayList<OfferTagData> getSelectedTags() { return selectedTags; }
    /**
     * Minimum number of selected tags for the active confirm button. With 3, two selections show
     * the inactive button and three show the active one.
     */
    public static int confirmThreshold = 3;

    /**
     * Thin entry point used by the chip handler and onShow. It only forwards to
     * updateButtonVisibility.
     */
    public static void updateButtonState(int counter, View view, Context ctx) {
        updateButtonVisibility(counter, view, ctx);
    }

    /**
     * Hides the divider and both buttons first, then makes exactly one button visible, so repeated
     * calls never leave both showing. The divider stays hidden in every case, and the sheet
     * background is re-applied on each call.
     */
    public static void updateButtonVisibility(int count, View sheet, Context ctx) {
        View divider = ResourceUtil.getViewByString("horizontal_divider_full_width", sheet, ctx);
        Button bttConfirm = (Button) ResourceUtil.getViewByString("bottom_sheet_button", sheet, ctx);
        Button bttConfirmInactive = (Button) ResourceUtil.getViewByString("bottom_sheet_button_inactive", sheet, ctx);
        sheet.setBackgroundColor(ResourceUtil.getColor2("bottom_sheet_bg", ctx));

        divider.setVisibility(View.GONE);
        bttConfirm.setVisibility(View.GONE);
        bttConfirmInactive.setVisibility(View.GONE);

        // For example, with a threshold of 3 a count of 3 or more shows bttConfirm, and a count of
        // 2 shows bttConfirmInactive.
        if (count >= OfferTagPreferenceDialogUtil.confirmThreshold) {
            // enough tags selected, show active confirm
            bttConfirm.setVisibility(View.VISIBLE);

        } else {
            bttConfirmInactive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the sticky view and applies the initial button state from count. Both buttons get the
     * same localized label, but only the active one gets a click listener here.
     */
    public static View buildConfirmView(final Context ctx, int count, final View.OnClickListener clickListener) {
        final View sheet = StickyButtonUtil.createStickyButton(ctx);
        updateButtonVisibility(count, sheet, ctx);

        Button bttConfirm = (Button) ResourceUtil.getViewByString("bottom_sheet_button", sheet, ctx);
        bttConfirm.setText(LocStringUtil.getLocString(R.string.button_confirm, ctx));
        bttConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                // A null listener is allowed. The tap then only gives haptic feedback.
                if(clickListener != null){
                    clickListener.onClick(view);
                }
            }
        });
        Button bttConfirmInactive = (Button) ResourceUtil.getViewByString("bottom_sheet_button_inactive", sheet, ctx);
        bttConfirmInactive.setText(LocStringUtil.getLocString(R.string.button_confirm, ctx));

        return sheet;
    }

    public static View createConfirmView(Context ctx, int count, View.OnClickListener clickListener){
        return OfferTagPreferenceDialogUtil.buildConfirmView(ctx, count, clickListener);
    }

    /**
     * Returns the toggle handler attached to each chip. The chip's own selected flag decides
     * whether this click adds or removes its tag, and the OfferTagData stored as the view tag
     * identifies which tag.
     */
    public static View.OnClickListener createChipClickListener(final ChipGroup chipGroup, final BottomSheetDialog dialog, final IResponse response, final ArrayList<OfferTagData> tags, final Context ctx) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                OfferTagData tag = (OfferTagData) v.getTag();
                if (v.isSelected()) {
                    // unselect
                    v.setSelected(false);
                    // The tag is removed first by list equality and then again by tagId. This
                    // covers a list entry that is a different object with the same tagId, which
                    // happens when the entry was copied from prevTags. For example, if prevTags
                    // holds object A with id "x" and the chip holds object B with id "x",
                    // remove(B) can miss A, but removeTag then removes A by its id.
                    OfferTagPreferenceDialogUtil.getSelectedTags().remove(tag);
                    removeTag(tag.tagId, OfferTagPreferenceDialogUtil.getSelectedTags());

                } else {
                    v.setSelected(true);
                    OfferTagPreferenceDialogUtil.getSelectedTags().add(tag);
                }

                // Re-evaluates the confirm button with the new count. This needs bottomSheetView
                // to have been set by onShow.
                updateButtonState(OfferTagPreferenceDialogUtil.getSelectedTags().size(), OfferTagPreferenceDialogUtil.getBottomSheetView(), ctx);
            }
        };
    }

    /**
     * Removes at most one entry: the last one whose tagId matches, because indexOfTagId returns
     * the last match. If nothing matches, nothing is removed.
     */
    public static void removeTagById(String tagId, ArrayList<OfferTagData> selectedTags){
        int ind = OfferTagPreferenceDialogUtil.indexOfTagId(tagId, selectedTags);
        if(ind >= 0){
            selectedTags.remove(ind);
        }
    }

    public static void removeTag(String tagId, ArrayList<OfferTagData> selectedTags){
        removeTagById(tagId, selectedTags);
    }

    /**
     * Scans the whole list without stopping early, so it returns the index of the last match, or
     * -1 for no match or an empty list. For ids [a, b, a] and "a" it returns 2. Every entry must
     * have a non-null tagId, or equals is called on null.
     */
    public static int indexOfTagId(String tagId, ArrayList<OfferTagData> tags) {
        int result = -1;
        for (int ind = 0; ind < tags.size(); ind++) {
            OfferTagData data = tags.get(ind);
            if (data.tagId.equals(tagId)) {
                result = ind;
            }
        }
        return result;
    }

    /**
     * Seeds the shared selection from prevTags, builds one chip per tag, wires the close button
     * and the sticky confirm view, then shows the sheet.
     */
    public static void showOfferTagPreference(ArrayList<OfferTagData> prevTags, ArrayList<OfferTagData> tags, final Activity activity, final IResponse response) {
        int id = ResourceUtil.getLayoutIdFromString("profile_dialog_category_preference", activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mainView = inflater.inflate(id, null);

        // A fresh list is used so toggling chips changes this copy and never prevTags. Only the
        // references are copied, not the tag objects.
        OfferTagPreferenceDialogUtil.selectedTags = new ArrayList();
        for(int cou=0;cou<prevTags.size();cou++){
            OfferTagData data = prevTags.get(cou);
            OfferTagPreferenceDialogUtil.selectedTags.add(data);
        }

        final BottomSheetDialog dialog = BottomSheetDialogUtil.createBottomSheetDialog(activity);

        // Cleared before the loop so chips from an earlier sheet do not remain keyed here.
        OfferTagPreferenceDialogUtil.tagViews.clear();
        final ChipGroup chipGroup = (ChipGroup) ResourceUtil.getViewByString("offer_tag_group_id", mainView, activity);
        chipGroup.removeAllViews();
        // load into chipgroup programmatically
        for (int count = 0; count < tags.size(); count++) {
            OfferTagData data = tags.get(count);
            View view = ResourceUtil.inflateLayoutByString("component_chip_category_preference", activity);

            ImageView logo = (ImageView) ResourceUtil.getViewByString("category_icon", view, activity);
            logo.setVisibility(View.GONE);

            TextView mainText = (TextView) ResourceUtil.getViewByString("main_text_id", view, activity);
            mainText.setText(data.tagChoiceDisp);
            // attach item for later retrieval
            view.setTag(data);
            // Each chip gets its own listener instance, but all of them update the same static
            // selection.
            view.setOnClickListener(OfferTagPreferenceDialogUtil.createChipClickListener(chipGroup, dialog, response, tags, activity));

            // Pre-selection is matched by tagId rather than by object identity, so previous tags
            // that are distinct objects still mark their chips.
            if(OfferTagPreferenceDialogUtil.indexOfTagId(data.tagId, OfferTagPreferenceDialogUtil.selectedTags) >= 0){
                // show prev selection
                view.setSelected(true);
            }

            // attach to chip group
            chipGroup.addView(view);
            OfferTagPreferenceDialogUtil.tagViews.put(data.tagId, view);
        }

        // scrollview
        View dummyProgrammaticView = ResourceUtil.getViewByString("dummy_programmatic_padding_id", mainView, activity);
        // The helper later calls onShow to get the sticky confirm view that is pinned to the
        // sheet.
        BottomSheetHelper bottomSheetHelper = new BottomSheetHelper(true, dummyProgrammaticView, activity);
        NestedScrollView scrollContentSheet = (NestedScrollView) ResourceUtil.getViewByString("scroll_view_sheet_id", mainView, activity);
        ImageView close = (ImageView) ResourceUtil.getViewByString("profile_giftcard_preference_close", mainView, activity);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bottomSheetHelper.handleBottomSheetLogic(scrollContentSheet, dialog, activity, new BottomSheetHelper.IResponseShow() {
            @Override
            public View onShow(FrameLayout bottomSheet) {
                // The count comes from the seeded selection, so a user who already has enough
                // previous tags sees the active button straight away.
                int count = OfferTagPreferenceDialogUtil.getSelectedTags().size();
                View sheetView = createConfirmView(activity, count, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sheet is dismissed before the caller is notified. The caller
                        // receives the live static list, which the next showOfferTagPreference
                        // replaces rather than clears.
                        dialog.dismiss();
                        // pass the selection back to the caller
                        response.onClick(OfferTagPreferenceDialogUtil.getSelectedTags());
                    }
                });
                // later update
                OfferTagPreferenceDialogUtil.setBottomSheetView(sheetView);
                // Stores the view so chip clicks can find it, then reapplies the button state
                // against the stored view.
                OfferTagPreferenceDialogUtil.updateButtonState(OfferTagPreferenceDialogUtil.getSelectedTags().size(), OfferTagPreferenceDialogUtil.getBottomSheetView(), activity);

                return sheetView;
            }
        });

        BottomSheetDialogUtil.showSheetDialog(dialog, mainView);
    }

    /**
     * Invoked only from the active confirm button. Closing the sheet with the close icon does not
     * call it.
     */
    public interface IResponse {
        /**
         * on click event
         *
         * @param selectedTags
         */
        void onClick(ArrayList<OfferTagData> selectedTags);
    }
}
