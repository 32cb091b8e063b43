package com.belrolio.karmatime.detection;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads app foreground transitions from UsageStatsManager (needs Usage Access).
 */
public class AppForegroundDetector {

    /**
     * How far back getCurrentForegroundApp looks for the last resume.
     */
    private static final long CURRENT_APP_LOOKBACK_MS = 24L * 60 * 60 * 1000;

    /**
     * One transition: an activity of packageName was resumed (entering) or paused (exiting).
     */
    public static class ForegroundEvent {
        public final String packageName;
        public final boolean isEnteringForeground;
        public final long timestamp;

        public ForegroundEvent(String packageName, boolean isEnteringForeground, long timestamp) {
            this.packageName = packageName;
            this.isEnteringForeground = isEnteringForeground;
            this.timestamp = timestamp;
        }
    }

    /**
     * Foreground transitions from since up to now, oldest first. ACTIVITY_RESUMED and
     * ACTIVITY_PAUSED carry the same values as the older MOVE_TO_FOREGROUND and MOVE_TO_BACKGROUND.
     * Other event types are left out. Without the usage service the list is empty.
     */
    public static List<ForegroundEvent> queryForegroundEvents(long since, Context context) {
        List<ForegroundEvent> result = new ArrayList<>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            Log.w("KarmaTime", "[Detector] UsageStatsManager unavailable");
            return result;
        }

        UsageEvents events = usm.queryEvents(since, System.currentTimeMillis());
        if (events == null) {
            return result;
        }

        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            int type = event.getEventType();
            if (type == UsageEvents.Event.ACTIVITY_RESUMED) {
                result.add(new ForegroundEvent(event.getPackageName(), true, event.getTimeStamp()));
            } else if (type == UsageEvents.Event.ACTIVITY_PAUSED) {
                result.add(new ForegroundEvent(event.getPackageName(), false, event.getTimeStamp()));
            }
        }
        return result;
    }

    /**
     * The package whose last resume has not been followed by its pause, or null.
     */
    public static String getCurrentForegroundApp(Context context) {
        String current = null;
        List<ForegroundEvent> events = queryForegroundEvents(
                System.currentTimeMillis() - CURRENT_APP_LOOKBACK_MS, context);
        for (ForegroundEvent event : events) {
            if (event.isEnteringForeground) {
                current = event.packageName;
            } else if (event.packageName.equals(current)) {
                current = null;
            }
        }
        return current;
    }
}
