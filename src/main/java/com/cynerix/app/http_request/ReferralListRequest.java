/*
 * Loads one page of a user's referrals from the server on a background task and hands them to a
 * listener as a List of Referral. fetchReferralList stores the listener, calls onStartService and
 * launches ReferralListTask. That task runs loadReferrals, then routes the boolean to notifyResult
 * or an exception to onError with its text. loadReferrals decrypts the reply and takes its
 * "referralList" array. Gson then maps the array to Referral objects through
 * ReferralListTypeToken, leaving referrals, error and responseCode in fields for the callbacks.
 */
package com.cynerix.app.http_request;

import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.Referral;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ReferralListRequest {
    public ReferralListRequest() {}

    private static final String TAG = "ReferralListRequest";
    /**
     * Replaced only on a successful run; until then it keeps the previous page, or null before any
     * success.
     */
    private List<Referral> referrals;
    private int responseCode;
    private ServiceUtil.ErrorObject error;

    /**
     * Busy flag: set on start and cleared in the task's onFinally; fetchReferralList and
     * getIsInProgress test it.
     */
    private SafeAsyncTask<Boolean> task = null;
    private IReferralListResponse responder = null;

    // Accessors used by the background task.
    public static IReferralListResponse getResponder(ReferralListRequest service) {
        return service.responder;
    }

    public static SafeAsyncTask setTask(ReferralListRequest service, SafeAsyncTask task) {
        service.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject errorFor(ReferralListRequest service, Exception ex) {
        return service.buildError(ex);
    }

    public static boolean runLoadReferrals(ReferralListRequest service, int userId, int page, Context context) {
        return service.loadReferrals(userId, page, context);
    }

    public interface IReferralListResponse {
        void onStartService();
        void onSuccess(List<Referral> refs);
        void onError(ServiceUtil.ErrorObject errorObj);
        void onFinally();
    }

    public void fetchReferralList(int userId, int page, IReferralListResponse responder,
                                  Context context) {
        // A request while one is pending is dropped without notifying its responder, so a caller
        // paging quickly must check getIsInProgress first.
        if (task != null) { return; }
        this.responder = responder;
        this.responder.onStartService();
        task = new ReferralListTask(this, userId, page, context);
        task.execute();
    }

    public boolean getIsInProgress() { return (task != null); }

    private boolean loadReferrals(int userId, int page, Context context) {
        error = new ServiceUtil.ErrorObject();
        // Reset on each run so that a failure before any HTTP reply reports respCode -1.
        responseCode = -1;

        boolean success = false;
        Map<String, String> params = new HashMap<>();
        params.put("userId", Integer.toString(userId));
        // The page number is sent as decimal text, for example page 3 as "3".
        params.put("page", Integer.toString(page));
        CryptUtil.EncryptObject eo = HttpUtil.createRequestEncrypted(params, context);
        // A null encoded string means the request could not be built; the run stops with an
        // auth-failure message and no network call.
        if (eo.dataEncodedStr != null) {
            String url = HttpUtil.getBaseURL() + "/referral";
            HttpRequest request = HttpUtil.requestGET(url, eo.dataEncodedStr);
            int rspCode = request.code();
            String respStr = Strings.toString(request.buffer());
            // Stored before decryption so the HTTP status is reported even if the body later fails
            // to parse.
            responseCode = rspCode;
            if (ServiceUtil.isSuccessCode(responseCode)) {
                try {
                    String decrypted = CryptUtil.decryptResponse(context, respStr);
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(decrypted);
                    // If the key is missing, json is null and the call to toJSONString below
                    // throws; the catch turns that into the "Exception occured" message.
                    JSONArray json = (JSONArray) obj.get("referralList");
                    // The captured List<Referral> type tells Gson which element class to build
                    // instead of generic maps.
                    Type refsType = new ReferralListTypeToken(this).getType();
                    // The json-simple array is turned back into text so that Gson can map each
                    // element onto Referral fields by name.
                    referrals = new Gson().fromJson(json.toJSONString(), refsType);
                    success = true;
                } catch (Exception e) {
                    String err = MyUtil.getStringFromException(e);
                    // Only the short exception text goes into errorMsg here; techErrorMsg is
                    // filled only when onException passes an exception to buildError.
                    error.errorMsg = "Exception occured: " + err;
                }
            } else {
                // The error parsed from a non-success body replaces the error object created at
                // the start of the run.
                error = ServiceUtil.parseErrorData(respStr, "Referral List failed.",
                        context);
            }
        } else {
            error.errorMsg = LocStringUtil.getErrorAuthFailed(context);
        }
        return success;
    }

    private ServiceUtil.ErrorObject buildError(Exception ex) {
        error.respCode = responseCode;
        if (ex != null) {
            error.techErrorMsg = MyUtil.getFullStringFromException(ex);
        }
        return error;
    }

    /**
     * Receives the task's boolean: true hands over the list just stored, false hands over the
     * stored error with respCode filled in.
     */
    public static void notifyResult(ReferralListRequest service, boolean success) {
        if (success) {
            if (service.responder != null) {
                service.responder.onSuccess(service.referrals);
            }
        } else {
            if (service.responder != null) {
                service.responder.onError(service.buildError(null));
            }
        }
    }

    private static class ReferralListTask extends SafeAsyncTask<Boolean> {
        private final ReferralListRequest service;
        private final int userId;
        private final int page;
        private final Context context;

        ReferralListTask(ReferralListRequest service, int userId, int page, Context context) {
            this.service = service;
            this.userId = userId;
            this.page = page;
            this.context = context;
        }

        @Override
        public Boolean call() throws Exception {
            return runLoadReferrals(service, userId, page, context);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(service, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            if (getResponder(service) != null)
                getResponder(service).onError(errorFor(service, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // The task is cleared before onFinally, so the next page can be requested from inside
            // that callback.
            setTask(service, null);
            if (getResponder(service) != null)
                getResponder(service).onFinally();
        }
    }

    /**
     * Subclassing TypeToken fixes List<Referral> in the class's generic superclass, where getType
     * reads it back at runtime.
     */
    private static class ReferralListTypeToken extends TypeToken<List<Referral>> {
        ReferralListTypeToken(ReferralListRequest service) {
        }
    }
}
