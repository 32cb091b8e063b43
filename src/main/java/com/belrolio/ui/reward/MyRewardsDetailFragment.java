/*
 * Shows one received gift card: the card arrives through the static sReceivedCard, set before this
 * fragment is created, and the wallet list hears of changes through the static IDetailResponse
 * registered with setResponse. onCreateView builds the fixed parts of the screen and attaches a
 * tick listener to the card. onResume binds the variable rows and, for an unlocked card with no
 * code yet, fetches the full card from the server. Countdown ticks rebind the rows until a locked
 * card runs out, which resets the list and closes the screen. The options menu archives an
 * unlocked card after confirmation and then closes the screen.
 */
package com.belrolio.ui.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.GiftCardArchiveRequest;
import com.belrolio.http_request.GiftCardReceivedDetailRequest;
import com.belrolio.model.GiftCardReceivedData;
import com.belrolio.util.ClipBoardUtil;
import com.belrolio.util.DrawableUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class MyRewardsDetailFragment extends Fragment {

	public GiftCardReceivedDetailRequest detailRequest;
	/**
	 * Held statically, so it is shared by all instances and outlives them. Fetch success, archive
	 * success and countdown expiry call it with no null check, so setResponse must run before any
	 * of them.
	 */
	public static IDetailResponse detailResponse;
	public Menu optionsMenu;
	
	public View rootView ; // to use for timer counter
	private GiftCardReceivedData.IResponseUpdate timerResponseUpdate; // the tick listener this screen set
	
	public static IDetailResponse getDetailResponse() {
		return detailResponse;
	}
	public interface IDetailResponse {
		void replaceCard(GiftCardReceivedData receivedCard);
		void resetTS();
		void onUpdateGcReceivedList(GiftCardReceivedData sReceivedCard);
	}
	
	
	/**
	 * Card shown by every instance. The caller sets it before opening the screen, detail fetch
	 * success replaces it with the server's copy, and archive success sets it to null.
	 */
	public static GiftCardReceivedData sReceivedCard;
	
	/**
	 * Builds the callbacks for the detail fetch: a loader is shown when the request starts and
	 * hidden in onFinally, and errors are shown in a dialog.
	 */
	public final GiftCardReceivedDetailRequest.IRequestResponse createDetailResponse() {
		return new GiftCardReceivedDetailRequest.IRequestResponse() {
			@Override
			public void onError(ErrorParseUtil.ErrorObject errObj) {
				ErrorDialogUtil.showErrorDialog2(errObj, getActivity());
			}
			
			@Override
			public void onFinally() {
				LoaderDialogUtil.hideLoader();
			}
			
			@Override
			public void onStartService() {
				LoaderDialogUtil.showLoader(getActivity());
			}
			
			@Override
			public void onSuccess(GiftCardReceivedDetailRequest.ResponseInfo responseInfo) {
				if(sReceivedCard != null) {
					sReceivedCard.stopCardTimerLoop();  //cleans the timers inside card from previous fetch
				}
				
				// replace old card with updated server one
				sReceivedCard = responseInfo.receivedCard;
				// update wallet's list
				getDetailResponse().replaceCard(sReceivedCard);
				
				// restart the countdown for a locked card that still has time left
				if(sReceivedCard.isLocked && sReceivedCard.refTimeRemainingMillis > 0) {
					// Passing true makes setupCardTimer create a timer loop on the fresh card,
					// because the previous card's loop was stopped above; the tick listener is
					// then attached to the new card.
					setupCardTimer(true);					
				}
				
				// Runs after the card swap so the rows and the archive icon reflect the fetched
				// card.
				populateCardViews(getActivity());
			}
			
		};
	}
	
	
	/**
	 * Static forwarders that reach the instance methods through an explicit fragment.
	 */
	public static GiftCardArchiveRequest.IRequestResponse getArchiveResponse(final MyRewardsDetailFragment parent) {
		return parent.createArchiveResponse();
	}
	public static void populateCardViewsFor(MyRewardsDetailFragment parent, Activity activity) {
		parent.populateCardViews(activity);
	}
	public static void setupCardTimerFor(MyRewardsDetailFragment parent, boolean cardJustFetched) {
		parent.setupCardTimer(cardJustFetched);
	}
	public static void refreshCountdownFor(MyRewardsDetailFragment parent, GiftCardReceivedData card, int loops, Context context) {
		parent.refreshCountdown(card, loops, context);
	}
	public final GiftCardArchiveRequest.IRequestResponse createArchiveResponse() {
		return new GiftCardArchiveRequest.IRequestResponse() {
			@Override
			public void onError(ErrorParseUtil.ErrorObject errObj) {
				ErrorDialogUtil.showErrorDialog2(errObj, getActivity());
			}
			
			@Override
			public void onFinally() {
				LoaderDialogUtil.hideLoader();
			}
			
			@Override
			public void onStartService() {
				LoaderDialogUtil.showLoader(getActivity());
			}
			
			@Override
			public void onSuccess(final GiftCardArchiveRequest.ResponseInfo responseinfo) {
				final FragmentActivity activity = getActivity();
				// The list is told which card was archived, and the views are rebound, before
				// sReceivedCard is cleared. populateCardViews reads the static card, so it would
				// fail on null if the order were reversed.
				getDetailResponse().onUpdateGcReceivedList(sReceivedCard);
				populateCardViewsFor(MyRewardsDetailFragment.this, activity);
				sReceivedCard = null;

				// Any button on this alert finishes the activity, so the screen closes once the
				// card is archived.
				DialogUtil.showGenericAlertDialog1(null, responseinfo.archiveSuccessMsg, activity, 
					new DialogUtil.IDialogResponse() {
					@Override
					public void onClickRsponse(AlertDialog dialog, DialogUtil.ResponseType responseType) {
						getActivity().finish();
					} });
			}
		};
	}

	/*
	 * 
	 * 
	 * LIFE-CYCLE CALLBACKS
	 *
	 * 
	 */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	Activity activity = getActivity();
    	// Kept so updateArchiveIcon can change the archive icon later; until this runs,
    	// optionsMenu is null and the icon update is skipped.
    	optionsMenu = menu;
    	inflater.inflate(ResourceUtil.getMenuIdFromString("myrewards_detail", activity), menu);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no card there is nothing to show, so the activity is finished and no view is
		// returned.
		if(sReceivedCard != null) {
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			View rootView = inflater.inflate(ResourceUtil.getLayoutIdFromString("wallet_fragment_detail", activity),  container, false);
			
			setupAppBar(LocStringUtil.getLocString(R.string.general_wallet, activity), activity);

	        getArguments();
	        AppCompatActivity appActivity = (AppCompatActivity) getActivity();
	        ThemeWidgetUtil.setStatusBarColor(sReceivedCard.bgColorHex, appActivity);
	        ThemeWidgetUtil.setAppBarBgColor(sReceivedCard.bgColorHex,  appActivity);
	        
	        // Passing false only attaches the tick listener; the timer loop already on the card is
	        // kept, because only a fresh fetch creates a new one.
	        setupCardTimer(false);

	        // Stored so timer ticks and later populateCardViews calls can find the rows to rebind.
	        this.rootView = rootView;
			detailRequest = new GiftCardReceivedDetailRequest();
			
			setHasOptionsMenu(true);
			
			TextView tv = (TextView) ResourceUtil.getViewByString("wallet_detail_validity", rootView, activity);
			tv.setText(sReceivedCard.validityMsg);
	
			tv = (TextView) ResourceUtil.getViewByString("wallet_detail_tv_term_body", rootView, activity);
			// The terms text is HTML and is rendered as styled text.
			tv.setText(Html.fromHtml(sReceivedCard.terms));
			
			tv = (TextView) ResourceUtil.getViewByString("wallet_detail_card_name", rootView, activity);
			tv.setText(sReceivedCard.cardTitle);
	
			ImageView iv = (ImageView) ResourceUtil.getViewByString("wallet_detail_card_img", rootView, activity);
			ImageUtil.displayImage1(sReceivedCard.iconUrl, iv, 0, getActivity());
	
			RelativeLayout layout = (RelativeLayout) ResourceUtil.getViewByString("wallet_detail_top_container", rootView, activity);
			
			// The generic background is set first and then tinted with the card's colour, the same
			// colour used for the status bar and app bar.
			layout.setBackgroundResource(ResourceUtil.getDrawableIdFromString("my_rewards_genericcolor_bg", activity));
			Drawable draw = layout.getBackground();
			DrawableUtil.setDrawableColor(sReceivedCard.bgColorHex, draw);
	        
			return rootView;
		} else {
			getActivity().finish();
			return null;
		}
	}
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Only this screen's listener is dropped; the wallet list may already have set its own.
	    if(sReceivedCard != null && sReceivedCard.mTimerResponseUpdate == timerResponseUpdate) {
	    	sReceivedCard.mTimerResponseUpdate = null;
	    }
	}

	/*
	 * 
	 * 
	 * STATIC METHODS
	 * 
	 * 
	 */
	private static void setupAppBar(String titleStr, final AppCompatActivity activity) {
		
		AppBarLayout appbar = (AppBarLayout)activity.findViewById(R.id.appbar_default);
		ThemeWidgetUtil.initAppBarDefault(appbar, titleStr, new ThemeWidgetUtil.IAppBarResponse() {
			@Override
			public void onAppBarResponse() {
				activity.finish();
			}
		}, activity);
				
		ThemeWidgetUtil.setTitleTextColor(R.color.white, appbar, activity);
		ThemeWidgetUtil.setLeftImageDrawable(R.drawable.navicon_backarrow_light, appbar, activity);
	}
   
	/**
	 * Picks a colour by lock state: pending while the card is locked, payment-sent otherwise.
	 */
	public static int getPaypalTextColor(GiftCardReceivedData card, Context context) {
		int colorId = -1;
		if(card.isLocked) {
			colorId = ResourceUtil.getColorIdFromString("rewards_wallet_paypal_text_pending", context);
		} else {
			colorId = ResourceUtil.getColorIdFromString("rewards_wallet_paypal_text_payment_sent", context);
		}
		
		return ResourceUtil.getColor1(colorId, context);
	}

	/**
	 * Binds the rows that change with card state: the number or countdown, the code click action,
	 * pin, expiry, access number and event number.
	 */
	public static void bindCardDetails(View rootView, final GiftCardReceivedData card, boolean showCountdownNumer, final Context context) {
		TextView tv = (TextView) ResourceUtil.getViewByString("wallet_detail_number", rootView, context);
		tv.setVisibility(View.VISIBLE);
		
		// A non-negative elapsed time means a countdown is shown. For example,
		// refTimeRemainingMillis 60000 and elapsed 15000 pass 45000 to TimeUtil, which formats it
		// with detailNumberMsg.
		if(card.getCardTimeMillisEllapsed() >= 0) {
			final long futureElapsed = ((card.refTimeRemainingMillis - card.getCardTimeMillisEllapsed()));
			final String timerStr = TimeUtil.determinieDurationStr(futureElapsed, card.detailNumberMsg);
			tv.setText(timerStr);
		} else {
			tv.setText(card.detailNumberMsg);
			// Only with no countdown does a PAYPAL card get its text coloured by lock state.
			if(card.brandType.equals("PAYPAL")) {
				tv.setTextColor(getPaypalTextColor(card, context));
			}
		}

        RelativeLayout layout = (RelativeLayout) ResourceUtil.getViewByString("wallet_detail_number_container", rootView, context);
        layout.setVisibility(View.VISIBLE);
        final String clickType = card.clickType;
        
        // A null clickType leaves the row inert. "click_type_copy_paste" copies the code and shows
        // a toast, "click_type_goto_url" opens the code as a link, and any other value makes the
        // row clickable but does nothing.
        if(clickType == null) {
        	layout.setClickable(false);
        }else {
	        layout.setClickable(true);
	        layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					String code = card.cardCodeValue;
					if(clickType.equals("click_type_copy_paste")) {
						ToastUtil.showToast(context.getString(R.string.general_copy_confirmation), context);
						ClipBoardUtil.copyToClipboard(code, context);
					} else if(clickType.equals("click_type_goto_url")) {
						LibUtil.gotoLinkUrl(card.cardCodeValue,	context);
					}
				} });
        }
        
		final String pin = card.pinValue;
		
		View child = ResourceUtil.getViewByString("wallet_detail_pin_container", rootView, context);
		tv = (TextView) ResourceUtil.getViewByString("wallet_detail_pin", child, context);
		
		// The pin, access and event rows all share bindCopyRow, so each one is hidden when its
		// value is null and can be copied only when the card is unlocked.
		bindCopyRow(pin, card.isLocked, child, tv, context);

		tv = (TextView) ResourceUtil.getViewByString("wallet_detail_exp_date", rootView, context);
		TextView middleDot = (TextView) ResourceUtil.getViewByString("middle_dot", rootView, context);
		// The expiry text and the middle dot before it are shown or hidden together, so the dot
		// never appears without a date.
		if(card.expireMsg != null) {
			tv.setVisibility(View.VISIBLE);
			middleDot.setVisibility(View.VISIBLE);
			tv.setText(card.expireMsg);
		} else {
			tv.setVisibility(View.GONE);
			middleDot.setVisibility(View.GONE);
		}
		
		final String targetGcAccessValueStr = card.targetGcAccessValueStr;
		child = ResourceUtil.getViewByString("wallet_detail_access_number_container", rootView, context);
		tv = (TextView) ResourceUtil.getViewByString("wallet_detail_access_number", child, context);
		
		bindCopyRow(targetGcAccessValueStr, card.isLocked, child, tv, context);
		final String targetGcEventValueStr = card.targetGcEventValueStr;
		child = ResourceUtil.getViewByString("wallet_detail_event_number_container", rootView, context);
		tv = (TextView) ResourceUtil.getViewByString("wallet_detail_event_number", child, context);
		
		bindCopyRow(targetGcEventValueStr, card.isLocked, child, tv, context);
	}
	/**
	 * A null value hides the whole row. Otherwise the row shows the value, and a tap copies it
	 * only when the card is unlocked.
	 */
	public static void bindCopyRow(final String cardValue, boolean isLocked, View child, TextView tv, final Context context) {
		if(cardValue != null) {
			child.setVisibility(View.VISIBLE);
			if(isLocked) {
				child.setClickable(false);
			}
			else {
				child.setClickable(true);
				child.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						ToastUtil.showToast(context.getString(R.string.general_copy_confirmation), context);
						ClipBoardUtil.copyToClipboard(cardValue, context);
				} });
			}
			tv.setText(cardValue);
		} else {
			child.setVisibility(View.GONE);
		}
	}
	public static void setResponse(IDetailResponse response) {
		detailResponse = response;
	}
	
	/**
	 * Does nothing until the menu exists. A locked card gets the inactive icon, which matches
	 * onOptionsItemSelected, where archiving is offered only for unlocked cards.
	 */
	public static void updateArchiveIcon(GiftCardReceivedData card, Menu optionsMenu, Activity activity) {
		if(optionsMenu != null) {
			MenuItem archiveItem = optionsMenu.findItem(ResourceUtil.getViewIdFromString("action_card_detail_archive", activity));
			if(card.isLocked) {
				archiveItem.setIcon(ResourceUtil.getDrawable2("navicon_archive_inactive", activity));
			}else {
				archiveItem.setIcon(ResourceUtil.getDrawable2("navicon_archive", activity));
			}
		}
	}
	
	
	/*
	 * 
	 * 
	 * INSTANCE METHODS
	 * 
	 * 
	 */
	private void populateCardViews(Activity activity) {
		// Relies on rootView from onCreateView and on sReceivedCard being non-null.
		bindCardDetails(rootView, sReceivedCard, sReceivedCard.isLocked, activity);
		updateArchiveIcon(sReceivedCard, optionsMenu, activity);
	}
	private void loadCardOnResume(final Activity activity) {
		if(sReceivedCard == null) {
			return;
		}
		// The views are bound with the card's current data first, so the screen is filled while
		// the fetch runs; the fetch callback rebinds them afterwards.
		if(needsCardFetch(sReceivedCard)) {
			populateCardViews(activity);
			detailRequest.fetchMyCardSingle(sReceivedCard, activity, createDetailResponse());
		} else {
			populateCardViews(activity);
		}
	}
	/**
	 * A fetch is needed only when the card is unlocked and has no code. For example, an unlocked
	 * card whose cardCodeValue is null returns true, while a locked card returns false whatever
	 * its code.
	 */
	public static boolean needsCardFetch(GiftCardReceivedData card) {
		if(card.isLocked) {
			return false;
		} else if(card.cardCodeValue != null) {
			return false;
		} else {
			return true;
		}
	}

    @Override
    public void onResume() {
    	super.onResume();
    	loadCardOnResume(getActivity());
    }
	public final void setupCardTimer(boolean cardJustFetched) {
		GiftCardReceivedData card = sReceivedCard;
	    if(cardJustFetched) {
	    	card.createCardTimerLoop(getActivity());
	    }
	    // The listener is kept in timerResponseUpdate as well, so onDestroyView can tell whether
	    // the card still holds this screen's listener.
	    card.mTimerResponseUpdate = timerResponseUpdate = new GiftCardReceivedData.IResponseUpdate() {
	    	@Override
	    	public void onUpdate(GiftCardReceivedData updatedCard, int loops, Context context) {
	    		refreshCountdown(updatedCard, loops, getActivity());
	    	}
	    };
	}
	public final void refreshCountdown(final GiftCardReceivedData card, int loops, final Context context) {
		if(card != null && card.isLocked) {
    		// For example, refTimeRemainingMillis 5000 with loops 4000 gives 1000 and the rows are
    		// rebound; with loops 5001 it gives -1 and the expiry path runs.
    		final long futureElapsed = ((card.refTimeRemainingMillis - loops));
    		if(futureElapsed >= 0) {
        		bindCardDetails(rootView, card, true, context);
    		}  else {
    			// On expiry the list is told to reset, the listener is dropped so no further ticks
    			// reach this screen, and the activity is closed.
    			detailResponse.resetTS();
    			card.mTimerResponseUpdate = null;
				getActivity().finish();
    		}
    	} 
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	final FragmentActivity activity = getActivity();
        // The app bar's home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
        	getActivity().finish();
        	return true;
        }else if (item.getItemId() == ResourceUtil.getViewIdFromString("action_card_detail_archive", activity)) {
        	if(sReceivedCard != null) {
	            if (!sReceivedCard.isLocked) { // archiving is only offered for unlocked cards
	            	DialogUtil.showGenericAlertDialog2(null, LocStringUtil.getLocStringArgs(R.string.rewards_archive_confirmation, activity), activity, 
	            		new DialogUtil.IDialogResponse() {
									@Override
									public void onClickRsponse(AlertDialog dialog, DialogUtil.ResponseType responseType) {
										if(responseType == DialogUtil.ResponseType.POSITIVE) {
											dialog.dismiss();
											final FragmentActivity activity = getActivity();
											new GiftCardArchiveRequest().beginArchive(sReceivedCard, activity, 
												getArchiveResponse(MyRewardsDetailFragment.this));						            

										} else { // NEGATIVE
											dialog.dismiss();
										}
									}
								} );
        	} } else {
        		// Reached when the card was cleared, for example after an archive. The archive
        		// item is still reported as handled.
        		ToastUtil.showToast("Something went wrong. Please try re-entering this page again", getActivity());
        	} return true;
        }
        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	if(sReceivedCard != null) {
    		// Runs each time the menu is prepared, so the icon follows lock changes made by
    		// fetches or ticks.
    		updateArchiveIcon(sReceivedCard, optionsMenu, getActivity());
    	}
    }
	
}
