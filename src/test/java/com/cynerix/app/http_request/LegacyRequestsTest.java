package com.cynerix.app.http_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.cynerix.app.model.BadgeGeneralInfo;
import com.cynerix.app.model.BadgeRowDisplayInfo;
import com.cynerix.app.model.User;
import com.cynerix.app.service.SignInServiceBootup;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.UTMUtil;
import com.cynerix.stubserver.State;
import com.cynerix.stubserver.StubServer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** The older version's request classes against the backend replacement's older API (LegacyApi). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyRequestsTest.ShadowAdId.class)
public class LegacyRequestsTest {
    /** Stand-in for the device's Play services advertising id (the check-in requires it; Robolectric's device has none). */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowAdId {
        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        }
    }

    private StubServer server;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** [isNewUser or error text, user] of a device check-in. */
    private Object[] checkIn() {
        Object[] got = new Object[2];
        new CheckInRequest().deviceCheckin("mp_test", act, new CheckInRequest.ICheckInResponse() {
            @Override
            public void onSuccess(User user, boolean isNewUser, ArrayList<BadgeGeneralInfo> generalBadges,
                    ArrayList<BadgeRowDisplayInfo> displayRows, boolean isInmarketSdkEnabled, CheckInRequest.GDPRInfo gdprInfo) {
                got[1] = user;
                got[0] = isNewUser;
            }

            @Override
            public void onError(ServiceUtil.ErrorObject errorObject) {
                got[0] = "error: " + errorObject.errorMsg;
            }

            @Override
            public void onStartService() { }

            @Override
            public void onFinally() { }
        });
        TestBackend.await(() -> got[0] != null);
        return got;
    }

    @Test
    public void newDeviceGetsAnAccountThenSignInChecksThePassword() throws Exception {
        assertEquals(true, checkIn()[0]);

        User[] created = new User[1];
        new CreateAccountRequest().deviceSignUp("mp_test", new UTMUtil.UTMInfo(), null, act,
                new CreateAccountRequest.ICreateAccountResponse() {
                    @Override
                    public void onSuccess(User user) { created[0] = user; }

                    @Override
                    public void onError(ServiceUtil.ErrorObject errorObject) { throw new AssertionError(errorObject.errorMsg); }

                    @Override
                    public void onStartService() { }

                    @Override
                    public void onFinally() { }
                });
        TestBackend.await(() -> created[0] != null);
        assertEquals("A", created[0].getStatus());
        assertTrue(server.state.users.containsKey(created[0].getUserId()));

        Object[] again = checkIn();
        assertEquals(false, again[0]);
        assertEquals(created[0].getUserId(), ((User) again[1]).getUserId());

        com.cynerix.stubserver.User ann = server.state.create();
        ann.email = "ann@mail.example";
        ann.pwHash = State.hash(ann.cuid, "right&pw=1");
        ann.registered = ann.verified = true;
        SignInServiceBootup signIn = new SignInServiceBootup();
        assertFalse(signIn.signInUser(act, "ann@mail.example", "wrong"));
        assertEquals("Incorrect email or password.", signIn.getErrorMessage());
        assertTrue(signIn.signInUser(act, "ann@mail.example", "right&pw=1"));
    }
}
