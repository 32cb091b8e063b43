/*
 * Fetches the offer list for a user from one of two offer walls and hands it to an IOfferResponse
 * callback. fetchOffers stores the callback and starts an OfferRequestTask. The task's call runs
 * requestOffers, which encrypts the parameters, sends them, decrypts and parses the reply into
 * offers, and records any failure in error. The task hooks then call notifyResult or onError and
 * finally clear task. Here the callback is passed with each fetch, and the error object is filled
 * in during the request rather than built afterwards.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.ui.activity.OfferActivity;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class OfferRequest {
    public interface IOfferResponse {
        void onStartService();
        void onError(ServiceUtil.ErrorObject errObj);
        void onSuccess(ArrayList<OfferData> offerList);
        void onFinally();
    }

    // members
    private SafeAsyncTask<Boolean> task = null;
    private IOfferResponse callback = null;
    private int responseCode;
    /**
     * Created anew at the start of each requestOffers run and later completed in place by
     * buildErrorObject, which returns this same instance.
     */
    private ServiceUtil.ErrorObject error;

    /**
     * Not cleared at the start of a run, so it keeps the last successful list until another fetch
     * succeeds.
     */
    private ArrayList<OfferData> offers;

    public OfferRequest() {
    }

    public void fetchOffers(String userId, OfferActivity.OfferWallType offerWallType, IOfferResponse newCallback, Activity activity) {
        // do not start service if already in progress
        if(task != null)
            return;

        // The callback is replaced only when a fetch actually starts; a call rejected by the
        // in-progress check keeps the earlier callback.
        callback = newCallback;
        callback.onStartService();
        task = new OfferRequestTask(this, userId, offerWallType, activity);
        task.execute();
    }

    public boolean getIsInProgress() {
        return task != null;
    }

    private boolean requestOffers(String userId, OfferActivity.OfferWallType offerWallType, Activity activity){
        error = new ServiceUtil.ErrorObject();
        responseCode = -1;
        boolean success = false;

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", userId);

        // The two handled wall types map to offerwall1 and offerwall2; any other value sends no
        // offerwall parameter and triggers the debug assertion.
        if(offerWallType == OfferActivity.OfferWallType.ADDITIONAL_OFFER)
            requestParams.put("offerwall", "offerwall1");
        else if(offerWallType == OfferActivity.OfferWallType.FYBER_OFFER)
            requestParams.put("offerwall", "offerwall2");
        else
            MyUtil.debugAssert(false);

        CryptUtil.EncryptObject encryptObj = HttpUtil.createRequestEncrypted(requestParams, activity);
        if(encryptObj.dataEncodedStr != null) {
            final HttpRequest req = HttpUtil.requestGET(HttpUtil.getBaseURL() + "/android_fetch_offer", encryptObj.dataEncodedStr);

            // process response
            int respCode = req.code();
            String body = Strings.toString(req.buffer());
            responseCode = respCode;

            // Only a success code leads to decryption; other codes are handed to parseErrorData
            // with the default message.
            if (ServiceUtil.isSuccessCode(respCode)) {
                try {
                    String jsonStr = CryptUtil.decryptResponse(activity, body);
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(jsonStr);

                    // A reply whose success flag is false or absent returns false without setting
                    // errorMsg, so the caller gets an error object with only respCode filled.
                    if (ServiceUtil.extractBoolean("success", false, obj)) {
                        offers = ServiceUtil.parseOffersList("offerEntries", obj);

                        success = true;
                    }
                }
                catch (Exception e) {
                    // Decryption, parse or list errors leave errorMsg unset and record the full
                    // exception text in techErrorMsg.
                    error.techErrorMsg = MyUtil.getFullStringFromException(e);
                }
            }
            else {
                error = ServiceUtil.parseErrorData(body, "Offer fetch failed.", activity);
            }
        }
        else {
            error.errorMsg = encryptObj.errorMsg;
        }

        return success;
    }

    /**
     * Mutates the stored error: respCode comes from the last run, and an exception passed in
     * overwrites techErrorMsg.
     */
    private ServiceUtil.ErrorObject buildErrorObject(Exception e) {
        error.respCode = responseCode;
        if(e != null)
            error.techErrorMsg = MyUtil.getFullStringFromException(e);
        return error;
    }

    // callback 
    public static void notifyResult(OfferRequest request, boolean isSuccess) {
        if(isSuccess) {
            if(request.callback != null)
                request.callback.onSuccess(request.offers);
        }
        else {
            if(request.callback != null) {
                ServiceUtil.ErrorObject error = request.buildErrorObject(null);
                request.callback.onError(error);
            }
        }

    }


    // accessors used by the background task
    public static boolean fetchOffersSync(OfferRequest request, String userId, OfferActivity.OfferWallType offerWallType, Activity activity) {
        return request.requestOffers(userId, offerWallType, activity);
    }

    public static IOfferResponse getCallback(OfferRequest request) {
        return request.callback;
    }

    public static SafeAsyncTask setTask(OfferRequest request, SafeAsyncTask task) {
        request.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject getErrorObject(OfferRequest request, Exception e) {
        return request.buildErrorObject(e);
    }

    private static class OfferRequestTask extends SafeAsyncTask<Boolean> {
        private final OfferRequest request;
        private final String userId;
        private final OfferActivity.OfferWallType offerWallType;
        private final Activity activity;

        OfferRequestTask(OfferRequest request, String userId, OfferActivity.OfferWallType offerWallType, Activity activity) {
            this.request = request;
            this.userId = userId;
            this.offerWallType = offerWallType;
            this.activity = activity;
        }

        @Override
        public Boolean call() throws Exception {
            return fetchOffersSync(request, userId, offerWallType, activity);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(request, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Passing the exception here fills techErrorMsg, whereas the failure path of
            // notifyResult passes null.
            if (getCallback(request) != null)
                getCallback(request).onError(getErrorObject(request, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Cleared before onFinally so a new fetch may be started from within the callback.
            setTask(request, null);
            if (getCallback(request) != null)
                getCallback(request).onFinally();
        }
    }
}
