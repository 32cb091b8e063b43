package com.belrolio.karmatime.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.belrolio.util.CrashLogUtil;

/**
 * Utility for validating Android Advertising ID (GAID) meets KarmaTime requirements.
 * 
 * Requirements:
 * - GAID must be available (Google Play Services integrated)
 * - Limit Ad Tracking must be disabled
 */
public class GaidValidationUtil {
    
    private static final String TAG = "KarmaTime";
    
    /**
     * Check if the device has a valid Google Play Services Advertising ID (GAID).
     * 
     * This performs a local check using Google Play Services to detect GAID/LAT status.
     * 
     * Returns true only if:
     * - GAID is available (Google Play Services accessible)
     * - Limit Ad Tracking is disabled (isLimitAdTrackingEnabled() == false)
     * - GAID is not empty/null
     * 
     * @param context Application context
     * @return True if GAID is available and LAT is disabled, false otherwise
     */
    public static boolean hasValidGaid(Context context) {
        try {
            // Blocking Play Services call. On the main thread it throws, and the catch below turns
            // that into false, so call this from a background thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            
            // Google Play Services may not be available
            if (adInfo == null) {
                Log.w(TAG, "[GAID] AdInfo is null - Google Play Services may not be available");
                return false;
            }
            
            String advertisingId = adInfo.getId();
            boolean limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            
            // Check if GAID is available
            if (advertisingId == null || advertisingId.isEmpty()) {
                Log.w(TAG, "[GAID] GAID is null or empty");
                return false;
            }
            
            // KarmaTime requires LAT to be disabled
            if (limitAdTrackingEnabled) {
                Log.w(TAG, "[GAID] Limit Ad Tracking is enabled - KarmaTime requires LAT to be disabled");
                return false;
            }
            
            // Only the masked form is logged, never the full id.
            Log.d(TAG, "[GAID] Valid GAID found: " + maskGaid(advertisingId) + " (LAT: " + limitAdTrackingEnabled + ")");
            return true;
            
        } catch (Exception e) {
            // Any failure, including missing Play Services or a main-thread call, yields false
            // rather than propagating.
            Log.e(TAG, "[GAID] Failed to get GAID: " + e.getMessage());
            CrashLogUtil.logAppend("GaidValidationUtil.hasValidGaid failed", e);
            return false;
        }
    }
    
    /**
     * Open system settings to help user enable GAID/disable Limit Ad Tracking.
     * 
     * Opens the appropriate settings based on Android version:
     * - Android 12+ (API 31+): Opens Privacy Settings
     * - Older versions: Attempts Google Ads Settings, falls back to general Settings
     * 
     * @param context Application context
     */
    public static void openGaidSettings(Context context) {
        try {
            Intent intent = null;
            
            // API 31 is Android 12; every lower level takes the Google Ads settings branch below.
            if (Build.VERSION.SDK_INT >= 31) {
                // Android 12+: open privacy settings
                Log.d(TAG, "[GAID] Opening Privacy settings (Android 12+)");
                intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
            } else {
                // Older versions: try Google Ads Settings
                Log.d(TAG, "[GAID] Attempting Google Ads settings (Android 10-11)");
                try {
                    Intent adsIntent = new Intent();
                    adsIntent.setClassName("com.google.android.gms", "com.google.android.gms.ads.settings.AdsSettingsActivity");
                    adsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    // Resolving first avoids ActivityNotFoundException when that Play Services
                    // activity is absent. A null intent falls through to general Settings.
                    if (context.getPackageManager().resolveActivity(adsIntent, 0) != null) {
                        intent = adsIntent;
                    } else {
                        Log.w(TAG, "[GAID] Google Ads settings not available, falling back to general settings");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "[GAID] Failed to create Google Ads settings intent: " + e.getMessage());
                }
            }
            
            // Fallback to general settings
            if (intent == null) {
                Log.d(TAG, "[GAID] Opening general Settings (fallback)");
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
            
            // Needed because context may be the application context, where startActivity without
            // NEW_TASK throws. addFlags ORs, so the ads intent's earlier flag is unaffected.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Log.i(TAG, "[GAID] Settings opened successfully");
            
        } catch (Exception e) {
            Log.e(TAG, "[GAID] Failed to open settings: " + e.getMessage());
            CrashLogUtil.logAppend("GaidValidationUtil.openGaidSettings failed", e);
        }
    }
    
    /**
     * Mask GAID for logging (show only first 8 characters).
     * 
     * @param gaid Full GAID string
     * @return Masked GAID (e.g., "a1b2c3d4-****-****"), or "****" if too short or null
     */
    public static String maskGaid(String gaid) {
        try {
            // Ids shorter than 8 characters are fully hidden. Exactly 8 still passes, e.g.
            // "a1b2c3d4" gives "a1b2c3d4-****-****".
            if (gaid == null || gaid.length() < 8) {
                return "****";
            }
            return gaid.substring(0, 8) + "-****-****";
        } catch (Exception e) {
            return "****";
        }
    }
}
