// Stand-in for the in-store scan SDK's interstitial web view listener: callbacks that do nothing,
// for listeners that override them.
package com.nortafen.m2m.internal.webview;

import com.nortafen.m2m.internal.data.M2MError;

public class GenericM2MWebViewClientListener {
    public void loadFinished(M2MWebView webView) {}
    public void onError(M2MError error, M2MWebView webView) {}
    public void preloadCompleted(M2MWebView webView) {}
    public void removeM2MWebViewActivity(M2MWebView webView) {}
}
