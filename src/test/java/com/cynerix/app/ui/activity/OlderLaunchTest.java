/*
 * Drives the older launcher, sign-in screens and update prompt under Robolectric against a stub
 * server started fresh for each test, with the app's in-memory user cleared. Tests start screens
 * from their intents or through the sign-in entry point, fill and click views, then wait for the
 * server's reply to show as a started activity, a toast or a dialog. Some tests change the
 * server's users, its seeded legacy settings or its device ban before acting, so that each refusal
 * reaches its own notice. The helpers at the end start the launcher, expose the legacy settings,
 * find a showing update dialog and run the sign-in form with its confirmation.
 */
package com.cynerix.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.model.UserData;
import com.cynerix.app.service.SignInServiceBootup;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.stubserver.State;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;

import java.util.Map;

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

/** The older launch and sign-in, started by their intents against the older API. */
@RunWith(RobolectricTestRunner.class)
public class OlderLaunchTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // With no cached user, the launcher treats the device as new and shows its get-started
        // page.
        UserData.getInstance().setUserInfo(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new device: get started, no account, GDPR accepted -> an anonymous account and home. */
    @Test
    public void checkInCreatesAnAccount() {
        AppKarmaDispatcherActivity a = launch();
        View container = a.findViewById(R.id.launcher_container);
        // The container becomes visible only after the launcher has handled the boot reply.
        TestBackend.await(() -> container.getVisibility() == View.VISIBLE);
        // No account exists on the server before the user consents.
        assertTrue(server.state.users.isEmpty());

        a.findViewById(R.id.launch_button).performClick();
        // Asserts that the latest dialog shows the have-an-account question text.
        assertNotNull(TestBackend.words(dialogView(), a.getString(R.string.launch_have_account_question)));
        dialogView().findViewById(R.id.have_account_no_btn).performClick();
        View gdpr = dialogView();
        // The GDPR dialog title must match the text the server sent for it.
        assertEquals(title("gdpr_alert_title"), ((TextView) gdpr.findViewById(R.id.gdpr_txt_title)).getText().toString());
        gdpr.findViewById(R.id.gdpr_accept_btn).performClick();

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.state.users.size());
        User u = server.state.users.values().iterator().next();
        // The id stored on the device must be the id of the account the server created.
        assertEquals(u.id, SharedPrefJson.getUserInfo(a).getUserId());
        assertTrue(a.isFinishing());
    }

    /** The launch slides: a small dot per slide, in a row, the one of the slide shown lit in its own colour. */
    @Test
    public void launchSlidesShowTheDotOfTheSlideShown() {
        AppKarmaDispatcherActivity a = launch();
        ((ViewPager) a.findViewById(R.id.launcher_pager)).setCurrentItem(2);
        // Idling the main looper runs the page change's pending work, so the dot states and sizes
        // are settled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup dots = a.findViewById(R.id.dots_container);
        for (int i = 0; i < 4; i++) {
            View dot = dots.getChildAt(i);
            // Each dot must be drawn yet narrower than a quarter of the row, so with a 1080 px row
            // each is under 270 px and the four sit side by side.
            assertTrue(dot.getWidth() > 0 && dot.getWidth() < dots.getWidth() / 4);
            // Exactly one of the on and off views is shown per dot, and the on view only for slide
            // index 2.
            assertEquals(i == 2, dot.findViewById(R.id.dot_on).isShown());
            assertEquals(i != 2, dot.findViewById(R.id.dot_off).isShown());
        }
        // The lit and unlit dot backgrounds must differ in colour.
        assertNotEquals(((GradientDrawable) dots.getChildAt(2).findViewById(R.id.dot_on).getBackground()).getColor(),
                ((GradientDrawable) dots.getChildAt(2).findViewById(R.id.dot_off).getBackground()).getColor());
    }

    /** The boot sign-in: the server's refusal is shown; the right password signs in and opens home. */
    @Test
    public void signInRefusesWrongPasswordAcceptsRight() {
        User u = server.state.create();
        u.email = "ann@example.com";
        u.username = "ann";
        // The hash is salted with the account's cuid, matching how the stub state stores
        // passwords.
        u.pwHash = State.hash(u.cuid, "secret1");
        u.registered = u.verified = true;
        // A one-element array lets the lambda record that the sign-in callback ran.
        boolean[] home = {false};
        Activity host = Robolectric.setupActivity(Activity.class);
        BootSignInActivity.startActivitySignin(host, () -> home[0] = true);
        BootSignInActivity a = TestBackend.next(host, BootSignInActivity.class);

        signIn(a, "ann@example.com", "wrong12");
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Incorrect email or password.", ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts no screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        signIn(a, "ann@example.com", "secret1");
        TestBackend.await(() -> home[0]);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(u.id, SharedPrefJson.getUserInfo(a).getUserId());
    }

    /** Refusals open their notices: the device is another account's (412), its sign-ins for the day are used up (417), it is banned, the app is below the minimum version (409). */
    @Test
    public void signInRefusalsOpenTheirNotices() throws Exception {
        // Two registered accounts with the same password, so only the device binding decides which
        // one may sign in.
        for (String name : new String[] {"bob", "ann"}) {
            User u = server.state.create();
            u.email = name + "@example.com";
            u.username = name;
            u.pwHash = State.hash(u.cuid, "secret1");
            u.registered = u.verified = true;
        }
        Activity host = Robolectric.setupActivity(Activity.class);
        // Signing in the first account directly through the service binds this device to it, so
        // the other account's sign-in below is refused as another account's device.
        assertTrue(new SignInServiceBootup().signInUser(host, "bob@example.com", "secret1")); // bob's device now
        BootSignInActivity.startActivitySignin(host, () -> { });
        BootSignInActivity boot = TestBackend.next(host, BootSignInActivity.class);
        signIn(boot, "ann@example.com", "secret1");
        MultipleAccountActivity owner = TestBackend.next(awaitStart(boot), MultipleAccountActivity.class);
        assertEquals("bob", ((TextView) owner.findViewById(R.id.account_username)).getText().toString());
        // The owner's email is shown masked, keeping only its first letter and domain.
        assertEquals("b***@example.com", ((TextView) owner.findViewById(R.id.account_email)).getText().toString());

        // The in-session sign-in screen must open the same notices as the boot screen.
        InSessionSignInActivity in = Robolectric.buildActivity(InSessionSignInActivity.class).setup().get();
        signIn(in, "ann@example.com", "secret1");
        TestBackend.next(awaitStart(in), MultipleAccountActivity.class);
        // A daily limit of three, with the sign-ins this device has already made, makes the next
        // attempt a day-limit refusal.
        legacy().put("device_daily_signins", 3);
        signIn(in, "bob@example.com", "secret1");
        TestBackend.next(awaitStart(in), SignInLimitActivity.class);
        // Bans this device by id through the stub server's admin route, so the next sign-in gets
        // the banned notice.
        TestBackend.admin(server, "/admin/ban_device?device_id=a1b2c3d4e5f60718");
        signIn(in, "bob@example.com", "secret1");
        TestBackend.next(awaitStart(in), BannedDeviceActivity.class);
        legacy().put("min_version_name", "1.1"); // the app is 1.0
        signIn(in, "bob@example.com", "secret1");
        // The version refusal shows a dialog instead of starting a screen, so this waits for the
        // update dialog.
        TestBackend.await(() -> upgradeDialog() != null);
    }

    /** Backing out of the sign-in question (back key) closes its spinner too, on both sign-in screens. */
    @Test
    public void backingOutOfTheSignInQuestionClosesTheSpinner() {
        Activity host = Robolectric.setupActivity(Activity.class);
        BootSignInActivity.startActivitySignin(host, () -> { });
        Activity boot = TestBackend.next(host, BootSignInActivity.class);
        for (Activity a : new Activity[] {boot, Robolectric.buildActivity(InSessionSignInActivity.class).setup().get()}) {
            ((TextView) a.findViewById(R.id.et_email)).setText("ann@example.com");
            ((TextView) a.findViewById(R.id.et_password)).setText("secret1");
            a.findViewById(R.id.signin_btn).performClick();
            // Cancelling the confirmation dialog is what the back key does to it.
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // Not only the question but every shown dialog, its spinner included, must be closed
            // afterwards.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        }
    }

    /** An app below the older API's minimum version is asked to update at launch; the dialog's button opens the store. */
    @Test
    public void checkInBelowTheMinimumVersionAsksForTheUpdate() {
        // A minimum version above the app's makes the launch check-in ask for an update.
        legacy().put("min_version_name", "1.0.1");
        AppKarmaDispatcherActivity a = launch();
        TestBackend.await(() -> upgradeDialog() != null);
        View page = (View) upgradeDialog().findViewById(R.id.dialog_title).getParent();
        // The page inside the dialog must be as tall as the dialog window, covering the screen
        // beneath.
        assertEquals("the page covers the screen beneath", upgradeDialog().getHeight(), page.getHeight());
        // An alpha of 255 means the page background is fully opaque.
        assertEquals(255, ((ColorDrawable) page.getBackground()).getAlpha());
        assertNotNull("Update looks like a button", upgradeDialog().findViewById(R.id.dialog_upgrade_btn).getBackground());
        TestBackend.tap(TestBackend.words(upgradeDialog(), "Update"));
        // The started intent's data must be the update URL from the server's config.
        assertEquals(server.state.cfgS("update_url"), shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** The older launcher, started as Android starts it from its plain intent. */
    private static AppKarmaDispatcherActivity launch() {
        return Robolectric.buildActivity(AppKarmaDispatcherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppKarmaDispatcherActivity.class)).setup().get();
    }

    /** The seed's block of the older API's settings, which a test may change. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> legacy() {
        // The cast is unchecked, so the map is typed only by what the seed holds under legacy.
        return (Map<String, Object>) server.state.seed.get("legacy");
    }

    private static View upgradeDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields the decor view only when the latest dialog is showing and holds the upgrade
        // button, else null, which lets callers wait on it.
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_upgrade_btn) != null ? d.getWindow().getDecorView() : null;
    }

    private static Activity awaitStart(Activity a) {
        // Peeking leaves the started intent queued for TestBackend.next to take.
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return a;
    }

    private static void signIn(Activity a, String email, String password) {
        ((TextView) a.findViewById(R.id.et_email)).setText(email);
        ((TextView) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.signin_btn).performClick();
        // The sign-in button opens a confirmation dialog, and its positive button is what sends
        // the sign-in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static View dialogView() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private String title(String key) {
        // Reads one GDPR string from the gdpr_dialog_data map in the server's bootup text.
        return (String) ((Map<?, ?>) server.state.text("bootup").get("gdpr_dialog_data")).get(key);
    }
}
