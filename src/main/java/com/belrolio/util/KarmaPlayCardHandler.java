/*
 * Binds a card view for one karma play entry (title, goal, expiration, icon, scratcher quantity,
 * status tag and call-to-action colors) and wires its tap and menu listeners. A card tap first
 * reads the stored play list. If an in-progress play is installed on the device, the tap always
 * ends at that play's app, either directly or after a warning dialog. Otherwise the card's own
 * install status and state choose what happens: a dialog that starts a begin request, a toast, a
 * collect flow that waits for an interstitial, or a dialog that sends the user to the Play Store.
 * Each network request gets a response object built by a create method here; it shows a loader on
 * start, hides it in onFinally, shows error dialogs and reports results to the
 * IResponsePlayhandler passed to the constructor.
 */
package com.belrolio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.belrolio.R;
import com.belrolio.core.ConfigScratcher;
import com.belrolio.core.LibDefines;
import com.belrolio.http_request.KarmaPlayArchiveRequest;
import com.belrolio.http_request.KarmaPlayBeginRequest;
import com.belrolio.http_request.KarmaPlayCheckinRequest;
import com.belrolio.localcache.DbBonusPage;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.ImageItem;
import com.belrolio.model.KarmaPlayData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.sdk.SDKUtil;
import com.belrolio.utils_dialog.AlertDialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.KarmaPlayDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

import java.util.ArrayList;

/**
 * Instances carry the activity and callback that the listeners and request responses need; the
 * static binding methods need only a view and a context, so they can be used without an instance.
 */
public class KarmaPlayCardHandler  {
    /**
     * Set to the same object as activity in the constructor; read through getContext by the
     * response callbacks for toasts, tracking and error dialogs.
     */
    public Context context;
    public Activity activity;
    /**
     * Every response callback dereferences this without a null check, so it must be non-null by
     * the time any request completes.
     */
    public IResponsePlayhandler responseHandler;

    /**
     * onRewardSuccess follows a successful checkin, onBeginPlay a successful begin request,
     * onDelete a successful archive, onProceed the Play Store redirect, and onFail only a checkin
     * error; begin and archive errors show a dialog without calling back.
     */
    public interface IResponsePlayhandler {
        void onRewardSuccess(KarmaPlayCheckinRequest.ResponseInfo info);
        void onBeginPlay(KarmaPlayData playData);
        void onDelete(KarmaPlayData playData);
        void onProceed();
        void onFail();

    }

    /**
     * The activity is stored twice: as the context for toasts and dialogs, and as the host for
     * loaders and the interstitial.
     */
    public KarmaPlayCardHandler(IResponsePlayhandler responsePlayhandler, Activity activity) {
    this.context = activity;
    this.activity = activity;
    this.responseHandler = responsePlayhandler;
    }


