/*
 * Builds and shows a bottom-sheet dialog for an offer in progress, with its icon, title, points,
 * goal rewards, requirement text, disclaimer, tags and a sticky continue button.
 * showInProgOfferConfirm inflates the "inprogress_dialog" layout and finds each child view by its
 * string id through ResourceUtil. It fills those views from InProgressOfferData and uses the
 * reward type to choose between a multi-goal list and a single-goal row. The two bind methods fill
 * a scratcher info view from one SingleGoalData. The continue button is built in
 * BottomSheetHelper's onShow callback; tapping it dismisses the dialog and then calls
 * IResponse.onClick.
 */
package com.belrolio.utils_dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;
import com.belrolio.R;
import com.belrolio.core.ConfigScratcher;
import com.belrolio.helper.BottomSheetHelper;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.model.SingleGoalData;
import com.belrolio.util.BottomSheetDialogUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StickyButtonUtil;
import com.belrolio.util.ToolTipUtil;

import java.util.ArrayList;

/**
 * Holds no fields; every method is static and works only on the views, data and context passed in.
 */
public class InProgOfferConfirmDialogUtilV2 {

	/**
	 * Callbacks from the dialog: onClick runs after the continue button has already dismissed the
	 * dialog, while onTripleDotClick gets the dialog, still showing, and the dot view it was
	 * tapped on, so any dismissal is left to the listener.
	 */
	public interface IResponse {
		   public void onClick();
           public void onTripleDotClick(BottomSheetDialog dialog, View view);

    }

    /**
     * Passes every argument unchanged to buildContinueButton and returns its view to the onShow
     * callback; this method does not add the view to bottomButtonContainer itself.
     */
    public static View createOfferContinueButton(InProgOfferUtil.InprogOfferType type, final InProgressOfferData data, FrameLayout bottomButtonContainer, final Context context, final View.OnClickListener handler) {
    	return buildContinueButton(type, data, bottomButtonContainer, context, handler);
      }
    
    /**
     * Creates the sticky button view, finds the Button with id "bottom_sheet_button" inside it,
     * and gives it the localized R.string.button_continue label for every type, makes it visible
     * and attaches handler; the returned value is the outer sticky view, not the Button.
     */
    public static View buildContinueButton(final InProgOfferUtil.InprogOfferType type, final InProgressOfferData data, FrameLayout bottomButtonContainer, final Context context, final View.OnClickListener handler) {
        View continueView = StickyButtonUtil.createStickyButton(context);
        
        Button continueTxt = (Button) ResourceUtil.getViewByString("bottom_sheet_button", continueView, context);
        
    	if( type == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO ) {
    		continueTxt.setText(LocStringUtil.getLocString(R.string.button_continue, context));
    	} else {
    		continueTxt.setText(LocStringUtil.getLocString(R.string.button_continue, context));
    	}
    	
        continueTxt.setVisibility(View.VISIBLE);
        continueTxt.setOnClickListener(handler);
  		
		return continueView;
	}

