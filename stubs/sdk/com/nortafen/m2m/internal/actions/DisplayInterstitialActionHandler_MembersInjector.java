// Stand-in for the in-store scan SDK: the Dagger members injector of DisplayInterstitialActionHandler, written in the form
// dagger-compiler generates from its @Inject field.
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class DisplayInterstitialActionHandler_MembersInjector implements MembersInjector<DisplayInterstitialActionHandler> {
  /**
   * Public in this stub, whereas Dagger's own members injectors keep their provider field private;
   * injection runs the same way.
   */
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public DisplayInterstitialActionHandler_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<DisplayInterstitialActionHandler> create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new DisplayInterstitialActionHandler_MembersInjector(analyticsManagerProvider);
  }

  @Override
  public void injectMembers(DisplayInterstitialActionHandler instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler.analyticsManager")
  public static void injectAnalyticsManager(
      DisplayInterstitialActionHandler instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
