/*
 * Fetches one page of referral and invite statistics from the invite_stats endpoint and delivers
 * them through a callback. As in ProfileUpdateRequest, all state is static with a private
 * constructor, so at most one fetch task runs at a time. fetchReferralList checks the task guard,
 * stores the callback, calls onStartService and runs a SafeAsyncTask whose call step runs
 * fetchReferrals. Results go through notifyResult, exceptions go through getError, and the finally
 * hook clears task before calling the callback's onFinally.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.ReferralData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ReferralListRequest {

    public interface IRequestResponse {
        void onSuccess(ReferralListRequest.ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onStartService();

        void onFinally();
    }

    public static class ResponseInfo {
        public ArrayList<ReferralData> referralList;
        public String branchInviteLinkUrl;
        public String referrerCodeMsg;
        public String numQualifiedInvitesStr;
        public String totalInviteEarningStr;
        public String vipInviteBonusStr;
        public String emailShareInviteSubject;
        public String emailShareInviteBody;
    }


    /**
     * Static state of the single in-flight fetch, shared by every caller of this class.
     */
    public static IRequestResponse callback;
    public static RequestUtil.PopulateInfo requestParams;
    public static int responseCode;
    public static ErrorParseUtil.ErrorObject error;
    public static ReferralListRequest.ResponseInfo responseInfo;

    /**
     * Non-null while a fetch is running. It guards fetchReferralList and is cleared in the task's
     * finally hook.
     */
    public static SafeAsyncTask task;

    private ReferralListRequest() {
    }

    /**
     * Returns true only when the response passes isSuccess and parseResponse does not throw, and
     * records the error otherwise. The page number is sent as its decimal string, so page 2
     * becomes "2".
     */
    public static boolean fetchReferrals(int currentPage, Context appContext) {
        boolean reqOK = false;
        error = null;
        responseCode = -1;

        requestParams = RequestUtil.initDefaultParams(appContext);

        requestParams.addReqParam("page", String.valueOf(currentPage));

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(requestParams.getDataInput(), appContext);

        // When encryption fails, no request is sent, and responseCode stays -1 in the recorded
        // error.
        if (encryptInfo.dataEncodedStr != null) {
            String strURL = RequestUtil.getLibBaseURL(appContext);
            strURL += "/app_all/invite_stats";

            RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(strURL, encryptInfo, appContext);
            responseCode = reqObject.respCode;

            JSONObject jsonObject = RequestUtil.extractJsonObject(reqObject.bufferStr);

            if (RequestUtil.isSuccess(responseCode, jsonObject)) {
                // Parse failures are caught and recorded as "Referral List failed.", so this
                // method returns false rather than throwing.
                try {
                    responseInfo = parseResponse(jsonObject);
                    reqOK = true;
                } catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(responseCode, "Referral List failed.", e, requestParams);
                }
            } else {
                error = ErrorParseUtil.parseErrorData(responseCode, jsonObject, "Referral List failed.", requestParams);
            }
        } else {
            error = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg,null, requestParams);
        }

        return reqOK;
    }

    //----Helper Functions Puller out from Anonymous Class---------------------------


    public static boolean runFetch(int currentPage, Context appContext) {
        return fetchReferrals(currentPage, appContext);
    }


    public static ErrorParseUtil.ErrorObject resolveError(Exception e) {
        return getError(e);
    }

    public static IRequestResponse getCallback() {
        return callback;
    }

    public static void deliverResult(boolean success) {
        notifyResult(success);
    }

    public static SafeAsyncTask setTask(SafeAsyncTask task) {
        ReferralListRequest.task = task;
        return task;
    }


    /**
     * Returns silently while a fetch is running, without storing or notifying the new callback.
     */
    public static void fetchReferralList(int currentPage, ReferralListRequest.IRequestResponse iRequestResponse, final Context appContext) {

        if (task != null) {
            return;
        }
        ReferralListRequest.callback = iRequestResponse;
        ReferralListRequest.callback.onStartService();

        task = createTask(currentPage, appContext);
        task.execute();
    }

    /**
     * Returns the error fetchReferrals recorded, or builds a generic one when none exists, such as
     * after an exception thrown from the task.
     */
    public static ErrorParseUtil.ErrorObject getError(Exception e) {
        if (error == null) {
            error = ErrorParseUtil.initErrorObject(responseCode, "Referral List failed.", e, requestParams);
        }
        return error;
    }

    public static SafeAsyncTask createTask(final int currentPage, final Context appContext) {
        return new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return runFetch(currentPage, appContext);
            }

            @Override
            public void onSuccess(Boolean success) throws Exception {
                deliverResult(success);
            }

            @Override
            public void onException(Exception e) throws RuntimeException {
                getCallback().onError(resolveError(e));
            }

            @Override
            public void onFinally() throws RuntimeException {
                // The guard is cleared before onFinally so the callback can request another page
                // from inside it.
                setTask(null);
                getCallback().onFinally();
            }
        };
    }

    /**
     * On success it passes the static responseInfo set by the latest fetchReferrals. Otherwise it
     * passes the recorded or generic error.
     */
    public static void notifyResult(boolean success) {
        if (success) {
            ReferralListRequest.callback.onSuccess(responseInfo);
        } else {
            ReferralListRequest.callback.onError(getError(null));
        }
    }

    /**
     * Every field is read from the raw response. The referral_list entries are parsed by
     * ReferralData.parseDataList, and the other values are plain strings.
     */
    public static ResponseInfo parseResponse(JSONObject jsonResponse) {
        ReferralListRequest.ResponseInfo responseInfo = new ReferralListRequest.ResponseInfo();

        responseInfo.referralList = ReferralData.parseDataList("referral_list", jsonResponse);

        responseInfo.branchInviteLinkUrl = ParseJsonUtil.extractString("branch_invite_link_url", jsonResponse);


        responseInfo.referrerCodeMsg = ParseJsonUtil.extractString("referrer_code_msg", jsonResponse);


        responseInfo.numQualifiedInvitesStr = ParseJsonUtil.extractString("num_qualified_invites_str", jsonResponse);


        responseInfo.totalInviteEarningStr = ParseJsonUtil.extractString("total_invite_earning_str", jsonResponse);


        responseInfo.vipInviteBonusStr = ParseJsonUtil.extractString("vip_invite_bonus_str", jsonResponse);

        responseInfo.emailShareInviteSubject = ParseJsonUtil.extractString("email_share_invite_subject", jsonResponse);


        responseInfo.emailShareInviteBody = ParseJsonUtil.extractString("email_share_invite_body", jsonResponse);


        return responseInfo;
    }
}
