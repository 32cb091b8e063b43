/*
 * Fills the package-private analyticsManager field of an existing PublisherPushActionHandler from
 * a Provider, following Dagger's MembersInjector contract.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class PublisherPushActionHandler_MembersInjector implements MembersInjector<PublisherPushActionHandler> {
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public PublisherPushActionHandler_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<PublisherPushActionHandler> create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new PublisherPushActionHandler_MembersInjector(analyticsManagerProvider);
  }

  @Override
  public void injectMembers(PublisherPushActionHandler instance) {
    // Fetches a value from the provider on each call. Whether that is a shared instance is decided
    // by the provider's binding.
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.actions.PublisherPushActionHandler.analyticsManager")
  public static void injectAnalyticsManager(PublisherPushActionHandler instance,
      AnalyticsManager analyticsManager) {
    // Direct field write that replaces whatever the handler already held.
    instance.analyticsManager = analyticsManager;
  }
}
