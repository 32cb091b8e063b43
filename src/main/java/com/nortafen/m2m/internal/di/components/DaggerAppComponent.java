/*
 * Builds the object graph behind AppComponent. The Builder gathers three modules, the private
 * constructor passes them to initialize, initialize chains the providers together, and the inject
 * methods then push resolved services into the fields of objects that already exist. DoubleCheck
 * wraps every provider, so each binding yields one instance per component, created on the first
 * get() and shared by all later injections. Most targets receive only the AnalyticsManager;
 * ConfigActionHandler gets Analytics instead, GeofencingBroadcastReceiver also gets an unresolved
 * provider, and M2MBeaconMonitorDependencies also gets AbTestsConfigManager.
 */
package com.nortafen.m2m.internal.di.components;

import com.nortafen.m2m.internal.actions.ConfigActionHandler;
import com.nortafen.m2m.internal.actions.ConfigActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.DecisionActionHandler;
import com.nortafen.m2m.internal.actions.DecisionActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.LocalPushActionHandler;
import com.nortafen.m2m.internal.actions.LocalPushActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.PublisherPushActionHandler;
import com.nortafen.m2m.internal.actions.PublisherPushActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.QueueInterstitialActionHandler;
import com.nortafen.m2m.internal.actions.QueueInterstitialActionHandler_MembersInjector;
import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.di.M2MBeaconMonitorDependencies;
import com.nortafen.m2m.internal.di.M2MBeaconMonitorDependencies_MembersInjector;
import com.nortafen.m2m.internal.di.M2MServiceUtilDependencies;
import com.nortafen.m2m.internal.di.M2MServiceUtilDependencies_MembersInjector;
import com.nortafen.m2m.internal.di.modules.ABTestsModule;
import com.nortafen.m2m.internal.di.modules.ABTestsModule_AbTestLocationNotifyNetTaskFactory;
import com.nortafen.m2m.internal.di.modules.ABTestsModule_AbTestsConfigManagerFactory;
import com.nortafen.m2m.internal.di.modules.ABTestsModule_AbTestsManagerFactory;
import com.nortafen.m2m.internal.di.modules.AnalyticsModule;
import com.nortafen.m2m.internal.di.modules.AnalyticsModule_AnalyticsFactory;
import com.nortafen.m2m.internal.di.modules.AnalyticsModule_AnalyticsManagerFactory;
import com.nortafen.m2m.internal.di.modules.AnalyticsModule_YandexMetricaAnalyticsProviderFactory;
import com.nortafen.m2m.internal.di.modules.AppModule;
import com.nortafen.m2m.internal.di.modules.AppModule_AppContextFactory;
import com.nortafen.m2m.internal.di.modules.AppModule_ConnectivityUtilsFactory;
import com.nortafen.m2m.internal.di.modules.AppModule_DebugUtilsFactory;
import com.nortafen.m2m.internal.di.modules.AppModule_LocalDataFactory;
import com.nortafen.m2m.internal.geofence.FusedApiLocationUpdateRegHandler;
import com.nortafen.m2m.internal.geofence.FusedApiLocationUpdateRegHandler_LocationBroadcastReceiver_MembersInjector;
import com.nortafen.m2m.internal.geofence.GeofencingBroadcastReceiver;
import com.nortafen.m2m.internal.geofence.GeofencingBroadcastReceiver_MembersInjector;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.geofence.LocationManager_MembersInjector;
import com.nortafen.m2m.internal.geofence.LocationUpdatedHandler;
import com.nortafen.m2m.internal.geofence.LocationUpdatedHandler_MembersInjector;
import com.nortafen.m2m.internal.services.NotificationActionService;
import com.nortafen.m2m.internal.services.NotificationActionService_MembersInjector;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.nortafen.m2m.internal.webview.M2MWebViewClient;
import com.nortafen.m2m.internal.webview.M2MWebViewClient_MembersInjector;
import com.nortafen.m2m.internal.webview.M2MWebView_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
@DaggerGenerated
public final class DaggerAppComponent implements AppComponent {
  /**
   * These raw-typed providers name no element type here. Passing them to typed factory parameters
   * is an unchecked conversion, which the class-level SuppressWarnings covers. Each is assigned
   * once, in initialize, and no other method of this class reassigns it.
   */
  public Provider appContextProvider;

