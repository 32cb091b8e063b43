/*
 * Shows one offer wall as a list, or an empty-state layout when the list has no items. The wall
 * type comes from the enum name passed in the launch intent. On each resume the activity either
 * fetches that wall through OfferRequest, when the wall's static fetch time is outdated, or
 * reloads the cached list from DbOffers. OfferResponseHandler takes the fetched list, keeps it in
 * the offers field, caches it under its type, stamps that type's fetch time and rebuilds the
 * adapter through showOfferList. The static accessors give the static nested handler classes
 * access to the activity's private state.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynerix.app.R;
import com.cynerix.app.http_request.OfferRequest;
import com.cynerix.app.localcache.database.DbOffers;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.ui.adapter.OfferAdapter;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.TimeUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ServiceUtil;
import com.belrolio.util.ThemeWidgetUtil;

import java.util.ArrayList;

public class OfferActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent extra. It picks the cache, timestamp and fetch branch
     * that onResume and OfferResponseHandler.onSuccess use.
     */
    private OfferWallType offerWallType;

    /**
     * Created in onCreate and used by every fetch in onResume, so onCreate must have run first.
     */
    private OfferRequest offerRequest;

    private RecyclerView offerRecycler;

    private RelativeLayout emptyLayout;

    private OfferAdapter offerAdapter;

    /**
     * Static, so it outlives any one activity instance and is shared by every OfferActivity in the
     * process. It is 0 until the first successful ADDITIONAL_OFFER fetch, and onSuccess sets it
     * from System.currentTimeMillis.
     */
    private static long additionalFetchTs = 0;

    /**
     * The same role as additionalFetchTs for the FYBER_OFFER wall. The two walls age apart, so
     * fetching one never refreshes the other.
     */
    private static long fyberFetchTs = 0;

    /**
     * The list last shown. OfferItemClickListener shows it again when the adapter reports that the
     * list became empty.
     */
    private ArrayList<OfferData> offers;

    private ProgressDialog progressDialog;

    // ---------------------------------------------------------------------------------------------
    // Static Accessors

    public static long setAdditionalFetchTs(long timestamp) {
        additionalFetchTs = timestamp;
        return timestamp;
    }

    /**
     * These static accessors exist so the static nested listener and handler classes below can
     * read and write this activity's private fields.
     */
    public static ProgressDialog getProgressDialog(OfferActivity activity) {
        return activity.progressDialog;
    }

    public static ArrayList setOffers(OfferActivity activity, ArrayList offerList) {
        activity.offers = offerList;
        return offerList;
    }

    public static long setFyberFetchTs(long timestamp) {
        fyberFetchTs = timestamp;
        return timestamp;
    }

    public static OfferWallType getOfferWallType(OfferActivity activity) {
        return activity.offerWallType;
    }

    public static void displayOffers(OfferActivity activity, ArrayList offerList) {
        activity.showOfferList(offerList);
    }

    public static ArrayList getOffers(OfferActivity activity) {
        return activity.offers;
    }

    // ---------------------------------------------------------------------------------------------
    // On Create / Resume

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerwall);

        ThemeWidgetUtil.initStatusBarColor(this);
        ThemeWidgetUtil.initAppBarWithTitle("Offers",
                R.id.tabanim_toolbar, this);

        // The extra must be the name of an OfferWallType constant. valueOf throws
        // IllegalArgumentException for any other name and NullPointerException when the extra is
        // missing, so launch through startActivityOffer, which writes name().
        String offerWallStrId = getIntent().getStringExtra("offerwall_type");
        offerWallType = OfferWallType.valueOf(offerWallStrId);
        offerRecycler = (RecyclerView) findViewById(R.id.offerwall_recycler);
        emptyLayout = (RelativeLayout) findViewById(R.id.offerwall_emptylayout);

        // The empty layout stays hidden until showOfferList chooses between the list and the empty
        // state.
        emptyLayout.setVisibility(View.GONE);

        // OfferResponseHandler shows and hides this dialog around each fetch through the static
        // getter.
        progressDialog = ViewUtil.initProgressDialog(this);
        progressDialog.setMessage(getString(R.string.process_loading));

        offerRequest = new OfferRequest();
    }

    @Override
    public void onResume() {
        super.onResume();

        String userId = MyUtil.getUserIdStr(this);

        // Within the age limit the cached list for this wall is shown with no request. Once it is
        // outdated a fetch runs, and only a success re-stamps the time, so after an error the next
        // resume fetches again.
        if (offerWallType == OfferWallType.ADDITIONAL_OFFER) {
            // TimeUtil gets the limit 30000 and this wall's last fetch time, which onSuccess set
            // from System.currentTimeMillis.
            boolean expired_AO = TimeUtil.timeStampIsOutdated(
                    30000L, additionalFetchTs);
            if (expired_AO) {
                // Results come back through a new OfferResponseHandler bound to this activity.
                offerRequest.fetchOffers(userId, offerWallType, createOfferResponse(), this);
            }
            else {
                // Replacing offers here means a later empty notification from the adapter shows
                // this cached list.
                offers = DbOffers.getOfferListAdditional(this);
                showOfferList(offers);
            }
        }
        else if (offerWallType == OfferWallType.FYBER_OFFER) {
            boolean expired_FO = TimeUtil.timeStampIsOutdated(
                    30000L, fyberFetchTs);
            if (expired_FO) {
                offerRequest.fetchOffers(userId, offerWallType, createOfferResponse(), this);
            }
            else {
                offers = DbOffers.getOfferListFyber(this);
                showOfferList(offers);
            }
        }

    }


    // ---------------------------------------------------------------------------------------------
    // Create Response Handlers

    private OfferRequest.IOfferResponse createOfferResponse() {
        return new OfferResponseHandler(this);
    }


    // ---------------------------------------------------------------------------------------------
    // Display

    private void showOfferList(ArrayList<OfferData> offerList) {
        // offerList must not be null, because size() is called on it. A size of 0 hides the
        // recycler and shows the empty layout; one or more items do the reverse.
        if (offerList.size() > 0) {
            offerRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else {
            offerRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // A new layout manager and adapter are built on every call, so each display replaces the
        // old adapter instead of updating it.
        offerRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The listener lets the adapter ask the activity to show its current offers again once the
        // list is empty.
        offerAdapter = new OfferAdapter(this, offerList, new OfferItemClickListener(this));
        offerRecycler.setAdapter(offerAdapter);
    }


    // ---------------------------------------------------------------------------------------------
    // Appbar Options Menu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up starts the home screen directly and finishes this one, so the offer wall leaves the
        // back stack.
        if (id == android.R.id.home) {
            HomeActivity.startActivity(this);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // ---------------------------------------------------------------------------------------------
    // Helpers & Utils

    public enum OfferWallType {
        ADDITIONAL_OFFER, FYBER_OFFER
    }


    // ---------------------------------------------------------------------------------------------
    // Launcher

    public static void startActivityOffer(OfferActivity.OfferWallType offerWallType,
                                          Activity prevActivity) {
        // The type is passed by its enum name, the form onCreate parses back with valueOf.
        Intent intent = new Intent(prevActivity, OfferActivity.class);
        intent.putExtra("offerwall_type", offerWallType.name());
        prevActivity.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // Listeners & Handlers

    /** The last offer was removed from the list: the empty layout shows. */
    private static class OfferItemClickListener implements OfferAdapter.IAdapterResponse {
        private final OfferActivity activity;

        OfferItemClickListener(OfferActivity activity) { this.activity = activity; }

        @Override
        public void notifyEmptyHasOccured() { displayOffers(activity, getOffers(activity)); }
    }

    /** The fetched wall is cached under its type with the time of the fetch, then shown. */
    private static class OfferResponseHandler implements OfferRequest.IOfferResponse {
        private final OfferActivity activity;

        OfferResponseHandler(OfferActivity activity) { this.activity = activity; }

        @Override
        public void onStartService() { ViewUtil.safeShowProgress(getProgressDialog(activity)); }

        @Override
        public void onError(ServiceUtil.ErrorObject errObj) { ServiceUtil.handleError(errObj, activity); }

        @Override
        public void onSuccess(ArrayList<OfferData> offerList) {
            // The list is stored before display, so the adapter's empty callback shows this fetch
            // rather than an older list.
            setOffers(activity, offerList);
            // Only a success caches the list and stamps the time for the wall this activity shows,
            // so each wall keeps its own cache and age.
            if (getOfferWallType(activity) == OfferWallType.ADDITIONAL_OFFER) {
                DbOffers.saveOfferListAdditional(offerList, activity);
                setAdditionalFetchTs(System.currentTimeMillis());
            } else {
                DbOffers.saveOfferListFyber(offerList, activity);
                setFyberFetchTs(System.currentTimeMillis());
            }
            displayOffers(activity, offerList);
        }

        @Override
        public void onFinally() { ViewUtil.safeHideProgress(getProgressDialog(activity)); }
    }
}
