/*
 * Asks the server whether a video may be shown for a player after a given video SDK was tried, and
 * hands the yes/no answer to a listener. startPrecheck notifies the listener and launches
 * PrecheckVideoTask. The task's call runs precheckVideo with the Activity given to the
 * constructor. That run leaves allowVideo, error and responseCode in fields, and notifyResult or
 * onException read them to pick onSuccess(allowVideo) or onError. The task field acts as the busy
 * flag: it is set on start and cleared in the task's onFinally.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PrecheckVideoRequest {
    private int responseCode;
    private ServiceUtil.ErrorObject error;
    /**
     * Written only when a reply parses; it is not reset at the start of a run, so it keeps its
     * earlier value until a later run parses. notifyResult passes it to onSuccess.
     */
    private boolean allowVideo;

    private SafeAsyncTask<Boolean> task;
    private IPrecheckVideoResponse responder;
    /**
     * Held from construction; the task reads it through getActivity and uses it as the context for
     * encryption, decryption and error strings.
     */
    private Activity activity;

    // Accessors used by the background task.
    public static Activity getActivity(PrecheckVideoRequest service) {
        return service.activity;
    }

    public static SafeAsyncTask setTask(PrecheckVideoRequest service, SafeAsyncTask task) {
        service.task = task;
        return task;
    }

    public static ServiceUtil.ErrorObject errorFor(PrecheckVideoRequest service, Exception ex) {
        return service.buildError(ex);
    }

    public static boolean runPrecheckVideo(PrecheckVideoRequest service, String playerId, String videoTried,
                                           Activity ctx) {
        return service.precheckVideo(playerId, videoTried, ctx);
    }

    public static IPrecheckVideoResponse getResponder(PrecheckVideoRequest service) {
        return service.responder;
    }

    public PrecheckVideoRequest(Activity activity) {
        this.activity = activity;
        task = null;
        responder = null;
    }

    public interface IPrecheckVideoResponse {
        void onStartService();
        void onSuccess(boolean showVideo);
        void onError(ServiceUtil.ErrorObject error);
        void onFinally();
    }

    public void startPrecheck(String playerId, String videoTried, IPrecheckVideoResponse responder) {
        // Ignored while a task is pending, so the new responder is neither stored nor called.
        if (task != null) { return; }
        this.responder = responder;
        // The responder is called directly here, so it must not be null.
        this.responder.onStartService();
        task = new PrecheckVideoTask(this, playerId, videoTried);
        task.execute();
    }

    public boolean getIsInProgress() {
        return (task != null);
    }

    private boolean precheckVideo(String playerId, String videoTried, Activity ctx) {
        // Reset on each run so that a failure before the HTTP reply reports respCode -1 with a
        // fresh message.
        error = new ServiceUtil.ErrorObject();
        responseCode = -1;

        boolean success = false;
        Map<String, String> params = new HashMap<>();
        params.put("userId", playerId);
        params.put("videoSdkTried", videoTried);
        CryptUtil.EncryptObject eo = HttpUtil.createRequestEncrypted(params, ctx);
        // A null encoded string stops the run before any network call and is reported as an auth
        // failure.
        if (eo.dataEncodedStr != null) {
            String url = HttpUtil.getBaseURL() + "/android_precheck_viewvideo";
            HttpRequest request = HttpUtil.requestGET(url, eo.dataEncodedStr);
            int rspCode = request.code();
            String respStr = Strings.toString(request.buffer());
            // Set before the body is decrypted, so a later parse failure still reports the HTTP
            // status.
            responseCode = rspCode;
            if (ServiceUtil.isSuccessCode(responseCode)) {
                try {
                    String decrypted = CryptUtil.decryptResponse(ctx, respStr);
                    JSONParser jsonParser = new JSONParser();
                    // If the decrypted text parses to something other than a JSON object, the cast
                    // throws and the catch treats it like a parse failure.
                    JSONObject obj = (JSONObject) jsonParser.parse(decrypted);
                    // success becomes true only after this read returns, so allowVideo and success
                    // change together.
                    allowVideo = ServiceUtil.extractBoolean("bAllowVideo", false, obj);
                    success = true;
                } catch (Exception e) {
                    error.errorMsg = "Precheck Video Failed. (client 2)";
                }
            } else {
                // The error parsed from a non-success body replaces the fresh error object built
                // above.
                error = ServiceUtil.parseErrorData(respStr, "Precheck Video Failed.", ctx);
            }
        } else {
            error.errorMsg = LocStringUtil.getErrorAuthFailed(ctx);
        }
        return success;
    }

    private ServiceUtil.ErrorObject buildError(Exception ex) {
        error.respCode = responseCode;
        if (ex != null) {
            error.techErrorMsg = MyUtil.getFullStringFromException(ex);
        }
        return error;
    }

    /**
     * Receives the task's boolean; on false it sends the stored error with respCode filled in and
     * no techErrorMsg.
     */
    public static void notifyResult(PrecheckVideoRequest service, boolean success) {
        if (success) {
            if (service.responder != null) {
                service.responder.onSuccess(service.allowVideo);
            }
        } else {
            if (service.responder != null) {
                service.responder.onError(service.buildError(null));
            }
        }
    }

    private static class PrecheckVideoTask extends SafeAsyncTask<Boolean> {
        private final PrecheckVideoRequest service;
        private final String playerId;
        private final String videoTried;

        PrecheckVideoTask(PrecheckVideoRequest service, String playerId, String videoTried) {
            this.service = service;
            this.playerId = playerId;
            this.videoTried = videoTried;
        }

        @Override
        public Boolean call() throws Exception {
            return runPrecheckVideo(service, playerId, videoTried, getActivity(service));
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            notifyResult(service, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            if (getResponder(service) != null)
                getResponder(service).onError(errorFor(service, e));
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // The task is cleared before onFinally, so the responder can start a new precheck from
            // inside that callback.
            setTask(service, null);
            if (getResponder(service) != null)
                getResponder(service).onFinally();
        }
    }
}
