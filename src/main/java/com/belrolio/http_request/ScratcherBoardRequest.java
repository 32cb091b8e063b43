/*
 * Fetches the scratch board for one scratcher id and hands it to a four-method callback.
 * startGetScratcher calls onStartService, then executes a SafeAsyncTask whose call runs
 * requestScratcher. That method encrypts the default params plus scratcher_id, sends them by GET
 * to the scratchboard endpoint, and parses a successful JSON reply with parseResponse. The request
 * and the task callbacks share state through the public respCode, errorObject, populateInfo and
 * responseInfo fields. While a task is pending, any further start on the same instance is ignored.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.model.ScratcherPageData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ErrorParseUtil.ErrorObject;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.RequestUtil.ReqObject;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ScratcherBoardRequest {

    /**
     * Parsed reply. The three strings are read from the raw JSONObject, while both lists are read
     * through a MyJsonObject wrapper.
     */
    public static class ResponseInfo {
            public String scratcherTitle;
            public String scratcherSubtitle;
            public ArrayList<ScratcherPageData> multiplierTextList;
            public ArrayList<ScratcherPageData> scratcherDisplayList;
            public String maxScratchPointsMsg;
    }

    /**
     * Stays -1 when encryption fails and no request is sent, and that -1 is then the code stored
     * in the error object.
     */
    public int respCode;

    public RequestUtil.PopulateInfo populateInfo;
    public ErrorObject errorObject;

    public interface IRequestResponse {
        void onStartService();
        void onSuccess(ResponseInfo responseInfo);
        void onError(ErrorObject errorObject);
        void onFinally();
    }

    /**
     * Non-null while a task is pending. startGetScratcher uses it as the re-entry guard, and the
     * task's onFinally sets it back to null.
     */
    public SafeAsyncTask asyncTask = null;
    public IRequestResponse callback;
    public ResponseInfo responseInfo;

    /**
     * Any exception thrown while extracting here is caught in requestScratcher and recorded as a
     * fetch error with the response code.
     */
    public static ResponseInfo parseResponse(JSONObject responseObj) {
        MyJson.MyJsonObject myJsonObject = new MyJson.MyJsonObject(responseObj);
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.scratcherTitle = ParseJsonUtil.extractString("scratcher_title", responseObj);
        responseInfo.scratcherSubtitle = ParseJsonUtil.extractString("scratcher_subtitle", responseObj);
        responseInfo.maxScratchPointsMsg = ParseJsonUtil.extractString("max_scratch_points_msg", responseObj);
        responseInfo.multiplierTextList = ScratcherPageData.parseScratcherTextList("multiplier_text_list", myJsonObject);
        responseInfo.scratcherDisplayList = ScratcherPageData.parseScratcherTextList("scratcher_board_disp_list", myJsonObject);
        return responseInfo;
    }

    /**
     * Runs the whole request synchronously and reports through fields: true means responseInfo
     * holds this run's parse, and each false return has just assigned errorObject. Clearing
     * errorObject first keeps ensureError from handing back an error left by an earlier call.
     */
    public final boolean requestScratcher(String scratcherID, Context context) {

        // -1 until the server returns a response code
        this.respCode = -1;
        this.errorObject = null;

        this.populateInfo = RequestUtil.initDefaultParams(context);

        this.populateInfo.addReqParam("scratcher_id", scratcherID);

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);


        // A null encoded payload marks an encryption failure, so nothing is sent and the
        // encryptor's own message becomes the error.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/scratcher_scratchboard";
            ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, context);
            this.respCode = reqObject.respCode;
            JSONObject responseObj = RequestUtil.extractJsonObject(reqObject.bufferStr);
            // Success depends on both the code and the parsed body. On failure the body goes to
            // parseErrorData so the server's error data can be used.
            if (RequestUtil.isSuccess(this.respCode, responseObj)) {
                try {
                    this.responseInfo = parseResponse(responseObj);
                    return true;
                } catch (Exception e) {
                    this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, "Scratcher Fetch failed.", e, populateInfo);
                    return false;
                }
            } else {
                this.errorObject = ErrorParseUtil.parseErrorData(this.respCode, responseObj, "Scratcher Fetch failed.", populateInfo);
                return false;
            }
        } else {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, encryptInfo.errorMsg, null, this.populateInfo);
        }
        return false;
    }

    /**
     * Keeps any error the request already recorded and builds a generic one only when none exists.
     * For example, if requestLibGET throws, errorObject is still null and respCode is still -1, so
     * the new error carries -1 and the exception.
     */
    public final ErrorObject ensureError(Exception e) {
        if (this.errorObject == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, "Scratcher Fetch failed.", e, this.populateInfo);
        }
        return this.errorObject;
    }

    public final SafeAsyncTask createTask(final String scratcherID, final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return requestScratcher(scratcherID, context);
            }

            @Override
            public void onSuccess(Object arg) {
                boolean success = (Boolean) arg;
                if (success) {
                    // call wrote responseInfo before this callback, so it holds the reply of this
                    // run.
                    callback.onSuccess(responseInfo);
                } else {
                    callback.onError(ensureError(null));
                }
            }

            @Override
            public void onException(Exception e) {
                callback.onError(ensureError(e));
            }

            @Override
            public void onFinally() {
                // Cleared before callback.onFinally so that the callback can start a new fetch on
                // this instance.
                asyncTask = null;
                callback.onFinally();
            }
        };
    }

    public void startGetScratcher(String scratcherID, Context context, IRequestResponse callback) {
        if (this.asyncTask != null) {
            // A start while a task is pending returns silently, and no callback method runs for
            // it.
            return;
        }
        this.callback = callback;
        this.callback.onStartService();
        this.asyncTask = createTask(scratcherID, context);
        this.asyncTask.execute();
    }

}
