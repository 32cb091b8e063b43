// Stand-in for the in-store scan SDK: the Dagger factory of AppModule.debugUtils(), written in the
// form dagger-compiler generates it.
package com.nortafen.m2m.internal.di.modules;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class AppModule_DebugUtilsFactory implements Factory<Boolean> {
  public final AppModule module;

  public AppModule_DebugUtilsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    return debugUtils(module);
  }

  public static AppModule_DebugUtilsFactory create(AppModule module) {
    return new AppModule_DebugUtilsFactory(module);
  }

  public static Boolean debugUtils(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.debugUtils());
  }
}
