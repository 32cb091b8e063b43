package com.belrolio.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.belrolio.R;

/**
 * Builds the bar that sticks to the bottom of an offer or settings sheet. The sheet helper gives
 * it its layout parameters when it adds the bar.
 */
public class StickyButtonUtil {
    private StickyButtonUtil() { }

    /**
     * From top to bottom: a full-width divider ("horizontal_divider_full_width"), the active
     * button ("bottom_sheet_button") and the inactive one ("bottom_sheet_button_inactive"). Both
     * buttons start hidden, so each caller shows the one it needs and sets its text and listener.
     * The active button reads "Continue" until the caller sets another text.
     */
    public static View createStickyButton(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(ResourceUtil.getColor2("bottom_sheet_button_bg", context));

        View divider = new View(context);
        divider.setId(ResourceUtil.getViewIdFromString("horizontal_divider_full_width", context));
        divider.setBackgroundColor(ResourceUtil.getColor2("card_cta_bg_inactive_stroke", context));
        container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LibUtil.convertDpToPixels(1, context)));

        Button button = createButton("bottom_sheet_button", "card_cta_bg_active_filled",
                "card_cta_active_filled_text", context);
        button.setText(LocStringUtil.getLocString(R.string.button_continue, context));
        container.addView(button, createButtonParams(context));

        Button inactiveButton = createButton("bottom_sheet_button_inactive", "card_cta_bg_inactive",
                "card_cta_inactive_text", context);
        // The inactive button only shows that the action is not yet possible.
        inactiveButton.setClickable(false);
        container.addView(inactiveButton, createButtonParams(context));

        return container;
    }

    private static Button createButton(String idName, String bgColorName, String textColorName, Context context) {
        Button button = new AppCompatButton(context);
        button.setId(ResourceUtil.getViewIdFromString(idName, context));
        button.setAllCaps(false);
        button.setTextColor(ResourceUtil.getColor2(textColorName, context));
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(ResourceUtil.getColor2(bgColorName, context)));
        button.setVisibility(View.GONE);
        return button;
    }

    private static LinearLayout.LayoutParams createButtonParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = LibUtil.convertDpToPixels(16, context);
        int marginVertical = LibUtil.convertDpToPixels(8, context);
        params.setMargins(margin, marginVertical, margin, marginVertical);
        return params;
    }
}
