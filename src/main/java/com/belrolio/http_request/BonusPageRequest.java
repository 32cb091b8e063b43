/*
 * Fetches bonus page data from the server using only the default encrypted parameters, and parses
 * user info, reward notices, the home data list, video priorities and an info URL from the reply.
 * fetchSeondary starts a task whose call() runs doFetchRequest. That method leaves its result in
 * responseInfo or errorObject, and the task's hooks then pass it to the stored callback. The task
 * field prevents overlapping requests on the same instance and is cleared in onFinally.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.model.VideoPriority;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BonusPageRequest {

    public SafeAsyncTask task = null;
    public int respCode;
    public ResponseInfo responseInfo;
    public ErrorParseUtil.ErrorObject errorObject;
    public IRequestResponse callback;
    public RequestUtil.PopulateInfo populateInfo;

    public static class ResponseInfo {
        public JSONArray homeJsonList;
        public ArrayList<NewRewardNotice> newRewardList;
        public ArrayList<VideoPriority> mVideoPriorities;
        public MyJson.MyJsonObject userJsonInfo;
        public String bonusInfoUrl;
    }

    public interface IRequestResponse {
        void onStartService();
        void onError(ErrorParseUtil.ErrorObject error);
        void onSuccess(ResponseInfo responseInfo);
        void onFinally();
    }

    public void fetchSeondary(final Context context, final IRequestResponse callback){
        // A repeated call while a fetch is in flight is ignored, with no callback at all for the
        // second caller.
        if(task != null) return;
        this.callback = callback;
        this.callback.onStartService();
        task = createTask(context);
        task.execute();
    }

    public final boolean doFetchRequest(Context context){
        // Reset on each attempt so that state left by an earlier fetch on this instance is not
        // reported. The status stays -1 if no response arrives.
        respCode = -1;
        errorObject = null;
        populateInfo = RequestUtil.initDefaultParams(context);
        final CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        // If encryption fails, no request is made, and the error carries the encryptor's message
        // with status -1.
        if(encryptInfo.dataEncodedStr==null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }
        final String reqUrl = RequestUtil.getLibBaseURL(context) + "/app_all/bonus_page";
        // Sent with GET rather than POST, with no extra parameters beyond the defaults.
        final RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(reqUrl, encryptInfo, context);
        respCode = reqObject.respCode;
        final JSONObject jsonObj = RequestUtil.extractJsonObject(reqObject.bufferStr);
        if(RequestUtil.isSuccess(respCode, jsonObj)){
            try {
                // parseResponse runs inside the try, so a field it cannot handle becomes the
                // generic fetch-failed error instead of escaping. An example is a
                // video_priority_list that is not a JSON array and fails the cast.
                responseInfo = parseResponse(jsonObj, context);
                return true;
            } catch (Exception e){
                errorObject = ErrorParseUtil.initErrorObject(respCode, "Bonus Wall fetch failed.",
                        e, populateInfo);
            }
        } else {
            errorObject = ErrorParseUtil.parseErrorData(respCode, jsonObj, "Bonus Wall fetch failed.", populateInfo);
        }
        return false;
    }

    public final SafeAsyncTask createTask(final Context context){
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return doFetchRequest(context);
            }

            @Override
            public void onSuccess(Object success) {
                this.handleResult((Boolean) success);
            }

            public void handleResult(Boolean success) {
                if(success){
                    callback.onSuccess(responseInfo);
                } else {
                    // A false result has normally left errorObject set already; ensureError fills
                    // in a generic one only when it has not.
                    callback.onError(ensureError(null));
                }
            }

            @Override
            public void onException(Exception error) {
                callback.onError(ensureError(error));
            }

            @Override
            public void onFinally() {
                // Cleared before the callback is notified, so a new fetch can be started from
                // inside onFinally.
                task = null;
                callback.onFinally();
            }
        };
    }

    /**
     * Returns the recorded error if there is one; otherwise it builds one from the current status,
     * the given exception and the parameters of the last attempt.
     */
    public final ErrorParseUtil.ErrorObject ensureError(Exception e){
        if(errorObject==null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Bonus Wall fetch failed.",
                    e, populateInfo);
        }
        return errorObject;
    }

    public static ResponseInfo parseResponse(JSONObject jsonObj, Context context){
        final ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonObj);
        responseInfo.newRewardList = NewRewardNotice.extractNewRewardsList("new_reward_notice_array", jsonObj);
        responseInfo.homeJsonList = ParseJsonUtil.getJsonArray("home_data_list", jsonObj);
        // The raw value is cast directly. A missing key passes null to parseVideoPriorities, and
        // any non-array value throws ClassCastException, which doFetchRequest catches.
        responseInfo.mVideoPriorities = VideoPriority.parseVideoPriorities((JSONArray) jsonObj.get("video_priority_list"));
        responseInfo.bonusInfoUrl = ParseJsonUtil.extractString("bonus_info_url", jsonObj);
        return responseInfo;
    }
}
