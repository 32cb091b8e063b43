/*
 * Shows a list of in-progress offers in a RecyclerView with two row kinds, karma-time offers and
 * regular offers, and wires each row's clicks to dialogs. Row views are filled by the entry-view
 * util classes, while this adapter decides which dialog or action follows a click. Opening an
 * offer always runs a precheck request first, then either opens a tracking link or launches the
 * installed app depending on the offer type. Every successful removal follows the same order:
 * reset the activity's fetch state, remove the entry through PageUtil using the shared list and
 * this adapter, then report to the IResponse callback.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.R;
import com.belrolio.http_request.PrecheckInProgressClickRequest;
import com.belrolio.karmatime.KarmaTimeDeviceUtil;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.ui.entry_view_util.InProgEntryViewUtil;
import com.belrolio.ui.entry_view_util.InProgressKarmaTimeEntryViewUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.InProgMenuUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.PageUtil;
import com.belrolio.util.PermissionUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.InProgOfferConfirmDialogUtilV2;
import com.belrolio.utils_dialog.InProgressKarmaTimeDialogUtil;
import com.belrolio.utils_dialog.KarmaTimePermissionDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;
import com.belrolio.utils_dialog.WarningDialogUtil;

import java.util.ArrayList;

public class InProgressOfferAdapter extends RecyclerView.Adapter<InProgressOfferAdapter.ItemViewHolder> {
    public Context context;
    /**
     * Kept by reference rather than copied, so the caller and this adapter share one list, and
     * removals made through PageUtil show up on both sides.
     */
    public ArrayList<InProgressOfferData> offers;
    /**
     * Static fields, so any change to these layout ids affects every instance the next time
     * onCreateViewHolder inflates a row.
     */
    public static int offerLayoutRes = R.layout.inprogress_offer_adapter;
    public static int karmaTimeLayoutRes = R.layout.inprogress_karmatime_adapter;
    /**
     * Called only after an offer has been removed, with the removed entry and the same shared
     * list.
     */
    public IResponse response;

    public InProgressOfferAdapter(Context context, ArrayList<InProgressOfferData> data, IResponse res){
        this.context = context;
        this.offers = data;
        this.response = res;
    }

    // Karma-time offers (type 1) use their own layout and click handling.
    @Override
    public int getItemViewType(int position) {
        // Returns 1 for KARMA_TIME and 0 for everything else; onCreateViewHolder and
        // onBindViewHolder branch on these same numbers, so all three must stay in step.
        InProgressOfferData data = offers.get(position);
        if(data.rewardTypeEnum == OfferModel.RewardType.KARMA_TIME){
            return 1;
        }
        else {
            return 0;
        }

    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For example, a KARMA_TIME entry gives viewType 1 and the karma-time layout, while any
        // other reward type gives 0 and the regular offer layout.
        int layoutRes;
        if(viewType == 1){
            layoutRes = karmaTimeLayoutRes;
        }
        else {
            layoutRes = offerLayoutRes;
        }
        // The parent is passed so layout params resolve, but attachToRoot is false because
        // RecyclerView attaches the row itself; ItemViewHolder casts the root, so both layouts
        // need a RelativeLayout root.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        InProgressOfferData data = offers.get(position);
        // The type is recomputed from the data at this position, so the branch matches the layout
        // chosen in onCreateViewHolder as long as the data has not changed since then.
        if(getItemViewType(position)==1){
            InProgressKarmaTimeEntryViewUtil.initInProgressKarmaTimeView(holder.layout, data, context);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three checks run on every tap, then are tested in a fixed order: device
                    // mismatch first, then usage permission, then tracking, and only when all pass
                    // is the progress popup shown.
                    boolean isPermissionEnabled = PermissionUtil.hasAppUsagePermission(getContext());
                    boolean isDeviceMismatch = KarmaTimeDeviceUtil.isDeviceIdMismatch(data, getContext());
                    // Tracking counts as active exactly when karmatimeCurrentLevel is non-null.
                    boolean isTracking = data.karmatimeCurrentLevel!=null?true:false;
                    if(isDeviceMismatch){
                        WarningDialogUtil.showDeviceMismatchWarning(getContext());
                    }
                    else if(!isPermissionEnabled){
                        KarmaTimePermissionDialogUtil.showPermissionDialog(getContext(), new KarmaTimePermissionDialogUtil.IDialogResponse() {
                            @Override
                            public void onPermissionGranted() {
                                // Rebinds this row after permission is granted, so the next tap
                                // passes the permission check and the row view is refreshed.
                                notifyItemChanged(position);
                            }

                            @Override
                            public void onPermissionDenied() {

                            }
                        }, null, null);
                    }
                    else if(!isTracking){
                        WarningDialogUtil.showNotTrackingWarning(getContext(), data.trackingLink);
                    }
                    else {
                        // The popup's open action reuses precheckAndOpen, and its remove action
                        // runs the shared removal sequence.
                        InProgressKarmaTimeDialogUtil.showInProgressKarmaTimePopup(data, getContext(), true, new InProgressKarmaTimeDialogUtil.IOfferResponse() {
                            @Override
                            public void onClick() {
                                precheckAndOpen(data, getContext());
                            }
                        }, new InProgressKarmaTimeDialogUtil.IRemoveResponse() {
                            @Override
                            public void onSuccessRemove() {
                                // Resets the activity's fetch state before the list is changed, so
                                // a later load does not reuse the state from before the removal.
                                InProgressOfferActivity.resetFetch();
                                ArrayList<InProgressOfferData> offers = getOffers();
                                PageUtil.removeEntryInProgOffer(data, offers, InProgressOfferAdapter.this);
                                response.updateReloadPage(data, offers);
                            }
                        });
                    }
                }
            });

            holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LongPressMenuDialogUtil.showMenuInProgOffer(getContext(), new LongPressMenuDialogUtil.IResponse() {
                        @Override
                        public void onClick(LongPressMenuDialogUtil.MenuChoiceData info) {
                            // Menu choices are matched by their entryId strings, and any other id
                            // is ignored.
                            if(info.entryId.equals("missing_rewards_id")){
                                InProgMenuUtil.handleMissingRewards(data, getContext(), null);
                            }
                            else if(info.entryId.equals("shared_id")){
                                InProgMenuUtil.handleShare(data, getContext());
                            }
                            else if(info.entryId.equals("remove_inprog_offer_id")){
                                InProgMenuUtil.handleInProgOfferRemove(data, getContext(), new InProgMenuUtil.IRemoveResponse() {
                                    @Override
                                    public void onSuccessInProgOfferRemove() {
                                        InProgressOfferActivity.resetFetch();
                                        ArrayList<InProgressOfferData> offers = getOffers();
                                        PageUtil.removeEntryInProgOffer(data, offers, InProgressOfferAdapter.this);
                                        response.updateReloadPage(data, offers);
                                    }
                                });
                            }
                        }
                    });
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire.
                    return true;
                }
            });
        }
        else {
            // For regular offers, InProgEntryViewUtil builds the row and calls back either on a
            // click, which opens the confirm dialog, or after a removal it handled itself.
            InProgEntryViewUtil.initInProgOfferView(holder.layout, data, context, new InProgEntryViewUtil.IProgClickResopnse() {
                @Override
                public void onClick(InProgressOfferData data) {
                    InProgOfferConfirmDialogUtilV2.showInProgOfferConfirm(data, getContext(), new InProgOfferConfirmDialogUtilV2.IResponse() {
                        @Override
                        public void onClick() {
                            // Captured once, so the loader, the navigation and the error dialog in
                            // the async callbacks all use the same context.
                            Context context = getContext();
                            new PrecheckInProgressClickRequest().startPrecheckInProgress(data, context, new PrecheckInProgressClickRequest.IRequestResponse() {
                                @Override
                                public void onStartService() {
                                    // The loader is shown when the request starts and hidden in
                                    // onFinally, which runs for both success and error.
                                    LoaderDialogUtil.showLoader(context);
                                }

                                @Override
                                public void onFinally() {
                                    LoaderDialogUtil.hideLoader();
                                }

                                @Override
                                public void onSuccess(PrecheckInProgressClickRequest.ResponseInfo responseInfo) {
                                    // The type comes from the local offer's packageName, but the
                                    // values used come from the precheck response. For example,
                                    // NON_APP or an app not on the device opens the tracking link
                                    // only if it is non-null, while an app already on the device
                                    // launches responseInfo.packageName; any other type does
                                    // nothing.
                                    InProgOfferUtil.InprogOfferType type = InProgOfferUtil.determineType(data.packageName, context);
                                    if(type == InProgOfferUtil.InprogOfferType.NON_APP || type == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO){
                                        String trackingLink = responseInfo.trackingLink;
                                        if(trackingLink!=null) {
                                            LibUtil.gotoLinkUrl(trackingLink, context);
                                        }
                                    }
                                    else if(type == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_YES){
                                        LibUtil.gotoApplication(responseInfo.packageName, context);
                                    }
                                }

                                @Override
                                public void onError(ErrorParseUtil.ErrorObject errorObject) {
                                    ErrorDialogUtil.showErrorDialog2(errorObject, context);
                                }
                            });
                        }

                        @Override
                        public void onTripleDotClick(BottomSheetDialog dialog, View view) {
                            // The triple-dot menu inside the confirm sheet receives the sheet and
                            // its anchor view, and a removal from there runs the shared removal
                            // sequence.
                            InProgMenuUtil.showMenuChoices(data, getContext(), view, dialog, new InProgMenuUtil.IRemoveResponse() {
                                @Override
                                public void onSuccessInProgOfferRemove() {
                                    InProgressOfferActivity.resetFetch();
                                    ArrayList<InProgressOfferData> offers = getOffers();
                                    PageUtil.removeEntryInProgOffer(data, offers, InProgressOfferAdapter.this);
                                    response.updateReloadPage(data, offers);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onSuccessInProgOfferRemove(InProgressOfferData data) {
                    InProgressOfferActivity.resetFetch();
                    ArrayList<InProgressOfferData> offers = getOffers();
                    PageUtil.removeEntryInProgOffer(data, offers, InProgressOfferAdapter.this);
                    response.updateReloadPage(data, offers);
                }
            });
        }
    }

    private Context getContext(){
        return this.context;
    }

    /**
     * Returns the raw list type, so assigning it to a typed ArrayList at the call sites is an
     * unchecked conversion.
     */
    private ArrayList getOffers(){
        return this.offers;
    }

    /**
     * Implemented by the host so it can reload the page after an entry has been removed.
     */
    public interface IResponse{
        void updateReloadPage(InProgressOfferData data, ArrayList<InProgressOfferData> offers);
    }

    /**
     * Runs the same precheck-then-open flow as the regular offer confirm dialog: loader during the
     * request, tracking link or app launch on success chosen by the local packageName, and an
     * error dialog on failure.
     */
    public final void precheckAndOpen(InProgressOfferData data, Context context){
        new PrecheckInProgressClickRequest().startPrecheckInProgress(data, context, new PrecheckInProgressClickRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(context);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onSuccess(PrecheckInProgressClickRequest.ResponseInfo data1) {
                // For example, an offer whose app is installed gives OFFER_ON_DEVICE_YES, and the
                // app named by data1.packageName from the response is launched.
                InProgOfferUtil.InprogOfferType type = InProgOfferUtil.determineType(data.packageName, context);
                if(type == InProgOfferUtil.InprogOfferType.NON_APP || type == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO){
                    String trackingLink = data1.trackingLink;
                    if(trackingLink!=null) {
                        LibUtil.gotoLinkUrl(trackingLink, context);
                    }
                }
                else if(type == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_YES){
                    LibUtil.gotoApplication(data1.packageName, context);
                }
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, context);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return offers==null?0:offers.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout layout;

        public ItemViewHolder(View view) {
            super(view);
            // The cast depends on both row layouts having a RelativeLayout as their root view.
            layout = (RelativeLayout) view;
        }
    }
}
