// Stand-in for the in-store scan SDK's Dagger analytics module (the methods its generated
// factories call). The analytics provider only logs events.
package com.nortafen.m2m.internal.di.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.log.Log;

public class AnalyticsModule {

    public Analytics.Reporter yandexMetricaAnalyticsProvider(Context appContext, SharedPreferences localData,
            ConnectivityManager connectivityUtils, Boolean debugUtils) {
        return event -> Log.v("inmarket.Analytics", event);
    }

    public Analytics analytics(Analytics.Reporter reporter, AbTestsManager abTestsManager) {
        return new Analytics(reporter, abTestsManager);
    }

    public AnalyticsManager analyticsManager(Analytics analytics, SharedPreferences localData) {
        return new AnalyticsManager(analytics, localData);
    }
}
