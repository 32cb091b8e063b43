package com.belrolio.karmatime.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belrolio.karmatime.KarmaTimeFeatureFlags;
import com.belrolio.karmatime.KarmaTimeManager;
import com.belrolio.karmatime.detection.AppForegroundDetector;
import com.belrolio.karmatime.detection.AppForegroundDetector.ForegroundEvent;
import com.belrolio.karmatime.detection.ForegroundListener;
import com.belrolio.karmatime.models.KarmaTimeConfig;
import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.karmatime.storage.KarmaTimeStorage;
import com.belrolio.karmatime.tracking.PlaytimeTracker;
import com.belrolio.karmatime.tracking.SliceGenerator;
import com.belrolio.karmatime.tracking.SliceQueue;
import com.belrolio.util.CrashLogUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Foreground Service for KarmaTime App Foreground Tracking
 *
 * This service:
 * - Polls app usage events at the configured polling interval
 * - Detects app foreground/background transitions
 * - Tracks playtime while tracked apps are in foreground
 * - Generates periodic slices at the configured periodic interval
 *
 * Gap Detection & Recovery:
 * - Detects when service was stopped (>30s gap since last poll)
 * - Stores last polling timestamp on every poll
 * - On restart, queries events during gap period
 * - Generates recovery slices (max duration from config) for continuous tracking
 */
public class ForegroundMonitorService extends Service {

    // Polling handler - runs on main thread
    public Handler pollingHandler;
    /**
     * The handler and runnable are set together in startPollingLoop and cleared together in
     * stopPollingLoop. A null handler is what stops the runnable from rescheduling itself.
     */
    public Runnable pollingRunnable;

    // Timer check handler - separate loop for timer checks
    // Checks orphaned timers every 1 second, independent of UsageStats polling interval
    public Handler timerCheckHandler;
    /**
     * The polling loop, the timer loop and ScreenReceiver all run on the main looper. They run one
     * after another, never concurrently, and share screenLocked and currentForegroundApp.
     */
    public Runnable timerCheckRunnable;

    // Screen receiver for lock/unlock detection (battery optimization)
    public ScreenReceiver screenReceiver;

    // State tracking
    public boolean screenLocked = false; // Track screen lock state
    /**
     * Set only from enter events of apps that were tracked at that moment. Cleared on that app's
     * exit and on screen-off.
     */
    public String currentForegroundApp = null;  // Currently tracked foreground app
    /**
     * Zero until this instance's first poll. It is not restored from storage, so each new instance
     * starts with a one-interval look-back.
     */
    public long lastQueryTimestamp = 0;  // Last timestamp we queried

    // Listeners for foreground events
    public List<ForegroundListener> listeners = new ArrayList<>();

    // PlaytimeTracker instance
    public PlaytimeTracker playtimeTracker;

    // Service start time for diagnostic tracking
    public long serviceStartTime = 0;

