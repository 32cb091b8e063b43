// Stand-in for the in-store scan SDK: the Dagger members injector of ConfigActionHandler, written in the form
// dagger-compiler generates from its @Inject field.
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.Analytics;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class ConfigActionHandler_MembersInjector implements MembersInjector<ConfigActionHandler> {
  /**
   * Public in this stub, whereas Dagger's own members injectors keep their provider field private;
   * injection runs the same way.
   */
  public final Provider<Analytics> analyticsProvider;

  public ConfigActionHandler_MembersInjector(Provider<Analytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<ConfigActionHandler> create(Provider<Analytics> analyticsProvider) {
    return new ConfigActionHandler_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(ConfigActionHandler instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.actions.ConfigActionHandler.analytics")
  public static void injectAnalytics(ConfigActionHandler instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
