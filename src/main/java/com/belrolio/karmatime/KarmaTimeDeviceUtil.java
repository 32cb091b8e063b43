package com.belrolio.karmatime;

import android.content.Context;

import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.InProgressOfferData;

/**
 * KarmaTime play time is credited to the advertising id the offer was started with
 * (karmatime_google_advertising_id). Tracking on a device with another id is not credited.
 */
public class KarmaTimeDeviceUtil {

    private KarmaTimeDeviceUtil() {
    }

    /**
     * Compares the offer's id with the one this device last sent (stored by
     * RequestUtil.initDefaultParams), so it never blocks on Play services. No id from the server
     * means nothing to compare: no mismatch. A device without an id does not match.
     */
    public static boolean isDeviceIdMismatch(InProgressOfferData offerData, Context context) {
        String offerDeviceId = offerData.karmatimeDeviceId;
        if (offerDeviceId == null || offerDeviceId.isEmpty()) {
            return false;
        }
        String deviceId = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID, context);
        return !offerDeviceId.equalsIgnoreCase(deviceId);
    }
}
