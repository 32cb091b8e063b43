/*
 * Drives the older home screen and offer wall under Robolectric against a stub server started for
 * each test. It checks the listed offers, taps on the balance, the badge count and a row below the
 * first screen, removing an offer, and the daily check-in reminder. setUp writes a fresh server
 * account's id into the app's stored user info, clears the in-memory user and zeroes both fetch
 * timestamps, so each screen fetches anew rather than reusing an earlier test's data. The texts
 * helper walks the view tree depth first and gathers visible text views with one id, which the
 * assertions compare with expected offer titles in order.
 */
package com.cynerix.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.UserData;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.fragment.HomeFragment;
import com.cynerix.app.ui.rewards.RewardsActivity;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older home and offer wall, started by their intents against the older API. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {
    /**
     * Offer titles the home list is expected to show, in list order; the offer wall test expects
     * only the first three.
     */
    private static final List<String> OFFERS = List.of("Tile Quest", "Cashback Shopper", "Budget Buddy", "Merge Garden");
    private StubServer server;
    private User user;

    /** A device whose check-in gave it this server account (the older app keeps it in its preferences). */
    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        user = server.state.create();
        // Clearing the in-memory user makes the app read the account stored just below rather than
        // one left by a previous test.
        UserData.getInstance().setUserInfo(null);
        // Gson parses only a user id and a guest username into the app's own User model, which is
        // not the stub server's User of the same simple name.
        SharedPrefJson.saveUserInfo(new Gson().fromJson("{\"userId\":" + user.id + ",\"profile\":{\"username\":\"Guest\"}}",
                com.cynerix.app.model.User.class), RuntimeEnvironment.getApplication());
        // Zeroing both timestamps makes the home and additional offer screens treat their data as
        // stale and fetch from the server when they start.
        HomeFragment.sFetchTS_Home = 0;
        OfferActivity.setAdditionalFetchTs(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HomeActivity home() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // Returns only once at least one offer title is visible, so every caller finds the list
        // already filled from the server.
        TestBackend.await(() -> !texts(a.findViewById(R.id.all_entries_container), R.id.offer_item_title).isEmpty());
        return a;
    }

    /** Texts of the visible views with this id under the given view, in order. */
    private static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so a GONE row contributes neither
        // its own title nor any child's.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v.getId() == id) {
            out.add(((TextView) v).getText().toString());
        }
        // Children are visited in index order, which keeps the collected titles in the order the
        // list shows them.
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i), id));
            }
        }
        return out;
    }

    @Test
    public void homeListsTheServersOffers() {
        HomeActivity a = home();
        assertEquals(OFFERS, texts(a.findViewById(R.id.all_entries_container), R.id.offer_item_title));
    }

    /** A tap on the points opens the rewards, on the badge count the badges; the last offer, below the first screen, is reached by scrolling. */
    @Test
    public void balanceBadgeCountAndLowerRowsTakeTaps() {
        HomeActivity a = home();
        // getNextStartedActivity takes the started intent off the queue, so the badge check that
        // follows sees only the badge tap's start.
        TestBackend.tap(a.findViewById(R.id.home_balance_bar_pts));
        assertEquals(RewardsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        TestBackend.tap(a.findViewById(R.id.badge_completed_value));
        assertEquals(ShowBadgeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ViewGroup list = a.findViewById(R.id.all_entries_container);
        View last = null;
        // The visibility test comes first in the condition, so the OfferData cast runs only on
        // rows that are shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.standard_offer_entry);
            if (row.getVisibility() == View.VISIBLE && ((OfferData) row.getTag()).getTitle().equals("Merge Garden")) {
                last = row.findViewById(R.id.offer_item_title);
            }
        }
        // getGlobalVisibleRect is false while the title lies outside the visible window, which
        // proves the row starts below the first screen before it is tapped.
        assertFalse(last.getGlobalVisibleRect(new Rect()));
        TestBackend.tap(last);
        assertEquals("Merge Garden", ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()
                .findViewById(R.id.offer_dialog_title)).getText().toString());
    }

    /** An offer removed from its row menu stays off the list when home is fetched again. */
    @Test
    public void removedOfferStaysOffTheList() {
        HomeActivity a = home();
        ViewGroup list = a.findViewById(R.id.all_entries_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.standard_offer_entry);
            if (row.getVisibility() == View.VISIBLE && ((OfferData) row.getTag()).getTitle().equals("Budget Buddy")) {
                ImageButton menu = row.findViewById(R.id.offer_item_menu);
                assertNotNull(menu.getDrawable()); // the user sees its "..." menu
                TestBackend.tap(menu);
            }
        }
        // Item index 1 of the row menu's list is the remove choice here; the positive button then
        // confirms it and the server's reply raises a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.offer_success_offer_removed), ShadowToast.getTextOfLatestToast());

        // Keeping the current first row lets the wait below notice when a new fetch has rebuilt
        // the list.
        View first = list.getChildAt(0);
        // Without zeroing the timestamp again, the home refetch triggered by the up button would
        // be skipped as still fresh.
        HomeFragment.sFetchTS_Home = 0;
        shadowOf(a).clickMenuItem(android.R.id.home);
        TestBackend.await(() -> list.getChildAt(0) != first);
        assertEquals(List.of("Tile Quest", "Cashback Shopper", "Merge Garden"), texts(list, R.id.offer_item_title));
    }

    /** After an offer goal the daily check-in pays once; the refetched row then says it's not ready. */
    @Test
    public void checkInReminderCreditsPointsOnce() {
        // One completed goal on the server account is what lets its daily check-in pay on the
        // first claim.
        user.counts.put("goal", 1);
        HomeActivity a = home();
        View list = a.findViewById(R.id.all_entries_container);
        reminder(list).performClick();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reward_btn_ok) != null);
        // The first claim credits ten points on the server, starting from zero.
        assertEquals(10, user.points);
        View popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Everything but the plus sign and digits is stripped, so a title such as "You got +10
        // points" reduces to "+10".
        assertEquals("+10", ((TextView) popup.findViewById(R.id.offer_dialog_title)).getText().toString().replaceAll("[^+0-9]", ""));
        popup.findViewById(R.id.reward_btn_ok).performClick();

        // Waits for the reminder row to be back after the refetch and for the reward popup to be
        // closed before claiming again.
        TestBackend.await(() -> reminder(list) != null && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        reminder(list).performClick();
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.alert_check_in_not_available)));
        // A second claim on the same day leaves the balance at ten.
        assertEquals(10, user.points);
    }

    /**
     * Returns the first visible reminder row tagged with the daily check-in id, or null while the
     * list holds none, for example during a rebuild, which the wait after the popup relies on.
     */
    private static View reminder(View list) {
        ViewGroup g = (ViewGroup) list;
        for (int i = 0; i < g.getChildCount(); i++) {
            View r = g.getChildAt(i).findViewById(R.id.reminder_entry);
            if (r.getVisibility() == View.VISIBLE && r.getTag() instanceof com.cynerix.app.model.ReminderData d
                    && d.getReminderId().equals("reminder_dailycheckin")) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void offerActivityListsTheOfferWall() {
        // The offerwall_type extra selects the additional offer wall.
        OfferActivity a = Robolectric.buildActivity(OfferActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
                .putExtra("offerwall_type", "ADDITIONAL_OFFER")).setup().get();
        RecyclerView rv = a.findViewById(R.id.offerwall_recycler);
        TestBackend.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // A RecyclerView binds only the rows that fit its laid-out size, so an exact 1080 by 5000
        // measure and layout give room to bind every row before the titles are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        // the wall of the offer networks offerwall1 names (an inactive offer is not listed)
        assertEquals(List.of("Tile Quest", "Cashback Shopper", "Budget Buddy"), texts(rv, R.id.offer_item_title));
    }
}
