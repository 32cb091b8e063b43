/*
 * Wraps the beacon monitor and scan-sense library behind static calls, and most of them first
 * check the app uuid resource before touching the monitor. initialize and onPermissionResponse
 * look at the current location permission and whether a user is given, then either set the
 * publisher user id and start the service or stop it. Both hand the service the one cached
 * listener from getM2MListener. That listener only logs most callbacks, and on dismissal or
 * showing it calls into InMarketStaticActivity. The scanner and product methods set the user id or
 * register a listener before each request, and they skip the uuid check.
 */
package com.belrolio.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListenerInterface;
import com.nortafen.m2mss.M2MScanSense;
import com.nortafen.m2mss.M2MScanSenseListener;
import com.belrolio.localcache.LibSharedPrefInt;
import com.belrolio.model.UserLibInfo;
import com.belrolio.ui.other.InMarketStaticActivity;
import com.belrolio.util.MyLocationUtil;
import com.belrolio.util.MyPushNotifUtil;
import com.belrolio.util.ResourceUtil;

import org.json.JSONObject;

public class InMarketUtil {
    public final static String LOG_TAG = InMarketUtil.class.getSimpleName();
    /**
     * Filled by getM2MListener on its first call and never reset, so every start call passes the
     * same object.
     */
    public static M2MListenerInterface m2mListener;
    // The app uuid resource still holding its placeholder value means InMarket is not set up.
    public static boolean isAppUuidConfigured(Context context){
        return !ResourceUtil.getResourceString("inmarket_appuuid", context).equals("newapp_fixme");
    }
    public static void logEvent(String eventDescription){
        logDebug(eventDescription);
    }

    public static void logDebug(String str){
        Log.d(LOG_TAG, str);
    }

    /**
     * Throws NullPointerException on a null userInfo; initialize and onPermissionResponse check
     * for null before calling, the scan-sense methods do not.
     */
    public static String getClientUserId(UserLibInfo userInfo){
        return userInfo.clientUserId;
    }

    public static String formatError(JSONObject error){
        return parseErrorMessage(error);
    }

    public static void initialize(UserLibInfo userInfo, Context context){
        if(isAppUuidConfigured(context)){
            // The library is set up even when permission is missing, so the wait-for-ready flag
            // and the notification channel id are in place before the branch below starts or stops
            // the service.
            M2MBeaconMonitor.initApplication(context, ResourceUtil.getResourceString("inmarket_appuuid",
                    context), getM2MListener(context));
            M2MBeaconMonitor.setWaitForReady(true);
            M2MBeaconMonitor.setNotificationChannelId(MyPushNotifUtil.getChannelId(context));
            // Starting needs both the app-specific location permission and a user; otherwise the
            // service is explicitly stopped, so a service started earlier does not keep running.
            if(checkIsLocationPermitted(context) && userInfo != null){
                logDebug("inmarketcheck permission yes");
                M2MBeaconMonitor.setPublisherUserId(getClientUserId(userInfo));
                M2MBeaconMonitor.startM2MService(getM2MListener(context));
            }else{
                M2MBeaconMonitor.stopService(context);
                logDebug("inmarketcheck permission no");
            }
        }
    }

    public static void setReadyForInterstitial(Context context){
        if(isAppUuidConfigured(context)) {
            // readyForEngagement is only sent when an engagement is already waiting; with none
            // ready, or with no app uuid, the call does nothing.
            if(M2MBeaconMonitor.isEngagementReady()){
                M2MBeaconMonitor.readyForEngagement();
            }
        }
    }

    public static boolean isInterstitialReady(Context context){
        if(isAppUuidConfigured(context)) {
            return M2MBeaconMonitor.isEngagementReady();
        }else{
            return false;
        }
    }

    public static void onPermissionResponse(UserLibInfo userInfo, int requestCode, String[] permissions,
                                            int[] grantResults, Activity activity) {
        if(isAppUuidConfigured(activity)) {
            // The branch reads the current permission state rather than grantResults, so a
            // permission granted earlier still restarts the service here.
            if (checkIsLocationPermitted(activity) && userInfo != null) {
                // InMarket setup handle granted permission
                M2MBeaconMonitor.setPublisherUserId(getClientUserId(userInfo));
                M2MBeaconMonitor.startM2MService(getM2MListener(activity));
            } else {
                M2MBeaconMonitor.stopService(activity);
                // Each denied response bumps a stored counter that starts from 0, so the first
                // denial stores 1 and the second stores 2.
                int cntPrompted = LibSharedPrefInt.getIntWithDefault(LibSharedPrefInt.IntKey.OFFICIAL_PROMPT_COUNT_LOCATION, 0, activity);
                cntPrompted++;
                LibSharedPrefInt.setInt(LibSharedPrefInt.IntKey.OFFICIAL_PROMPT_COUNT_LOCATION, cntPrompted, activity);
            }

            // Runs after the start/stop decision and only adds log lines for the beacon request
            // code.
            handleLocationPermissionResult(requestCode, grantResults, activity);
        }
    }

