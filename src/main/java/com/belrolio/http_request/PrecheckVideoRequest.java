/*
 * Asks the server whether a video SDK click is allowed and reports the answer through a callback.
 * startPrecheck stores the callback, signals start and runs a SafeAsyncTask whose call() runs
 * doPrecheck. doPrecheck encrypts the SDK id, sends a GET and sets responseInfo or errorObject.
 * handleResult then routes the Boolean to onSuccess or onError, and onFinally clears the task. The
 * state is held in instance fields, so each instance runs one precheck at a time.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class PrecheckVideoRequest {
    /**
     * Non-null while a precheck is pending on this instance; it blocks overlapping starts.
     */
    public SafeAsyncTask task = null;

    /**
     * Stays -1 if encryption fails, because only a returned request overwrites it.
     */
    public int respCode;
    public RequestUtil.PopulateInfo params;
    public ErrorParseUtil.ErrorObject errorObject;
    public ResponseInfo responseInfo;
    public IRequestResponse callback;

    public static class ResponseInfo {
        public boolean allowVideo;
    }

    public interface IRequestResponse {
        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onSuccess(ResponseInfo responseInfo);

        void onStartService();

        void onFinally();
    }

    public void startPrecheck(final String videoSdkId, final Context context, IRequestResponse callback) {
        // Starting again while pending returns silently and leaves the new callback unused.
        if (task != null) {
            return;
        }

        this.callback = callback;
        callback.onStartService();
        task = createTask(videoSdkId, context);
        task.execute();
    }

    public final SafeAsyncTask createTask(final String videoSdkId, final Context context) {
        return new SafeAsyncTask() {

            @Override
            public Boolean call() {
                return doPrecheck(videoSdkId, context);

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
                // Reset before onFinally so the handler can start another precheck right away.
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
        // The generic "Precheck Video Failed." error is used only when doPrecheck recorded nothing
        // more specific.
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck Video Failed.", e, params);
        }
        return errorObject;
    }

    public final boolean doPrecheck(String videoSdkId, Context context) {
        respCode = -1;
        // Cleared each run so buildError does not reuse an error from an earlier call.
        errorObject = null;
        boolean result = false;
        params = RequestUtil.initDefaultParams(context);

        params.addReqParam("video_sdk_id", videoSdkId);

        final CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(), context);
        // A null encoded string skips the request and reports the encryption error message.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/precheck_video_click";
            RequestUtil.ReqObject requestObj = RequestUtil.requestLibGET(url, encryptInfo, context);
            respCode = requestObj.respCode;

            JSONObject json = RequestUtil.extractJsonObject(requestObj.bufferStr);
            // A non-success status or body is turned into an error by parseErrorData.
            if (RequestUtil.isSuccess(respCode, json)) {

                try {
                    responseInfo = parseResponse(json);
                    result = true;
                } catch (Exception e) {
                    errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck Video Failed.",
                            e, params);
                }
            } else {
                errorObject = ErrorParseUtil.parseErrorData(respCode, json, "Precheck Video Failed.", params);
            }
        } else {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null, params);
        }
        return result;
    }

    public static ResponseInfo parseResponse(JSONObject json) {
        ResponseInfo responseInfo = new ResponseInfo();
        // false is passed as the fallback value to extractBoolean for "allow_video".
        responseInfo.allowVideo = ParseJsonUtil.extractBoolean("allow_video", false, json);
        return responseInfo;
    }
}
