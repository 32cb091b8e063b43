// Stand-in for the in-store scan SDK: the Dagger members injector of DecisionActionHandler, written in the form
// dagger-compiler generates from its @Inject field.
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class DecisionActionHandler_MembersInjector implements MembersInjector<DecisionActionHandler> {
  /**
   * Public in this stub, whereas Dagger's own members injectors keep their provider field private;
   * injection runs the same way.
   */
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public DecisionActionHandler_MembersInjector(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<DecisionActionHandler> create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new DecisionActionHandler_MembersInjector(analyticsManagerProvider);
  }

  @Override
  public void injectMembers(DecisionActionHandler instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.actions.DecisionActionHandler.analyticsManager")
  public static void injectAnalyticsManager(
      DecisionActionHandler instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
