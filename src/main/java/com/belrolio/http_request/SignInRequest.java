/*
 * Signs a user in with email and password against one of two server paths and returns user info, a
 * client user id and optional dialog text through a four-method callback. signIn calls
 * onStartService, picks the endpoint path from SignInType, and executes a SafeAsyncTask whose call
 * runs requestSignIn. That method adds the email and encoded password to the default params,
 * encrypts them, sends a GET, and parses a successful reply. The request and the callbacks share
 * the public respCode, errorObject, populateInfo and responseInfo fields. A pending task blocks
 * any further signIn on the instance.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ErrorParseUtil.ErrorObject;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.RequestUtil.ReqObject;
import com.belrolio.util.SafeAsyncTask;
import com.belrolio.util.StringUtil;

import org.json.simple.JSONObject;

public class SignInRequest {

    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;
        public String signInClientUserId;
        public String dialogTitle;
        public String dialogMsg;
    }

    public int respCode;

    public RequestUtil.PopulateInfo populateInfo;
    public ErrorObject errorObject;

    /**
     * Selects the endpoint path in signIn: BOOTUP uses sign_in_bootup and INSESSION uses
     * sign_in_insession.
     */
    public enum SignInType {
        BOOTUP, INSESSION;
        /**
         * Builds a new array holding both constants in declaration order on each call.
         */
        public static SignInType[] getAll() {
            return new SignInType[] { BOOTUP, INSESSION };
        }
    }


    public interface IRequestResponse {
        void onStartService();
        void onSuccess(ResponseInfo responseInfo);
        void onError(ErrorObject errorObject);
        void onFinally();
    }

    /**
     * Non-null while a sign-in is pending. signIn checks it, and the task's onFinally clears it.
     */
    public SafeAsyncTask asyncTask = null;
    public IRequestResponse callback;
    public ResponseInfo responseInfo;

    /**
     * user_info is wrapped as a MyJsonObject, and an exception anywhere here is caught by
     * requestSignIn as a sign-in failure.
     */
    public static ResponseInfo parseResponse(JSONObject responseObj) {
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", responseObj);
        responseInfo.signInClientUserId = ParseJsonUtil.extractString("signin_client_user_id", responseObj);
        // Dialog title and message are read only when a client user id came back. Otherwise both
        // stay null.
        if (responseInfo.signInClientUserId != null) {
            responseInfo.dialogTitle = ParseJsonUtil.extractString("dialog_title", responseObj);
            responseInfo.dialogMsg = ParseJsonUtil.extractString("dialog_msg", responseObj);
        }
        return responseInfo;
    }

    /**
     * signInFunc is an endpoint path appended to getLibBaseURL, not a full URL. Returns true only
     * when responseInfo was set from a successful reply, and each false return has just assigned
     * errorObject.
     */
    public final boolean requestSignIn(String signInFunc, String email, String password, Context context) {

        // -1 until the server returns a response code
        this.respCode = -1;
        // Cleared so that ensureError cannot return a failure left from an earlier sign-in.
        this.errorObject = null;


        this.populateInfo = RequestUtil.initDefaultParams(context);

        this.populateInfo.addReqParam("email", email);
        String encodedPwd = StringUtil.encodeString(password);
        // If encodeString returns null, the password param is left out and the request still goes
        // out with the defaults and the email.
        if (encodedPwd != null) {
            this.populateInfo.addReqParam("password", encodedPwd);
        }
        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);


        // A null payload means encryption failed. Nothing is sent, respCode stays -1, and the
        // encryptor's message becomes the error.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + signInFunc;
            ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, context);
            this.respCode = reqObject.respCode;
            JSONObject responseObj = RequestUtil.extractJsonObject(reqObject.bufferStr);
            // A failed check passes the body to parseErrorData so the server's error data can
            // describe the failure.
            if (RequestUtil.isSuccess(this.respCode, responseObj)) {
                try {
                    this.responseInfo = parseResponse(responseObj);
                    return true;
                } catch (Exception e) {
                    this.errorObject = ErrorParseUtil.initErrorObject(
                            this.respCode, "Sign In Failed.", e, populateInfo);
                    return false;
                }
            } else {
                this.errorObject = ErrorParseUtil.parseErrorData(
                        this.respCode, responseObj, "Sign In Failed.", populateInfo);
                return false;
            }
        } else {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, encryptInfo.errorMsg, null, this.populateInfo);
        }
        return false;
    }


    /**
     * Returns the recorded error when there is one. Otherwise it builds a generic sign-in error
     * with the current respCode and the exception, for example -1 and the thrown exception when
     * the GET itself failed.
     */
    public final ErrorObject ensureError(Exception e) {
        if (this.errorObject == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, "Sign In Failed.", e, this.populateInfo);
        }
        return this.errorObject;
    }

    public final SafeAsyncTask createTask(final String signInFunc, final String email,
                                     final String password, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return requestSignIn(signInFunc, email, password, context);
            }

            @Override
            public void onSuccess(Object arg) {
                boolean success = (Boolean) arg;
                if (success) {
                    // responseInfo was written by call before this callback, so it holds this
                    // sign-in's result.
                    callback.onSuccess(responseInfo);
                } else {
                    callback.onError(ensureError(null));
                }
            }

            @Override
            public void onException(Exception e) {
                callback.onError(ensureError(e));
            }

            @Override
            public void onFinally() {
                // Cleared before callback.onFinally so the callback can start another sign-in on
                // this instance.
                asyncTask = null;
                callback.onFinally();
            }
        };
    }

    public void signIn(SignInType signInType, String email, String password,
                       IRequestResponse callback, Context context) {

        // A call made while a sign-in is pending returns without calling onStartService or any
        // other callback method.
        if (this.asyncTask != null) {
            return;
        }
        this.callback = callback;
        this.callback.onStartService();
        // The chosen path is passed into createTask and appended to the base URL inside
        // requestSignIn.
        if (signInType == SignInType.BOOTUP) {
            this.asyncTask = createTask("/app_all/sign_in_bootup", email, password, context);
        } else if (signInType == SignInType.INSESSION) {
            this.asyncTask = createTask("/app_all/sign_in_insession", email, password, context);
        }
        this.asyncTask.execute();
    }


}
