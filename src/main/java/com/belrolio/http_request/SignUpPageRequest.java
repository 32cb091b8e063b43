/*
 * Fetches sign-up page prefill data (an email and a username) from the server, either
 * synchronously through fetchPage or asynchronously through fetchPageSignUp. The async path wraps
 * fetchPage in a SafeAsyncTask. Its callbacks report to the listener in order: onStartService,
 * then onSuccess or onError, then onFinally. fetchPage leaves its outcome in the instance fields
 * respCode, error, params and responseInfo, which the task's callbacks read afterwards, so those
 * fields always describe the latest fetch.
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

public class SignUpPageRequest {
    public RequestUtil.PopulateInfo params;
    public ErrorParseUtil.ErrorObject error;
    public int respCode;

    public IRequestResponse listener;
    public ResponseInfo responseInfo;
    public SafeAsyncTask task = null;

    public final boolean fetchPage(String branchRawData, String adjustRawData, boolean isInviteFlow, Context context) {
        // Reset on every call so a code or error from an earlier fetch never carries into this
        // one. respCode stays -1 when encryption fails and no request is sent.
        respCode = -1;
        error = null;

        params = RequestUtil.initDefaultParams(context);
        // Each attribution payload is optional, and a null one is left out of the request
        // entirely.
        if (branchRawData != null) {
            String dataStr = StringUtil.encodeString(branchRawData);
            params.addReqParam("branch_raw_data", dataStr);
        }
        if (adjustRawData != null) {
            String dataStr = StringUtil.encodeString(adjustRawData);
            params.addReqParam("adjust_raw_data", dataStr);
        }
        String isInviteFlowStr = Boolean.toString(isInviteFlow);
        params.addReqParam("is_invite_flow", isInviteFlowStr);

        // All params are encrypted before sending. A null dataEncodedStr means encryption failed,
        // and the final else branch then reports ei.errorMsg.
        CryptUtil.EncryptInfo ei = CryptUtil.encryptParam(params.getDataInput(), context);
        String dataStr = ei.dataEncodedStr;
        if (dataStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/sign_up_page";
            RequestUtil.ReqObject rqobj = RequestUtil.requestLibGET(url, ei, context);
            respCode = rqobj.respCode;
            MyJson.MyJsonObject rspObj = RequestUtil.extractMyJsonObject(rqobj.bufferStr);
            // Uses the MyJson-based success check to match rspObj's type. A reply that passes the
            // check but then fails to parse still returns false, with the exception kept in error.
            if (RequestUtil.isSuccess2(respCode, rspObj)) {
                try {
                    responseInfo = parseResponseInfo(rspObj);
                    return true;
                } catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(respCode, "Sign Up Page Fetch Failed.", e, params);
                    return false;
                }
            } else {
                error = ErrorParseUtil.parseErrorData2(respCode, rspObj, "Sign Up Page Fetch Failed.", params);
            }
        } else {
            error = ErrorParseUtil.initErrorObject(respCode, ei.errorMsg, null, params);
        }
        // Reached after a failed server check; error has already been filled in by whichever
        // branch ran.
        return false;
    }

    public static ResponseInfo parseResponseInfo(MyJson.MyJsonObject obj) {
        ResponseInfo info = new ResponseInfo();
        info.prefillEmail = ParseJsonUtil.extractString("prefill_email", obj);
        info.prefillUsername = ParseJsonUtil.extractString("prefill_username", obj);
        return info;
    }

    public void fetchPageSignUp(final String branchRawData, final String adjustRawData, final boolean isInviteFlow,
                                final Context context, final IRequestResponse listener) {
        // Ignores calls while a task is running, and an ignored call gets no callbacks, not even
        // onStartService. onFinally clears task, so the first call after completion goes through.
        if(task != null) {
            return;
        }
        this.listener = listener;
        listener.onStartService();
        task = createTask(branchRawData, adjustRawData, isInviteFlow, context);
        task.execute();
    }

    public final SafeAsyncTask createTask(final String branchRawData, final String adjustRawData, final boolean isInviteFlow, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return fetchPage(branchRawData, adjustRawData, isInviteFlow, context);
            }

            @Override
            public void onException(Exception e) {
                // ensureError keeps an error that fetchPage already set. Only when none exists
                // does it build a generic one around e.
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
                // Cleared before notifying the listener, so a new fetch can be started from inside
                // onFinally.
                task = null;
                listener.onFinally();
            }

            @Override
            public void onSuccess(Object o) {
                // Casts the Object it receives to Boolean, matching what call returns.
                handleResult((Boolean) o);
            }
        };
    }
    
    /**
     * Returns the recorded error, or builds one with the generic message if none was recorded.
     * Example: after an encryption failure, error already holds ei.errorMsg with respCode -1, and
     * that object is returned unchanged.
     */
    public final ErrorParseUtil.ErrorObject ensureError(Exception e) {
        if (error == null) {
            error = ErrorParseUtil.initErrorObject(respCode,"Sign Up Page Fetch Failed.", e, params);
        }
        return error;
    }

    public static class ResponseInfo {
        public String prefillEmail;
        public String prefillUsername;
    }

    public interface IRequestResponse {
        void onSuccess(ResponseInfo response);

        void onError(ErrorParseUtil.ErrorObject error);

        void onStartService();

        void onFinally();
    }
}
