/*
 * Asks the server to send a verification email for a user id and reports the outcome to a
 * listener. The constructor keeps an Activity, which the task later fetches through getActivity
 * for encryption, decryption and localized error text. sendVerifyEmail stores the listener, calls
 * onStartService and starts a SendVerifyTask whose call() runs requestVerify. requestVerify fills
 * httpCode and errorObj, and the task's onSuccess hands its boolean to notifyResult, which calls
 * onSuccess or onError. onFinally clears the task field, and a new send is accepted only after
 * that.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.ServiceUtil.ErrorObject;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SendVerifyRequest {
    /**
     * onSuccess carries no data; all failure detail reaches the caller in the ErrorObject given to
     * onError.
     */
    public interface ISendVerifyResponse {
        public void onStartService();
        public void onError(ErrorObject newError);
        public void onSuccess();
        public void onFinally();
    }
    /**
     * Set once at construction and used for every send from this instance.
     */
    private Activity activity = null;
    private SafeAsyncTask<Boolean> task = null;
    private ISendVerifyResponse listener = null;

    /** Debug error information. */
    private int httpCode;
    private ErrorObject errorObj;

    /**
     * Keeps the activity used by the background task.
     */
    public SendVerifyRequest(Activity a) {
        activity = a;
        task = null;
        listener = null;
    }

    public void sendVerifyEmail(int userId, String fullEmail, String obscuredEmail, ISendVerifyResponse l) {
        // A call made while a task is outstanding is dropped without storing l or calling
        // onStartService on it.
        if(task!=null) {
            return;
        }
        listener = l;
        // l must be non-null because it is called directly here; later callbacks check for null.
        listener.onStartService();
        task = new SendVerifyTask(this, userId, fullEmail, obscuredEmail);
        task.execute();
    }

    public boolean getIsInProgress() {
        return (task!=null);
    }

    /**
     * Sends the verification email request; the full email takes precedence
     * over the obscured one.
     */
    private boolean requestVerify(int userId, String fullEmail, String obscuredEmail, Activity a) {
        // Becomes true only when the decrypted reply's success flag is true; every other path
        // leaves a message in errorObj.
        boolean result = false;

        // default the success code to some sort of error
        errorObj = new ErrorObject();
        // -1 stays as respCode when no HTTP response was read, for example when encryption fails.
        httpCode = -1;

        Map<String, String> kv = new HashMap<String, String>();
        kv.put("userId", Integer.toString(userId));

        // At most one address key is sent. With both given, only full_email goes; with both null,
        // the request carries just userId.
        if(fullEmail!=null) {
            kv.put("full_email", fullEmail);
        }else if(obscuredEmail!=null) {
            kv.put("obscured_email", obscuredEmail);
        }

        // A null dataEncodedStr in the result marks an encryption failure and sends control to the
        // else branch below.
        CryptUtil.EncryptObject encInfo = HttpUtil.createRequestEncrypted(kv, a);

        // valid data to be sent
        if(encInfo.dataEncodedStr!=null) {
            // perform the HTTP GET request
            HttpRequest req = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/user/android_send_verify_email_v3", encInfo.dataEncodedStr);

            // Read before the body so it is recorded even if the body cannot be decrypted.
            httpCode = req.code();

            String str = Strings.toString(req.buffer());

            // success is negated for any error
            if(ServiceUtil.isSuccessCode(httpCode)) {
                try {
                    String plainText = CryptUtil.decryptResponse(a, str);
                    JSONParser parser=new JSONParser();
                    JSONObject jsonHashMap=(JSONObject) parser.parse(plainText);

                    // A false or missing flag gives the client 1 message, and an exception while
                    // decrypting, parsing or casting the root gives client 2, so the suffix shows
                    // which step failed.
                    if(ServiceUtil.extractBoolean("success", false, jsonHashMap)==true) {
                        result = true;
                    }else {
                        errorObj.errorMsg = "Verification Email Failed. (client 1)";
                    }
                }catch (Exception e) {
                    errorObj.errorMsg = "Verification Email Failed. (client 2)";
                }
            } else {
                // For a non-success HTTP code, parseErrorData replaces errorObj with one built
                // from the body, using the given text as its fallback.
                errorObj = ServiceUtil.parseErrorData(str, "Verification Email Failed.", a);
            }
        } else {
            // Encryption failure reports the localized authentication-failed text rather than
            // encInfo.errorMsg.
            errorObj.errorMsg = LocStringUtil.getErrorAuthFailed(a);
        }

        return result;
    }

    /**
     * Builds and returns the ErrorObject.
     */
    private ErrorObject buildError(Exception ex) {
        // respCode is copied when the error is reported; ex is null when notifyResult calls this
        // for a false result.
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
    public static void notifyResult(SendVerifyRequest master, boolean result) {
        // Notifies the callback object about the failure or success.
        if(result) {
            // Success carries nothing further, so only the callback is invoked.
            if(master.listener!=null) {
                master.listener.onSuccess();
            }
        } else {
            if(master.listener!=null) {
                master.listener.onError(master.buildError(null));
            }
        }
    }
    /**
     * Static bridges that let the nested task read and reset private state of its owner; setTask
     * returns t.
     */
    public static SafeAsyncTask setTask(SendVerifyRequest master, SafeAsyncTask t) { master.task = t; return t; }
    public static ISendVerifyResponse getListener(SendVerifyRequest master) { return master.listener; }
    /**
     * Returns the Activity captured by the constructor.
     */
    public static Activity getActivity(SendVerifyRequest master) { return master.activity; }
    public static boolean requestVerifyFor(SendVerifyRequest master, int userId, String fullEmail, String obscuredEmail, Activity a) {
        return master.requestVerify(userId, fullEmail, obscuredEmail, a);
    }
    public static ErrorObject buildErrorFor(SendVerifyRequest master, Exception ex) {
        return master.buildError(ex);
    }

    /**
     * Keeps the send arguments in final fields, with the Activity read from the owner each time
     * call() runs.
     */
    private static class SendVerifyTask extends SafeAsyncTask<Boolean> {
        private final SendVerifyRequest master;
        private final int userId;
        private final String fullEmail;
        private final String obscuredEmail;

        SendVerifyTask(SendVerifyRequest master, int userId, String fullEmail, String obscuredEmail) {
            this.master = master;
            this.userId = userId;
            this.fullEmail = fullEmail;
            this.obscuredEmail = obscuredEmail;
        }

        @Override
        public Boolean call() throws Exception {
            // Every send from this instance uses the constructor's Activity rather than one passed
            // per call.
            return requestVerifyFor(master, userId, fullEmail, obscuredEmail, getActivity(master));
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            // isSuccess is never null because call() boxes the primitive boolean returned by
            // requestVerify.
            notifyResult(master, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // errorObj was already replaced by requestVerify before anything could throw, so the
            // stack text is added to that object.
            if (getListener(master) != null)
                getListener(master).onError(buildErrorFor(master, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Clearing the task before onFinally lets the listener start another send from inside
            // that callback.
            setTask(master, null);
            if (getListener(master) != null)
                getListener(master).onFinally();
        }
    }
}
