/*
 * Robolectric tests of the Home offer wall in MainActivity and the screens it opens (offer sheets,
 * tagged and full offer pages, search, in-progress list), run against a stub server. up() starts
 * the server and resets Home's timestamp and last reply, so home() waits for this test's own
 * fetch; down() stops the server and clears the static survey lists of the survey SDKs. Tests edit
 * the server's seed through config() and offer() before or between fetches, then assert on the
 * visible text that texts() collects or tap rows found by row(). The tall screen qualifier lets
 * every Home row lay out.
 */
package com.belrolio.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.http_request.HomeFetchRequest;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.localcache.LibSharedPrefLong;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.ui.other.SearchActivity;
import com.belrolio.util.RouteActionUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.cynerix.app.R;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.home.MainActivity;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;
import com.google.android.material.chip.Chip;
import com.inbrain.sdk.InBrain;
import com.inbrain.sdk.model.Survey;
import com.makeopinion.cpxresearchlib.CPXResearch;
import com.makeopinion.cpxresearchlib.models.SurveyItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The Home offer wall (hosted by MainActivity, tab HOME) and the offer screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp") // a tall screen, so every Home row is laid out
public class HomeOffersTest {
    /**
     * The stub server; its state and seed are edited directly by the tests.
     */
    StubServer s;
    /**
     * The anonymous user's server record; clicks, gift card choice and removed offers are read and
     * set on it.
     */
    User u;

    @Before
    public void up() throws Exception {
        s = TestBackend.start();
        u = TestBackend.anonUser(s);
        // Clears Home's last fetch time so no earlier test's fetch holds this one back.
        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
        // home() waits for this to become non-null, so it must start null or an earlier test's
        // reply would satisfy the wait at once.
        HomeFragment.lastResponseInfo = null;
    }

    @After
    public void down() {
        s.stop();
        // These SDK survey lists are static and would otherwise carry into the next test in the
        // same process.
        CPXResearch.SURVEYS.clear();
        InBrain.NATIVE_SURVEYS.clear();
    }

    @Test
    public void homeBuildsRowsFromReply() {
        // Set before home() so the reply carries one tagged section and one category section.
        config().put("home_tagged_tags", List.of("tag_easy_reward"));
        config().put("home_category_tags", List.of("tag_games"));
        u.gcPref = "amazon_us";
        // A click on off_1002 puts it in progress, which gives the "In progress (1)" row.
        u.clicks.add(new User.Click(s.state.newId(), "off_1002", s.state.now()));
        String screen = texts(home().get());
        for (String row : new String[] {"Welcome!", "Amazon.com", "500", "0.0%", "Badges (12)", "In progress (1)", "Featured", "Easy rewards", "Games",
                "Others", "Tips", "View all offers"}) {
            // The message includes the whole screen dump to show what was there instead.
            assertTrue(row + " in " + screen, screen.contains(row));
        }
        // With tagged sections the flat list's header gives way to them.
        assertFalse(screen.contains("All offers"));
    }

    @Test
    public void taggedSectionHeaderOpensItsOffers() {
        config().put("home_tagged_tags", List.of("tag_easy_reward"));
        DbHome.serverOfferList = new ArrayList<>(); // as in a new process
        MainActivity a = home().get();
        TestBackend.tap(TestBackend.words(root(a), "Easy rewards"));
        // TestBackend.next yields the OfferPageActivity that the tap started.
        OfferPageActivity p = TestBackend.next(a, OfferPageActivity.class);
        String page = texts(p);
        // The page lists only offers with the tapped tag.
        assertTrue(page, page.contains("Tile Quest") && page.contains("Budget Buddy") && !page.contains("Cashback Shopper"));
    }

    @Test
    public void inProgressCardReadsEachCountWithItsTotal() {
        u.clicks.add(new User.Click(s.state.newId(), "off_1002", s.state.now()));
        MainActivity a = home().get();
        // Pairs of current and target views: one for goals, one for points.
        int[][] pairs = {{R.id.in_progress_current_goal_value, R.id.in_progress_target_goal_value}, {R.id.in_progress_current_value, R.id.in_progress_target_value}};
        for (int[] pair : pairs) {
            int[] count = new int[2], total = new int[2];
            // Window coordinates, so the two views are compared across their own parents.
            a.findViewById(pair[0]).getLocationInWindow(count);
            a.findViewById(pair[1]).getLocationInWindow(total);
            assertEquals(count[1], total[1]); // one line, e.g. "0/1" and "0/800"
            // The total starts at or after the right edge of the count, so the two do not overlap.
            assertTrue(total[0] >= count[0] + a.findViewById(pair[0]).getWidth());
        }
    }

