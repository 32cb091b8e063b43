/*
 * Fills the package-private analyticsManager field of an already constructed
 * LocalPushActionHandler from a Provider, using Dagger's MembersInjector contract.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class LocalPushActionHandler_MembersInjector implements MembersInjector<LocalPushActionHandler> {
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public LocalPushActionHandler_MembersInjector(Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<LocalPushActionHandler> create(Provider<AnalyticsManager> analyticsManagerProvider) {
    return new LocalPushActionHandler_MembersInjector(analyticsManagerProvider);
  }

  @Override
  public void injectMembers(LocalPushActionHandler instance) {
    // The provider is asked for a value on every injection; whether the same instance comes back
    // depends on its binding.
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.actions.LocalPushActionHandler.analyticsManager")
  public static void injectAnalyticsManager(LocalPushActionHandler instance,
      AnalyticsManager analyticsManager) {
    // Plain field assignment, so any value already in the field is overwritten.
    instance.analyticsManager = analyticsManager;
  }
}
