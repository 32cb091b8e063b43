/*
 * A RecyclerView adapter that shows survey entry cards in a horizontal strip and opens the
 * matching survey wall when a card is tapped. Cards are grouped into pages of columnCount items,
 * and the page count decides both card width and margins. A tap goes to onSurveyItemClick. That
 * method may first show a one-time disregard dialog, then starts a precheck request. The request's
 * callbacks from createRequestResponse show a loader or an error, or launch the SDK chosen by
 * generalId. surveyList is read by sizing, binding and counting, and it stays null until
 * setDataList is called.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.http_request.PrecheckGeneralClickRequest;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.SurveySdkData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.BitLabsUtil;
import com.belrolio.sdk.CPXUtil;
import com.belrolio.sdk.CherriesUtil;
import com.belrolio.sdk.InBrainUtil;
import com.belrolio.sdk.PrimeSurveyUtil;
import com.belrolio.sdk.FennoRenFusionUtil;
import com.belrolio.sdk.TapResearchUtil;
import com.belrolio.sdk.TheoremReachUtil;
import com.belrolio.ui.entry_view_util.SurveyEntryViewUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.AlertDialogUtil;
import com.belrolio.utils_dialog.DisregardDialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.FennoRenFusionDialogUtil;
import com.belrolio.widget.TimerDelay;

import java.util.ArrayList;

public class HorizSurveyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public final Context context;
    public final Activity activity;
    /**
     * A raw list whose elements are cast to SurveySdkData when bound; while null, getItemCount
     * reports zero items.
     */
    public ArrayList surveyList;
    /**
     * Items per page; sizing and binding treat zero or negative values as 1.
     */
    public final int columnCount;
    public final IClickResponse clickListener;

    /**
     * Only one view type exists, and its id is its ordinal, so SURVEY_ITEM maps to 0.
     */
    public enum ItemViewType{
        SURVEY_ITEM;
        public int getTypeId(){
            return ordinal();
        }
        public static ItemViewType[] all(){
            return new ItemViewType[]{SURVEY_ITEM};
        }
    }
    public HorizSurveyAdapter(Context context, Activity activity, IClickResponse clickResponse, int columnCount){
        this.context = context;
        this.activity = activity;
        this.clickListener = clickResponse;
        this.columnCount = columnCount;
    }

    public interface IClickResponse{
        void onClick(SurveySdkData surveySdkData);
    }
    /**
     * Entry point for a tapped card. The item's data passes through an availability check, an
     * optional one-time dialog and a precheck request before any survey opens.
     */
    public final void onSurveyItemClick(SurveySdkData surveySdkData){

        String generalId = surveySdkData.generalId;
        String generalJsonData = surveySdkData.generalJsonDataStr;
        // A session id is only generated for the fusion entry type and is stored on the item as
        // well. For every other type, null is sent to the precheck request.
        String fennorenSessionId = null;
        if(isEntryTypeAvailable(generalId)){
            if(generalId.equals("entry_type_fennoren_fusion")){
                fennorenSessionId = FennoRenFusionUtil.generateSessionId();
                surveySdkData.fennoRenSessionId = fennorenSessionId;
            }
            // A final copy is needed so the anonymous dialog callback can capture the id.
            final String finalFennorenSessionId = fennorenSessionId;
            if(surveySdkData.screenoutDisregardDialogData!=null){
                // The flag is keyed by the prefix plus generalId, so the disregard dialog appears
                // at most once per entry type, not once per item.
                boolean shown = LibSharedPrefBool.getBooleanFlag2(LibSharedPrefBool.BoolKey.PREFIX_SHOWED_SCREENOUT_DISREGARD, generalId, activity);
                if(!shown){
                    DisregardDialogUtil.showDisregardDialog(surveySdkData.screenoutDisregardDialogData, new DisregardDialogUtil.IResponse() {
                            @Override
                            public void onDismiss(AlertDialog alertDialog) {
                                // The flag is saved when the dialog is dismissed, and the precheck
                                // only starts after that dismissal.
                                LibSharedPrefBool.setBooleanFlag2(LibSharedPrefBool.BoolKey.PREFIX_SHOWED_SCREENOUT_DISREGARD, generalId, true, activity);
                                PrecheckGeneralClickRequest.startPrecheckGeneralClick(generalId, generalJsonData, finalFennorenSessionId, activity, createRequestResponse(surveySdkData));
                            }
                        }, activity);
                } else{
                    PrecheckGeneralClickRequest.startPrecheckGeneralClick(generalId, generalJsonData, finalFennorenSessionId, activity, createRequestResponse(surveySdkData));
                }
            } else{
                PrecheckGeneralClickRequest.startPrecheckGeneralClick(generalId, generalJsonData, finalFennorenSessionId, activity, createRequestResponse(surveySdkData));
            }
        } else{
            // An unavailable entry type sends no request and only shows the empty-surveys toast.
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_empty_surveys_msg, activity), activity);
        }
    }

    /**
     * Builds the callbacks for one precheck request, capturing surveySdkData. The loader shown on
     * start is hidden in onFinally, whether the request succeeded or failed.
     */
    public final PrecheckGeneralClickRequest.IRequestResponse createRequestResponse(SurveySdkData surveySdkData){
        final Context localContext = context;
        return new PrecheckGeneralClickRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(localContext);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onSuccess(PrecheckGeneralClickRequest.ResponseInfo responseInfo) {
                // The branch is chosen by generalId. An id that matches no branch leaves the
                // success callback doing nothing after the loader is hidden.
                String generalId = surveySdkData.generalId;
                // The user info is read on every success but only used by the two branches that
                // pass it on.
                UserLibInfo userLibInfo = LibSharedPrefJson.getUserInfo(localContext);
                if(generalId.equals("entry_type_bitlabs")){
                    BitLabsUtil.showBitLabs(activity);
                } else if(generalId.equals("entry_type_cpx")){
                    CPXUtil.showSurveyWall(activity);
                } else if(generalId.equals("entry_type_cherries")){
                    // This branch and the one that opens with webLinkUrl depend on the URL
                    // returned by the precheck; the other branches open with the activity alone.
                    CherriesUtil.showSurvey(responseInfo.webLinkUrl, localContext);
                }  else if(generalId.equals("entry_type_inbrain")){
                    InBrainUtil.showInBrainWall(new InBrainUtil.IInBrainResponse() {
                        @Override
                        public void onResponse(String msg) {
                            if (msg != null) {
                                ToastUtil.showToast(msg, activity);
                            }
                        }
                    }, activity);
                } else if(generalId.equals("entry_type_primesurvey")){
                    PrimeSurveyUtil.showSurvey(responseInfo.webLinkUrl, activity);
                } else if(generalId.equals("entry_type_tapresearch")){
                    boolean isCurrencySale = surveySdkData.isTapResearchCurrencySale;
                    TapResearchUtil.showSurvey(userLibInfo, activity, isCurrencySale, new TapResearchUtil.IShowTapResearchResponse() {
                        @Override
                        public void onShow(String screenEvent, String requestEvent, String toastMsg) {
                            if(toastMsg!=null){
                                ToastUtil.showToast(toastMsg, activity);
                            }
                        }
                    });
                } else if(generalId.equals("entry_type_theoremreach")){
                    // The advertising id lookup is given null as its default value.
                    String advertiserId = LibUtil.fetchWithDefaultGoogleAdvId(null, activity);
                    boolean showed = TheoremReachUtil.showSurvey(userLibInfo, advertiserId, activity);
                    // A false result means nothing was shown, so the user gets the empty-surveys
                    // toast instead.
                    if(!showed){
                        ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_empty_surveys_msg, activity), activity);
                    }
                } else if(generalId.equals("entry_type_fennoren_fusion")){
                    // The loading dialog is created up front but not shown, and it cannot be
                    // cancelled by the user. Only onLoadingDone dismisses it.
                    AlertDialog originalDialog = AlertDialogUtil.createAlertDialog(localContext);
                    originalDialog.setCancelable(false);
                    // The delay decides whether the loading dialog ever appears. Fast loads finish
                    // before the timer fires, so they never flash a loader.
                    TimerDelay loadingDelay = new TimerDelay();
                    FennoRenFusionDialogUtil.showDialog(surveySdkData, localContext, new FennoRenFusionDialogUtil.IDialogResponse() {
                        @Override
                        public void onLoadingDone(String toast) {
                            // An answer before the delay's end keeps the dialog from being shown at all.
                            loadingDelay.disableTimer();
                            originalDialog.dismiss();
                            if(toast!=null){
                                ToastUtil.showToast(toast, localContext);
                            }
                        }
                    });
                    loadingDelay.tryPostDelay(5L, new TimerDelay.IResponseTimer() {
                        @Override
                        public void onTimerResponse(int tag) {
                            // The loading layout is found by resource name at run time rather than
                            // by a generated id.
                            int layoutId = ResourceUtil.getLayoutIdFromString("misc_dialog_loading", localContext);
                            View dialogView = LayoutInflater.from(localContext).inflate(layoutId, null);
                            AlertDialogUtil.showAlertDialogView2(originalDialog, dialogView, null);
                        }
                    });

                }
            }
        };
    }

    /**
     * Only one entry type is gated by its SDK's own check; any other id is treated as available. A
     * null id throws NullPointerException on equals.
     */
    public static boolean isEntryTypeAvailable(String generalId){
        if(generalId.equals("entry_type_tapresearch")){
            return TapResearchUtil.checkCanShow();
        } else{
            return true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return ItemViewType.SURVEY_ITEM.getTypeId(); //fixed using only one type
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The item layout is looked up by resource name at run time.
        int layoutId = ResourceUtil.getLayoutIdFromString("sdk_survey_item", context);
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        int screen_width = DeviceUtil.getScreenWidth(context);

        // The page count is worked out from the current list. For example, 5 items with
        // columnCount 2 gives ceil(5/2.0) = 3 pages. An empty or null list counts as one item,
        // which gives 1 page.
        int surveySize = surveyList!=null? surveyList.size() : 0;
        int columnCount = (this.columnCount<=0) ? 1 : this.columnCount;
        int pageCount = (int) Math.ceil(Math.max(surveySize, 1) / (double)columnCount);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // A single page fills the parent. With more pages, each card takes 85% of the screen
        // width, so the next page shows at the edge; a 1080-pixel screen gives 918. The width is
        // set once when the holder is created, and recycled holders keep it.
        if (pageCount==1) {
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
        } else{
            layoutParams.width = Math.round(screen_width * 0.85f);
            layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(layoutParams);
        return new SurveyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SurveyViewHolder surveyHolder = (SurveyViewHolder) holder;
        final SurveySdkData surveySdkData = (SurveySdkData) surveyList.get(position);

        int surveySize = surveyList!=null? surveyList.size() : 0;
        int columnCount = (this.columnCount<=0) ? 1 : this.columnCount;
        // The same page count as in onCreateViewHolder is worked out again here, because each
        // item's margins depend on it.
        int pageCount = (int) Math.ceil(Math.max(surveySize, 1) / (double)columnCount);

        int surveyPosition = position;
        // Position maps to a page and a slot on it. With columnCount 2, position 3 falls on page 1
        // at index 1.
        int pageNum = (int) Math.floor(surveyPosition/(double) columnCount);
        int indexOnPage = surveyPosition % columnCount;

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        int page_padding = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("page_generic_padding", "dimen", activity.getPackageName()));
        int item_spacing = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("spacing_between_horiz_item", "dimen", activity.getPackageName()));
        // Only the first slot on a page has its top margin reset; other slots keep whatever margin
        // the layout set.
        if(indexOnPage==0){
            layoutParams.topMargin = 0;
        }
        // Margins build the gaps between pages. A lone page gets padding on both sides. The first
        // page gets left padding and right spacing, middle pages get right spacing only, and the
        // last page gets right padding only. With 3 pages, that gives padding, spacing, spacing
        // and padding across the strip.
        if (pageCount==1) {
            if(layoutParams!=null){
                layoutParams.leftMargin = page_padding;
                layoutParams.rightMargin = page_padding;
            }
        } else{
            if(layoutParams!=null){
                //multiple columns, set margins for item
                if(pageNum==0){
                    layoutParams.leftMargin = page_padding;
                    layoutParams.rightMargin = item_spacing;
                } else if(pageNum==(pageCount-1)){
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = page_padding;
                } else{
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = item_spacing;
                }
            }
        }
        holder.itemView.setLayoutParams(layoutParams);

        View ad_view = surveyHolder.surveyView;
        ad_view.setVisibility(View.VISIBLE);
        // Filling the card with the item's content is handed to the entry view helper.
        SurveyEntryViewUtil.initSurveyTypeView(ad_view, surveySdkData, activity);

        // The listener captures this item's data at bind time, so a tap always opens the survey
        // for the item bound most recently.
        LibUtil.enableButton(ad_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSurveyItemClick(surveySdkData);
            }
        });

    }
    @Override
    public int getItemCount() {
        if(surveyList==null)return 0;
        return surveyList.size();
    }
    /**
     * Only swaps the reference and sends no change notification, so the list redraws only when the
     * adapter is notified.
     */
    public void setDataList(ArrayList<SurveySdkData> surveyList) {
        this.surveyList = surveyList;
    }

    public static class SurveyViewHolder extends RecyclerView.ViewHolder{
        public final View surveyView;
        /**
         * The holder keeps the whole inflated item view as surveyView.
         */
        public SurveyViewHolder(@NonNull View itemView) {
            super(itemView);
            surveyView = itemView;
        }
    }
}
