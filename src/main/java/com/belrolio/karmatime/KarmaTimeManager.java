package com.belrolio.karmatime;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrolio.karmatime.network.UploadCoordinator;
import com.belrolio.karmatime.permissions.UsageAccessPermissionManager;
import com.belrolio.karmatime.service.ForegroundMonitorService;
import com.belrolio.karmatime.storage.KarmaTimeStorage;
import com.belrolio.karmatime.tracking.PlaytimeTracker;
import com.belrolio.util.CrashLogUtil;

import java.util.List;

/**
 * Entry point of KarmaTime tracking for the UI: starts ForegroundMonitorService and the upload
 * schedule, and stops tracking apps. Apps are added through KarmaTimeStorage.addTrackedApp.
 */
public class KarmaTimeManager {

    private static KarmaTimeManager instance;

    private KarmaTimeManager() {
    }

    public static synchronized KarmaTimeManager getInstance() {
        if (instance == null) {
            instance = new KarmaTimeManager();
        }
        return instance;
    }

    /**
     * Starts the foreground service when KarmaTime is enabled, at least one app is tracked and
     * Usage Access is granted, and the hourly upload flush (kept if already scheduled). Starting
     * a running service again only reaches its onStartCommand. The flag is checked here as well
     * because a service started in the foreground must call startForeground, which the service
     * skips when the flag is off.
     */
    public void startServiceIfNeeded(Context context) {
        try {
            if (!KarmaTimeFeatureFlags.isEnabled(context)) {
                Log.d("KarmaTime", "[Manager] KarmaTime disabled - service not started");
                return;
            }
            List<String> trackedApps = KarmaTimeStorage.getTrackedApps(context);
            if (trackedApps.isEmpty()) {
                Log.d("KarmaTime", "[Manager] No tracked apps - service not started");
                return;
            }
            if (!UsageAccessPermissionManager.hasUsageAccessPermission(context)) {
                Log.w("KarmaTime", "[Manager] Usage Access not granted - service not started");
                return;
            }

            UploadCoordinator.initialize(context);

            Intent intent = new Intent(context, ForegroundMonitorService.class);
            context.startForegroundService(intent);
            Log.i("KarmaTime", "[Manager] ✓ ForegroundMonitorService start requested (" + trackedApps.size() + " tracked apps)");
        } catch (Exception e) {
            Log.e("KarmaTime", "[Manager] Failed to start service: " + e.getMessage());
            CrashLogUtil.logAppend("KarmaTimeManager.startServiceIfNeeded failed", e);
        }
    }

    /**
     * Stops tracking appId: its running timer is dropped without a slice (callers that want the
     * played time stop the timer first) and it leaves the tracked list. The service stops itself
     * once the list is empty.
     */
    public void removeTrackedApp(String appId, Context context) {
        PlaytimeTracker.getInstance().forceStopTimer(appId, context);
        KarmaTimeStorage.removeTrackedApp(appId, context);
    }
}
