/*
 * Submits a new account's email and username, plus optional attribution data, to the
 * sign_up_submit endpoint. The reply becomes a ResponseInfo holding the user JSON and the
 * auto-invite dialog details. beginSignUp is the async entry point: it refuses to start while a
 * task is in flight, calls onStartService, and runs signUp inside a SafeAsyncTask. That task's
 * callbacks then deliver onSuccess or onError, followed by onFinally. signUp records its outcome
 * in the instance fields respCode, error, params and responseInfo, which the callbacks read
 * afterward.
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

public class SignUpRequest {
    public RequestUtil.PopulateInfo params;
    public ErrorParseUtil.ErrorObject error;
    public int respCode;

    public IRequestResponse listener;
    public ResponseInfo responseInfo;
    public SafeAsyncTask task = null;

    public final boolean signUp(String email, String username, String branchRawData, String adjustRawData, Context context) {
        // Reset so each attempt starts clean. respCode remains -1 if encryption fails before any
        // request is made, and a null error tells ensureError that nothing specific was recorded.
        respCode = -1;
        error = null;

        params = RequestUtil.initDefaultParams(context);
        // Email and username are added unconditionally, unlike the attribution fields below, which
        // are skipped when null.
        params.addReqParam("email", email);
        params.addReqParam("username", username);
        if (branchRawData != null) {
            String dataStr = StringUtil.encodeString(branchRawData);
            params.addReqParam("branch_raw_data", dataStr);
        }
        if (adjustRawData != null) {
            String dataStr = StringUtil.encodeString(adjustRawData);
            params.addReqParam("adjust_raw_data", dataStr);
        }

        // Encrypts the collected params. A null dataEncodedStr signals failure and sends control
        // to the last else, which uses ei.errorMsg as the message.
        CryptUtil.EncryptInfo ei = CryptUtil.encryptParam(params.getDataInput(), context);
        String dataStr = ei.dataEncodedStr;
        if (dataStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/sign_up_submit";
            // The encrypted params go out through requestLibGET. The raw body is then read into a
            // plain JSONObject, and isSuccess judges the code and that object together.
            RequestUtil.ReqObject rqobj = RequestUtil.requestLibGET(url, ei, context);
            respCode = rqobj.respCode;
            JSONObject rspObj = RequestUtil.extractJsonObject(rqobj.bufferStr);
            if (RequestUtil.isSuccess(respCode, rspObj)) {
                try {
                    responseInfo = parseResponseInfo(rspObj);
                    return true;
                } catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(respCode, "Sign Up Failed.", e, params);
                    return false;
                }
            } else {
                error = ErrorParseUtil.parseErrorData(respCode, rspObj, "Sign Up Failed.", params);
            }
        } else {
            error = ErrorParseUtil.initErrorObject(respCode, ei.errorMsg, null, params);
        }
        return false;
    }

    public static ResponseInfo parseResponseInfo(JSONObject obj) {
        ResponseInfo info = new ResponseInfo();
        // user_info is kept as a MyJson object for the caller to read. is_auto_invite is read with
        // false passed as the default.
        info.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", obj);
        info.bAutoInvite = ParseJsonUtil.extractBoolean("is_auto_invite", false, obj);
        info.autoInviteDialogTitle = ParseJsonUtil.extractString("auto_invite_dialog_title", obj);
        info.autoInviteDialogMsg = ParseJsonUtil.extractString("auto_invite_dialog_msg", obj);
        return info;
    }

    public void beginSignUp(final String email, final String username, final String branchRawData,
                            final String adjustRawData, final IRequestResponse listener, final Context context) {
        // A second call while a sign-up is running returns silently with no callbacks. onFinally
        // clears task so a later call can proceed.
        if(task != null) {
            return;
        }
        this.listener = listener;
        listener.onStartService();
        task = createTask(email, username, branchRawData, adjustRawData, context);
        task.execute();
    }

    public final SafeAsyncTask createTask(final String email, final String username, final String branchRawData,
                                     final String adjustRawData, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return signUp(email, username, branchRawData, adjustRawData, context);
            }

            @Override
            public void onException(Exception e) {
                // If signUp already stored an error, that one is reported and e is not attached to
                // it. Otherwise a generic "Sign Up Failed." error is built around e.
                listener.onError(ensureError(e));
            }

            public void handleResult(Boolean rw) {
                if (rw) {
                    listener.onSuccess(responseInfo);

                } else {
                    listener.onError(ensureError(null));
                }
            }

            @Override
            public void onFinally() {
                // Cleared before listener.onFinally, so the listener may start another sign-up
                // from that callback.
                task = null;
                listener.onFinally();
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }
        };
    }
    
    /**
     * Fills error only when it is still null, so a specific error from signUp is preserved.
     * Example: an encryption failure leaves respCode -1 and error built from ei.errorMsg, and this
     * returns that same object.
     */
    public final ErrorParseUtil.ErrorObject ensureError(Exception e) {
        if (error == null) {
            error = ErrorParseUtil.initErrorObject(respCode,"Sign Up Failed.", e, params);
        }
        return error;
    }

    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;
        public boolean bAutoInvite;
        public String autoInviteDialogMsg;
        public String autoInviteDialogTitle;
    }

    public interface IRequestResponse {
        void onSuccess(ResponseInfo response);

        void onError(ErrorParseUtil.ErrorObject error);

        void onStartService();

        void onFinally();
    }
}
