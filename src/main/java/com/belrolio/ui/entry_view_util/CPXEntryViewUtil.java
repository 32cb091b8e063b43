package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.model.CPXNativeData;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.TextViewUtil;

/**
 * Binds a native CPX survey row (Home, OfferPage and Search). The caller sets the click, which
 * runs the native precheck before the survey opens.
 */
public class CPXEntryViewUtil {
    public static void initCPXViewClient(View entryView, CPXNativeData data, String submitQuery, Context context) {
        initNativeSurveyView(entryView, data.title, data.desc, data.getPointsStr(), data.iconURL, submitQuery, context);
    }

    /** The row of a native survey of any of the three SDKs (CPX, InBrain, TapResearch). */
    static void initNativeSurveyView(View entryView, String titleStr, String desc, String pointsStr, String iconURL,
                                     String submitQuery, Context context) {
        // Title. Search passes its query, which is highlighted in the title; other callers pass
        // null and get the plain title.
        TextView titleView = (TextView) ResourceUtil.getViewByString("offer_item_title", entryView, context);
        Spannable spanTarget = null;
        if (submitQuery != null && titleStr != null) {
            int colorId = ResourceUtil.getColorIdFromString("search_text_highlight", context);
            spanTarget = TextViewUtil.createHighlightedText(colorId, titleStr, submitQuery, context);
        }
        if (spanTarget != null) {
            titleView.setText(spanTarget);
        } else {
            titleView.setText(titleStr);
        }

        TextView descView = (TextView) ResourceUtil.getViewByString("offer_item_subtitle", entryView, context);
        descView.setText(desc);

        TextView pointsView = (TextView) ResourceUtil.getViewByString("offer_item_points_regular", entryView, context);
        pointsView.setText(pointsStr);

        ImageView iconImg = (ImageView) ResourceUtil.getViewByString("offer_item_img", entryView, context);
        // The template may give no icon. Loading failures are ignored so the row still binds.
        try {
            if (iconURL != null) {
                ImageUtil.displayImage1(iconURL, iconImg, 0, context);
            }
        } catch (Exception e) {
        }
    }
}
