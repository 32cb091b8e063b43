/*
 * Asks the library server, in the background, to delete the current account, then passes the
 * server's success message or an error to a listener. sendDelete starts a task whose call runs
 * performDelete. performDelete encrypts the default parameters and sends them with a GET to the
 * delete_account endpoint. The outcome lands in responseInfo, responseCode and errorObject, which
 * the task callbacks read. asyncTask prevents overlapping requests and is cleared in onFinally.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class DeleteAccountRequest {
    public static class ResponseInfo {
        public String successMsg;
    }

    public interface IRequestResponse {
        void onStartService();
        void onSuccess(ResponseInfo responseInfo);
        void onError(ErrorParseUtil.ErrorObject errorObject);
        void onFinally();
    }

    public IRequestResponse listener;
    public ResponseInfo responseInfo;
    public int responseCode;
    public ErrorParseUtil.ErrorObject errorObject;
    public RequestUtil.PopulateInfo populateInfo;
    public SafeAsyncTask asyncTask = null;


    /**
     * Only success_msg is read; any exception here reaches the catch block in performDelete.
     */
    public static ResponseInfo parseResponse(JSONObject responseJsonObj)
    {
        ResponseInfo responseInfo = new ResponseInfo();

        responseInfo.successMsg = ParseJsonUtil.extractString("success_msg", responseJsonObj);

        return responseInfo;
    }

    /**
     * Returns true only when isSuccess accepts the status and body and parsing succeeds.
     * responseCode stays -1 if encryption fails before the request is sent.
     */
    public final boolean performDelete(Context context)
    {
        responseCode = -1;
        errorObject = null;
        populateInfo = RequestUtil.initDefaultParams(context);
        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        if (encryptInfo.dataEncodedStr == null) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }

        String fullURL = RequestUtil.getLibBaseURL(context)+"/app_all/delete_account";

        RequestUtil.ReqObject reqObj = RequestUtil.requestLibGET(fullURL, encryptInfo, context);
        responseCode = reqObj.respCode;

        JSONObject responseJsonObject = RequestUtil.extractJsonObject(reqObj.bufferStr);
        // On failure, parseErrorData builds the error from the server's body, with "Delete Account
        // Failed." as the fallback message.
        if (RequestUtil.isSuccess(responseCode, responseJsonObject)) {
            try {
                responseInfo = parseResponse(responseJsonObject);
            }
            catch (Exception ex) {
                errorObject = ErrorParseUtil.initErrorObject(responseCode, "Delete Account Failed.", ex, populateInfo);
                return false;
            }
            return true;
        }
        else {
            errorObject = ErrorParseUtil.parseErrorData(responseCode, responseJsonObject, "Delete Account Failed.", populateInfo);
            return false;
        }
    }

    /**
     * Keeps an error already recorded by performDelete. Otherwise it builds one from responseCode
     * and ex; for example, responseCode is -1 when call() threw before any reply.
     */
    public final ErrorParseUtil.ErrorObject buildError(Exception ex)
    {
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, "Delete Account Failed.", ex, populateInfo);
        }

        return errorObject;
    }


    public final SafeAsyncTask createTask(final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return performDelete(context);
            }
            public void handleResult(Boolean result) {
                if (result) {
                    listener.onSuccess(responseInfo);
                }
                else {
                    listener.onError(buildError(null));
                }
            }
            @Override
            public void onSuccess(Object obj) {
                handleResult((Boolean)obj);
            }
            @Override
            public void onException(Exception ex) {
                listener.onError(buildError(ex));
            }
            @Override
            public void onFinally() {
                // Cleared before the listener's onFinally, so a retry started there is accepted.
                asyncTask = null;
                listener.onFinally();
            }
        };
    }


    public void sendDelete(IRequestResponse callback, Context context)
    {
        // Returns without a word if a deletion is already running; the new callback is not
        // registered.
        if (asyncTask != null) {
            return;
        }

        listener = callback;
        callback.onStartService();
        asyncTask = createTask(context);
        asyncTask.execute();
    }

}
