package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.view.View;

import com.belrolio.model.InBrainNativeData;

/**
 * Binds a native InBrain survey row (Home, OfferPage and Search) like the CPX one. The caller sets the
 * click, which runs the native precheck before the survey opens.
 */
public class InBrainNativeEntryViewUtil {
    public static void initInBrainView(View entryView, InBrainNativeData data, String submitQuery, Context context) {
        CPXEntryViewUtil.initNativeSurveyView(entryView, data.mTitle, data.mDesc, data.getPointsStr(), data.mIconURL, submitQuery, context);
    }
}
