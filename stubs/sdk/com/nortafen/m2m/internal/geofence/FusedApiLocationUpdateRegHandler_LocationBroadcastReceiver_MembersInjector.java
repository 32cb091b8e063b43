// Stand-in for the in-store scan SDK: the Dagger members injector of
// FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver, written in the form dagger-compiler
// generates from its @Inject field.
package com.nortafen.m2m.internal.geofence;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class FusedApiLocationUpdateRegHandler_LocationBroadcastReceiver_MembersInjector implements MembersInjector<FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver> {
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public FusedApiLocationUpdateRegHandler_LocationBroadcastReceiver_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver> create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new FusedApiLocationUpdateRegHandler_LocationBroadcastReceiver_MembersInjector(
        analyticsManagerProvider);
  }

  @Override
  public void injectMembers(FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.geofence.FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver.analyticsManager")
  public static void injectAnalyticsManager(
      FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
