/*
 * Shows the user's profile page: the sign-in and sign-up buttons, avatar, name, membership and
 * e-mail status, points, an invite card and badges. onCreate wires the click handlers and stores
 * rootView. Each resume then calls fetchProfile, which renders at once from cached data and
 * requests fresh data; a successful response is cached in static fields and the page is rendered
 * again. renderProfile reads user flags from shared preferences and the last cached response, so
 * it works before any network data has arrived. startProfileActivity passes the host callbacks
 * through static fields, and a badge tap goes through a detail dialog to handleBadgeClick.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.http_request.BadgeTriggerRequest;
import com.belrolio.http_request.ProfileRequest;
import com.belrolio.localcache.DbBadgesRowData;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.BadgeData;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.model.PlayWithAppSdkData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.ui.bonus.EnterReferrerFragment;
import com.belrolio.util.BadgeUtil;
import com.belrolio.util.CrashlyticsLogUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.MyPushNotifUtil;
import com.belrolio.util.PlayWithAppClickFlowUtil;
import com.belrolio.util.PopupHandler;
import com.belrolio.util.ProfileUtil;
import com.belrolio.util.PushNotifLogicUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;
import com.belrolio.util.SwipeLoaderUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.BadgeDetailDialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.OfferPointsDialogUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Instantiate this with @link #startProfileActivity */
public class ProfileActivity extends AppCompatActivity
{
    /**
     * Assigned in onCreate; the fetch callback shows and hides its loader through getSwipeRefresh,
     * so fetches must start only after onCreate, which onResume ensures.
     */
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Created once in onCreate and reused for every fetch, including pull-to-refresh.
     */
    public ProfileRequest profileRequest;
    /**
     * Last successful profile response. Being static, it outlives this activity instance, so a
     * reopened page can render real data at once and skip the spinner.
     */
    public static ProfileRequest.ResponseInfo profileResponseInfo;

    /**
     * Static callbacks set only by startProfileActivity. They are null if the page was started
     * another way, which the sign-in and sign-up handlers check for.
     */
    public static IProfileResponse profileResponse;
    public static EnterReferrerFragment.ISuccessResponse referrerResponse;
    public static SignUpActivity.IResponse signUpResponse;

    /**
     * Avatar choices from the latest successful fetch; null before that, and handed as-is to the
     * avatar dialog.
     */
    public ArrayList photoUrlChoices;

    public ProfileActivity() {
        //do nothing
    }





    /**
     * Renders the cached state first, then requests fresh data; the callback renders again on
     * success. Example: on the first open in a process, profileResponseInfo is null, so
     * isLoaderNeeded is true and the spinner shows. On later opens, the cached page appears
     * without a spinner while it updates in the background.
     */
    private void fetchProfile() {
        //*ALWAYs refresh data upon entering page, cached-data is just for quick render
        renderProfile(this);

        ProfileRequest.ResponseInfo responseInfo = profileResponseInfo;

        boolean needRefreshBadge = true;
        if (responseInfo != null)
            needRefreshBadge = false;

        boolean isLoaderNeeded = needRefreshBadge;

        //Show the loading spinner only when there is no cached profile data yet
        ProfileRequest.IRequestResponse responseTemp = createProfileCallback(isLoaderNeeded);

        // Results are handled only by the callback built above; this method returns without
        // waiting for them.
        profileRequest.startFetchProfileBadge(this, responseTemp);

    }


    // Stores the callbacks and starts ProfileActivity

    public static void startProfileActivity(
            Context activity,
            IProfileResponse pProfileResponse,
            SignUpActivity.IResponse pSignUpResponse,
            EnterReferrerFragment.ISuccessResponse pReferrerResponse
    ) {
        // The Intent carries no extras, so these statics are the only way the new instance gets
        // the host callbacks; a later call overwrites them for every instance.
        profileResponse  = pProfileResponse;
        signUpResponse   = pSignUpResponse;
        referrerResponse = pReferrerResponse;

        Intent intent = new Intent(activity, ProfileActivity.class);

        activity.startActivity(intent);
    }


