/*
 * Shows a scratch card for one scratcher that the caller stores in static fields through
 * setScratcherData before the fragment builds its view. onCreateView inflates the layout, hides
 * the host app bar, starts the looping Lottie animations and sets up two ScratchView covers, one
 * for the multiplier and one for the board, each revealing at 0.5f. Every onResume calls
 * reloadPage. It either shows placeholders and fetches the board from the server, or repopulates
 * from the cached response. When both covers are revealed, revealScratcher reports the reveal,
 * shows a points dialog, hands the scratcher to sResponder, clears the static data and finishes
 * the activity, usually after an interstitial.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.core.ConfigScratcher;
import com.belrolio.core.LibDefines;
import com.belrolio.http_request.ScratcherBoardRequest;
import com.belrolio.http_request.ScratcherRevealedRequest;
import com.belrolio.localcache.LibSharedPrefTimeStamp;
import com.belrolio.model.ScratcherData;
import com.belrolio.model.ScratcherPageData;
import com.belrolio.sdk.SDKUtil;
import com.belrolio.util.CrashlyticsLogUtil;
import com.belrolio.util.DrawableUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.InterstitialUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;
import com.belrolio.util.SwipeLoaderUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.ReceivedPointsDialogUtil;
import com.belrolio.widget.ScratchView;

/**
 * Needs a host that is an AppCompatActivity and that contains a view with id appbar_default. The
 * scratcher and its responder live in static fields, so they are shared by every instance of this
 * fragment.
 */
public class ScratchBoardFragment extends Fragment
{
    public static final String TAG = "ScratchBoardFragment";

    /**
     * Used only as a loading indicator for both requests; pull-to-refresh is turned off in
     * onCreateView.
     */
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Last board response loaded by this instance; reloadPage reuses it instead of fetching while
     * lastFetchTimeMs is still fresh. It is an instance field, so a newly created fragment always
     * fetches once on its first resume.
     */
    public ScratcherBoardRequest.ResponseInfo responseInfo;

    /**
     * Static scratcher being shown; onCreateView, reloadPage, prePopulateUI and populateUI all
     * check it for null and finish the activity. It is cleared to null after a reveal dialog is
     * dismissed and after a load error is dismissed.
     */
    public static ScratcherData sScratcherData;

    // notified when the scratcher has been revealed
    public static IResponse sResponder;

    /**
     * Receives the scratcher object before sScratcherData is set to null, so the listener still
     * gets the non-null instance.
     */
    public interface IResponse
    {
        void onScratcherRevealed(ScratcherData revealedScratcher);
    }

    /**
     * Zero means never fetched. setScratcherData resets it when a different scratcher is set, and
     * a successful load stamps it, so reloadPage can tell whether the cached response is still
     * fresh.
     */
    public static long lastFetchTimeMs = 0;

    /**
     * Swipe hint shown over the board cover; the board reveal listener hides it on its first
     * progress callback.
     */
    public View swipeAnim;
    /**
     * Swipe hint over the multiplier cover, hidden by the multiplier listener in the same way.
     */
    public View multiplierSwipeAnim;
    /**
     * Kept from onCreateView so that async callbacks, reloadPage and isAllRevealed can look up
     * views after inflation.
     */
    public View rootView;

    /**
     * Returns true unconditionally, so finishWithInterstitial as written always takes the
     * interstitial branch.
     */
    public static boolean shouldShowInterstitial()
    {
        return true;
    }

    /**
     * Finishing is deferred until the non-incentivised interstitial for the SCRATCHER_REVEALED
     * placement reports completion; onDisplay does nothing.
     */
    public static void finishWithInterstitial(final Activity activity)
    {
        if (shouldShowInterstitial())
        {
            InterstitialUtil.tryShowNonIncent(LibDefines.PlacementType.SCRATCHER_REVEALED, new SDKUtil.IResponseInterstitial()
            {
                @Override
                public void onComplete(SDKUtil.CompleteType completeType)
                {
                    // Finishes for every CompleteType, so the activity closes whether the ad was
                    // shown or not.
                    activity.finish();
                }

                @Override
                public void onDisplay()
                {

                }
            }, activity);
        }
        else
        {
            activity.finish();
        }
    }

