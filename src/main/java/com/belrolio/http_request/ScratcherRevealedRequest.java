/*
 * Sends one scratcher id to the revealed_scratcher endpoint and returns a points flag and a dialog
 * string from the reply, delivered through a four-method callback. startRevealedScratcher calls
 * onStartService, then executes a SafeAsyncTask whose call runs requestRevealedScratcher. That
 * method encrypts the default params plus scratcher_id, issues the GET, and parses a successful
 * reply. The request and the task callbacks share the public respCode, errorObject, populateInfo
 * and responseInfo fields. Only one task runs per instance at a time.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ErrorParseUtil.ErrorObject;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.RequestUtil.ReqObject;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class ScratcherRevealedRequest {


    public static class ResponseInfo {
        public boolean pointsGreaterThanZero;
        public String dialogPointsStr;
    }

    public int respCode;

    public RequestUtil.PopulateInfo populateInfo;
    public ErrorObject errorObject;

    public interface IRequestResponse {
        void onStartService();
        void onSuccess(ResponseInfo responseInfo);
        void onError(ErrorObject errorObject);
        void onFinally();
    }

    /**
     * Non-null while a task is pending. It blocks new starts until the task's onFinally clears it.
     */
    public SafeAsyncTask asyncTask = null;
    public IRequestResponse callback;
    public ResponseInfo responseInfo;

    /**
     * Reads the points flag and dialog string straight from the raw JSONObject. An exception here
     * becomes a "Scratcher Revealed failed." error in the caller.
     */
    public static ResponseInfo parseResponse(JSONObject responseObj) {
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.pointsGreaterThanZero = ParseJsonUtil.extractBoolean("points_greater_than_zero", true, responseObj);
        responseInfo.dialogPointsStr = ParseJsonUtil.extractString("dialog_points_str", responseObj);
        return responseInfo;
    }

    /**
     * Synchronous. It returns true only when responseInfo was set from a successful reply, and
     * each false path has just assigned errorObject. errorObject is reset first so ensureError
     * cannot return a previous run's error.
     */
    public final boolean requestRevealedScratcher(String scratcherID, Context context) {

        // -1 until the server returns a response code
        this.respCode = -1;
        this.errorObject = null;

        this.populateInfo = RequestUtil.initDefaultParams(context);

        this.populateInfo.addReqParam("scratcher_id", scratcherID);

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);


        // A null payload means encryption failed. No request is made, respCode stays -1, and the
        // encryptor's message is used.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/revealed_scratcher";
            ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, context);
            this.respCode = reqObject.respCode;
            JSONObject responseObj = RequestUtil.extractJsonObject(reqObject.bufferStr);
            // A failed check passes the body to parseErrorData so the server's error data is used
            // for the error.
            if (RequestUtil.isSuccess(this.respCode, responseObj)) {
                try {
                    this.responseInfo = parseResponse(responseObj);
                    return true;
                } catch (Exception e) {
                    this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, "Scratcher Revealed failed.", e, populateInfo);
                    return false;
                }
            } else {
                this.errorObject = ErrorParseUtil.parseErrorData(this.respCode, responseObj, "Scratcher Revealed failed.", populateInfo);
                return false;
            }
        } else {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, encryptInfo.errorMsg, null, this.populateInfo);
        }
        return false;
    }

    /**
     * Returns the error already recorded when there is one. Otherwise it builds a generic one with
     * the current respCode and the given exception, for example -1 and the thrown exception when
     * the GET itself failed.
     */
    public final ErrorObject ensureError(Exception e) {
        if (this.errorObject == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, "Scratcher Revealed failed.", e, this.populateInfo);
        }
        return this.errorObject;
    }

    public final SafeAsyncTask createTask(final String scratcherID, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return requestRevealedScratcher(scratcherID, context);
            }

            @Override
            public void onSuccess(Object arg) {
                boolean success = (Boolean) arg;
                if (success) {
                    // call set responseInfo before this callback runs, so the callback gets this
                    // run's result.
                    callback.onSuccess(responseInfo);
                } else {
                    callback.onError(ensureError(null));
                }
            }

            @Override
            public void onException(Exception e) {
                callback.onError(ensureError(e));
            }

            @Override
            public void onFinally() {
                // Cleared before callback.onFinally so the callback can start another reveal on
                // this instance.
                asyncTask = null;
                callback.onFinally();
            }
        };
    }

    /**
     * The callback comes before the context in this signature. A call made while a task is pending
     * returns without notifying the callback.
     */
    public void startRevealedScratcher(String scratcherID,
                                       IRequestResponse callback,
                                       Context context) {
        if (this.asyncTask != null) {
            return;
        }
        this.callback = callback;
        this.callback.onStartService();
        this.asyncTask = createTask(scratcherID, context);
        this.asyncTask.execute();
    }

}
