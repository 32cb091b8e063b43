/*
 * Starts the Adjust SDK and keeps the first attribution it reports, as JSON text, in shared
 * preferences. initialize configures the SDK and stores the attribution through
 * buildAttributionJson. It also reads the device adid into a static field asynchronously and
 * registers lifecycle callbacks that forward resume and pause. The adid may arrive after the
 * attribution was saved, so getAdjustRawDataStr adds it to the stored JSON when that JSON is read.
 */
package com.belrolio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.belrolio.core.LibResource;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.util.MyJsonUtil;
import com.belrolio.util.MyMathUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.TimeUtil;

import org.json.JSONObject;

public class AdjustUtil {
    public static final String logTag = "AdjustUtil";
    public static String getLogTag(){
        return logTag;
    }

    public static String attributionToJson(AdjustAttribution attribution){
        return buildAttributionJson(attribution);
    }

    /**
     * Set by the OnAdidReadListener in initialize and stays null until the SDK reports a value;
     * both JSON paths read it.
     */
    public static String adid = null;
    public static String setAdid(String _adid){
        adid = _adid;
        return adid;
    }

    /**
     * Copies the attribution fields into an org.json object under fixed keys. costAmount becomes
     * its decimal text, e.g. 1.5 gives "1.5". adid is included only if it has already been read.
     */
    public static String buildAttributionJson(AdjustAttribution attribution){
        JSONObject jsonObj = new JSONObject();
        MyJsonUtil.addJsonObject("trackerToken",attribution.trackerToken,jsonObj);
        MyJsonUtil.addJsonObject("trackerName",attribution.trackerName,jsonObj);
        MyJsonUtil.addJsonObject("network",attribution.network,jsonObj);
        MyJsonUtil.addJsonObject("campaign",attribution.campaign,jsonObj);
        MyJsonUtil.addJsonObject("adgroup",attribution.adgroup,jsonObj);
        MyJsonUtil.addJsonObject("creative",attribution.creative,jsonObj);
        MyJsonUtil.addJsonObject("clickLabel",attribution.clickLabel,jsonObj);
        if (adid!=null) { MyJsonUtil.addJsonObject("adid", adid, jsonObj); }
        MyJsonUtil.addJsonObject("costType",attribution.costType,jsonObj);
        MyJsonUtil.addJsonObject("costAmount",Double.toString(attribution.costAmount),jsonObj);
        MyJsonUtil.addJsonObject("costCurrency",attribution.costCurrency,jsonObj);
        MyJsonUtil.addJsonObject("fbInstallReferrer",attribution.fbInstallReferrer,jsonObj);
        return jsonObj.toString();
    }

    /**
     * Logs and returns null when the text is not valid JSON, instead of throwing.
     */
    public static JSONObject parseJsonObject(String jsonText){
        try {
            return new JSONObject(jsonText);
        } catch (Exception e) {
            Log.d("Error", e.toString());
            return null;
        }
    }

    /**
     * Returns the stored attribution JSON only when the stored text parses and it holds an "adid"
     * or one can be added. Returns null when nothing is stored or when any step throws; an unparsable text
     * gives a null object that throws here.
     */
    public static String getAdjustRawDataStr(Context context){
        String adjustRawData = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.ADJUST_RAW_DATA,context);
        if (adjustRawData!=null){
            JSONObject adjustRawDataObj = parseJsonObject(adjustRawData);
            try {
                if (adjustRawDataObj.opt("adid")!=null){
                    return adjustRawDataObj.toString();
                }else{
                    if (adid!=null){
                        MyJsonUtil.addJsonObject("adid", adid, adjustRawDataObj);
                        return adjustRawDataObj.toString();
                    }else{
                        return null;
                    }
                }
            }
            catch (Exception e){ return null; }
        }else{
            return null;
        }
    }

    public static void initialize(Context context){
        // The SDK is not configured or started for the two app names listed here.
        if ((!LibResource.getAppName(context).equals("appkarma")) && (!LibResource.getAppName(context).equals("cynerix"))) {
            String appToken = ResourceUtil.getResourceString("adjust_api_token", context);
            AdjustConfig config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            // Captured once so each attribution callback can log the time elapsed since initialize
            // ran.
            final long startTimeMs = TimeUtil.getCurrentTimeMs();
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    // A random number drawn with bounds 1000 and 9999 tags the log lines of one
                    // callback, so lines from overlapping callbacks can be told apart.
                    int myPartialId = MyMathUtil.getRanomInt(1000,9999);
                    double timeEllapsed = TimeUtil.findTimeElapsed(startTimeMs, TimeUtil.getCurrentTimeMs());
                    Log.d(getLogTag(),myPartialId+" Time Ellapsed (millis) "+timeEllapsed);
                    String rawDataString = attributionToJson(attribution);
                    LibSharedPrefString.StringKey prefKey = LibSharedPrefString.StringKey.ADJUST_RAW_DATA;
                    String storedRawData = LibSharedPrefString.getPrefString(prefKey,context);
                    // Only the first attribution is kept: once a value is stored, later changes
                    // are logged as not recorded and discarded.
                    if ( storedRawData == null) {
                        Log.d(getLogTag(),myPartialId+" Recorded YES");
                        LibSharedPrefString.setString(prefKey, rawDataString, context);
                    }else{
                        Log.d(getLogTag(),myPartialId+" Recorded NO");
                    }
                }
            });
            config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onEventTrackingSucceeded(AdjustEventSuccess event) { /* Nothing here */ }
            });
            config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                @Override
                public void onSessionTrackingSucceeded(AdjustSessionSuccess session) { /* Nothing here */ }
            });

            // Asynchronous read: the adid lands in the static field whenever the SDK delivers it,
            // which can be after the first attribution was stored.
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String adid) {
                    setAdid(adid);
                }
            });
            // Requests the cost fields that buildAttributionJson copies (costType, costAmount,
            // costCurrency).
            config.enableCostDataInAttribution();
            Adjust.initSdk(config);

            // The context passed in must be the Application itself; any other Context makes this
            // cast throw ClassCastException.
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
    }

    /**
     * Forwards activity resume and pause to Adjust and ignores the other lifecycle events; the
     * private constructor means only AdjustUtil creates it.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private AdjustLifecycleCallbacks(){
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
