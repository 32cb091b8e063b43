/*
 * Shows the privacy policy in a WebView: onCreateView inflates the shared WebView layout, attaches
 * a client derived from ViewUtil.InPageWebViewClient and loads an address read from string
 * resources.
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

public class PrivacyFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_default, container , false);
        webView = (WebView) view.findViewById(R.id.default_wv);

        webView.setWebViewClient(new PrivacyWebViewClient(this));

        // The address comes from R.string.info_privacy_url, so it follows the usual resource
        // selection and can be changed without touching this code.
        webView.loadUrl(getString(R.string.info_privacy_url));

        return view;
    }

    /**
     * Keeps the links of the page inside this WebView.
     */
    private static class PrivacyWebViewClient extends ViewUtil.InPageWebViewClient {
        PrivacyWebViewClient(PrivacyFragment fragment) {
        }
    }
}
