// Stand-in for the in-store scan SDK: the Dagger factory of AnalyticsModule.analytics(), written in
// the form dagger-compiler generates it.
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class AnalyticsModule_AnalyticsFactory implements Factory<Analytics> {
  public final AnalyticsModule module;

  public final Provider<Analytics.Reporter> reporterProvider;

  public final Provider<AbTestsManager> abTestsManagerProvider;

  public AnalyticsModule_AnalyticsFactory(AnalyticsModule module,
      Provider<Analytics.Reporter> reporterProvider,
      Provider<AbTestsManager> abTestsManagerProvider) {
    this.module = module;
    this.reporterProvider = reporterProvider;
    this.abTestsManagerProvider = abTestsManagerProvider;
  }

  @Override
  public Analytics get() {
    return analytics(module, reporterProvider.get(), abTestsManagerProvider.get());
  }

  public static AnalyticsModule_AnalyticsFactory create(AnalyticsModule module,
      Provider<Analytics.Reporter> reporterProvider,
      Provider<AbTestsManager> abTestsManagerProvider) {
    return new AnalyticsModule_AnalyticsFactory(module, reporterProvider, abTestsManagerProvider);
  }

  public static Analytics analytics(AnalyticsModule instance,
      Analytics.Reporter reporter,
      AbTestsManager abTestsManager) {
    return Preconditions.checkNotNullFromProvides(instance.analytics(reporter, abTestsManager));
  }
}
