/*
 * Sends an offer-removal request in the background and reports the outcome to a caller-supplied
 * listener. A start call tells the listener the call has begun, then runs performRequest inside a
 * SafeAsyncTask. That task's callbacks turn the Boolean result into onSuccess or onError, followed
 * by onFinally. performRequest collects the default parameters plus the offer and click JSON
 * strings that were given, encrypts them and POSTs them to the add_offer_remove path under the
 * library base URL. The outcome lives in instance fields that the callbacks read afterwards, so an
 * instance handles one request at a time.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class OfferRemoveRequest {

    /**
     * Replaced on every start call and used by every task callback; it must be non-null because
     * onStartService is called on it at once.
     */
    public IRequestResponse responseListener;
    public RequestUtil.PopulateInfo populateInfo;

    /**
     * Set only when a reply passes the success check; performRequest never clears it, so it keeps
     * the previous value when a later request fails.
     */
    public ResponseInfo responseInfo;
    /**
     * Reset to null at the start of each performRequest and set on every failing branch there, so
     * ensureErrorObject can return that specific error.
     */
    public ErrorParseUtil.ErrorObject errorObject;
    /**
     * Stays -1 when encryption fails, because no request is sent in that case.
     */
    public int responseCode;

    /**
     * Non-null while a request is pending; the start method returns early while it is set, and the
     * task's onFinally sets it back to null.
     */
    public SafeAsyncTask asyncTask = null;

    public interface IRequestResponse {
        void onStartService();

        void onSuccess(ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onFinally();
    }

    /**
     * Carries no data: a successful removal is signalled only by onSuccess being called with an
     * instance.
     */
    public static class ResponseInfo {
        // Nothing to return;
    }

    public OfferRemoveRequest() {
        super();
    }

    public void requestOfferRemove(final OfferData offerData,
                                   final InProgressOfferData inProgressOfferData,
                                   final Context context,
                                   final IRequestResponse responseListener) {
        // Delegates with karmaTimeData set to null, so only the offer and click strings can be
        // sent.
        requestOfferRemove(offerData, inProgressOfferData, null, context, responseListener);
    }

    public void requestOfferRemove(final OfferData offerData,
                                   final InProgressOfferData inProgressOfferData,
                                   final KarmaTimeData karmaTimeData,
                                   final Context context,
                                   final IRequestResponse responseListener) {
        // A call made while a task is pending is dropped silently, and the new listener receives
        // no callbacks at all.
        if ( asyncTask != null ) return;
        this.responseListener = responseListener;
        responseListener.onStartService();

        asyncTask = createTask(offerData, inProgressOfferData, karmaTimeData, context);
        asyncTask.execute();
    }

    /**
     * Each callback works on the enclosing instance's fields. A true result from call gives
     * onSuccess with responseInfo. A false result or a thrown exception gives onError with
     * errorObject, or with a generic error when none was stored. onFinally then clears asyncTask.
     */
    public final SafeAsyncTask createTask(final OfferData offerData,
                                          final InProgressOfferData inProgressOfferData,
                                          final KarmaTimeData karmaTimeData,
                                          final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return runPerformRequest(OfferRemoveRequest.this,
                        offerData, inProgressOfferData,
                        karmaTimeData, context);
            }

            @Override
            public void onException(Exception e) {
                responseListener.onError(getErrorFrom(OfferRemoveRequest.this, e));
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            @Override
            public void onFinally() {
                // Cleared before the listener's onFinally, so the listener can start a new request
                // from inside that callback.
                asyncTask = null;
                responseListener.onFinally();
            }

            private void handleResult(final boolean bSuccess) {
                if ( bSuccess ) {
                    responseListener.onSuccess(getResponseInfo(OfferRemoveRequest.this));
                } else {
                    // On a false result, performRequest has normally already stored a specific
                    // error, so ensureErrorObject returns that error rather than building the
                    // generic one.
                    responseListener.onError(getErrorFrom(OfferRemoveRequest.this, null));
                }
            }
        };
    }

    /**
     * Static forwarders like this one let code outside the instance reach its method and fields
     * through an explicit reference.
     */
    public static boolean runPerformRequest(OfferRemoveRequest ref,
                                            final OfferData offerData,
                                            final InProgressOfferData inProgressOfferData,
                                            final KarmaTimeData karmaTimeData,
                                            final Context context) {
        return ref.performRequest(offerData, inProgressOfferData, karmaTimeData, context);
    }

    public static ErrorParseUtil.ErrorObject getErrorFrom(OfferRemoveRequest ref, Exception error) {
        return ref.ensureErrorObject(error);
    }

    public static IRequestResponse getResponseListener(OfferRemoveRequest ref) {
        return ref.responseListener;
    }

    public static ResponseInfo getResponseInfo(OfferRemoveRequest ref) {
        return ref.responseInfo;
    }

    public static SafeAsyncTask setAsyncTask(OfferRemoveRequest ref, SafeAsyncTask task) {
        ref.asyncTask = task;
        return ref.asyncTask;
    }

    /**
     * Ignores the reply body, so any reply that passes the success check produces an empty
     * ResponseInfo.
     */
    public static ResponseInfo parseResponse(JSONObject responseData) {
        return new ResponseInfo();
    }

    /**
     * Runs synchronously and returns true only when three things hold: encryption succeeds, the
     * reply passes RequestUtil.isSuccess, and parseResponse does not throw. Each false path leaves
     * errorObject set.
     */
    public final boolean performRequest(final OfferData offerData,
                                        final InProgressOfferData inProgressOfferData,
                                        final KarmaTimeData karmaTimeData,
                                        final Context context) {
        boolean success = false;
        this.responseCode = -1;
        this.errorObject = null;

        // Rebuilt on each call so that parameters from an earlier request on this instance are not
        // sent again.
        populateInfo = RequestUtil.initDefaultParams(context);

        // extra param for OfferData and InProgressOfferData
        if ( offerData != null && offerData.rewardTypeEnum == OfferModel.RewardType.KARMA_TIME ) {
        }
        if ( offerData != null ) {
            populateInfo.addReqParam("offer_json_data_str", offerData.offerJsonDataStr);
        }
        if ( karmaTimeData != null ) {
            populateInfo.addReqParam("offer_json_data_str", karmaTimeData.offerJsonDataStr);
        }
        if ( inProgressOfferData != null ) {
            populateInfo.addReqParam("click_json_data_str", inProgressOfferData.clickJsonDataStr);
        }

        // A null dataEncodedStr means encryption failed; no HTTP request is made and
        // encInfo.errorMsg becomes the error message.
        CryptUtil.EncryptInfo encInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        if ( encInfo.dataEncodedStr != null ) {
            RequestUtil.ReqObject reqObj = RequestUtil.requestLibPOST(RequestUtil.getLibBaseURL(context) + "/app_all/add_offer_remove", encInfo, null, null, context);
            responseCode = reqObj.respCode;
            JSONObject jsonRespObj = RequestUtil.extractJsonObject(reqObj.bufferStr);
            if (RequestUtil.isSuccess(responseCode, jsonRespObj)) {
                try {
                    responseInfo = parseResponse(jsonRespObj);
                    success = true;
                } catch (Exception e) {
                    errorObject = ErrorParseUtil.initErrorObject(responseCode, "Offer Remove Failed.", e, populateInfo);
                }
            } else {
                // When the status code or body fails the success check, the error details are
                // taken from the server's JSON reply.
                errorObject = ErrorParseUtil.parseErrorData(responseCode, jsonRespObj, "Offer Remove Failed.", populateInfo);
            }
        } else {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, encInfo.errorMsg, null, populateInfo);
            success = false;
        }

        return success;
    }

    /**
     * Creates the generic error only when none is stored yet, from the current responseCode and
     * the given exception, which may be null. It then keeps that error so later calls return the
     * same object.
     */
    public final ErrorParseUtil.ErrorObject ensureErrorObject(Exception exception) {
        if ( errorObject == null ) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, "Offer Remove Failed.", exception, populateInfo);
        }
        return errorObject;
    }
}
