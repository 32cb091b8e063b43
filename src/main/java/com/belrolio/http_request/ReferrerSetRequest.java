/*
 * Submits a referral code to the set_referral endpoint and reports the returned user_info through
 * a callback. Like ProfileRequest, it keeps its state in instance fields, so each instance runs
 * one request at a time. setReferrer checks the task guard, stores the callback, calls
 * onStartService and runs a SafeAsyncTask whose call step runs requestSetReferrer. Results go
 * through notifyResult, exceptions go through getError, and the finally hook clears task before
 * calling the callback's onFinally.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class ReferrerSetRequest {

    public interface IRequestResponse {
        void onSuccess(ReferrerSetRequest.ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onStartService();

        void onFinally();
    }

    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;
    }



    public IRequestResponse callback;
    public RequestUtil.PopulateInfo requestParams;
    public int responseCode;
    public ErrorParseUtil.ErrorObject error;
    public ReferrerSetRequest.ResponseInfo responseInfo;

    /**
     * Non-null while a request is running. setReferrer uses it as a guard, and the task's finally
     * hook resets it.
     */
    public SafeAsyncTask task = null;


    /**
     * Sends refCode as the ref_code parameter on top of the defaults. Returns true only when the
     * response passes isSuccess and parsing succeeds. responseCode and error are reset first so a
     * previous run on this instance does not leak into this result.
     */
    public final boolean requestSetReferrer(String refCode, Context appContext) {
        boolean reqOK = false;
        responseCode = -1;
        error = null;

        requestParams = RequestUtil.initDefaultParams(appContext);

        requestParams.addReqParam("ref_code", refCode);


        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(requestParams.getDataInput(), appContext);

        // When encryption fails, no request is sent, and the error carries encryptInfo.errorMsg
        // with responseCode still -1.
        if (encryptInfo.dataEncodedStr != null) {
            String strURL = RequestUtil.getLibBaseURL(appContext);
            strURL += "/app_all/set_referral";

            RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(strURL, encryptInfo, appContext);
            responseCode = reqObject.respCode;

            JSONObject jsonObject = RequestUtil.extractJsonObject(reqObject.bufferStr);

            if (RequestUtil.isSuccess(responseCode, jsonObject)) {
                // Parse exceptions are caught and recorded as "Enter Referral failed.", so the
                // method returns false rather than throwing.
                try {
                    responseInfo = parseResponse(jsonObject);
                    reqOK = true;
                } catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(responseCode, "Enter Referral failed.", e, requestParams);
                }
            } else {
                error = ErrorParseUtil.parseErrorData(responseCode, jsonObject, "Enter Referral failed.", requestParams);
            }
        } else {
            error = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg,null, requestParams);
        }

        return reqOK;
    }


    //----Helper Functions Puller out from Anonymous Class---------------------------


    public static boolean runSetReferrer(ReferrerSetRequest request, String refCode, Context appContext) {
        return request.requestSetReferrer(refCode, appContext);
    }


    public static ErrorParseUtil.ErrorObject resolveError(ReferrerSetRequest request, Exception e) {
        return request.getError(e);
    }

    public static IRequestResponse getCallback(ReferrerSetRequest request) {
        return request.callback;
    }

    public static void deliverResult(ReferrerSetRequest request, boolean success) {
        request.notifyResult(success);
    }

    public static SafeAsyncTask setTask(ReferrerSetRequest request, SafeAsyncTask t) {
        request.task = t;
        return t;
    }


    /**
     * Keeps the error requestSetReferrer recorded and builds a generic one only when none exists.
     * notifyResult calls this with a null exception.
     */
    public final ErrorParseUtil.ErrorObject getError(Exception e) {
        if (error == null) {
            error = ErrorParseUtil.initErrorObject(responseCode, "Enter Referral failed.", e, requestParams);
        }
        return error;
    }

    /**
     * The task reaches this instance through ReferrerSetRequest.this, so its results and errors
     * come from this object's fields.
     */
    public final SafeAsyncTask createTask(final String refCode, final Context appContext) {
        return new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return runSetReferrer(ReferrerSetRequest.this, refCode, appContext);
            }

            @Override
            public void onSuccess(Boolean success) throws Exception {
                deliverResult(ReferrerSetRequest.this, success);
            }

            @Override
            public void onException(Exception e) throws RuntimeException {
                getCallback(ReferrerSetRequest.this).onError(resolveError(ReferrerSetRequest.this, e));
            }

            @Override
            public void onFinally() throws RuntimeException {
                // The guard is cleared before onFinally so the callback can submit another code
                // from inside it.
                setTask(ReferrerSetRequest.this, null);
                getCallback(ReferrerSetRequest.this).onFinally();
            }
        };
    }

    public final void notifyResult(boolean success) {
        if (success) {
            callback.onSuccess(responseInfo);
        } else {
            callback.onError(getError(null));
        }
    }


    /**
     * Returns silently while a request is running. The new callback is then neither stored nor
     * called.
     */
    public void setReferrer(String refCode, Context appContext, ReferrerSetRequest.IRequestResponse iRequestResponse) {
        if (task != null) {
            return;
        }
        this.callback = iRequestResponse;
        this.callback.onStartService();

        task = createTask(refCode, appContext);
        task.execute();
    }

    /**
     * Only user_info is extracted from the response.
     */
    public static ResponseInfo parseResponse(JSONObject jsonResponse) {
        ResponseInfo responseInfo = new ResponseInfo();

        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonResponse);
        return responseInfo;
    }


}
