// Stand-in for the in-store scan SDK's A/B test config (see AbTestsManager).
package com.nortafen.m2m.internal.analytics.abTests;

public class AbTestsConfigManager {
    public final AbTestsManager abTestsManager;

    public AbTestsConfigManager(AbTestsManager abTestsManager) {
        this.abTestsManager = abTestsManager;
    }
}
