/*
 * Loads a single received gift card, chosen by its card id, on a background task and returns it
 * through a callback. fetchMyCardSingle stores the callback, fires onStartService and starts a
 * task whose call runs requestCard with the given card data. requestCard encrypts the params,
 * sends a GET to the card-details endpoint and parses the reply. It writes respCode, errorObject
 * and responseInfo, and the task's handlers read them to pick onSuccess or onError. While task is
 * non-null, further fetches on the same instance are ignored.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.GiftCardReceivedData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class GiftCardReceivedDetailRequest {
    // --------- RESPONSE INFO ---------
    public static class ResponseInfo {
        public GiftCardReceivedData receivedCard;         // gc_received_single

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

    public final boolean requestCard(GiftCardReceivedData gcReceivedData, Context ctx) {
        // -1 stays the error code for any failure that happens before a response arrives.
        this.respCode = -1;
        this.errorObject = null;

        // 1. Add request param info
        populateInfo = RequestUtil.initDefaultParams(ctx);
        // Only cardId is taken from the card data. A null gcReceivedData throws here, before any
        // error is stored, so the error is later built by getOrCreateError with code -1.
        populateInfo.addReqParam("card_id", gcReceivedData.cardId);

        // 2. Encrypt the request param
        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), ctx);
        // When encryption fails, nothing is sent and the error carries the encryption message.
        if (encryptInfo.dataEncodedStr == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }

        // 3. Populate url
        String url = RequestUtil.getLibBaseURL(ctx) + "/app_all/redeemed_card_specifics";

        // 4. Request
        RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, ctx);
        this.respCode = reqObject.respCode;

        // 5. Parse the response object
        JSONObject respJson = RequestUtil.extractJsonObject(reqObject.bufferStr);

        // The status code and the parsed body together decide success. On failure, parseErrorData
        // falls back to the fixed message.
        boolean isSuccess = RequestUtil.isSuccess(this.respCode, respJson);

        if (!isSuccess) {
            this.errorObject = ErrorParseUtil.parseErrorData(this.respCode, respJson, "MyReward fetch failed.", populateInfo);
            return false;
        }

        // 6. Parse data
        try {
            // Parse exceptions become an error object here, and responseInfo changes only when
            // parsing succeeds.
            this.responseInfo = parseResponse(respJson);
            return true;
        } catch (Exception e) {
            this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, "MyReward fetch failed.", e, populateInfo);
            return false;
        }
    }

    /**
     * Only gc_received_single is read. Whatever parseSingleData yields for a missing key is passed
     * on unchanged in receivedCard.
     */
    public static ResponseInfo parseResponse(JSONObject respJson) {
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.receivedCard = GiftCardReceivedData.parseSingleData("gc_received_single", respJson);
        return responseInfo;
    }

    public void fetchMyCardSingle(GiftCardReceivedData gcReceivedData, final Context ctx, IRequestResponse callback) {
        // A call made while a fetch is pending is dropped: its card data and callback are never
        // used.
        if (this.task != null) return;
        this.callback = callback;
        this.callback.onStartService();
        this.task = createTask(gcReceivedData, ctx);
        this.task.execute();
    }

    // --------- UTIL ---------
    public final ErrorParseUtil.ErrorObject getOrCreateError(Exception e) {
        // Prefers the error already recorded by requestCard and builds a generic one only when
        // none exists, using the respCode current at that moment.
        if (errorObject == null)
            errorObject = ErrorParseUtil.initErrorObject(respCode, "MyReward fetch failed.", e, populateInfo);
        return errorObject;
    }

    public final SafeAsyncTask createTask(final GiftCardReceivedData gcReceivedData, final Context ctx) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return requestCard(gcReceivedData, ctx);
            }

            @Override
            public void onException(Exception e) {
                callback.onError(getOrCreateError(e));
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            private void handleResult(Boolean isSuccess) {
                if (isSuccess)
                    callback.onSuccess(responseInfo);
                else
                    callback.onError(getOrCreateError(null));
            }

            @Override
            public void onFinally() {
                // Cleared before the callback so that fetchMyCardSingle can be called again from
                // inside onFinally.
                task = null;
                callback.onFinally();
            }
        };
    }
}
