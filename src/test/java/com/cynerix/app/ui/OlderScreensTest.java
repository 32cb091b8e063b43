/*
 * Runs the app's screens under Robolectric against a local stub server started fresh for each
 * test, and checks both what each screen shows and what it changes in the server's state. setUp
 * creates a registered, credited user on the server and signs that user in, so screens read the
 * stored profile; tearDown stops the server. Each test starts a screen through its intent, waits
 * with TestBackend.await for background requests to finish, then reads views, toasts, dialogs and
 * started intents, or the server's User and State fields directly. Shared helpers read whole
 * adapter lists, confirm dialogs and wait on toasts, so a test can chain several requests in
 * order.
 */
package com.cynerix.app.ui;

import static com.cynerix.app.testutil.TestBackend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.CreateAccountRequest;
import com.cynerix.app.localcache.database.DbBadgeGeneralInfo;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.receiver.MyReferrerCatcher;
import com.cynerix.app.service.SignInServiceBootup;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.activity.BadgeDetailActivity;
import com.cynerix.app.ui.activity.HomeActivity;
import com.cynerix.app.ui.activity.InviteActivity;
import com.cynerix.app.ui.activity.ProfileActivity;
import com.cynerix.app.ui.activity.ShowBadgeActivity;
import com.cynerix.app.ui.activity.SignUpSeamLessActivity;
import com.cynerix.app.ui.activity.UpdateMainActivity;
import com.cynerix.app.ui.fragment.AppPlayInfoFragment;
import com.cynerix.app.ui.fragment.BadgeInfoFragment;
import com.cynerix.app.ui.fragment.FaqArticleFragment;
import com.cynerix.app.ui.fragment.InviteStatusFragment;
import com.cynerix.app.ui.fragment.ProfileInfoFragment;
import com.cynerix.app.ui.fragment.QuizInfoFragment;
import com.cynerix.app.ui.other.ContainerActivity;
import com.cynerix.app.ui.rewards.RewardsActivity;
import com.cynerix.app.ui.rewards.RewardsContainerActivity;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.UTMUtil;
import com.cynerix.stubserver.JsonMaps;
import com.cynerix.stubserver.State;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The older version's screens, each started by its intent, against the backend replacement's older API. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * The stub server for the current test; its state holds users, ledgers, stock, seed data and
     * sent mail, and tests assert on it directly.
     */
    private StubServer server;
    /**
     * The signed-in user, held as the server-side record so a test can check fields such as email,
     * points, cards or inviter after a screen saves.
     */
    private User user;

    /** A registered user with 600 points, signed in on this device (the sign-in stores the user the older screens read). */
    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps ledgers, outbox and stock from leaking between tests.
        server = TestBackend.start();
        user = server.state.create();
        user.email = "ann@mail.example";
        user.username = "ann";
        // The stored hash is salted with the user's cuid, so the same call with the new password
        // checks a password change later.
        user.pwHash = State.hash(user.cuid, "secret1");
        user.registered = user.verified = true;
        // Gives a single 600-point ledger entry; the history, balance and redemption tests all
        // count from this figure.
        server.state.credit(user, 600, "Offer: Puzzle Quest", "Reached level 5", null, true);
        // signInUser needs some Activity as context; a bare one is enough because no screen is
        // being tested yet.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // The sign-in returns a boolean and stores the user locally; the screens then read that
        // stored user, so a failed sign-in would break every test.
        assertTrue(new SignInServiceBootup().signInUser(any, "ann@mail.example", "secret1"));
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so the next test can start its own.
        server.stop();
    }

    /** The activity started by its intent with the given string extras (name, value, ...). */
    private static <T extends Activity> T start(Class<T> cls, String... extras) {
        // Extras come in name/value pairs, so an odd count throws at extras[k + 1]; only string
        // extras can be passed this way.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        // setup() runs the lifecycle through resume, so views exist and the first requests are
        // already sent when this returns.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static UpdateMainActivity update(String type) {
        // UpdateMainActivity picks its page from update_type; every test here uses the DEFAULT
        // return type.
        return start(UpdateMainActivity.class, "update_type", type, "return_type", "DEFAULT");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts of a grid's rows (its adapter's views), read from the given text view id. */
    private static List<String> rows(AdapterView<?> grid, int textId) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Asks the adapter for a fresh view of each position instead of reading the grid's
            // children, so rows off screen are read too; the referral test relies on this to read
            // row 199.
            View row = grid.getAdapter().getView(i, null, grid);
            l.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return l;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tapWord(Activity a, int string) {
        // Finds the view showing the given string resource's text anywhere in the window and taps
        // it, for rows that have no id of their own.
        TestBackend.tap(TestBackend.words(a.getWindow().getDecorView(), a.getString(string)));
    }

    /** Waits for the toast and for the request's progress dialog to close (its task is done, a new one may start). */
    private static void awaitToast(String text) {
        // Waiting only for the toast is not enough: the next click could otherwise land while the
        // earlier request's dialog is still open.
        TestBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as starting the next request
        // or activity, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faqListsTheTopicsServed() {
        ContainerActivity help = start(ContainerActivity.class, "fragment_page", "HELP_MAIN");
        help.findViewById(R.id.faq_btn).performClick();
        // next returns the activity the FAQ button started from the help page.
        ContainerActivity a = next(help, ContainerActivity.class);
        GridView grid = a.findViewById(R.id.faq_main_list);
        // The adapter is only set once the topics arrive from the server, so it being non-null
        // marks the end of the load.
        TestBackend.await(() -> grid.getAdapter() != null);
        List<String> topics = rows(grid, R.id.faq_main_topic_title), articles = rows(grid, R.id.faq_main_article_title);
        // Topic and article rows share one list: topics sit at positions 0 and 3, articles at 1, 2
        // and 4, which makes five rows for two topics with two and one articles.
        assertEquals(List.of("Getting started", "Rewards"), List.of(topics.get(0), topics.get(3)));
        assertEquals(List.of("How do I earn points?", "Do I need an account?", "When does my gift card arrive?"),
                List.of(articles.get(1), articles.get(2), articles.get(4)));
        assertEquals(5, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.faq_main_article).performClick();
        // The article tap commits a fragment transaction; running pending ones first makes it
        // visible to findFragmentById.
        a.getFragmentManager().executePendingTransactions();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.page_fragment_container) instanceof FaqArticleFragment);

        // A topic whose articles the help desk no longer serves is left out; the others still show.
        JsonMaps.<Map<String, Object>>list(JsonMaps.map(server.state.seed, "legacy"), "faq_topics").get(1).put("id", "moved/2");
        help.findViewById(R.id.faq_btn).performClick();
        // The same help page is reused; the FAQ button starts a new list activity that loads the
        // changed seed.
        GridView again = next(help, ContainerActivity.class).findViewById(R.id.faq_main_list);
        TestBackend.await(() -> again.getAdapter() != null);
        assertEquals(3, again.getAdapter().getCount());
        assertEquals("Getting started", rows(again, R.id.faq_main_topic_title).get(0));
    }



    @Test
    public void earningHistoryListsTheLedger() {
        // After this debit the balance is 600 - 100 = 500, and the ledger holds two entries.
        server.state.debit(user, 100, "Redeemed Amazon.com $1", "$1", null);
        ContainerActivity a = start(ContainerActivity.class, "fragment_page", "EARNING_HISTORY");
        GridView grid = a.findViewById(R.id.point_main_activity_grid);
        TestBackend.await(() -> grid.getAdapter() != null);
        // Entries are listed newest first, so the debit precedes the setUp credit; values carry
        // their sign.
        assertEquals(List.of("Redeemed Amazon.com $1", "Offer: Puzzle Quest"), rows(grid, R.id.item_point_feed_title));
        assertEquals(List.of("-100", "+600"), rows(grid, R.id.item_point_feed_value));
        assertEquals("500", text(a, R.id.point_main_points));
    }

    /** 150 entries: the second page of 50 is the last, so reaching the end again asks for no more. */
    @Test
    public void earningHistoryEndsAfterItsLastPage() {
        // The setUp credit plus these 149 make 150 ledger entries.
        for (int i = 0; i < 149; i++) {
            server.state.credit(user, 1, "Bonus " + i, null, null, true);
        }
        ContainerActivity a = start(ContainerActivity.class, "fragment_page", "EARNING_HISTORY");
        GridView grid = a.findViewById(R.id.point_main_activity_grid);
        // The first load shows 100 rows; waiting for the dialog to close as well makes sure no
        // request is still running before the scroll.
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 100 && !ShadowDialog.getLatestDialog().isShowing());
        // Selecting the last loaded row (index 99) reaches the end of the list and should fetch
        // the remaining 50.
        grid.setSelection(99);
        TestBackend.await(() -> grid.getAdapter().getCount() == 150 && !ShadowDialog.getLatestDialog().isShowing());
        // Reaching the end again, at index 149, must not start another request: the idled looper
        // would have shown a progress dialog if it did.
        grid.setSelection(149);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emailChangeIsRefusedWhenMalformedAndSavedWhenGood() {
        ContainerActivity settings = start(ContainerActivity.class, "fragment_page", "SETTINGS_REGISTERED_YES");
        // The settings page shows the address masked, keeping its first letter and domain.
        assertEquals("a***@mail.example", text(settings, R.id.setting_email_value));
        TestBackend.tap(settings.findViewById(R.id.setting_email_value));
        UpdateMainActivity page = next(settings, UpdateMainActivity.class);
        EditText input = page.findViewById(R.id.new_email);
        View save = page.findViewById(R.id.update_email_save_btn);
        input.setText("ann.mail.example");
        // An address without @ is rejected on the device: the toast is already there right after
        // the click, with no await.
        save.performClick();
        assertEquals(page.getString(R.string.auth_error_invalid_email_format), ShadowToast.getTextOfLatestToast());
        input.setText("ann@mail");
        // This address passes the device's check but the server refuses it, so the test waits for
        // the server's message in a toast.
        save.performClick();
        awaitToast("Please enter a valid email address.");
        input.setText("ann.new@mail.example");
        save.performClick();
        // The page finishes only after a successful save, so finishing marks that the request is
        // done.
        TestBackend.await(page::isFinishing);
        assertEquals("ann.new@mail.example", user.email);
        assertEquals(page.getString(R.string.profile_success_profile_updated), ShadowToast.getTextOfLatestToast());

        // The status page reads the stored profile, which now holds the unverified new address.
        UpdateMainActivity status = update("STATUSVERIFY"); // the new address waits for its verification
        assertEquals(status.getString(R.string.profile_unverified), text(status, R.id.tv_update_status));
        status.findViewById(R.id.verify_now_btn).performClick();
        // The await waits for a second message, and the later one must go to the new address.
        TestBackend.await(() -> server.state.outbox.size() == 2);
        assertEquals("ann.new@mail.example", server.state.outbox.get(1).get("to"));
    }

    @Test
    public void passwordChangeNeedsTheCurrentPassword() {
        ContainerActivity settings = start(ContainerActivity.class, "fragment_page", "SETTINGS_REGISTERED_YES");
        tapWord(settings, R.string.settings_change_password);
        UpdateMainActivity page = next(settings, UpdateMainActivity.class);
        type(page, R.id.update_pwd_old_password, "wrong1");
        type(page, R.id.update_pwd_new_password1, "secret22");
        type(page, R.id.update_pwd_new_password2, "secret22");
        page.findViewById(R.id.change_password_save_btn).performClick();
        // The wrong current password is refused by the server; the new password fields keep their
        // text for the retry.
        awaitToast("Your current password is incorrect.");
        type(page, R.id.update_pwd_old_password, "secret1");
        // Only the current password is retyped; the new ones entered before are sent again.
        page.findViewById(R.id.change_password_save_btn).performClick();
        TestBackend.await(page::isFinishing);
        // Comparing against the hash built the same way as in setUp proves the server stored the
        // new password for this user.
        assertEquals(State.hash(user.cuid, "secret22"), user.pwHash);
    }

    @Test
    public void notificationSettingsAreSaved() {
        ContainerActivity settings = start(ContainerActivity.class, "fragment_page", "SETTINGS_REGISTERED_YES");
        tapWord(settings, R.string.settings_notification_settings);
        UpdateMainActivity page = next(settings, UpdateMainActivity.class);
        CheckBox push = page.findViewById(R.id.can_push);
        // Push starts enabled for the signed-in user; only it is changed here.
        assertTrue(push.isChecked());
        push.setChecked(false);
        page.findViewById(R.id.notifications_save_btn).performClick();
        TestBackend.await(page::isFinishing);
        assertFalse(user.canPush);
        // The untouched email preference must survive the save unchanged.
        assertTrue(user.canEmail);
    }

    @Test
    public void guestSettingsProfileAndSignUpFirst() {
        Activity boot = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback set a flag the test's lambda can read.
        boolean[] made = new boolean[1];
        // Creates a device-only guest account and stores it locally in place of the user signed in
        // by setUp, so the following screens treat the device as unregistered.
        new CreateAccountRequest().deviceSignUp("mp_guest", new UTMUtil.UTMInfo(), null, boot, new CreateAccountRequest.ICreateAccountResponse() {
            @Override public void onSuccess(com.cynerix.app.model.User u) { ServiceUtil.initUserInfo2(u, boot); made[0] = true; }
            // Any error fails the test at once instead of leaving the await to time out.
            @Override public void onError(ServiceUtil.ErrorObject e) { throw new AssertionError(e.errorMsg); }
            @Override public void onStartService() { }
            @Override public void onFinally() { }
        });
        TestBackend.await(() -> made[0]);
        ContainerActivity settings = start(ContainerActivity.class, "fragment_page", "SETTINGS_REGISTERED_NO");
        tapWord(settings, R.string.settings_notification_settings);
        UpdateMainActivity page = next(settings, UpdateMainActivity.class);
        // A guest has no email, so the email preference row is hidden and its checkbox is not
        // shown.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.update_not_email_layout).getVisibility());
        assertFalse(page.findViewById(R.id.can_email).isShown());

        ProfileActivity profile = start(ProfileActivity.class);
        // The profile offers sign-up only to a guest.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_sign_up_btn).getVisibility());

        UpdateMainActivity signUpFirst = update("SIGNUP_FIRST");
        signUpFirst.findViewById(R.id.signup_first_btn).performClick();
        // The sign-up-first page's button starts the sign-up screen; the intent is read without
        // running that activity.
        assertEquals(SignUpSeamLessActivity.class.getName(), shadowOf(signUpFirst).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordMailsTheLink() {
        ContainerActivity page = start(ContainerActivity.class, "fragment_page", "RESET_PASSWORD");
        // Reset works by address, so the address from setUp is typed; success finishes the page.
        type(page, R.id.tv_user_email, "ann@mail.example");
        page.findViewById(R.id.reset_pwd_submit_btn).performClick();
        TestBackend.await(page::isFinishing);
        assertEquals(page.getString(R.string.settings_reset_password_sent), ShadowToast.getTextOfLatestToast());
        // The reset is the first message in the outbox for this test.
        assertEquals("reset", server.state.outbox.get(0).get("kind"));
    }

    @Test
    public void enterReferrerLinksTheInviterAndItsBadgePopsUp() {
        // A second user whose referral code is entered below.
        User bob = server.state.create();
        // The badge popup reads badge definitions from the local database, which the profile
        // screen fills as it loads; the await waits for the referral badge entry.
        ProfileActivity profile = start(ProfileActivity.class); // stores the badge definitions the popup reads
        TestBackend.await(() -> DbBadgeGeneralInfo.getSpecificEntry("bdg_referral", profile) != null);
        UpdateMainActivity page = update("ENTER_REFERRER");
        type(page, R.id.new_inviter, "NOPE00");
        page.findViewById(R.id.enter_referrer_submit_btn).performClick();
        // An unknown code is refused by the server and the page stays open.
        awaitToast("That referral code was not found.");
        type(page, R.id.new_inviter, bob.refCode);
        page.findViewById(R.id.enter_referrer_submit_btn).performClick();
        TestBackend.await(page::isFinishing);
        // assertSame checks the server linked the very record of the second user as inviter, not a
        // copy.
        assertSame(bob, user.inviter);

        ShowBadgeActivity popup = start(ShowBadgeActivity.class);
        // The popup shows the referral badge earned by entering the code.
        assertEquals("Invited", text(popup, R.id.popup_badge_title));
        popup.findViewById(R.id.popup_badge_close).performClick();
        // Closing the popup goes to the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void globalActivityListsTheLatestEarnings() {
        User bob = server.state.create();
        bob.username = "bob";
        // This credit is newer than the one in setUp, so the shared feed lists it first even
        // though it belongs to a different user.
        server.state.credit(bob, 250, "Offer: Word Hunt", null, null, true);
        ContainerActivity a = start(ContainerActivity.class, "fragment_page", "NOTIF_GLOBAL");
        GridView grid = a.findViewById(R.id.notif_grid);
        TestBackend.await(() -> grid.getAdapter() != null);
        assertEquals(List.of("Offer: Word Hunt", "Offer: Puzzle Quest"), rows(grid, R.id.feedItem_title));
    }

    @Test
    public void olderRedemptionLowersTheBalance() {
        RewardsActivity rewards = start(RewardsActivity.class);
        GridView grid = rewards.findViewById(R.id.giftcard_grid);
        // Checked before the gift cards load, since the tab colours come from the layout and not
        // from the server.
        assertSelectedTabReads(rewards);
        TestBackend.await(() -> grid.getAdapter() != null);
        // The balance bar shows the 600 points from setUp before any redemption.
        assertEquals("600 pts", text(rewards, R.id.home_balance_bar_pts));
        TestBackend.tap(rewards.findViewById(R.id.home_balance_bar_pts));
        // Tapping the balance opens the earning history page.
        assertEquals("EARNING_HISTORY", shadowOf(rewards).getNextStartedActivity().getStringExtra("fragment_page"));
        assertEquals("Amazon.com", rows(grid, R.id.gc_title).get(0));
        // The first card in the grid is the 5-dollar card whose band and price are checked below.
        TestBackend.tap(grid.getChildAt(0).findViewById(R.id.gc_title));
        RewardsContainerActivity detail = next(rewards, RewardsContainerActivity.class);
        assertEquals("Amazon.com $5", text(detail, R.id.redeem_detail_denom_and_name));
        assertBandShowsTheCard(detail.findViewById(R.id.redeem_detail_top_container), R.id.redeem_detail_denom_and_name);
        assertFalse(TestBackend.greyed(detail.findViewById(R.id.redeem_gift_card_btn)));
        assertEquals("Redeem Bonus: +25 pts", text(detail, R.id.gc_redeem_bonus));
        detail.findViewById(R.id.redeem_gift_card_btn).performClick();
        // The first ok() accepts the redemption confirmation, which sends the request.
        ok();
        // The await waits for the locally stored balance, updated from the server's reply, to
        // reach 175.
        TestBackend.await(() -> SharedPrefJson.getUserInfo(detail).getCurrentBalance() == 175);
        assertEquals(175, user.points); // 600 - 500, +25 redeem bonus, +50 for the first reward's badge
        // The third ledger entry is the redeem bonus written by the redemption.
        assertEquals("Redeem bonus", user.ledger.get(2).get("title"));
        assertEquals(1, user.cards.size());
        // The second ok() closes the result dialog, which opens the bonus page.
        ok();
        RewardsContainerActivity bonus = next(detail, RewardsContainerActivity.class);
        assertEquals("+25", text(bonus, R.id.bonus_points)); // the redeem bonus the detail page announced
    }

    /** The top band is drawn in the card's colour and holds its name. */
    private static void assertBandShowsTheCard(View band, int name) {
        Drawable bg = band.getBackground();
        // The background may be a plain colour or a gradient; both are reduced to one colour to
        // compare.
        assertEquals(0xFFFF9900, bg instanceof ColorDrawable c ? c.getColor() : ((GradientDrawable) bg).getColor().getDefaultColor());
        // A positive height shows the band was laid out and takes up room, not just set visible.
        assertTrue(band.isShown() && band.getHeight() > 0);
        assertEquals("Amazon.com $5", ((TextView) band.findViewById(name)).getText().toString());
    }

    @Test
    public void olderOutOfStockCardOffersOnlyAGreyedRedeem() {
        // A stock of zero for this card makes the detail page treat it as out of stock.
        server.state.stock.put("amazon_us_5", 0);
        RewardsActivity rewards = start(RewardsActivity.class);
        GridView grid = rewards.findViewById(R.id.giftcard_grid);
        TestBackend.await(() -> grid.getAdapter() != null);
        TestBackend.tap(grid.getChildAt(0).findViewById(R.id.gc_title));
        RewardsContainerActivity detail = next(rewards, RewardsContainerActivity.class);
        assertEquals(detail.getString(R.string.rewards_out_of_stock), text(detail, R.id.redeem_detail_message));
        // Out of stock, the inactive button shows greyed and the active one is hidden, so
        // redeeming cannot be started.
        assertTrue(TestBackend.greyed(detail.findViewById(R.id.redeem_gift_card_btn_inactive)));
        assertFalse(detail.findViewById(R.id.redeem_gift_card_btn).isShown());
    }

    @Test
    public void myRewardsListsTheCardAndArchivesIt() {
        Map<String, Object> gc = server.state.find("giftcards", "gc_str_id", "amazon_us_5");
        // The card is added straight to the server's record, so the list request returns it
        // without a redemption.
        user.cards.add(new User.Card(1, gc, "AMZ-CODE-1", "4321", server.state.now(), 0));
        // The tab is an int extra, which the string-only start helper cannot pass, so the intent
        // is built here.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), RewardsActivity.class).putExtra("rewards_tab", 1);
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class, tab).setup().get();
        GridView grid = rewards.findViewById(R.id.lv_card_holder);
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("Amazon.com $5", rows(grid, R.id.card_item_title).get(0));
        // performItemClick goes through the grid's click listener, as a tap on the row would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        RewardsContainerActivity detail = next(rewards, RewardsContainerActivity.class);
        assertEquals("AMZ-CODE-1", text(detail, R.id.card_holder_detail_number));
        assertBandShowsTheCard(detail.findViewById(R.id.card_holder_detail_top_container), R.id.card_holder_detail_card_name);
        TestBackend.tap(detail.findViewById(R.id.card_holder_detail_number));
        // Tapping the code copies it to the clipboard as the first clip item.
        assertEquals("AMZ-CODE-1", detail.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Archive", shadowOf(detail).getOptionsMenu().findItem(R.id.action_card_detail_archive).getTitle().toString());
        // Archiving asks for confirmation; ok() accepts it and sends the request.
        shadowOf(detail).clickMenuItem(R.id.action_card_detail_archive);
        ok();
        // The server marks the card as archived once the request arrives.
        TestBackend.await(() -> user.cards.get(0).archived);
    }

    @Test
    public void referralStatusPagesThroughTheServersList() {
        // Two hundred friends invited by the signed-in user fill exactly two pages of 100.
        for (int i = 0; i < 200; i++) {
            User friend = server.state.create();
            friend.username = "friend" + i;
            friend.inviter = user;
            friend.invitedAt = server.state.now();
        }
        InviteActivity a = start(InviteActivity.class);
        for (int anonymous : new int[] {R.id.invite_main_anonymous, R.id.invite_status_anonymous}) {
            // Both tabs are reached through a view on each, and each tab must hide the
            // create-account button for a registered user.
            View tab = (View) a.findViewById(anonymous).getParent();
            assertFalse("a registered user gets no Create account", tab.findViewById(R.id.invite_main_create_account_btn).isShown());
        }
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        GridView grid = a.findViewById(R.id.lv_invite_status_holder);
        // The first page holds 100 rows; the closed dialog shows that request is finished before
        // scrolling.
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 100 && !ShadowDialog.getLatestDialog().isShowing());
        // Reaching row 99, the end of page one, loads page two.
        grid.setSelection(99);
        TestBackend.await(() -> grid.getAdapter().getCount() == 200);
        grid.setSelection(199); // a full second page: the third one is empty and only ends paging
        InviteStatusFragment status = (InviteStatusFragment) InviteActivity.getPagerAdapter(a).getFragment(1);
        // The fragment stops paging once it has seen the empty third page.
        TestBackend.await(() -> !InviteStatusFragment.hasMoreOf(status));
        assertTrue(grid.isShown());
        // With rows present the list shows and the empty view stays hidden.
        assertFalse(a.findViewById(R.id.no_invites_view).isShown());
        List<String> names = rows(grid, R.id.item_invite_status_username);
        // rows reads every position, so the first and the 200th friend are both checked in server
        // order.
        assertEquals(List.of("friend0", "friend199"), List.of(names.get(0), names.get(199)));
        // Each row carries an invite date taken from invitedAt.
        assertFalse(rows(grid, R.id.item_invite_status_date).get(0).isEmpty());
        // Branch (tracking off) created no invite link: the next visit shows the placeholder
        InviteActivity again = start(InviteActivity.class);
        View statusTab = (View) again.findViewById(R.id.invite_status_anonymous).getParent();
        // With no invite link created, the code field shows the placeholder.
        assertEquals("---", ((TextView) statusTab.findViewById(R.id.invite_main_invite_code)).getText().toString());
    }

    /** The older invite page reads the inviter's percent with its sign; with no referrals, the Earnings tab says so where its list would be. */
    @Test
    public void olderInvitePageWithNoReferrals() {
        InviteActivity a = start(InviteActivity.class);
        assertEquals("You earn 10%", text(a, R.id.invite_main_inviter_rewards_title));
        assertSelectedTabReads(a);
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View empty = a.findViewById(R.id.no_invites_view);
        // The empty view appears once the empty referral list has loaded.
        TestBackend.await(empty::isShown);
        int[] list = new int[2], shown = new int[2];
        a.findViewById(R.id.lv_invite_status_holder).getLocationInWindow(list);
        empty.getLocationInWindow(shown);
        // The empty view must start at the same height in the window as the list it replaces.
        assertEquals(list[1], shown[1]);
    }

    /** The tab bar is the app-bar colour: the labels read on it, the selected one told apart. */
    private static void assertSelectedTabReads(Activity a) {
        ColorStateList labels = ((TabLayout) a.findViewById(R.id.tab_layout)).getTabTextColors();
        int bar = a.getColor(R.color.krmlib_appbar_color);
        // The selected colour is read with 0 as fallback if the state list has no entry for the
        // selected state.
        int selected = labels.getColorForState(new int[] {android.R.attr.state_selected}, 0);
        // Three checks: both label colours differ from the bar, and selected differs from
        // unselected.
        assertTrue(selected != bar && labels.getDefaultColor() != bar && selected != labels.getDefaultColor());
    }

    @Test
    public void badgeDetailShowsTheServersBadge() {
        // Awarding the sign-up badge on the server makes the badge list the profile loads hold
        // exactly one entry.
        server.state.award(user, "bdg_register");
        ProfileActivity profile = start(ProfileActivity.class);
        ViewGroup rows = profile.findViewById(R.id.all_badges_container);
        TestBackend.await(() -> SharedPrefUtil.getBadgeList(profile).size() == 1);
        // The first badge sits in column 0 of the first row of badges.
        View firstBadge = rows.getChildAt(0).findViewById(R.id.badge_col_0);
        assertEquals("Signed up", ((TextView) firstBadge.findViewById(R.id.title)).getText().toString());
        TestBackend.tap(firstBadge.findViewById(R.id.title));
        BadgeDetailActivity detail = next(profile, BadgeDetailActivity.class);
        assertEquals("Signed up", text(detail, R.id.badge_name));
        assertEquals("Register with your email", text(detail, R.id.badge_detail_desc));
        // The detail page shows the badge's point value with its sign.
        assertEquals("+50", text(detail, R.id.badge_points));
    }

    @Test
    public void unearnedBadgeLinksToWhereItIsEarned() {
        ProfileActivity profile = profileShown();
        ViewGroup rows = profile.findViewById(R.id.all_badges_container);
        // Row 2 column 0 is a badge the user has not earned, so its detail page offers a link to
        // where it is earned.
        TestBackend.tap(rows.getChildAt(2).findViewById(R.id.badge_col_0).findViewById(R.id.title)); // "Invited", not earned
        BadgeDetailActivity detail = next(profile, BadgeDetailActivity.class);
        TestBackend.tap(TestBackend.words(detail.getWindow().getDecorView(), "Enter a referral code"));
        // The link opens the enter-referral-code page through its update_type.
        assertEquals("ENTER_REFERRER", shadowOf(detail).getNextStartedActivity().getStringExtra("update_type"));
    }

    /** The older profile once its badge rows are drawn and its loader is gone. */
    private static ProfileActivity profileShown() {
        ProfileActivity profile = start(ProfileActivity.class);
        ViewGroup rows = profile.findViewById(R.id.all_badges_container);
        // Waiting for the dialog to close as well makes sure taps are not blocked by the loader.
        TestBackend.await(() -> rows.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return profile;
    }

    /** On a 393x851 dp phone the older profile scrolls: "Invite friends", below the badge rows, takes a tap and opens the older invite page. */
    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void olderProfileScrollsToInviteFriends() {
        ProfileActivity profile = profileShown();
        TestBackend.tap(TestBackend.words(profile.findViewById(android.R.id.content), "Invite friends"));
        assertEquals(InviteActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on the profile's level percent opens the reward level dialog, which says what the level and its percent are. */
    @Test
    public void rewardLevelDialogSaysWhatTheLevelIs() {
        ProfileActivity profile = profileShown();
        // The dialog opens from a tap on the level percent itself.
        TestBackend.tap(profile.findViewById(R.id.profile_reward_level_percent));
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Both the title and the message of the dialog must be found in its window.
        assertNotNull(TestBackend.words(dialog, profile.getString(R.string.reward_level_info_title)));
        assertNotNull(TestBackend.words(dialog, profile.getString(R.string.reward_level_info_msg)));
    }

    @Test
    public void installReferrerBroadcastIsHandled() {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "af_tranid%3Dt1%26pid%3Dpartner%26c%3DJuly4");
        // The first receiver the manifest registers for this broadcast must be the app's referrer
        // receiver.
        assertEquals(MyReferrerCatcher.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(install, 0).get(0).activityInfo.name);
        RuntimeEnvironment.getApplication().sendBroadcast(install);
        // Idling the main looper lets the receiver run before its log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("linkparse").stream().anyMatch(l -> l.msg.contains("sending info inorganic")));
        // Passes as long as handling the unencoded value does not throw; nothing else is asserted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(install).putExtra("referrer", "c=50%")); // not URL-encoded: skipped
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void infoPagesLoadTheirArticlesInsideTheWebView() {
        Map<String, String> pages = Map.of("TERMS", "https://www.rewards.example/legal/terms/",
                "PRIVACY", "https://www.rewards.example/legal/privacy/",
                "BECOME_VIP", "http://help-desk.example/customer/portal/articles/2132242-how-to-become-vip",
                "VIP_REFERRAL", "http://support.example/customer/portal/articles/2294312-vip-referral-bonus",
                "INVITE_INFO", "http://helpdesk.example/customer/portal/articles/2107712-how-to-earn-invite-rewards",
                "FEATURED_INFO", "http://helpdesk.example/customer/portal/articles/2245424-what-are-featured-offers-");
        List<WebView> views = new ArrayList<>();
        // Each page is checked as it is started; the views are kept for the link check at the end.
        pages.forEach((page, url) -> {
            views.add(start(ContainerActivity.class, "fragment_page", page).findViewById(R.id.default_wv));
            assertEquals(url, shadowOf(views.get(views.size() - 1)).getLastLoadedUrl());
        });
        views.add(start(RewardsContainerActivity.class, "fragment_page", "REWARDS_INFO").findViewById(R.id.default_wv));
        assertEquals("http://support.example/customer/portal/articles/2206760-common-rewards-questions",
                shadowOf(views.get(views.size() - 1)).getLastLoadedUrl());
        // Nothing in the app hosts these four; a plain activity shows them.
        for (Fragment f : List.of(new AppPlayInfoFragment(), new QuizInfoFragment(), new BadgeInfoFragment(), new ProfileInfoFragment())) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // commitNow adds the fragment at once, so its view exists for the next line.
            host.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            views.add(f.getView().findViewById(R.id.default_wv));
            assertTrue(shadowOf(views.get(views.size() - 1)).getLastLoadedUrl().contains("/customer/portal/articles/"));
        }
        for (WebView web : views) { // a link in the page opens in the same WebView
            // shouldOverrideUrlLoading returning true, with the link as last loaded URL, shows the
            // page keeps links in its own WebView.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://help-desk.example/next"));
            assertEquals("http://help-desk.example/next", shadowOf(web).getLastLoadedUrl());
        }
    }
}
