/*
 * Asks the server's set_vip_reward endpoint to apply a chosen VIP reward, optionally with an
 * email, and reads back a success message and a PayPal email. Every member is static and the
 * constructor is private, so params, error, respCode, listener, responseInfo and task form one
 * shared set for the whole process. setVipReward starts a SafeAsyncTask whose call goes through
 * setReward to requestSetReward. Results flow back through onSuccess, handleResult, notifyResult
 * and dispatchResult, which calls the listener. onFinally then clears the task through setTask.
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

public class VipRewardRequest {
    /**
     * Shared by every caller; each new request overwrites what the previous one left here.
     */
    public static RequestUtil.PopulateInfo params;
    public static ErrorParseUtil.ErrorObject error;
    public static int respCode;

    public static IRequestResponse listener;
    public static ResponseInfo responseInfo;
    public static SafeAsyncTask task = null;

    /**
     * Private, so the class is reached only through its static methods.
     */
    private VipRewardRequest() {
    }

    public static boolean setReward(final String vipRewardId, final String email, final Context context) {
        return requestSetReward(vipRewardId, email, context);
    }

    /**
     * Resets the shared state and then follows the same path as the other requests: build params,
     * encrypt, send, and parse or record an error.
     */
    public static boolean requestSetReward(final String vipRewardId, final String email, final Context context) {
        respCode = -1;
        error = null;

        params = RequestUtil.initDefaultParams(context);
        params.addReqParam("vip_reward_id", vipRewardId);
        // The email is optional and is omitted when null.
        if (email != null) {
            params.addReqParam("email", email);
        }

        // An encryption failure shows up as a null dataEncodedStr and ends in the last else, with
        // respCode still -1.
        CryptUtil.EncryptInfo ei = CryptUtil.encryptParam(params.getDataInput(), context);
        String dataStr = ei.dataEncodedStr;
        if (dataStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/set_vip_reward";
            RequestUtil.ReqObject rqobj = RequestUtil.requestLibGET(url, ei, context);
            respCode = rqobj.respCode;
            JSONObject rspObj = RequestUtil.extractJsonObject(rqobj.bufferStr);
            if (RequestUtil.isSuccess(respCode, rspObj)) {
                try {
                    responseInfo = parseResponseInfo(rspObj);
                    return true;
                } catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(respCode, "Set Reward failed.", e, params);
                    return false;
                }
            } else {
                error = ErrorParseUtil.parseErrorData(respCode, rspObj, "Set Reward failed.", params);
            }
        } else {
            error = ErrorParseUtil.initErrorObject(respCode, ei.errorMsg, null, params);
        }

        return false;
    }

    public static ResponseInfo parseResponseInfo(JSONObject data) {
        // Wraps the plain JSONObject reply in a MyJson object so that ParseJsonUtil.extractString
        // can read it.
        MyJson.MyJsonObject obj = new MyJson.MyJsonObject(data);
        ResponseInfo info = new ResponseInfo();
        info.successMsg = ParseJsonUtil.extractString("success_msg", obj);
        info.paypalEmail = ParseJsonUtil.extractString("paypal_email", obj);
        return info;
    }

    public static void setVipReward(final String vipRewardId, final String email, final Context context, final IRequestResponse listener) {
        // Because task is static, this guard blocks a new request from any caller until the
        // running task's onFinally calls setTask(null). A blocked call gets no callbacks.
        if(task != null) {
            return;
        }
        // Stored statically so that the anonymous task's callbacks and dispatchResult can reach
        // the listener.
        VipRewardRequest.listener = listener;
        listener.onStartService();
        task = createTask(vipRewardId, email, context);
        task.execute();
    }

    public static SafeAsyncTask createTask(final String vipRewardId, final String email, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return setReward(vipRewardId, email, context);
            }

            @Override
            public void onException(Exception e) {
                // errorFor defers to ensureError, so an error already recorded by requestSetReward
                // is reported instead of one built from e.
                VipRewardRequest.getListener().onError(errorFor(e));
            }

            public void handleResult(Boolean rw) {
                notifyResult(rw);
            }

            @Override
            public void onFinally() {
                // Cleared before the listener's onFinally, so that callback may start another
                // request.
                VipRewardRequest.setTask(null);
                VipRewardRequest.getListener().onFinally();
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }
        };
    }

    public static ErrorParseUtil.ErrorObject errorFor(Exception e) {
        return ensureError(e);
    }

    /**
     * Builds the generic "Set Reward failed." error only when none has been recorded. Example: if
     * call throws before any response sets respCode, the new error carries code -1 and the
     * exception.
     */
    public static ErrorParseUtil.ErrorObject ensureError(Exception e) {
        if (error == null) {
            error = ErrorParseUtil.initErrorObject(respCode,"Set Reward failed.", e, params);
        }
        return error;
    }

    public static IRequestResponse getListener() {
        return listener;
    }

    public static void notifyResult(boolean rw) {
        dispatchResult(rw);
    }

    /**
     * Returns its argument, so the caller can assign and use it in one step.
     */
    public static SafeAsyncTask setTask(SafeAsyncTask task) {
        VipRewardRequest.task = task;
        return task;
    }

    /**
     * A true result sends the parsed responseInfo to the listener. A false result sends either the
     * recorded error or a generic one.
     */
    public static void dispatchResult(boolean rw) {
        if (rw) {
            listener.onSuccess(responseInfo);
        } else {
            listener.onError(ensureError(null));
        }
    }

    public static class ResponseInfo {
        public String successMsg;
        public String paypalEmail;
    }
    
    public interface IRequestResponse {
        void onSuccess(VipRewardRequest.ResponseInfo response);

        void onError(ErrorParseUtil.ErrorObject error);

        void onStartService();

        void onFinally();
    }
    
}
