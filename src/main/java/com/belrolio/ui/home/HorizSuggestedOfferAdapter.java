/*
 * Shows a list of suggested OfferData items in a RecyclerView without changing item size or
 * margins. Tapping an item opens the offer confirm popup. Confirming it starts a precheck request
 * tagged with ClickSource.SUGGESTED_OFFER. While that request runs a loader is shown. On success
 * the user is sent to the server's tracking link, or to the offer's own link when none is
 * returned. On error an error dialog is shown.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.http_request.PrecheckOfferClickRequest;
import com.belrolio.model.OfferData;
import com.belrolio.ui.entry_view_util.OfferEntryViewUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

import java.util.ArrayList;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;
import com.belrolio.core.LibDefines;

public class HorizSuggestedOfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static String TAG = "HorizSuggestedOfferAdapter";

    /**
     * getItemViewType always returns SUGGESTED_OFFER's ordinal, 0, the only id onCreateViewHolder
     * accepts.
     */
    public enum SuggestedViewType {
        SUGGESTED_OFFER,
        ViewTypeEnum;
        public int getTypeId() {return this.ordinal(); }
        public static SuggestedViewType[] getAll() { return SuggestedViewType.values(); }
    }

    public Context context;
    /**
     * Raw list of OfferData, null until setDataList; getItemCount reports 0 while it is null.
     */
    public ArrayList dataList;



    public HorizSuggestedOfferAdapter(Context context) {
        this.context = context;
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);


    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {
        if (dataList == null) return 0;
        return dataList.size();
    }



    @Override
    public int getItemViewType(int position) {
        return SuggestedViewType.SUGGESTED_OFFER.getTypeId();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Binding only happens for positions below getItemCount, so the list is non-null here.
        final Object obj = dataList.get(position);

        final OfferData offerData = (OfferData) obj;

        final OfferData offer = offerData;
        final Context context = this.context;


        int viewType = holder.getItemViewType();




        SuggestedViewHolder convertView = (SuggestedViewHolder) holder;
        if (isViewType(viewType, SuggestedViewType.SUGGESTED_OFFER)) {

            OfferEntryViewUtil.initOfferView(convertView.view, offer, context, false);
            // A new listener is set on every bind, so a recycled view always opens the offer it
            // currently shows.
            convertView.view.setOnClickListener(new SuggestedClickListener(this, offer, context));
        }

    }


    /**
     * Public wrapper so the static nested click classes can build the request callback.
     */
    public static PrecheckOfferClickRequest.IRequestResponse createRequestResponse(OfferData offer, Context context) {
        return createResponse(offer, context);
    }

    private static PrecheckOfferClickRequest.IRequestResponse createResponse(OfferData offer, Context context) {
        return new PrecheckOfferClickRequest.IRequestResponse() {
            @Override
            public void onSuccess(PrecheckOfferClickRequest.ResponseInfo responseInfo) {
                // The tracking link returned by the server wins; the offer's own tracking link is
                // used only when the response has none.
                String trackingLink = responseInfo.trackingLink;
                if (trackingLink != null) {
                    LibUtil.gotoLinkUrl(trackingLink, context);
                } else {
                    LibUtil.gotoLinkUrl(offer.trackingLink, context);
                }
            }
            @Override
            public void onError(ErrorParseUtil.ErrorObject error) {
                // Requires the adapter's context to be an Activity; any other Context fails this
                // cast with ClassCastException.
                ErrorDialogUtil.showErrorDialog2(error, (Activity) context);
            }
            @Override
            public void onStartService() {
                // Pairs with onFinally, which hides the loader again.
                LoaderDialogUtil.showLoader(context);
            }
            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final Context context = this.context;

        if (viewType == SuggestedViewType.SUGGESTED_OFFER.getTypeId()) {

            String layoutStr = "offer_item_suggested";
            int resId = ResourceUtil.getLayoutIdFromString(layoutStr, context);
            View convertView = LayoutInflater.from(context).inflate(resId, parent, false);


            return new SuggestedViewHolder(convertView);
        }
        // Any other type id is logged and thrown.
        throw createInvalidViewTypeException(viewType);

    }


    public final boolean isViewType(int viewType, SuggestedViewType suggestedType) {
        return viewType == suggestedType.getTypeId();
    }

    private RuntimeException createInvalidViewTypeException(int vType) {
        String errMsg = "error_unhandled_view_type " + vType;
        Log.e(TAG, errMsg);

        return new RuntimeException(errMsg);
    }

    /**
     * Only stores the reference; the caller must notify the adapter to refresh the list.
     */
    public void setDataList(ArrayList<OfferData> dataList) {
        this.dataList = dataList;
    }


    public static Context getContext(HorizSuggestedOfferAdapter adapter) {
        return adapter.context;
    }

    public class SuggestedViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public SuggestedViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

    public static class SuggestedClickListener implements View.OnClickListener {

        public final HorizSuggestedOfferAdapter adapter;
        public final OfferData offer;
        public final Context context;

        public SuggestedClickListener(HorizSuggestedOfferAdapter adapter, OfferData offerData, Context context) {
            this.adapter = adapter;
            this.offer = offerData;
            this.context = context;
        }
        @Override
        public void onClick(View view) {
            OfferConfirmDialogUtil.IOfferResponse offerClickResponse = new SuggestedClickResponse(this);
            OfferConfirmDialogUtil.showOfferSelectPopup(offer, context, false, offerClickResponse, null);
        }
    }

    public static class SuggestedClickResponse implements OfferConfirmDialogUtil.IOfferResponse {
        public final SuggestedClickListener listener;

        public SuggestedClickResponse(SuggestedClickListener listener) {
            this.listener = listener;
        }
        @Override
        public void onClick() {
            // The request callback gets the adapter's current context, while the request itself
            // gets the context captured at bind time. Both come from the adapter's context field.
            OfferData offer = listener.offer;
            PrecheckOfferClickRequest.IRequestResponse requestResponse = HorizSuggestedOfferAdapter.createRequestResponse(offer,
                    HorizSuggestedOfferAdapter.getContext(listener.adapter));
            PrecheckOfferClickRequest.startPrecheckOffer(offer, null, LibDefines.ClickSource.SUGGESTED_OFFER,
                    listener.context, requestResponse);
        }
    }
}
