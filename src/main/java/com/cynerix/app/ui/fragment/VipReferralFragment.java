/*
 * Shows a fixed support web page inside the app: onCreateView inflates the default WebView layout,
 * installs ReferralWebViewClient and loads the page into the WebView. The client subclasses
 * ViewUtil.InPageWebViewClient without adding behaviour, so link handling comes entirely from that
 * base class.
 */
package com.cynerix.app.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynerix.app.R;
import com.cynerix.app.util.ViewUtil;

public class VipReferralFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*
         * Inflate layout and configure.
         */
        View myFragmentView = inflater.inflate(R.layout.fragment_webview_default, container, false);

        webView = (WebView) myFragmentView.findViewById(R.id.default_wv);
        webView.setWebViewClient(new ReferralWebViewClient(this));
        // The page is loaded again on each view creation; its address is fixed in code.
        webView.loadUrl("http://support.example/customer/portal/articles/2294312-vip-referral-bonus");

        return myFragmentView;
    }

    /**
     * Keeps the links of the page inside this WebView.
     */
    private static class ReferralWebViewClient extends ViewUtil.InPageWebViewClient {
        ReferralWebViewClient(VipReferralFragment fragment) {
        }
    }
}
