/*
 * Shows the terms page in a WebView whose address comes from string resources, with a client
 * derived from ViewUtil.InPageWebViewClient attached before the load. It also intercepts the home
 * item of the options menu.
 */
package com.cynerix.app.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynerix.app.R;
import com.cynerix.app.util.ViewUtil;

public class TermsFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_default, container , false);
        webView = (WebView) view.findViewById(R.id.default_wv);

        webView.setWebViewClient(new TermsWebViewClient(this));
        // Loaded after the client is set, so links on the page go through that client from the
        // start.
        webView.loadUrl(getString(R.string.info_terms_url));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home (up) item is consumed by returning true, with no action taken here; any
            // other item falls through to the Fragment default.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps the links of the page inside this WebView.
     */
    private static class TermsWebViewClient extends ViewUtil.InPageWebViewClient {
        TermsWebViewClient(TermsFragment fragment) {
        }
    }
}
