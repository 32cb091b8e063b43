/*
 * Builds the invite screen from the stored user record. Registration status decides which blocks
 * are visible, MyUtil supplies the invitee percentage and points for the reward texts, and the
 * invite type picks a VIP icon. The shareable link comes from BranchLinkUtil: if it still equals
 * "---", the link text is hidden and a link is requested, and InviteLinkCallback later writes and
 * reveals it. A click on the share button runs shareInvite, which puts the referrer name, invitee
 * points and current link into a plain-text send intent, while the other nested listeners forward
 * clicks to MyUtil or ContainerActivity.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.BranchLinkUtil;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.ui.other.ContainerActivity;

public class InviteMainFragment extends Fragment {

    /**
     * Host activity captured in onCreateView; shareInvite uses it for tracking and it is passed to
     * setVipIcon.
     */
    private Activity activity;

    private Button shareLinkButton;
    private TextView inviteCodeText;
    private TextView becomeVipText;
    private TextView vipReferralText;
    private LinearLayout inviteCodeContainer;
    private LinearLayout buttonsContainer;
    private LinearLayout anonymousContainer;
    private Button createAccountButton;

    private TextView inviterRewardsTitle;
    private TextView inviterRewardsSubtitle;
    private TextView inviteePointsTitle;
    private TextView inviteePointsSubtitle;
    private TextView referrerLabel;
    private RelativeLayout infoBarContainer;

    private ProgressDialog progressDialog;

    /**
     * Username of the current user, used in the referrer label and as the sender name in the share
     * subject and body; it is set in onCreateView, so shareInvite depends on the view having been
     * created first.
     */
    private String referrerUsername;

    /**
     * Computed from the stored user in onCreateView; inviteePoints is read again by shareInvite,
     * so the message quotes the same number the screen shows.
     */
    int inviteePoints;
    int inviteePercentage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_invite_main, container , false);
        activity = getActivity();

        shareLinkButton = (Button) rootView.findViewById(R.id.share_link_btn);
        inviteCodeText = (TextView) rootView.findViewById(R.id.invite_main_invite_code);
        becomeVipText = (TextView) rootView.findViewById(R.id.invite_main_become_vip);
        vipReferralText = (TextView) rootView.findViewById(R.id.invite_main_vip_referral_btn);
        inviteCodeContainer = (LinearLayout) rootView.findViewById(R.id.invite_main_invite_code_container);
        buttonsContainer = (LinearLayout) rootView.findViewById(R.id.invite_main_buttons);
        anonymousContainer = (LinearLayout) rootView.findViewById(R.id.invite_main_anonymous);
        createAccountButton = (Button) rootView.findViewById(R.id.invite_main_create_account_btn);

        inviterRewardsTitle = (TextView) rootView.findViewById(R.id.invite_main_inviter_rewards_title);
        inviterRewardsSubtitle = (TextView) rootView.findViewById(R.id.invite_main_inviter_rewards_subtitle);
        inviteePointsTitle = (TextView) rootView.findViewById(R.id.invite_main_invitee_points_title);
        inviteePointsSubtitle = (TextView) rootView.findViewById(R.id.invite_main_invitee_points_subtitle);
        referrerLabel = (TextView) rootView.findViewById(R.id.referrer_label);
        infoBarContainer = (RelativeLayout) rootView.findViewById(R.id.infobar_container);

        // The user record is read once here and drives every choice below: registration status,
        // reward numbers, invite type and referrer name.
        UserData userData = MyUtil.getUserInfoAll(activity);
        boolean userRegistered = MyUtil.checkStatusIsRegistered(userData.getUserInfo().getStatus());


        // Both start hidden; the branches below reveal the container only for registered users,
        // and the link text only once a link exists.
        inviteCodeContainer.setVisibility(View.INVISIBLE);
        inviteCodeText.setVisibility(View.INVISIBLE);

        // Registered users get the share button, the code container and the info bar; others get
        // the anonymous block with a create-account button, so each view creation attaches only
        // one of the two click listeners.
        if (userRegistered) {

            buttonsContainer.setVisibility(View.VISIBLE);
            anonymousContainer.setVisibility(View.GONE);
            inviteCodeContainer.setVisibility(View.VISIBLE);

            shareLinkButton.setOnClickListener(new InviteShareClickListener(this));
            infoBarContainer.setVisibility(View.VISIBLE);

        } else {

            buttonsContainer.setVisibility(View.GONE);
            inviteCodeContainer.setVisibility(View.GONE);
            anonymousContainer.setVisibility(View.VISIBLE);

            createAccountButton.setOnClickListener(new InviteCreateAccountClickListener(this));
            infoBarContainer.setVisibility(View.GONE);

        }

        // The VIP links are wired for every user, registered or not.
        becomeVipText.setOnClickListener(new InviteBecomeVipClickListener(this));

        vipReferralText.setOnClickListener(new InviteVipReferralClickListener(this));

        // The same percentage fills both the inviter title and subtitle as a format argument of
        // the string resources.
        inviteePercentage = MyUtil.determineInviteePercentage(userData);
        inviterRewardsTitle.setText(getString(R.string.invite_inviter_title, inviteePercentage));
        inviterRewardsSubtitle.setText(getString(R.string.invite_inviter_subtitle, inviteePercentage));

        inviteePoints = MyUtil.determineInviteePoints(userData);
        // Points are converted to a String before formatting, while the percentage is passed as an
        // int.
        inviteePointsTitle.setText(getString(R.string.invite_invitee_title, String.valueOf(inviteePoints)));
        inviteePointsSubtitle.setText(getString(R.string.invite_invitee_subtitle, String.valueOf(inviteePoints)));

        final RelativeLayout becomeVipView = (RelativeLayout) rootView.findViewById(R.id.not_vip_container);
        final RelativeLayout isVipView = (RelativeLayout) rootView.findViewById(R.id.is_vip_container);

        // Each of the three negative invite types selects its own VIP icon for the is-VIP
        // container; every branch, including the default, leaves both VIP containers hidden.
        int inviteType = userData.getUserInfo().getInviteType();

        if (inviteType == -1) {

            isVipView.setVisibility(View.GONE);
            becomeVipView.setVisibility(View.GONE);
            InviteMainFragment.setVipIcon(R.drawable.icon_vip1, isVipView, activity);

        } else if (inviteType == -2) {

            isVipView.setVisibility(View.GONE);
            becomeVipView.setVisibility(View.GONE);
            InviteMainFragment.setVipIcon(R.drawable.icon_vip2, isVipView, activity);

        } else if(inviteType == -3) {

            isVipView.setVisibility(View.GONE);
            becomeVipView.setVisibility(View.GONE);
            InviteMainFragment.setVipIcon(R.drawable.icon_vip3, isVipView, activity);

        } else {

            isVipView.setVisibility(View.GONE);
            becomeVipView.setVisibility(View.GONE);

        }

        // Setup progress dialog
        progressDialog = new ProgressDialog(getActivity());
        // Indeterminate and not cancelable, so the back key does not close it; it closes through
        // hideProgress.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.process_updating));
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new InviteProgressCancelListener(this));

        referrerUsername = userData.getUserInfo().getProfile().getUsername();
        // The label joins the localized caption, ": " and the username, so a user named u42 shows
        // as "caption: u42".
        referrerLabel.setText(getString(R.string.invite_referrer_code) + ": " + referrerUsername);

        // Generate branch.io invite link
        if (BranchLinkUtil.getLinkInvite().equals("---")) {
            // The "---" value is treated as no link yet: the text stays hidden and
            // initBranchLinksUrlInvite is asked for one, with InviteLinkCallback filling the view
            // when it arrives; any other value is shown directly.
            inviteCodeText.setVisibility(View.GONE);
            BranchLinkUtil.initBranchLinksUrlInvite(new InviteLinkCallback(
                    this), getActivity());
        } else {
            inviteCodeText.setText(BranchLinkUtil.getLinkInvite());
            inviteCodeText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Static accessor used by InviteLinkCallback to reach the private link view.
     */
    public static TextView getInviteCodeView(InviteMainFragment inviteMainFragment) {
        return inviteMainFragment.inviteCodeText;
    }

    /**
     * Records the send event through MixPanelUtil first, then builds an ACTION_SEND intent whose
     * subject names the referrer and whose body is formatted from the referrer name, invitee
     * points and the invite link, and opens the system chooser. Any exception is logged through
     * CrashUtil with the referrer name and reported with a bad-request toast.
     */
    public static void shareInvite(InviteMainFragment inviteMainFragment) {
        try {

            MixPanelUtil.trackInviteSentNone(inviteMainFragment.activity);

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, inviteMainFragment.getString(R.string.invite_msg_subject, inviteMainFragment.referrerUsername));

            // The link is read again from BranchLinkUtil at click time rather than taken from the
            // text view.
            String shareBody = BranchLinkUtil.getLinkInvite();

            sharingIntent.putExtra(Intent.EXTRA_TEXT, inviteMainFragment.getString(R.string.invite_msg_body,
                    inviteMainFragment.referrerUsername,
                    inviteMainFragment.inviteePoints,
                    shareBody));
            sharingIntent.setType("text/plain");
            inviteMainFragment.startActivity(Intent.createChooser(sharingIntent, inviteMainFragment.getResources().getText(R.string.invite_share_title)));

        } catch (Exception e) {
            CrashUtil.logAppend("InviteMainFragment2: " + inviteMainFragment.referrerUsername, e);
            MyUtil.showActivityToast(inviteMainFragment.getActivity(), inviteMainFragment.getString(R.string.ERROR_http_bad_request));
        }
    }

    /**
     * Looks up the icon view inside the given container, so that container must include
     * is_vip_view.
     */
    private static void setVipIcon(int drawableId, RelativeLayout view, Activity activity) {
        ImageView iconView = (ImageView) view.findViewById(R.id.is_vip_view);
        iconView.setImageDrawable(ViewUtil.getImageDrawable(drawableId, activity));
    }

    /**
     * Both guard against a null dialog, which is what the field holds before onCreateView has
     * created it.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private static class InviteShareClickListener implements View.OnClickListener {
        private final InviteMainFragment fragment;

        InviteShareClickListener(InviteMainFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) { shareInvite(fragment); }
    }

    private static class InviteCreateAccountClickListener implements View.OnClickListener {
        private final InviteMainFragment fragment;

        InviteCreateAccountClickListener(InviteMainFragment fragment) { this.fragment = fragment; }

        /**
         * Sends anonymous users to sign-up from the host activity current at click time.
         */
        @Override
        public void onClick(View v) { MyUtil.startSignupActivity(fragment.getActivity()); }
    }

    private static class InviteBecomeVipClickListener implements View.OnClickListener {
        private final InviteMainFragment fragment;

        InviteBecomeVipClickListener(InviteMainFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) {
            // Both VIP links open a ContainerActivity page chosen by FragType, using the activity
            // current at click time.
            ContainerActivity.startFrag(ContainerActivity.FragType.BECOME_VIP, fragment.getActivity());
        }
    }

    private static class InviteVipReferralClickListener implements View.OnClickListener {
        private final InviteMainFragment fragment;

        InviteVipReferralClickListener(InviteMainFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) {
            ContainerActivity.startFrag(ContainerActivity.FragType.VIP_REFERRAL, fragment.getActivity());
        }
    }

    private static class InviteProgressCancelListener implements DialogInterface.OnCancelListener {
        private final InviteMainFragment fragment;

        InviteProgressCancelListener(InviteMainFragment fragment) { this.fragment = fragment; }

        @Override
        public void onCancel(DialogInterface dialog) { fragment.hideProgress(); }
    }

    /** The generated invite link is shown as soon as it arrives. */
    private static class InviteLinkCallback implements BranchLinkUtil.IBranchInviteResponse {
        private final InviteMainFragment fragment;

        InviteLinkCallback(InviteMainFragment fragment) { this.fragment = fragment; }

        @Override
        public void onBranchInviteSuccess(String shortUrl) {
            // Uses the view looked up in onCreateView, which was hidden while the link was being
            // requested.
            TextView inviteCodeView = getInviteCodeView(fragment);
            inviteCodeView.setText(shortUrl);
            inviteCodeView.setVisibility(View.VISIBLE);
        }
    }
}
