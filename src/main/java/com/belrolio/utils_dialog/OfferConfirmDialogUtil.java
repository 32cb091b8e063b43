/*
 * Builds the offer-detail bottom sheet and carries out the share and remove actions offered from
 * its menu. showOfferSelectPopup inflates the sheet, binds the offer's fields, chooses a goal
 * layout by reward type (one row per goal through bindScratcherInfo, or a single row through
 * bindGoalView), adds tag chips, and gives a BottomSheetHelper a callback that builds the sticky
 * action button through buildOfferButton and createOfferButton. handleOfferRemove asks for
 * confirmation, sends a removal request and reports success to an IRemoveResponse; handleShare
 * fetches share strings and opens a share message. Every method is static and the class holds no
 * fields; views are found by resource name through ResourceUtil.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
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
import com.belrolio.http_request.OfferRemoveRequest;
import com.belrolio.http_request.OfferShareStringsRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.SingleGoalData;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.util.BottomSheetDialogUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StickyButtonUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ToolTipUtil;

import java.util.ArrayList;
import java.util.List;

public class OfferConfirmDialogUtil {

    /**
     * Returns the whole sticky-button view, not just the inner Button, so the caller can place it
     * as one unit; only clickListener affects the result.
     */
    public static View createOfferButton(
            final OfferData offerData,
            FrameLayout stickySheetLayout,
            final Context context,
            final View.OnClickListener clickListener
    ){
        View wholeButton = StickyButtonUtil.createStickyButton(context);
        Button bottomSheetButton = (Button)ResourceUtil.getViewByString("bottom_sheet_button", wholeButton, context);
        bottomSheetButton.setVisibility(View.VISIBLE);
        bottomSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_IGNORE_GLOBAL_SETTING makes the tap vibrate even when the user has turned
                // off haptic feedback system-wide.
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

                // A null listener is allowed: the button still gives haptic feedback but does
                // nothing else.
                if (null != clickListener){
                    clickListener.onClick(v);
                }
            }
        });
        return wholeButton;
    }


    /**
     * Fills the single-goal scratcher row used for SINGLE and KARMA_TIME offers. convertView must
     * be a LinearLayout, or the cast below throws. The caller checks that scratcherQtyStr and
     * scratcherLevelTypeEnum are non-null before calling, so the icon and count are always shown,
     * while the karmaplay group and the expected-points group are each shown only when their
     * string is non-null.
     */
    public static void bindGoalView(
            final View convertView,
            final SingleGoalData goalData,
            final Context context
    ){

        // The scratcher level picks the icon through ConfigScratcher; a null level is not handled
        // here, which is why showOfferSelectPopup checks it first.
        ConfigScratcher.ScratcherVisualInfo scratcherInfo = ConfigScratcher.getScratcherInfo(goalData.scratcherLevelTypeEnum);

        ImageView imageView = (ImageView)ResourceUtil.getViewByString("offer_detail_scratcher_img_small", convertView, context);
        imageView.setImageResource(scratcherInfo.iconId);

        final LinearLayout linearLayout = (LinearLayout) convertView;
        if (null != linearLayout) {
            if (null != goalData.goalDetailMsg) {
                // Tapping the row shows goalDetailMsg as a tooltip anchored to the row; the
                // listener is cleared when there is no message, so a reused view keeps no earlier
                // tooltip.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToolTipUtil.show(context, linearLayout, goalData.goalDetailMsg);
                    }
                });
            } else {
                linearLayout.setOnClickListener(null);
            }
        }

        TextView scratcherText = (TextView)ResourceUtil.getViewByString("offer_detail_scratcher_count", convertView, context);

        scratcherText.setText(goalData.scratcherQtyStr);

        TextView middleDot = (TextView)ResourceUtil.getViewByString("offer_detail_middledot", convertView, context);
        ImageView karmaplayImageView = (ImageView)ResourceUtil.getViewByString("offer_detail_karmaplay_img", convertView, context);
        TextView karmaplayText = (TextView)ResourceUtil.getViewByString("offer_detail_karmaplay_count", convertView, context);

        // The middle dot, karmaplay icon and karmaplay count are shown or hidden together, so the
        // dot only separates two values that are both present.
        if (null != goalData.karmaplayQtyStr){
            middleDot.setVisibility(View.VISIBLE);
            karmaplayImageView.setVisibility(View.VISIBLE);
            karmaplayText.setVisibility(View.VISIBLE);

            karmaplayText.setText(goalData.karmaplayQtyStr);
        }
        else{
            middleDot.setVisibility(View.GONE);
            karmaplayImageView.setVisibility(View.GONE);
            karmaplayText.setVisibility(View.GONE);
        }

        TextView scratcherRewardedText = (TextView)ResourceUtil.getViewByString("offer_detail_scratcher_reward_text", convertView, context);
        TextView pointText = (TextView)ResourceUtil.getViewByString("offer_detail_goal_scratcher_pts", convertView, context);
        // Points are wrapped in brackets, for example "120" becomes "(120)"; the "rewarded" label
        // is hidden together with them so it never appears without a value.
        if (null != goalData.scratcherExpectedPointsStr){
            pointText.setText("(" +
                    goalData.scratcherExpectedPointsStr +
                    ")");
            pointText.setVisibility(View.VISIBLE);
            scratcherRewardedText.setVisibility(View.VISIBLE);
        }
        else{
            pointText.setVisibility(View.GONE);
            scratcherRewardedText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the scratcher part of one goal row in the multi-goal list. Unlike bindGoalView it sets
     * every view's visibility in both branches, so the row shows the scratcher group only when
     * scratcherQtyStr is non-null.
     */
    public static void bindScratcherInfo(
            final View convertView,
            final SingleGoalData goalData,
            final Context context
    ){

        View plusSignText = ResourceUtil.getViewByString("offer_detail_plus_sign", convertView, context);
        ImageView scratcherImage = (ImageView)ResourceUtil.getViewByString("offer_detail_scratcher_img_small", convertView, context);
        TextView scratcherText = (TextView)ResourceUtil.getViewByString("offer_detail_scratcher_count", convertView, context);
        TextView pointText = (TextView)ResourceUtil.getViewByString("offer_detail_goal_scratcher_pts", convertView, context);
        TextView scratcherRewardedText = (TextView)ResourceUtil.getViewByString("offer_detail_scratcher_reward_text", convertView, context);
        TextView middleDot = (TextView)ResourceUtil.getViewByString("offer_detail_middledot", convertView, context);
        ImageView karmaplayImageView = (ImageView)ResourceUtil.getViewByString("offer_detail_karmaplay_img", convertView, context);
        TextView karmaplayText = (TextView)ResourceUtil.getViewByString("offer_detail_karmaplay_count", convertView, context);


        // No scratcher quantity means the goal gives no scratcher: all eight views, including the
        // plus sign and the karmaplay group, are hidden.
        if (null == goalData.scratcherQtyStr){
            scratcherRewardedText.setVisibility(View.GONE);
            plusSignText.setVisibility(View.GONE);
            scratcherImage.setVisibility(View.GONE);
            scratcherText.setVisibility(View.GONE);
            pointText.setVisibility(View.GONE);
            middleDot.setVisibility(View.GONE);
            karmaplayImageView.setVisibility(View.GONE);
            karmaplayText.setVisibility(View.GONE);
        }
        else{
            // The karmaplay group is considered only inside the scratcher branch, so karmaplay is
            // never shown for a goal that has no scratcher.
            if (null != goalData.karmaplayQtyStr){
                middleDot.setVisibility(View.VISIBLE);
                karmaplayImageView.setVisibility(View.VISIBLE);
                karmaplayText.setVisibility(View.VISIBLE);

                karmaplayText.setText(goalData.karmaplayQtyStr);
            }
            else{
                middleDot.setVisibility(View.GONE);
                karmaplayImageView.setVisibility(View.GONE);
                karmaplayText.setVisibility(View.GONE);
            }

            // The plus sign and the "rewarded" label are always shown when there is a scratcher,
            // even if the bracketed points below are hidden.
            scratcherRewardedText.setVisibility(View.VISIBLE);
            plusSignText.setVisibility(View.VISIBLE);

            ConfigScratcher.ScratcherVisualInfo scratcherInfo = ConfigScratcher.getScratcherInfo(goalData.scratcherLevelTypeEnum);

            scratcherImage.setImageResource(scratcherInfo.iconId);
            scratcherImage.setVisibility(View.VISIBLE);

            scratcherText.setText(goalData.scratcherQtyStr);
            scratcherText.setVisibility(View.VISIBLE);

            // Same bracket format as bindGoalView, e.g. "45" shows as "(45)".
            if (null != goalData.scratcherExpectedPointsStr){
                pointText.setText("(" +
                        goalData.scratcherExpectedPointsStr +
                        ")");
                pointText.setVisibility(View.VISIBLE);
            }
            else{
                pointText.setVisibility(View.GONE);
            }
        }


    }

    // Removes every child of the container except the section title
    public static void removeGoalViews(LinearLayout containerLayout, Context context) {
        // The title is matched by view id, so the section title must keep the id named
        // offer_requirement_section_title, or it will be removed as well.
        int requirementTitleId = ResourceUtil.getViewIdFromString("offer_requirement_section_title", context);

        // Children are collected first and removed in a second pass, because removing inside the
        // index loop would shift later children down and skip them; for example [title, A, B]
        // leaves [title].
        List<View> childViewList = new ArrayList<>();
        int childCount = containerLayout.getChildCount();
        for (int i = 0; i<childCount; i++) {
            View childView = containerLayout.getChildAt(i);
            if (childView.getId() != requirementTitleId) {
                childViewList.add(childView);
            }
        }

        for (int i=0; i<childViewList.size(); i++) {
            View removeView = childViewList.get(i);
            containerLayout.removeView(removeView);
        }
    }

    /**
     * Shows a confirm dialog and sends the removal request only if the user confirms. During the
     * request a loader is shown in onStartService and hidden in onFinally; an error opens an error
     * dialog, and success calls removeRsponse and shows a toast. removeRsponse must be non-null,
     * because it is called without a check.
     */
    public static void handleOfferRemove(
            final OfferData offerData,
            final KarmaTimeData karmaTimeData,
            final Context context,
            final IRemoveResponse removeRsponse
    ){
        String title = LocStringUtil.getLocString(R.string.offer_confirm_remove_offer_title, context);
        String msg = LocStringUtil.getLocString(R.string.offer_confirm_remove_offer_msg, context);

        DialogUtil.showGenericAlertDialog2(title, msg, context, new DialogUtil.IDialogResponse() {
            @Override
            public void onClickRsponse(AlertDialog dialog, DialogUtil.ResponseType response) {
                // Only the positive answer starts the request; a negative or any other response
                // just closes the dialog.
                if (response == DialogUtil.ResponseType.POSITIVE){
                    OfferRemoveRequest offerRemoveRequest = new OfferRemoveRequest();
                    // The second argument is passed as null and karmaTimeData is forwarded as
                    // given, which is null when called from MenuItemSelectListener.
                    offerRemoveRequest.requestOfferRemove(offerData, null, karmaTimeData, context, new OfferRemoveRequest.IRequestResponse() {
                        @Override
                        public void onError(ErrorParseUtil.ErrorObject errorObject) {
                            ErrorDialogUtil.showErrorDialog2(errorObject, context);
                        }

                        @Override
                        public void onFinally() {
                            LoaderDialogUtil.hideLoader();
                        }

                        @Override
                        public void onStartService() {
                            LoaderDialogUtil.showLoader(context);
                        }

                        @Override
                        public void onSuccess(OfferRemoveRequest.ResponseInfo responseInfo) {
                            // The caller is told first so it can update its offer list, then the
                            // user sees the toast.
                            removeRsponse.onSuccessRemove();

                            String msg = LocStringUtil.getLocString(R.string.offer_success_offer_removed,context);
                            ToastUtil.showToast(msg, context);
                        }
                    });
                }
                // Dismissal runs for every response, after a confirmed request has been started,
                // so the dialog closes at once while the request runs.
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the share subject and message for the offer and opens a share message with them.
     * Unlike handleOfferRemove, no loader is shown, because onStartService and onFinally are
     * empty, and errors open an error dialog.
     */
    public static void handleShare(
            final OfferData offerData,
            final KarmaTimeData karmaTimeData,
            final Context context
    ){
        OfferShareStringsRequest request = new OfferShareStringsRequest();
        request.getStringsForOfferShare(offerData, null, karmaTimeData, context, new OfferShareStringsRequest.IRequestResponse(){
            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, context);
            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onStartService() {

            }

            @Override
            public void onSuccess(OfferShareStringsRequest.ResponseInfo responseInfo) {
                // Sharing is tracked with the stored user info before the share message opens, so
                // it is recorded once per successful fetch.
                MixpanelUtil.trackShareOffer(LibSharedPrefJson.getUserInfo(context), offerData, context);
                LibUtil.startShareMessage(responseInfo.shareOfferSubject, responseInfo.shareOfferMsg, context);
            }
        });

    }

    /**
     * Called when the user taps the sticky offer button, after the sheet has closed.
     */
    public interface IOfferResponse{
        void onClick();
    }

    /**
     * Called once an offer removal request succeeds.
     */
    public interface IRemoveResponse{
        void onSuccessRemove();
    }


    /**
     * Builds and shows the offer-detail bottom sheet. The layout is inflated fresh on each call,
     * filled top to bottom, and the sheet is shown only at the end. offerData.goalList is read for
     * MULTI and SPECIAL_CPI offers and tagDataList for every offer, so both must be non-null in
     * those cases. offerResponse is called when the sticky button is tapped and removeRsponse
     * after a removal through the overflow menu.
     */
    public static void showOfferSelectPopup(
            final OfferData offerData,
            final Context context,
            final boolean showTripleDotMenuOption,
            final OfferConfirmDialogUtil.IOfferResponse offerResponse,
            final OfferConfirmDialogUtil.IRemoveResponse removeRsponse
    ) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        int sheetDialogId = ResourceUtil.getLayoutIdFromString("offer_dialog_offer_detail", context);
        View contentView = LayoutInflater.from(context).inflate(sheetDialogId, null);

        // The reward type drives three choices below: which goal layout is used, whether "up to"
        // is shown before the points, and nothing else.
        OfferModel.RewardType rewardTypeEnum = offerData.rewardTypeEnum;

        // The dialog is created before the content is bound so the close button, the sticky button
        // and the overflow menu can all capture it and dismiss it.
        final BottomSheetDialog sheetDialog = BottomSheetDialogUtil.createBottomSheetDialog(context);

        View tripleDotMenuView = ResourceUtil.getViewByString("triple_dot_menu_id", contentView, context);
        // The menu listener holds this same sheet dialog, so a menu action can close the sheet
        // before sharing or removing.
        if (showTripleDotMenuOption) {
            tripleDotMenuView.setVisibility(View.VISIBLE);
            tripleDotMenuView.setOnClickListener(new TripleDotMenuClickListener(offerData, context, sheetDialog, removeRsponse));
        }
        else {
            tripleDotMenuView.setVisibility(View.GONE);
        }

        View closeButton = ResourceUtil.getViewByString("offer_detail_close", contentView, context);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            }
        });

        TextView pageTitleView = (TextView)ResourceUtil.getViewByString("offer_details_page_title", contentView, context);
        String title = LocStringUtil.getLocString(R.string.offer_offer_details, context);
        pageTitleView.setText(title);
        pageTitleView.setVisibility(View.VISIBLE);


        ImageView offerImageView = (ImageView)ResourceUtil.getViewByString("offer_dialog_img", contentView, context);
        int placeHolderDrawableId = ResourceUtil.getDrawableIdFromString("img_default", context);
        // The img_default drawable is passed as the placeholder for the offer icon URL.
        ImageUtil.displayImage1(offerData.iconUrl, offerImageView, placeHolderDrawableId, context);

        final RelativeLayout breakdownContainer = (RelativeLayout)ResourceUtil.getViewByString("offer_detail_points_breakdown_container", contentView, context);

        // The points-breakdown area is shown only when there is breakdown text; tapping it shows
        // that text as a tooltip.
        if (null != offerData.pointTotalBreakdownStr) {
            breakdownContainer.setVisibility(View.VISIBLE);
            breakdownContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToolTipUtil.show(context, breakdownContainer, offerData.pointTotalBreakdownStr);
                }
            });
        }
        else {
            breakdownContainer.setVisibility(View.GONE);
        }



        final RelativeLayout mainInfoContainer = (RelativeLayout)ResourceUtil.getViewByString("offer_main_info_container", contentView, context);

        TextView offerTitleTextView = (TextView) ResourceUtil.getViewByString("offer_dialog_title", mainInfoContainer, context);
        offerTitleTextView.setText(offerData.title);

        final LinearLayout multiRewardGoalContainer = (LinearLayout) ResourceUtil.getViewByString("offer_details_multi_reward_goal_container", contentView, context);
        final View singleInclude = ResourceUtil.getViewByString("single_reward_scratcher_info_id", contentView, context);

        // MULTI and SPECIAL_CPI offers list one row per goal in the multi-goal container and hide
        // the single-goal row.
        if (rewardTypeEnum == OfferModel.RewardType.MULTI  ||
                rewardTypeEnum == OfferModel.RewardType.SPECIAL_CPI
        ) {

            multiRewardGoalContainer.setVisibility(View.VISIBLE);
            singleInclude.setVisibility(View.GONE);
            // Clears any children the inflated layout already holds, except the section title, so
            // only the goal rows added below appear under it.
            removeGoalViews(multiRewardGoalContainer, context);

            // With an empty goal list the container stays visible but holds only its title.
            int goalCount = offerData.goalList.size();
            for (int i=0; i<goalCount; i++) {

                // Each row spans the container's width and takes its own height, so rows stack one
                // per line.
                ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                int includeId = ResourceUtil.getLayoutIdFromString("offer_include_multi_reward_goal", context);
                // attachToRoot is false so the row gets the container's layout params for
                // inflation, but is added only once, by addView at the end of the loop.
                final View includeView = inflater.inflate(includeId, multiRewardGoalContainer, false);

                final SingleGoalData goalData = offerData.goalList.get(i);

                final RelativeLayout includeContainer = (RelativeLayout)ResourceUtil.getViewByString("multi_reward_goal_container", includeView, context);
                if (null != goalData.goalDetailMsg){
                    includeContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToolTipUtil.show(context, includeContainer, goalData.goalDetailMsg);
                        }
                    });
                }
                else{
                    includeContainer.setOnClickListener(null);
                }

                ImageView statusIcon = (ImageView)ResourceUtil.getViewByString("offer_detail_goal_status_icon", includeView, context);
                // An achieved goal gets the complete icon tinted with the complete colour; SRC_IN
                // repaints the icon's opaque pixels in that colour, and other goals get the
                // incomplete icon and colour.
                if (goalData.isGoalAchieved){
                    statusIcon.setImageResource(ResourceUtil.getDrawableIdFromString("icon_event_complete", context));
                    statusIcon.setColorFilter(ResourceUtil.getColor2("offer_detail_goal_complete", context), PorterDuff.Mode.SRC_IN);
                }
                else{
                    statusIcon.setImageResource(ResourceUtil.getDrawableIdFromString("icon_event_incomplete", context));
                    statusIcon.setColorFilter(ResourceUtil.getColor2("offer_detail_goal_incomplete", context), PorterDuff.Mode.SRC_IN);
                }

                String goalTitle = goalData.goalTitle;
                TextView titleTextView = (TextView)ResourceUtil.getViewByString("offer_detail_goal_title", includeView, context);
                titleTextView.setText(goalTitle);

                String goalPtsStr = goalData.goalPointsStr;

                // The goal's points text sits inside the scratcher-info include, so it is looked
                // up within that include rather than in the whole row.
                TextView goalPointsTextView = (TextView)ResourceUtil.getViewByString("event_points", ResourceUtil.getViewByString("include_offer_detail_scratcher_info", includeView, context), context);
                goalPointsTextView.setText(goalPtsStr);

                View scratcherInclude = ResourceUtil.getViewByString("include_offer_detail_scratcher_info", includeView, context);

                // Binding the scratcher part sets the visibility of every view in the include, so
                // rows without a scratcher hide it entirely.
                bindScratcherInfo(scratcherInclude, goalData, context);


                multiRewardGoalContainer.addView(includeView, params);
            }
        }
        else if (
                rewardTypeEnum == OfferModel.RewardType.SINGLE  ||
                rewardTypeEnum == OfferModel.RewardType.KARMA_TIME
        ) {

            multiRewardGoalContainer.setVisibility(View.GONE);


            // A single-goal offer shows the scratcher row only when the list holds exactly one
            // goal; a null list or two or more goals hides it.
            SingleGoalData goalData = null;
            if (null != offerData.goalList && offerData.goalList.size() == 1){
                goalData = offerData.goalList.get(0);
            }
            // bindGoalView does not check the quantity or the level, so both are checked here; a
            // goal missing either hides the row instead.
            if (null != goalData && null != goalData.scratcherQtyStr && null != goalData.scratcherLevelTypeEnum) {
                singleInclude.setVisibility(View.VISIBLE);
                bindGoalView(singleInclude, goalData, context);
            }
            else{
                singleInclude.setVisibility(View.GONE);
            }


        }
        else{
            // Any other reward type shows no goal section at all.
            multiRewardGoalContainer.setVisibility(View.GONE);
            singleInclude.setVisibility(View.GONE);
        }


        View topPointsView = ResourceUtil.getViewByString("container_top_points_view_id", contentView, context);

        TextView offerPtsTextView = (TextView) ResourceUtil.getViewByString("offer_dialog_points", topPointsView, context);
        offerPtsTextView.setText(offerData.popupPointsStr);

        TextView upToTextView = (TextView) ResourceUtil.getViewByString("offer_dialog_up_to_text", topPointsView, context);
        // Only the multi-goal types prefix the points with "up to", because their total is the
        // most a user can earn across goals.
        if (rewardTypeEnum == OfferModel.RewardType.MULTI ||
                rewardTypeEnum == OfferModel.RewardType.SPECIAL_CPI) {

            String upToStr = LocStringUtil.getLocStringArgs(R.string.general_up_to, context);
            upToTextView.setText(upToStr);
            upToTextView.setVisibility(View.VISIBLE);
        }
        else {
            upToTextView.setVisibility(View.GONE);
        }


        View totalPayoutContainer = ResourceUtil.getViewByString("offer_detail_total_scratcher_payout", contentView, context);

        // The total scratcher payout line is shown only when the offer has an expected-points
        // string, and its text is set only in that case.
        if (null != offerData.scratcherExpectedPointsStr) {
            totalPayoutContainer.setVisibility(View.VISIBLE);

            TextView totalPayoutTextView = (TextView)ResourceUtil.getViewByString("offer_detail_total_scratcher_payout_points", totalPayoutContainer, context);
            totalPayoutTextView.setText(offerData.scratcherExpectedPointsStr);
        }
        else {
            totalPayoutContainer.setVisibility(View.GONE);
        }


        TextView stepCountTextView = (TextView) ResourceUtil.getViewByString("offer_dialog_goal_count", contentView, context);
        stepCountTextView.setVisibility(View.VISIBLE);
        // The goal count is shown as a plain number, for example 3 becomes "3", and this label is
        // always visible.
        stepCountTextView.setText(String.valueOf(offerData.offerGoalCount));

        TextView mainDot1TextView = (TextView) ResourceUtil.getViewByString("offer_dialog_middledot1", contentView, context);
        LinearLayout includeOfferUserContainer = (LinearLayout) ResourceUtil.getViewByString("offer_dialog_users_info_container", contentView, context);




        TextView userCountTextView = (TextView) ResourceUtil.getViewByString("offer_dialog_user_count", contentView, context);
        if (null != offerData.userCountStr) {
            // Unlike most lookups here, these three are null-checked, so a null result skips that
            // view. When userCountStr is null the dot and container are hidden, but the count text
            // keeps whatever it held.
            if (mainDot1TextView != null) {
              mainDot1TextView.setVisibility(View.VISIBLE);
            }

            if (includeOfferUserContainer != null) {
                includeOfferUserContainer.setVisibility(View.VISIBLE);
            }

            if (userCountTextView != null) {
                userCountTextView.setText(offerData.userCountStr);
            }
        }
        else {
            if (mainDot1TextView != null) {
                mainDot1TextView.setVisibility(View.GONE);
            }

            if (includeOfferUserContainer != null) {
                includeOfferUserContainer.setVisibility(View.GONE);
            }
        }





        TextView mainDot2TextView = (TextView) ResourceUtil.getViewByString("offer_dialog_middledot2", contentView, context);
        LinearLayout totalRewarededLO = (LinearLayout) ResourceUtil.getViewByString("offer_dialog_total_rewarded_container", contentView, context);

        TextView totalUsersRewardedTextView = (TextView) ResourceUtil.getViewByString("offer_dialog_total_rewarded", contentView, context);
        // Same pattern as the user count: the second dot and the rewarded container appear only
        // with totalRewardedStr, so no dot is left without a value after it.
        if (null != offerData.totalRewardedStr) {
            if (mainDot2TextView != null) {
                mainDot2TextView.setVisibility(View.VISIBLE);
            }

            if (totalRewarededLO != null){
                totalRewarededLO.setVisibility(View.VISIBLE);
            }

            if (totalUsersRewardedTextView != null) {
                totalUsersRewardedTextView.setText(offerData.totalRewardedStr);
            }
        }
        else {
            if (mainDot2TextView != null) {
                mainDot2TextView.setVisibility(View.GONE);
            }

            if (totalRewarededLO != null){
                totalRewarededLO.setVisibility(View.GONE);
            }
        }





        View requirementInclude = ResourceUtil.getViewByString("include_offer_requirement", contentView, context);
        TextView descriptionTextView = (TextView)ResourceUtil.getViewByString("offer_requirement_text", requirementInclude, context);
        // The description is parsed as HTML, so its markup appears as styled text instead of raw
        // tags.
        descriptionTextView.setText(Html.fromHtml(offerData.desc, Html.FROM_HTML_MODE_LEGACY));

        TextView offerRequirementDisclaimer = (TextView)ResourceUtil.getViewByString("offer_requirement_disclaimer_text", requirementInclude, context);
        // The disclaimer is also parsed as HTML and is hidden when absent, so no empty line is
        // left in the requirement section.
        if (null != offerData.popupDisclaimer){
            offerRequirementDisclaimer.setVisibility(View.VISIBLE);
            offerRequirementDisclaimer.setText(Html.fromHtml(offerData.popupDisclaimer, Html.FROM_HTML_MODE_LEGACY));
        }
        else{
            offerRequirementDisclaimer.setVisibility(View.GONE);
        }


        ChipGroup tagChipGroupLayout = (ChipGroup)ResourceUtil.getViewByString("tags_container", requirementInclude, context);
        // The chip group is emptied first so that any chips the layout already holds do not appear
        // next to the offer's tags.
        tagChipGroupLayout.removeAllViews();

        List<OfferTagData> tagDataList = offerData.tagDataList;
        int tagCount = tagDataList.size();
        for (int i=0; i<tagCount; i++) {

            ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            int layoutId = ResourceUtil.getLayoutIdFromString("component_include_offer_tags_entry", context);
            RelativeLayout chipLayout = (RelativeLayout) inflater.inflate(layoutId, tagChipGroupLayout, false);

            // Each tag is shown with a leading hash, e.g. "Games" becomes "#Games".
            String tag = "#" + tagDataList.get(i).tagChoiceDisp;
            TextView chipEntryTextView = (TextView)ResourceUtil.getViewByString("main_text_id", chipLayout, context);
            chipEntryTextView.setText(tag);
            tagChipGroupLayout.addView(chipLayout, params);
        }

        View programmaticScrollPaddingDummyView = ResourceUtil.getViewByString("dummy_programmatic_padding_id", contentView, context);

        NestedScrollView nestedScrollView = (NestedScrollView) ResourceUtil.getViewByString("scroll_view_sheet_id", contentView, context);
        // The padding view is handed to the helper together with the scroll view and the dialog;
        // the helper calls onShow with the sticky layout, and the button built there is returned
        // to it.
        BottomSheetHelper bottomSheetHelper = new BottomSheetHelper(true, programmaticScrollPaddingDummyView, context);
        bottomSheetHelper.handleBottomSheetLogic(nestedScrollView, sheetDialog, context, new BottomSheetHelper.IResponseShow() {
            @Override
            public View onShow(FrameLayout stickySheetLayout) {
                return OfferConfirmDialogUtil.buildOfferButton(offerData, stickySheetLayout, context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is dismissed before the caller is told, so whatever
                        // offerResponse opens does not appear under the closing sheet.
                        sheetDialog.dismiss();
                        offerResponse.onClick();
                    }
                });
            }
        });

        // Called last, so the sheet appears only after every view, tag and callback above is
        // bound.
        BottomSheetDialogUtil.showSheetDialog(sheetDialog, contentView);

    }

    /**
     * Delegates to createOfferButton with the same arguments and returns its view unchanged.
     */
    public static View buildOfferButton(
            final OfferData offerData,
            FrameLayout stickySheetLayout,
            final Context context,
            final View.OnClickListener clickListener
    ){
        return OfferConfirmDialogUtil.createOfferButton(offerData, stickySheetLayout, context, clickListener);
    }

}
