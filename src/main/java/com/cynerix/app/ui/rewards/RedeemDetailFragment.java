/*
 * Shows the denominations of one gift card brand and runs the redemption of the chosen one. The
 * card list comes from the fragment arguments. onCreateView sizes the denomination row to the list
 * and binds the first card; when any card lacks stock information, it refetches the catalog and
 * rebinds once the reply matches the shown cards. Tapping a denomination updates selectedIndex and
 * rebinds. The redeem button opens a confirm dialog (PayPal cards also ask for an e-mail), and
 * confirming checks the stored balance before sending the redeem request. A successful reply
 * stores the new balance and shows a success dialog, whose OK may open the bonus notice before the
 * activity finishes.
 */
package com.cynerix.app.ui.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.GiftCardCatalogRequest;
import com.cynerix.app.http_request.GiftCardRedeemRequest;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.model.GiftCardChoiceData;
import com.cynerix.app.model.User;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ImageUtil;
import com.cynerix.app.util.ErrorUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ServiceUtil;

import java.util.ArrayList;

public class RedeemDetailFragment extends Fragment {
	private static final String TAG = "RedeemDetailFragment";
	
	/**
	 * Result of canAfford: pointsShort is 0 when enoughPoints is true; otherwise it is the number
	 * of points the balance lacks.
	 */
	public static final class BalanceCheck {
		public final boolean enoughPoints;
		public final int pointsShort;
		BalanceCheck(boolean gcAffordable, int ptsShort) {
			this.enoughPoints = gcAffordable;
			this.pointsShort = ptsShort;
		}
	}
	
	/**
	 * Tag put on each denomination text view so DenomClickListener can read back the position that
	 * slot was bound to.
	 */
	public static final class DenomIndex {
		public final int index;
		DenomIndex(int index){
			this.index = index;
		}	
	}
	
	// Static accessors for the fragment's state
	public static int setSelectedIndex(RedeemDetailFragment frag, int selectedIndex) {
		// Only stores the index; callers must rebind the views themselves, as DenomClickListener
		// does right after.
		frag.selectedIndex = selectedIndex;
		return selectedIndex;
	}
	
	public static ArrayList getGiftCards(RedeemDetailFragment frag) {
		return frag.giftCards;
	}
	
	public static void showGiftCardViews(RedeemDetailFragment frag, Boolean isInStock, ArrayList gcList, LinearLayout denominationContainer, int selectedIndex) {
		frag.bindGiftCardViews(isInStock, gcList, denominationContainer, selectedIndex);
	}
	
	public static LinearLayout getDenomContainer(RedeemDetailFragment frag) {
		return frag.denomContainer;
	}
	
	public static ProgressDialog getProgressDialog(RedeemDetailFragment frag) {
		return frag.progressDialog;
	}
	
	public static int getSelectedIndex(RedeemDetailFragment frag) {
		return frag.selectedIndex;
	}
	
	public static EditText getPaypalEmailInput(RedeemDetailFragment frag) {
		return frag.paypalEmailInput;
	}
	
	public static GiftCardRedeemRequest getRedeemRequest(RedeemDetailFragment frag) {
		return frag.redeemRequest;
	}
	
	/**
	 * Compares position by position on gcStrId only. [A,B] against [A,B] is true; [A,B] against
	 * [B,A] or against [A] is false; two empty lists count as the same. Stock and other fields are
	 * not compared, so CatalogFetchCallback can accept a reply that differs only in data.
	 */
	public static boolean sameGiftCardIds(ArrayList<GiftCardChoiceData> gc1, ArrayList<GiftCardChoiceData> gc2) {
		boolean sameItems = false;
		if (gc1.size() == gc2.size()) {
			for (int i = 0; i < gc1.size(); ++i) {
				GiftCardChoiceData gcData1 = gc1.get(i);
				GiftCardChoiceData gcData2 = gc2.get(i);
				if (!gcData1.gcStrId.equals(gcData2.gcStrId)) {
					return sameItems;
				}
			}
			// only set to true if you complete the for loop
			sameItems = true;
		}
		return sameItems;
	}
	
	/**
	 * Subtracts the card's point value from the stored balance. A balance of 500 and an 800-point
	 * card give -300, returned as not affordable with pointsShort 300. A balance of 800 gives 0,
	 * which counts as affordable.
	 */
	public static BalanceCheck canAfford(User user, GiftCardChoiceData gcData) {
		if (user != null) {
			int balanceRemaining = user.getCurrentBalance() - gcData.pointVal;
			if (balanceRemaining >= 0) {
				return new BalanceCheck(true, 0); 
			} else {
				return new BalanceCheck(false, -balanceRemaining);
			}
		} else {
			// Without a stored user the card is never affordable, so redeem stops at the toast
			// instead of reaching the request.
			return new BalanceCheck(false, -123456);
		}
	}
	
