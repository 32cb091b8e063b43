/*
 * Sends a miscellaneous status update to the server, optionally with an on-device status string
 * built from in-progress packages, and reports the outcome through a caller-supplied callback.
 * sendMiscUpdate stores the callback, signals onStartService and executes a SafeAsyncTask whose
 * call() reaches requestUpdate through performUpdate. requestUpdate writes responseCode, error and
 * responseInfo on the instance. The task's onSuccess maps the boolean to the callback's onSuccess
 * or onError, and onException goes through resolveError. onFinally clears task before notifying
 * the callback, and the non-null task field blocks overlapping requests on one instance.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.InProgPkgInfo;
import com.belrolio.model.OfferTagData;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class MiscUpdateRequest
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
     * Has no fields; a successful update delivers a fresh empty instance, so callers learn only
     * that the request succeeded.
     */
    public static class ResponseInfo
    {
    }

    /**
     * Immutable holder for a profile card's title, subtitle, image, description, action URL and
     * footer plus its offer tags; every field is final and set once in the constructor.
     */
    public static class ProfileInfoObj
    {
        public final String title;
        public final String subtitle;
        public final String imageUrl;
        public final String description;
        public final String actionUrl;
        public final String footerText;
        /**
         * Declared as a raw ArrayList, so reading it yields untyped elements even though the
         * constructor takes ArrayList<OfferTagData>.
         */
        public final ArrayList offerTags;

        public ProfileInfoObj(ArrayList<OfferTagData> offerTags, String title, String subtitle, String imageUrl, String description, String actionUrl, String footerText)
        {
            // The list reference is stored as given, so later changes to the caller's list show
            // through this object.
            this.offerTags = offerTags;
            this.title = title;
            this.subtitle = subtitle;
            this.imageUrl = imageUrl;
            this.description = description;
            this.actionUrl = actionUrl;
            this.footerText = footerText;
        }
    }

    public void sendMiscUpdate(final ArrayList<InProgPkgInfo> inProgPkgInfoList, final Context context, IRequestResponse callback)
    {
        // While a task is outstanding the call is ignored: the new callback is not stored and gets
        // no onStartService, onError or onFinally.
        if(task != null) return; //do not continue if there is already a request is in progress

        this.callback = callback;

        this.callback.onStartService();
        task = createTask(inProgPkgInfoList, context);
        task.execute();
    }

    public final SafeAsyncTask createTask(final ArrayList<InProgPkgInfo> inProgPkgInfoList, final Context context)
    {
        return new SafeAsyncTask<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // The anonymous task reaches the outer instance's state only through the static
                // helpers, each given MiscUpdateRequest.this.
                return performUpdate(MiscUpdateRequest.this, inProgPkgInfoList, context);
            }

            @Override
            public void onSuccess(Boolean b) {
                handleResult(b);
            }

            public void handleResult(Boolean b)
            {
                if(b)
                    getCallback(MiscUpdateRequest.this).onSuccess(getResponseInfo(MiscUpdateRequest.this));
                else
                    getCallback(MiscUpdateRequest.this).onError(obtainError(MiscUpdateRequest.this, null));
            }

            @Override
            public void onException(Exception e)
            {
                getCallback(MiscUpdateRequest.this).onError(obtainError(MiscUpdateRequest.this, e));
            }

            @Override
            public void onFinally()
            {
                // Clearing task before the callback's onFinally lets that callback start a new
                // sendMiscUpdate without hitting the in-progress guard.
                setTask(MiscUpdateRequest.this, null);
                getCallback(MiscUpdateRequest.this).onFinally();
            }
        };
    }

    public static boolean performUpdate(MiscUpdateRequest instance, ArrayList<InProgPkgInfo> inProgPkgInfoList, Context context)
    {
        return instance.requestUpdate(inProgPkgInfoList, context);
    }

    public static ErrorParseUtil.ErrorObject obtainError(MiscUpdateRequest instance, Exception e)
    {
        return instance.resolveError(e);
    }

    public static IRequestResponse getCallback(MiscUpdateRequest instance)
    {
        return instance.callback;
    }

    public static ResponseInfo getResponseInfo(MiscUpdateRequest instance)
    {
        return instance.responseInfo;
    }

    public static SafeAsyncTask setTask(MiscUpdateRequest instance, SafeAsyncTask setTask)
    {
        return instance.task = setTask;
    }
    //-----------------------------------------------------------------------------------------------
    public final boolean requestUpdate(ArrayList<InProgPkgInfo> inProgPkgInfoList, Context context)
    {
        // Resetting error here makes resolveError report this run's failure, not one left over
        // from an earlier call.
        responseCode = -1;
        error = null;
        requestParams = RequestUtil.initDefaultParams(context);

        //create post param
        Map<String, String> postDataParams = new HashMap<String, String>();
        // A null or empty list leaves postDataParams empty, so the POST still goes out, just
        // without pkg_name_str.
        if(inProgPkgInfoList != null && inProgPkgInfoList.size() > 0)
        {
            String pkgNameStr = DeviceUtil.findOnDeviceStatusStr(inProgPkgInfoList, context);
            postDataParams.put("pkg_name_str", pkgNameStr);
        }
        // Only the default params go through encryptParam; pkg_name_str travels separately in the
        // body map.
        CryptUtil.EncryptInfo cryptInfo = CryptUtil.encryptParam(requestParams.getDataInput(), context);
        // A null dataEncodedStr signals failed encryption; no request is sent, and the error
        // carries responseCode -1.
        if(cryptInfo.dataEncodedStr != null)
        {
            //make url request using post method
            RequestUtil.ReqObject resp = RequestUtil.requestLibPOST(RequestUtil.getLibBaseURL(context) + "/app_all/misc_update",
                                                                    cryptInfo,
                                                                    null,
                                                                    postDataParams,
                                                                    context);
            responseCode = resp.respCode;
            JSONObject jsonResp = RequestUtil.extractJsonObject(resp.bufferStr);

            if(!RequestUtil.isSuccess(responseCode, jsonResp))
            {
                error = ErrorParseUtil.parseErrorData(responseCode, jsonResp, "Misc update failed.", requestParams);
                return false;
            }
            else
            {
                try {
                    // parseResponse reads nothing from jsonResp, so once isSuccess passes, this
                    // step always ends in success.
                    responseInfo = parseResponse(jsonResp);
                }
                catch (Exception e) {
                    error = ErrorParseUtil.initErrorObject(responseCode, "Misc update failed.", e, requestParams);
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
        // Reached when requestUpdate threw before setting error, so the error is built from e with
        // whatever responseCode was last recorded.
        if(error == null)
            error = ErrorParseUtil.initErrorObject(responseCode, "Misc update failed.", e, requestParams);
        return error;
    }

    public static ResponseInfo parseResponse(JSONObject jsonResp)
    {
        // jsonResp is ignored and a new empty ResponseInfo is returned.
        return new ResponseInfo();
    }

}