  public Provider localDataProvider;

  public Provider connectivityUtilsProvider;

  public Provider debugUtilsProvider;

  public Provider yandexMetricaAnalyticsProvider;

  public Provider abTestsManagerProvider;

  /**
   * Analytics is built on the analytics-provider binding and the A/B tests manager.
   * ConfigActionHandler is the only injection target that receives it directly.
   */
  public Provider<Analytics> analyticsProvider;

  /**
   * Fourteen of the fifteen inject methods resolve this provider; the first such call creates the
   * manager and every later one reuses it.
   */
  public Provider<AnalyticsManager> analyticsManagerProvider;

  public Provider<AbTestsConfigManager> abTestsConfigManagerProvider;

  /**
   * Never resolved inside this class: it is handed as a provider to GeofencingBroadcastReceiver,
   * which decides when to call get().
   */
  public Provider abTestLocationNotifyNetTaskProvider;

  public final DaggerAppComponent appComponent = this;

  /**
   * Private, so instances come only from Builder.build(), which makes sure all three modules are
   * non-null before initialize runs.
   */
  private DaggerAppComponent(AppModule appModuleParam,
      AnalyticsModule analyticsModuleParam,
      ABTestsModule aBTestsModuleParam) {
    initialize(appModuleParam, analyticsModuleParam, aBTestsModuleParam);
  }

