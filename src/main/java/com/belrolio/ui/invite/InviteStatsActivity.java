/*
 * Shows a user's invite statistics: three summary texts, a referral code and QR code for
 * registered users, and a paged list of referred users, or a sign-up prompt for unregistered
 * users. Each resume calls loadFirstPage, which first renders the statically cached response, then
 * resets paging and requests page 1 through ReferralListRequest. The callback from
 * createRequestCallback caches each response in the static responseInfo and passes it on to
 * showInviteInfo. The scroll listener requests the next page once the last row is visible, and
 * page, hasMore and referralList hold the paging state shared by these paths. referralList is the
 * same list object the adapter reads, so appending to it and notifying the adapter updates the
 * rows.
 */
package com.belrolio.ui.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.ReferralListRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.ReferralData;
import com.belrolio.ui.other.SignUpActivity;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.InviteUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.QRCodeUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

import java.util.ArrayList;

/**
 * startInviteStats is the entry point: it stores the sign-up callback statically before launching,
 * and the static responseInfo lives on in the process so a reopened screen can render the last
 * response at once.
 */
public class InviteStatsActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public RelativeLayout topContainer;
    public TextView qualifiedInvitesText;
    public TextView totalRewardText;
    public TextView extraBonusText;
    public ConstraintLayout anonymousLayout;
    public Button signUpButton;
    public ConstraintLayout emptyLayout;
    /**
     * Accumulates rows across pages; once page 1 has rows it is also the adapter's dataList, so it
     * is cleared in place rather than replaced.
     */
    public ArrayList referralList;
    /**
     * Becomes false once a page returns fewer than 100 rows, after which the scroll listener stops
     * requesting.
     */
    public boolean hasMore;
    /**
     * Number of the next page to request; it starts at 1 and is advanced after every rendered page
     * except an empty page 1.
     */
    public int page;
    public InviteStatsAdapter adapter;

    private void handleEmptyInfo() {

    }

    public final void showInviteInfo(ReferralListRequest.ResponseInfo responseInfo) {

        // The referral code and QR code appear only for registered users; the QR content is the
        // invite link from the static responseInfo, which both callers have set to, or pass as,
        // this same object.
        if (LibSharedPrefJson.getUserInfo(this).isRegistered) {
            TextView referralCodeText = (TextView) ResourceUtil.getViewByString("dialog_qr_referral_code_value", topContainer, this);
            referralCodeText.setText(responseInfo.referrerCodeMsg);

            Bitmap qrCodeBitmap = QRCodeUtil.generateQRCode(InviteStatsActivity.getResponseInfo().branchInviteLinkUrl);
            ImageView qrCodeImage = (ImageView) ResourceUtil.getViewByString("dialog_qr_img_view", topContainer, this);
            qrCodeImage.setImageBitmap(qrCodeBitmap);
        }

        qualifiedInvitesText.setText(responseInfo.numQualifiedInvitesStr);
        totalRewardText.setText(responseInfo.totalInviteEarningStr);
        extraBonusText.setText(responseInfo.vipInviteBonusStr);

        // Only an empty first page hides the list; an empty later page only ends paging below.
        if (page == 1 && responseInfo.referralList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) ResourceUtil.getViewByString("generic_empty_title", emptyLayout, this);
            title.setText(getString(R.string.invite_empty_title));

            TextView msg = (TextView) ResourceUtil.getViewByString("generic_empty_msg", emptyLayout, this);
            msg.setText(getString(R.string.invite_empty_subtitle));

            ImageView img = (ImageView) ResourceUtil.getViewByString("generic_empty_img", emptyLayout, this);
            img.setImageResource(ResourceUtil.getDrawableIdFromString("empty_referrals", this));

            LottieAnimationView anim = (LottieAnimationView) ResourceUtil.getViewByString("generic_empty_animation", emptyLayout, this);
            anim.setVisibility(View.VISIBLE);
            anim.setAnimation(ResourceUtil.getRawIdFromString("animation_empty_referrals", this));
            anim.playAnimation();
            // The repeat count is set after playAnimation, which makes the empty-state animation
            // loop.
            anim.setRepeatCount(LottieDrawable.INFINITE);

            // INVISIBLE keeps the list's layout space; returning here skips page++, leaving page
            // at 1 and hasMore unchanged.
            recyclerView.setVisibility(View.INVISIBLE);
            return;
        }

        emptyLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // Rows are appended even on page 1, which is why loadFirstPage clears the list before
        // requesting it.
        referralList.addAll(responseInfo.referralList);

        // Page 1 points the adapter at referralList; later pages only need a refresh because the
        // adapter already reads the same list. Example: 100 rows on page 1 keep hasMore true and
        // move page to 2; 40 rows on page 2 bring the list to 140, set hasMore false and move page
        // to 3.
        if (page == 1) {
            adapter.setDataList(referralList);
            adapter.notifyDataSetChanged();
        } else if (adapter != null && hasMore) {
            adapter.notifyDataSetChanged();
        }
        // a page shorter than 100 items is the last one
        if (responseInfo.referralList.size() < 100) {
            hasMore = false;
        }
        page++;
    }

    /**
     * A null response leaves the screen unchanged, since handleEmptyInfo does nothing.
     */
    public final void handleResponseInfo(ReferralListRequest.ResponseInfo responseInfo) {
        if (responseInfo != null) {
            showInviteInfo(responseInfo);
            return;
        }
        handleEmptyInfo();
    }

    /**
     * Builds the default app bar with the given title; its back action finishes the activity.
     */
    private static void initAppBar(String title, AppCompatActivity activity) {
        AppBarLayout appBar = activity.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.initAppBarDefault(appBar, title, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                activity.finish();
            }
        }, activity);
    }

    /**
     * The cached static response is rendered first, with whatever page value is current, so the
     * summary texts appear immediately; paging is then reset and the list cleared, and page 1 is
     * requested with the loader dialog only when nothing was cached.
     */
    private void loadFirstPage() {
        handleResponseInfo(responseInfo);
        boolean showLoader = responseInfo == null;
        page = 1;
        hasMore = true;
        referralList.clear();
        adapter.notifyDataSetChanged();
        ReferralListRequest.fetchReferralList(page, createRequestCallback(showLoader), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found by resource name through ResourceUtil; emptyLayout must be found before
        // its button, and the list and paging fields must exist before onResume calls
        // loadFirstPage.
        setContentView(ResourceUtil.getLayoutIdFromString("invite_stats_activity", this));

        View mainView = findViewById(android.R.id.content);

        ThemeWidgetUtil.initStatusBarColor(this);
        initAppBar(LocStringUtil.getLocString(R.string.appbar_invite_stats, this), this);

        qualifiedInvitesText = (TextView) ResourceUtil.getViewByString("invite_status_qualified_invites", mainView, this);
        totalRewardText = (TextView) ResourceUtil.getViewByString("invite_status_total_reward", mainView, this);
        extraBonusText = (TextView) ResourceUtil.getViewByString("invite_status_extra_bonus", mainView, this);
        anonymousLayout = (ConstraintLayout) ResourceUtil.getViewByString("invite_status_anonymous", mainView, this);
        emptyLayout = (ConstraintLayout) ResourceUtil.getViewByString("emptylayout_id", mainView, this);

        Button emptyButton = (Button) ResourceUtil.getViewByString("generic_empty_button", emptyLayout, this);
        emptyButton.setText(LocStringUtil.getLocString(R.string.button_share_invite_link, this));
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // responseInfo and topContainer are read when the button is clicked, not when the
                // listener is made, so the later assignment of topContainer and any newer response
                // are the ones used.
                InviteUtil.handleClickShare(responseInfo.emailShareInviteSubject, responseInfo.emailShareInviteBody, topContainer, InviteStatsActivity.this);
            }
        });

        topContainer = (RelativeLayout) ResourceUtil.getViewByString("gr_top_container_layout", mainView, this);
        topContainer.setVisibility(View.INVISIBLE);

        // The inner container is set visible inside the top container, which is also where
        // showInviteInfo looks up the referral code and QR views.
        View middleContainer = ResourceUtil.getViewByString("gr_container_layout", topContainer, this);
        middleContainer.setVisibility(View.VISIBLE);

        // Paging starts at page 1 with more pages assumed; loadFirstPage sets the same values
        // again on every resume.
        referralList = new ArrayList<>();
        hasMore = true;
        page = 1;

        recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", mainView, this);
        adapter = new InviteStatsAdapter(this);
        recyclerView.setAdapter(adapter);
        // The scroll listener passed here drives the requests for every page after the first.
        RecyclerViewUtil.initRecyclerView(recyclerView, adapter, null, this, createScrollListener(), null);

        // One spacing value is used both between rows and above the first and below the last row.
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.recycle_view_vertical_spacing);
        recyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.VerticalListItemSpacingDecoration(verticalSpacing));
        recyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.TopBottomSpacingDecoration(verticalSpacing, verticalSpacing));

        // Registered users see the list; others get the sign-up prompt and a hidden list, though
        // loadFirstPage still runs for them on resume.
        if (LibSharedPrefJson.getUserInfo(this).isRegistered) {
            emptyLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            anonymousLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            anonymousLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) ResourceUtil.getViewByString("generic_empty_title", anonymousLayout, this);
            title.setText(getString(R.string.general_sign_up_required));

            TextView msg = (TextView) ResourceUtil.getViewByString("generic_empty_msg", anonymousLayout, this);
            msg.setText(getString(R.string.invite_anon_msg));

            ImageView img = (ImageView) ResourceUtil.getViewByString("generic_empty_img", anonymousLayout, this);
            img.setImageResource(ResourceUtil.getDrawableIdFromString("empty_sign_up_required", this));

            LottieAnimationView anim = (LottieAnimationView) ResourceUtil.getViewByString("sign_up_required", anonymousLayout, this);
            anim.setVisibility(View.VISIBLE);
            anim.setAnimation(ResourceUtil.getRawIdFromString("animation_sign_up_required", this));
            anim.playAnimation();
            anim.setRepeatCount(LottieDrawable.INFINITE);

            signUpButton = (Button) ResourceUtil.getViewByString("generic_empty_button", mainView, this);
            signUpButton.setVisibility(View.VISIBLE);
            // The literal +50 is passed as the format argument of the sign-up label.
            String signUpMsg = LocStringUtil.getLocStringArgs(R.string.button_sign_up_pts, this, "+50");
            signUpButton.setText(signUpMsg);
            signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    // sResponse is set only by startInviteStats; without it (a recreated
                    // process) sign-up opens with no callback.
                    if (sResponse != null) {
                        sResponse.onSignUpClicked();
                    } else {
                        SignUpActivity.startActivityReorder(InviteStatsActivity.this, null);
                    }
                }
            });
        }
    }

    /**
     * Binds ReferralData rows from a list it does not copy: setDataList stores the reference, and
     * getItemCount reports 0 until that happens.
     */
    public static class InviteStatsAdapter extends RecyclerView.Adapter {

        /**
         * Holds the four row views found by name; the item layout's root must be a RelativeLayout,
         * or the cast in the constructor throws ClassCastException.
         */
        public static class ReferralViewHolder extends RecyclerView.ViewHolder {
            public final RelativeLayout rootLayout;
            public final ImageView photoImage;
            public final TextView usernameText;
            public final TextView dateText;
            public final TextView pointsText;

            public ReferralViewHolder(View view) {
                super(view);
                rootLayout = (RelativeLayout) view;
                Context context = rootLayout.getContext();
                photoImage = (ImageView) ResourceUtil.getViewByString("item_invite_status_photo", rootLayout, context);
                usernameText = (TextView) ResourceUtil.getViewByString("item_invite_username", rootLayout, context);
                dateText = (TextView) ResourceUtil.getViewByString("item_invite_date", rootLayout, context);
                pointsText = (TextView) ResourceUtil.getViewByString("item_invite_points_value", rootLayout, context);
            }
        }

        public ArrayList dataList;

        public Activity activity;

        public InviteStatsAdapter(Activity a) {
            activity = a;
        }


        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ReferralViewHolder h = (ReferralViewHolder) holder;
            // Each bound row is made visible again before it is filled.
            h.rootLayout.setVisibility(View.VISIBLE);

            ReferralData referralData = (ReferralData) dataList.get(position);

            h.pointsText.setText(referralData.pointsStr);
            // Only the exact string +0 selects the zero-points color; any other value, including 0
            // or null, gets the normal color.
            if ("+0".equals(referralData.pointsStr)) {
                h.pointsText.setTextColor(ResourceUtil.getColor2("invite_referral_item_pts_zero", activity));
            } else {
                h.pointsText.setTextColor(ResourceUtil.getColor2("invite_referral_item_pts", activity));
            }

            // The joined-date label and the date are separated by a single space.
            String date = activity.getString(R.string.general_joined_date) + " " + referralData.dateStr;
            h.dateText.setText(date);
            h.usernameText.setText(referralData.username);


            // Without a URL, the default image is shown for this row.
            if (referralData.photoUrl != null) {
                ImageUtil.displayImage1(referralData.photoUrl, h.photoImage, R.drawable.img_profile_default, activity);
            } else {
                h.photoImage.setImageResource(R.drawable.img_profile_default);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
            int layoutId = ResourceUtil.getLayoutIdFromString("invite_stats_item", activity);
            View rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new ReferralViewHolder(rootView);
        }


        public void setDataList(ArrayList dataList) {
            this.dataList = dataList;
        }
    }

    /**
     * Each scroll event checks whether the last visible position has reached the last loaded row;
     * with 100 rows loaded, reaching position 99 requests the current page number with the loader
     * shown.
     */
    public final RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                if (hasMore && lastVisibleItemPosition >= referralList.size() - 1) {
                    ReferralListRequest.fetchReferralList(page, createRequestCallback(true), InviteStatsActivity.this);
                }
            }
        };
    }

    /**
     * Process-wide cache of the latest successful response, read by loadFirstPage, the share
     * button and the QR code.
     */
    public static ReferralListRequest.ResponseInfo responseInfo;

    /**
     * Set only by startInviteStats and kept for later instances of the activity.
     */
    public static InviteStatsActivity.IResponse sResponse;

    public interface IResponse {
        void onSignUpClicked();
    }

    /**
     * The callback is stored before the activity starts, so the sign-up button built in onCreate
     * can use it.
     */
    public static void startInviteStats(Activity a, InviteStatsActivity.IResponse response) {
        sResponse = response;
        a.startActivity(new Intent(a, InviteStatsActivity.class));
    }

    public static ReferralListRequest.ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Returns the value just stored, so a caller can use the result directly.
     */
    public static ReferralListRequest.ResponseInfo setResponseInfo(ReferralListRequest.ResponseInfo responseInfo) {
        InviteStatsActivity.responseInfo = responseInfo;
        return InviteStatsActivity.responseInfo;
    }

    /**
     * showLoader decides only whether the loader is shown when the request starts; onFinally hides
     * the loader in every case.
     */
    public final ReferralListRequest.IRequestResponse createRequestCallback(final boolean showLoader) {
        final Activity activity = this;
        return new ReferralListRequest.IRequestResponse() {

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onStartService() {
                if (showLoader) {
                    LoaderDialogUtil.showLoader(activity);
                }
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject obj) {
                ErrorDialogUtil.showErrorDialog2(obj, activity);
            }

            @Override
            public void onSuccess(ReferralListRequest.ResponseInfo info) {
                // Caching before rendering keeps getResponseInfo, which supplies the QR link,
                // equal to the response being drawn.
                InviteStatsActivity.setResponseInfo(info);
                handleResponseInfo(info);
            }
        };
    }

    /**
     * Every resume, including the first one after onCreate, reloads the list from page 1.
     */
    public void handleOnResume() {
        loadFirstPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

}
