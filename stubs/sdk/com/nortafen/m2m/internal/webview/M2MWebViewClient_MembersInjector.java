// Stand-in for the in-store scan SDK: the Dagger members injector of M2MWebViewClient, written in the form
// dagger-compiler generates from its @Inject field.
package com.nortafen.m2m.internal.webview;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class M2MWebViewClient_MembersInjector implements MembersInjector<M2MWebViewClient> {
  /**
   * Public in this stub, unlike the members injectors that dagger-compiler generates, which
   * declare their provider fields private final.
   */
  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public M2MWebViewClient_MembersInjector(Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<M2MWebViewClient> create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new M2MWebViewClient_MembersInjector(analyticsManagerProvider);
  }

  @Override
  public void injectMembers(M2MWebViewClient instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  @InjectedFieldSignature("com.nortafen.m2m.internal.webview.M2MWebViewClient.analyticsManager")
  public static void injectAnalyticsManager(
      M2MWebViewClient instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
