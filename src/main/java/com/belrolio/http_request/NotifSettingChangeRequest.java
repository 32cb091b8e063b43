/*
 * Sends the user's email and push notification choices to the server and reports the result
 * through a callback. Every member is static and the constructor is private, so all callers share
 * one task, callback and result set, and only one change can be pending at a time. updateNotif
 * stores the callback, signals onStartService and runs a SafeAsyncTask whose call() reaches
 * requestChange through performChange. onSuccess passes the boolean through notifyResult to
 * dispatchResult, onException goes through resolveError, and onFinally clears task before the
 * callback's onFinally.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class NotifSettingChangeRequest {
    /**
     * Static fields keep their values between calls, so responseInfo from an earlier success stays
     * readable after a later failure.
     */
    public static int responseCode;
    public static RequestUtil.PopulateInfo requestParams;
    public static ErrorParseUtil.ErrorObject error;
    public static ResponseInfo responseInfo;
    public static IRequestResponse callback;
    public static SafeAsyncTask task = null;

    public interface IRequestResponse {
        void onStartService();
        void onSuccess(ResponseInfo respInfo);
        void onError(ErrorParseUtil.ErrorObject error);
        void onFinally();
    }

    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;
        public String pushNotifSuccessMsg;
    }

    public static void updateNotif(boolean emailFlag, boolean pushFlag, final Context context, IRequestResponse callback) {
        // A call made while a change is pending is dropped without any callback, and the stored
        // callback is left unchanged.
        if (task != null) return; //do not continue if there is already a request is in progress

        NotifSettingChangeRequest.callback = callback;

        NotifSettingChangeRequest.callback.onStartService();

        task = createTask(emailFlag, pushFlag, context);
        task.execute();
    }

    public static SafeAsyncTask createTask(final boolean emailFlag, final boolean pushFlag, final Context context) {
        return new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() {
                return performChange(emailFlag, pushFlag, context);
            }

            @Override
            public void onSuccess(Boolean b) {
                handleResult(b);
            }

            public void handleResult(Boolean b) {
                notifyResult(b);
            }

            @Override
            public void onException(Exception e) {
                getCallback().onError(obtainError(e));
            }

            @Override
            public void onFinally() {
                // Clearing task before onFinally lets the callback begin another updateNotif from
                // there.
                setTask(null);
                getCallback().onFinally();
            }
        };
    }

    public static boolean performChange(boolean emailFlag, boolean pushFlag, Context context) {
        return requestChange(emailFlag, pushFlag, context);
    }

    public static ErrorParseUtil.ErrorObject obtainError(Exception e) {
        return resolveError(e);
    }

    public static IRequestResponse getCallback() {
        return callback;
    }

    public static void notifyResult(boolean b) {
        dispatchResult(b);
    }

    public static SafeAsyncTask setTask(SafeAsyncTask setTask) {
        return task = setTask;
    }
    //-----------------------------------------------------------------------------------------------

    public static boolean requestChange(boolean emailFlag, boolean pushFlag, Context context) {
        responseCode = -1;
        error = null;
        requestParams = RequestUtil.initDefaultParams(context);

        // Boolean.toString sends each flag as the string "true" or "false".
        requestParams.addReqParam("email_flag", Boolean.toString(emailFlag));
        requestParams.addReqParam("push_flag", Boolean.toString(pushFlag));

        CryptUtil.EncryptInfo cryptInfo = CryptUtil.encryptParam(requestParams.getDataInput(), context);
        // With a null dataEncodedStr the request is never sent, and responseCode remains -1 in the
        // reported error.
        if(cryptInfo.dataEncodedStr != null) {
            //make url request using get method
            RequestUtil.ReqObject resp = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/notif_settings_change",
                    cryptInfo,
                    context);
            responseCode = resp.respCode;
            JSONObject jsonResp = RequestUtil.extractJsonObject(resp.bufferStr);

            if (!RequestUtil.isSuccess(responseCode, jsonResp)) {
                error = ErrorParseUtil.parseErrorData(responseCode, jsonResp, "Notif setting failed.", requestParams);
                return false;
            } else {
                try {
                    // A failure while parsing a success body is stored as error with the HTTP
                    // code, so it is reported through onError.
                    responseInfo = parseResponse(jsonResp);
                } catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(responseCode, "Notif setting failed.", e, requestParams);
                    return false;
                }
            }

            return true;
        } else {
            error = ErrorParseUtil.initErrorObject(responseCode, cryptInfo.errorMsg, null, requestParams);
            return false;
        }
    }

    public static ErrorParseUtil.ErrorObject resolveError(Exception e) {
        // Null here means requestChange threw before recording an error, so the object is built
        // from the exception passed in.
        if(error == null) {
            error = ErrorParseUtil.initErrorObject(responseCode, "Notif setting failed.", e, requestParams);
        }
        return error;
    }

    public static void dispatchResult (boolean b) {
        if(b) {
            // On true, responseInfo holds what this run's parseResponse produced.
            callback.onSuccess(responseInfo);
        } else {
            callback.onError(resolveError(null));
        }
    }

    public static ResponseInfo parseResponse(JSONObject jsonResp) {
        // The wrapper is used only for extractString; getMyJsonObject takes the raw jsonResp.
        MyJson.MyJsonObject myJsonObject = new MyJson.MyJsonObject(jsonResp);
        ResponseInfo info = new ResponseInfo();

        info.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonResp);
        info.pushNotifSuccessMsg = ParseJsonUtil.extractString("push_notif_success_msg", myJsonObject);

        return info;
    }

    /**
     * With the constructor private, the class is used only through its static members.
     */
    private NotifSettingChangeRequest() {}
}
