/*
 * Fetches the current user's profile from the server's fetch_profile endpoint through a
 * SafeAsyncTask and passes the parsed result to a caller-supplied callback. startFetchProfileBadge
 * stores the callback, calls onStartService, then builds and executes the task. The task's call
 * step runs requestProfile, which encrypts the default parameters, performs a GET and fills
 * responseInfo or error on this instance. The task's success hook passes the returned boolean to
 * notifyResult, its exception hook reports through getError, and its finally hook clears task
 * before calling the callback's onFinally. The request state lives in instance fields that the
 * task reads back, so one instance runs one request at a time.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.model.BadgesRowData;
import com.belrolio.model.MyJson;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProfileRequest {

    public interface IRequestResponse {
        void onSuccess(ProfileRequest.ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onStartService();

        void onFinally();
    }

    /**
     * Parsed profile payload handed to IRequestResponse.onSuccess. Fields stay null when
     * parseResponse leaves them unset.
     */
    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;
        public ArrayList<String> mPhotoUrlChoiceList;
        public String photoUrl;
        public String pointsText;
        public String offerPointsText;
        public String rewardLevelText;
        public String profileOfferPointsDesc1;
        public String profileOfferPointsDesc2;
        public String inviteButtonTitle;
        public String inviteButtonCta;
        public ArrayList<NewRewardNotice> newRewardList;
        public ArrayList<BadgesRowData> mBadgesRowDataList;
    }

    public IRequestResponse callback;
    public RequestUtil.PopulateInfo requestParams;
    /**
     * Stays -1 when encryption fails, because the GET that would overwrite it is never sent.
     */
    public int responseCode;
    /**
     * Null after a successful run. Set on every failure path inside requestProfile, or filled
     * later by getError.
     */
    public ErrorParseUtil.ErrorObject error;
    public ProfileRequest.ResponseInfo responseInfo;

    /**
     * Non-null while a request is running. startFetchProfileBadge uses it as a guard, and the
     * task's finally hook resets it.
     */
    public SafeAsyncTask task = null;


    /**
     * Returns true only when the response passes RequestUtil.isSuccess and parseResponse does not
     * throw. On any other outcome it returns false with error describing why. responseCode and
     * error are reset first so that results from a previous run on this instance are never
     * reported.
     */
    public final boolean requestProfile(Context appContext) {
        boolean reqOK = false;
        responseCode = -1;
        error = null;

        requestParams = RequestUtil.initDefaultParams(appContext);

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(requestParams.getDataInput(), appContext);

        // A null encoded string means encryption failed. No request is sent, and the error carries
        // encryptInfo.errorMsg with responseCode still -1.
        if (encryptInfo.dataEncodedStr != null) {
            String strURL = RequestUtil.getLibBaseURL(appContext);
            strURL += "/app_all/fetch_profile";

            RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(strURL, encryptInfo, appContext);
            responseCode = reqObject.respCode;

            JSONObject jsonObject = RequestUtil.extractJsonObject(reqObject.bufferStr);

            if (RequestUtil.isSuccess(responseCode, jsonObject)) {
                // Parse exceptions are caught here, so a malformed response that still passed
                // isSuccess becomes a recorded error and the method returns false rather than
                // throwing.
                try {
                    responseInfo = parseResponse(jsonObject, appContext);
                    reqOK = true;
                } catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(responseCode, "Profile failed", e, requestParams);
                }
            } else {
                error = ErrorParseUtil.parseErrorData(responseCode, jsonObject, "Profile failed", requestParams);
            }
        } else {
            error = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg,null, requestParams);
        }

        return reqOK;
    }

    /**
     * Keeps an error that requestProfile already recorded. A generic "Profile failed" error is
     * built only when none exists, for example when the task threw before requestProfile set
     * error. notifyResult calls this with a null exception.
     */
    public final ErrorParseUtil.ErrorObject getError(Exception e) {
        if (error == null) {
            error = ErrorParseUtil.initErrorObject(responseCode, "Profile failed", e, requestParams);
        }
        return error;
    }

    /**
     * The task's call step does the network work through runRequest. Its result then goes to
     * notifyResult, its exceptions to getError, and its finally hook releases the task guard.
     */
    public final SafeAsyncTask createTask(final Context appContext) {
        return new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return runRequest(ProfileRequest.this, appContext);
            }

            @Override
            public void onSuccess(Boolean success) throws Exception {
                deliverResult(ProfileRequest.this, success);
            }

            @Override
            public void onException(Exception e) throws RuntimeException {
                callback.onError(resolveError(ProfileRequest.this, e));
            }

            @Override
            public void onFinally() throws RuntimeException {
                // task is cleared before onFinally is called, so the callback can start a new
                // fetch from inside onFinally without the guard in startFetchProfileBadge
                // rejecting it.
                setTask(ProfileRequest.this, null);
                callback.onFinally();
            }
        };
    }

    /**
     * Selects which callback method to call from the boolean returned by requestProfile. On
     * failure it sends the stored error, or a generic one if none was stored.
     */
    public final void notifyResult(boolean taskSuccess) {
        if (taskSuccess) {
            callback.onSuccess(responseInfo);
        } else {
            callback.onError(getError(null));
        }
    }


    /**
     * Returns silently while a task is still running. The new callback is then neither stored nor
     * called.
     */
    public void startFetchProfileBadge(Context appContext, ProfileRequest.IRequestResponse callback) {
        if (task != null) {
            return;
        }

        this.callback = callback;
        this.callback.onStartService();

        task = createTask(appContext);
        task.execute();
    }



    //----Helper Functions Puller out from Anonymous Class---------------------------

    public static boolean runRequest(ProfileRequest request, Context appContext) {
        return request.requestProfile(appContext);
    }

    public static ErrorParseUtil.ErrorObject resolveError(ProfileRequest request, Exception e) {
        return request.getError(e);
    }

    public static IRequestResponse getCallback(ProfileRequest request) {
        return request.callback;
    }

    public static void deliverResult(ProfileRequest request, boolean success) {
        request.notifyResult(success);
    }

    /**
     * Stores the task on the given request and returns the same value.
     */
    public static SafeAsyncTask setTask(ProfileRequest request, SafeAsyncTask t) {
        request.task = t;
        return t;
    }



    /**
     * Builds a ResponseInfo from the response. Some keys are read through the MyJsonObject wrapper
     * and others from the raw JSONObject. As a side effect it writes user_email into
     * GlobalVar.sUserEmail.
     */
    public static ResponseInfo parseResponse(JSONObject jsonResponse, Context appContext) {
        MyJson.MyJsonObject jsonObject = new MyJson.MyJsonObject(jsonResponse);

        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonResponse);

        String userEmail = ParseJsonUtil.extractString("user_email", jsonObject);
        // The global is written before the remaining keys are parsed. If a later step throws, the
        // email stays stored even though requestProfile reports a failure.
        GlobalVar.sUserEmail = userEmail;


        responseInfo.newRewardList = NewRewardNotice.extractNewRewardsList("new_reward_notice_array", jsonResponse);

        // A value under this key that is not a JSONArray throws ClassCastException here, which
        // requestProfile catches and records as an error.
        JSONArray badgeJsonArr = (JSONArray) jsonResponse.get("badges_row_data_array");
        responseInfo.mBadgesRowDataList = BadgesRowData.parseDataList(badgeJsonArr);

        responseInfo.mPhotoUrlChoiceList = ParseJsonUtil.extractStringArray("photo_url_choice_array", jsonObject);

        responseInfo.photoUrl = ParseJsonUtil.extractString("photo_url", jsonObject);

        responseInfo.pointsText = ParseJsonUtil.extractString("points_text", jsonResponse);

        responseInfo.offerPointsText = ParseJsonUtil.extractString("all_offer_points_text", jsonResponse);


        responseInfo.rewardLevelText = ParseJsonUtil.extractString("reward_level_text", jsonResponse);

        responseInfo.profileOfferPointsDesc1 = ParseJsonUtil.extractString("profile_offer_points_desc1", jsonResponse);

        responseInfo.profileOfferPointsDesc2 = ParseJsonUtil.extractString("profile_offer_points_desc2", jsonResponse);

        responseInfo.inviteButtonTitle = ParseJsonUtil.extractString("invite_button_title", jsonObject);

        responseInfo.inviteButtonCta = ParseJsonUtil.extractString("invite_button_cta", jsonObject);

        return responseInfo;
    }





}
