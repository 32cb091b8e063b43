package com.belrolio.sdk;

import android.content.Context;

import com.belrolio.R;
import com.belrolio.ui.other.WebViewActivity;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ToastUtil;

/**
 * Cherries surveys are a web page: the precheck returns the user's survey link, which opens in
 * the in-app web view.
 */
public class CherriesUtil {
    private CherriesUtil() { }

    /**
     * Without a link there is nothing to open, and the "no surveys" notice is shown instead.
     */
    public static void showSurvey(String webLinkUrl, Context context) {
        if (webLinkUrl == null || webLinkUrl.isEmpty()) {
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_empty_surveys_msg, context), context);
            return;
        }
        WebViewActivity.startWebViewActivity(null, webLinkUrl, context);
    }
}
