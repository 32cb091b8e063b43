/*
 * Fetches the gift card catalog from the server, either the whole catalog or only the cards whose
 * ids the caller lists, and hands the parsed result to a caller-supplied callback. fetchGiftCards
 * stores the callback, reports onStartService and starts a GiftCardCatalogTask; the task's call()
 * runs requestCatalog, which encrypts the request, sends a GET, decrypts the body and parses it
 * into a ResponseInfo. The task hooks then route the outcome through deliverResult or onException
 * to the callback and finally clear the task field. The fields respCode, errorObject and
 * responseInfo are written by requestCatalog and read afterwards by deliverResult and
 * buildErrorObject, so they describe only the most recent fetch.
 */
package com.cynerix.app.http_request;

import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.GiftCardChoiceData;
import com.cynerix.app.model.GiftCardCountrySelectData;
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

// GiftCard catalog fetch...
//
// We have 2 different versions of get-Giftcard catalogs.
//
//    a) Particular list ... -- Only the given gift card ids are requested
//    b) Full list of deals -- The whole catalog is requested
//
public class GiftCardCatalogRequest {
    private static final String TAG = "GiftCardCatalogRequest";

    /**
     * Set by fetchGiftCards and read by every task hook; it is replaced only when a new fetch
     * actually starts.
     */
    private IGiftCardResponseMain callback;
    /**
     * Non-null from the moment fetchGiftCards starts a task until the task's onFinally hook calls
     * setTask with null; while it is set, further fetchGiftCards calls return without doing
     * anything.
     */
    private SafeAsyncTask<Boolean> task = null;
    /**
     * Reset to -1 at the start of each request and overwritten with the HTTP status once a
     * response arrives, so -1 in an error means the request never got a response.
     */
    private int respCode;
    private ServiceUtil.ErrorObject errorObject;
    /**
     * Assigned only after a response has been fully parsed, so deliverResult passes it to
     * onSuccess only when requestCatalog returned true.
     */
    private ResponseInfo responseInfo;

    // Accessors used by the background task ...
    public static IGiftCardResponseMain getCallback(GiftCardCatalogRequest request) {
        return request.callback;
    }

    /**
     * Returns the task it was given so the caller can use the assignment inline; passing null is
     * how a finished task marks the request as idle.
     */
    public static SafeAsyncTask setTask(GiftCardCatalogRequest request, SafeAsyncTask task) {
        request.task = task;
        return task;
    }

    /**
     * With a non-null exception the returned object also carries that exception's full text in
     * techErrorMsg.
     */
    public static ServiceUtil.ErrorObject getErrorObject(GiftCardCatalogRequest request, Exception ex) {
        return request.buildErrorObject(ex);
    }

    /**
     * Entry point for the task's call(); its boolean result becomes the value the task hands to
     * onSuccess.
     */
    public static boolean performRequest(GiftCardCatalogRequest request, String userId, ArrayList restrictedList, Context context) {
        return request.requestCatalog(userId, restrictedList, context);
    }

    /**
     * fetchGiftCards calls onStartService directly, before the task exists; the task hooks later
     * call either onSuccess or onError, and its onFinally hook calls onFinally after clearing the
     * task field.
     */
    public interface IGiftCardResponseMain {
        void onStartService();
        void onSuccess(ResponseInfo responseInfo);
        void onError(ServiceUtil.ErrorObject errorObject);
        void onFinally();
    }

    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * Special response information
     */
    public static class ResponseInfo {
        /**
         * Cards that failed to parse are left out, so this can be shorter than the server's list
         * or empty, but requestCatalog never leaves it null on success.
         */
        public ArrayList<GiftCardChoiceData> gcChoiceList;

        // Official country list ...
        public ArrayList<GiftCardCountrySelectData> gcCountrySelectorList;
        public String gcDefaultCountrySelect;         // Special name for default country select...
    }

    /**
     * Constructor
     *
     */
    public GiftCardCatalogRequest() {

    }

    // Start up the call and pass the necessary variables ...
    public void fetchGiftCards(final String userId, ArrayList<GiftCardChoiceData> restrictedList, IGiftCardResponseMain responseFunc, Context context) {
        // A fetch already in progress wins: the new callback, user id and list are dropped and no
        // onStartService is sent for this call.
        if (task != null) {
            return;
        }

        // The callback must be stored before the task is created, because the task reads it
        // through getCallback when it finishes.
        callback = responseFunc;
        callback.onStartService();

        task = new GiftCardCatalogTask(this, userId, restrictedList, context);
        task.execute();
    }

    // Joins the gift card string ids into one string
    private static String joinGiftCardIds(ArrayList<GiftCardChoiceData> giftCardIds) {
        // give each id separated by comma
        String ret = "";
        // Builds a comma-separated id list: ids "a", "b", "c" give "a,b,c", a single id gives "a",
        // and an empty list gives an empty string.
        for(int i = 0; i < giftCardIds.size(); i++) {
            GiftCardChoiceData one = giftCardIds.get(i);
            // Appends the separator for every entry except the last, so the result has no trailing
            // comma.
            if(i < (giftCardIds.size() - 1)) {
                ret += one.gcStrId + ",";
            } else {
                ret += one.gcStrId;
            }
        }
        return ret;
    }


