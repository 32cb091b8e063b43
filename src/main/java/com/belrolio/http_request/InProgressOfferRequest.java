/*
 * Fetches the user's in-progress offers from the /app_all/fetch_inprogress_offers endpoint and
 * hands a parsed ResponseInfo to a caller's callback. fetchInProgressOffers stores the callback,
 * signals onStartService and runs a SafeAsyncTask whose call() runs performRequest. performRequest
 * builds default params, encrypts them, sends a GET and either parses the body or records an
 * ErrorObject. The task's handlers turn the Boolean result into onSuccess or onError, and its
 * onFinally clears asyncTask before calling the callback's onFinally, so respCode, errorObject,
 * populateInfo and responseInfo are shared between the request and these handlers.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class InProgressOfferRequest {

    public IRequestResponse callback;
    public RequestUtil.PopulateInfo populateInfo;
    public ResponseInfo responseInfo;
    public ErrorParseUtil.ErrorObject errorObject;
    public int respCode;
    /**
     * Non-null while a fetch is in flight; only the task's onFinally sets it back to null, so
     * until then each new fetch is dropped without calling its callback.
     */
    public SafeAsyncTask asyncTask = null;

    public InProgressOfferRequest() {

    }

    /**
     * The static helpers here only forward to instance members or fields and add no logic.
     */
    public static boolean runRequest(InProgressOfferRequest inProgressOfferRequest, Context context) {
        return inProgressOfferRequest.performRequest(context);
    }

    public static ErrorParseUtil.ErrorObject buildError(InProgressOfferRequest inProgressOfferRequest, Exception ex) {
        return inProgressOfferRequest.getOrCreateError(ex);
    }

    public static IRequestResponse getCallback(InProgressOfferRequest inProgressOfferRequest) {
        return inProgressOfferRequest.callback;
    }

    public static ResponseInfo getResponseInfo(InProgressOfferRequest inProgressOfferRequest) {
        return inProgressOfferRequest.responseInfo;
    }

    public static SafeAsyncTask setAsyncTask(InProgressOfferRequest inProgressOfferRequest, SafeAsyncTask _asyncTask) {
        inProgressOfferRequest.asyncTask = _asyncTask;
        return _asyncTask;
    }

    public final boolean performRequest(Context context) {
        // Reset first so an error raised before any response, such as an encryption failure,
        // carries -1 instead of the code from an earlier run.
        this.respCode = -1;
        this.errorObject = null;

        RequestUtil.PopulateInfo pi = RequestUtil.initDefaultParams(context);
        this.populateInfo = pi;

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(pi.getDataInput(), context);
        // A null encoded string marks encryption failure; the request is never sent and the
        // encryptor's own message becomes the error text.
        if (encryptInfo.dataEncodedStr == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, encryptInfo.errorMsg, null, pi);
            return false;
        }


        final RequestUtil.ReqObject reqObj = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) +
                "/app_all/fetch_inprogress_offers", encryptInfo, context);

        // For example, a 200 reply whose body isSuccess accepts goes to parsing; any other code or
        // body is turned into an ErrorObject by parseErrorData from that same code and JSON.
        this.respCode = reqObj.respCode;
        final JSONObject jsonObject = RequestUtil.extractJsonObject(reqObj.bufferStr);

        boolean bSuccess = false;
        if (RequestUtil.isSuccess(this.respCode, jsonObject)) {
            try {
                MyJson.MyJsonObject myJsonObject = new MyJson.MyJsonObject(jsonObject);
                this.responseInfo = parseResponse(myJsonObject, context);
                bSuccess = true;
            } catch (Exception ex) {
                this.errorObject = ErrorParseUtil.initErrorObject(this.respCode,
                        "InProgress Offer Fetch Failed.", ex, pi);
            }
        } else {
            this.errorObject = ErrorParseUtil.parseErrorData(this.respCode, jsonObject,
                    "InProgress Offer Fetch Failed.", pi);
        }


        return bSuccess;
    }

    public void fetchInProgressOffers(Context context, IRequestResponse callback) {
        // A fetch is already running.
        if (this.asyncTask != null) {
            return;
        }

        // The callback is replaced only when no fetch is running, so the task's handlers report to
        // the callback that started it.
        this.callback = callback;
        callback.onStartService();

        SafeAsyncTask task = createAsyncTask(context);
        // The task is stored before execute() so the guard above already sees it as running.
        this.asyncTask = task;
        task.execute();
    }

    public final ErrorParseUtil.ErrorObject getOrCreateError(Exception ex) {
        // An error recorded by performRequest takes precedence; ex and the generic message are
        // used only when none was recorded, and the new object is cached so later calls return the
        // same one.
        ErrorParseUtil.ErrorObject errorObject = this.errorObject;
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "InProgress Offer " +
                    "Fetch Failed.", ex, populateInfo);
            this.errorObject = errorObject;
        }
        return errorObject;
    }

    public final SafeAsyncTask createAsyncTask(final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return performRequest(context);
            }

            public void handleResult(Boolean result) {
                if (result == true) {
                    callback.onSuccess(responseInfo);
                } else {
                    // performRequest sets errorObject on each path that returns false, so passing
                    // null here usually just returns that stored error.
                    ErrorParseUtil.ErrorObject errObj = getOrCreateError(null);
                    callback.onError(errObj);
                }
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((Boolean) object);
            }

            @Override
            public void onException(Exception ex) {
                ErrorParseUtil.ErrorObject errObj = getOrCreateError(ex);
                callback.onError(errObj);
            }

            @Override
            public void onFinally() {
                // Cleared before the callback runs so the callback's onFinally may start a new
                // fetch.
                asyncTask = null;
                callback.onFinally();
            }
        };
    }

    public static ResponseInfo parseResponse(MyJson.MyJsonObject myJsonObject,
                                             Context context) {
        JSONObject responseData = myJsonObject.simpleJsonObject;
        ResponseInfo responseInfo = new ResponseInfo();
        // The offers come from the inprog_offer_array key; the remaining fields are plain strings
        // read from the same top-level object.
        responseInfo.inprogressOfferList = InProgressOfferData.parseDataList(
                "inprog_offer_array",
                myJsonObject, context);

        responseInfo.appBarTitle = ParseJsonUtil.extractString("inprog_main_title",
                responseData);
        responseInfo.subHeaderClickStr = ParseJsonUtil.extractString(
                "inprog_subheader_click_str", responseData);
        responseInfo.subHeaderClickLinkUrl = ParseJsonUtil.extractString(
                "inprog_subheader_click_link_url", responseData);
        responseInfo.footerMsg = ParseJsonUtil.extractString("inprog_footer_msg",
                responseData);
        responseInfo.emptyTitle = ParseJsonUtil.extractString("inprog_empty_title",
                responseData);
        responseInfo.emptyMsg = ParseJsonUtil.extractString("inprog_empty_msg",
                responseData);
        return responseInfo;
    }

    public interface IRequestResponse {
        void onStartService();

        void onSuccess(ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onFinally();
    }

    public static class ResponseInfo {
        public String appBarTitle;
        public String subHeaderClickStr;
        public String subHeaderClickLinkUrl;
        public ArrayList<InProgressOfferData> inprogressOfferList;
        public String footerMsg;
        public String emptyTitle;
        public String emptyMsg;
    }

}
