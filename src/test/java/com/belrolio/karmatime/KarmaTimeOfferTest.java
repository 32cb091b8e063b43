/*
 * Runs a KarmaTime offer end to end in one process. A stub backend holds an anonymous user whose
 * click on off_1004 has source "karmatime", the game is installed on the shadow package manager,
 * and Usage Access starts out not granted. Each test binds the Home in-progress card from the
 * server's in-progress list. It then steers the card with shadow app-op modes, shadow usage events
 * and main-looper idling. Results are read from dialogs, started services and the stub's click
 * record; tearDown stops the game's timer so tracker state does not leak into the next test.
 */
package com.belrolio.karmatime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.http_request.InProgressOfferRequest;
import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.karmatime.models.SliceType;
import com.belrolio.karmatime.service.ForegroundMonitorService;
import com.belrolio.karmatime.storage.KarmaTimeStorage;
import com.belrolio.karmatime.tracking.PlaytimeTracker;
import com.belrolio.karmatime.tracking.SliceQueue;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.CategoryInProgOfferData;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.ui.entry_view_util.CategoryInProgOfferEntryViewUtil;
import com.belrolio.ui.home.InProgressOfferActivity;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ResourceUtil;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Home in-progress KarmaTime card asks for Usage Access, then tracking
 * starts; the played time becomes a slice the server records once. The karmatime classes follow
 * the test clock (as in KarmaTimeTrackingTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.belrolio.karmatime"})
public class KarmaTimeOfferTest {
    // Must match the installed package and the package named in the usage events, or no play is
    // counted.
    private static final String GAME = "com.example.mergegarden";
    // A fixed start time lets slice epochs be compared exactly; setUp sets the clock to it.
    private static final long T0 = 1_767_225_600_000L; // 2026-01-01T00:00:00Z

    private StubServer server;
    // The stub's own click record: tests set its gaid, levels and minutes directly and read
    // ktMinutes after uploads.
    private User.Click click;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SystemClock.setCurrentTimeMillis(T0);
        server = TestBackend.start();
        User user = TestBackend.anonUser(server);
        // The click is timed at the stub's current time, and its source is set to "karmatime"
        // before it joins the user's clicks.
        click = new User.Click(server.state.newId(), "off_1004", server.state.now());
        click.source = "karmatime";
        user.clicks.add(click);
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        // A plain activity hosts the card and the dialogs it opens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).installPackage(game);
        usageAccess(AppOpsManager.MODE_DEFAULT); // as on a device where the user never allowed it
    }

    @After
    public void tearDown() {
        PlaytimeTracker.getInstance().forceStopTimer(GAME, activity);
        server.stop();
    }

    /** The Home in-progress category with the server's in-progress offers, as Home binds it. */
    private RecyclerView bindInProgressCategory() {
        // The list is collected from the callback; await waits until it arrives.
        List<ArrayList<InProgressOfferData>> fetched = new ArrayList<>();
        new InProgressOfferRequest().fetchInProgressOffers(activity, new InProgressOfferRequest.IRequestResponse() {
            public void onStartService() { }
            public void onSuccess(InProgressOfferRequest.ResponseInfo info) { fetched.add(info.inprogressOfferList); }
            public void onError(ErrorParseUtil.ErrorObject error) { }
            public void onFinally() { }
        });
        TestBackend.await(() -> !fetched.isEmpty());
        // The advertising id Play services gives a device (requests store what they get, none here).
        LibSharedPrefString.setString(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID, "a1b2c3d4-0000-4000-8000-000000000001", activity);
        View entry = ResourceUtil.inflateLayoutByString("component_item_category_inprogoffer", activity);
        activity.setContentView(entry);
        // Binds the category the way Home does; idling the main looper afterwards lets the
        // RecyclerView lay out its cards before they are clicked.
        CategoryInProgOfferEntryViewUtil.initCategorViewHomePage(entry, new CategoryInProgOfferData("In progress", fetched.get(0)),
                activity, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", entry, activity);
    }

    @Test
    public void cardAsksForUsageAccessThenTrackedPlayReachesTheServerOnce() throws Exception {
        RecyclerView cards = bindInProgressCategory();
        // With Usage Access not granted, binding must not start the monitor service; peek leaves
        // the started-service queue untouched.
        assertNull("no tracking without Usage Access", shadowOf(activity.getApplication()).peekNextStartedService());
        // Tapping the card while access is missing opens the permission dialog instead of the
        // progress sheet.
        cards.getChildAt(0).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Enable App Tracking", ((TextView) dialog.findViewById(id("karmatime_permission_title"))).getText().toString());
        dialog.findViewById(id("karmatime_permission_grant_button")).performClick();
        // The system settings (here no app answers the Usage Access screen, so the general one).
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The user allows Usage Access in settings; the card rebinds and tracking starts.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Resume at T0 − 0.5 s and pause at T0 + 119.5 s leave the game in front for 120 s, the
        // 2.0 minutes checked below.
        event(T0 - 500, UsageEvents.Event.ACTIVITY_RESUMED);
        // Idling runs the rebind, which now sees Usage Access and asks for the monitor service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ForegroundMonitorService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built and started by hand
        // with the recorded intent.
        Robolectric.buildService(ForegroundMonitorService.class, started).create().startCommand(0, 1);
        event(T0 + 119_500, UsageEvents.Event.ACTIVITY_PAUSED);
        // Moving the looper clock 120 s lets the service see the pause and turn the played time
        // into a queued slice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // The card's disabled label stays hidden once tracking is on.
        assertFalse("a tracked card is not Disabled", cards.getChildAt(0).findViewById(id("in_progress_disabled_text")).isShown());
        // With tracking on, the card opens the offer's progress sheet.
        cards.getChildAt(0).performClick();
        assertEquals("Merge Garden", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("in_prog_karmatime_dialog_title"))).getText().toString());

        // The queued slice goes up through WorkManager's upload work.
        TestBackend.await(() -> KarmaTimeStorage.getPendingSlices(activity).isEmpty());
        // 120 s of play is stored on the click as 2.0 minutes.
        assertEquals(2.0, click.ktMinutes, 0.001);
        // The same slice again (a retry after a lost reply) is not counted twice.
        String sliceId = server.state.slices.iterator().next();
        // The session id is the slice id's text before the first underscore, for example "sess1"
        // from "sess1_slice001"; the offer, TERMINAL type and 120 s span match the first upload.
        SliceQueue.enqueueSlice(new KarmaTimeSlice("off_1004", "Merge Garden", "karmatime", GAME, sliceId.split("_")[0], sliceId,
                SliceType.TERMINAL, T0 / 1000, T0 / 1000 + 120, T0 + 120_000, 0), activity);
        TestBackend.await(() -> KarmaTimeStorage.getPendingSlices(activity).isEmpty());
        // Still 2.0: the repeated slice id adds no minutes.
        assertEquals(2.0, click.ktMinutes, 0.001);
    }

    @Test
    public void offerClickedOnAnotherDeviceShowsDifferentDevice() {
        // This advertising id differs from the one bindInProgressCategory stores for this device.
        click.gaid = "b2c3d4e5-0000-4000-8000-000000000002"; // the advertising id its precheck came with
        RecyclerView cards = bindInProgressCategory();
        cards.getChildAt(0).performClick();
        // With the ids different, tapping the card shows the "Different device" warning.
        assertEquals("Different device", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("misc_dialog_warning_title"))).getText().toString());
    }

    @Test
    public void inProgressListShowsTheMinutesPlayedTowardTheCurrentLevel() {
        click.ktLevels.add(1); // 5 minutes made level 1; level 2 takes 30 in all
        // The label shows the click's total of 7.5 minutes under level 2, the level after the last
        // one reached.
        click.ktMinutes = 7.5;
        // InProgressOfferActivity fetches from the stub on its own, so await waits until the
        // progress view exists.
        Activity list = Robolectric.buildActivity(InProgressOfferActivity.class).setup().get();
        TestBackend.await(() -> list.findViewById(id("in_prog_karmatime_current_level_progress")) != null);
        assertEquals("Level 2: 7.5 minutes played", ((TextView) list.findViewById(id("in_prog_karmatime_current_level_progress"))).getText().toString());
        View bar = list.findViewById(id("progress_bar_fg")); // the points earned of the offer's total
        // Both widths are 0 before layout, so the wait lasts until the foreground bar is laid out
        // narrower than its track, that is, until the points earned fall short of the offer's
        // total.
        TestBackend.await(() -> bar.getWidth() < ((View) bar.getParent()).getWidth());
    }

    // Usage Access is the GET_USAGE_STATS app-op for this app's uid and package; MODE_DEFAULT
    // stands for never allowed.
    private void usageAccess(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), mode);
    }

    // Adds a usage event for GAME at a wall-clock time to the shadow UsageStatsManager, which the
    // tracking side reads.
    private void event(long time, int type) {
        shadowOf(activity.getSystemService(UsageStatsManager.class)).addEvent(GAME, time, type);
    }

    // Resolves a view id by its resource name in this package; getIdentifier gives 0 when the name
    // is unknown.
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
