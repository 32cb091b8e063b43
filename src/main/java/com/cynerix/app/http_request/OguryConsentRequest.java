/*
 * Records a user's consent with the server and reports the answer through IOguryConsentResponse.
 * Accepting goes through activateOgury, which reads the stored user and starts an
 * OguryConsentTask. The task's call runs requestConsent, which sends the user id encrypted and
 * then parses the reply's userAll and userBadges into fields. The task hooks call notifyResult or
 * onError, which the interface's default methods turn into consentResponse with CONSENT_GRANTED or
 * into consentFail, and finally clear task. Declining sends nothing and answers CONSENT_DENIED at
 * once, so an implementer needs only consentResponse and consentFail.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class OguryConsentRequest {
    /**
     * The answer to the consent dialog: consentResponse gets the stored consent value, consentFail
     * a request that failed. The request steps default to reporting through these two.
     */
    public interface IOguryConsentResponse {
        void consentResponse(String consentValue);
        void consentFail(String communicationErrorId, String failReason);
        default void onStartService() {}
        default void onError(ServiceUtil.ErrorObject errObj) {
            // The response code is passed as text, so a run that failed before any response
            // reports "-1" together with whatever message was stored.
            consentFail(Integer.toString(errObj.respCode), errObj.errorMsg);
        }
        default void onSuccess(User user, ArrayList<UserBadge> userBadges) {
            // The default ignores the returned user and badges and answers granted for any
            // successful run.
            consentResponse(CONSENT_GRANTED);
        }
        default void onFinally() {}
    }

    /**
     * These two constants are the only values the shown code passes to consentResponse.
     */
    public static final String CONSENT_GRANTED = "consent_granted";
    public static final String CONSENT_DENIED = "consent_denied";

    // members
    private SafeAsyncTask<Boolean> task = null;
    private IOguryConsentResponse callback = null;
    private ServiceUtil.ErrorObject error;
    private int responseCode;
    private User user;
    private ArrayList<UserBadge> userBadges;

    public OguryConsentRequest() {
    }

    public void startConsentGranted(String userId, IOguryConsentResponse newCallback, Activity activity) {
        // do not start service if already in progress
        if(task != null)
            return;

        // Replaced only when a run starts; a call made while a run is pending is dropped and its
        // callback is never invoked.
        callback = newCallback;
        callback.onStartService();
        task = new OguryConsentTask(this, userId, activity);
        task.execute();
    }

    /**
     * The user accepted the consent dialog: the grant is sent for the stored user, and the answer
     * comes back through response.
     */
    public void activateOgury(Activity activity, IOguryConsentResponse response) {
        User user = SharedPrefJson.getUserInfo(activity);
        // The user id is sent as the decimal text of the stored id; the local user here shadows
        // the field of the same name.
        startConsentGranted(Integer.toString(user.getUserId()), response, activity);
    }

    /**
     * The user declined: nothing is sent, and the refusal is the answer.
     */
    public void dismissOguryAsync(IOguryConsentResponse response) {
        // Answers directly without checking or touching task, so it responds even while a grant
        // request is pending.
        response.consentResponse(CONSENT_DENIED);
    }

    public boolean getIsInProgress() {
        return task != null;
    }

    private boolean requestConsent(String userId, Activity activity){

        // Cleared first so a failed run never leaves data from an earlier success for
        // notifyResult.
        user = null;
        userBadges = null;

        error = new ServiceUtil.ErrorObject();
        responseCode = -1;
        boolean success = false;

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", userId);

        CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(requestParams, activity);
        if(encryptObj.dataEncodedStr != null) {
            final HttpRequest req = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/android_ogury_consent", encryptObj.dataEncodedStr);

            // process response
            int respCode = req.code();
            String body = Strings.toString(req.buffer());
            responseCode = respCode;

            if (ServiceUtil.isSuccessCode(respCode)) {
                try {
                    String jsonStr = CryptUtil.decryptResponse(activity, body);
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(jsonStr);

                    // Any exception while reading userAll or userBadges is caught below; success
                    // becomes true only after both have been read.
                    user = ServiceUtil.initRespDataFromUserAll((JSONObject)obj.get("userAll")).getUserInfo();
                    userBadges = ServiceUtil.extractUserBadges("userBadges", obj);

                    success = true;
                }
                catch (Exception e) {
                    // Parse failures get a fixed message and no exception text, while respCode
                    // keeps the server's code.
                    error.errorMsg = "Consent Request Notice Failed. (client 2)";
                }
            }
            else {
                error = ServiceUtil.parseErrorData(body, "Consent Request Notice Failed.", activity);
            }
        }
        else {
            // An encryption failure is reported with the message from
            // LocStringUtil.getErrorAuthFailed rather than the encryption error text.
            error.errorMsg = LocStringUtil.getErrorAuthFailed(activity);
        }

        return success;
    }

    private ServiceUtil.ErrorObject buildErrorObject(Exception e) {
        error.respCode = responseCode;
        if(e != null)
            error.techErrorMsg = MyUtil.getFullStringFromException(e);
        return error;
    }

    // callback 
    public static void notifyResult(OguryConsentRequest request, boolean isSuccess) {
        if(isSuccess) {
            if(request.callback != null)
                request.callback.onSuccess(request.user, request.userBadges);
        }
        else {
            if(request.callback != null) {
                ServiceUtil.ErrorObject error = request.buildErrorObject(null);
                request.callback.onError(error);
            }
        }

    }


    // accessors used by the background task
    public static boolean consentSync(OguryConsentRequest request, String userId, Activity activity) {
        return request.requestConsent(userId, activity);
    }

    public static IOguryConsentResponse getCallback(OguryConsentRequest request) {
        return request.callback;
    }

    public static SafeAsyncTask setTask(OguryConsentRequest request, SafeAsyncTask task) {
        request.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject getErrorObject(OguryConsentRequest request, Exception e) {
        return request.buildErrorObject(e);
    }

    private static class OguryConsentTask extends SafeAsyncTask<Boolean> {
        private final OguryConsentRequest request;
        private final String userId;
        private final Activity activity;

        OguryConsentTask(OguryConsentRequest request, String userId, Activity activity) {
            this.request = request;
            this.userId = userId;
            this.activity = activity;
        }

        @Override
        public Boolean call() throws Exception {
            return consentSync(request, userId, activity);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(request, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Passing the exception fills techErrorMsg before the interface's default onError
            // turns the object into consentFail.
            if (getCallback(request) != null)
                getCallback(request).onError(getErrorObject(request, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Cleared before onFinally so another grant may start from the callback.
            setTask(request, null);
            if (getCallback(request) != null)
                getCallback(request).onFinally();
        }
    }
}
