/*
 * Sends a play's data for a KarmaPlayData item to /app_all/app_play_archive and tells a callback
 * whether the call succeeded. startArchive stores the callback, signals onStartService and runs a
 * SafeAsyncTask whose call() reaches performRequest through runRequest. performRequest adds the
 * play's JSON string and package name to the default params, encrypts them and sends a GET. No
 * reply data is kept, because parseResponse returns an empty ResponseInfo, so success only means
 * the reply passed isSuccess. The task's handlers report onSuccess or onError, show a toast for
 * thrown exceptions, and clear asyncTask before calling onFinally.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.KarmaPlayData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ExceptionUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;
import com.belrolio.util.ToastUtil;

import org.json.simple.JSONObject;

public class KarmaPlayArchiveRequest {

    public RequestUtil.PopulateInfo populateInfo;
    public ResponseInfo responseInfo;
    public ErrorParseUtil.ErrorObject errorObject;
    public int respCode;
    public IRequestResponse callback;
    /**
     * Non-null while an archive request runs; startArchive ignores calls until onFinally resets
     * it.
     */
    public SafeAsyncTask asyncTask = null;

    public static ResponseInfo parseResponse(JSONObject respJsonObj, Context context) {
        // Neither the reply body nor context is read; any reply accepted by isSuccess yields the
        // same empty ResponseInfo.
        return new ResponseInfo();
    }

    public final boolean performRequest(final KarmaPlayData karmaPlayData, Context context) {
        // Reset so an encryption failure reports -1 instead of a code left from an earlier run.
        respCode = -1;
        errorObject = null;
        RequestUtil.PopulateInfo pi = RequestUtil.initDefaultParams(context);
        this.populateInfo = pi;

        // Both play fields are added before getDataInput is called, whose result is what
        // encryptParam receives.
        pi.addReqParam("play_json_data_str", karmaPlayData.playJsonDataStr);
        pi.addReqParam("kp_pkg_name", karmaPlayData.pkgName);

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(pi.getDataInput(), context);
        // A null encoded string marks encryption failure; the GET is skipped and the encryptor's
        // message becomes the error.
        if (encryptInfo.dataEncodedStr == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null,
                    pi);
            return false;
        }

        final RequestUtil.ReqObject reqObj = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) +
                "/app_all/app_play_archive", encryptInfo, context);
        respCode = reqObj.respCode;
        final JSONObject jsonObject = RequestUtil.extractJsonObject(reqObj.bufferStr);

        boolean bSuccess = false;
        if (RequestUtil.isSuccess(respCode, jsonObject)) {
            try {
                responseInfo = parseResponse(jsonObject, context);
                bSuccess = true;
            } catch (Exception ex) {
                errorObject = ErrorParseUtil.initErrorObject(respCode,
                        "Karma Play Archive Failed", ex, pi);
            }
        } else {
            // For a rejected code or body, parseErrorData builds the error from that code and the
            // parsed JSON.
            errorObject = ErrorParseUtil.parseErrorData(respCode, jsonObject,
                    "Karma Play Archive Failed", pi);
        }

        return bSuccess;
    }

    public final ErrorParseUtil.ErrorObject getOrCreateError(Exception ex) {
        ErrorParseUtil.ErrorObject errorObject = this.errorObject;
        // A stored error from performRequest wins; ex is used only to build a fresh one when none
        // exists, which is then cached.
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Karma Play Archive " +
                    "Failed", ex, populateInfo);
            this.errorObject = errorObject;
        }
        return errorObject;
    }

    public final SafeAsyncTask createAsyncTask(final KarmaPlayData karmaPlayData, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return runRequest(KarmaPlayArchiveRequest.this, karmaPlayData, context);
            }

            public void handleResult(Boolean result) {
                if (result == true) {
                    callback.onSuccess(responseInfo);
                } else {
                    // performRequest stores an error on each false return, so null here usually
                    // just fetches that error.
                    ErrorParseUtil.ErrorObject errObj = getOrCreateError(null);
                    callback.onError(errObj);
                }
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((Boolean) object);
            }

            // An exception thrown in call() is shown as a toast with its full text. The callback
            // also gets onError for it.
            @Override
            public void onException(Exception ex) {
                String errMsg = ExceptionUtil.getFullStringFromException(ex);
                ToastUtil.showToast(errMsg, context);
                callback.onError(getOrCreateError(ex));
            }

            @Override
            public void onFinally() {
                // Cleared before the callback so its onFinally can start another archive.
                asyncTask = null;
                callback.onFinally();
            }
        };
    }

    public static boolean runRequest(KarmaPlayArchiveRequest karmaPlayArchiveRequest, KarmaPlayData karmaPlayData, Context context) {
        return karmaPlayArchiveRequest.performRequest(karmaPlayData, context);
    }

    public static IRequestResponse getCallback(KarmaPlayArchiveRequest karmaPlayArchiveRequest) {
        return karmaPlayArchiveRequest.callback;
    }

    public static ResponseInfo getResponseInfo(KarmaPlayArchiveRequest karmaPlayArchiveRequest) {
        return karmaPlayArchiveRequest.responseInfo;
    }

    public static ErrorParseUtil.ErrorObject buildError(KarmaPlayArchiveRequest karmaPlayArchiveRequest, Exception ex) {
        return karmaPlayArchiveRequest.getOrCreateError(ex);
    }

    public static SafeAsyncTask setAsyncTask(KarmaPlayArchiveRequest karmaPlayArchiveRequest, SafeAsyncTask _asyncTask) {
        karmaPlayArchiveRequest.asyncTask = _asyncTask;
        return _asyncTask;
    }

    public void startArchive(
            final KarmaPlayData karmaPlayData,
            Context context,
            IRequestResponse callback_) {
        // An archive request is already running.
        if (asyncTask != null) {
            return;
        }

        // The callback changes only when no request is running, so the active task keeps reporting
        // to its own caller.
        this.callback = callback_;
        callback_.onStartService();

        SafeAsyncTask task = createAsyncTask(karmaPlayData, context);
        // Stored before execute() so the guard above rejects overlapping calls at once.
        this.asyncTask = task;
        task.execute();
    }

    public interface IRequestResponse {
        void onStartService();

        void onSuccess(ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onFinally();
    }

    public static class ResponseInfo {
    }

}
