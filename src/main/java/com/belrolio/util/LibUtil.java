/*
 * Static helpers that screens call for navigation, stored user and timestamp state, and small view
 * changes. The entry points for referrer and status verification read the stored user info and
 * send unregistered users into startSignUpFlow. That flow chains the first sign-up screen, the
 * sign-up screen and a main-activity callback, and it resets shared timestamps when sign-up or
 * sign-in finishes. gotoPrivacySettings tries a fixed sequence of finder methods, each returning a
 * resolvable Intent or null and appending a step tag to one shared StringBuilder, and falls back
 * to general settings. Other methods launch external intents with a web or settings fallback, or
 * record user actions in shared preferences.
 */
package com.belrolio.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.http_request.MiscUpdateRequest;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefInt;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefLong;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.ui.bonus.EnterReferrerFragment;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.ui.other.SignUpActivity;
import com.belrolio.ui.other.SignUpFirstActivity;
import com.belrolio.ui.reward.MyRewardsMainFragment;
import com.belrolio.widget.TimerDelay;

import java.util.ArrayList;
import java.util.Locale;

public class LibUtil {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private LibUtil() {
    }

    /**
     * Returns the Play services versionCode as a decimal string. It returns "unknown" when the
     * package is not installed (NameNotFoundException) or on any other exception.
     */
    public static String getGooglePlayServicesVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo gmsInfo = pm.getPackageInfo("com.google.android.gms", 0);
            return Integer.toString(gmsInfo.versionCode);
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Every callback returns to the main activity through LibResponseUtil.sResponseMainActivity,
     * using the first sign-up activity as the launcher. onGoBack leaves that activity open.
     * navigateToHome resets the HOME and BONUS_PAGE timestamps and uses a DEFAULT launch.
     * onSignInCompleted resets only HOME and uses a NEW launch. Both of those then finish the
     * first sign-up activity.
     */
    public static void startSignUpFlow(final Context context) {

        SignUpFirstActivity.startSignUpFirst(context, new SignUpFirstActivity.IResponse() {
            @Override
            public void onGotoSignUpPage(final SignUpFirstActivity activity) {

                SignUpActivity.startActivityReorder(context, new SignUpActivity.IResponse() {
                    @Override
                    public void onGoBack() {
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, activity);
                    }

                    @Override
                    public void navigateToHome() {
                        handleSignUpReset();
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, activity);
                        // The activity is finished after main is started, so the first sign-up
                        // screen is not left on the back stack under the main screen.
                        activity.finish();
                    }

                    @Override
                    public void onSignInCompleted() {
                        handleSignInReset();
                        LibResponseUtil.sResponseMainActivity.onStartActivity(LibDefines.ActivityLaunchType.NEW, activity);
                        activity.finish();
                    }
                });


            }
        });

    }


    public static void directToPlayStore(String pkg, Context context) {

        try {

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));

        } catch (ActivityNotFoundException anfe) {

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));


        }


    }

    /**
     * Only reads the value cached under CURRENT_GOOGLE_ADVID, which the Activity is used to look
     * up; defaultString comes back when nothing is stored.
     */
    public static final String fetchWithDefaultGoogleAdvId(final String defaultString, final Activity defaultAct) {


        return privateFetchGoogleAdvId(defaultString, defaultAct);


    }

    public static final String privateFetchGoogleAdvId(String defaultString, Context context) {
        return LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID, defaultString, context);
    }

    /**
     * For registered users, the response is stored statically on EnterReferrerFragment before the
     * container starts that fragment, so the fragment can reach it. Unregistered users go to
     * sign-up instead, and responseObj is not stored.
     */
    public static void tryStartReferrer(final Context context, final EnterReferrerFragment.ISuccessResponse responseObj) {

        if (LibSharedPrefJson.getUserInfo(context).isRegistered) {
            EnterReferrerFragment.setArchiveResponse(responseObj);
            ContainerLibActivity.startFrag(ContainerLibActivity.FragType.ENTER_REFERRER, context);
        } else {
            LibUtil.startSignUpFlow(context);

        }


    }

    public static void handlePostRedeemTimeReset() {
        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
        // Zeroes the static card-list fetch time held on MyRewardsMainFragment as well as the HOME
        // timestamp.
        MyRewardsMainFragment.sFetchTS_cardList = 0L;
    }

    /**
     * Resets the same two timestamps as handleTimeReset, while handleSignInReset resets only HOME.
     */
    public static void handleSignUpReset() {
        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);
    }

    public static void handleSignInReset() {
        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
    }

    public static void handleTimeReset() {
        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);

        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);
    }

    /**
     * Clears all image caches at most once per three-day window, measured from the stored
     * IMAGE_CACHE_TIMESTAMP_MS, which reads as 0 when missing. The new time is saved before
     * clearing. If clearCacheAll throws, the clear is therefore not retried until the window
     * passes again.
     */
    public static void checkClearImageCache(Context context) {

        long currentTimeMS = TimeUtil.getCurrentTimeMs();
        long lastTimeMS = LibSharedPrefLong.getLongWithDefault(LibSharedPrefLong.LongKey.IMAGE_CACHE_TIMESTAMP_MS, 0, context);

        // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int before it is
        // widened.
        boolean isOutdated = TimeUtil.timeStampIsOutdated(3 * 24 * 60 * 60 * 1000, lastTimeMS);
        if (isOutdated) {
            LibSharedPrefLong.setLong(LibSharedPrefLong.LongKey.IMAGE_CACHE_TIMESTAMP_MS, currentTimeMS, context);

            ImageUtil.clearCacheAll(context);
        }

    }

    /**
     * Formats as a plain decimal with no grouping, for example 1500 becomes "1500".
     */
    public static String getBalanceString(int amount, Activity activity) {

        return Integer.toString(amount);
    }


    public static void enableButton(View v, View.OnClickListener onClickListener) {
        v.setAlpha(1f);
        v.setOnClickListener(onClickListener);
        v.setClickable(true);
    }

    public static void enableButtonAlpha(View v) {
        v.setAlpha(1f);
    }

    /**
     * Dims to 20% opacity and blocks clicks but keeps the listener attached. enableButton takes
     * the listener again and restores full opacity.
     */
    public static void disableButton(View v) {
        v.setAlpha(0.2f);
        v.setClickable(false);
    }


    /**
     * applyDimension multiplies by the display density, and the cast truncates: 10 dp at density
     * 2.625 gives 26.25, which becomes 26.
     */
    public static int convertDpToPixels(float dpValue, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the same registration gate as tryStartReferrer: registered users open the STATUSVERIFY
     * fragment and others go to sign-up.
     */
    public static void tryStartStatusVerify(Context context) {

        if (LibSharedPrefJson.getUserInfo(context).isRegistered) {

            ContainerLibActivity.startFrag(ContainerLibActivity.FragType.STATUSVERIFY, context);

        } else {
            LibUtil.startSignUpFlow(context);
        }
    }

    public static void startShareMessage(String subject, String message, Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");
        // The system chooser is titled with the offer_menu_share string and lists the apps that
        // accept plain-text ACTION_SEND.
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.offer_menu_share)));
    }


    /**
     * Trims leading and trailing whitespace and writes the result back, so the field shows exactly
     * what is returned: "  abc " becomes "abc".
     */
    public static String reviseInputText(EditText editText) {
        String inputText = editText.getText().toString().trim();
        editText.setText(inputText);
        return inputText;
    }

    /**
     * Acts only when the list from GlobalVar is non-null and non-empty. After a 100 ms delay, it
     * sends that same list reference in a MiscUpdateRequest. Every callback is empty, so the
     * outcome, success or error, is not observed.
     */
    public static void makeMiscUpdate(final Context context) {

        final ArrayList pkgList = GlobalVar.getCheckPkgInProgList();
        if (pkgList != null && pkgList.size() > 0) {


            TimerDelay timerDelay = new TimerDelay();
            long delay = 100;
            timerDelay.tryPostDelay(delay, new TimerDelay.IResponseTimer() {
                @Override
                public void onTimerResponse(int tag) {


                    MiscUpdateRequest request = new MiscUpdateRequest();
                    request.sendMiscUpdate(pkgList, context, new MiscUpdateRequest.IRequestResponse() {
                        @Override
                        public void onStartService() {

                        }

                        @Override
                        public void onSuccess(MiscUpdateRequest.ResponseInfo responseInfo) {

                        }

                        @Override
                        public void onError(ErrorParseUtil.ErrorObject obj) {

                        }

                        @Override
                        public void onFinally() {

                        }
                    });


                }
            });


        }

    }

    /**
     * Opens whatever handler the system picks for the URL. There is no fallback, so
     * ActivityNotFoundException reaches the caller when nothing handles the scheme.
     */
    public static void gotoLinkUrl(String url, Context context) {


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void gotoArticleWebsite(String url, Context context) {

        gotoLinkUrl(url, context);
    }

    public static void gotoDetailSettings(Context context) {
        Intent i = new Intent();
        //noinspection SpellCheckingInspection
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI for this app, so the settings page opens on this app's own
        // details.
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(i);
    }

    public static void gotoAppNotifSettings(Context context) {

        Intent intent = new Intent();

        // The system notification screen reads the target app from EXTRA_APP_PACKAGE rather than
        // from the data URI.
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

        context.startActivity(intent);

    }

    /**
     * The finders are tried from the most specific ads screen to the generic privacy screen. Each
     * appends a tag, for example "gotoPrivacySettings attempts: -> gms_ads_missing ->
     * adservices_settings". The log is written only when the general-settings fallback is used. If
     * starting the chosen intent throws, the error is recorded and the fallback is tried once.
     */
    public static void gotoPrivacySettings(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent fallbackIntent = new Intent(Settings.ACTION_SETTINGS);
        fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent targetIntent = null;
        StringBuilder attemptLog = new StringBuilder("gotoPrivacySettings attempts:");

        // Try each settings intent in turn, fall back to general settings if none resolves
        targetIntent = findGmsAdsSettingsIntent(pm, attemptLog);
        if (targetIntent == null) targetIntent = findAdServicesSettingsIntent(pm, attemptLog);
        if (targetIntent == null) targetIntent = findSystemAdsSettingsIntent(pm, attemptLog);
        if (targetIntent == null) targetIntent = findGmsPrivacySettingsIntent(pm, attemptLog);
        if (targetIntent == null) targetIntent = findSystemPrivacySettingsIntent(pm, attemptLog);

        if (targetIntent == null) {
            attemptLog.append(" -> general_settings");
            targetIntent = fallbackIntent;
        }

        try {
            context.startActivity(targetIntent);

            // Reference comparison holds only when no finder matched.
            if (targetIntent == fallbackIntent) Log.w("LibUtil", attemptLog.toString());

        } catch (Exception e) {
            CrashLogUtil.logAppend("gotoPrivacySettings primary fail", e);
            try {

                // When the intent that failed was already the general-settings intent, it is not
                // retried.
                if (targetIntent != fallbackIntent) {

                    context.startActivity(fallbackIntent);

                    attemptLog.append(" -> fallback_general");
                    Log.w("LibUtil", attemptLog.toString());
                }
            } catch (Exception e2) {
                CrashLogUtil.logAppend("gotoPrivacySettings fallback fail", e2);

            }
        }
    }

    /**
     * Targets an explicit component, so resolveActivity returns null when that activity is absent.
     * NEW_TASK lets the intent start from a non-activity context.
     */
    public static Intent findGmsAdsSettingsIntent(PackageManager pm, StringBuilder logBuilder) {
        // GMS AdsSettingsActivity
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.google.android.gms", "com.google.android.gms.ads.settings.AdsSettingsActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(pm) != null) {
                logBuilder.append(" -> gms_ads_activity");
                return intent;
            }
        } catch (Exception ignore) {
        }

        logBuilder.append(" -> gms_ads_missing");
        return null;
    }

    /**
     * On API levels below 33, this skips straight to the missing tag without building an intent.
     */
    public static Intent findAdServicesSettingsIntent(PackageManager pm, StringBuilder logBuilder) {
        // Android 13+ (API 33): system ad privacy settings screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                Intent intent = new Intent("android.settings.ADSERVICES_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(pm) != null) {
                    logBuilder.append(" -> adservices_settings");
                    return intent;
                }
            } catch (Exception ignore) {
            }
        }

        logBuilder.append(" -> adservices_missing");
        return null;
    }

    /**
     * The keywords are tried in array order, and the first keyword with any matching activity
     * wins; the tag appended is that keyword. A missing settings package throws
     * NameNotFoundException, which is caught and leads to the missing tag.
     */
    public static Intent findSystemAdsSettingsIntent(PackageManager pm, StringBuilder logBuilder) {
        // Search system Settings manifest for any ad-related exported activity
        final String[] keywords = {"adssettingsactivity", "adsprivacy", "adservices", "advertisingid"};
        try {
            PackageInfo pi = getPackageInfoCompat(pm, "com.android.settings", PackageManager.GET_ACTIVITIES);
            if (pi != null && pi.activities != null) {
                for (String keyword : keywords) {
                    Intent intent = findExportedActivityIntent(pm, pi.activities, keyword);
                    if (intent != null) {
                        logBuilder.append(" -> ").append(keyword);
                        return intent;
                    }
                }
            }
        } catch (Exception ignore) {
        }

        logBuilder.append(" -> system_ads_missing");
        return null;
    }

    public static Intent findGmsPrivacySettingsIntent(PackageManager pm, StringBuilder logBuilder) {
        // PRIVACY_SETTINGS action on the GMS package
        try {
            Intent intent = new Intent("com.google.android.gms.settings.PRIVACY_SETTINGS");
            // setPackage limits resolution to handlers inside the Play services package.
            intent.setPackage("com.google.android.gms");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(pm) != null) {
                logBuilder.append(" -> gms_privacy_settings");
                return intent;
            }
        } catch (Exception ignore) {
        }

        logBuilder.append(" -> gms_privacy_missing");
        return null;
    }

    public static Intent findSystemPrivacySettingsIntent(PackageManager pm, StringBuilder logBuilder) {
        // System privacy settings screen; resolveActivity guards against a missing handler
        try {
            Intent intent = new Intent("android.settings.PRIVACY_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(pm) != null) {
                logBuilder.append(" -> system_privacy");
                return intent;
            }
        } catch (Exception ignore) {
        }

        logBuilder.append(" -> system_privacy_missing");
        return null;
    }

    /**
     * Searches an array of ActivityInfo for an exported activity whose class name
     * contains the given keyword (case-insensitive). Returns an Intent or null.
     */
    public static Intent findExportedActivityIntent(PackageManager pm, ActivityInfo[] activities, String keyword) {
        if (activities == null || keyword == null) return null;
        // Both sides are lowercased with Locale.US so that locale-specific case rules cannot break
        // the match. For example, "AdServicesSettingsActivity" contains "adservices". Among
        // activities matching one keyword, manifest order decides.
        String lower = keyword.toLowerCase(Locale.US);
        for (ActivityInfo ai : activities) {
            if (ai == null || ai.name == null) continue;
            if (!ai.exported) continue;                    // only exported activities
            if (ai.permission != null && !ai.permission.isEmpty()) continue; // only non-permission-gated
            if (ai.name.toLowerCase(Locale.US).contains(lower)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName(ai.packageName, ai.name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Even an exported activity is returned only if it actually resolves;
                    // otherwise the scan continues.
                    if (intent.resolveActivity(pm) != null) return intent;
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    /**
     * API 33 and later use the PackageInfoFlags overload, and older versions use the int overload.
     * Both throw NameNotFoundException for an unknown package.
     */
    @SuppressWarnings("deprecation")
    public static PackageInfo getPackageInfoCompat(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
        }
        return pm.getPackageInfo(packageName, flags);
    }

    public static void gotoApplication(String packageName, Context context) {

        PackageManager pm = context.getPackageManager();
        // The launch intent is null when the package is not installed or has no launcher activity;
        // nothing is started then.
        Intent intent = pm.getLaunchIntentForPackage(packageName);

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void initCancelOnOutside(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * The click time and count are saved, and the click is tracked, before any launch, so they are
     * recorded even if both launches fail. A missing count reads as 0, so the first click stores
     * 1. Only ActivityNotFoundException triggers the web fallback, and failures of the web launch
     * are silently dropped.
     */
    public static void handleRateMyAppButtonClick(Context activityContext) {

        LibSharedPrefLong.setLong(LibSharedPrefLong.LongKey.RATE_APP_LAST_CLICKED_TIMESTAMP_MS, TimeUtil.getCurrentTimeMs(), activityContext);
        int count = LibSharedPrefInt.getIntWithDefault(LibSharedPrefInt.IntKey.RATE_APP_CLICK_COUNT, 0, activityContext);
        LibSharedPrefInt.setInt(LibSharedPrefInt.IntKey.RATE_APP_CLICK_COUNT, count + 1, activityContext);

        // The showAllReviews=true parameter is added to both the market and web URLs.
        String marketUrl = "market://details?id=" + activityContext.getPackageName() + "&showAllReviews=true";
        String httpUrl = "https://play.google.com/store/apps/details?id=" + activityContext.getPackageName() + "&showAllReviews=true";

        MixpanelUtil.trackAppReviewClick(LibSharedPrefJson.getUserInfo(activityContext), activityContext);

        try {

            // First, try to open the market:// link directly
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activityContext.startActivity(marketIntent);

        } catch (ActivityNotFoundException e) {
            // If the Play Store is not found, open the web page instead
            try {

                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activityContext.startActivity(webIntent);

            } catch (Exception ex) {
            }
        }


    }

    public static void simulateHomePress(Context context) {
        // Failures to start the home activity are logged and otherwise ignored
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is set so the home activity can be started from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            android.util.Log.e("LibUtil",
                    "EDGE_CASE_FIX_HOME_PRESS: simulateHomePress failed | " +
                            "Exception: " + t.getClass().getSimpleName() + " | " +
                            "Error: " + t.getMessage() + " | " +
                            "Context: " + context.getClass().getSimpleName() + " | " +
                            "Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Returns true only when fetching the advertising ID info and reading both fields all succeed;
     * the values themselves are discarded. Because getAdvertisingIdInfo throws when called on the
     * main thread, a main-thread call returns false.
     */
    public static boolean precheckGoogleIdAccess(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            info.getId();
            info.isLimitAdTrackingEnabled();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