    @Test
    public void goToBottomButtonFloatsOverTheList() {
        MainActivity a = home().get();
        int[] before = new int[2], after = new int[2];
        a.findViewById(R.id.home_main_view).getLocationInWindow(before);
        a.findViewById(R.id.goto_bottom_btn_id).setVisibility(View.VISIBLE); // as a scroll down shows it
        // Runs any layout pass the visibility change posted before positions are read again.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.home_main_view).getLocationInWindow(after);
        assertEquals(before[1], after[1]); // the rows stay where the finger is
    }

    @Test
    public void rewardCardWithNoChosenCardOnlyAsksForOne() {
        // No gift card is chosen for this user (gcPref is left unset), so the card only prompts
        // for one.
        String screen = texts(home().get());
        assertTrue(screen.contains("Pick the gift card you are saving for"));
        assertFalse(screen, screen.contains("Redeem"));
    }

    @Test
    public void pointsNoticeOfAGoalOffersTheReviewAtItsWord() throws Exception {
        ((List<Map<String, Object>>) offer("off_1002").get("goals")).get(0).put("points", 1200); // 1,000 or more reads too
        u.clicks.add(new User.Click(s.state.newId(), "off_1002", s.state.now()));
        // The goal is completed on the server before Home loads, so the fetch brings the points
        // notice.
        TestBackend.admin(s, "/admin/complete_goal?user_id=" + u.id + "&offer_id=off_1002");
        MainActivity a = home().get();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.received_points_amount) != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The amount reads without sign or separator.
        assertEquals("1200", ((TextView) notice.findViewById(R.id.received_points_amount)).getText().toString());
        // Tapping the review text both closes the notice and opens the store page.
        TestBackend.tap(notice.findViewById(R.id.dialog_review_us_text));
        assertFalse(notice.isShowing());
        assertEquals("market://details?id=com.cynerix.app&showAllReviews=true", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeRefetchesOnlyAfterTheWait() {
        // A 60000 ms wait, stored where Home reads it.
        LibSharedPrefLong.setLong(LibSharedPrefLong.LongKey.REFRESH_WAIT_DURATION_HOME, 60000, RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> c = home();
        // Kept to detect a new reply by identity.
        Object first = HomeFragment.lastResponseInfo;
        // The server no longer serves the offer, but the page keeps it until it refetches.
        offer("off_1002").put("active", false);
        c.pause().resume();
        // A resume within the wait starts no fetch, so the stale list still shows the offer.
        assertFalse(HomeFetchRequest.getIsInProgress());
        assertTrue(texts(c.get()).contains("Cashback Shopper"));
        // As if the wait had passed since the last fetch.
        TimeStampVar.timeStamps.put(TimeStampVar.TimeStamp.HOME, TimeStampVar.getTimeStampVar(TimeStampVar.TimeStamp.HOME) - 60000);
        c.pause().resume();
        // A new reply object means a refetch happened.
        TestBackend.await(() -> HomeFragment.lastResponseInfo != first);
        assertFalse(texts(c.get()).contains("Cashback Shopper"));
    }

    @Test
    public void offerClickOpensTrackingLink() {
        MainActivity a = home().get();
        // row climbs from the title to the clickable offer row.
        row(a, "Cashback Shopper").performClick();
        TestBackend.await(() -> true); // the sheet adds its sticky button once shown
        // The sheet shows the offer's points; the breakdown link opens a popup with the bare
        // number.
        assertEquals("800 points", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.offer_dialog_points)).getText().toString());
        TestBackend.tap(TestBackend.words(root(ShadowDialog.getLatestDialog()), a.getString(R.string.offer_points_breakdown)));
        assertEquals("800", ((TextView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).getText().toString());
        // The sheet's main button runs the precheck, then opens the tracking link.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_button).performClick();
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The server builds the link from the click id it recorded and the user's cuid.
        assertEquals("https://track.offers.example/c/1002?click=" + u.clicks.get(0).id + "&sub=" + u.cuid, i.getDataString());
        assertEquals("a1b2c3d4-0000-4000-8000-000000000001", u.clicks.get(0).gaid); // the device KarmaTime credits
    }

    @Test
    public void sheetMenuTapOpensItsChoicesNotTheOffer() {
        MainActivity a = home().get();
        row(a, "Cashback Shopper").performClick();
        TestBackend.await(() -> true); // the sheet adds its sticky button once shown
        // The tap lands on the sheet's menu, not on the offer.
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.triple_dot_menu_id));
        View menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(TestBackend.words(menu, "Share") != null && TestBackend.words(menu, "Remove offer") != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No click was recorded, so the offer did not start.
        assertTrue(u.clicks.isEmpty()); // the offer did not start
    }

