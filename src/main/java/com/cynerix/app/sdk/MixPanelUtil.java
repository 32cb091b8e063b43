/*
 * Sends this app's analytics to Mixpanel as tracked events, super properties and People profile
 * properties. Each public helper gets the shared instance through getMixPanel, builds an org.json
 * payload that usually carries a UTC Last Seen - Time, tracks an event, and often updates the
 * user's profile too. The identify calls in identifyId, identifyIdAndPeople,
 * setBothPropertiesSignUp, initAllPropsNewUser, trackSignInEvent and trackSignInStatusS tie events
 * and profile writes to the user's Mixpanel id. initAllPropsNewUser seeds profile counters at
 * zero, and later increments add to them. Exceptions inside try blocks are logged through
 * CrashUtil or printStackTrace; code outside those blocks lets exceptions reach the caller.
 */
package com.cynerix.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserData;
import roboguice.util.Ln;
import com.cynerix.app.util.MyUtil;
import com.belrolio.util.DeviceUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;

import org.json.JSONObject;

/**
 * Holds no fields. All state lives in the Mixpanel instance from getMixPanel, so calls made from
 * different screens write to the same identity, super properties and event queue.
 */
public class MixPanelUtil {

    /**
     * Private, so the class is used only through its static methods.
     */
    private MixPanelUtil() {

    }

    /**
     * Looks up the instance on every call instead of caching it here. MixpanelAPI.getInstance
     * keeps one instance per token, so every helper shares identity and registered super
     * properties.
     */
    public static MixpanelAPI getMixPanel(Context context) {
        String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
        return MixpanelAPI.getInstance(context, MIXPANEL_TOKEN, true);
    }

    /**
     * Only adds to the Video Offer Clicked profile counter. No Offer Click event is sent for video
     * offers, unlike the survey and offer-wall helpers.
     */
    public static void trackOfferClickVideoAarki(OfferData offerData, Activity ctx) {
        incrementPeopleCounter("Video Offer Clicked", ctx);
    }

    public static void trackOfferClickVideoNativeX(Activity ctx) {
        incrementPeopleCounter("Video Offer Clicked", ctx);
    }
    /**
     * Each non-video helper makes two writes: an Offer Click event tagged with the source name,
     * then the Offer Clicked profile counter. Both callees catch their own exceptions, so one
     * write can fail while the other still goes out.
     */
    public static void trackOfferClickTapResearch(Activity ctx) {
        trackOfferClickBySource("TapResearch", ctx);

        // update people analytics
        incrementPeopleCounter("Offer Clicked", ctx);
    }

    public static void trackOfferClickTheoremReach(Activity ctx) {
        trackOfferClickBySource("TheoremReach", ctx);

        // update people analytics
        incrementPeopleCounter("Offer Clicked", ctx);
    }

    public static void trackOfferClickAdscendMedia(Activity ctx) {
        trackOfferClickBySource("Adscend Media", ctx);

        // update people analytics
        incrementPeopleCounter("Offer Clicked", ctx);
    }

    public static void trackOfferClickCyneRixOffers(Activity ctx) {
        trackOfferClickBySource("cyneRix", ctx);
        // update people analytics
        incrementPeopleCounter("Offer Clicked", ctx);
    }

    public static void trackOfferClickPeanutLabSurvey(Activity ctx) {
        trackOfferClickBySource("Peanut Lab", ctx);
        // update people analytics
        incrementPeopleCounter("Offer Clicked", ctx);
    }

    public static void trackOfferClickPollfishSurvey(Activity ctx) {
        trackOfferClickBySource("Pollfish", ctx);
        // update people analytics
        incrementPeopleCounter("Offer Clicked", ctx);
    }

    public static void trackOfferClickFyber(Activity ctx) {
        trackOfferClickBySource("Fyber", ctx);
        // update people analytics
        incrementPeopleCounter("Offer Clicked", ctx);
    }

    /**
     * Same as the other video helpers: one profile increment and no event.
     */
    public static void trackOfferClickAppLovinVideo(Activity ctx) {
        incrementPeopleCounter("Video Offer Clicked", ctx);
    }
    public static void trackOfferClickAerServVideo(Activity ctx) {
        incrementPeopleCounter("Video Offer Clicked", ctx);
    }

