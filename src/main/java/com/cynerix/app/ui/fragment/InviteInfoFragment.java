/*
 * Shows a help article about invite rewards inside a WebView: onCreateView inflates the shared
 * WebView layout, attaches a client derived from ViewUtil.InPageWebViewClient and loads a fixed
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

public class InviteInfoFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_default, container , false);
        webView = (WebView) view.findViewById(R.id.default_wv);

        // The client is attached before loadUrl, so it already governs the first load and every
        // link followed from that page.
        webView.setWebViewClient(new InviteInfoWebViewClient(this));
        webView.loadUrl("http://helpdesk.example/customer/portal/articles/2107712-how-to-earn-invite-rewards");

        return view;
    }

    /**
     * Keeps the links of the page inside this WebView.
     */
    private static class InviteInfoWebViewClient extends ViewUtil.InPageWebViewClient {
        InviteInfoWebViewClient(InviteInfoFragment fragment) {
        }
    }
}
