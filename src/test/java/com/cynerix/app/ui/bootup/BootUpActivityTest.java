/*
 * Drives the newer launcher and the tab shell it leads to under Robolectric against a stub server
 * started for each test. Each test starts the launcher with a main launcher intent and waits for
 * its loader to hide, then works the consent, invite, update or ad tracking dialogs, or follows on
 * to the next screen. The next helper also waits until no home fetch is in flight, so checks on
 * the tab shell see finished lists and menus. Tear-down clears the shadow Play services flag one
 * test sets, before stopping the server.
 */
package com.cynerix.app.ui.bootup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrolio.core.LibDefines;
import com.belrolio.http_request.HomeFetchRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.ui.other.EarningHistoryActivity;
import com.belrolio.ui.other.SignUpActivity;
import com.cynerix.app.R;
import com.cynerix.app.testutil.ShadowPlayServices;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.home.MainActivity;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** The launcher (a new user's first start, an invited new user, a known user) and the tab shell it leads to, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BootUpActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // The flag is static, so without this reset later tests in the same run would still see
        // limited ad tracking.
        ShadowPlayServices.AdId.limitAdTracking = false;
        server.stop();
    }

    /** The launcher as Android starts it; waits until the boot reply has been handled. */
    private static BootUpActivity launch(Intent intent) {
        // Action MAIN with category LAUNCHER matches the intent the home screen uses to start the
        // app.
        BootUpActivity a = Robolectric.buildActivity(BootUpActivity.class, intent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The loader is hidden once the boot reply has been handled.
        TestBackend.await(() -> !a.loaderVisible);
        return a;
    }

    /** The screen the given one started, once the Home tab's list has come (no fetch left in flight). */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        TestBackend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        T a = TestBackend.next(from, cls);
        // Waiting for the home fetch to finish keeps a request in flight from changing the tab
        // shell while it is checked.
        TestBackend.await(() -> !HomeFetchRequest.getIsInProgress());
        return a;
    }

    private static AlertDialog awaitGdpr(AlertDialog previous) {
        // The new dialog must differ from the given one and hold the accept button, so a second
        // consent dialog is not mistaken for the first; null accepts any.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gdpr_accept_btn) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private User knownUser() {
        User u = server.state.create();
        // 120 points is the balance the app bar is later expected to show.
        u.points = 120;
        return TestBackend.useAccount(server, u);
    }

    @Test
    public void newUserGetsStartedConsentsAndReachesTheThreeTabs() {
        BootUpActivity a = launch(new Intent());
        View container = a.findViewById(R.id.launcher_container);
        assertEquals(View.VISIBLE, container.getVisibility());

        a.findViewById(R.id.launch_button).performClick();
        AlertDialog gdpr = awaitGdpr(null);
        assertEquals("Your privacy", ((TextView) gdpr.findViewById(R.id.gdpr_txt_title)).getText().toString());
        // Declining keeps the launcher up and creates no account on the server.
        gdpr.findViewById(R.id.gdpr_decline_btn).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(server.state.users.isEmpty());

        a.findViewById(R.id.launch_button).performClick();
        gdpr = awaitGdpr(gdpr);
        ((CheckBox) gdpr.findViewById(R.id.gdpr_checkbox)).setChecked(true);
        gdpr.findViewById(R.id.gdpr_accept_btn).performClick();
        MainActivity main = next(a, MainActivity.class);

        User u = server.state.users.values().iterator().next();
        // The stored client user id must be the cuid of the account the server created.
        assertEquals(u.cuid, LibSharedPrefJson.getUserInfo(main).clientUserId);
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottom_nav_view)).getMenu();
        // The three tab titles are joined with spaces so one comparison checks them in order.
        assertEquals("Home Bonus Rewards", tabs.getItem(0).getTitle() + " " + tabs.getItem(1).getTitle() + " " + tabs.getItem(2).getTitle());
        assertEquals(LibDefines.NavPageType.HOME, MainActivity.currentPageType);
    }

    @Test
    public void invitedNewUserCollectsThenSignsUp() {
        User inviter = server.state.create();
        // The inviter's referral code is stored as raw branch data for the launcher to find.
        LibSharedPrefString.setString(LibSharedPrefString.StringKey.BRANCH_RAW_DATA,
                "{\"referrer_code\":\"" + inviter.refCode + "\"}", RuntimeEnvironment.getApplication());
        BootUpActivity a = launch(new Intent());
        a.findViewById(R.id.launch_button).performClick();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "You were invited!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog gdpr = awaitGdpr(invite);
        ((CheckBox) gdpr.findViewById(R.id.gdpr_checkbox)).setChecked(true);
        gdpr.findViewById(R.id.gdpr_accept_btn).performClick();
        next(a, SignUpActivity.class);
        // Two accounts: the inviter and the newly created invited user.
        assertEquals(2, server.state.users.size());
    }

    @Test
    public void knownUserGoesStraightToTheTabShell() {
        knownUser();
        BootUpActivity a = launch(new Intent());
        // A known user's launcher keeps no state of its own.
        assertNull(a.state);
        MainActivity main = next(a, MainActivity.class);

        // the menus follow the tab and hold only what the tab shell handles; the balance in the
        // app bar opens the earnings history
        assertTrue(main.optionsMenu.findItem(R.id.action_search).isVisible());
        assertNull(main.optionsMenu.findItem(R.id.action_settings));
        main.findViewById(R.id.navigation_bonus).performClick();
        // The menu is rebuilt after the tab switch, so this waits until the invite item appears.
        TestBackend.await(() -> main.optionsMenu.findItem(R.id.action_invite) != null);
        assertNull(main.optionsMenu.findItem(R.id.action_enter_inviter));
        main.findViewById(R.id.navigation_home).performClick();
        TestBackend.await(() -> main.optionsMenu.findItem(R.id.action_search) != null);
        // The balance view is found by its tag under the app bar.
        View balance = main.findViewById(R.id.appbar_home_id).findViewWithTag("appbar_balance");
        assertEquals("120", ((TextView) balance).getText().toString());
        balance.performClick();
        assertEquals(EarningHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // back asks before leaving
        main.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave the app?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(main::isFinishing);
    }

    @Test
    public void bootErrorReplyShowsItsDialog() {
        @SuppressWarnings("unchecked")
        Map<String, Object> config = (Map<String, Object>) server.state.seed.get("config");
        // Integer.MAX_VALUE exceeds any version code, so the boot reply demands an update.
        config.put("min_version_code", Integer.MAX_VALUE);
        BootUpActivity a = launch(new Intent());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update the app to continue.", shadowOf(update).getMessage().toString());
        // The positive button ends the launcher.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(a::isFinishing);
    }

    @Test
    public void limitedAdTrackingShowsTheOptOutDialog() {
        ShadowPlayServices.AdId.limitAdTracking = true;
        BootUpActivity a = launch(new Intent());
        AlertDialog optOut = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please turn off \"Limit ad tracking\" to earn rewards.", shadowOf(optOut).getMessage().toString());
        // The neutral button opens the privacy URL from the server's config.
        optOut.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(server.state.cfgS("privacy_url"), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void storedRouteActionOpensItsPage() {
        knownUser();
        // The launch extra carries a route action that names the bonus page.
        MainActivity main = next(launch(new Intent().putExtra("action_payload_data_str", "{\"action_id\":\"bonus_page\"}")),
                MainActivity.class);
        assertEquals(LibDefines.NavPageType.BONUS, MainActivity.currentPageType);
        // The stored route action is cleared once used, so the next start does not open that page
        // again.
        assertNull(LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.ROUTE_ACTION_ID, main));
    }
}
