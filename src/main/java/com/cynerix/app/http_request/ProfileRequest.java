/*
 * Fetches one user's profile from the server on a background task and returns it as a
 * ProfileResponseInfo that bundles the user, their badges, general badge info and badge display
 * groups. startFetchProfileBadge stores the listener and launches ProfileTask. That task runs
 * fetchProfile, then routes the boolean to notifyResult or an exception to onException.
 * fetchProfile leaves profileInfo, error and responseCode in fields for those callbacks to read.
 * The callbacks here call the responder without a null check, so a non-null responder must be
 * passed to startFetchProfileBadge.
 */
package com.cynerix.app.http_request;

import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.BadgeGeneralInfo;
import com.cynerix.app.model.BadgeRowDisplayInfo;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ProfileRequest {

    private IProfileResponse responder;
    /**
     * Replaced only after a reply is fully extracted, so it holds the last successful result.
     */
    private ProfileResponseInfo profileInfo;
    private int responseCode;
    private ServiceUtil.ErrorObject error;

    /**
     * Set on start and cleared in the task's onFinally; a start call while it is set returns
     * without doing anything.
     */
    private SafeAsyncTask<Boolean> task = null;

    public ProfileRequest() {}

    // Accessors used by the background task.
    public static IProfileResponse getResponder(ProfileRequest pqr) {
        return pqr.responder;
    }

    public static SafeAsyncTask setTask(ProfileRequest pqr, SafeAsyncTask task) {
        pqr.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject errorFor(ProfileRequest pqr, Exception ex) {
        return pqr.buildError(ex);
    }

    public static boolean runFetchProfile(ProfileRequest pqr, int userId, Context ctx) {
        return pqr.fetchProfile(userId, ctx);
    }

    public interface IProfileResponse {
        void onStartService();
        void onSuccess(ProfileResponseInfo resp);
        void onError(ServiceUtil.ErrorObject error);
        void onFinally();
    }

    public void startFetchProfileBadge(int userId, IProfileResponse responder, Context ctx) {
        // A call made while a fetch is pending is dropped without any callback to its responder.
        if (task != null) { return; }
        this.responder = responder;
        this.responder.onStartService();
        task = new ProfileTask(this, userId, ctx);
        task.execute();
    }

    private boolean fetchProfile(int userId, Context ctx) {
        // Fresh error and -1 code on each run so that an early failure carries no earlier message
        // and reports respCode -1.
        error = new ServiceUtil.ErrorObject();
        responseCode = -1;

        boolean success = false;
        Map<String, String> params = new HashMap<>();
        params.put("userId", Integer.toString(userId));

        CryptUtil.EncryptObject eo = HttpUtil.createRequestEncrypted(params, ctx);
        if (eo.dataEncodedStr != null) {
            String url = HttpUtil.getBaseURL() + "/android_fetch_profile";
            HttpRequest request = HttpUtil.requestGET(url, eo.dataEncodedStr);
            // Stored before the body is read, so buildError reports the HTTP status whichever
            // branch fails.
            responseCode = request.code();
            String respStr = Strings.toString(request.buffer());
            if (ServiceUtil.isSuccessCode(responseCode)) {
                try {
                    String decrypted = CryptUtil.decryptResponse(respStr);
                    JSONParser jsonParser = new JSONParser();
                    JSONObject obj = (JSONObject) jsonParser.parse(decrypted);
                    // All four parts are extracted into a local object first; an exception partway
                    // through leaves profileInfo unchanged.
                    ProfileResponseInfo pri = new ProfileResponseInfo();
                    JSONArray badgeArr = (JSONArray) obj.get("generalBadgesInfos");
                    pri.mGeneralBadgeInfo = ServiceUtil.extractGeneralBadgeInfos(badgeArr);
                    JSONArray displayArr = (JSONArray) obj.get("displayBadgeGroups");
                    pri.mBadgeRowDisplayInfos =  ServiceUtil.extractDisplayBadgeInfos(displayArr);
                    pri.mUser = User.extractUserInfo("userInfo", obj);
                    pri.mUserBadges = ServiceUtil.extractUserBadges("userBadges", obj);
                    // Published only after every extraction succeeds, so notifyResult never sees a
                    // partly filled result from this run.
                    profileInfo = pri;
                    success = true;
                } catch (Exception e) {
                    // A decryption or extraction exception also runs the body through
                    // parseErrorData, and "(1)" tells it apart from a non-success HTTP code, which
                    // gives "(2)".
                    error = ServiceUtil.parseErrorData(respStr, "Profile failed. (1)", ctx);
                }
            } else {
                error = ServiceUtil.parseErrorData(respStr, "Profile failed. (2)", ctx);
            }
        } else {
            // When the request cannot be built, the message comes from the encryption result
            // itself rather than a generic auth-failure string.
            error.errorMsg = eo.errorMsg;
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
     * Plain holder filled field by field in fetchProfile and handed as-is to onSuccess.
     */
    public static class ProfileResponseInfo {
        public User mUser;
        public ArrayList<UserBadge> mUserBadges;
        public ArrayList<BadgeGeneralInfo> mGeneralBadgeInfo;
        public ArrayList<BadgeRowDisplayInfo> mBadgeRowDisplayInfos;
    }

    /**
     * On false it sends the error from the last run with respCode filled in; the exception text is
     * added only on the onException path.
     */
    public static void notifyResult(ProfileRequest pqr, boolean success) {
        if (success) {
            pqr.responder.onSuccess(pqr.profileInfo);
        } else {
            pqr.responder.onError(pqr.buildError(null));
        }
    }

    private static class ProfileTask extends SafeAsyncTask<Boolean> {
        private final ProfileRequest pqr;
        private final int userId;
        private final Context ctx;

        ProfileTask(ProfileRequest pqr, int userId, Context ctx) {
            this.pqr = pqr;
            this.userId = userId;
            this.ctx = ctx;
        }

        @Override
        public Boolean call() throws Exception {
            return runFetchProfile(pqr, userId, ctx);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(pqr, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            getResponder(pqr).onError(errorFor(pqr, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // The task is cleared before onFinally, so a new fetch started from that callback is
            // accepted.
            setTask(pqr, null);
            getResponder(pqr).onFinally();
        }
    }
}
