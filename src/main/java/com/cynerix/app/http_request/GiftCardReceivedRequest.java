/*
 * Fetches the list of gift cards a user has received and delivers it to a callback.
 * fetchUserCardList stores the callback, calls onStartService and starts a GiftCardReceivedTask;
 * the task's call() runs requestCardList, which encrypts the user id, sends a GET, decrypts the
 * reply and parses the "gcReceivedList" array. The task hooks pass the outcome to deliverResult
 * or, for an escaped exception, straight to onError, and onFinally clears the task field so
 * another fetch can start. The fields respCode, errorObject and responseInfo hold the state of the
 * latest request for those hooks.
 */
package com.cynerix.app.http_request;

import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.GiftCardReceivedData;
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

// Get list of received Gift Cards of a user ..
public class GiftCardReceivedRequest {

    /**
     * Set by fetchUserCardList and used by every task hook; a call ignored by the in-progress
     * guard does not replace it.
     */
    private ICardMainResponse callback;
    /**
     * Non-null while a fetch runs; cleared by the task's onFinally hook through setTask.
     */
    private SafeAsyncTask<Boolean> task = null;
    private int respCode;
    private ServiceUtil.ErrorObject errorObject;
    private ResponseInfo responseInfo;

    // Accessors used by the background task ...
    public static ICardMainResponse getCallback(GiftCardReceivedRequest request) {
        return request.callback;
    }

