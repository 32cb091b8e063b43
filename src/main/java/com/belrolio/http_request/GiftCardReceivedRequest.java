/*
 * Fetches the user's list of received gift cards on a background task and delivers it through a
 * callback. fetchUserCardList stores the callback, fires onStartService and starts a task that
 * runs requestCardList. requestCardList sends only the default params, encrypted, to the wallet
 * endpoint and then parses gc_received_list. The result lands in the shared fields respCode,
 * errorObject and responseInfo, which the task's handlers read afterwards. A non-null task field
 * blocks overlapping fetches on one instance.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.GiftCardReceivedData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class GiftCardReceivedRequest {
    // --------- RESPONSE INFO ---------
    public static class ResponseInfo {

        public ArrayList<GiftCardReceivedData> gcReceivedList;    // gc_received_list

        public ResponseInfo() {
        }
    }

    // --------- CALLBACK INTERFACE ---------
    public interface IRequestResponse {
        void onStartService();              // Called, before calling the request
        void onError(ErrorParseUtil.ErrorObject errorObj); // Called when the request fails
        void onFinally();                   // Called, always, when process finishes (error, not error)
        void onSuccess(ResponseInfo responseInfo);
    }

    // --------- Main Entry ---------
    public IRequestResponse callback;
    public SafeAsyncTask task = null;
    public RequestUtil.PopulateInfo populateInfo;
    public int respCode;
    public ErrorParseUtil.ErrorObject errorObject;

    public ResponseInfo responseInfo;

    public final boolean requestCardList(Context ctx) {
        // Reset so that errors raised before a response, such as an encryption failure, report -1.
        this.respCode = -1;
        // Cleared so that getOrCreateError never returns an error from an earlier run.
        this.errorObject = null;

        // 1. Add request param info
        populateInfo = RequestUtil.initDefaultParams(ctx);

        // 2. Encrypt the request param
        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), ctx);
        // A null encoded string stops the request before sending, and the error keeps the
        // encryption message.
        if (encryptInfo.dataEncodedStr == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }

        // 3. Populate url
        String url = RequestUtil.getLibBaseURL(ctx) + "/app_all/wallet_card_all";

        // 4. Request
        RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, ctx);
        this.respCode = reqObject.respCode;

        // 5. Parse the response object
        JSONObject respJson = RequestUtil.extractJsonObject(reqObject.bufferStr);

        // Success depends on both the status code and the parsed body. When it fails,
        // parseErrorData builds the error from them with a fallback message.
        boolean isSuccess = RequestUtil.isSuccess(this.respCode, respJson);

        if (!isSuccess) {
            this.errorObject = ErrorParseUtil.parseErrorData(this.respCode, respJson, "GiftCard fetch failed.", populateInfo);
            return false;
        }

        // 6. Parse data
        try {
            // Any parse exception is turned into an error object, and responseInfo is set only on
            // a complete parse.
            this.responseInfo = parseResponse(respJson);
            return true;
        } catch (Exception e) {
            this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, "GiftCard fetch failed.", e, populateInfo);
            return false;
        }
    }

    public static ResponseInfo parseResponse(JSONObject respJson) {
        ResponseInfo responseInfo = new ResponseInfo();
        // Only gc_received_list is read; the list's contents for a missing key are whatever
        // parseGcReceivedList returns.
        responseInfo.gcReceivedList = GiftCardReceivedData.parseGcReceivedList("gc_received_list", respJson);
        return responseInfo;
    }

    public void fetchUserCardList(final Context ctx, IRequestResponse callback) {
        // Calls made while a fetch is pending are dropped without notifying their callback.
        if (this.task != null) return;
        this.callback = callback;
        this.callback.onStartService();
        this.task = createTask(ctx);
        this.task.execute();
    }

    // --------- UTIL ---------
    public final ErrorParseUtil.ErrorObject getOrCreateError(Exception e) {
        // Builds a generic error only when requestCardList stored none, for example when an
        // exception escaped it.
        if (errorObject == null)
            errorObject = ErrorParseUtil.initErrorObject(respCode, "GiftCard fetch failed.", e, populateInfo);
        return errorObject;
    }

    public final SafeAsyncTask createTask(final Context ctx) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return requestCardList(ctx);
            }

            @Override
            public void onException(Exception e) {
                callback.onError(getOrCreateError(e));
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            // A true result means responseInfo was just filled. A false result means an error was
            // recorded, which getOrCreateError(null) returns.
            private void handleResult(Boolean isSuccess) {
                if (isSuccess)
                    callback.onSuccess(responseInfo);
                else
                    callback.onError(getOrCreateError(null));
            }

            @Override
            public void onFinally() {
                // Cleared before the callback, so a new fetch can start from inside onFinally.
                task = null;
                callback.onFinally();
            }
        };
    }
}
