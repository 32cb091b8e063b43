// Stand-in for the in-store scan SDK's A/B tests: no test is ever assigned.
package com.nortafen.m2m.internal.analytics.abTests;

import android.content.SharedPreferences;

public class AbTestsManager {
    public final SharedPreferences localData;

    public AbTestsManager(SharedPreferences localData) {
        this.localData = localData;
    }
}
