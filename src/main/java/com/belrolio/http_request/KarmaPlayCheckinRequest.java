/*
 * Reports a karma-play check-in to the server and hands the parsed result back through a
 * caller-supplied callback. beginKarmaCheckin stores the callback, signals onStartService and runs
 * a SafeAsyncTask. The task's call() goes through performCheckin to requestCheckin, which fills
 * responseCode, error and responseInfo on this instance. The task's onSuccess turns the returned
 * boolean into callback.onSuccess or onError, and onException routes through resolveError.
 * onFinally clears task before calling callback.onFinally, and the non-null task field blocks
 * overlapping requests on one instance.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.KarmaPlayData;
import com.belrolio.model.MyJson;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class KarmaPlayCheckinRequest
{
    public int responseCode;
    public RequestUtil.PopulateInfo requestParams;
    public ErrorParseUtil.ErrorObject error;
    public ResponseInfo responseInfo;
    public IRequestResponse callback;
    public SafeAsyncTask task = null;

    public interface IRequestResponse
    {
        void onStartService();
        void onSuccess(ResponseInfo respInfo);
        void onError(ErrorParseUtil.ErrorObject error);
        void onFinally();
    }

    public static class ResponseInfo
    {
        public MyJson.MyJsonObject userJsonInfo;
        public ArrayList<NewRewardNotice> newRewardList;
        public KarmaPlayData karmaPlayData;
        public boolean bAllPlaysDone;
    }

    public void beginKarmaCheckin(final KarmaPlayData data, final Context context, IRequestResponse callback)
    {
        // A call made while task is non-null returns without storing or invoking the new callback,
        // so that caller hears nothing at all.
        if(task != null) return; //do not continue if there is already a request is in progress

        this.callback = callback;

        this.callback.onStartService();
        task = createTask(data, context);
        task.execute();
    }

    public final SafeAsyncTask createTask(final KarmaPlayData data, final Context context)
    {
        return new SafeAsyncTask<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Only the boolean crosses back from call(); the result data and any error travel
                // on the outer instance's fields.
                return performCheckin(KarmaPlayCheckinRequest.this, data, context);
            }

            @Override
            public void onSuccess(Boolean b) {
                handleResult(b);
            }

            public void handleResult(Boolean b)
            {
                // On false, requestCheckin has already set error, so resolveError(null) returns
                // that object instead of building a new one.
                if(b)
                    getCallback(KarmaPlayCheckinRequest.this).onSuccess(getResponseInfo(KarmaPlayCheckinRequest.this));
                else
                    getCallback(KarmaPlayCheckinRequest.this).onError(obtainError(KarmaPlayCheckinRequest.this, null));
            }

            @Override
            public void onException(Exception e)
            {
                getCallback(KarmaPlayCheckinRequest.this).onError(obtainError(KarmaPlayCheckinRequest.this, e));
            }

            @Override
            public void onFinally()
            {
                // task is cleared before the callback's onFinally so that a new beginKarmaCheckin
                // issued from inside onFinally passes the in-progress guard instead of being
                // dropped.
                setTask(KarmaPlayCheckinRequest.this, null);
                getCallback(KarmaPlayCheckinRequest.this).onFinally();
            }
        };
    }

    public static boolean performCheckin(KarmaPlayCheckinRequest instance, KarmaPlayData data, Context context)
    {
        return instance.requestCheckin(data, context);
    }

    public static ErrorParseUtil.ErrorObject obtainError(KarmaPlayCheckinRequest instance, Exception e)
    {
        return instance.resolveError(e);
    }

    public static IRequestResponse getCallback(KarmaPlayCheckinRequest instance)
    {
        return instance.callback;
    }

    public static ResponseInfo getResponseInfo(KarmaPlayCheckinRequest instance)
    {
        return instance.responseInfo;
    }

    public static SafeAsyncTask setTask(KarmaPlayCheckinRequest instance, SafeAsyncTask setTask)
    {
        return instance.task = setTask;
    }
    //--------------------------------------------------------------------------------------------------------------------------------------
    public final boolean requestCheckin(KarmaPlayData data, Context context)
    {
        // Resetting responseCode and error first keeps a previous run's failure from being
        // returned by resolveError for this run.
        responseCode = -1;
        error = null;
        requestParams = RequestUtil.initDefaultParams(context);
        requestParams.addReqParam("play_json_data_str", data.playJsonDataStr);
        requestParams.addReqParam("kp_pkg_name", data.pkgName);
        CryptUtil.EncryptInfo cryptInfo = CryptUtil.encryptParam(requestParams.getDataInput(), context);
        // A null dataEncodedStr means encryption failed; the else branch then reports
        // cryptInfo.errorMsg with responseCode still -1, because nothing was sent.
        if(cryptInfo.dataEncodedStr != null)
        {
            //make url request using get method
            RequestUtil.ReqObject resp = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/app_play_collect",
                    cryptInfo,
                    context);
            responseCode = resp.respCode;
            JSONObject jsonResp = RequestUtil.extractJsonObject(resp.bufferStr);

            // Failure is judged from both the status code and the parsed body; the server's error
            // data is then stored and parsing is skipped.
            if(!RequestUtil.isSuccess(responseCode, jsonResp))
            {
                error = ErrorParseUtil.parseErrorData(responseCode, jsonResp, "Karma Play Checkin Failed", requestParams);
                return false;
            }
            else
            {
                try {
                    // A parse exception is caught and stored with the HTTP code, so a malformed
                    // success body reaches onError rather than onException.
                    responseInfo = parseResponse(jsonResp, context);
                }
                catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(responseCode, "Karma Play Checkin Failed", e, requestParams);
                    return false;
                }
            }

            return true;
        }
        else
        {
            error = ErrorParseUtil.initErrorObject(responseCode, cryptInfo.errorMsg, null, requestParams);
            return false;
        }
    }

    public final ErrorParseUtil.ErrorObject resolveError(Exception e)
    {
        // error is null only when requestCheckin threw before assigning one, for example from the
        // network call; the error is then built from that exception, with responseCode still -1 if
        // no response was read.
        if(error == null)
            error = ErrorParseUtil.initErrorObject(responseCode, "Karma Play Checkin Failed", e, requestParams);
        return error;
    }

    public static ResponseInfo parseResponse(JSONObject jsonResp, Context context)
    {
        ResponseInfo responseInfo = new ResponseInfo();

        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonResp);
        responseInfo.newRewardList = NewRewardNotice.extractNewRewardsList("new_reward_notice_array", jsonResp);
        // json-simple's get returns null for a missing key, so parseSingleData can receive null; a
        // value of another type throws ClassCastException, which requestCheckin catches.
        responseInfo.karmaPlayData = KarmaPlayData.parseSingleData((JSONObject)jsonResp.get("karma_play_single_data"), context.getPackageManager());
        // A missing all_plays_done key yields false.
        responseInfo.bAllPlaysDone = ParseJsonUtil.extractBoolean("all_plays_done", false, jsonResp);

        return responseInfo;
    }
}
