/*
 * Loads the invite screen data from /app_all/invite_main and delivers it to a single callback. All
 * state lives in static fields and the constructor is private, so only one invite fetch can be in
 * flight at a time and each new run overwrites responseInfo, errorObject and respCode for every
 * reader. fetchInInvite stores the callback, signals onStartService and runs a SafeAsyncTask that
 * calls performRequest, which encrypts default params, sends a GET and either parses the body with
 * parseResponse or records an ErrorObject. The task's handlers turn the Boolean result into
 * onSuccess or onError and finally clear asyncTask before calling onFinally.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.model.VipRewardChoiceData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class InviteMainRequest {

    private InviteMainRequest() {
    }

    public static RequestUtil.PopulateInfo populateInfo;
    public static ResponseInfo responseInfo;
    public static ErrorParseUtil.ErrorObject errorObject;
    public static int respCode;
    /**
     * Non-null from fetchInInvite until the task's onFinally; while set, fetchInInvite returns
     * without touching the new callback.
     */
    public static SafeAsyncTask asyncTask;
    public static IRequestResponse callback;

    /**
     * These static helpers forward to the methods and fields below and add no logic.
     */
    public static boolean runRequest(Context context) {
        return performRequest(context);
    }

    public static ErrorParseUtil.ErrorObject buildError(Exception ex) {
        return getOrCreateError(ex);
    }

    public static IRequestResponse getCallback() {
        return callback;
    }

    public static ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public static SafeAsyncTask setAsyncTask(SafeAsyncTask _asyncTask) {
        asyncTask = _asyncTask;
        return _asyncTask;
    }

    public static boolean performRequest(Context context) {
        // Reset so an encryption failure reports -1 and not the code of an earlier response.
        respCode = -1;
        errorObject = null;
        RequestUtil.PopulateInfo pi = RequestUtil.initDefaultParams(context);
        populateInfo = pi;
        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(pi.getDataInput(), context);
        // A null encoded string means encryption failed; nothing is sent and encryptInfo.errorMsg
        // becomes the error text.
        if (encryptInfo.dataEncodedStr == null) {
            errorObject = ErrorParseUtil.initErrorObject(respCode, encryptInfo.errorMsg, null,
                    pi);
            return false;
        }

        final RequestUtil.ReqObject reqObj = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) +
                "/app_all/invite_main", encryptInfo, context);
        respCode = reqObj.respCode;
        final JSONObject jsonObject = RequestUtil.extractJsonObject(reqObj.bufferStr);

        boolean bSuccess = false;
        // isSuccess is given both the HTTP code and the parsed body; when it rejects them,
        // parseErrorData builds the error from that same code and body.
        if (RequestUtil.isSuccess(respCode, jsonObject)) {
            try {
                responseInfo = parseResponse(jsonObject);
                bSuccess = true;
            } catch (Exception ex) {
                errorObject = ErrorParseUtil.initErrorObject(respCode, "Invite Fetch Failed.",
                        ex, pi);
            }
        } else {
            errorObject = ErrorParseUtil.parseErrorData(respCode, jsonObject, "Invite Fetch " +
                    "Failed.", pi);
        }

        return bSuccess;
    }

    public static void fetchInInvite(Context context, IRequestResponse callback_) {
        // A fetch is already running.
        if (asyncTask != null) {
            return;
        }

        // The static callback is replaced only after the guard, so a running task keeps reporting
        // to the caller that started it.
        callback = callback_;
        callback_.onStartService();

        SafeAsyncTask task = createAsyncTask(context);
        // Stored before execute() so a call that arrives during the run is rejected by the guard.
        asyncTask = task;
        task.execute();
    }

    public static ErrorParseUtil.ErrorObject getOrCreateError(Exception ex) {
        // Returns the error performRequest stored when there is one; only otherwise is a new one
        // built from respCode, ex and populateInfo and cached.
        ErrorParseUtil.ErrorObject error = errorObject;
        if (error == null) {
            error = ErrorParseUtil.initErrorObject(respCode, "Invite Fetch Failed.", ex,
                    populateInfo);
            errorObject = error;
        }
        return error;
    }

    public static SafeAsyncTask createAsyncTask(final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return performRequest(context);
            }

            public void handleResult(Boolean result) {
                if (result == true) {
                    callback.onSuccess(responseInfo);
                } else {
                    // Every false return from performRequest sets errorObject first, so passing
                    // null here usually yields that stored error.
                    ErrorParseUtil.ErrorObject errorObject = getOrCreateError(null);
                    callback.onError(errorObject);
                }
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((Boolean) object);
            }

            @Override
            public void onException(Exception ex) {
                ErrorParseUtil.ErrorObject error = getOrCreateError(ex);
                callback.onError(error);
            }

            @Override
            public void onFinally() {
                // Cleared before onFinally so the callback may start the next fetch from inside
                // onFinally.
                asyncTask = null;
                callback.onFinally();
            }
        };
    }

    public static ResponseInfo parseResponse(JSONObject jsonObject) {
        // mainReward wraps the same top-level object as jsonObject; fields read through it use the
        // MyJsonObject overloads of the helpers, while the rest read the raw object.
        MyJson.MyJsonObject mainReward = new MyJson.MyJsonObject(jsonObject);
        ResponseInfo responseInfo_ = new ResponseInfo();
        responseInfo_.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonObject);
        responseInfo_.earningsTitle = ParseJsonUtil.extractString("earnings_title", jsonObject);
        responseInfo_.inviteeTitle = ParseJsonUtil.extractString("invitee_title", jsonObject);
        responseInfo_.inviteProgressDesc = ParseJsonUtil.extractString("invite_progress_desc",
                jsonObject);
        // Unlike is_registered, is_vip and progress_bar_scale_val pass an explicit value (false,
        // 0.0) to their extractor.
        responseInfo_.bIsVip = ParseJsonUtil.extractBoolean("is_vip", false, mainReward);
        responseInfo_.bIsRegistered = ParseJsonUtil.extractBoolean("is_registered", jsonObject);
        responseInfo_.earningsNumeratorStr = ParseJsonUtil.extractString(
                "earning_pts_numerator_str", jsonObject);
        responseInfo_.earningsDenominatorStr = ParseJsonUtil.extractString(
                "earning_pts_denomerator_str", jsonObject);
        responseInfo_.progressBarScaleVal = ParseJsonUtil.extractDouble("progress_bar_scale_val",
                0.0,
                jsonObject);
        responseInfo_.vipRewardChoiceList = VipRewardChoiceData.parseArrayList(
                "vip_reward_choice_array", mainReward);
        responseInfo_.vipSelectedRewardChoice = VipRewardChoiceData.parseSingleData(
                "vip_reward_selected",
                mainReward);
        responseInfo_.earningsTotalStr = ParseJsonUtil.extractString("earning_pts_total_str",
                jsonObject);
        responseInfo_.dialogVipBenefitsStringList = ParseJsonUtil.extractStringArray(
                "dialog_vip_benefits_string_array", mainReward);
        responseInfo_.dialogVipBenefitsDesc = ParseJsonUtil.extractString(
                "dialog_vip_benefits_desc",
                jsonObject);
        responseInfo_.dialogVipBenefitsDisclaimer = ParseJsonUtil.extractString("dialog_vip_benefits_disclaimer", jsonObject);
        // The share link, referrer message and email texts are read only for registered users; for
        // others these four fields stay null.
        if (responseInfo_.bIsRegistered) {
            responseInfo_.branchInviteLinkUrl = ParseJsonUtil.extractString("branch_invite_link_url", jsonObject);
            responseInfo_.referrerCodeMsg = ParseJsonUtil.extractString("referrer_code_msg", jsonObject);
            responseInfo_.emailShareInviteSubject = ParseJsonUtil.extractString(
                    "email_share_invite_subject", jsonObject);
            responseInfo_.emailShareInviteBody = ParseJsonUtil.extractString("email_share_invite_body",
                    jsonObject);
        }

        // paypal_email and invite_info_url are read for every response, whatever the registration
        // state.
        responseInfo_.paypalEmail = ParseJsonUtil.extractString("paypal_email", mainReward);
        responseInfo_.inviteInfoUrl = ParseJsonUtil.extractString("invite_info_url", mainReward);
        return responseInfo_;
    }

    public interface IRequestResponse {
        void onStartService();

        void onSuccess(ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onFinally();
    }

    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;
        public String earningsTitle;
        public String inviteeTitle;
        public String inviteProgressDesc;
        public boolean bIsVip;
        public boolean bIsRegistered;
        public String earningsNumeratorStr;
        public String earningsDenominatorStr;
        public double progressBarScaleVal;
        public ArrayList<VipRewardChoiceData> vipRewardChoiceList;
        public VipRewardChoiceData vipSelectedRewardChoice;
        public String earningsTotalStr;
        public ArrayList<String> dialogVipBenefitsStringList;
        public String dialogVipBenefitsDesc;
        public String dialogVipBenefitsDisclaimer;

        public String branchInviteLinkUrl;
        public String referrerCodeMsg;

        public String emailShareInviteSubject;
        public String emailShareInviteBody;

        public String paypalEmail;
        public String inviteInfoUrl;
    }
}
