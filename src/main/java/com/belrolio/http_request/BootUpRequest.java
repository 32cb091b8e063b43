/*
 * Runs the app's boot-up call to the library server on a SafeAsyncTask and hands the parsed result
 * to a caller-supplied listener. beginBootUp stores the listener and starts the task built by
 * createTask. The task's call runs performBootUp, which checks Google ID access, encrypts the
 * default request parameters, POSTs them to the bootup endpoint and parses the JSON reply into
 * ResponseInfo. performBootUp leaves its outcome in the shared fields responseInfo, responseCode
 * and errorObject, and the task's callbacks read those fields to choose between onSuccess and
 * onError. asyncTask acts as a busy flag, so one instance runs one boot-up at a time until
 * onFinally clears it.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.belrolio.R;
import com.belrolio.core.LibConstants;
import com.belrolio.crypt.CryptUtil;
import com.belrolio.model.BadgesRowData;
import com.belrolio.model.GDPRDialogData;
import com.belrolio.model.MyJson;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.SafeAsyncTask;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BootUpRequest {

    /**
     * Values read from a successful boot-up reply; parseResponse fills them.
     */
    public static class ResponseInfo {
        public boolean mbIsNewUser;
        public MyJson.MyJsonObject userJsonInfo;
        public ArrayList<BadgesRowData> mBadgesRowDataList;
        public long homeFetchWaitMs;
        public GDPRDialogData gdprDialogData;
        public ArrayList<String> reqOnDeviceList;
        public String launchSlideMsg;

        public boolean enableNativeInBrain;
        public boolean enableNativeTapResearch;
        public boolean enableBitLabs;
        public boolean enableTapResearchAutoPlacement;
        public long showTapResearchAutoPlacementWaitMs;
        public String fennoRenFusionLocale;
    }

    public interface IRequestResponse {
        void onStartService();
        void onSuccess(ResponseInfo responseInfo);
        void onError(ErrorParseUtil.ErrorObject errorObject);
        void onFinally();
    }

    /**
     * Set by beginBootUp and read by the task callbacks when they report a result.
     */
    public IRequestResponse listener;
    public ResponseInfo responseInfo;
    /**
     * -1 until a reply arrives, -2 when the Google ID precheck fails, otherwise the respCode of
     * the request.
     */
    public int responseCode;
    /**
     * When non-null, a failure has already been described, and buildError returns it instead of
     * building a generic one.
     */
    public ErrorParseUtil.ErrorObject errorObject;
    public RequestUtil.PopulateInfo populateInfo;
    /**
     * Non-null while a request is in flight; beginBootUp treats it as busy and onFinally resets
     * it.
     */
    public SafeAsyncTask asyncTask = null;


    /**
     * Some keys are read from the raw JSONObject and others through the MyJsonObject wrapper
     * around the same object. Any exception raised here is caught by performBootUp and reported as
     * a "Bootup failed." error.
     */
    public static ResponseInfo parseResponse(JSONObject responseJsonObj, Context context)
    {
        final MyJson.MyJsonObject myJsonObject = new MyJson.MyJsonObject(responseJsonObj);
        final ResponseInfo responseInfo = new ResponseInfo();

        responseInfo.mbIsNewUser = ParseJsonUtil.extractBoolean("is_new_user", false, responseJsonObj);
        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", responseJsonObj);
        // The cast throws ClassCastException if badges_row_data_array is present but is not an
        // array, and performBootUp reports that as a failure.
        responseInfo.mBadgesRowDataList = BadgesRowData.parseDataList((JSONArray) responseJsonObj.get("badges_row_data_array"));
        responseInfo.homeFetchWaitMs = ParseJsonUtil.extractLong("home_fetch_wait_ms", 0, responseJsonObj);
        responseInfo.gdprDialogData = GDPRDialogData.extractStringsData("gdpr_dialog_data", myJsonObject);
        responseInfo.reqOnDeviceList = ParseJsonUtil.extractStringArray("req_on_device_list", myJsonObject);
        responseInfo.launchSlideMsg = ParseJsonUtil.extractString("launch_slide_msg", myJsonObject);

        responseInfo.enableNativeInBrain = ParseJsonUtil.extractBoolean("enable_native_inbrain", false, responseJsonObj);
        // The native TapResearch flag is read only when the library constant enables it; otherwise
        // the field keeps Java's default of false.
        if (LibConstants.ENABLE_TAPRESEARCH_NATIVE)
            responseInfo.enableNativeTapResearch = ParseJsonUtil.extractBoolean("enable_native_tapresearch", false, responseJsonObj);

        responseInfo.enableBitLabs = ParseJsonUtil.extractBoolean("enable_bitlabs", false, responseJsonObj);

        responseInfo.enableTapResearchAutoPlacement = ParseJsonUtil.extractBoolean("enable_tapresearch_auto_placement", false, myJsonObject);
        responseInfo.showTapResearchAutoPlacementWaitMs = ParseJsonUtil.extractLong("tapresearch_show_auto_placement_wait_ms", 0, responseJsonObj);
        responseInfo.fennoRenFusionLocale = ParseJsonUtil.extractString("fennoren_fusion_locale", myJsonObject);

        return responseInfo;
    }

    public void beginBootUp(final Context context, IRequestResponse callback)
    {
        // A second call while a task is running returns at once, without calling onStartService or
        // storing the callback, so that caller gets no callbacks.
        if (asyncTask != null) {
            return;
        }
        listener = callback;
        // Clears any earlier error here because performBootUp does not reset errorObject, and
        // buildError would otherwise return the old failure.
        errorObject = null;
        callback.onStartService();

        asyncTask = createTask(context);
        asyncTask.execute();
    }

    /**
     * Blocking worker run by the task's call(). It returns true only when the reply passes
     * isSuccess and parses, and it records the details in the shared fields for the callbacks.
     */
    public final boolean performBootUp(Context context)
    {
        responseCode = -1;

        // Example: if the precheck fails, responseCode becomes -2, the message is built from the
        // Play services version string, and the method returns false. handleResult then calls
        // buildError(null), which returns this same object because errorObject is already set.
        if (!LibUtil.precheckGoogleIdAccess(context)) {
            final String gservCode = LibUtil.getGooglePlayServicesVersion(context) ;
            responseCode = -2;
            final String errorMsg = context.getResources().getString(R.string.ERROR_google_play_services, gservCode);
            errorObject = ErrorParseUtil.initErrorObject(responseCode, errorMsg, null, null);
            return false;
        }


        populateInfo = RequestUtil.initDefaultParams(context);

        CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(populateInfo.getDataInput(), context);
        // A null encoded string means encryption failed. responseCode is still -1 here because no
        // request has been sent.
        if (encryptInfo.dataEncodedStr == null) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, encryptInfo.errorMsg, null, populateInfo);
            return false;
        }

        String fullURL = RequestUtil.getLibBaseURL(context)+"/app_all/bootup";

        RequestUtil.ReqObject reqObj = RequestUtil.requestLibPOST(fullURL, encryptInfo, null, null, context);
        responseCode = reqObj.respCode;

        JSONObject responseJsonObject = RequestUtil.extractJsonObject(reqObj.bufferStr);

        // A successful status with a reply that throws during parsing still fails, and the
        // exception is attached to the error.
        if (RequestUtil.isSuccess(responseCode, responseJsonObject)) {
            try {
                responseInfo = parseResponse(responseJsonObject, context);
            }
            catch (Exception ex) {
                errorObject = ErrorParseUtil.initErrorObject(responseCode, "Bootup failed.", ex, populateInfo);
                return false;
            }
            return true;
        }
        else {
            // For a non-success reply, parseErrorData takes the error details from the body and
            // uses "Bootup failed." as the fallback message.
            errorObject = ErrorParseUtil.parseErrorData(responseCode, responseJsonObject, "Bootup failed.", populateInfo);
            return false;
        }
    }

    /**
     * Returns the error performBootUp recorded, if any. Only when none exists, for example when
     * call() itself threw, does it build a generic error from the current responseCode and ex.
     */
    public final ErrorParseUtil.ErrorObject buildError(Exception ex)
    {
        if (errorObject == null) {
            errorObject = ErrorParseUtil.initErrorObject(responseCode, "Bootup failed.", ex, populateInfo);
        }

        return errorObject;
    }

    public final SafeAsyncTask createTask(final Context context) {
        return new SafeAsyncTask() {
            @Override
            public Boolean call() {
                return performBootUp(context);
            }

            // Not an override; onSuccess casts its argument to Boolean and forwards it here.
            public void handleResult(Boolean result) {
                if (result) {
                    listener.onSuccess(responseInfo);
                }
                else {
                    listener.onError(buildError(null));
                }
            }
            @Override
            public void onSuccess(Object obj) {
                handleResult((Boolean)obj);
            }

            @Override
            public void onException(Exception ex) {
                listener.onError(buildError(ex));
            }

            @Override
            public void onFinally() {
                // Cleared before the listener is notified, so a new beginBootUp issued from
                // onFinally is not rejected as busy.
                asyncTask = null;
                listener.onFinally();
            }
        };
    }
}
