/*
 * Sends a play's data for a KarmaPlayData item to /app_all/app_play_begin and hands back the
 * KarmaPlayData parsed from the reply. beginPlay stores the callback, signals onStartService and
 * runs a SafeAsyncTask; performRequest adds the play's JSON string and package name to the default
 * params, encrypts them, sends a GET and parses karma_play_single_data. The task's handlers reach
 * the instance through the static helpers runRequest, buildError, setAsyncTask and getCallback,
 * which forward to performRequest, getOrCreateError and the fields. asyncTask stays non-null from
 * beginPlay until onFinally, blocking overlapping begins.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.KarmaPlayData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class KarmaPlayBeginRequest {

    public RequestUtil.PopulateInfo populateInfo;
    public ResponseInfo responseInfo;
    public ErrorParseUtil.ErrorObject errorObject;
    public int respCode;
    public IRequestResponse callback;
    /**
     * Set by beginPlay and reset only through setAsyncTask in the task's onFinally.
     */
    public SafeAsyncTask asyncTask = null;

    public KarmaPlayBeginRequest() {
    }

    public static ResponseInfo parseResponse(JSONObject respJsonObj, Context context) {
        ResponseInfo responseInfo = new ResponseInfo();
        // If the key is missing, get returns null and that null goes to parseSingleData; if its
        // value is not a JSON object the cast throws and performRequest's catch records a begin
        // failure.
        responseInfo.karmaPlayData = KarmaPlayData.parseSingleData((JSONObject) respJsonObj.get("karma_play_single_data"), context.getPackageManager());
        return responseInfo;
    }

    public void beginPlay(final KarmaPlayData karmaPlayData, final Context context,
                          IRequestResponse callbackKarmaPlayBegin) {
        // A begin request is already running.
        if (this.asyncTask != null) {
            return;
        }

        // The callback is swapped only when no begin is running, so the active task reports to its
        // own caller.
        this.callback = callbackKarmaPlayBegin;
        callbackKarmaPlayBegin.onStartService();

        SafeAsyncTask task = createAsyncTask(karmaPlayData, context);
        // Stored before execute() so a second beginPlay during the run hits the guard.
        this.asyncTask = task;
        task.execute();
    }

    public final boolean performRequest(final KarmaPlayData karmaPlayData, Context context) {
        // Reset so a failure before any reply reports -1 instead of an old code.
        this.respCode = -1;
        this.errorObject = null;

        RequestUtil.PopulateInfo pi = RequestUtil.initDefaultParams(context);
        this.populateInfo = pi;

        // Added before getDataInput is called, whose result is what encryptParam receives.
        pi.addReqParam("play_json_data_str", karmaPlayData.playJsonDataStr);
        pi.addReqParam("kp_pkg_name", karmaPlayData.pkgName);

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(pi.getDataInput(), context);
        // Encryption failure leaves the code at -1 and uses the encryptor's message as the error
        // text.
        if (encryptInfo.dataEncodedStr == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, encryptInfo.errorMsg, null, pi);
            return false;
        }

        final RequestUtil.ReqObject reqObj = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/app_play_begin", encryptInfo, context);
        this.respCode = reqObj.respCode;
        final JSONObject jsonObject = RequestUtil.extractJsonObject(reqObj.bufferStr);

        boolean bSuccess = false;
        if (RequestUtil.isSuccess(this.respCode, jsonObject)) {
            try {
                responseInfo = parseResponse(jsonObject, context);
                bSuccess = true;
            } catch (Exception ex) {
                errorObject = ErrorParseUtil.initErrorObject(respCode, "Karma Play Begin Failed", ex, pi);
            }
        } else {
            errorObject = ErrorParseUtil.parseErrorData(respCode, jsonObject, "Karma Play Begin Failed", pi);
        }

        return bSuccess;
    }

    public final ErrorParseUtil.ErrorObject getOrCreateError(Exception ex) {
        ErrorParseUtil.ErrorObject errorObject = this.errorObject;
        // An error from performRequest is reused; only when none exists is a new one built with ex
        // and cached.
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(this.respCode, "Karma Play Begin Failed", ex, this.populateInfo);
            this.errorObject = errorObject;
        }
        return errorObject;
    }

    public final SafeAsyncTask createAsyncTask(final KarmaPlayData karmaPlayData, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return KarmaPlayBeginRequest.runRequest(KarmaPlayBeginRequest.this, karmaPlayData, context);
            }

            public void handleResult(Boolean result) {
                if (result == true) {
                    callback.onSuccess(responseInfo);
                } else {
                    // performRequest stores an error before each false return, so null here
                    // usually returns that stored error.
                    ErrorParseUtil.ErrorObject errObj = buildError(KarmaPlayBeginRequest.this, null);
                    callback.onError(errObj);
                }
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((Boolean) object);
            }

            @Override
            public void onException(Exception ex) {
                ErrorParseUtil.ErrorObject errObj = buildError(KarmaPlayBeginRequest.this, ex);
                callback.onError(errObj);
            }

            @Override
            public void onFinally() {
                // Cleared before onFinally so the callback can begin another play from inside it.
                setAsyncTask(KarmaPlayBeginRequest.this, null);
                KarmaPlayBeginRequest.getCallback(KarmaPlayBeginRequest.this).onFinally();
            }
        };
    }

    public static boolean runRequest(KarmaPlayBeginRequest karmaPlayBeginRequest, KarmaPlayData karmaPlayData, Context context) {
        return karmaPlayBeginRequest.performRequest(karmaPlayData, context);
    }

    public static IRequestResponse getCallback(KarmaPlayBeginRequest karmaPlayBeginRequest) {
        return karmaPlayBeginRequest.callback;
    }

    public static ResponseInfo getResponseInfo(KarmaPlayBeginRequest karmaPlayBeginRequest) {
        return karmaPlayBeginRequest.responseInfo;
    }

    public static ErrorParseUtil.ErrorObject buildError(KarmaPlayBeginRequest karmaPlayBeginRequest, Exception ex) {
        return karmaPlayBeginRequest.getOrCreateError(ex);
    }

    public static SafeAsyncTask setAsyncTask(KarmaPlayBeginRequest karmaPlayBeginRequest, SafeAsyncTask _asyncTask) {
        karmaPlayBeginRequest.asyncTask = _asyncTask;
        return _asyncTask;
    }

    public interface IRequestResponse {
        void onStartService();

        void onSuccess(ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onFinally();
    }

    public static class ResponseInfo {
        public KarmaPlayData karmaPlayData;
    }
}
