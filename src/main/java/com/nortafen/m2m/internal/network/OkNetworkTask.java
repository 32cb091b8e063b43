/*
 * Runs one HTTP request for the M2M backend as a Runnable and turns the reply into success or
 * error callbacks. run() builds the request in this order: host and URL, the subclass's
 * buildRequest, then device headers. It calls the shared interceptors and executes the request
 * synchronously. A 2xx body is parsed as JSON, and parseStatus decides the outcome from its status
 * block. On success, any data.actions are run as ActionHandlers, data goes to the subclass's
 * parseJson, and the listeners are posted to the main thread. Every failure path ends in onError
 * with a numeric M2MError code, except the missing-endpoint case, which can re-run init and
 * resubmit the task.
 */
package com.nortafen.m2m.internal.network;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.M2MException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply urlPath, baseUrl, buildRequest and postBody, and may override parseJson,
 * onSuccess and onError; the shared client and interceptor list are static.
 */
public abstract class OkNetworkTask implements Runnable
{
    public static final String TAG = "inmarket.M2M-Network";
    /**
     * Created lazily by the first constructor and used by every task that has no endPointClient of
     * its own.
     */
    public static OkHttpClient httpClient;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Raw list shared by all tasks, guarded by synchronizing on the list itself; each callback
     * loop in this class holds that lock while it iterates.
     */
    public static List interceptors = new ArrayList();

    public SuccessListener successListener;
    public ErrorListener errorListener;
    /**
     * Tags the ActionHandlers built by executeActionHandlers and sets the current event type in
     * checkEngagementNotAvailable.
     */
    protected TaskType taskType = TaskType.MOMENTS_AD;
    public String responseBody;
    public JSONObject responseJson;
    /**
     * Stays null until parseStatus finds a status object; processResponse uses null to tell "no
     * status block" from "negative status".
     */
    public Status status = null;

    /**
     * When true, onSuccess also runs checkEngagementNotAvailable against responseJson.
     */
    public boolean shouldFireEngagementNotAvailable = false;
    /**
     * True on construction, set false by a 2xx response or by
     * onNetworkException(keepRetrying=false), and set true again just before a retry is
     * resubmitted.
     */
    public boolean active = true;
    public boolean hasSATActionBlock = false;
    /**
     * Counts resubmissions after a successful re-init; processResponse allows another one only
     * while this is below 3.
     */
    public int retryCount = 0;
    public boolean useGZipEncoding = false;
    public String host = null;
    public String endPointUrl = null;
    /** The client for this task's endPointUrl; tasks without one use the shared httpClient. */
    public OkHttpClient endPointClient = null;

    public enum TaskType {
        CHECKIN_AD("CHECKIN_AD"),
        FLEXIBLE_MOMENTS_AD("FLEXIBLE_MOMENTS_AD"),
        INHAND_AD("INHAND_AD"),
        MOMENTS_AD("MOMENTS_AD");

        public final String type;

