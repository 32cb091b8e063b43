// Stand-in for the in-store scan SDK: the Dagger factory of AppModule.appContext(), written in the
// form dagger-compiler generates it.
package com.nortafen.m2m.internal.di.modules;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class AppModule_AppContextFactory implements Factory<Context> {
  public final AppModule module;

  public AppModule_AppContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return appContext(module);
  }

  public static AppModule_AppContextFactory create(AppModule module) {
    return new AppModule_AppContextFactory(module);
  }

  public static Context appContext(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.appContext());
  }
}
