/*
 * Fetches the list of all scratchers and the points distribution table, using only the default
 * request parameters, and delivers them through a four-method callback. startGetAllScratchers
 * calls onStartService, then executes a SafeAsyncTask whose call runs requestAllScratchers. That
 * method encrypts the params, sends them by GET to the scratcher_main endpoint, and parses a
 * successful JSON reply into ResponseInfo. The request and the task callbacks communicate through
 * the public respCode, errorObject, populateInfo and responseInfo fields. A pending task blocks
 * further starts on the instance until onFinally clears it.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.MyJson;
import com.belrolio.model.ScratcherData;
import com.belrolio.model.ScratcherTableData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ErrorParseUtil.ErrorObject;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.RequestUtil.ReqObject;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ScratcherMainRequest {


    public static class ResponseInfo {
        public ArrayList<ScratcherData> scratcherList;
        public ArrayList<ScratcherTableData> allScratcherPointsDistributionTextList;
    }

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
     * Non-null while a fetch is pending. It is the guard checked by startGetAllScratchers and is
     * reset in the task's onFinally.
     */
    public SafeAsyncTask asyncTask = null;
    public IRequestResponse callback;
    public ResponseInfo responseInfo;

    /**
     * Both lists go through the MyJsonObject wrapper. An exception here is caught by
     * requestAllScratchers and stored as a page fetch error.
     */
    public static ResponseInfo parseResponse(JSONObject responseObj) {
        MyJson.MyJsonObject jsonObject = new MyJson.MyJsonObject(responseObj);
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.scratcherList = ScratcherData.parseScratcherList("scratcher_array", jsonObject);
        responseInfo.allScratcherPointsDistributionTextList = ScratcherTableData.parseScratcherTextList("all_scratcher_points_table_array", jsonObject);
        return responseInfo;
    }

    /**
     * Returns true only after responseInfo is set from a successful reply. Each false return has
     * just assigned errorObject, which is cleared first so that a stale error from a previous run
     * cannot surface.
     */
    public final boolean requestAllScratchers(Context context) {

        // -1 until the server returns a response code
        this.respCode = -1;
        this.errorObject = null;

        this.populateInfo = RequestUtil.initDefaultParams(context);

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);


        // Null encoded data signals an encryption failure: nothing is sent, respCode stays -1, and
        // encryptInfo.errorMsg is used as the message.
        if (encryptInfo.dataEncodedStr != null) {
            String url = RequestUtil.getLibBaseURL(context) + "/app_all/scratcher_main";
            ReqObject reqObject = RequestUtil.requestLibGET(url, encryptInfo, context);
            this.respCode = reqObject.respCode;
            JSONObject responseObj = RequestUtil.extractJsonObject(reqObject.bufferStr);
            // The code and the body are checked together. A failing body goes to parseErrorData so
            // the server's error data can shape the error.
            if (RequestUtil.isSuccess(this.respCode, responseObj)) {
                try {
                    this.responseInfo = parseResponse(responseObj);
                    return true;
                } catch (Exception e) {
                    this.errorObject = ErrorParseUtil.initErrorObject(this.respCode, "Scratcher page Fetch failed.", e, populateInfo);
                    return false;
                }
            } else {
                this.errorObject = ErrorParseUtil.parseErrorData(this.respCode, responseObj, "Scratcher page Fetch failed.", populateInfo);
                return false;
            }
        } else {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, encryptInfo.errorMsg, null, this.populateInfo);
        }
        return false;
    }

    /**
     * Called by both failure callbacks. onSuccess with false passes null and normally gets back
     * the stored error. onException passes the thrown exception, which is used only when nothing
     * was recorded, for example when the GET threw while respCode was still -1.
     */
    public final ErrorObject ensureError(Exception e) {
        if (this.errorObject == null) {
            this.errorObject = ErrorParseUtil.initErrorObject(
                    this.respCode, "Scratcher page Fetch failed.", e, this.populateInfo);
        }
        return this.errorObject;
    }

    public final SafeAsyncTask createTask(final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return requestAllScratchers(context);
            }

            @Override
            public void onSuccess(Object arg) {
                boolean success = (Boolean) arg;
                if (success) {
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
                // Reset first so a new fetch can be started from inside callback.onFinally.
                asyncTask = null;
                callback.onFinally();
            }
        };
    }

    public void startGetAllScratchers(Context context, IRequestResponse callback) {
        // A repeated start while a task is pending returns without calling any callback method.
        if (this.asyncTask != null) {
            return;
        }
        this.callback = callback;
        this.callback.onStartService();
        this.asyncTask = createTask(context);
        this.asyncTask.execute();
    }

}
