// Stand-in for the in-store scan SDK: the objects the beacon monitor gets from the Dagger component.
package com.nortafen.m2m.internal.di;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;

import javax.inject.Inject;

public class M2MBeaconMonitorDependencies {
    @Inject
    AnalyticsManager analyticsManager;

    @Inject
    AbTestsConfigManager abTestsConfigManager;
}
