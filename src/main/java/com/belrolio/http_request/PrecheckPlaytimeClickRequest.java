/*
 * Prechecks a playtime click on the server and returns new reward notices plus updated playtime
 * card data through a callback. All state is static: startPrecheckPlaytimeClick stores the shared
 * callback and launches one SafeAsyncTask. Its call() runs doPrecheck, which encrypts the general
 * id and JSON string and POSTs them. It then either parses the reply into responseInfo or records
 * errorObject. handleResult routes the Boolean result to onSuccess or onError, and onFinally
 * clears the task. Only one playtime precheck can be pending across the process at a time.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.model.PlaytimeCardData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class PrecheckPlaytimeClickRequest {
    /**
     * Static and process-wide; while it is non-null, every start call is ignored.
     */
    public static SafeAsyncTask task;

    /**
     * Reset to -1 each run; it is only updated after the POST returns.
     */
    public static int respCode;
    public static RequestUtil.PopulateInfo params;
    public static ErrorParseUtil.ErrorObject errorObject;
    public static ResponseInfo responseInfo;
    public static IRequestResponse callback;

    /**
     * The private constructor blocks instances, since all members are static.
     */
    private PrecheckPlaytimeClickRequest() {
    }

    public static class ResponseInfo {
        public ArrayList<NewRewardNotice> newRewardList;
        public PlaytimeCardData playtimeCardData;
    }

    public interface IRequestResponse {
        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onSuccess(ResponseInfo responseInfo);

        void onStartService();

        void onFinally();
    }

    public static void startPrecheckPlaytimeClick(String generalId,
                                                  final String generalJsonDataStr,
                                                  final Context context,
                                                  IRequestResponse requestResponseCallback) {
        // A start during a pending request returns with no callback invoked, so that caller gets
        // no notification.
        if (task != null) {
            return;
        }

        callback = requestResponseCallback;
        // onStartService runs before the task is created.
        callback.onStartService();
        task = createTask(generalId, generalJsonDataStr, context);
        task.execute();
    }

    public static SafeAsyncTask createTask(final String generalId,
                                           final String generalJsonDataStr,
                                           final Context context) {
        return new SafeAsyncTask() {

            @Override
            public Boolean call() {
                return doPrecheck(generalId, generalJsonDataStr, context);

            }

            @Override
            public void onSuccess(Object result) {
                handleResult((Boolean) result);
            }

            @Override
            public void onException(Exception e) {
                callback.onError(buildError(e));

            }

            @Override
            public void onFinally() {
                // The shared task is released before the callback's onFinally, so that handler can
                // start another playtime precheck.
                task = null;
                callback.onFinally();
            }
        };
    }

    private static void handleResult(boolean isOk) {
        if (isOk) {
            callback.onSuccess(responseInfo);
        } else {
            callback.onError(buildError(null));
        }
    }


    public static ErrorParseUtil.ErrorObject buildError(Exception e) {
        // Builds the generic "Precheck General click Failed." error only when doPrecheck left
        // none, so specific errors are preferred.
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck General click Failed.",
                    e, params);
        }
        return errorObject;
    }

    public static boolean doPrecheck(String generalId, String generalJsonDataStr, Context context) {
        respCode = -1;
        // Clearing the static error each run keeps a previous request's error out of this run's
        // report.
        errorObject = null;
        boolean result = false;
        params = RequestUtil.initDefaultParams(context);

        params.addReqParam("general_id", generalId);
        params.addReqParam("general_json_data_str", generalJsonDataStr);

        final CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(), context);
        // Without encoded data, no request is made and the encryption error message is reported
        // with respCode still -1.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/precheck_playtime_click";
            // Unlike the other precheck requests, this one uses POST; the two extra arguments are
            // passed as null.
            RequestUtil.ReqObject requestObj = RequestUtil.requestLibPOST(url, encryptInfo, null, null, context);
            respCode = requestObj.respCode;

            JSONObject json = RequestUtil.extractJsonObject(requestObj.bufferStr);
            // A failed status or body sends the reply through parseErrorData to build the error.
            if (RequestUtil.isSuccess(respCode, json)) {

                try {
                    responseInfo = parseResponse(json);
                    result = true;
                } catch (Exception e) {
                    errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck General click Failed.",
                            e, params);
                }
            } else {
                errorObject = ErrorParseUtil.parseErrorData(respCode, json, "Precheck General click Failed.", params);
            }
        } else {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null, params);
        }
        return result;
    }

    public static ResponseInfo parseResponse(JSONObject json) {
        // The simple-JSON object is wrapped in MyJson so the reward-list and card parsers can read
        // it.
        MyJson.MyJsonObject myJsonObject = new MyJson.MyJsonObject(json);
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.newRewardList = NewRewardNotice.extractNewRewardsList("new_reward_notice_array", myJsonObject);
        responseInfo.playtimeCardData = PlaytimeCardData.parseSingleData("playtime_card_data", myJsonObject);
        return responseInfo;
    }
}