    public static void requestOfficialGooglePermission(Activity activity){
        if(isAppUuidConfigured(activity)) {
            M2MBeaconMonitor.requestLocationPermission(activity, false);
        }
    }

    public static void requestProducts(UserLibInfo userInfo, String barcode, M2MScanSenseListener listener){
        // The user id is set again before every request rather than once; userInfo must not be
        // null.
        M2MScanSense.setPublisherUserId(getClientUserId(userInfo));
        M2MScanSense.getProducts(barcode, listener);
    }

    public static void requestScanLocations(UserLibInfo userInfo, M2MScanSenseListener listener, Context context){
        M2MScanSense.setPublisherUserId(getClientUserId(userInfo));
        // Precondition: context must be an Activity, because the cast below throws
        // ClassCastException when location is permitted; without permission no request is made and
        // the listener gets nothing from here.
        M2MBeaconMonitor.checkLocationPermission(context);
        if(checkIsLocationPermitted(context)) {
            M2MScanSense.getScanLocations((Activity) context, listener);
        }
    }
    //for scansense
    public static void showScanner(JSONObject userInfo, JSONObject extras, M2MScanSenseListener listener,
                                   Activity activity){
        // Registered before the scanner opens so the listener is in place for its callbacks.
        M2MScanSense.registerListener(listener);
        M2MScanSense.showScanner(activity, userInfo, extras);
    }

    public static void dismissScanner(){
        M2MScanSense.dismissScanner();
    }
    /**
     * Reads error.error_message and error.error_code into "message (code)", e.g.
     * {"error":{"error_message":"Bad","error_code":42}} gives "Bad (42)". A missing key, a null jo
     * or a code that is not an Integer throws before anything is appended, and the empty string is
     * returned.
     */
    public static String parseErrorMessage(JSONObject jo){
        String retMsg = "";
        try{
            JSONObject errorObj = (JSONObject)jo.get("error");
            String errMsg = (String)errorObj.get("error_message");
            Integer errCode = (Integer)errorObj.get("error_code");
            if(errMsg != null){
                retMsg += errMsg;
            }
            if(errCode != null){
                retMsg += " (" + errCode + ")";
            }
        }catch (Exception e){
        }
        return retMsg;
    }
    public static M2MListenerInterface getM2MListener(Context context){
        // Created on the first call and reused afterwards, so initialize and onPermissionResponse
        // always give the monitor the same listener instance.
        if(m2mListener == null) {
            m2mListener = new M2MListenerInterface() {
                @Override
                public void engagementDismissed() {
                    // After an engagement is dismissed, the static activity is asked to check
                    // whether it should close.
                    logEvent("dismissed");
                    InMarketStaticActivity.checkExitActivity();
                }

                @Override
                public void engagementNotAvailable() {
                    //only log
                    logEvent("not available");
                }

                @Override
                public void engagementReceived() {
                    //only log
                    logEvent("received");
                }

                @Override
                public void engagementShowing() {
                    // Once an engagement is on screen, the static activity's in-progress bar check
                    // runs.
                    logEvent("showing");
                    InMarketStaticActivity.checkHideInprogressBar();
                }

                @Override
                public void onAvailableOpps(JSONObject jsonObject) {
                    //only log
                    logEvent("getavailable opps");
                }

                @Override
                public void onDetection(JSONObject jsonObject) {
                    //only log
                    logEvent("detection");
                }

                @Override
                public void onError(JSONObject jsonObject) {
                    //only log
                    logEvent("error: " + formatError(jsonObject));
                }

                @Override
                public void onM2MServiceStopped() {
                    //only log
                    logEvent("servicestopped");
                }

                @Override
                public void onM2mDecisionWithData(JSONObject jsonObject) {
                    //only log
                    logEvent("decision");
                }

                @Override
                public void onStartM2MService() {
                    logEvent("startservice");
                    //callback for start service
                }
            };
        }
        return m2mListener;
    }
    public static void handleLocationPermissionResult(int requestCode, int[] grantResults, Activity activity){
        if(InMarketLibUtil.checkIsBeaconReqCode(requestCode)){
            // An empty grantResults array, which Android delivers when the request is cancelled,
            // falls into the denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                logDebug("location accepted");

            } else {
                // After a denial, a false rationale result is taken to mean the user chose not to
                // be asked again; true means a later request can still show the dialog.
                boolean bool = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if(bool){
                    logDebug("location disabled 1");

                }else{
                    logDebug("location disabled never ask again");

                }
            }
        }
    }
    public static boolean checkIsLocationPermitted(Context context) {
        // Stays false when the app uuid is not configured, so every caller that gates on this also
        // skips the monitor in that case.
        boolean bRet = false;
        if(isAppUuidConfigured(context)) {
            bRet = MyLocationUtil.isLocationEnabledAppSpecific(context);
        }
        return bRet;
    }
}
