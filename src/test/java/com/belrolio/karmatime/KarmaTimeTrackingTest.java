/*
 * Exercises PlaytimeTracker and ForegroundMonitorService with no server involved. setUp fixes the
 * clock, grants Usage Access, installs the game and registers it as tracked under offer-7. Each
 * test starts the service through KarmaTimeManager with the game already resumed. It then adds a
 * pause or removes the app, and advances the main looper so the service can act. Finally it checks
 * the slices queued in KarmaTimeStorage and whether the timer is still running.
 */
package com.belrolio.karmatime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.karmatime.models.SliceType;
import com.belrolio.karmatime.service.ForegroundMonitorService;
import com.belrolio.karmatime.storage.KarmaTimeStorage;
import com.belrolio.karmatime.tracking.PlaytimeTracker;
import com.belrolio.localcache.LibSharedPrefString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Usage events fed to the shadow UsageStatsManager drive ForegroundMonitorService. The
 * karmatime classes are instrumented so their System.currentTimeMillis follows the test clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.belrolio.karmatime"})
public class KarmaTimeTrackingTest {
    private static final String GAME = "com.example.game";
    private static final long T0 = 1_767_225_600_000L; // 2026-01-01T00:00:00Z

    private Application app;

    @Before
    public void setUp() {
        // The instrumented karmatime classes read this clock, so every slice epoch is counted from
        // T0.
        SystemClock.setCurrentTimeMillis(T0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(app.getPackageManager()).installPackage(game);
        // A device advertising id is stored before tracking starts, the same value the offer test
        // stores.
        LibSharedPrefString.setString(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID,
                "a1b2c3d4-0000-4000-8000-000000000001", app);
        // As the in-progress card does once the install is reported.
        KarmaTimeStorage.addTrackedApp(GAME, "offer-7", "Example Game", "karmatime", app);
    }

    @After
    public void tearDown() {
        // PlaytimeTracker is a singleton, so a timer left running would carry into the next test.
        PlaytimeTracker.getInstance().forceStopTimer(GAME, app);
    }

    /** Starts the service the way KarmaTimeManager asks for it; the game was resumed 0.5 s ago. */
    private void startTrackingWithGameInFront() {
        // The resume is 0.5 s before T0, yet the slice start is asserted as T0 / 1000; (T0 − 500)
        // / 1000 would be one second earlier.
        event(T0 - 500, UsageEvents.Event.ACTIVITY_RESUMED);
        KarmaTimeManager.getInstance().startServiceIfNeeded(app);
        // Robolectric only records the start request; the service is then built and started by
        // hand with that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundMonitorService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ForegroundMonitorService.class, started).create().startCommand(0, 1);
        // Because the game is already in front, the timer is open as soon as the service has
        // started.
        assertTrue(PlaytimeTracker.getInstance().isTimerActive(GAME));
    }

    private void event(long time, int type) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(GAME, time, type);
    }

    @Test
    public void twoMinutesInFrontYieldATwoMinuteSlice() {
        startTrackingWithGameInFront();
        // Pause at T0 + 119.5 s, after the resume at T0 − 0.5 s, gives 120 s in front.
        event(T0 + 119_500, UsageEvents.Event.ACTIVITY_PAUSED);
        // Advancing the looper clock 120 s lets the service see the pause and close the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));

        List<KarmaTimeSlice> queued = KarmaTimeStorage.getPendingSlices(app);
        // The pause ends the session, so all 120 s is in a single TERMINAL slice.
        assertEquals(1, queued.size());
        KarmaTimeSlice slice = queued.get(0);
        assertEquals(120, slice.getDurationSeconds());
        assertEquals(SliceType.TERMINAL, slice.sliceType);
        assertEquals("offer-7", slice.offerId);
        assertEquals(T0 / 1000, slice.startKarmaTimeEpoch);
        assertFalse(PlaytimeTracker.getInstance().isTimerActive(GAME));
    }

    @Test
    public void removedAppStopsProducingSlices() {
        startTrackingWithGameInFront();
        // 60 s of play pass before the app is removed from tracking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        KarmaTimeManager.getInstance().removeTrackedApp(GAME, app);
        // The pause comes after removal, at T0 + 399.5 s, and the looper then runs 400 s.
        event(T0 + 399_500, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));

        assertFalse(PlaytimeTracker.getInstance().isTimerActive(GAME));
        // Nothing is queued, not even for the 60 s played before removal.
        assertTrue(KarmaTimeStorage.getPendingSlices(app).isEmpty());
    }
}
