/*
 * Builds Mixpanel event properties for user, offer and play actions and sends each event to every
 * Mixpanel instance built from the configured token list. Most track methods start from
 * buildBaseProperties, add event-specific keys and call trackEvent. trackEvent rebuilds the
 * instance list through getMixPanelArray on every call, which also re-identifies the instances
 * with the first instance's distinct id. Exceptions never leave the track methods:
 * buildBaseProperties returns whatever keys it managed to add, and any later failure drops the
 * event instead of reaching the caller.
 */
package com.belrolio.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.KarmaPlayData;
import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.TimeUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MixpanelUtil {
    private MixpanelUtil() {
    }
    /**
     * Selects the "Offerwall" value in trackSearchClick: HOME sends "Home", ADDITIONAL sends
     * "Additional".
     */
    public enum MxWallType {
        HOME,
        ADDITIONAL;

        MxWallType(){
        }
        public static MxWallType[] getAll(){
            return MxWallType.values();

        }
    }
    /**
     * Any exception ends filling early and returns the keys added so far; a null currentUserInfo
     * fails on the first put and gives an empty object that callers still send. Referrer and
     * reward level are added only when non-null, while Google ID, locale and MAC address fall back
     * to "Unknown".
     */
    public static JSONObject buildBaseProperties(UserLibInfo currentUserInfo, String lastSeenTime, Context context){
        JSONObject props = new JSONObject();
        try {
            props.put("User ID", currentUserInfo.userId); // "User ID"
            // The id goes out twice, as a number and as its decimal string, e.g. 1234 and "1234".
            props.put("User ID (str)", Integer.toString(currentUserInfo.userId)); // String USER ID
            props.put("User ID (Client)", currentUserInfo.clientUserId); // "User ID (Client)"
            props.put("Username", currentUserInfo.mixpanelUsername); // "Username"
            props.put("$name", currentUserInfo.mixpanelUsername); // "$name"
            String googleIdStr = LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID,
                    "Unknown", context);
            props.put("Google ID", googleIdStr);
            String inviterId = currentUserInfo.inviterName;
            if (inviterId != null) {
                props.put("Referred By", inviterId); // "Referred By"
            }
            props.put("Locale", getLocaleCountry(context));
            props.put("Android ID", DeviceUtil.determineAndroidId(context)); //"Android ID"
            props.put("MAC Address", getMacAddress(context)); //"MAC Address"
            Integer rewardLevel = currentUserInfo.rewardLevel;
            if (rewardLevel != null) {
                props.put("Reward Level", rewardLevel); // "Reward Level"
            }
            props.put("Current Points", currentUserInfo.currentPoints); // "Current Points"
            props.put("Last Seen - Time", lastSeenTime);
        }catch (Exception e){
        }
        return props;
    }

    /**
     * Adds offer fields to an existing object in place; a failure keeps the keys put before it,
     * e.g. a throwing getTitle leaves no play keys at all.
     */
    public static void addPlayProperties(JSONObject props, KarmaPlayData currentPlay,  PackageManager packageManager){
        try {
            props.put("Offer Name", currentPlay.getTitle(packageManager));
            props.put("Offer Source", currentPlay.offerSource);
            props.put("Offer KP Value", currentPlay.offerPoints);
            props.put("Play Available", currentPlay.playsRemainingInt);
            props.put("Offer Revenue", currentPlay.offerRevStr);
            props.put("Package Name",currentPlay.pkgName);
        }catch (Exception e){
        }
    }

    /**
     * Builds one instance per token, here only the live token from resources, and makes all of
     * them share one distinct id taken from the first instance. trackEvent, identifyIdAndPeople
     * and getDistinctId each call it anew, so identify runs on every event.
     */
    public static ArrayList<MixpanelAPI> getMixPanelArray(Context c){
        ArrayList<MixpanelAPI> mxpArr = new ArrayList<>();
        ArrayList<String> mxStrArr = new ArrayList<>();
        mxStrArr.add(ResourceUtil.getResourceString("mixpanel_token_live", c));
        String idToUse = null;
        for(int i = 0;i < mxStrArr.size();i++){
            MixpanelAPI mxpNew = MixpanelAPI.getInstance(c, mxStrArr.get(i), true);
            mxpArr.add(mxpNew);
            String idNew = mxpNew.getDistinctId();
            if(idNew != null){
                if(i == 0){
                    // The "$device:" prefix is stripped before re-identifying, e.g.
                    // "$device:abc123" becomes "abc123"; an id without the prefix is used as is.
                    if(idNew != null && idNew.startsWith("$device:")){
                        idToUse = idNew.replace("$device:", "");
                    }else{
                        idToUse = idNew;
                    }
                }
                // If the first instance has no distinct id, idToUse stays null and no instance is
                // identified.
                if(idToUse != null) {
                    mxpNew.identify(idToUse); //This makes sure all tokens use same distinct id.
                }
            }
        }
        return mxpArr;
    }
    /**
     * The same props object is sent to every instance unchanged; with an empty token list nothing
     * is sent.
     */
    public static void trackEvent(String eventName, JSONObject props, Context context){
        ArrayList<MixpanelAPI> mxpArray = getMixPanelArray(context);
        for (int i = 0; i < mxpArray.size(); i++) {
            MixpanelAPI mxpNew = mxpArray.get(i);
            mxpNew.track(eventName, props);
        }
    }

    /**
     * Replaces the shared distinct id chosen in getMixPanelArray with the user's own id, on both
     * the event and people sides of each instance; any failure is ignored.
     */
    public static void identifyIdAndPeople(UserLibInfo currentUserInfo, Context context){
        try {
            ArrayList<MixpanelAPI> mxpArray = getMixPanelArray(context);
            for(int i = 0;i < mxpArray.size();i++) {
                MixpanelAPI mxpNew = mxpArray.get(i);
                MixpanelAPI.People curPeople = mxpNew.getPeople();
                mxpNew.identify(currentUserInfo.getMixPanelId());
                curPeople.identify(currentUserInfo.getMixPanelId());
            }
        }catch (Exception e){

        }
    }

    /**
     * totalSecs is stored as given, while the zero-offers variant below first converts its value
     * with TimeUtil.convertToSeconds; both report an offer count of 0.
     */
    public static void trackOfferWallViewTimeoutDiamond(UserLibInfo currentUserInfo, double totalSecs, Context context){
        try {
            JSONObject props = buildBaseProperties(currentUserInfo, TimeUtil.returnDateStringUTC(new Date()), context);
            props.put("Offer Count Total", 0);
            props.put("Fetch Duration Home", totalSecs); //seconds.
            trackEvent("Offer Wall View (timeout)", props, context);
        }catch (Exception e){
        }
    }

    public static void trackOfferWallViewZeroDiamond(UserLibInfo currentUserInfo, double totalSecs, Context context){
        try {
            double totalDurSeconds = TimeUtil.convertToSeconds(totalSecs); //convert to seconds
            JSONObject props = buildBaseProperties(currentUserInfo, TimeUtil.returnDateStringUTC(new Date()), context);
            props.put("Offer Count Total", 0);
            props.put("Fetch Duration Home", totalDurSeconds); //seconds.
            trackEvent("Offer Wall View (Zero)", props, context);
        }catch (Exception e){
        }
    }
    public static void trackSignUpView(UserLibInfo currentUserInfo, Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            trackEvent("Sign Up View", props, context);
        }catch (Exception e){
        }
    }
    /**
     * Records an "Invite Sent" event whose method is fixed to "None".
     */
    public static void trackInviteSentNone(UserLibInfo currentUserInfo, Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            props.put("Invite Method", "None");
            trackEvent("Invite Sent", props, context);
        }catch (Exception e){
        }
    }
    /**
     * A null wallType leaves out the "Offerwall" key but still sends the event.
     */
    public static void trackSearchClick(MxWallType wallType, UserLibInfo currentUserInfo, Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            if (wallType == MxWallType.HOME) {
                props.put("Offerwall", "Home"); //"Offerwall"
            } else if (wallType == MxWallType.ADDITIONAL) {
                props.put("Offerwall", "Additional");
            }
            trackEvent("Search", props, context);
        }catch (Exception e){
        }

    }

    /**
     * The sign-in method is stored under "Anon Account" and the email under the "$email" key.
     */
    public static void trackSignInEvent(UserLibInfo currentUserInfo, String signInMethod, String emailAddress, Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            props.put("$email", emailAddress);
            props.put("Anon Account", signInMethod);
            trackEvent("Sign In", props, context);
        }catch (Exception e){
        }
    }
    /**
     * Uses a bare property object instead of buildBaseProperties, since no user info is passed in;
     * only the last-seen time is sent.
     */
    public static void trackSignInView(Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = new JSONObject();
            props.put("Last Seen - Time", todayStr);// "Last Seen - Time"
            trackEvent("Sign In View", props, context);
        }catch (Exception e){
        }

    }

    /**
     * Sends only the title, remaining plays and package name, a subset of addPlayProperties, on
     * top of the base properties.
     */
    public static void trackPlayClick(UserLibInfo currentUserInfo, KarmaPlayData playInfo, Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            props.put("Offer Name", playInfo.getTitle(packageManager));
            props.put("Play Available", playInfo.playsRemainingInt);
            props.put("Package Name", playInfo.pkgName);//Add play specific fields.
            trackEvent("Play Click", props, context);
        }catch (Exception e){
        }
    }

    /**
     * "App Removed" and "App Added" carry the same base and play properties; the added event also
     * sets "Added Type" to "Karma Play".
     */
    public static void trackNotOnDevicePlay(UserLibInfo currentUserInfo, KarmaPlayData currentPlay, Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            addPlayProperties(props, currentPlay, packageManager);
            trackEvent("App Removed", props, context);
        }catch (Exception e){
        }
    }
    public static void trackAddedAppPlay(UserLibInfo currentUserInfo, KarmaPlayData currentPlay, Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            addPlayProperties(props, currentPlay,packageManager);
            props.put("Added Type", "Karma Play");
            trackEvent("App Added", props, context);
        }catch (Exception e){
        }
    }

    /**
     * Like trackSignInView, takes no user info and sends only the last-seen time.
     */
    public static void trackFirstLaunch(Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = new JSONObject();
            props.put("Last Seen - Time", todayStr);
            trackEvent("First Launch", props, context);
        }catch (Exception e){

        }

    }

    /**
     * Unlike most track methods, the last-seen time comes from the caller instead of the current
     * UTC time; the in-progress offer title is read with null arguments.
     */
    public static void trackRemoveInProgOffer(UserLibInfo currentUserInfo, InProgressOfferData inprogOffer, String lastSeenTime,Context c){
        try {
            JSONObject props = buildBaseProperties(currentUserInfo, lastSeenTime, c);
            props.put("Offer Name", inprogOffer.getTitle(null, null));
            trackEvent("Remove Offer InProg", props, c);
        }catch (Exception e){
        }
    }
    public static void trackPasswordUpdate(UserLibInfo currentUserInfo, Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            props.put("Pwd Update Method", "Change Password");
            trackEvent("Password Update", props, context);
        }catch (Exception e){

        }
    }

    /**
     * Building the array also runs identify, so the id returned is the shared one chosen there.
     * Null comes back when the list is empty or reading the id throws, but an exception while
     * building the array is not caught here.
     */
    public static String getDistinctId(Context c){
        ArrayList<MixpanelAPI> mxpArray = getMixPanelArray(c);
        try {
            return mxpArray.get(0).getDistinctId();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Reads the offer's title field directly; a null currentOffer is caught and the event is
     * dropped.
     */
    public static void trackRemoveOffer(UserLibInfo currentUserInfo, OfferData currentOffer, String lastSeenTime, Context c){
        try {
            JSONObject props = buildBaseProperties(currentUserInfo, lastSeenTime, c);
            props.put("Offer Name", currentOffer.title);
            trackEvent("Remove Offer", props, c);
        }catch (Exception e){
        }
    }

    /**
     * Both this and getMacAddress replace a null from DeviceUtil with "Unknown", so
     * buildBaseProperties always stores a value for these keys instead of leaving them out.
     */
    public static String getLocaleCountry(Context context){
        String strRetVal = DeviceUtil.determineLocaleCountry(context);
        if(strRetVal == null){
            strRetVal = "Unknown";
        }
        return strRetVal;
    }
    public static String getMacAddress(Context context){
        String strRetVal = DeviceUtil.determineMacAddress(context);
        if(strRetVal == null){
            strRetVal = "Unknown";
        }
        return strRetVal;
    }

    /**
     * The three review events (show, click, API) send only base properties and differ just by
     * event name.
     */
    public static void trackAppReviewShow(UserLibInfo currentUserInfo, Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            trackEvent("App Review Show", props, context);
        }catch (Exception e){
        }
    }
    public static void trackAppReviewClick(UserLibInfo currentUserInfo, Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            trackEvent("App Review Click", props, context);
        }catch (Exception e){
        }
    }

    public static void trackInAppReviewApi(UserLibInfo currentUserInfo, Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            trackEvent("In App Review Api", props, context);
        }catch (Exception e){
        }
    }
    //Tracks no google id on device for user.
    public static void trackGoogleIdDisabled(UserLibInfo currentUserInfo, Context context){
        try {
            String todayStr = TimeUtil.returnDateStringUTC(new Date());
            JSONObject props = buildBaseProperties(currentUserInfo, todayStr, context);
            trackEvent("Google ID Missing", props, context);
        }catch (Exception e){
        }
    }

    /**
     * Resolves the play title through addPlayProperties with the context's package manager.
     */
    public static void trackPlayDeleted(UserLibInfo userInfo, KarmaPlayData playInfo, Context context){
        try {
            JSONObject props = MixpanelUtil.buildBaseProperties(userInfo, TimeUtil.returnDateStringUTC(new Date()), context);
            MixpanelUtil.addPlayProperties(props, playInfo, context.getPackageManager());
            trackEvent("Play Deleted", props, context);
        }catch (Exception e){
        }
    }

    /**
     * Three overloads send the same "Shared" event with method "General" and 0 points; they differ
     * only in where the detail title comes from.
     */
    public static void trackShareOffer(UserLibInfo userInfo, OfferData offerInfo, Context context){
        try {
            JSONObject props = MixpanelUtil.buildBaseProperties(userInfo, TimeUtil.returnDateStringUTC(new Date()), context);
            props.put("Share Object", "Offer");
            props.put("Share Object Detail", offerInfo.title);
            props.put("Share Method", "General");
            props.put("Share Points", 0);
            trackEvent("Shared", props, context);
        }catch (Exception e){
        }
    }

    /**
     * In-progress offers provide their title through getTitle(null, null) rather than through a
     * field.
     */
    public static void trackShareOffer(UserLibInfo userInfo, InProgressOfferData offerInfo, Context context){
        try {
            JSONObject props = MixpanelUtil.buildBaseProperties(userInfo, TimeUtil.returnDateStringUTC(new Date()), context);
            props.put("Share Object", "Offer");
            props.put("Share Object Detail", offerInfo.getTitle(null, null));
            props.put("Share Method", "General");
            props.put("Share Points", 0);
            trackEvent("Shared", props, context);
        }catch (Exception e){
        }
    }
    public static void trackShareOffer(UserLibInfo userInfo, OfferData secondOfferInfo, KarmaTimeData secondTimeInfo, Context context){
        try {
            JSONObject props = MixpanelUtil.buildBaseProperties(userInfo, TimeUtil.returnDateStringUTC(new Date()), context);
            props.put("Share Object", "Offer");
            // The offer title wins when both are given; with both null the detail key is left out
            // but the event is still sent.
            if(secondOfferInfo != null) {
                props.put("Share Object Detail", secondOfferInfo.title);
            }else if(secondTimeInfo != null){
                props.put("Share Object Detail", secondTimeInfo.title);
            }
            props.put("Share Method", "General");
            props.put("Share Points", 0);
            trackEvent("Shared", props, context);
        }catch (Exception e){
        }
    }
}
