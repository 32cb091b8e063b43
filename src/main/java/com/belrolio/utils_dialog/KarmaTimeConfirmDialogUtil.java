/*
 * Builds and shows one offer-detail bottom sheet layout, filled either from a KarmaTimeData with
 * one row per level of points and play time, or from an OfferData with goal rows or a single
 * scratcher section chosen by reward type. Both paths find views by string name through
 * ResourceUtil, set their text and visibility, then pass the scroll view and dialog to
 * BottomSheetHelper, whose show callback builds a sticky confirm button that dismisses the sheet
 * before calling the caller's IOfferResponse. When the menu is enabled, the OfferData path leads
 * to handleShare, which fetches share strings and starts a share message, and to
 * handleOfferRemove, which asks for confirmation, sends a remove request and reports success
 * through IRemoveResponse. The bind helpers show or hide a goal's scratcher and karmaplay views as
 * a group.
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
import com.belrolio.util.CrashLogUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.InProgMenuUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StickyButtonUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ToolTipUtil;

import java.util.ArrayList;

/**
 * Holds only static helpers and no state, so each call builds a fresh dialog and fresh views;
 * nothing carries over between sheets.
 */
public class KarmaTimeConfirmDialogUtil {
    /**
     * Called once when the sticky confirm button is tapped, after the sheet has already been
     * dismissed.
     */
    public interface IOfferResponse{
        void onClick();
    }

    /**
     * Uses a level count of 5, so at most five level rows are shown.
     */
    public static void showOfferSelectPopup(final KarmaTimeData data, final Context context,
                                            final boolean showMenu, IOfferResponse response, IRemoveResponse removeResponse){
        showOfferSelectPopup(data, context, showMenu, 5, response, removeResponse);
    }

