/*
 * Builds and shows a bottom-sheet menu of tappable entries, each with an icon and text, and
 * reports the tapped entry to a caller-supplied callback. showMenuDialog inflates the sheet, fills
 * its list container with one inflated row per MenuChoiceData, wires each row through
 * createEntryClickListener, configures scrolling and peek height, and only then shows the dialog.
 * The three showMenu presets build fixed choice lists from localized strings and delegate to
 * showMenuDialog. Tapping a row dismisses the sheet before invoking the callback, while the close
 * button only dismisses.
 */
package com.belrolio.utils_dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.R;
import com.belrolio.helper.BottomSheetHelper;
import com.belrolio.util.BottomSheetDialogUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

public class LongPressMenuDialogUtil {

    /**
     * Called at most once per dialog, only when a row is tapped, never when the sheet is closed by
     * its close button.
     */
    public interface IResponse {
        void onClick(MenuChoiceData menuChoice);
    }

    /**
     * entryId is not read here; it travels unchanged to IResponse.onClick so the caller can tell
     * which row was chosen.
     */
    public static class MenuChoiceData {
        public final String entryId;
        public final String iconName;
        public final String textDisp;

        public MenuChoiceData(String entryId, String iconName, String textDisp) {
            this.entryId = entryId;
            this.iconName = iconName;
            this.textDisp = textDisp;
        }
    }

    /**
     * An empty list still shows the sheet, just with no rows; peekPortion is passed straight to
     * BottomSheetHelper.setPeekHeightPortion.
     */
    public static void showMenuDialog(ArrayList<MenuChoiceData> menuChoices, Context context, float peekPortion,
                                   final IResponse response) {
        int layoutId = ResourceUtil.getLayoutIdFromString("misc_bottomsheet_menu", context);
        View mainParentView = LayoutInflater.from(context).inflate(layoutId, null);
        BottomSheetDialog bottomSheetDialog = BottomSheetDialogUtil.createBottomSheetDialog(context);

        // Closing this way skips the response callback entirely.
        View closeButton = ResourceUtil.getViewByString("rewards_choose_country_page_close", mainParentView, context);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        LinearLayout linearLayout = (LinearLayout) ResourceUtil.getViewByString("rewards_choose_country_linear_layout", mainParentView, context);
        // Clears whatever the inflated layout placed in the container, so only the supplied
        // choices appear, in list order.
        linearLayout.removeAllViews();
        for (int i = 0; i < menuChoices.size() ; i++) {
            MenuChoiceData mcd = menuChoices.get(i);
            // A fresh row view is inflated per entry because one view can have only a single
            // parent.
            View menuEntryElemView = ResourceUtil.inflateLayoutByString("misc_include_menu_entry", context);
            TextView menuEntryTextView = (TextView)ResourceUtil.getViewByString("menu_text", menuEntryElemView, context);
            menuEntryTextView.setText(mcd.textDisp);
            ImageView imageView = (ImageView)ResourceUtil.getViewByString("menu_icon", menuEntryElemView, context);
            // iconName is a drawable resource name, resolved to its id at show time.
            imageView.setImageResource(ResourceUtil.getDrawableIdFromString(mcd.iconName, context));
            // The listener closes over this row's MenuChoiceData, so each row reports its own
            // entry.
            View.OnClickListener menuEntryListener = createEntryClickListener(linearLayout, mcd, bottomSheetDialog, response);
            menuEntryElemView.setOnClickListener(menuEntryListener);
            linearLayout.addView(menuEntryElemView);
        }

        View dummy = ResourceUtil.getViewByString("dummy_programmatic_padding_id", mainParentView, context);
        // The helper is given the padding view from the sheet layout, then the requested peek
        // fraction before the scroll logic is attached.
        BottomSheetHelper bottomSheetHelper = new BottomSheetHelper(false, dummy, context);
        bottomSheetHelper.setPeekHeightPortion(peekPortion, context);
        NestedScrollView scrollView = (NestedScrollView)ResourceUtil.getViewByString("scroll_view_sheet_id", mainParentView, context);
        // Lets the scroll view cooperate with the bottom sheet's drag behaviour.
        scrollView.setNestedScrollingEnabled(true);
        bottomSheetHelper.handleBottomSheetLogic(scrollView, bottomSheetDialog, context,
            new BottomSheetHelper.IResponseShow() {
                @Override
                public View onShow(FrameLayout frameLayout) {
                    return null;
                }
            }
        );

        // Shown last, after every row and listener is in place.
        BottomSheetDialogUtil.showSheetDialog(bottomSheetDialog, mainParentView);
    }

    /**
     * The listener reports only when the clicked view is currently a child of linearLayout; a row
     * detached from the container does nothing.
     */
    public static View.OnClickListener createEntryClickListener(LinearLayout linearLayout, MenuChoiceData menuChoiceData, BottomSheetDialog bottomSheetDialog,
                                                              final IResponse response) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                int children = linearLayout.getChildCount();
                for (int j = 0; j < children ; j++) {
                    View entry = linearLayout.getChildAt(j);
                    if (entry == btn) {
                        // Dismissal happens before the callback, so the caller's handler runs with
                        // the sheet already closing.
                        bottomSheetDialog.dismiss();
                        response.onClick(menuChoiceData);
                    }
                }
            }
        };
    }

    /**
     * Single Archive entry with a 0.25 peek fraction.
     */
    public static void showMenuArchive(Context context, final IResponse response) {
        ArrayList<MenuChoiceData> menuChoices = new ArrayList<>();
        menuChoices.add(new MenuChoiceData("card_archive_id", "navicon_archive",
            LocStringUtil.getLocString(R.string.rewards_archive, context)));
        showMenuDialog(menuChoices, context, 0.25f, response);
    }

    /**
     * Share and remove entries, peek fraction 0.25.
     */
    public static void showMenuOffer(Context context, final IResponse response) {
        ArrayList<MenuChoiceData> menuChoices = new ArrayList<>();
        menuChoices.add(new MenuChoiceData("shared_id", "icon_menu_dropdown_share",
            LocStringUtil.getLocString(R.string.offer_menu_share, context)));
        menuChoices.add(new MenuChoiceData("remove_offer_id", "icon_menu_dropdown_offer_delete",
            LocStringUtil.getLocString(R.string.offer_menu_remove_offer, context)));
        showMenuDialog(menuChoices, context, 0.25f, response);
    }

    /**
     * Three entries, so a larger 0.35 peek fraction is requested; "shared_id" matches
     * showMenuOffer, letting one handler serve both menus.
     */
    public static void showMenuInProgOffer(Context context, final IResponse response) {
        ArrayList<MenuChoiceData> menuChoices = new ArrayList<>();
        menuChoices.add(new MenuChoiceData("missing_rewards_id", "icon_menu_dropdown_missing_rewards",
            LocStringUtil.getLocString(R.string.offer_menu_missing_rewards, context)));
        menuChoices.add(new MenuChoiceData("shared_id", "icon_menu_dropdown_share",
            LocStringUtil.getLocString(R.string.offer_menu_share, context)));
        menuChoices.add(new MenuChoiceData("remove_inprog_offer_id", "icon_menu_dropdown_offer_delete",
            LocStringUtil.getLocString(R.string.offer_menu_remove_offer, context)));
        showMenuDialog(menuChoices, context, 0.35f, response);
    }
}