    /**
     * A failure here is logged through CrashUtil. Callers rely on this counter starting at 0,
     * which initAllPropsNewUser sets.
     */
    private static void  incrementPeopleCounter(String key, Activity ctx) {
        try {
            MixpanelAPI mixpane = getMixPanel(ctx);
            MixpanelAPI.People people = mixpane.getPeople();
            // Adds 1 to the stored numeric value, so a profile holding 3 shows 4 once the update
            // is sent.
            people.increment(key, 1);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Builds the common Offer Click payload for sources that have no OfferData: the source name,
     * the fixed Offer Type General, a UTC timestamp and the user's current balance.
     */
    private static void trackOfferClickBySource(String source, Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);
            JSONObject props = new JSONObject();
            props.put("Last Seen - Time", formattedDate);
            props.put("Offer Source", source);
            props.put("Offer Type", "General");
            // Any exception from reading user data or building props skips the track call, so no
            // event is sent and the error goes to CrashUtil.
            UserData userData = MyUtil.getUserInfoAll(ctx);
            int points = userData.getUserInfo().getCurrentBalance();
            props.put("Current Points", points);
            mixpane.track("Offer Click", props);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    public static void trackPageView(String offerPage, Activity ctx) {
        // Read before the try, so an exception from getUserInfoAll reaches the caller. A null
        // result fails later, inside the try, and is only logged.
        UserData userData = MyUtil.getUserInfoAll(ctx);
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);
            int points = userData.getUserInfo().getCurrentBalance();
            props.put("Current Points", points);
            props.put("Last Seen - Time", formattedDate);
            props.put("Viewed Page", offerPage);
            // Tracks the event first, then refreshes the profile's Last Seen - Time and App
            // Version, so one page view updates both the event stream and the profile.
            mixpane.track("Page View", props);

            MixpanelAPI.People people = mixpane.getPeople();
            people.set("Last Seen - Time", formattedDate);
            // Stays Not Found when the package manager cannot resolve this app's own package. That
            // exception is swallowed so the profile write still happens.
            String appVersion = "Not Found";
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            people.set("App Version", appVersion);

        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Same flow as trackPageView, but it tracks Tutorial View with the page name under Viewed
     * Tutorial.
     */
    public static void trackTutorialView(String tutorialPage, Activity ctx) {
        UserData userData = MyUtil.getUserInfoAll(ctx);
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);
            int id = userData.getUserInfo().getUserId();
            int points = userData.getUserInfo().getCurrentBalance();
            props.put("Current Points", points);
            props.put("Last Seen - Time", formattedDate);
            props.put("Viewed Tutorial", tutorialPage);
            mixpane.track("Tutorial View", props);

            MixpanelAPI.People people = mixpane.getPeople();
            people.set("Last Seen - Time", formattedDate);
            String appVersion = "Not Found";
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            people.set("App Version", appVersion);

        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Sends the user's answer with Have Account Submit. If building the properties throws, the
     * catch still tracks the event without properties, so the submission is counted either way.
     */
    public static void trackHaveAccount(Activity ctx, String haveAccount) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);
            JSONObject props = new JSONObject();
            Ln.d("dateString: " + formattedDate);
            props.put("Last Seen - Time", formattedDate);
            props.put("Have Account", haveAccount);
            mixpane.track("Have Account Submit", props);
        } catch (Exception e) {
            e.printStackTrace();
            Ln.d("dateString not set!");
            // Null properties means only the event name and any registered super properties go
            // out.
            mixpane.track("Have Account Submit", null);
        }
    }

    /**
     * Tracks Verify Email Sent and refreshes the profile's Last Seen - Time and App Version.
     */
    public static void trackVerifyEmailSent(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);
            Ln.d("dateString: " + formattedDate);
            props.put("Last Seen - Time", formattedDate);
            mixpane.track("Verify Email Sent", props);

            MixpanelAPI.People people = mixpane.getPeople();
            people.set("Last Seen - Time", formattedDate);
            String appVersion = "Not Found";
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            people.set("App Version", appVersion);
        } catch (Exception e) {
            e.printStackTrace();
            Ln.d("dateString not set!");
            // On failure the event name changes, so errors show up as their own event,
            // Error:Verify Email Sent.
            mixpane.track("Error:Verify Email Sent", null);
        }
    }

    /**
     * Keeps the first referrer only. registerSuperPropertiesOnce leaves an existing Referred By
     * super property in place, and People.setOnce does not overwrite a profile value that is
     * already set.
     */
    public static void setOnceReferrer(String refBy, Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject extra = new JSONObject();
            extra.put("Referred By", refBy);
            mixpane.registerSuperPropertiesOnce(extra);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
        // A separate try, so a failure while registering the super property does not stop the
        // profile update.
        try {
            MixpanelAPI.People people = mixpane.getPeople();
            people.setOnce("Referred By", refBy);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Writes all four UTM values with first-touch rules, both as super properties and on the
     * profile. A later call with different values keeps the first ones.
     */
    public static void setOnceUTM(String source, String campaign, String medium, String affPub, Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject extra = new JSONObject();
            extra.put("UTM Source", source);
            extra.put("UTM Campaign", campaign);
            extra.put("UTM Medium", medium);
            extra.put("UTM Publisher", affPub);
            mixpane.registerSuperPropertiesOnce(extra);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
        try {
            MixpanelAPI.People people = mixpane.getPeople();
            people.setOnce("UTM Source", source);
            people.setOnce("UTM Campaign", campaign);
            people.setOnce("UTM Medium", medium);
            people.setOnce("UTM Publisher", affPub);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Returns whatever was put before a failure. For example, if the profile lookup throws, the
     * result holds Last Seen - Time and both User ID keys but no Username, $name or $email.
     */
    private static JSONObject buildUserProperties(UserData userData, String email, String formattedDate) {
        JSONObject userProperties = new JSONObject();
        try {
            userProperties.put("Last Seen - Time", formattedDate);
            int id = userData.getUserInfo().getUserId();
            putUserId(id, userProperties);
            userProperties.put("Username", userData.getUserInfo().getProfile().getUsername());
            userProperties.put("$name", userData.getUserInfo().getProfile().getUsername());
            userProperties.put("$email", email); // only for mixpanel
        } catch (Exception e) {
            e.printStackTrace();

        }
        return userProperties;
    }

    /**
     * No properties and no try block, so any exception from the library reaches the caller.
     */
    public static void trackLogout(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        mixpane.track("Logout", null);

    }

    /**
     * Sets only the distinct id used for events. The People profile id is left unchanged here,
     * unlike in identifyIdAndPeople.
     */
    public static void identifyId(Activity ctx) {
        try {
            UserData userData = MyUtil.getUserInfoAll(ctx);
            MixpanelAPI mixpane = getMixPanel(ctx);
            mixpane.identify(userData.getUserInfo().getMixPanelId());
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Returns the versionName of this app's own package, or Not Found if the package lookup fails.
     */
    private static String getAppVersion(Context ctx) {
        String appVersion = "Not Found";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * Copies profile fields from a json-simple object into an org.json object and registers them
     * as super properties. It returns early on null or empty input.
     */
    public static void updateSuperProperty(Activity ctx, org.json.simple.JSONObject posJson) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        if (posJson == null || posJson.isEmpty()) {
            return;
        }
        try {
            JSONObject userProperties = new JSONObject();
            // Each cast must match the stored type. For example, a Boolean stored under Join Date
            // throws ClassCastException, which is caught, and nothing is registered because
            // registration is the last step.
            userProperties.put("Join Date", (String) posJson.get("Join Date"));
            userProperties.put("$created", (String) posJson.get("$create"));
            userProperties.put("Account Verified", (String) posJson.get("Account Verified"));
            // A missing key casts to null, and put(String, Object) in org.json removes the key
            // instead of storing null. Absent fields therefore just don't appear.
            userProperties.put("Email Opt In", (Boolean) posJson.get("Email Opt In"));
            userProperties.put("Push Opt In", (Boolean) posJson.get("Push Opt In"));
            if (posJson.get("Acquisition Source") != null) {
                userProperties.put("Acquisition Source", (String) posJson.get("Acquisition Source"));
            }
            if (posJson.get("Age") != null) {
                userProperties.put("Age", (String) posJson.get("Age"));
            }
            if (posJson.get("Gender") != null) {
                userProperties.put("Gender", (String) posJson.get("Gender"));
            }
            if (posJson.get("Referred By") != null) {
                userProperties.put("Referred By", (String) posJson.get("Referred By"));
            }
            userProperties.put("Rate App", (Boolean) posJson.get("Rate App"));
            userProperties.put("Viewed FAQ", (Boolean) posJson.get("Viewed FAQ"));
            mixpane.registerSuperProperties(userProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes Last Seen - Time as a super property and on the profile, and sets the profile's
     * App Version. The People writes run outside the try, so their exceptions reach the caller.
     */
    public static void setPeopleAndSuperPropertiesBadge(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        Date date = new Date();
        String formattedDate = MyUtil.returnDateStringUTC(date);
        try {
            JSONObject userProperties = new JSONObject();
            userProperties.put("Last Seen - Time", formattedDate);
            mixpane.registerSuperProperties(userProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set people
        MixpanelAPI.People people = mixpane.getPeople();
        people.set("Last Seen - Time", formattedDate);

        people.set("App Version", getAppVersion(ctx));

    }

    // track offer wall click
    public static void trackOfferClickApp(OfferData offerData, Context ctx) {
        // Sends the full Offer Click event for an offer-wall item described by OfferData. On the
        // profile it adds to HasOffers Clicked, not to the Offer Clicked counter that the source
        // helpers use.
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);
            UserData userData = MyUtil.getUserInfoAll(ctx);
            props.put("Last Seen - Time", formattedDate);
            // Points are sent as text, so basePointsInt 250 becomes "250".
            props.put("Offer KP Value", Integer.toString(offerData.basePointsInt));
            props.put("Offer Source", offerData.getSource());
            String type = "General";
            props.put("Offer Type", type);
            props.put("Offer Name", offerData.getTitle());
            props.put("Offer Wall Name", "MAIN");
            String packageNameStr = offerData.getPackageName();
            // A null package name is sent as none, so Package Name is always present.
            if (packageNameStr == null) {
                packageNameStr = "none";
            }
            props.put("Package Name", packageNameStr);
            props.put("Offer ID", offerData.getId());
            props.put("Offer Description", offerData.getDesc());
            props.put("Rank", offerData.getRankStr());
            props.put("Current Points", userData.getUserInfo().getCurrentBalance());
            mixpane.track("Offer Click", props);

            // update people analytics
            MixpanelAPI.People people = mixpane.getPeople();
            people.set("Last Seen - Time", formattedDate);
            people.increment("HasOffers Clicked", 1);
            people.set("App Version", getAppVersion(ctx));
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    public static void trackRemoveOffer(OfferData offerData, String formattedDate, Context ctx) {
        // Uses the timestamp the caller passes in instead of the current time, so the event and
        // the profile get the same value.
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();

            props.put("Last Seen - Time", formattedDate);
            props.put("Offer Name", offerData.getTitle());
            mixpane.track("Remove Offer", props);

            MixpanelAPI.People people = mixpane.getPeople();

            people.set("Last Seen - Time", formattedDate);

            String appVersion = "Not Found";
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            people.set("App Version", appVersion);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is reported as a separate Error:Remove Offer event without properties.
            mixpane.track("Error:Remove Offer", null);
        }

    }

    /**
     * Share Method and Share Points are fixed at General and 0 for offer shares.
     */
    public static void trackShareOffer(OfferData offerData, Context ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);

            props.put("Last Seen - Time", formattedDate);
            props.put("Share Object", "Offer");
            props.put("Share Object Detail", offerData.getTitle());
            props.put("Share Method", "General");
            props.put("Share Points", 0);
            mixpane.track("Shared", props);

            MixpanelAPI.People people = mixpane.getPeople();
            people.set("Last Seen - Time", formattedDate);

            String appVersion = "Not Found";
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            people.set("App Version", appVersion);
        } catch (Exception e) {
            e.printStackTrace();
            mixpane.track("Error:Shared:General", null);
        }
    }

    /**
     * Sends device identifiers with First Launch. If any lookup or put throws, the error is logged
     * and First Launch is still tracked without properties, so the launch is recorded in both
     * cases.
     */
    public static void trackFirstLaunch(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            String android_id = DeviceUtil.determineDeviceId(ctx);
            String mac_address = DeviceUtil.determineMacAddress(ctx);
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);

            JSONObject props = new JSONObject();
            props.put("Last Seen - Time", formattedDate);
            props.put("Android ID", android_id);
            props.put("MAC Address", mac_address);
            String advId = MyUtil.fetchGoogleAdvId(ctx);
            props.put("Google ID", advId);
            mixpane.track("First Launch", props);
        } catch (Exception e) {
            e.printStackTrace();
            CrashUtil.log(e);
            mixpane.track("First Launch", null);
        }
    }

    // track invite method

    public static void trackInviteSentNone(Activity ctx) {
        // Records an invite flow that ended without a method, through internalTrackInvite with the
        // method None.
        String inviteMethod = "None";
        internalTrackInvite(inviteMethod, ctx);
    }

    /**
     * Tracks Invite Sent and adds 1 to the Total Invites Sent profile counter, which
     * initAllPropsNewUser starts at 0.
     */
    public static void internalTrackInvite(String inviteMethod, Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);

            props.put("Last Seen - Time", formattedDate);
            props.put("Invite Method", inviteMethod);
            mixpane.track("Invite Sent", props);

            MixpanelAPI.People people = mixpane.getPeople();

            people.set("Last Seen - Time", formattedDate);
            people.increment("Total Invites Sent", 1);
            String appVersion = "Not Found";
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            people.set("App Version", appVersion);
        } catch (Exception e) {
            e.printStackTrace();
            // The method becomes part of the error event name, so None gives Error:Invite
            // Sent:None.
            mixpane.track("Error:Invite Sent:" + inviteMethod, null);
        }
    }

    public static void trackPageViewFaq(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);
            UserData userData = MyUtil.getUserInfoAll(ctx);
            props.put("Current Points", userData.getUserInfo().getCurrentBalance());
            props.put("Viewed FAQ", true);
            props.put("Last Seen - Time", formattedDate);
            // Current Points, Viewed FAQ and Last Seen - Time are in the object when it is
            // registered. Viewed Page is added only afterwards, just before the Page View event is
            // tracked.
            mixpane.registerSuperProperties(props);
            props.put("Viewed Page", "FAQ Page");
            mixpane.track("Page View", props);

            MixpanelAPI.People people = mixpane.getPeople();
            // Sets true here, replacing the false that initAllPropsNewUser seeds.
            people.set("Viewed FAQ", true);
            people.set("Last Seen - Time", formattedDate);
            String appVersion = "Not Found";
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            people.set("App Version", appVersion);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Writes the new user's identity to the profile and to super properties. There is no try
     * block, so an exception from user data or the library propagates to the caller.
     */
    public static void setBothPropertiesSignUp(UserData userData, String email, Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);

        Date date = new Date();
        String formattedDate = MyUtil.returnDateStringUTC(date);
        // set people
        MixpanelAPI.People people = mixpane.getPeople();
        // Points the profile at the user's Mixpanel id before any set, so the writes that follow
        // go to that profile.
        people.identify(userData.getUserInfo().getMixPanelId());
        int id = userData.getUserInfo().getUserId();
        setPeopleUserId(id, people);
        people.set("Username", userData.getUserInfo().getProfile().getUsername());
        people.set("$name", userData.getUserInfo().getProfile().getUsername());
        people.set("$email", email);
        String advId = MyUtil.fetchGoogleAdvId(ctx);
        people.set("Google ID", advId);
        people.set("Last Seen - Time", formattedDate);

        // buildUserProperties catches its own errors, so a partly filled object can be registered
        // here.
        JSONObject userProperties = buildUserProperties(userData, email, formattedDate);
        mixpane.identify(userData.getUserInfo().getMixPanelId());
        mixpane.registerSuperProperties(userProperties);
    }

    /**
     * Gives events and the People profile the same Mixpanel id. Run it before profile writes that
     * must reach this user's profile.
     */
    public static void identifyIdAndPeople(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            UserData userData = MyUtil.getUserInfoAll(ctx);
            MixpanelAPI.People people = mixpane.getPeople();
            mixpane.identify(userData.getUserInfo().getMixPanelId());
            people.identify(userData.getUserInfo().getMixPanelId());
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Seeds a new user's super properties and full profile: identity, device, locale, join date,
     * opt-ins and verification. Every counter starts at 0 so later increments add to a known base.
     */
    public static void initAllPropsNewUser(Activity ctx) {
        UserData userData = MyUtil.getUserInfoAll(ctx);
        User user = userData.getUserInfo();
        MixpanelAPI mixpane = getMixPanel(ctx);
        String android_id = DeviceUtil.determineDeviceId(ctx);
        String mac_address = DeviceUtil.determineMacAddress(ctx);
        String locale = "Unknown";
        try {
            Configuration config = ctx.getResources().getConfiguration();
            // Takes the country code only, so an en_US configuration gives US. The value stays
            // Unknown if the configuration lookup throws.
            locale = config.locale.getCountry();
        } catch (Exception e) {

        }
        String status = userData.getUserInfo().getStatus();
        Date date = new Date();
        String formattedDate = MyUtil.returnDateStringUTC(date);
        // properties we want to register in super properties
        try {
            JSONObject extra = new JSONObject();
            int id = userData.getUserInfo().getUserId();
            putUserId(id, extra);

            extra.put("Username", user.getProfile().getUsername());
            extra.put("$name", user.getProfile().getUsername());
            extra.put("Locale", locale);
            extra.put("Join Date", user.getRegDate());
            extra.put("$created", user.getRegDate());

            // put all account statuses below
            if (status != null) {
                // Only status V maps to Account Verified true. N, S, B and any other non-null
                // status map to false, and a null status leaves the property unset.
                if (status.equals("V")) {
                    extra.put("Account Verified", "true");
                } else if (status.equals("N")) {
                    extra.put("Account Verified", "false");
                } else if (status.equals("S")) {
                    extra.put("Account Verified", "false");
                } else if (status.equals("B")) {
                    extra.put("Account Verified", "false");
                } else {
                    extra.put("Account Verified", "false");
                }
            }

            extra.put("Email Opt In", true);
            extra.put("Push Opt In", true);
            extra.put("Android ID", android_id);
            extra.put("MAC Address", mac_address);
            extra.put("Last Seen - Time", formattedDate);
            extra.put("Rate App", false);
            extra.put("Viewed FAQ", false);
            extra.put("Viewed Tutorial", false);
            // A failure in any earlier put skips this registration entirely, but the profile
            // writes below still run.
            mixpane.registerSuperProperties(extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // set people
        MixpanelAPI.People people = mixpane.getPeople();
        // The profile writes sit outside any try, so an exception here reaches the caller and
        // skips the remaining sets.
        people.identify(userData.getUserInfo().getMixPanelId());
        setPeopleUserId(userData.getUserInfo().getUserId(), people);
        people.set("Username", user.getProfile().getUsername());
        people.set("$name", user.getProfile().getUsername());
        people.set("Last Seen - Time", formattedDate);
        people.set("Android ID", android_id);
        people.set("MAC Address", mac_address);
        // Starts false; enablePeoplePropertyIsAdjust later sets it to true.
        people.set("isAdjust", false);
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;

        String appVersion = "Not Found";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        people.set("App Version", appVersion);
        people.set("Brand", brand);
        people.set("Manufacturer", manufacturer);
        people.set("Model", model);
        people.set("Os Version", osVersion);
        people.set("Locale", locale);
        people.set("Email Opt In", true);
        people.set("Push Opt In", true);
        people.set("Join Date", user.getRegDate());
        people.set("$created", user.getRegDate());
        // Zero baselines. incrementPeopleCounter and internalTrackInvite later add to Video Offer
        // Clicked, Offer Clicked and Total Invites Sent.
        people.set("Cards Redeemed", 0);
        people.set("Current Points", 0);
        people.set("Lifetime Points", 0);
        people.set("Lifetime Revenue", 0);
        people.set("Total Invites", 0);
        people.set("Total Invites Sent", 0);
        people.set("Qualified Invites", 0);
        people.set("Rate App", false);
        people.set("Shares", 0);
        people.set("Video Offer Clicked", 0);
        people.set("Video Rewarded", 0);
        people.set("Offer Clicked", 0);
        people.set("Bonus Issued", 0);
        people.set("Lifetime Cost", 0);
        people.set("Total Check-ins", 0);
        people.set("Viewed FAQ", false);
        people.set("Suspended", false);
        people.set("Invite Suspended", false);
        // put all account statuses below
        if (status != null) {
            // The same status mapping as the super property above: only V gives true.
            if (status.equals("V")) {
                people.set("Account Verified", "true");
            } else if (status.equals("N")) {
                people.set("Account Verified", "false");
            } else if (status.equals("S")) {
                people.set("Account Verified", "false");
            } else if (status.equals("B")) {
                people.set("Account Verified", "false");
            } else {
                people.set("Account Verified", "false");
            }
        }
    }

    /**
     * Stores the id both as a number and as decimal text, for example 42 and "42".
     */
    private static void setPeopleUserId(int id, MixpanelAPI.People people) {
        people.set("User ID", id);
        people.set("User ID (str)", Integer.toString(id));

    }

    /**
     * The same pair for a JSONObject. A put failure is swallowed so the caller carries on.
     */
    private static void putUserId(int id, JSONObject extra) {
        try {
            extra.put("User ID", id);
            extra.put("User ID (str)", Integer.toString(id));
        } catch (Exception e) {

        }

    }

    /**
     * Adds 1 to the Plays Completed profile counter. Library errors are logged, not thrown.
     */
    public static void incrementPlaysCompleted(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            com.mixpanel.android.mpmetrics.MixpanelAPI.People people = mixpane.getPeople();
            people.increment("Plays Completed", 1);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Marks the profile with isAdjust true, replacing the false set in initAllPropsNewUser.
     */
    public static void enablePeoplePropertyIsAdjust(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            com.mixpanel.android.mpmetrics.MixpanelAPI.People people = mixpane.getPeople();
            people.set("isAdjust", true);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Identifies a returning user, refreshes identity and device super properties, tracks Sign In
     * with the Anon Account flag, then updates the profile's status, identity and device details.
     */
    public static void trackSignInEvent(Activity ctx, String fbsignup, String getUserEmail) {
        MixpanelAPI mixpane = getMixPanel(ctx);

        // set people
        MixpanelAPI.People people = mixpane.getPeople();
        UserData userData = MyUtil.getUserInfoAll(ctx);
        User user = userData.getUserInfo();

        // for people update
        mixpane.identify(userData.getUserInfo().getMixPanelId());
        // Both identify calls run before the try, so a failure while reading user data reaches the
        // caller. Failures after this point are only printed.
        people.identify(userData.getUserInfo().getMixPanelId());
        String android_id = DeviceUtil.determineDeviceId(ctx);
        String mac_address = DeviceUtil.determineMacAddress(ctx);
        String locale = "Unknown";
        try {
            Configuration config = ctx.getResources().getConfiguration();
            locale = config.locale.getCountry();
        } catch (Exception e) {

        }
        Date date = new Date();
        String formattedDate = MyUtil.returnDateStringUTC(date);

        try {
            JSONObject extra = new JSONObject();
            int id = user.getUserId();
            putUserId(id, extra);
            extra.put("Username", user.getProfile().getUsername());
            extra.put("$name", user.getProfile().getUsername()); // for mixpanel
            extra.put("$email", getUserEmail); // for mixpanel
            extra.put("Locale", locale);
            extra.put("Android ID", android_id);
            String advId = MyUtil.fetchGoogleAdvId(ctx);
            extra.put("Google ID", advId);
            extra.put("MAC Address", mac_address);
            mixpane.registerSuperProperties(extra);

            // Track the event
            JSONObject props = new JSONObject();
            props.put("Last Seen - Time", formattedDate);
            // fbsignup is sent unchanged as the Anon Account value.
            props.put("Anon Account", fbsignup);
            mixpane.track("Sign In", props);

            // Synchronize with Mixpanel Engage
            // put all account statuses below
            String status = userData.getUserInfo().getStatus();
            // Only V gives Account Verified true. Any other non-null status gives false, and null
            // leaves it unset.
            if (status != null) {
                if (status.equals("V")) {
                    people.set("Account Verified", "true");
                } else if (status.equals("N")) {
                    people.set("Account Verified", "false");
                } else if (status.equals("S")) {
                    people.set("Account Verified", "false");
                } else if (status.equals("B")) {
                    people.set("Account Verified", "false");
                } else {
                    people.set("Account Verified", "false");
                }
            }
            people.set("Last Seen - Time", formattedDate);
            people.set("$email", getUserEmail);
            people.set("Username", user.getProfile().getUsername());
            people.set("$name", user.getProfile().getUsername());
            people.set("Google ID", MyUtil.fetchGoogleAdvId(ctx));
            people.set("Android ID", android_id);
            people.set("MAC Address", mac_address);

            String brand = Build.BRAND;
            String model = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            String manufacturer = Build.MANUFACTURER;
            String appVersion = "Not Found";
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            people.set("App Version", appVersion);
            people.set("Brand", brand);
            people.set("Manufacturer", manufacturer);
            people.set("Model", model);
            people.set("Os Version", osVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identifies both the event id and the profile id, then forces Account Verified to false.
     * There is no error handling, so exceptions reach the caller.
     */
    public static void trackSignInStatusS(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        // set people
        MixpanelAPI.People people = mixpane.getPeople();
        UserData userData = MyUtil.getUserInfoAll(ctx);

        // for people update
        mixpane.identify(userData.getUserInfo().getMixPanelId());
        people.identify(userData.getUserInfo().getMixPanelId());

        people.set("Account Verified", "false");

    }

    /**
     * Tracks Sign Up View with only a timestamp; errors go to CrashUtil.
     */
    public static void trackSignUpView(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);
            props.put("Last Seen - Time", formattedDate);
            mixpane.track("Sign Up View", props);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Tracks Sign In View with only a timestamp; errors go to CrashUtil.
     */
    public static void trackSignInView(Activity ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);
            props.put("Last Seen - Time", formattedDate);
            mixpane.track("Sign In View", props);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    public static void setPeopleVerified(String status, Activity ctx) {
        // Only S and B write Account Verified false. Any other status, and null, leave the profile
        // unchanged.
        if (status != null) {
            try {
                MixpanelAPI mixpane = getMixPanel(ctx);
                if (status.equals("S")) {
                    mixpane.getPeople().set("Account Verified", "false");
                } else if (status.equals("B")) {
                    mixpane.getPeople().set("Account Verified", "false");
                }
            } catch (Exception e) {
                CrashUtil.log(e);
            }
        }
    }

    public static void trackNotificationsUpdated(Context ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        UserData userData = MyUtil.getUserInfoAll(ctx);
        User user = userData.getUserInfo();
        String status = userData.getUserInfo().getStatus();
        // Status V gives true and includes Email Opt In. A, F or null gives false and leaves Email
        // Opt In out of the payload and the profile.
        boolean setVerified = false;
        if (status != null) {
            if (!status.equals("A") && !status.equals("F")) {
                setVerified = true;
            }
        }
        try {
            JSONObject props = new JSONObject();

            // email opt-in only for a known status other than A or F
            if (setVerified) {
                props.put("Email Opt In", user.getCanEmail());
            }
            props.put("Push Opt In", user.getCanPush());
            // The same object is registered as super properties and sent with the event, and the
            // profile then mirrors the same values.
            mixpane.registerSuperProperties(props);
            mixpane.track("Notifications Updated", props);

            MixpanelAPI.People people = mixpane.getPeople();

            if (setVerified) {
                people.set("Email Opt In", user.getCanEmail());
            }
            people.set("Push Opt In", user.getCanPush());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks Password Update with the method fixed to Change Password, then refreshes Last Seen -
     * Time and App Version on the profile.
     */
    public static void trackPasswordUpdate(Context ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            JSONObject props = new JSONObject();
            Date date = new Date();
            String formattedDate = MyUtil.returnDateStringUTC(date);

            props.put("Last Seen - Time", formattedDate);
            props.put("Pwd Update Method", "Change Password");
            mixpane.track("Password Update", props);

            MixpanelAPI.People people = mixpane.getPeople();

            people.set("Last Seen - Time", formattedDate);
            String appVersion = "Not Found";
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            people.set("App Version", appVersion);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * Returns the id the instance currently sends with events. After identify this is the user's
     * Mixpanel id. If the call throws, the error is logged and an empty string is returned instead
     * of null.
     */
    public static String getDistinctId(Context ctx) {
        MixpanelAPI mixpane = getMixPanel(ctx);
        try {
            return mixpane.getDistinctId();
        } catch (Exception e) {
            CrashUtil.log(e);
            return "";
        }
    }

}
