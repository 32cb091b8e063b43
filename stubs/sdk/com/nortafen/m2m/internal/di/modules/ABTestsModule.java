// Stand-in for the in-store scan SDK's Dagger A/B tests module (the methods its generated
// factories call).
package com.nortafen.m2m.internal.di.modules;

import android.content.SharedPreferences;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;

public class ABTestsModule {

    public AbTestsManager abTestsManager(SharedPreferences localData) {
        return new AbTestsManager(localData);
    }

    public AbTestsConfigManager abTestsConfigManager(AbTestsManager abTestsManager) {
        return new AbTestsConfigManager(abTestsManager);
    }

    public LocationNotifyNetTask abTestLocationNotifyNetTask(AbTestsManager abTestsManager,
            AbTestsConfigManager abTestsConfigManager, Analytics analytics) {
        return new LocationNotifyNetTask();
    }
}
