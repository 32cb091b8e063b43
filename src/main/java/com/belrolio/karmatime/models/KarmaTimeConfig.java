/*
 * Holds fixed timing, size and retry limits for karma time tracking, plus six settings that can be
 * changed at run time. Each tunable setting has a getter that reads an int from the private
 * shared-preferences file "karmatime_config" and an update method that writes it back under the
 * same key. Getters fall back to the matching constant both when the key is absent and when the
 * read throws. Update methods log the outcome and swallow failures. No call order is needed, since
 * every method opens the preferences afresh from the supplied Context.
 */
package com.belrolio.karmatime.models;

import android.content.Context;
import android.util.Log;

public class KarmaTimeConfig {

    public static final String LOG_TAG = "KarmaTime";

    public static final String ENDPOINT_KARMATIME_RECORD = "/both_karmatime_record";

    /**
     * The L suffix on the first factor makes the whole product long arithmetic; 5 × 60 × 1000
     * gives 300,000 ms, matching the 300-second literal default in getPeriodicInterval.
     */
    public static final long PERIODIC_INTERVAL_MS = 5L * 60 * 1000;
    public static final long FOREGROUND_POLL_INTERVAL_MS = 10L * 1000;
    public static final long TIMER_CHECK_INTERVAL_MS = 1L * 1000;

    public static final long SESSION_GRACE_PERIOD_MS = 30L * 1000;
    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which is two days.
     */
    public static final long STALE_SESSION_CLEANUP_MS = 2L * 24 * 60 * 60 * 1000;

    public static final int SESSION_MIN_DURATION_SEC = 30;

    public static final int MIN_SLICE_DURATION_SEC = 30;
    /**
     * Seconds, not milliseconds: 6 × 60 = 360 s, also used as the default for the
     * max_slice_duration_sec preference.
     */
    public static final int MAX_SLICE_DURATION_SEC_DEFAULT = 6 * 60;

    public static final int MAX_QUEUE_SIZE = 100;
    public static final int QUEUE_WARNING_THRESHOLD = 50;

    public static final int MAX_UPLOAD_RETRIES = 3;
    public static final long UPLOAD_RETRY_DELAY_MS = 5L * 1000;

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
     */
    public static final long DATA_RETENTION_MS = 7L * 24 * 60 * 60 * 1000;

    public static final long USAGE_STATS_QUERY_WINDOW_MS = 10L * 1000;

    public static final long WORKMANAGER_PERIODIC_FLUSH_HOURS = 1;
    public static final long WORKMANAGER_BACKOFF_DELAY_SECONDS = 5;

    public static final boolean ENABLE_VERBOSE_LOGGING = false;

    /**
     * The value is stored in seconds and converted here; the literal default 300 equals
     * PERIODIC_INTERVAL_MS / 1000, so a missing key and a failed read both give 300,000 ms.
     */
    public static long getPeriodicInterval(Context context) {
        try {
            int seconds = context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .getInt("periodic_interval_sec", 300);
            // Multiplying by 1000L widens to long before the product, so a large stored value such
            // as 3,000,000 s yields 3,000,000,000 ms instead of wrapping past the int limit.
            return seconds * 1000L;
        } catch (Exception e) {
            return PERIODIC_INTERVAL_MS;
        }
    }

    /**
     * Stores the value as given, with no range check. apply() updates the in-memory preferences at
     * once and writes to disk asynchronously, so a following getter sees the new value even before
     * the disk write finishes.
     */
    public static void updatePeriodicInterval(int seconds, Context context) {
        try {
            context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .edit()
                .putInt("periodic_interval_sec", seconds)
                .apply();
            Log.d(KarmaTimeConfig.LOG_TAG, "[Config] Updated periodic_interval_sec: " + seconds);
        } catch (Exception e) {
            Log.e(KarmaTimeConfig.LOG_TAG, "[Config] Failed to update periodic_interval_sec: " + e.getMessage());
        }
    }

