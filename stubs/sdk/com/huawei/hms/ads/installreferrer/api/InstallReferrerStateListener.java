// Stand-in for the Huawei install-referrer SDK's listener type (not served by Maven Central). Branch's
// StoreReferrerHuaweiAppGallery implements it; on a JVM the verifier loads it when Branch reads that
// class's install timestamp, even when the Huawei client (absent here, as on most devices) is never used.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
