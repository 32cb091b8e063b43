package com.belrolio.sdk;

import android.app.Activity;

import com.belrolio.R;
import com.belrolio.ui.other.WebViewActivity;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ToastUtil;

/**
 * PrimeSurvey surveys are a web page: the precheck returns the user's survey link, which opens in
 * the in-app web view.
 */
public class PrimeSurveyUtil {
    private PrimeSurveyUtil() { }

    /**
     * Without a link there is nothing to open, and the "no surveys" notice is shown instead.
     */
    public static void showSurvey(String webLinkUrl, Activity activity) {
        if (webLinkUrl == null || webLinkUrl.isEmpty()) {
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_empty_surveys_msg, activity), activity);
            return;
        }
        WebViewActivity.startWebViewActivity(null, webLinkUrl, activity);
    }
}
