/*
 * Runs one "precheck in-progress click" round trip and hands the result to a caller-supplied
 * callback. startPrecheckInProgress stores the callback, signals start, then runs a SafeAsyncTask.
 * That task's call() runs doPrecheck, which encrypts the click data, sends a GET and parses the
 * reply into responseInfo or records errorObject. The outcome flag then goes through handleResult
 * to onSuccess or onError, and onFinally clears the task. The instance fields carry state between
 * doPrecheck and the callbacks, so each instance handles one request at a time.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

public class PrecheckInProgressClickRequest {
    /**
     * Non-null while a request is pending; start calls made in that window are dropped without
     * notice.
     */
    public SafeAsyncTask task = null;

    /**
     * Reset to -1 at the start of each doPrecheck and overwritten only after a request returns, so
     * it stays -1 when encryption fails first.
     */
    public int respCode;
    public RequestUtil.PopulateInfo params;
    public ErrorParseUtil.ErrorObject errorObject;
    public ResponseInfo responseInfo;
    public IRequestResponse callback;

    public static class ResponseInfo {
        public String packageName;
        public String trackingLink;
    }

    public interface IRequestResponse {
        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onSuccess(ResponseInfo responseInfo);

        void onStartService();

        void onFinally();
    }

    public void startPrecheckInProgress(final InProgressOfferData data, final Context context, IRequestResponse callback) {
        // A second start while one is pending does nothing, and its callback is never called or
        // stored.
        if (task != null) {
            return;
        }

        this.callback = callback;
        // onStartService fires before the task exists, so it runs even if task creation or execute
        // throws.
        callback.onStartService();
        task = createTask(data, context);
        task.execute();
    }

    public final SafeAsyncTask createTask(final InProgressOfferData data, final Context context) {
        return new SafeAsyncTask() {

            @Override
            public Boolean call() {
                return doPrecheck(data, context);

            }

            @Override
            public void onSuccess(Object result) {
                // call() always returns a Boolean, so the cast holds; false means doPrecheck has
                // already stored the reason in errorObject.
                handleResult((Boolean) result);
            }

            @Override
            public void onException(Exception e) {
                callback.onError(buildError(e));
            }

            @Override
            public void onFinally() {
                // The task is cleared before the callback's onFinally, so that handler can start a
                // new precheck on this instance.
                task = null;
                callback.onFinally();
            }
        };
    }

    private void handleResult(boolean isOk) {
        if (isOk) {
            callback.onSuccess(responseInfo);
        } else {
            callback.onError(buildError(null));
        }
    }

    public final ErrorParseUtil.ErrorObject buildError(Exception e) {
        // Only builds a generic error when doPrecheck left none, so a server-parsed or encryption
        // error takes precedence over the exception passed in.
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck InProgress Click Failed.", e, params);
        }
        return errorObject;
    }

    public final boolean doPrecheck(InProgressOfferData data, Context context) {
        respCode = -1;
        // Clearing the previous run's error is what lets buildError tell a fresh failure from a
        // stale one.
        errorObject = null;
        params = RequestUtil.initDefaultParams(context);

        params.addReqParam("click_json_data_str", data.clickJsonDataStr);

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(), context);
        // A null encoded string means encryption failed; no request is sent and its errorMsg
        // becomes the error text.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/precheck_inprogress_click";
            RequestUtil.ReqObject requestObj = RequestUtil.requestLibGET(url, encryptInfo, context);
            respCode = requestObj.respCode;

            MyJson.MyJsonObject json = RequestUtil.extractMyJsonObject(requestObj.bufferStr);

            // This endpoint uses the MyJson variants of the success check and error parser, unlike
            // the other precheck requests.
            if (RequestUtil.isSuccess2(respCode, json)) {
                try {
                    responseInfo = parseResponse(json);
                    return true;
                } catch (Exception e) {
                    errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck InProgress Click Failed.", e, params);
                }
            } else {
                errorObject = ErrorParseUtil.parseErrorData2(respCode, json, "Precheck InProgress Click Failed.", params);
            }

        } else {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null, params);
        }
        return false;
    }

    /**
     * Missing keys are left to ParseJsonUtil.extractString, whose exceptions propagate to
     * doPrecheck's catch.
     */
    public static ResponseInfo parseResponse(MyJson.MyJsonObject json) {
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.trackingLink = ParseJsonUtil.extractString("offer_tracking_link", json);
        responseInfo.packageName = ParseJsonUtil.extractString("offer_package_name", json);
        return responseInfo;
    }
}