	public static GiftCardRedeemRequest.IGiftCardRedeemResponse createRedeemResponseListener(
			RedeemDetailFragment frag) {
		return new RedeemResponseListener(frag);
	}
	
	/**
	 * Reads the card at the current selection, so the dialog names the denomination last bound by
	 * bindGiftCardViews. Any view other than the redeem button is ignored.
	 */
	public static void onRedeemClick(final RedeemDetailFragment frag, View v) {
		
		final GiftCardChoiceData gcData = frag.giftCards.get(frag.selectedIndex);
		String redeemPrdId = gcData.gcStrId;
		int vid = v.getId();
		if (vid == R.id.redeem_gift_card_btn) {
		  // Paypal options
			if(gcData.brandType.equals("PAYPAL")){
		    // Creating an AlertDialog
				String paypalAmountStr = gcData.cardTitle;
		    // Create an input for Paypal email address
				AlertDialog.Builder builderPayPal = new AlertDialog.Builder(frag.getActivity());
				View viewPayPal = frag.getActivity().getLayoutInflater().inflate(R.layout.dialog_paypal_input, null);
				TextView paypalAmount = (TextView) viewPayPal.findViewById(R.id.tv_paypal_amount);
				// Kept on the fragment because PaypalConfirmListener reads the address from this
				// field after the dialog closes; each new PayPal dialog replaces it.
				frag.paypalEmailInput = (EditText) viewPayPal.findViewById(R.id.et_paypal_email);
				paypalAmount.setText(paypalAmountStr);
				// Focus the email input
				frag.paypalEmailInput.requestFocus();
				
				AlertDialog paypalDialog = builderPayPal.create();
	      paypalDialog.setTitle(frag.getString(R.string.rewards_redeem_confirm_title));
	      paypalDialog.setView(viewPayPal);
	      paypalDialog.setButton(DialogInterface.BUTTON_NEGATIVE, frag.getString(R.string.button_cancel), new PaypalCancelListener(frag));
	      // The card id is captured now, when the dialog opens, and is passed on to the redeem
	      // request unchanged.
	      paypalDialog.setButton(DialogInterface.BUTTON_POSITIVE, frag.getString(R.string.button_ok), new PaypalConfirmListener(frag, redeemPrdId));
	      paypalDialog.show();
		  // Non-Paypal options
			} else {
				// Creating an AlertDialog
				AlertDialog.Builder builder = new AlertDialog.Builder(frag.getActivity());
				View view = frag.getActivity().getLayoutInflater().inflate(R.layout.dialog_redeem_confirm, null);
				TextView cardName = (TextView) view.findViewById(R.id.tv_redeem_amount);
				cardName.setText(gcData.cardTitle);
				AlertDialog d = builder.create();
	      d.setTitle(frag.getString(R.string.rewards_redeem_confirm_title));
	      d.setView(view);
	      d.setButton(DialogInterface.BUTTON_NEGATIVE, frag.getString(R.string.button_cancel), new RedeemCancelListener(frag));
	      // Ordinary cards send no e-mail: RedeemConfirmListener calls redeem with a null address.
	      d.setButton(DialogInterface.BUTTON_POSITIVE, frag.getString(R.string.button_ok), new RedeemConfirmListener(frag, redeemPrdId));
	      d.show();
			}
		}
	}
	
	/**
	 * Shown when the selected card is in stock; inactiveButton takes its place otherwise, and only
	 * one of the two is visible after each bind.
	 */
	private TextView redeemButton;
	private TextView inactiveButton;

	// layout-dependent fields
	private TextView denomAndNameText;
	private TextView validityText;
	private TextView descriptionText;
	private TextView termsText;
	private TextView reqPointsText;
	private TextView bonusText;
	private TextView messageText;

	private LinearLayout denomContainer;
	
	/**
	 * Owned by this fragment and refilled in place by CatalogFetchCallback, so every listener
	 * reading it through getGiftCards sees the refreshed data.
	 */
	private ArrayList<GiftCardChoiceData> giftCards;
	
	// Paypal-only
	private EditText paypalEmailInput;
	// data-dependent fields
	private int selectedIndex;
	