  /**
   * Returns a fresh Builder on each call; builders share no state.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Because of the DoubleCheck wrapping, no value is requested from any factory here; each
   * instance is made on its provider's first get().
   */
  public final void initialize(final AppModule appModuleParam,
      final AnalyticsModule analyticsModuleParam,
      final ABTestsModule aBTestsModuleParam) {
    // Order matters: each create call captures the current value of the provider fields passed to
    // it. A provider must therefore be assigned before any later line that passes it, or that
    // factory receives null.
    this.appContextProvider = DoubleCheck.provider(AppModule_AppContextFactory.create(appModuleParam));
    this.localDataProvider = DoubleCheck.provider(AppModule_LocalDataFactory.create(appModuleParam));
    this.connectivityUtilsProvider = DoubleCheck.provider(AppModule_ConnectivityUtilsFactory.create(appModuleParam));
    this.debugUtilsProvider = DoubleCheck.provider(AppModule_DebugUtilsFactory.create(appModuleParam));
    // Takes all four AppModule providers, so it must come after them.
    this.yandexMetricaAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_YandexMetricaAnalyticsProviderFactory.create(analyticsModuleParam, appContextProvider, localDataProvider, connectivityUtilsProvider, debugUtilsProvider));
    // The A/B tests manager takes the local-data provider and feeds three later bindings:
    // Analytics, AbTestsConfigManager and the location-notify task.
    this.abTestsManagerProvider = DoubleCheck.provider(ABTestsModule_AbTestsManagerFactory.create(aBTestsModuleParam, localDataProvider));
    this.analyticsProvider = DoubleCheck.provider(AnalyticsModule_AnalyticsFactory.create(analyticsModuleParam, yandexMetricaAnalyticsProvider, abTestsManagerProvider));
    // Takes both the Analytics and the local-data providers, so it must stay below the Analytics
    // assignment.
    this.analyticsManagerProvider = DoubleCheck.provider(AnalyticsModule_AnalyticsManagerFactory.create(analyticsModuleParam, analyticsProvider, localDataProvider));
    this.abTestsConfigManagerProvider = DoubleCheck.provider(ABTestsModule_AbTestsConfigManagerFactory.create(aBTestsModuleParam, abTestsManagerProvider));
    // Comes last because it needs the A/B tests manager, AbTestsConfigManager and Analytics
    // providers all assigned first.
    this.abTestLocationNotifyNetTaskProvider = DoubleCheck.provider(ABTestsModule_AbTestLocationNotifyNetTaskFactory.create(aBTestsModuleParam, abTestsManagerProvider, abTestsConfigManagerProvider, analyticsProvider));
  }

  /**
   * Each inject overload just delegates to the matching injectXxx method and discards the returned
   * instance. Which overload runs depends on the static type of the argument.
   */
  @Override
  public void inject(NotificationActionService notificationActionService) {
    injectNotificationActionService(notificationActionService);
  }

  @Override
  public void inject(DisplayInterstitialActionHandler displayInterstitialActionHandler) {
    injectDisplayInterstitialActionHandler(displayInterstitialActionHandler);
  }

  @Override
  public void inject(LocalPushActionHandler localPushActionHandler) {
    injectLocalPushActionHandler(localPushActionHandler);
  }

  @Override
  public void inject(ConfigActionHandler configActionHandler) {
    injectConfigActionHandler(configActionHandler);
  }

  @Override
  public void inject(PublisherPushActionHandler publisherPushActionHandler) {
    injectPublisherPushActionHandler(publisherPushActionHandler);
  }

  @Override
  public void inject(DecisionActionHandler decisionActionHandler) {
    injectDecisionActionHandler(decisionActionHandler);
  }

  @Override
  public void inject(QueueInterstitialActionHandler queueInterstitialActionHandler) {
    injectQueueInterstitialActionHandler(queueInterstitialActionHandler);
  }

  @Override
  public void inject(M2MWebViewClient m2mWebViewClient) {
    injectM2MWebViewClient(m2mWebViewClient);
  }

  @Override
  public void inject(LocationUpdatedHandler locationUpdatedHandler) {
    injectLocationUpdatedHandler(locationUpdatedHandler);
  }

  @Override
  public void inject(M2MServiceUtilDependencies m2mServiceUtilDependencies) {
    injectM2MServiceUtilDependencies(m2mServiceUtilDependencies);
  }

  @Override
  public void inject(LocationManager locationManager) {
    injectLocationManager(locationManager);
  }

  @Override
  public void inject(FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver locationBroadcastReceiver) {
    injectLocationBroadcastReceiver(locationBroadcastReceiver);
  }

  @Override
  public void inject(GeofencingBroadcastReceiver geofencingBroadcastReceiver) {
    injectGeofencingBroadcastReceiver(geofencingBroadcastReceiver);
  }

  @Override
  public void inject(M2MBeaconMonitorDependencies m2mBeaconMonitorDependencies) {
    injectM2MBeaconMonitorDependencies(m2mBeaconMonitorDependencies);
  }

  @Override
  public void inject(M2MWebView m2mWebView) {
    injectM2MWebView(m2mWebView);
  }

  /**
   * Calls analyticsManagerProvider.get() on every injection, but DoubleCheck returns the same
   * AnalyticsManager each time, so all injected objects share one manager.
   */
  public final M2MWebView injectM2MWebView(M2MWebView m2mWebView) {
    M2MWebView_MembersInjector.injectAnalyticsManager(m2mWebView, analyticsManagerProvider.get());
    return m2mWebView;
  }

  public final M2MWebViewClient injectM2MWebViewClient(M2MWebViewClient m2mWebViewClient) {
    M2MWebViewClient_MembersInjector.injectAnalyticsManager(m2mWebViewClient, analyticsManagerProvider.get());
    return m2mWebViewClient;
  }

  public final NotificationActionService injectNotificationActionService(
      NotificationActionService notificationActionService) {
    NotificationActionService_MembersInjector.injectAnalyticsManager(notificationActionService, analyticsManagerProvider.get());
    return notificationActionService;
  }

  public final DisplayInterstitialActionHandler injectDisplayInterstitialActionHandler(
      DisplayInterstitialActionHandler instance) {
    DisplayInterstitialActionHandler_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  public final LocalPushActionHandler injectLocalPushActionHandler(LocalPushActionHandler instance) {
    LocalPushActionHandler_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  /**
   * Unlike the other action handlers, this one receives the Analytics instance rather than the
   * AnalyticsManager.
   */
  public final ConfigActionHandler injectConfigActionHandler(ConfigActionHandler instance) {
    ConfigActionHandler_MembersInjector.injectAnalytics(instance, analyticsProvider.get());
    return instance;
  }

  public final PublisherPushActionHandler injectPublisherPushActionHandler(
      PublisherPushActionHandler instance) {
    PublisherPushActionHandler_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  public final DecisionActionHandler injectDecisionActionHandler(DecisionActionHandler instance) {
    DecisionActionHandler_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  public final QueueInterstitialActionHandler injectQueueInterstitialActionHandler(
      QueueInterstitialActionHandler instance) {
    QueueInterstitialActionHandler_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  public final LocationUpdatedHandler injectLocationUpdatedHandler(LocationUpdatedHandler instance) {
    LocationUpdatedHandler_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  public final M2MServiceUtilDependencies injectM2MServiceUtilDependencies(
      M2MServiceUtilDependencies instance) {
    M2MServiceUtilDependencies_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  public final LocationManager injectLocationManager(LocationManager instance) {
    LocationManager_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  public final FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver injectLocationBroadcastReceiver(
      FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver instance) {
    FusedApiLocationUpdateRegHandler_LocationBroadcastReceiver_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  public final GeofencingBroadcastReceiver injectGeofencingBroadcastReceiver(
      GeofencingBroadcastReceiver instance) {
    GeofencingBroadcastReceiver_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    // Passes the provider itself, not a value, so the location-notify task is not created until
    // the receiver calls get(). Repeated get() calls return one shared task because of
    // DoubleCheck.
    GeofencingBroadcastReceiver_MembersInjector.injectAbTestLocationNotifyNetTaskProvider(instance, abTestLocationNotifyNetTaskProvider);
    return instance;
  }

  public final M2MBeaconMonitorDependencies injectM2MBeaconMonitorDependencies(
      M2MBeaconMonitorDependencies instance) {
    // Resolving both providers here means the first beacon-monitor injection creates
    // AbTestsConfigManager if nothing has requested it earlier.
    M2MBeaconMonitorDependencies_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    M2MBeaconMonitorDependencies_MembersInjector.injectAbTestsConfigManager(instance, abTestsConfigManagerProvider.get());
    return instance;
  }

  /**
   * Collects the modules before build(). Only AppModule is required; the other two fall back to
   * default instances.
   */
  public static final class Builder {
    public AppModule appModule;

    public AnalyticsModule analyticsModule;

    public ABTestsModule aBTestsModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull rejects null at once, so a null module fails at this setter
     * rather than in build(). Calling the setter twice keeps the last module.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
      return this;
    }

    public Builder aBTestsModule(ABTestsModule aBTestsModule) {
      this.aBTestsModule = Preconditions.checkNotNull(aBTestsModule);
      return this;
    }

    /**
     * Checks the modules, fills in defaults, then creates the component. Each call returns a new
     * component with its own set of singletons, even when the same Builder is reused.
     */
    public AppComponent build() {
      // AppModule is never defaulted; leaving it unset makes checkBuilderRequirement throw an
      // IllegalStateException.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // A default module is created only when the caller supplied none, so a module set earlier is
      // kept.
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      if (aBTestsModule == null) {
        this.aBTestsModule = new ABTestsModule();
      }
      // All three module fields are non-null by this point.
      return new DaggerAppComponent(appModule, analyticsModule, aBTestsModule);
    }
  }
}
