/*
 * Shows a themed FennoRen Fusion survey-card view inside a caller-supplied ViewGroup and reports
 * the outcome through ISdkResponse. The locale comes from the static field that setLocale writes,
 * or from shared preferences when that field is null. Each session id is 16 random characters
 * followed by a base-36 day count. SDK errors become readable text through describeError before
 * they reach the caller, while a successful result reaches the caller as a null message.
 */
package com.belrolio.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import com.belrolio.core.LibResource;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.UserLibInfo;
import com.fennoren.fusionsdkandroid.FusionError;
import com.fennoren.fusionsdkandroid.FusionResult;
import com.fennoren.fusionsdkandroid.FusionSdk;
import com.fennoren.fusionsdkandroid.ui.FusionCardConfiguration;

import java.security.SecureRandom;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Static helpers that show FennoRen Fusion survey cards. The locale and random source are
 * static, so every caller in the process shares them.
 */
public class FennoRenFusionUtil {

    public static final String TAG = FennoRenFusionUtil.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * The same method reports both outcomes: null means success, and a non-null value is the
     * describeError text of a failure.
     */
    public interface ISdkResponse {
        void onComplete(String errorMessage);


    }

    /**
     * The error callback in showSurveyFusionWall goes through this wrapper, and its result is
     * identical to describeError's.
     */
    public static String getErrorMessage(FusionError error) {
        return describeError(error);
    }

    // Locale used to open the survey wall; falls back to the stored preference when not set
    public static String locale;

    // Function to describe FusionError as a string
    public static String describeError(FusionError error) {
        String description;

        // Subtypes are tested in order with instanceof, and the first match builds the text.
        // Example: a ServerError with code 503 and message "busy" gives "Server error, please try
        // again later (503): busy".
        if (error instanceof FusionError.NetworkError) {
            description = "Network error: Check your connection (" + ((FusionError.NetworkError) error).getMessage() + ")";
        } else if (error instanceof FusionError.AuthenticationError) {
            description = "Authentication failed (" + ((FusionError.AuthenticationError) error).getMessage() + ")";
        } else if (error instanceof FusionError.ServerError) {
            FusionError.ServerError e = (FusionError.ServerError) error;

            description = "Server error, please try again later (" + e.getCode() + "): " + e.getMessage();
        } else if (error instanceof FusionError.ClientError) {
            FusionError.ClientError e = (FusionError.ClientError) error;

            // Example: code 400 and message "bad" give "Request error:  (400): bad", with two
            // spaces after the colon because both literals contribute one.
            description = "Request error: " + " (" + e.getCode() + "): " + e.getMessage();
        } else if (error instanceof FusionError.NoSurveysAvailable) {
            description = "No surveys available: " + ((FusionError.NoSurveysAvailable) error).getMessage();
        } else {
            // Only this fallback branch also logs, so unrecognized subtypes appear in logcat while
            // known ones are only returned.
            description = "An unexpected error occurred ( " + error.getMessage() + ")";
            Log.e(FennoRenFusionUtil.getTag(), "Unknown Error: " + error.getMessage());
        }

        return description;
    }


    public static String getClientUserId(UserLibInfo libInfo) {
        // libInfo must be non-null, because the field is read directly.
        return libInfo.clientUserId;
    }

    public static String generateSessionId() {
        String characters = "abcdefghijklmnopqrstuvwxyz0123456789";

        // Draws 16 characters uniformly from the 36-character alphabet using the shared
        // SecureRandom, so each position has 36 equally likely values.
        StringBuilder sessionId = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            int index = random.nextInt(characters.length());

            sessionId.append(characters.charAt(index));
        }

