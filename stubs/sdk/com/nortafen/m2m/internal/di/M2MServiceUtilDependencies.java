// Stand-in for the in-store scan SDK: the objects the service helpers get from the Dagger component.
package com.nortafen.m2m.internal.di;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import javax.inject.Inject;

public class M2MServiceUtilDependencies {
    @Inject
    AnalyticsManager analyticsManager;
}
