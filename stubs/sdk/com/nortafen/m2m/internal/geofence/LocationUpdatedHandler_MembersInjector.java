// Stand-in for the in-store scan SDK: the Dagger members injector of LocationUpdatedHandler, written in the form
// dagger-compiler generates from its @Inject field.
package com.nortafen.m2m.internal.geofence;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class LocationUpdatedHandler_MembersInjector implements MembersInjector<LocationUpdatedHandler> {
  /**
   * Public in this stub, unlike the members injectors that dagger-compiler generates, which
   * declare their provider fields private final.
   */
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public LocationUpdatedHandler_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<LocationUpdatedHandler> create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new LocationUpdatedHandler_MembersInjector(analyticsManagerProvider);
  }

  @Override
  public void injectMembers(LocationUpdatedHandler instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.geofence.LocationUpdatedHandler.analyticsManager")
  public static void injectAnalyticsManager(
      LocationUpdatedHandler instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
