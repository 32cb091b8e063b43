// Stand-in for the in-store scan SDK: the Dagger factory of AnalyticsModule.analyticsManager(),
// written in the form dagger-compiler generates it.
package com.nortafen.m2m.internal.di.modules;

import android.content.SharedPreferences;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class AnalyticsModule_AnalyticsManagerFactory implements Factory<AnalyticsManager> {
  public final AnalyticsModule module;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<SharedPreferences> localDataProvider;

  public AnalyticsModule_AnalyticsManagerFactory(AnalyticsModule module,
      Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> localDataProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
    this.localDataProvider = localDataProvider;
  }

  @Override
  public AnalyticsManager get() {
    return analyticsManager(module, analyticsProvider.get(), localDataProvider.get());
  }

  public static AnalyticsModule_AnalyticsManagerFactory create(AnalyticsModule module,
      Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> localDataProvider) {
    return new AnalyticsModule_AnalyticsManagerFactory(module,
        analyticsProvider,
        localDataProvider);
  }

  public static AnalyticsManager analyticsManager(AnalyticsModule instance,
      Analytics analytics,
      SharedPreferences localData) {
    return Preconditions.checkNotNullFromProvides(instance.analyticsManager(analytics, localData));
  }
}
