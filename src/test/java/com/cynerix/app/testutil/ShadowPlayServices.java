package com.cynerix.app.testutil;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services (robolectric.properties): present and current,
 * with an advertising id, as on a phone with the Play Store. Robolectric's device has none.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowPlayServices {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    @Implements(AdvertisingIdClient.class)
    public static class AdId {
        /** "Limit ad tracking" as the user set it; a test that turns it on turns it off again. */
        public static boolean limitAdTracking;

        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info("a1b2c3d4-0000-4000-8000-000000000001", limitAdTracking);
        }
    }
}