    @Test
    public void offerPushOpensItsOfferOnce() {
        // A push naming an offer and its network, stored as the launcher stores it.
        RouteActionUtil.checkSavePushNotifAction(new Intent().putExtra("action_payload_data_str",
                "{\"action_id\":\"offer\",\"offer_id\":\"off_1003\",\"offer_source\":\"Network_A\"}"), RuntimeEnvironment.getApplication());
        // Opening Home consumes the stored push action and shows its offer's sheet.
        MainActivity a = home().get();
        TestBackend.await(() -> true);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Create an account and link a card."));
        assertTrue("the goals keep their heading", texts(ShadowDialog.getLatestDialog()).contains("Requirements"));
        // The action is cleared, so a later open does not show the sheet again.
        assertFalse(RouteActionUtil.checkHasRouteAction(a));
        ImageView close = ShadowDialog.getLatestDialog().findViewById(R.id.offer_detail_close);
        assertNotNull(close.getDrawable()); // the user sees where to close the sheet
        TestBackend.tap(close);
        // The close icon dismisses the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nativeSurveysShowAmongOffersAndOpenAfterTheirPrecheck() {
        // The surveys the CPX and InBrain SDKs have for the user; native InBrain is on (the seed's bootup reply).
        CPXResearch.SURVEYS.add(new SurveyItem("cpx_7", 9, "120.4"));
        InBrain.NATIVE_SURVEYS.add(new Survey("ib_3", "search_1", 6, 80.6f));
        // Turns native InBrain surveys on locally.
        LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_NATIVE_INBRAIN, true, RuntimeEnvironment.getApplication());
        MainActivity a = home().get();
        assertTrue(texts(a).contains("About 9 minutes"));
        // The row opens the InBrain survey, whose 80.6 reaches the server as "81", after the
        // loader dialog is gone.
        row(a, "Opinion survey").performClick();
        TestBackend.await(() -> !s.state.sdkClicks.isEmpty() && LoaderDialogUtil.getLoaderDialog() == null);
        Map<String, Object> click = s.state.sdkClicks.get(0);
        assertEquals(List.of("native_inbrain", "Opinion survey", "81"), List.of(click.get("id"), click.get("title"), click.get("points_str")));
        // No toast appeared, so the survey started without an error message.
        assertNull("InBrain started the survey", ShadowToast.getTextOfLatestToast());

