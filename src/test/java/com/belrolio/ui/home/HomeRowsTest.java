/*
 * Drives MainActivity's Home tab under Robolectric against a stub server that is started fresh for
 * each test. Each test clicks rows of the Home RecyclerView and checks the dialogs, toasts,
 * started activities and server-side records that follow. setUp starts the server, makes an
 * anonymous user and resets the Home timestamp so that opening Home fetches again. openHome must
 * run before row, since row reads the activity field that openHome sets. row scrolls the list
 * position by position and searches each bound item with find, while dialogView searches the
 * showing dialogs; both resolve ids from their resource names through id.
 */
package com.belrolio.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.http_request.PrecheckGeneralClickRequest;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.util.RouteActionUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.home.MainActivity;
import com.cynerix.stubserver.JsonMaps;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;
import com.fennoren.fusionsdkandroid.FusionSurveyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;


/** Home rows of the daily quest and of the SDK walls (apps, games, surveys, survey cards), reached from the Home tab against the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {
    /**
     * Started in setUp and stopped in tearDown; tests seed its state before Home opens and read it
     * afterwards, for example the recorded sdkClicks.
     */
    private StubServer server;
    /**
     * The anonymous account the app runs as; tests set its counts before opening Home and read its
     * questDay and cuid afterwards.
     */
    private User user;
    /**
     * Set only by openHome, so it stays null until then and every row lookup or started-activity
     * check needs openHome first.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        user = TestBackend.anonUser(server);
        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME); // a fresh start: Home fetches
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here and none outlives
        // its test.
        server.stop();
    }

    private void openHome() {
        // setup() takes the activity through create, start and resume, so Home starts loading; the
        // await then blocks until the daily quest row is bound, which every test reads or clicks
        // first.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.await(() -> row("daily_quest_title") != null);
    }

    /**
     * Matches on the id alone, whatever text the view holds.
     */
    private View row(String idName) {
        return row(idName, null);
    }

    /** The first view of the Home list (scrolled into view) with this id name and, if given, text. */
    private View row(String idName, String text) {
        // If the list is absent or has no adapter yet, the loop condition fails at once and null
        // comes back, which lets await poll this method.
        RecyclerView list = activity.findViewById(id("home_main_view"));
        // Walking adapter positions instead of attached children reaches rows that start off
        // screen, because each position is scrolled into view first.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // scrollToPosition only requests a layout, and no frame pass runs in the test, so
            // measuring and laying out at 1080 by 1920 binds the holders now.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // A position with no bound holder gives null and the loop moves on to the next one.
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            View v = h == null ? null : find(h.itemView, id(idName), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, int id, String text) {
        // When text is given, the matching view is cast to TextView, so a text match only works
        // for ids of TextViews; any other view type throws ClassCastException.
        if (v.getId() == id && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        // The pattern variable g is bound only when v is a ViewGroup, so a leaf skips the loop and
        // the search backtracks; this makes the search depth-first, returning the first match in
        // pre-order.
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) {
            View f = find(g.getChildAt(i), id, text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and 0 matches no view here, so the helpers then
     * return null.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void dailyQuestCheckinRouteRevealsTheQuestAndItsProgress() throws Exception {
        user.counts.put("goal", 1); // an offer goal completed earlier
        // A push that opens the app with the check-in action (as BootUpActivity stores it).
        RouteActionUtil.checkSavePushNotifAction(new Intent().putExtra("action_payload_data_str",
                "{\"action_id\":\"daily_quest_checkin\"}"), RuntimeEnvironment.getApplication());
        // The action is stored before openHome, so it is already in place when MainActivity starts
        // and leads to the quest dialog awaited next.
        openHome();
        // The reveal dialog appears only after a server round trip, so the test polls for it
        // instead of reading it at once.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Complete 2 offer goals"));
        assertEquals("Today's quest is revealed",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A questDay on the server's user shows that the check-in reached the server, not only
        // that a dialog appeared.
        assertNotNull("the server started today's quest", user.questDay);
        // The positive button dismisses the reveal, which leaves Home's quest row free to read and
        // click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The countdown is matched by pattern rather than by value, since the time left depends on
        // when the test runs.
        assertTrue(((TextView) row("daily_quest_countdown")).getText().toString().matches("Ends in \\d\\d:\\d\\d:\\d\\d"));
        ((View) row("daily_quest_title").getParent()).performClick();
        // The click on the title's parent opens the progress; expecting 0 / 2 while counts holds
        // one goal shows that the earlier goal is not counted toward today's quest.
        TestBackend.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("0 / 2"));
    }

    @Test
    public void playAppCardReportsTheWallNotAvailable() {
        openHome();
        ((View) row("generalsdk_title").getParent()).performClick();
        // No offer goal yet: the server's card is not ready, so the limit notice comes first.
        TestBackend.await(() -> dialogView("misc_dialog_warning_btn") != null);
        // Acknowledging the limit notice is what lets the entry go on to its precheck.
        TestBackend.tap(dialogView("misc_dialog_warning_btn"));
        // The button prechecks and launches the entry once: one intro, once the precheck is done.
        TestBackend.await(() -> dialogView("dialog_title_id") != null && LoaderDialogUtil.getLoaderDialog() == null);
        // Counting the showing dialogs that hold a title view proves there is exactly one intro; a
        // second launch would add a second such dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id("dialog_title_id")) != null).count());
        assertEquals("Play and earn", ((TextView) dialogView("dialog_title_id")).getText().toString());
        dialogView("dialog_confirm_btn_id").performClick();
        // The toast is read straight after the click with no await, so the notice has to be raised
        // during the click itself.
        assertEquals("Offers not available (2)", ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void gameWallCardPrechecksThenOpensTheMyChipsWall() {
        openHome();
        ((View) row("generalsdk_title", "Game wall").getParent()).performClick();
        // Polling for a recorded click and also for no loader means the precheck round trip has
        // finished, not merely started.
        TestBackend.await(() -> !server.state.sdkClicks.isEmpty() && LoaderDialogUtil.getLoaderDialog() == null);
        // The id of the first recorded click names the entry that was prechecked.
        assertEquals("entry_type_mychips", server.state.sdkClicks.get(0).get("id"));
        // Then MyChipsSDKUtil.showWall opens the wall (its stand-in shows nothing); no error dialog came after the loader.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void surveyWallClickPrechecksAndOpensTheWall() {
        openHome();
        ((View) row("generalsdk_title", "Survey wall").getParent()).performClick();
        // peek leaves the started intent in place, and getNextStartedActivity on the next line
        // removes and returns it.
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent wall = shadowOf(activity).getNextStartedActivity();
        // The wall link carries the user's cuid as uid, so the app built it from the account it
        // runs as.
        assertEquals("https://surveys.example/wall?uid=" + user.cuid, wall.getStringExtra("web_link"));
        // The wall start alone does not show that the precheck ran; the click recorded by the
        // server does.
        assertEquals("entry_type_cherries", server.state.sdkClicks.get(0).get("id"));
    }

    @Test
    public void fusionWallShowsTheServersSurveysAsCards() {
        openHome();
        ((View) row("generalsdk_title", "Survey cards").getParent()).performClick();
        // The container's first child appears only once cards are built, so this wait covers the
        // survey fetch and not just the dialog opening.
        TestBackend.await(() -> dialogView("fennoren_container_id") != null
                && ((ViewGroup) dialogView("fennoren_container_id")).getChildCount() > 0);
        // The cards sit two levels below the container: the first child's first child holds one
        // view per survey.
        ViewGroup cards = (ViewGroup) ((ViewGroup) ((ViewGroup) dialogView("fennoren_container_id")).getChildAt(0)).getChildAt(0);
        // The count of 2 has to match the number of surveys the server's seed holds.
        assertEquals(2, cards.getChildCount());
        // The value is read three levels deep into the first card, so any change to the card
        // layout's nesting breaks this lookup before the value check is reached.
        assertEquals("150", ((TextView) ((ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString());
        assertNotNull("the precheck carried the card session", server.state.sdkClicks.get(0).get("session"));
        assertFalse("the loading dialog closed as the cards showed", ShadowDialog.getLatestDialog().isShowing());
        assertNull("the result callback reports no error", ShadowToast.getTextOfLatestToast());
        TestBackend.tap(cards.getChildAt(1));
        FusionSurveyActivity survey = TestBackend.next(activity, FusionSurveyActivity.class);
        assertEquals("Complete Survey", TestBackend.find(survey.getWindow().getDecorView(), Toolbar.class).getTitle());
        // startsWith is used instead of equals because the rid value after the prefix is not fixed
        // by the test.
        assertTrue(shadowOf(TestBackend.find(survey.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl()
                .startsWith("https://fusion-surveys.example/start/fs_102?rid="));
    }

    /** No surveys, then the survey server out of reach: both answer before the loading dialog's 5 ms delay. */
    @Test
    public void fusionWallAnsweringAtOnceLeavesNoLoadingDialog() {
        // Emptying the seeded survey list makes the first round answer with no surveys.
        JsonMaps.map(server.state.seed, "fusion").put("surveys", new ArrayList<>());
        openHome();
        // The second round runs after the base_url property has been cleared at the end of the
        // loop body, which is the step that puts the survey server out of reach for the network
        // error.
        for (String toast : new String[] {"No surveys available", "Network error"}) {
            ((View) row("generalsdk_title", "Survey cards").getParent()).performClick();
            // A wall-clock limit of 15 seconds bounds the wait; the loop stops early once this
            // round's toast is showing and the precheck task has ended.
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                    && !(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast) && PrecheckGeneralClickRequest.task == null); ) {
                shadowOf(Looper.getMainLooper()).idle(); // the clock stands still until the answer has come
            }
            // 10 ms of looper time passes the 5 ms delay, so a loading dialog that was scheduled
            // but never cancelled would be showing by now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // past the loading dialog's delay
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast));
            // Every dialog shown so far is checked, including those from the first round, so each
            // one has to close on Back.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                d.onBackPressed(); // Back closes the survey wall: no dialog stays over Home
                assertFalse(d.isShowing());
            }
            System.clearProperty("fusion.base_url");
        }
    }

    /**
     * Only dialogs that are still showing are searched, in the order Robolectric recorded them;
     * the result is null while none of them holds the id.
     */
    private static View dialogView(String idName) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? d.findViewById(id(idName)) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
