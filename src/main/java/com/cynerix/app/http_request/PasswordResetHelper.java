/*
 * Asks the server to start a password reset for an email address and reports the outcome through
 * IResponse. resetPassword starts a PasswordResetTask, whose call runs the static
 * sendResetRequest. That method writes errorMessage and responseCode straight into the helper.
 * buildErrorObject later turns them into the error passed to onError, and the task's onFinally
 * clears task so another reset can start.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class PasswordResetHelper {
    public interface IResponse {
        void onStartService();
        void onError(ServiceUtil.ErrorObject errObj);
        void onSuccess();
        void onFinally();
    }


    // members

    private PasswordResetHelper.IResponse callback;
    private Activity activity;
    /**
     * Set while a reset runs; resetPassword ignores further calls until onFinally clears it.
     */
    private SafeAsyncTask<Boolean> task;

    private String errorMessage;
    private int responseCode;


    // constructors

    public PasswordResetHelper(Activity _activity, IResponse _callback) {
        task = null;
        activity = _activity;
        callback = _callback;
    }


    // service call

    public void resetPassword(String email) {
        if (task != null)
            return;

        callback.onStartService();

        task = new PasswordResetTask(this, email);
        task.execute();
    }

    private ServiceUtil.ErrorObject buildErrorObject() {
        ServiceUtil.ErrorObject errObj = new ServiceUtil.ErrorObject();
        errObj.errorMsg = errorMessage;
        errObj.respCode = responseCode;
        return errObj;
    }

    public static boolean sendResetRequest(PasswordResetHelper helper, Activity activity, String email) {

        // Reset first so a run that fails before any response reports a null message and respCode
        // -1.
        helper.errorMessage = null;
        helper.responseCode = -1;

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("email", email);

        CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(requestParams, activity);
        if(encryptObj.dataEncodedStr != null) {

            // This request is sent as a POST, where the other requests in this package use GET.
            final HttpRequest request = HttpUtil.requestPOST(HttpUtil.getBaseURL() + "/user/reset_pwd", encryptObj.dataEncodedStr);

            // process response
            int respCode = request.code();
            String body = Strings.toString(request.buffer());
            ServiceUtil.ErrorObject errObj = new ServiceUtil.ErrorObject();
            boolean isErr = ServiceUtil.isError(activity, respCode, body, errObj);
            helper.responseCode = respCode;
            helper.errorMessage = errObj.errorMsg;

            if (isErr)
                return false;

            // Success requires HTTP 201 Created; for example a 200 that isError accepts still
            // fails with the generic reset message.
            if (request.created()) {
                return true;
            }
            else {
                helper.errorMessage = "Password Reset failed.  Please try again later.";
                return false;
            }
        }
        else {
            // No request is sent when encryption fails; the encryption error becomes the message.
            helper.errorMessage = encryptObj.errorMsg;
            return false;
        }
    }


    // call backs

    public static void notifyResult(PasswordResetHelper helper, boolean isSuccess) {
        if(isSuccess) {
            try {
                // Exceptions from the caller's onSuccess are logged; onError is called without
                // such a guard.
                helper.callback.onSuccess();
            }
            catch (Exception e) {
                CrashUtil.log(e);
            }
        }
        else {
            ServiceUtil.ErrorObject errObj = helper.buildErrorObject();
            helper.callback.onError(errObj);
        }
    }


    // accessors used by the background task

    public static Activity getActivity(PasswordResetHelper helper) {
        return helper.activity;
    }

    public static SafeAsyncTask setTask(PasswordResetHelper helper, SafeAsyncTask task) {
        helper.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject getErrorObject(PasswordResetHelper helper) {
        return helper.buildErrorObject();
    }

    public static IResponse getCallback(PasswordResetHelper helper) {
        return helper.callback;
    }

    private static class PasswordResetTask extends SafeAsyncTask<Boolean> {
        private final PasswordResetHelper helper;
        private final String email;

        PasswordResetTask(PasswordResetHelper helper, String email) {
            this.helper = helper;
            this.email = email;
        }

        @Override
        public Boolean call() throws Exception {
            return sendResetRequest(helper, getActivity(helper), email);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(helper, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Reports the message and code from the last run; the exception itself is not added.
            getCallback(helper).onError(getErrorObject(helper));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Cleared before onFinally so a new reset may start from the callback.
            setTask(helper, null);
            getCallback(helper).onFinally();
        }
    }
}
