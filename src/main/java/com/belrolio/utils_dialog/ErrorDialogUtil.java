package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.core.LibResource;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.ToastUtil;

/**
 * Routes a parsed ErrorObject to a toast, a generic error dialog or one of the typed dialogs.
 * Several paths finish the hosting Activity once the user acts.
 */
public class ErrorDialogUtil {

    /**
     * Out-parameter filled by showErrorDialog1. isToast stays false unless the message went to a
     * toast instead of a dialog.
     */
    public static class ResultInfo {

        public boolean isToast = false;
    }

    /**
     * Optional callback for showErrorDisplay. It fires when the generic error dialog is
     * acknowledged.
     */
    public interface IErrorResponse {

        void onClickErrorDismiss();
    }

    /**
     * Displays an error dialog with the provided error object, handling various error types and scenarios.
     *
     * @param errorObject        The ErrorObject containing details about the error.
     * @param responseLite       A functional interface (IDialogResponseLite) for handling user responses to certain dialog types.
     * @param dialogListener     A functional interface (ICustomEventResponse) for custom dialog listener events.
     * @param activity           The context used for displaying dialogs and showing toasts.
     * @param resultInfo         An object to track whether the message was shown as a toast.
     */
    public static void showErrorDialog1(final ErrorParseUtil.ErrorObject errorObject, final

    BootUpDialogUtil.IDialogResponseLite responseLite,
                                        final

                                        DisableOptOutTrackingDialogUtil.ICustomEventResponse dialogListener,
                                        final Context activity, ResultInfo resultInfo) {

        LibResource.getAppDisplayName(activity);

        final String errorMessage = errorObject.errorMsg;
        final int responseCode = errorObject.respCode;

        // Code -1 is checked before the error type, so it always gets the no-internet dialog, even
        // when errorKarmaType is set.
        if (responseCode == -1) {
            BootUpDialogUtil.showGenericErrorNoInternet(activity,  responseLite);

        } else {

            if (errorObject.errorKarmaType == null) {

                // With no type, a 2xx code is treated as a message to toast rather than an error.
                // resultInfo must be non-null on this path only.
                if (isSuccessCode(responseCode)) {
                    resultInfo.isToast = true;
                    ToastUtil.showToast(errorObject.errorMsg, activity);

                } else {
                    BootUpDialogUtil.showGenericError(errorObject, activity, responseLite);

                }

            } else {

                // Types are matched against fixed strings. Any type not listed here falls through
                // to the generic alert at the end.
                if (errorObject.errorKarmaType.equals("error_karma_download_app")) {
                    DownloadAppDialogUtil.showDownloadDialog(errorObject.downloadAppDialogData, activity, new DownloadAppDialogUtil.IDialogResponse() {
                        @Override
                        public void onClickButton(AlertDialog alertDialog) {

                            LibUtil.gotoLinkUrl(errorObject.downloadAppDialogData.linkURL, activity);

                            alertDialog.dismiss();

                            ErrorDialogUtil.dismissActivity(activity);
                        }
                    });

                } else if (errorObject.errorKarmaType.equals("error_karma_forced_update")) {

                    ForceUpdateDialogUtil.showCriticalUpdate(errorObject.forceUpdateDialogData, activity, new ForceUpdateDialogUtil.IDialogResponse() {
                        @Override
                        public void onClickButton(AlertDialog alertDialog) {

                            LibUtil.gotoLinkUrl(errorObject.forceUpdateDialogData.linkURL, activity);

                            alertDialog.dismiss();

                            ErrorDialogUtil.dismissActivity(activity);
                        }
                    });

                } else if (errorObject.errorKarmaType.equals("error_karma_device_id")) {
                    DisableOptOutTrackingDialogUtil.showOptOut(errorObject.disableOptOutDialogData, activity, new DisableOptOutTrackingDialogUtil.ICustomEventResponse() {

                        @Override
                        public void onShowDialog(String tag) {

                            // The tag passed by the dialog is ignored, and the listener always
                            // receives errorObject.errorKarmaType. dialogListener must be non-null
                            // whenever this type arrives.
                            dialogListener.onShowDialog(errorObject.errorKarmaType);
                        }
                    }, new DisableOptOutTrackingDialogUtil.IDialogResponse() {

                        @Override
                        public void onClickButton(AlertDialog alertDialog) {

                            LibUtil.gotoPrivacySettings(activity);

                            alertDialog.dismiss();

                            ErrorDialogUtil.dismissActivity(activity);
                        }

                        // The link only opens the URL. Unlike the main button, it leaves the
                        // dialog up and the Activity running.
                        @Override
                        public void onClickLink(AlertDialog alertDialog) {

                            LibUtil.gotoLinkUrl(errorObject.disableOptOutDialogData.linkURL, activity);

                        }
                    });
                } else {

                    // A null message falls back to the fixed text, so the alert never shows an
                    // empty body.
                    String msg = null;
                    if (errorMessage == null) {
                        msg = "Something went wrong (C1009)";
                    } else {
                        msg = errorMessage;
                    }
                    DialogUtil.showGenericAlertDialog1(null, msg, activity, new DialogUtil.IDialogResponse() {

                        @Override
                        public void onClickRsponse(AlertDialog alertDialog, DialogUtil.ResponseType responseType) {

                            alertDialog.dismiss();

                            ErrorDialogUtil.dismissActivity(activity);
                        }
                    });
                }
            }
        }
    }

