/*
 * Each test starts a fresh server through TestBackend and a Robolectric activity, calls a request
 * class with a callback from cb, and then reads the answer with answer or ok. Those helpers run
 * the main looper until the proxy callback has filled the one shared slot, got. The assertions
 * check both what the callback received and the server's own state objects, and sometimes the
 * app's local cache or saved user info. Each request holds at most one outstanding answer at a
 * time, because cb clears the slot each time it is called.
 */
package com.cynerix.app.http_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cynerix.app.core.MyDefines;
import com.cynerix.app.localcache.database.DBUtil;
import com.cynerix.app.localcache.database.DbHome;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.model.GiftCardChoiceData;
import com.cynerix.app.model.GiftCardReceivedData;
import com.cynerix.app.model.HomeEntry;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.Referral;
import com.cynerix.app.model.User;
import com.cynerix.app.service.SignInServiceBootup;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.activity.OfferActivity;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.UTMUtil;
import com.cynerix.stubserver.State;
import com.cynerix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The older version's request classes against the backend replacement's older API (LegacyApi), one test per area:
 * check-in and sign-in, home and offer walls (with the local cache's removed offers), gift cards, referrals, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyRequestsTest {
    private StubServer server;
    private Activity act;
    /**
     * One slot, so the proxy's lambda can write to it: null while no answer has come, onSuccess's
     * argument array on success, or an "error: " string on failure.
     */
    private final Object[] got = new Object[1];

    @Before
    public void setUp() throws Exception {
        // A new server per test, so accounts, points and clicks never carry over between tests.
        server = TestBackend.start();
        // A set-up activity, which the request classes take as their Context.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the server so its port and threads don't outlive the test.
        server.stop();
    }

    /** A callback of one of the older request interfaces: onSuccess's arguments, or onError's message, land in got. */
    @SuppressWarnings("unchecked")
    private <T> T cb(Class<T> type) {
        // cb(...) is evaluated as an argument before the request method runs, so the slot is
        // already empty when the request starts and an earlier answer can't be read as this one's.
        got[0] = null;
        // Only onSuccess and onError record anything; any other method of the interface does
        // nothing and returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (m.getName().equals("onSuccess")) {
                // A no-argument onSuccess arrives with null arguments; storing an empty array
                // still makes the slot non-null, so the wait in answer ends.
                got[0] = a == null ? new Object[0] : a;
            } else if (m.getName().equals("onError")) {
                // The ErrorObject is taken from the last argument, and the "error: " prefix turns
                // the answer into a String, which ok tells apart from an argument array.
                got[0] = "error: " + ((ServiceUtil.ErrorObject) a[a.length - 1]).errorMsg;
            }
            return null;
        });
    }

    /** What the callback got: onSuccess's arguments, or "error: <message>". */
    private Object answer() {
        // Runs the looper until a callback has fired, failing after TestBackend's 15 second limit.
        TestBackend.await(() -> got[0] != null);
        return got[0];
    }

    private Object[] ok() {
        Object a = answer();
        if (a instanceof String) {
            // An error answer fails the test with the server's message as the assertion text.
            throw new AssertionError(a);
        }
        return (Object[]) a;
    }

    /** [user, isNewUser] of a device check-in. */
    private Object[] checkIn() {
        new CheckInRequest().deviceCheckin("mp_test", act, cb(CheckInRequest.ICheckInResponse.class));
        return ok();
    }

    @Test
    public void newDeviceGetsAnAccountThenSignInChecksThePassword() throws Exception {
        // On a fresh server no account belongs to this device, so isNewUser is true.
        assertEquals(true, checkIn()[1]);

        new CreateAccountRequest().deviceSignUp("mp_test", new UTMUtil.UTMInfo(), null, act, cb(CreateAccountRequest.ICreateAccountResponse.class));
        User created = (User) ok()[0];
        assertEquals("A", created.getStatus());
        // The user id the app got back exists in the server's user map.
        assertTrue(server.state.users.containsKey(created.getUserId()));

        Object[] again = checkIn();
        // The second check-in finds the account the sign-up created, so the device is no longer
        // new.
        assertEquals(false, again[1]);
        assertEquals(created.getUserId(), ((User) again[0]).getUserId());

        registered("ann@mail.example");
        SignInServiceBootup signIn = new SignInServiceBootup();
        // The sign-in call returns its result directly, and the error text is kept on the same
        // object for the caller to read.
        assertFalse(signIn.signInUser(act, "ann@mail.example", "wrong"));
        assertEquals("Incorrect email or password.", signIn.getErrorMessage());
        // The password holds & and =, so this passes only if it reaches the server as one whole
        // value.
        assertTrue(signIn.signInUser(act, "ann@mail.example", "right&pw=1"));
    }

    /** A signed-up account on the server, password "right&pw=1". */
    private com.cynerix.stubserver.User registered(String email) {
        com.cynerix.stubserver.User u = server.state.create();
        u.email = email;
        // Hashed with the account's cuid through the server's own State.hash, so the server's
        // password check matches.
        u.pwHash = State.hash(u.cuid, "right&pw=1");
        u.registered = u.verified = true;
        return u;
    }

    private static List<String> offerIds(List<HomeEntry> entries) {
        // Keeps only offer entries, in list order, so reminder entries between them don't count.
        return entries.stream().map(HomeEntry::getOfferEntry).filter(Objects::nonNull).map(OfferData::getId).toList();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeAndOfferWallsListTheServersOffersAndTheCacheHidesRemovedOnes() {
        com.cynerix.stubserver.User u = server.state.create();
        new HomeFetchRequest().fetchHome(MyDefines.ProgressType.FULL, u.id, null, null, false, cb(HomeFetchRequest.IHomeFetchResponse.class), act);
        Object[] home = ok();
        // In the home answer, index 1 is the user and index 3 is the list of home entries.
        assertEquals(u.id, ((User) home[1]).getUserId());
        ArrayList<HomeEntry> entries = (ArrayList<HomeEntry>) home[3];
        assertEquals("reminder_dailycheckin", entries.get(0).getReminderEntry().getReminderId());
        assertEquals(List.of("off_1001", "off_1002", "off_1003", "off_1004"), offerIds(entries));

        // the home screen caches its list; an offer the user removed stays hidden, the rest stays
        DbHome.saveHomeEntries(entries, act);
        // Marks the first offer, off_1001, as removed in the local database.
        DBUtil.addRemovedOffer(entries.stream().filter(e -> e.getOfferEntry() != null).findFirst().get().getOfferEntry(), new Date(), act);
        ArrayList<HomeEntry> cached = DbHome.getAllHomeEntries(new ArrayList<>(), act);
        assertEquals(List.of("off_1002", "off_1003", "off_1004"), offerIds(cached));
        // The size drops by exactly one, so the reminder entry survives the cache round trip.
        assertEquals(entries.size() - 1, cached.size());

        new OfferRequest().fetchOffers(String.valueOf(u.id), OfferActivity.OfferWallType.ADDITIONAL_OFFER, cb(OfferRequest.IOfferResponse.class), act);
        ArrayList<OfferData> wall = (ArrayList<OfferData>) ok()[0];
        assertEquals(List.of("off_1001", "off_1002", "off_1003"), wall.stream().map(OfferData::getId).toList());

        // wall.get(1) is off_1002; the server records the click on the user.
        new PrecheckOfferClickRequest().startPrecheckOffer(String.valueOf(u.id), wall.get(1), act, cb(PrecheckOfferClickRequest.IPrecheckOfferClickResponse.class));
        ok();
        assertEquals("off_1002", u.clicks.get(0).offerId);
    }

    @Test
    public void redeemingAGiftCardLowersTheBalanceAndTheCardCanBeArchived() {
        com.cynerix.stubserver.User u = server.state.create();
        u.points = 600;
        new GiftCardCatalogRequest().fetchGiftCards(String.valueOf(u.id), null, cb(GiftCardCatalogRequest.IGiftCardResponseMain.class), act);
        ArrayList<GiftCardChoiceData> catalog = ((GiftCardCatalogRequest.ResponseInfo) ok()[0]).gcChoiceList;
        // The client keeps every card the server's catalog lists.
        assertEquals(server.state.list("giftcards").size(), catalog.size());
        GiftCardChoiceData card = catalog.get(0);
        assertEquals(500, card.pointVal);

        // The second card costs 400 more than the 600 held, so the server refuses it and leaves
        // the balance alone.
        new GiftCardRedeemRequest().redeemGiftCard(u.id, catalog.get(1).gcStrId, null, cb(GiftCardRedeemRequest.IGiftCardRedeemResponse.class), act);
        assertEquals("error: You need 400 more points for this.", answer());
        // 600 − 500 = 100, 5% of 500 adds 25 to make 125, and the badge's 50 makes 175.
        new GiftCardRedeemRequest().redeemGiftCard(u.id, card.gcStrId, null, cb(GiftCardRedeemRequest.IGiftCardRedeemResponse.class), act);
        // 600 - 500, the 5% redeem bonus, then the first-reward badge's 50
        assertEquals(175, ((GiftCardRedeemRequest.ResponseInfo) ok()[0]).curBalance);
        // The callback's balance is the one the server stored, not a value the client worked out
        // itself.
        assertEquals(175, u.points);

        new GiftCardReceivedRequest().fetchUserCardList(u.id, cb(GiftCardReceivedRequest.ICardMainResponse.class), act);
        GiftCardReceivedData received = ((GiftCardReceivedRequest.ResponseInfo) ok()[0]).gcReceivedList.get(0);
        assertEquals(card.cardTitle, received.cardTitle);
        // The code the app shows is the code the server issued for this card.
        assertEquals(u.cards.get(0).code, received.cardCodeValue);

        new GiftCardArchiveRequest().beginArchive(u.id, received.cardCodeValue, cb(GiftCardArchiveRequest.ICardArchiveResponse.class), act);
        ok();
        new GiftCardReceivedRequest().fetchUserCardList(u.id, cb(GiftCardReceivedRequest.ICardMainResponse.class), act);
        // After archiving, the only card no longer appears in the received list.
        assertTrue(((GiftCardReceivedRequest.ResponseInfo) ok()[0]).gcReceivedList.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theInvitersNameAsReferrerCodeCreditsTheInviteeAndJoinsTheInvitersPagedList() {
        // The inviter is a registered account; the invitee is a bare account made on the server.
        com.cynerix.stubserver.User inv = registered("inv@mail.example"), u = server.state.create();
        inv.username = "Inviter1";
        // An unknown code is answered through onError, and nothing links the two accounts.
        new ReferrerHelper(act, cb(ReferrerHelper.IReferrerResponse.class)).initStartTask(u.id, u.displayName(), "nobody");
        assertEquals("error: That referral code was not found.", answer());
        // The inviter's username serves as the referral code.
        new ReferrerHelper(act, cb(ReferrerHelper.IReferrerResponse.class)).initStartTask(u.id, u.displayName(), "Inviter1");
        ok();
        // The server links the very inviter object, not a copy.
        assertSame(inv, u.inviter);
        assertEquals(200, u.points); // the referral badge
        // The app's saved user info also picks up the inviter from the answer.
        assertEquals("Inviter1", SharedPrefJson.getUserInfo(act).getInviter().getUsername());

        // With u, the inviter now has 101 invitees.
        for (int i = 0; i < 100; i++) {
            server.state.create().inviter = inv;
        }
        new ReferralListRequest().fetchReferralList(inv.id, 1, cb(ReferralListRequest.IReferralListResponse.class), act);
        List<Referral> first = (List<Referral>) ok()[0];
        // Page 1 holds 100, and its first row is u, who joined before the hundred.
        assertEquals(100, first.size());
        assertEquals(u.displayName(), first.get(0).get_referred().getProfileUsername());
        new ReferralListRequest().fetchReferralList(inv.id, 2, cb(ReferralListRequest.IReferralListResponse.class), act);
        // Page 2 holds the one invitee left: 101 − 100.
        assertEquals(1, ((List<Referral>) ok()[0]).size());
    }

    @Test
    public void settingsChangesReachTheServer() {
        com.cynerix.stubserver.User ann = registered("ann@mail.example");
        new EmailSettingHelper(act, cb(EmailSettingHelper.IEmailResponse.class)).changeEmail(ann.id, "ann2@mail.example");
        ok();
        assertEquals("ann2@mail.example", ann.email);
        // Changing the address clears its verified flag on the server.
        assertFalse(ann.verified);

        new PasswordSettingHelper(act, cb(PasswordSettingHelper.IPasswordResponse.class)).initStartTask(ann.id, "wrong", "new&pw=2");
        // A wrong current password is refused with a message and leaves the hash as it was.
        assertEquals("error: Your current password is incorrect.", answer());
        new PasswordSettingHelper(act, cb(PasswordSettingHelper.IPasswordResponse.class)).initStartTask(ann.id, "right&pw=1", "new&pw=2");
        ok();
        // The stored hash now matches the new password under the same cuid.
        assertEquals(State.hash(ann.cuid, "new&pw=2"), ann.pwHash);

        new NotifSettingHelper(act, cb(NotifSettingHelper.INotifResponse.class)).updateNotif(ann.id, true, false, false);
        ok();
        assertFalse(ann.canEmail);
        assertFalse(ann.canPush);
        // After this call both flags are off on the server, and the app's saved user info agrees.
        assertFalse(SharedPrefJson.getUserInfo(act).getCanEmail());
    }
}
