package com.belrolio.karmatime.tracking;

import android.content.Context;
import android.util.Log;

import com.belrolio.karmatime.models.KarmaTimeConfig;
import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.localcache.LibSharedPrefString;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * PlaytimeTracker: one running timer per tracked app while it is in the foreground.
 *
 * A timer covers one play session. Every periodic interval the time since the last slice becomes
 * a PERIODIC slice; when the app leaves the foreground the rest becomes a TERMINAL slice.
 * The service calls this from the main thread, the upload worker and the service's final exit
 * from their own threads, hence the synchronized methods.
 */
public class PlaytimeTracker {

    private static PlaytimeTracker instance;

    private final Map<String, ActiveTimer> timers = new HashMap<>();

    /**
     * sliceStart is where the next slice begins (epoch ms); sliceIndex is the next slice's index.
     */
    private static class ActiveTimer {
        final String sessionId;
        long sliceStart;
        int sliceIndex = 1;

        ActiveTimer(String sessionId, long sliceStart) {
            this.sessionId = sessionId;
            this.sliceStart = sliceStart;
        }
    }

    public static synchronized PlaytimeTracker getInstance() {
        if (instance == null) {
            instance = new PlaytimeTracker();
        }
        return instance;
    }

    /**
     * Starts a session for appId. A second start while one runs keeps the running one.
     * Session ID format: {GAID}_{appId}_{yyyyMMdd_HHmmssSSS}. The advertising ID is the one the
     * last request stored, since Play Services cannot be asked on the main thread; without a
     * valid one no session starts, as in recovery.
     */
    public synchronized void startTimer(String appId, Context context) {
        if (timers.containsKey(appId)) {
            Log.d("KarmaTime", "[Tracker] Timer already running for " + appId);
            return;
        }

        String gaid = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID, context);
        if (gaid == null || gaid.trim().isEmpty() || gaid.equals("00000000-0000-0000-0000-000000000000")) {
            Log.e("KarmaTime", "[Tracker] ❌ Cannot start timer for " + appId + " - GAID unavailable");
            return;
        }

        long now = System.currentTimeMillis();
        String sessionId = gaid + "_" + appId + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date(now));
        timers.put(appId, new ActiveTimer(sessionId, now));
        Log.i("KarmaTime", "[Tracker] ✓ Timer started for " + appId);
    }

    public synchronized boolean isTimerActive(String appId) {
        return timers.containsKey(appId);
    }

    /**
     * True once a full periodic interval has passed since the last slice boundary.
     */
    public synchronized boolean shouldEmitPeriodicSlice(String appId, Context context) {
        ActiveTimer timer = timers.get(appId);
        if (timer == null) {
            return false;
        }
        return System.currentTimeMillis() - timer.sliceStart >= KarmaTimeConfig.getPeriodicInterval(context);
    }

    /**
     * The time since the last boundary as a PERIODIC slice; the timer keeps running from now.
     * The boundary moves even when SliceGenerator drops the slice, so the same time is not
     * offered again; the index advances only for slices actually created.
     */
    public synchronized KarmaTimeSlice generatePeriodicSlice(String appId, Context context) {
        ActiveTimer timer = timers.get(appId);
        if (timer == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        KarmaTimeSlice slice = SliceGenerator.createPeriodicSlice(
                appId, timer.sessionId, timer.sliceIndex, timer.sliceStart, now, context);
        if (slice != null) {
            timer.sliceIndex++;
        }
        timer.sliceStart = now;
        return slice;
    }

    /**
     * Ends the session: the time since the last boundary as a TERMINAL slice, or null when no
     * timer ran or the remainder is too short.
     */
    public synchronized KarmaTimeSlice stopTimer(String appId, Context context) {
        ActiveTimer timer = timers.remove(appId);
        if (timer == null) {
            return null;
        }
        Log.i("KarmaTime", "[Tracker] Timer stopped for " + appId);
        return SliceGenerator.createTerminalSlice(
                appId, timer.sessionId, timer.sliceIndex, timer.sliceStart, System.currentTimeMillis(), context);
    }

    /**
     * Drops the timer without a slice, for apps that are no longer tracked.
     */
    public synchronized void forceStopTimer(String appId, Context context) {
        if (timers.remove(appId) != null) {
            Log.i("KarmaTime", "[Tracker] Timer force-stopped for " + appId + " (no slice)");
        }
    }
}