    /**
     * Static accessors and wrappers give the anonymous callbacks explicit access to instance
     * state; each one does no more than the single field access or call it names.
     */
    public static SignUpActivity.IResponse getSignUpResponse() { return signUpResponse; }
    public static IProfileResponse getProfileResponse() { return profileResponse; }
    public static SwipeRefreshLayout getSwipeRefresh(final ProfileActivity ui) { return ui.swipeRefresh; }
    public static ProfileRequest.ResponseInfo getProfileResponseInfo() { return profileResponseInfo; }
    /**
     * Returns the value just assigned, like setPhotoUrlChoices.
     */
    public static ProfileRequest.ResponseInfo setProfileResponseInfo(final ProfileRequest.ResponseInfo info) { return profileResponseInfo = info; }
    public static ArrayList getPhotoUrlChoices(final ProfileActivity ui) { return ui.photoUrlChoices; }
    public static ArrayList setPhotoUrlChoices(final ProfileActivity ui, final ArrayList choices) { return ui.photoUrlChoices = choices; }

    /**
     * refreshProfile renders and then requests new data, while rerenderProfile only redraws from
     * the current state without any request.
     */
    public static void refreshProfile(final ProfileActivity ui) { ui.fetchProfile(); }
    public static void rerenderProfile(final ProfileActivity ui, final Activity activity) { ui.renderProfile(activity); }
    public static void proceedBadge(final ProfileActivity ui, final BadgeData badge) { ui.handleBadgeClick(badge); }





    /**
     * Sends a badge's proceed action to the screen where that badge is earned. Nothing happens
     * unless BadgeUtil has shortcut info for the id, and an id that matches no branch does
     * nothing. Checks run in order, and level badges are matched with contains; for example,
     * "bdg_quest_level_2" falls into the quest branch and hands a REORDER launch to the
     * main-activity callback.
     */
    public final void handleBadgeClick(final BadgeData pBadge) {
        String badgeId = pBadge.badgeId;

        if (BadgeUtil.getShortcutInfo(badgeId) != null) { //has shortcut
            // The progress badge has a shortcut but takes no action.
            if (badgeId.equals("bdg_progress")) return;

            if (badgeId.contains("bdg_earnings_level_")) {
                // Earnings, quest and karma-play badges all pass the same REORDER launch type to
                // the main-activity callback.
                LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.REORDER, this);
                return;
            }

            if (badgeId.equals("bdg_first_quest") || badgeId.contains("bdg_quest_level_")) {
                LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.REORDER, this);
                return;
            }

