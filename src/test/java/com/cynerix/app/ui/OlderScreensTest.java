package com.cynerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.receiver.MyReferrerCatcher;
import com.cynerix.app.service.SignInServiceBootup;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.activity.BadgeDetailActivity;
import com.cynerix.app.ui.activity.InviteActivity;
import com.cynerix.app.ui.activity.ProfileActivity;
import com.cynerix.app.ui.activity.UpdateMainActivity;
import com.cynerix.app.ui.other.ContainerActivity;
import com.cynerix.app.ui.rewards.RewardsActivity;
import com.cynerix.app.ui.rewards.RewardsContainerActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The older version's screens, each started by its intent, against the backend replacement's older API. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private StubServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        user = server.state.create();
        user.email = "ann@mail.example";
        user.username = "ann";
        user.pwHash = State.hash(user.cuid, "secret1");
        user.registered = user.verified = true;
        server.state.credit(user, 600, "Offer: Puzzle Quest", "Reached level 5", null, true);
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new SignInServiceBootup().signInUser(any, "ann@mail.example", "secret1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T start(Class<T> cls, String key, String value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (key != null) {
            i.putExtra(key, value);
        }
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The texts of a grid's rows (its adapter's views), read from the given text view id. */
    private static List<String> rows(AdapterView<?> grid, int textId) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            l.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return l;
    }

    @Test
    public void faqListsTheTopicsServed() {
        ContainerActivity a = start(ContainerActivity.class, "fragment_page", "FAQ");
        GridView grid = a.findViewById(R.id.faq_main_list);
        TestBackend.await(() -> grid.getAdapter() != null);
        List<String> topics = rows(grid, R.id.faq_main_topic_title), articles = rows(grid, R.id.faq_main_article_title);
        assertEquals(List.of("Getting started", "Rewards"), List.of(topics.get(0), topics.get(3)));
        assertEquals(List.of("How do I earn points?", "Do I need an account?", "When does my gift card arrive?"),
                List.of(articles.get(1), articles.get(2), articles.get(4)));
        assertEquals(5, grid.getAdapter().getCount());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, started by that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void earningHistoryListsTheLedger() {
        server.state.debit(user, 100, "Redeemed Amazon.com $1", "$1", null);
        ContainerActivity a = start(ContainerActivity.class, "fragment_page", "EARNING_HISTORY");
        GridView grid = a.findViewById(R.id.point_main_activity_grid);
        TestBackend.await(() -> grid.getAdapter() != null);
        assertEquals(List.of("Redeemed Amazon.com $1", "Offer: Puzzle Quest"), rows(grid, R.id.item_point_feed_title));
        assertEquals(List.of("-100", "+600"), rows(grid, R.id.item_point_feed_value));
        assertEquals("500", text(a, R.id.point_main_points));
    }

    @Test
    public void emailChangeIsRefusedWhenMalformedAndSavedWhenGood() {
        ContainerActivity settings = start(ContainerActivity.class, "fragment_page", "SETTINGS_REGISTERED_YES");
        assertEquals("a***@mail.example", text(settings, R.id.setting_email_value));
        settings.findViewById(R.id.setting_email_layout).performClick();
        UpdateMainActivity page = next(settings, UpdateMainActivity.class);
        EditText input = page.findViewById(R.id.new_email);
        View save = page.findViewById(R.id.update_email_save_btn);
        input.setText("ann.mail.example");
        save.performClick();
        assertEquals(page.getString(R.string.auth_error_invalid_email_format), ShadowToast.getTextOfLatestToast());
        input.setText("ann@mail");
        save.performClick();
        TestBackend.await(() -> "Please enter a valid email address.".equals(ShadowToast.getTextOfLatestToast()));
        input.setText("ann.new@mail.example");
        save.performClick();
        TestBackend.await(page::isFinishing);
        assertEquals("ann.new@mail.example", user.email);
        assertEquals(page.getString(R.string.profile_success_profile_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderRedemptionLowersTheBalance() {
        RewardsActivity rewards = start(RewardsActivity.class, null, null);
        GridView grid = rewards.findViewById(R.id.giftcard_grid);
        TestBackend.await(() -> grid.getAdapter() != null);
        assertEquals("600 pts", text(rewards, R.id.home_balance_bar_pts));
        assertEquals("Amazon.com", rows(grid, R.id.gc_title).get(0));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.redeem_view_container).performClick();
        RewardsContainerActivity detail = next(rewards, RewardsContainerActivity.class);
        assertEquals("Amazon.com $5", text(detail, R.id.redeem_detail_denom_and_name));
        detail.findViewById(R.id.redeem_gift_card_btn).performClick();
        ok();
        TestBackend.await(() -> SharedPrefJson.getUserInfo(detail).getCurrentBalance() == 150);
        assertEquals(150, user.points); // 600 - 500, +50 for the first reward's badge
        assertEquals(1, user.cards.size());
        ok();
        RewardsContainerActivity bonus = next(detail, RewardsContainerActivity.class);
        assertEquals("+50", text(bonus, R.id.bonus_points));
    }

    @Test
    public void myRewardsListsTheCardAndArchivesIt() {
        Map<String, Object> gc = server.state.find("giftcards", "gc_str_id", "amazon_us_5");
        user.cards.add(new User.Card(1, gc, "AMZ-CODE-1", "4321", server.state.now(), 0));
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), RewardsActivity.class).putExtra("rewards_tab", 1);
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class, tab).setup().get();
        GridView grid = rewards.findViewById(R.id.lv_card_holder);
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("Amazon.com $5", rows(grid, R.id.card_item_title).get(0));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        RewardsContainerActivity detail = next(rewards, RewardsContainerActivity.class);
        assertEquals("AMZ-CODE-1", text(detail, R.id.card_holder_detail_number));
        shadowOf(detail).clickMenuItem(R.id.action_card_detail_archive);
        ok();
        TestBackend.await(() -> user.cards.get(0).archived);
    }

    @Test
    public void referralStatusPagesThroughTheServersList() {
        for (int i = 0; i < 150; i++) {
            User friend = server.state.create();
            friend.username = "friend" + i;
            friend.inviter = user;
            friend.invitedAt = server.state.now();
        }
        InviteActivity a = start(InviteActivity.class, null, null);
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        GridView grid = a.findViewById(R.id.lv_invite_status_holder);
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 100);
        grid.setSelection(99);
        TestBackend.await(() -> grid.getAdapter().getCount() == 150);
        List<String> names = rows(grid, R.id.item_invite_status_username);
        assertEquals(List.of("friend0", "friend149"), List.of(names.get(0), names.get(149)));
    }

    @Test
    public void badgeDetailShowsTheServersBadge() {
        server.state.award(user, "bdg_register");
        ProfileActivity profile = start(ProfileActivity.class, null, null);
        ViewGroup rows = profile.findViewById(R.id.all_badges_container);
        TestBackend.await(() -> SharedPrefUtil.getBadgeList(profile).size() == 1);
        View firstBadge = rows.getChildAt(0).findViewById(R.id.badge_col_0);
        assertEquals("Signed up", ((TextView) firstBadge.findViewById(R.id.title)).getText().toString());
        firstBadge.findViewById(R.id.container_sub).performClick();
        BadgeDetailActivity detail = next(profile, BadgeDetailActivity.class);
        assertEquals("Signed up", text(detail, R.id.badge_name));
        assertEquals("Register with your email", text(detail, R.id.badge_detail_desc));
        assertEquals("+50", text(detail, R.id.badge_points));
    }

    @Test
    public void installReferrerBroadcastIsHandled() {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "af_tranid%3Dt1%26pid%3Dpartner%26c%3DJuly4");
        assertEquals(MyReferrerCatcher.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(install, 0).get(0).activityInfo.name);
        RuntimeEnvironment.getApplication().sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("linkparse").stream().anyMatch(l -> l.msg.contains("sending info inorganic")));
    }

    @Test
    public void infoPagesLoadTheirArticlesInsideTheWebView() {
        Map<String, String> pages = Map.of("TERMS", "https://www.rewards.example/legal/terms/", "BECOME_VIP",
                "http://help-desk.example/customer/portal/articles/2132242-how-to-become-vip");
        for (Map.Entry<String, String> p : pages.entrySet()) {
            WebView web = start(ContainerActivity.class, "fragment_page", p.getKey()).findViewById(R.id.default_wv);
            assertEquals(p.getValue(), shadowOf(web).getLastLoadedUrl());
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://help-desk.example/next"));
            assertEquals("http://help-desk.example/next", shadowOf(web).getLastLoadedUrl());
        }
    }
}
