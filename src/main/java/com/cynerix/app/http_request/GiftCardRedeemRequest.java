/*
 * Asks the server to redeem one gift card for a user and reports the new balance and bonus texts
 * to a callback. redeemGiftCard stores the callback, calls onStartService and starts a
 * GiftCardRedeemTask whose call() runs requestRedeem; that method encrypts the user id, card id
 * and optional email, sends a GET and parses the decrypted reply into a ResponseInfo. The task
 * hooks route the outcome to onSuccess or onError through deliverResult or onException, then clear
 * the task field and call onFinally. respCode, errorObject and responseInfo are shared between
 * requestRedeem and those hooks and describe only the latest request.
 */
package com.cynerix.app.http_request;

import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GiftCardRedeemRequest {
    private static final String TAG = "GiftCardRedeemRequest";

    /**
     * Replaced only when redeemGiftCard actually starts a task; read by all four task hooks.
     */
    private IGiftCardRedeemResponse callback;
    /**
     * Non-null while a redeem request is running; the task's onFinally hook resets it to null.
     */
    private SafeAsyncTask<Boolean> task = null;
    private int respCode;
    private ServiceUtil.ErrorObject errorObject;
    private ResponseInfo responseInfo;

    // Accessors used by the background task ...
    public static IGiftCardRedeemResponse getCallback(GiftCardRedeemRequest request) {
        return request.callback;
    }

    public static SafeAsyncTask setTask(GiftCardRedeemRequest request, SafeAsyncTask task) {
        request.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject getErrorObject(GiftCardRedeemRequest request, Exception ex) {
        return request.buildErrorObject(ex);
    }

    public static boolean performRequest(GiftCardRedeemRequest request, int userId, String gcStrId, String email, Context context) {
        return request.requestRedeem(userId, gcStrId, email, context);
    }

    public interface IGiftCardRedeemResponse {
        void onStartService();

        void onSuccess(ResponseInfo responseInfo);

        void onError(ServiceUtil.ErrorObject errorObject);

        void onFinally();
    }


    /**
     * Special response information
     */
    public static class ResponseInfo {
        /**
         * Filled from "curBalance" with -1 passed as the fallback, so -1 here means the reply had
         * no usable balance.
         */
        public int curBalance;
        public String plusPointsStr;
        public String redeemBonusTitle;
        public String redeemBonusMsg;
    }

    /**
     * Constructor
     */
    public GiftCardRedeemRequest() {

    }

    // Start up the call and pass the necessary variables ...
    public void redeemGiftCard(int userId, String gcStrId, String email, IGiftCardRedeemResponse callback, Context context) {
        // A second redeem while one is in flight is ignored entirely, including its callback and
        // onStartService.
        if (task != null) {
            return;
        }

        this.callback = callback;
        this.callback.onStartService();

        task = new GiftCardRedeemTask(this, userId, gcStrId, email, context);
        task.execute();
    }

    // True if success is returned
    private boolean requestRedeem(int userId, String gcStrId, String email, Context context) {
        // Each request starts with a new error object and respCode -1, so failures before a
        // response show code -1.
        errorObject = new ServiceUtil.ErrorObject();
        respCode = -1;

        Map<String, String> mapData = new HashMap<>();
        mapData.put("userId", Integer.toString(userId));
        mapData.put("gcStrId", gcStrId);
        // If no email, do NOT send it.  We don't send null values
        if(email != null) {
            mapData.put("email", email);
        }

        // All parameters travel inside the single encrypted string sent with the GET, not as
        // separate query fields.
        String endPointStr = HttpUtil.getBaseURL() + "/android_redeem_giftcard_v3";

        // If encryption gives no encoded string, its error message is reported and the request is
        // never sent.
        CryptUtil.EncryptObject encObject = HttpUtil.createRequestEncrypted(mapData, context);
        if (encObject.dataEncodedStr == null) {
            errorObject.errorMsg = encObject.errorMsg;
            return false;
        }

        HttpRequest httpRequest = HttpUtil.requestGET(endPointStr, encObject.dataEncodedStr);
        respCode = httpRequest.code();
        String dataStr = Strings.toString(httpRequest.buffer());

        // A non-success status replaces the error object with one parsed from the body, with
        // "GiftCard fetch failed." passed as the fallback message.
        if (!ServiceUtil.isSuccessCode(respCode)) {
            errorObject = ServiceUtil.parseErrorData(dataStr, "GiftCard fetch failed.", context);
            return false;
        }

        try {
            String decryptedStr = CryptUtil.decryptResponse(dataStr);
            JSONObject jObject = (JSONObject) new JSONParser().parse(decryptedStr);
            ResponseInfo respInfo = new ResponseInfo();

            // Missing string fields come back as null because null is passed as the fallback, and
            // their absence does not make the request fail.
            respInfo.curBalance = ServiceUtil.extractInt("curBalance", -1, jObject);
            respInfo.plusPointsStr = ServiceUtil.extractString("plusPointsStr", null, jObject);
            respInfo.redeemBonusTitle = ServiceUtil.extractString("redeemBonusTitle", null, jObject);
            respInfo.redeemBonusMsg = ServiceUtil.extractString("redeemBonusMsg", null, jObject);

            // responseInfo is set only after all four fields are read, so onSuccess never sees a
            // partially filled object.
            responseInfo = respInfo;
            return true;

        } catch (Exception ex) {
            errorObject.errorMsg = MyUtil.getStringFromException(ex);
        }
        return false;
    }

    /**
     * Copies the latest respCode into the request's error object and, when an exception is given,
     * its full text into techErrorMsg.
     */
    private ServiceUtil.ErrorObject buildErrorObject(Exception ex) {
        errorObject.respCode = respCode;
        if (ex != null) {
            errorObject.techErrorMsg = MyUtil.getFullStringFromException(ex);
        }
        return errorObject;
    }


    /////////////////////////////////////////////////////////////////////////////////////

    public static void deliverResult(GiftCardRedeemRequest myParent, boolean success) {
        // Called from the task's onSuccess hook; a false result from requestRedeem reaches the
        // callback as onError without techErrorMsg.
        if (success) {
            myParent.callback.onSuccess(myParent.responseInfo);
        } else {
            myParent.callback.onError(myParent.buildErrorObject(null));
        }
    }

    /**
     * Captures the redeem arguments so that call() runs requestRedeem with the values from the
     * redeemGiftCard call that created it.
     */
    private static class GiftCardRedeemTask extends SafeAsyncTask<Boolean> {
        private final GiftCardRedeemRequest request;
        private final int userId;
        private final String gcStrId;
        private final String email;
        private final Context context;

        GiftCardRedeemTask(GiftCardRedeemRequest request, int userId, String gcStrId, String email, Context context) {
            this.request = request;
            this.userId = userId;
            this.gcStrId = gcStrId;
            this.email = email;
            this.context = context;
        }

        @Override
        public Boolean call() throws Exception {
            return performRequest(request, userId, gcStrId, email, context);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            deliverResult(request, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Covers exceptions that escape requestRedeem, such as those from the network call,
            // and reports them with the exception text attached.
            getCallback(request).onError(getErrorObject(request, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // The task field is cleared first, so the callback's onFinally may start another
            // redeem.
            setTask(request, null);
            getCallback(request).onFinally();
        }
    }
}
