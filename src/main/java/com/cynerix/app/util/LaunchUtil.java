/*
 * Builds the launch screen and its dialogs: a four-page slider whose page dots follow the pager,
 * an account question that either goes on anonymously or opens sign-in, a data-collection consent
 * dialog, and error alerts for failed requests and a missing network. Each dialog is created from
 * a builder, made non-cancelable and shown at once, so it ends only through one of its buttons.
 * The listener classes at the end of the class handle those buttons: they dismiss the dialog and
 * report the choice through the caller's callback interface. preCheckConditions runs the network
 * and Play services checks and, on failure, shows a dialog that ends the activity. Both error
 * alerts append the same detail block from buildErrorDetails.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.ui.activity.BootSignInActivity;
import com.cynerix.app.ui.adapter.LauncherFragmentAdapter;
import com.cynerix.app.widget.CustomViewPager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

public class LaunchUtil {

    private LaunchUtil() {} // No instances


    /**
     * Callback for the consent dialog: true after Accept, false after Decline, and the dialog is
     * already dismissed when it fires.
     */
    public interface IResponseGDPR {

        void onProceedGDPR(boolean isAccepted);

    }


    /**
     * Returns a new list on each call holding the same drawable four times, one per slide. Its
     * size also sets the number of page dots, which matches the four slide texts only while both
     * lists have four entries.
     */
    private static ArrayList<Integer> getBackgroundImageIds() {

        ArrayList<Integer> resourceIds = new ArrayList<>();

        resourceIds.add(R.drawable.launch_bg);
        resourceIds.add(R.drawable.launch_bg);
        resourceIds.add(R.drawable.launch_bg);
        resourceIds.add(R.drawable.launch_bg);

        return resourceIds;
    }

    /**
     * Resolves each text resource to a string and returns the index of the longest by character
     * count. The strict comparison keeps the first of equal lengths: lengths 40, 55, 55, 30 give
     * index 1. An empty list, or texts that are all empty, leave the result at -1.
     */
    private static int findLongestTextIndex(ArrayList<Integer> textResourceIds, Activity activity) {

        int longest = 0, longestIndex = -1;

        for (int i = 0; i < textResourceIds.size(); i++) {

            String text = activity.getResources().getText(textResourceIds.get(i)).toString();

            if (text.length() > longest) {

                longest = text.length();
                longestIndex = i;
            }
        }

        return longestIndex;
    }

    /**
     * Wires the launch slider: creates the dot row, fixes the pager height from a dimension
     * resource, hands drawables, texts and the longest-text index to the adapter, then links page
     * changes to the dots. It looks up the dot container and pager by id, so the activity's
     * content view must already hold them.
     */
    public static void initViewPager(Activity activity) {

        LinearLayout dotsContainer = SliderUtil.initDotsContainer(R.id.dots_container, getBackgroundImageIds().size(), activity);

        // getDimension returns pixels as a float; the cast drops the fraction.
        final int viewPagerHeight = (int) activity.getResources().getDimension(R.dimen.launch_img_height);

        CustomViewPager viewPager = (CustomViewPager) activity.findViewById(R.id.launcher_pager);
        viewPager.setDefaultHeight(viewPagerHeight);

        ArrayList<Integer> textResourceIds = new ArrayList<>();
        textResourceIds.add(R.string.launch_slide1_text);
        textResourceIds.add(R.string.launch_slide2_text);
        textResourceIds.add(R.string.launch_slide3_text);
        textResourceIds.add(R.string.launch_slide4_text);

        ArrayList<Integer> drawableResourceIds = getBackgroundImageIds();

        // The adapter receives -1 here if no text is longer than zero characters.
        int longestTextIndex = findLongestTextIndex(textResourceIds, activity);

        viewPager.setAdapter(
            new LauncherFragmentAdapter(activity.getFragmentManager(), drawableResourceIds, textResourceIds, longestTextIndex)
        );

        viewPager.addOnPageChangeListener(SliderUtil.initPageChangeListener(dotsContainer));

        // The page change listener only reacts to later page changes, so the first dot is marked
        // by hand to match page 0 at start.
        SliderUtil.selectPageDot(0, dotsContainer);
    }


    public interface IProceedResponse {

        void onProceedAnonymous();
    }


    /**
     * Asks whether the user has an account. Back and outside taps can't close the dialog, so it
     * ends only through its two buttons: No dismisses it and calls onProceedAnonymous, while Yes
     * starts the sign-in activity with the sign-in callback.
     */
    public static void showDialogDoYouHaveAccount(final Activity activity,
                                                  final IProceedResponse proceedResponse,
                                                  final BootSignInActivity.IBootSigninResponse signinResponse) {

        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated with a null parent because the view is handed to the dialog with setView below,
        // not attached to a layout.
        View dialogView = inflater.inflate(R.layout.dialog_have_account, null);

        Button noButton = (Button) dialogView.findViewById(R.id.have_account_no_btn);
        TextView yesButton = (TextView) dialogView.findViewById(R.id.have_account_yes_btn);

        AlertDialog.Builder builderAlert = new AlertDialog.Builder(activity);

        // create() builds the dialog without showing it, so the view and listeners can be attached
        // first; the No listener needs this instance to dismiss it.
        final AlertDialog dialogBoot = builderAlert.create();

        dialogBoot.setCancelable(false);

        noButton.setOnClickListener(new AnonymousProceedClickListener(proceedResponse, dialogBoot));

        yesButton.setOnClickListener(new SignInClickListener(activity, signinResponse));

        dialogBoot.setView(dialogView);

        dialogBoot.show();
    }

    /**
     * Shows the consent dialog. Title, message and the two link pairs come from stored strings. A
     * missing title or message falls back to built-in text, and each link is hidden unless both
     * its stored message and its URL exist. Accept and Decline each dismiss the dialog and report
     * true or false to gdprResponse.
     */
    public static void showGDPRDataCollectionAlert(final IResponseGDPR gdprResponse, final Activity activity) {

        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_gdpr, null);

        AlertDialog.Builder builderAlert = new AlertDialog.Builder(activity);

        final AlertDialog dialogGdpr = builderAlert.create();

        dialogGdpr.setCancelable(false);

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.gdpr_txt_title);

        String title = SharedPrefString.getString(SharedPrefString.StringKey.GDPR_ALERT_TITLE, activity);

        title = title == null? "Before you continue" : title;
        txtTitle.setText(title);

        TextView txtMsg = (TextView) dialogView.findViewById(R.id.gdpr_txt_msg);

        String message = SharedPrefString.getString(SharedPrefString.StringKey.GDPR_ALERT_MSG, activity);

        // A stored message is shown as plain text, while the fallback goes through Html.fromHtml
        // so its <br> and <b> tags render as line breaks and bold.
        CharSequence messageText = message == null?
            Html.fromHtml("ExampleApp collects the following:<br>" +
                "<br>" +
                "<b>[Device IDs]</b> Your device's Google Advertising ID is needed to track rewards. Additionally, we collect (if available) ESN, IMEI, IMSI, carrier, and device names for fraud detection.<br>" +
                "<br>" +
                "<b>[IP Addresses]</b> We use this to serve offers that are targeted to your city/country." +
                "<br>" +
                "<br>" +
                "At any time, you can request to delete your data by contacting support@exampleapp.example (subject: Delete Account)."):
            message;

        txtMsg.setText(messageText);


        String terms_msg = SharedPrefString.getString(SharedPrefString.StringKey.GDPR_ALERT_LINK_MSG_TERMS, activity);
        String terms_url = SharedPrefString.getString(SharedPrefString.StringKey.GDPR_ALERT_LINK_URL_TERMS, activity);

        // The stored message only decides visibility: the label shown is the local help_terms
        // string, and the stored URL is what a tap opens.
        if (terms_msg == null || terms_url == null) {

            (dialogView.findViewById(R.id.gdpr_detail_link_terms)).setVisibility(View.GONE);

        } else {

            TextView txtTerms = (TextView) dialogView.findViewById(R.id.gdpr_detail_link_terms);

            txtTerms.setText(activity.getString(R.string.help_terms));

            txtTerms.setOnClickListener(new TermsLinkClickListener(terms_url, activity));
        }


        String privacy_msg = SharedPrefString.getString(SharedPrefString.StringKey.GDPR_ALERT_LINK_MSG_PRIVACY, activity);
        String privacy_url = SharedPrefString.getString(SharedPrefString.StringKey.GDPR_ALERT_LINK_URL_PRIVACY, activity);

        // Same rule as the terms link: both stored values must be present, and the label comes
        // from help_privacy.
        if (privacy_msg == null || privacy_url == null) {

            (dialogView.findViewById(R.id.gdpr_detail_link_privacy)).setVisibility(View.GONE);

        } else {

            TextView txtPrivacy = (TextView) dialogView.findViewById(R.id.gdpr_detail_link_privacy);

            txtPrivacy.setText(activity.getString(R.string.help_privacy));

            txtPrivacy.setOnClickListener(new PrivacyLinkClickListener(privacy_url, activity));
        }


        Button btnAccept = (Button) dialogView.findViewById(R.id.gdpr_accept_btn);
        btnAccept.setText(activity.getString(R.string.button_accept));
        btnAccept.setOnClickListener(new GdprAcceptClickListener(gdprResponse, dialogGdpr));

        TextView btnDecline = (TextView) dialogView.findViewById(R.id.gdpr_decline_btn);
        btnDecline.setText(activity.getString(R.string.button_decline));
        btnDecline.setOnClickListener(new GdprDeclineClickListener(gdprResponse, dialogGdpr));

        dialogGdpr.setView(dialogView);

        dialogGdpr.show();
    }

    /**
     * Reads the profile username for the error details; any exception while walking the chain, a
     * null link included, leaves the placeholder "--".
     */
    private static String getUsername(Activity activity) {

        String username = "--";

        try {

            username = MyUtil.getUserInfoAll(activity).getUserInfo().getProfile().getUsername();

        } catch (Exception e) {}

        return username;
    }

    /**
     * Shows a non-cancelable error alert whose single OK button runs onClickListener. errorObject
     * must not be null, because its fields are read directly. A null errorMsg is replaced with the
     * general connection error text before the details are appended.
     */
    public static void showGenericErrorMessage(int clientCode,
                                               ServiceUtil.ErrorObject errorObject,
                                               DialogInterface.OnClickListener onClickListener,
                                               Activity activity) {

        int respCode = errorObject.respCode;
        String errorMsg = errorObject.errorMsg;

        errorMsg = errorMsg == null ? LocStringUtil.getErrorGeneralConnection(activity) : errorMsg;
        errorMsg += buildErrorDetails(activity, clientCode, respCode, errorObject);

        AlertDialog.Builder builderAlert = new AlertDialog.Builder(activity);
        AlertDialog dialogAlert = builderAlert.create();
        dialogAlert.setCancelable(false);
        dialogAlert.setTitle(activity.getString(R.string.ERROR_something_went_wrong));
        dialogAlert.setMessage(errorMsg);
        dialogAlert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.button_ok), onClickListener);
        dialogAlert.show();
    }

    /**
     * Shows the no-internet alert whose only button, Try again, runs onClickListener, so the
     * caller decides what retrying does. The details are built with a null error object, so no
     * technical message line is added.
     */
    public static void showNoInternetMessage(int clientCode,
                                             int respCode,
                                             DialogInterface.OnClickListener onClickListener,
                                             Activity activity) {

        final String ERROR_MSG = activity.getString(R.string.alert_no_internet_msg) +
            buildErrorDetails(activity, clientCode, respCode, null);

        AlertDialog.Builder builderAlert = new AlertDialog.Builder(activity);
        AlertDialog dialogAlert = builderAlert.create();
        dialogAlert.setCancelable(false);
        dialogAlert.setTitle(activity.getString(R.string.alert_no_internet_title));
        dialogAlert.setMessage(ERROR_MSG);
        dialogAlert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.button_try_again), onClickListener);
        dialogAlert.show();
    }

    /**
     * Builds the trailing block for error alerts. Example: clientCode 3 and respCode 500, with the
     * username lookup failing, give a blank line, then "User: --", "Code: 3: 500" and "Version: "
     * plus the client version, each on its own line. The technical message line is added only when
     * errorObject and its techErrorMsg are both non-null.
     */
    private static String buildErrorDetails(Activity activity,
                                            int clientCode,
                                            int respCode,
                                            ServiceUtil.ErrorObject errorObject) {

        String errorDetails = "";
        // Together with the newline that starts the next line, this leaves a blank line between
        // the main message and the details.
        errorDetails += "\n";
        errorDetails += "\nUser: " + getUsername(activity);
        errorDetails += "\nCode: " + Integer.toString(clientCode) + ": " + Integer.toString(respCode);
        errorDetails += "\nVersion: " + MyUtil.getClientVersion(activity);

        if (errorObject != null && errorObject.techErrorMsg != null) {
            errorDetails += "\n" + errorObject.techErrorMsg;
        }

        return errorDetails;
    }


    /**
     * Returns true only when the network is available and Play services report SUCCESS. Otherwise
     * it shows a non-cancelable dialog and returns false, and the activity is finished once that
     * dialog closes.
     */
    public static boolean preCheckConditions(Activity activity) {

        if (!MyUtil.isNetworkAvailable(activity)) {

            AlertDialog dialogAlert = new AlertDialog.Builder(activity).create();
            dialogAlert.setTitle(activity.getString(R.string.alert_no_internet_title));
            dialogAlert.setMessage(activity.getString(R.string.alert_no_internet_msg));
            // OK both dismisses the alert and finishes the activity; this alert offers no retry.
            dialogAlert.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.button_ok), new CloseActivityClickListener(activity));

            dialogAlert.setCancelable(false);
            dialogAlert.show();

            return false;

        } else {

            GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();

            int status = googleApi.isGooglePlayServicesAvailable(activity);

            if (status != ConnectionResult.SUCCESS) {

                // The library builds a dialog that matches the status code; -1 is passed as the
                // request code.
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, status, -1);

                // However the library dialog gets dismissed, this listener finishes the activity.
                dialog.setOnDismissListener(new FinishOnDismissListener(activity));

                dialog.setCancelable(false);

                dialog.show();

                return false;
            }
        }

        return true;
    }

    /** "No": the dialog closes and the anonymous start goes on. */
    private static class AnonymousProceedClickListener implements View.OnClickListener {
        private final IProceedResponse proceedResponse;
        private final AlertDialog dialog;

        AnonymousProceedClickListener(IProceedResponse proceedResponse, AlertDialog dialog) {
            this.proceedResponse = proceedResponse;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Dismissing before the callback keeps the dialog from staying on screen while the
            // callback runs.
            dialog.dismiss();
            proceedResponse.onProceedAnonymous();
        }
    }

    /** "Yes": the boot sign-in screen opens; the dialog stays behind it. */
    private static class SignInClickListener implements View.OnClickListener {
        private final Activity activity;
        private final BootSignInActivity.IBootSigninResponse signinResponse;

        SignInClickListener(Activity activity, BootSignInActivity.IBootSigninResponse signinResponse) {
            this.activity = activity;
            this.signinResponse = signinResponse;
        }

        @Override
        public void onClick(View v) {
            BootSignInActivity.startActivitySignin(activity, signinResponse);
        }
    }

    /** Opens the link the server gave for the terms or the privacy policy. */
    private static class LinkClickListener implements View.OnClickListener {
        private final String url;
        private final Activity activity;

        LinkClickListener(String url, Activity activity) {
            this.url = url;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The URL is the stored value that was checked for null before this listener was
            // attached.
            MyUtil.gotoBrowserLink(url, activity);
        }
    }

    /**
     * Adds nothing to LinkClickListener; the terms and privacy links differ only in the URL passed
     * in.
     */
    private static class TermsLinkClickListener extends LinkClickListener {
        TermsLinkClickListener(String url, Activity activity) {
            super(url, activity);
        }
    }

    private static class PrivacyLinkClickListener extends LinkClickListener {
        PrivacyLinkClickListener(String url, Activity activity) {
            super(url, activity);
        }
    }

    private static class GdprAcceptClickListener implements View.OnClickListener {
        private final IResponseGDPR gdprResponse;
        private final AlertDialog dialog;

        GdprAcceptClickListener(IResponseGDPR gdprResponse, AlertDialog dialog) {
            this.gdprResponse = gdprResponse;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Both consent listeners dismiss before calling back, so the callback always runs with
            // the dialog closed.
            dialog.dismiss();
            gdprResponse.onProceedGDPR(true);
        }
    }

    private static class GdprDeclineClickListener implements View.OnClickListener {
        private final IResponseGDPR gdprResponse;
        private final AlertDialog dialog;

        GdprDeclineClickListener(IResponseGDPR gdprResponse, AlertDialog dialog) {
            this.gdprResponse = gdprResponse;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            gdprResponse.onProceedGDPR(false);
        }
    }

    private static class CloseActivityClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        CloseActivityClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finish();
        }
    }

    private static class FinishOnDismissListener implements DialogInterface.OnDismissListener {
        private final Activity activity;

        FinishOnDismissListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Ends the activity whenever the Play services dialog is dismissed.
            activity.finish();
        }
    }
}
