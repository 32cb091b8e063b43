/*
 * Sends one offer's details to the server's precheck-offer-click endpoint on a background task and
 * reports back through a caller-supplied listener. startPrecheckOffer stores the listener, calls
 * its onStartService and launches PrecheckOfferClickTask. The task's call runs precheckOffer, and
 * its boolean goes to notifyResult; a thrown exception goes to onError with the exception text
 * attached. precheckOffer leaves error and responseCode in fields that buildError reads later, so
 * those fields carry the outcome from the worker step to the callbacks.
 */
package com.cynerix.app.http_request;

import android.content.Context;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.JSONParser;

public class PrecheckOfferClickRequest {
    private int responseCode;
    private ServiceUtil.ErrorObject error;

    /**
     * Non-null from the start call until the task's onFinally clears it; both startPrecheckOffer
     * and getIsInProgress test it as a busy flag.
     */
    private SafeAsyncTask<Boolean> task = null;
    private IPrecheckOfferClickResponse responder = null;

    public PrecheckOfferClickRequest() {}

    // Accessors used by the background task.
    public static IPrecheckOfferClickResponse getResponder(PrecheckOfferClickRequest request) {
        return request.responder;
    }

    public static SafeAsyncTask setTask(PrecheckOfferClickRequest request, SafeAsyncTask task) {
        request.task = task;
        return task;
    }

    /**
     * Passes the exception to buildError, which adds its full text as techErrorMsg next to the
     * message and code left by the last run.
     */
    public static ServiceUtil.ErrorObject errorFor(PrecheckOfferClickRequest request, Exception ex) {
        return request.buildError(ex);
    }

    public static boolean runPrecheckOffer(PrecheckOfferClickRequest request, String userId, OfferData od,
                                           Context context) {
        return request.precheckOffer(userId, od, context);
    }

    public interface IPrecheckOfferClickResponse {
        void onStartService();
        void onError(ServiceUtil.ErrorObject errorObj);
        void onSuccess();
        void onFinally();
    }

    public void startPrecheckOffer(String userId, OfferData od, Context context,
                                   IPrecheckOfferClickResponse responder) {
        // A second call while a task is pending is ignored, so its responder gets no callback at
        // all: not onStartService, onError or onFinally.
        if (task != null) {
            return;
        }
        // The responder is called at once, so it must not be null, even though the later callbacks
        // check for null.
        this.responder = responder;
        this.responder.onStartService();
        task = new PrecheckOfferClickTask(this, userId, od, context);
        task.execute();
    }

    public boolean getIsInProgress() {
        return (task != null);
    }

    private boolean precheckOffer(String userId, OfferData od, Context context) {
        // A fresh error object and a code of -1 on each run mean a failure before any HTTP reply
        // reports respCode -1, and no message from an earlier run carries over.
        error = new ServiceUtil.ErrorObject();
        responseCode = -1;

        boolean success = false;
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("offerSource", od.getSource());
        params.put("offerId", od.getId());
        params.put("offerName", od.getTitle());
        params.put("points", Integer.toString(od.basePointsInt));
        params.put("offerDetails", od.getDesc());
        params.put("rank", od.getRankStr());
        String appStoreId = od.getPackageName();
        // A missing package name is sent as the literal text "none" instead of leaving the key
        // out.
        if (appStoreId == null) appStoreId = "none";
        params.put("appStoreId", appStoreId);

        CryptUtil.EncryptObject eo = HttpUtil.createRequestEncrypted(params, context);
        // A null encoded string means the request could not be built, which is reported as an auth
        // failure without contacting the server.
        if (eo.dataEncodedStr != null) {
            String url = HttpUtil.getBaseURL() + "/android_precheck_offer_click";
            HttpRequest request = HttpUtil.requestGET(url, eo.dataEncodedStr);
            int rspCode = request.code();
            String respStr = Strings.toString(request.buffer());
            // Stored before decryption so that buildError reports the real HTTP status even when
            // decryption or parsing later fails.
            responseCode = rspCode;
            if (ServiceUtil.isSuccessCode(responseCode)) {
                try {
                    String decrypted = CryptUtil.decryptResponse(respStr);
                    JSONParser jsonParser = new JSONParser();
                    // The parsed value is not kept: success only needs decryption and parsing to
                    // finish without throwing, and any exception becomes the "(client 2)" message.
                    jsonParser.parse(decrypted);
                    success = true;
                } catch (Exception e) {
                    error.errorMsg = "Precheck Offer Click Failed. (client 2)";
                }
            } else {
                // For a non-success code, the error parsed from the response body replaces the
                // whole error object.
                error = ServiceUtil.parseErrorData(respStr, "Precheck Offer Click Failed.", context);
            }
        } else {
            error.errorMsg = LocStringUtil.getErrorAuthFailed(context);
        }
        return success;
    }

    /**
     * Fills in and returns the same error object from the last run rather than a new one.
     */
    private ServiceUtil.ErrorObject buildError(Exception ex) {
        error.respCode = responseCode;
        if (ex != null) {
            error.techErrorMsg = MyUtil.getFullStringFromException(ex);
        }
        return error;
    }

    /**
     * On false it reports the error left by precheckOffer with respCode filled in and no
     * techErrorMsg.
     */
    public static void notifyResult(PrecheckOfferClickRequest psic, boolean success) {
        if (success) {
            if (psic.responder != null) {
                psic.responder.onSuccess();
            }
        } else {
            if (psic.responder != null) {
                psic.responder.onError(psic.buildError(null));
            }
        }
    }

    private static class PrecheckOfferClickTask extends SafeAsyncTask<Boolean> {
        private final PrecheckOfferClickRequest request;
        private final String userId;
        private final OfferData od;
        private final Context context;

        PrecheckOfferClickTask(PrecheckOfferClickRequest request, String userId, OfferData od, Context context) {
            this.request = request;
            this.userId = userId;
            this.od = od;
            this.context = context;
        }

        @Override
        public Boolean call() throws Exception {
            return runPrecheckOffer(request, userId, od, context);
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(request, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            if (getResponder(request) != null)
                getResponder(request).onError(errorFor(request, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Clearing the task before calling the responder means getIsInProgress already reads
            // false inside onFinally, so a new start made from there is accepted.
            setTask(request, null);
            if (getResponder(request) != null)
                getResponder(request).onFinally();
        }
    }
}
