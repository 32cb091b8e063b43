// Stand-in for the in-store scan SDK's analytics: the SDK's own usage analytics are not rebuilt;
// events go to its reporter, which only logs them.
package com.nortafen.m2m.internal.analytics;

import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;

public class Analytics {

    public interface Reporter {
        void reportEvent(String event);
    }

    public final Reporter reporter;
    public final AbTestsManager abTestsManager;

    public Analytics(Reporter reporter, AbTestsManager abTestsManager) {
        this.reporter = reporter;
        this.abTestsManager = abTestsManager;
    }

    public void reportEvent(String event) {
        reporter.reportEvent(event);
    }
}
