/*
 * Sends a user's notification preferences to the server and reports the outcome through an
 * INotifResponse callback. updateNotif starts a NotifSettingTask, whose call runs
 * postNotifSettings. That method encrypts the parameters, sends them, checks the reply and stores
 * the returned user record through ServiceUtil.initUserInfo1. It leaves errorMessage and
 * responseCode behind for buildErrorObject. The task's onSuccess, onException and onFinally hooks
 * then call back through the static accessors, and onFinally clears task so a new update can
 * start, keeping one update per helper at a time.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.User;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NotifSettingHelper {
    public interface INotifResponse {
        void onStartService();
        void onError(ServiceUtil.ErrorObject errObj);
        void onSuccess();
        void onFinally();
    }


    // members

    private Activity activity;
    /**
     * Non-null while an update runs: updateNotif sets it and the task's onFinally resets it to
     * null, which is what getIsInProgress reports.
     */
    private SafeAsyncTask<Boolean> task;
    private INotifResponse callback;

    /**
     * Outcome of the last run, reset to -1 and null at the start of postNotifSettings and read by
     * buildErrorObject; -1 remains when the run never got a response code.
     */
    private int responseCode;
    private String errorMessage;


    // constructor

    public NotifSettingHelper(Activity _activity, INotifResponse _callback) {
        activity = _activity;
        task = null;
        callback = _callback;
    }


    // service call

    public void updateNotif(int userId, boolean isUpdateEmail, boolean isEmailNotif, boolean isPushNotif) {
        // A second call while a task is pending is dropped without any callback, so onStartService
        // fires once per started task.
        if (task != null)
            return;

        callback.onStartService();

        task = new NotifSettingTask(this, userId, isUpdateEmail, isEmailNotif, isPushNotif);
        task.execute();
    }

    public boolean getIsInProgress() {
        return task != null;
    }

    private boolean postNotifSettings(int userId, boolean isUpdateEmail, boolean isEmailNotif, boolean isPushNotif, Activity activity) {
        errorMessage = null;
        responseCode = -1;

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", Integer.toString(userId));

        // email flag
        if(isUpdateEmail) {
            // emailFlag is sent only when isUpdateEmail is true, while pushFlag is always sent;
            // for example isUpdateEmail=false with isPushNotif=true gives {userId, pushFlag=1} and
            // leaves the email setting out of the request.
            if(isEmailNotif)
                requestParams.put("emailFlag", "1");
            else
                requestParams.put("emailFlag", "0");
        }

        // push flag
        if(isPushNotif)
            requestParams.put("pushFlag", "1");
        else
            requestParams.put("pushFlag", "0");

        CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(requestParams, activity);
        // A null encoded payload means encryption failed; no request is made and the encryption
        // error becomes the message.
        if(encryptObj.dataEncodedStr != null) {
            final HttpRequest request = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/user/android_change_notif_settings", encryptObj.dataEncodedStr);

            // process response
            int respCode = request.code();
            String body = Strings.toString(request.buffer());
            ServiceUtil.ErrorObject errObj = new ServiceUtil.ErrorObject();
            // isError fills errObj, and its message is copied even when isErr is false, so
            // errorMessage may be null on the success path.
            boolean isErr = ServiceUtil.isError(activity, respCode, body, errObj);
            responseCode = respCode;
            errorMessage = errObj.errorMsg;

            if (isErr)
                return false;

            // ok() is true only for HTTP 200; any other status that isError let through still ends
            // as a failure with the generic message.
            if (request.ok()) {
                String jsonStr = CryptUtil.decryptResponse(activity, body);

                try {
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(jsonStr);
                    // If the reply has no userInfo entry, usrObj is null and toJSONString throws,
                    // which the outer catch turns into the message with the exception text.
                    JSONObject usrObj = (JSONObject) obj.get("userInfo");

                    Gson gson = new Gson();
                    User usr = gson.fromJson(usrObj.toJSONString(), User.class);

                    if (usr != null) {
                        try {
                            // The parsed user replaces the stored user info; if storing throws,
                            // the generic message is reported instead of the exception text.
                            ServiceUtil.initUserInfo1(usr, activity);
                            return true;
                        }
                        catch (Exception e) {
                            errorMessage = "Update failed.  Please try again later.";
                            return false;
                        }
                    }
                    else {
                        errorMessage = "Update failed.  Please try again later.";
                        return false;
                    }

                }
                catch (Exception e) {
                    errorMessage = "Update failed.  (Exception): " + MyUtil.getStringFromException(e);
                    return false;
                }
            }
            else {
                errorMessage = "Update failed.  Please try again later.";
                return false;
            }
        }
        else {
            errorMessage = encryptObj.errorMsg;
            return false;
        }
    }


    // building error message object

    private ServiceUtil.ErrorObject buildErrorObject() {
        ServiceUtil.ErrorObject errObj = new ServiceUtil.ErrorObject();
        errObj.errorMsg = errorMessage;
        errObj.respCode = responseCode;
        return errObj;
    }


    // call backs

    public static void notifyResult(NotifSettingHelper helper, boolean isSuccess) {
        if(isSuccess) {
            try {
                // An exception thrown by the caller's onSuccess is logged rather than propagated;
                // onError on the failure path has no such guard.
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

    public static boolean sendNotifSettingsSync(NotifSettingHelper helper, int userId, boolean isUpdateEmail, boolean isEmailNotif, boolean isPushNotif, Activity activity) {
        return helper.postNotifSettings(userId, isUpdateEmail, isEmailNotif, isPushNotif, activity);
    }

    public static Activity getActivity(NotifSettingHelper helper) {
        return helper.activity;
    }

    /**
     * Returns the same task it stores; passing null marks the helper idle.
     */
    public static SafeAsyncTask setTask(NotifSettingHelper helper, SafeAsyncTask task) {
        helper.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject getErrorObject(NotifSettingHelper helper) {
        return helper.buildErrorObject();
    }

    public static INotifResponse getCallback(NotifSettingHelper helper) {
        return helper.callback;
    }

    private static class NotifSettingTask extends SafeAsyncTask<Boolean> {
        private final NotifSettingHelper helper;
        private final int userId;
        private final boolean isUpdateEmail;
        private final boolean isEmailNotif;
        private final boolean isPushNotif;

        NotifSettingTask(NotifSettingHelper helper, int userId, boolean isUpdateEmail, boolean isEmailNotif, boolean isPushNotif) {
            this.helper = helper;
            this.userId = userId;
            this.isUpdateEmail = isUpdateEmail;
            this.isEmailNotif = isEmailNotif;
            this.isPushNotif = isPushNotif;
        }

        @Override
        public Boolean call() throws Exception {
            return sendNotifSettingsSync(helper, userId, isUpdateEmail, isEmailNotif, isPushNotif, getActivity(helper));
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(helper, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // The error object carries whatever the last postNotifSettings run wrote and does not
            // include the exception itself, so a throw before any response leaves respCode at -1.
            getCallback(helper).onError(getErrorObject(helper));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // The task is cleared before onFinally runs, so the caller may start another update
            // from inside onFinally.
            setTask(helper, null);
            getCallback(helper).onFinally();
        }
    }
}
