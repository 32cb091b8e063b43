// Stand-in for the in-store scan SDK's Dagger component interface (modules AppModule,
// AnalyticsModule, ABTestsModule), as the checked-in DaggerAppComponent implements it.
package com.nortafen.m2m.internal.di.components;

import com.nortafen.m2m.internal.actions.ConfigActionHandler;
import com.nortafen.m2m.internal.actions.DecisionActionHandler;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.actions.LocalPushActionHandler;
import com.nortafen.m2m.internal.actions.PublisherPushActionHandler;
import com.nortafen.m2m.internal.actions.QueueInterstitialActionHandler;
import com.nortafen.m2m.internal.di.M2MBeaconMonitorDependencies;
import com.nortafen.m2m.internal.di.M2MServiceUtilDependencies;
import com.nortafen.m2m.internal.geofence.FusedApiLocationUpdateRegHandler;
import com.nortafen.m2m.internal.geofence.GeofencingBroadcastReceiver;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.geofence.LocationUpdatedHandler;
import com.nortafen.m2m.internal.services.NotificationActionService;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.nortafen.m2m.internal.webview.M2MWebViewClient;

public interface AppComponent {
    void inject(NotificationActionService notificationActionService);
    void inject(DisplayInterstitialActionHandler displayInterstitialActionHandler);
    void inject(LocalPushActionHandler localPushActionHandler);
    void inject(ConfigActionHandler configActionHandler);
    void inject(PublisherPushActionHandler publisherPushActionHandler);
    void inject(DecisionActionHandler decisionActionHandler);
    void inject(QueueInterstitialActionHandler queueInterstitialActionHandler);
    void inject(M2MWebViewClient m2mWebViewClient);
    void inject(LocationUpdatedHandler locationUpdatedHandler);
    void inject(M2MServiceUtilDependencies m2mServiceUtilDependencies);
    void inject(LocationManager locationManager);
    void inject(FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver locationBroadcastReceiver);
    void inject(GeofencingBroadcastReceiver geofencingBroadcastReceiver);
    void inject(M2MBeaconMonitorDependencies m2mBeaconMonitorDependencies);
    void inject(M2MWebView m2mWebView);
}