    /**
     * Compares by reference, so only a different ScratcherData object resets lastFetchTimeMs.
     * Setting the same instance again keeps the fetch timestamp. Must run before the fragment is
     * created, because onCreateView reads sScratcherData.
     */
    public static void setScratcherData(ScratcherData scratcherData, IResponse responder)
    {
        if (sScratcherData != scratcherData)
        {
            lastFetchTimeMs = 0;
        }

        sScratcherData = scratcherData;
        sResponder = responder;
    }

    public final int getStatusBarHeight(AppCompatActivity activity)
    {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name. getIdentifier returns 0 when
        // it is absent, which leaves the result at 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The loader is shown in onStartService and hidden in onFinally, so both success and error end
     * with the indicator hidden.
     */
    public final ScratcherBoardRequest.IRequestResponse createLoadResponse(final Activity activity)
    {
       return new ScratcherBoardRequest.IRequestResponse()
        {
            @Override
            public void onStartService()
            {
                SwipeLoaderUtil.safeShowLoader(swipeRefresh);
            }

            @Override
            public void onSuccess(ScratcherBoardRequest.ResponseInfo responseInfo)
            {
                // Shadows the outer activity parameter with the currently attached activity for
                // populating; onError below still uses the activity captured when the callback was
                // created.
                AppCompatActivity activity = (AppCompatActivity) getActivity();

                ScratchBoardFragment.this.responseInfo = responseInfo;
                populateUI(ScratchBoardFragment.this.responseInfo, rootView, activity);
                // Stamped after populating, so a resume shortly after a successful load takes the
                // cached branch in reloadPage.
                lastFetchTimeMs = TimeUtil.getCurrentTimeMs();
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject)
            {
                ErrorDialogUtil.IErrorResponse responder = new ErrorDialogUtil.IErrorResponse()
                {
                    @Override
                    public void onClickErrorDismiss()
                    {
                        // On error the responder is still told about the current scratcher before
                        // the static data is cleared and the screen closes; sResponder must be
                        // non-null here.
                        sResponder.onScratcherRevealed(sScratcherData);
                        sScratcherData = null;

                        activity.finish();
                    }
                };

                ErrorDialogUtil.showErrorDisplay(errorObject, responder, activity);
            }

            @Override
            public void onFinally()
            {
                SwipeLoaderUtil.safeHideLoader(swipeRefresh);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires the host to be an AppCompatActivity; the same reference is captured by
        // the close button listener.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        View screenView = inflater.inflate(ResourceUtil.getLayoutIdFromString("scratch_fragment_scratch_card", activity), container, false);

        AppBarLayout appbar = activity.findViewById(R.id.appbar_default);
        // Hides the host activity's app bar, which is looked up in the activity and not in this
        // fragment's view, so the scratch layout has the screen to itself.
        appbar.setVisibility(View.GONE);

        //  Setting the animation files for the animations.

        if (sScratcherData == null)
        {
            // finish() does not return from onCreateView, so the view is still built below; the
            // later null checks skip the scratcher-specific covers and call finish again.
            String logMsg = "EDGE_CASE_FIX_SCRATCHER: sScratcherData null in onCreateView | " +
                    "File: ScratchBoardFragment.java | " +
                    "Method: onCreateView | " +
                    CrashlyticsLogUtil.getUserInfoForLogging(activity) + " | " +
                    "Impact: Showing message and finishing activity to avoid crash | " +
                    "Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT;

            Log.e(TAG, logMsg);
            // Toast failures are swallowed so they can never stop the finish() that follows.
            try
            {
                Toast.makeText(activity, activity.getString(R.string.scratch_unavailable_error_msg), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
            }
            activity.finish();
        }
        else
        {
            ConfigScratcher.ScratcherVisualInfo scratcherVisualInfo = ConfigScratcher.getScratcherInfo(sScratcherData.levelTypeEnum);
            int scratcherAnimRawId = ResourceUtil.getRawIdFromString(scratcherVisualInfo.animRawFilename, activity);
            // A zero id is treated as a missing animation resource, leaving both Lottie views
            // unset.
            if (scratcherAnimRawId != 0)
            {
                LottieAnimationView pulseAnim1 = (LottieAnimationView) ResourceUtil.getViewByString("scratch_card_animation1", screenView, activity);
                if (pulseAnim1 != null)
                {
                    pulseAnim1.setAnimation(scratcherAnimRawId);
                    pulseAnim1.playAnimation();
                    // Repeat count is set right after playback starts, so both pulses loop
                    // indefinitely.
                    pulseAnim1.setRepeatCount(LottieDrawable.INFINITE);
                }

                LottieAnimationView pulseAnim2 = (LottieAnimationView) ResourceUtil.getViewByString("scratch_card_animation2", screenView, activity);
                if (pulseAnim2 != null)
                {
                    pulseAnim2.setAnimation(scratcherAnimRawId);
                    pulseAnim2.playAnimation();
                    pulseAnim2.setRepeatCount(LottieDrawable.INFINITE);
                }
            }
        }

        TextView closeBtn = (TextView) ResourceUtil.getViewByString("scratcher_close_btn", screenView, activity);
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) ResourceUtil.getViewByString("swipe_refresh_scratcher", screenView, activity);
        // Disabled so the user cannot pull to refresh; SwipeLoaderUtil drives its spinner
        // programmatically.
        swipeRefresh.setEnabled(false);
        // Padding is applied in a posted runnable; see applyStatusBarPadding.
        applyStatusBarPadding(swipeRefresh, activity);

        if (sScratcherData != null)
        {
            ConfigScratcher.ScratcherVisualInfo scratcherVisualInfo = ConfigScratcher.getScratcherInfo(sScratcherData.levelTypeEnum);

            ScratchView scratchViewMultiplier = (ScratchView) ResourceUtil.getViewByString("scratch_multiplier_cover", screenView, activity);
            scratchViewMultiplier.setOverlayImageId(scratcherVisualInfo.scratchCoverMultiplierId);
            scratchViewMultiplier.setVisibility(View.VISIBLE);
            // With a 0.5f threshold the cover reveals itself fully once the reported percent
            // reaches 0.5: 0.49 leaves it partly scratched, 0.5 reveals it.
            scratchViewMultiplier.setRevealListener(createMultiplierRevealListener(0.5f));

            ScratchView scratchViewBoard = (ScratchView) ResourceUtil.getViewByString("scratch_board_cover", screenView, activity);
            scratchViewBoard.setOverlayImageId(scratcherVisualInfo.scratchCoverId);
            scratchViewBoard.setVisibility(View.VISIBLE);
            scratchViewBoard.setRevealListener(createBoardRevealListener(0.5f));
        }

        // Must be assigned before onResume, because reloadPage passes rootView to prePopulateUI
        // and populateUI.
        rootView = screenView;


        multiplierSwipeAnim = ResourceUtil.getViewByString("swipe_animation_multiplier", screenView, activity);
        swipeAnim = ResourceUtil.getViewByString("swipe_animation", screenView, activity);
        // Both hints start visible and each is hidden independently by its own cover's listener.
        multiplierSwipeAnim.setVisibility(View.VISIBLE);
        swipeAnim.setVisibility(View.VISIBLE);


        if (sScratcherData != null)
        {
            // Records when this scratcher page was viewed, keyed by scratcherId; revealScratcher
            // deletes this entry after a successful reveal.
            LibSharedPrefTimeStamp.setLongTimeValue2(LibSharedPrefTimeStamp.TimeStampKey.PREFIX_VIEWED_SCRATCHER_PAGE_TS, sScratcherData.scratcherId, TimeUtil.getCurrentTimeMs(), activity);
        }
        else
        {
            activity.finish();
        }

        return screenView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Runs on every resume, including a return from the background, so the freshness check in
        // reloadPage decides whether the network is hit again.
        reloadPage(activity);
    }

    public final void reloadPage(AppCompatActivity activity)
    {
        if (sScratcherData == null)
        {
            String logMsg = "EDGE_CASE_FIX_SCRATCHER: sScratcherData null in reloadPage | " +
                    "File: ScratchBoardFragment.java | " +
                    "Method: reloadPage | " +
                    CrashlyticsLogUtil.getUserInfoForLogging(activity) + " | " +
                    "Impact: Showing message and finishing activity to avoid crash | " +
                    "Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT;

            // Notify developer via a log
            Log.e(TAG, logMsg);

            try
            {
                Toast.makeText(activity, activity.getString(R.string.scratch_unavailable_error_msg), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
            }

            activity.finish();
            return;
        }

        // Fetches when TimeUtil reports lastFetchTimeMs outdated against the 1000 threshold, or
        // when nothing is cached. For example, the first resume of a new instance always fetches
        // because responseInfo is null, while a resume soon after a load of the same scratcher
        // repopulates from the cache.
        if (TimeUtil.timeStampIsOutdated(1000, lastFetchTimeMs) || responseInfo == null)
        {
            // only prepopulate if data is being fetched fresh
            prePopulateUI(rootView, activity);

            ScratcherBoardRequest scratcherBoard = new ScratcherBoardRequest();
            // The activity passed here is the one used by the error dialog and by finish() in
            // createLoadResponse.
            scratcherBoard.startGetScratcher(sScratcherData.scratcherId, activity, createLoadResponse(activity));
        }
        else
        {
            // Safe to call repeatedly: populateUI clears and rebuilds the multiplier row each
            // time.
            populateUI(responseInfo, rootView, activity);
        }
    }

    /**
     * Puts the header into a placeholder state while the board loads. It hides the text, icon and
     * both top containers and tints the header with the faded colour; populateUI makes these views
     * visible again.
     */
    public final void prePopulateUI(View screenView, AppCompatActivity activity)
    {
        if (sScratcherData == null)
        {
            String logMsg = "EDGE_CASE_FIX_SCRATCHER: sScratcherData null in doPrePopulateUI | " +
                    "File: ScratchBoardFragment.java | " +
                    "Method: doPrePopulateUI | " +
                    CrashlyticsLogUtil.getUserInfoForLogging(activity) + " | " +
                    "Impact: Showing message and finishing activity to avoid crash | " +
                    "Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT;

            Log.e(TAG, logMsg);

            try
            {
                Toast.makeText(activity, activity.getString(R.string.scratch_unavailable_error_msg), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
            }

            activity.finish();
            return;
        }

        ConfigScratcher.ScratcherVisualInfo scratcherVisualInfo = ConfigScratcher.getScratcherInfo(sScratcherData.levelTypeEnum);

        TextView mainText = (TextView) ResourceUtil.getViewByString("scratcher_main_text", screenView, activity);
        mainText.setVisibility(View.INVISIBLE);

        RelativeLayout topContainer = (RelativeLayout) ResourceUtil.getViewByString("scratcher_top_container", screenView, activity);
        // The background is set first and then read back so the colour filter applies to the newly
        // set drawable. SRC_IN keeps the drawable's shape and alpha but replaces its colour with
        // the faded colour.
        topContainer.setBackgroundResource(R.drawable.bg_scratch_card_text);
        Drawable roundedDrawable = topContainer.getBackground();
        int fadedColor = activity.getResources().getColor(scratcherVisualInfo.fadedColorId);

        if (roundedDrawable != null)
        {
            roundedDrawable.setColorFilter(fadedColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView mainImg = (ImageView) ResourceUtil.getViewByString("scratcher_main_img", screenView, activity);
        mainImg.setVisibility(View.INVISIBLE);

        // Looks these up in rootView rather than screenView; reloadPage passes rootView as
        // screenView, so both refer to the same tree.
        View multiplierTopContainer = ResourceUtil.getViewByString("scratcher_multiplier_top_container", rootView, activity);
        multiplierTopContainer.setVisibility(View.INVISIBLE);

        View boardTopContainer = ResourceUtil.getViewByString("scratcher_board_top_container", rootView, activity);
        boardTopContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the header text and icon, builds one text cell per multiplier entry, and tints each
     * board position icon as active or inactive.
     */
    public final void populateUI(ScratcherBoardRequest.ResponseInfo responseInfo, View screenView, AppCompatActivity activity)
    {
        if (sScratcherData == null)
        {
            String logMsg = "EDGE_CASE_FIX_SCRATCHER: sScratcherData null in doPopulateUI | " +
                    "File: ScratchBoardFragment.java | " +
                    "Method: doPopulateUI | " +
                    CrashlyticsLogUtil.getUserInfoForLogging(activity) + " | " +
                    "Impact: Showing message and finishing activity to avoid crash | " +
                    "Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT;

            Log.e(TAG, logMsg);

            try
            {
                Toast.makeText(activity, activity.getString(R.string.scratch_unavailable_error_msg), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
            }

            activity.finish();
            return;
        }

        ConfigScratcher.ScratcherVisualInfo scratcherVisualInfo = ConfigScratcher.getScratcherInfo(sScratcherData.levelTypeEnum);

        View multiplierTopContainer = ResourceUtil.getViewByString("scratcher_multiplier_top_container", rootView, activity);
        multiplierTopContainer.setVisibility(View.VISIBLE);

        TextView mainText = (TextView) ResourceUtil.getViewByString("scratcher_main_text", screenView, activity);
        mainText.setVisibility(View.VISIBLE);
        // Shows the server-supplied message describing the maximum scratch points.
        mainText.setText(responseInfo.maxScratchPointsMsg);

        ImageView mainImg = (ImageView) ResourceUtil.getViewByString("scratcher_main_img", screenView, activity);
        mainImg.setVisibility(View.VISIBLE);
        mainImg.setImageResource(scratcherVisualInfo.iconId);

        LinearLayout multiplierTextListContainer = (LinearLayout) ResourceUtil.getViewByString("scratcher_multiplier_container", screenView, activity);
        // Clearing first keeps repeated populates from stacking duplicate cells. Setting weightSum
        // to the entry count, with weight 1 per cell, splits the row equally; three entries give
        // weightSum 3 and a third of the row each.
        multiplierTextListContainer.removeAllViews();
        multiplierTextListContainer.setWeightSum((float) responseInfo.multiplierTextList.size());

        View boardTopContainer = ResourceUtil.getViewByString("scratcher_board_top_container", rootView, activity);
        boardTopContainer.setVisibility(View.VISIBLE);

        for (int i = 0; i < responseInfo.multiplierTextList.size(); i++)
        {
            ScratcherPageData scratcherPageData = responseInfo.multiplierTextList.get(i);

            // Always null after removeAllViews, and replaced in both branches below by a freshly
            // styled TextView.
            TextView textView = (TextView) multiplierTextListContainer.getChildAt(i);

            // Active entries get the active text style plus the level's default colour as
            // background; inactive entries get only the inactive style.
            if (scratcherPageData.bActive)
            {
                int textStyleId = ResourceUtil.getStyleIdFromString("ScratcherMultiplierTextActive", activity);
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, textStyleId);
                textView = new TextView(contextThemeWrapper, null, 0);
                textView.setBackgroundColor(ContextCompat.getColor(activity, scratcherVisualInfo.defaultColorId));
            }
            else
            {
                int textStyleId = ResourceUtil.getStyleIdFromString("ScratcherMultiplierTextInactive", activity);
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, textStyleId);
                textView = new TextView(contextThemeWrapper, null, 0);
            }

            textView.setText(scratcherPageData.txtMsg);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;

            // Only cells after the first get an 8dp left margin; with three entries, cells two and
            // three are spaced and the first sits flush.
            if (i > 0)
            {
                int margin8dp = getResources().getDimensionPixelSize(R.dimen.spacing_8dp);
                params.leftMargin = margin8dp;
            }

            multiplierTextListContainer.addView(textView, params);
        }

        // Positions are 1-based, so the first display entry fills scratcher_position_1. The layout
        // must contain a container for every entry in scratcherDisplayList.
        int position = 0;
        for (ScratcherPageData scratcherPageData : responseInfo.scratcherDisplayList)
        {
            // Each board item takes its icon from its own animal type, not from the scratcher's
            // level type used for the header.
            ConfigScratcher.ScratcherVisualInfo innerScratcherVisualInfo = ConfigScratcher.getScratcherInfo(scratcherPageData.scratcherAnimalTypeEnum);
            position++;

            ConstraintLayout scratcherItemContainer = (ConstraintLayout) ResourceUtil.getViewByString("scratcher_position_" + (position), screenView, activity);
            ImageView imageView = (ImageView) ResourceUtil.getViewByString("scratcher_item_icon", scratcherItemContainer, activity);

            Drawable drawable = ContextCompat.getDrawable(activity, innerScratcherVisualInfo.iconId);

            // Active items are tinted with the scratcher_active colour and inactive ones with
            // scratcher_inactive.
            int colorHex = scratcherPageData.bActive ? ResourceUtil.getColor2("scratcher_active", activity) : ResourceUtil.getColor2("scratcher_inactive", activity);
            DrawableUtil.tintDrawableColor(colorHex, drawable);

            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Posted to the view's queue so it runs after the current layout pass. It replaces the top
     * padding with the status bar height rather than adding to it, and keeps the other three
     * paddings.
     */
    public final void applyStatusBarPadding(final View view, final AppCompatActivity activity)
    {
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                int statusBarHeight = getStatusBarHeight(activity);
                int paddingLeft = view.getPaddingLeft();
                int paddingRight = view.getPaddingRight();
                int paddingBottom = view.getPaddingBottom();

                view.setPadding(paddingLeft, statusBarHeight, paddingRight, paddingBottom);
            }
        });
    }

    /**
     * Hides the board swipe hint on the first progress callback, then fully reveals the cover once
     * the percent reaches the threshold.
     */
    public final ScratchView.IRevealListener createBoardRevealListener(final float thresholdPercent)
    {
        return new ScratchView.IRevealListener()
        {
            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent)
            {
                if (swipeAnim.getVisibility() == View.VISIBLE)
                {
                    swipeAnim.setVisibility(View.GONE);
                }

                if (percent >= thresholdPercent)
                {
                    // After forcing the full reveal, the listener checks both covers, so whichever
                    // cover crosses its threshold second is the one that starts revealScratcher.
                    scratchView.reveal();

                    // Check if both scratch covers have been revealed
                    if (isAllRevealed())
                    {
                        revealScratcher();
                    }
                }
            }
        };
    }

    /**
     * Mirrors the board listener for the multiplier cover, hiding multiplierSwipeAnim instead of
     * swipeAnim.
     */
    public final ScratchView.IRevealListener createMultiplierRevealListener(final float thresholdPercent)
    {
        return new ScratchView.IRevealListener()
        {
            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent)
            {
                if (multiplierSwipeAnim.getVisibility() == View.VISIBLE)
                {
                    multiplierSwipeAnim.setVisibility(View.GONE);
                }

                if (percent >= thresholdPercent)
                {
                    scratchView.reveal();

                    // Check if both scratch covers have been revealed
                    if (isAllRevealed())
                    {
                        revealScratcher();
                    }
                }
            }
        };
    }

    /**
     * Returns true only when both covers are found in rootView and both report revealed. It
     * returns false when the fragment is detached or either cover is missing.
     */
    public final boolean isAllRevealed()
    {
        // Since logic depends on the activity, return if not attached
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            Log.w(TAG, "isAllRevealed() called but Fragment is not attached to Activity. Ignoring check.");
            return false;
        }

        // Get ScratchViews
        ScratchView scratchView1 = (ScratchView) ResourceUtil.getViewByString("scratch_multiplier_cover", rootView, activity);
        ScratchView scratchView2 = (ScratchView) ResourceUtil.getViewByString("scratch_board_cover", rootView, activity);

        // Check if ScratchViews are null
        if (scratchView1 == null || scratchView2 == null)
        {
            Log.w(TAG, "isAllRevealed() - ScratchViews not found. scratchView1: " + (scratchView1 != null) + ", scratchView2: " + (scratchView2 != null));
            return false;
        }

        // All items are revealed
        return scratchView1.isRevealed() && scratchView2.isRevealed();
    }

    /**
     * Sends the reveal for the current scratcherId, with the loader shown and hidden around the
     * request, then picks a dialog by whether points were awarded.
     */
    public final void revealScratcher()
    {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        ScratcherRevealedRequest scratcherRevealedRequest = new ScratcherRevealedRequest();
        scratcherRevealedRequest.startRevealedScratcher(sScratcherData.scratcherId, new ScratcherRevealedRequest.IRequestResponse()
        {
            @Override
            public void onSuccess(ScratcherRevealedRequest.ResponseInfo responseInfo)
            {
                // Delete the SharedPreference timestamp for viewing this ScratcherPage
                LibSharedPrefTimeStamp.deleteEntry2(LibSharedPrefTimeStamp.TimeStampKey.PREFIX_VIEWED_SCRATCHER_PAGE_TS,
                        sScratcherData.scratcherId, activity);

                RewardNoticesUtil.IResponseClick noticeListener;

                if (responseInfo.pointsGreaterThanZero)
                {
                    // Dismissing the notice hands the scratcher to the responder, clears the
                    // static data and finishes, with an interstitial first. The review-us
                    // dismissal notifies and clears but leaves the activity open.
                    noticeListener = new RewardNoticesUtil.IResponseClick()
                    {
                        @Override
                        public void onDismissNotice()
                        {
                            // update UI
                            sResponder.onScratcherRevealed(ScratchBoardFragment.this.sScratcherData);
                            sScratcherData = null;

                            finishWithInterstitial(activity);
                        }

                        @Override
                        public void onDismissNoticeReviewUs()
                        {
                            // update UI
                            sResponder.onScratcherRevealed(ScratchBoardFragment.this.sScratcherData);
                            sScratcherData = null;
                        }
                    };

                    // Shows the server-formatted points string.
                    ReceivedPointsDialogUtil.showNoticePoints(responseInfo.dialogPointsStr, activity, noticeListener);
                }
                else
                {
                    noticeListener = new RewardNoticesUtil.IResponseClick()
                    {
                        @Override
                        public void onDismissNotice()
                        {
                            // update UI
                            sResponder.onScratcherRevealed(ScratchBoardFragment.this.sScratcherData);
                            sScratcherData = null;

                            finishWithInterstitial(activity);
                        }

                        @Override
                        public void onDismissNoticeReviewUs()
                        {
                            // update UI
                            sResponder.onScratcherRevealed(ScratchBoardFragment.this.sScratcherData);
                            sScratcherData = null;
                        }
                    };

                    // The zero-points dialog is chosen by the scratcher's level type, read before
                    // any dismissal clears sScratcherData.
                    ReceivedPointsDialogUtil.showNoticeZeroPts(ScratchBoardFragment.this.sScratcherData.levelTypeEnum, activity, noticeListener);
                }
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject)
            {
                // Only an error dialog is shown: sScratcherData stays set and the activity stays
                // open.
                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
            }

            @Override
            public void onStartService()
            {
                // The same swipeRefresh loader is shared with the board load.
                SwipeLoaderUtil.safeShowLoader(swipeRefresh);
            }

            @Override
            public void onFinally()
            {
                SwipeLoaderUtil.safeHideLoader(swipeRefresh);
            }
        }, activity);
    }
}
