/*
 * Runs a search screen over entries cached in DbOffer, made of tag chips, a search box and a
 * RecyclerView of matching rows. Typing text filters the cached list by case-insensitive substring
 * on titles and tag labels, while tapping a chip or a tag row lists every entry carrying that tag.
 * SearchAdapter picks a view type from whichever data field of a SearchPageData is non-null, and
 * binds the row through the static populate methods. Its click listeners run a precheck request
 * that shows a loader and then opens a link, an app or a native survey. The adapter's items,
 * query, filterEnabled and shouldAnimate fields, plus GlobalVar.sSelectedOfferTagId, carry state
 * between these paths. onCreate builds the views and adapter, and each onResume reloads the chips
 * or finishes the activity when the cache is missing or outdated.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;
import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.http_request.PrecheckInProgressClickRequest;
import com.belrolio.http_request.PrecheckNativeSdkClickRequest;
import com.belrolio.http_request.PrecheckOfferClickRequest;
import com.belrolio.localcache.DbOffer;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.model.CPXNativeData;
import com.belrolio.model.InBrainNativeData;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.SearchPageData;
import com.belrolio.model.TapResearchNativeData;
import com.belrolio.sdk.CPXNativeUtil;
import com.belrolio.sdk.InBrainNativeUtil;
import com.belrolio.sdk.TapResearchNativeUtil;
import com.belrolio.ui.entry_view_util.CPXEntryViewUtil;
import com.belrolio.ui.entry_view_util.InBrainNativeEntryViewUtil;
import com.belrolio.ui.entry_view_util.TapResearchNativeEntryViewUtil;
import com.belrolio.ui.home.InProgressOfferActivity;
import com.belrolio.util.CrashlyticsLogUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.HomeUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.InProgMenuUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.OfferTagUtil;
import com.belrolio.util.PageUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.SearchViewUtil;
import com.belrolio.util.TextViewUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ViewAnimUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.InProgOfferConfirmDialogUtilV2;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;
import com.belrolio.widget.TimerDelay;

import java.util.ArrayList;

/**
 * Holds the adapter, list and search box created in onCreate. The resume path and the chip
 * callbacks read these fields, so they depend on onCreate having run first, which the activity
 * lifecycle ensures.
 */
public class SearchActivity extends AppCompatActivity {
    public static final String TAG = "SearchActivity";

    /**
     * Assigned in onCreate. The chip click callback built in initTagFilter dereferences it, and
     * that callback can only exist after onResume has run loadSearchData.
     */
    public SearchAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Created by ThemeWidgetUtil in onCreate and handed to the adapter. The adapter writes tag
     * text and empty queries into it, and its text-change listener drives filtering.
     */
    public SearchView searchView;

    /**
     * Holds the currently shown slice of the cached search list. Both the text-filter path
     * (startFiltering) and the tag path (handleClickTag) end in updateItems, which swaps the list
     * and redraws everything.
     */
    public static class SearchAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
        /**
         * Each constant's ordinal serves as the RecyclerView view type id. Reordering the
         * constants changes the ids, but getItemViewType, onCreateViewHolder and onBindViewHolder
         * all compare through getTypeId, so they stay consistent.
         */
        public enum ItemType {
            TAG,
            OFFER,
            INPROGRESS_OFFER,
            INBRAIN_NATIVE,
            TAPRESEARCH_NATIVE,
            CPX_NATIVE;

            public int getTypeId() {
                return ordinal();
            }

            /**
             * Builds a fresh array listing all six constants in declaration order, so callers can
             * modify it without affecting the enum.
             */
            public static ItemType [] getAllTypes() {
                return new ItemType[]{TAG, OFFER, INPROGRESS_OFFER, INBRAIN_NATIVE, TAPRESEARCH_NATIVE, CPX_NATIVE};
            }
        }

        /**
         * Used for all six row layouts. Binding code locates subviews by resource name on every
         * bind instead of caching them in the holder.
         */
        public class GenericViewHolder extends RecyclerView.ViewHolder {
            public final View containerView;

            public GenericViewHolder(View view) {
                super(view);
                this.containerView = view;
            }
        }

        // region Fields

        public RecyclerView recyclerView;
        /**
         * Shown and hidden by showEmptyMessage through alpha, not visibility, so it keeps its
         * place in the layout.
         */
        public View noResultsView;
        /**
         * Set to GONE while a text query or a tag selection is active, and made VISIBLE again when
         * startFiltering receives an empty query.
         */
        public View tagContainerView;
        /**
         * Raw list of SearchPageData, cast element by element in getItemViewType and
         * onBindViewHolder. updateItems replaces it wholesale, and the PageUtil removal helpers
         * edit it in place.
         */
        public ArrayList items;
        public SearchView searchView;
        public SearchActivity activity;
        /**
         * Set to true by handleClickTag so the tag results animate in. disableAnimOnLayout turns
         * it back off after the next layout pass, and startFiltering clears it up front.
         */
        public boolean shouldAnimate;
        /**
         * Read by the activity's text-change listener. handleClickTag clears it while it writes
         * the tag label into the search box, so that write does not start a text filter that would
         * replace the tag results.
         */
        public boolean filterEnabled;
        /**
         * The last text passed to startFiltering, handed to every bind for highlighting. It starts
         * as an empty string rather than null, so the populate methods take their highlight branch
         * with an empty pattern.
         */
        public String query;

        // endregion

        // region Constructor

        public SearchAdapter(SearchActivity activity, SearchView searchView, View noResultsView, View tagContainerView) {
            this.activity = activity;
            this.searchView = searchView;
            this.items = new ArrayList();
            this.noResultsView = noResultsView;
            this.tagContainerView = tagContainerView;
            this.filterEnabled = true;
            this.query = "";
            this.shouldAnimate = false;
        }

        // endregion