    /**
     * Displays a dialog that shows an error message based on the provided error object and response.
     * This method is a shortcut for showing an error dialog with a specific context and no additional response listener.
     *
     * @param errorObject The error object containing the error information to display.
     * @param context     The context (usually an activity or fragment) where the dialog will be shown.
     * @see #showErrorDisplay(ErrorParseUtil.ErrorObject, IErrorResponse, Context) for more details on how the dialog is displayed.
     */
    public static void showErrorDialog2(final ErrorParseUtil.ErrorObject errorObject, final Context context) {
        // Passes no dismiss callback, so acknowledging a generic error only closes it. Code -2
        // still exits the process.
        showErrorDisplay(errorObject, null, context);
    }

    public static void dismissActivity(final Context activity) {

        finishActivity(activity);
    }

    /**
     * The range is inclusive: 200 and 299 count as success, 199 and 300 do not.
     */
    public static boolean isSuccessCode(int responseCode) {
        if (responseCode >= 200 && responseCode <= 299) {
            return true;
        }
        return false;
    }

    /**
     * A context that is not an Activity makes the cast throw. The exception is caught, so the call
     * then has no effect.
     */
    public static void finishActivity(Context context) {
        try {
            ((Activity) context).finish();
        } catch (Exception e) {
        }
    }

    /**
     * Displays the error or success message based on the provided error object.
     * Handles special error types such as forced updates and unexpected errors.
     *
     * @param errorObject   The error object containing error or success message and type information.
     * @param errorResponse Optional callback notified when the generic error dialog is dismissed.
     * @param context       The application context.
     */
    public static void showErrorDisplay(final ErrorParseUtil.ErrorObject errorObject, final IErrorResponse errorResponse, final Context context) {

        final int responseCode = errorObject.respCode;

        String errorKarmaType = errorObject.errorKarmaType;
        // Unlike showErrorDialog1 there is no -1 check here, so -1 goes to the generic error
        // dialog.
        if (errorKarmaType == null) {

            if (isSuccessCode(responseCode)) {
                ToastUtil.showToast(errorObject.errorMsg, context);
                return;
            } else {
                BootUpDialogUtil.showGenericError(errorObject, context, new BootUpDialogUtil.IDialogResponseLite() {
                    @Override
                    public void onClickRsponse() {
                        // Code -2 ends the process when the dialog is acknowledged. errorResponse
                        // is not called in that case.
                        if (responseCode == -2) {
                            System.exit(0);
                            return;
                        }
                        if (errorResponse != null) {
                            errorResponse.onClickErrorDismiss();
                        }
                    }
                });
                return;
            }

        } else {
            // Only the forced-update type is handled here. Download-app, device-id and every other
            // type end in the fixed toast.
            if (errorKarmaType.equals("error_karma_forced_update")) {

                ForceUpdateDialogUtil.showCriticalUpdate(errorObject.forceUpdateDialogData, context, new ForceUpdateDialogUtil.IDialogResponse() {
                    @Override
                    public void onClickButton(AlertDialog alertDialog) {
                        LibUtil.gotoLinkUrl(errorObject.forceUpdateDialogData.linkURL, context);
                        alertDialog.dismiss();
                        ErrorDialogUtil.dismissActivity(context);
                    }
                });

            } else {
                ToastUtil.showToast("Something went wrong on client - 2", context);
                return;
            }

        }
    }
}
