package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.view.View;

import com.belrolio.model.TapResearchNativeData;

/**
 * Binds a native TapResearch survey row (Home, OfferPage and Search) like the CPX one. The caller sets the
 * click, which runs the native precheck before the survey opens.
 */
public class TapResearchNativeEntryViewUtil {
    public static void initTapResearchViewClient(View entryView, TapResearchNativeData data, String submitQuery, Context context) {
        CPXEntryViewUtil.initNativeSurveyView(entryView, data.title, data.desc, data.getPointsStr(), data.iconURL, submitQuery, context);
    }
}