    // True if success is returned
    private boolean requestCatalog(String userId, ArrayList<GiftCardChoiceData> restrictedList, Context context) {
        // A fresh error object per request keeps messages from a previous fetch out of this one's
        // error report.
        errorObject = new ServiceUtil.ErrorObject();
        respCode = -1;

        Map<String, String> mapData = new HashMap<>();
        mapData.put("userId", userId);

        String endPointStr = null;
        // Only null selects the whole catalog; an empty list still goes to the specifics endpoint,
        // with an empty id string.
        if(restrictedList == null) {
            // Default endpoint ...
            endPointStr = HttpUtil.getBaseURL() + "/android_giftcard_catalog_all";
        }
        else {
            String giftCardIdsStr = joinGiftCardIds(restrictedList);
            endPointStr = HttpUtil.getBaseURL() + "/android_giftcard_catalog_specifics";
            // The joined ids are encoded with ServiceUtil.encodeString before being added to the
            // map that gets encrypted.
            mapData.put("giftcard_ids", ServiceUtil.encodeString(giftCardIdsStr));
        }

        // The parameter map is encrypted into a single string; a null string means encryption
        // failed, and its message becomes the error while respCode stays -1.
        CryptUtil.EncryptObject encObject = HttpUtil.createRequestEncrypted(mapData, context);
        if(encObject.dataEncodedStr == null) {
            errorObject.errorMsg = encObject.errorMsg;
            return false;
        }

        // Sends the encrypted payload with GET; exceptions from this call are not caught here, so
        // they leave call() and reach the task's onException hook.
        HttpRequest httpRequest = HttpUtil.requestGET(endPointStr, encObject.dataEncodedStr);
        respCode = httpRequest.code();
        // The body is read before the status check because the error branch also needs it for
        // parseErrorData.
        String dataStr = Strings.toString(httpRequest.buffer());

        if (!ServiceUtil.isSuccessCode(respCode) ) {
            // On a non-success status the whole error object is replaced by one parsed from the
            // body, with "GiftCard fetch failed." passed along as the fallback text.
            errorObject = ServiceUtil.parseErrorData(dataStr, "GiftCard fetch failed.", context);
            return false;
        }

        // Only decryption and parsing are guarded; any failure here turns into a false result with
        // the exception's message as errorMsg.
        try {
            String decryptedStr = CryptUtil.decryptResponse(dataStr);

            JSONObject jObject = (JSONObject) new JSONParser().parse(decryptedStr);
            ResponseInfo respInfo = new ResponseInfo();
            // Both list parsers swallow their own errors and return a possibly empty list, so a
            // response missing either key still counts as success.
            respInfo.gcChoiceList = parseChoiceList("gcChoiceList", jObject);
            respInfo.gcCountrySelectorList = parseCountrySelectList("gcCountrySelectorList", jObject);
            String gcDefaultCountrySelect = ServiceUtil.extractString("gcDefaultCountrySelect", jObject);
            if(gcDefaultCountrySelect != null) {
                // Not required... there may be no countries in card...
                respInfo.gcDefaultCountrySelect = gcDefaultCountrySelect;
            }
            // responseInfo is replaced only after every field has been read, so a parse failure
            // never leaves a half-filled result for deliverResult.
            responseInfo = respInfo;

            return true;

        } catch (Exception ex) {
            errorObject.errorMsg = MyUtil.getStringFromException(ex);
        }
        return false;
    }

