/*
 * Runs the invite and referral screen. It first renders the last server response, which is held in
 * a static cache, then fetches a fresh one on each resume and rebinds the views. onCreate looks up
 * the views by resource name and wires the tap handlers once. bindInviteInfo then switches
 * sections between VIP and basic styling, and between signed-up content and a sign-up empty state;
 * showEmptyState covers the case where no response exists yet. Handlers that need server data read
 * the static sResponse at tap time and trigger a reload while it is still null.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.core.LibResource;
import com.belrolio.http_request.InviteMainRequest;
import com.belrolio.http_request.VipRewardRequest;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;
import com.belrolio.model.VipRewardChoiceData;
import com.belrolio.ui.invite.InviteStatsActivity;
import com.belrolio.util.ClipBoardUtil;
import com.belrolio.util.DrawableUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.InvitePaymentChoicesUtil;
import com.belrolio.util.InviteUtil;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.QRCodeUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.SwipeLoaderUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.InviteQrDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.PayPalInputDialogUtil;
import com.belrolio.utils_dialog.VipBenefitsDialogUtil;

/**
 * Expects onCreate to fill every view field before onResume starts the first bind, because both
 * showEmptyState and bindInviteInfo dereference those fields without null checks.
 */
public class InviteMainActivity extends AppCompatActivity {
    /**
     * Latest successful invite response, cached statically so it outlives this activity instance.
     * Reopening the screen in the same process therefore paints the old data at once. Click
     * handlers and dialogs read this field when tapped rather than capturing a copy, so they
     * always see the most recent fetch.
     */
    public static InviteMainRequest.ResponseInfo sResponse;
    /**
     * Set to android.R.id.content in onCreate and used as the search root for the name-based view
     * lookups done later in bind methods.
     */
    public View viewRoot;
    public ConstraintLayout emptyLayout;

    /**
     * These containers and titles are shown or hidden together by showEmptyState and
     * bindInviteInfo, so a new section usually needs handling in both methods.
     */
    public RelativeLayout progressDescContainer, memberStatusContainer;
    public TextView earningsTitleView, inviteeTitleView;
    public View httpRefSectionView, branchRefSectionView, shareLinkBtn,
            inviteInfoSectionView, progressBarContainer;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Holds the QR image and the referral code text that bindInviteInfo fills. onCreate keeps it
     * INVISIBLE, so it is laid out but not drawn, and it is passed to the share helper.
     */
    public RelativeLayout grTopContainer;

    /**
     * Used when no response is cached yet. It hides every data-driven section and then decides
     * between a blank screen and the sign-up prompt.
     */
    private void showEmptyState() {
        memberStatusContainer.setVisibility(View.GONE);
        progressDescContainer.setVisibility(View.GONE);
        earningsTitleView.setVisibility(View.INVISIBLE);
        inviteeTitleView.setVisibility(View.GONE);
        // No response exists here, so registration status comes from the locally stored user info
        // instead of the server.
        final boolean bIsRegistered = LibSharedPrefJson.getUserInfo(this).isRegistered;
        // A registered user with no data yet sees all sections hidden, including the empty layout,
        // until the fetch binds real content. An unregistered user gets the sign-up empty state
        // instead.
        if(bIsRegistered) {
            progressBarContainer.setVisibility(View.GONE);
            inviteInfoSectionView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            shareLinkBtn.setVisibility(View.GONE);
        } else {
            progressBarContainer.setVisibility(View.GONE);
            inviteInfoSectionView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            shareLinkBtn.setVisibility(View.GONE);

            showSignUpEmptyState(emptyLayout, this);
        }
        // The become-VIP block is looked up by name on each call and always hidden here; only
        // bindInviteInfo can show it.
        final View becomeVipContainer = ResourceUtil.getViewByString("invite_become_vip_container", viewRoot, this);
        becomeVipContainer.setVisibility(View.GONE);
    }

    /**
     * Paints the cached response, or the empty state when it is null, before the network call.
     * This way the screen is never left stale while the request runs.
     */
    private void fetchInviteData() {
        updateUi(sResponse);
        // The loader is requested only when nothing was cached, since otherwise cached content is
        // already on screen. The onFinally callback hides it either way.
        InviteMainRequest.fetchInInvite(this, createRequestCallback(sResponse == null));
    }

