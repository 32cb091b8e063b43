/*
 * Binds a list of offers to recycler rows and runs what happens when a row is tapped or an offer
 * is removed. Each row shows either its promoted or its standard sub-layout, and a tap goes
 * through startOfferClick: offers with base points first open a selection popup whose install
 * click starts the precheck, while the rest start the precheck at once. Both paths reuse the
 * adapter's single PrecheckOfferClickRequest and ProgressDialog, and OfferPrecheckResponse shows
 * that dialog for the duration of the request and opens the download page on success. Removing an
 * offer records it in the database, tracks it, drops it from the shared list and tells the host
 * when the list is empty.
 */
package com.cynerix.app.ui.adapter;

import android.app.ProgressDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynerix.app.R;
import com.cynerix.app.http_request.PrecheckOfferClickRequest;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.OfferWallUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.localcache.database.DBUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.util.ServiceUtil;

import java.util.ArrayList;
import java.util.Date;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {
	//Change this to whatever layout you need.
	private static int itemLayoutId = R.layout.item_entry_offer;

	/**
	 * Holds two alternative entry layouts in one row, and onBindViewHolder shows exactly one of
	 * them.
	 */
	public static final class OfferViewHolder extends RecyclerView.ViewHolder {
		final RelativeLayout standardEntry;
		final RelativeLayout promotedEntry;
		final RelativeLayout root;

		//your Views are set here.
		public OfferViewHolder(View itemView) {
			super(itemView);
			// The casts need the inflated item layout's root to be a RelativeLayout, with both
			// entry ids also RelativeLayouts inside it.
			this.root = (RelativeLayout) itemView;
			this.promotedEntry = (RelativeLayout) this.root.findViewById(R.id.promoted_offer_entry);
			this.standardEntry =  (RelativeLayout) this.root.findViewById(R.id.standard_offer_entry);
		}
	}
	/**
	 * Called from the remove callback once the last offer has left the list.
	 */
	public interface IAdapterResponse {
		public void notifyEmptyHasOccured();
	}
	/**
	 * The caller's list is kept as given, and removals change it in place. A null list counts as
	 * zero rows.
	 */
	private ArrayList<OfferData> offers;
	private IAdapterResponse responseListener;
	private Context context;
	/**
	 * One dialog is shared by every precheck this adapter starts. It is built once in the
	 * constructor.
	 */
	private ProgressDialog progressDialog;
	/**
	 * One request object is reused for every offer click, whether direct or from the popup.
	 */
	private PrecheckOfferClickRequest precheckRequest;

	private static PrecheckOfferClickRequest.IPrecheckOfferClickResponse buildPrecheckResponse(final OfferData offerData,
					final ProgressDialog progressDialog, final Context context) {
		return new OfferPrecheckResponse(context, progressDialog, offerData);
	}

	/**
	 * Public wrapper that returns the same OfferPrecheckResponse as the private builder, for
	 * callers outside this class.
	 */
	public static PrecheckOfferClickRequest.IPrecheckOfferClickResponse precheckResponseFor(final OfferData offerData,
					final ProgressDialog progressDialog, final Context context) {
		return buildPrecheckResponse(offerData, progressDialog, context);
	}

	/**
	 * OfferPrecheckResponse.onError casts this context to Activity, so it must be an Activity for
	 * error handling to work.
	 */
	public OfferAdapter(Context context, ArrayList<OfferData> offers, IAdapterResponse responseListener) {
		this.context = context;
		this.progressDialog = ViewUtil.initProgressDialog(this.context);
		this.progressDialog.setMessage(context.getString(R.string.process_loading));
		this.offers = offers;
		this.responseListener = responseListener;
		this.precheckRequest = new PrecheckOfferClickRequest();
	}


	@Override
	public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View itemView = LayoutInflater.from(parent.getContext())
						.inflate(itemLayoutId, parent, false);
		return new OfferViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		if (offers == null) {
			return 0;
		} else {
			return offers.size();
		}
	}

	@Override
	public void onBindViewHolder(final OfferViewHolder holder, int position) {
		// Both visibilities are set on every bind because holders are recycled. Without the reset,
		// a row reused from a promoted offer would keep the promoted sub-layout showing for a
		// standard one.
		OfferData offer = offers.get(position);
		holder.root.setVisibility(View.VISIBLE);
		RelativeLayout builtEntry;
		if (offer.getDisplayPromoted()) {
			holder.standardEntry.setVisibility(View.GONE);
			holder.promotedEntry.setVisibility(View.VISIBLE);
			builtEntry = holder.promotedEntry;
		} else {
			holder.standardEntry.setVisibility(View.VISIBLE);
			holder.promotedEntry.setVisibility(View.GONE);
			builtEntry = holder.standardEntry;
		}
		// A new remove callback and a new click listener are created on each bind, and each one
		// captures this row's offer. A recycled row therefore never acts on the offer it showed
		// before.
		OfferWallUtil.initOfferView(builtEntry, offer, new OfferViewCallback(this, this.context), this.context);
		MyUtil.enableButton(builtEntry, new OfferEntryClickListener(this, offer));
	}

	/**
	 * The nested listeners call this with their stored adapter. For example, basePointsInt 50
	 * opens the popup, while 0 or a negative value goes straight to the precheck.
	 */
	public static void startOfferClick(final OfferAdapter adapter, final OfferData selectedOffer) {
		/*
		Offers with base points first show a selection popup.
		Otherwise the offer click goes straight to the precheck request.
		*/
		if (selectedOffer.basePointsInt > 0) {
			OfferWallUtil.showOfferSelectPopupRegular(selectedOffer, new OfferSelectPopupCallback(adapter, selectedOffer),
							adapter.context);
		} else {
			// The user id string from MyUtil is what the precheck receives as its token.
			final String userToken = MyUtil.getUserIdStr(adapter.context);
			adapter.precheckRequest
							.startPrecheckOffer(userToken, selectedOffer, adapter.context,
											buildPrecheckResponse(selectedOffer, adapter.progressDialog,
															adapter.context));
		}
	}

	/**
	 * Static accessors give the static nested classes access to the adapter's private state.
	 */
	public static ArrayList getOffers(OfferAdapter offerAdapter) {
		return offerAdapter.offers;
	}

	public static IAdapterResponse getResponseListener(OfferAdapter offerAdapter) {
		return offerAdapter.responseListener;
	}

	public static Context getContext(OfferAdapter offerAdapter) {
		return offerAdapter.context;
	}

	public static ProgressDialog getProgressDialog(OfferAdapter offerAdapter) {
		return offerAdapter.progressDialog;
	}

	public static PrecheckOfferClickRequest getPrecheckRequest(OfferAdapter offerAdapter) {
		return offerAdapter.precheckRequest;
	}

	/**
	 * The offer is fixed when the row is bound, so a tap always refers to that bind's offer.
	 */
	private static class OfferEntryClickListener implements View.OnClickListener {
		private final OfferAdapter adapter;
		private final OfferData offer;

		OfferEntryClickListener(OfferAdapter adapter, OfferData offer) {
			this.adapter = adapter;
			this.offer = offer;
		}

		@Override
		public void onClick(View v) {
			startOfferClick(adapter, offer);
		}
	}

	/**
	 * A removed offer is recorded, so it stays hidden, and leaves the list; an emptied list is
	 * reported to the host.
	 */
	private static class OfferViewCallback implements OfferWallUtil.IRemoveResponse {
		private final OfferAdapter adapter;
		private final Context context;

		OfferViewCallback(OfferAdapter adapter, Context context) {
			this.adapter = adapter;
			this.context = context;
		}

		@Override
		public void onRemove(OfferData offerData, DialogInterface dialog) {
			// The dialog is closed first. One timestamp then feeds both the database record and
			// the tracking call, so the two agree.
			dialog.dismiss();
			Date now = new Date();
			DBUtil.addRemovedOffer(offerData, now, context);
			MixPanelUtil.trackRemoveOffer(offerData, MyUtil.returnDateStringUTC(now), context);
			MyUtil.showContextToast(context.getString(R.string.offer_success_offer_removed), context);
			// Removal matches by OfferData.equals. notifyDataSetChanged redraws every row, not
			// just the removed one.
			getOffers(adapter).remove(offerData);
			adapter.notifyDataSetChanged();
			// With one offer left, removing it empties the list and the host is notified. Removing
			// from a longer list only redraws.
			if (getOffers(adapter).isEmpty()) {
				getResponseListener(adapter).notifyEmptyHasOccured();
			}
		}
	}

	/**
	 * Install in the offer popup: the click is prechecked with the server.
	 */
	private static class OfferSelectPopupCallback implements OfferWallUtil.IOfferWallResponse {
		private final OfferAdapter adapter;
		private final OfferData offer;

		OfferSelectPopupCallback(OfferAdapter adapter, OfferData offer) {
			this.adapter = adapter;
			this.offer = offer;
		}

		@Override
		public void onClick() {
			// This follows the same precheck path as a direct click on an offer without base
			// points.
			Context context = getContext(adapter);
			getPrecheckRequest(adapter).startPrecheckOffer(MyUtil.getUserIdStr(context), offer, context,
					precheckResponseFor(offer, getProgressDialog(adapter), context));
		}
	}

	/**
	 * A click the server accepts is tracked and opens the offer's download page. The home rows'
	 * offer clicks (HomeHandler) answer the same way.
	 */
	public static class OfferPrecheckResponse implements PrecheckOfferClickRequest.IPrecheckOfferClickResponse {
		private final Context context;
		private final ProgressDialog progressDialog;
		private final OfferData offerData;

		public OfferPrecheckResponse(Context context, ProgressDialog progressDialog, OfferData offerData) {
			this.context = context;
			this.progressDialog = progressDialog;
			this.offerData = offerData;
		}

		@Override
		public void onStartService() {
			// onStartService shows the shared dialog and onFinally hides it, so the dialog is
			// visible only while a request is running.
			ViewUtil.safeShowProgress(progressDialog);
		}

		@Override
		public void onError(ServiceUtil.ErrorObject errorObj) {
			// This throws ClassCastException if the stored context is not an Activity.
			ServiceUtil.handleError(errorObj, (Activity) context);
		}

		@Override
		public void onSuccess() {
			MixPanelUtil.trackOfferClickApp(offerData, context);
			OfferWallUtil.directUserToOfferDownloadPage(offerData, context);
		}

		@Override
		public void onFinally() {
			ViewUtil.safeHideProgress(progressDialog);
		}
	}
}
