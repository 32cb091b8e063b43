// Stand-in for the in-store scan SDK's analytics manager: fires the given classes' events into
// Analytics.
package com.nortafen.m2m.internal.analytics;

import android.content.SharedPreferences;

public class AnalyticsManager {
    public final Analytics analytics;
    public final SharedPreferences localData;

    public AnalyticsManager(Analytics analytics, SharedPreferences localData) {
        this.analytics = analytics;
        this.localData = localData;
    }

    public void fireEvent(String event) {
        analytics.reportEvent(event);
    }
}
