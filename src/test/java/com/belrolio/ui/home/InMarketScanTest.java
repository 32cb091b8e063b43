/*
 * Tests the in-store rewards flow under Robolectric against a stub server. The bonus page's entry
 * checks push and location permissions and opens a dialog; its button leads to a list of nearby
 * stores, then to one store's products, then to a scanner that posts the scanned code.
 * ShadowLocationServices replaces LocationServices with a proxy client that answers from a static
 * fix, which setUp sets along with high-accuracy location mode. clickEntry replays the bonus row's
 * click, and next, rows and row follow each started activity and read its generic list. The last
 * test calls the server's endpoints directly.
 */
package com.belrolio.ui.home;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.GeneralTypeCoreData;
import com.belrolio.model.InMarketDialogData;
import com.belrolio.sdk.InMarketUtil;
import com.belrolio.ui.bonus.BonusPageAdapter;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.util.ResourceUtil;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2mss.view.M2MSSActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The bonus page's in-store entry, nearby stores, a store's products and the scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InMarketScanTest.ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class InMarketScanTest {
    /** The device's position (Play services' fused location never answers here): the fix the test gives. */
    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        /**
         * Static so that setUp can set it before any client exists; each proxy reads the current
         * value at the moment it is called.
         */
        static Location fix;

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            // A dynamic proxy implements the client interface with a single handler, so every
            // client method, whichever one the SDK calls, goes through the lambda below.
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        // The fix is delivered at once, on the calling thread, to the callback
                        // taken from the second argument, as in the request, callback, looper
                        // form.
                        if (method.getName().equals("requestLocationUpdates")) {
                            ((LocationCallback) args[1]).onLocationResult(LocationResult.create(List.of(fix)));
                        }
                        // Every call returns a completed Task: getLastLocation's Task holds the
                        // fix and every other method's holds null, so requests and removals finish
                        // at once.
                        return Tasks.forResult(method.getName().equals("getLastLocation") ? fix : null);
                    });
        }
    }

    private StubServer server;
    private User user;
    /**
     * The Robolectric application, used for granting permissions, writing settings and
     * initializing the SDK.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        user = TestBackend.anonUser(server);
        // High-accuracy mode makes location count as on, so the dialog's status then depends only
        // on the permissions each test grants.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // A gps fix at 40.0001, -73.0 with 10 m accuracy; the stores the server lists are the ones
        // near this point.
        Location fix = new Location("gps");
        fix.setLatitude(40.0001);
        fix.setLongitude(-73.0);
        fix.setAccuracy(10);
        ShadowLocationServices.fix = fix;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The bonus row's click on the in-store entry. */
    private static void clickEntry(Activity bonus) {
        // Fixed dialog texts hand the entry the strings its dialog needs, so the tests find the
        // status and button views by id.
        InMarketDialogData texts = new InMarketDialogData("Earn in stores", "Scan products", "Allow all the time", "Location is off",
                "Turn on location", "location");
        // The adapter is built with an empty list and nulls for its other arguments, because only
        // handleGeneralClick is used; the in-store entry id serves both as the click key and as
        // the data's type.
        new BonusPageAdapter(bonus, null, new ArrayList<>(), null).handleGeneralClick("entry_type_inmarket",
                new GeneralTypeCoreData("entry_type_inmarket", "In-store rewards", null, null, null, texts, null), bonus);
    }

    /**
     * Ids are resolved by name through ResourceUtil, so an id renamed in the layout makes the find
     * return null.
     */
    private static <T extends View> T view(AlertDialog d, String id) {
        return d.findViewById(ResourceUtil.getViewIdFromString(id, d.getContext()));
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call uses up one start;
        // building from that same intent hands its extras to the new activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The titles of the list rows the screen shows, once the SDK's answer has arrived. */
    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(ResourceUtil.getViewIdFromString("generic_recycler", screen));
        // Waits until the adapter has items and every item is attached as a child, since the
        // titles are read from children and not from the adapter.
        TestBackend.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(ResourceUtil.getViewIdFromString("inmarket_title", screen))).getText().toString());
        }
        return titles;
    }

    private static View row(Activity screen, int i) {
        // Indexes attached children; once rows has waited for every item to attach, child i is the
        // row at position i.
        return ((RecyclerView) screen.findViewById(ResourceUtil.getViewIdFromString("generic_recycler", screen))).getChildAt(i);
    }

    @Test
    public void findsNearbyStoresAndScansTheirProducts() {
        // All four permissions are granted so the entry passes its push check and the dialog
        // reports location as enabled.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        InMarketUtil.initialize(LibSharedPrefJson.getUserInfo(app), app); // as the app's start does
        // A plain Activity hosts the click, and next reads from it the starts that the entry
        // makes.
        Activity bonus = Robolectric.buildActivity(Activity.class).setup().get();
        clickEntry(bonus);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enabled", ((TextView) view(dialog, "dialog_location_rewards_status_value")).getText().toString());
        view(dialog, "dialog_location_rewards_btn").performClick();

        // Stores near the device's position, nearest first; the one in another city is left out.
        Activity stores = next(bonus, ContainerLibActivity.class).get();
        // rows waits for the SDK's answer, so the order compared here is the order in which the
        // list shows the stores.
        assertEquals(List.of("Corner Market", "Harbor Grocery"), rows(stores));
        row(stores, 0).performClick();
        // Picking a store starts another ContainerLibActivity; its controller is kept so that the
        // products screen can be paused and resumed later.
        ActivityController<ContainerLibActivity> productsScreen = next(stores, ContainerLibActivity.class);
        assertEquals(List.of("Sparkle Soap", "Crisp Crackers"), rows(productsScreen.get()));

        // A matching code: the server accepts it, the scanner closes and the list drops the product.
        row(productsScreen.get(), 0).performClick();
        // The scanner's controller is kept so that it can be taken through destroy at the end,
        // before the SDK's listeners are checked.
        ActivityController<M2MSSActivity> scannerScreen = next(productsScreen.get(), M2MSSActivity.class);
        M2MSSActivity scanner = scannerScreen.get();
        assertEquals("Sparkle Soap", scanner.productName.getText().toString());
        // The assertion needs deliverCode to take the code; whether the server accepts it is
        // checked below through the recorded scan.
        assertTrue(scanner.barcodeView.deliverCode("012345678905"));
        // The scanner finishes only after the server has answered, so its finishing marks the end
        // of the round trip.
        TestBackend.await(scanner::isFinishing);
        Map<String, Object> scan = server.state.scans.get(0);
        // A single list compares the accepted flag, the user's cuid, and the store and product ids
        // as the server recorded them.
        assertEquals(List.of(true, user.cuid, "7", "3"), List.of(scan.get("accepted"), scan.get("pub_uid"), scan.get("location_id"), scan.get("product_id")));
        // Pausing and resuming the products screen is what brings its list up to date with the
        // accepted scan.
        productsScreen.pause().resume();
        TestBackend.await(() -> InMarketProductFragment.lastFetchTime > 0);
        assertEquals(List.of("Crisp Crackers"), rows(productsScreen.get()));

        // A code of another product: refused, and the reason shown.
        row(productsScreen.get(), 0).performClick();
        // The only row left now is the second product, yet the first product's code is delivered
        // again, so the server refuses it as the wrong product.
        ActivityController<M2MSSActivity> scanner2Screen = next(productsScreen.get(), M2MSSActivity.class);
        M2MSSActivity scanner2 = scanner2Screen.get();
        assertTrue(scanner2.barcodeView.deliverCode("012345678905"));
        // Both the second recorded scan and the scanner's finishing are awaited, so the refusal
        // dialog has been shown by the time its message is read.
        TestBackend.await(() -> server.state.scans.size() == 2 && scanner2.isFinishing());
        assertEquals("Product: Crisp Crackers\nReason: Invalid upc , Wrong Product",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // assertEquals with false is used rather than assertFalse because the map value is an
        // Object.
        assertEquals(false, server.state.scans.get(1).get("accepted"));

        // Closed scanners, once gone, leave no listener registered with the SDK.
        scannerScreen.pause().stop().destroy();
        // Each scanner is taken through pause, stop and destroy before the SDK's listener list is
        // read.
        scanner2Screen.pause().stop().destroy();
        // Any listener whose class name starts with the scanner's name fails the test, and that
        // includes the scanner's inner and anonymous classes.
        for (Object l : State.singleton().getListenerManager().listeners) {
            assertFalse(l.getClass().getName().startsWith(M2MSSActivity.class.getName()));
        }
    }

    @Test
    public void entryNeedsPushThenAsksForLocation() {
        Activity bonus = Robolectric.buildActivity(Activity.class).setup().get();
        // With no permissions granted, the click ends in a toast and opens no dialog.
        clickEntry(bonus);
        assertEquals("Turn on location to find rewards nearby.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Only push is granted this time: the dialog now opens but reports location as disabled.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        clickEntry(bonus);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disabled", ((TextView) view(dialog, "dialog_location_rewards_status_value")).getText().toString());
        // Without location permission, the button requests permissions instead of opening the
        // store list.
        view(dialog, "dialog_location_rewards_btn").performClick();
        // No store list: the in-store SDK's location prompt instead.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(bonus).getNextStartedActivity().getAction());
        assertEquals(130, shadowOf(bonus).getLastRequestedPermission().requestCode);
    }

    @Test
    public void productsScreenRestoredWithoutItsStoreCloses() {
        InMarketProductFragment.settLocationData(null); // a new process: the store picked before is gone
        Activity stores = Robolectric.buildActivity(Activity.class).setup().get();
        // startFrag starts the container for the products page from stores; with no store data
        // set, the built activity finishes during setup.
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.INMARKET_PRODUCTS, stores);
        assertTrue(next(stores, ContainerLibActivity.class).get().isFinishing());
    }

    @Test
    public void serverRefusesRequestsItCannotPlace() throws Exception {
        // TestBackend.admin calls the server directly, outside the app: a location query without
        // lon, and a product query for store 99, each answer with an error code in the JSON.
        assertTrue(TestBackend.admin(server, "/m2mss/location?lat=40.0").contains("\"code\":-1001"));
        assertTrue(TestBackend.admin(server, "/m2mss/location/99/product?lat=40.0&lon=-73.0").contains("\"code\":-4001"));
    }
}
