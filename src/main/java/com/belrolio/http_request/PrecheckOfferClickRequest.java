/*
 * Runs a server precheck for an offer click and reports the tracking link through a callback,
 * using only static state. startPrecheckOffer keeps one callback and one task for the whole
 * process. The task's call() runs doPrecheck, which builds parameters including a click-source
 * label, encrypts them, sends a GET and sets responseInfo or errorObject. handleResult then routes
 * the Boolean to onSuccess or onError, and onFinally clears the task. Because all fields are
 * static, only one offer precheck can run at a time across every caller, and a later start
 * overwrites the shared callback.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.core.LibDefines;
import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.OfferData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class PrecheckOfferClickRequest {
    /**
     * Static, so it holds one pending request for the whole process, not one per caller.
     */
    public static SafeAsyncTask task;

    /**
     * Shared by all callers; reset to -1 by each doPrecheck and left at -1 if encryption fails.
     */
    public static int respCode;
    public static RequestUtil.PopulateInfo params;
    public static ErrorParseUtil.ErrorObject errorObject;
    public static ResponseInfo responseInfo;
    /**
     * Only one callback slot exists, and a new start replaces it once the previous task has
     * finished.
     */
    public static IRequestResponse callback;

    /**
     * The private constructor blocks instances; every member is used statically.
     */
    private PrecheckOfferClickRequest() {
    }

    public static class ResponseInfo {
        public String trackingLink;
    }

    public interface IRequestResponse {
        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onSuccess(ResponseInfo responseInfo);

        void onStartService();

        void onFinally();
    }

    public static void startPrecheckOffer(final OfferData offerData,
                                          final String selectTag,
                                          final LibDefines.ClickSource clickSource,
                                          final Context context,
                                          IRequestResponse requestResponseCallback) {
        // While any offer precheck is pending, new requests from anywhere are dropped silently
        // without notifying their callbacks.
        if (task != null) {
            return;
        }

        callback = requestResponseCallback;
        // The start notification fires before the task is built or executed.
        callback.onStartService();
        task = createTask(offerData, selectTag, clickSource, context);
        task.execute();
    }

    public static SafeAsyncTask createTask(final OfferData offerData,
                                           final String selectTag,
                                           final LibDefines.ClickSource clickSource,
                                           final Context context) {
        return new SafeAsyncTask() {

            @Override
            public Boolean call() {
                return doPrecheck(offerData, selectTag, clickSource, context);

            }

            @Override
            public void onSuccess(Object result) {
                // A false result means doPrecheck has already stored an error, which handleResult
                // passes on through buildError.
                handleResult((Boolean) result);
            }

            @Override
            public void onException(Exception e) {
                callback.onError(buildError(e));

            }

            @Override
            public void onFinally() {
                // Clearing the shared task before onFinally lets that handler start the next offer
                // precheck.
                task = null;
                callback.onFinally();
            }
        };
    }

    private static void handleResult(boolean isOk) {
        if (isOk) {
            callback.onSuccess(responseInfo);
        } else {
            callback.onError(buildError(null));
        }
    }


    public static ErrorParseUtil.ErrorObject buildError(Exception e) {
        // The generic "Precheck Offer Click Failed." error is built only when doPrecheck recorded
        // none, so server or encryption errors are kept.
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck Offer Click Failed.",
                    e, params);
        }
        return errorObject;
    }

    public static boolean doPrecheck(OfferData offerData,
                                     String selectTag,
                                     LibDefines.ClickSource clickSource,
                                     Context context) {
        respCode = -1;
        // Clearing the static error first stops a previous request's error from leaking into this
        // one.
        errorObject = null;
        boolean result = false;
        params = RequestUtil.initDefaultParams(context);

        params.addReqParam("offer_name", offerData.title);
        params.addReqParam("offer_json_data_str", offerData.offerJsonDataStr);
        params.addReqParam("selected_offer_tag_id", selectTag);

        // Maps each known click source to a wire label; for example, SEARCH_PAGE sends
        // "search_page".
        String clickSourceStr = null;
        if (clickSource == LibDefines.ClickSource.HOME_PAGE) {
            clickSourceStr = "home_page";
        } else if (clickSource == LibDefines.ClickSource.SEARCH_PAGE) {
            clickSourceStr = "search_page";
        } else if (clickSource == LibDefines.ClickSource.ADDITIONAL_OFFER_PAGE) {
            clickSourceStr = "additional_offer_page";
        } else if (clickSource == LibDefines.ClickSource.TAGGED_OFFER_PAGE) {
            clickSourceStr = "tagged_offer_page";
        } else if (clickSource == LibDefines.ClickSource.SUGGESTED_OFFER) {
            clickSourceStr = "suggested_offer";
        }

        // An unmatched or null click source leaves the label null, and it is still passed to
        // addReqParam.
        params.addReqParam("click_source", clickSourceStr);

        final CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(), context);
        // Failed encryption skips the network call, and its errorMsg becomes the error text with
        // respCode still -1.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/precheck_offer_click";
            RequestUtil.ReqObject requestObj = RequestUtil.requestLibGET(url, encryptInfo, context);
            respCode = requestObj.respCode;

            JSONObject json = RequestUtil.extractJsonObject(requestObj.bufferStr);
            // isSuccess checks both the status code and the parsed body; on failure the body's
            // error data is parsed instead.
            if (RequestUtil.isSuccess(respCode, json)) {

                try {
                    responseInfo = parseResponse(json);
                    result = true;
                } catch (Exception e) {
                    errorObject = ErrorParseUtil.initErrorObject(respCode, "Precheck Offer Click Failed.",
                            e, params);
                }
            } else {
                errorObject = ErrorParseUtil.parseErrorData(respCode, json, "Precheck Offer Click Failed.", params);
            }
        } else {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null, params);
        }
        return result;
    }

    /**
     * The success payload is read only for "offer_tracking_link".
     */
    public static ResponseInfo parseResponse(JSONObject json) {
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.trackingLink = ParseJsonUtil.extractString("offer_tracking_link", json);
        return responseInfo;
    }

}
