// Stand-in for the MyChips offer-wall SDK (not served by any registry): settings go nowhere.
package io.mychips.offerwall;

import android.content.Context;

public final class MCOfferwallSDK {
    private MCOfferwallSDK() {}

    public static void Init(Context context, String placementId) {}

    public static void SetUserId(String userId) {}

    public static void SetAdvertisingId(String advertisingId) {}
}