        // The day token is appended last, so ids made on the same UTC day share the same suffix.
        return sessionId.toString() + currentDayToken();
    }

    // Number of days since the epoch, in base 36
    public static String currentDayToken() {
        // Integer division truncates at each step. For example, 3,110,400,000 ms becomes 3,110,400
        // s and then 36 days, which base 36 writes as "10". Days roll over at UTC midnight because
        // the count comes from the epoch and ignores the time zone.
        return Long.toString((System.currentTimeMillis() / 1000) / 86400, 36);
    }

    /**
     * Static initializers run when the class loads, so this is set before generateSessionId can
     * use it even though it is declared below that method.
     */
    public static final SecureRandom random = new SecureRandom();

    public static void setLocale(String locale, Context context) {
        // Both the static field and the preference are written. The field wins in
        // showSurveyFusionWall, and the preference supplies the value once a new process starts
        // with the field null again.
        FennoRenFusionUtil.locale = locale;
        LibSharedPrefString.setString(LibSharedPrefString.StringKey.FENNOREN_FUSION_LOCALE, locale, context);
    }


    /**
     * Does nothing unless the app name is "cynerix". In that case it returns early and the
     * callback is never invoked.
     */
    public static void showSurveyFusionWall(String sessionId, UserLibInfo libInfo, ViewGroup parent, Context context, ISdkResponse callback) {
        String appId = LibResource.getAppName(context);

        if (!appId.equals("cynerix")) {
            return;
        }

        int accentColor = Color.parseColor("#00AEEF");  // Primary blue
        int textColor = 0xFF000000;                     // Black text
        int backgroundColor = 0xFFFFFFFF;               // White background
        int ratingColor = Color.parseColor("#FFC107");  // Amber for active rating stars

        // A new configuration is built on every call, and nothing from it is cached between calls.
        FusionCardConfiguration customConfig = new FusionCardConfiguration.Builder()
                // 1. Core Theme Overrides
                .accentColor(accentColor)
                .textColor(textColor)

                // 2. Star Rating
                .starColor(ratingColor)
                .inactiveStarColor(Color.parseColor("#E0E0E0")) // Faint Grey

                // 3. Individual Card Surface Styling
                .cardBackgroundColor(backgroundColor)
                .cardCornerRadiusDp(12f)
                .cardElevationDp(4f)

                // 4. Payout Card Text Styling
                .cpiAmountFontSizeSp(34f)
                .cpiCurrencyColor(Color.parseColor("#00AEEF")) // Currency symbol color
                .cpiCurrencyFontSizeSp(16f)

                // 5. Length of Interview Display
                .loiFontSizeSp(18f)
                .loiIconVisibility(true)
                .showRatingStars(true)

                // 6. WebView Toolbar Overrides
                .webViewToolbarColor(Color.parseColor("#007AFF"))
                .webViewToolbarTitleColor(0xFFFFFFFF)
                .webViewToolbarTitle("Complete Survey")
                .build();

        // The static field is read once here, so a setLocale call made after this point does not
        // change this request.
        String surveyLocale = locale == null
                ? LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.FENNOREN_FUSION_LOCALE, context)
                : locale;

        String clientUserId = getClientUserId(libInfo);

        // The map is passed empty, so no filter keys are sent with this request.
        HashMap<String, String> filterParams = new HashMap<>();

        String providerToken = "YOUR_FENNOREN_FUSION_TOKEN";

        // Arguments are positional. The two Function1 objects at the end are the error callback
        // and then the result callback, so swapping them would invert how outcomes reach
        // ISdkResponse.
        FusionSdk.INSTANCE.showSurveyCards(context,
                parent,
                customConfig,
                providerToken,
                sessionId,
                surveyLocale,
                filterParams,
                false,
                clientUserId,
                null,
                new Function1<FusionError, Unit>() {
                    // Logs the raw SDK message, then hands the caller the describeError text.
                    // callback must be non-null, because it is called without a check.
                    public Unit onError(FusionError error) {
                        Log.e(FennoRenFusionUtil.getTag(), "Error occurred: " + error.getMessage());
                        String errorMessage = getErrorMessage(error);

                        callback.onComplete(errorMessage);
                        return Unit.INSTANCE;
                    }

                    // Kotlin calls invoke, and this only forwards to onError, which is not part of
                    // the Function1 interface.
                    @Override
                    public Unit invoke(FusionError error) {
                        return onError(error);
                    }
                },
                new Function1<FusionResult, Unit>() {
                    // Success is reported as a null message, and the FusionResult itself is not
                    // passed on.
                    public Unit onResult(FusionResult result) {

                        callback.onComplete(null);
                        return Unit.INSTANCE;
                    }

                    @Override
                    public Unit invoke(FusionResult result) {
                        return onResult(result);
                    }
                });
    }

}
