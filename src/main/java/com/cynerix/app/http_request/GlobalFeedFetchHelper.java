/*
 * Downloads the global activity feed for a user and delivers the parsed feed entries to a callback
 * fixed at construction. initStartTask calls onStartService and starts a GlobalFeedTask, whose
 * call() runs requestFeeds with the stored activity; requestFeeds encrypts the user id, sends a
 * GET, checks the reply and parses the "feeds" array into feedList. The task's onSuccess hook
 * passes the boolean to deliverResult, which calls onSuccess with feedList or onError with an
 * error built from errorMessage and respCode. Its onFinally hook clears the task field, which also
 * makes getIsInProgress return false.
 */
package com.cynerix.app.http_request;

import android.app.Activity;
import androidx.appcompat.app.AppCompatActivity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.GlobalFeedObject;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.LocStringUtil;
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

public class GlobalFeedFetchHelper {

    // Export variables ...
    private ArrayList<GlobalFeedObject> feedList;

    /**
     * Used as the Context for encryption, decryption, error checks and localized messages, so the
     * request depends on this activity for its whole run.
     */
    private Activity activity;

    // State
    private SafeAsyncTask<Boolean> task = null;
    /**
     * Each failure path sets a different numbered suffix, from "(1)" to "(4)", so the message
     * shows which step in requestFeeds failed.
     */
    private String errorMessage;
    /**
     * -1 until a response arrives; requestFeeds assigns it only after ServiceUtil.isError has
     * checked the reply.
     */
    private int respCode;
    /**
     * Unlike the catalog requests, the callback comes from the constructor and stays the same for
     * every run.
     */
    private INotifGlobalResponse callback;

    // Accessors used by the background task ...
    public static Activity getActivity(GlobalFeedFetchHelper helper) {
        return helper.activity;
    }

    public static SafeAsyncTask setTask(GlobalFeedFetchHelper helper, SafeAsyncTask task) {
        helper.task = task;
        return task;
    }

    public static String setErrorMessage(GlobalFeedFetchHelper helper, String errorMessage) {
        helper.errorMessage = errorMessage;
        return errorMessage;
    }

    public static boolean performRequest(GlobalFeedFetchHelper helper, Activity activity, int userId) {
        return helper.requestFeeds(activity, userId);
    }

    public static String getErrorMessage(GlobalFeedFetchHelper helper) {
        return helper.errorMessage;
    }

    public static int getRespCode(GlobalFeedFetchHelper helper) {
        return helper.respCode;
    }

    public static ServiceUtil.ErrorObject getErrorObject(GlobalFeedFetchHelper helper) {
        return helper.buildErrorObject();
    }

    public static INotifGlobalResponse getCallback(GlobalFeedFetchHelper helper) {
        return helper.callback;
    }


    /**
     * The task field is cleared here so a new helper is immediately ready for initStartTask.
     */
    public GlobalFeedFetchHelper(AppCompatActivity activity, INotifGlobalResponse callback) {
        this.activity = activity;
        this.task = null;
        this.callback = callback;
    }

    /**
     * Ignored while a run is in progress; otherwise onStartService is called before the task is
     * created and started.
     */
    public void initStartTask(int userId) {
        if (task != null) {
            return;
        }

        callback.onStartService();

        task = new GlobalFeedTask(this, userId);
        task.execute();
    }

    /**
     * True from initStartTask until the task's onFinally hook clears the field, including while
     * the callback's onSuccess or onError runs.
     */
    public boolean getIsInProgress() {
        return (task != null);
    }


    // True if success is returned
    private boolean requestFeeds(Activity activity, int userId) {
        // feedList is reset first, so after any failure it holds an empty list and never the
        // entries of an earlier run.
        feedList = new ArrayList<>();

        errorMessage = null;
        respCode = -1;

        Map<String, String> mapData = new HashMap<>();
        mapData.put("userId", Integer.toString(userId));

        String endPointStr = HttpUtil.getBaseURL() + "/activity_g";

        CryptUtil.EncryptObject encObject = HttpUtil.createRequestEncrypted(mapData, activity);
        if (encObject.dataEncodedStr == null) {
            errorMessage = encObject.errorMsg;
            return false;
        }

        HttpRequest httpRequest = HttpUtil.requestGET(endPointStr, encObject.dataEncodedStr);
        // This local respCode hides the field until the assignment below copies it across after
        // the isError check.
        int respCode = httpRequest.code();
        String dataStr = Strings.toString(httpRequest.buffer());

        ServiceUtil.ErrorObject errorObj = new ServiceUtil.ErrorObject();
        // isError fills errorObj with a message and returns true when the status or body signals
        // an error; its outcome is checked just below.
        boolean isError = ServiceUtil.isError(activity, respCode, dataStr, errorObj);
        this.respCode = respCode;

        // errorMessage is set from errorObj on every path that reaches here, with the "(4)"
        // suffix, and the later failure branches overwrite it.
        errorMessage = errorObj.errorMsg + "(4)";
        if (isError) {
            return false;
        }

        // HttpRequest.ok() is true only for status 200, so a reply isError accepts but with
        // another status still fails here with suffix "(3)".
        if (!httpRequest.ok()) {
            errorMessage = LocStringUtil.getErrorAuthFailed(activity) + "(3)";
            return false;
        }

        try {
            // Decryption, parsing and the cast of "feeds" share this try, and any exception among
            // them gives the "(2)" message.
            String decryptedStr = CryptUtil.decryptResponse(activity, dataStr);

            JSONObject jObject = (JSONObject) new JSONParser().parse(decryptedStr);
            // A reply without "feeds" gives a null array, which parseFeedList turns into an empty
            // list, so the run still succeeds with no entries.
            JSONArray jArray = (JSONArray) jObject.get("feeds");
            ArrayList<GlobalFeedObject> myFeedList = parseFeedList(jArray);

            if (myFeedList != null) {
                this.feedList = myFeedList;
                return true;
            }
        } catch (Exception ex) {
            errorMessage = LocStringUtil.getErrorAuthFailed(activity) + "(2)";
            return false;
        }

        errorMessage = LocStringUtil.getErrorAuthFailed(activity) + "(1)";
        return false;
    }

