// Stand-in for the in-store scan SDK: the Dagger factory of ABTestsModule.abTestsConfigManager(),
// written in the form dagger-compiler generates it.
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ABTestsModule_AbTestsConfigManagerFactory implements Factory<AbTestsConfigManager> {
  public final ABTestsModule module;

  public final Provider<AbTestsManager> abTestsManagerProvider;

  public ABTestsModule_AbTestsConfigManagerFactory(ABTestsModule module,
      Provider<AbTestsManager> abTestsManagerProvider) {
    this.module = module;
    this.abTestsManagerProvider = abTestsManagerProvider;
  }

  @Override
  public AbTestsConfigManager get() {
    return abTestsConfigManager(module, abTestsManagerProvider.get());
  }

  public static ABTestsModule_AbTestsConfigManagerFactory create(ABTestsModule module,
      Provider<AbTestsManager> abTestsManagerProvider) {
    return new ABTestsModule_AbTestsConfigManagerFactory(module, abTestsManagerProvider);
  }

  public static AbTestsConfigManager abTestsConfigManager(ABTestsModule instance,
      AbTestsManager abTestsManager) {
    return Preconditions.checkNotNullFromProvides(instance.abTestsConfigManager(abTestsManager));
  }
}
