/*
 * Shows a fixed help-desk web page about featured offers in a WebView. A client derived from
 * ViewUtil.InPageWebViewClient keeps link navigation inside the same view.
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

public class FeaturedInfoFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview_default, container, false);
        webView = (WebView)root.findViewById(R.id.default_wv);
        // Registered before loadUrl, so navigation from the first page already passes through this
        // client.
        webView.setWebViewClient(new FeaturedWebViewClient(this));
        webView.loadUrl("http://helpdesk.example/customer/portal/articles/2245424-what-are-featured-offers-");

        return root;
    }

    /**
     * Keeps the links of the page inside this WebView.
     */
    private static class FeaturedWebViewClient extends ViewUtil.InPageWebViewClient {
        FeaturedWebViewClient(FeaturedInfoFragment fragment) {
        }
    }
}
