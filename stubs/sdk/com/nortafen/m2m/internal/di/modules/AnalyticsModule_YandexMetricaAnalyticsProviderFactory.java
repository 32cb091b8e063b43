// Stand-in for the in-store scan SDK: the Dagger factory of
// AnalyticsModule.yandexMetricaAnalyticsProvider(), written in the form dagger-compiler generates
// it.
package com.nortafen.m2m.internal.di.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.nortafen.m2m.internal.analytics.Analytics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class AnalyticsModule_YandexMetricaAnalyticsProviderFactory implements Factory<Analytics.Reporter> {
  public final AnalyticsModule module;

  public final Provider<Context> appContextProvider;

  public final Provider<SharedPreferences> localDataProvider;

  public final Provider<ConnectivityManager> connectivityUtilsProvider;

  public final Provider<Boolean> debugUtilsProvider;

  public AnalyticsModule_YandexMetricaAnalyticsProviderFactory(AnalyticsModule module,
      Provider<Context> appContextProvider,
      Provider<SharedPreferences> localDataProvider,
      Provider<ConnectivityManager> connectivityUtilsProvider,
      Provider<Boolean> debugUtilsProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
    this.localDataProvider = localDataProvider;
    this.connectivityUtilsProvider = connectivityUtilsProvider;
    this.debugUtilsProvider = debugUtilsProvider;
  }

  @Override
  public Analytics.Reporter get() {
    return yandexMetricaAnalyticsProvider(module,
        appContextProvider.get(),
        localDataProvider.get(),
        connectivityUtilsProvider.get(),
        debugUtilsProvider.get());
  }

  public static AnalyticsModule_YandexMetricaAnalyticsProviderFactory create(AnalyticsModule module,
      Provider<Context> appContextProvider,
      Provider<SharedPreferences> localDataProvider,
      Provider<ConnectivityManager> connectivityUtilsProvider,
      Provider<Boolean> debugUtilsProvider) {
    return new AnalyticsModule_YandexMetricaAnalyticsProviderFactory(module,
        appContextProvider,
        localDataProvider,
        connectivityUtilsProvider,
        debugUtilsProvider);
  }

  public static Analytics.Reporter yandexMetricaAnalyticsProvider(AnalyticsModule instance,
      Context appContext,
      SharedPreferences localData,
      ConnectivityManager connectivityUtils,
      Boolean debugUtils) {
    return Preconditions.checkNotNullFromProvides(
        instance.yandexMetricaAnalyticsProvider(appContext,
        localData,
        connectivityUtils,
        debugUtils));
  }
}
