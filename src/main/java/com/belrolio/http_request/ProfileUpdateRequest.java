/*
 * Sends the user's profile survey answers to the profile_update endpoint and delivers the parsed
 * reply through a callback. Those answers are offer tag preferences, gift card preference and
 * PayPal email, gender, birth month and year, and request source. All state is static and the
 * constructor is private, so at most one update task runs at a time process-wide, and results go
 * to the callback stored by the call that started that task. sendProfileInfo checks the task
 * guard, stores the callback, calls onStartService and starts a SafeAsyncTask whose call step runs
 * updateProfile. The task's success hook picks onSuccess or onError, and its finally hook clears
 * task before calling the callback's onFinally.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ProfileUpdateRequest {


    public interface IRequestResponse {
        void onSuccess(ProfileUpdateRequest.ResponseInfo responseInfo);

        void onError(ErrorParseUtil.ErrorObject errorObject);

        void onStartService();

        void onFinally();
    }

    public static class ResponseInfo {
        public MyJson.MyJsonObject userJsonInfo;
        public ProfileRewardLevelStatData profileRewardLevelStatData;
    }



    /**
     * Static fields hold the state of the single in-flight update and are shared by every caller
     * of this class.
     */
    public static IRequestResponse callback;
    public static RequestUtil.PopulateInfo requestParams;
    public static int responseCode;
    public static ErrorParseUtil.ErrorObject error;
    public static ProfileUpdateRequest.ResponseInfo responseInfo;

    /**
     * Non-null while an update is running. It guards sendProfileInfo and is reset in the task's
     * finally hook.
     */
    public static  SafeAsyncTask task;

    private ProfileUpdateRequest() {
    }


        /**
         * Returns true only when the response passes isSuccess and parseResponse does not throw.
         * Otherwise it records the reason in the static error field. Each argument is added as a
         * named request parameter after the default parameters. A null offerTagDataList throws
         * NullPointerException out of this method, because buildPreferenceArray runs outside any
         * try.
         */
        public static boolean updateProfile(ArrayList offerTagDataList, String giftCardPreferenceId, String giftCardPaypalEmail, String profileGender, String profileBirthMonth, String profileBirthYear, String clientRequestSource, Context appContext) {
        boolean reqOK = false;
        responseCode = -1;
        error = null;


        requestParams = RequestUtil.initDefaultParams(appContext);

        // The whole tag list is serialized to one JSON string and sent as the value of a single
        // parameter.
        String offerTagPreferenceArrayStr = buildPreferenceArray(offerTagDataList);

        requestParams.addReqParam("profile_offertag_preference_array", offerTagPreferenceArrayStr);
        requestParams.addReqParam("profile_giftcard_preference_id", giftCardPreferenceId);
        requestParams.addReqParam("profile_giftcard_paypal_email", giftCardPaypalEmail);
        requestParams.addReqParam("profile_gender", profileGender);
        requestParams.addReqParam("profile_birth_month", profileBirthMonth);
        requestParams.addReqParam("profile_birth_year", profileBirthYear);
        requestParams.addReqParam("client_request_source", clientRequestSource);



        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(requestParams.getDataInput(), appContext);

        // When encryption fails, no request is sent, and the error uses encryptInfo.errorMsg while
        // responseCode stays -1.
        if (encryptInfo.dataEncodedStr != null) {
            String strURL = RequestUtil.getLibBaseURL(appContext);
            strURL += "/app_all/profile_update";

            RequestUtil.ReqObject reqObject = RequestUtil.requestLibGET(strURL, encryptInfo, appContext);
            responseCode = reqObject.respCode;

            JSONObject jsonObject = RequestUtil.extractJsonObject(reqObject.bufferStr);

            if (RequestUtil.isSuccess(responseCode, jsonObject)) {
                // A parse failure after a successful status is caught and recorded as "Profile
                // Mini Survey failed.", so this method returns false rather than throwing.
                try {
                    responseInfo = parseResponse(jsonObject);
                    reqOK = true;
                } catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(responseCode, "Profile Mini Survey failed.", e, requestParams);
                }
            } else {
                error = ErrorParseUtil.parseErrorData(responseCode, jsonObject, "Profile Mini Survey failed.", requestParams);
            }
        } else {
            error = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg,null, requestParams);
        }

        return reqOK;
    }


    //----Helper Functions Puller out from Anonymous Class---------------------------


    public static boolean runUpdate(ArrayList offerTagDataList, String giftCardPreferenceId, String giftCardPaypalEmail, String profileGender, String profileBirthMonth, String profileBirthYear, String clientRequestSource, Context appContext) {
        return ProfileUpdateRequest.updateProfile(offerTagDataList, giftCardPreferenceId, giftCardPaypalEmail, profileGender, profileBirthMonth, profileBirthYear, clientRequestSource, appContext);
    }


    public static ErrorParseUtil.ErrorObject resolveError(Exception e) {
        return getError(e);
    }

    public static IRequestResponse getCallback() {
        return callback;
    }

    public static ProfileUpdateRequest.ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public static SafeAsyncTask setTask(SafeAsyncTask task) {
        ProfileUpdateRequest.task = task;
        return task;
    }



    /**
     * Builds one JSON object per list element containing only its tagId under tag_id, in list
     * order. For example, tags 5 and 9 give two one-key objects, 5 then 9. An empty list gives an
     * empty array. Each element is cast to OfferTagData, so any other element type throws
     * ClassCastException.
     */
    public static String buildPreferenceArray(ArrayList offerTagDataList) {
        MyJson.MyJsonArray jsonArray = new MyJson.MyJsonArray();

        for (int index = 0; index < offerTagDataList.size(); index++) {
            OfferTagData offerTagData = (OfferTagData) offerTagDataList.get(index);

            MyJson.MyJsonObject jsonObject = new MyJson.MyJsonObject();
            jsonObject.putValue("tag_id", offerTagData.tagId);
            jsonArray.addObject(jsonObject);
        }

        return jsonArray.stringifyArray();
    }

    /**
     * Returns the error that updateProfile recorded. A generic error is built only when none
     * exists, for example after an exception thrown before updateProfile set one.
     */
    public static ErrorParseUtil.ErrorObject getError(Exception e) {
        if (error == null) {
            error = ErrorParseUtil.initErrorObject(responseCode, "Profile Mini Survey failed.", e, requestParams);
        }
        return error;
    }

    /**
     * All survey values are captured as final so the task's call step can pass them unchanged to
     * runUpdate.
     */
    public static SafeAsyncTask createTask(final ArrayList offerTagDataList, final String giftCardPreferenceId, final String giftCardPaypalEmail, final String profileGender, final String profileBirthMonth, final String profileBirthYear, final String clientRequestSource, final Context appContext) {
        return new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return runUpdate(offerTagDataList, giftCardPreferenceId, giftCardPaypalEmail, profileGender, profileBirthMonth, profileBirthYear, clientRequestSource, appContext);
            }

            @Override
            public void onSuccess(Boolean success) throws Exception {
                             // On success it reports the static responseInfo, which holds whatever
                             // the most recent updateProfile stored.
                             if (success) {
                    ProfileUpdateRequest.getCallback().onSuccess(getResponseInfo());
                } else {
                    ProfileUpdateRequest.getCallback().onError(resolveError(null));
                }
            }

            @Override
            public void onException(Exception e) throws RuntimeException {
                ProfileUpdateRequest.getCallback().onError(resolveError(e));
            }

            @Override
            public void onFinally() throws RuntimeException {
                // The guard is released before onFinally so the callback can start another update
                // from inside onFinally.
                setTask(null);
                ProfileUpdateRequest.getCallback().onFinally();
            }
        };
    }

    /**
     * Takes user_info from the raw response and passes the nested profile_reward_level_stat_data
     * object, read through the wrapper, to ProfileRewardLevelStatData.parseSingleData.
     */
    public static ResponseInfo parseResponse(JSONObject jsonResponse) {
        MyJson.MyJsonObject jsonObject = new MyJson.MyJsonObject(jsonResponse);

        ProfileUpdateRequest.ResponseInfo responseInfo = new ProfileUpdateRequest.ResponseInfo();

        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonResponse);

      
        MyJson.MyJsonObject profileRewardLevelStatDataJsonObject = jsonObject.getJsonObjectByKey("profile_reward_level_stat_data");
        responseInfo.profileRewardLevelStatData = ProfileRewardLevelStatData.parseSingleData(profileRewardLevelStatDataJsonObject);

        return responseInfo;
    }

    /**
     * Returns silently while an update is running. The new callback is then neither stored nor
     * notified.
     */
    public static void sendProfileInfo(ArrayList<OfferTagData> offerTagDataList, String giftCardPreferenceId, String giftCardPaypalEmail, String profileGender, String profileBirthMonth, String profileBirthYear, String clientRequestSource, final Context appContext, ProfileUpdateRequest.IRequestResponse iRequestResponse) {
        if (task != null) {
            return;
        }
        ProfileUpdateRequest.callback = iRequestResponse;
        ProfileUpdateRequest.callback.onStartService();

        task = createTask(offerTagDataList, giftCardPreferenceId, giftCardPaypalEmail, profileGender, profileBirthMonth, profileBirthYear, clientRequestSource, appContext);
        task.execute();
    }


}
