// Stand-in for the in-store scan SDK's interstitial web view client: holds the listeners of the
// stand-in M2MWebView.
package com.nortafen.m2m.internal.webview;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

public class M2MWebViewClient {
    @Inject
    AnalyticsManager analyticsManager;

    public final List<GenericM2MWebViewClientListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(GenericM2MWebViewClientListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GenericM2MWebViewClientListener listener) {
        listeners.remove(listener);
    }
}
