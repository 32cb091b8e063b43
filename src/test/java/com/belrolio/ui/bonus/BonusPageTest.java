/*
 * Robolectric tests that drive the Bonus tab of MainActivity against a stub server started for
 * each test, checking both what the screen shows and what the server recorded for the user
 * (points, tickets, plays, badges, counts). setUp starts the server with an anonymous user and
 * clears process-wide static caches, so each test starts as a fresh process would. openBonus must
 * run before any helper that reads page; the Home badge test skips it and calls the static row
 * overload instead. The helpers find rows and views by their exact text, read the latest alert
 * dialog, draw scratch strokes, register a launchable app and shorten the page's refetch wait.
 */
package com.belrolio.ui.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.model.VideoPriority;
import com.belrolio.sdk.UnityAdsUtil;
import com.belrolio.util.VideoUtil;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.ui.other.ProfileActivity;
import com.belrolio.ui.other.ProfileDetailActivity;
import com.belrolio.util.PushNotifLogicUtil;

import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.DbVideoPriorityEntry;
import com.belrolio.localcache.LibSharedPrefLong;
import com.belrolio.localcache.TimeStampVar;
import com.cynerix.app.R;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.home.MainActivity;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The Bonus tab and what its rows start: quiz, karma plays, videos, scratchers and badges
 * (also Home's badge row).
 */
@RunWith(RobolectricTestRunner.class)
public class BonusPageTest {
    /**
     * The stub server for this test; tests also change its state mid-test through
     * TestBackend.admin endpoints.
     */
    StubServer s;
    /**
     * The server's record of the anonymous user, read directly so assertions check what the server
     * credited, not only what the UI shows.
     */
    User u;
    /**
     * host, main and page are set by openBonus and stay null until it runs.
     */
    ActivityController<MainActivity> host;
    MainActivity main;
    BonusPageFragment page;

    @Before
    public void setUp() throws Exception {
        // A new server per test; tearDown stops it.
        s = TestBackend.start();
        u = TestBackend.anonUser(s);
        // a fresh process: no page timestamps, no loaded videos, no push-permission flow
        TimeStampVar.timeStamps.clear();
        UnityAdsUtil.placementStates.clear();
        PushNotifLogicUtil.resetFlow();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp starts its own.
        s.stop();
    }

    /** Starts the home shell, taps its BONUS tab and waits for the rows the server sent. */
    void openBonus() {
        // setup() drives the activity through create, start and resume.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        main = host.get();
        main.findViewById(R.id.navigation_bonus).performClick();
        // getCurrentFragment is static on MainActivity; the cast throws ClassCastException if the
        // tab switch did not make a BonusPageFragment current.
        page = (BonusPageFragment) MainActivity.getCurrentFragment();
        // The page fetch is asynchronous, so this polls until the adapter holds at least one row.
        TestBackend.await(() -> page.getAdapter().getItemCount() > 0);
    }

    boolean pageShows(String text) {
        // Turns row's AssertionError into false so the check can sit inside an await condition,
        // for example waiting for a row to disappear.
        try {
            row(text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    View row(String text) {
        // Needs openBonus first; page is null before it.
        return row(page.getRecyclerView(), text);
    }

    /** The row of a list, laid out whole, that shows this text. */
    static View row(RecyclerView rv, String text) {
        // RecyclerView only creates children for rows that fit its bounds, so laying it out 1080
        // wide and 30000 tall binds a child for every row whose heights sum to less than 30000 px,
        // not just the first screenful.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 30000);
        // Only direct children (whole rows) are returned; the first row whose subtree has a
        // TextView with exactly this text wins.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shows(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static boolean shows(View v, String text) {
        // Exact match only: "Collect" does not match "Collect now".
        return find(v, text) != null;
    }

    @Test
    public void bonusTabShowsTheRowsOfTheReply() {
        openBonus();
        // The view types of the stub server's reply in adapter order: three badge rows and three
        // general rows among them.
        BonusPageAdapter.ViewType[] want = {BonusPageAdapter.ViewType.APP_LINK_REMINDER, BonusPageAdapter.ViewType.BADGE_REMINDER,
                BonusPageAdapter.ViewType.BADGE_REMINDER, BonusPageAdapter.ViewType.BADGE_REMINDER, BonusPageAdapter.ViewType.INVITE_PAGE, BonusPageAdapter.ViewType.CATEGORY_V2,
                BonusPageAdapter.ViewType.GENERAL, BonusPageAdapter.ViewType.GENERAL, BonusPageAdapter.ViewType.GENERAL,
                BonusPageAdapter.ViewType.CATEGORY_SCRATCHER, BonusPageAdapter.ViewType.QUIZ, BonusPageAdapter.ViewType.CATEGORY_KARMAPLAY,
                BonusPageAdapter.ViewType.KARMAPLAY_SINGLE, BonusPageAdapter.ViewType.KARMAPLAY_SINGLE};
        // The count is checked first, so a shorter list fails here rather than with an index error
        // inside the loop.
        assertEquals(want.length, page.getAdapter().getItemCount());
        for (int i = 0; i < want.length; i++) {
            assertEquals(want[i].getViewTypeId(), page.getAdapter().getItemViewType(i));
        }
        // Each call throws AssertionError if no row shows the text.
        row("Join our community");
        row("Get 10% of what your friends earn");
        row("No scratch cards");
        row("Tile Quest");
    }

    @Test
    public void quizAnsweredRightCreditsItsPointsAndWrongCreditsNone() {
        openBonus();
        // question2_opt is the right answer to this question, as the credit of 10 below shows.
        answer("Which planet is the largest?", R.id.question2_opt);
        // Waits on the client's cached user info, then checks the server record for the same 10.
        TestBackend.await(() -> LibSharedPrefJson.getUserInfo(main).currentPoints == 10);
        assertEquals(10, u.points);
        // Once answered, the quiz row is gone from the filtered list.
        assertEquals(0, page.getAdapter().getFilteredDataList().stream().filter(d -> d.mQuizData != null).count());

        page.reloadBonusPage(true); // the adapter's reload after a reward
        // The reload brings back a quiz row with the next question.
        TestBackend.await(() -> page.getAdapter().getFilteredDataList().stream().anyMatch(d -> d.mQuizData != null));
        answer("How many minutes are in a day?", R.id.question3_opt);
        // A wrong answer shows a dialog titled "Not quite" whose message gives the answer, and the
        // points stay at 10.
        TestBackend.await(() -> dialogText().equals("Not quite: The answer was 1,440."));
        assertEquals(10, u.points);
    }

    @Test
    public void karmaPlayBeginThenCollectGrantsItsRewardAndArchiveDropsACard() throws Exception {
        // Installed before the page opens so the game exists on the device both when its row is
        // shown and when the play launches it by package.
        install("com.example.tilequest");
        openBonus();
        // The live server record of the play; running and left are read from it directly.
        User.Play play = u.plays.get("com.example.tilequest");
        assertEquals("Active", ((TextView) row("Play 3 minutes").findViewById(R.id.karma_play_active_id)).getText().toString());
        assertEquals("3 plays left", ((TextView) row("Play 3 minutes").findViewById(R.id.karma_play_item_desc)).getText().toString());
        row("Play 3 minutes").performClick();
        // The confirm dialog's positive button begins the play.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> play.running);
        // After the server marks the play running, the app starts the game's launcher activity
        // that install registered.
        TestBackend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("com.example.tilequest", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        // The server clock moves on by the play's 3 minutes, and the shortened wait makes the next
        // resume refetch the page.
        TestBackend.admin(s, "/admin/advance_time?minutes=3");
        pageWaitPasses();
        host.pause().resume(); // back from the game
        TestBackend.await(() -> shows(row("Play 3 minutes"), "Collect"));
        row("Play 3 minutes").performClick();
        // Collecting grants exactly one ticket, a level 2 card, and plays left drop from 3 to 2.
        TestBackend.await(() -> u.tickets.size() == 1 && dialogText().startsWith("Congratulations!: 1 \u00d7 Silver card"));
        assertEquals("scratcher_lvl_2", u.tickets.get(0).level);
        assertEquals(2, play.left);

        ImageButton menu = row("Play 5 minutes").findViewById(R.id.karma_play_item_menu);
        assertNotNull(menu.getDrawable()); // its icon shows
        menu.performClick();
        // Picks the menu's first item, then the confirm dialog's positive button archives the
        // play.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the server flag and the row's removal from the page are required.
        TestBackend.await(() -> u.plays.get("com.example.mergegarden").archived && !pageShows("Play 5 minutes"));
    }

    @Test
    public void watchVideosPrechecksThenSaysNoVideoIsReady() {
        openBonus();
        // No ad SDK has a video loaded (setUp cleared the placement states), so the tap ends in
        // the empty-videos toast.
        row("Watch videos").performClick();
        TestBackend.await(() -> main.getString(R.string.offer_empty_videos_msg).equals(ShadowToast.getTextOfLatestToast()));
        // The server still counted the precheck under a key starting with "videos_".
        assertTrue(u.counts.keySet().stream().anyMatch(k -> k.startsWith("videos_")));
    }

    @Test
    public void videoComesFromTheFirstSdkInTheServersOrderThatHasOneLoaded() {
        openBonus();
        // The priority order as stored locally from the server; its first entry is the AppLovin
        // video.
        ArrayList<VideoPriority> order = DbVideoPriorityEntry.getAllVideoPriorities(main);
        assertEquals(VideoPriority.VideoType.APPLOVIN_VIDEO, order.get(0).videoTypeEnum);
        // Nothing is loaded yet, so no entry is ready.
        assertNull(VideoUtil.findClientVideoIsReady(order));
        // Simulates the Unity SDK reporting its rewarded placement loaded; the Unity entry is then
        // returned though it is not first, as the first loaded entry in order wins.
        UnityAdsUtil.getLoadListener().onUnityAdsAdLoaded("unity_rewarded_video");
        assertEquals(VideoPriority.VideoType.UNITY_ADS_VIDEO, VideoUtil.findClientVideoIsReady(order).videoTypeEnum);
    }

    @Test
    public void pageIsFetchedAgainOnlyOnceItsWaitHasPassed() throws Exception {
        openBonus();
        // Gives the server a scratcher the page has not fetched yet.
        TestBackend.admin(s, "/admin/grant_scratcher?user_id=" + u.id + "&level=scratcher_lvl_1");
        host.pause().resume();
        // The sleep leaves time for any background fetch and idle() runs posted main-thread work,
        // so the stale "0 scratchers" row proves no refetch happened within the wait.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        row("You have 0 scratchers");
        pageWaitPasses();
        host.pause().resume();
        // Once the wait has passed, a resume refetches and the new count appears.
        TestBackend.await(() -> pageShows("You have 1 scratchers"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // scratching erases real pixels
    public void scratchedCardRevealsTheAmountTheServerDecided() throws Exception {
        // Ticket 0 is a level 2 card and ticket 1 a level 1 card; ticket 1's prize is fixed at 0
        // before the page loads.
        TestBackend.admin(s, "/admin/grant_scratcher?user_id=" + u.id + "&level=scratcher_lvl_2");
        TestBackend.admin(s, "/admin/grant_scratcher?user_id=" + u.id + "&level=scratcher_lvl_1");
        u.tickets.get(1).prize = 0; // as the server drew it
        openBonus();
        // onScreen returns the header's title at its real scrolled position, so the tap lands on
        // the header.
        TestBackend.tap(onScreen("You have 2 scratchers")); // the section header, at its title
        ScratcherMainActivity list = TestBackend.next(main, ScratcherMainActivity.class);
        LinearLayout payouts = list.findViewById(R.id.entry_container_id);
        TestBackend.await(() -> list.recyclerView.getAdapter().getItemCount() == 2);
        // The second payout entry opens a dialog listing the silver card's amounts.
        payouts.getChildAt(1).performClick();
        assertEquals("Silver card: 5\n20\n100", dialogText());

        // Lays out the card list so getChildAt has row views to click.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.recyclerView.layout(0, 0, 1080, 2000);
        list.recyclerView.getChildAt(0).performClick();
        ContainerLibActivity board = TestBackend.next(list, ContainerLibActivity.class);
        // Waits until the server has drawn ticket 0's prize and the board shows its text, before
        // scratching.
        TestBackend.await(() -> u.tickets.get(0).prize != null && ((TextView) board.findViewById(R.id.scratcher_main_text)).getText().length() > 0);
        // Both covers are scratched, the multiplier first, then the board.
        scratch(board.findViewById(R.id.scratch_multiplier_cover));
        scratch(board.findViewById(R.id.scratch_board_cover));
        // Read after scratching, once the server has decided it.
        int prize = u.tickets.get(0).prize;
        TestBackend.await(() -> u.tickets.get(0).revealed && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.received_points_amount) != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The notice shows the prize with a plus sign; the user's points equal that prize, since
        // no other credit happens in this test.
        assertEquals("+" + prize, ((TextView) notice.findViewById(R.id.received_points_amount)).getText().toString());
        assertFalse("no review offer under 600 points", notice.findViewById(R.id.dialog_review_us_text).isShown());
        assertEquals(prize, u.points);

        // the card that won nothing: its notice shows no amount
        notice.findViewById(R.id.received_points_ok_btn).performClick();
        // After dismissal, the revealed card leaves the list and one remains.
        TestBackend.await(() -> list.recyclerView.getAdapter().getItemCount() == 1);
        // Laid out again so the remaining card is rebound as child 0; the size is unchanged, so no
        // new measure is needed.
        list.recyclerView.layout(0, 0, 1080, 2000);
        list.recyclerView.getChildAt(0).performClick();
        ContainerLibActivity board2 = TestBackend.next(list, ContainerLibActivity.class);
        TestBackend.await(() -> ((TextView) board2.findViewById(R.id.scratcher_main_text)).getText().length() > 0);
        scratch(board2.findViewById(R.id.scratch_multiplier_cover));
        scratch(board2.findViewById(R.id.scratch_board_cover));
        // Waits for a new notice, distinct from the first one, after ticket 1 is revealed.
        TestBackend.await(() -> u.tickets.get(1).revealed && ShadowAlertDialog.getLatestAlertDialog() != notice);
        View amount = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.received_points_amount);
        // The zero-prize card's notice hides the amount view.
        assertFalse(amount.isShown());
    }

    /** The view showing this text, its row scrolled onto the screen. */
    View onScreen(String text) {
        // Unlike row, this keeps the list at its real size and scrolls one position at a time,
        // idling 100 ms each step, so the returned view has real screen coordinates for a tap.
        RecyclerView rv = page.getRecyclerView();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Searches the whole list and returns the TextView itself, not its row.
            View v = find(rv, text);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static View find(View v, String text) {
        // contentEquals compares against any CharSequence, including styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Depth-first; the instanceof check in the loop condition keeps leaf views from being cast
        // to ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        // Null when nothing in the subtree shows the text.
        return null;
    }

    /** A finger drawn back and forth over the whole cover. */
    static void scratch(View cover) {
        // Uses the laid-out size; for h = 100 the moves fall at y = 0, 20, ..., 100 with x
        // alternating w, 0, w, 0, w, 0, a zigzag of six strokes.
        int w = cover.getWidth(), h = cover.getHeight();
        // obtain(downTime, eventTime, action, x, y, metaState), with every time set to 0.
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= h; y += 20) {
            cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (y / 20) % 2 == 0 ? w : 0, y, 0));
        }
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w, h, 0));
    }

    @Test
    public void badgeShortcutOpensItsScreenAndThePushBadgeIsCreditedByTheServer() {
        // Granted up front; after the app's pre-prompt the test expects the credit with no further
        // dialog step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        openBonus();
        row("About me").performClick();
        // The "About me" badge opens the profile detail screen.
        assertEquals(ProfileDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        row("Stay tuned").performClick();
        String prePrompt = main.getString(R.string.alert_prepush_notif_msg);
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && prePrompt.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the pre-prompt
        // Accepting the pre-prompt leads to a credit of 25 points, and the server records the push
        // badge.
        TestBackend.await(() -> LibSharedPrefJson.getUserInfo(main).currentPoints == 25);
        assertTrue(u.badges.containsKey("bdg_enabled_pushnotif"));
        assertTrue(dialogText().contains("Stay tuned"));
    }

    @Test
    public void homeBadgeRowShowsABadgesDetailAndItsChevronOpensTheProfile() {
        // Home is the default tab, so openBonus is not used, page stays null, and the static row
        // overload is called.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = MainActivity.getCurrentFragment().getView().findViewById(R.id.home_main_view);
        // More than one row means Home's fetched rows have arrived.
        TestBackend.await(() -> home.getAdapter().getItemCount() > 1);
        RecyclerView badges = row(home, "Badges (12)").findViewById(R.id.recycler_view_id);
        // 5000 px wide so every item of the horizontal badge list is bound.
        badges.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        badges.layout(0, 0, 5000, 500);
        assertEquals(6, badges.getChildCount()); // five badges and the chevron
        // The fifth badge shows title, description and its +25 in one dialog.
        badges.getChildAt(4).performClick();
        assertEquals("First goal: Complete an offer goal\n\n+25", dialogText());
        // The sixth child is the chevron that opens the profile.
        badges.getChildAt(5).findViewById(R.id.chevron_arrow_id).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page's wait (the server's home_fetch_wait_ms, as bootup stores it) has passed: a shorter one. */
    static void pageWaitPasses() throws InterruptedException {
        // A 1 ms wait, then a 2 ms sleep, so the wait has passed since the last fetch and the next
        // resume refetches.
        LibSharedPrefLong.setLong(LibSharedPrefLong.LongKey.REFRESH_WAIT_DURATION_HOME, 1, app());
        Thread.sleep(2);
    }

    static Context app() {
        // The test application context from Robolectric.
        return RuntimeEnvironment.getApplication();
    }

    /** An installed app with a launcher activity. */
    static void install(String pkg) {
        // Registers the package with a launcher activity pkg.Main carrying a MAIN/LAUNCHER filter,
        // so a launch query by package finds an activity to start.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** Title and message of the latest alert dialog. */
    static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when no dialog is up so await conditions using equals or startsWith can run
        // before one appears; otherwise "title: message", such as "Not quite: The answer was
        // 1,440.".
        return d == null ? "" : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    void answer(String question, int option) {
        row("Daily quiz").performClick();
        // Runs posted main-thread work so the quiz sheet is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Fails early if the sheet shows a question other than the expected one.
        assertEquals(question, ((TextView) sheet.findViewById(R.id.quiz_detail_question)).getText().toString());
        sheet.findViewById(option).performClick();
        // The sheet's button submits the chosen option.
        sheet.findViewById(R.id.bottom_sheet_button).performClick();
    }
}
