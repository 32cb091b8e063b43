// Stand-in for the in-store scan SDK: the Dagger members injector of GeofencingBroadcastReceiver,
// written in the form dagger-compiler generates from its two @Inject fields (the second one takes
// the provider itself).
package com.nortafen.m2m.internal.geofence;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class GeofencingBroadcastReceiver_MembersInjector implements MembersInjector<GeofencingBroadcastReceiver> {
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public final Provider<LocationNotifyNetTask> abTestLocationNotifyNetTaskProvider;

  public GeofencingBroadcastReceiver_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<LocationNotifyNetTask> abTestLocationNotifyNetTaskProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.abTestLocationNotifyNetTaskProvider = abTestLocationNotifyNetTaskProvider;
  }

  public static MembersInjector<GeofencingBroadcastReceiver> create(
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<LocationNotifyNetTask> abTestLocationNotifyNetTaskProvider) {
    return new GeofencingBroadcastReceiver_MembersInjector(
        analyticsManagerProvider, abTestLocationNotifyNetTaskProvider);
  }

  @Override
  public void injectMembers(GeofencingBroadcastReceiver instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectAbTestLocationNotifyNetTaskProvider(instance, abTestLocationNotifyNetTaskProvider);
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.geofence.GeofencingBroadcastReceiver.analyticsManager")
  public static void injectAnalyticsManager(GeofencingBroadcastReceiver instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.geofence.GeofencingBroadcastReceiver.abTestLocationNotifyNetTaskProvider")
  public static void injectAbTestLocationNotifyNetTaskProvider(GeofencingBroadcastReceiver instance,
      Provider<LocationNotifyNetTask> abTestLocationNotifyNetTaskProvider) {
    instance.abTestLocationNotifyNetTaskProvider = abTestLocationNotifyNetTaskProvider;
  }
}
