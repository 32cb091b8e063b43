/*
 * Fills the package-private analyticsManager field of an already built
 * QueueInterstitialActionHandler from a Provider, under Dagger's MembersInjector contract.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class QueueInterstitialActionHandler_MembersInjector implements MembersInjector<QueueInterstitialActionHandler> {
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public QueueInterstitialActionHandler_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<QueueInterstitialActionHandler> create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new QueueInterstitialActionHandler_MembersInjector(analyticsManagerProvider);
  }

  @Override
  public void injectMembers(QueueInterstitialActionHandler instance) {
    // Asks the provider for a value each time. Whether repeated injections share one instance
    // depends on the provider's binding.
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.actions.QueueInterstitialActionHandler.analyticsManager")
  public static void injectAnalyticsManager(QueueInterstitialActionHandler instance,
      AnalyticsManager analyticsManager) {
    // Assigns the field directly, replacing any manager the handler already had.
    instance.analyticsManager = analyticsManager;
  }
}
