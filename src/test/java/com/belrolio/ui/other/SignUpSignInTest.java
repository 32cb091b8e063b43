/*
 * Walks the sign-up, password-reset and sign-in screens through Robolectric against a StubServer,
 * checking both the server's User records and the user info saved on the device. setUp starts the
 * server, sets the MainActivity response handler and builds a bare host Activity; each test
 * creates the accounts it needs. Screens are started from host or from one another and taken with
 * next, or built with an ActivityController where a test must pause, resume or deliver a new
 * intent. Admin endpoints perform the steps a user takes outside the app, such as following a
 * mailed link.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.belrolio.http_request.SignInRequest;
import com.belrolio.localcache.LibSharedPrefJson;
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

/** Sign up with an inviter code, password reset and sign in, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest {
    /**
     * Created fresh for each test in setUp and stopped in tearDown.
     */
    private StubServer server;
    /**
     * A plain Activity that only serves as the launcher the screens are started from.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // A static, so it is set again for each test before any screen starts.
        LibResponseUtil.sResponseMainActivity = MainActivity.createResponseMainActivity();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpWithInviterCode() throws Exception {
        // Its refCode is what gets typed into the prompt after sign-up.
        User inviter = server.state.create();
        // The session belongs to this anonymous user, and sign-up registers this same record.
        User anon = TestBackend.anonUser(server);
        LibUtil.startSignUpFlow(host);
        SignUpFirstActivity first = next(host, SignUpFirstActivity.class);
        view(first, "invite_main_create_account_btn").performClick();
        SignUpActivity signUp = next(host, SignUpActivity.class);
        // Lets the screen's start-up work run once before the fields are typed into.
        TestBackend.await(() -> true);
        type(signUp, "et_email_container", "ann@example.com");
        type(signUp, "et_username_container", "ann_1");
        view(signUp, "signup_btn").performClick();
        // Sign-up asks for confirmation first; the request goes out on its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The inviter-code prompt; by the time it appears the account is already registered.
        AlertDialog prompt = TestBackend.awaitDialog(signUp);
        assertTrue(anon.registered);
        assertEquals("ann@example.com", anon.email);
        // The outbox lists mail sent to the address; a "verify" entry shows sign-up mailed a
        // verification link.
        assertTrue(TestBackend.admin(server, "/admin/outbox?email=ann@example.com").contains("\"verify\""));
        // The inviter-code prompt after sign-up.
        TestBackend.find(prompt.getWindow().getDecorView(), EditText.class).setText(inviter.refCode);
        // Submitting the prompt links the inviter and then closes sign-up.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(signUp::isFinishing);
        assertEquals(inviter, anon.inviter);
        // The registered flag is also saved on the device, not only on the server.
        assertTrue(LibSharedPrefJson.getUserInfo(signUp).isRegistered);
        // The home screen is started from first, where the flow began.
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    /** Left for another app and come back to: the page is fetched again, the typed e-mail stays. */
    @Test
    public void typedEmailIsKeptWhenTheScreenComesBack() throws Exception {
        User anon = TestBackend.anonUser(server);
        // The server prefills these values; the test shows they do not replace what the user typed
        // before the screen came back.
        anon.email = "old@example.com"; // the server prefills it
        anon.username = "old_1";
        // The started intent is taken from host and built with a controller, so the screen can be
        // paused and resumed.
        SignUpActivity.startActivityReorder(host, null);
        ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        EditText email = TestBackend.find(view(c.get(), "et_email_container"), EditText.class);
        // The prefill is waited for before typing, so the only later overwrite possible is the
        // fetch after resume.
        TestBackend.await(() -> "old@example.com".equals(email.getText().toString()));
        type(c.get(), "et_email_container", "ann@example.com");
        c.pause().resume();
        // The loader goes away when the fetch ends, so a null loader means the field has had its
        // chance to be overwritten.
        TestBackend.await(() -> LoaderDialogUtil.getLoaderDialog() == null);
        assertEquals("ann@example.com", email.getText().toString());
    }

    @Test
    public void forgotPasswordThenSignIn() throws Exception {
        // A registered account with no password yet; one is set only through the reset link.
        User acc = server.state.create();
        acc.email = "bob@example.com";
        acc.registered = true;
        // The session belongs to a separate anonymous user, so signing in switches accounts.
        TestBackend.anonUser(server);
        // In session: the sign-up screen's "sign in" link.
        LibUtil.startSignUpFlow(host);
        SignUpFirstActivity first = next(host, SignUpFirstActivity.class);
        view(first, "invite_main_create_account_btn").performClick();
        SignUpActivity signUp = next(host, SignUpActivity.class);
        view(signUp, "sign_up_sign_in_link").performClick();
        SignInActivity signIn = next(signUp, SignInActivity.class);
        view(signIn, "forgot_pwd").performClick();
        ContainerLibActivity reset = next(signIn, ContainerLibActivity.class);
        type(reset, "user_email_container", "bob@example.com");
        view(reset, "reset_pwd_submit_btn").performClick();
        // The wording is the same whether or not the address has an account.
        TestBackend.await(() -> "If bob@example.com has an account, a reset link is on its way.".equals(ShadowToast.getTextOfLatestToast()));
        // The user opens the mailed link and sets a password there.
        TestBackend.admin(server, "/admin/reset_password?email=bob@example.com&password=secret77");
        // Back on the sign-in screen, which stayed open beneath the reset page.
        type(signIn, "et_email_container", "bob@example.com");
        type(signIn, "et_password_container", "secret77");
        view(signIn, "signin_btn").performClick();
        TestBackend.await(signIn::isFinishing);
        // The client user id saved on the device becomes the signed-in account's cuid.
        assertEquals(acc.cuid, LibSharedPrefJson.getUserInfo(signIn).clientUserId);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        User acc = server.state.create();
        acc.email = "cy@example.com";
        // Not marked registered; only the password is set, through the admin reset.
        TestBackend.admin(server, "/admin/reset_password?email=cy@example.com&password=right123");
        // The boot screen's "sign in here" link.
        SignInActivity.startActivityReorder(SignInRequest.SignInType.BOOTUP, host, () -> MainActivity.startMainHome(host), null);
        ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        SignInActivity signIn = screen.get();
        type(signIn, "et_email_container", "cy@example.com");
        type(signIn, "et_password_container", "wrong123");
        view(signIn, "signin_btn").performClick();
        // The server's refusal is shown in a dialog, and the screen stays open for another try.
        assertEquals("Incorrect email or password.", shadowOf(TestBackend.awaitDialog(signIn)).getMessage().toString());
        assertFalse(signIn.isFinishing());

        // Brought forward by an in-session launch: the sign-in completes as that launch asks.
        TestBackend.anonUser(server);
        // Sets the hash in the form the server stores and marks the account verified, so the
        // second attempt succeeds.
        acc.pwHash = State.hash(acc.cuid, "right123");
        acc.verified = true;
        // An array, so the lambda can set it.
        boolean[] completed = {false};
        SignInActivity.startActivityReorder(SignInRequest.SignInType.INSESSION, host, null, () -> completed[0] = true);
        // Delivers the in-session launch to the existing screen instead of building a new one.
        screen.newIntent(shadowOf(host).getNextStartedActivity());
        // The e-mail typed earlier is still in the field, so only the password is typed again.
        type(signIn, "et_password_container", "right123");
        view(signIn, "signin_btn").performClick();
        TestBackend.await(signIn::isFinishing);
        // The in-session callback ran, so the latest launch decides how sign-in completes.
        assertTrue(completed[0]);
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnyRequest() throws Exception {
        SignInActivity.startActivityReorder(SignInRequest.SignInType.BOOTUP, host, null, null);
        SignInActivity signIn = next(host, SignInActivity.class);
        // Only the password is filled in.
        type(signIn, "et_password_container", "secret77");
        view(signIn, "signin_btn").performClick();
        // Checked without waiting, since the refusal comes before any request.
        assertEquals("Please enter your e-mail.", ShadowToast.getTextOfLatestToast());
        assertNotSame(signIn, LoaderDialogUtil.mContext); // every request of the screen shows its loader
    }

    @Test
    public void unverifiedAccountIsOfferedTheVerificationMail() throws Exception {
        User acc = server.state.create();
        // Registered and with a password, but not verified.
        acc.email = "dan@example.com";
        acc.registered = true;
        acc.pwHash = State.hash(acc.cuid, "secret77");
        SignInActivity.startActivityReorder(SignInRequest.SignInType.BOOTUP, host, null, null);
        SignInActivity signIn = next(host, SignInActivity.class);
        type(signIn, "et_email_container", "dan@example.com");
        type(signIn, "et_password_container", "secret77");
        view(signIn, "signin_btn").performClick();
        // Sign-in is refused with an offer to send the verification mail again.
        AlertDialog verify = TestBackend.awaitDialog(signIn);
        assertEquals("Please open the link we sent to dan@example.com first.", shadowOf(verify).getMessage().toString());
        // Accepting the offer sends the mail.
        verify.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("We sent a verification link to dan@example.com.", shadowOf(TestBackend.awaitDialog(signIn)).getMessage().toString());
        assertTrue(TestBackend.admin(server, "/admin/outbox?email=dan@example.com").contains("\"verify\""));
        // Nothing is saved on the device, so the user stays signed out.
        assertEquals(null, LibSharedPrefJson.getUserInfo(signIn));
        assertFalse(signIn.isFinishing());
    }
}