        shadowOf(a).clickMenuItem(R.id.action_search);
        SearchActivity sa = TestBackend.next(a, SearchActivity.class);
        // The query is typed, not submitted; the results update as it changes.
        sa.getSearchView().setQuery("quick", false);
        TestBackend.await(() -> true);
        row(sa, "Quick survey").performClick();
        TestBackend.await(() -> s.state.sdkClicks.size() == 2);
        // The second click, made from search, is the CPX survey.
        assertEquals("native_cpx", s.state.sdkClicks.get(1).get("id"));
    }

    @Test
    public void refusedPrecheckShowsErrorDialog() {
        MainActivity a = home().get();
        // Deactivated after Home loaded, so the row still shows but the server refuses the
        // precheck.
        offer("off_1002").put("active", false);
        row(a, "Cashback Shopper").performClick();
        TestBackend.await(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_button).performClick();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && texts(ShadowAlertDialog.getLatestAlertDialog()).contains("This offer is no longer available."));
        // No click was recorded for the refused offer.
        assertTrue(u.clicks.isEmpty());
    }

    @Test
    public void removeTakesOfferOffHomeAndServer() {
        MainActivity a = home().get();
        // A long click opens the offer's menu dialog, where "Remove offer" asks for confirmation.
        row(a, "Cashback Shopper").performLongClick();
        row(ShadowDialog.getLatestDialog(), "Remove offer").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the server's removed list and the Home screen must drop the offer.
        TestBackend.await(() -> u.removedOffers.contains("off_1002") && !texts(a).contains("Cashback Shopper"));
    }

    @Test
    public void viewMoreOpensOfferPage() {
        // Home shows at most two offers, so Budget Buddy is only on the full page.
        config().put("max_num_show_offers", 2);
        MainActivity a = home().get();
        // The header reads "All offers (2)" with its shown count.
        assertTrue(texts(a).contains("All offers (2)"));
        assertFalse(texts(a).contains("Budget Buddy"));
        row(a, "View more").performClick();
        OfferPageActivity p = TestBackend.next(a, OfferPageActivity.class);
        assertTrue(texts(p).contains("Budget Buddy"));

        // a tag chip of the scrolling row filters the page; the pinned first chip shows all again
        Chip games = (Chip) TestBackend.words(root(p), "Games");
        TestBackend.tap(games);
        TestBackend.await(() -> !texts(p).contains("Budget Buddy"));
        assertTrue(texts(p).contains("Merge Garden"));
        // tapped again once the row's scroll to it has ended (Robolectric draws no frame to end it)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) games.getParent().getParent()).computeScroll();
        TestBackend.tap(games); // the chosen chip stays chosen, as the list stays filtered
        assertTrue(games.isChecked());
        assertFalse(texts(p).contains("Budget Buddy"));
        // "All" is the pinned first chip; tapping it restores the full list.
        TestBackend.tap(TestBackend.words(root(p), "All"));
        TestBackend.await(() -> texts(p).contains("Budget Buddy"));
    }

    @Test
    public void searchFindsOfferByTitle() {
        MainActivity a = home().get();
        shadowOf(a).clickMenuItem(R.id.action_search);
        SearchActivity sa = TestBackend.next(a, SearchActivity.class);
        sa.getSearchView().setQuery("budget", false);
        TestBackend.await(() -> true);
        String t = texts(sa);
        assertTrue(t, t.contains("Budget Buddy"));
        // The title search excludes offers whose titles do not match.
        assertFalse(t.contains("Cashback Shopper"));
    }

    @Test
    public void homeTagChipFiltersTheOffers() {
        MainActivity a = home().get();
        Chip games = (Chip) TestBackend.words(root(a), "Games"); // a chip of the search and tag bar
        TestBackend.tap(games);
        TestBackend.await(() -> !texts(a).contains("Budget Buddy"));
        assertTrue(texts(a).contains("Merge Garden"));
        // tapped again once the row's scroll to it has ended: the chosen chip stays chosen, as the list stays filtered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) games.getParent().getParent()).computeScroll();
        TestBackend.tap(games);
        assertTrue(games.isChecked());
        assertFalse(texts(a).contains("Budget Buddy"));
    }

    @Test
    public void failedFetchOffersTheRetry() {
        s.stop(); // the server out of reach
        // Not via home(), which would wait for a reply that never comes.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no reply, an error dialog appears and the empty-state view is shown.
        assertTrue(a.findViewById(R.id.home_no_entries).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the header's ripple is drawn for real
    public void inProgressListShowsServerOffers() {
        // A click on off_1003 puts that offer in the in-progress list.
        u.clicks.add(new User.Click(s.state.newId(), "off_1003", s.state.now()));
        MainActivity a = home().get();
        View header = row(a, "In progress (1)");
        // at rest, the header's ripple paints nothing over its words
        Bitmap drawn = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.getForeground().setBounds(0, 0, header.getWidth(), header.getHeight());
        header.getForeground().draw(new Canvas(drawn));
        // A pixel value of 0 is fully transparent, so the ripple adds nothing at rest.
        assertEquals(0, drawn.getPixel(header.getWidth() / 2, header.getHeight() / 2));
        TestBackend.tap(TestBackend.words(header, "In progress (1)"));
        Activity p = TestBackend.next(a, InProgressOfferActivity.class);
        TestBackend.await(() -> texts(p).contains("Budget Buddy"));
        // The in-progress row says the offer's app is not installed and still shows its points.
        assertTrue(texts(p).contains(p.getString(R.string.offer_app_not_installed)));
        assertTrue("the offer's points show", p.findViewById(R.id.in_progress_karma_points).isShown());
        TestBackend.tap(TestBackend.words(root(p), "Budget Buddy")); // the in-progress offer's sheet
        // The in-progress sheet shows the offer's points.
        assertEquals("500 points", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.in_prog_dialog_points)).getText().toString());
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.triple_dot_menu_id)); // its menu, not Continue
        // The popup offers "Missing rewards" for the in-progress offer.
        assertNotNull(TestBackend.words(shadowOf(p.getApplication()).getLatestPopupWindow().getContentView(), "Missing rewards"));
    }

    ActivityController<MainActivity> home() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // lastResponseInfo is reset in up(), so this waits for this test's own reply.
        TestBackend.await(() -> HomeFragment.lastResponseInfo != null);
        return c;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> config() {
        // The seed map itself, edited in place; changes reach later replies.
        return (Map<String, Object>) s.state.seed.get("config");
    }

    Map<String, Object> offer(String id) {
        // The seed's offer map with this id; editing it changes what the server serves.
        return s.state.find("offers", "id", id);
    }

    static String texts(Object o) {
        StringBuilder sb = new StringBuilder();
        // The visible text of the whole window, each TextView's text followed by a newline, so
        // contains checks can also match across lines.
        collect(root(o), sb);
        return sb.toString();
    }

    static View root(Object activityOrDialog) {
        // Anything that is not an Activity is cast to Dialog, so other types throw
        // ClassCastException.
        return (activityOrDialog instanceof Activity ? ((Activity) activityOrDialog).getWindow() : ((Dialog) activityOrDialog).getWindow()).getDecorView();
    }

    static void collect(View v, StringBuilder sb) {
        // Hidden or gone views are skipped together with their subtree, so their text never
        // counts.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The clickable row that shows the text. */
    static View row(Object o, String text) {
        // If no ancestor is clickable, the climb passes the decor view and casting its parent to
        // View fails.
        View v = TestBackend.words(root(o), text);
        while (!v.isClickable() && !v.isLongClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