    /**
     * Builds a new error object on each call from the current errorMessage and respCode.
     */
    private ServiceUtil.ErrorObject buildErrorObject() {
        ServiceUtil.ErrorObject errorObj = new ServiceUtil.ErrorObject();
        errorObj.errorMsg = errorMessage;
        errorObj.respCode = respCode;

        return errorObj;
    }


    /////////////////////////////////////////////////////////////////////////////////////
    // Parsing part ...


    private static ArrayList<GlobalFeedObject> parseFeedList(JSONArray jArray) {
        ArrayList<GlobalFeedObject> mFeedList = new ArrayList<>();

        try {
            // A null array makes size() throw, which the outer catch turns into an empty list;
            // entries parsed before an outer failure are kept.
            for (int i = 0; i < jArray.size(); ++i) {
                try {
                    JSONObject jFeedObject = (JSONObject) jArray.get(i);

                    // extractInt is given -1 here, so an entry without a user id is built with
                    // curUserId -1.
                    int curUserId = ServiceUtil.extractInt("curUserId", -1, jFeedObject);
                    // These fields are cast directly, so a missing key gives null, while a
                    // non-string value throws and the inner catch drops that one entry.
                    String curUsername = (String) jFeedObject.get("curUsername");
                    String userIconUrl = (String) jFeedObject.get("userIconUrl");
                    String userPtsTxt = (String) jFeedObject.get("userPtsTxt");
                    String country = (String) jFeedObject.get("country");
                    String titleTxt = (String) jFeedObject.get("titleTxt");
                    String valueTxt = (String) jFeedObject.get("valueTxt");
                    String subtitleTxt = (String) jFeedObject.get("subtitleTxt");
                    String dateTxt = (String) jFeedObject.get("dateTxt");

                    GlobalFeedObject feedItem = new GlobalFeedObject(curUserId, curUsername, userIconUrl, userPtsTxt, country, titleTxt, valueTxt, subtitleTxt, dateTxt);
                    mFeedList.add(feedItem);

                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {

        }

        return mFeedList;
    }

    /////////////////////////////////////////////////////////////////////////////////////

    public static void deliverResult(GlobalFeedFetchHelper myParent, boolean success) {
        // Called from the task's onSuccess hook, and also from onException with false.
        if (success) {
            try {
                // Make sure to use defaults when interacting with front end ...
                if (myParent.feedList == null) {
                    myParent.feedList = new ArrayList<>();
                }

                myParent.callback.onSuccess(myParent.feedList);
            } catch (Exception ex) {
                // Failures inside the callback are only logged.
                CrashUtil.log(ex);
                return;
            }
        } else {
            ServiceUtil.ErrorObject errorObj = myParent.buildErrorObject();
            // Appends the status to the message: with respCode -1 after an encryption failure, a
            // message "X" becomes "X (Code: -1)".
            errorObj.errorMsg = errorObj.errorMsg + " (Code: " + myParent.respCode + ")";
            myParent.callback.onError(errorObj);
        }
    }

    // Callback for the global feed request ...
    public interface INotifGlobalResponse {
        void onStartService();

        void onSuccess(ArrayList<GlobalFeedObject> feedsData);

        void onError(ServiceUtil.ErrorObject error);

        void onFinally();
    }

    /**
     * Carries the helper and user id so that call() can run requestFeeds with the activity held by
     * the helper.
     */
    private static class GlobalFeedTask extends SafeAsyncTask<Boolean> {
        private final GlobalFeedFetchHelper helper;
        private final int userId;

        GlobalFeedTask(GlobalFeedFetchHelper helper, int userId) {
            this.helper = helper;
            this.userId = userId;
        }

        @Override
        public Boolean call() throws Exception {
            return performRequest(helper, getActivity(helper), userId);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            deliverResult(helper, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // deliverResult adds the response code to the message.
            if (getErrorMessage(helper) == null)
                setErrorMessage(helper, LocStringUtil.getErrorGeneralConnection(getActivity(helper)));
            // errorMessage is still null only when the exception came before the "(4)" assignment
            // in requestFeeds, for example from the GET itself, so a general connection message is
            // used in that case.
            deliverResult(helper, false);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Clearing the task before onFinally makes getIsInProgress false inside the callback
            // and lets it call initStartTask again.
            setTask(helper, null);
            getCallback(helper).onFinally();
        }
    }
}
