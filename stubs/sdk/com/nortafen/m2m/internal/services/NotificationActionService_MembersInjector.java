// Stand-in for the in-store scan SDK: the Dagger members injector of NotificationActionService, written in the form
// dagger-compiler generates from its @Inject field.
package com.nortafen.m2m.internal.services;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class NotificationActionService_MembersInjector implements MembersInjector<NotificationActionService> {
  /**
   * Public in this stub, unlike the members injectors that dagger-compiler generates, which
   * declare their provider fields private final.
   */
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public NotificationActionService_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<NotificationActionService> create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new NotificationActionService_MembersInjector(analyticsManagerProvider);
  }

  @Override
  public void injectMembers(NotificationActionService instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.services.NotificationActionService.analyticsManager")
  public static void injectAnalyticsManager(
      NotificationActionService instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
