/*
 * Asks the server to precheck a native SDK click and returns the offer tracking link through a
 * callback. startPrecheckNative stores the callback, signals start and runs a SafeAsyncTask whose
 * call() runs doPrecheck. doPrecheck builds the request parameters, encrypts them, sends a GET and
 * either fills responseInfo or records errorObject. handleResult then maps the Boolean to
 * onSuccess or onError, and onFinally releases the task. State lives in instance fields, so one
 * instance handles one request at a time.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.NativeClickReqData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class PrecheckNativeSdkClickRequest {
    /**
     * Non-null while a request is pending; it guards against overlapping requests on this
     * instance.
     */
    public SafeAsyncTask task = null;

    /**
     * Stays -1 when encryption fails, since no response ever overwrites it.
     */
    public int respCode;
    public RequestUtil.PopulateInfo params;
    public ErrorParseUtil.ErrorObject errorObject;
    public ResponseInfo responseInfo;
    public IRequestResponse callback;

    public static class ResponseInfo {
        public String trackingLink;
    }

    public interface IRequestResponse {
        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onSuccess(ResponseInfo responseInfo);

        void onStartService();

        void onFinally();
    }

    public void startPrecheckNative(final NativeClickReqData data, final Context context, IRequestResponse callback) {
        // Repeat calls while pending return silently, and the new callback is neither stored nor
        // notified.
        if (task != null) {
            return;
        }

        this.callback = callback;
        callback.onStartService();
        task = createTask(data, context);
        task.execute();
    }

    public final SafeAsyncTask createTask(final NativeClickReqData data, final Context context) {
        return new SafeAsyncTask() {

            @Override
            public Boolean call() {
                return doPrecheck(data, context);

            }

            @Override
            public void onSuccess(Object result) {
                handleResult((Boolean) result);
            }

            @Override
            public void onException(Exception e) {
                // buildError returns any error doPrecheck already recorded, so the exception is
                // used only when none exists.
                callback.onError(buildError(e));

            }

            @Override
            public void onFinally() {
                // Reset before notifying so the onFinally handler may immediately issue another
                // precheck.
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
        // Lazily creates the generic "Precheck SDK Click Failed." error only if no specific error
        // was set during doPrecheck.
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck SDK Click Failed.",
                    e, params);
        }
        return errorObject;
    }

    public final boolean doPrecheck(NativeClickReqData clickReqData, Context context) {
        respCode = -1;
        // Cleared each run so an error left from a previous call is not reported again.
        errorObject = null;
        // Starts false and becomes true only after a successful status check and parse.
        boolean result = false;
        params = RequestUtil.initDefaultParams(context);

        params.addReqParam("native_sdk_id", clickReqData.nativeSdkId);
        params.addReqParam("title", clickReqData.title);
        // desc and the encoded offer JSON are optional and are left out when null; the id, title
        // and points are always added, even if null.
        if (clickReqData.desc != null) {
            params.addReqParam("desc", clickReqData.desc);
        }
        params.addReqParam("points_str", clickReqData.pointsStr);
        if (clickReqData.offerNativeJsonEncodedStr != null) {
            params.addReqParam("offer_native_json_str", clickReqData.offerNativeJsonEncodedStr);
        }

        final CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(), context);
        // If encryption produced no encoded data, the request is skipped and encryptInfo.errorMsg
        // is used as the error message.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/precheck_nativesdk_click";
            RequestUtil.ReqObject requestObj = RequestUtil.requestLibGET(url, encryptInfo, context);
            respCode = requestObj.respCode;

            JSONObject json = RequestUtil.extractJsonObject(requestObj.bufferStr);
            // On a non-success status or body, the server's error payload is parsed for the error.
            if (RequestUtil.isSuccess(respCode, json)) {

                try {
                    responseInfo = parseResponse(json);
                    result = true;
                } catch (Exception e) {
                    errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck SDK Click Failed.",
                            e, params);
                }
            } else {
                errorObject = ErrorParseUtil.parseErrorData(respCode, json, "Precheck SDK Click Failed.", params);
            }
        } else {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null, params);
        }
        return result;
    }

    public static ResponseInfo parseResponse(JSONObject json) {
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.trackingLink = ParseJsonUtil.extractString("offer_tracking_link", json);
        return responseInfo;
    }
}
