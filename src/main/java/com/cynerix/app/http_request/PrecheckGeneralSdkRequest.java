/*
 * Asks the server to precheck a general SDK id for a user and reports only whether the check
 * passed, through IPrecheckGeneralSdkClickResponse. startPrecheckGeneralSdk stores the callback
 * and starts a PrecheckGeneralSdkTask. The task's call runs requestPrecheck, which sends the user
 * and SDK ids encrypted and records any failure in error. The task hooks call notifyResult or
 * onError and then clear task, so one precheck runs at a time per instance.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.JSONParser;

public class PrecheckGeneralSdkRequest {
    public interface IPrecheckGeneralSdkClickResponse {
        void onStartService();
        void onError(ServiceUtil.ErrorObject errObj);
        void onSuccess();
        void onFinally();
    }

    // members
    private SafeAsyncTask<Boolean> task = null;
    private IPrecheckGeneralSdkClickResponse callback = null;
    /**
     * Created anew at the start of each run; buildErrorObject completes and returns this same
     * instance.
     */
    private ServiceUtil.ErrorObject error;
    private int responseCode;

    public PrecheckGeneralSdkRequest() {
    }

    public void startPrecheckGeneralSdk(String userId, String generalSdkId, Activity activity, IPrecheckGeneralSdkClickResponse newCallback) {
        // do not start service if already in progress
        if(task != null)
            return;

        // The callback changes only when a run starts; a call rejected by the in-progress check
        // keeps the previous one.
        callback = newCallback;
        callback.onStartService();
        task = new PrecheckGeneralSdkTask(this, userId, generalSdkId, activity);
        task.execute();
    }

    public boolean getIsInProgress() {
        return task != null;
    }

    private boolean requestPrecheck(String userId, String generalSdkId, Activity activity){
        error = new ServiceUtil.ErrorObject();
        responseCode = -1;
        boolean success = false;

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", userId);
        requestParams.put("generalSdkId", generalSdkId);

        CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(requestParams, activity);
        if(encryptObj.dataEncodedStr != null) {
            final HttpRequest req = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/android_precheck_generalsdk", encryptObj.dataEncodedStr);

            // process response
            int respCode = req.code();
            String body = Strings.toString(req.buffer());
            responseCode = respCode;

            // Only a success code is decrypted; any other code becomes the error parsed from the
            // body with the default message.
            if (ServiceUtil.isSuccessCode(respCode)) {
                try {
                    String jsonStr = CryptUtil.decryptResponse(activity, body);
                    JSONParser parser = new JSONParser();
                    // The parsed value is discarded, so success means only that the reply
                    // decrypted and parsed as JSON; for example a success code whose body does not
                    // parse ends in the catch below, with respCode still kept.
                    parser.parse(jsonStr);
                    success = true;
                }
                catch (Exception e) {
                    // Only a fixed message is recorded here, not the exception text.
                    error.errorMsg = "Precheck Offer SDK click Failed. (client 2)";
                }
            }
            else {
                error = ServiceUtil.parseErrorData(body, "Precheck Offer SDK click Failed.", activity);
            }
        }
        else {
            // An encryption failure is reported with the message from
            // LocStringUtil.getErrorAuthFailed, not the encryption error.
            error.errorMsg = LocStringUtil.getErrorAuthFailed(activity);
        }

        return success;
    }

    /**
     * Mutates and returns the stored error; an exception passed in overwrites techErrorMsg.
     */
    private ServiceUtil.ErrorObject buildErrorObject(Exception e) {
        error.respCode = responseCode;
        if(e != null)
            error.techErrorMsg = MyUtil.getFullStringFromException(e);
        return error;
    }

    // callback 
    public static void notifyResult(PrecheckGeneralSdkRequest request, boolean isSuccess) {
        if(isSuccess) {
            if(request.callback != null)
                request.callback.onSuccess();
        }
        else {
            if(request.callback != null) {
                ServiceUtil.ErrorObject error = request.buildErrorObject(null);
                request.callback.onError(error);
            }
        }

    }


    // accessors used by the background task
    public static boolean precheckSync(PrecheckGeneralSdkRequest request, String userId, String generalSdkId, Activity activity) {
        return request.requestPrecheck(userId, generalSdkId, activity);
    }

    public static IPrecheckGeneralSdkClickResponse getCallback(PrecheckGeneralSdkRequest request) {
        return request.callback;
    }

    public static SafeAsyncTask setTask(PrecheckGeneralSdkRequest request, SafeAsyncTask task) {
        request.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject getErrorObject(PrecheckGeneralSdkRequest request, Exception e) {
        return request.buildErrorObject(e);
    }

    private static class PrecheckGeneralSdkTask extends SafeAsyncTask<Boolean> {
        private final PrecheckGeneralSdkRequest request;
        private final String userId;
        private final String generalSdkId;
        private final Activity activity;

        PrecheckGeneralSdkTask(PrecheckGeneralSdkRequest request, String userId, String generalSdkId, Activity activity) {
            this.request = request;
            this.userId = userId;
            this.generalSdkId = generalSdkId;
            this.activity = activity;
        }

        @Override
        public Boolean call() throws Exception {
            return precheckSync(request, userId, generalSdkId, activity);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(request, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Passing the exception adds its full text as techErrorMsg to the stored error.
            if (getCallback(request) != null)
                getCallback(request).onError(getErrorObject(request, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Cleared before onFinally so a new precheck can start from the callback.
            setTask(request, null);
            if (getCallback(request) != null)
                getCallback(request).onFinally();
        }
    }
}
