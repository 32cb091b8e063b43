/*
 * Fetches the settings and messages for the missing-rewards submission page of one in-progress
 * offer and hands them to a caller-supplied callback. fetchPageMissingRewards stores the callback,
 * signals onStartService and executes a SafeAsyncTask whose call() runs requestPage through
 * performFetch. requestPage leaves responseCode, error and responseInfo on the instance. The
 * task's onSuccess turns the boolean into onSuccess or onError, onException routes through
 * resolveError, and onFinally clears task before the callback's onFinally. The body is parsed into
 * a MyJson.MyJsonObject and checked with isSuccess2 and parseErrorData2.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

public class MissingRewardsPageRequest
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

    /**
     * Filled only by parseResponse; the two int fields are 0 when their keys are missing from the
     * response.
     */
    public static class ResponseInfo
    {
        //for page header
        public boolean allowSubmit;
        /**
         * Always set from header_msg, whether or not submission is allowed.
         */
        public String headerMsg;
        public String blockedMsg; //set only if allowSubmit is false
        //for file attachment
        public int totalMaxSizeBytes;
        public String fileSizeLimitMsg;
        //maximum number of characters accepted in notes
        public int notesMaxNumChar;
        public String popupErrorFileSizeMsg;
        public String disclaimerMsg;
        public String popupPrecheckMainMsg;
        public String popupSuccessConfirmationMsg;
        public String missingRewardsInfoUrl;
    }

    public void fetchPageMissingRewards(final InProgressOfferData offerDetailInfo, final Context context, IRequestResponse callback)
    {
        // A repeated call while a fetch is pending returns silently; the new callback is neither
        // stored nor ever invoked.
        if(task != null) return; //do not continue if there is already a request is in progress

        this.callback = callback;

        this.callback.onStartService();
        task = createTask(offerDetailInfo, context);
        task.execute();
    }

    public final SafeAsyncTask createTask(final InProgressOfferData offerDetailInfo, final Context context)
    {
        return new SafeAsyncTask<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return performFetch(MissingRewardsPageRequest.this, offerDetailInfo, context);
            }

            @Override
            public void onSuccess(Boolean b) {
                handleResult(b);
            }

            public void handleResult(Boolean b)
            {
                // On false, resolveError(null) returns the error already set inside requestPage
                // unchanged.
                if(b)
                    getCallback(MissingRewardsPageRequest.this).onSuccess(getResponseInfo(MissingRewardsPageRequest.this));
                else
                    getCallback(MissingRewardsPageRequest.this).onError(obtainError(MissingRewardsPageRequest.this, null));
            }

            @Override
            public void onException(Exception e)
            {
                getCallback(MissingRewardsPageRequest.this).onError(obtainError(MissingRewardsPageRequest.this, e));
            }

            @Override
            public void onFinally()
            {
                // task is cleared first so the callback's onFinally can start another fetch
                // without the guard rejecting it.
                setTask(MissingRewardsPageRequest.this, null);
                getCallback(MissingRewardsPageRequest.this).onFinally();
            }
        };
    }

    public static boolean performFetch(MissingRewardsPageRequest instance, InProgressOfferData offerDetailInfo, Context context)
    {
        return instance.requestPage(offerDetailInfo, context);
    }

    public static ErrorParseUtil.ErrorObject obtainError(MissingRewardsPageRequest instance, Exception e)
    {
        return instance.resolveError(e);
    }

    public static IRequestResponse getCallback(MissingRewardsPageRequest instance)
    {
        return instance.callback;
    }

    public static ResponseInfo getResponseInfo(MissingRewardsPageRequest instance)
    {
        return instance.responseInfo;
    }

    public static SafeAsyncTask setTask(MissingRewardsPageRequest instance, SafeAsyncTask setTask)
    {
        return instance.task = setTask;
    }
    //-----------------------------------------------------------------------------------------------
    public final boolean requestPage(InProgressOfferData offerDetailInfo, Context context)
    {
        // Clearing error up front makes resolveError report this run's problem rather than a stale
        // one.
        responseCode = -1;
        error = null;
        requestParams = RequestUtil.initDefaultParams(context);

        // offerDetailInfo is dereferenced here, so a null argument throws inside call() and
        // reaches the callback through onException; its click JSON string is the only
        // request-specific parameter.
        requestParams.addReqParam("click_json_data_str", offerDetailInfo.clickJsonDataStr);

        CryptUtil.EncryptInfo cryptInfo = CryptUtil.encryptParam(requestParams.getDataInput(), context);
        // A null dataEncodedStr marks failed encryption; nothing is sent, and the error carries
        // cryptInfo.errorMsg with responseCode -1.
        if(cryptInfo.dataEncodedStr != null)
        {
            //make url request using get method
            RequestUtil.ReqObject resp = RequestUtil.requestLibGET(RequestUtil.getLibBaseURL(context) + "/app_all/missing_rewards_page",
                                                                cryptInfo,
                                                                context);
            responseCode = resp.respCode;
            MyJson.MyJsonObject myJson = RequestUtil.extractMyJsonObject(resp.bufferStr);

            // Failure is judged from both the HTTP code and the parsed MyJsonObject; the server's
            // error data then becomes error and parsing is skipped.
            if(!RequestUtil.isSuccess2(responseCode, myJson))
            {
                error = ErrorParseUtil.parseErrorData2(responseCode, myJson, "Missing Rewards Page Fetch Failed.", requestParams);
                return false;
            }
            else
            {
                try {
                    responseInfo = parseResponse(myJson);
                }
                catch (Exception e) {
                    // Any exception while reading fields is stored with the HTTP code, so it
                    // reaches onError instead of onException.
                    error = ErrorParseUtil.initErrorObject(responseCode, "Missing Rewards Page Fetch Failed.", e, requestParams);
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
        // error is still null only when requestPage threw before assigning it, so the object is
        // built from that exception.
        if(error == null)
            error = ErrorParseUtil.initErrorObject(responseCode, "Missing Rewards Page Fetch Failed.", e, requestParams);
        return error;
    }

    public static ResponseInfo parseResponse(MyJson.MyJsonObject myJson)
    {
        ResponseInfo responseInfo = new ResponseInfo();
        //for page header
        boolean allowSubmit = ParseJsonUtil.extractBoolean("allow_submit", false, myJson);
        String headerMsg = ParseJsonUtil.extractString("header_msg", myJson);
        responseInfo.allowSubmit = allowSubmit;
        responseInfo.headerMsg = headerMsg;
        // For example, allow_submit false with header_msg "Limit reached" gives blockedMsg "Limit
        // reached", while allow_submit true leaves blockedMsg null.
        if(!allowSubmit)
            responseInfo.blockedMsg = headerMsg;

        //for file attachment
        responseInfo.totalMaxSizeBytes = ParseJsonUtil.extractInt("file_total_max_size_bytes", 0, myJson);
        responseInfo.fileSizeLimitMsg = ParseJsonUtil.extractString("file_size_limit_text", myJson);

        //maximum number of characters accepted in notes
        responseInfo.notesMaxNumChar = ParseJsonUtil.extractInt("notes_max_num_characters", 0, myJson);

        responseInfo.popupErrorFileSizeMsg = ParseJsonUtil.extractString("popup_error_file_size_msg", myJson);

        // Stored as disclaimerMsg, though it is read from the disclaimer_max_pts_msg key.
        responseInfo.disclaimerMsg = ParseJsonUtil.extractString("disclaimer_max_pts_msg", myJson);

        responseInfo.popupPrecheckMainMsg = ParseJsonUtil.extractString("popup_precheck_main_msg", myJson);

        responseInfo.popupSuccessConfirmationMsg = ParseJsonUtil.extractString("popup_success_confirmation_msg", myJson);

        responseInfo.missingRewardsInfoUrl = ParseJsonUtil.extractString("missing_rewards_info_url", myJson);

        return responseInfo;
    }

}