            if (badgeId.equals("bdg_first_karma_play") || badgeId.contains("bdg_karma_play_level_")) {
                LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.REORDER, this);
                return;
            }

            // Offer badges return without any action.
            if (badgeId.equals("bdg_first_offer") || badgeId.contains("bdg_offer_level_")) {
                return;
            }

            if (badgeId.equals("bdg_first_playtime") || badgeId.contains("bdg_playtime_level_")) {
                // The play-time flow needs the stored SDK data; when it is absent, the method logs
                // diagnostics and returns instead of passing null on.
                PlayWithAppSdkData playTimeData = DbHome.findAdjoePlaytimeData();

                if (playTimeData == null) { //EDGE case
                    String userInfo = CrashlyticsLogUtil.getUserInfoForLogging(this);
                    Log.e("ProfileActivity", "EDGE_CASE_FIX_PLAYTIME: PlayWithAppSdkData null in ProfileActivity.handleProceed | File: ProfileActivity.java | Method: handleProceed | badgeId: " + pBadge.badgeId + " | " + userInfo + " | Impact: Silently returning to profile instead of crash | Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT);
                    return;
                }

                PlayWithAppClickFlowUtil.handlePlaytimeExClickV2(playTimeData, this, false);
                return;
            }
            if (badgeId.equals("bdg_register")) {
                // Uses the static sign-up callback as stored, with no null check here, unlike the
                // sign-up button in onCreate.
                SignUpActivity.startActivityReorder(this, signUpResponse);
                return;
            }
            if (badgeId.equals("bdg_referral")) {
                LibUtil.tryStartReferrer(this, referrerResponse);

                return;
            }
            if (badgeId.equals("bdg_verify_email")) {
                UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(this);
                LibUtil.tryStartStatusVerify(this);
                return;
            }
            // Opens the same profile-detail screen as the complete-profile button.
            if (badgeId.equals("bdg_profile")) {
                ProfileDetailActivity.startFragProfileDetail(this);
                return;
            }
            if (badgeId.equals("bdg_enabled_pushnotif")) {
                // Captured so the anonymous permission callbacks below can use this activity.
                final ProfileActivity activity = this;

                PushNotifLogicUtil.handleNotifDialogLogic(this, new PushNotifLogicUtil.IResponse() {
                    @Override
                    public void onSkipPrePushDialog() {
                        // When the pre-permission dialog is skipped, the notification settings
                        // page opens instead.
                        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.NOTIFICATION, activity);
                    }

                    @Override
                    public void onPrePushCancel() {
                        //*no-op
                    }

                    // Every branch of onGranted ends in refreshProfile, either directly or after
                    // the last reward notice, so the page and the badges reflect the grant.
                    @Override
                    public void onGranted(BadgeTriggerRequest.ResponseInfo info) {
                        if (info != null) {
                            // The user JSON is saved before the refresh so that renderProfile
                            // reads the updated flags.
                            LibSharedPrefJson.saveUserJsonInfo(info.userJsonInfo, activity);

                            ///////////////////////////////////
                            //***SHOW rewards notice
                            ///////////////////////////////////
                            ArrayList<NewRewardNotice> newRewardList = info.newRewardList;
                            if (newRewardList != null && newRewardList.size() > 0) {

                                // Here the refresh runs from the last-reward callback rather than
                                // right away.
                                RewardNoticesUtil.handleShowNotice(newRewardList, activity, new RewardNoticesUtil.IRewardNotices() {
                                    @Override
                                    public void onLastRewaerd() {
                                        refreshProfile(ProfileActivity.this);
                                    }
                                });

                            } else {
                                refreshProfile(ProfileActivity.this);
                            }

                        } else {
                            refreshProfile(ProfileActivity.this);

                        }
                    }
                });

                return;
            }
        }
    }








    /**
     * Builds the fetch callback. pIsLoadingNeeded gates only the showing of the spinner; hiding it
     * in onFinally is not gated, so it also runs for fetches that passed false, such as
     * pull-to-refresh with cached data.
     */
    public final ProfileRequest.IRequestResponse createProfileCallback(final boolean pIsLoadingNeeded) {
        return new ProfileRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                if (pIsLoadingNeeded)
                    SwipeLoaderUtil.safeShowLoader(getSwipeRefresh(ProfileActivity.this));
            }

            @Override
            public void onSuccess(ProfileRequest.ResponseInfo responseInfo) {
                final ProfileActivity serviceActivity = ProfileActivity.this;

                // User JSON and the response are stored first because rerenderProfile at the end
                // reads both back.
                LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo, serviceActivity);
                setProfileResponseInfo(responseInfo);

                ///////////////////////////////////
                //***SHOW rewards notice
                ///////////////////////////////////
                //if a dialog is still showing, don't show the notices
                if (PopupHandler.isDialogShowing() == false)
                    RewardNoticesUtil.handleShowNotice(responseInfo.newRewardList, serviceActivity, null);

                //Cache for badges
                DbBadgesRowData.saveEntries(responseInfo.mBadgesRowDataList);

                // Photo choices and the global URL feed the avatar dialog and the profile image in
                // the render below.
                setPhotoUrlChoices(ProfileActivity.this, responseInfo.mPhotoUrlChoiceList);
                GlobalVar.sPhotoUrl = responseInfo.photoUrl;

                // Renders with the activity that made the request, which is the same object as
                // this page.
                rerenderProfile(ProfileActivity.this, serviceActivity);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                // On failure the cached response is left as it was, so the page keeps showing the
                // earlier data.
                ErrorDialogUtil.showErrorDialog2(errorObject, ProfileActivity.this);
            }

            @Override
            public void onFinally() {
                SwipeLoaderUtil.safeHideLoader(getSwipeRefresh(ProfileActivity.this));
            }

        };
    }

    /**
     * Fills every section from three sources: UserLibInfo from shared preferences for the
     * registered, verified, VIP and profile-complete flags, GlobalVar for the photo and e-mail,
     * and the cached ResponseInfo for points and the invite card. It uses the rootView field, so
     * it must run after onCreate has assigned it; views are looked up by resource name on each
     * call. A null ResponseInfo is allowed and leaves the invite texts empty.
     */
    public final void renderProfile(final Activity pActivity) {
        ProfileRequest.ResponseInfo responseInfo = getProfileResponseInfo();

        final LayoutInflater layoutInflater = LayoutInflater.from(pActivity);

        //get username, profile iamge, registered/verified status, points
        final UserLibInfo userLibInfo = LibSharedPrefJson.getUserInfo(pActivity);
        // Name, status and e-mail views are searched under topFrame; the other sections are
        // searched under rootView.
        RelativeLayout topFrame = (RelativeLayout) ResourceUtil.getViewByString("top_frame", rootView, pActivity);



        //-------------------------------------------------
        //SECTION: register, sign in buttons
        //-------------------------------------------------
        View signButtonLayout = ResourceUtil.getViewByString("profile_sign_in_sign_up_buttons", rootView, pActivity);

        if (userLibInfo.isRegistered)
            signButtonLayout.setVisibility(View.GONE);
        else
            signButtonLayout.setVisibility(View.VISIBLE);






        //-------------------------------------------------
        //SECTION: Profile picture
        //-------------------------------------------------
        ImageView profileImage = (ImageView) ResourceUtil.getViewByString("profile_img", rootView, pActivity);

        String photoUrl = GlobalVar.sPhotoUrl;
        // A null URL shows the default drawable as a background. A known URL clears that
        // background and passes the same drawable to ImageUtil along with the URL.
        if (photoUrl != null) {
            profileImage.setBackground(null);

            ImageUtil.displayImage1(photoUrl, profileImage, R.drawable.img_profile_default, pActivity);

        } else {
            profileImage.setBackgroundResource(R.drawable.img_profile_default);
        }


        //-------------------------------------------------
        //SECTION: badges, level
        //-------------------------------------------------
        BadgeUtil.initBadgeLayouts(rootView, pActivity, layoutInflater);




        ///////////////////////////////////
        //***ICON: Username
        ///////////////////////////////////
        String displayUsername = userLibInfo.displayUsername;
        // With no display name, the text view keeps whatever it already showed.
        if (displayUsername != null) {
            View textHolderDom = ResourceUtil.getViewByString("profile_username_container", topFrame, pActivity);
            TextView textView = (TextView) ResourceUtil.getViewByString("profile_username", topFrame, pActivity);
            textView.setText(displayUsername);
        }





        //-------------------------------------------------
        //SECTION: VIP status, middle dot
        //-------------------------------------------------
        View inviteVipStatusDom = ResourceUtil.getViewByString("profile_invite_vip_status_container", topFrame, pActivity);
        TextView inviteBasicStatusDom = (TextView) ResourceUtil.getViewByString("profile_invite_basic_status", topFrame, pActivity);
        TextView middleDot1 = (TextView) ResourceUtil.getViewByString("middle_dot1", topFrame, pActivity);

        // Unregistered users get neither the dot nor either status. Registered users get the dot
        // and exactly one of VIP or basic, chosen by isVipUser.
        if (userLibInfo.isRegistered) {
            middleDot1.setVisibility(View.VISIBLE);

            if (userLibInfo.isVipUser) {
                inviteVipStatusDom.setVisibility(View.VISIBLE);

                inviteBasicStatusDom.setVisibility(View.GONE);

            } else {
                inviteVipStatusDom.setVisibility(View.GONE);

                inviteBasicStatusDom.setVisibility(View.VISIBLE);

            }

        } else {
            middleDot1.setVisibility(View.GONE);
            inviteVipStatusDom.setVisibility(View.GONE);
            inviteBasicStatusDom.setVisibility(View.GONE);
        }






        //-------------------------------------------------
        //SECTION: Complete profile button
        //-------------------------------------------------
        RelativeLayout completeProfileButton = (RelativeLayout) ResourceUtil.getViewByString("profile_complete_profile_container", rootView, pActivity);
        if (userLibInfo.isProfileCompleted)
            completeProfileButton.setVisibility(View.GONE);
        else
            completeProfileButton.setVisibility(View.VISIBLE);

        //-------------------------------------------------
        //SECTION: verify now button
        //-------------------------------------------------
        RelativeLayout verifyNowButton = (RelativeLayout) ResourceUtil.getViewByString("profile_verify_now_container", rootView, pActivity);
        // The verify button shows only for a registered, unverified user; unregistered users see
        // the sign-up buttons instead.
        if (userLibInfo.isRegistered) {
            if (userLibInfo.isVerified)
                verifyNowButton.setVisibility(View.GONE);
            else
                verifyNowButton.setVisibility(View.VISIBLE);
        } else {
            verifyNowButton.setVisibility(View.GONE);
        }





        //-------------------------------------------------
        //SECTION: email, verification status, middle dot
        //-------------------------------------------------
        View emailHolderDom = ResourceUtil.getViewByString("profile_email_container", topFrame, pActivity);
        TextView emailDom = (TextView) ResourceUtil.getViewByString("profile_email", topFrame, pActivity);

        // For registered users, a null e-mail makes only the holder INVISIBLE and leaves
        // emailDom's own visibility as it was; a known e-mail sets both to VISIBLE.
        if (userLibInfo.isRegistered) {
            String userEmail = GlobalVar.sUserEmail;

            if (userEmail == null) {
                //no email known, keep the space so the layout does not shift
                emailHolderDom.setVisibility(View.INVISIBLE);

            } else {
                emailDom.setText(userEmail);
                emailHolderDom.setVisibility(View.VISIBLE);
                emailDom.setVisibility(View.VISIBLE);
            }

            TextView verifiedStatus = (TextView) ResourceUtil.getViewByString("profile_email_verify_status", topFrame, pActivity);
            TextView middleDot2 = (TextView) ResourceUtil.getViewByString("middle_dot2", topFrame, pActivity);

            // Unverified users lose both the status text and its dot; the verify-now button covers
            // that case.
            if (userLibInfo.isVerified) {
                verifiedStatus.setText(LocStringUtil.getLocString(R.string.profile_verified, pActivity));
                verifiedStatus.setVisibility(View.VISIBLE);
                middleDot2.setVisibility(View.VISIBLE);
                verifiedStatus.setClickable(false);

                int color = ResourceUtil.getColor2("profile_email_verified_text", pActivity);
                verifiedStatus.setTextColor(color);

            } else {
                verifiedStatus.setVisibility(View.GONE);
                middleDot2.setVisibility(View.GONE);
            }
        } else { //not-registered yet
            emailDom.setVisibility(View.GONE);
            emailHolderDom.setVisibility(View.GONE);
        }




        //-------------------------------------------------
        //SECTION: current points
        //-------------------------------------------------
        RelativeLayout currentPointsContainer = (RelativeLayout) ResourceUtil.getViewByString("current_points_container", rootView, pActivity);
        // ProfileUtil receives the response as it is, which may be null.
        ProfileUtil.initPointsContainerView(currentPointsContainer, responseInfo, pActivity);

        //-------------------------------------------------
        //SECTION: Invite friends button
        //-------------------------------------------------
        View inviteButtonDom = ResourceUtil.getViewByString("profile_invite_button_id", rootView, pActivity);
        // The title and description are looked up inside the invite button, not under the root.
        TextView titleDom = (TextView) ResourceUtil.getViewByString("title_id", inviteButtonDom, pActivity);


        //-------------------------------------------------
        //SECTION: Highlight colors
        //-------------------------------------------------
        if (responseInfo != null) {
            String title = responseInfo.inviteButtonTitle;
            SpannableString spannable = new SpannableString(title);

            // Regular expression to find numerical values (including percentages)
            Pattern pattern = Pattern.compile("\\d+%?");
            // Each run of digits, with an optional trailing percent sign, gets colour, bold and
            // 1.3x size. Example: "Earn 10% for 3 friends" matches "10%" at 5 to 8 and "3" at 13
            // to 14, and the rest keeps the default style.
            Matcher matcher = pattern.matcher(title);

            int highlightColor = ResourceUtil.getColor2("invite_reminder_highlight_text", pActivity);

            // Iterate over matches and apply the foreground color span
            while (matcher.find()) {
                // SPAN_EXCLUSIVE_EXCLUSIVE stops these styles from spreading to text inserted at
                // either edge of a match.
                spannable.setSpan(
                        new ForegroundColorSpan(highlightColor),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                //**Bold the highlight color
                spannable.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                //***scale up font
                float scaleFactor = 1.3f; // 30% increase
                spannable.setSpan(
                        new RelativeSizeSpan(scaleFactor),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            //-------------------------------------------------
            //SECTION: Title/CTA
            //-------------------------------------------------
            titleDom.setText(spannable);

        } else {
            // With no cached response, both invite texts are set to empty.
            titleDom.setText("");
        }

        TextView descDom = (TextView) ResourceUtil.getViewByString("desc_id2", inviteButtonDom, pActivity);
        if (responseInfo != null) {
            descDom.setText(responseInfo.inviteButtonCta);

        } else {
            descDom.setText("");
        }



        //-------------------------------------------------
        //SECTION: badges
        //-------------------------------------------------
        ///////////////////////////////////
        //***Click on badges
        ///////////////////////////////////
        BadgeUtil.doPostInit(pActivity, new BadgeUtil.IResponse() {
            @Override
            public void onClick(final BadgeData pBadge) {
                // A badge tap only opens the detail dialog; the dialog's proceed action is what
                // reaches handleBadgeClick through proceedBadge.
                BadgeDetailDialogUtil.showBadgeDetail(pBadge, BadgeDetailDialogUtil.CallerTypeEnum.PROFILE, pActivity, new BadgeDetailDialogUtil.IResponse() {
                    @Override
                    public void onProceed(BadgeData badgeData) {
                        proceedBadge(ProfileActivity.this, badgeData);
                    }
                });

            }
        });



    }


    /**
     * Host actions for sign-in and earnings history; the page calls each one only after checking
     * that the static reference is not null.
     */
    public interface IProfileResponse {
        void onSignInClick();
        void onEarningsHistoryClick();

    }

    public interface IResponse {
        void onClickEdit();
    }












    /**
     * Assigned near the end of onCreate from android.R.id.content; renderProfile depends on it.
     */
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime, as are all the views on this page.
        setContentView(ResourceUtil.getLayoutIdFromString("profile_activity_main", this));

        // This local shadows the field of the same name; the field is assigned only at the end of
        // onCreate.
        final View rootView = findViewById(android.R.id.content);
        ThemeWidgetUtil.initStatusBarColor(this);

        //get username, profile iamge, registered/verified status
        final UserLibInfo userLibInfo = LibSharedPrefJson.getUserInfo(this);


        final Activity activity = this;
        { //appbar
             AppBarLayout appbarDom= (AppBarLayout) ResourceUtil.getViewByString("appbar_default", rootView, this);
            // The app bar's back action finishes this activity.
            ThemeWidgetUtil.initAppBarDefault(appbarDom, LocStringUtil.getLocString(R.string.appbar_profile, this), new ThemeWidgetUtil.IAppBarResponse() {
                @Override
                public void onAppBarResponse() {
                    ((AppCompatActivity)activity).finish();
                }
            }, this);

            //add rightside icon
            ThemeWidgetUtil.addAppBarRightSettingsIcon(appbarDom, this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings icon opens the account-settings fragment.
                    ContainerLibActivity.startFragAccountSetting((AppCompatActivity)activity);
                }
            });

        }




        View topFrame = ResourceUtil.getViewByString("top_frame", rootView, this);

        //注册，登录按钮
        Button registerButton = (Button) ResourceUtil.getViewByString("profile_sign_up_btn", rootView, this);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                // The static callback is null when the page was not opened through
                // startProfileActivity. The tap then logs diagnostics and shows a toast asking the
                // user to reopen the page.
                if (getSignUpResponse() == null) {
                    String diagnosticInfo = CrashlyticsLogUtil.getUserInfoForLogging(activity);
                    Log.e("ProfileActivity", "EDGE_CASE_FIX_PROFILE: sResponseSignUp null in sign-up click | File: ProfileActivity.java | Method: onClick | " + diagnosticInfo + " | Impact: Guiding user to reopen profile page | Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT);
                    ToastUtil.showToast(LocStringUtil.getLocString(R.string.profile_reopen_page_msg, (AppCompatActivity) activity), (AppCompatActivity) activity);
                    return;
                }

                SignUpActivity.startActivityReorder((AppCompatActivity)activity, getSignUpResponse());
            }
        });

        Button signInButton = (Button) ResourceUtil.getViewByString("profile_sign_in_btn", rootView, this);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                // Same null guard as for sign-up, here for the sign-in callback.
                if (getProfileResponse() == null) {
                    String diagnosticInfo = CrashlyticsLogUtil.getUserInfoForLogging(activity);
                    Log.e("ProfileActivity", "EDGE_CASE_FIX_PROFILE: sResponseProfile null in sign-in click | File: ProfileActivity.java | Method: onClick | " + diagnosticInfo + " | Impact: Guiding user to reopen profile page | Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT);
                    ToastUtil.showToast(LocStringUtil.getLocString(R.string.profile_reopen_page_msg, (AppCompatActivity) activity), (AppCompatActivity) activity);
                    return;
                }

                getProfileResponse().onSignInClick();
            }
        });



        //Invite CTA
        View rootInviteButton = ResourceUtil.getViewByString("profile_invite_button_id", rootView, this);
        rootInviteButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                 // The invite card opens the invite screen with no check on the cached response.
                 InviteMainActivity.startInviteMainActivity(activity);
             }
         });



        ImageView profileImage = (ImageView) ResourceUtil.getViewByString("profile_img", rootView, this);


        //change profile picture
        View editProfileButton = topFrame.findViewById(ResourceUtil.getViewIdFromString("profile_img_container", this));
        // The listener holds this activity and the profile ImageView so the avatar chain can
        // preview, upload and revert on them.
        editProfileButton.setOnClickListener(new AvatarClickListener(this, this, profileImage));




        //* Top section
        final RelativeLayout completeProfileButton = (RelativeLayout) ResourceUtil.getViewByString("profile_complete_profile_container", rootView, this);
        completeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same detail screen as the bdg_profile badge.
                ProfileDetailActivity.startFragProfileDetail((AppCompatActivity) activity);
            }
        });


        //* Top section

        final RelativeLayout verifyNowButton = (RelativeLayout) ResourceUtil.getViewByString("profile_verify_now_container", rootView, this);
        verifyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibUtil.tryStartStatusVerify((AppCompatActivity) activity);
            }
        });







        //* card1 section
        RelativeLayout currentPointsButton = (RelativeLayout) ResourceUtil.getViewByString("profile_current_points_container", rootView, this);
        currentPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike sign-in, a missing callback makes this tap do nothing and show no
                // message.
                if (getProfileResponse() == null)
                    return;

                getProfileResponse().onEarningsHistoryClick();
            }
        });




        //* card2 section

        RelativeLayout offerPointsButton = (RelativeLayout) ResourceUtil.getViewByString("profile_offer_points_container", rootView, this);
        offerPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The points explanation needs the fetched response, so taps before the first
                // successful fetch do nothing.
                if (getProfileResponseInfo() != null)
                    OfferPointsDialogUtil.showOfferPointsDescPopup(getProfileResponseInfo(), (AppCompatActivity) activity);

            }
        });



        // Assigned after all the lookups that use the local; renderProfile, first reached from
        // onResume, reads this field.
        this.rootView = rootView;
        profileRequest = new ProfileRequest();


        {
            this.swipeRefresh = (SwipeRefreshLayout) ResourceUtil.getViewByString("swipe_refresh_profile", rootView, this);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull-to-refresh renders from the cache and requests new data, just like a
                    // resume.
                    refreshProfile(ProfileActivity.this);
                }
            });
        }


        { //register callback for result of request permission (for push notif)
            // Registered during onCreate, before the page first resumes.
            MyPushNotifUtil.registerResult(this);
        }

    }



    @Override
    public void onResume() {
        super.onResume();

        handleOnResume();
    }

    public void handleOnResume() {
        {
            // While PushNotifLogicUtil reports its push-permission flow, this resume only resets
            // the flow and skips the refresh; after a grant, onGranted in handleBadgeClick calls
            // refreshProfile itself.
            if (PushNotifLogicUtil.checkIsPushNotifFlow()) {
                PushNotifLogicUtil.resetFlow();
                return;
            }
        }

        // Every other resume, including the first one after onCreate, renders and requests new
        // data.
        refreshProfile(this);

    }

}
