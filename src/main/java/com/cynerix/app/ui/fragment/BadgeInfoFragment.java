/*
 * Loads a fixed help article about badges into the default WebView layout each time the view is
 * created, with links kept inside the view.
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

public class BadgeInfoFragment extends Fragment {
	private WebView webView;

	public BadgeInfoFragment() {

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_webview_default, container, false);
		webView = (WebView) rootView.findViewById(R.id.default_wv);
		webView.setWebViewClient(new BadgeInfoWebViewClient(this));
		// The page is reloaded on every onCreateView, and its scroll position is not kept.
		webView.loadUrl("http://help-desk.example/customer/portal/articles/2134885-what-are-achievement-badges-");
		return rootView;
	}

	/**
	 * Keeps the links of the page inside this WebView.
	 */
	private static class BadgeInfoWebViewClient extends ViewUtil.InPageWebViewClient {
		BadgeInfoWebViewClient(BadgeInfoFragment fragment) {
		}
	}
}