    /**
     * Fills the sheet from KarmaTimeData; unlike the OfferData overload, most lookups are
     * null-checked and a missing view is logged through CrashLogUtil instead of stopping the
     * build.
     */
    public static void showOfferSelectPopup(final KarmaTimeData data, final Context context,
                                            final boolean showMenu, int levelShowCount, IOfferResponse response,
                                            IRemoveResponse removeResponse){

        // Keeps one inflater for the tag chips and level rows inflated further down.
        LayoutInflater inflater = LayoutInflater.from(context);
        int dialogLayout = ResourceUtil.getLayoutIdFromString("karmatime_dialog_offer_detail", context);
        // Inflated with no parent, so the sheet's root layout params are ignored until the dialog
        // hosts the view.
        View sheetView = LayoutInflater.from(context).inflate(dialogLayout, null);
        // If inflation fails, this returns before any dialog is created, so neither callback can
        // ever fire.
        if(sheetView == null){
            CrashLogUtil.logInflationFailure("karmatime_dialog_offer_detail", "KarmaTimeConfirmDialogUtil", context);
            return;
        }
        final OfferModel.RewardType rewardTypeEnum = OfferModel.RewardType.SINGLE;

        // Created before the listeners below so that the menu, close and sticky button handlers
        // can all capture the same dialog.
        final BottomSheetDialog mBottomSheetDialog = BottomSheetDialogUtil.createBottomSheetDialog(context);

        View menuView = ResourceUtil.getViewByString("triple_dot_menu_id", sheetView, context);
        if(showMenu){
            menuView.setVisibility(View.VISIBLE);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu gets the dialog so it can act on the sheet; a successful
                    // in-progress removal is forwarded to removeResponse, which must therefore be
                    // non-null whenever showMenu is true.
                    InProgMenuUtil.showMenuChoices(data, context, v, mBottomSheetDialog, new InProgMenuUtil.IRemoveResponse() {
                        @Override
                        public void onSuccessInProgOfferRemove() {
                            removeResponse.onSuccessRemove();
                        }
                    });
                }
            });
        } else{
            menuView.setVisibility(View.GONE);
        }

        //close button
        View closeView = ResourceUtil.getViewByString("karmatime_detail_close", sheetView, context);
        // A missing close view is only logged; the sheet is still shown.
        if(closeView != null){
            closeView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
        } else{
            CrashLogUtil.logLayoutIssue("karmatime_detail_close", "karmatime_dialog_offer_detail", "KarmaTimeConfirmDialogUtil", context);
        }

        //set icon
        ImageView iconImg = (ImageView)ResourceUtil.getViewByString("karmatime_dialog_img", sheetView, context);
        if(iconImg != null){
            // The placeholder drawable is resolved by name and handed to ImageUtil together with
            // the icon URL.
            int placeholder = ResourceUtil.getDrawableIdFromString("ic_default_logo", context);
            ImageUtil.displayImage1(data.iconUrl, iconImg, placeholder, context);
        } else{
            CrashLogUtil.logLayoutIssue("karmatime_dialog_img", "karmatime_dialog_offer_detail", "KarmaTimeConfirmDialogUtil", context);
        }

        //set title
        TextView titleView = (TextView)ResourceUtil.getViewByString("karmatime_dialog_title", sheetView, context);
        if(titleView != null){
            titleView.setText(data.title);
        } else{
            CrashLogUtil.logLayoutIssue("karmatime_dialog_title", "karmatime_dialog_offer_detail", "KarmaTimeConfirmDialogUtil", context);
        }

        //set points text
        TextView pointsView = (TextView)ResourceUtil.getViewByString("karmatime_dialog_points", sheetView, context);
        if(pointsView != null){
            pointsView.setText(data.karmatimeTotalPointsStr);
        } else{
            CrashLogUtil.logLayoutIssue("karmatime_dialog_points", "karmatime_dialog_offer_detail", "KarmaTimeConfirmDialogUtil", context);
        }

        //set user count text.  Hide the container, if null
        if(data.userCountStr != null){
            //show views
            View usersInfoContainerView = ResourceUtil.getViewByString("karmatime_dialog_users_info_container", sheetView, context);
            if(usersInfoContainerView != null){
                usersInfoContainerView.setVisibility(View.VISIBLE);
            }

            TextView userCountView = (TextView)ResourceUtil.getViewByString("karmatime_dialog_user_count", sheetView, context);
            if(userCountView != null){
                userCountView.setText(data.userCountStr);
            }
        } else {
            //don't show
            View usersInfoContainerView = ResourceUtil.getViewByString("karmatime_dialog_users_info_container", sheetView, context);
            if(usersInfoContainerView != null){
                usersInfoContainerView.setVisibility(View.GONE);
            }
        }

        //set total rewarded
        if(data.totalRewardedStr != null){
            //show views
            View totalRewardedContainerView = ResourceUtil.getViewByString("karmatime_dialog_total_rewarded_container", sheetView, context);
            if(totalRewardedContainerView != null){
                totalRewardedContainerView.setVisibility(View.VISIBLE);
            }

            TextView totalRewardedView = (TextView)ResourceUtil.getViewByString("karmatime_dialog_total_rewarded", sheetView, context);
            if(totalRewardedView != null){
                totalRewardedView.setText(data.totalRewardedStr);
            }
            View middleDot2 = ResourceUtil.getViewByString("karmatime_dialog_middledot2", sheetView, context);
            if(middleDot2 != null){
                middleDot2.setVisibility(View.VISIBLE);
            }
        } else {
            View totalRewardedContainerView = ResourceUtil.getViewByString("karmatime_dialog_total_rewarded_container", sheetView, context);
            if (totalRewardedContainerView != null) {
                totalRewardedContainerView.setVisibility(View.GONE);
            }
            View middleDot2 = ResourceUtil.getViewByString("karmatime_dialog_middledot2", sheetView, context);
            if(middleDot2 != null){
                middleDot2.setVisibility(View.GONE);
            }
        }

        //set requirement
        View includeOfferRequirement = ResourceUtil.getViewByString("include_offer_requirement", sheetView, context);
        if(includeOfferRequirement != null){
            TextView requirementText = (TextView)ResourceUtil.getViewByString("offer_requirement_text", includeOfferRequirement, context);
            if(requirementText != null){
                // The description is parsed as HTML in legacy mode, so tags in desc are rendered
                // as styling rather than shown as text.
                requirementText.setText(Html.fromHtml(data.desc, Html.FROM_HTML_MODE_LEGACY));
            } else{
                CrashLogUtil.logLayoutIssue("offer_requirement_text", "include_offer_requirement", "KarmaTimeConfirmDialogUtil", context);
            }
        } else{
            CrashLogUtil.logLayoutIssue("include_offer_requirement", "karmatime_dialog_offer_detail", "KarmaTimeConfirmDialogUtil", context);
        }

        //set offer disclaimer text
        View includeRequirement = ResourceUtil.getViewByString("include_offer_requirement", sheetView, context);
        if(includeRequirement != null){
            TextView disclaimerText = (TextView)ResourceUtil.getViewByString("offer_requirement_disclaimer_text", includeRequirement, context);
            if(disclaimerText != null){
                if(data.popupDisclaimer != null){
                    disclaimerText.setVisibility(View.VISIBLE);
                    disclaimerText.setText(Html.fromHtml(data.popupDisclaimer, Html.FROM_HTML_MODE_LEGACY));
                } else{
                    disclaimerText.setVisibility(View.GONE);
                }
            } else{
                CrashLogUtil.logLayoutIssue("offer_requirement_disclaimer_text", "include_offer_requirement", "KarmaTimeConfirmDialogUtil", context);
            }
        }

        //set tags
        View tagDescView = ResourceUtil.getViewByString("include_offer_requirement", sheetView, context);
        if(tagDescView != null){
            ChipGroup tagsContainerView = (ChipGroup)ResourceUtil.getViewByString("tags_container", tagDescView, context);
            if(tagsContainerView != null){
                // Chips are cleared before adding so tags from the layout or an earlier fill do
                // not pile up.
                tagsContainerView.removeAllViews();
                ArrayList<OfferTagData> tagDataList = data.tagDataList;
                // A null tag list leaves the chip group empty.
                if(tagDataList != null){
                    for(int i = 0, len = tagDataList.size(); i < len; i++){
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        RelativeLayout chip = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutIdFromString("component_include_offer_tags_entry", context), tagsContainerView, false);
                        // Each tag is prefixed with a hash sign; for example, a tagChoiceDisp of
                        // "puzzle" gives the chip text "#puzzle".
                        String tagText = "#" + tagDataList.get(i).tagChoiceDisp;
                        TextView tagTextView = (TextView)ResourceUtil.getViewByString("main_text_id", chip, context);
                        tagTextView.setText(tagText);
                        tagsContainerView.addView(chip, lp);
                    }
                }
            }
        }


        final LinearLayout karmatimeRequirementsContainer = (LinearLayout)ResourceUtil.getViewByString("karmatime_details_multi_reward_goal_container", sheetView, context);
        if(karmatimeRequirementsContainer != null){
            //remove views (but not the title)
            for(int i = karmatimeRequirementsContainer.getChildCount() - 1; i >= 0; i--){
                if(karmatimeRequirementsContainer.getChildAt(i).getId() != ResourceUtil.getViewIdFromString("offer_requirement_section_title", context)){
                    karmatimeRequirementsContainer.removeViewAt(i);
                }
            }

            // The 16dp spacing dimension is resolved by name and becomes the top margin between
            // level rows.
            int verticalSpacing = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("spacing_16dp", "dimen", context.getPackageName()));
            // One row per level up to levelShowCount, but only while both the points
            // array and the time array have an entry at index i. For example, a level count of 5
            // with arrays of size 3 gives 3 rows. A count of 0 or less gives none.
            for(int i = 0; i < levelShowCount; i++){
                boolean isCompleteForPoints = data.karmatimePointsArray != null && i < data.karmatimePointsArray.size();
                boolean isCompleteForTime = data.karmatimeTimeRequiredArray != null && i < data.karmatimeTimeRequiredArray.size();

                // A row is skipped only when i has run past the end of one of the arrays, so
                // skipped indices always come after every shown row, and the shown rows run
                // without gaps from level 1.
                if(!isCompleteForPoints || !isCompleteForTime){
                    continue;
                }
                View viewContainer = null;

                viewContainer = inflater.inflate(ResourceUtil.getLayoutIdFromString("karmatime_include_reward_requirement", context), karmatimeRequirementsContainer, false);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first row gets no top margin; for example, i=0 sits flush under the title,
                // while i=1 and later rows are pushed down by the 16dp spacing.
                if(i > 0) {
                    lp.topMargin = verticalSpacing;
                }
                viewContainer.setLayoutParams(lp);

                TextView levelTitle = (TextView)ResourceUtil.getViewByString("karmatime_include_karmatime_level", viewContainer, context);
                if(levelTitle != null){
                    // Levels are numbered from one: index 0 is passed as "1" into the level
                    // string.
                    String levelStr = LocStringUtil.getLocStringArgs(R.string.karmatime_level_x, context, String.valueOf(i + 1));
                    levelTitle.setText(levelStr);
                }

                ImageView levelStatusImg = (ImageView)ResourceUtil.getViewByString("karmatime_include_level_status", viewContainer, context);
                if(levelStatusImg != null){
                    // In this dialog every level always shows the incomplete icon and colour.
                    int incompleteImg = ResourceUtil.getDrawableIdFromString("icon_event_incomplete", context);
                    levelStatusImg.setImageResource(incompleteImg);
                    int levelStatusColor = ResourceUtil.getColor2("offer_detail_goal_incomplete", context);
                    levelStatusImg.setColorFilter(levelStatusColor, PorterDuff.Mode.SRC_IN);
                }

                TextView pointsText = (TextView)ResourceUtil.getViewByString("karmatime_include_points", viewContainer, context);
                if(pointsText != null){
                    // The points for this level come from the same index in the points array and
                    // are shown as a plain decimal number.
                    pointsText.setText(String.valueOf((int) data.karmatimePointsArray.get(i)));
                }

                TextView timeRequiredText = (TextView)ResourceUtil.getViewByString("karmatime_include_reward_requirement_text", viewContainer, context);
                if(timeRequiredText != null){
                    int timeRequired = data.karmatimeTimeRequiredArray.get(i);
                    // A value of exactly 1 picks the singular one-minute string; any other value,
                    // such as 5, fills the plural string with "5".
                    String timeStr = (timeRequired == 1) ? LocStringUtil.getLocString(R.string.karmatime_play_1_min, context) : LocStringUtil.getLocStringArgs(R.string.karmatime_play_x_min, context, String.valueOf(timeRequired));
                    // The time text is wrapped in parentheses, for example "(" + text + ")".
                    String currentLevelTimeRequirementStr = "(" + timeStr + ")";
                    timeRequiredText.setText(currentLevelTimeRequirementStr);
                }

                final View progressContainer = ResourceUtil.getViewByString("karmatime_include_progress_container", viewContainer, context);
                //hide
                if(progressContainer != null){
                    // Progress is always hidden here, because this sheet only lists the
                    // requirements and tracks no progress.
                    progressContainer.setVisibility(View.GONE);
                }

                karmatimeRequirementsContainer.addView(viewContainer);
            }

        } else{
            CrashLogUtil.logLayoutIssue("karmatime_details_multi_reward_goal_container", "karmatime_dialog_offer_detail", "KarmaTimeConfirmDialogUtil", context);
        }

        View dummyProgrammaticPaddingView = ResourceUtil.getViewByString("dummy_programmatic_padding_id", sheetView, context);

        // The padding view and scroll view let BottomSheetHelper manage layout around the sticky
        // button it adds when the sheet is shown.
        BottomSheetHelper helper = new BottomSheetHelper(true, dummyProgrammaticPaddingView, context);
        NestedScrollView scrollView = (NestedScrollView)ResourceUtil.getViewByString("scroll_view_sheet_id", sheetView, context);
        helper.handleBottomSheetLogic(scrollView, mBottomSheetDialog, context, new BottomSheetHelper.IResponseShow() {
            public View onShow(FrameLayout sheetContainer){
                // No OfferData is passed here because the KarmaTimeData path has none.
                return KarmaTimeConfirmDialogUtil.createStickyButtonView(null, sheetContainer, context, new View.OnClickListener() {
                    public void onClick(View v) {
                        // Dismisses first so the sheet is gone before the caller's response runs.
                        mBottomSheetDialog.dismiss();
                        response.onClick();
                    }
                });
            }
        });

        // Every view must be filled before this call, since this is the point where the sheet view
        // is attached to the dialog and shown.
        BottomSheetDialogUtil.showSheetDialog(mBottomSheetDialog, sheetView);
    }


    /**
     * Fills the same layout from OfferData; here most lookups are used without null checks, so the
     * layout must contain each of those ids, and goalList and tagDataList must be non-null where
     * they are read.
     */
    public static void showOfferSelectPopup(final OfferData data, final Context context,
                                           final boolean showMenu, IOfferResponse response, IRemoveResponse removeResponse){

        final LayoutInflater inflater = LayoutInflater.from(context);

        //set view of sheet dialog
        int bottomSheetId = ResourceUtil.getLayoutIdFromString("karmatime_dialog_offer_detail", context);
        View sheetView = LayoutInflater.from(context).inflate(bottomSheetId, null);
        // The reward type decides which reward section below is shown and whether the points get
        // an "up to" prefix.
        final OfferModel.RewardType rewardTypeEnum = data.rewardTypeEnum;
        final BottomSheetDialog mBottomSheetDialog = BottomSheetDialogUtil.createBottomSheetDialog(context);

        //menu
        View menuView = ResourceUtil.getViewByString("triple_dot_menu_id", sheetView, context);
        if(showMenu){
            menuView.setVisibility(View.VISIBLE);
            // The listener carries the offer, the dialog and removeResponse into the share and
            // remove flows.
            menuView.setOnClickListener(new OfferMenuClickListener(data, context, mBottomSheetDialog, removeResponse));
        } else{
            menuView.setVisibility(View.GONE);
        }

        //close button
        View closeView = ResourceUtil.getViewByString("karmatime_detail_close", sheetView, context);
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        // Only this path sets and shows a page title.
        TextView pageTitleView = (TextView)ResourceUtil.getViewByString("karmatime_details_page_title", sheetView, context);
        String pageTitleStr = LocStringUtil.getLocString(R.string.offer_offer_details, context);
        pageTitleView.setText(pageTitleStr);
        pageTitleView.setVisibility(View.VISIBLE);


        ImageView singleTitleImg = (ImageView)ResourceUtil.getViewByString("karmatime_dialog_img", sheetView, context);
        //set icon image
        int placeholderDrawId = ResourceUtil.getDrawableIdFromString("img_default", context);
        ImageUtil.displayImage1(data.iconUrl, singleTitleImg, placeholderDrawId, context);
        //points breakdown tooltip
        final RelativeLayout pointsBreakdownContainer = (RelativeLayout)ResourceUtil.getViewByString("karmatime_detail_points_breakdown_container", sheetView, context);
        // The breakdown container is shown only when a breakdown string exists; tapping it shows
        // that string in a tooltip anchored on the container.
        if(data.pointTotalBreakdownStr != null){
            pointsBreakdownContainer.setVisibility(View.VISIBLE);
            pointsBreakdownContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    ToolTipUtil.show(context, pointsBreakdownContainer, data.pointTotalBreakdownStr);
                }
            });
        } else{
            pointsBreakdownContainer.setVisibility(View.GONE);
        }
        //set title
        RelativeLayout singleTitleContainer = (RelativeLayout)ResourceUtil.getViewByString("karmatime_main_info_container", sheetView, context);
        // The title view is found inside the main info container rather than from the sheet root.
        TextView titleTV = (TextView)ResourceUtil.getViewByString("karmatime_dialog_title", singleTitleContainer, context);
        titleTV.setText(data.title);

        final LinearLayout goalContainer = (LinearLayout)ResourceUtil.getViewByString("karmatime_details_multi_reward_goal_container", sheetView, context);
        final View singleRewardScratcherView = ResourceUtil.getViewByString("single_reward_scratcher_info_id", sheetView, context);
        //populate reward info
        if(rewardTypeEnum == OfferModel.RewardType.MULTI || rewardTypeEnum == OfferModel.RewardType.SPECIAL_CPI) {
            //show goal container and multi reward views (and hide single reward scratcher view)
            goalContainer.setVisibility(View.VISIBLE);
            singleRewardScratcherView.setVisibility(View.GONE);

            //populate goal info
            removeGoalViews(goalContainer, context);
            for(int i = 0, len = data.goalList.size(); i < len; i++){
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                View viewContainer = inflater.inflate(ResourceUtil.getLayoutIdFromString("offer_include_multi_reward_goal", context), goalContainer, false);

                final SingleGoalData goal = data.goalList.get(i);

                final RelativeLayout goalContainerView = (RelativeLayout)ResourceUtil.getViewByString("multi_reward_goal_container", viewContainer, context);
                // A row gets a tooltip only when its goal has a detail message; otherwise its
                // click listener is set to null so tapping does nothing.
                if(goal.goalDetailMsg != null) {
                    goalContainerView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            ToolTipUtil.show(context, goalContainerView, goal.goalDetailMsg);
                        }
                    });
                } else{
                    goalContainerView.setOnClickListener(null);
                }

                //set icon
                ImageView statusIconImg = (ImageView)ResourceUtil.getViewByString("offer_detail_goal_status_icon", viewContainer, context);
                // Achieved goals get the complete icon and colour, all others the incomplete pair;
                // SRC_IN tints the drawable with the colour while keeping its shape.
                if(goal.isGoalAchieved){
                    //set complete icon
                    int completeImg = ResourceUtil.getDrawableIdFromString("icon_event_complete", context);
                    statusIconImg.setImageResource(completeImg);
                    int levelStatusColor = ResourceUtil.getColor2("offer_detail_goal_complete", context);
                    statusIconImg.setColorFilter(levelStatusColor, PorterDuff.Mode.SRC_IN);

                } else{
                    //set incomplete icon
                    int incompleteImg = ResourceUtil.getDrawableIdFromString("icon_event_incomplete", context);
                    statusIconImg.setImageResource(incompleteImg);
                    int levelStatusColor = ResourceUtil.getColor2("offer_detail_goal_incomplete", context);
                    statusIconImg.setColorFilter(levelStatusColor, PorterDuff.Mode.SRC_IN);
                }

                //set title
                String descText = goal.goalTitle;
                TextView descTV = (TextView)ResourceUtil.getViewByString("offer_detail_goal_title", viewContainer, context);
                descTV.setText(descText);

                //set points
                String pointsText = goal.goalPointsStr;
                View scratcherInfoContainerView = ResourceUtil.getViewByString("include_offer_detail_scratcher_info", viewContainer, context);
                TextView pointsTV = (TextView)ResourceUtil.getViewByString("event_points", scratcherInfoContainerView, context);
                pointsTV.setText(pointsText);

                // The same include is looked up again here and given to bindScratcherRewardInfo,
                // which toggles this goal's scratcher and karmaplay extras.
                View scratcherInfoView = ResourceUtil.getViewByString("include_offer_detail_scratcher_info", viewContainer, context);
                bindScratcherRewardInfo(scratcherInfoView, goal, context);

                // Each row is added with match-parent width and wrap-content height.
                goalContainer.addView(viewContainer, lp);
            }

        } else if(rewardTypeEnum == OfferModel.RewardType.SINGLE || rewardTypeEnum == OfferModel.RewardType.KARMA_TIME){
            //hide goal container and show single scratcher reward view
            goalContainer.setVisibility(View.GONE);

            SingleGoalData singleGoal = null;
            // The single section uses a goal only when the list has exactly one entry; with 0 or 2
            // goals, singleGoal stays null and the section is hidden.
            if(data.goalList != null && data.goalList.size() == 1){
                singleGoal = data.goalList.get(0);
            }
            // Both the quantity and the level type must be present, since bindScratcherInfo shows
            // the quantity and uses the level type to pick the icon.
            if(singleGoal != null && singleGoal.scratcherQtyStr != null && singleGoal.scratcherLevelTypeEnum != null){
                singleRewardScratcherView.setVisibility(View.VISIBLE);
                bindScratcherInfo(singleRewardScratcherView, singleGoal, context);
            } else{
                singleRewardScratcherView.setVisibility(View.GONE);
            }

        } else{ //fallback
            goalContainer.setVisibility(View.GONE);
            singleRewardScratcherView.setVisibility(View.GONE);
        }

        //reward expected
        View singleTopPointsContainer = ResourceUtil.getViewByString("container_top_points_view_id", sheetView, context);
        TextView singleTopPointsTextView = (TextView)ResourceUtil.getViewByString("karmatime_dialog_points", singleTopPointsContainer, context);
        singleTopPointsTextView.setText(data.popupPointsStr);
        TextView singleTopPointsUpToTextView = (TextView)ResourceUtil.getViewByString("karmatime_dialog_up_to_text", singleTopPointsContainer, context);
        // The "up to" label appears only for the multi-goal reward types.
        if(rewardTypeEnum == OfferModel.RewardType.MULTI || rewardTypeEnum == OfferModel.RewardType.SPECIAL_CPI){
            String singleTopPointsUpToStr = LocStringUtil.getLocStringArgs(R.string.general_up_to, context);
            singleTopPointsUpToTextView.setText(singleTopPointsUpToStr);
            singleTopPointsUpToTextView.setVisibility(View.VISIBLE);
        } else{
            singleTopPointsUpToTextView.setVisibility(View.GONE);
        }

        //scratcher payout
        View multiScratcherPayoutContainer = ResourceUtil.getViewByString("karmatime_detail_total_scratcher_payout", sheetView, context);
        // The total scratcher payout row is shown only when its string is non-null.
        if(data.scratcherExpectedPointsStr != null){
            multiScratcherPayoutContainer.setVisibility(View.VISIBLE);
            TextView multiScratcherPayoutTV = (TextView)ResourceUtil.getViewByString("karmatime_detail_total_scratcher_payout_points", multiScratcherPayoutContainer, context);
            multiScratcherPayoutTV.setText(data.scratcherExpectedPointsStr);
        } else{
            multiScratcherPayoutContainer.setVisibility(View.GONE);
        }


        //goal count
        TextView goalCountTV = (TextView)ResourceUtil.getViewByString("karmatime_dialog_goal_count", sheetView, context);
        goalCountTV.setVisibility(View.VISIBLE);
        // The goal count is always shown in this path, as a plain decimal number.
        goalCountTV.setText(String.valueOf(data.offerGoalCount));


        TextView middleDot1 = (TextView)ResourceUtil.getViewByString("karmatime_dialog_middledot1", sheetView, context);
        LinearLayout userInfoContainer = (LinearLayout)ResourceUtil.getViewByString("karmatime_dialog_users_info_container", sheetView, context);
        TextView userCountView = (TextView)ResourceUtil.getViewByString("karmatime_dialog_user_count", sheetView, context);
        // The first middle dot is shown or hidden together with the user count.
        if(data.userCountStr != null){
            //show views
            if(middleDot1 != null){
                middleDot1.setVisibility(View.VISIBLE);
            }
            if(userInfoContainer != null){
                userInfoContainer.setVisibility(View.VISIBLE);
            }
            if(userCountView != null){
                userCountView.setText(data.userCountStr);
            }
        } else {
            //don't show
            if(middleDot1 != null){
                middleDot1.setVisibility(View.GONE);
            }
            if(userInfoContainer != null){
                userInfoContainer.setVisibility(View.GONE);
            }
        }

        TextView middleDot2 = (TextView)ResourceUtil.getViewByString("karmatime_dialog_middledot2", sheetView, context);
        LinearLayout totalRewardedContainer = (LinearLayout)ResourceUtil.getViewByString("karmatime_dialog_total_rewarded_container", sheetView, context);
        TextView totalRewardedTV = (TextView)ResourceUtil.getViewByString("karmatime_dialog_total_rewarded", sheetView, context);
        // The second middle dot is shown or hidden together with the total-rewarded container.
        if(data.totalRewardedStr != null){
            if(middleDot2 != null){
                middleDot2.setVisibility(View.VISIBLE);
            }
            //show views
            if(totalRewardedContainer != null){
                totalRewardedContainer.setVisibility(View.VISIBLE);
            }
            if(totalRewardedTV != null){
                totalRewardedTV.setText(data.totalRewardedStr);
            }
        } else {
            if(middleDot2 != null){
                middleDot2.setVisibility(View.GONE);
            }
            //hide views
            if(totalRewardedContainer != null){
                totalRewardedContainer.setVisibility(View.GONE);
            }
        }


        //set requirement/preparation
        View requirementContainer = ResourceUtil.getViewByString("include_offer_requirement", sheetView, context);
        TextView requirementTextView = (TextView)ResourceUtil.getViewByString("offer_requirement_text", requirementContainer, context);
        requirementTextView.setText(Html.fromHtml(data.desc, Html.FROM_HTML_MODE_LEGACY));


        //conditionally set offer disclaimer text
        View requirementContainer2 = ResourceUtil.getViewByString("include_offer_requirement", sheetView, context);
        TextView disclaimerTextView = (TextView)ResourceUtil.getViewByString("offer_requirement_disclaimer_text", requirementContainer2, context);
        if(data.popupDisclaimer != null){
            disclaimerTextView.setVisibility(View.VISIBLE);
            disclaimerTextView.setText(Html.fromHtml(data.popupDisclaimer, Html.FROM_HTML_MODE_LEGACY));
        } else{
            disclaimerTextView.setVisibility(View.GONE);
        }


        //set tags
        View requirementContainer3 = ResourceUtil.getViewByString("include_offer_requirement", sheetView, context);
        ChipGroup tagsContainerView = (ChipGroup)ResourceUtil.getViewByString("tags_container", requirementContainer3, context);
        // Removes any existing chips before the tags are added; unlike the KarmaTimeData path, the
        // list is not null-checked.
        tagsContainerView.removeAllViews();
        ArrayList<OfferTagData> tagDataList = data.tagDataList;
        for(int i = 0, len = tagDataList.size(); i < len; i++){
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout chip = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutIdFromString("component_include_offer_tags_entry", context), tagsContainerView, false);
            String tagText = "#" + tagDataList.get(i).tagChoiceDisp;
            TextView tagTextView = (TextView)ResourceUtil.getViewByString("main_text_id", chip, context);
            tagTextView.setText(tagText);
            tagsContainerView.addView(chip, lp);
        }


        View dummyProgrammaticPaddingView = ResourceUtil.getViewByString("dummy_programmatic_padding_id", sheetView, context);
        BottomSheetHelper helper = new BottomSheetHelper(true, dummyProgrammaticPaddingView, context);
        NestedScrollView scrollView = (NestedScrollView)ResourceUtil.getViewByString("scroll_view_sheet_id", sheetView, context);
        helper.handleBottomSheetLogic(scrollView, mBottomSheetDialog, context, new BottomSheetHelper.IResponseShow() {
            public View onShow(FrameLayout sheetContainer){
                // Same flow as the other overload, except that the offer is handed to the sticky
                // button builder.
                return KarmaTimeConfirmDialogUtil.createStickyButtonView(data, sheetContainer, context, new View.OnClickListener() {
                    public void onClick(View v) {
                        mBottomSheetDialog.dismiss();
                        response.onClick();
                    }
                });
            }
        });

        BottomSheetDialogUtil.showSheetDialog(mBottomSheetDialog, sheetView);
    }

    /**
     * Delegates directly to createStickyButton with the same arguments.
     */
    public static View createStickyButtonView(OfferData data, FrameLayout sheetContainer, Context context, View.OnClickListener clickListener){
        return createStickyButton(data, sheetContainer, context, clickListener);
    }

    public static View createStickyButton(final OfferData data, FrameLayout sheetContainer, Context context, final View.OnClickListener clickListener){
        // StickyButtonUtil builds the button view; the bottom_sheet_button inside it is then
        // forced visible.
        View sheetStickyButton = StickyButtonUtil.createStickyButton(context);

        Button optInButton = (Button)ResourceUtil.getViewByString("bottom_sheet_button", sheetStickyButton, context);
        optInButton.setVisibility(View.VISIBLE);

        optInButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Plays a keyboard-tap haptic on every tap, even when no listener is given.
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                if(clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });
        return sheetStickyButton;
    }

    /**
     * Fills the single-reward scratcher view; the view must be a LinearLayout because it is cast
     * to one, and goal.scratcherLevelTypeEnum selects the icon through ConfigScratcher.
     */
    public static void bindScratcherInfo(View scratcherInfoView, final SingleGoalData goal, final Context context){
        //set icon
        ConfigScratcher.ScratcherVisualInfo scratcherVisualInfo = ConfigScratcher.getScratcherInfo(goal.scratcherLevelTypeEnum);
        ImageView scratcherImg = (ImageView)ResourceUtil.getViewByString("offer_detail_scratcher_img_small", scratcherInfoView, context);
        scratcherImg.setImageResource(scratcherVisualInfo.iconId);

        final LinearLayout scratcherInfoContainer = (LinearLayout)scratcherInfoView;
        if(scratcherInfoContainer != null) {
            // The tooltip is attached only when the goal has a detail message; otherwise the
            // listener is cleared.
            if(goal.goalDetailMsg != null) {
                scratcherInfoContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        ToolTipUtil.show(context, scratcherInfoContainer, goal.goalDetailMsg);
                    }
                });
            } else {
                scratcherInfoContainer.setOnClickListener(null);
            }
        }

        //set scratcher quantity
        TextView scratcherCountTV = (TextView)ResourceUtil.getViewByString("offer_detail_scratcher_count", scratcherInfoView, context);
        scratcherCountTV.setText(goal.scratcherQtyStr);

        //set karmaplay quantity and middle-dot separator, or hide if necessary
        TextView middleDotTextView = (TextView)ResourceUtil.getViewByString("offer_detail_middledot", scratcherInfoView, context);
        ImageView karmaplayImg = (ImageView)ResourceUtil.getViewByString("offer_detail_karmaplay_img", scratcherInfoView, context);
        TextView karmaplayCountTV = (TextView)ResourceUtil.getViewByString("offer_detail_karmaplay_count", scratcherInfoView, context);
        // The middle dot, karmaplay icon and karmaplay count are always shown or hidden together,
        // so no lone separator is left.
        if(goal.karmaplayQtyStr != null){
            middleDotTextView.setVisibility(View.VISIBLE);
            karmaplayImg.setVisibility(View.VISIBLE);
            karmaplayCountTV.setVisibility(View.VISIBLE);
            karmaplayCountTV.setText(goal.karmaplayQtyStr);
        } else {
            middleDotTextView.setVisibility(View.GONE);
            karmaplayImg.setVisibility(View.GONE);
            karmaplayCountTV.setVisibility(View.GONE);
        }

        //set scratcher expected points, but hide if it's null
        TextView scratcherPointsTextView = (TextView)ResourceUtil.getViewByString("offer_detail_goal_scratcher_pts", scratcherInfoView, context);
        View scratcherRewardTextView = (TextView)ResourceUtil.getViewByString("offer_detail_scratcher_reward_text", scratcherInfoView, context);
        // The expected points are wrapped in parentheses, for example "120" becomes "(120)"; when
        // they are null, both the points text and its reward label are hidden.
        if(goal.scratcherExpectedPointsStr != null){
            String scratcherPointsText = goal.scratcherExpectedPointsStr;
            String scratcherPointsStr = "(" + scratcherPointsText + ")";
            scratcherPointsTextView.setText(scratcherPointsStr);
            scratcherPointsTextView.setVisibility(View.VISIBLE);
            scratcherRewardTextView.setVisibility(View.VISIBLE);
        } else{
            scratcherPointsTextView.setVisibility(View.GONE);
            scratcherRewardTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a goal row's scratcher extras; a null scratcherQtyStr hides every one of these views,
     * including the karmaplay trio even when karmaplayQtyStr is set.
     */
    public static void bindScratcherRewardInfo(View scratcherRewardInfo, final SingleGoalData goal, final Context context){
        //hide the plus sign and scratcher views if there is no scratcher reward
        View plusSignView = ResourceUtil.getViewByString("offer_detail_plus_sign", scratcherRewardInfo, context);
        ImageView scratcherImgSmall = (ImageView)ResourceUtil.getViewByString("offer_detail_scratcher_img_small", scratcherRewardInfo, context);
        TextView scratcherCountTextView = (TextView)ResourceUtil.getViewByString("offer_detail_scratcher_count", scratcherRewardInfo, context);
        TextView scratcherPtsTextView = (TextView)ResourceUtil.getViewByString("offer_detail_goal_scratcher_pts", scratcherRewardInfo, context);
        View scratcherRewardText = (TextView)ResourceUtil.getViewByString("offer_detail_scratcher_reward_text", scratcherRewardInfo, context);
        TextView middleDotTextView = (TextView)ResourceUtil.getViewByString("offer_detail_middledot", scratcherRewardInfo, context);
        ImageView karmaplayImg = (ImageView)ResourceUtil.getViewByString("offer_detail_karmaplay_img", scratcherRewardInfo, context);
        TextView karmaplayCountTextView = (TextView)ResourceUtil.getViewByString("offer_detail_karmaplay_count", scratcherRewardInfo, context);
        if(goal.scratcherQtyStr != null){
            //set karmaplay quantity and middle-dot separator, or hide if necessary
            if(goal.karmaplayQtyStr != null) {
                middleDotTextView.setVisibility(View.VISIBLE);
                karmaplayImg.setVisibility(View.VISIBLE);
                karmaplayCountTextView.setVisibility(View.VISIBLE);
                karmaplayCountTextView.setText(goal.karmaplayQtyStr);
            } else {
                middleDotTextView.setVisibility(View.GONE);
                karmaplayImg.setVisibility(View.GONE);
                karmaplayCountTextView.setVisibility(View.GONE);
            }

            scratcherRewardText.setVisibility(View.VISIBLE);

            plusSignView.setVisibility(View.VISIBLE);

            // Runs only when a quantity exists, and the goal's level type must then be present to
            // pick the icon.
            ConfigScratcher.ScratcherVisualInfo scratcherVisualInfo = ConfigScratcher.getScratcherInfo(goal.scratcherLevelTypeEnum);
            scratcherImgSmall.setImageResource(scratcherVisualInfo.iconId);
            scratcherImgSmall.setVisibility(View.VISIBLE);

            scratcherCountTextView.setText(goal.scratcherQtyStr);
            scratcherCountTextView.setVisibility(View.VISIBLE);

            // Within a shown scratcher reward, the points text appears only when expected points
            // exist, for example "(120)".
            if(goal.scratcherExpectedPointsStr != null){
                String scratcherPointsStr = goal.scratcherExpectedPointsStr;
                String pointsExpectedStr = "(" + scratcherPointsStr + ")";
                scratcherPtsTextView.setText(pointsExpectedStr);
                scratcherPtsTextView.setVisibility(View.VISIBLE);
            } else{
                scratcherPtsTextView.setVisibility(View.GONE);
            }

        } else{
            scratcherRewardText.setVisibility(View.GONE);

            plusSignView.setVisibility(View.GONE);

            scratcherImgSmall.setVisibility(View.GONE);

            scratcherCountTextView.setVisibility(View.GONE);

            scratcherPtsTextView.setVisibility(View.GONE);

            middleDotTextView.setVisibility(View.GONE);
            karmaplayImg.setVisibility(View.GONE);
            karmaplayCountTextView.setVisibility(View.GONE);


        }

    }

    //removes goal views taking care not to remove the goal title
    public static void removeGoalViews(LinearLayout goalContainer, Context context){
        // The title id is resolved once by name; every child whose id matches it is kept, and if
        // no child matches, all children are removed.
        final int REQ_TITLE_ID = ResourceUtil.getViewIdFromString("offer_requirement_section_title", context);

        int goalContainerChildCount = goalContainer.getChildCount();

        ArrayList<View> viewsToRemove = new ArrayList<>();
        for(int i = 0; i < goalContainerChildCount; i++){
            //collect every view except the requirement header
            View currentView = goalContainer.getChildAt(i);
            if(currentView.getId() == REQ_TITLE_ID){
                //keep this requirement header
            } else{
                viewsToRemove.add(currentView);
            }
        }

        // The views are collected first and removed afterwards because removing while indexing by
        // child position would shift the later children and skip some of them.
        for(int i = 0; i < viewsToRemove.size(); i++){
            goalContainer.removeView(viewsToRemove.get(i));
        }
    }

    public interface IRemoveResponse{
        //called after the offer has been removed on the server
        void onSuccessRemove();
    }

    /**
     * Shows a confirmation dialog; only the positive answer sends the remove request, which shows
     * a loader on start, hides it in onFinally, shows an error dialog on failure, and on success
     * calls removeResponse before showing a toast.
     */
    public static void handleOfferRemove(final OfferData data, final Context context, final IRemoveResponse removeResponse){
        String dialogTitle = LocStringUtil.getLocString(R.string.offer_confirm_remove_offer_title, context);
        String dialogBody = LocStringUtil.getLocString(R.string.offer_confirm_remove_offer_msg, context);

        DialogUtil.IDialogResponse response = new DialogUtil.IDialogResponse(){
            @Override
            public void onClickRsponse(AlertDialog dialog, DialogUtil.ResponseType responseType) {
                if(responseType == DialogUtil.ResponseType.POSITIVE){
                    new OfferRemoveRequest().requestOfferRemove(data, null, context, new OfferRemoveRequest.IRequestResponse() {
                        @Override
                        public void onStartService() {
                            LoaderDialogUtil.showLoader(context);
                        }

                        @Override
                        public void onError(ErrorParseUtil.ErrorObject errorObject) {
                            ErrorDialogUtil.showErrorDialog2(errorObject, context);
                        }

                        @Override
                        public void onFinally() {
                            LoaderDialogUtil.hideLoader();
                        }

                        @Override
                        public void onSuccess(OfferRemoveRequest.ResponseInfo responseInfo) {
                            // removeResponse is called without a null check, so callers must
                            // always supply one.
                            removeResponse.onSuccessRemove();
                            String msg = LocStringUtil.getLocString(R.string.offer_success_offer_removed, context);
                            ToastUtil.showToast(msg, context);
                        }
                    });
                }
                // Runs for every response type, right after the request has been started on a
                // positive answer.
                dialog.dismiss();
            }
        };
        DialogUtil.showGenericAlertDialog2(dialogTitle, dialogBody, context, response);
    }


    /**
     * Requests share strings with no loader; on failure an error dialog is shown, and on success
     * the share is tracked with the stored user info and then the share message starts with the
     * subject and body from the response.
     */
    public static void handleShare(OfferData data, final Context context){
        OfferShareStringsRequest.IRequestResponse requestResponse = new OfferShareStringsRequest.IRequestResponse() {
            @Override
            public void onStartService() {
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, context);
            }

            @Override
            public void onFinally() {
            }

            @Override
            public void onSuccess(OfferShareStringsRequest.ResponseInfo responseInfo) {
                MixpanelUtil.trackShareOffer(LibSharedPrefJson.getUserInfo(context), data, context);
                LibUtil.startShareMessage(responseInfo.shareOfferSubject, responseInfo.shareOfferMsg, context);
            }
        };
        new OfferShareStringsRequest().getStringsForOfferShare(data, null, context, requestResponse);
    }
}
