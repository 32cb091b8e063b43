/*
 * Registers a user with the server and hands back the created user record, badges, an auto-invite
 * flag and an auto-invite message. beginSignUp stores the listener, calls onStartService and
 * starts a SignUpTask holding every argument; its call() reaches requestSignUp through signUpFor.
 * requestSignUp resets the result fields and builds an encrypted GET from the account, referral
 * and campaign values. It then decrypts the reply and maps its userAll object with Gson.
 * notifyResult reads the stored fields, or builds an error from httpCode and errorObj, and
 * onFinally clears the task so another sign-up may begin.
 */
package com.cynerix.app.http_request;

import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.ResponseData;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.ServiceUtil.ErrorObject;
import com.cynerix.app.util.Strings;
import com.cynerix.app.util.UTMUtil;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SignUpRequest {
    /**
     * onStartService fires synchronously in beginSignUp. onSuccess receives the fields filled by
     * requestSignUp, and onError receives errorObj with respCode set.
     */
    public interface ISignUpResponse {
        public void onStartService();
        public void onError(ErrorObject newError);
        public void onSuccess(User mUser, ArrayList<UserBadge> mUserBadges, boolean autoInvite, String autoInviteMsg);
        public void onFinally();
    }
    /**
     * Non-null from beginSignUp until the task's onFinally; getIsInProgress reports exactly this.
     */
    private SafeAsyncTask<Boolean> task = null;
    private ISignUpResponse listener = null;

    /** Results from the server. */
    private User user;
    /**
     * These fields are reset at the start of each attempt, so values from an earlier attempt do
     * not remain after a failure.
     */
    private ArrayList<UserBadge> badges;
    private boolean autoInvite;
    private String autoInviteMsg;

    /** Debug error information. */
    private int httpCode;
    private ErrorObject errorObj;

    public void beginSignUp(int userId, String email, String username, String password,
                            String refCode, String mixPanelId, UTMUtil.UTMInfo utm,
                            String branchRawData,
                            ISignUpResponse listener, Context context) {
        // A call made while a task is outstanding is ignored; its listener is neither stored nor
        // notified.
        if(task!=null) {
            return;
        }
        this.listener = listener;
        // The listener must be non-null here, while every later callback checks for null.
        this.listener.onStartService();
        task = new SignUpTask(this, userId, email, username, password, refCode, mixPanelId,
                utm, branchRawData, context);
        task.execute();
    }

    public boolean getIsInProgress() {
        return (task!=null);
    }

    /**
     * Sends the registration request and stores the returned user data.
     * @param refCode Optional
     * @param branchRawData Optional
     */
    private boolean requestSignUp(int userId, String email, String username, String password,
                                  String refCode, String mixPanelId,
                                  UTMUtil.UTMInfo utm,
                                  String branchRawData,
                                  Context activity) {
        // Set to true only after every value in the reply was extracted without an exception.
        boolean result = false;

        this.user = null;
        this.badges = null;
        this.autoInvite = false;
        this.autoInviteMsg = null;

        // default the success code to some sort of error
        errorObj = new ErrorObject();
        // -1 stays as respCode when no HTTP response was read, as on an encryption failure.
        httpCode = -1;

        Map<String, String> kv = new HashMap<String, String>();
        kv.put("userId", Integer.toString(userId));
        // email, username, password and mixPanelId are put even when null; HashMap stores null
        // values, so they become keys with null values.
        kv.put("email", email);
        kv.put("username", username);
        kv.put("password", password);
        // refCode is optional and is left out entirely when null.
        if(refCode != null){
            kv.put("refCode", refCode);
        }
        kv.put("mixPanelId", mixPanelId);
        // The four campaign keys go in together or not at all, depending on
        // utmIsInitializedObject; a null field of an initialized utm is still put.
        if(UTMUtil.utmIsInitializedObject(utm)) {
            kv.put("utm_source", utm.utmSource);
            kv.put("utm_campaign", utm.utmCampaign);
            kv.put("utm_medium", utm.utmMedium);
            kv.put("utm_publisher", utm.utmPublisher);
        }

        // ok to be null if it was not possible to get this
        if(branchRawData != null) {
            // branchRawData is sent only in the form returned by encodeString, and the key is
            // dropped when that call returns null.
            String encodedData = ServiceUtil.encodeString(branchRawData);
            if(encodedData != null) {
                kv.put("branch_raw_data", encodedData);
            }
        }

        // A null dataEncodedStr in the result marks an encryption failure, and encInfo.errorMsg is
        // then reported.
        CryptUtil.EncryptObject encInfo = HttpUtil.createRequestEncrypted(kv, activity);

        // valid data to be sent
        if(encInfo.dataEncodedStr!=null) {
            // perform the HTTP GET request
            HttpRequest req = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/device/reg", encInfo.dataEncodedStr);

            // Recorded first so buildError can report it even if the body later fails to decrypt.
            httpCode = req.code();

            String str = Strings.toString(req.buffer());

            // success is negated for any error
            if(ServiceUtil.isSuccessCode(httpCode)) {

                try {
                    // Every step from here to result = true must succeed. A missing userAll key or
                    // autoInvite value throws through a null dereference or unboxing and is caught
                    // as client 2.
                    String plainText = CryptUtil.decryptResponse(str);
                    JSONParser parser=new JSONParser();
                    JSONObject jsonHashMap=(JSONObject) parser.parse(plainText);

                    JSONObject userAllJson = (JSONObject)jsonHashMap.get("userAll");
                    // userAll is serialized back to a JSON string so Gson can map it onto
                    // ResponseData, and the user record comes from getUserInfo.
                    ResponseData responseData = new Gson().fromJson(userAllJson.toJSONString(), ResponseData.class);
                    this.user = responseData.getUserInfo();

                    this.badges = ServiceUtil.extractUserBadges("userBadges", jsonHashMap);

                    // The cast and unboxing throw if autoInvite is absent or not a Boolean. user
                    // and badges are already set by then, but notifyResult ignores them because
                    // result stays false.
                    this.autoInvite = (Boolean)jsonHashMap.get("autoInvite");
                    this.autoInviteMsg = (String)jsonHashMap.get("autoInviteMsg");

                    // done extracting values from response
                    result = true;
                }catch (Exception e) {
                    errorObj.errorMsg = "Sign Up Failed. (client 2)";
                }
            } else {
                // For a non-success HTTP code, parseErrorData replaces errorObj with one built
                // from the body, with the given text as its fallback.
                errorObj = ServiceUtil.parseErrorData(str, "Sign Up Failed.", activity);
            }
        } else {
            errorObj.errorMsg = encInfo.errorMsg;
        }

        return result;
    }

    /**
     * Builds and returns the ErrorObject.
     */
    private ErrorObject buildError(Exception ex) {
        // respCode is filled at report time from the last attempt; ex is null when called from
        // notifyResult.
        errorObj.respCode = httpCode;
        if(ex!=null) {
            errorObj.techErrorMsg = MyUtil.getFullStringFromException(ex);
        }
        return errorObj;
    }

    /**
     * Notifies the callback object of the results from the server.
     * @param result
     */
    public static void notifyResult(SignUpRequest master, boolean result) {
        // Notifies the callback object about the failure or success.
        if(result) {
            // The values passed are those requestSignUp stored on this instance during the same
            // attempt.
            if(master.listener!=null) {
                master.listener.onSuccess(master.user, master.badges, master.autoInvite, master.autoInviteMsg);
            }
        } else {
            if(master.listener!=null) {
                master.listener.onError(master.buildError(null));
            }
        }
    }
    /**
     * Static bridges the nested task uses to reach its owner; setTask returns t.
     */
    public static SafeAsyncTask setTask(SignUpRequest master, SafeAsyncTask t) { master.task = t; return t; }
    public static ISignUpResponse getListener(SignUpRequest master) { return master.listener; }
    /**
     * Forwards every argument unchanged to requestSignUp, including the Context captured by the
     * task.
     */
    public static boolean signUpFor(SignUpRequest master, int userId,
                                    String email, String username, String password,
                                    String refCode, String mixPanelId,
                                    UTMUtil.UTMInfo utm,
                                    String branchRawData,
                                    Context context) {
        return master.requestSignUp(userId, email, username, password, refCode,
                mixPanelId, utm, branchRawData, context);
    }
    public static ErrorObject buildErrorFor(SignUpRequest master, Exception ex) {
        return master.buildError(ex);
    }

    /**
     * Captures all sign-up arguments, the password among them, as final fields that live as long
     * as the task.
     */
    private static class SignUpTask extends SafeAsyncTask<Boolean> {
        private final SignUpRequest master;
        private final int userId;
        private final String email;
        private final String username;
        private final String password;
        private final String refCode;
        private final String mixPanelId;
        private final UTMUtil.UTMInfo utm;
        private final String branchRawData;
        private final Context context;

        SignUpTask(SignUpRequest master, int userId, String email, String username, String password, String refCode, String mixPanelId, UTMUtil.UTMInfo utm, String branchRawData, Context context) {
            this.master = master;
            this.userId = userId;
            this.email = email;
            this.username = username;
            this.password = password;
            this.refCode = refCode;
            this.mixPanelId = mixPanelId;
            this.utm = utm;
            this.branchRawData = branchRawData;
            this.context = context;
        }

        @Override
        public Boolean call() throws Exception {
            // The boolean result becomes the value passed to onSuccess below.
            return signUpFor(master, userId, email, username, password, refCode, mixPanelId, utm, branchRawData, context);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            // isSuccess is never null because signUpFor returns a primitive boolean that call()
            // boxes.
            notifyResult(master, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // requestSignUp assigns a fresh errorObj before any step that can throw, so buildError
            // always has an object to add the stack text to.
            if (getListener(master) != null)
                getListener(master).onError(buildErrorFor(master, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // The task is cleared before onFinally, so the listener may begin a new sign-up from
            // within that callback.
            setTask(master, null);
            if (getListener(master) != null)
                getListener(master).onFinally();
        }
    }
}