    /**
     * Uses the same seconds-to-milliseconds scheme as getPeriodicInterval; the literal default 10
     * matches FOREGROUND_POLL_INTERVAL_MS, so an absent key gives 10,000 ms.
     */
    public static long getPollingInterval(Context context) {
        try {
            int seconds = context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .getInt("polling_interval_sec", 10);
            return seconds * 1000L;
        } catch (Exception e) {
            return FOREGROUND_POLL_INTERVAL_MS;
        }
    }

    public static void updatePollingInterval(int seconds, Context context) {
        try {
            context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .edit()
                .putInt("polling_interval_sec", seconds)
                .apply();
            Log.d(KarmaTimeConfig.LOG_TAG, "[Config] Updated polling_interval_sec: " + seconds);
        } catch (Exception e) {
            Log.e(KarmaTimeConfig.LOG_TAG, "[Config] Failed to update polling_interval_sec: " + e.getMessage());
        }
    }

    /**
     * Unlike the interval getters, the slice and queue getters return the value in its stored unit
     * with the constant itself as default, so no conversion happens.
     */
    public static int getMinSliceDuration(Context context) {
        try {
            return context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .getInt("min_slice_duration_sec", MIN_SLICE_DURATION_SEC);
        } catch (Exception e) {
            return MIN_SLICE_DURATION_SEC;
        }
    }

    public static void updateMinSliceDuration(int seconds, Context context) {
        try {
            context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .edit()
                .putInt("min_slice_duration_sec", seconds)
                .apply();
            Log.d(KarmaTimeConfig.LOG_TAG, "[Config] Updated min_slice_duration_sec: " + seconds);
        } catch (Exception e) {
            Log.e(KarmaTimeConfig.LOG_TAG, "[Config] Failed to update min_slice_duration_sec: " + e.getMessage());
        }
    }

    public static int getMaxSliceDuration(Context context) {
        try {
            return context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .getInt("max_slice_duration_sec", MAX_SLICE_DURATION_SEC_DEFAULT);
        } catch (Exception e) {
            return MAX_SLICE_DURATION_SEC_DEFAULT;
        }
    }

    public static void updateMaxSliceDuration(int seconds, Context context) {
        try {
            context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .edit()
                .putInt("max_slice_duration_sec", seconds)
                .apply();
            Log.d(KarmaTimeConfig.LOG_TAG, "[Config] Updated max_slice_duration_sec: " + seconds);
        } catch (Exception e) {
            Log.e(KarmaTimeConfig.LOG_TAG, "[Config] Failed to update max_slice_duration_sec: " + e.getMessage());
        }
    }

    /**
     * This value and the queue warning threshold are read independently, so a stored threshold
     * above the stored size is returned unchanged.
     */
    public static int getMaxQueueSize(Context context) {
        try {
            return context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .getInt("max_queue_size", MAX_QUEUE_SIZE);
        } catch (Exception e) {
            return MAX_QUEUE_SIZE;
        }
    }

    public static void updateMaxQueueSize(int size, Context context) {
        try {
            context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .edit()
                .putInt("max_queue_size", size)
                .apply();
            Log.d(KarmaTimeConfig.LOG_TAG, "[Config] Updated max_queue_size: " + size);
        } catch (Exception e) {
            Log.e(KarmaTimeConfig.LOG_TAG, "[Config] Failed to update max_queue_size: " + e.getMessage());
        }
    }

    public static int getQueueWarningThreshold(Context context) {
        try {
            return context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .getInt("queue_warning_threshold", QUEUE_WARNING_THRESHOLD);
        } catch (Exception e) {
            return QUEUE_WARNING_THRESHOLD;
        }
    }

    public static void updateQueueWarningThreshold(int threshold, Context context) {
        try {
            context
                .getSharedPreferences("karmatime_config", Context.MODE_PRIVATE)
                .edit()
                .putInt("queue_warning_threshold", threshold)
                .apply();
            Log.d(KarmaTimeConfig.LOG_TAG, "[Config] Updated queue_warning_threshold: " + threshold);
        } catch (Exception e) {
            Log.e(KarmaTimeConfig.LOG_TAG, "[Config] Failed to update queue_warning_threshold: " + e.getMessage());
        }
    }
}
