package com.belrolio.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ToolTipUtil {
    private ToolTipUtil() { }

    /**
     * Shows the text in a small bubble below the anchor, or above it when there is no room below.
     * A tap anywhere outside closes it. An empty text shows nothing.
     */
    public static void show(Context context, View anchor, String text) {
        if (text == null || text.isEmpty() || anchor == null || anchor.getWindowToken() == null) {
            return;
        }

        int padding = LibUtil.convertDpToPixels(10, context);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding, padding, padding, padding);
        // Long texts wrap instead of running off the screen.
        textView.setMaxWidth(Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.8f));

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6323232);
        background.setCornerRadius(LibUtil.convertDpToPixels(6, context));
        textView.setBackground(background);

        PopupWindow popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(LibUtil.convertDpToPixels(4, context));
        popupWindow.showAsDropDown(anchor);
    }
}
