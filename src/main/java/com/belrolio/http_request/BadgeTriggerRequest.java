/*
 * Sends a badge id to the server's badge_trigger endpoint and returns the updated user object and
 * any new reward notices. All state is static, so the whole process shares one request slot.
 * triggerBadge refuses to start while task is set. The task's call() runs doTriggerRequest, which
 * fills responseInfo or errorObject, and the task's hooks pass that shared state to the single
 * stored callback. onFinally then clears the slot.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class BadgeTriggerRequest {
    public static SafeAsyncTask task;
    public static ResponseInfo responseInfo;
    public static int respCode;
    public static ErrorParseUtil.ErrorObject errorObject;
    public static IRequestResponse callback;
    public static RequestUtil.PopulateInfo populateInfo;

    /**
     * Nothing outside the class can create an instance; the class is used only through its static
     * members.
     */
    private BadgeTriggerRequest() {
        task = null;
    }

    public interface IRequestResponse {
        void onStartService();
        void onError(ErrorParseUtil.ErrorObject error);
        void onSuccess(ResponseInfo responseInfo);
        void onFinally();
    }

    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;
        public ArrayList<NewRewardNotice> newRewardList;
    }

    public static void triggerBadge(String badgeId, Context context, IRequestResponse callback){
        // A call made while another badge request is in flight is dropped without any callback,
        // even if it is for a different badge.
        if(task != null) return;
        BadgeTriggerRequest.callback = callback;
        BadgeTriggerRequest.callback.onStartService();
        task = createTask(badgeId, context);
        task.execute();
    }

    public static SafeAsyncTask createTask(final String badgeId, final Context context){
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return doTriggerRequest(badgeId, context);
            }

            @Override
            public void onSuccess(Object success) {
                this.handleResult((Boolean) success);
            }

            public void handleResult(Boolean success) {
                if(success){
                    callback.onSuccess(responseInfo);
                }else{
                    callback.onError(ensureError(null));
                }
            }

            @Override
            public void onException(Exception error) {
                callback.onError(ensureError(error));
            }

            @Override
            public void onFinally() {
                // Clearing task first lets a new trigger start from inside onFinally. The callback
                // is copied to a local and the static is cleared before the call, so a callback
                // installed by such a new trigger is not wiped out, and the static field no longer
                // holds the finished one.
                task = null;
                final IRequestResponse finishedCallback = callback;
                callback = null;
                finishedCallback.onFinally();
            }
        };
    }

    public static boolean doTriggerRequest(String badgeId, Context context){
        // Reset on each attempt because these statics outlive every request. The status stays -1
        // if the request never returns a response.
        respCode = -1;
        errorObject = null;
        populateInfo = RequestUtil.initDefaultParams(context);
        // The badge id is sent as given, without encoding.
        populateInfo.addReqParam("trig_badge_id", badgeId);
        final CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        // If encryption fails, the attempt ends before any network call, with the encryptor's
        // message and status -1.
        if(encryptInfo.dataEncodedStr==null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }
        final String myUserURL = RequestUtil.getLibBaseURL(context) + "/app_all/badge_trigger";
        final RequestUtil.ReqObject reqObject = RequestUtil.requestLibPOST(myUserURL, encryptInfo, null, null, context);
        respCode = reqObject.respCode;
        final JSONObject jsonObj = RequestUtil.extractJsonObject(reqObject.bufferStr);
        // Both branches set errorObject before returning false: a parse exception produces the
        // generic message, and a failed status produces the server's error data with that message
        // as the fallback.
        if(RequestUtil.isSuccess(respCode, jsonObj)){
            try {
                responseInfo = parseResponse(jsonObj, context);
                return true;
            } catch (Exception e){
                errorObject = ErrorParseUtil.initErrorObject(respCode, "Badge Trigger Failed", e, populateInfo);
            }
        } else {
            errorObject = ErrorParseUtil.parseErrorData(respCode, jsonObj, "Badge Trigger Failed", populateInfo);
        }
        return false;
    }

    public static ResponseInfo parseResponse(JSONObject jsonObj, Context context){
        final ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonObj);
        // Reward notices are read from new_reward_notice_array alongside the user object.
        responseInfo.newRewardList = NewRewardNotice.extractNewRewardsList("new_reward_notice_array", jsonObj);
        return responseInfo;
    }

    /**
     * Returns the error that doTriggerRequest recorded if there is one; otherwise it builds a
     * generic one from the current status and the given exception.
     */
    public static ErrorParseUtil.ErrorObject ensureError(Exception e){
        if(errorObject==null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Badge Trigger Failed", e, populateInfo);
        }
        return errorObject;
    }
}
