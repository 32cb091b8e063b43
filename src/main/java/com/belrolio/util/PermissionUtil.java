package com.belrolio.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.belrolio.karmatime.permissions.UsageAccessPermissionManager;
import com.belrolio.localcache.LibSharedPrefInt;

public class PermissionUtil {

    private PermissionUtil() {}

    /**
     * Whether Android still shows its own location prompt: always before the first refusal
     * (InMarketUtil counts refusals), afterwards only while the system offers a rationale, which
     * it stops doing once the user chose "don't ask again".
     */
    public static boolean checkCanShowOffiicalLocationPrompt(Activity activity) {
        int timesRefused = LibSharedPrefInt.getIntWithDefault(LibSharedPrefInt.IntKey.OFFICIAL_PROMPT_COUNT_LOCATION, 0, activity);
        return timesRefused == 0
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Notifications were refused: only the app's notification settings can turn them on now.
     */
    public static void handlePushNotifRejected(Context context) {
        LibUtil.gotoAppNotifSettings(context);
    }

    public static boolean hasAppUsagePermission(Context context) {
        return UsageAccessPermissionManager.hasUsageAccessPermission(context);
    }
}