    public static SafeAsyncTask setTask(GiftCardReceivedRequest request, SafeAsyncTask task) {
        request.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject getErrorObject(GiftCardReceivedRequest request, Exception ex) {
        return request.buildErrorObject(ex);
    }

    /**
     * Entry point for the task's call(); its boolean result is what the task's onSuccess hook
     * passes to deliverResult.
     */
    public static boolean performRequest(GiftCardReceivedRequest request, int userId, Context context) {
        return request.requestCardList(userId, context);
    }

    /**
     * onStartService is called synchronously from fetchUserCardList; the task hooks then call
     * onSuccess or onError, and onFinally after the task field has been cleared.
     */
    public interface ICardMainResponse {
        void onStartService();
        void onSuccess(ResponseInfo responseInfo);
        void onError(ServiceUtil.ErrorObject errorObject);
        void onFinally();
    }

    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * Response information
     */
    public static class ResponseInfo {
        /**
         * Built by parseReceivedList, which returns an empty list rather than null when the array
         * is missing.
         */
        public ArrayList<GiftCardReceivedData> gcReceivedList;
    }

    /**
     * Constructor
     *
     */
    public GiftCardReceivedRequest() {

    }

    // Start up the call and pass the necessary variables ...
    public void fetchUserCardList(int userId, ICardMainResponse responseFunc, Context context) {
        // While a fetch is running, later calls return at once, with no onStartService and without
        // replacing the callback.
        if (task != null) {
            return;
        }

        callback = responseFunc;
        callback.onStartService();

        // The task captures the user id and context, so the request uses the values from the call
        // that started it.
        task = new GiftCardReceivedTask(this, userId, context);
        task.execute();
    }


    // True if success is returned
    private boolean requestCardList(int userId, Context context) {
        // A new error object and respCode of -1 per request, so a failure before any response is
        // reported with code -1.
        errorObject = new ServiceUtil.ErrorObject();
        respCode = -1;

        Map<String, String> mapData = new HashMap<>();
        // The server receives the numeric id as a decimal string inside the encrypted parameter
        // map.
        mapData.put("userId", Integer.toString(userId));

        String endPointStr = HttpUtil.getBaseURL() + "/android_redeemed_cardslist";

        CryptUtil.EncryptObject encObject = HttpUtil.createRequestEncrypted(mapData, context);
        // A null encoded string means encryption failed; its message is reported and no network
        // call is made.
        if(encObject.dataEncodedStr == null) {
            errorObject.errorMsg = encObject.errorMsg;
            return false;
        }
        // Exceptions thrown by the GET or while reading the body are not caught in this method and
        // reach the task's onException hook instead.
        HttpRequest httpRequest = HttpUtil.requestGET(endPointStr, encObject.dataEncodedStr);
        respCode = httpRequest.code();
        String dataStr = Strings.toString(httpRequest.buffer());

        // On a non-success status the error object is replaced by one parsed from the response
        // body, with "GiftCard fetch failed." given as the fallback text.
        if (!ServiceUtil.isSuccessCode(respCode) ) {
            errorObject = ServiceUtil.parseErrorData(dataStr, "GiftCard fetch failed.", context);
            return false;
        }
        // Decryption and JSON parsing failures are caught and reported through errorMsg with a
        // false result.
        try {
            String decryptedStr = CryptUtil.decryptResponse(dataStr);

            JSONObject jObject = (JSONObject) new JSONParser().parse(decryptedStr);
            ResponseInfo respInfo = new ResponseInfo();
            // The list parser swallows its own errors, so a decrypted object without the key still
            // yields success with an empty list.
            respInfo.gcReceivedList = parseReceivedList("gcReceivedList", jObject);
            responseInfo = respInfo;

            return true;

        } catch (Exception ex) {
            errorObject.errorMsg = MyUtil.getStringFromException(ex);
        }
        return false;
    }

    /**
     * Stamps the latest respCode onto the request's error object and, for an exception, adds its
     * full text; the same object is returned each time rather than a copy.
     */
    private ServiceUtil.ErrorObject buildErrorObject(Exception ex) {
        errorObject.respCode = respCode;
        if(ex != null) {
            errorObject.techErrorMsg = MyUtil.getFullStringFromException(ex);
        }
        return errorObject;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Parsing details ...



    private static ArrayList<GiftCardReceivedData> parseReceivedList(String listName, JSONObject jObject) {
        // Parses each element of the array under listName with parseReceivedData and collects the
        // results in order.
        ArrayList<GiftCardReceivedData> giftcardsList = new ArrayList<>();

        try {
            // A missing key makes size() throw on null, giving an empty list through the outer
            // catch.
            JSONArray jArray = (JSONArray) jObject.get(listName);

            // There is no per-element catch here, so the first element that is not a JSON object
            // ends the loop and only the entries before it are returned.
            for (int i = 0; i < jArray.size(); ++i) {
                JSONObject jGiftCardObject = (JSONObject) jArray.get(i);
                GiftCardReceivedData giftcardItem = parseReceivedData(jGiftCardObject);
                giftcardsList.add(giftcardItem);
            }
        } catch (Exception ex) {

        }
        return giftcardsList;
    }


    /**
     * Maps one JSON object to a GiftCardReceivedData, returning null instead of throwing when any
     * field extraction fails.
     */
    private static GiftCardReceivedData parseReceivedData(JSONObject jGiftCardObject) {
        GiftCardReceivedData rec = null;

        try {
            String cardTitle = ServiceUtil.extractString("cardTitle", jGiftCardObject);
            // extractBoolean is given true here, so a card object without isLocked is built as
            // locked.
            boolean isLocked = ServiceUtil.extractBoolean("isLocked", true, jGiftCardObject);
            String pinMsg = ServiceUtil.extractString("pinMsg", jGiftCardObject);
            String expireMsg = ServiceUtil.extractString("expireMsg", jGiftCardObject);
            String cardCodeValue = ServiceUtil.extractString("cardCodeValue", jGiftCardObject);
            String detailNumberMsg = ServiceUtil.extractString("detailNumberMsg", jGiftCardObject);
            String clickType = ServiceUtil.extractString("clickType", jGiftCardObject);
            String targetGcAccessNumberMsg = ServiceUtil.extractString("targetGcAccessNumberMsg", jGiftCardObject);
            String targetGcEventNumberMsg = ServiceUtil.extractString("targetGcEventNumberMsg", jGiftCardObject);
            String issuedDateMsg = ServiceUtil.extractString("issuedDateMsg", jGiftCardObject);
            String terms = ServiceUtil.extractString("terms", jGiftCardObject);
            String validityMsg = ServiceUtil.extractString("validityMsg", jGiftCardObject);
            String iconUrl = ServiceUtil.extractString("iconUrl", jGiftCardObject);
            int bgColorHex = ServiceUtil.extractInt("bgColorHex", 0, jGiftCardObject); // #000000

            // Argument order must match the GiftCardReceivedData constructor exactly, since
            // several neighbouring parameters are all strings.
            rec = new GiftCardReceivedData(cardTitle, isLocked, pinMsg, expireMsg, cardCodeValue, detailNumberMsg, clickType, targetGcAccessNumberMsg, targetGcEventNumberMsg, issuedDateMsg, terms, validityMsg, iconUrl, bgColorHex);
        }
        catch(Exception ex) {
            MyUtil.getStringFromException(ex);
            rec = null;
        }
        // If exception here, rec will be null
        return rec;
    }


    /////////////////////////////////////////////////////////////////////////////////////

    public static void deliverResult(GiftCardReceivedRequest myParent, boolean success) {
        // Called from the task's onSuccess hook; a false result from requestCardList is turned
        // into an onError call here.
        if(success) {
            myParent.callback.onSuccess(myParent.responseInfo);
        }
        else {
            myParent.callback.onError(myParent.buildErrorObject(null));
        }
    }

    /**
     * Carries the request, user id and context into the task so that call() can run
     * requestCardList outside fetchUserCardList.
     */
    private static class GiftCardReceivedTask extends SafeAsyncTask<Boolean> {
        private final GiftCardReceivedRequest request;
        private final int userId;
        private final Context context;

        GiftCardReceivedTask(GiftCardReceivedRequest request, int userId, Context context) {
            this.request = request;
            this.userId = userId;
            this.context = context;
        }

        @Override
        public Boolean call() throws Exception {
            return performRequest(request, userId, context);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            deliverResult(request, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // The exception's full text is attached to the error object as techErrorMsg before the
            // callback receives it.
            getCallback(request).onError(getErrorObject(request, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Clearing the task before calling onFinally lets the callback start a new fetch from
            // onFinally.
            setTask(request, null);
            getCallback(request).onFinally();
        }
    }
}
