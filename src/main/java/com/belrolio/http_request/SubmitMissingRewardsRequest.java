/*
 * Reports a missing reward for an in-progress offer. It sends the offer's click data, the goal id,
 * optional notes and a list of attached files as a POST to the missing_rewards_submit endpoint.
 * sendMissingRewardsNotice starts one SafeAsyncTask at a time, and that task's call runs
 * submitRewards. The callbacks then report onStartService, then onSuccess or onError, then
 * onFinally. On success the listener receives a ResponseInfo that carries nothing taken from the
 * reply.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class SubmitMissingRewardsRequest {
    public RequestUtil.PopulateInfo params;
    public ErrorParseUtil.ErrorObject error;
    public int respCode;

    public IRequestResponse listener;
    public ResponseInfo responseInfo;
    public SafeAsyncTask task = null;

    public final boolean submitRewards(final InProgressOfferData offerData, final String goalId,
                                  final ArrayList<RequestUtil.MyFileInfo> fileInfoList, final String notes, Context context) {
        respCode = -1;
        error = null;

        params = RequestUtil.initDefaultParams(context);
        // offerData must be non-null, because its clickJsonDataStr is read directly.
        params.addReqParam("click_json_data_str", offerData.clickJsonDataStr);
        params.addReqParam("goal_id", goalId);

        // Empty notes are handled like null and left out. For example, "" is skipped, while " "
        // has length 1 and is sent.
        if (notes != null && notes.length() > 0) {
            params.addReqParam("notes", notes);
        }

        // Only the text params are encrypted. fileInfoList is passed to requestLibPOST separately,
        // alongside ei.
        CryptUtil.EncryptInfo ei = CryptUtil.encryptParam(params.getDataInput(), context);
        String dataStr = ei.dataEncodedStr;
        if (dataStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/missing_rewards_submit";
            RequestUtil.ReqObject rqobj = RequestUtil.requestLibPOST(url, ei, fileInfoList, null, context);
            respCode = rqobj.respCode;
            JSONObject rspObj = RequestUtil.extractJsonObject(rqobj.bufferStr);
            if (RequestUtil.isSuccess(respCode, rspObj)) {
                try {
                    responseInfo = parseResponseInfo(rspObj);
                    return true;
                } catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(respCode, "Missing Rewards Failed.", e, params);
                    return false;
                }
            } else {
                // When the success check fails, parseErrorData builds the error from the server's
                // reply together with the "Missing Rewards Failed." message.
                error = ErrorParseUtil.parseErrorData(respCode, rspObj, "Missing Rewards Failed.", params);
            }
        } else {
            error = ErrorParseUtil.initErrorObject(respCode, ei.errorMsg, null, params);
        }
        return false;
    }

    public static ResponseInfo parseResponseInfo(JSONObject obj) {
        // Returns a fresh ResponseInfo without reading obj.
        return new ResponseInfo();
    }

    public void sendMissingRewardsNotice(final InProgressOfferData offerData, final String goalId,
                                         final ArrayList<RequestUtil.MyFileInfo> fileInfoList, final String notes,
                                         final Context context, final IRequestResponse listener) {
        // While a submission is in flight, further calls return at once without invoking the
        // listener. onFinally resets task.
        if(task != null) {
            return;
        }
        this.listener = listener;
        listener.onStartService();
        task = createTask(offerData, goalId, fileInfoList, notes, context);
        task.execute();
    }

    public final SafeAsyncTask createTask(final InProgressOfferData offerData, final String goalId,
                                     final ArrayList<RequestUtil.MyFileInfo> fileInfoList, final String notes,
                                     final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return submitRewards(offerData, goalId, fileInfoList, notes, context);
            }

            @Override
            public void onException(Exception e) {
                // Keeps any error that submitRewards set. A generic one built from e is used only
                // when none exists.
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
                // Reset before listener.onFinally, so a retry can be started from inside that
                // callback.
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
     * Example: if encryption fails, submitRewards sets error from ei.errorMsg with respCode -1,
     * and this returns that object instead of the generic message.
     */
    public final ErrorParseUtil.ErrorObject ensureError(Exception e) {
        if (error == null) {
            error = ErrorParseUtil.initErrorObject(respCode,"Missing Rewards Failed.", e, params);
        }
        return error;
    }

    public static class ResponseInfo {
        public String unused;
    }

    public interface IRequestResponse {
        void onSuccess(ResponseInfo response);

        void onError(ErrorParseUtil.ErrorObject error);

        void onStartService();

        void onFinally();
    }
}
