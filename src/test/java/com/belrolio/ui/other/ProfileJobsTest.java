/*
 * Tests the profile screens against a stub server: the profile and its avatar choice, the details
 * form with its dropdowns and bottom sheets, entering an inviter code, the invite page, and the
 * invite stats and earnings lists, including paging. setUp creates a registered, verified user
 * with a 1250-point welcome credit and signs the app in as that user. It also sets the response
 * handler and clears the invite page's cached response. Each test starts its screen from a plain
 * host activity and follows the started activity with TestBackend.next. Several tests wait for a
 * request's static task to clear, because a fetch still running would spill into the next step or
 * test.
 */
package com.belrolio.ui.other;

import static com.cynerix.app.testutil.TestBackend.next;
import static com.cynerix.app.testutil.TestBackend.type;
import static com.cynerix.app.testutil.TestBackend.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridLayout;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.http_request.ReferralListRequest;
import com.belrolio.ui.invite.InviteStatsActivity;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.InvitePaymentChoicesUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.ResourceUtil;
import com.google.android.material.textfield.TextInputLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The profile, its details page, entering an inviter code, the invite page and the earnings history. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private StubServer server;
    /**
     * A plain activity that starts each screen, so its started intents lead to the screen under
     * test.
     */
    private Activity host;
    /**
     * The server-side account the app is signed in as; tests change its fields before opening a
     * screen and read them back after saves.
     */
    private User me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The static response handler comes from MainActivity's factory, because these screens
        // start from a plain activity and MainActivity never runs.
        LibResponseUtil.sResponseMainActivity = MainActivity.createResponseMainActivity();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        me = server.state.create();
        me.email = "dana@example.com";
        me.username = "dana";
        me.registered = true;
        me.verified = true;
        // This credit gives the profile its balance, shown as 1,250 there and as +1,250 in the
        // history.
        server.state.credit(me, 1250, "Welcome", null, null, false);
        // The fields are set before useAccount, so the app signs in as the complete user.
        TestBackend.useAccount(server, me);
        // A response left by an earlier test would let the invite page's await pass before its own
        // fetch.
        InviteMainActivity.sResponse = null; // as in a new process: no invite page fetched yet
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileShowsServerUserAndAvatarChange() throws Exception {
        MainActivity.openProfile(host);
        ProfileActivity profile = next(host, ProfileActivity.class);
        // The photo choices are non-null once the profile's fetch has answered, so the checks
        // below read server values.
        TestBackend.await(() -> ProfileActivity.getPhotoUrlChoices(profile) != null);
        assertEquals("dana", ((TextView) view(profile, "profile_username")).getText().toString());
        assertEquals("dana@example.com", ((TextView) view(profile, "profile_email")).getText().toString());
        assertFalse("a registered user gets no Sign in", view(profile, "profile_sign_in_btn").isShown());
        // 1250 is shown with a grouping comma, so the page formats the balance.
        assertEquals("1,250 points", ((TextView) view(profile, "profile_current_points_value")).getText().toString());
        TestBackend.tap(view(profile, "profile_img"));
        AlertDialog avatars = TestBackend.awaitDialog(profile);
        GridLayout grid = TestBackend.find(avatars.getWindow().getDecorView(), GridLayout.class);
        // The grid's second child is chosen and confirmed; the server then stores the avatar URL
        // ending in 2.png.
        grid.getChildAt(1).performClick();
        avatars.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The save is a request, so the test polls the server user for it.
        TestBackend.await(() -> me.photo != null);
        assertEquals("https://cdn.rewards.example/avatars/2.png", me.photo);
    }

    /** The profile's rows and badges open by a tap at their words; a basic member's page holds no VIP label. */
    @Test
    public void profileRowsOpenByATapAtTheirWords() throws Exception {
        me.verified = false;
        // The account is used again after unverifying it, so the profile shows the verify badge
        // link.
        TestBackend.useAccount(server, me);
        MainActivity.openProfile(host);
        ProfileActivity profile = next(host, ProfileActivity.class);
        TestBackend.await(() -> ProfileActivity.getPhotoUrlChoices(profile) != null);
        View root = profile.findViewById(android.R.id.content);
        // The texts come from R.string, so the taps follow the app's own wording.
        TestBackend.tap(TestBackend.words(root, profile.getString(R.string.badge_link_profile)));
        assertEquals(ProfileDetailActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        TestBackend.tap(TestBackend.words(root, profile.getString(R.string.badge_link_verify)));
        // The verify link opens a page identified by its fragment_page extra rather than by its
        // class.
        assertEquals("STATUSVERIFY", shadowOf(profile).getNextStartedActivity().getStringExtra("fragment_page"));
        // words returns null when no view shows the text, which is how the VIP label's absence is
        // checked.
        assertNull(TestBackend.words(root, profile.getString(R.string.profile_vip_member)));
        TestBackend.tap(TestBackend.words(root, "Quester")); // a badge of the grid shows its detail
        assertEquals("Quester", shadowOf(TestBackend.awaitDialog(profile)).getTitle().toString());
        // The badge dialog is dismissed so that the next awaitDialog gets the referral badge's
        // dialog.
        TestBackend.awaitDialog(profile).dismiss();
        TestBackend.tap(TestBackend.words(root, "Invited")); // the referral badge's link says where it leads
        TestBackend.tap(TestBackend.words(TestBackend.awaitDialog(profile).getWindow().getDecorView(), "Enter a referral code"));
        assertEquals(ContainerLibActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    private static android.view.View inDialog(android.app.Dialog d, String name) {
        // Finds a view by id name within a dialog's window, since the bottom sheets' views are not
        // in the activity's own tree.
        return ResourceUtil.getViewByString(name, d.getWindow().getDecorView(), d.getContext());
    }

    @Test
    public void profileDetailsSavePreferencesAndPayPal() throws Exception {
        // Gender is preset on the server user before the form opens.
        me.gender = "female";
        ProfileDetailActivity.startFragProfileDetail(host);
        ProfileDetailActivity detail = next(host, ProfileDetailActivity.class);
        // The gift card choices are non-null once the form's data has loaded.
        TestBackend.await(() -> ProfileDetailActivity.getGiftCardChoices() != null);
        assertTrue("Submit looks inactive while the form is incomplete", TestBackend.greyed(view(detail, "submit_profile_btn_inactive")));
        pick(detail, "dropdown_month", "03"); // a new user's month and year, picked by touch
        pick(detail, "dropdown_year", "1990");
        view(detail, "profile_category_preference_container").performClick();
        // idle runs the posted work that shows the bottom sheet, so getLatestDialog returns that
        // sheet.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tags = ShadowDialog.getLatestDialog();
        ViewGroup chips = (ViewGroup) inDialog(tags, "offer_tag_group_id");
        // The first three chips are selected; the server stores them as the three tags checked at
        // the end.
        for (int i = 0; i < 3; i++) {
            chips.getChildAt(i).performClick();
        }
        inDialog(tags, "bottom_sheet_button").performClick();
        view(detail, "profile_giftcard_preference_container").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog cards = ShadowDialog.getLatestDialog();
        ((ViewGroup) inDialog(cards, "profile_giftcard_preference_linear_layout")).getChildAt(1).performClick();
        // Choosing the second card option opens a further sheet that asks for an address, which is
        // filled in below.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog payPal = ShadowDialog.getLatestDialog();
        ((TextInputLayout) inDialog(payPal, "rewards_paypal_input_text_input")).getEditText().setText("dana.pay@example.com");
        inDialog(payPal, "bottom_sheet_button").performClick();
        // Submit turns active only once every part of the form is filled.
        assertFalse(TestBackend.greyed(view(detail, "submit_profile_btn")));
        TestBackend.tap(view(detail, "submit_profile_btn"));
        // The page finishes after the server has saved, so the server user's fields can be read
        // once it has finished.
        TestBackend.await(detail::isFinishing);
        assertEquals(List.of("tag_easy_reward", "tag_games", "tag_shopping"), me.tagPrefs);
        assertEquals("paypal_us", me.gcPref);
        assertEquals("dana.pay@example.com", me.paypal);
        assertTrue(me.profileDone);
        // The month picked as the text 03 is stored as the number 3.
        assertEquals(3, me.birthMonth);
        assertEquals(1990, me.birthYear);
    }

    private static void pick(Activity a, String field, String option) {
        // The field id names a wrapper, and the text view inside it carries the shared
        // dropdown_text_id.
        AutoCompleteTextView text = view(a, field).findViewById(R.id.dropdown_text_id);
        TestBackend.tap(text);
        assertTrue("a touch opens the options", text.isPopupShowing());
        // Without a break, a duplicated option ends up selected at its last index; if no item
        // matches, nothing is selected and the text check below fails.
        for (int i = 0; i < text.getAdapter().getCount(); i++) {
            if (option.equals(text.getAdapter().getItem(i))) {
                text.setListSelection(i);
            }
        }
        // performCompletion applies the selected item, the same as a user's pick from the popup.
        text.performCompletion();
        assertEquals(option, text.getText().toString());
    }

    @Test
    public void enterInviterCodeLinksToInviter() throws Exception {
        User inviter = server.state.create();
        // A one-element array lets the lambda set the flag, because a local captured by a lambda
        // has to be effectively final.
        boolean[] done = {false};
        // The callback sets the flag that the await below waits on.
        LibUtil.tryStartReferrer(host, () -> done[0] = true);
        ContainerLibActivity page = next(host, ContainerLibActivity.class);
        // The inviter's refCode is the one the server assigned when it created that user.
        type(page, "new_inviter_container", inviter.refCode);
        view(page, "enter_referrer_submit_btn").performClick();
        TestBackend.await(() -> done[0]);
        assertEquals(inviter, me.inviter);
        // The inviter's name is also kept in the local user info, not only on the server.
        assertEquals(inviter.displayName(), LibSharedPrefJson.getUserInfo(page).inviterName);
        assertTrue(page.isFinishing());
    }

    @Test
    public void inviteCodeLinkQrShareVipAndReferrals() throws Exception {
        // VIP is set before the page opens, so the page shows the VIP member label and its bonus.
        me.vip = true;
        User eve = server.state.create();
        eve.username = "eve";
        eve.inviter = me;
        // eve is the user's only referral, with 40 points earned for the user, and becomes the
        // single stats row, shown as +40.
        eve.earnedForInviter = 40;
        InviteMainActivity.startInviteMainActivity(host);
        InviteMainActivity invite = next(host, InviteMainActivity.class);
        TestBackend.await(() -> InviteMainActivity.sResponse != null);
        // Both rows use the same inner id, so each text is looked up within its own container.
        TextView code = view(invite, "invite_main_referrer_code_container").findViewById(R.id.invite_text2_id);
        TextView link = view(invite, "invite_main_referrer_link_container").findViewById(R.id.invite_text2_id);
        assertEquals(me.refCode, code.getText().toString());
        assertEquals("https://invite.rewards.example/r/" + me.refCode, link.getText().toString());
        View page = invite.getWindow().getDecorView();
        assertTrue(TestBackend.words(page, "VIP member") != null && TestBackend.words(page, "Basic member") == null);
        TestBackend.tap(code);
        // Tapping the code copies it to the clipboard as the first item of the primary clip.
        assertEquals(me.refCode, invite.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        view(invite, "invite_main_qr_code_container").performClick();
        assertEquals("Your code: " + me.refCode, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        view(invite, "share_link_btn").performClick();
        // The share button starts a chooser, and the share intent itself is carried in the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Use my code " + me.refCode + ": https://invite.rewards.example/r/" + me.refCode, share.getStringExtra(Intent.EXTRA_TEXT));
        // VIP reward choice from the menu.
        view(invite, "vip_reward_container").performClick();
        // currentMenu holds the popup the click opened; performIdentifierAction runs item 1 as a
        // tap would, and the server stores the choice that is checked next.
        InvitePaymentChoicesUtil.currentMenu.getMenu().performIdentifierAction(1, 0);
        TestBackend.await(() -> "vip_amazon".equals(me.vipChoice));
        // Invite stats: the referral list.
        view(invite, "invite_main_invite_stats_container").performClick();
        InviteStatsActivity stats = next(invite, InviteStatsActivity.class);
        RecyclerView list = view(stats, "recycler_view_id");
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        View totals = view(stats, "invite_status_extra_bonus");
        // The gap between the bottom of the totals and the top of the first row, measured in
        // window positions, has to stay under 40 px.
        int[] under = new int[2], first = new int[2];
        totals.getLocationInWindow(under);
        list.getChildAt(0).getLocationInWindow(first);
        assertTrue("the first referral stands right under the totals", first[1] - under[1] - totals.getHeight() < 40);
        list.measure(0, 0);
        // The list is laid out again at 1080 by 1920 before the row's texts are read.
        list.layout(0, 0, 1080, 1920);
        assertEquals("eve", ((TextView) list.getChildAt(0).findViewById(R.id.item_invite_username)).getText().toString());
        assertEquals("+40", ((TextView) list.getChildAt(0).findViewById(R.id.item_invite_points_value)).getText().toString());
        assertEquals("VIP bonus active", ((TextView) view(stats, "invite_status_extra_bonus")).getText().toString());
    }

    @Test
    public void inviteOfAnAnonymousUserHidesTheCodeRowsAndAsksToSignUp() throws Exception {
        // The app switches to a new anonymous user, so the invite page has no code to show.
        TestBackend.anonUser(server);
        InviteMainActivity.startInviteMainActivity(host);
        InviteMainActivity invite = next(host, InviteMainActivity.class);
        TestBackend.await(() -> InviteMainActivity.sResponse != null);
        assertFalse(view(invite, "invite_main_referrer_code_container").isShown());
        // the sign-up button spans the page, its word not squeezed
        assertEquals(invite.getWindow().getDecorView().getWidth(), view(invite, "generic_empty_button").getWidth());
    }

    @Test
    public void inviteStatsOfAnAnonymousUserShowsTheWholeSignUpPrompt() throws Exception {
        TestBackend.anonUser(server);
        InviteStatsActivity.startInviteStats(host, null);
        InviteStatsActivity stats = next(host, InviteStatsActivity.class);
        // "Sign up required" and its message span the page, not squeezed to the animation's width
        View prompt = view(stats, "invite_status_anonymous");
        // A prompt view that is wider than its title or message would show them squeezed, so both
        // widths are compared with the prompt's.
        assertEquals(prompt.getWidth(), prompt.findViewById(R.id.generic_empty_title).getWidth());
        assertEquals(prompt.getWidth(), prompt.findViewById(R.id.generic_empty_msg).getWidth());
        TestBackend.await(() -> ReferralListRequest.task == null); // a fetch still running would drop the next test's
    }

    @Test
    public void earningsHistoryListsLedgerThenEmptyState() throws Exception {
        // A 250-point debit after the 1250 welcome credit gives two ledger rows and a balance of
        // 1000.
        server.state.credit(me, -250, "Redeemed Amazon $5", null, null, false);
        MainActivity.openProfile(host);
        ProfileActivity profile = next(host, ProfileActivity.class);
        view(profile, "profile_current_points_container").performClick();
        EarningHistoryActivity history = next(profile, EarningHistoryActivity.class);
        RecyclerView list = view(history, "recycler_view_id");
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Newest first: the redemption is row 0 and the welcome credit is row 1.
        assertEquals("Redeemed Amazon $5", ((TextView) list.getChildAt(0).findViewById(R.id.item_point_feed_title)).getText().toString());
        assertEquals("-250", ((TextView) list.getChildAt(0).findViewById(R.id.item_point_feed_value)).getText().toString());
        assertEquals("+1,250", ((TextView) list.getChildAt(1).findViewById(R.id.item_point_feed_value)).getText().toString());
        // The balance here is shown without grouping, unlike the 1,250 on the profile.
        assertEquals("1000", ((TextView) view(history, "earnings_history_points_value")).getText().toString());
    }

    /** Scrolling to the end of a full page of 100 rows loads the next page into the same list. */
    @Test
    public void pagedListsLoadTheNextPageAtTheEnd() throws Exception {
        // 106 one-point credits and 106 referred users: with the welcome credit, the history holds
        // 107 rows and the stats list 106, each more than one 100-row page.
        for (int i = 0; i < 106; i++) {
            server.state.credit(me, 1, "Bonus " + i, null, null, false);
            server.state.create().inviter = me;
        }
        EarningHistoryActivity.startActivityReorder(host, () -> { });
        // 100 rows come first, and after the scroll 107, so the whole second page is appended to
        // the same list.
        scrollToEndThenAwait(view(next(host, EarningHistoryActivity.class), "recycler_view_id"), 107);
        InviteStatsActivity.startInviteStats(host, null);
        InviteStatsActivity stats = next(host, InviteStatsActivity.class);
        scrollToEndThenAwait(view(stats, "recycler_view_id"), 106);
        assertEquals("", ((TextView) view(stats, "invite_status_extra_bonus")).getText().toString()); // no VIP bonus before VIP
    }

    /** Exactly 100 rows: the empty page after them only ends paging, the rows stay listed. */
    @Test
    public void pagedListsOfAFullPageKeepTheirRowsAtTheEnd() throws Exception {
        // 99 credits plus the welcome credit make 100 history rows, and 99 referred users plus the
        // one added next make 100 referrals: exactly one full page each.
        for (int i = 0; i < 99; i++) {
            server.state.credit(me, 1, "Bonus " + i, null, null, false);
            server.state.create().inviter = me;
        }
        server.state.create().inviter = me;
        EarningHistoryActivity.startActivityReorder(host, () -> { });
        EarningHistoryActivity history = next(host, EarningHistoryActivity.class);
        // The scroll asks for a second page, which comes back empty; the count has to stay at 100.
        scrollToEndThenAwait(view(history, "recycler_view_id"), 100);
        // The test waits for that empty fetch to end before checking that the list is still shown.
        TestBackend.await(() -> history.earningsRequest.asyncTask == null);
        assertTrue(view(history, "recycler_view_id").isShown());
        InviteStatsActivity.startInviteStats(host, null);
        InviteStatsActivity stats = next(host, InviteStatsActivity.class);
        scrollToEndThenAwait(view(stats, "recycler_view_id"), 100);
        TestBackend.await(() -> ReferralListRequest.task == null);
        assertTrue(view(stats, "recycler_view_id").isShown());
    }

    /** Left for another app and come back to: the 9 rows stay listed. */
    @Test
    public void earningsHistoryKeepsItsRowsWhenShownAgain() throws Exception {
        // Eight credits plus the welcome credit make nine rows.
        for (int i = 0; i < 8; i++) {
            server.state.credit(me, 1, "Bonus " + i, null, null, false);
        }
        EarningHistoryActivity.startActivityReorder(host, () -> { });
        // The activity is built by hand from the started intent so that the controller can drive
        // its lifecycle.
        ActivityController<EarningHistoryActivity> page = Robolectric.buildActivity(EarningHistoryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView list = view(page.get(), "recycler_view_id");
        TestBackend.await(() -> list.getAdapter().getItemCount() == 9);
        // A full pause, stop, restart, start and resume cycle, the sequence of returning from
        // another app.
        page.pause().stop().restart().start().resume();
        // The count is read only after any fetch set off by the return has ended.
        TestBackend.await(() -> page.get().earningsRequest.asyncTask == null);
        assertTrue(list.isShown());
        assertEquals(9, list.getAdapter().getItemCount());
    }

    private static void scrollToEndThenAwait(RecyclerView list, int rows) {
        // the first page's fetch has ended too: a referral fetch asked for while one runs is dropped
        TestBackend.await(() -> list.getAdapter().getItemCount() == 100 && ReferralListRequest.task == null);
        // Laying out and then scrolling by 1 << 20 pixels goes far past any list's end, so the
        // last row binds and the next page is requested.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 1 << 20);
        // The await ends once the next page's rows have been added to the same adapter.
        TestBackend.await(() -> list.getAdapter().getItemCount() == rows);
    }

    @Test
    public void earningsHistoryWithEmptyLedgerShowsEmptyState() throws Exception {
        // A new anonymous user has no ledger entries, so the history shows its empty state.
        TestBackend.anonUser(server);
        EarningHistoryActivity.startActivityReorder(host, () -> { });
        EarningHistoryActivity history = next(host, EarningHistoryActivity.class);
        TestBackend.await(() -> view(history, "emptylayout_id").getVisibility() == android.view.View.VISIBLE);
        // The empty title is compared with the app's own string resource.
        assertEquals(history.getString(R.string.profile_empty_earnings_history_title),
                ((TextView) view(history, "generic_empty_title")).getText().toString());
    }
}
