/*
 * Redeems a gift card, identified by its string id, on a background task and reports the server's
 * reply through a callback. redeemGiftCard stores the callback, fires onStartService and starts a
 * task that runs requestRedeem. requestRedeem adds gc_str_id to the default params, encrypts them,
 * picks the redeem endpoint by app name, sends a GET and parses the reply. The outcome is left in
 * respCode, errorObject and responseInfo for the task's handlers. A non-null task field makes
 * redeemGiftCard ignore calls until the running redeem finishes.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.core.LibResource;
import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class GiftCardRedeemRequest {
    // --------- RESPONSE INFO ---------
    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;                          // user_info

        public String redeemPointsStr;                                    // redeem_points_str
        public String redeemBonusTitle;                                   // redeem_bonus_title
        public String redeemBonusMsg;                                     // redeem_bonus_msg

        public ProfileRewardLevelStatData profileRewardLevelStatData;     // profile_reward_level_stat_data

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

    public final boolean requestRedeem(String gcStrId, Context ctx) {
        // -1 stays as the error code when the failure happens before any response, such as an
        // encryption failure.
        this.respCode = -1;
        // Cleared so that getOrCreateError cannot return an error from an earlier redeem.
        this.errorObject = null;

        // 1. Add request param info
        populateInfo = RequestUtil.initDefaultParams(ctx);
        // gcStrId is sent as given; this code does not check it for null or empty.
        populateInfo.addReqParam("gc_str_id", gcStrId);

        // 2. Encrypt the request param
        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), ctx);
        // When encryption fails, nothing is sent and the error carries the encryption message.
        if (encryptInfo.dataEncodedStr == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }

        // 3. Populate url
        String url;
        String appName = LibResource.getAppName(ctx);
        // Only an exact, case-sensitive match of the one name checked here selects the
        // app-specific path. A null name or any other name, for example "myapp", uses the base URL
        // plus "/app_all/redeem_giftcard". The null check comes first, so a null name cannot
        // throw.
        if (appName != null && appName.equals("karmawhale"))
            url = RequestUtil.getLibBaseURL(ctx) + "/karmawhale/redeem_giftcard";   // App specific for karmawhale
        else
            url = RequestUtil.getLibBaseURL(ctx) + "/app_all/redeem_giftcard";

        // 4. Request
        RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, ctx);
        this.respCode = reqObject.respCode;


        // 5. Parse the response object
        JSONObject respJson = RequestUtil.extractJsonObject(reqObject.bufferStr);
        // The status code and the parsed body together decide success. On failure, parseErrorData
        // builds the error with "Redeem failed." as its fallback message.
        boolean isSuccess = RequestUtil.isSuccess(this.respCode, respJson);
        if (!isSuccess) {
            this.errorObject = ErrorParseUtil.parseErrorData(this.respCode, respJson, "Redeem failed.", populateInfo);
            return false;
        }

        // 6. Parse data
        try {
            // A parse exception on an accepted reply becomes an error object, and responseInfo is
            // set only when parsing completes.
            this.responseInfo = parseResponse(respJson);
            return true;
        } catch (Exception e) {
            this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, "Redeem failed.", e, populateInfo);
            return false;
        }
    }

    public static ResponseInfo parseResponse(JSONObject respJson) {
        // The wrapper is used only for the stat block. user_info and the three redeem strings are
        // read from the raw JSONObject.
        MyJson.MyJsonObject mainJsonObject = new MyJson.MyJsonObject(respJson);
        ResponseInfo responseInfo = new ResponseInfo();

        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", respJson);

        responseInfo.redeemPointsStr = ParseJsonUtil.extractString("redeem_points_str", respJson);
        responseInfo.redeemBonusTitle = ParseJsonUtil.extractString("redeem_bonus_title", respJson);
        responseInfo.redeemBonusMsg = ParseJsonUtil.extractString("redeem_bonus_msg", respJson);

        // The stat block is read through the wrapped object, and ProfileRewardLevelStatData parses
        // whatever getJsonObjectByKey returns.
        MyJson.MyJsonObject profileRewardLevelStatDataObj = mainJsonObject.getJsonObjectByKey("profile_reward_level_stat_data");
        responseInfo.profileRewardLevelStatData = ProfileRewardLevelStatData.parseSingleData(profileRewardLevelStatDataObj);

        return responseInfo;
    }

    public void redeemGiftCard(String gcStrId, final Context ctx, IRequestResponse callback) {
        // A call made while a redeem is pending returns without storing its id or callback, so
        // that callback gets no onStartService, onError or onFinally.
        if (this.task != null) return;
        this.callback = callback;
        this.callback.onStartService();
        this.task = createTask(gcStrId, ctx);
        this.task.execute();
    }

    // --------- UTIL ---------
    public final ErrorParseUtil.ErrorObject getOrCreateError(Exception e) {
        // Returns the error that requestRedeem recorded, if there is one. Otherwise it builds a
        // generic "Redeem failed." error from the current respCode, which is -1 if the request
        // never got a response.
        if (errorObject == null)
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Redeem failed.", e, populateInfo);
        return errorObject;
    }

    public final SafeAsyncTask createTask(final String gcStrId, final Context ctx) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return requestRedeem(gcStrId, ctx);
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
                // True means responseInfo was just filled by requestRedeem. False means
                // errorObject was set, so getOrCreateError(null) normally returns that stored
                // error.
                if (isSuccess)
                    callback.onSuccess(responseInfo);
                else
                    callback.onError(getOrCreateError(null));
            }

            @Override
            public void onFinally() {
                // Cleared before the callback runs, so a redeem started from inside onFinally is
                // accepted instead of being dropped.
                task = null;
                callback.onFinally();
            }
        };
    }
}
