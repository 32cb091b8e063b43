/*
 * Changes a user's password on the server and, on success, replaces the stored user record with
 * the one the server returns. initStartTask starts a PasswordSettingTask whose call runs
 * postPasswordChange through changePasswordSync. That method encrypts the user id with the old and
 * new passwords, sends them and checks the reply, leaving errorMessage and responseCode for
 * buildErrorObject. The task hooks report through IPasswordResponse, and onFinally clears task so
 * only one change runs at a time.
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

public class PasswordSettingHelper {
    public interface IPasswordResponse {
        void onStartService();
        void onError(ServiceUtil.ErrorObject errObj);
        void onSuccess();
        void onFinally();
    }


    // members

    private IPasswordResponse callback;
    private Activity activity;
    /**
     * Non-null from initStartTask until the task's onFinally; this field alone decides whether a
     * new run may start.
     */
    private SafeAsyncTask<Boolean> task;

    private String errorMessage;
    private int responseCode;


    // constructors

    public PasswordSettingHelper(Activity _activity, IPasswordResponse _callback) {
        task = null;
        activity = _activity;
        callback = _callback;
    }


    // service call

    public void initStartTask(int userId, String oldPassword, String newPassword) {
        // Calls made while a change is pending are dropped without any callback.
        if (task != null)
            return;

        callback.onStartService();

        task = new PasswordSettingTask(this, userId, oldPassword, newPassword);
        task.execute();
    }

    private boolean postPasswordChange(Activity activity, int userId, String oldPassword, String newPassword) {

        // Reset so that a failure before the server answers reports a null message and -1.
        errorMessage = null;
        responseCode = -1;

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", Integer.toString(userId));
        requestParams.put("oldPwd", oldPassword);
        requestParams.put("newPwd", newPassword);

        CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(requestParams, activity);
        // A null encoded payload means encryption failed; the request is skipped and the
        // encryption error is reported.
        if(encryptObj.dataEncodedStr != null) {
            final HttpRequest request = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/user/android_change_pwd_v2", encryptObj.dataEncodedStr);

            // process response
            int respCode = request.code();
            String body = Strings.toString(request.buffer());
            ServiceUtil.ErrorObject errObj = new ServiceUtil.ErrorObject();
            // isError's message is copied even when isErr is false, so on success errorMessage may
            // be null.
            boolean isErr = ServiceUtil.isError(activity, respCode, body, errObj);
            responseCode = respCode;
            errorMessage = errObj.errorMsg;

            if (isErr)
                return false;

            // Only HTTP 200 continues; any other code that isError let through fails with the
            // generic message.
            if (request.ok()) {
                String jsonStr = CryptUtil.decryptResponse(activity, body);

                try {
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(jsonStr);
                    // If the reply lacks userInfo, usrObj is null and toJSONString throws, so the
                    // outer catch reports the exception text.
                    JSONObject usrObj = (JSONObject) obj.get("userInfo");

                    Gson gson = new Gson();
                    User usr = gson.fromJson(usrObj.toJSONString(), User.class);

                    if (usr != null) {
                        try {
                            // Storing the returned user is part of success: if it throws, the
                            // change is reported as failed with the generic message although the
                            // server answered 200.
                            ServiceUtil.initUserInfo1(usr, activity);
                            return true;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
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

    public static void notifyResult(PasswordSettingHelper helper, boolean isSuccess) {
        if(isSuccess) {
            try {
                // Exceptions from onSuccess are logged; onError is called without a guard.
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

    public static boolean changePasswordSync(PasswordSettingHelper helper, Activity activity, int userId, String oldPassword, String newPassword) {
        return helper.postPasswordChange(activity, userId, oldPassword, newPassword);
    }

    public static Activity getActivity(PasswordSettingHelper helper) {
        return helper.activity;
    }

    public static SafeAsyncTask setTask(PasswordSettingHelper helper, SafeAsyncTask task) {
        helper.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject getErrorObject(PasswordSettingHelper helper) {
        return helper.buildErrorObject();
    }

    public static IPasswordResponse getCallback(PasswordSettingHelper helper) {
        return helper.callback;
    }

    private static class PasswordSettingTask extends SafeAsyncTask<Boolean> {
        private final PasswordSettingHelper helper;
        private final int userId;
        private final String oldPassword;
        private final String newPassword;

        PasswordSettingTask(PasswordSettingHelper helper, int userId, String oldPassword, String newPassword) {
            this.helper = helper;
            this.userId = userId;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public Boolean call() throws Exception {
            return changePasswordSync(helper, getActivity(helper), userId, oldPassword, newPassword);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(helper, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // The exception is not passed on; the error reflects the last stored message and code.
            getCallback(helper).onError(getErrorObject(helper));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Cleared before onFinally so another change may start from the callback.
            setTask(helper, null);
            getCallback(helper).onFinally();
        }
    }
}
