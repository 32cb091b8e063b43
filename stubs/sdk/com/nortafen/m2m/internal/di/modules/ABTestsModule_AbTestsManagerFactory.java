// Stand-in for the in-store scan SDK: the Dagger factory of ABTestsModule.abTestsManager(), written
// in the form dagger-compiler generates it.
package com.nortafen.m2m.internal.di.modules;

import android.content.SharedPreferences;

import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ABTestsModule_AbTestsManagerFactory implements Factory<AbTestsManager> {
  public final ABTestsModule module;

  public final Provider<SharedPreferences> localDataProvider;

  public ABTestsModule_AbTestsManagerFactory(ABTestsModule module,
      Provider<SharedPreferences> localDataProvider) {
    this.module = module;
    this.localDataProvider = localDataProvider;
  }

  @Override
  public AbTestsManager get() {
    return abTestsManager(module, localDataProvider.get());
  }

  public static ABTestsModule_AbTestsManagerFactory create(ABTestsModule module,
      Provider<SharedPreferences> localDataProvider) {
    return new ABTestsModule_AbTestsManagerFactory(module, localDataProvider);
  }

  public static AbTestsManager abTestsManager(ABTestsModule instance, SharedPreferences localData) {
    return Preconditions.checkNotNullFromProvides(instance.abTestsManager(localData));
  }
}
