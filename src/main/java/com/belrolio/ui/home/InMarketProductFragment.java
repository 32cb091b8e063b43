/*
 * Shows the products offered at one in-market location in a swipe-to-refresh list, with an
 * empty-state screen when there are none. The location is held in a static field that
 * settLocationData sets before the fragment appears. On each onResume, loadProducts either
 * re-renders the list the adapter already holds, if it is under a minute old, or asks
 * InMarketProductRequest for a new one. The response listener puts the result into the adapter,
 * renders it and records the fetch time. Tapping a product opens the scanner with one shared
 * static listener, and a successful scan zeroes lastFetchTime so the next load fetches again.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.nortafen.m2mss.M2MScanSenseListener;
import com.belrolio.R;
import com.belrolio.http_request.InMarketProductRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.InMarketLocationData;
import com.belrolio.model.InMarketProductData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.InMarketUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LayoutAnimUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.ParseJsonUtil2;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.SwipeLoaderUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.utils_dialog.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class InMarketProductFragment extends Fragment {
    /**
     * Filled from string resources in onCreateView; renderProducts fills in the empty-state texts,
     * image and animation only when both this and emptyMsg are non-null.
     */
    public static String emptyTitle;
    public static String emptyMsg;
    public InMarketAdapter adapter;
    public InMarketProductRequest productRequest;
    public View emptyLayout;
    /**
     * Static, so every instance of the fragment and the adapter's tap handler read the same
     * location; loadProducts closes the host activity when it is null.
     */
    public static InMarketLocationData locationData;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    /**
     * Millisecond time of the last successful fetch, kept static so it outlives the fragment;
     * settLocationData and the scan listener zero it to force the next loadProducts to fetch.
     */
    public static long lastFetchTime;

    /**
     * The app bar action finishes the whole activity, not just this fragment.
     */
    private static void setupAppBar(String title, final AppCompatActivity activity) {
        AppBarLayout appBarLayout = activity.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.initAppBarDefault(appBarLayout, title, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                activity.finish();
            }
        }, activity);
    }

    /**
     * A null list, such as after a failed first request, is shown as the empty layout.
     */
    private void renderProducts() {
        FragmentActivity activity = getActivity();
        // The list is shown only when it is non-null and non-empty; a null list (no successful
        // fetch yet) and an empty list both lead to the empty layout.
        if(adapter.getFullDataList() != null && adapter.getFullDataList().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.startLayoutAnimation(); // animate recycler view layout changes
            // setDataList only swaps the reference, so this call is what makes the adapter rebind
            // rows from the new list.
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            if(emptyTitle != null && emptyMsg != null) {
                TextView emptyTitleView = (TextView)ResourceUtil.getViewByString("generic_empty_title", emptyLayout, activity);
                emptyTitleView.setText(emptyTitle);
                TextView emptyMsgView = (TextView)ResourceUtil.getViewByString("generic_empty_msg", emptyLayout, activity);
                emptyMsgView.setText(emptyMsg);
                int imageRId = ResourceUtil.getDrawableIdFromString("empty_offers", activity);
                ImageView imageView = (ImageView)ResourceUtil.getViewByString("generic_empty_img", emptyLayout, activity);
                imageView.setImageResource(imageRId);
                LottieAnimationView animationView = (LottieAnimationView)ResourceUtil.getViewByString("generic_empty_animation", emptyLayout, activity);
                animationView.setVisibility(View.VISIBLE);
                int animId = ResourceUtil.getRawIdFromString("animation_empty_offers", activity);
                animationView.setAnimation(animId);
                animationView.playAnimation();
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            }
        }
    }

    /**
     * Called from onResume and from swipe refresh. Example: a fetch at 100000 ms followed by a
     * resume at 130000 ms is 30000 ms old, so the adapter's list is re-rendered; a resume at
     * 170000 ms is 70000 ms old, so a new request is sent.
     */
    private void loadProducts(Activity activity) {
        if(locationData != null) {
            // reuse the cached product list for one minute
            if(adapter.getFullDataList() != null && !TimeUtil.timeStampIsOutdated(60000, lastFetchTime)) {
                SwipeLoaderUtil.safeHideLoader(swipeRefreshLayout); // safe in case triggered from swipe refresh
                renderProducts();
            } else {
                UserLibInfo uinfo = LibSharedPrefJson.getUserInfo(activity);
                // The result comes back through the callbacks from createResponseListener; the
                // user info read from local storage and the location's id string are sent with the
                // request.
                productRequest.fetchProducts(uinfo, locationData.locationIdStr, createResponseListener(), activity);
            }
        } else {
            // With no location there is nothing to request, so the host activity is closed
            // instead.
            activity.finish();
        }
    }

    /**
     * Every callback that ends a request hides the swipe spinner first, whether it succeeds or
     * fails; onStartService shows it.
     */
    public final InMarketProductRequest.IRequestResponse createResponseListener() {
        return new InMarketProductRequest.IRequestResponse() {

            @Override
            public void onStartService() {
                SwipeLoaderUtil.safeShowLoader(swipeRefreshLayout);
            }

            @Override
            public void onSuccess(InMarketProductRequest.ResponseInfo responseInfo) {
                SwipeLoaderUtil.safeHideLoader(swipeRefreshLayout);
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                // Replaces the adapter's list outright; a null productList would be rendered as
                // the empty layout.
                adapter.setDataList(responseInfo.productList);
                renderProducts();
                // Stamped only on success, so a failure leaves the previous time and the previous
                // list in place.
                lastFetchTime = TimeUtil.getCurrentTimeMs();
            }

            @Override
            public void onFail(String errorMessage) {
                SwipeLoaderUtil.safeHideLoader(swipeRefreshLayout);
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
                // Re-rendering after a failure makes a first failed load, with no list yet, show
                // the empty layout instead of a blank screen.
                renderProducts();
            }

        };
    }

    /**
     * Compares by reference: passing the same object keeps the cached list, while passing any
     * other object resets lastFetchTime, even one holding the same location.
     */
    public static void settLocationData(InMarketLocationData locationData) {
        if(InMarketProductFragment.locationData != locationData) {
            // force reload of the product list when a different location is set
            lastFetchTime = 0;
        }
        InMarketProductFragment.locationData = locationData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        int layoutId = ResourceUtil.getLayoutIdFromString("generic_fragment", activity);
        View root = inflater.inflate(layoutId, container, false);
        // The title is read straight from the location's fields. Without a location the app bar
        // is left as is, and loadProducts closes the activity.
        InMarketLocationData data = getLocationData();

        if(data != null) {
            // A place name "A" and an address "B" give the title "A - B".
            setupAppBar(data.placeName + " - " + data.address, activity);
        }

        // Stored in static fields because renderProducts reads them there rather than taking them
        // as arguments.
        emptyTitle = activity.getString(R.string.inmarket_empty_title);
        emptyMsg = activity.getString(R.string.inmarket_empty_msg);

        recyclerView = (RecyclerView)ResourceUtil.getViewByString("generic_recycler", root, activity);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);

        // pass recycler animation setting
        LayoutAnimationController layoutAnimation = LayoutAnimUtil.createRecyclerAnimationController(activity);
        // Only attached here; renderProducts starts the animation each time it shows a non-empty
        // list.
        recyclerView.setLayoutAnimation(layoutAnimation);
        recyclerView.setLayoutManager(layoutManager);

        // The new adapter starts with a null list, so it shows no rows until setDataList is called
        // on success.
        adapter = new InMarketAdapter(activity);
        recyclerView.setAdapter(adapter);

        emptyLayout = ResourceUtil.getViewByString("generic_emptylayout", root, activity);
        // Hidden until renderProducts decides between the list and the empty state.
        emptyLayout.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout)ResourceUtil.getViewByString("generic_swipe_refresh", root, activity);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes through loadProducts, so a refresh within a minute of the last fetch only
                // re-renders the cached list and hides the spinner without sending a request.
                refreshProducts(InMarketProductFragment.this, activity);
            }
        });
        // Must exist before onResume, whose loadProducts call uses it; onCreateView runs first in
        // the fragment lifecycle.
        productRequest = new InMarketProductRequest();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProducts(getActivity());
    }

    public static InMarketLocationData getCurrentLocationData() {
        return locationData;
    }

    /**
     * Rows are backed by a raw list of InMarketProductData; tapping a row opens the scanner for
     * that product at the current location.
     */
    public static class InMarketAdapter extends RecyclerView.Adapter {
        public static int layoutResId = R.layout.bonus_item_inmarket_product;
        public ArrayList dataList;
        public Activity activity;
        /**
         * Built once on first use and shared by every adapter instance.
         */
        public static M2MScanSenseListener scanSenseListener;
        /**
         * Held weakly so the static listener does not keep a finished activity alive; the failure
         * dialog is simply skipped if the context has been collected.
         */
        private static WeakReference<Context> scanContext;

        public InMarketAdapter(Activity activity) {
            this.activity = activity;
        }

        public static Activity getAdapterActivity(InMarketAdapter adapter) {
            return adapter.activity;
        }

        public static M2MScanSenseListener scanSenseListenerFor(Context context) {
            return getScanSenseListener(context);
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View root = layoutInflater.inflate(layoutResId, parent, false);
            return new ProductViewHolder(root);
        }

        /**
         * The listener is built lazily on first use. The context of the latest call is the one
         * used for failure dialogs.
         */
        public static M2MScanSenseListener getScanSenseListener(final Context context) {
            // Updated on every call, even when the listener already exists, so a failure dialog
            // appears over the context of the most recent caller.
            scanContext = new WeakReference<>(context);
            M2MScanSenseListener listener = scanSenseListener;
            if (listener == null) {
                listener = new M2MScanSenseListener() {

                    @Override
                    public void onFailedScan(String barcode, JSONObject scanInfo, JSONObject failData) {
                        // The scanner is dismissed before the dialog is shown.
                        InMarketUtil.dismissScanner();
                        InMarketProductData scanProduct = InMarketProductData.parseSingleData(scanInfo);
                        // Example: product name "Milk" and error_message "Expired" give "Product:
                        // Milk\nReason: Expired". With no parsed product, the message starts with
                        // the newline.
                        String msg = "";

                        if(scanProduct != null) {
                            msg += "Product: " + scanProduct.productName;
                        }
                        if(failData != null) {
                            JSONObject errorJsonObj = ParseJsonUtil2.extractJSONObject("error", failData);
                            // An error object without error_message gives an empty reason, but the
                            // "Reason:" label is still added.
                            String errMessage = ParseJsonUtil2.extractString("error_message", "", errorJsonObj);
                            msg += "\nReason: " + errMessage;
                        }
                        Context dialogContext = scanContext.get();
                        if (dialogContext != null) {
                            DialogUtil.showGenericAlertDialog1("Scan Failed",  msg, dialogContext, new DialogUtil.IDialogResponse() {
                                @Override
                                public void onClickRsponse(AlertDialog dialog, DialogUtil.ResponseType responseType) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccessfulScan(String barcode, JSONObject scanInfo) {
                        lastFetchTime = 0; // on scan success, force reload of product offers
                    }

                    @Override
                    public void onScanSenseDismissed() {
                    }

                    @Override
                    public void didShowScanner() {

                    }
                };
                scanSenseListener = listener;
            }
            return listener;
        }

        /**
         * Loads the image through ImageUtil with img_default as the fallback, sets the name and
         * description, and makes the whole row clickable.
         */
        public void bindProductView(final ProductViewHolder holder, int position) {
            ViewGroup view = holder.rootLayout;
            // Set on every bind, so a recycled row that was hidden before becomes visible again.
            view.setVisibility(View.VISIBLE);
            final InMarketProductData product = (InMarketProductData)dataList.get(position);
            String imageUrl = product.imageUrl;
            int emptyIconId = R.drawable.img_default;
            ImageUtil.displayImage1(imageUrl, holder.iconView, emptyIconId, activity);
            holder.titleView.setText(product.productName);
            holder.subtitleView.setText(product.productDesc);
            LibUtil.enableButton(holder.rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserLibInfo uinfo = LibSharedPrefJson.getUserInfo(activity);
                    // The location is read from the static field when the row is tapped, not when
                    // it is bound.
                    InMarketUtil.showScanner(getCurrentLocationData().jsonLocation, product.jsonProduct, getScanSenseListener(activity), activity);

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, which is the state before the first successful
            // fetch.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindProductView((ProductViewHolder)holder, position);
        }

        /**
         * Does not notify the adapter itself; renderProducts calls notifyDataSetChanged after
         * this.
         */
        public void setDataList(ArrayList dataList) {
            this.dataList = dataList;
        }

        public static class ProductViewHolder extends RecyclerView.ViewHolder {
            public final ImageView iconView;
            public final TextView titleView;
            public final RelativeLayout rootLayout;
            public final TextView subtitleView;

            /**
             * The inflated item root must be a RelativeLayout, because it is cast to one here.
             */
            public ProductViewHolder(View root) {
                super(root);
                Context context = root.getContext();
                rootLayout = (RelativeLayout)root;
                iconView = (ImageView) ResourceUtil.getViewByString("inmarket_icon", rootLayout, context);
                titleView = (TextView)ResourceUtil.getViewByString("inmarket_title", rootLayout, context);
                subtitleView = (TextView)ResourceUtil.getViewByString("inmarket_subtitle", rootLayout, context);
            }
        }

        public ArrayList getFullDataList() {
            return dataList;
        }
    }

    /**
     * Static entry point used by the swipe listener; it follows the same cache rules as onResume.
     */
    public static void refreshProducts(InMarketProductFragment fragment, Activity activity) {
        fragment.loadProducts(activity);
    }

    public static InMarketLocationData getLocationData() {
        return locationData;
    }

    // getters and setters

    public static void renderProductsFor(InMarketProductFragment fragment) {
        fragment.renderProducts();
    }

    public static InMarketAdapter getAdapter(InMarketProductFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Returns the value it stored, like the other static setters in these files.
     */
    public static long setLastFetchTime(long lastFetchTime) {
        InMarketProductFragment.lastFetchTime = lastFetchTime;
        return lastFetchTime;
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(InMarketProductFragment fragment) {
        return fragment.swipeRefreshLayout;
    }
}