	/**
	 * Shown and hidden by RedeemResponseListener around the redeem request; the stock refetch in
	 * onCreateView does not use it.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Used only for the stock refetch started in onCreateView.
	 */
	private GiftCardCatalogRequest catalogRequest;
	
	// Redeem api request
	private GiftCardRedeemRequest redeemRequest;
	
	/**
	 * Public no-argument constructor; the card list arrives through the arguments bundle read in
	 * onCreateView.
	 */
	public RedeemDetailFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.giftcard_redeem_detail_fragment, parent, false);
		Resources resources = getResources();
		redeemRequest = new GiftCardRedeemRequest();
		catalogRequest = new GiftCardCatalogRequest();
		
		// Created once per view and reached by RedeemResponseListener through getProgressDialog.
		progressDialog = ViewUtil.initProgressDialog(this.getActivity());
		denomAndNameText = (TextView)root.findViewById(R.id.redeem_detail_denom_and_name);
		validityText = (TextView)root.findViewById(R.id.redeem_detail_validity);
		descriptionText = (TextView)root.findViewById(R.id.description_msg);
		termsText = (TextView)root.findViewById(R.id.terms_msg);
		reqPointsText = (TextView)root.findViewById(R.id.redeem_detail_req_points);
		bonusText = (TextView)root.findViewById(R.id.gc_redeem_bonus); 
		messageText = (TextView)root.findViewById(R.id.redeem_detail_message);
		ImageView brandImage = (ImageView)root.findViewById(R.id.redeem_detail_img);
		redeemButton = (Button)root.findViewById(R.id.redeem_gift_card_btn);
		inactiveButton = (Button)root.findViewById(R.id.redeem_gift_card_btn_inactive);
		
		Bundle args = this.getArguments();
		// The list must hold at least one card, since index 0 is read right away.
		giftCards = (ArrayList<GiftCardChoiceData>)args.getSerializable("gift_cardlist");
		this.selectedIndex = 0;
		GiftCardChoiceData gcData = this.giftCards.get(this.selectedIndex);
		
		RelativeLayout topContainer = (RelativeLayout)root.findViewById(R.id.redeem_detail_top_container);
		ImageUtil.displayImageCustom(gcData.iconUrl, brandImage, R.drawable.logo_giftcard_default, this.getActivity());
		topContainer.setBackgroundColor(gcData.bgColorHex);
		
		denomContainer = (LinearLayout)root.findViewById(R.id.gc_denom_container);
		
		//--------------------
		// Add denomination views if the list is longer than the container, hide the extra ones otherwise
		//---------------------
		{
			ArrayList<GiftCardChoiceData> giftCardChoices = this.giftCards;
			LinearLayout containerToUpdate = this.denomContainer;
	    int containerSize = containerToUpdate.getChildCount();
	    int listSize = giftCardChoices.size();
	    // Container children are reused as denomination slots. With 2 cards and 4 children,
	    // children 3 and 2 are hidden. With 6 cards and 4 children, 2 entries are inflated and
	    // appended, each with a small left margin. Afterwards there are always at least as many
	    // children as cards.
	    if (listSize < containerSize) {
				for (int i = containerSize - 1; i >= listSize; --i) {
					containerToUpdate.getChildAt(i).setVisibility(View.INVISIBLE);
				}
	    } else {
	      for (int i = containerSize; i < listSize; ++i) {
	        // create a new view
	        RelativeLayout newDenomChoiceView = (RelativeLayout)inflater.inflate(R.layout.include_denomination_entry, containerToUpdate, false);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        params.setMargins((int)resources.getDimension(R.dimen.spacing_xsmall), 0, 0, 0);
	        containerToUpdate.addView(newDenomChoiceView, params);
	      }
	    }
		}
		
		// Update denomination picker
		{
			ArrayList<GiftCardChoiceData> giftCardChoices = this.giftCards;
			LinearLayout denominationContainer = this.denomContainer;
	    int cardCount = giftCardChoices.size();
	    int viewContainerCount = denominationContainer.getChildCount();
	    // After the block above, min equals the card count, so every card gets a slot and hidden
	    // extra slots are left untouched.
	    int min = Math.min(cardCount, viewContainerCount);
	    for (int i = 0; i < min; ++i) {
	      final GiftCardChoiceData denomChoice = giftCardChoices.get(i);
	      RelativeLayout containerItem = (RelativeLayout)denominationContainer.getChildAt(i);
	      // Each slot's first child is its text view; its selected state marks the current
	      // denomination.
	      TextView txtItem = (TextView)containerItem.getChildAt(0);
	      if (i == selectedIndex) {
	        txtItem.setSelected(true);
	      } else {
	        txtItem.setSelected(false); 
	      }
	      // The tag lets one listener class tell the slots apart without capturing the loop index.
	      txtItem.setTag(new DenomIndex(i));
	      txtItem.setText(denomChoice.currencyDenom);
	      txtItem.setOnClickListener(new DenomClickListener(this));
	    }
		}
		
		// Fetch a new gift card data list if the gift card list is not complete
		Activity activity = this.getActivity();
		// At least one card has no stock value, so the catalog is fetched again with the user id
		// and the current list.
		if (hasOutOfStock(this.giftCards)) {
			
			// Fetch a new gift card list
	    String userId = Integer.toString(SharedPrefJson.getUserInfo(activity).getUserId());
			catalogRequest.fetchGiftCards(userId, this.giftCards, new CatalogFetchCallback(this), activity);
			
			// Show the views based on the current list
			Boolean inStock = gcData.getInStock() == null ? Boolean.TRUE : null;
			// Until the fetch answers, unknown stock is taken as available, so the redeem button
			// shows for cards with unknown stock.
			bindGiftCardViews(inStock, this.giftCards, this.denomContainer, selectedIndex);
			
		} else {
			
			// If gift card data is complete, show views based on the current gift card list
			bindGiftCardViews(null, this.giftCards, this.denomContainer, selectedIndex);
			
		}
		
		return root;
	}
	
	// true if any card has no stock information yet
	private static boolean hasOutOfStock(ArrayList<GiftCardChoiceData> gcList) {
		// Stops at the first card with null stock; an empty list gives false, so no refetch
		// starts.
		for (int i = 0; i < gcList.size(); i++) {
			if (gcList.get(i).getInStock() == null) {
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * Fills the detail texts from the card at selectedIndex and toggles the redeem and inactive
	 * buttons. A non-null isInStock overrides the card's own stock. With null, the card's
	 * getInStock is unboxed, so callers pass null only when that value is known, as onCreateView,
	 * DenomClickListener and CatalogFetchCallback do.
	 */
	private void bindGiftCardViews(Boolean isInStock, ArrayList<GiftCardChoiceData> gcList, LinearLayout denominationContainer, int selectedIndex) {
		GiftCardChoiceData gcData = gcList.get(selectedIndex);
		
		// The bonus text is derived from the card's point value by ViewUtil, not read from a
		// separate field.
		String bonusTxt = ViewUtil.determineRedeemTxt(gcData.pointVal);
		
		this.bonusText.setText(bonusTxt); 
		// Terms and description are HTML and rendered through Html.fromHtml; the validity message
		// is set as plain text.
		this.termsText.setText(Html.fromHtml(gcData.terms));
		this.descriptionText.setText(Html.fromHtml(gcData.desc));
		this.validityText.setText(gcData.validityMsg);
		reqPointsText.setText(Integer.toString(gcData.pointVal));
		
		String title = gcData.cardTitle;
		denomAndNameText.setText(title);
		
		boolean isOutStock;
		if (isInStock == null) {
			isOutStock = !gcData.getInStock();
		} else {
			isOutStock = !isInStock;
		}
		if (isOutStock) {
			this.messageText.setText(this.getString(R.string.rewards_out_of_stock));
			this.messageText.setVisibility(View.VISIBLE);
			this.inactiveButton.setVisibility(View.VISIBLE);
			this.inactiveButton.setClickable(false);
			this.redeemButton.setVisibility(View.INVISIBLE);
		} else {
			this.redeemButton.setVisibility(View.VISIBLE);
			// A new click listener is attached on each in-stock bind and replaces the previous one
			// on the same button.
			this.redeemButton.setOnClickListener(new RedeemClickListener(this));
			this.inactiveButton.setVisibility(View.INVISIBLE);
			this.messageText.setVisibility(View.INVISIBLE);
		}
		
		// Runs over every child, hidden ones included, so the highlight of an earlier selection is
		// always cleared.
		for (int i = 0; i < denominationContainer.getChildCount(); ++i) {

			RelativeLayout containerItem = (RelativeLayout)denominationContainer.getChildAt(i);
			TextView txtItem = (TextView)containerItem.getChildAt(0);
			if (i == selectedIndex) {
				txtItem.setSelected(true);
			} else {
				txtItem.setSelected(false); 
			}
			
		}
	}
	
	/**
	 * Called by RedeemResponseListener with the bonus points string, bonus title and bonus
	 * message, in that order. They arrive here as redeemRate, newPoints and redstion and are
	 * passed on to RedeemSuccessListener in the same order.
	 */
	public void onRedeemResultSuccess(String redeemRate, String newPoints, String redstion) {
		GiftCardChoiceData gcData = this.giftCards.get(this.selectedIndex);
		String title;
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this.getActivity());
		AlertDialog ad = adb.create();
		title = this.getString(R.string.rewards_redeem_success_title);
		String message = this.getString(R.string.rewards_redeem_success_msg, gcData.cardTitle);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setButton(this.getString(R.string.button_ok), new RedeemSuccessListener(this, redeemRate, newPoints, redstion));
		// Not cancelable, so the only way out is OK, which always runs RedeemSuccessListener and
		// finishes the activity.
		ad.setCancelable(false);
		ad.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The refetched catalog brings the stock of the cards shown; it replaces them when it holds
	 * the same cards.
	 */
	private static class CatalogFetchCallback implements GiftCardCatalogRequest.IGiftCardResponseMain {
		private final RedeemDetailFragment frag;

		CatalogFetchCallback(RedeemDetailFragment frag) {
			this.frag = frag;
		}

		@Override
		public void onStartService() {
		}

		@Override
		public void onSuccess(GiftCardCatalogRequest.ResponseInfo responseInfo) {
			ArrayList<GiftCardChoiceData> shown = getGiftCards(frag);
			// The reply is taken only when it lists the same cards in the same order and all of
			// them now carry stock. Otherwise the views keep showing unknown stock as available.
			if (sameGiftCardIds(shown, responseInfo.gcChoiceList) && !hasOutOfStock(responseInfo.gcChoiceList)) {
				// The shown list is refilled instead of swapped, because the fragment's giftCards
				// field is this same object.
				shown.clear();
				shown.addAll(responseInfo.gcChoiceList);
				// Null lets bindGiftCardViews use the fresh per-card stock, which the check above
				// guarantees is set.
				showGiftCardViews(frag, null, shown, getDenomContainer(frag), getSelectedIndex(frag));
			}
		}

		@Override
		public void onError(ServiceUtil.ErrorObject errorObject) {
			ServiceUtil.handleError(errorObject, frag.getActivity());
		}

		@Override
		public void onFinally() {
		}
	}

	/**
	 * Selects the tapped denomination; one whose stock is still unknown shows as available.
	 */
	private static class DenomClickListener implements View.OnClickListener {
		private final RedeemDetailFragment frag;

		DenomClickListener(RedeemDetailFragment frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			// The tapped position is stored first, so the redeem steps that read selectedIndex act
			// on this card.
			int index = setSelectedIndex(frag, ((DenomIndex) v.getTag()).index);
			GiftCardChoiceData gcData = (GiftCardChoiceData) getGiftCards(frag).get(index);
			Boolean inStock = gcData.getInStock() == null ? Boolean.TRUE : null;
			showGiftCardViews(frag, inStock, getGiftCards(frag), getDenomContainer(frag), index);
		}
	}

	/**
	 * Both cancel listeners only dismiss the dialog; they take the fragment but keep no reference
	 * to it.
	 */
	private static class PaypalCancelListener implements DialogInterface.OnClickListener {
		PaypalCancelListener(RedeemDetailFragment frag) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	private static class RedeemCancelListener implements DialogInterface.OnClickListener {
		RedeemCancelListener(RedeemDetailFragment frag) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Redeems the card when the balance covers it; otherwise says how many points are missing.
	 */
	private static class RedeemConfirmListener implements DialogInterface.OnClickListener {
		private final RedeemDetailFragment frag;
		private final String gcStrId;

		RedeemConfirmListener(RedeemDetailFragment frag, String gcStrId) {
			this.frag = frag;
			this.gcStrId = gcStrId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissed before the balance check, so a shortfall toast leaves no dialog open.
			dialog.dismiss();
			redeem(frag, gcStrId, null);
		}

		/**
		 * Shared by both confirm paths: email is null for ordinary cards and holds the validated
		 * address for PayPal.
		 */
		static void redeem(RedeemDetailFragment frag, String gcStrId, String email) {
			Activity activity = frag.getActivity();
			User user = SharedPrefJson.getUserInfo(activity);
			// The point value for the balance check comes from the card at the current selection.
			GiftCardChoiceData gcData = (GiftCardChoiceData) getGiftCards(frag).get(getSelectedIndex(frag));
			BalanceCheck check = canAfford(user, gcData);
			if (!check.enoughPoints) {
				// The toast carries the shortfall from canAfford, for example 300 for a balance of
				// 500 against an 800-point card.
				MyUtil.showActivityToast(activity, activity.getString(R.string.rewards_insufficient_msg, Integer.toString(check.pointsShort)));
				return;
			}
			// Reached only with a non-null user, since canAfford reports a missing user as
			// unaffordable.
			getRedeemRequest(frag).redeemGiftCard(user.getUserId(), gcStrId, email, createRedeemResponseListener(frag), activity);
		}
	}

	/**
	 * The PayPal e-mail must be a well-formed address before the redemption goes out.
	 */
	private static class PaypalConfirmListener implements DialogInterface.OnClickListener {
		private final RedeemDetailFragment frag;
		private final String gcStrId;

		PaypalConfirmListener(RedeemDetailFragment frag, String gcStrId) {
			this.frag = frag;
			this.gcStrId = gcStrId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog closes before validation, so an invalid address ends this attempt with a
			// toast and the user must tap redeem again.
			dialog.dismiss();
			Activity activity = frag.getActivity();
			// Input goes through MyUtil.reviseInputText before validation, and that revised text
			// is what gets sent.
			String email = MyUtil.reviseInputText(getPaypalEmailInput(frag));
			ErrorUtil.EmailRetObject retObj = ErrorUtil.isValidEmail(email, activity);
			if (!retObj.bValid) {
				MyUtil.showActivityToast(activity, activity.getString(R.string.rewards_enter_paypal_instructions));
				return;
			}
			RedeemConfirmListener.redeem(frag, gcStrId, email);
		}
	}

	/**
	 * Attached to the redeem button by bindGiftCardViews; onRedeemClick checks the view id itself.
	 */
	private static class RedeemClickListener implements View.OnClickListener {
		private final RedeemDetailFragment frag;

		RedeemClickListener(RedeemDetailFragment frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			onRedeemClick(frag, v);
		}
	}

	/**
	 * The new balance is stored, then the success dialog carries the redeem bonus, if any.
	 */
	private static class RedeemResponseListener implements GiftCardRedeemRequest.IGiftCardRedeemResponse {
		private final RedeemDetailFragment frag;

		RedeemResponseListener(RedeemDetailFragment frag) {
			this.frag = frag;
		}

		@Override
		public void onStartService() {
			// Progress stays up from the start of the request until onFinally hides it.
			ViewUtil.safeShowProgress(getProgressDialog(frag));
		}

		@Override
		public void onSuccess(GiftCardRedeemRequest.ResponseInfo responseInfo) {
			Activity activity = frag.getActivity();
			User user = SharedPrefJson.getUserInfo(activity);
			// A negative balance in the reply is not stored, so the cached user keeps its old
			// balance; the success dialog still appears.
			if (user != null && responseInfo.curBalance >= 0) {
				user.setCurrentBalance(responseInfo.curBalance);
				SharedPrefJson.saveUserInfo(user, activity);
			}
			// Arguments go in the order plus points, title, message.
			frag.onRedeemResultSuccess(responseInfo.plusPointsStr, responseInfo.redeemBonusTitle, responseInfo.redeemBonusMsg);
		}

		@Override
		public void onError(ServiceUtil.ErrorObject errorObject) {
			ServiceUtil.handleError(errorObject, frag.getActivity());
		}

		@Override
		public void onFinally() {
			ViewUtil.safeHideProgress(getProgressDialog(frag));
		}
	}

	/**
	 * OK after a redemption: a redeem bonus shows its notice; the detail page closes.
	 */
	private static class RedeemSuccessListener implements DialogInterface.OnClickListener {
		private final RedeemDetailFragment frag;
		private final String plusPointsStr;
		private final String bonusTitle;
		private final String bonusMsg;

		RedeemSuccessListener(RedeemDetailFragment frag, String plusPointsStr, String bonusTitle, String bonusMsg) {
			this.frag = frag;
			this.plusPointsStr = plusPointsStr;
			this.bonusTitle = bonusTitle;
			this.bonusMsg = bonusMsg;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Activity activity = frag.getActivity();
			// A null points string means no bonus, so no notice starts; title and message are not
			// checked.
			if (plusPointsStr != null) {
				RewardsContainerActivity.startRedeemBonusNotice(plusPointsStr, bonusTitle, bonusMsg, activity);
			}
			// The detail activity finishes whether or not the notice was started.
			activity.finish();
		}
	}
}
