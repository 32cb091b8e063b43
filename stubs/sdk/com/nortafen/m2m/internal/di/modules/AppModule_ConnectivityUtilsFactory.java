// Stand-in for the in-store scan SDK: the Dagger factory of AppModule.connectivityUtils(), written
// in the form dagger-compiler generates it.
package com.nortafen.m2m.internal.di.modules;

import android.net.ConnectivityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class AppModule_ConnectivityUtilsFactory implements Factory<ConnectivityManager> {
  public final AppModule module;

  public AppModule_ConnectivityUtilsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ConnectivityManager get() {
    return connectivityUtils(module);
  }

  public static AppModule_ConnectivityUtilsFactory create(AppModule module) {
    return new AppModule_ConnectivityUtilsFactory(module);
  }

  public static ConnectivityManager connectivityUtils(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.connectivityUtils());
  }
}
