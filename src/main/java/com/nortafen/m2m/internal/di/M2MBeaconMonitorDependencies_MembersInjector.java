/*
 * Copies two shared services into an M2MBeaconMonitorDependencies object by assigning its
 * analyticsManager and abTestsConfigManager fields directly. injectMembers takes one value from
 * each stored provider and passes it to the matching static setter. DaggerAppComponent does not go
 * through this route: it calls those static setters itself, with values it has already resolved.
 */
package com.nortafen.m2m.internal.di;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class M2MBeaconMonitorDependencies_MembersInjector implements MembersInjector<M2MBeaconMonitorDependencies> {
  /**
   * This provider is asked again on every injectMembers call; whether each get() returns a shared
   * instance depends on how the provider was built.
   */
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public final Provider<AbTestsConfigManager> abTestsConfigManagerProvider;

  public M2MBeaconMonitorDependencies_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<AbTestsConfigManager> abTestsConfigManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.abTestsConfigManagerProvider = abTestsConfigManagerProvider;
  }

  public static MembersInjector<M2MBeaconMonitorDependencies> create(
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<AbTestsConfigManager> abTestsConfigManagerProvider) {
    return new M2MBeaconMonitorDependencies_MembersInjector(
        analyticsManagerProvider, abTestsConfigManagerProvider);
  }

  /**
   * Sets analyticsManager before abTestsConfigManager. Each provider's get() runs once per call,
   * so injecting the same object twice overwrites both fields with whatever the providers return
   * at that time.
   */
  @Override
  public void injectMembers(M2MBeaconMonitorDependencies instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectAbTestsConfigManager(instance, abTestsConfigManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.di.M2MBeaconMonitorDependencies.analyticsManager")
  public static void injectAnalyticsManager(
      M2MBeaconMonitorDependencies instance, AnalyticsManager analyticsManager) {
    // A plain field assignment with no null check, so a null argument leaves the field null.
    instance.analyticsManager = analyticsManager;
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.di.M2MBeaconMonitorDependencies.abTestsConfigManager")
  public static void injectAbTestsConfigManager(
      M2MBeaconMonitorDependencies instance,
      AbTestsConfigManager abTestsConfigManager) {
    instance.abTestsConfigManager = abTestsConfigManager;
  }
}