        private TaskType(String type)
        {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public static class RequestInterceptor {
        public void onBeforeSendRequest(OkNetworkTask task, Request request) {}
        public void onBeforeHandleResponse(OkNetworkTask task, Response response, JSONObject jsonObject) {}
        public void onAfterHandleResponse(OkNetworkTask task, Response response, JSONObject jsonObject) {}
        public void onError(OkNetworkTask task, M2MError error) {}
        public void onWebViewRequest(WebResourceRequest request) {}
        public void onWebViewRequestError(WebResourceError error) {}
    }

    public static class Status
    {
        public static final int ERROR = -1;
        public static final int OK    =  1;

        public int result;
        public String message;

        /**
         * optInt gives 0 when "result" is absent, so a status object without a result is treated
         * as success by parseStatus (0 >= 0).
         */
        public Status(JSONObject jsonStatus)
        {
            result  = jsonStatus.optInt("result");
            message = jsonStatus.optString("result_message");
        }
    }

    /**
     * Duplicates are judged by equals, so registering the same interceptor twice keeps a single
     * entry.
     */
    public static void addRequestInterceptor(RequestInterceptor interceptor) {
        synchronized (interceptors) {
            if (!interceptors.contains(interceptor)) {
                interceptors.add(interceptor);
            }
        }
    }

    public static void removeRequestInterceptor(RequestInterceptor interceptor) {
        synchronized (interceptors) {
            if (interceptors.contains(interceptor)) {
                interceptors.remove(interceptor);
            }
        }
    }

    /**
     * Returns the live list, not a copy; a caller that iterates it should synchronize on it the
     * way this class does.
     */
    public static List<RequestInterceptor> getRequestInterceptors(){
        return interceptors;
    }

    /**
     * Static variant of extractActions plus executeActionHandlers. It tags the handlers with the
     * given type instead of a task's taskType, and it does not handle sniff-and-tell actions. It
     * blocks until every handler has finished.
     */
    public static void handleActionsInJson(JSONObject response, TaskType type) {
        JSONObject data = response.optJSONObject("data");
        if (data != null && data.has("actions")) {
            JSONArray actions = data.optJSONArray("actions");
            if (actions != null) {
                try {
                    Log.NETWORK.v(TAG, "Check for complete action payload");
                    for (int i = 0; i < actions.length(); i++) {
                        if (actions.optJSONObject(i) != null
                                && "queue_interstitial".equalsIgnoreCase(actions.optJSONObject(i).optString("type"))) {
                            Log.NETWORK.v(TAG, "Seting complete action payload, " + response.toString());
                            try {
                                State.singleton().getDecisionData().setCompleteActionPayLoad(response.toString());
                            } catch (JSONException e) {
                                Log.w(TAG, "JSONException", e);
                            }
                        }
                        // Runs once per action and copies data.fields into the decision data, or
                        // null when fields are absent, which clears earlier replacement fields; an
                        // empty actions array leaves them untouched.
                        try {
                            JSONObject fields = null;
                            if (data.has("fields")) {
                                fields = data.optJSONObject("fields");
                            }
                            if (fields != null) {
                                State.singleton().getDecisionData().setActionHandlerReplacementFields(fields);
                            } else {
                                State.singleton().getDecisionData().setActionHandlerReplacementFields(null);
                            }
                        } catch (JSONException e) {
                            Log.w(TAG, "JSONException", e);
                        }
                    }

                    // A factory failure jumps to the catch below, so no handler from this payload
                    // runs.
                    List<ActionHandler> actionHandlers = ActionHandler.Type.factory(actions);
                    for (int ii = 0; ii < actionHandlers.size(); ii++) {
                        actionHandlers.get(ii).setParentTaskType(type.getType());
                    }

                    ActionHandlerContext context = new ActionHandlerContext();
                    context.androidContext(State.singleton().getContext());

                    try {
                        // Blocks the calling thread until all handlers finish; an interrupt is
                        // only logged.
                        ExecutorUtil.executeActionHandlersSynchronous(context, actionHandlers);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "InterruptedException waiting for ActionHandler's from /advertiser/decision to finish (1)", e);
                    }
                }
                catch (ActionHandlerFactoryException ex) {
                    Log.e(TAG, "Exception:", ex);
                }
            }
        }
    }

    // path of the endpoint, appended to the default host
    public abstract String urlPath();

    // host for the request; when null the default host is stored instead
    public abstract String baseUrl();

    public abstract Request.Builder buildRequest(Request.Builder requestBuilder);

    public OkNetworkTask()
    {
        // Locks on the class so that two tasks constructed at the same time build only one shared
        // client.
        synchronized (OkNetworkTask.class) {
            if (httpClient == null) {
                initializeClass();
            }
        }
    }

