/*
 * Sets the analyticsManager field of an M2MServiceUtilDependencies object in one of two ways.
 * injectMembers resolves the stored provider once per call; the static setter is called by
 * DaggerAppComponent with a value it has already resolved.
 */
package com.nortafen.m2m.internal.di;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class M2MServiceUtilDependencies_MembersInjector implements MembersInjector<M2MServiceUtilDependencies> {
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public M2MServiceUtilDependencies_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<M2MServiceUtilDependencies> create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new M2MServiceUtilDependencies_MembersInjector(analyticsManagerProvider);
  }

  @Override
  public void injectMembers(M2MServiceUtilDependencies instance) {
    // A fresh get() on every call means repeated injection reassigns the field, and the provided
    // value is not checked for null.
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.di.M2MServiceUtilDependencies.analyticsManager")
  public static void injectAnalyticsManager(
      M2MServiceUtilDependencies instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
