/*
 * Shows the user's referrals in a paged grid together with their totals. onCreateView only
 * prepares views, state and the request object, and splits registered from anonymous users;
 * startFetchInvites resets paging and fetches page 1. Each response goes through
 * ReferralListCallback, which stores the page with MyUtil.saveReferralList before showReferrals
 * reads it back, appends it and advances page. Reaching the end of the grid makes
 * ReferralScrollListener fetch the current page while hasMore holds, and a page of fewer than 100
 * entries clears hasMore.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.AbsListView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.ReferralListRequest;
import com.cynerix.app.model.Referral;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.BranchLinkUtil;
import com.cynerix.app.ui.adapter.ReferralStatusAdapter;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteStatusFragment extends Fragment {

    private Activity activity;
    private ProgressDialog progressDialog;

    /**
     * Next page to request, starting at 1; showReferrals advances it after each non-empty page,
     * and the scroll listener requests this value.
     */
    private int page;

    /**
     * Set false once a page comes back empty or shorter than 100; the scroll listener stops
     * fetching from then on.
     */
    private boolean hasMore;
    /**
     * One list shared with the adapter, which is built on it for page 1; later pages are appended
     * to it in place, so the adapter only needs notifyDataSetChanged.
     */
    private ArrayList<Referral> referrals;
    private ReferralStatusAdapter adapter;
    private ReferralListRequest referralListRequest;

    private LinearLayout noInvitesView;
    private TextView qualifiedInvitesText;
    private TextView totalRewardText;
    private TextView inviteCodeText;
    private GridView referralGrid;
    private LinearLayout anonymousContainer;
    private Button createAccountButton;

    /**
     * Static accessors let the nested callback and listeners reach private state.
     */
    public static ProgressDialog getProgressDialog(InviteStatusFragment inviteStatusFragment) {
        return inviteStatusFragment.progressDialog;
    }

    public static void fetchReferralsFor(InviteStatusFragment inviteStatusFragment,
                                         int page) {
        inviteStatusFragment.fetchReferrals(page);
    }

    public static Activity getHostActivity(InviteStatusFragment inviteStatusFragment) {
        return inviteStatusFragment.activity;
    }

    public static boolean hasMoreOf(InviteStatusFragment inviteStatusFragment) {
        return inviteStatusFragment.hasMore;
    }

    public static ArrayList getReferrals(InviteStatusFragment inviteStatusFragment) {
        return inviteStatusFragment.referrals;
    }

    public static int getPage(InviteStatusFragment inviteStatusFragment) {
        return inviteStatusFragment.page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite_status_main, container, false);

        referralListRequest = new ReferralListRequest();
        referralGrid = (GridView) rootView.findViewById(R.id.lv_invite_status_holder);
        qualifiedInvitesText = (TextView) rootView.findViewById(R.id.invite_status_qualified_invites);
        totalRewardText = (TextView) rootView.findViewById(R.id.invite_status_total_reward);
        anonymousContainer = (LinearLayout) rootView.findViewById(R.id.invite_status_anonymous);
        createAccountButton = (Button) rootView.findViewById(R.id.invite_main_create_account_btn);
        noInvitesView = (LinearLayout) rootView.findViewById(R.id.no_invites_view);
        inviteCodeText = (TextView) rootView.findViewById(R.id.invite_main_invite_code);

        activity = getActivity();
        // Paging starts fresh on each view creation; no request is sent here, so the grid stays
        // empty until startFetchInvites runs.
        referrals = new ArrayList<Referral>();
        hasMore = true;
        page = 1;

        progressDialog = ViewUtil.initProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.process_loading));

        UserData userData = MyUtil.getUserInfoAll(activity);
        boolean userRegistered = MyUtil.checkStatusIsRegistered(userData.getUserInfo().getStatus());

        // Registered users see the grid and their invite link; others see the anonymous block with
        // a create-account button. In both cases the no-invites view starts hidden, and only
        // showReferrals reveals it, for a registered user whose first page is empty.
        if (userRegistered) {

            noInvitesView.setVisibility(View.INVISIBLE);

            inviteCodeText.setText(BranchLinkUtil.getLinkInvite());
            referralGrid.setVisibility(View.VISIBLE);
            anonymousContainer.setVisibility(View.INVISIBLE);

        } else {

            noInvitesView.setVisibility(View.INVISIBLE);

            referralGrid.setVisibility(View.INVISIBLE);
            anonymousContainer.setVisibility(View.VISIBLE);

            createAccountButton.setOnClickListener(new InviteStatusCreateAccountClickListener(
                    this));

        }

        return rootView;
    }

    /**
     * Needed to load data: it resets page to 1, hasMore to true and empties the shared list before
     * requesting the first page, so a reload shows no row twice.
     */
    public void startFetchInvites() {
        page = 1;
        hasMore = true;
        referrals.clear();
        fetchReferrals(page);
    }

    /**
     * The user id is read from stored user data on each call; the page argument shadows the field,
     * and the field is moved forward by showReferrals, not here.
     */
    private void fetchReferrals(int page) {

        UserData userData = MyUtil.getUserInfoAll(getActivity());
        int userId = userData.getUserInfo().getUserId();

        referralListRequest.fetchReferralList(userId, page, new ReferralListCallback(this), activity);

    }

    public ReferralStatusAdapter getArrayAdapter() {
        return adapter;
    }

    /**
     * Applies one fetched page read from MyUtil.getReferralList. A null or empty first page shows
     * the totals and hides the grid; an empty later page only ends paging, and the rows shown stay.
     * A non-empty page is appended and moves paging forward.
     */
    public static void showReferrals(InviteStatusFragment inviteStatusFragment) {


        ArrayList<Referral> referralList = (ArrayList) MyUtil.getReferralList(inviteStatusFragment.getActivity());


        if (referralList == null || referralList.size() == 0) {
            if (inviteStatusFragment.page > 1) {
                inviteStatusFragment.hasMore = false;
                return;
            }

            if (MyUtil.checkUserIsRegistered(inviteStatusFragment.activity)) {
                inviteStatusFragment.noInvitesView.setVisibility(View.VISIBLE);
            }

            inviteStatusFragment.referralGrid.setVisibility(View.INVISIBLE);

            UserData userData = MyUtil.getUserInfoAll(inviteStatusFragment.getActivity());
            // Totals come from the stored user record, not from the list, so they show even when
            // there are no referrals.
            String qualifiedInvites = Integer.toString(userData.getUserInfo().getQualifiedInvites());
            inviteStatusFragment.qualifiedInvitesText.setText(qualifiedInvites);

            String totalInviteEarning = Integer.toString(userData.getUserInfo().getTotalInviteEarning());
            inviteStatusFragment.totalRewardText.setText(totalInviteEarning);

            return;

        } else {

            inviteStatusFragment.noInvitesView.setVisibility(View.INVISIBLE);

            inviteStatusFragment.referralGrid.setVisibility(View.VISIBLE);

            inviteStatusFragment.referrals.addAll(referralList);

            UserData userData = MyUtil.getUserInfoAll(inviteStatusFragment.getActivity());
            User user = userData.getUserInfo();
            String qualifiedInvites = Integer.toString(user.getQualifiedInvites());
            inviteStatusFragment.qualifiedInvitesText.setText(qualifiedInvites);

            String totalInviteEarning = Integer.toString(user.getTotalInviteEarning());
            inviteStatusFragment.totalRewardText.setText(totalInviteEarning);

            if (inviteStatusFragment.page == 1) {

                // The first page creates the adapter over the shared list and attaches the scroll
                // listener, so further pages are fetched only after a non-empty first page.
                inviteStatusFragment.adapter = new ReferralStatusAdapter(inviteStatusFragment, R.layout.item_invite_status_main, inviteStatusFragment.referrals);

                inviteStatusFragment.referralGrid.setAdapter(inviteStatusFragment.adapter);
                inviteStatusFragment.referralGrid.setOnScrollListener(new ReferralScrollListener(
                        inviteStatusFragment));

            } else {

                // This runs before the short-page check below, so hasMore is still true here for
                // the last, short page, which is therefore still shown. Example: page 2 returns 40
                // rows; they are appended, the grid is notified, then hasMore turns false and page
                // becomes 3.
                if (inviteStatusFragment.adapter != null && inviteStatusFragment.hasMore) {
                    inviteStatusFragment.adapter.notifyDataSetChanged();
                }
            }

            // A page shorter than 100 entries is the last one
            if (referralList == null || referralList.size() < 100) {
                inviteStatusFragment.hasMore = false;
            }
            // Only non-empty pages move page forward: after a full page 1 of 100 rows, page is 2
            // and hasMore stays true, so the next end-of-grid scroll asks for page 2.
            inviteStatusFragment.page++;
        }
    }

    private static class InviteStatusCreateAccountClickListener implements View.OnClickListener {
        private final InviteStatusFragment fragment;

        InviteStatusCreateAccountClickListener(InviteStatusFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) { MyUtil.startSignupActivity(getHostActivity(fragment)); }
    }

    /** A fetched page is stored where showReferrals reads it, then shown. */
    private static class ReferralListCallback implements ReferralListRequest.IReferralListResponse {
        private final InviteStatusFragment fragment;

        ReferralListCallback(InviteStatusFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { ViewUtil.safeShowProgress(getProgressDialog(fragment)); }

        @Override
        public void onSuccess(List<Referral> refs) {
            // The page must be stored before showReferrals runs, because showReferrals reads it
            // back from MyUtil instead of taking refs as an argument.
            MyUtil.saveReferralList(getHostActivity(fragment), refs);
            showReferrals(fragment);
        }

        @Override
        public void onError(ServiceUtil.ErrorObject errorObj) { ServiceUtil.handleError(errorObj, getHostActivity(fragment)); }

        @Override
        public void onFinally() { ViewUtil.safeHideProgress(getProgressDialog(fragment)); }
    }

    /** Reaching the end of the grid asks for the next page while there are more. */
    private static class ReferralScrollListener implements AbsListView.OnScrollListener {
        private final InviteStatusFragment fragment;

        ReferralScrollListener(InviteStatusFragment fragment) { this.fragment = fragment; }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last visible row reaches the item count; the totalItemCount check
            // keeps an empty grid from triggering a fetch. It requests the current page value,
            // which showReferrals advances only after a response.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMoreOf(fragment)) {
                fetchReferralsFor(fragment, getPage(fragment));
            }
        }
    }
}