    /**
     * The default client allows only modern TLS connections, so a plain http endPointUrl needs the
     * cleartext client that applyUrl builds for its task. Calling this again replaces the client for
     * all tasks.
     */
    public static final void initializeClass()
    {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        // A single MODERN_TLS spec means the shared client refuses plain http URLs.
        okHttpClientBuilder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .build()));
        httpClient = okHttpClientBuilder.build();
    }

    /**
     * keepRetrying becomes the new active flag. An UnknownHostException gets a fixed user-facing
     * message in place of the exception text, and the error goes through the normal onError path.
     */
    public final void onNetworkException(Exception e, int result, Boolean keepRetrying)
    {
        active = keepRetrying;
        Log.NETWORK.e(TAG, this.getClass().getSimpleName() + ":NetworkException(" + e.getClass().getSimpleName() + "):" + e.getMessage());

        String messageForUser = e.getMessage();
        if(e instanceof UnknownHostException) {
            messageForUser = "Having trouble connecting to the server. Please try again later";
        }
        onError(new M2MError(result, messageForUser));
    }

    @Override
    public void run()
    {
        Response response;
        try
        {
            Request.Builder requestBuilder = new Request.Builder();
            // GetNetworkTask skips host and URL setup, so its own buildRequest must set the URL
            // before build().
            boolean isGetNetworkTask = this instanceof GetNetworkTask;
            if (!isGetNetworkTask) {
                initHost();
                applyUrl(requestBuilder);
            }
            buildRequest(requestBuilder);
            // Runs after buildRequest; addHeader appends, so a subclass header of the same name is
            // kept alongside these.
            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.build();
            Log.NETWORK.v(TAG, this.getClass().getSimpleName() + ": Request headers: " + request.headers().toString());
            if (request.body() != null) {
                Log.NETWORK.v(TAG, this.getClass().getSimpleName() + ": Request body.mediaType: " + request.body().contentType());
            } else {
                Log.NETWORK.v(TAG, this.getClass().getSimpleName() + ": Request body = null");
            }

            // Interceptors see the fully built request; an exception from one is logged and the
            // rest still run.
            synchronized (interceptors) {
                for (RequestInterceptor requestInterceptor : (List<RequestInterceptor>) interceptors) {
                    try {
                        requestInterceptor.onBeforeSendRequest(this, request);
                    } catch (Exception e) {
                        Log.NETWORK.e(TAG, "Exception", e);
                    }
                }
            }

            Log.NETWORK.i(TAG, this.getClass().getSimpleName() + ":" + request.toString());
            // Uses the per-task client that applyUrl built for an endPointUrl, otherwise the
            // shared one; the call blocks this thread until the response arrives.
            response = FirebasePerfOkHttpClient.execute((endPointClient != null ? endPointClient : httpClient).newCall(request));
        }
        catch(java.net.SocketTimeoutException ste)
        {
            onNetworkException(ste, -110, false);
            return;
        }
        catch(java.net.UnknownHostException uhe)
        {
            onNetworkException(uhe, -10, false);
            return;
        }
        catch (IOException e)
        {
            onNetworkException(e, -100, false);
            return;
        }

        try
        {
            onResponse(response);
        }
        catch (final M2MException ex)
        {
            // An M2MException from handling the response is rethrown as a RuntimeException on the
            // main thread instead of becoming an error callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException(ex.getMessage());
                }
            });
        }
        catch (Exception e) {
            onNetworkException(e, -100, false);
        }

    }

    /**
     * The default host is used whenever baseUrl() returns null.
     */
    public final void initHost() {
        host = baseUrl();
        if (host==null)
            host = "api.sdk-backend.example";
    }

    /**
     * Only 2xx responses are parsed. The body is read fully into responseBody and then closed, so
     * interceptors get the Response with its body already consumed and should use the JSONObject
     * argument.
     */
    public final void onResponse(Response response) throws IOException, M2MException
    {
        if(response.isSuccessful())
        {
            active = false;
            Log.NETWORK.i(TAG, this.getClass().getSimpleName() + ":Request successful");
            responseBody = response.body().string();
            response.body().close();
            Log.NETWORK.i(TAG, this.getClass().getSimpleName() + ":Response body: " + responseBody);
            try
            {
                responseJson = new JSONObject(responseBody);
                Log.NETWORK.i(TAG, this.getClass().getSimpleName() + ":Successfully parsed JSON");

                synchronized (interceptors) {
                    for (RequestInterceptor requestInterceptor : (List<RequestInterceptor>) interceptors) {
                        try {
                            requestInterceptor.onBeforeHandleResponse(this, response, responseJson);
                        } catch (Exception e) {
                            Log.NETWORK.e(TAG, "Exception", e);
                        }
                    }
                }

                // onSuccess and the after-response interceptors run only when processResponse
                // returns true. A false result has already reported an error or scheduled a retry.
                if (processResponse(responseJson)) {
                    onSuccess();
                    synchronized (interceptors) {
                        for (RequestInterceptor requestInterceptor : (List<RequestInterceptor>) interceptors) {
                            try {
                                requestInterceptor.onAfterHandleResponse(this, response, responseJson);
                            } catch (Exception e) {
                                Log.NETWORK.e(TAG, "Exception", e);
                            }
                        }
                    }
                }

            }
            catch (JSONException je)
            {
                Log.NETWORK.e(TAG, this.getClass().getSimpleName() + ":JsonParseError:"+je.getMessage());
                Log.NETWORK.e(TAG, this.getClass().getSimpleName() + ":NetworkError("+this.getClass().getSimpleName()+") Error Parsing Json\n" + je.getMessage());
                Log.NETWORK.e(TAG, this.getClass().getSimpleName() + ":" + responseBody);
                je.printStackTrace();

                onError(new M2MError(-101, "M2M Server has responded with improper JSON"));
            }
        }
        else
        {
            // OkHttp considers this an unsuccessful request
            Log.NETWORK.i(TAG, this.getClass().getSimpleName() + ":Request failed with OkHttp Code :" + response.code());
            // Any non-2xx HTTP code is reported as -100, with the HTTP code only in the message.
            onError(new M2MError(-100, "Unknown Server Error status code " + response.code()));
        }
    }

    /**
     * Maps a task class's simple name, compared case-insensitively, to a log message; unknown
     * names give "".
     */
    public final String getSuccessMessage(String name) {
        String toast ="";
        if(name .equalsIgnoreCase(AdvertiserDecisionNetTask.class.getSimpleName()))
        {
            toast = "Successful Decision";
        }
        else if(   name.equalsIgnoreCase(CheckInNetTask.class.getSimpleName()))
        {
            toast = "Successful Checkin Request";
        }
        else if(name .equalsIgnoreCase(GetLocationsNetTask.class.getSimpleName()))
        {
            toast = "Successful Locations Request";
        }
        else if(name .equalsIgnoreCase(GetCheckInLocationNetTask.class.getSimpleName()))
        {
            toast = "Successful Checkin Locations Request";
        }
        else if(name .equalsIgnoreCase(IBeaconNotifyNetTask.class.getSimpleName()))
        {
            toast = "Successful Beacon Notify";
        }
        else if(name .equalsIgnoreCase(IBeaconNotifyExitNetTask.class.getSimpleName()))
        {
            toast = "Successful Beacon Exit";
        }
        else if(name .equalsIgnoreCase(LocationNotifyNetTask.class.getSimpleName()))
        {
            toast = "Successful Location Notify";
        }
        return toast;
    }

    /**
     * Returns true only when "status" is an object whose result is at least 0. For example
     * {"status":{"result":-1}} sets status and returns false, while {"status":"ok"} throws inside,
     * leaves status unchanged and returns false.
     */
    public final boolean parseStatus(JSONObject resp)
    {
        if(resp.has("status"))
        {
            try
            {
                JSONObject jsonStatus = resp.getJSONObject("status");
                status = new Status(jsonStatus);
                if (status.result >= 0)
                {
                    return true;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the parseStatus result. On success it runs the payload actions before
     * parseJson(data). On failure it builds an M2MError from the status, then refines it from an
     * optional "error" block, or retries after re-init instead of reporting.
     */
    public final boolean processResponse(JSONObject response) throws JSONException
    {
        boolean ret;
        if(ret = parseStatus(response)) {
            String toast = getSuccessMessage(this.getClass().getSimpleName());
            // The empty string from getSuccessMessage fails this check, so unknown task classes
            // log nothing.
            if(toast.length()>1){
                Log.PUB_INFO.i("inmarket.M2M", toast);
            }

            JSONArray actions = extractActions(response);
            if (actions != null) {
                Log.d("inmarket.M2M", "handle actions array: " + actions.toString());
                executeActionHandlers(actions);
            }

            // getJSONObject throws when "data" is missing, and onResponse reports that as -101
            // before onSuccess can run.
            JSONObject data = response.getJSONObject("data"); // need to access directly to throw exception
            parseJson(data);
        } else if (status!=null) {
            String message = status.message;
            if(message == null){
                message = "Unknown Server Error";
            }

            M2MError error = new M2MError(status.result, message);
            if(response.has("error")) {
                JSONObject errorJson = response.getJSONObject("error");
                if(errorJson != null) {
                    // An "error" block without a code gets -100, which matches none of the special
                    // cases below.
                    int code = errorJson.optInt("code", -100);
                    boolean isMissingEndpoint = code == -2002;
                    boolean isInvalidAppUuid =  code == -3002 ||
                                                code == -3001;
                    // isAssignableFrom also covers subclasses, so a PublisherInitNetTask never
                    // starts another init.
                    final boolean isPublisherInitNetTask = PublisherInitNetTask.class.isAssignableFrom(this.getClass());
                    if(isMissingEndpoint && !isPublisherInitNetTask)
                    {
                        // re-initialize and retry the task, at most three times
                        if (retryCount < 3) {
                            // The retry returns false without calling onError. retryCount rises
                            // only when doInit succeeds, and a failed init reports the original
                            // status error, not the init error. After three retries the -2002 case
                            // falls through to onError with the status message.
                            final M2MError initError = error;
                            M2MServiceUtil.doInit(State.singleton().getContext(), new M2MServiceUtil.SuccessListener() {
                                @Override
                                public void onSuccess() {
                                    retryCount++;
                                    active = true;
                                    ExecutorUtil.executeNetworkTask(OkNetworkTask.this);
                                }
                            }, new M2MServiceUtil.ErrorListener() {
                                public void onError(M2MError m2mError) {
                                    OkNetworkTask.this.onError(initError);
                                }
                            });
                            return ret;
                        }
                    } else if (isInvalidAppUuid)
                    {
                        String errMsg = errorJson.optString("message", "Invalid App UUID");
                        error = new M2MError(code, errMsg);
                    } else if (errorJson.has("message")) {
                        String errMsg = errorJson.optString("message", message);
                        error = new M2MError(code, errMsg);
                    }
                }
            }
            onError(error);
        }
        else
        {
            onError(new M2MError(-99, "No Status Block in the Response"));
            Log.e(TAG, "Missing Staus Block");
        }

        return ret;
    }

    /**
     * Hook for subclasses; called with the response's data object only after a successful status
     * and after the actions have run.
     */
    public void parseJson(JSONObject data) throws JSONException {

    }

    /**
     * Builds handlers from the action array, tags them with this task's taskType and runs them
     * synchronously; a factory failure skips all of them.
     */
    public final void executeActionHandlers(JSONArray actions) {

        if(actions != null) {
            try {
                List<ActionHandler> actionHandlers = ActionHandler.Type.factory(actions);

                for(int ii = 0; ii < actionHandlers.size(); ii++) {
                    actionHandlers.get(ii).setParentTaskType(taskType.getType());
                }

                ActionHandlerContext context = new ActionHandlerContext();
                context.androidContext(State.singleton().getContext());

                try {
                    ExecutorUtil.executeActionHandlersSynchronous(context, actionHandlers);
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException waiting for ActionHandler's from /advertiser/decision to finish (1)", e);
                }
            }
            catch(ActionHandlerFactoryException ex) {
                Log.e(TAG, "Exception:", ex);
            }
        }
    }

    /**
     * Returns data.actions, or null when there is none. Scanning it has side effects: a
     * queue_interstitial action stores the whole response as the complete-action payload. A
     * sniff-and-tell action sets hasSATActionBlock and clears the wild range number in State.
     */
    public final JSONArray extractActions(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        JSONArray actions = null;
        if (data != null && data.has("actions")) {
            actions = data.optJSONArray("actions");
            if (actions != null) {
                Log.NETWORK.v(TAG, "Check for complete action payload");
                for (int i = 0; i < actions.length(); i++) {
                    if (actions.optJSONObject(i) != null) {
                        try {
                            if ("queue_interstitial".equalsIgnoreCase(actions.optJSONObject(i).optString("type"))) {
                                Log.NETWORK.v(TAG, "Seting complete action payload, " + response.toString());
                                State.singleton().getDecisionData().setCompleteActionPayLoad(response.toString());
                            }
                            else if(actions.optJSONObject(i).optString("type").equalsIgnoreCase("sniff-and-tell")) {
                                setHasSATActionBlock(true);
                                State.singleton().clearWildRangeNum();
                            }
                        } catch (JSONException e) {
                            Log.w(TAG, "JSONException", e);
                        }
                    }
                    // Repeated for every action, including non-object entries, with the same
                    // data.fields value (or null), so the end state matches a single assignment.
                    try {
                        DecisionData decisionData = State.singleton().getDecisionData();
                        JSONObject fields = null;
                        if (data.has("fields")) {
                            fields = data.optJSONObject("fields");
                        }
                        if (fields != null) {
                            decisionData.setActionHandlerReplacementFields(fields);
                        } else {
                            decisionData.setActionHandlerReplacementFields(null);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "JSONException", e);
                    }
                }
            }
        }
        return actions;
    }

    /**
     * Each header is skipped with a warning when its value in State is null, so requests may go
     * out without device identity.
     */
    public final void addDeviceHeaders(Request.Builder requestBuilder) {
        if (State.singleton().getDeviceUuid() != null) {
            requestBuilder.addHeader("M2M_UUID", State.singleton().getDeviceUuid());
        } else {
            Log.w(TAG, this.getClass().getSimpleName() + ":DeviceUUID is Null");
        }
        if (State.singleton().getDeviceUuidSource() != null) {
            requestBuilder.addHeader("M2M_UUID_SRC", State.singleton().getDeviceUuidSource());
        } else {
            Log.NETWORK.w(TAG, this.getClass().getSimpleName() + ":DeviceUUIDSource is Null");
        }
    }

    /**
     * The listener is posted to the main thread, but the engagement check runs at once on the
     * calling thread.
     */
    public void onSuccess()
    {
        if(successListener != null){
            // deliver the callback on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    successListener.onSuccess();
                }
            });
        }
        if (shouldFireEngagementNotAvailable) {
            checkEngagementNotAvailable();
        }
    }

    public void onError(M2MError error)
    {
        // Interceptors are notified synchronously on the calling thread before the listener is
        // posted to the main thread.
        synchronized (interceptors) {
            for (RequestInterceptor requestInterceptor : (List<RequestInterceptor>) interceptors) {
                try {
                    requestInterceptor.onError(this, error);
                } catch (Exception e) {
                    Log.NETWORK.e(TAG, "Exception", e);
                }
            }
        }
        if(errorListener != null) {
            // deliver the callback on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onError(error);
                }
            });
        }
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public SuccessListener getSuccessListener() {
        return successListener;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHasSATActionBlock() {
        return hasSATActionBlock;
    }

    public void setHasSATActionBlock(boolean hasSATActionBlock) {
        this.hasSATActionBlock = hasSATActionBlock;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setUseGZipEncoding(boolean useGZipEncoding) {
        this.useGZipEncoding = useGZipEncoding;
    }

    public void setEndPointUrl(String url) {
        this.endPointUrl = url;
    }

    public interface SuccessListener
    {
        void onSuccess();
    }

    public interface ErrorListener
    {
        void onError(M2MError error);
    }

    /**
     * Not called by this class; subclasses use it when building their own request bodies.
     */
    public abstract JSONObject postBody(JSONObject params) throws JSONException;


    /**
     * Without an endPointUrl the URL is the default host plus urlPath(). With one, a fresh client
     * is built on every call. The prefix check is case-sensitive, so only a lowercase "https" gets
     * TLS, and anything else gets a cleartext-only client.
     */
    public final void applyUrl(Request.Builder requestBuilder) {
        if (endPointUrl == null) {
            String url = "https://api.sdk-backend.example" + this.urlPath();

            requestBuilder.url(url);
            Log.NETWORK.v(TAG, this.getClass().getSimpleName() + ":Request: " + url);
        } else {
            Log.NETWORK.v(TAG, this.getClass().getSimpleName() + ":Request: " + endPointUrl);
            requestBuilder.url(endPointUrl);
            final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            if (endPointUrl.startsWith("https")) {
                okHttpClientBuilder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .build()));
            } else {
                okHttpClientBuilder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT)
                        .build()));
            }
            // Kept for this task alone, so the shared client of the other tasks is left as it is.
            endPointClient = okHttpClientBuilder.build();
        }
    }

    // Reports engagementNotAvailable unless a queue_interstitial action carries ads
    public final void checkEngagementNotAvailable() {
        // Reads responseJson, which onResponse has parsed before it calls onSuccess.
        JSONObject data = responseJson.optJSONObject("data");
        if (data != null && data.has("actions")) {
            JSONArray actions = data.optJSONArray("actions");
            if (actions != null) {
                // The first queue_interstitial with an "ads" array decides the outcome. A
                // non-empty array returns without reporting, and an empty one breaks to the
                // report. Entries without "ads" are skipped, so [{"type":"queue_interstitial"}] or
                // [] also reports. A response with no actions array reports nothing.
                for (int i = 0, length = actions.length(); i < length; i++) {
                    JSONObject action = actions.optJSONObject(i);
                    if (action != null) {
                        String type = action.optString("type");
                        if (type != null && type.equalsIgnoreCase("queue_interstitial")) {
                            JSONArray ads = action.optJSONArray("ads");
                            if (ads != null) {
                                if (ads.length() > 0) {
                                    return;
                                }
                                break;
                            }
                        }
                    }
                }
                State.singleton().getListenerManager().setCurrentEventType(taskType.getType());
                State.singleton().getListenerManager().engagementNotAvailable();
            }
        }
    }

}
