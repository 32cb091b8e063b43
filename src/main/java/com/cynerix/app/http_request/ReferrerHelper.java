/*
 * Sets the user's referrer by invite code: first checks the code locally, then posts it to the
 * server on a background task, and stores the returned user and badges on success. initStartTask
 * rejects an empty code or the user's own code at once through onError; otherwise it calls
 * onStartService and launches ReferrerTask. That task runs submitReferrer and routes its boolean
 * to notifyResult. submitReferrer records an error text in message and the HTTP status in
 * responseCode. buildError copies those two fields into a new ErrorObject for each report, so
 * every failure path, local or remote, goes through the same fields.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.R;
import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.ResponseData;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ReferrerHelper {
    /**
     * Given at construction; it is the source of the validation strings and the context for
     * encryption, decryption and saving preferences.
     */
    private Activity activity;
    private SafeAsyncTask<Boolean> task;
    private IReferrerResponse responder;
    /**
     * Error text for the next report, set by local validation, by the server's error parse or by a
     * failed step; null after a run with no error message.
     */
    private String message;
    /**
     * HTTP status of the last submit; it stays at its previous value when validation fails
     * locally, and starts at 0.
     */
    private int responseCode;

    // Accessors used by the background task.
    public static Activity getActivity(ReferrerHelper refHelper) {
        return refHelper.activity;
    }

    public static SafeAsyncTask setTask(ReferrerHelper refHelper, SafeAsyncTask task) {
        refHelper.task = task;
        return task;
    }

    public static boolean runSubmitReferrer(ReferrerHelper refHelper, Activity act, int userId, String refCode) {
        return refHelper.submitReferrer(act, userId, refCode);
    }

    public static ServiceUtil.ErrorObject errorFor(ReferrerHelper refHelper) {
        return refHelper.buildError();
    }

    public static IReferrerResponse getResponder(ReferrerHelper refHelper) {
        return refHelper.responder;
    }

    public ReferrerHelper(Activity act, IReferrerResponse rr) {
        activity = act;
        task = null;
        responder = rr;
    }

    public interface IReferrerResponse {
        void onStartService();
        void onError(ServiceUtil.ErrorObject err);
        void onSuccess();
        void onFinally();
    }

    public void initStartTask(int userId, String userInviteCode, String invitedCode) {
        // A call while a submit is pending returns without any callback.
        if (task != null) {
            return;
        }
        boolean bOK = false;
        // Null or empty invitedCode gives the empty-referrer message; otherwise userInviteCode
        // must be non-null, since equals is called on it.
        if (invitedCode != null && !invitedCode.equals("")) {
            // For example, user code "AB12" with invited "AB12" gives the cannot-be-self message,
            // while invited "CD34" starts the task.
            if (!userInviteCode.equals(invitedCode)) {
                bOK = true;
            } else {
                message = activity.getString(R.string.profile_error_referrer_cannot_be_self);
            }
        } else {
            message = activity.getString(R.string.profile_error_empty_referrer);
        }

        if (bOK) {
            responder.onStartService();
            task = new ReferrerTask(this, userId, invitedCode);
            task.execute();
        } else {
            // A local rejection sends onError without onStartService or onFinally, and its
            // respCode is whatever the previous submit left.
            responder.onError(this.buildError());
        }
    }

    public boolean getIsInProgress() {
        return (task != null);
    }

    private boolean submitReferrer(Activity act, int userId, String refCode) {
        boolean success = false;
        // Cleared so a run carries no leftover text or code from an earlier one.
        message = null;
        // 0 marks that no HTTP reply was received yet in this run.
        responseCode = 0;
        Map<String, String> params = new HashMap<>();
        params.put("userId", Integer.toString(userId));
        params.put("refCode", refCode);

        CryptUtil.EncryptObject eo = HttpUtil.createRequestEncrypted(params, act);
        if (eo.dataEncodedStr != null) {
            String url = HttpUtil.getBaseURL() + "/user/ref";
            HttpRequest request = HttpUtil.requestPOST(url, eo.dataEncodedStr);
            int rspCode = request.code();
            String respStr = Strings.toString(request.buffer());

            ServiceUtil.ErrorObject errObj = new ServiceUtil.ErrorObject();
            // message takes errObj.errorMsg right after isError, before the branch, so on the
            // error path the text comes from errObj.
            boolean bError = ServiceUtil.isError(act, rspCode, respStr, errObj);
            responseCode = rspCode;
            message = errObj.errorMsg;
            if (!bError) {
                // HttpRequest.created() is true only for status 201; any other code that isError
                // accepts, such as 200, ends in the "Set invite code failed" message.
                if (request.created()) {
                    JSONObject jUser;
                    JSONArray jBadges;
                    try {
                        String decrypted = CryptUtil.decryptResponse(act, respStr);
                        JSONParser jsonParser = new JSONParser();
                        JSONObject obj = (JSONObject) jsonParser.parse(decrypted);
                        jUser = (JSONObject) obj.get("userAll");
                        ArrayList<String> newBadgeStrIds = ServiceUtil.extractNewBageStrIds("newBadgeStrIds", obj);
                        // New badge ids are applied before the user data is checked, so they stay
                        // set even if a later step fails.
                        ServiceUtil.setShouldShowBadges(newBadgeStrIds);
                        jBadges = (JSONArray) obj.get("userBadges");
                    } catch (Exception e) {
                        // A decryption or parse failure is reported with the auth-failure text,
                        // not the server's message.
                        message = LocStringUtil.getErrorAuthFailed(act);
                        return false;
                    }
                    ResponseData responseData = null;
                    // A missing "userAll" object leaves responseData null and leads to the failure
                    // message below.
                    if (jUser != null) {
                        String jsonData = jUser.toJSONString();
                        responseData = new Gson().fromJson(jsonData, ResponseData.class);
                    }
                    if (responseData != null) {
                        User user = responseData.getUserInfo();
                        try {
                            ServiceUtil.initUserInfo2(user, act);
                            // success is set before badge decoding, but a throw later in this
                            // block returns false, so true is returned only when the whole block
                            // finishes.
                            success = true;
                            Type badgeListType = new BadgeListTypeToken(this).getType();
                            ArrayList<UserBadge> uBadges = null;
                            // A missing "userBadges" array saves nothing and still counts as
                            // success.
                            if (jBadges != null) {
                                String jsonBadges = jBadges.toJSONString();
                                uBadges = new Gson().fromJson(jsonBadges, badgeListType);
                            }
                            if (uBadges != null) {
                                SharedPrefUtil.saveBadgeList(act, uBadges);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            message = "Set invite code failed.  Please try again later.";
                            return false;
                        }
                    } else {
                        message = "Set invite code failed.  Please try again later.";
                        return false;
                    }
                } else {
                    message = "Set invite code failed.  Please try again later.";
                    return false;
                }
            } else {
                return false;
            }
        } else {
            message = eo.errorMsg;
            return false;
        }
        return success;
    }

    /**
     * Builds a new object from message and responseCode on each call, so a report does not change
     * when a later run overwrites those fields.
     */
    private ServiceUtil.ErrorObject buildError() {
        ServiceUtil.ErrorObject obj = new ServiceUtil.ErrorObject();
        obj.errorMsg = message;
        obj.respCode = responseCode;
        return obj;
    }

    /**
     * An exception from the responder's onSuccess is logged through CrashUtil and not rethrown;
     * the onError call is not wrapped.
     */
    public static void notifyResult(ReferrerHelper refHelper, boolean success) {
        if (success) {
            try {
                refHelper.responder.onSuccess();
            } catch (Exception e) {
                CrashUtil.log(e);
            }
        } else {
            ServiceUtil.ErrorObject obj = refHelper.buildError();
            refHelper.responder.onError(obj);
        }
    }

    private static class ReferrerTask extends SafeAsyncTask<Boolean> {
        private final ReferrerHelper refHelper;
        private final int userId;
        private final String refCode;

        ReferrerTask(ReferrerHelper refHelper, int userId, String refCode) {
            this.refHelper = refHelper;
            this.userId = userId;
            this.refCode = refCode;
        }

        @Override
        public Boolean call() throws Exception {
            return runSubmitReferrer(refHelper, getActivity(refHelper), userId, refCode);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(refHelper, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // The thrown exception is not passed on; the report holds whatever message and
            // responseCode submitReferrer had set before the throw.
            getResponder(refHelper).onError(errorFor(refHelper));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // The task is cleared before onFinally so the responder can submit again from inside
            // that callback.
            setTask(refHelper, null);
            getResponder(refHelper).onFinally();
        }
    }

    /**
     * Fixes ArrayList<UserBadge> in the generic superclass so Gson builds UserBadge elements in
     * submitReferrer.
     */
    private static class BadgeListTypeToken extends TypeToken<ArrayList<UserBadge>> {
        BadgeListTypeToken(ReferrerHelper refHelper) {
        }
    }
}
