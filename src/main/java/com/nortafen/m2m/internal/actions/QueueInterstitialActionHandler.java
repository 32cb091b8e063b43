/*
 * Queues an interstitial and shows it once the shared M2MWebView is ready. handle fires an
 * analytics event and may reset sniff-and-tell survey settings. It stores a copy of its config
 * retyped as a display interstitial, then on the main thread resets and prepares the web view. The
 * listener given to prepare reports load, preload, error and removal events to the listener
 * manager. When content is loaded in the foreground or preloaded, the listener calls
 * executeDisplayActionHandler2, which dispatches the display handler at most once per instance.
 * The context, webView, displayHandler and executed fields carry state from handle into those
 * later callbacks.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.SniffAndTellConfig;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.PackageUtil;
import com.nortafen.m2m.internal.webview.GenericM2MWebViewClientListener;
import com.nortafen.m2m.internal.webview.M2MWebView;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueInterstitialActionHandler extends ActionHandler {
    public static String logTag = "inmarket." + QueueInterstitialActionHandler.class.getSimpleName();
    public static String getLogTag() {
        return logTag;
    }

    @Inject
    AnalyticsManager analyticsManager;

    /**
     * Reassigned from M2MWebView.instance at each main-thread stage and null until the first of
     * them runs.
     */
    public M2MWebView webView = null;
    /**
     * Built inside the reset callback from the retyped config. If the factory fails it keeps its
     * previous value, and a null here is reported as "no display handler".
     */
    public DisplayInterstitialActionHandler displayHandler;
    /**
     * Set at the start of handle. executeDisplayActionHandler2 dereferences it, so handle must
     * have run first.
     */
    public ActionHandlerContext context;
    /**
     * Becomes true only after a successful dispatch, under the method's lock. Every later call
     * then logs "already executed".
     */
    public boolean executed = false;

    public QueueInterstitialActionHandler(JSONObject config) {
        super(config);
    }

    /**
     * Returns "not available" when the config has no impression_id entry. The JSONException is
     * printed rather than logged.
     */
    public final String getImpressionId() {
        String impressionId = "not available";

        try {
            impressionId = getConfig().getString("impression_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return impressionId;
    }

    /**
     * Both loadFinished and preloadCompleted can lead here. The lock makes the executed check and
     * set atomic across threads. Failure reasons are checked in order: already executed,
     * readiness, foreground, missing handler. For example, a second call after a successful
     * dispatch stops at the first check.
     */
    public final synchronized void executeDisplayActionHandler2(String parentTaskType) {
        boolean isForeground = State.singleton().isForeground(context.androidContext());
        Log.v(logTag, "executeDisplayActionHandler() - ExecutionHandler in foreground? " + String.valueOf(isForeground));

        String failureReason = null;

        if (executed)
        {
            failureReason = "already executed";
        }
        else //If we haven't yet executed the display action handler
        {
            // Readiness blocks only when parentTaskType equals the MOMENTS_AD type. Any other task
            // type continues even when not ready for engagement.
            if (!State.singleton().isReadyForEngagement()){
                if(OkNetworkTask.TaskType.MOMENTS_AD.getType().equals(parentTaskType)) {
                    failureReason = "not ready for engagement";
                }
            }
            if (failureReason == null) { //If we are ready for engagement
                // Foreground is checked again at decision time; the earlier value is only logged.
                if (!State.singleton().isForeground(context.androidContext())) {
                    failureReason = "not in the foreground";
                }
                else
                {
                    if (displayHandler == null) { //sanity check, there's no use in executing this if there's no display action handler
                        failureReason = "no display handler";
                    }
                }
            }
        }
        if (failureReason == null)
        {
            // executed is set as soon as the handler is handed to the executor, not when the
            // interstitial actually shows.
            ExecutorUtil.executeTask(displayHandler);
            executed = true;
        }
        else
        {
            Log.e(logTag, "executeDisplayActionHandler() - Display Interstitial not executed - " + failureReason);
        }
    }

    @Override
    public void handle(final ActionHandlerContext handlerContext) {

        // Stored first so the main-thread callbacks and executeDisplayActionHandler2 can reach the
        // Android context.
        this.context = handlerContext;
        if(analyticsManager == null) {
            ComponentManager.instance.getAppComponent(handlerContext.androidContext()).inject(this);
        }
        // Fired on every handle call, before any checks that could stop the flow.
        analyticsManager.fireEvent("queue_interstitial");


        try {
            // see if this interstitial has a sniff & tell  embedded
            // if so store the data for the sniff & tell
            if (config.optBoolean("sniffandtell", false)) {
                // Clears the wild range number, wipes any previous survey id and timestamp, and
                // sets the survey range. The range defaults to 1 when range_time_before_survey is
                // absent.
                State.singleton().clearWildRangeNum();
                SniffAndTellConfig satConfig = new SniffAndTellConfig(handlerContext.androidContext());

                // clear any previous sat survey
                satConfig.setSurvey_id(null);
                satConfig.setSurveyTimesatamp(0);
                satConfig.setRange_for_survey(config.optLong("range_time_before_survey", 1));
                satConfig.save();
            }

            // need a copy of the queue interstitial for the display handler
            final JSONObject queueIntAsDisplayIntAction = new JSONObject(config.toString());
            queueIntAsDisplayIntAction.put("type", Type.DISPLAY_INTERSTITIAL.jsonName);
            // Seconds, not milliseconds: for example, 12,345,678 ms becomes 12,345.
            queueIntAsDisplayIntAction.put("timestamp", System.currentTimeMillis() / 1000);

            try {
                // A failure here is only logged, and the web view setup still proceeds with the
                // local copy.
                State.singleton().getDecisionData().setInterstitialActionHandler(queueIntAsDisplayIntAction);
            } catch(JSONException e) {
                Log.w(logTag, "JSONException", e);
            }

            final Context context = handlerContext.androidContext();

            // Saving payload to restore it once the webview has been reset
            final String strPayLoad = State.singleton().getDecisionData().getCompleteActionPayLoad();

            // Ensure we're on the main thread to create a webview.
            new Handler(Looper.getMainLooper()).post(() -> {

                    try {
                        // With no WebView package, or if creating the instance throws, the flow
                        // stops silently and no listener or error event is raised.
                        if(!PackageUtil.isWebViewPackageInstalled(context)) {
                            return;
                        }
                        webView = M2MWebView.instance(context);
                    } catch(Exception e) {
                        return;
                    }

                    // Everything after this point runs inside the reset callback, after
                    // resetIfNeeded has finished with the web view.
                    webView.resetIfNeeded(() -> {

                            Log.v(logTag, "handle() - myWebView.resetIfNeeded runnable entered");

                            try {
                                // Restores the payload captured before posting. A failure is
                                // logged and setup continues.
                                State.singleton().getDecisionData().setCompleteActionPayLoad(strPayLoad);
                            } catch (JSONException e1) {
                                Log.e(logTag, "Exception - " + e1.getMessage(), e1);
                            }

                            try {
                                // The instance is fetched afresh at each stage instead of reusing
                                // the earlier reference, with the same silent stop if that fails.
                                if(!PackageUtil.isWebViewPackageInstalled(context)) { return; }
                                webView = M2MWebView.instance(context);
                            } catch(Exception e) {
                                return;
                            }
                            try {
                                // A factory failure is ignored, so displayHandler keeps its
                                // previous value, which is null on a first run.
                                displayHandler = ((DisplayInterstitialActionHandler) Type.factoryObject(queueIntAsDisplayIntAction));
                                // The display handler gets its own context wrapping the same
                                // Android context.
                                displayHandler.setContext(new ActionHandlerContext(handlerContext.androidContext()));
                            } catch(ActionHandlerFactoryException e) {
                                //Ignored
                            }

                            Log.v(logTag, "Queue interstital Webview State "+ M2MWebView.getState().name());
                            Log.PUB_INFO.i("inmarket.M2M", "Webview State " + M2MWebView.getState().name());


                            try {
                                if(!PackageUtil.isWebViewPackageInstalled(context)) { return; }
                                webView = M2MWebView.instance(context);
                            } catch(Exception e) {
                                return;
                            }
                            // Each callback that removes this listener stops later events on the
                            // shared web view from reaching this queued interstitial.
                            webView.prepare(new GenericM2MWebViewClientListener() {
                                @Override
                                public void loadFinished(M2MWebView webView) {
                                    super.loadFinished(webView);
                                    Log.v(getLogTag(), "handle() - myWebView.prepare runnable - Call loadFinished from Queue Interstitial");
                                    Log.PUB_INFO.i("inmarket.M2M", "loadFinished:Queue " + M2MWebView.getState().name());
                                    // Event type and impression id are set on the listener manager
                                    // before engagementReceived, so that notification carries
                                    // them.
                                    State.singleton().getListenerManager().setCurrentEventType(getParentTaskType());
                                    State.singleton().getListenerManager().setImpressionId(impressionIdOf(QueueInterstitialActionHandler.this));
                                    State.singleton().getListenerManager().engagementReceived();

                                    // With a client and the app in the foreground, the listener
                                    // detaches and displays now. Otherwise it stays attached and
                                    // starts a preload, so preloadCompleted can display later.
                                    if (webView.getWebViewClient() != null && State.singleton().isForeground(context)) {
                                        webView.getWebViewClient().removeListener(this);
                                        executeDisplay(QueueInterstitialActionHandler.this, getParentTaskType());
                                    } else {
                                        webView.preload();
                                    }
                                }

                                @Override
                                public void onError(M2MError m2MError, M2MWebView webView) {
                                    super.onError(m2MError, webView);
                                    if (webView.getWebViewClient() != null) {
                                        webView.getWebViewClient().removeListener(this);
                                    }
                                    Log.v(getLogTag(), "handle() - myWebView.prepare runnable - onError called");
                                    Log.PUB_INFO.e("inmarket.M2M", "Error:" + m2MError.toJson().toString());
                                    // The error is forwarded as JSON and no display is attempted.
                                    State.singleton().getListenerManager().onError(m2MError.toJson());
                                }

                                @Override
                                public void preloadCompleted(M2MWebView webView) {
                                    super.preloadCompleted(webView);
                                    State.singleton().getListenerManager().setCurrentEventType(getParentTaskType());
                                    State.singleton().getListenerManager().setImpressionId(impressionIdOf(QueueInterstitialActionHandler.this));
                                    State.singleton().getListenerManager().engagementPreloaded();
                                    if (webView.getWebViewClient() != null) {
                                        webView.getWebViewClient().removeListener(this);
                                    }
                                    Log.v(getLogTag(), "handle() - myWebView.prepare runnable - preloadCompleted called");
                                    // No foreground check here, because
                                    // executeDisplayActionHandler2 performs its own.
                                    executeDisplay(QueueInterstitialActionHandler.this, getParentTaskType());
                                }

                                @Override
                                public void removeM2MWebViewActivity(M2MWebView webView) {
                                    super.removeM2MWebViewActivity(webView);
                                    if (webView.getWebViewClient() != null) {
                                        webView.getWebViewClient().removeListener(this);
                                    }
                                    Log.v(getLogTag(), "handle() - myWebView.prepare runnable - removeM2MWebViewActivity called");
                                    State.singleton().getListenerManager().setCurrentEventType(getParentTaskType());
                                    // Removal has no associated impression, so a fixed "not
                                    // available" id is reported both here and in the device log
                                    // event below.
                                    State.singleton().getListenerManager().setImpressionId("not available");
                                    M2MServiceUtil.sendDeviceLogEvent("e2_remove_activity", getParentTaskType(), "not available");
                                }
                            });
                    });
            });
        } catch(Exception e) {
            // Only the synchronous part is covered, such as the JSON copy or the sniff-and-tell
            // save. The posted callbacks run later, outside this try.
            Log.e(logTag, "Exception", e);
        }
    }

    /**
     * Static forwarder used from the anonymous listener with QueueInterstitialActionHandler.this.
     */
    public static void executeDisplay(QueueInterstitialActionHandler thisObject, String parentActionType) {
        thisObject.executeDisplayActionHandler2(parentActionType);
    }

    /**
     * Static forwarder to getImpressionId, also called from the listener.
     */
    public static String impressionIdOf(QueueInterstitialActionHandler thisObject) {
        return thisObject.getImpressionId();
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. It returns false
     * when the service or the array is null, or when none is connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
