/*
 * Fetches five alert strings (disabled and active titles and subtitles plus an icon URL) from the
 * server for a user and hands them to a listener. refreshExtra stores the listener, calls
 * onStartService and starts a RefreshExtraTask, whose call() reaches requestExtra through the
 * static bridge methods. requestExtra sends an encrypted GET, then decrypts and parses the JSON
 * reply. It leaves the strings, httpCode and errorObj on the instance, where notifyResult reads
 * them to call onSuccess or onError. A new refresh is ignored while the task field is non-null,
 * and only the task's onFinally clears it.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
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

public class RefreshExtraRequest {
    /**
     * onStartService fires synchronously inside refreshExtra before the task starts. onSuccess
     * receives the strings in this order: disabled title, disabled subtitle, icon URL, active
     * title, active subtitle.
     */
    public interface IRefreshExtraResponse {
        public void onStartService();
        public void onError(ErrorObject newError);
        public void onSuccess(String disabledTitle, String disabledSubtitle, String iconURL,
                              String activeTitle, String activeSubtitle);
        public void onFinally();
    }
    /**
     * Non-null from refreshExtra until the task's onFinally resets it through setTask;
     * getIsInProgress reports exactly this.
     */
    private SafeAsyncTask<Boolean> task = null;
    private IRefreshExtraResponse listener = null;

    /** Results from the server. */
    String disabledTitle, disabledSubtitle, iconUrl, activeTitle, activeSubtitle;

    /** Debug error information. */
    private int httpCode;
    private ErrorObject errorObj;

    public void refreshExtra(String userId, String pushToken, IRefreshExtraResponse listener, Activity activity) {
        // A second call while a task exists is dropped silently: its listener is not stored and
        // gets no onStartService.
        if(task!=null) {
            return;
        }
        this.listener = listener;
        // The listener must be non-null here because it is called directly, while the later
        // callbacks check for null first.
        this.listener.onStartService();
        task = new RefreshExtraTask(this, userId, pushToken, activity);
        task.execute();
    }

    public boolean getIsInProgress() {
        return (task!=null);
    }

    /**
     * Sends the refresh request and stores the returned alert texts.
     * @param pushToken Optional
     */
    private boolean requestExtra(String userId, String pushToken, Activity activity) {
        // Stays false unless the reply decrypts and parses; it then takes the reply's success
        // flag, read with false as the default.
        boolean result = false;

        // default the success code to some sort of error
        errorObj = new ErrorObject();
        // -1 means no HTTP response was read, so an encryption failure reaches the listener with
        // respCode -1.
        httpCode = -1;

        // Build pre-encrypted request data
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("userId", userId);

        // ok to be null if it was not possible to get this
        if (pushToken != null) {
            requestData.put("pushnotif_token", pushToken);
        }

        // A null dataEncodedStr marks an encryption failure, and encInfo.errorMsg then becomes the
        // reported message.
        CryptUtil.EncryptObject encInfo = HttpUtil.createRequestEncrypted(requestData, activity);

        // valid data to be sent
        if(encInfo.dataEncodedStr!=null) {
            // perform the HTTP GET request
            HttpRequest req = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/android_refresh_extra", encInfo.dataEncodedStr);

            httpCode = req.code();
            String str = Strings.toString(req.buffer());

            // success is negated for any error
            if(ServiceUtil.isSuccessCode(httpCode)) {
                try {
                    // A failure while decrypting, parsing or casting (for example a non-object
                    // JSON root or a non-string value) is caught below and leaves result false.
                    String plainText = CryptUtil.decryptResponse(activity, str);
                    JSONParser parser=new JSONParser();
                    JSONObject jsonHashMap=(JSONObject) parser.parse(plainText);

                    boolean success = ServiceUtil.extractBoolean("success", false, jsonHashMap);
                    // A missing key leaves its field null rather than failing. The fields are not
                    // cleared beforehand, so a failed request keeps the values from the previous
                    // one.
                    disabledTitle = (String)jsonHashMap.get("inmarketAlert_Disabled_Title");
                    disabledSubtitle = (String)jsonHashMap.get("inmarketAlert_Disabled_Subtitle");
                    iconUrl = (String)jsonHashMap.get("inmarketAlertIconURL");
                    activeTitle = (String)jsonHashMap.get("inmarketAlert_Active_Title");
                    activeSubtitle = (String)jsonHashMap.get("inmarketAlert_Active_Subtitle");

                    // The strings are stored even when success is false, but notifyResult passes
                    // them on only for a true result.
                    result = success;
                }catch (Exception e) {
                    errorObj.errorMsg = "Refresh Extra failed.";
                }
            } else {
                // For a non-success HTTP code, parseErrorData builds a new errorObj from the body
                // and replaces the one created above.
                errorObj = ServiceUtil.parseErrorData(str, "Refresh Extra failed.", activity);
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
        // respCode is filled when the error is reported, not when the request runs. ex is null on
        // the plain failure path from notifyResult.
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
    public static void notifyResult(RefreshExtraRequest master, boolean result) {
        // Notifies the callback object about the failure or success.
        if(result) {
            // Both branches skip the callback when no listener is set.
            if(master.listener!=null) {
                master.listener.onSuccess(master.disabledTitle, master.disabledSubtitle, master.iconUrl,
                        master.activeTitle, master.activeSubtitle);
            }
        } else {
            if(master.listener!=null) {
                master.listener.onError(master.buildError(null));
            }
        }
    }
    /**
     * Static bridges that the nested task uses to reach the instance; setTask returns its
     * argument.
     */
    public static SafeAsyncTask setTask(RefreshExtraRequest master, SafeAsyncTask t) { master.task = t; return t; }
    public static IRefreshExtraResponse getListener(RefreshExtraRequest master) { return master.listener; }
    public static boolean requestExtraFor(RefreshExtraRequest master, String userId, String pushToken, Activity a) {
        return master.requestExtra(userId, pushToken, a);
    }
    public static ErrorObject buildErrorFor(RefreshExtraRequest master, Exception ex) {
        return master.buildError(ex);
    }

    /**
     * Keeps the request arguments in final fields so call() can pass them unchanged to the owning
     * instance.
     */
    private static class RefreshExtraTask extends SafeAsyncTask<Boolean> {
        private final RefreshExtraRequest master;
        private final String userId;
        private final String pushToken;
        private final Activity activity;

        RefreshExtraTask(RefreshExtraRequest master, String userId, String pushToken, Activity activity) {
            this.master = master;
            this.userId = userId;
            this.pushToken = pushToken;
            this.activity = activity;
        }

        @Override
        public Boolean call() throws Exception {
            return requestExtraFor(master, userId, pushToken, activity);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            // isSuccess comes from call(), which unboxes requestExtra's primitive boolean, so it
            // is never null here.
            notifyResult(master, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // requestExtra assigns a new errorObj before any step that can throw, so buildError
            // has an object to add the stack text to.
            if (getListener(master) != null)
                getListener(master).onError(buildErrorFor(master, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // The task is cleared before the listener is notified, so the listener's onFinally can
            // start a new refresh on this instance.
            setTask(master, null);
            if (getListener(master) != null)
                getListener(master).onFinally();
        }
    }
}