	/**
	 * Fills the single-goal scratcher row: the icon comes from ConfigScratcher by
	 * scratcherLevelTypeEnum, then the quantity, the optional karmaplay group and the expected
	 * points. scrView is cast to LinearLayout, so passing any other view type throws
	 * ClassCastException. The caller invokes this only when scratcherQtyStr and
	 * scratcherLevelTypeEnum are both non-null.
	 */
	public static void bindGoalScratcherView(View scrView, final InProgressOfferData data, SingleGoalData goalData, final Context context) {
		ConfigScratcher.ScratcherVisualInfo scrInfo = ConfigScratcher.getScratcherInfo(goalData.scratcherLevelTypeEnum);
		
		ImageView scratcherImg = (ImageView) ResourceUtil.getViewByString("offer_detail_scratcher_img_small", scrView, context);
		
		scratcherImg.setImageResource(scrInfo.iconId);
		
		final LinearLayout scratcherContainer = (LinearLayout) scrView;
		
		if(scratcherContainer!=null){
			
			// With a goalDetailMsg, tapping the row shows it as a tooltip; without one the
			// listener is set to null, so a listener from an earlier bind of the same view does
			// not stay attached.
			if(goalData.goalDetailMsg!=null){
				scratcherContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 ToolTipUtil.show(context, scratcherContainer, goalData.goalDetailMsg);
					}
				});
			}else{
				
				scratcherContainer.setOnClickListener(null);
			}
		}
		
		TextView scratcherQty = (TextView) ResourceUtil.getViewByString("offer_detail_scratcher_count", scrView, context);

		scratcherQty.setText(goalData.scratcherQtyStr);

		TextView scratcherMiddleDot = (TextView) ResourceUtil.getViewByString("offer_detail_middledot", scrView, context);
		
		ImageView scratcherImgKP = (ImageView) ResourceUtil.getViewByString("offer_detail_karmaplay_img", scrView, context);
		
		TextView scratcherCountKP = (TextView) ResourceUtil.getViewByString("offer_detail_karmaplay_count", scrView, context);
		
		// The middle dot, karmaplay icon and count are shown or hidden together; GONE removes
		// their space, so the scratcher count is not followed by an empty gap.
		if( goalData.karmaplayQtyStr != null ) {
			scratcherMiddleDot.setVisibility(View.VISIBLE);
			scratcherImgKP.setVisibility(View.VISIBLE);
			scratcherCountKP.setVisibility(View.VISIBLE);
			scratcherCountKP.setText(goalData.karmaplayQtyStr);
		} else {
			scratcherMiddleDot.setVisibility(View.GONE);
			scratcherImgKP.setVisibility(View.GONE);
			scratcherCountKP.setVisibility(View.GONE);
		}
		
		TextView scratcherPts = (TextView) ResourceUtil.getViewByString("offer_detail_goal_scratcher_pts", scrView, context);
		
		// The expected points are wrapped in parentheses, so "250" is shown as "(250)"; with null
		// the label is removed from the layout.
		if(goalData.scratcherExpectedPointsStr!=null){

			scratcherPts.setText("(" + goalData.scratcherExpectedPointsStr + ")");
			scratcherPts.setVisibility(View.VISIBLE);
		}
		else{
			
			scratcherPts.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills one scratcher info block inside a multi-goal entry. The reward text, coin icon and
	 * event_points views are null-checked before use; every other view looked up here is used
	 * directly and must exist in scrView. Hidden parts use INVISIBLE, which keeps their space in
	 * the layout, unlike GONE.
	 */
	public static void bindGoalScratcherInfo(View scrView, final SingleGoalData innerData, final Context context) {
		
		View scratcherPlusSign = ResourceUtil.getViewByString("offer_detail_plus_sign", scrView, context);
		
		ImageView scratcherImg = (ImageView) ResourceUtil.getViewByString("offer_detail_scratcher_img_small", scrView, context);
		
		TextView scratcherQty = (TextView) ResourceUtil.getViewByString("offer_detail_scratcher_count", scrView, context);
		
		TextView scratcherPts = (TextView) ResourceUtil.getViewByString("offer_detail_goal_scratcher_pts", scrView, context);
		
		TextView scratcherMiddleDot = (TextView) ResourceUtil.getViewByString("offer_detail_middledot", scrView, context);
		
		ImageView scratcherImgKP = (ImageView) ResourceUtil.getViewByString("offer_detail_karmaplay_img", scrView, context);
		
		TextView scratcherCountKP = (TextView) ResourceUtil.getViewByString("offer_detail_karmaplay_count", scrView, context);
		
		TextView scratcherRewardText = (TextView) ResourceUtil.getViewByString("offer_detail_scratcher_reward_text", scrView, context);

        ImageView scratcherCoin = (ImageView) ResourceUtil.getViewByString("coin_icon", scrView, context);
        TextView scratcherEventPoints = (TextView) ResourceUtil.getViewByString("event_points", scrView, context);

        // The coin and points show only for a non-null value that is not exactly the string "0":
        // "0" hides them, but "00" or "0.0" would still show them, because this is a string
        // comparison.
        if( innerData.goalPointsStr != null && !innerData.goalPointsStr.equals("0")) {
        	if( scratcherCoin != null ) scratcherCoin.setVisibility(View.VISIBLE);
        	if( scratcherEventPoints != null ) scratcherEventPoints.setVisibility(View.VISIBLE);
        } else {
            if( scratcherCoin != null ) scratcherCoin.setVisibility(View.INVISIBLE);
            if( scratcherEventPoints != null ) scratcherEventPoints.setVisibility(View.INVISIBLE);
        	
        }
		
		// Without a scratcher quantity the whole scratcher group, karmaplay included, becomes
		// INVISIBLE even if karmaplayQtyStr is set; with a quantity, karmaplay depends on its own
		// string.
		if( innerData.scratcherQtyStr != null ) {
			
			if( innerData.karmaplayQtyStr != null ) {
				scratcherMiddleDot.setVisibility(View.VISIBLE);
				scratcherImgKP.setVisibility(View.VISIBLE);
				scratcherCountKP.setVisibility(View.VISIBLE);
				scratcherCountKP.setText(innerData.karmaplayQtyStr);
			} else {
				scratcherMiddleDot.setVisibility(View.GONE);
				scratcherImgKP.setVisibility(View.GONE);
				scratcherCountKP.setVisibility(View.GONE);
			}
			
			scratcherPlusSign.setVisibility(View.VISIBLE);
			
			// The level type is read only on this branch, so it only needs to be set when
			// scratcherQtyStr is present.
			ConfigScratcher.ScratcherVisualInfo scrInfo = ConfigScratcher.getScratcherInfo(innerData.scratcherLevelTypeEnum);
			scratcherImg.setImageResource(scrInfo.iconId);
			scratcherImg.setVisibility(View.VISIBLE);
			
			scratcherQty.setText(innerData.scratcherQtyStr);
			scratcherQty.setVisibility(View.VISIBLE);
			
			if( scratcherRewardText != null ) {
				scratcherRewardText.setVisibility(View.VISIBLE);
			}
			
			if(innerData.scratcherExpectedPointsStr!=null){

				scratcherPts.setText("(" + innerData.scratcherExpectedPointsStr + ")");
				scratcherPts.setVisibility(View.VISIBLE);
			} else {
				scratcherPts.setVisibility(View.GONE);
			}
			
		} else {
			
			scratcherPlusSign.setVisibility(View.INVISIBLE);
			scratcherImg.setVisibility(View.INVISIBLE);
			scratcherQty.setVisibility(View.INVISIBLE);
			scratcherPts.setVisibility(View.INVISIBLE);
			
			scratcherMiddleDot.setVisibility(View.INVISIBLE);
			scratcherImgKP.setVisibility(View.INVISIBLE);
			scratcherCountKP.setVisibility(View.INVISIBLE);
			
			if( scratcherRewardText != null ) {
				scratcherRewardText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Builds the whole dialog in order: wire the header controls, fill the icon, title and points,
	 * build the goal section by reward type, fill requirements and tags, register the
	 * continue-button callback, then show. The sheet is shown only on the final line, after every
	 * view has been filled.
	 */
	public static void showInProgOfferConfirm(final InProgressOfferData data, final Context context, final IResponse responseListener) {

		LayoutInflater linf = LayoutInflater.from(context);
		// Inflated with no parent; the finished view is passed to showSheetDialog at the end.
		final View v = linf.inflate(ResourceUtil.getLayoutIdFromString("inprogress_dialog", context), null);
		PackageManager packlocal = context.getPackageManager();
		// packlocal and packinfo are used later by the icon lookup and by data.getTitle.
		PackageInfo packinfo = DeviceUtil.findPackageOnDevice(data.packageName, packlocal);
		final BottomSheetDialog dlg = BottomSheetDialogUtil.createBottomSheetDialog(context);

        // The type comes from the package name and is used three times: for the icon, for the
        // not-installed label and for the continue button.
        final InProgOfferUtil.InprogOfferType type = InProgOfferUtil.determineType(data.packageName, context);

		// The dot is forced visible, and its click passes the live dialog and the dot view to the
		// listener without dismissing anything here.
		final View tripleDot = ResourceUtil.getViewByString("triple_dot_menu_id",v,context);
		tripleDot.setVisibility(View.VISIBLE);
	    tripleDot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					responseListener.onTripleDotClick(dlg, tripleDot);
			}
		});
	    
	    View closeBtn = ResourceUtil.getViewByString("in_prog_detail_close", v, context);
	    
	    closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});


		
		ImageView img = ((ImageView)ResourceUtil.getViewByString("in_prog_dialog_img", v, context));

        InProgOfferUtil.handleDisplayInProgImg(img, type, data.iconUrl, packlocal, packinfo, context);

        TextView notInstalled = ((TextView)ResourceUtil.getViewByString("in_prog_dialog_not_installed", v, context));

        InProgOfferUtil.handleNotInstalledTextVisibility(notInstalled, type);
		
		((TextView)ResourceUtil.getViewByString("in_prog_dialog_title", v, context)).setText(data.getTitle(packlocal, packinfo));
		((TextView)ResourceUtil.getViewByString("in_prog_dialog_points", v, context)).setText(data.popupPointsStr);

		RelativeLayout pointsBreakdownContainer = (RelativeLayout) ResourceUtil.getViewByString("in_prog_dialog_points_breakdown_container", v, context);

		// The breakdown row appears only when a breakdown string exists; tapping it shows that
		// string as a tooltip anchored on the row.
		if( data.pointTotalBreakdownStr != null ) {
			pointsBreakdownContainer.setVisibility(View.VISIBLE);

			pointsBreakdownContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToolTipUtil.show(context, pointsBreakdownContainer, data.pointTotalBreakdownStr);
				}
			});
		} else {

			pointsBreakdownContainer.setVisibility(View.GONE);
		}
		
		TextView title = ((TextView)ResourceUtil.getViewByString("in_prog_title", v, context));
		title.setText(LocStringUtil.getLocString(R.string.offer_in_progress, context));
		title.setVisibility(View.VISIBLE);
		
		View scrPayoutContainer = ResourceUtil.getViewByString("in_prog_dialog_total_scratcher_payout_container", v, context);

		TextView scrPayoutPoints = (TextView) ResourceUtil.getViewByString("in_prog_dialog_total_scratcher_payout_points", v, context);

		// The total scratcher payout row and its points label are shown or removed together, based
		// on data.scratcherExpectedPointsStr.
		if(data.scratcherExpectedPointsStr!=null){
			
			scrPayoutContainer.setVisibility(View.VISIBLE);

			scrPayoutPoints.setText(data.scratcherExpectedPointsStr);

			scrPayoutPoints.setVisibility(View.VISIBLE);
		}
		else{
			
			scrPayoutContainer.setVisibility(View.GONE);
			scrPayoutPoints.setVisibility(View.GONE);
		}

		LinearLayout multiReward = (LinearLayout) ResourceUtil.getViewByString("in_prog_multi_reward_goal_container", v, context);

		View singleRewardGoal = ResourceUtil.getViewByString("in_prog_single_reward_goal", v, context);

		View missingRewardContainer = ResourceUtil.getViewByString("in_prog_single_reward_missing_reward_pending_container", v, context);

		// MULTI and SPECIAL_CPI both use the multi-goal list and hide the single-goal row and the
		// missing-reward notice; any other reward type, null included, takes the single-goal
		// branch.
		if(data.rewardTypeEnum==OfferModel.RewardType.MULTI || data.rewardTypeEnum==OfferModel.RewardType.SPECIAL_CPI){

			multiReward.setVisibility(View.VISIBLE);
			singleRewardGoal.setVisibility(View.GONE);
			missingRewardContainer.setVisibility(View.GONE);

			// Cleared first so that the entries added below are the only children of the
			// container.
			multiReward.removeAllViews();

			// Each goal gets one inflated entry, so a goalList of three goals produces three rows
			// in list order.
			int count = data.goalList.size();

			for (int i = 0; i < count; i++) {

				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				View entry = ResourceUtil.inflateLayoutByString("offer_include_multi_reward_goal", context);

				final SingleGoalData goalData = data.goalList.get(i);

				ImageView goalStatus = (ImageView) ResourceUtil.getViewByString("offer_detail_goal_status_icon", entry, context);

				// Icon priority is achieved, then under review, then incomplete, each tinted with
				// SRC_IN. The click handling below checks under review before achieved, so a goal
				// flagged both shows the complete icon but the under-review tooltip.
				if(goalData.isGoalAchieved){

					goalStatus.setImageResource(R.drawable.icon_event_complete);

					goalStatus.setColorFilter(ResourceUtil.getColor2("offer_detail_goal_complete", context), PorterDuff.Mode.SRC_IN);
				}
				else if(goalData.isUnderReview){

					goalStatus.setImageResource(R.drawable.icon_event_missing_reward_pending);

					goalStatus.setColorFilter(ResourceUtil.getColor2("offer_detail_goal_pending", context), PorterDuff.Mode.SRC_IN);
				}
				else{

					goalStatus.setImageResource(R.drawable.icon_event_incomplete);

					goalStatus.setColorFilter(ResourceUtil.getColor2("offer_detail_goal_incomplete", context), PorterDuff.Mode.SRC_IN);
				}

				RelativeLayout multiRewardContainer = (RelativeLayout) ResourceUtil.getViewByString("multi_reward_goal_container", entry, context);

				if(goalData.isUnderReview){

					multiRewardContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							String toolTipStr = context.getString(R.string.missing_rewards_under_review_goal);

							ToolTipUtil.show(context, multiRewardContainer, toolTipStr);
						}
					});
				}
				else if(goalData.isGoalAchieved){

					multiRewardContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							String toolTipStr = context.getString(R.string.missing_rewards_goal_completed);

							ToolTipUtil.show(context, multiRewardContainer, toolTipStr);
						}
					});
				}
				else if(goalData.goalDetailMsg!=null){

					multiRewardContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							 ToolTipUtil.show(context, multiRewardContainer, goalData.goalDetailMsg);
						}
					});
				}
				else{
					// A goal that is neither under review nor achieved and has no detail message
					// gets no click listener.
					multiRewardContainer.setOnClickListener(null);
				}

				String goalTitle = goalData.goalTitle;

				TextView goalTitleView = ((TextView) ResourceUtil.getViewByString("offer_detail_goal_title", entry, context));
				goalTitleView.setText(goalTitle);

				String pointStr = goalData.goalPointsStr;

				// event_points is looked up inside the included scratcher info block;
				// bindGoalScratcherInfo then sets its visibility from the same goalPointsStr.
				TextView goalPointsView = ((TextView) ResourceUtil.getViewByString("event_points", ResourceUtil.getViewByString("include_offer_detail_scratcher_info", entry, context), context));
				goalPointsView.setText(pointStr);



				bindGoalScratcherInfo(ResourceUtil.getViewByString("include_offer_detail_scratcher_info", entry, context), goalData, context);

				// Each entry is added with WRAP_CONTENT width and height.
				multiReward.addView(entry, layoutParams);

			}
		}
		else{

			// The single-goal path reads goalList.get(0) only, so goalList must hold at least one
			// goal; an empty list throws IndexOutOfBoundsException.
			multiReward.setVisibility(View.GONE);

			singleRewardGoal.setVisibility(View.VISIBLE);

			//only one goal
			SingleGoalData goalData = data.goalList.get(0);

			// The scratcher row needs both the quantity and the level type, because
			// bindGoalScratcherView looks up the icon by level type; if either is null the row is
			// removed.
			if(goalData.scratcherQtyStr!=null && goalData.scratcherLevelTypeEnum!=null){

				singleRewardGoal.setVisibility(View.VISIBLE);

				bindGoalScratcherView(singleRewardGoal, data, goalData, context);
			}
			else{

				singleRewardGoal.setVisibility(View.GONE);
			}

			// The missing-reward pending notice exists only on this single-goal path, driven by
			// the one goal's isUnderReview.
			if(goalData.isUnderReview){

				missingRewardContainer.setVisibility(View.VISIBLE);
			}
			else{

				missingRewardContainer.setVisibility(View.GONE);
			}

		}

		View detailRequirement = ResourceUtil.getViewByString("include_offer_requirement", v, context);

		TextView requirement = (TextView) ResourceUtil.getViewByString("offer_requirement_text", detailRequirement, context);

		// The description is rendered as HTML. The disclaimer uses FROM_HTML_MODE_LEGACY, an
		// overload available from API 24, and is removed from the layout when popupDisclaimer is
		// null.
		requirement.setText(Html.fromHtml(data.desc));

		TextView disclaimer = (TextView) ResourceUtil.getViewByString("offer_requirement_disclaimer_text", detailRequirement, context);

		String disclaimerText = data.popupDisclaimer;

		if(disclaimerText!=null){

			disclaimer.setText(Html.fromHtml(disclaimerText, Html.FROM_HTML_MODE_LEGACY));

			disclaimer.setVisibility(View.VISIBLE);
		}
		else{

			disclaimer.setVisibility(View.GONE);
		}

		ChipGroup tagsContainer = (ChipGroup) ResourceUtil.getViewByString("tags_container", detailRequirement, context);

		// Tags are cleared and then rebuilt with one entry per string in tagDispList, in order; an
		// empty list leaves the group empty.
		tagsContainer.removeAllViews();

		ArrayList<String> tags = data.tagDispList;

		int count = tags.size();

		for (int i = 0; i < count; i++) {

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The entry is inflated against tagsContainer so its layout attributes resolve, but
			// not attached; addView below attaches it with WRAP_CONTENT params.
			RelativeLayout entry = (RelativeLayout) linf.inflate(R.layout.component_include_offer_tags_entry, tagsContainer, false);

			String tag = tags.get(i);

			TextView tagTxt = entry.findViewById(R.id.main_text_id);

			tagTxt.setText(tag);

			tagsContainer.addView(entry, layoutParams);

		}
		
		View contentView = ResourceUtil.getViewByString("dummy_programmatic_padding_id", v, context);
		
		// The helper is built on the "dummy_programmatic_padding_id" view; handleBottomSheetLogic
		// then receives the scroll view, the dialog and a callback for the bottom button.
		final BottomSheetHelper bh = new BottomSheetHelper(true, contentView, context);
		
		NestedScrollView scrollView = (NestedScrollView) ResourceUtil.getViewByString("scroll_view_sheet_id", v, context);
		
		// onShow builds the continue button when the helper asks for it. A tap gives haptic
		// feedback, dismisses the dialog, and only then calls responseListener.onClick.
		bh.handleBottomSheetLogic(scrollView, dlg, context, new BottomSheetHelper.IResponseShow() {
			
			@Override
			   public View onShow(FrameLayout bottomButtonContainer) {
				return createOfferContinueButton(type, data, bottomButtonContainer, context, new View.OnClickListener() {
						
					@Override
					public void onClick(View view) {
						view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						dlg.dismiss();
						responseListener.onClick();
					}
				});
			}

		});

		BottomSheetDialogUtil.showSheetDialog(dlg, v);
		
	}
}
