// Stand-in for the in-store scan SDK: the Dagger factory of AppModule.localData(), written in the
// form dagger-compiler generates it.
package com.nortafen.m2m.internal.di.modules;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class AppModule_LocalDataFactory implements Factory<SharedPreferences> {
  public final AppModule module;

  public AppModule_LocalDataFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return localData(module);
  }

  public static AppModule_LocalDataFactory create(AppModule module) {
    return new AppModule_LocalDataFactory(module);
  }

  public static SharedPreferences localData(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.localData());
  }
}
