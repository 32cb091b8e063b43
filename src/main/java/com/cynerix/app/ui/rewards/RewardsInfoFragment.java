/*
 * Displays a fixed support web page about rewards in a WebView, shown by RewardsContainerActivity
 * for its REWARDS_INFO page.
 */
package com.cynerix.app.ui.rewards;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynerix.app.R;
import com.cynerix.app.util.ViewUtil;

public class RewardsInfoFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_default, container, false);

        webView = (WebView) view.findViewById(R.id.default_wv);
        // The client is set before loadUrl so the first page and its links go through it.
        webView.setWebViewClient(new InfoWebViewClient(this));
        webView.loadUrl("http://support.example/customer/portal/articles/2206760-common-rewards-questions");

        return view;
    }

    /**
     * Keeps the links of the page inside this WebView.
     */
    private static class InfoWebViewClient extends ViewUtil.InPageWebViewClient {
        /**
         * The fragment argument is not kept.
         */
        InfoWebViewClient(RewardsInfoFragment fragment) {
        }
    }
}
