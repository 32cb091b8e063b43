/*
 * Fetches the subject and message text used to share an offer, running the request in the
 * background and reporting to a caller-supplied listener. A start call notifies the listener and
 * launches a SafeAsyncTask that runs performRequest. performRequest encrypts the default
 * parameters plus any offer, karma-time and click JSON strings, then sends them with GET to the
 * offer_share_strings path under the library base URL. On success it parses the two strings into
 * responseInfo. The task's callbacks read that field, or errorObject, from the instance, so only
 * one request per instance may be in flight.
 */
package com.belrolio.http_request;

import android.content.Context;
import android.util.Log;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class OfferShareStringsRequest {

    /**
     * Replaced on each start call and read by every task callback; it must be non-null because
     * onStartService is invoked on it right away.
     */
    public IRequestResponse responseListener;
    public RequestUtil.PopulateInfo populateInfo;

    /**
     * Assigned only after a reply passes the success check; a later failed request leaves the
     * previous value in place.
     */
    public ResponseInfo responseInfo;
    /**
     * Cleared at the start of performRequest; any failing branch stores a specific error here for
     * ensureErrorObject to return.
     */
    public ErrorParseUtil.ErrorObject errorObject;
    /**
     * Set to -1 before each request and overwritten only when an HTTP reply is received.
     */
    public int responseCode;

    /**
     * Guards against overlapping requests: non-null from the start call until the task's onFinally
     * resets it.
     */
    public SafeAsyncTask asyncTask = null;

    public interface IRequestResponse {
        void onStartService();

        void onSuccess(ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onFinally();
    }

    public static class ResponseInfo {
        /**
         * Each field is whatever ParseJsonUtil.extractString returns for its key in the reply.
         */
        public String shareOfferSubject;
        public String shareOfferMsg;
    }

    public OfferShareStringsRequest() {
        super();
    }

    public void getStringsForOfferShare(final OfferData offerData,
                                        final InProgressOfferData inProgressOfferData,
                                        final Context context,
                                        final IRequestResponse responseListener)
    {
        // Equivalent to the five-argument form with karmaTimeData set to null.
        getStringsForOfferShare(offerData, inProgressOfferData, null, context, responseListener);
    }

    public void getStringsForOfferShare(final OfferData offerData,
                                        final InProgressOfferData inProgressOfferData,
                                        final KarmaTimeData karmaTimeData,
                                        final Context context,
                                        final IRequestResponse responseListener)
    {
        // While a request is pending, a new call is ignored completely, including its listener.
        if ( asyncTask != null ) return;
        this.responseListener = responseListener;
        responseListener.onStartService();

        asyncTask = createTask(offerData, inProgressOfferData, karmaTimeData, context);
        asyncTask.execute();
    }

    /**
     * The anonymous task maps its outcome onto the listener. true leads to onSuccess with
     * responseInfo. false or an exception leads to onError with the stored error, or a generic
     * one. onFinally always clears asyncTask and then forwards the call.
     */
    public final SafeAsyncTask createTask(final OfferData offerData,
                                          final InProgressOfferData inProgressOfferData,
                                          final KarmaTimeData karmaTimeData,
                                          final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return runPerformRequest(OfferShareStringsRequest.this,
                        offerData, inProgressOfferData,
                        karmaTimeData, context);
            }

            @Override
            public void onException(Exception e) {
                responseListener.onError(getErrorFrom(OfferShareStringsRequest.this, e));
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            @Override
            public void onFinally() {
                // Reset first, so a listener that starts another fetch inside onFinally is not
                // blocked by the guard.
                asyncTask = null;
                responseListener.onFinally();
            }

            private void handleResult(final boolean bSuccess) {
                if ( bSuccess ) {
                    responseListener.onSuccess(getResponseInfo(OfferShareStringsRequest.this));
                } else {
                    // performRequest has normally set a specific error before returning false, so
                    // the generic one is built only as a last resort.
                    responseListener.onError(getErrorFrom(OfferShareStringsRequest.this, null));
                }
            }
        };
    }

    /**
     * Static bridge from the task to the instance's performRequest.
     */
    public static boolean runPerformRequest(OfferShareStringsRequest ref,
                                            final OfferData offerData,
                                            final InProgressOfferData inProgressOfferData,
                                            final KarmaTimeData karmaTimeData,
                                            final Context context) {
        return ref.performRequest(offerData, inProgressOfferData, karmaTimeData, context);
    }

    public static ErrorParseUtil.ErrorObject getErrorFrom(OfferShareStringsRequest ref, Exception error) {
        return ref.ensureErrorObject(error);
    }

    public static IRequestResponse getResponseListener(OfferShareStringsRequest ref) {
        return ref.responseListener;
    }

    public static ResponseInfo getResponseInfo(OfferShareStringsRequest ref) {
        return ref.responseInfo;
    }

    public static SafeAsyncTask setAsyncTask(OfferShareStringsRequest ref, SafeAsyncTask task) {
        ref.asyncTask = task;
        return ref.asyncTask;
    }

    /**
     * Both keys are read from the same reply object; an exception thrown here is caught by
     * performRequest and turned into an error.
     */
    public static ResponseInfo parseResponse(JSONObject responseData) {
        ResponseInfo rspInfo = new ResponseInfo();

        rspInfo.shareOfferSubject = ParseJsonUtil.extractString("share_offer_subject", responseData);
        rspInfo.shareOfferMsg = ParseJsonUtil.extractString("share_offer_msg", responseData);

        return rspInfo;
    }

    /**
     * Blocking call that returns true only when encryption succeeds, the reply passes
     * RequestUtil.isSuccess and parsing completes. Otherwise it stores an error and returns false.
     */
    public final boolean performRequest(final OfferData offerData,
                                        final InProgressOfferData inProgressOfferData,
                                        final KarmaTimeData karmaTimeData,
                                        final Context context) {
        boolean success = false;
        this.responseCode = -1;
        this.errorObject = null;

        // A fresh parameter set on each call, so nothing from an earlier request is sent again.
        populateInfo = RequestUtil.initDefaultParams(context);

        // Logs only whether karmaTimeData is present, not its contents.
        Log.d("OfferShareStringsRequest", "DEBUG: karmaTimeData=" + (karmaTimeData != null ? "not null" : "null"));

        // extra param for OfferData and InProgressOfferData
        if ( offerData != null && offerData.rewardTypeEnum == OfferModel.RewardType.KARMA_TIME ) {
        }
        if ( offerData != null ) {
            populateInfo.addReqParam("offer_json_data_str", offerData.offerJsonDataStr);
        }
        if ( karmaTimeData != null ) {
            populateInfo.addReqParam("offer_json_data_str", karmaTimeData.offerJsonDataStr);
            // Add debug log to verify the parameter being sent
            Log.d("OfferShareStringsRequest", "DEBUG: Added offer_json_data_str from karmaTimeData, value is " + (karmaTimeData.offerJsonDataStr != null ? "not null" : "null"));
        }
        if ( inProgressOfferData != null ) {
            populateInfo.addReqParam("click_json_data_str", inProgressOfferData.clickJsonDataStr);
        }

        // Only the encrypted form of the collected parameters is sent; a null dataEncodedStr means
        // encryption failed.
        CryptUtil.EncryptInfo encInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        if ( encInfo.dataEncodedStr != null ) {
            // Unlike the removal request, this one uses GET with the encrypted parameters and no
            // extra arguments.
            RequestUtil.ReqObject reqObj = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/offer_share_strings", encInfo, context);
            responseCode = reqObj.respCode;
            JSONObject jsonRespObj = RequestUtil.extractJsonObject(reqObj.bufferStr);
            // Both the HTTP code and the parsed JSON must pass the check before parsing is
            // attempted.
            if (RequestUtil.isSuccess(responseCode, jsonRespObj)) {
                try {
                    responseInfo = parseResponse(jsonRespObj);
                    success = true;
                } catch (Exception e) {
                    // Parsing errors are reported with the reply's response code and the caught
                    // exception.
                    errorObject = ErrorParseUtil.initErrorObject(responseCode, "Offer Share Strings Failed.", e, populateInfo);
                }
            } else {
                // Server-side failures take their details from the reply JSON, with the fixed
                // message as the fallback text.
                errorObject = ErrorParseUtil.parseErrorData(responseCode, jsonRespObj, "Offer Share Strings Failed.", populateInfo);
            }
        } else {
            // No request was sent here, so the error carries responseCode -1 and the encryption
            // step's message.
            errorObject = ErrorParseUtil.initErrorObject(responseCode, encInfo.errorMsg, null, populateInfo);
            success = false;
        }

        return success;
    }

    /**
     * Returns the stored error when present; otherwise it builds and stores a generic one from the
     * current responseCode and the given exception, which may be null.
     */
    public final ErrorParseUtil.ErrorObject ensureErrorObject(Exception exception) {
        if ( errorObject == null ) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, "Offer Share Strings Failed.", exception, populateInfo);
        }
        return errorObject;
    }
}
