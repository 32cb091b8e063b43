/*
 * Asks the server to send a verification email for a signed-in client user id and a full email
 * address, and returns the server's success message through a four-method callback.
 * sendVerifyEmail calls onStartService, then executes a SafeAsyncTask whose call runs
 * requestVerifyEmail. That method encrypts the default params plus both values, sends them by GET
 * to the send_verify_email endpoint, and parses a successful reply. Results travel back through
 * the public respCode, errorObject, populateInfo and responseInfo fields. A pending task blocks
 * further sends on the same instance.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ErrorParseUtil.ErrorObject;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.RequestUtil.ReqObject;
import com.belrolio.util.SafeAsyncTask;

import org.json.simple.JSONObject;

public class SendVerifyRequest {
    public static class ResponseInfo {
        public String successMsg;
    }

    public int respCode;

    public RequestUtil.PopulateInfo populateInfo;
    public ErrorObject errorObject;

    public interface IRequestResponse {
        void onStartService();
        void onSuccess(ResponseInfo responseInfo);
        void onError(ErrorObject errorObject);
        void onFinally();
    }

    /**
     * Non-null while a send is pending. It is the guard in sendVerifyEmail and is cleared in the
     * task's onFinally.
     */
    public SafeAsyncTask asyncTask = null;
    public IRequestResponse callback;
    public ResponseInfo responseInfo;

    /**
     * Only success_msg is read. An exception here is caught by requestVerifyEmail and recorded as
     * a verification failure.
     */
    public static ResponseInfo parseResponse(JSONObject responseObj) {
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.successMsg = ParseJsonUtil.extractString("success_msg", responseObj);
        return responseInfo;
    }

    /**
     * Both values are added as request params under signin_client_user_id and full_email before
     * encryption. Returns true only when responseInfo was set from a successful reply, and each
     * false return has just assigned errorObject. errorObject is cleared first so an earlier
     * failure cannot be reported for this run.
     */
    public final boolean requestVerifyEmail(String signInClientUserId,
                                    String fullEmail,
                                    Context context) {

        // -1 until the server returns a response code
        this.respCode = -1;
        this.errorObject = null;


        this.populateInfo = RequestUtil.initDefaultParams(context);

        this.populateInfo.addReqParam("signin_client_user_id", signInClientUserId);
        this.populateInfo.addReqParam("full_email", fullEmail);

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);


        // A null payload means encryption failed. No email request is sent, respCode stays -1, and
        // the encryptor's message becomes the error.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/send_verify_email";
            ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, context);
            this.respCode = reqObject.respCode;
            JSONObject responseObj = RequestUtil.extractJsonObject(reqObject.bufferStr);
            // The code and the body decide success together. On failure the body goes to
            // parseErrorData so the server's own error data can be used.
            if (RequestUtil.isSuccess(this.respCode, responseObj)) {
                try {
                    this.responseInfo = parseResponse(responseObj);
                    return true;
                } catch (Exception e) {
                    this.errorObject = ErrorParseUtil.initErrorObject(this.respCode,
                            "Verification Email Failed.", e, populateInfo);
                    return false;
                }
            } else {
                this.errorObject = ErrorParseUtil.parseErrorData(this.respCode, responseObj,
                        "Verification Email Failed.", populateInfo);
                return false;
            }
        } else {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, encryptInfo.errorMsg, null, this.populateInfo);
        }
        return false;
    }

    /**
     * Prefers the error recorded by the request. A generic one is built only when none exists, for
     * example when the GET threw and respCode is still -1, in which case the exception is
     * attached.
     */
    public final ErrorObject ensureError(Exception e) {
        if (this.errorObject == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, "Verification Email Failed.", e, this.populateInfo);
        }
        return this.errorObject;
    }

    public final SafeAsyncTask createTask(final String signInClientUserId,
                                     final String fullEmail,
                                     final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return requestVerifyEmail(signInClientUserId, fullEmail, context);
            }

            @Override
            public void onSuccess(Object arg) {
                boolean success = (Boolean) arg;
                if (success) {
                    // responseInfo was written by call before this runs, so it carries this send's
                    // message.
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
                // Cleared before callback.onFinally so the callback can trigger another send right
                // away.
                asyncTask = null;
                callback.onFinally();
            }
        };
    }

    /**
     * A call made while a send is pending returns silently, and no callback method runs for it.
     */
    public void sendVerifyEmail(String signInClientUserId,
                                String fullEmail,
                                Context context,
                                IRequestResponse callback) {
        if (this.asyncTask != null) {
            return;
        }
        this.callback = callback;
        this.callback.onStartService();
        this.asyncTask = createTask(signInClientUserId, fullEmail, context);
        this.asyncTask.execute();
    }
}
