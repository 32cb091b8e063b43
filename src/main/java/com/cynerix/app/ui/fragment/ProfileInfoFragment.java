/*
 * Shows a help article about achievement badges in a WebView: onCreateView inflates the shared
 * WebView layout, attaches a client derived from ViewUtil.InPageWebViewClient, then loads a fixed
 * address.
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

public class ProfileInfoFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_default, container , false);
        webView = (WebView) view.findViewById(R.id.default_wv);

        // Attaching the client before loadUrl means it already handles the first load and every
        // link followed from it.
        webView.setWebViewClient(new ProfileInfoWebViewClient(this));
        webView.loadUrl("http://helpdesk.example/customer/portal/articles/2134885-what-are-achievement-badges-");

        return view;
    }

    /**
     * Keeps the links of the page inside this WebView.
     */
    private static class ProfileInfoWebViewClient extends ViewUtil.InPageWebViewClient {
        ProfileInfoWebViewClient(ProfileInfoFragment fragment) {
        }
    }
}
