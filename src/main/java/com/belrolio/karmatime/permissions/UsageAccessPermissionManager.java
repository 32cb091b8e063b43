package com.belrolio.karmatime.permissions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Manages Usage Access permission for KarmaTime app tracking.
 * 
 * Usage Access is NOT a standard Android permission:
 * - It does NOT appear in Settings → Apps → App Info → Permissions
 * - Uses AppOpsManager for detection
 * - Requires Settings.ACTION_USAGE_ACCESS_SETTINGS to grant
 * 
 * KarmaTime requires this permission to track partner app foreground time.
 */
public class UsageAccessPermissionManager {

    /**
     * Check if Usage Access permission is granted.
     * Uses AppOps check - the appropriate method for this special permission.
     * 
     * @param context Context for system service access
     * @return true if Usage Access is granted, false otherwise
     */
    public static boolean hasUsageAccessPermission(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            
            // Checks this app's own uid and package. The NoThrow form returns a mode instead of
            // throwing a SecurityException.
            int mode = appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                context.getPackageName()
            );
            
            // Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all read as
            // not granted.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens Settings to grant Usage Access permission.
     * NOTE: Builds an intent specific to this package when possible.
     * 
     * @param activity Activity to start settings from
     * @return true if settings were opened successfully
     */
    public static boolean requestUsageAccessPermission(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // The package: data narrows the screen to this app where supported. Where it is not,
            // resolution fails and the fallback is used.
            intent.setData(android.net.Uri.parse("package:" + activity.getPackageName()));
            // If the package-specific screen cannot be resolved, general Settings opens instead.
            // So true means some settings screen launched, not that access was granted.
            Intent toLaunch = intent.resolveActivity(activity.getPackageManager()) != null ? intent : new Intent(Settings.ACTION_SETTINGS);
            // No NEW_TASK flag here because the caller is an Activity.
            activity.startActivity(toLaunch);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Check if this app should show rationale for Usage Access permission.
     * Since this is not a standard permission, rationale is shown whenever
     * the permission is not granted.
     * 
     * @param context Context for permission check
     * @return true if should show permission rationale
     */
    public static boolean shouldShowPermissionRationale(Context context) {
        try {
            // Usage Access is not a standard permission: show rationale if not granted
            return !hasUsageAccessPermission(context);
        } catch (Exception e) {
            return true;
        }
    }
    
    /**
     * Open Usage Access settings with package-specific intent.
     * Falls back to generic settings if the package-specific intent can't be resolved.
     * 
     * @param context Context for resolving package name and creating intent
     * @return true if settings were opened, false on error
     */
    public static boolean openUsageAccessSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // NEW_TASK is required since context may not be an Activity; startActivity from an
            // application context throws without it.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // Package-specific Usage Access intent
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            
            // Check if we can resolve the package-specific intent
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            } else {
                // Fall back to generic settings
                intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get human-readable explanation for why Usage Access is needed.
     * 
     * @return Permission explanation text
     */
    public static String getPermissionExplanation() {
        return "KarmaTime needs to track how long you play partner apps to reward you with points. " +
               "This requires Usage Access permission to detect when apps are in the foreground. " +
               "We only track apps you've chosen to earn rewards from.";
    }

    /**
     * Get permission title for UI display.
     * 
     * @return Permission title text
     */
    public static String getPermissionTitle() {
        return "Enable App Tracking";
    }

    /**
     * Get grant button text for UI display.
     * 
     * @return Grant button text
     */
    public static String getGrantButtonText() {
        return "Grant Permission";
    }

    /**
     * Get deny button text for UI display.
     * 
     * @return Deny button text
     */
    public static String getDenyButtonText() {
        return "Maybe Later";
    }

    /**
     * Get detailed permission status for debugging.
     * 
     * @param context Context for system service access
     * @return Detailed permission status string
     */
    public static String getPermissionStatusDebug(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String packageName = context.getPackageName();
            
            if (appOps == null) {
                return "AppOpsManager is null - cannot check permission";
            }
            
            int androidVersion = Build.VERSION.SDK_INT;
            // Label text only; the check below uses the app-op, not this name.
            String permission = "PACKAGE_USAGE_STATS";
            
            int mode = appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                packageName
            );
            
            String status = mode == AppOpsManager.MODE_ALLOWED ? "MODE_ALLOWED (granted)" :
                           mode == AppOpsManager.MODE_IGNORED ? "MODE_IGNORED (denied)" :
                           mode == AppOpsManager.MODE_ERRORED ? "MODE_ERRORED (error)" :
                           mode == AppOpsManager.MODE_DEFAULT ? "MODE_DEFAULT (not set)" :
                           "UNKNOWN (" + mode + ")";
            
            return "Package: " + packageName + "\n" +
                   "Permission: " + permission + "\n" +
                   "Status: " + status + "\n" +
                   "Android Version: " + androidVersion + "\n" +
                   "Note: This permission won't appear in Settings > Apps > Permissions\n" +
                   "Check at: Settings > Apps > Special app access > Usage access";
        } catch (Exception e) {
            // Errors become a readable string, so the debug output never throws.
            return "Error checking permission: " + e.getMessage();
        }
    }
}