    /**
     * Adds the latest respCode to the error object built by requestCatalog and, when given an
     * exception, its full text; it modifies and returns that same object rather than a copy.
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

    private static ArrayList<GiftCardChoiceData> parseChoiceList(String listName, JSONObject jObject) {
        // Collects card entries from the array under listName, keeping every entry that parses and
        // dropping the rest.
        ArrayList<GiftCardChoiceData> giftcardsList = new ArrayList<>();

        try {
            // If the key is missing the array is null and size() throws, which the outer catch
            // turns into an empty list; a failure partway through keeps the entries already added.
            JSONArray jArray = (JSONArray) jObject.get(listName);
            for (int i = 0; i < jArray.size(); ++i) {
                // Per-entry guard: an array element that is not a JSON object, for example, throws
                // a ClassCastException, so with three elements where the second is a string the
                // result has two cards.
                try {
                    JSONObject jGiftCardObject = (JSONObject) jArray.get(i);

                    // MEMBERS ...
                    String gcStrId = ServiceUtil.extractString("gcStrId", jGiftCardObject);
                    String cardTitle = ServiceUtil.extractString("cardTitle", jGiftCardObject);
                    String name = ServiceUtil.extractString("name", jGiftCardObject);
                    String currencyDenom = ServiceUtil.extractString("currencyDenom", jGiftCardObject);
                    // extractInt is given 0 here, so a card without pointVal is built with a point
                    // value of 0.
                    int pointVal = ServiceUtil.extractInt("pointVal", 0, jGiftCardObject);
                    String desc = ServiceUtil.extractString("desc", jGiftCardObject);
                    String country = ServiceUtil.extractString("country", jGiftCardObject);
                    Boolean inStockObj = ServiceUtil.extractObjectBoolean("inStock", jGiftCardObject);
                    String brandType = ServiceUtil.extractString("brandType", jGiftCardObject);
                    String terms = ServiceUtil.extractString("terms", jGiftCardObject);
                    String validityMsg = ServiceUtil.extractString("validityMsg", jGiftCardObject);
                    String iconUrl = ServiceUtil.extractString("iconUrl", jGiftCardObject);
                    int bgColorHex = ServiceUtil.extractInt("bgColorHex", 0, jGiftCardObject); // #000000
                    String popularTxt = ServiceUtil.extractString("popularTxt", jGiftCardObject);

                    // All fourteen values go to the constructor in this fixed order, so a change
                    // to GiftCardChoiceData's constructor must be mirrored here.
                    GiftCardChoiceData giftcardItem = new GiftCardChoiceData(gcStrId, cardTitle, name, currencyDenom, pointVal, desc, country, inStockObj, brandType, terms, validityMsg, iconUrl, bgColorHex, popularTxt);
                    giftcardsList.add(giftcardItem);
                } catch (Exception ex) {
                    // Skip this item and continue the loop.
                }
            }
        } catch (Exception ex) {

        }
        return giftcardsList;
    }

    /**
     * Builds the country selector entries the same way parseChoiceList builds cards: an unreadable
     * entry is dropped and a missing list gives an empty result.
     */
    private static ArrayList<GiftCardCountrySelectData> parseCountrySelectList(String listName, JSONObject jObject) {
        ArrayList<GiftCardCountrySelectData> giftcardsList = new ArrayList<>();

        try {
            JSONArray jArray = (JSONArray) jObject.get(listName);
            for (int i = 0; i < jArray.size(); ++i) {
                try {
                    JSONObject jGiftCardSelectObj = (JSONObject) jArray.get(i);

                    // MEMBERS ...
                    String countryName = ServiceUtil.extractString("countryName", jGiftCardSelectObj);
                    String countryTextDisp = ServiceUtil.extractString("countryTextDisp", jGiftCardSelectObj);
                    // parseStringList has no guard of its own, so a missing countriesArray or a
                    // non-string element throws here and the whole country entry is dropped by the
                    // catch below.
                    ArrayList<String> countriesArray = parseStringList("countriesArray", jGiftCardSelectObj);

                    GiftCardCountrySelectData giftcardSelectItem = new GiftCardCountrySelectData(countryName, countryTextDisp, countriesArray);
                    giftcardsList.add(giftcardSelectItem);
                } catch (Exception ex) {
                    // Skip this item and continue the loop.
                }
            }
        } catch (Exception ex) {

        }
        return giftcardsList;
    }

    /**
     * Reads a JSON array of strings; it throws if the key is missing or an element is not a
     * string, leaving callers to handle that.
     */
    private static ArrayList<String> parseStringList(String listName, JSONObject jObject) {
        ArrayList<String> strList = new ArrayList<>();

        JSONArray jArray = (JSONArray) jObject.get(listName);
        for (int i = 0; i < jArray.size(); ++i) {
            // A JSON null element casts to null without error and is added to the list as null.
            String oneStr = (String) jArray.get(i);
            strList.add(oneStr);
        }

        return strList;
    }

    /////////////////////////////////////////////////////////////////////////////////////

    public static void deliverResult(GiftCardCatalogRequest myParent, boolean success) {
        // Called from the task's onSuccess hook with the boolean from requestCatalog, so a false
        // result is reported through onError rather than as an exception.
        if(success) {
            myParent.callback.onSuccess(myParent.responseInfo);
        }
        else {
            // Passing null leaves techErrorMsg unset, since a false result comes from a handled
            // failure rather than an exception.
            myParent.callback.onError(myParent.buildErrorObject(null));
        }
    }

    /**
     * Holds the request and its arguments so that call() can run requestCatalog inside the task
     * instead of inside fetchGiftCards.
     */
    private static class GiftCardCatalogTask extends SafeAsyncTask<Boolean> {
        private final GiftCardCatalogRequest request;
        private final String userId;
        private final ArrayList<GiftCardChoiceData> restrictedList;
        private final Context context;

        GiftCardCatalogTask(GiftCardCatalogRequest request, String userId, ArrayList<GiftCardChoiceData> restrictedList, Context context) {
            this.request = request;
            this.userId = userId;
            this.restrictedList = restrictedList;
            this.context = context;
        }

        @Override
        public Boolean call() throws Exception {
            return performRequest(request, userId, restrictedList, context);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            deliverResult(request, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // An exception that escapes requestCatalog is reported with its full text attached as
            // techErrorMsg.
            getCallback(request).onError(getErrorObject(request, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // The task field is cleared before onFinally is called, so a new fetch can be started
            // from inside the callback's onFinally.
            setTask(request, null);
            getCallback(request).onFinally();
        }
    }
}
