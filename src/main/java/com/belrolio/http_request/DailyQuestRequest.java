/*
 * Sends a daily quest check-in to the library server in the background and reports the parsed
 * reward and quest data through a listener. initStartCheckin stores the listener, calls
 * onStartService and starts the task built by createTask. The task's call runs performCheckin,
 * which encrypts the default parameters, POSTs them with an optional action_raw_data header and
 * parses the JSON reply. Results and failures pass through the shared fields responseInfo,
 * responseCode and errorObject. asyncTask doubles as the busy flag, and onFinally clears it.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.DailyQuestData;
import com.belrolio.model.MyJson;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class DailyQuestRequest {
    /**
     * Reply values: updated user info, any new reward notices, the dialog text and points string,
     * and the quest state.
     */
    public static class ResponseInfo {
        public ArrayList<NewRewardNotice> newRewardList;
        public MyJson.MyJsonObject userJsonInfo;
        public String dialogQuestMsg;
        public String dialogQuestPtsStr;
        public DailyQuestData dailyQuestData;
    }

    public interface IRequestResponse {
        void onStartService();
        void onSuccess(ResponseInfo responseInfo);
        void onError(ErrorParseUtil.ErrorObject errorObject);
        void onFinally();
    }

    public IRequestResponse listener;
    public ResponseInfo responseInfo;
    public int responseCode;
    public ErrorParseUtil.ErrorObject errorObject;
    public RequestUtil.PopulateInfo populateInfo;
    public SafeAsyncTask asyncTask = null;


    /**
     * Reads user_info and new_reward_notice_array from the raw object and the remaining keys
     * through a MyJsonObject wrapper over the same object. Exceptions propagate to performCheckin.
     */
    public static ResponseInfo parseResponse(JSONObject responseJsonObj)
    {
        MyJson.MyJsonObject dataJsonObject =  new MyJson.MyJsonObject(responseJsonObj);

        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", responseJsonObj);
        responseInfo.newRewardList = NewRewardNotice.extractNewRewardsList("new_reward_notice_array", responseJsonObj);
        responseInfo.dialogQuestMsg = ParseJsonUtil.extractString("dialog_quest_msg", dataJsonObject);
        responseInfo.dialogQuestPtsStr = ParseJsonUtil.extractString("dialog_quest_pts_str", dataJsonObject);
        responseInfo.dailyQuestData = DailyQuestData.parseSingleData(dataJsonObject.getJsonObjectByKey("daily_quest_data"));
        return  responseInfo;
    }


    /**
     * Runs on the task. It resets responseCode and errorObject first so values from an earlier
     * check-in are not reported, then returns true only for a successful, parseable reply.
     */
    public final boolean performCheckin(String actionRawData, Context context)
    {
        responseCode = -1;
        errorObject = null;
        populateInfo = RequestUtil.initDefaultParams(context);
        Map<String,String> additionalHeaderMap = null;
        // A null actionRawData sends a null header map. Otherwise the map holds exactly one
        // header, action_raw_data.
        if (actionRawData != null) {
            additionalHeaderMap = new HashMap<String, String>();
            additionalHeaderMap.put("action_raw_data", actionRawData);
        }

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        // An encryption failure ends the call before any network request, with responseCode still
        // -1.
        if (encryptInfo.dataEncodedStr == null) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }

        String fullURL = RequestUtil.getLibBaseURL(context)+"/app_all/daily_quest";

        RequestUtil.ReqObject reqObj = RequestUtil.requestLibPOST(fullURL, encryptInfo, null, additionalHeaderMap, context);
        responseCode = reqObj.respCode;

        JSONObject responseJsonObject = RequestUtil.extractJsonObject(reqObj.bufferStr);
        // If parsing throws on a successful status, the result is still a "Daily Checkin failed."
        // error that carries the exception.
        if (RequestUtil.isSuccess(responseCode, responseJsonObject)) {
            try {
                responseInfo = parseResponse(responseJsonObject);
            }
            catch (Exception ex) {
                errorObject = ErrorParseUtil.initErrorObject(responseCode, "Daily Checkin failed.", ex, populateInfo);
                return false;
            }
            return true;
        }
        else {
            errorObject = ErrorParseUtil.parseErrorData(responseCode, responseJsonObject, "Daily Checkin failed.", populateInfo);
            return false;
        }
    }

    /**
     * Reuses an error recorded by performCheckin. It builds a generic error only when none exists,
     * as when call() itself throws.
     */
    public final ErrorParseUtil.ErrorObject buildError(Exception ex)
    {
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, "Daily Checkin failed.", ex, populateInfo);
        }

        return errorObject;
    }


    /**
     * The task captures actionRawData and context so that call() passes them unchanged to
     * performCheckin.
     */
    public final SafeAsyncTask createTask(final String actionRawData, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return performCheckin(actionRawData, context);
            }
            public void handleResult(Boolean result) {
                if (result) {
                    listener.onSuccess(responseInfo);
                }
                else {
                    listener.onError(buildError(null));
                }
            }
            @Override
            public void onSuccess(Object obj) {
                handleResult((Boolean)obj);
            }
            @Override
            public void onException(Exception ex) {
                listener.onError(buildError(ex));
            }
            @Override
            public void onFinally() {
                // Reset before onFinally so the listener can start another check-in from that
                // callback.
                asyncTask = null;
                listener.onFinally();
            }
        };
    }


    public void initStartCheckin(String actionRawData, final Context context, IRequestResponse callback)
    {
        // Ignored while a check-in is in flight; the new callback is not stored and receives
        // nothing.
        if (asyncTask != null) {
            return;
        }
        listener = callback;
        callback.onStartService();
        asyncTask = createTask(actionRawData,context);
        asyncTask.execute();
    }
}