    /**
     * Returns the first INPROGRESS entry in list order, or null for an empty list or when none
     * match; a null list throws. Example: states [READY_TO_BEGIN, INPROGRESS, INPROGRESS] return
     * the entry at index 1, and the later one is ignored.
     */
    public static KarmaPlayData findInProgressPlay(ArrayList<KarmaPlayData> karmaPlayDataList) {

        KarmaPlayData inProgressPlay = null;
        for( int i = 0; i < karmaPlayDataList.size(); ++i) {
            KarmaPlayData karmaPlayData = karmaPlayDataList.get(i);
            if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.INPROGRESS) {
                inProgressPlay = karmaPlayData;
                break;
            }
        }
        return inProgressPlay;
    }

    /**
     * Sets the text and colors of the tag view play_item_tag_text_id. For an installed app the
     * state picks the text and color set. A state outside the five handled ones changes nothing,
     * so a reused view keeps its earlier look. For an app that is not installed, ctaStrAlt and the
     * inactive colors are used whatever the state.
     */
    public static void bindCtaState(View view, KarmaPlayData karmaPlayData, Context context) {

        TextView tagTextView = (TextView) ResourceUtil.getViewByString("play_item_tag_text_id", view, context);
        // The tag's own background drawable is recolored in place by applyCtaColors rather than
        // replaced.
        Drawable background = tagTextView.getBackground();

        if( karmaPlayData.getIsOnDevice()) {
            if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.READY_TO_BEGIN) {

                tagTextView.setText(karmaPlayData.ctaStr1);
                tagTextView.setTextColor(ResourceUtil.getColor2("card_cta_active_filled_text", context));

                int bgColorId = ResourceUtil.getColorIdFromString("card_cta_bg_active_filled", context);
                int strokeColorId = ResourceUtil.getColorIdFromString("card_cta_bg_active_filled_stroke", context);
                applyCtaColors(bgColorId, strokeColorId, background, context);
            } else if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.NOT_READY) {
                // ctaStr1 is passed as the pattern that formats numMillisLeft, so in this state it
                // serves as a format string rather than plain text.
                tagTextView.setText(TimeUtil.determinieDurationStr(karmaPlayData.numMillisLeft, karmaPlayData.ctaStr1));
                tagTextView.setTextColor(ResourceUtil.getColor2("karma_play_cta_inactive_text", context));

                int bgColorId = ResourceUtil.getColorIdFromString("karma_play_cta_inactive_bg", context);
                int strokeColorId = ResourceUtil.getColorIdFromString("karma_play_cta_inactive_stroke", context);
                applyCtaColors(bgColorId, strokeColorId, background, context);
            } else if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.DUP_PACKAGE_NOT_AVAILABLE) {
                tagTextView.setText(karmaPlayData.ctaStr1);
                tagTextView.setTextColor(ResourceUtil.getColor2("karma_play_cta_inactive_text", context));

                int bgColorId = ResourceUtil.getColorIdFromString("karma_play_cta_inactive_bg", context);
                int strokeColorId = ResourceUtil.getColorIdFromString("karma_play_cta_inactive_stroke", context);
                applyCtaColors(bgColorId, strokeColorId, background, context);
            } else if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.READY_TO_COLLECT) {
                tagTextView.setText(karmaPlayData.ctaStr1);
                tagTextView.setTextColor(ResourceUtil.getColor2("karma_play_cta_claim_text", context));

                int bgColorId = ResourceUtil.getColorIdFromString("karma_play_cta_claim_bg", context);
                int strokeColorId = ResourceUtil.getColorIdFromString("karma_play_cta_claim_stroke", context);
                applyCtaColors(bgColorId, strokeColorId, background, context);
            } else if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.INPROGRESS) {
                tagTextView.setText(karmaPlayData.ctaStr1);
                tagTextView.setTextColor(ResourceUtil.getColor2("karma_play_cta_continue_text", context));

                int bgColorId = ResourceUtil.getColorIdFromString("karma_play_cta_continue_bg", context);
                int strokeColorId = ResourceUtil.getColorIdFromString("karma_play_cta_continue_stroke", context);
                applyCtaColors(bgColorId, strokeColorId, background, context);

            }

        } else {
            // Not installed: the alternate text applies whether the play is ready, in progress or
            // anything else.
            tagTextView.setText(karmaPlayData.ctaStrAlt);

            tagTextView.setTextColor(ResourceUtil.getColor2("karma_play_cta_inactive_text", context));

            int bgColorId = ResourceUtil.getColorIdFromString("karma_play_cta_inactive_bg", context);
            int strokeColorId = ResourceUtil.getColorIdFromString("karma_play_cta_inactive_stroke", context);
            applyCtaColors(bgColorId, strokeColorId, background, context);

        }


    }

    /**
     * Resolves both color resource ids to colors, fills the drawable with the background color,
     * then draws its stroke with the stroke color at the width of R.dimen.stroke1. Both ids must
     * be valid resource ids.
     */
    public static void applyCtaColors(int bgColorId, int strokeColorId, Drawable drawable, Context context) {

        int color = ResourceUtil.getColor1(bgColorId, context);
        int strokeColor = ResourceUtil.getColor1(strokeColorId, context);
        DrawableUtil.setDrawableColor(color, drawable);
        // The stroke width is read from the resource on every call, so it follows the current
        // configuration.
        int strokeWidth1 = ResourceUtil.getDimenFromId(R.dimen.stroke1, context);
        DrawableUtil.setDrawableStrokeColor(strokeWidth1, strokeColor, drawable);


    }

    /**
     * Binds the item's data first, then sets up the CTA animation and listeners. Only the card
     * flagged as first plays the Lottie animation; other cards hide it and cancel it, so a reused
     * view does not keep animating. The animation view may be absent, but the menu button must
     * exist or this throws.
     */
    public void initKarmaPlayContainer(View view, final KarmaPlayData karmaPlayData, final Context context, boolean isFirstItem) {

        bindItemView(view, karmaPlayData, context);

        final LottieAnimationView ctaAnimationView = (LottieAnimationView) ResourceUtil.getViewByString("karma_play_cta_animation", view, context);
        if( ctaAnimationView != null) {
            if( isFirstItem) {
                ctaAnimationView.setVisibility(View.VISIBLE);
                ctaAnimationView.playAnimation();
            } else {
                ctaAnimationView.setVisibility(View.GONE);
                ctaAnimationView.cancelAnimation();
            }
        }


        // New listeners are built on every bind, so each one captures the play currently shown by
        // this view.
        view.setOnClickListener(createClickListener( karmaPlayData, context));
        ImageButton menuBtn = (ImageButton) ResourceUtil.getViewByString("karma_play_item_menu", view, context);
        menuBtn.setClickable(true);
        menuBtn.setOnClickListener(createMenuListener( karmaPlayData, context));
    }

    /**
     * Static entry point that forwards to the given handler, so callers without an instance
     * reference can still start a collect.
     */
    public static void collectKarmaPlay(KarmaPlayCardHandler karmaPlayCardHandler, KarmaPlayData karmaPlayData, Context context){
       karmaPlayCardHandler.collectWithInterstitial(karmaPlayData,context);
    }

    /**
     * Collecting waits for the ad flow: the checkin request starts only in onComplete, whatever
     * CompleteType is reported, and onDisplay does nothing. The interstitial is shown on the
     * stored activity, not on the context argument.
     */
    public final void collectWithInterstitial(final KarmaPlayData karmaPlayData, final Context context) {

        SDKUtil.IResponseInterstitial response = new SDKUtil.IResponseInterstitial() {
            @Override
            public void onComplete(SDKUtil.CompleteType completeType) {
                KarmaPlayCheckinRequest request = new KarmaPlayCheckinRequest();
                request.beginKarmaCheckin(karmaPlayData, context, getCheckinResponse(KarmaPlayCardHandler.this));
            }

            @Override
            public void onDisplay() {

            }
        };

        // If the interstitial never calls onComplete, no checkin is sent and nothing is collected.
        InterstitialUtil.tryShowNonIncent(LibDefines.PlacementType.KARMA_PLAY_COLLECT, response, activity);
    }

    /**
     * The click handler reads the play list from DbBonusPage at tap time rather than trusting the
     * bound item, so the in-progress check reflects what is currently stored.
     */
    public final View.OnClickListener createClickListener(final KarmaPlayData karmaPlayData, final Context context){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                ArrayList<KarmaPlayData> karmaPlayDataList = DbBonusPage.getKarmaPlayDataList();
                final KarmaPlayData inProgressPlay = KarmaPlayCardHandler.findInProgressPlay(karmaPlayDataList);

                // An installed in-progress play takes priority over the tapped card. An
                // in-progress play that is not installed does not block, and the tapped card's own
                // state decides.
                if( inProgressPlay != null && inProgressPlay.getIsOnDevice()) {

                    // This compares references, so only the same object instance counts as the
                    // tapped card; an equal copy from another load takes the warning branch.
                    if( karmaPlayData == inProgressPlay) {
                        LibUtil.gotoApplication(karmaPlayData.pkgName, context);
                    } else {
                        //show warning
                        KarmaPlayDialogUtil.showKarmaPlayDialog(inProgressPlay, context, new KarmaPlayDialogUtil.IKarmaPlayResponse() {
                            @Override
                            public void onProceed(AlertDialog alertDialog) {
                                alertDialog.dismiss();
                                // After the warning, the app opened is the in-progress play's app,
                                // not the tapped card's.
                                LibUtil.gotoApplication(inProgressPlay.pkgName, context);
                            }
                        });
                    }
                } else {
                    // No installed play is in progress, so the tapped card's install status and
                    // state decide the action.
                    if( karmaPlayData.getIsOnDevice()) {
                        // Begin needs user confirmation; the request runs only after the dialog's
                        // proceed, and createBeginResponse then launches the app.
                        if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.READY_TO_BEGIN) {
                            KarmaPlayDialogUtil.showKarmaPlayDialog(karmaPlayData, context, new KarmaPlayDialogUtil.IKarmaPlayResponse() {
                                @Override
                                public void onProceed(AlertDialog alertDialog) {
                                    alertDialog.dismiss();
                                    KarmaPlayBeginRequest request = new KarmaPlayBeginRequest();
                                    request.beginPlay(karmaPlayData, context, getBeginResponse(KarmaPlayCardHandler.this, karmaPlayData));
                                }
                            });
                        } else if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.NOT_READY) {
                            // The remaining time is formatted with a fixed three-field zero-padded
                            // pattern, unlike the card tag, which uses ctaStr1 as the pattern.
                            String displayTime = TimeUtil.determinieDurationStr(karmaPlayData.numMillisLeft, "%02d:%02d:%02d");
                            ToastUtil.showToastTimer(LocStringUtil.getLocString(R.string.rewards_available_in, context) + ": " + displayTime, context);
                        } else if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.DUP_PACKAGE_NOT_AVAILABLE) {
                            ToastUtil.showToast(karmaPlayData.popupNotAvailableMsg, context);
                        } else if( karmaPlayData.mState == KarmaPlayData.KarmaPlayState.READY_TO_COLLECT) {

                            // Other states, INPROGRESS among them, fall through with no action
                            // when reached here.
                            collectKarmaPlay(KarmaPlayCardHandler.this, karmaPlayData, context);
                        }

                    } else {

                        // Not installed: after confirmation the user goes to the Play Store, the
                        // add is tracked and the callback's onProceed runs, in that order.
                        KarmaPlayDialogUtil.showKarmaPlayDialog(karmaPlayData, context, new KarmaPlayDialogUtil.IKarmaPlayResponse() {
                            @Override
                            public void onProceed(AlertDialog alertDialog) {
                                alertDialog.dismiss();
                                LibUtil.directToPlayStore(karmaPlayData.pkgName, context);
                                UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(context);
                                MixpanelUtil.trackAddedAppPlay(userInfo, karmaPlayData, context);
                                getResponseHandler(KarmaPlayCardHandler.this).onProceed();
                            }
                        });
                    }
                }
            }
        };
    }


    /**
     * Fills one card from a play without needing an instance. Goal and expiration views are hidden
     * when their strings are null. The icon comes from the package manager for an installed app,
     * from iconUrl with a greyscale filter otherwise, or img_default when there is no URL. Then it
     * sets the active tag, the scratcher row and the CTA.
     */
    public static void bindItemView(View view, KarmaPlayData karmaPlayData, Context context){

        view.setClickable(true);

        PackageManager packageManager = context.getPackageManager();

        //INIT TEXT DATA HERE
        TextView title = (TextView) ResourceUtil.getViewByString("karma_play_item_title", view, context);
        // The package manager is passed in so the title can come from the installed app.
        title.setText(karmaPlayData.getTitle(packageManager));

        //goal
        TextView goalView = (TextView) ResourceUtil.getViewByString("karma_play_item_goal", view, context);
        if( karmaPlayData.goalTitle != null ) {
            goalView.setVisibility(View.VISIBLE);
            goalView.setText(karmaPlayData.goalTitle);
        } else {
            goalView.setVisibility(View.GONE);
        }

        //expiration
        TextView expirationView = (TextView) ResourceUtil.getViewByString("karma_play_item_expiration", view, context);
        if( karmaPlayData.expirationStr != null ) {
            expirationView.setVisibility(View.VISIBLE);
            expirationView.setText(karmaPlayData.expirationStr);
        } else {
            expirationView.setVisibility(View.GONE);
        }

        ImageView iconView = (ImageView) ResourceUtil.getViewByString("karma_play_item_img", view, context);
        if( karmaPlayData.getIsOnDevice()) {
           iconView.setImageDrawable(karmaPlayData.getIconDrawable(packageManager));
        } else {
            if( karmaPlayData.iconUrl != null) {

                String iconUrl = karmaPlayData.iconUrl;

                // 0 is passed as the fallback resource id.
                int defaultResId = 0;

                ImageUtil.displayImage2(iconUrl, iconView, defaultResId, context, new ImageUtil.IResponse() {
                    @Override
                    public void onLoadDone(String uri, View imageView) {

                        // apps not on the device are shown greyed out
                        if (uri != null) {
                            // The loaded drawable is greyscaled in place and set back on the view;
                            // this runs only when the load reports a non-null uri.
                            ImageView imgView = (ImageView) imageView;
                            Drawable drawable = imgView.getDrawable();
                            DrawableUtil.setGreyScale(drawable);
                            imgView.setImageDrawable(drawable);
                        }
                    }
                });
            } else{
                // No URL at all: a bundled default image replaces any icon left from an earlier
                // bind.
                int defaultIconResId = ResourceUtil.getDrawableIdFromString("img_default", context);
                iconView.setImageResource(defaultIconResId);
            }
        }

        // The "available" tag shows only for installed apps in READY_TO_BEGIN or NOT_READY; every
        // other case hides it.
        TextView playActiveTag = (TextView) ResourceUtil.getViewByString("karma_play_active_id", view, context);

        KarmaPlayData.KarmaPlayState playState = karmaPlayData.mState;

        if( karmaPlayData.getIsOnDevice()) {
            if( playState == KarmaPlayData.KarmaPlayState.READY_TO_BEGIN || playState == KarmaPlayData.KarmaPlayState.NOT_READY) {
                playActiveTag.setText(karmaPlayData.availableStr);
                playActiveTag.setVisibility(View.VISIBLE);
            } else {
                playActiveTag.setVisibility(View.GONE);
            }
        } else {
            playActiveTag.setVisibility(View.GONE);
        }

        //scratcher qty and icon
        ConfigScratcher.ScratcherVisualInfo info = ConfigScratcher.getScratcherInfo(karmaPlayData.scratcherLevelTypeEnum);
        ImageView scratcherIconView = (ImageView) ResourceUtil.getViewByString("offer_item_scratcher_icon", view, context);
        TextView qtyTxt = (TextView) ResourceUtil.getViewByString("karma_play_scratcher_qty", view, context);

        TextView playRemainingsView = (TextView) ResourceUtil.getViewByString("karma_play_item_desc", view, context);
        // Installed and in progress: a timer icon and status text in the incomplete color replace
        // the scratcher quantity, and the plays-remaining line is hidden.
        if( karmaPlayData.getIsOnDevice() && karmaPlayData.mState == KarmaPlayData.KarmaPlayState.INPROGRESS){
            int timerIconResId = ResourceUtil.getDrawableIdFromString("icon_timer", context);
            Drawable icon = ContextCompat.getDrawable(context, timerIconResId);
            int scratcherIconColor = ResourceUtil.getColor2("karma_play_state_incomplete", context);
            // getDrawable can return null; tinting is skipped then, and setImageDrawable(null)
            // clears the icon.
            if (icon != null) {
                DrawableCompat.setTint(icon, scratcherIconColor);
                DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
            }
            scratcherIconView.setImageDrawable(icon);

            qtyTxt.setTextColor(scratcherIconColor);
            qtyTxt.setText(karmaPlayData.tagStatusStr);
            playRemainingsView.setVisibility(View.GONE);
        }else if( karmaPlayData.getIsOnDevice() && karmaPlayData.mState == KarmaPlayData.KarmaPlayState.READY_TO_COLLECT) {
            int checkIconResId = ResourceUtil.getDrawableIdFromString("icon_check", context);
            Drawable icon = ContextCompat.getDrawable(context, checkIconResId);
            int scratcherIconColor = ResourceUtil.getColor2("karma_play_state_completed", context);
            if (icon != null) {
                DrawableCompat.setTint(icon, scratcherIconColor);
                DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
            }
            scratcherIconView.setImageDrawable(icon);

            qtyTxt.setTextColor(scratcherIconColor);
            qtyTxt.setText(karmaPlayData.tagStatusStr);
            playRemainingsView.setVisibility(View.GONE);
        } else{

            scratcherIconView.setImageResource(info.iconId);

            int iconColor = ResourceUtil.getColor2("content_neutral_dark", context);
            qtyTxt.setTextColor(iconColor);

            qtyTxt.setText(karmaPlayData.scratcherQtyStr);

            playRemainingsView.setVisibility(View.VISIBLE);
            playRemainingsView.setText(karmaPlayData.playsRemainingMsg);
        }

        // The CTA is bound last, after the other views are set.
        KarmaPlayCardHandler.bindCtaState(view, karmaPlayData, context);

    }

    /**
     * The overflow menu offers one entry, delete. Choosing it shows a confirmation, and only after
     * proceed is an archive request sent; its response removes the card through onDelete.
     */
    public final View.OnClickListener createMenuListener(final KarmaPlayData karmaPlayData, final Context context){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The array is captured by the dialog listener, which uses the tapped index to
                // read the chosen entry's type.
                ImageItem[] items = new ImageItem[1];
                int deleteIconResId = ResourceUtil.getDrawableIdFromString("icon_remove_offer", context);
                items[0] = new ImageItem("karmaplay_type", LocStringUtil.getLocString(R.string.play_delete, context), deleteIconResId);

                ListAdapter adapter = buildImageListAdapter(items, context);
                AlertDialog.Builder dialogBuilder = AlertDialogUtil.createAlertDialogBuilder(context);

                dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // With one item, which is always 0, so the type check selects the delete
                        // entry.
                        if(items[which].entryType.equals("karmaplay_type")){
                            KarmaPlayDialogUtil.showAreYouSureMessageDeleteKarmaPlay(new KarmaPlayDialogUtil.IKarmaPlayResponse() {
                                @Override
                                public void onProceed(AlertDialog alertDialog) {
                                    alertDialog.dismiss();
                                    KarmaPlayArchiveRequest archiveRequest = new KarmaPlayArchiveRequest();
                                    archiveRequest.startArchive(karmaPlayData, context, getArchiveResponse(KarmaPlayCardHandler.this, karmaPlayData));
                                }
                            }, context);

                        }
                    }
                });

                // The dialog is created and shown before cancel-on-outside is set up.
                AlertDialog dialog = dialogBuilder.create();
                AlertDialogUtil.showAlertDialog(dialog);
                LibUtil.initCancelOnOutside(dialog);

            }
        };
    }


    /**
     * Returns an ArrayAdapter over items that puts each row's text in item_content. getView lets
     * the superclass inflate or reuse the row first, then sets the delete icon and items[0].text
     * on row 0 only.
     */
    public static ListAdapter buildImageListAdapter(ImageItem[] items, final Context context) {

        int layoutId = ResourceUtil.getLayoutIdFromString("item_image_list", context);
        int viewId = ResourceUtil.getViewIdFromString("item_content", context);
        return new ArrayAdapter<ImageItem>(context, layoutId, viewId, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                ImageView imageView = (ImageView) ResourceUtil.getViewByString("item_icon", view, context);
                TextView textView = (TextView) ResourceUtil.getViewByString("item_content", view, context);

                // Only position 0 is filled in here; the menu built in this file passes a single
                // item.
                if (position == 0) {
                    int deleteIconResId = ResourceUtil.getDrawableIdFromString("icon_remove_offer", context);
                    imageView.setImageResource(deleteIconResId);
                    textView.setText(items[0].text);
                }
                return view;
            }
        };
    }



    /**
     * Builds a checkin response. The loader is shown on the stored activity when the request
     * starts and hidden in onFinally. Success passes the server's response to onRewardSuccess.
     * Error calls onFail before showing the error dialog, so the callback runs even if the dialog
     * cannot show.
     */
    public final KarmaPlayCheckinRequest.IRequestResponse createCheckinResponse(){
        // The activity is copied into a final local so the anonymous class can use it for the
        // loader.
        final Activity act = this.activity;

        return  new KarmaPlayCheckinRequest.IRequestResponse() {
            @Override
            public void onSuccess(KarmaPlayCheckinRequest.ResponseInfo responseInfo) {
                 getResponseHandler(KarmaPlayCardHandler.this).onRewardSuccess(responseInfo);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                getResponseHandler(KarmaPlayCardHandler.this).onFail();
                ErrorDialogUtil.showErrorDialog2(errorObject, getContext(KarmaPlayCardHandler.this));
            }
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(act);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }
        };
    }

    /**
     * Builds an archive response for one play. Success tracks the deletion, shows a confirmation
     * toast, then calls onDelete with the locally held play object, not data from the response.
     * Error shows only a dialog.
     */
    public final KarmaPlayArchiveRequest.IRequestResponse createArchiveResponse(final KarmaPlayData karmaPlayData){
        final Activity act = this.activity;

        return  new KarmaPlayArchiveRequest.IRequestResponse() {
                        @Override
                        public void onSuccess(KarmaPlayArchiveRequest.ResponseInfo responseInfo) {

                            Context context = getContext(KarmaPlayCardHandler.this);

                            UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(context);
                            MixpanelUtil.trackPlayDeleted(userInfo, karmaPlayData, context);

                            String msg = LocStringUtil.getLocString(R.string.play_removed_confirmation, context);
                            ToastUtil.showToast(msg, context);
                            getResponseHandler(KarmaPlayCardHandler.this).onDelete(karmaPlayData);
                        }

                        @Override
                        public void onError(ErrorParseUtil.ErrorObject error) {
                            ErrorDialogUtil.showErrorDialog2(error, getContext(KarmaPlayCardHandler.this));
                        }

                        @Override
                        public void onStartService() {
                            LoaderDialogUtil.showLoader(act);
                        }

                        @Override
                        public void onFinally() {
                            LoaderDialogUtil.hideLoader();
                        }
                    };
    }
    /**
     * Builds a begin response. On success the server's updated play goes to onBeginPlay, the click
     * is tracked with the local play, and the loader is hidden before the app launches instead of
     * waiting for onFinally, which hides it again.
     */
    public final KarmaPlayBeginRequest.IRequestResponse createBeginResponse(final KarmaPlayData karmaPlayData){
        final Activity act = this.activity;

        return  new KarmaPlayBeginRequest.IRequestResponse() {
                        @Override
                        public void onSuccess(KarmaPlayBeginRequest.ResponseInfo responseInfo) {
                            Context context = getContext(KarmaPlayCardHandler.this);

                            getResponseHandler(KarmaPlayCardHandler.this).onBeginPlay(responseInfo.karmaPlayData);

                            // The package name comes from the local play, not from responseInfo.
                            String pkgName = karmaPlayData.pkgName;

                            //do mixpanel here
                            UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(context);
                            MixpanelUtil.trackPlayClick(userInfo, karmaPlayData, context);

                            LoaderDialogUtil.hideLoader();
                            LibUtil.gotoApplication(pkgName, context);
                        }

                        @Override
                        public void onError(ErrorParseUtil.ErrorObject error) {
                            ErrorDialogUtil.showErrorDialog2(error, getContext(KarmaPlayCardHandler.this));
                        }

                        @Override
                        public void onStartService() {
                            LoaderDialogUtil.showLoader(act);
                        }

                        @Override
                        public void onFinally() {
                            LoaderDialogUtil.hideLoader();
                        }
                    };
    }

    //Accessors
    public static KarmaPlayArchiveRequest.IRequestResponse getArchiveResponse(KarmaPlayCardHandler karmaPlayCardHandler, KarmaPlayData karmaPlayData){
        // A new response object is built on every call, so each request gets its own callbacks
        // bound to this play.
        return karmaPlayCardHandler.createArchiveResponse(karmaPlayData);
    }


    public static KarmaPlayCheckinRequest.IRequestResponse getCheckinResponse(KarmaPlayCardHandler karmaPlayCardHandler){
        // Static access point to createCheckinResponse, used from the interstitial callback.
        return karmaPlayCardHandler.createCheckinResponse();
    }

    public static KarmaPlayBeginRequest.IRequestResponse getBeginResponse(KarmaPlayCardHandler karmaPlayCardHandler, KarmaPlayData karmaPlayData){
        // Static access point to createBeginResponse, used from the begin dialog's proceed.
        return karmaPlayCardHandler.createBeginResponse(karmaPlayData);
    }

    public static Context getContext(KarmaPlayCardHandler karmaPlayCardHandler){
        // Returns the constructor's activity viewed as a Context.
        return karmaPlayCardHandler.context;
    }

    public static IResponsePlayhandler getResponseHandler(KarmaPlayCardHandler karmaPlayCardHandler){
        // Returns the callback as stored; callers use it without a null check.
        return karmaPlayCardHandler.responseHandler;
    }

}
