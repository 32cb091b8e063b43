/*
 * Calls the server's anon_create endpoint to create an account, optionally passing two raw data
 * strings, and reports the outcome through a four-step callback. createUser starts a task whose
 * call() runs doCreateRequest, which leaves its result in responseInfo or in errorObject. The
 * task's success, exception and finally hooks then read that shared state and pass it to the
 * callback. The task field guards against overlap: it is set in createUser and cleared in
 * onFinally, so each instance runs only one request at a time.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;
import com.belrolio.util.StringUtil;

import org.json.simple.JSONObject;

public class AnonCreateRequest {

    public SafeAsyncTask task = null;
    public ResponseInfo responseInfo;
    public IRequestResponse callback;
    public int respCode;
    public ErrorParseUtil.ErrorObject errorObject;
    public RequestUtil.PopulateInfo populateInfo;

    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;
    }

    public interface IRequestResponse {
        void onStartService();
        void onError(ErrorParseUtil.ErrorObject error);
        void onSuccess(ResponseInfo responseInfo);
        void onFinally();
    }

    public void createUser(final String branchRawData, final String adjustRawData, final IRequestResponse callback, final Context context){
        // A second call while a task is in flight returns at once. That caller never receives
        // onStartService, a result or onFinally.
        if(task != null) return;
        this.callback = callback;
        // onStartService fires synchronously inside createUser, before the task is executed.
        this.callback.onStartService();
        task = createTask(branchRawData, adjustRawData, context);
        task.execute();
    }

    public final boolean doCreateRequest(String branchRawData, String adjustRawData, Context context){
        // Both are reset on each attempt so that an error or status from an earlier attempt on
        // this instance is not reported for this one. The status stays -1 when no response was
        // received.
        respCode = -1;
        errorObject = null;
        populateInfo = RequestUtil.initDefaultParams(context);
        // Each raw string is encoded and added only when it is non-null; a null value leaves the
        // parameter out.
        if(branchRawData!=null){
            branchRawData = StringUtil.encodeString(branchRawData);
            populateInfo.addReqParam("branch_raw_data", branchRawData);
        }
        if(adjustRawData!=null){
            adjustRawData = StringUtil.encodeString(adjustRawData);
            populateInfo.addReqParam("adjust_raw_data", adjustRawData);
        }
        final CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        // A null encoded payload means encryption failed. The request is not sent, and the error
        // carries the encryptor's message with status -1.
        if(encryptInfo.dataEncodedStr==null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }
        final String loginUrl = RequestUtil.getLibBaseURL(context) + "/app_all/anon_create";
        final RequestUtil.ReqObject reqObject = RequestUtil.requestLibPOST(loginUrl, encryptInfo, null, null, context);
        respCode = reqObject.respCode;
        final JSONObject jsonObj = RequestUtil.extractJsonObject(reqObject.bufferStr);
        // A parse failure after a success status still counts as a failure and is reported with
        // the generic message. For a non-success response, the error is parsed from the body, with
        // the same message as the fallback.
        if(RequestUtil.isSuccess(respCode, jsonObj)){
            try {
                responseInfo = parseResponse(jsonObj);
                return true;
            } catch (Exception e){
                errorObject = ErrorParseUtil.initErrorObject(respCode, "Create account failed.",
                        e, populateInfo);
            }
        } else {
            errorObject = ErrorParseUtil.parseErrorData(respCode, jsonObj, "Create account failed.", populateInfo);
        }
        return false;
    }

    public final SafeAsyncTask createTask(final String branchRawData, final String adjustRawData, final Context context) {
         return new SafeAsyncTask() {
             @Override
             public Boolean call() {
                 return doCreateRequest(branchRawData, adjustRawData, context);
             }

             @Override
             public void onSuccess(Object success) {
                 this.handleResult((Boolean) success);
             }

             public void handleResult(Boolean success) {
                 if(success){
                     callback.onSuccess(responseInfo);
                 } else {
                     // doCreateRequest has normally set errorObject before returning false;
                     // ensureError builds a generic error only if it has not.
                     callback.onError(ensureError(null));
                 }
             }

             @Override
             public void onException(Exception error) {
                 callback.onError(ensureError(error));
             }

             @Override
             public void onFinally() {
                 // Cleared before the callback is notified, so the caller can start another
                 // request from inside onFinally.
                 task = null;
                 callback.onFinally();
             }
         };
    }

    /**
     * Keeps any error already recorded by doCreateRequest. Otherwise it builds a generic one from
     * the current status, the given exception and the request parameters.
     */
    public final ErrorParseUtil.ErrorObject ensureError(Exception e){
        if(errorObject==null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, "Create account failed.",
                    e, populateInfo);
        }
        return errorObject;
    }

    public static ResponseInfo parseResponse(JSONObject jsonObj) {
        final ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonObj);
        return responseInfo;
    }
}
