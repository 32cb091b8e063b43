/*
 * Builds the current user's own profile screen, then fills in its badge grid from a server
 * request. onCreateView picks one of two layouts by the stored user status and wires sign-up and
 * sign-in only for the anonymous layout. It then fills photo, top frame and stats from the user
 * cached by SharedPrefJson and lays out placeholder badge views.
 * ProfileRequest.startFetchProfileBadge follows; its callback stores badge definitions, rows, the
 * refreshed user and the owned badges, then draws the grid into the root view saved earlier. The
 * progress dialog is created before the request, so the callback's start and finish hooks can show
 * and hide it.
 */
package com.cynerix.app.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.content.Intent;

import com.cynerix.app.R;
import com.cynerix.app.http_request.ProfileRequest;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.User;
import com.cynerix.app.ui.activity.FtueActivity;
import com.cynerix.app.util.BadgeViewUI;
import com.cynerix.app.util.ProfileUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.localcache.database.DbBadgeGeneralInfo;
import com.cynerix.app.localcache.database.DbBadgeRowDisplayInfo;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.ui.activity.InSessionSignInActivity;
import com.cynerix.app.ui.activity.InviteActivity;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ServiceUtil;
import java.util.ArrayList;

public class ProfileFragment extends Fragment{

    private ProgressDialog progressDialog;
    private ProfileRequest profileRequest;
    private View rootView;

    /**
     * Static accessors give the nested callback the private dialog and the root view it draws
     * badges into.
     */
    public static ProgressDialog getProgressDialog(ProfileFragment profileFragment) {
        return profileFragment.progressDialog;
    }

    public static View getRootView(ProfileFragment profileFragment) {
        return profileFragment.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View myView;
        User userInfo = SharedPrefJson.getUserInfo(getActivity());

        // "A" marks an anonymous (unregistered) user
        if (userInfo.getStatus().equals("A")) {

            myView = inflater.inflate(R.layout.fragment_profile_myself_unreg, container, false);

            Button signUpBtn = (Button) myView.findViewById(R.id.profile_sign_up_btn);
            // These listeners hold the Activity rather than the fragment, since each only needs it
            // to start another screen.
            signUpBtn.setOnClickListener(new ProfileSignUpClickListener(getActivity()));

            Button signInBtn = (Button) myView.findViewById(R.id.profile_sign_in_btn);
            signInBtn.setOnClickListener(new ProfileSignInClickListener(getActivity()));

        } else {

            myView = inflater.inflate(R.layout.fragment_profile_myself_reg, container, false);

        }

         // subviews begins
        ImageView profileImg = (ImageView) myView.findViewById(R.id.profile_img);
        Button inviteFriendsBtn = (Button) myView.findViewById(R.id.profile_invite_friends_btn);
        inviteFriendsBtn.setOnClickListener(new ProfileInviteFriendsClickListener(this));

        ProfileUtil.initPhotoMyself(userInfo.getProfile().getPhoto(), SharedPrefUtil.getUserPhotoFile(getActivity()),
                profileImg, getActivity());

        RelativeLayout topFrame = (RelativeLayout) myView.findViewById(R.id.top_frame);
        RelativeLayout userInfoLayout =  (RelativeLayout) topFrame.findViewById(R.id.user_earning_layout);
        ProfileUtil.initTopFrameMyself(topFrame, userInfo, getActivity());
        ProfileUtil.initStatsMyself(userInfoLayout, userInfo, getActivity());

        // Saved before the request starts, so ProfileBadgeCallback.onSuccess can find the badge
        // containers in this view.
        this.rootView = myView;

        // Initialize preset layout for BadgeView
        BadgeViewUI.initBadgeDummyLayout(myView, getActivity());

        progressDialog = ViewUtil.initProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.process_loading));

        profileRequest = new ProfileRequest();
        int userId = userInfo.getUserId();
        // The request uses the id of the cached user, so the badges fetched belong to that stored
        // account.
        profileRequest.startFetchProfileBadge(userId, new ProfileBadgeCallback(this), getActivity());

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag read through FtueActivity.getJustDismissed is cleared on the next resume when
        // it is set; nothing else is done with it here.
        if (FtueActivity.getJustDismissed()) {

            FtueActivity.resetJustDismissed();
        }
    }

    private static class ProfileSignUpClickListener implements View.OnClickListener {
        private final Activity activity;

        ProfileSignUpClickListener(Activity activity) { this.activity = activity; }

        @Override
        public void onClick(View v) { MyUtil.startSignupActivity(activity); }
    }

    private static class ProfileSignInClickListener implements View.OnClickListener {
        private final Activity activity;

        ProfileSignInClickListener(Activity activity) { this.activity = activity; }

        @Override
        public void onClick(View v) { activity.startActivity(new Intent(activity, InSessionSignInActivity.class)); }
    }

    private static class ProfileInviteFriendsClickListener implements View.OnClickListener {
        private final ProfileFragment fragment;

        ProfileInviteFriendsClickListener(ProfileFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) { InviteActivity.startInviteActivity(fragment.getActivity()); }
    }

    /**
     * The profile answer: badge definitions, rows and the user are stored, then the badge grid is
     * drawn with the badges this user owns.
     */
    private static class ProfileBadgeCallback implements ProfileRequest.IProfileResponse {
        private final ProfileFragment fragment;

        ProfileBadgeCallback(ProfileFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { ViewUtil.safeShowProgress(getProgressDialog(fragment)); }

        /**
         * Returns early when the fragment is detached, because every store and draw below needs a
         * live Activity. A null definition list, row list or user is skipped, leaving what was
         * stored before untouched, while a null badge list becomes an empty list, so an empty list
         * is saved and drawn.
         */
        @Override
        public void onSuccess(ProfileRequest.ProfileResponseInfo resp) {
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            if (resp.mGeneralBadgeInfo != null) {
                DbBadgeGeneralInfo.saveEntries(resp.mGeneralBadgeInfo, activity);
            }
            if (resp.mBadgeRowDisplayInfos != null) {
                DbBadgeRowDisplayInfo.saveEntries(resp.mBadgeRowDisplayInfos, activity);
            }
            if (resp.mUser != null) {
                ServiceUtil.initUserInfo2(resp.mUser, activity);
            }
            ArrayList<UserBadge> badges = resp.mUserBadges != null ? resp.mUserBadges : new ArrayList<UserBadge>();
            SharedPrefUtil.saveBadgeList(activity, badges);
            // Layouts are built from the same badge list that doPostInit then receives, so both
            // see identical data.
            BadgeViewUI.initBadgeLayouts(badges, getRootView(fragment), activity, activity.getLayoutInflater());
            BadgeViewUI.doPostInit(badges, false, activity);
        }

        /**
         * Errors go to ServiceUtil.handleError with the current Activity, which is null if the
         * fragment has been detached.
         */
        @Override
        public void onError(ServiceUtil.ErrorObject error) { ServiceUtil.handleError(error, fragment.getActivity()); }

        /**
         * Pairs with onStartService: the dialog shown when the request starts is hidden here.
         */
        @Override
        public void onFinally() { ViewUtil.safeHideProgress(getProgressDialog(fragment)); }
    }
}
