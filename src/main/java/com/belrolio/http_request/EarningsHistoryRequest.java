/*
 * Fetches one page of the user's earnings history from the library server in the background and
 * delivers the parsed entries and user info to a listener. fetchMyEarnings starts a task whose
 * call runs performFetch. performFetch adds the page number to the default parameters, encrypts
 * them and sends a GET to the fetch_myearnings endpoint. It checks the reply with the MyJsonObject
 * forms isSuccess2 and parseErrorData2. The shared fields responseInfo, responseCode and
 * errorObject carry the outcome to the callbacks, and asyncTask blocks overlapping fetches until
 * onFinally clears it.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.EarningHistoryEntryData;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class EarningsHistoryRequest {
    public static class ResponseInfo {
        public ArrayList<EarningHistoryEntryData> mFeedEntryData;
        public MyJson.MyJsonObject userJsonInfo;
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
     * Takes the wrapped reply and reads user_info and the feeds list from its underlying simple
     * JSON object.
     */
    public static ResponseInfo parseResponse(MyJson.MyJsonObject dataJsonObj)
    {
        final JSONObject responseJsonObj = dataJsonObj.simpleJsonObject;

        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", responseJsonObj);
        responseInfo.mFeedEntryData = EarningHistoryEntryData.parseDataList("feeds", responseJsonObj);

        return responseInfo;
    }


    /**
     * Runs on the task and resets responseCode and errorObject first. It returns true only for an
     * accepted and parseable reply.
     */
    public final boolean performFetch(int currPage, Context context)
    {
        responseCode = -1;
        errorObject = null;

        populateInfo = RequestUtil.initDefaultParams(context);
        // Must be added before encryptParam reads getDataInput. The page is sent as a decimal
        // string; for example, currPage 3 becomes page "3".
        populateInfo.addReqParam("page", Integer.toString(currPage));

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        if (encryptInfo.dataEncodedStr == null) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }

        String fullURL = RequestUtil.getLibBaseURL(context)+"/app_all/fetch_myearnings";
        RequestUtil.ReqObject reqObj = RequestUtil.requestLibGET(fullURL, encryptInfo, context);
        responseCode = reqObj.respCode;

        MyJson.MyJsonObject responseJsonObject = RequestUtil.extractMyJsonObject(reqObj.bufferStr);

        // Uses the MyJsonObject forms of the success check and the error parse because the body
        // was extracted as a wrapper.
        if (RequestUtil.isSuccess2(responseCode, responseJsonObject)) {
            try {
                responseInfo = parseResponse(responseJsonObject);
            }
            catch (Exception ex) {
                errorObject = ErrorParseUtil.initErrorObject(responseCode, "MyEarnings Fetch Failed.", ex, populateInfo);
                return false;
            }
            return true;
        }
        else {
            errorObject = ErrorParseUtil.parseErrorData2(responseCode, responseJsonObject, "MyEarnings Fetch Failed.", populateInfo);
            return false;
        }

    }


    public void fetchMyEarnings(int currPage, final Context context, IRequestResponse callback)
    {
        // If a fetch is already running, this returns at once, and the new page request and its
        // callback are dropped.
        if (asyncTask != null) {
            return;
        }

        listener = callback;
        callback.onStartService();

        asyncTask = createTask(currPage, context);
        asyncTask.execute();
    }


    /**
     * Returns the error performFetch recorded. Only when there is none does it build a generic
     * error from responseCode and ex.
     */
    public final ErrorParseUtil.ErrorObject buildError(Exception ex)
    {
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, "MyEarnings Fetch Failed.", ex, populateInfo);
        }

        return errorObject;
    }

    /**
     * The task captures currPage and context, so each task fetches the page it was created with.
     */
    public final SafeAsyncTask createTask(final int currPage, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return performFetch(currPage, context);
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
                // Reset before the listener runs, so the listener can request the next page from
                // onFinally.
                asyncTask = null;
                listener.onFinally();
            }
        };
    }
}