        // region Helper Classes / Methd

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Kept so disableAnimOnLayout can register on this list's tree observer and the row
            // animation can be given its parent list.
            this.recyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            // Cleared on detach so the adapter stops pointing at a list it no longer feeds.
            this.recyclerView = null;
        }

        // endregion

        // region RecyclerView.Adapter Override Methods

        @Override
        public int getItemViewType(int position) {
            // Tests the data fields in a fixed priority order: tag, offer, in-progress, then the
            // three native survey kinds. An entry with both mTagData and mOfferData set therefore
            // becomes TAG. An entry with no field set yields -1, which onCreateViewHolder rejects
            // by throwing.
            SearchPageData dataEntry = (SearchPageData) items.get(position);

            if (dataEntry.mTagData != null) {
                return ItemType.TAG.getTypeId();
            }
            else if (dataEntry.mOfferData != null) {
                return ItemType.OFFER.getTypeId();
            }
            else if (dataEntry.mInProgressOfferData != null) {
                return ItemType.INPROGRESS_OFFER.getTypeId();
            }
            else if (dataEntry.mCPXNativeData != null) {
                return ItemType.CPX_NATIVE.getTypeId();
            }
            else if (dataEntry.mInBrainNativeData != null) {
                return ItemType.INBRAIN_NATIVE.getTypeId();
            }
            else if (dataEntry.mTapResearchNativeData != null) {
                return ItemType.TAPRESEARCH_NATIVE.getTypeId();
            }

            return -1;
        }

        @Override
        public int getItemCount() {
            // Guards a null list, although the constructor and updateItems each install a non-null
            // one.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Maps each view type to a layout looked up by name. OFFER and INPROGRESS_OFFER
            // inflate the same layout, so populateOfferView and populateInProgressView must each
            // set the shared subviews explicitly.
            final SearchActivity activity = this.activity;
            View view;
            int layoutId;

            if (isViewType(viewType, ItemType.TAG)) {
                layoutId = ResourceUtil.getLayoutIdFromString("search_item_tag", activity);
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new GenericViewHolder(view);
            }
            else if (isViewType(viewType, ItemType.OFFER)) {
                layoutId = ResourceUtil.getLayoutIdFromString("search_item_offer", activity);
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new GenericViewHolder(view);
            }
            else if (isViewType(viewType, ItemType.INPROGRESS_OFFER)) {
                layoutId = ResourceUtil.getLayoutIdFromString("search_item_offer", activity);
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new GenericViewHolder(view);
            }
            else if (isViewType(viewType, ItemType.INBRAIN_NATIVE)) {
                layoutId = ResourceUtil.getLayoutIdFromString("survey_item_inbrain", activity);
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new GenericViewHolder(view);
            }
            else if (isViewType(viewType, ItemType.TAPRESEARCH_NATIVE)) {
                layoutId = ResourceUtil.getLayoutIdFromString("survey_item_tapresearch", activity);
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new GenericViewHolder(view);
            }
            else if (isViewType(viewType, ItemType.CPX_NATIVE)) {
                layoutId = ResourceUtil.getLayoutIdFromString("survey_item_cpx", activity);
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new GenericViewHolder(view);
            }
            else {
                // Reached when getItemViewType returned -1 for an entry with none of its data
                // fields set.
                String errorStr = "error_unhandled_view_type " + viewType;
                Log.e(TAG, errorStr);
                throw new RuntimeException(errorStr);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final SearchActivity activity = this.activity;
            // This cast holds because every branch of onCreateViewHolder returns a
            // GenericViewHolder.
            final GenericViewHolder genericViewHolder = (GenericViewHolder)viewHolder;
            SearchPageData dataEntry = (SearchPageData)items.get(position);
            // Uses the type recorded on the holder when it was created rather than recomputing it
            // from the entry.
            int itemViewType = viewHolder.getItemViewType();

            if (isViewType(itemViewType, ItemType.TAG)) {
                final OfferTagData tagData = dataEntry.mTagData;
                // Tag rows get the current query so the matched part of the label is highlighted.
                // A tap runs the same handleClickTag that the chips use.
                SearchActivity.bindTagItem(genericViewHolder.containerView, tagData, query, activity);
                genericViewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        handleClickTag(tagData);
                    }
                });
            }
            else if (isViewType(itemViewType, ItemType.OFFER)) {
                final OfferData offerData = dataEntry.mOfferData;
                SearchActivity.bindOfferItem(genericViewHolder.containerView, offerData, dataEntry, query, activity);
                // A fresh listener is built on each bind, capturing this entry's data, so a
                // recycled holder never fires for the row it showed before.
                genericViewHolder.containerView.setOnClickListener(createOfferClickListener(offerData, dataEntry));
            }
            else if (isViewType(itemViewType, ItemType.INPROGRESS_OFFER)) {
                final InProgressOfferData inprogressOfferData = dataEntry.mInProgressOfferData;
                SearchActivity.bindInProgressItem(genericViewHolder.containerView, inprogressOfferData, query, activity);
                genericViewHolder.containerView.setOnClickListener(createInProgressClickListener(inprogressOfferData, searchView));
            }
            else if (isViewType(itemViewType, ItemType.INBRAIN_NATIVE)) {
                final InBrainNativeData inbrainNativeData = dataEntry.mInBrainNativeData;
                InBrainNativeEntryViewUtil.initInBrainView(genericViewHolder.containerView, inbrainNativeData, query, activity);
                // Tapping a native survey row runs a precheck request. The loader is shown on
                // start and hidden in onFinally whether the request succeeds or fails. On success
                // startNativeSurvey receives only this row's data as non-null, which selects the
                // matching survey branch.
                LibUtil.enableButton(genericViewHolder.containerView, new View.OnClickListener() {
                    public void onClick(View view) {
                        new PrecheckNativeSdkClickRequest().startPrecheckNative(inbrainNativeData.nativeReqData, activity, new PrecheckNativeSdkClickRequest.IRequestResponse() {
                            public void onStartService() {
                                LoaderDialogUtil.showLoader(activity);
                            }

                            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
                            }

                            public void onSuccess(PrecheckNativeSdkClickRequest.ResponseInfo responseInfo) {
                                startNativeSurvey(inbrainNativeData, null, null, activity);
                            }

                            public void onFinally() {
                                LoaderDialogUtil.hideLoader();
                            }
                        });
                    }
                });
            }
            else if (isViewType(itemViewType, ItemType.CPX_NATIVE)) {
                final CPXNativeData cpxNativeData = dataEntry.mCPXNativeData;
                CPXEntryViewUtil.initCPXViewClient(genericViewHolder.containerView, cpxNativeData, query, activity);
                LibUtil.enableButton(genericViewHolder.containerView, new View.OnClickListener() {
                    public void onClick(View view) {
                        new PrecheckNativeSdkClickRequest().startPrecheckNative(cpxNativeData.nativeReqData, activity, new PrecheckNativeSdkClickRequest.IRequestResponse() {
                            public void onStartService() {
                                LoaderDialogUtil.showLoader(activity);
                            }

                            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
                            }

                            public void onSuccess(PrecheckNativeSdkClickRequest.ResponseInfo responseInfo) {
                                startNativeSurvey(null, cpxNativeData, null, activity);
                            }

                            public void onFinally() {
                                LoaderDialogUtil.hideLoader();
                            }
                        });
                    }
                });
            }
            else if (isViewType(itemViewType, ItemType.TAPRESEARCH_NATIVE)) {
                final TapResearchNativeData tapResearchNativeData = dataEntry.mTapResearchNativeData;
                TapResearchNativeEntryViewUtil.initTapResearchViewClient(genericViewHolder.containerView, tapResearchNativeData, query, activity);
                LibUtil.enableButton(genericViewHolder.containerView, new View.OnClickListener() {
                    public void onClick(View view) {
                        new PrecheckNativeSdkClickRequest().startPrecheckNative(tapResearchNativeData.nativeReqData, activity, new PrecheckNativeSdkClickRequest.IRequestResponse() {
                            public void onStartService() {
                                LoaderDialogUtil.showLoader(activity);
                            }

                            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
                            }

                            public void onSuccess(PrecheckNativeSdkClickRequest.ResponseInfo responseInfo) {
                                startNativeSurvey(null, null, tapResearchNativeData, activity);
                            }

                            public void onFinally() {
                                LoaderDialogUtil.hideLoader();
                            }
                        });
                    }
                });
            }

            // Animation is enabled only by handleClickTag. disableAnimOnLayout clears it after the
            // first layout, so rows bound later while scrolling do not animate.
            if (shouldAnimate) {
                Log.d(TAG, "animate " + position);
                ViewAnimUtil.tryPlayRecyclerViewAnim(genericViewHolder.containerView, position, 0, this.recyclerView);
            }
        }

        // endregion

        // region Helper Methods

        public final boolean isViewType(int viewType, ItemType targetType) {
            // Compares a raw view type id with the ordinal of the given ItemType.
            return viewType == targetType.getTypeId();
        }

        /**
         * Tapping an in-progress row opens a confirmation sheet. Confirming runs the precheck and,
         * on success, either opens the tracking link or launches the app. The sheet's menu button
         * can remove the offer, after which the list is refreshed.
         */
        public final View.OnClickListener createInProgressClickListener(InProgressOfferData inprogressData, SearchView searchView) {
            final InProgressOfferData data = inprogressData;
            final SearchActivity activity = this.activity;
            return new View.OnClickListener() {
                public void onClick(View v) {
                    InProgOfferConfirmDialogUtilV2.showInProgOfferConfirm(data, activity, new InProgOfferConfirmDialogUtilV2.IResponse() {
                        public void onClick() {
                            PrecheckInProgressClickRequest precheckInProgressClickRequest = new PrecheckInProgressClickRequest();
                            precheckInProgressClickRequest.startPrecheckInProgress(data, activity, new PrecheckInProgressClickRequest.IRequestResponse() {
                                public void onStartService() {
                                    LoaderDialogUtil.showLoader(activity);
                                }

                                public void onError(ErrorParseUtil.ErrorObject errorObject) {
                                    ErrorDialogUtil.showErrorDialog2(errorObject, activity);
                                }

                                public void onSuccess(PrecheckInProgressClickRequest.ResponseInfo responseInfo) {
                                    // The offer type is determined when the request succeeds, from
                                    // the package state at that moment. NON_APP and
                                    // OFFER_ON_DEVICE_NO open the returned tracking link when
                                    // there is one. OFFER_ON_DEVICE_YES launches the package named
                                    // in the response. Any other type does nothing here.
                                    InProgOfferUtil.InprogOfferType inprogOfferType = InProgOfferUtil.determineType(data.packageName, activity);
                                    if (inprogOfferType == InProgOfferUtil.InprogOfferType.NON_APP || inprogOfferType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO) {
                                        if (responseInfo.trackingLink != null) {
                                            LibUtil.gotoLinkUrl(responseInfo.trackingLink, activity);
                                        }
                                    } else if (inprogOfferType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_YES) {
                                        LibUtil.gotoApplication(responseInfo.packageName, activity);
                                    }
                                }

                                public void onFinally() {
                                    LoaderDialogUtil.hideLoader();
                                }
                            });
                        }

                        public void onTripleDotClick(BottomSheetDialog bottomSheetDialog, View view) {
                            InProgMenuUtil.showMenuChoices(data, activity, view, bottomSheetDialog, new InProgMenuUtil.IRemoveResponse() {
                                public void onSuccessInProgOfferRemove() {
                                    // Re-reads the cached list and resets the in-progress fetch
                                    // and the home timestamp so those screens reload. PageUtil
                                    // then drops the entry from both lists and notifies this
                                    // adapter. If that empties the shown list, clearing the box
                                    // and filtering with "" brings the tag chips back.
                                    ArrayList dataList = DbOffer.getSearchPageDataList();

                                    InProgressOfferActivity.resetFetch();
                                    TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);

                                    PageUtil.removeEntrySearchPageInProgOffer(data, dataList, items, SearchAdapter.this, activity);

                                    if (items.size() > 0) {
                                        return;
                                    }
                                    SearchAdapter.this.searchView.setQuery("", false);
                                    startFiltering("");
                                }
                            });
                        }
                    });
                }
            };
        }

        /**
         * A locked entry shows a toast and stops before any request. FEATURED offers go straight
         * to the precheck request. Every other reward type first shows the offer popup, which can
         * also remove the offer.
         */
        public final View.OnClickListener createOfferClickListener(OfferData offerData, SearchPageData pageData) {
            final OfferData data  = offerData;
            return new View.OnClickListener() {
                public void onClick(View v) {
                    final SearchActivity activity = SearchAdapter.this.activity;
                    if (pageData.getIsLocked()) {
                        ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_complete_offer_to_unlock, activity), activity);
                        return;
                    }
                    if (data.rewardTypeEnum == OfferModel.RewardType.FEATURED) {
                        // The tag id sent with the click is whatever handleClickTag last stored,
                        // or null when no tag has been chosen since onCreate reset it.
                        PrecheckOfferClickRequest.startPrecheckOffer(
                                data,
                                GlobalVar.sSelectedOfferTagId,
                                LibDefines.ClickSource.SEARCH_PAGE,
                                activity,
                                SearchAdapter.createOfferClickResponse(data, activity)
                        );
                    } else {
                        OfferConfirmDialogUtil.showOfferSelectPopup(data, activity, true, new OfferConfirmDialogUtil.IOfferResponse() {
                            public void onClick() {
                                PrecheckOfferClickRequest.startPrecheckOffer(
                                    data,
                                    GlobalVar.sSelectedOfferTagId,
                                    LibDefines.ClickSource.SEARCH_PAGE,
                                    activity,
                                    SearchAdapter.createOfferClickResponse(data, activity)
                                );
                            }
                        }, new OfferConfirmDialogUtil.IRemoveResponse() {
                            // Same refresh pattern as an in-progress removal, except that the
                            // in-progress fetch is not reset. When the list becomes empty, the box
                            // is cleared and the tag chips return.
                            public void onSuccessRemove() {
                                ArrayList dataList = DbOffer.getSearchPageDataList();

                                TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);

                                PageUtil.removeEntrySearchPageOffer(data, dataList, items, SearchAdapter.this, activity);

                                if (items.size() > 0) {
                                    return;
                                }
                                searchView.setQuery("", false);
                                startFiltering("");
                            }
                        });
                    }
                }
            };
        }

        /**
         * Static, so the callback captures only the offer and the context, not the adapter. On
         * success it resets cached screens and opens the response's tracking link, falling back to
         * the offer's own link when the response has none.
         */
        private static PrecheckOfferClickRequest.IRequestResponse createOfferClickResponse(
            OfferData offerData,
            Context ctx
        ) {
            return new PrecheckOfferClickRequest.IRequestResponse() {
                @Override
                public void onStartService() {
                    LoaderDialogUtil.showLoader(ctx);
                }

                @Override
                public void onError(ErrorParseUtil.ErrorObject e) {
                    ErrorDialogUtil.showErrorDialog2(e, ctx);
                }

                @Override
                public void onSuccess(PrecheckOfferClickRequest.ResponseInfo responseInfo) {
                    // The in-progress fetch and the home and bonus timestamps are reset before
                    // leaving for the link, so those pages reload on the user's return.
                    InProgressOfferActivity.resetFetch();
                    TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
                    TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);

                    if (responseInfo.trackingLink != null) {
                        LibUtil.gotoLinkUrl(responseInfo.trackingLink, ctx);
                    }
                    else {
                        LibUtil.gotoLinkUrl(offerData.trackingLink, ctx);
                    }
                }

                @Override
                public void onFinally() {
                    LoaderDialogUtil.hideLoader();
                }
            };
        }

        /**
         * Registers a one-shot global layout listener that removes itself at once and then clears
         * shouldAnimate. updateItems registers it before calling notifyDataSetChanged, so it fires
         * on the layout that the rebind triggers.
         */
        private void disableAnimOnLayout() {
            final RecyclerView recycler = recyclerView;
            recycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    shouldAnimate = false;
                    Log.d(TAG, "disable anim");
                }
            });
        }

        /**
         * Stores the given list by reference. A null or empty argument is replaced with a new
         * empty list, so getItemCount returns 0. Every call triggers a full notifyDataSetChanged,
         * so every visible row is rebound.
         */
        public final void updateItems(ArrayList items) {
            if (items != null && items.size() > 0) {
                setViewVisible(recyclerView, true);
                this.items = items;
            }
            else {
                setViewVisible(recyclerView, true);
                this.items = new ArrayList();
            }
            disableAnimOnLayout();
            notifyDataSetChanged();
        }

        /**
         * Lists every cached entry carrying the tag. For example, with entries A tagged [x], B
         * tagged [y] and a tag row T, choosing tag x yields [A]; T is skipped by hasContent. The
         * id "tag_all" keeps every entry that has content. The tag id is also stored globally for
         * later offer clicks.
         */
        public void handleClickTag(OfferTagData tag) {
            ArrayList<SearchPageData> dataList = DbOffer.getSearchPageDataList();
            String id = tag.tagId;
            GlobalVar.sSelectedOfferTagId = id;
            String query = tag.getTagDispHash();
            shouldAnimate = true;
            tagContainerView.setVisibility(View.GONE);

            ArrayList<SearchPageData> tempList = new ArrayList<SearchPageData>();
            for (int i = 0; i < dataList.size(); i++) {
                SearchPageData data = dataList.get(i);
                if (hasContent(data)) {
                    if (id.equals("tag_all")) {
                        tempList.add(data);
                    }
                    else {
                        if (HomeUtil.checkFoundTag(id, getTagIdList(data))) {
                            tempList.add(data);
                        }
                    }
                }
            }
            updateItems(tempList);

            // The tag label is written into the box with filtering off. A text-change callback
            // arriving within the next 100 ms therefore leaves the tag results alone, and
            // TimerDelay then re-enables filtering.
            filterEnabled = false;
            searchView.setQuery(query, false);
            new TimerDelay().tryPostDelay(100L, new TimerDelay.IResponseTimer() {
                public void onTimerResponse(int index) {
                    filterEnabled = true;
                }
            });
        }

        /**
         * Reads the tag id list from the first non-null data field, in the order offer,
         * in-progress, then the native kinds. Returns null when none is set, but handleClickTag
         * only calls it after hasContent passed.
         */
        public static ArrayList<String> getTagIdList(SearchPageData data) {
            if (data.mOfferData != null) {
                return data.mOfferData.tagIdList;
            } else if (data.mInProgressOfferData != null) {
                return data.mInProgressOfferData.tagIdList;
            } else if (data.mCPXNativeData != null) {
                return data.mCPXNativeData.getTagIdList();
            } else if (data.mInBrainNativeData != null) {
                return data.mInBrainNativeData.getTagIdList();
            } else if (data.mTapResearchNativeData != null) {
                return data.mTapResearchNativeData.getTagIdList();
            }
            return null;
        }

        /**
         * True for every entry kind except a tag-only row, which is how tag rows are kept out of
         * tag results.
         */
        public static boolean hasContent(SearchPageData data) {
            return (data.mOfferData != null || data.mInProgressOfferData != null || data.mCPXNativeData != null || data.mInBrainNativeData != null || data.mTapResearchNativeData != null);
        }

        /**
         * An empty query produces an empty list and shows the tag chips. Otherwise each cached
         * entry is tested on its first non-null field, in the order tag, offer, in-progress, then
         * native surveys. The test is a lowercase substring match, so "Pay" matches the title
         * "PayDay Quest". The "tag_all" tag row is never listed.
         */
        private void startFiltering(CharSequence query) {
            shouldAnimate = false;
            String submitQuery = query.toString();
            final SearchActivity activity = this.activity;
            ArrayList<SearchPageData> tempData;
            if (submitQuery.isEmpty()) {
                tempData = new ArrayList<SearchPageData>();
            }
            else {
                PackageManager packageMgr = activity.getPackageManager();
                tempData = new ArrayList<SearchPageData>();

                ArrayList<SearchPageData> dataList = DbOffer.getSearchPageDataList();
                if (dataList == null) {
                    // Cached data is gone: return to Home so it gets reloaded
                    String errorMsg = "EDGE_CASE_FIX_SEARCH: SearchPageDataList null during filtering | " +
                        "File: SearchActivity.java | Method: startFiltering | query: '" + submitQuery + "' | " +
                        CrashlyticsLogUtil.getUserInfoForLogging(activity) +
                        " | Impact: Finishing activity and returning to Home to reload data" +
                        " | Device: " + android.os.Build.MODEL +
                        " API:" + Build.VERSION.SDK_INT;
                    // The log line includes the query, user info from CrashlyticsLogUtil, the
                    // device model and the API level. The home timestamp is reset before finishing
                    // so the home screen reloads.
                    Log.e(TAG, errorMsg);
                    TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
                    activity.finish();
                    return;
                }

                for (int i = 0; i < dataList.size(); i++) {
                    SearchPageData data = dataList.get(i);
                    OfferTagData tagData = data.mTagData;
                    if (tagData != null) {
                        if (tagData.getTagDispHash().toLowerCase().contains(query.toString().toLowerCase())) {
                            if (!tagData.tagId.equals("tag_all")) {
                                tempData.add(data);
                            }
                        }
                    }
                    else {
                        OfferData offerData = data.mOfferData;
                        if (offerData != null) {
                            if (offerData.title.toLowerCase().contains(query.toString().toLowerCase())) {
                                tempData.add(data);
                            }
                        }
                        else {
                            InProgressOfferData inprogData = data.mInProgressOfferData;
                            if (inprogData != null) {
                                // The in-progress title is computed from the package manager and
                                // from whatever package info is found for its package name on the
                                // device.
                                PackageInfo packageInfo = DeviceUtil.findPackageOnDevice(inprogData.packageName, packageMgr);
                                String target = inprogData.getTitle(packageMgr, packageInfo);
                                if (target.toLowerCase().contains(query.toString().toLowerCase())) {
                                    tempData.add(data);
                                }
                            }
                            else {
                                CPXNativeData cpxNativeData = data.mCPXNativeData;
                                if (cpxNativeData != null) {
                                    if (cpxNativeData.title.toLowerCase().contains(query.toString().toLowerCase())) {
                                        tempData.add(data);
                                    }
                                }
                                else {
                                    InBrainNativeData inBrainNativeData = data.mInBrainNativeData;
                                    if (inBrainNativeData != null) {
                                        if (inBrainNativeData.mTitle.toLowerCase().contains(query.toString().toLowerCase())) {
                                            tempData.add(data);
                                        }
                                    }
                                    else {
                                        TapResearchNativeData tapResearchNativeData = data.mTapResearchNativeData;
                                        if (tapResearchNativeData != null) {
                                            if (tapResearchNativeData.title.toLowerCase().contains(query.toString().toLowerCase())) {
                                                tempData.add(data);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Stored before updateItems rebinds the rows, so the new text is the one highlighted.
            this.query = submitQuery;

            // An empty query hides the message and shows the tag chips. With a query, the chips
            // are hidden, and a query such as "zzz" with no matches shows the no-results text
            // formatted with "zzz".
            if (query.toString().isEmpty()) {
                showEmptyMessage(noResultsView, false, null, activity);
                tagContainerView.setVisibility(View.VISIBLE);
            }
            else {
                if (tempData.size() > 0) {
                    showEmptyMessage(noResultsView, false, null, activity);
                }
                else {
                    String msg = LocStringUtil.getLocStringArgs(R.string.search_offer_no_results, activity, submitQuery);
                    showEmptyMessage(noResultsView, true, msg, activity);
                }
                tagContainerView.setVisibility(View.GONE);
            }

            updateItems(tempData);
        }

        // endregion

        // region Mutators, Private

        public static ArrayList getItems(SearchAdapter adapter) { return adapter.items; }
        /**
         * Exposes the private static callback builder to code outside the adapter.
         */
        public static PrecheckOfferClickRequest.IRequestResponse getOfferClickResponse(OfferData offerData, Context ctx) { return createOfferClickResponse(offerData, ctx); }
        public static SearchActivity getActivity(SearchAdapter adapter) { return adapter.activity; }
        /**
         * Writes the flag and returns the same value it was given.
         */
        public static boolean setFilterEnabled(SearchAdapter adapter, boolean cmd) { adapter.filterEnabled = cmd; return cmd; }
        public static SearchView getSearchView(SearchAdapter adapter) { return adapter.searchView; }

        // endregion

        // region Mutators, Public

        public static void applyFilter(SearchAdapter adapter, CharSequence query) { adapter.startFiltering(query); }
        /**
         * Writes shouldAnimate and returns the value passed in.
         */
        public static boolean setShouldAnimate(SearchAdapter adapter, boolean cmd) { adapter.shouldAnimate = cmd; return cmd; }
        /**
         * Read by the activity's text-change listener before each filter.
         */
        public static boolean isFilterEnabled(SearchAdapter adapter) { return adapter.filterEnabled; }

        // endregion

    }

    // region Methods

    public static int getHighlightColor(Context ctx) {
        // Resolves the highlight color resource by name on every call, which happens once per
        // bound row that has a query.
        return ResourceUtil.getColorIdFromString("search_text_highlight", ctx);
    }

    /**
     * Runs on every resume. A missing or outdated cached list resets the home timestamp and closes
     * the screen. Otherwise the tag chips are rebuilt from the current cache.
     */
    private void loadSearchData() {
        if (DbOffer.getSearchPageDataList() == null || DbOffer.checkSearchPageDataListOutdated()) {
            // Sudden Error, force to home tab
            TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
            this.finish();
            return;
        }

        initTagFilter();
    }

    /**
     * Sets the query hint and empties the chip group before calling updateTagChips. Because the
     * group was just emptied, its child count is zero, so chips are rebuilt whenever the computed
     * tag list is non-empty.
     */
    public final void initTagFilter() {
        final SearchActivity activity = this;
        searchView.setQueryHint(LocStringUtil.getLocString(R.string.search_offer_query_hint, activity));

        final View tagFilterView = findViewById(R.id.offer_tag_container_id);
        final ChipGroup tagChipGroup = tagFilterView.findViewById(R.id.offer_tag_group_id);
        tagChipGroup.removeAllViews();

        ArrayList<SearchPageData> dataList = DbOffer.getSearchPageDataList();
        ArrayList offerTagList = DbOffer.getAllOfferTagList();

        // Setup the tag list
        ArrayList result = OfferTagUtil.determineOfferTagList3(dataList, offerTagList);

        updateTagChips(tagChipGroup, result, this, new IMyChipResponse() {
            public void onCheckedChipChanged(boolean hasSelected, String selectedId, View tagView) {
            }

            // The chip's view tag holds the OfferTagData set in populateTagChips, which is passed
            // on to the adapter's tag handler.
            public void onClickChip(final ChipGroup group, View tagView) {
                OfferTagData data = (OfferTagData)tagView.getTag();
                adapter.handleClickTag(data);
            }
        });
    }
    // endregion

    // region Callback Interface

    public interface IMyChipResponse {
        /**
         * Callback contract for the chip group. populateTagChips calls only onClickChip.
         */
        void onCheckedChipChanged(boolean hasSelected, String selectedId, View view);
        void onClickChip(final ChipGroup group, View tagView);
    }
    // endregion

    // region Static / Helper Methods

    public static void updateTagChips(
        final ChipGroup tagChipGroup,
        ArrayList data,
        final Context ctx,
        final IMyChipResponse response
    ) {
        // A non-empty list with no existing chips populates the group. A non-empty list with
        // existing chips only makes the group visible again. An empty list hides the group.
        if (data.size() > 0) {
            if (tagChipGroup.getChildCount() == 0) {
                tagChipGroup.setVisibility(View.VISIBLE);
                populateTagChips(tagChipGroup, data, ctx, response);
            }
            else {
                tagChipGroup.setVisibility(View.VISIBLE);
            }
        }
        else {
            tagChipGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The keyboard is hidden before the activity finishes.
     */
    public static void closeSearchAndFinish(SearchView searchView, Activity activity) {
        SearchViewUtil.hideKeyboard(searchView);
        activity.finish();
    }

    /**
     * Used by the app bar's back action set up in onCreate.
     */
    public static void closeSearchView(SearchView searchView, Activity ctx) {
        closeSearchAndFinish(searchView, ctx);
    }

    /**
     * The first non-null argument decides which survey opens. If all three are null, nothing
     * happens.
     */
    private static void showNativeSurvey(InBrainNativeData inbrain, CPXNativeData cpx, TapResearchNativeData tapresearch, Activity act) {
        if (inbrain != null) {
            InBrainNativeUtil.showSurvey(inbrain, act);
        }
        else if (cpx != null) {
            CPXNativeUtil.showSurvey(cpx, act);
        }
        else if (tapresearch != null) {
            TapResearchNativeUtil.showSurvey(tapresearch, act);
        }
    }

    /**
     * Fills the shared offer layout for an in-progress entry. This includes its title from the
     * package lookup, the in-progress label, an icon chosen by InProgOfferUtil, reward points,
     * scratcher info, and a lock icon that is always hidden.
     */
    public static void populateInProgressView(View view, InProgressOfferData inprogressData, String submitQuery, Context ctx) {
        final OfferModel.RewardType rewardEnum = inprogressData.rewardTypeEnum;

        final PackageManager mgr = ctx.getPackageManager();
        final PackageInfo packageInfo = DeviceUtil.findPackageOnDevice(inprogressData.packageName, mgr);

        // Title
        TextView title = (TextView) ResourceUtil.getViewByString("offer_item_title", view, ctx);
        String titleLabel = inprogressData.getTitle(mgr, packageInfo);
        // With a non-null query, the title is drawn with the query highlighted. If
        // createHighlightedText returns null, the title falls back to HTML rendering.
        // Html.fromHtml with flag 0 uses the legacy HTML mode.
        if (submitQuery != null) {
            int colorId = getHighlightColor(ctx);
            Spannable spanTarget = TextViewUtil.createHighlightedText(colorId, titleLabel, submitQuery, ctx);
            if (spanTarget != null) {
                title.setText(spanTarget);
            }
            else {
                title.setText(Html.fromHtml(titleLabel, 0));
            }
        }
        else {
            title.setText(Html.fromHtml(titleLabel, 0));
        }

        // Shown here and hidden in populateOfferView, because the two row types share one layout
        // and recycled rows must not keep the other type's setting.
        TextView subTitleText = (TextView) ResourceUtil.getViewByString("offer_item_inprog_text_id", view, ctx);
        subTitleText.setVisibility(View.VISIBLE);

        // SubTitle
        ((TextView) ResourceUtil.getViewByString("offer_item_subtitle", view, ctx)).setText(Html.fromHtml(inprogressData.desc, 0));

        // Icon
        ImageView iconImg = (ImageView) ResourceUtil.getViewByString("offer_item_img", view, ctx);
        InProgOfferUtil.InprogOfferType option = InProgOfferUtil.determineType(inprogressData.packageName, ctx);

        InProgOfferUtil.handleDisplayInProgImg(iconImg, option, inprogressData.iconUrl, mgr, packageInfo, ctx);

        // Inprogress Offer Points
        if (rewardEnum == OfferModel.RewardType.SINGLE || rewardEnum == OfferModel.RewardType.MULTI || rewardEnum == OfferModel.RewardType.SPECIAL_CPI || rewardEnum == OfferModel.RewardType.KARMA_TIME) {
            view.findViewById(R.id.coin_icon).setVisibility(View.VISIBLE);
            ResourceUtil.getViewByString("offer_item_points_featured", view, ctx).setVisibility(View.GONE);

            TextView pointsView = (TextView) ResourceUtil.getViewByString("offer_item_points_regular", view, ctx);
            if (inprogressData.pointsStr != null) {
                pointsView.setVisibility(View.VISIBLE);
                String pointsText = inprogressData.pointsStr;

                if  (
                    rewardEnum == OfferModel.RewardType.MULTI ||
                    rewardEnum == OfferModel.RewardType.SPECIAL_CPI
                ) {
                    pointsText += "+";
                }
                pointsView.setText(pointsText);
            }
            else {
                pointsView.setVisibility(View.GONE);
            }
        }
        else if (rewardEnum == OfferModel.RewardType.FEATURED) {
            view.findViewById(R.id.coin_icon).setVisibility(View.GONE);
            ResourceUtil.getViewByString("offer_item_points_featured", view, ctx).setVisibility(View.VISIBLE);
            ResourceUtil.getViewByString("offer_item_points_regular", view, ctx).setVisibility(View.GONE);
        }

        // Inprogress Offer Scratcher
        RelativeLayout scratcherContainer = (RelativeLayout) ResourceUtil.getViewByString("offer_item_scratcher_info_container", view, ctx);
        TextView scratcherPayoutPoints = (TextView) ResourceUtil.getViewByString("offer_item_total_scratcher_payout_points", view, ctx);
        // The container and the text view are each null-checked before use. With no scratcher
        // value, only the container is hidden.
        if (inprogressData.scratcherExpectedPointsStr != null) {
            if (scratcherContainer != null) {
                scratcherContainer.setVisibility(View.VISIBLE);
            }
            if (scratcherPayoutPoints != null) {
                scratcherPayoutPoints.setVisibility(View.VISIBLE);
                // Show only the text before the first space
                String target = inprogressData.scratcherExpectedPointsStr;
                // "1200 pts" becomes "1200". A string with no space, or with a space at index 0,
                // is shown unchanged because the index must be above zero.
                int index = target.indexOf(' ');
                if (index > 0) {
                    target =  target.substring(0, index);
                }
                scratcherPayoutPoints.setText(target);
            }
        }
        else {
            if (scratcherContainer != null) {
                scratcherContainer.setVisibility(View.GONE);
            }
        }

        // Locked Img disable for inprogress
        View lockImgContainer = ResourceUtil.getViewByString("card_item_lock_img_id", view, ctx);
        lockImgContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the shared layout for a regular offer. It differs from the in-progress version in four
     * ways: the title comes from offerData.title, the icon is loaded from its URL, the scratcher
     * string is shown whole, and the lock icon follows the entry's locked state.
     */
    public static void populateOfferView(View view, OfferData offerData, SearchPageData pageData, String submitQuery, Context ctx) {
        final OfferModel.RewardType rewardEnum = offerData.rewardTypeEnum;

        // Title
        TextView title = (TextView) ResourceUtil.getViewByString("offer_item_title", view, ctx);

        String titleLabel = offerData.title;
        if (submitQuery != null) {
            int colorId = getHighlightColor(ctx);
            Spannable spanTarget = TextViewUtil.createHighlightedText(colorId, titleLabel, submitQuery, ctx);
            if (spanTarget != null) {
                title.setText(spanTarget);
            }
            else {
                title.setText(Html.fromHtml(titleLabel, 0));
            }
        }
        else {
            title.setText(Html.fromHtml(titleLabel, 0));
        }

        TextView subTitleText = (TextView) ResourceUtil.getViewByString("offer_item_inprog_text_id", view, ctx);
        subTitleText.setVisibility(View.GONE);

        // SubTitle
        ((TextView) ResourceUtil.getViewByString("offer_item_subtitle", view, ctx)).setText(Html.fromHtml(offerData.desc, 0));

        // Icon
        ImageView iconImg = (ImageView) ResourceUtil.getViewByString("offer_item_img", view, ctx);
        // Any exception from image loading is swallowed, leaving the icon as it was and letting
        // the rest of the binding continue.
        try {
            if (offerData.iconUrl != null) {
                ImageUtil.displayImage1(offerData.iconUrl, iconImg, 0, ctx);
            }
            else {
                iconImg.setImageDrawable(null);
            }
        }
        catch (Exception e) {

        }

        // Offer Points
        if (rewardEnum == OfferModel.RewardType.SINGLE || rewardEnum == OfferModel.RewardType.MULTI || rewardEnum == OfferModel.RewardType.SPECIAL_CPI || rewardEnum == OfferModel.RewardType.KARMA_TIME) {
            view.findViewById(R.id.coin_icon).setVisibility(View.VISIBLE);
            ResourceUtil.getViewByString("offer_item_points_featured", view, ctx).setVisibility(View.GONE);

            TextView pointsView = (TextView) ResourceUtil.getViewByString("offer_item_points_regular", view, ctx);
            if (offerData.pointsStr != null) {
                pointsView.setVisibility(View.VISIBLE);
                String pointsText = offerData.pointsStr;

                if  (
                    rewardEnum == OfferModel.RewardType.MULTI ||
                    rewardEnum == OfferModel.RewardType.SPECIAL_CPI
                ) {
                    pointsText += "+";
                }
                pointsView.setText(pointsText);
            }
            else {
                pointsView.setVisibility(View.GONE);
            }
        }
        else if (rewardEnum == OfferModel.RewardType.FEATURED) {
            view.findViewById(R.id.coin_icon).setVisibility(View.GONE);
            ResourceUtil.getViewByString("offer_item_points_featured", view, ctx).setVisibility(View.VISIBLE);
            ResourceUtil.getViewByString("offer_item_points_regular", view, ctx).setVisibility(View.GONE);
        }

        // Offer Scratcher
        RelativeLayout scratcherContainer = (RelativeLayout) ResourceUtil.getViewByString("offer_item_scratcher_info_container", view, ctx);
        TextView scratcherPayoutPoints = (TextView) ResourceUtil.getViewByString("offer_item_total_scratcher_payout_points", view, ctx);
        if (offerData.scratcherExpectedValueStr != null) {
            if (scratcherContainer != null) {
                scratcherContainer.setVisibility(View.VISIBLE);
            }
            if (scratcherPayoutPoints != null) {
                scratcherPayoutPoints.setVisibility(View.VISIBLE);
                scratcherPayoutPoints.setText(offerData.scratcherExpectedValueStr);
            }
        }
        else {
            if (scratcherContainer != null) {
                scratcherContainer.setVisibility(View.GONE);
            }
        }

        // Locked Img
        View lockImgContainer = ResourceUtil.getViewByString("card_item_lock_img_id", view, ctx);
        // Matches the locked check in createOfferClickListener, which shows a toast instead of
        // opening the offer.
        if (pageData.getIsLocked()) {
            lockImgContainer.setVisibility(View.VISIBLE);
        }
        else {
            lockImgContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the offer rows, a tag label with a null query is set as plain text without HTML
     * parsing.
     */
    public static void populateTagView(View view, OfferTagData tagData, String submitQuery, Context ctx) {
        TextView textView = (TextView) ResourceUtil.getViewByString("text_view_id", view, ctx);
        String label = tagData.getTagDispHash();

        if (submitQuery != null) {
            int colorId = getHighlightColor(ctx);
            Spannable spanTarget = TextViewUtil.createHighlightedText(colorId, label, submitQuery, ctx);
            if (spanTarget != null) {
                textView.setText(spanTarget);
            }
            else {
                textView.setText(Html.fromHtml(label, 0));
            }
        }
        else {
            textView.setText(label);
        }
    }

    /**
     * Rebuilds the chip group from scratch. Each chip shows tagChoiceDisp, gets a generated view
     * id so the ChipGroup can tell its children apart, and stores its OfferTagData in the view
     * tag. A tap gives haptic feedback before handing the chip to the callback.
     */
    public static void populateTagChips(
        final ChipGroup tagChipGroup,
        ArrayList data,
        final Context ctx,
        final IMyChipResponse response
    ) {
        tagChipGroup.removeAllViews();
        for (int i = 0; i != data.size(); i++) {
            OfferTagData tagData = (OfferTagData) data.get(i);
            View chip = ResourceUtil.inflateLayoutByString("component_chip_category_preference", ctx);

            TextView chipText = (TextView) ResourceUtil.getViewByString("main_text_id", chip, ctx);
            chipText.setText(tagData.tagChoiceDisp);
            chip.setId(View.generateViewId());
            chip.setTag(tagData);
            tagChipGroup.addView(chip);

            chip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    response.onClickChip(tagChipGroup, chip);
                }
            });
        }
    }

    /**
     * Starts the screen with an intent that carries no extras; everything it shows comes from the
     * cached data.
     */
    public static void startFragSearch(Context ctx) {
        Intent intent = new Intent(ctx, SearchActivity.class);
        ctx.startActivity(intent);
    }

    // endregion

    // region Mutators, Private
    public static void showEmptyMessage(View view, boolean shouldShow, String textStr, Context ctx) {
        // Toggles alpha, so the message keeps its space in the layout. The text is written only
        // when the message is shown.
        if (shouldShow) {
            view.setAlpha(1);
            ((TextView) ResourceUtil.getViewByString("empty_msg_id", view, ctx)).setText(textStr);
        }
        else {
            view.setAlpha(0);
        }
    }
    // endregion

    // region Mutators, Public
    public static void setViewVisible(View view, boolean isVisible) {
        // Maps the flag to VISIBLE or GONE.
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        }
        else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessors and bind helpers. Each bindX call delegates directly to the matching
     * populate method, and startNativeSurvey delegates to showNativeSurvey.
     */
    public static SearchAdapter getAdapter(SearchActivity activity) { return activity.adapter; }
    public static String getLogTag() { return TAG; }
    public static void bindTagItem(View view, OfferTagData tagData, String submitQuery, Context ctx) { populateTagView(view, tagData, submitQuery, ctx); }
    public static void bindOfferItem(View view, OfferData offerData, SearchPageData pageData, String submitQuery, Context ctx) { populateOfferView(view, offerData, pageData, submitQuery, ctx); }
    public static void bindInProgressItem(View view, InProgressOfferData inprogressData, String submitQuery, Context ctx) { populateInProgressView(view, inprogressData, submitQuery, ctx); }
    public static void startNativeSurvey(InBrainNativeData inbrain, CPXNativeData cpx, TapResearchNativeData tapresearch, Activity act) { showNativeSurvey(inbrain, cpx, tapresearch, act); }
    public static SearchView getSearchViewOf(SearchActivity activity) { return activity.searchView; }
    // endregion

    // region Helpers, General
    public SearchView getSearchView() {
        // Returns the search box set in onCreate, or null before onCreate has run.
        return searchView;
    }
    // endregion

    // region Helper Methods
    public void handleOnResume() {
        // Reloads the search data each time the screen resumes.
        loadSearchData();
    }
    // endregion

    // region AppCompatActivity Override Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in this order: inflate the layout, color the status bar, build the app-bar
        // search box whose back action finishes the screen, expand it, attach the listeners, hide
        // the no-results message, create the adapter and reset the selected tag. The text listener
        // reads adapter when it fires, and the field is assigned further down in this method.
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutIdFromString("search_activity", this));

        View rootView = findViewById(android.R.id.content);
        final SearchActivity activity = this;

        ThemeWidgetUtil.initStatusBarColor(this);
        AppBarLayout appbar = (AppBarLayout) ResourceUtil.getViewByString("appbar_default", rootView, activity);
        searchView = ThemeWidgetUtil.initAppBarSearchView(appbar, new ThemeWidgetUtil.IAppBarResponse() {
            public void onAppBarResponse() {
                closeSearchView(searchView, (AppCompatActivity) activity);
            }
        }, activity);
        // The search box starts expanded.
        SearchViewUtil.setSearchViewExpanded(searchView, true, true);
        SearchViewUtil.initSearchViewListener(searchView, new SearchViewUtil.ISearchResponse() {
            public void onQueryTextChange(String queryStr) {
                // Filters on every text change unless handleClickTag has temporarily switched
                // filtering off.
                if (SearchAdapter.isFilterEnabled(adapter)) {
                    SearchAdapter.applyFilter(adapter, queryStr);
                }
            }

            // Submitting only hides the keyboard, because the results already follow each change
            // of the text.
            public void onQueryTextSubmit(String queryStr) {
                SearchViewUtil.hideKeyboard(searchView);
            }

            public void onOpenSearch() {
            }

            public void onCloseSearch() {
            }
        });

        View noResultsView = findViewById(R.id.no_results_container_id);
        // The no-results message starts hidden, before any query has been typed.
        showEmptyMessage(noResultsView, false, null, this);

        View tagFilterView = findViewById(R.id.offer_tag_container_id);
        recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", rootView, this);
        // The adapter gets the same search box, no-results view and tag container that the
        // activity uses.
        adapter = new SearchAdapter(this, searchView, noResultsView, tagFilterView);
        recyclerView.setAdapter(adapter);
        RecyclerViewUtil.initRecyclerView(recyclerView, adapter, null, this, null, null);

        // Clears any tag chosen in an earlier visit, so offer clicks send a null tag id until a
        // tag is picked here.
        GlobalVar.sSelectedOfferTagId = null;
	}

    @Override
    public void onResume() {
        // Runs loadSearchData on each resume, so the chips are rebuilt and the cache is checked
        // every time the screen returns to the foreground.
        super.onResume();
        handleOnResume();
    }
    // endregion

}
