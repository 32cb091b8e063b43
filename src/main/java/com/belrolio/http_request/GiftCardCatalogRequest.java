/*
 * Fetches the gift-card catalog on a background task and hands the parsed result to a
 * caller-supplied callback. fetchGiftCardsAll stores the callback, fires onStartService and starts
 * the task built by createTask. The task's call runs requestCatalog, which builds the default
 * params, encrypts them, sends a GET to the catalog endpoint, checks the reply and parses it with
 * parseResponse. requestCatalog leaves its outcome in the shared fields respCode, errorObject and
 * responseInfo, and the task's handlers read those fields to choose between onSuccess and onError.
 * A non-null task field makes fetchGiftCardsAll ignore new calls until onFinally clears it.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.GiftCardChoiceData;
import com.belrolio.model.GiftCardCountrySelectData;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class GiftCardCatalogRequest {

    // --------- RESPONSE INFO ---------
    public static class ResponseInfo {

        public MyJson.MyJsonObject userJsonInfo;          // user_info

        public ArrayList<GiftCardChoiceData> gcChoiceList; // gc_choice_array

        public ArrayList<GiftCardCountrySelectData> gcCountrySelectorList; // gc_country_selector_array

        public String gcDefaultCountrySelect;             // gc_default_country_select

        public String gcFooterMsg;                        // gc_footer_msg

        public String rewardsInfoUrl;                     // rewards_info_url

        public String paypalEmail;                        // paypal_email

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

    public final boolean requestCatalog(Context ctx) {
        // -1 marks that no HTTP response has been seen yet, so an error built before the request,
        // such as an encryption failure, carries -1 as its code.
        respCode = -1;
        // Cleared so that getOrCreateError cannot return an error left over from an earlier run of
        // this instance.
        errorObject = null;

        // 1. Add request param info
        populateInfo = RequestUtil.initDefaultParams(ctx);

        // 2. Encrypt the request param
        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), ctx);
        // A null encoded string means encryption failed, so the request is never sent and the
        // error keeps the encryption message.
        if (encryptInfo.dataEncodedStr == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }

        // 3. Populate url
        String url = RequestUtil.getLibBaseURL(ctx) + "/app_all/giftcard_catalog_all";

        // 4. Request
        RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, ctx);
        respCode = reqObject.respCode;

        // 5. Parse the response object
        JSONObject respJson = RequestUtil.extractJsonObject(reqObject.bufferStr);

        // isSuccess gets both the status code and the parsed body; on false, parseErrorData builds
        // the error from those same two values, with a fallback message.
        boolean isSuccess = RequestUtil.isSuccess(respCode, respJson);

        if (!isSuccess) {
            errorObject = ErrorParseUtil.parseErrorData(respCode, respJson, "GiftCard fetch failed.", populateInfo);
            return false;
        }

        // 6. Parse data
        try {
            // A parse exception on an accepted reply becomes an error object here, and
            // responseInfo is assigned only after parsing finishes.
            responseInfo = parseResponse(respJson);
            return true;
        } catch (Exception e) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "GiftCard fetch failed.", e, populateInfo);
            return false;
        }
    }

    /**
     * Static and independent of instance state. Some keys are read from the raw JSONObject and
     * others from the MyJsonObject wrapper, depending on which form each parser takes;
     * gc_choice_array and paypal_email go through the wrapper.
     */
    public static ResponseInfo parseResponse(JSONObject respJson) {
        MyJson.MyJsonObject mainJsonObject = new MyJson.MyJsonObject(respJson);

        ResponseInfo responseInfo = new ResponseInfo();

        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", respJson);

        responseInfo.gcChoiceList = GiftCardChoiceData.parseDataList("gc_choice_array", mainJsonObject);
        responseInfo.gcCountrySelectorList = GiftCardCountrySelectData.parseCountrySelectorList("gc_country_selector_array", respJson);

        responseInfo.gcDefaultCountrySelect = ParseJsonUtil.extractString("gc_default_country_select", respJson);
        responseInfo.gcFooterMsg = ParseJsonUtil.extractString("gc_footer_msg", respJson);
        responseInfo.rewardsInfoUrl = ParseJsonUtil.extractString("rewards_info_url", respJson);

        responseInfo.paypalEmail = ParseJsonUtil.extractString("paypal_email", mainJsonObject);
        return responseInfo;
    }

    /**
     * While a fetch is pending the call returns at once, so the new callback is not stored and
     * receives no calls at all. onStartService runs on the caller's thread before the task starts.
     */
    public void fetchGiftCardsAll(final Context ctx, IRequestResponse callback) {
        if (this.task != null) return;
        this.callback = callback;
        this.callback.onStartService();
        this.task = createTask(ctx);
        this.task.execute();
    }

    // --------- UTIL ---------
    public final ErrorParseUtil.ErrorObject getOrCreateError(Exception e) {
        // Returns the error that requestCatalog already recorded. Only when none was set, for
        // example when an exception escapes before any error is stored, does it build a generic
        // one from the current respCode, which is still -1 if the failure came before a response.
        if (errorObject == null)
            errorObject = ErrorParseUtil.initErrorObject(respCode, "GiftCard fetch failed.", e, populateInfo);
        return errorObject;
    }

    public final SafeAsyncTask createTask(final Context ctx) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return requestCatalog(ctx);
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
                // The task is cleared before the callback runs, so calling fetchGiftCardsAll from
                // inside onFinally starts a new fetch instead of being ignored.
                task = null;
                callback.onFinally();
            }
        };
    }
}