    public static void startInviteMainActivity(Context context) {
        Intent intent = new Intent(context, InviteMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the stats screen with a callback for its sign-up action. That callback starts sign-up
     * and routes each sign-up outcome back through the main-activity response hook with the shown
     * launch type.
     */
    public final void openInviteStats(final Activity activity) {
        InviteStatsActivity.IResponse response = new InviteStatsActivity.IResponse() {
            @Override
            public void onSignUpClicked() {
                SignUpActivity.IResponse signUpResponse = new SignUpActivity.IResponse() {
                    @Override
                    public void navigateToHome() {
                        // A finished sign-up resets sign-up state and relaunches main with
                        // DEFAULT. A completed sign-in resets sign-in state and uses NEW. Going
                        // back only relaunches with DEFAULT.
                        LibUtil.handleSignUpReset();
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, activity);
                    }

                    @Override
                    public void onGoBack() {
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, activity);
                    }

                    @Override
                    public void onSignInCompleted() {
                        LibUtil.handleSignInReset();
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.NEW, activity);
                    }
                };
                SignUpActivity.startActivityReorder(activity, signUpResponse);
            }
        };
        InviteStatsActivity.startInviteStats(activity, response);
    }

    /**
     * Builds the callback for the invite fetch. bShowLoader is fixed when the callback is created,
     * so it reflects whether a cache existed at that moment.
     */
    public final InviteMainRequest.IRequestResponse createRequestCallback(final boolean bShowLoader) {
        final Activity activity = this;
        return new InviteMainRequest.IRequestResponse() {
            @Override
            public void onFinally() {
                // Runs after both success and error, so it also clears the spinner started by a
                // swipe-to-refresh.
                SwipeLoaderUtil.safeHideLoader(swipeRefresh);
            }

            @Override
            public void onStartService() {
                if (bShowLoader) {
                    SwipeLoaderUtil.safeShowLoader(swipeRefresh);
                }
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                // Errors leave sResponse and the views as they were, so any cached content stays
                // visible behind the dialog.
                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
            }

            @Override
            public void onSuccess(final InviteMainRequest.ResponseInfo response) {
                // The response is cached before updateUi, which then binds from sResponse. That
                // field now equals response, and the click handlers that read sResponse see the
                // same data.
                cacheResponse(response);
                // The PayPal email is kept globally so the PayPal input dialog can be prefilled
                // later.
                GlobalVar.sPayPalEmail = response.paypalEmail;
                updateUi(sResponse);
            }
        };
    }

    /**
     * Binds a non-null response. Every visibility below is set explicitly in both branches because
     * the same views are rebound on every resume and may carry state from an earlier VIP, basic,
     * registered or unregistered bind.
     */
    public final void bindInviteInfo(final InviteMainRequest.ResponseInfo response) {
        // The user JSON is saved first, so the getUserInfo read in the registered branch below
        // returns the referrer code from this same response.
        LibSharedPrefJson.saveUserJsonInfo(response.userJsonInfo, this);
        earningsTitleView.setText(response.earningsTitle);

        // The existing background drawable is recolored rather than replaced, which keeps its
        // shape and only changes the fill per membership level.
        final Drawable earningsTitleBg = earningsTitleView.getBackground();
        int colorBg;
        int colorText;
        if (response.bIsVip) {
            colorBg = ResourceUtil.getColor2("invite_desc_vip_member_bg", this);
            colorText = ResourceUtil.getColor2("invite_desc_text_vip", this);
        } else {
            colorBg = ResourceUtil.getColor2("invite_desc_basic_member_bg", this);
            colorText = ResourceUtil.getColor2("invite_desc_text_basic", this);
        }

        DrawableUtil.setDrawableColor(colorBg, earningsTitleBg);
        earningsTitleView.setVisibility(View.VISIBLE);
        earningsTitleView.setTextColor(colorText);

        inviteeTitleView.setText(response.inviteeTitle);
        inviteeTitleView.setVisibility(View.VISIBLE);

        final RelativeLayout memberStatusInnerContainerBasic = (RelativeLayout)
                ResourceUtil.getViewByString("invite_main_basic_status_inner_container", viewRoot, this);
        final RelativeLayout memberStatusInnerContainerVip = (RelativeLayout)
                ResourceUtil.getViewByString("invite_main_vip_status_inner_container", viewRoot, this);
        final RelativeLayout progressDescContainerBasic = (RelativeLayout)
                ResourceUtil.getViewByString("invite_main_progress_desc_basic_container", viewRoot, this);
        final RelativeLayout progressDescContainerVip = (RelativeLayout)
                ResourceUtil.getViewByString("invite_main_progress_desc_vip_container", viewRoot, this);

        memberStatusContainer.setVisibility(View.VISIBLE);
        // Reset to GONE here and reopened only for registered users in either branch below.
        progressDescContainer.setVisibility(View.GONE);

        // Exactly one of each VIP/basic inner-container pair is made visible. The progress
        // description text and its colour come from the matching level.
        if(response.bIsVip) {
            if(response.bIsRegistered) {
                progressDescContainer.setVisibility(View.VISIBLE);
            }
            memberStatusInnerContainerVip.setVisibility(View.VISIBLE);
            memberStatusInnerContainerBasic.setVisibility(View.GONE);
            progressDescContainerBasic.setVisibility(View.GONE);
            progressDescContainerVip.setVisibility(View.VISIBLE);
            final TextView progressDescTextVip = (TextView)ResourceUtil.getViewByString("invite_main_progress_desc_vip_text", viewRoot, this);
            progressDescTextVip.setVisibility(View.VISIBLE);
            progressDescTextVip.setText(response.inviteProgressDesc);
            progressDescTextVip.setTextColor(ResourceUtil.getColor2("invite_status_vip_member_text", this));
        } else {
            if(response.bIsRegistered) {
                progressDescContainer.setVisibility(View.VISIBLE);
            }
            memberStatusInnerContainerVip.setVisibility(View.GONE);
            memberStatusInnerContainerBasic.setVisibility(View.VISIBLE);
            progressDescContainerBasic.setVisibility(View.VISIBLE);
            progressDescContainerVip.setVisibility(View.GONE);
            final TextView progressDescTextBasic = (TextView)ResourceUtil.getViewByString("invite_main_progress_desc_basic_text", viewRoot, this);
            progressDescTextBasic.setVisibility(View.VISIBLE);
            progressDescTextBasic.setText(response.inviteProgressDesc);
            progressDescTextBasic.setTextColor(ResourceUtil.getColor2("invite_status_basic_member_text", this));
        }

        // The progress title is set only for registered users. For others the whole progress
        // container is hidden further down, so its text does not matter.
        final TextView progressText = (TextView) ResourceUtil.getViewByString("invite_main_progress_text", progressBarContainer, this);
        final boolean bIsRegistered = response.bIsRegistered;
        if(bIsRegistered) {
            int stringIdTitle;
            if(response.bIsVip) {
                stringIdTitle = ResourceUtil.getStringIdFromString("invite_next_bonus", this);
            } else {
                stringIdTitle = ResourceUtil.getStringIdFromString("invite_get_to_vip", this);
            }
            final String title = LocStringUtil.getLocString(stringIdTitle, this);
            progressText.setText(title);
        }
        final TextView progressTextCurrentVal = (TextView) ResourceUtil.getViewByString("invite_main_progress_current", progressBarContainer, this);
        progressTextCurrentVal.setText(response.earningsNumeratorStr);
        final TextView progressTextTargetVal = (TextView) ResourceUtil.getViewByString("invite_main_progress_target", progressBarContainer, this);
        progressTextTargetVal.setText(response.earningsDenominatorStr);

        final Activity activity = this;
        // The server value is used as a 0-based horizontal scale for the progress bar foreground,
        // as cast here.
        final float halfRatio = (float) response.progressBarScaleVal;
        View progressBarContainerClick = ResourceUtil.getViewByString("invite_main_progress_desc_basic_container", viewRoot, this);
        final View vipRewardContainer = ResourceUtil.getViewByString("vip_reward_container", progressBarContainer, this);
        final View vipTargetContainer = ResourceUtil.getViewByString("vip_target_container", progressBarContainer, this);
        // VIP users get a tappable reward picker in place of the target label. Basic users get the
        // target and a tap that explains VIP benefits.
        if(response.bIsVip) {
            vipRewardContainer.setVisibility(View.VISIBLE);
            vipTargetContainer.setVisibility(View.GONE);

            final TextView vipBonusRewardText = (TextView) ResourceUtil.getViewByString("invite_vip_bonus_reward", progressBarContainer, this);
            // The label is read from the static cache, not the response parameter. After onSuccess
            // these are the same object.
            vipBonusRewardText.setText(sResponse.vipSelectedRewardChoice.dispText);

            vipRewardContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InvitePaymentChoicesUtil.IResponse choicesResponse = new InvitePaymentChoicesUtil.IResponse() {
                        @Override
                        public void onSelectItem(final VipRewardChoiceData choiceData) {
                            // A PayPal choice first asks for an email, prefilled from
                            // GlobalVar.sPayPalEmail. Any other choice is applied at once with a
                            // null email.
                            if(choiceData.isPayPal) {
                                PayPalInputDialogUtil.IResponse response = new PayPalInputDialogUtil.IResponse() {
                                    @Override
                                    public void onClickConfirm(String emailStr) {
                                        applyVipReward(choiceData, emailStr, vipBonusRewardText, activity);
                                    }
                                };
                                PayPalInputDialogUtil.showPayPalInput(GlobalVar.sPayPalEmail, activity, response);
                            } else {
                                applyVipReward(choiceData, null, vipBonusRewardText, activity);
                            }
                        }
                    };
                    // The choice list comes from the response bound here, and the label view is
                    // passed along so the picker can use it.
                    InvitePaymentChoicesUtil.showMenuChoices(response.vipRewardChoiceList, activity, vipBonusRewardText, choicesResponse);
                }
            });
        } else {
            vipRewardContainer.setVisibility(View.GONE);
            vipTargetContainer.setVisibility(View.VISIBLE);

            // For basic users, tapping the basic progress description opens the benefits dialog.
            // The dialog texts are read from sResponse at tap time.
            progressBarContainerClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipBenefitsDialogUtil.showVipBenefits(sResponse.dialogVipBenefitsStringList, sResponse.dialogVipBenefitsDisclaimer, sResponse.dialogVipBenefitsDesc, activity);
                }
            });
        }

        final View progressBarFgView = ResourceUtil.getViewByString("progress_bar_fg", progressBarContainer, this);
        // Pivot 0 anchors the scale at the left edge. With a scale of 0.25 the bar covers the left
        // quarter of its track; with the default centre pivot it would shrink toward the middle.
        progressBarFgView.setPivotX(0f);
        progressBarFgView.setScaleX(halfRatio);
        int progressLineColor;
        if (response.bIsVip) {
            progressLineColor = ResourceUtil.getColor2("progress_bar_invite_fg_vip", this);
        }
        else {
            progressLineColor = ResourceUtil.getColor2("progress_bar_invite_fg_basic", this);
        }
        // On dark backgrounds the colour replaces the background outright. Otherwise only a tint
        // is applied, which keeps the drawable's shape.
        if(LibResource.getIsDarkBackground(this)) {
            progressBarFgView.setBackgroundColor(progressLineColor);
        } else {
            progressBarFgView.setBackgroundTintList(ColorStateList.valueOf(progressLineColor));
        }

        {
            final TextView earningsTotalValText = (TextView) ResourceUtil.getViewByString("invite_earnings_value", progressBarContainer, this);
            // The total gets a space and the localized short points label appended, so "120"
            // becomes "120 " followed by that label.
            earningsTotalValText.setText(response.earningsTotalStr + " " + getString(R.string.general_points_short));
        }

        // Registered users get their referral code, link and QR filled in and see the invite
        // sections. Others get the sign-up empty state, the same one showEmptyState uses.
        if (bIsRegistered) {
            // The user info read here is the one saved at the top of this method, so the referrer
            // code matches this response.
            final UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(this);
            ((TextView) ResourceUtil.getViewByString("invite_text2_id", httpRefSectionView, this))
                    .setText(userInfo.myReferrerCode);
            ((TextView) ResourceUtil.getViewByString("invite_text2_id", branchRefSectionView, this))
                    .setText(response.branchInviteLinkUrl);
            // The QR bitmap encodes the invite link and goes into grTopContainer, which the share
            // handler receives.
            final Bitmap bitmap = QRCodeUtil.generateQRCode(response.branchInviteLinkUrl);
            final ImageView imageView = (ImageView) ResourceUtil.getViewByString("dialog_qr_img_view", grTopContainer, this);
            imageView.setImageBitmap(bitmap);
            final TextView referrerCodeValTextview = (TextView) ResourceUtil.getViewByString("dialog_qr_referral_code_value", grTopContainer, this);
            referrerCodeValTextview.setText(response.referrerCodeMsg);
            progressBarContainer.setVisibility(View.VISIBLE);
            inviteInfoSectionView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            shareLinkBtn.setVisibility(View.VISIBLE);
        } else {
            progressBarContainer.setVisibility(View.GONE);
            inviteInfoSectionView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            shareLinkBtn.setVisibility(View.GONE);

            showSignUpEmptyState(emptyLayout, this);
        }

        // The become-VIP prompt appears only for users who are neither VIP nor registered. Both
        // other cases hide it.
        final View becomeVipContainer = ResourceUtil.getViewByString("invite_become_vip_container", viewRoot, this);
        if(response.bIsVip) {
            becomeVipContainer.setVisibility(View.GONE);

        } else if (response.bIsRegistered) {
            becomeVipContainer.setVisibility(View.GONE);

        } else {
            becomeVipContainer.setVisibility(View.VISIBLE);

            final TextView becomeVipDetails = (TextView)ResourceUtil.getViewByString("invite_main_become_vip_details", becomeVipContainer, this);
            // The listener is reassigned on each bind and reads sResponse at tap time, so repeated
            // binds do not stack handlers.
            becomeVipDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipBenefitsDialogUtil.showVipBenefits(sResponse.dialogVipBenefitsStringList, sResponse.dialogVipBenefitsDisclaimer, sResponse.dialogVipBenefitsDesc, activity);
                }
            });
        }

        final String faqLink = response.inviteInfoUrl;
        // Right-side icons are cleared in both branches, so repeated binds on every resume never
        // add a second FAQ icon. The icon is added back only when a non-empty link exists.
        if(faqLink == null || faqLink.isEmpty()) {
            final AppBarLayout appbar = findViewById(R.id.appbar_default);
            ThemeWidgetUtil.clearAppBarRightIcons(appbar, this);
        } else {
            final AppBarLayout appbar = findViewById(R.id.appbar_default);
            ThemeWidgetUtil.clearAppBarRightIcons(appbar, this);
            ThemeWidgetUtil.addAppBarRightFaqIcon(appbar, this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is re-read from the cache at click time, so a later refresh that
                    // changes it is honoured without rebinding.
                    if(sResponse != null) {
                        if(sResponse.inviteInfoUrl != null) {
                            LibUtil.gotoArticleWebsite(sResponse.inviteInfoUrl, activity);
                        }
                    }
                }
            });
        }
    }

    /**
     * Single entry point for rendering. A null response, meaning nothing cached yet, falls back to
     * showEmptyState.
     */
    public final void updateUi(final InviteMainRequest.ResponseInfo response) {
        if(response != null) {
            bindInviteInfo(response);
        } else {
            showEmptyState();
        }
    }

    /**
     * Called from onResume, so every return to this screen refetches.
     */
    public void handleOnResume() {
        fetchInviteData();
    }

    /**
     * Sends the chosen VIP reward to the server. The label shows a placeholder while the request
     * runs, then ends with either the new choice's text or the original text.
     */
    public static void applyVipReward(final VipRewardChoiceData choiceData, final String email,
                                       final TextView vipBonusRewardText, final Activity activity) {
        // The current label is saved first so onError can restore it. For example, "Option A"
        // becomes "---", then returns to "Option A" if the request fails.
        final String dispTextOriginal = vipBonusRewardText.getText().toString();
        vipBonusRewardText.setText("---");

        VipRewardRequest.IRequestResponse response = new VipRewardRequest.IRequestResponse() {
            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onStartService() {
                // The blocking loader dialog is shown when the request starts and hidden in
                // onFinally, whatever the outcome.
                LoaderDialogUtil.showLoader(activity);
            }

            @Override
            public void onSuccess(VipRewardRequest.ResponseInfo response) {
                vipBonusRewardText.setText(choiceData.dispText);
                final String paypalEmail = response.paypalEmail;
                // The global PayPal email is overwritten only when the server returns one. A
                // non-PayPal choice therefore keeps the previously known address.
                if(paypalEmail != null) {
                    GlobalVar.sPayPalEmail = paypalEmail;
                }

                ToastUtil.showToast(response.successMsg, activity);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                vipBonusRewardText.setText(dispTextOriginal);
                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
            }
        };
        // The email is null for non-PayPal choices, as passed by the picker callback.
        VipRewardRequest.setVipReward(choiceData.entryId, email, activity, response);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime, like every view lookup in this class.
        setContentView(ResourceUtil.getLayoutIdFromString("invite_activity_main", this));

        final View viewRoot = findViewById(android.R.id.content);
        ThemeWidgetUtil.initStatusBarColor(this);
        // The field is set for the bind methods. The lookups below in onCreate use the local copy.
        this.viewRoot = viewRoot;

        final String appbarTitle = LocStringUtil.getLocString(R.string.appbar_invite, this);
        initAppBar(appbarTitle, this);

        // Every field read by showEmptyState and bindInviteInfo must be assigned here, before
        // onResume calls fetchInviteData.
        progressBarContainer = ResourceUtil.getViewByString("invite_main_progress_container", viewRoot, this);
        inviteInfoSectionView = ResourceUtil.getViewByString("invite_info", viewRoot, this);
        emptyLayout = (ConstraintLayout) ResourceUtil.getViewByString("emptylayout_id", viewRoot, this);
        memberStatusContainer = (RelativeLayout) ResourceUtil.getViewByString("invite_main_member_status_container", viewRoot, this);
        earningsTitleView = (TextView) ResourceUtil.getViewByString("invite_main_inviter_rewards_title", viewRoot, this);
        inviteeTitleView = (TextView) ResourceUtil.getViewByString("invite_main_invitee_points_title", viewRoot, this);
        progressDescContainer = (RelativeLayout) ResourceUtil.getViewByString("invite_main_progress_desc_container", viewRoot, this);

        grTopContainer = (RelativeLayout) ResourceUtil.getViewByString("gr_top_container_layout", viewRoot, this);
        // INVISIBLE rather than GONE keeps the container laid out. Its inner layout is made
        // visible so the content is in place when the share helper uses it.
        grTopContainer.setVisibility(View.INVISIBLE);
        final View grContainerLayout = ResourceUtil.getViewByString("gr_container_layout", grTopContainer, this);
        grContainerLayout.setVisibility(View.VISIBLE);

        final Activity activity = this;

        {
            // Tapping the earnings area opens the stats screen, the same as the stats row below.
            final View earningsViewContainer = ResourceUtil.getViewByString("invite_earnings_container_id", viewRoot, this);
            earningsViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInviteStats((AppCompatActivity) activity);
                }
            });
        }

        // The referral code row uses the shared row template: icon, label, and a value text
        // (text2) that stays blank until bindInviteInfo writes the code.
        final View httpContainer = ResourceUtil.getViewByString("invite_main_referrer_code_container", viewRoot, this);
        ((ImageView)ResourceUtil.getViewByString("invite_image_id", httpContainer, this))
                .setImageResource(ResourceUtil.getDrawableIdFromString("icon_invite_referrer_code", this));
        ((TextView)ResourceUtil.getViewByString("invite_text1_id", httpContainer, this))
                .setText(LocStringUtil.getLocString(R.string.invite_referrer_code, this));
        ((TextView)ResourceUtil.getViewByString("invite_text2_id", httpContainer, this))
                .setText("");
        httpContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read from the view at tap time, so it copies whatever the last bind
                // wrote. Before any bind this is the empty string set above.
                final TextView refCodeTextView = (TextView) ResourceUtil.getViewByString("invite_text2_id", httpContainer, activity);
                final String refCode = refCodeTextView.getText().toString();
                ClipBoardUtil.copyToClipboard(refCode, (AppCompatActivity)activity);

                ToastUtil.showToast(LocStringUtil.getLocString(R.string.general_copy_confirmation, (AppCompatActivity)activity),
                        (AppCompatActivity)activity);
            }
        });
        httpRefSectionView = httpContainer;

        final View branchContainer = ResourceUtil.getViewByString("invite_main_referrer_link_container", viewRoot, this);
        ((ImageView)ResourceUtil.getViewByString("invite_image_id", branchContainer, this))
                .setImageResource(ResourceUtil.getDrawableIdFromString("icon_invite_referrer_link", this));
        ((TextView)ResourceUtil.getViewByString("invite_text1_id", branchContainer, this))
                .setText(LocStringUtil.getLocString(R.string.invite_referrer_link, this));
        ((TextView)ResourceUtil.getViewByString("invite_text2_id", branchContainer, this))
                .setText("");
        // The referral link row works like the code row, but copies the invite link that
        // bindInviteInfo wrote into its text2.
        branchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView refLinkTextView = (TextView) ResourceUtil.getViewByString("invite_text2_id", branchContainer, activity);
                final String refLink = refLinkTextView.getText().toString();
                ClipBoardUtil.copyToClipboard(refLink, (AppCompatActivity)activity);

                ToastUtil.showToast(LocStringUtil.getLocString(R.string.general_copy_confirmation, (AppCompatActivity)activity),
                        (AppCompatActivity)activity);
            }
        });
        branchRefSectionView = branchContainer;

        final View qrContainer = ResourceUtil.getViewByString("invite_main_qr_code_container", viewRoot, this);
        ((ImageView)ResourceUtil.getViewByString("invite_image_id", qrContainer, this))
                .setImageResource(ResourceUtil.getDrawableIdFromString("icon_invite_qr_code", this));
        ((TextView)ResourceUtil.getViewByString("invite_text1_id", qrContainer, this))
                .setText(LocStringUtil.getLocString(R.string.invite_qr_code, this));
        ((TextView)ResourceUtil.getViewByString("invite_text2_id", qrContainer, this))
                .setText("");
        // With a cached response the QR dialog is built from the cached link and code. Without
        // one, the tap starts a fetch instead.
        qrContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sResponse != null) {
                    final Bitmap qrBitmap = QRCodeUtil.generateQRCode(sResponse.branchInviteLinkUrl);
                    InviteQrDialogUtil.showQrDialog(qrBitmap, sResponse.referrerCodeMsg, null, (AppCompatActivity) activity);

                } else {
                    reload(InviteMainActivity.this);
                }
            }
        });

        final View inviteStatsContainer = ResourceUtil.getViewByString("invite_main_invite_stats_container", viewRoot, this);
        ((ImageView)ResourceUtil.getViewByString("invite_image_id", inviteStatsContainer, this))
                .setImageResource(ResourceUtil.getDrawableIdFromString("icon_invite_stats", this));
        ((TextView)ResourceUtil.getViewByString("invite_text1_id", inviteStatsContainer, this))
                .setText(LocStringUtil.getLocString(R.string.invite_invite_stats, this));
        ((TextView)ResourceUtil.getViewByString("invite_text2_id", inviteStatsContainer, this))
                .setText("");
        inviteStatsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteStats((AppCompatActivity) activity);
            }
        });

        // Kept as a field because both showEmptyState and bindInviteInfo toggle it. Like the QR
        // row, it reloads when nothing is cached.
        shareLinkBtn = ResourceUtil.getViewByString("share_link_btn", viewRoot, this);
        shareLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sResponse != null) {
                    InviteUtil.handleClickShare(sResponse.emailShareInviteSubject,
                            sResponse.emailShareInviteBody,
                            grTopContainer,
                            (AppCompatActivity) activity);
                } else {
                    reload(InviteMainActivity.this);
                }
            }
        });

        // The sign-up button inside the empty layout starts sign-up with the same outcome routing
        // used from the stats screen.
        final Button signUpButton = (Button)ResourceUtil.getViewByString("generic_empty_button", emptyLayout, this);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                SignUpActivity.IResponse response = new SignUpActivity.IResponse() {
                    @Override
                    public void navigateToHome() {
                        LibUtil.handleSignUpReset();
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, (AppCompatActivity) activity);
                    }

                    @Override
                    public void onGoBack() {
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, (AppCompatActivity) activity);
                    }

                    @Override
                    public void onSignInCompleted() {
                        LibUtil.handleSignInReset();
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.NEW, (AppCompatActivity) activity);
                    }
                };
                SignUpActivity.startActivityReorder((AppCompatActivity) activity, response);
            }
        });
        final Button signUpButton2 = (Button)ResourceUtil.getViewByString("generic_empty_button", emptyLayout, this);
        signUpButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                SignUpActivity.IResponse response = new SignUpActivity.IResponse() {
                    @Override
                    public void navigateToHome() {
                        LibUtil.handleSignUpReset();
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, (AppCompatActivity) activity);
                    }

                    @Override
                    public void onGoBack() {
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, (AppCompatActivity) activity);
                    }

                    @Override
                    public void onSignInCompleted() {
                        LibUtil.handleSignInReset();
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.NEW, (AppCompatActivity) activity);
                    }
                };
                SignUpActivity.startActivityReorder((AppCompatActivity) activity, response);
            }
        });

        {
            // Pulling to refresh reruns the same fetch path as onResume.
            swipeRefresh = (SwipeRefreshLayout) ResourceUtil.getViewByString("swipe_refresh_invite", viewRoot, this);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload(InviteMainActivity.this);
                }
            });
        }
    }

    /**
     * The app bar's back action finishes this activity. The anonymous callback captures the
     * activity parameter for that.
     */
    private static void initAppBar(String appBarTitle, AppCompatActivity context) {
        AppBarLayout appbar = context.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.initAppBarDefault(appbar, appBarTitle, new ThemeWidgetUtil.IAppBarResponse() {
            public void onAppBarResponse() {
                context.finish();
            }
        }, context);
    }

    /**
     * Static entry point for the fetch. It first re-renders from the cache, then requests fresh
     * data.
     */
    public static void reload(InviteMainActivity instance) {
        instance.fetchInviteData();
    }

    /**
     * Fills the shared empty-state layout with the sign-up prompt. It works on any container that
     * has these named children, which is why it is static and takes the container.
     */
    public static void showSignUpEmptyState(View viewContainer, Context context) {
        {
            final TextView emptyStateTitle = (TextView)ResourceUtil.getViewByString("generic_empty_title", viewContainer, context);
            final String msg = LocStringUtil.getLocString(R.string.general_sign_up_required, context);
            emptyStateTitle.setText(msg);
        }
        {
            final TextView emptyStateMsg = (TextView)ResourceUtil.getViewByString("generic_empty_msg", viewContainer, context);
            final String msg = LocStringUtil.getLocString(R.string.invite_anon_msg, context);
            emptyStateMsg.setText(msg);
        }
        {
            final int drawable = ResourceUtil.getDrawableIdFromString("empty_sign_up_required", context);
            final ImageView imageView = (ImageView)ResourceUtil.getViewByString("generic_empty_img", viewContainer, context);
            imageView.setImageResource(drawable);
        }
        {
            // The raw animation is loaded by name, made visible, started, and set to repeat
            // indefinitely.
            final int rawId = ResourceUtil.getRawIdFromString("animation_sign_up_required", context);
            final LottieAnimationView animationView = (LottieAnimationView)ResourceUtil.getViewByString("generic_empty_animation", viewContainer, context);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(rawId);
            animationView.playAnimation();
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        }
        {
            Button signUpButton = (Button)ResourceUtil.getViewByString("generic_empty_button", viewContainer, context);
            signUpButton.setVisibility(View.VISIBLE);
            // The button text is a localized format string with "+50" as its argument.
            final String msg = LocStringUtil.getLocStringArgs(R.string.button_sign_up_pts, context, "+50");
            signUpButton.setText(msg);
        }
        {
            // These suggestion views are null-checked because the given container may not include
            // them; when present they are hidden.
            View suggestOffersTitle = (TextView)ResourceUtil.getViewByString("empty_page_suggest_offer_text", viewContainer, context);
            if(suggestOffersTitle != null) {
                suggestOffersTitle.setVisibility(View.GONE);
            }
            View suggestOffersRecyclerView = ResourceUtil.getViewByString("recycler_view_id_empty_suggest_offers", viewContainer, context);
            if(suggestOffersRecyclerView != null) {
                suggestOffersRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the response in the static cache and returns the same object so callers can chain it.
     */
    public static InviteMainRequest.ResponseInfo cacheResponse(InviteMainRequest.ResponseInfo response) {
        sResponse = response;
        return response;
    }

    /**
     * This and the other static helpers below only forward to instance fields or methods, so other
     * code can reach them through a given instance.
     */
    public static RelativeLayout getGrTopContainer(InviteMainActivity instance) {
        return instance.grTopContainer;
    }

    /**
     * Same behaviour as applyVipReward, including the placeholder text and the restore on error.
     */
    public static void applyVipRewardFrom(VipRewardChoiceData choiceData, String email,
                                          TextView vipBonusRewardText, Activity activity) {
        applyVipReward(choiceData, email, vipBonusRewardText, activity);
    }

    public static InviteMainRequest.ResponseInfo getCachedResponse() {
        return sResponse;
    }

    public static SwipeRefreshLayout getSwipeRefresh(InviteMainActivity instance) {
        return instance.swipeRefresh;
    }

    public static void updateUiFrom(InviteMainActivity instance, InviteMainRequest.ResponseInfo response) {
        instance.updateUi(response);
    }

    public static void openInviteStatsFrom(InviteMainActivity instance, Activity activity) {
        instance.openInviteStats(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each resume refetches through handleOnResume after the framework resume, so the views from
     * onCreate already exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

}