    /**
     * The feature-flag check returns before anything is registered or started. onDestroy therefore
     * has to tolerate null handlers, receiver and tracker, which its null checks do.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Recorded before the flag check, so onDestroy also reports uptime for a service that
        // stopped itself immediately.
        serviceStartTime = System.currentTimeMillis();

        Log.i("KarmaTime", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        Log.i("KarmaTime", "[Service] onCreate - ForegroundMonitorService STARTING");
        Log.i("KarmaTime", "[Service] Start time: " + new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US)
                .format(new java.util.Date(serviceStartTime)));
        Log.i("KarmaTime", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

        // Set initial Firebase crash diagnostics
        try {
            // A failure here only loses diagnostics. It is caught so the service still starts.
            CrashLogUtil.setCustomKey("karmatime_service_start_timestamp", String.valueOf(serviceStartTime));
            CrashLogUtil.setCustomKey("karmatime_service_start_time_readable",
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                    .format(new java.util.Date(serviceStartTime)));
            CrashLogUtil.setCustomKey("karmatime_android_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
            CrashLogUtil.setCustomKey("karmatime_device_manufacturer", android.os.Build.MANUFACTURER);
            CrashLogUtil.setCustomKey("karmatime_device_model", android.os.Build.MODEL);
        } catch (Exception e) {
            Log.e("KarmaTime", "[Service] Failed to set initial Firebase custom keys: " + e.getMessage());
        }

        // Check feature flag
        if (!KarmaTimeFeatureFlags.isEnabled(this)) {
            Log.w("KarmaTime", "[Service] KarmaTime feature is DISABLED - stopping service");
            // stopSelf does not end onCreate; the return is what keeps the rest of the setup from
            // running.
            stopSelf();
            return;
        }

        Log.d("KarmaTime", "[Service] KarmaTime feature is ENABLED");

        // Start foreground notification (required by Android)
        startForegroundNotification();

        // Assigned before either loop starts, because checkAndEmitPeriodicSlices and
        // pollForegroundEvents dereference it without a null check.
        playtimeTracker = PlaytimeTracker.getInstance();
        Log.d("KarmaTime", "[Service] PlaytimeTracker initialized");

        // Register screen on/off receiver for battery optimization
        screenReceiver = new ScreenReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // A receiver registered this way is delivered on the main thread, the same thread as both
        // loops.
        registerReceiver(screenReceiver, screenFilter);
        Log.d("KarmaTime", "[Service] Screen on/off receiver registered");

        // Check for gap from previous service run and recover lost session data
        // Runs on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because recovery queries usage events and fetches the
                // advertising ID, and the Play Services call is rejected on the main thread. This
                // thread starts before the polling loop, whose first query overwrites the stored
                // timestamp read here.
                detectGapOnStart();
            }
        }, "KarmaTime-GapDetection").start();

        // Start polling loop
        startPollingLoop();

        // Start timer check loop (runs every 1 second)
        startTimerCheckLoop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("KarmaTime", "[Service] onStartCommand (flags=" + flags + ", startId=" + startId + ") - returning START_STICKY");

        // START_STICKY asks Android to restart the service if it is killed;
        // gap detection on restart recovers playtime missed during downtime
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // Not using binding
    }

    /**
     * Order: record diagnostics while the state is intact, drop the foreground state, stop both
     * loops so no further cycle runs, unregister the receiver, then close the current app's
     * session.
     */
    @Override
    public void onDestroy() {
        // Calculate service uptime
        long uptimeMs = 0;
        double uptimeHours = 0.0;
        String uptimeReadable = "unknown";

        try {
            if (serviceStartTime > 0) {
                uptimeMs = System.currentTimeMillis() - serviceStartTime;
                // Example: 5,400,000 ms / 3,600,000 gives 1.50 hours.
                uptimeHours = uptimeMs / (1000.0 * 60 * 60);
                uptimeReadable = formatDuration(uptimeMs);
            }
        } catch (Exception e) {
            Log.e("KarmaTime", "[Service] Failed to calculate uptime: " + e.getMessage());
        }

        Log.i("KarmaTime", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        Log.i("KarmaTime", "[Service] onDestroy - ForegroundMonitorService STOPPING");
        Log.i("KarmaTime", "[Service] Service uptime: " + uptimeReadable +
                " (" + String.format(java.util.Locale.US, "%.2f", uptimeHours) + " hours)");
        Log.i("KarmaTime", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

        // Set Firebase crash diagnostics for debugging Android system shutdowns
        try {
            // Service lifecycle info
            CrashLogUtil.setCustomKey("karmatime_service_uptime_ms", String.valueOf(uptimeMs));
            CrashLogUtil.setCustomKey("karmatime_service_uptime_hours",
                    String.format(java.util.Locale.US, "%.2f", uptimeHours));
            CrashLogUtil.setCustomKey("karmatime_service_uptime_readable", uptimeReadable);

            // Screen state at shutdown
            CrashLogUtil.setCustomKey("karmatime_screen_locked_on_destroy", String.valueOf(screenLocked));

            // Tracked apps state
            List<String> trackedApps = KarmaTimeStorage.getTrackedApps(this);
            CrashLogUtil.setCustomKey("karmatime_tracked_apps_count", String.valueOf(trackedApps.size()));
            if (!trackedApps.isEmpty()) {
                // Log first 3 tracked apps for context
                StringBuilder appsList = new StringBuilder();
                // Only the first three package names are recorded. With five tracked apps the
                // value reads "a, b, c (+2 more)".
                for (int i = 0; i < Math.min(3, trackedApps.size()); i++) {
                    if (i > 0) appsList.append(", ");
                    appsList.append(trackedApps.get(i));
                }
                if (trackedApps.size() > 3) {
                    appsList.append(" (+" + (trackedApps.size() - 3) + " more)");
                }
                CrashLogUtil.setCustomKey("karmatime_tracked_apps", appsList.toString());
            }

            // Foreground state
            CrashLogUtil.setCustomKey("karmatime_current_foreground_app",
                    currentForegroundApp != null ? currentForegroundApp : "none");

            // Active timers count
            int activeTimerCount = 0;
            // Null when onCreate returned at the feature-flag check.
            if (playtimeTracker != null) {
                for (String appId : trackedApps) {
                    if (playtimeTracker.isTimerActive(appId)) {
                        activeTimerCount++;
                    }
                }
            }
            CrashLogUtil.setCustomKey("karmatime_active_timer_count", String.valueOf(activeTimerCount));

            // Infer shutdown trigger based on uptime and state
            String inferredTrigger;
            // The branches are checked in order, so a screen-locked service past six hours is
            // still reported as long_running_timeout. 6 * 60 * 60 * 1000 = 21,600,000 ms, which
            // fits in an int.
            if (uptimeMs < 30000) { // Less than 30 seconds
                inferredTrigger = "immediate_shutdown";
            } else if (uptimeMs > (6 * 60 * 60 * 1000)) { // More than 6 hours
                inferredTrigger = "long_running_timeout";
            } else if (screenLocked) {
                inferredTrigger = "screen_locked_shutdown";
            } else {
                inferredTrigger = "normal_shutdown";
            }
            CrashLogUtil.setCustomKey("karmatime_destroy_trigger", inferredTrigger);

            Log.i("KarmaTime", "[Service] Firebase diagnostics set - Destroy trigger: " + inferredTrigger);

        } catch (Exception e) {
            Log.e("KarmaTime", "[Service] Failed to set Firebase crash diagnostics: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: Failed to set crash diagnostics", e);
        }

        // Remove foreground notification
        try {
            // Passing true also removes the notification posted by startForeground.
            stopForeground(true);
            Log.i("KarmaTime", "[Service] ✓ Foreground state removed");
        } catch (Exception e) {
            Log.e("KarmaTime", "[Service] Failed to stop foreground: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: stopForeground failed", e);
        }

        // Stop polling loop
        stopPollingLoop();

        // Stop timer check loop
        stopTimerCheckLoop();

        // Unregister screen receiver
        if (screenReceiver != null) {
            // unregisterReceiver throws for a receiver that is not registered. The catch keeps the
            // rest of onDestroy running.
            try {
                unregisterReceiver(screenReceiver);
                Log.d("KarmaTime", "[Service] Screen receiver unregistered");
            } catch (Exception e) {
                Log.e("KarmaTime", "[Service] Failed to unregister screen receiver: " + e.getMessage());
                CrashLogUtil.logAppend("ForegroundMonitorService: Failed to unregister screen receiver", e);
            }
        }

        // If an app is currently in foreground, emit exit event
        if (currentForegroundApp != null) {
            // Copied to a final local so the thread uses the app that was in front at destroy
            // time. When the screen was locked, ScreenReceiver has already emitted the exit and
            // cleared currentForegroundApp, so no second terminal slice is produced here.
            final String lastForeground = currentForegroundApp;
            Log.i("KarmaTime", "[Service] Emitting final exit event for: " + lastForeground);

            // Process exit event on background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The exit time is taken when the thread runs, not when onDestroy began.
                        handleAppExitedForeground(lastForeground, System.currentTimeMillis());
                        Log.d("KarmaTime", "[Service] ✓ Final exit event processed on background thread");
                    } catch (Exception e) {
                        Log.e("KarmaTime", "[Service] Failed to emit final exit event: " + e.getMessage());
                        CrashLogUtil.logAppend("ForegroundMonitorService: Final exit event failed", e);
                    }
                }
            }, "KarmaTime-FinalExit").start();
        }

        super.onDestroy();
    }

    /**
     * Format duration in milliseconds to human-readable string.
     */
    public final String formatDuration(long durationMs) {
        // Units switch at 1 s, 1 min and 1 h: 999 gives "999ms", 90,000 gives "1.5 minutes" and
        // 5,400,000 gives "1.5 hours". Rounding can print a boundary value, e.g. 59,999 gives
        // "60.0 seconds". Negative values fall into the ms branch.
        if (durationMs < 1000) {
            return durationMs + "ms";
        } else if (durationMs < 60000) {
            return String.format(java.util.Locale.US, "%.1f seconds", durationMs / 1000.0);
        } else if (durationMs < 3600000) {
            return String.format(java.util.Locale.US, "%.1f minutes", durationMs / 60000.0);
        } else {
            return String.format(java.util.Locale.US, "%.1f hours", durationMs / 3600000.0);
        }
    }

    /**
     * Detect if there was a gap since last polling timestamp and generate recovery slices.
     *
     * This method runs on service start to detect if the service was stopped
     * and recover any app playtime that occurred during the gap.
     */
    public final void detectGapOnStart() {
        try {
            // Get last polling timestamp from storage
            long lastPollingTimestamp = KarmaTimeStorage.getLastPollingTimestamp(this);

            // Zero means no poll has ever been saved, so nothing is recovered on first start.
            if (lastPollingTimestamp > 0) {
                // Calculate gap duration
                long currentTimestamp = System.currentTimeMillis();
                long gapDurationMs = currentTimestamp - lastPollingTimestamp;
                String gapDuration = formatDuration(gapDurationMs);

                // The 30,000 ms threshold is a constant and does not follow the configured polling
                // interval. Polls skipped while the screen is locked do not update the stored
                // timestamp, so a screen-off stretch longer than 30 s also counts as a gap.
                if (gapDurationMs > 30000) { // >30s gap means service was stopped
                    Log.w("KarmaTime", "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
                    Log.w("KarmaTime", "│ GAP DETECTED: Service was stopped for " + gapDuration);
                    Log.w("KarmaTime", "│ Last polling: " + formatTime(lastPollingTimestamp));
                    Log.w("KarmaTime", "│ Restart time: " + formatTime(currentTimestamp));
                    Log.w("KarmaTime", "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
                    Log.d("KarmaTime", "[Recovery] Querying events during gap period...");

                    // Query all events during gap period
                    List<ForegroundEvent> gapEvents = AppForegroundDetector.queryForegroundEvents(
                            lastPollingTimestamp, this);

                    Log.w("KarmaTime", "[Recovery] Found " + gapEvents.size() + " events during gap period");

                    // Recovery only runs when the gap window holds at least one event.
                    if (!gapEvents.isEmpty()) {
                        // Generate recovery slices from gap events
                        generateRecoverySlices(gapEvents, lastPollingTimestamp, currentTimestamp);
                    }

                } else {
                    Log.d("KarmaTime", "[Service] No significant gap detected (last poll was " + gapDuration + " ago)");
                }

            } else {
                Log.d("KarmaTime", "[Service] First time starting - no previous polling timestamp");
            }

        } catch (Exception e) {
            Log.e("KarmaTime", "[Service] Failed to detect gap on start: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: Failed to detect gap on start", e);
        }
    }

    /**
     * Start Android polling loop.
     * Runs on the main thread via a Handler bound to the main Looper.
     */
    public final void startPollingLoop() {
        try {
            // Use main Looper so polling runs on the main thread
            pollingHandler = new Handler(android.os.Looper.getMainLooper());

            pollingRunnable = new Runnable() {
                // Lives in the runnable, so it restarts at 0 with each new loop.
                private int cycleCount = 0; // Track cycles for periodic diagnostic updates

                @Override
                public void run() {
                    try {
                        cycleCount++;
                        Log.d("KarmaTime", "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                        Log.d("KarmaTime", "[Polling] Cycle #" + cycleCount + " - Starting poll");
                        Log.d("KarmaTime", "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");

                        // Update polling heartbeat for diagnostics
                        android.content.SharedPreferences prefs = getSharedPreferences(
                                "belrolio_shared_prefs",
                                android.content.Context.MODE_PRIVATE);
                        // This heartbeat is written every cycle, even when the poll is skipped for
                        // a locked screen. The timestamp saved through KarmaTimeStorage in
                        // pollForegroundEvents is written only after a real query.
                        prefs.edit()
                                .putLong("karmatime_service_last_poll_timestamp",
                                        System.currentTimeMillis())
                                .apply();

                        // Update Firebase diagnostics every 60 cycles
                        if (cycleCount % 60 == 0) {
                            // Every 60th cycle; with a 10 s polling interval that is once every 10
                            // minutes.
                            updateDiagnostics();
                        }

                        // Poll for foreground events
                        pollForegroundEvents();
                    } catch (Exception e) {
                        Log.e("KarmaTime", "[Polling] Cycle #" + cycleCount + " failed: " + e.getMessage());
                        CrashLogUtil.logAppend("ForegroundMonitorService: Polling cycle failed", e);
                        // Continue polling loop - don't let one failure stop future polling
                    } finally {
                        // Always reschedule next poll to prevent polling loop from dying
                        if (pollingHandler != null) {
                            // The interval is re-read each cycle, so a config change applies from
                            // the next scheduling. The next poll is posted only after this one
                            // finishes, so a slow poll delays later cycles rather than overlapping
                            // them.
                            long intervalMs = KarmaTimeConfig.getPollingInterval(ForegroundMonitorService.this);
                            pollingHandler.postDelayed(this, intervalMs);
                            Log.d("KarmaTime", "[Polling] Next poll scheduled in " +
                                  (intervalMs / 1000) + " seconds");
                        }
                    }
                }
            };

            // Start polling immediately
            pollingHandler.post(pollingRunnable);

            long intervalMs = KarmaTimeConfig.getPollingInterval(this);
            Log.i("KarmaTime", "[Polling] Polling loop STARTED (interval: " +
                    (intervalMs / 1000) + " seconds)");

        } catch (Exception e) {
            Log.e("KarmaTime", "[Polling] Failed to start polling: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: Failed to start polling", e);
        }
    }

    /**
     * Start timer check loop.
     * Runs independently every 1 second to emit periodic slices and
     * stop orphaned timers whose exit event was missed.
     */
    public final void startTimerCheckLoop() {
        try {
            // Use main Looper
            timerCheckHandler = new Handler(android.os.Looper.getMainLooper());

            timerCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Check for orphaned timers and periodic slice boundaries
                        checkAndEmitPeriodicSlices();
                    } catch (Exception e) {
                        Log.e("KarmaTime", "[TimerCheck] Failed: " + e.getMessage());
                        CrashLogUtil.logAppend("ForegroundMonitorService: Timer check failed", e);
                    } finally {
                        // Reschedule in 1 second
                        if (timerCheckHandler != null) {
                            // A fixed 1000 ms, separate from the configurable polling interval.
                            // Periodic slices and orphan checks keep one-second resolution even
                            // when polling is slow.
                            long intervalMs = KarmaTimeConfig.TIMER_CHECK_INTERVAL_MS;
                            timerCheckHandler.postDelayed(this, intervalMs);
                        }
                    }
                }
            };

            // Start immediately
            timerCheckHandler.post(timerCheckRunnable);

            long intervalMs = KarmaTimeConfig.TIMER_CHECK_INTERVAL_MS;
            Log.i("KarmaTime", "[TimerCheck] Timer check loop STARTED (interval: " +
                    (intervalMs / 1000) + " seconds)");

        } catch (Exception e) {
            Log.e("KarmaTime", "[TimerCheck] Failed to start timer check loop: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: Failed to start timer check loop", e);
        }
    }

    /**
     * Stop Android polling loop.
     */
    public final void stopPollingLoop() {
        try {
            // Clearing the handler also makes the runnable's finally block skip rescheduling. A
            // second call finds both fields null and does nothing.
            if (pollingHandler != null && pollingRunnable != null) {
                pollingHandler.removeCallbacks(pollingRunnable);
                pollingHandler = null;
                pollingRunnable = null;
                Log.i("KarmaTime", "[Polling] Polling loop STOPPED");
            }
        } catch (Exception e) {
            Log.e("KarmaTime", "[Polling] Failed to stop polling: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: Failed to stop polling", e);
        }
    }

    /**
     * Stop timer check loop.
     */
    public final void stopTimerCheckLoop() {
        try {
            // As with polling, the null handler stops further rescheduling. Repeated calls are
            // harmless.
            if (timerCheckHandler != null && timerCheckRunnable != null) {
                timerCheckHandler.removeCallbacks(timerCheckRunnable);
                timerCheckHandler = null;
                timerCheckRunnable = null;
                Log.i("KarmaTime", "[TimerCheck] Timer check loop STOPPED");
            }
        } catch (Exception e) {
            Log.e("KarmaTime", "[TimerCheck] Failed to stop timer check loop: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: Failed to stop timer check loop", e);
        }
    }

    /**
     * Update Firebase diagnostics with current service state.
     * Called periodically during polling cycles to maintain up-to-date crash reports.
     */
    public final void updateDiagnostics() {
        // Writes the same keys that onDestroy writes, so the most recent writer's values are what
        // remain.
        try {
            // Calculate current uptime
            long uptimeMs = 0;
            double uptimeHours = 0.0;
            if (serviceStartTime > 0) {
                uptimeMs = System.currentTimeMillis() - serviceStartTime;
                uptimeHours = uptimeMs / (1000.0 * 60 * 60);
            }
            CrashLogUtil.setCustomKey("karmatime_service_uptime_hours",
                    String.format(java.util.Locale.US, "%.2f", uptimeHours));

            // Update screen state
            CrashLogUtil.setCustomKey("karmatime_screen_locked", String.valueOf(screenLocked));

            // Update tracked apps count
            List<String> trackedApps = KarmaTimeStorage.getTrackedApps(this);
            CrashLogUtil.setCustomKey("karmatime_tracked_apps_count", String.valueOf(trackedApps.size()));

            // Update current foreground app
            CrashLogUtil.setCustomKey("karmatime_current_foreground_app",
                    currentForegroundApp != null ? currentForegroundApp : "none");

            // Update active timer count
            int activeTimerCount = 0;
            if (playtimeTracker != null) {
                for (String appId : trackedApps) {
                    if (playtimeTracker.isTimerActive(appId)) {
                        activeTimerCount++;
                    }
                }
            }
            CrashLogUtil.setCustomKey("karmatime_active_timer_count", String.valueOf(activeTimerCount));

            // Warn if approaching long-running service territory (>6 hours)
            if (uptimeHours > 6.0) {
                Log.w("KarmaTime", "[Diagnostics] ⚠️ Service has been running for " +
                        String.format(java.util.Locale.US, "%.1f", uptimeHours) + " hours");
                Log.w("KarmaTime", "[Diagnostics] This may trigger Android's long-running service timeout");
                CrashLogUtil.setCustomKey("karmatime_long_running_warning", "true");
            }

        } catch (Exception e) {
            Log.e("KarmaTime", "[Diagnostics] Failed to update Firebase diagnostics: " + e.getMessage());
        }
    }

    /**
     * Check for orphaned timers and emit periodic slices if needed
     * This method is called every 1 second by timerCheckRunnable
     */
    public final void checkAndEmitPeriodicSlices() {
        // Skipped entirely while the screen is locked, so any timer still active keeps running
        // until the screen is on again.
        try {
            // Skip if screen is locked
            if (screenLocked) {
                return;
            }

            List<String> trackedApps = KarmaTimeStorage.getTrackedApps(this);

            // The list is re-read from storage every second. playtimeTracker is already set
            // because onCreate assigns it before starting this loop.
            for (String appId : trackedApps) {
                // Check if timer is active
                if (!playtimeTracker.isTimerActive(appId)) {
                    continue;
                }

                // A timer active for an app that is not the current foreground app
                // means the exit event was missed. Stop the timer to prevent incorrect rewards.
                if (!appId.equals(currentForegroundApp)) {
                    Log.w("KarmaTime", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                    Log.w("KarmaTime", "[TimerCheck] ⚠️ ORPHANED TIMER DETECTED (UsageStats bug)");
                    Log.w("KarmaTime", "[TimerCheck]   Timer active for: " + appId);
                    Log.w("KarmaTime", "[TimerCheck]   Current foreground: " +
                      (currentForegroundApp != null ? currentForegroundApp : "none"));
                    Log.w("KarmaTime", "[TimerCheck]   Root cause: UsageStatsManager missed MOVE_TO_BACKGROUND event");
                    Log.w("KarmaTime", "[TimerCheck]   Action: Stopping timer to prevent incorrect rewards");
                    Log.w("KarmaTime", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

                    // Set Firebase diagnostics for tracking this bug
                    CrashLogUtil.setCustomKey("karmatime_orphaned_timer_app", appId);
                    CrashLogUtil.setCustomKey("karmatime_current_foreground",
                        currentForegroundApp != null ? currentForegroundApp : "null");
                    CrashLogUtil.logAppend(
                        "KarmaTime: Orphaned timer detected - UsageStatsManager missed exit event",
                        new Exception("Timer active for non-foreground app (Android API bug)"));

                    // Generate terminal slice for the orphaned timer
                    com.belrolio.karmatime.models.KarmaTimeSlice slice = playtimeTracker.stopTimer(appId, this);

                    // A null slice means nothing is queued. The timer is treated as stopped either
                    // way.
                    if (slice != null) {
                        SliceQueue.enqueueSlice(slice, this);
                        Log.i("KarmaTime", "[TimerCheck] ✓ Stopped orphaned timer, terminal slice enqueued");
                        Log.d("KarmaTime", "[TimerCheck]   Terminal slice duration: " +
                          slice.getDurationSeconds() + " seconds");
                    } else {
                        Log.w("KarmaTime", "[TimerCheck] ⚠️ Timer stopped but no terminal slice generated");
                    }

                    continue; // Skip periodic slice check for non-foreground apps
                }

                // Timer is active for foreground app - check if periodic slice should be emitted
                if (playtimeTracker.shouldEmitPeriodicSlice(appId, this)) {
                    // Time to emit periodic slice!
                    long periodicIntervalMs = KarmaTimeConfig.getPeriodicInterval(this);
                    // Used only for the log line, e.g. 300,000 ms gives 300 seconds. The decision
                    // itself comes from shouldEmitPeriodicSlice.
                    long intervalSeconds = periodicIntervalMs / 1000;

                    Log.i("KarmaTime", "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                    Log.i("KarmaTime", "│ PERIODIC SLICE: " + intervalSeconds + " seconds elapsed");
                    Log.i("KarmaTime", "│ Package: " + appId);
                    Log.i("KarmaTime", "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");

                    // Generate periodic slice
                    com.belrolio.karmatime.models.KarmaTimeSlice slice =
                      playtimeTracker.generatePeriodicSlice(appId, this);

                    // A null slice is not retried here. The next one-second check asks
                    // shouldEmitPeriodicSlice again.
                    if (slice != null) {
                        SliceQueue.enqueueSlice(slice, this);
                        Log.i("KarmaTime", "[TimerCheck] ✓ Periodic slice enqueued");
                    }
                }
            }

        } catch (Exception e) {
            Log.e("KarmaTime", "[TimerCheck] checkAndEmitPeriodicSlices failed: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: checkAndEmitPeriodicSlices failed", e);
        }
    }

    /**
     * Poll for foreground events.
     * Queries UsageStatsManager and processes events.
     */
    public final void pollForegroundEvents() {
        // Order: permission, then uninstall cleanup, then the empty check. Removing the last
        // tracked app therefore stops the service in the same cycle.
        try {
            // SKIP polling if screen is locked (battery optimization)
            if (screenLocked) {
                // The early return also leaves lastQueryTimestamp unchanged, so the first poll
                // after unlock queries the whole locked period in one window.
                Log.d("KarmaTime", "[Polling] SKIPPED - Screen is OFF (battery optimization)");
                return;
            }

            // Check Usage Access permission first
            if (!hasUsageAccessPermission()) {
                Log.w("KarmaTime", "[Polling] ⚠️ Usage Access permission NOT GRANTED - STOPPING SERVICE");
                Log.w("KarmaTime", "[Polling] Service cannot track apps without this permission");
                // stopSelf only requests the stop. The finally block in the polling runnable keeps
                // rescheduling until onDestroy removes the callbacks.
                stopSelf();
                return;
            }

            // Get list of tracked apps
            List<String> trackedApps = KarmaTimeStorage.getTrackedApps(this);
            Log.i("KarmaTime", "[Polling] Tracked apps count: " + trackedApps.size());

            if (!trackedApps.isEmpty()) {
                Log.d("KarmaTime", "[Polling] Tracked apps: " + trackedApps);
            }

            // Check for uninstalled apps
            PackageManager pm = getPackageManager();
            List<String> uninstalledApps = new ArrayList<>();

            for (String appId : trackedApps) {
                // A null result is taken to mean the package is no longer on the device.
                if (DeviceUtil.findPackageOnDevice(appId, pm) == null) {
                    Log.i("KarmaTime", "[Uninstall] ⚠️ Detected uninstalled app: " + appId);
                    uninstalledApps.add(appId);
                }
            }

            // Handle uninstalled apps
            if (!uninstalledApps.isEmpty()) {
                Log.i("KarmaTime", "[Uninstall] Processing " + uninstalledApps.size() + " uninstalled app(s)");

                // The timer is stopped before the app is removed, so its playtime is queued as a
                // terminal slice rather than dropped.
                for (String appId : uninstalledApps) {
                    // Stop timer and generate terminal slice if active
                    if (playtimeTracker.isTimerActive(appId)) {
                        Log.i("KarmaTime", "[Uninstall] Generating terminal slice for: " + appId);

                        KarmaTimeSlice terminalSlice = playtimeTracker.stopTimer(appId, this);
                        if (terminalSlice != null) {
                            SliceQueue.enqueueSlice(terminalSlice, this);
                            Log.i("KarmaTime", "[Uninstall] Terminal slice enqueued for uninstalled app");
                        }
                    }

                    // Remove from tracked apps
                    KarmaTimeManager.getInstance().removeTrackedApp(appId, this);
                    Log.i("KarmaTime", "[Uninstall] Removed from tracking: " + appId);
                }

                // Refresh tracked apps list
                trackedApps = KarmaTimeStorage.getTrackedApps(this);
                // Re-read so the removed apps drop out of both the empty check and the list passed
                // to processForegroundEvents.
                Log.i("KarmaTime", "[Uninstall] Updated tracked apps count: " + trackedApps.size());
            }

            // If no tracked apps remaining, stop service
            if (trackedApps.isEmpty()) {
                Log.w("KarmaTime", "[Polling] No tracked apps remaining - STOPPING SERVICE");
                stopSelf();
                return;
            }

            // Log current foreground app for polling cycle
            if (currentForegroundApp != null) {
                Log.d("KarmaTime", "[Polling] Current foreground app: " + currentForegroundApp);
            } else {
                Log.d("KarmaTime", "[Polling] No tracked app currently in foreground");
            }

            // Query events since last query
            long currentTimestamp = System.currentTimeMillis();
            long pollingInterval = KarmaTimeConfig.getPollingInterval(this);
            // The first poll of a new instance looks back one polling interval. Later polls start
            // where the previous one ended, so the windows meet without gaps. Example: with a
            // 10,000 ms interval and a first poll at t, the window starts at t - 10,000; the next
            // poll at t + 10,000 starts at t.
            long queryStartTimestamp = lastQueryTimestamp > 0 ? lastQueryTimestamp : currentTimestamp - pollingInterval;

            List<ForegroundEvent> events = AppForegroundDetector.queryForegroundEvents(
                    queryStartTimestamp, this);

            // Update last query timestamp and persist to storage
            lastQueryTimestamp = currentTimestamp;
            // Both values are updated only after the query returns. If the query throws, neither
            // changes, and the next cycle queries again from the same start. The stored value is
            // what detectGapOnStart reads after a restart.
            KarmaTimeStorage.saveLastPollingTimestamp(currentTimestamp, this);

            // Process events
            processForegroundEvents(events, trackedApps);

        } catch (Exception e) {
            Log.e("KarmaTime", "[Polling] pollForegroundEvents failed: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: pollForegroundEvents failed", e);
            // Don't let polling failure stop the loop - next poll may succeed
        }
    }

    /**
     * Process foreground events and generate slices.
     */
    public final void processForegroundEvents(List<ForegroundEvent> events, List<String> trackedApps) {
        // Events are applied in list order, each against currentForegroundApp as the previous
        // event left it. Untracked apps never change currentForegroundApp, so switching to an
        // untracked app keeps the tracked app current until its own exit arrives. An exception
        // ends processing of the rest of the list.
        try {
            int tracked_events = 0;

            for (ForegroundEvent event : events) {
                // Skip if not tracked
                if (!trackedApps.contains(event.packageName)) {
                    Log.d("KarmaTime", "[Events] Ignoring non-tracked app: " + event.packageName);
                    continue;
                }

                tracked_events++;

                if (event.isEnteringForeground) {
                    // Skip if already the current app
                    if (event.packageName.equals(currentForegroundApp)) {
                        // Ignoring a repeated enter keeps the running timer instead of restarting
                        // it.
                        Log.d("KarmaTime", "[Events] App already in foreground, ignoring duplicate: " + event.packageName);
                        continue;
                    }

                    // Close previous app
                    if (currentForegroundApp != null && trackedApps.contains(currentForegroundApp)) {
                        Log.i("KarmaTime", "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                        Log.i("KarmaTime", "│ APP EXITED FOREGROUND (switching apps)");
                        Log.i("KarmaTime", "│ Package: " + currentForegroundApp);
                        Log.i("KarmaTime", "│ Time: " + formatTime(event.timestamp));
                        Log.i("KarmaTime", "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                        // The previous app is closed first, at the new app's entry timestamp, and
                        // only then is the new timer started.
                        handleAppExitedForeground(currentForegroundApp, event.timestamp);
                    }

                    // Start new app
                    Log.i("KarmaTime", "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                    Log.i("KarmaTime", "│ APP ENTERED FOREGROUND");
                    Log.i("KarmaTime", "│ Package: " + event.packageName);
                    Log.i("KarmaTime", "│ Time: " + formatTime(event.timestamp));
                    Log.i("KarmaTime", "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                    handleAppEnteredForeground(event.packageName, event.timestamp);
                    currentForegroundApp = event.packageName;

                } else {
                    // Only close current app
                    if (event.packageName.equals(currentForegroundApp)) {
                        Log.i("KarmaTime", "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                        Log.i("KarmaTime", "│ APP EXITED FOREGROUND");
                        Log.i("KarmaTime", "│ Package: " + event.packageName);
                        Log.i("KarmaTime", "│ Time: " + formatTime(event.timestamp));
                        Log.i("KarmaTime", "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                        handleAppExitedForeground(event.packageName, event.timestamp);
                        currentForegroundApp = null;
                    } else {
                        // Exits of apps other than the current one are dropped here. If such an
                        // app still has an active timer, the one-second orphan check stops it.
                        Log.d("KarmaTime", "[Events] Ignoring background event for non-current app: " + event.packageName);
                    }
                }
            }

            Log.d("KarmaTime", "[Events] Processed " + tracked_events + " events for tracked apps");

        } catch (Exception e) {
            Log.e("KarmaTime", "[Events] processEvents failed: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: processEvents failed", e);
            // Continue - don't let event processing failure stop polling
        }
    }

    /**
     * Handle app entering foreground.
     * Starts playtime tracking - slice will be generated by periodic timer.
     */
    public final void handleAppEnteredForeground(String appId, long timestamp) {
        // Start playtime tracking
        playtimeTracker.startTimer(appId, this);

        // Notify listeners
        dispatchEnteredForeground(appId, timestamp);
    }

    /**
     * Handle app exiting foreground.
     * Generates terminal slice if timer was active.
     */
    public final void handleAppExitedForeground(String appId, long timestamp) {
        // Stop playtime tracking and generate terminal slice if timer was active
        KarmaTimeSlice terminalSlice = playtimeTracker.stopTimer(appId, this);
        // A null slice is skipped. Listeners are notified of the exit either way.
        if (terminalSlice != null) {
            SliceQueue.enqueueSlice(terminalSlice, this);
            Log.i("KarmaTime", "[Service] ✓ Terminal slice enqueued");
        }

        // Notify listeners
        dispatchExitedForeground(appId, timestamp);
    }

    /**
     * Notify listeners of foreground entry.
     */
    public final void dispatchEnteredForeground(String appId, long timestamp) {
        // A failing listener is logged and skipped, so the remaining listeners still get the
        // event.
        for (ForegroundListener listener : listeners) {
            try {
                listener.onAppEnteredForeground(appId, timestamp);
            } catch (Exception e) {
                CrashLogUtil.logAppend("ForegroundMonitorService: Listener callback failed", e);
            }
        }
    }

    /**
     * Notify listeners of foreground exit.
     */
    public final void dispatchExitedForeground(String appId, long timestamp) {
        for (ForegroundListener listener : listeners) {
            try {
                listener.onAppExitedForeground(appId, timestamp);
            } catch (Exception e) {
                CrashLogUtil.logAppend("ForegroundMonitorService: Listener callback failed", e);
            }
        }
    }

    /**
     * Register listener for foreground events.
     */
    public void registerListener(ForegroundListener listener) {
        // Null and duplicate registrations are ignored, so each listener is called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Unregister listener.
     */
    public void unregisterListener(ForegroundListener listener) {
        // Removing a listener that was never registered does nothing.
        listeners.remove(listener);
    }

    /**
     * Start Android foreground notification.
     * Required by Android for foreground services.
     */
    public final void startForegroundNotification() {
        // The channel must exist before startForeground posts the notification. The builder below
        // uses the same "karmatime_tracking" id. Any failure stops the service rather than leaving
        // it running without a foreground notification.
        try {
            createNotificationChannel();

            // Launcher activity to open when notification is tapped
            Intent intent = new Intent();
            intent.setClassName(this, findLauncherActivityName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Android 12 and later require a mutability flag on PendingIntents. Request code 0
            // with FLAG_UPDATE_CURRENT reuses one PendingIntent across restarts.
            PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // Localized strings
            String appName = getString(ResourceUtil.getStringIdFromString(
                    "general_full_app_name", this));
            String notificationMessage = getString(ResourceUtil.getStringIdFromString(
                    "karmatime_notification_msg", this));

            // Build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "karmatime_tracking")
                    .setContentTitle(appName)
                    .setContentText(notificationMessage)
                    .setSmallIcon(ResourceUtil.getDrawableIdFromString(
                            "ic_stat_ic_notification_default", this))
                    .setContentIntent(contentIntent);

            // Start foreground service
            startForeground(99001, builder.build());
            Log.i("KarmaTime", "[Service] ✓ Foreground notification started successfully");

        } catch (Exception e) {
            Log.e("KarmaTime", "[Service] ✗ FAILED to start foreground notification: " + e.getMessage());
            Log.e("KarmaTime", "[Service] Exception: " + e.getClass().getName());
            CrashLogUtil.logAppend("ForegroundMonitorService: Failed to start foreground service", e);
            // onCreate continues after this returns, so the receiver and both loops are still set
            // up; onDestroy then tears them down.
            stopSelf();
        }
    }

    /**
     * Find the app's launcher activity using PackageManager.
     *
     * @return The fully qualified name of the launcher activity, or null if not found
     */
    public final String findLauncherActivityName() {
        // Resolves only within this package. Returns null when no MAIN/LAUNCHER activity is
        // declared or the lookup throws.
        try {
            PackageManager pm = getPackageManager();

            // Query for MAIN + LAUNCHER activities
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherIntent.setPackage(getPackageName());

            android.content.pm.ResolveInfo resolveInfo = pm.resolveActivity(launcherIntent, 0);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                String activityName = resolveInfo.activityInfo.name;
                Log.d("KarmaTime", "[Service] Discovered launcher activity: " + activityName);
                return activityName;
            }

            Log.w("KarmaTime", "[Service] No launcher activity found for package: " + getPackageName());
            return null;

        } catch (Exception e) {
            Log.e("KarmaTime", "[Service] Failed to find launcher activity: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: Failed to find launcher activity", e);
            return null;
        }
    }

    /**
     * Create notification channel for Android 8.0+.
     * Uses LOW importance to be non-intrusive (no sound/vibration).
     * Uses string keys for localization support.
     */
    public final void createNotificationChannel() {
        // Get localized strings
        String channelName = getString(ResourceUtil.getStringIdFromString(
                "karmatime_channel_name", this));
        String channelDescription = getString(ResourceUtil.getStringIdFromString(
                "karmatime_channel_desc", this));

        // The id must match the one passed to NotificationCompat.Builder. Creating an existing
        // channel again is allowed on every start: it updates the name and description but keeps
        // any importance the user changed.
        NotificationChannel channel = new NotificationChannel(
                "karmatime_tracking",
                channelName,
                NotificationManager.IMPORTANCE_LOW // Non-intrusive
        );
        channel.setDescription(channelDescription);
        channel.setShowBadge(false);

        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm != null) {
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Check if Usage Access permission is granted.
     */
    public final boolean hasUsageAccessPermission() {
        // Only MODE_ALLOWED counts. MODE_DEFAULT, MODE_IGNORED, MODE_ERRORED and any exception all
        // read as not granted.
        try {
            android.app.AppOpsManager appOps = (android.app.AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }

            int mode = appOps.checkOpNoThrow(
                    android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(),
                    getPackageName()
            );

            return mode == android.app.AppOpsManager.MODE_ALLOWED;

        } catch (Exception e) {
            Log.e("KarmaTime", "[Permission] Failed to check Usage Access permission: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: Failed to check Usage Access permission", e);
            return false;
        }
    }

    /**
     * BroadcastReceiver to monitor screen on/off events.
     * Pauses polling when screen is off to save battery.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, between poll and timer cycles. SCREEN_OFF closes the current
         * app's session at the lock time.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    Log.i("KarmaTime", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
                    Log.i("KarmaTime", "║ SCREEN LOCKED - Pausing polling (battery save)    ║");
                    Log.i("KarmaTime", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
                    screenLocked = true;

                    // Update Firebase diagnostics
                    try {
                        CrashLogUtil.setCustomKey("karmatime_screen_locked", "true");
                        CrashLogUtil.setCustomKey("karmatime_last_screen_lock_time",
                                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                                        .format(new java.util.Date(System.currentTimeMillis())));
                    } catch (Exception e) {
                        Log.e("KarmaTime", "[Screen] Failed to update Firebase screen lock state: " + e.getMessage());
                    }

                    // If app was in foreground when screen locked, emit exit event
                    if (currentForegroundApp != null) {
                        // The exit uses the time the broadcast is handled, not a usage event time.
                        long timestamp = System.currentTimeMillis();
                        Log.i("KarmaTime", "[Screen] Emitting exit event due to screen lock");
                        Log.i("KarmaTime", "[Screen] App: " + currentForegroundApp + " at " + formatTime(timestamp));
                        handleAppExitedForeground(currentForegroundApp, timestamp);
                        currentForegroundApp = null; // Clear foreground state
                    } else {
                        Log.d("KarmaTime", "[Screen] No tracked app in foreground when screen locked");
                    }

                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Log.i("KarmaTime", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
                    Log.i("KarmaTime", "║ SCREEN UNLOCKED - Resuming polling                 ║");
                    Log.i("KarmaTime", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
                    // Clearing the flag is all that resumes work. Both loops kept running while
                    // locked and only skipped their bodies, and lastQueryTimestamp did not move,
                    // so the next poll covers the locked period.
                    screenLocked = false;

                    // Update Firebase diagnostics
                    try {
                        CrashLogUtil.setCustomKey("karmatime_screen_locked", "false");
                        CrashLogUtil.setCustomKey("karmatime_last_screen_unlock_time",
                                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                                        .format(new java.util.Date(System.currentTimeMillis())));
                    } catch (Exception e) {
                        Log.e("KarmaTime", "[Screen] Failed to update Firebase screen unlock state: " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e("KarmaTime", "[Screen] ScreenReceiver failed: " + e.getMessage());
                CrashLogUtil.logAppend("ScreenReceiver: onReceive failed", e);
            }
        }
    }

    /**
     * Check if an app is currently in foreground using getCurrentForegroundApp.
     */
    public final boolean isAppCurrentlyInForeground(String appId) {
        boolean result = false;
        try {
            String currentForeground = AppForegroundDetector.getCurrentForegroundApp(this);
            // False when detection reports no app or throws, since appId.equals(null) is false.
            // appId must not be null.
            result = appId.equals(currentForeground);
            Log.d("KarmaTime", "[Recovery] isAppCurrentlyInForeground(" + appId + "): " + result +
                  " (current foreground: " + currentForeground + ")");
            return result;
        } catch (Exception e) {
            Log.e("KarmaTime", "[Recovery] Failed to check foreground status for " + appId + ": " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: isAppCurrentlyInForeground failed", e);
            return result;
        }
    }

    /**
     * Generate recovery slices for events during gap period.
     * Recovers play sessions that occurred when service was stopped.
     */
    public final void generateRecoverySlices(List<ForegroundEvent> gapEvents, long gapStart, long gapEnd) {
        // The tracked list is read from storage at recovery time, not as it was at gap start, so
        // apps removed in between are not recovered.
        try {
            Log.i("KarmaTime", "[Recovery] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            Log.i("KarmaTime", "[Recovery] Starting recovery slice generation");
            Log.i("KarmaTime", "[Recovery] Gap duration: " + formatDuration(gapEnd - gapStart));
            Log.i("KarmaTime", "[Recovery] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

            // Get tracked apps
            List<String> trackedApps = KarmaTimeStorage.getTrackedApps(this);
            if (trackedApps.isEmpty()) {
                Log.w("KarmaTime", "[Recovery] No tracked apps found - skipping recovery");
                return;
            }

            Log.d("KarmaTime", "[Recovery] Tracked apps: " + trackedApps);

            // Check if a tracked app was in foreground when the service was stopped
            Log.d("KarmaTime", "[Recovery] Checking which app was in foreground when service died...");
            // Looks back from the last poll to find an app that was already in front when polling
            // stopped. Its enter event lies before the gap window, so it is absent from gapEvents.
            // That session starts at gapStart, so only time after the last saved poll is
            // recovered.
            String appInForegroundAtStart = getAppInForegroundAt(gapStart, trackedApps);

            if (appInForegroundAtStart != null) {
                Log.i("KarmaTime", "[Recovery] ✓ App was in foreground when service died: " + appInForegroundAtStart);
            } else {
                Log.d("KarmaTime", "[Recovery] No tracked app was in foreground when service died");
            }

            // Build sessions from events and add already-running app
            Map<String, List<PlaySession>> appSessions = buildRecoverySessions(
                    gapEvents, trackedApps, gapStart, gapEnd, appInForegroundAtStart);

            // Generate recovery slices
            List<KarmaTimeSlice> recoverySlices = new ArrayList<>();
            int totalSessions = 0;

            // HashMap iteration order is arbitrary, which is why the slices are sorted before
            // queuing.
            for (String appId : appSessions.keySet()) {
                List<PlaySession> sessions = appSessions.get(appId);
                totalSessions += sessions.size();

                Log.i("KarmaTime", "[Recovery] App: " + appId + " - Found " + sessions.size() + " play sessions");

                // For each session, generate slices
                for (PlaySession session : sessions) {
                    long sessionDuration = (session.endTime - session.startTime) / 1000;
                    Log.d("KarmaTime", "[Recovery]   Session: " + formatTime(session.startTime) + " to " +
                          formatTime(session.endTime) + " (duration: " + sessionDuration + " sec)");

                    // Create slices for this session
                    List<KarmaTimeSlice> sessionSlices = splitSessionIntoSlices(
                            appId, session.startTime, session.endTime);
                    recoverySlices.addAll(sessionSlices);
                }
            }

            // Sort slices chronologically
            Collections.sort(recoverySlices, new Comparator<KarmaTimeSlice>() {
                @Override
                public int compare(KarmaTimeSlice s1, KarmaTimeSlice s2) {
                    // Sorted by start epoch so slices of different apps are queued in time order.
                    // Collections.sort is stable, so equal starts keep their per-session order.
                    return Long.compare(s1.startKarmaTimeEpoch, s2.startKarmaTimeEpoch);
                }
            });

            // Enqueue all recovery slices
            for (KarmaTimeSlice slice : recoverySlices) {
                SliceQueue.enqueueSlice(slice, this);
            }

            Log.i("KarmaTime", "[Recovery] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            Log.i("KarmaTime", "[Recovery] Recovery generation complete");
            Log.i("KarmaTime", "[Recovery] Total sessions found: " + totalSessions);
            Log.i("KarmaTime", "[Recovery] Total recovery slices generated: " + recoverySlices.size());
            Log.i("KarmaTime", "[Recovery] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

        } catch (Exception e) {
            Log.e("KarmaTime", "[Recovery] generateRecoverySlices failed: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: generateRecoverySlices failed", e);
        }
    }

    /**
     * Build play sessions from foreground events and optionally add an already-running app.
     *
     * @param gapEvents Foreground events during gap period
     * @param trackedApps List of apps being tracked
     * @param gapStart Start timestamp of gap period
     * @param gapEnd End timestamp of gap period
     * @param appInForegroundAtStart App that was already in foreground when service died (can be null)
     * @return Map of package name to list of play sessions
     */
    public final Map<String, List<PlaySession>> buildRecoverySessions(
            List<ForegroundEvent> gapEvents,
            List<String> trackedApps,
            long gapStart,
            long gapEnd,
            String appInForegroundAtStart) {

        // Map to track play sessions: [appId][entryTime, exitTime]
        Map<String, List<PlaySession>> appSessions = new HashMap<>();
        // Holds the latest enter time per app until a matching exit arrives. A second enter
        // without an exit overwrites the first, and an exit with no stored enter is dropped.
        Map<String, Long> currentEntryTimes = new HashMap<>();

        // If app was already in foreground when service died, create initial session
        if (appInForegroundAtStart != null) {
            Log.d("KarmaTime", "[Recovery] Creating session for app that was already in foreground: " + appInForegroundAtStart);

            // Find when the app exited during the gap (or use gapEnd if still in foreground)
            long sessionEnd = gapEnd;
            // The initial session ends at this app's first exit anywhere in gapEvents, or at
            // gapEnd if there is none. Example: last poll at t and an exit at t + 90,000 give a 90
            // s session. The same exit event is skipped in the loop below, because no enter time
            // is stored for it.
            boolean foundExit = false;

            for (ForegroundEvent exitCheck : gapEvents) {
                if (exitCheck.packageName.equals(appInForegroundAtStart) && !exitCheck.isEnteringForeground) {
                    // Found when it exited during the gap - use this as the session end time
                    sessionEnd = exitCheck.timestamp;
                    foundExit = true;
                    Log.d("KarmaTime", "[Recovery] Found exit event at " + formatTime(sessionEnd));
                    break;
                }
            }

            if (!foundExit) {
                Log.d("KarmaTime", "[Recovery] No exit event found - app may still be in foreground");
            }

            // Create a single session for this already-running app
            PlaySession alreadyRunningSession = new PlaySession(gapStart, sessionEnd);

            long sessionDuration = (sessionEnd - gapStart) / 1000;
            if (!appSessions.containsKey(appInForegroundAtStart)) {
                appSessions.put(appInForegroundAtStart, new ArrayList<PlaySession>());
            }
            appSessions.get(appInForegroundAtStart).add(alreadyRunningSession);
            Log.i("KarmaTime", "[Recovery] ✓ Created session for already-foreground app: " +
                  appInForegroundAtStart + " (duration: " + sessionDuration + " sec)");
        }

        // Process all foreground events during the gap
        for (ForegroundEvent event : gapEvents) {
            // Skip non-tracked apps
            if (!trackedApps.contains(event.packageName)) {
                continue;
            }

            if (event.isEnteringForeground) {
                // App entered - save the time
                currentEntryTimes.put(event.packageName, event.timestamp);

            } else {
                // App exited - create session
                Long entryTime = currentEntryTimes.get(event.packageName);
                if (entryTime != null) {
                    PlaySession session = new PlaySession(entryTime, event.timestamp);

                    if (!appSessions.containsKey(event.packageName)) {
                        appSessions.put(event.packageName, new ArrayList<PlaySession>());
                    }
                    appSessions.get(event.packageName).add(session);

                    currentEntryTimes.remove(event.packageName);
                }
            }
        }

        // Handle sessions that started during gap but didn't exit yet (app still in foreground)
        if (!currentEntryTimes.isEmpty()) {
            // Unclosed sessions end at the time of this check, not at gapEnd. They are kept only
            // if the app is in front right now; otherwise only the enter time is known and the
            // session is dropped.
            Log.d("KarmaTime", "[Recovery] Found " + currentEntryTimes.size() + " apps with unclosed sessions (entered during gap)");

            // For unclosed sessions, check if app is still in foreground
            for (Map.Entry<String, Long> entry : currentEntryTimes.entrySet()) {
                String packageName = entry.getKey();
                long entryTime = entry.getValue();

                // Check if app is still in foreground RIGHT NOW
                if (isAppCurrentlyInForeground(packageName)) {
                    // App is still in foreground - create session with current time as end
                    long currentTime = System.currentTimeMillis();
                    PlaySession session = new PlaySession(entryTime, currentTime);

                    if (!appSessions.containsKey(packageName)) {
                        appSessions.put(packageName, new ArrayList<PlaySession>());
                    }
                    appSessions.get(packageName).add(session);

                    long duration = (currentTime - entryTime) / 1000;
                    Log.i("KarmaTime", "[Recovery] ✓ Recovered unclosed session for " + packageName +
                          " (duration: " + duration + " sec)");
                } else {
                    // App is no longer in foreground - skip this session entirely
                    Log.d("KarmaTime", "[Recovery] ⚠️ App " + packageName + " entered foreground during gap but is no longer in foreground - skipping");
                }
            }
        }

        return appSessions;
    }

    /**
     * Split a play session into slices based on max_slice_duration.
     * Each slice is at most max_slice_duration seconds long.
     */
    public final List<KarmaTimeSlice> splitSessionIntoSlices(String appId, long sessionStart, long sessionEnd) {
        // Returns an empty list when no valid session ID is available. If an exception is thrown
        // partway, the slices built so far are still returned.
        List<KarmaTimeSlice> slices = new ArrayList<>();

        try {
            int maxSliceDuration = KarmaTimeConfig.getMaxSliceDuration(this);
            // Multiplying by 1000L keeps the product in long arithmetic, so large configured
            // durations do not overflow int.
            long maxSliceDurationMs = maxSliceDuration * 1000L;

            // Calculate number of slices needed
            long totalDurationMs = sessionEnd - sessionStart;
            // Used only for the log line. Integer division drops the sub-second part before ceil:
            // a 1,500,400 ms session with a 600 s max gives 1500 / 600 = 2.5, rounded up to 3.
            int numSlices = (int) Math.ceil((double) (totalDurationMs / 1000) / maxSliceDuration);

            if (numSlices > 1) {
                Log.d("KarmaTime", "[Recovery]   Splitting session into ~" + numSlices +
                      " chunks (max_slice_duration=" + maxSliceDuration + " sec)");
            }

            // Generate session ID for this recovery session
            String sessionId = generateRecoverySessionId(appId, sessionStart);

            // If GAID unavailable, skip recovery
            if (sessionId == null) {
                Log.w("KarmaTime", "[Recovery] ⚠️ Skipping recovery slices for " + appId +
                      " - no valid session ID (GAID unavailable)");
                return slices; // Return empty list
            }

            long currentStart = sessionStart;
            // All slices of one session share sessionId and get a 1-based index. The index
            // advances only for slices actually created, so indexes stay consecutive even when
            // createRecoverySlice returns null.
            int sliceIndex = 1;

            while (currentStart < sessionEnd) {
                // The last slice takes the remainder: 1,500,000 ms with a 600,000 ms max yields
                // 600 s, 600 s and 300 s. A session whose start equals its end never enters the
                // loop and yields no slices.
                long currentEnd = Math.min(currentStart + maxSliceDurationMs, sessionEnd);

                // Create recovery slice
                KarmaTimeSlice slice = SliceGenerator.createRecoverySlice(
                        appId,
                        sessionId,
                        sliceIndex,
                        currentStart,
                        currentEnd,
                        this
                );

                if (slice != null) {
                    slices.add(slice);
                    sliceIndex++;
                }

                currentStart = currentEnd;
            }

        } catch (Exception e) {
            Log.e("KarmaTime", "[Recovery] splitSessionIntoSlices failed: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: splitSessionIntoSlices failed", e);
        }

        return slices;
    }

    /**
     * Generate session ID for recovery slices.
     * Format: {GAID}_{appId}_{yyyyMMdd_HHmmssSSS}_recovery
     */
    public final String generateRecoverySessionId(String appId, long startTimestamp) {
        try {
            // Get GAID
            String gaid = getValidGaid();

            // Validate GAID - return null if invalid
            if (gaid == null) {
                Log.e("KarmaTime", "[Recovery] ❌ Cannot generate recovery session ID: GAID unavailable");
                Log.e("KarmaTime", "[Recovery] Skipping recovery for " + appId + " - user must enable GAID");
                return null; // Return null - the caller will skip this session
            }

            // Format timestamp
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMdd_HHmmssSSS", java.util.Locale.US);
            // The timestamp uses the device's default time zone. The ID depends only on the
            // advertising ID, appId and session start, so recovering the same session twice yields
            // the same ID.
            String timestamp = sdf.format(new java.util.Date(startTimestamp));

            // Combine: {GAID}_{appId}_{timestamp}_recovery
            String sessionId = gaid + "_" + appId + "_" + timestamp + "_recovery";

            // Only the first eight characters of the ID reach the log.
            Log.d("KarmaTime", "[Recovery] ✓ Generated recovery session ID: " + maskGaid(sessionId));
            return sessionId;

        } catch (Exception e) {
            Log.e("KarmaTime", "[Recovery] ❌ generateRecoverySessionId failed: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: generateRecoverySessionId failed", e);
            return null; // Return null on failure
        }
    }

    /**
     * Get which tracked app was in foreground at a specific timestamp.
     * Used during gap detection to recover playtime from already-running apps.
     * Checks both entry and exit events to determine foreground state.
     *
     * @param timestamp The timestamp to check for foreground status
     * @param trackedApps List of tracked app package names
     * @return Package name if a tracked app was in foreground, null otherwise
     */
    public final String getAppInForegroundAt(long timestamp, List<String> trackedApps) {
        // The 120,000 ms (two-minute) look-back bounds the search. An app that entered earlier and
        // stayed in front is not found, and null is returned.
        try {
            // Query events from 2 minutes before gap start to find the last state change
            long queryStart = timestamp - 120000L;

            // Get all events in that window
            List<AppForegroundDetector.ForegroundEvent> windowEvents =
                AppForegroundDetector.queryForegroundEvents(queryStart, this);

            // Filter out events AFTER our timestamp
            List<AppForegroundDetector.ForegroundEvent> relevantEvents = new ArrayList<>();
            for (AppForegroundDetector.ForegroundEvent e : windowEvents) {
                // The query runs up to the present, so events after the timestamp are dropped to
                // keep the gap itself out of the answer.
                if (e.timestamp <= timestamp) {
                    relevantEvents.add(e);
                }
            }

            Log.d("KarmaTime", "[Recovery] Querying " + relevantEvents.size() +
                  " events from " + formatTime(queryStart) + " to " + formatTime(timestamp));

            // Find the most recent app that entered foreground WITHOUT exiting before timestamp
            String candidateApp = null;

            for (AppForegroundDetector.ForegroundEvent event : relevantEvents) {
                // The last enter in list order becomes the candidate, and an exit clears it only
                // when it belongs to that candidate. If an untracked app entered last, the result
                // is null even if a tracked app was open beneath it.
                if (event.isEnteringForeground) {
                    // App entered foreground - this is a candidate
                    candidateApp = event.packageName;
                } else {
                    // App exited foreground - if it's our candidate, clear it
                    if (event.packageName.equals(candidateApp)) {
                        candidateApp = null;
                    }
                }
            }

            // Return candidate if it's a tracked app that never exited before timestamp
            if (candidateApp != null && trackedApps.contains(candidateApp)) {
                Log.d("KarmaTime", "[Recovery] Found tracked app in foreground at gap start: " + candidateApp);
                return candidateApp;
            } else if (candidateApp != null) {
                Log.d("KarmaTime", "[Recovery] Found non-tracked app in foreground: " + candidateApp);
                return null;
            }

            // No app was in foreground at this timestamp
            return null;

        } catch (Exception e) {
            Log.e("KarmaTime", "[Recovery] Failed to determine foreground app at timestamp: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService: getAppInForegroundAt failed", e);
            return null;
        }
    }

    /**
     * Returns null instead of throwing for every unusable case, and logs each one. The Play
     * Services lookup blocks and is rejected on the main thread; in this class it is reached only
     * through gap recovery on its own thread, once per recovered session.
     */
    public final String getValidGaid() {
        String gaid = null;
        try {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo =
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(this);

            // Check if adInfo is null (Google Play Services unavailable or not configured)
            if (adInfo == null) {
                Log.e("KarmaTime", "[Recovery] ❌ AdvertisingIdClient.Info is null - Google Play Services may be unavailable");
                CrashLogUtil.logAppend("ForegroundMonitorService.getValidGAID: adInfo is null", null);
                return null;
            }

            // Get GAID from the adInfo object
            gaid = adInfo.getId();

            if (gaid == null) {
                Log.e("KarmaTime", "[Recovery] ❌ GAID is null - Advertising ID not available on device");
                CrashLogUtil.logAppend("ForegroundMonitorService.getValidGAID: GAID is null", null);
                return null;
            }

            if (gaid.trim().isEmpty()) {
                Log.e("KarmaTime", "[Recovery] ❌ GAID is empty string");
                CrashLogUtil.logAppend("ForegroundMonitorService.getValidGAID: GAID is empty", null);
                return null;
            }

            if (gaid.equals("00000000-0000-0000-0000-000000000000")) {
                Log.e("KarmaTime", "[Recovery] ❌ GAID is all zeros - User has opted out of advertising ID");
                CrashLogUtil.logAppend("ForegroundMonitorService.getValidGAID: GAID is all zeros", null);
                return null;
            }

            // Check if Limit Ad Tracking is enabled
            if (adInfo.isLimitAdTrackingEnabled()) {
                // With Limit Ad Tracking on, this returns null, so no recovery slices are produced
                // on this device.
                Log.e("KarmaTime", "[Recovery] ❌ Limit Ad Tracking is enabled - KarmaTime requires LAT to be disabled");
                CrashLogUtil.logAppend("ForegroundMonitorService.getValidGAID: LAT is enabled", null);
                return null;
            }

            Log.d("KarmaTime", "[Recovery] ✓ Valid GAID obtained: " + maskGaid(gaid));
            return gaid;

        } catch (Exception e) {
            Log.e("KarmaTime", "[Recovery] ❌ Failed to get GAID: " + e.getMessage());
            CrashLogUtil.logAppend("ForegroundMonitorService.getValidGAID: Exception", e);
            return null;
        }
    }

    /**
     * Mask GAID for logging (prevent PII exposure in logs).
     */
    public final String maskGaid(String gaid) {
        // Keeps the first eight characters: an ID starting "abcd1234" logs as
        // "abcd1234-****-****". Null or shorter input logs as "****". For a session ID, these
        // eight characters are the start of the advertising ID.
        try {
            if (gaid != null && gaid.length() >= 8) {
                return gaid.substring(0, 8) + "-****-****";
            }
            return "****";
        } catch (Exception e) {
            return "****";
        }
    }

    /**
     * Helper class for play sessions (entry to exit time pairs).
     */
    public static class PlaySession {
        /**
         * Both values are epoch milliseconds, fixed at construction. endTime is not checked
         * against startTime.
         */
        public final long startTime;  // Entry timestamp
        public final long endTime;    // Exit timestamp

        public PlaySession(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Format timestamp for logging (HH:mm:ss.SSS).
     */
    public final String formatTime(long timestamp) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe, and
        // this is called from both the main thread and the gap-detection thread. Output uses the
        // device's default time zone.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm:ss.SSS", java.util.Locale.US);
        return sdf.format(new java.util.Date(timestamp));
    }
}
