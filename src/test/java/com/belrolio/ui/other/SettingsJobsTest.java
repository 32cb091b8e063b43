/*
 * Drives the account-settings screens hosted in ContainerLibActivity through Robolectric against a
 * StubServer, then checks the server-side User record those screens changed. setUp starts the
 * server, sets the MainActivity response handler, builds a bare host Activity and makes a
 * registered user the current account; tearDown stops the server. Each test opens its screen from
 * host or from an earlier screen and takes it with next. Server replies arrive asynchronously, so
 * tests wait with TestBackend.await or awaitDialog before asserting. The later tests check input
 * rules that refuse a request before anything is sent.
 */
package com.belrolio.ui.other;

import static com.cynerix.app.testutil.TestBackend.next;
import static com.cynerix.app.testutil.TestBackend.type;
import static com.cynerix.app.testutil.TestBackend.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.home.MainActivity;
import com.cynerix.stubserver.State;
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
import org.robolectric.shadows.ShadowToast;

/** Account settings, changing the e-mail and password, account status and verification, account deletion, notification settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Created fresh for each test in setUp and stopped in tearDown; its state holds the users the
     * screens act on.
     */
    private StubServer server;
    /**
     * A plain Activity that only serves as the launcher the screens are started from.
     */
    private Activity host;
    /**
     * The signed-in account; assertions read its fields directly after the screens have talked to
     * the server, so server updates are expected to show up on this same object.
     */
    private User me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // A static, so it is set again for each test before any screen starts.
        LibResponseUtil.sResponseMainActivity = MainActivity.createResponseMainActivity();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        me = server.state.create();
        // The expected texts below depend on these values, for example the e-mail row and the
        // delete warning that begins with fay.
        me.email = "fay@example.com";
        me.username = "fay";
        me.registered = true;
        // Makes me the account the screens act for.
        TestBackend.useAccount(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans the children of settings_container_id in order and returns the list_item_text of the
     * first row whose text equals title exactly. It throws an AssertionError when no row matches,
     * so a renamed row fails clearly instead of returning null. Callers go to getParent() to click
     * the whole row or to read its value text.
     */
    private static TextView row(ContainerLibActivity settings, String title) {
        ViewGroup rows = view(settings, "settings_container_id");
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.list_item_text);
            if (title.equals(t.getText().toString())) {
                return t;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void settingsRowsThenChangeEmailAndPassword() throws Exception {
        ContainerLibActivity.startFragAccountSetting(host);
        ContainerLibActivity settings = next(host, ContainerLibActivity.class);
        ViewGroup rows = view(settings, "settings_container_id");
        // The rows are filled in asynchronously; waiting for exactly nine keeps the lookups below
        // from running against a half-built list.
        TestBackend.await(() -> rows.getChildCount() == 9);
        assertEquals(me.cuid, ((TextView) view(settings, "client_user_id")).getText().toString());
        // Only the suffix is compared, so the label before the version name and code may change
        // without breaking the test.
        assertTrue(((TextView) view(settings, "setting_version_value")).getText().toString().endsWith(" 1.0 (1)"));
        // The value text sits in the same row as the title, so it is reached through the title's
        // parent.
        assertEquals("fay@example.com", ((TextView) ((android.view.View) row(settings, "Email").getParent()).findViewById(R.id.list_item_value)).getText().toString());
        // changing the e-mail
        ((android.view.View) row(settings, "Email").getParent()).performClick();
        // The e-mail screen is started from settings, not host, so it is looked up on settings.
        ContainerLibActivity email = next(settings, ContainerLibActivity.class);
        type(email, "et_email_container", "fay.new@example.com");
        view(email, "update_email_save_btn").performClick();
        // The toast appears only after the server answers, so the stored e-mail is checked only
        // once the toast has appeared.
        TestBackend.await(() -> "Your email is now fay.new@example.com. Please verify it.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fay.new@example.com", me.email);
        // changing the password
        ((android.view.View) row(settings, "Password").getParent()).performClick();
        // Settings is still the launcher after the e-mail screen, so the password screen is again
        // taken from it.
        ContainerLibActivity password = next(settings, ContainerLibActivity.class);
        type(password, "update_pwd_new_password1_container", "newpass1");
        type(password, "update_pwd_new_password2_container", "newpass1");
        view(password, "change_password_save_btn").performClick();
        // pwHash stays null until the server stores a password, so a non-null value marks the
        // reply.
        TestBackend.await(() -> me.pwHash != null);
        // The stored hash depends on cuid as well as the password, so the expected value is built
        // with State.hash on the same pair.
        assertEquals(State.hash(me.cuid, "newpass1"), me.pwHash);
    }

    @Test
    public void statusPageSendsVerificationMail() throws Exception {
        // Opens the account-status page directly through LibUtil rather than through the settings
        // list.
        LibUtil.tryStartStatusVerify(host);
        ContainerLibActivity status = next(host, ContainerLibActivity.class);
        // The description is filled from the server's reply, so finding the e-mail in it shows the
        // page has loaded.
        TestBackend.await(() -> ((TextView) view(status, "update_status_top_desc")).getText().toString().contains("fay@example.com"));
        view(status, "verify_now_btn").performClick();
        // The page closes itself after a successful send, and the toast is checked only after
        // that.
        TestBackend.await(status::isFinishing);
        assertEquals("We sent a verification link to fay@example.com.", ShadowToast.getTextOfLatestToast());
        // Confirms the mail through the admin endpoint, which is what sets verified.
        TestBackend.admin(server, "/admin/verify_email?email=fay@example.com");
        assertTrue(me.verified);
    }

    @Test
    public void deleteAccountWithSixDigitCode() throws Exception {
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.DELETE_ACCOUNT, host);
        ContainerLibActivity page = next(host, ContainerLibActivity.class);
        TextView code = view(page, "delete_account_security_id");
        // The code comes from the server; copying it before it has arrived would copy an empty or
        // partial code.
        TestBackend.await(() -> code.getText().length() == 6);
        assertEquals("fay, deleting your account removes your points and history.",
                ((TextView) view(page, "delete_account_text_id_1")).getText().toString());
        // Types the shown code back, which is what the page asks the user to do.
        type(page, "delete_edit_text_id", code.getText().toString());
        view(page, "submit_btn_id").performClick();
        // Submit only opens a confirmation; nothing is deleted until its positive button is
        // pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete your account now?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The result comes in a dialog after the server replies, and deleted is checked only after
        // awaitDialog returns it.
        assertEquals("Your account was deleted.", shadowOf(TestBackend.awaitDialog(page)).getMessage().toString());
        assertTrue(me.deleted);
    }

    @Test
    public void notificationSettingsWithPushOptIn() throws Exception {
        NotificationManager nm = host.getSystemService(NotificationManager.class);
        // Starts with notifications blocked for the app, so turning push on makes the page ask for
        // permission.
        shadowOf(nm).setNotificationsEnabled(false);
        Intent intent = new Intent(host, ContainerLibActivity.class).putExtra("fragment_page", "NOTIFICATION");
        // Built with an ActivityController instead of next, so the test can pause and resume the
        // page around the permission result.
        ActivityController<ContainerLibActivity> c = Robolectric.buildActivity(ContainerLibActivity.class, intent).setup();
        ContainerLibActivity page = c.get();
        // The page info is a static filled from the server; the switches are changed only once it
        // is present.
        TestBackend.await(() -> NotificationSettingFragment.getSettingsPageInfo() != null);
        ((Switch) view(page, "can_email")).setChecked(false);
        ((Switch) view(page, "can_push")).setChecked(true);
        view(page, "notifications_save_btn").performClick();
        // The app's own prompt, then the system's permission prompt, which the user allows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, so the permission request made after the prompt is
        // recorded before getLastRequestedPermission reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Grants the permission and enables notifications, as the system would report once the
        // user allows them.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(nm).setNotificationsEnabled(true);
        // The result is delivered to a paused activity, the state a system permission dialog
        // leaves it in.
        c.pause();
        // Reuses the request code the page asked with; 0 is PackageManager.PERMISSION_GRANTED.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
        // The grant is reported to the server as a badge on the user.
        TestBackend.await(() -> me.badges.containsKey("bdg_enabled_pushnotif"));
        c.resume();
        // The saved switches are waited for only after the resume.
        TestBackend.await(() -> !me.canEmail);
        assertTrue(me.canPush);
    }

    /** Push switched off and saved before the page's texts have come: the system settings open. */
    @Test
    public void notificationsSavedBeforeThePageHasLoaded() throws Exception {
        // Clears the static page info, so the save runs while it is still null.
        NotificationSettingFragment.setSettingsPageInfo(null); // as in a new process
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.NOTIFICATION, host);
        ContainerLibActivity page = next(host, ContainerLibActivity.class);
        ((Switch) view(page, "can_push")).setChecked(false);
        view(page, "notifications_save_btn").performClick();
        // With push off and no page info, saving opens the system's notification settings for the
        // app.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void anonymousUserIsNotOfferedEmailNotifications() throws Exception {
        // Switches the current account to an anonymous one before the page opens.
        TestBackend.anonUser(server);
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.NOTIFICATION, host);
        ContainerLibActivity page = next(host, ContainerLibActivity.class);
        // The e-mail switch is not shown at all, not merely disabled.
        assertFalse(view(page, "can_email").isShown());
        assertTrue(view(page, "can_push").isShown());
    }

    // ---- rules these screens rest on: refused before any request

    @Test
    public void malformedEmailAndMismatchedPasswordsAreRefusedBeforeAnyRequest() throws Exception {
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.EMAIL, host);
        ContainerLibActivity email = next(host, ContainerLibActivity.class);
        // No dot in the domain, so the address is refused.
        type(email, "et_email_container", "fay.new@example");
        view(email, "update_email_save_btn").performClick();
        // Checked straight after the click without waiting, since the refusal is made locally.
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.PASSWORD, host);
        ContainerLibActivity password = next(host, ContainerLibActivity.class);
        type(password, "update_pwd_new_password1_container", "newpass1");
        type(password, "update_pwd_new_password2_container", "newpass2");
        view(password, "change_password_save_btn").performClick();
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        // Lets pending work run once, so a request sent despite the refusals would have reached
        // the server before the checks below.
        TestBackend.await(() -> true);
        assertEquals("fay@example.com", me.email);
        assertEquals(null, me.pwHash);
        assertNotSame(email, LoaderDialogUtil.mContext); // every request of these screens shows its loader
        assertNotSame(password, LoaderDialogUtil.mContext);
    }

    @Test
    public void ownInviterCodeIsRefusedLocallyAnUnknownOneByTheServer() throws Exception {
        // Opens the inviter-code page; the empty callback is not exercised here.
        LibUtil.tryStartReferrer(host, () -> { });
        ContainerLibActivity page = next(host, ContainerLibActivity.class);
        // Lower case, so the own-code check is shown to ignore case.
        type(page, "new_inviter_container", me.refCode.toLowerCase());
        view(page, "enter_referrer_submit_btn").performClick();
        assertEquals("You can't use your own invite code.", ShadowToast.getTextOfLatestToast());
        // A code no user has; this one does go to the server, which refuses it.
        type(page, "new_inviter_container", "ZZZZZZ");
        view(page, "enter_referrer_submit_btn").performClick();
        TestBackend.await(() -> "That referral code was not found.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt set an inviter, and the page stays open for another try.
        assertEquals(null, me.inviter);
        assertFalse(page.isFinishing());
    }

    @Test
    public void deleteStaysDisabledUntilTheCodeMatches() throws Exception {
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.DELETE_ACCOUNT, host);
        ContainerLibActivity page = next(host, ContainerLibActivity.class);
        TestBackend.await(() -> ((TextView) view(page, "delete_account_security_id")).getText().length() == 6);
        // Five digits against a six-character code, so submit stays off.
        type(page, "delete_edit_text_id", "12345");
        assertFalse(view(page, "submit_btn_id").isClickable());
        assertFalse(me.deleted);
    }

    /** No connection, so no code came: a letter typed and erased leaves the button off. */
    @Test
    public void deleteStaysDisabledWhenItsPageCouldNotBeFetched() throws Exception {
        // Cleared so that no delete info from an earlier test supplies a code.
        DeleteAccountFragment.setDeleteAccountInfo(null); // as in a new process
        System.setProperty("belrolio.base_url", "http://127.0.0.1:1"); // nothing listens there
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.DELETE_ACCOUNT, host);
        ContainerLibActivity page = next(host, ContainerLibActivity.class);
        TestBackend.awaitDialog(page).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the error
        // Typing and then erasing runs the text-change handling with an empty field while no code
        // is known; the button must stay off after that.
        type(page, "delete_edit_text_id", "1");
        type(page, "delete_edit_text_id", "");
        TestBackend.tap(view(page, "submit_btn_id"));
        assertFalse(view(page, "submit_btn_id").isClickable());
    }
}
