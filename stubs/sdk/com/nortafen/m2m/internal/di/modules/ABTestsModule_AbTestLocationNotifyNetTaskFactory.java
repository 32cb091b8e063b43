// Stand-in for the in-store scan SDK: the Dagger factory of
// ABTestsModule.abTestLocationNotifyNetTask(), written in the form dagger-compiler generates it.
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ABTestsModule_AbTestLocationNotifyNetTaskFactory implements Factory<LocationNotifyNetTask> {
  public final ABTestsModule module;

  public final Provider<AbTestsManager> abTestsManagerProvider;

  public final Provider<AbTestsConfigManager> abTestsConfigManagerProvider;

  public final Provider<Analytics> analyticsProvider;

  public ABTestsModule_AbTestLocationNotifyNetTaskFactory(ABTestsModule module,
      Provider<AbTestsManager> abTestsManagerProvider,
      Provider<AbTestsConfigManager> abTestsConfigManagerProvider,
      Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.abTestsManagerProvider = abTestsManagerProvider;
    this.abTestsConfigManagerProvider = abTestsConfigManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public LocationNotifyNetTask get() {
    return abTestLocationNotifyNetTask(module,
        abTestsManagerProvider.get(),
        abTestsConfigManagerProvider.get(),
        analyticsProvider.get());
  }

  public static ABTestsModule_AbTestLocationNotifyNetTaskFactory create(ABTestsModule module,
      Provider<AbTestsManager> abTestsManagerProvider,
      Provider<AbTestsConfigManager> abTestsConfigManagerProvider,
      Provider<Analytics> analyticsProvider) {
    return new ABTestsModule_AbTestLocationNotifyNetTaskFactory(module,
        abTestsManagerProvider,
        abTestsConfigManagerProvider,
        analyticsProvider);
  }

  public static LocationNotifyNetTask abTestLocationNotifyNetTask(ABTestsModule instance,
      AbTestsManager abTestsManager,
      AbTestsConfigManager abTestsConfigManager,
      Analytics analytics) {
    return Preconditions.checkNotNullFromProvides(
        instance.abTestLocationNotifyNetTask(abTestsManager,
        abTestsConfigManager,
        analytics));
  }
}
