// Stand-in for the in-store scan SDK's interstitial web view. Interstitial ads are not rebuilt:
// preparing one reports "not available" to the listener through onError.
package com.nortafen.m2m.internal.webview;

import android.content.Context;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.M2MError;

import javax.inject.Inject;

public class M2MWebView {
    public enum WebViewState { NOT_AVAILABLE }

    public static M2MWebView instance;

    @Inject
    AnalyticsManager analyticsManager;

    public final M2MWebViewClient webViewClient = new M2MWebViewClient();

    public static synchronized M2MWebView instance(Context context) {
        if (instance == null) {
            instance = new M2MWebView();
        }
        return instance;
    }

    public static WebViewState getState() {
        return WebViewState.NOT_AVAILABLE;
    }

    public M2MWebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void resetIfNeeded(Runnable onReset) {
        onReset.run();
    }

    public void prepare(GenericM2MWebViewClientListener listener) {
        webViewClient.addListener(listener);
        listener.onError(new M2MError(-7001, "Interstitial not available"), this);
    }

    public void preload() {
    }
}
