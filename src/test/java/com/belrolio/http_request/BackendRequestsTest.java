/*
 * Drives the app's request classes against a stub backend that is started fresh for each test.
 * setUp creates an anonymous user and stores its session in shared prefs, where later requests
 * read it. Each test saves a response's user JSON back into prefs and then reads it through
 * user(). Backend effects that no client request can cause (email verification, goal credit, point
 * grants) go through TestBackend.admin calls on the stub. Callback fetches are waited on with
 * TestBackend.await.
 */
package com.belrolio.http_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrolio.core.LibDefines;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.EarningHistoryEntryData;
import com.belrolio.model.HomeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.ErrorParseUtil;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's request classes against the backend replacement, one test per area. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestsTest {
    /**
     * The stub is started in setUp and stopped in tearDown, so no test sees another test's users
     * or points.
     */
    private StubServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        AnonCreateRequest anon = new AnonCreateRequest();
        // Every later request needs this stored anonymous session; doCreateRequest returns false
        // on failure, so the test stops here.
        assertTrue(anon.doCreateRequest(null, null, ctx));
        LibSharedPrefJson.saveUserJsonInfo(anon.responseInfo.userJsonInfo, ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns only what was last saved to prefs, so it reflects a response only after the test has
     * saved it.
     */
    private UserLibInfo user() {
        return LibSharedPrefJson.getUserInfo(ctx);
    }

    @Test
    public void signUpThenSignIn() throws Exception {
        // The anonymous user's id is kept so sign-in can be shown to return the same account that
        // sign-up upgraded.
        int anonId = user().userId;
        SignUpRequest signUp = new SignUpRequest();
        assertTrue(signUp.signUp("ann@mail.example", "ann_1", null, null, ctx));
        LibSharedPrefJson.saveUserJsonInfo(signUp.responseInfo.userJsonInfo, ctx);
        assertTrue(user().isRegistered);
        // The & and = in the password test that it arrives intact, since sign-in below must accept
        // the same string.
        assertTrue(new PasswordChangeRequest().sendRequest("secret&pw=1", ctx));
        // The stub marks this address verified, which is why isVerified is expected after sign-in.
        TestBackend.admin(server, "/admin/verify_email?email=ann@mail.example");

        LibSharedPrefJson.deleteUserInfo(ctx); // a new device: no session
        SignInRequest signIn = new SignInRequest();
        assertTrue(signIn.requestSignIn("/app_all/sign_in_bootup", "ann@mail.example", "secret&pw=1", ctx));
        LibSharedPrefJson.saveUserJsonInfo(signIn.responseInfo.userJsonInfo, ctx);
        // The same id as the anonymous user shows that sign-up turned the existing account into a
        // registered one.
        assertEquals(anonId, user().userId);
        assertEquals("ann_1", user().displayUsername);
        assertTrue(user().isVerified);
    }

    @Test
    public void homeFetchGivesTheSeedOffersAsHomeRows() {
        HomeFetchRequest.ResponseInfo[] got = new HomeFetchRequest.ResponseInfo[1];
        // The result is written into a one-element array because the anonymous callback cannot
        // assign a local variable; onError fails the test with the server's message.
        HomeFetchRequest.fetcHomePrimary(null, null, ctx, new HomeFetchRequest.IRequestResponse() {
            @Override public void onStartService() { }
            @Override public void onSuccess(HomeFetchRequest.ResponseInfo info, double ms) { got[0] = info; }
            @Override public void onError(ErrorParseUtil.ErrorObject e) { throw new AssertionError(e.errorMsg); }
            @Override public void onExpire(double ms) { }
        });
        TestBackend.await(() -> got[0] != null);
        List<String> titles = new ArrayList<>();
        for (HomeData row : got[0].homeDataList) {
            // Home rows without mOfferData are other row kinds, so they are skipped.
            if (row.mOfferData != null) {
                titles.add(row.mOfferData.title);
            }
        }
        // The list of titles is the failure message, so a miss shows what did come back.
        assertTrue(titles.toString(), titles.containsAll(List.of("Tile Quest", "Budget Buddy", "Merge Garden")));
        assertFalse(titles.contains("Word Sprint")); // inactive in the seed
    }

    @Test
    public void offerClickThenCreditedGoalShowsInEarnings() throws Exception {
        // The blocking variant returns a boolean and leaves the parsed rows in the static
        // categoryParseInfo, which is read below.
        assertTrue(HomeFetchRequest.requestHomePrimary(null, null, ctx));
        OfferData tileQuest = null;
        // If no row is titled Tile Quest, tileQuest stays null and is passed to the precheck as
        // null.
        for (HomeData row : HomeFetchRequest.categoryParseInfo.serverOfferContainerDataList) {
            if (row.mOfferData != null && row.mOfferData.title.equals("Tile Quest")) {
                tileQuest = row.mOfferData;
            }
        }
        assertTrue(PrecheckOfferClickRequest.doPrecheck(tileQuest, null, LibDefines.ClickSource.HOME_PAGE, ctx));
        // A successful precheck must give a tracking link for the clicked offer.
        assertNotNull(PrecheckOfferClickRequest.responseInfo.trackingLink);

        // The stub credits goal g1 of off_1001 to this user; the expected row below shows the
        // credit as +50 under Tile Quest.
        TestBackend.admin(server, "/admin/complete_goal?user_id=" + user().userId + "&offer_id=off_1001&goal_id=g1");
        EarningsHistoryRequest history = new EarningsHistoryRequest();
        assertTrue(history.performFetch(1, ctx));
        List<String> rows = new ArrayList<>();
        for (EarningHistoryEntryData row : history.responseInfo.mFeedEntryData) {
            rows.add(row.pointsStr + " " + row.title + " / " + row.desc);
        }
        // Each row is built as points, title, " / ", description, for example "+50 Tile Quest /
        // Install and open".
        assertTrue(rows.toString(), rows.contains("+50 Tile Quest / Install and open"));
    }

    @Test
    public void redemptionLowersTheBalance() throws Exception {
        TestBackend.admin(server, "/admin/add_points?user_id=" + user().userId + "&points=600");
        GiftCardRedeemRequest redeem = new GiftCardRedeemRequest();
        // The card costs 500 points: 600 granted − 500 spent + 50 badge = 150, as asserted below.
        assertTrue(redeem.requestRedeem("amazon_us_5", ctx));
        LibSharedPrefJson.saveUserJsonInfo(redeem.responseInfo.userJsonInfo, ctx);
        assertEquals(600 - 500 + 50, user().currentPoints); // plus the first-redemption badge
    }

    @Test
    public void failuresCarryTheServersMessage() {
        SignInRequest signIn = new SignInRequest();
        // The anonymous session is still stored, hence the in-session sign-in path; an unknown
        // email gets 401 and the server's text.
        assertFalse(signIn.requestSignIn("/app_all/sign_in_insession", "nobody@mail.example", "wrong-pw", ctx));
        assertEquals(401, signIn.errorObject.respCode);
        assertEquals("Incorrect email or password.", signIn.errorObject.errorMsg);

        GiftCardRedeemRequest redeem = new GiftCardRedeemRequest();
        // A fresh anonymous user has no points, so the shortfall for the 500-point card is the
        // full 500.
        assertFalse(redeem.requestRedeem("amazon_us_5", ctx));
        assertEquals("You need 500 more points for this.", redeem.errorObject.errorMsg);
    }
}
