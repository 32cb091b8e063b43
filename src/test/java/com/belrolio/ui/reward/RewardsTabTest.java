/*
 * Drives the Rewards tab through Robolectric against a stub backend that is started for each test.
 * Each test hosts a GiftCardCatalogFragment in a bare AppCompatActivity, clicks through catalog
 * rows, detail screens and dialogs, and checks both the drawn text and the stub server's state.
 * setUp creates an anonymous user with 600 points and clears the static card-list fetch time, so
 * nothing starts out cached; tearDown stops the server. The helpers find views by id name, read
 * the texts of laid-out rows, follow the ContainerLibActivity each click starts, and confirm alert
 * dialogs one at a time in the order the app shows them.
 */
package com.belrolio.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.http_request.AnonCreateRequest;
import com.belrolio.http_request.GiftCardRedeemRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.ResourceUtil;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Rewards tab (catalog, redemption, my rewards) against the backend replacement; a tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RewardsTabTest {
    /**
     * Started anew for each test; its state maps are read and changed directly to set stock and to
     * check redeemed cards.
     */
    private StubServer server;
    /**
     * The id the stub server gave the anonymous user, used in admin calls and to look up that
     * user's cards.
     */
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        AnonCreateRequest anon = new AnonCreateRequest();
        // The request needs the server's reply; the assertion fails setUp if the anonymous account
        // could not be created.
        assertTrue(anon.doCreateRequest(null, null, RuntimeEnvironment.getApplication()));
        // Saved before being read back, so the app's local user info (id, points) matches the
        // server from the first screen on.
        LibSharedPrefJson.saveUserJsonInfo(anon.responseInfo.userJsonInfo, RuntimeEnvironment.getApplication());
        userId = LibSharedPrefJson.getUserInfo(RuntimeEnvironment.getApplication()).userId;
        // Gives the user the 600 points every test starts from; tests that need another balance
        // adjust it with the same admin call.
        TestBackend.admin(server, "/admin/add_points?user_id=" + userId + "&points=600");
        MyRewardsMainFragment.sFetchTS_cardList = 0; // a fresh process: no wallet list cached
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, a failed one included, so each test's server is
        // stopped.
        server.stop();
    }

    /** The Rewards tab page, hosted as MainActivity hosts it (its tab callbacks, the fragment shown). */
    private AppCompatActivity rewardsTab(GiftCardCatalogFragment page) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The callback is a static shared by the whole process, and each call replaces it. Only
        // getCurrentFragment does anything: it returns this page, so the app treats it as the tab
        // on screen.
        LibResponseUtil.sResponseTabPage = new LibDefines.IResponseTabPage() {
            @Override public void updateHomeRewardLevelData(ProfileRewardLevelStatData d, Activity a) { }
            @Override public void setBottomNavBadgeIndicator(LibDefines.NavPageType t, boolean show) { }
            @Override public Fragment getCurrentFragment() { return page; }
            @Override public void refreshMainAppBarTitle(LibDefines.NavPageType t) { }
        };
        // commitNow attaches the page synchronously, so its views exist before the wait;
        // android.R.id.content places it over the activity's whole content area.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "rewards_tag").commitNow();
        // Returns only once the catalog reply has filled the adapter, so callers can read rows
        // straight away.
        TestBackend.await(() -> page.adapter.getItemCount() > 0);
        return host;
    }

    /**
     * Reads the named text view of each row the list has laid out, from top to bottom. Only rows
     * attached as children count, which is why the class asks for a 1200dp-tall screen. The wait
     * lets pending layout and adapter changes settle first, so a list just changed by a click is
     * read in its new state.
     */
    private static List<String> texts(RecyclerView list, String idName) {
        TestBackend.await(() -> !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            l.add(text(list.getChildAt(i), idName));
        }
        return l;
    }

    /**
     * Resolves the id from its name through ResourceUtil, searching under root with root's own
     * context.
     */
    private static View view(View root, String idName) {
        return ResourceUtil.getViewByString(idName, root, root.getContext());
    }

    /** My rewards, opened from the Rewards tab's wallet button, once its cards have arrived. */
    private static RecyclerView wallet(AppCompatActivity tab, GiftCardCatalogFragment page) {
        // The header's wallet button starts My rewards as a new ContainerLibActivity. The wait is
        // on the adapter's item count, so rows may not yet be laid out when this returns; callers
        // read them through texts, which waits for layout.
        view(page.headerView, "rewards_wallet_container").performClick();
        RecyclerView cards = next(tab).findViewById(R.id.card_recycler_view);
        TestBackend.await(() -> cards.getAdapter().getItemCount() > 0);
        return cards;
    }

    /**
     * Throws ClassCastException if the named view is not a TextView.
     */
    private static String text(View root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }

    /** The screen the activity started last. */
    private static ContainerLibActivity next(Activity from) {
        // Delegates to TestBackend.next with the activity type that the screens here are opened
        // in.
        return TestBackend.next(from, ContainerLibActivity.class);
    }

    /**
     * Clicks each row whose country label equals the text exactly. The loop does not stop at a
     * match, so a label shown twice would be clicked twice, and a missing label clicks nothing.
     */
    private static void clickRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), "rewards_choose_country_text").equals(text)) {
                list.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Assumes the app bar's background is a ColorDrawable; any other drawable throws
     * ClassCastException. Returns the ARGB int, so the alpha byte is part of each comparison.
     */
    private static int appBarColor(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.appbar_default).getBackground()).getColor();
    }

    /** Waits for a shown alert whose title or message holds the text and presses its OK button. */
    private static void ok(String text) {
        // String.valueOf and concatenation turn a missing title or message into the text "null",
        // so the check matches on either part without a null check. Only the latest dialog is
        // looked at, so waiting for an earlier dialog would keep checking the newer one.
        TestBackend.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && (String.valueOf(shadowOf(d).getTitle()) + shadowOf(d).getMessage()).contains(text);
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button posted, such as the next dialog or a finish,
        // before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void catalogForTheChosenCountry() throws Exception {
        GiftCardCatalogFragment page = new GiftCardCatalogFragment();
        rewardsTab(page);
        // The default country's catalog from the stub seed, in row order.
        assertEquals(List.of("Amazon.com", "PayPal"), texts(page.recyclerView, "gc_title"));
        ViewGroup popular = (ViewGroup) view(page.recyclerView.getChildAt(0), "rewards_popular_container");
        assertEquals("Popular", ((TextView) popular.getChildAt(0)).getText().toString()); // the seed's Amazon card is popular

        // The country dropdown opens a dialog that lists countries by name.
        view(page.headerView, "rewards_country_dropdown_container").performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickRow((ViewGroup) sheet.findViewById(R.id.rewards_choose_country_linear_layout), "Germany / Austria");
        // The reload after the choice is asynchronous, so this waits until the list holds only the
        // German catalog.
        TestBackend.await(() -> texts(page.recyclerView, "gc_title").equals(List.of("Amazon.de")));
        // The header's points figure is the user's 600 from setUp.
        assertEquals("600", text(page.headerView, "redeem_points_points_required"));

        // The server balance becomes 700 while the app keeps the figure from its last fetch.
        TestBackend.admin(server, "/admin/add_points?user_id=" + userId + "&points=100");
        page.handleOnResume(); // the tab shown again within five minutes: drawn from the last fetch
        assertEquals("600", text(page.headerView, "redeem_points_points_required"));
        // Moves the last refresh back by 5 * 60000 ms = 300000 ms, five minutes, so the next
        // resume counts as stale.
        GiftCardCatalogFragment.setLastRefreshTime(GiftCardCatalogFragment.lastRefreshTime - 5 * 60000);
        page.handleOnResume(); // five minutes on: fetched again, the chosen country kept
        // 700 is 600 plus the 100 added above, and it appears only after the refetch.
        TestBackend.await(() -> text(page.headerView, "redeem_points_points_required").equals("700"));
        assertEquals(List.of("Amazon.de"), texts(page.recyclerView, "gc_title"));
        assertEquals("Germany / Austria", text(page.headerView, "rewards_country"));
    }

    @Test
    public void redemptionTheBalanceAllowsLowersItAndShowsTheCardInMyRewards() {
        GiftCardCatalogFragment page = new GiftCardCatalogFragment();
        AppCompatActivity tab = rewardsTab(page);
        // Row 0 is Amazon.com in the default catalog; its redeem area opens the card's detail
        // screen.
        view(page.recyclerView.getChildAt(0), "redeem_view_container").performClick();
        ContainerLibActivity detail = next(tab);
        assertEquals(0xFFFF9900, appBarColor(detail)); // the card's opaque colour under the white title
        // Two dialogs follow in this order: the confirmation that names the card, then the
        // server's success message.
        view(detail.findViewById(android.R.id.content), "rewards_detail_redeem_button").performClick();
        ok("Amazon.com $5");
        ok("Redeemed!");
        // A successful redemption closes the detail screen.
        assertTrue(detail.isFinishing());
        assertEquals(150, LibSharedPrefJson.getUserInfo(tab).currentPoints); // 600 - 500 + the first-redemption badge

        // After the redemption the tab's activity starts My rewards, which next picks up as the
        // screen it started last.
        ContainerLibActivity wallet = next(tab);
        RecyclerView cards = wallet.findViewById(R.id.card_recycler_view);
        // Waits for exactly one laid-out row: the card just redeemed.
        TestBackend.await(() -> cards.getChildCount() == 1);
        assertEquals(List.of("Amazon.com $5"), texts(cards, "card_item_title"));
        assertEquals(View.VISIBLE, view(cards.getChildAt(0), "card_item_lock_img_container").getVisibility()); // locked for a day
    }

    @Test
    public void outOfStockCardOffersOnlyAGreyedRedeem() {
        // Set before the tab loads, so the catalog and the detail come back with no stock for this
        // card.
        server.state.stock.put("amazon_us_5", 0);
        GiftCardCatalogFragment page = new GiftCardCatalogFragment();
        AppCompatActivity tab = rewardsTab(page);
        view(page.recyclerView.getChildAt(0), "redeem_view_container").performClick();
        View root = next(tab).findViewById(android.R.id.content);
        // The inactive button's label becomes the out-of-stock string once the detail data has
        // arrived.
        TestBackend.await(() -> text(root, "rewards_detail_redeem_button_inactive").equals(root.getContext().getString(R.string.rewards_out_of_stock)));
        assertTrue(TestBackend.greyed(view(root, "rewards_detail_redeem_button_inactive")));
        // isShown is false if the view or any of its ancestors is not visible, so only the greyed
        // button is on screen.
        assertFalse(view(root, "rewards_detail_redeem_button").isShown());
    }

    @Test
    public void payPalAsksForTheEmailFirst() {
        GiftCardCatalogFragment page = new GiftCardCatalogFragment();
        AppCompatActivity tab = rewardsTab(page);
        // Row 1 is PayPal in the default catalog.
        view(page.recyclerView.getChildAt(1), "redeem_view_container").performClick();
        ContainerLibActivity detail = next(tab);
        View root = detail.findViewById(android.R.id.content);
        // Pressing redeem before an e-mail is entered only shows a toast; no dialog opens.
        view(root, "rewards_detail_redeem_button").performClick();
        assertEquals("Enter your PayPal e-mail first.", ShadowToast.getTextOfLatestToast());

        view(root, "redeem_detail_paypal_address_input_container").performClick();
        // Idling lets the bottom sheet show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.text_edit_id)).setText("ann@pay.example");
        sheet.findViewById(R.id.bottom_sheet_button).performClick();
        // The detail shows the saved address once the sheet's button has stored it.
        TestBackend.await(() -> text(root, "paypal_address_value").equals("ann@pay.example"));
        view(root, "rewards_detail_redeem_button").performClick();
        ok("PayPal $5");
        ok("Redeemed!");
        // For PayPal the server keeps the entered e-mail as the card's code.
        assertEquals("ann@pay.example", server.state.users.get(userId).cards.get(0).code);
    }

    @Test
    public void myRewardsDetailShowsTheUnlockedCodeAndPinToCopyAndArchivesByMenu() throws Exception {
        // Redeemed directly through the request before any screen opens, so My rewards has the
        // card on its first fetch.
        assertTrue(new GiftCardRedeemRequest().requestRedeem("amazon_us_5", RuntimeEnvironment.getApplication()));
        // 1441 minutes is one minute past a 1440-minute day.
        TestBackend.admin(server, "/admin/advance_time?minutes=1441"); // past the day's lock
        GiftCardCatalogFragment page = new GiftCardCatalogFragment();
        AppCompatActivity tab = rewardsTab(page);
        RecyclerView cards = wallet(tab, page);
        // The result is unused: the call waits for the list to be laid out, so that row 0 exists
        // to click.
        texts(cards, "card_item_title");
        cards.getChildAt(0).performClick();
        // The wallet row starts the detail from My rewards' own activity, so the next screen is
        // looked up from the list's context.
        ContainerLibActivity detail = next((Activity) cards.getContext());
        View root = detail.findViewById(android.R.id.content);
        assertEquals(0xFFFF9900, appBarColor(detail));
        // This is the same Card object the server holds, so the server's later changes show in it.
        User.Card card = server.state.users.get(userId).cards.get(0);
        assertEquals(card.code, text(root, "wallet_detail_number"));
        assertEquals(card.pin, text(root, "wallet_detail_pin"));
        // the card's name sits on the card's coloured top
        Rect top = new Rect(), name = new Rect();
        view(root, "wallet_detail_top_container").getGlobalVisibleRect(top);
        view(root, "wallet_detail_card_name").getGlobalVisibleRect(name);
        assertTrue(top.contains(name));
        // Tapping the number copies the code to the system clipboard.
        view(root, "wallet_detail_number_container").performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(card.code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Archive is in the options menu of the wallet detail.
        shadowOf(detail).clickMenuItem(R.id.action_card_detail_archive);
        ok("Archive this reward?");
        ok("Amazon.com $5 was archived.");
        assertTrue(detail.isFinishing());
        // Read from the server's own card object, which the archive request changed.
        assertTrue(card.archived);
        // The list behind the detail is still alive and has dropped the archived card.
        assertEquals(0, cards.getAdapter().getItemCount());
    }

    @Test
    public void redemptionTheBalanceDoesNotAllowIsRefusedWithTheServersMessage() throws Exception {
        GiftCardCatalogFragment page = new GiftCardCatalogFragment();
        AppCompatActivity tab = rewardsTab(page);
        TestBackend.admin(server, "/admin/add_points?user_id=" + userId + "&points=-200"); // spent elsewhere; the app still shows 600
        view(page.recyclerView.getChildAt(0), "redeem_view_container").performClick();
        ContainerLibActivity detail = next(tab);
        view(detail.findViewById(android.R.id.content), "rewards_detail_redeem_button").performClick();
        // The app lets the attempt through because it still shows 600. The server holds 400,
        // refuses the 500-point card, and its message names the 100-point gap.
        ok("Amazon.com $5");
        ok("You need 100 more points for this.");
        // A refusal leaves the detail screen open.
        assertFalse(detail.isFinishing());
        // The server stored no card.
        assertTrue(server.state.users.get(userId).cards.isEmpty());
    }

    @Test
    public void archivingMovesTheCardOutOfTheList() throws Exception {
        // Raises the balance to 600 + 3400 = 4000, so the three redemptions below succeed.
        TestBackend.admin(server, "/admin/add_points?user_id=" + userId + "&points=3400");
        for (String card : List.of("amazon_us_5", "amazon_us_10", "amazon_us_25")) {
            assertTrue(new GiftCardRedeemRequest().requestRedeem(card, RuntimeEnvironment.getApplication()));
        }
        GiftCardCatalogFragment page = new GiftCardCatalogFragment();
        AppCompatActivity tab = rewardsTab(page);
        RecyclerView cards = wallet(tab, page);
        // Row order comes from the screen; the loop below expects archiving the top row to remove
        // titles in this order.
        List<String> titles = texts(cards, "card_item_title");
        assertEquals(3, titles.size());

        // the top card each time: the second time, the one that moved up into its row
        for (int archived = 1; archived <= 3; archived++) {
            // A long press on a row opens a menu dialog built on the country-list layout; its
            // first row is the archive choice.
            cards.getChildAt(0).performLongClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            ((ViewGroup) menu.findViewById(R.id.rewards_choose_country_linear_layout)).getChildAt(0).performClick();
            ok("Archive this reward?");
            ok(titles.get(archived - 1) + " was archived.");
            // After each archive the remaining rows are the later titles; for example, after the
            // first archive, titles 2 and 3 remain.
            assertEquals(titles.subList(archived, 3), texts(cards, "card_item_title"));
        }
        // Every server card is marked archived, not deleted.
        assertTrue(server.state.users.get(userId).cards.stream().allMatch(card -> card.archived));

        // opened again, My rewards has no card to show and shows its whole empty page
        MyRewardsMainFragment.sFetchTS_cardList = 0;
        // The timestamp was reset just before, so the wallet fetches again instead of using the
        // cached list.
        view(page.headerView, "rewards_wallet_container").performClick();
        ContainerLibActivity walletScreen = next(tab);
        View empty = walletScreen.findViewById(R.id.emptylayout_id);
        // The empty page's suggestion text is hidden once the empty answer is drawn; waiting on it
        // makes the title below final.
        TestBackend.await(() -> view(empty, "empty_page_suggest_offer_text").getVisibility() == View.GONE);
        assertEquals(empty.getContext().getString(R.string.rewards_empty_myrewards_title), text(empty, "generic_empty_title"));
        assertEquals(empty.getWidth(), view(empty, "generic_empty_title").getWidth()); // the empty page spans the screen

        // left while its list is on the way: the answer is kept for later and shown nowhere
        MyRewardsMainFragment wallet = (MyRewardsMainFragment) walletScreen.getSupportFragmentManager().getFragments().get(0);
        MyRewardsMainFragment.sFetchTS_cardList = 0;
        // Starts a new fetch, with the timestamp zeroed so that it is not skipped, then removes
        // the fragment at once so the answer arrives for a screen that is gone.
        wallet.cardRequest.fetchUserCardList(walletScreen, wallet.createCardResponse());
        walletScreen.getSupportFragmentManager().beginTransaction().remove(wallet).commitNow();
        // The static timestamp is set when the answer arrives, even though no fragment is left to
        // draw it.
        TestBackend.await(() -> MyRewardsMainFragment.sFetchTS_cardList > 0);
        // The static list holds that answer; all three cards are archived, so it is empty.
        assertEquals(0, MyRewardsMainFragment.getCardList().size());
        assertNull(wallet.cardRequest.errorObject); // not drawn on a gone screen, which failed into the error path
    }
}
