/*
 * Fetches a user's home-screen data. fetchHome stores the progress type and callback, calls
 * onStartService, and starts a HomeFetchTask. That task's call() runs requestHome while holding
 * this object's lock. requestHome builds a parameter map: user id, full-fetch flag, optional UTM
 * and branch data, and the location permission. HttpUtil adds device fields and encrypts the map,
 * and the request GETs /android_fetch_home, then decrypts and parses the JSON reply into instance
 * fields. The task's hooks pass those fields through dispatchResult to onSuccess or onError, then
 * call onFinally, but only while that task is still the current fetchTask; cancelFetch clears it.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.core.MyDefines;
import com.cynerix.app.crypt.CryptUtil;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.CategoryEntry;
import com.cynerix.app.model.GeneralSdkData;
import com.cynerix.app.model.HomeEntry;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.ReminderData;
import com.cynerix.app.model.ResponseData;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.model.VideoPriority;
import com.cynerix.app.model.VideoSdkEntry;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.cynerix.app.util.UTMUtil;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Each instance keeps one set of response fields. requestHome overwrites them and dispatchResult
 * reads them back, so a later fetch on the same instance replaces the earlier fetch's results.
 */
public class HomeFetchRequest
{
    //region public static class RefreshWaitDurationInfo
    public static class RefreshWaitDurationInfo
    {
        /**
         * Filled from refreshWaitDurationInfo.homeFullFetchWait in the reply. It is 0 when that
         * object or key is missing or the value is not a Long.
         */
        public long mFetchFullWait;
    }
    //endregion public static class RefreshWaitDurationInfo

    //region public interface IHomeFetchResponse
    public interface IHomeFetchResponse
    {
        /**
         * Called directly from fetchHome before the task is created, so it runs on the thread that
         * called fetchHome.
         */
        public void onStartService(MyDefines.ProgressType progressType);

        /**
         * Receives the fields requestHome stored. It is also called when a nested parsing step
         * recorded an error; in that case user can be null and the wait info can hold 0.
         */
        public void onSuccess(MyDefines.ProgressType progressType,
                              User user,
                              long ts,
                              ArrayList<HomeEntry> homeEntries,
                              RefreshWaitDurationInfo refreshWaitDurationInfo,
                              boolean bDoDeleteBranchData,
                              ArrayList<String> newBadgeStrIds,
                              boolean bEnableKiip,
                              String rewardLevelPopupInfoMsg,
                              boolean bEnableInmarketSdk,
                              ArrayList<VideoPriority> videoPriorities
        );

        /**
         * Receives the instance's shared error object, with respCode set to the HTTP status, or to
         * -1 when no request was sent.
         */
        public void onError(MyDefines.ProgressType progressType, ServiceUtil.ErrorObject errorObject);

        /**
         * Called only from the current task's onFinally, while the progress type is still set.
         */
        public void onFinally(final MyDefines.ProgressType progressType);
    }  // end IHomeFetchResponse
    //endregion end public interface IHomeFetchResponse


    private SafeAsyncTask<Boolean> fetchTask = null;
    /**
     * Set by fetchHome and nulled by cancelFetch. Every delivery path checks it for null, so a
     * cancelled fetch reports nothing.
     */
    private IHomeFetchResponse responseCallback;

    /**
     * FULL makes requestHome send is_fullfetch=true. The task's onFinally and cancelFetch both
     * reset this to null.
     */
    private MyDefines.ProgressType progressType = null;


    // service response
    private ServiceUtil.ErrorObject error;
    /**
     * Stays -1 until an HTTP response code is read. buildError copies it into the error object.
     */
    private int responseCode;
    /**
     * Stays 0 when the reply's ts is absent or is not a Long.
     */
    private long timestamp;
    private User user;
    /**
     * Unlike error, responseCode, timestamp and user, this field and the ones below are not reset
     * at the start of requestHome. After a failed parse they can still hold an earlier fetch's
     * values, but dispatchResult reads them only on success.
     */
    private ArrayList<HomeEntry> homeEntries;
    private ArrayList<String> newBadgeStrIds;
    private RefreshWaitDurationInfo refreshWaitDuration;
    private boolean doDeleteBranchData;
    private boolean enableKiip;
    private String rewardLevelPopupInfoMsg;
    private boolean enableInmarketSdk;
    private ArrayList<VideoPriority> videoPriorities;


    //region static accessors
    public static MyDefines.ProgressType setProgressType(HomeFetchRequest homeFetchRequest, MyDefines.ProgressType aProgressType)
    {
        // These static accessors give HomeFetchTask access to the request it holds. The setters
        // return their argument so they can be used inline.
        homeFetchRequest.progressType = aProgressType;
        return aProgressType;
    }

    public static IHomeFetchResponse getResponseCallback(HomeFetchRequest homeFetchRequest)
    {
        return homeFetchRequest.responseCallback;
    }

    public static SafeAsyncTask setFetchTask(HomeFetchRequest homeFetchRequest, SafeAsyncTask aFetchTask)
    {
        homeFetchRequest.fetchTask = aFetchTask;
        return aFetchTask;
    }

    /**
     * Delegates to buildError, which changes and returns the instance's existing error object
     * rather than a new one.
     */
    public static ServiceUtil.ErrorObject buildErrorObject(HomeFetchRequest homeFetchRequest, Exception ex)
    {
        return homeFetchRequest.buildError(ex);
    }

    public static boolean performRequestHome(HomeFetchRequest homeFetchRequest,
                                             int userId,
                                             User aUserPrevious,
                                             String branchRawData,
                                             boolean aLocationPermissionSetting,
                                             Activity callerActivity)
    {
        return homeFetchRequest.requestHome(userId, aUserPrevious, branchRawData, aLocationPermissionSetting, callerActivity);
    }

    public static MyDefines.ProgressType getProgressType(HomeFetchRequest homeFetchRequest)
    {
        return homeFetchRequest.progressType;
    }
    //endregion static accessors


    public void fetchHome(final MyDefines.ProgressType aProgressType,
                          final int userId,
                          final User aUserPrevious,
                          final String branchRawData,
                          final boolean aLocationPermissionSetting,
                          final IHomeFetchResponse responseCallBack,
                          final Activity callerActivity)
    {
        this.progressType = aProgressType;
        this.responseCallback = responseCallBack;
        // The callback is notified before any task exists, so a null callback throws here before
        // any work starts.
        this.responseCallback.onStartService(progressType);
        // Replacing fetchTask makes an earlier task fail its fetchTask == this checks. Only the
        // newest fetch delivers results.
        this.fetchTask = new HomeFetchTask(this, userId, aUserPrevious, branchRawData, aLocationPermissionSetting, callerActivity);
        this.fetchTask.execute();
    }

    public MyDefines.ProgressType getProgressFetchType()
    {
        return this.progressType;
    }

    public void cancelFetch()
    {
        // Nulling fetchTask stops delivery. A running task still performs its request, but its
        // onSuccess, onException and onFinally all compare themselves against fetchTask and skip
        // delivery when it has changed.
        this.fetchTask = null;
        this.progressType = null;
        this.responseCallback = null;
    }

    //region private boolean requestHome(final int userId, ...)
    private boolean requestHome(final int userId, final User aUserPrevious, final String branchRawData, final boolean aLocationPermissionSetting, final Activity callerActivity)
    {
        boolean bResult = false;
        // These four fields are reset because buildError and dispatchResult read them. A failure
        // before any reply therefore reports respCode -1, timestamp 0 and user null.
        this.error = new ServiceUtil.ErrorObject();
        this.responseCode = -1;
        this.timestamp = 0;
        this.user = null;

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", Integer.toString(userId));

        // For example, ProgressType.FULL sends "true". Any other value sends "false", including
        // null after cancelFetch.
        if (this.progressType == MyDefines.ProgressType.FULL)
            paramMap.put("is_fullfetch", Boolean.toString(true));
        else
            paramMap.put("is_fullfetch", Boolean.toString(false));

        // UTM fields are sent only when the previous user is not reported as initialized from the
        // server. Any exception in this block is logged and the request goes on without them.
        if (! UTMUtil.utmIsInitializedFromServer(aUserPrevious))
        {
            try
            {
                UTMUtil.UTMInfo utmInfo = UTMUtil.getUTMInfo(callerActivity);
                if (UTMUtil.utmIsInitializedObject(utmInfo))
                {
                    paramMap.put("utm_source", utmInfo.utmSource);
                    paramMap.put("utm_campaign", utmInfo.utmCampaign);
                    paramMap.put("utm_medium", utmInfo.utmMedium);
                    paramMap.put("utm_publisher", utmInfo.utmPublisher);
                    MixPanelUtil.setOnceUTM(utmInfo.utmSource, utmInfo.utmCampaign, utmInfo.utmMedium, utmInfo.utmPublisher, callerActivity);
                }
            }
            catch (Exception e)
            {
                CrashUtil.log(e);
            }
        }


        // branch_raw_data is added only when raw data was passed in and encoding it returned a
        // non-null string.
        if (branchRawData != null)
        {
            String branchRawDataEncoded = ServiceUtil.encodeString(branchRawData);
            if (branchRawDataEncoded != null)
                paramMap.put("branch_raw_data", branchRawDataEncoded);
        }

        paramMap.put("location_permission_setting", Boolean.toString(aLocationPermissionSetting));

        // create params
        CryptUtil.EncryptObject encryptObject = HttpUtil.createRequestEncrypted(paramMap, callerActivity);

        // A null encoded string means encryption produced no data. No request is sent, the
        // encryptor's message becomes the error, and the method returns false.
        if (encryptObject.dataEncodedStr != null)
        {
            String baseURLStr = HttpUtil.getBaseURL();
            HttpRequest request = HttpUtil.requestGET(baseURLStr + "/android_fetch_home", encryptObject.dataEncodedStr);
            // The status is stored before the body is read, so an error reply still carries its
            // code into buildError.
            this.responseCode = request.code();
            String responseRawStr = Strings.toString(request.buffer());

            // success
            if (ServiceUtil.isSuccessCode(this.responseCode))
            {
                // Any exception from decryption, parsing or the casts below leaves bResult false.
                // The exception text is copied into both error messages.
                try
                {
                    String responseDataStr = CryptUtil.decryptResponse(callerActivity, responseRawStr);
                    JSONParser parser = new JSONParser();
                    JSONObject jsonObject = (JSONObject) parser.parse(responseDataStr);

                    // save timestamp
                    this.timestamp = parseTimestamp(jsonObject.get("ts"));
                    // A zero timestamp is logged but does not fail the fetch. It comes from a
                    // missing, null or non-Long ts.
                    if (this.timestamp == 0)
                    {
                        final String MESSAGE = "homefetchhelper4158: received 0 time.";
                        CrashUtil.log(new Exception(MESSAGE));
                    }

                    ServiceUtil.parseAndRecordObjectCounts(jsonObject, callerActivity);
                    ServiceUtil.parseAndRecordIPAddress(jsonObject, callerActivity);

                    // These defaults are set before the inner try. If that block throws early, the
                    // caller gets a zero wait and a false delete flag instead of an earlier
                    // fetch's values.
                    this.refreshWaitDuration = new RefreshWaitDurationInfo();
                    this.doDeleteBranchData = false;

                    // get user info
                    try
                    {
                        ServiceUtil.parseAndRecordObjectCounts(jsonObject, callerActivity);

                        // These casts throw ClassCastException when the reply holds another JSON
                        // type under these keys. The inner catch handles that case.
                        JSONObject userAllJson = (JSONObject)jsonObject.get("userAll");
                        this.newBadgeStrIds = ServiceUtil.extractNewBageStrIds("newBadgeStrIds", jsonObject);

                        JSONArray userBadges_json = (JSONArray)jsonObject.get("userBadges");

                        JSONObject refreshWaitDurationJson = (JSONObject)jsonObject.get("refreshWaitDurationInfo");
                        {
                            RefreshWaitDurationInfo refreshWaitDurationInfo = new RefreshWaitDurationInfo();
                            // extractLong absorbs a null object or a missing key, so the wait
                            // falls back to 0.
                            refreshWaitDurationInfo.mFetchFullWait = extractLong("homeFullFetchWait", refreshWaitDurationJson);
                            this.refreshWaitDuration = refreshWaitDurationInfo;
                        }

                        this.doDeleteBranchData = ServiceUtil.extractBoolean("bDoDeleteBranchData", false, jsonObject);

                        // userAll is turned back into JSON text and mapped by Gson onto
                        // ResponseData. When userAll is missing, responseData is null and the
                        // auth-failed message is recorded.
                        ResponseData responseData = userAllJson != null
                                ? new Gson().fromJson(userAllJson.toJSONString(), ResponseData.class)
                                : null;

                        // if response is correct, proceed to parse the userInfo
                        if (responseData != null)
                        {
                            this.user = responseData.getUserInfo();

                            // The TypeToken subclass carries the generic list type, so Gson builds
                            // UserBadge elements instead of untyped maps.
                            Type listType = new BadgeListTypeToken(this).getType();
                            ArrayList newBadgeList = null;
                            // The saved badge list is replaced only when userBadges is present and
                            // parses to a non-null list. Otherwise the stored list is left as it
                            // was.
                            if( userBadges_json != null )
                            {
                                newBadgeList = new Gson().fromJson(userBadges_json.toJSONString(), listType);
                            }
                            // override the previous badge list
                            if( newBadgeList != null )
                                SharedPrefUtil.saveBadgeList( callerActivity, newBadgeList );
                        }
                        // error
                        else
                            this.error.errorMsg = LocStringUtil.getErrorAuthFailed(callerActivity) + " (1)";

                    }
                    catch (Exception ex)
                    {
                        // Inner failures record their text in error but do not stop the fetch.
                        // Parsing continues below, and bResult can still become true, so onSuccess
                        // may receive a null user while error holds a message.
                        this.error.techErrorMsg = MyUtil.getFullStringFromException(ex);
                        this.error.errorMsg = this.error.techErrorMsg;
                    }

                    this.enableKiip = ServiceUtil.extractBoolean("bEnableKiip", false, jsonObject);

                    // parseVideoPriorities catches every exception, so a missing array yields an
                    // empty list. parseHomeEntries does not catch, so a missing homeEntries array
                    // throws and the outer catch fails the whole fetch.
                    this.videoPriorities = parseVideoPriorities((JSONArray)jsonObject.get("videoPriorities"));
                    this.homeEntries = parseHomeEntries((JSONArray)jsonObject.get("homeEntries"));
                    // A missing key gives null. A non-string value throws ClassCastException and
                    // fails the fetch through the outer catch.
                    this.rewardLevelPopupInfoMsg = (String) jsonObject.get("rewardLevelPopupInfoMsg");
                    this.enableInmarketSdk = ServiceUtil.extractBoolean("bEnableInmarketSdk", false, jsonObject);

                    // Reached only when every statement of the outer try ran without throwing.
                    bResult = true;

                }  // end try
                catch (Exception ex)
                {
                    this.error.techErrorMsg = MyUtil.getFullStringFromException(ex);
                    this.error.errorMsg = this.error.techErrorMsg;
                }  // end catch (Exception ex)

            }  // end if ServiceUtil.isSuccessCode(this.responseCode))
            else
            {
                final String DEFAULT_ERROR_MESSAGE = "Home fetch failed.";
                // For a non-success status, the whole error object is replaced by the one parsed
                // from the raw body. DEFAULT_ERROR_MESSAGE is passed in as the fallback text.
                this.error = ServiceUtil.parseErrorData(responseRawStr, DEFAULT_ERROR_MESSAGE, callerActivity);
            }

        }  // end   if(encryptObject.dataEncodedStr != null)
        else
            this.error.errorMsg = encryptObject.errorMsg;

        // True only for a success status whose body decrypted and parsed. Even then, error may
        // hold a message from the inner block.
        return bResult;
    }  // end private boolean requestHome(final int userId, ...)
    //endregion private boolean requestHome(final int userId, ...)

    //region private static ArrayList<HomeEntry> parseHomeEntries(JSONArray homeJsonArray)
    private static ArrayList<HomeEntry> parseHomeEntries(JSONArray homeJsonArray)
    {
        // Produces at most one HomeEntry per array element. A null array, or an element that is
        // not a JSONObject, throws to the caller.
        ArrayList<HomeEntry> homeList = new ArrayList<HomeEntry>();

        // for each entry in the json array
        final int N = homeJsonArray.size();
        for (int i = 0; i < N; i++)
        {
            // parse the entry
            JSONObject entryJson = (JSONObject)homeJsonArray.get(i);
            JSONObject reminderObjJson = (JSONObject)entryJson.get("reminderObj");
            JSONObject regularSdkObjJson = (JSONObject)entryJson.get("regularSdkObj");
            JSONObject videoSdkObjJson = (JSONObject)entryJson.get("videoSdkObj");
            JSONObject promotedOfferJson = (JSONObject)entryJson.get("promotedOfferObj");
            JSONObject regularOfferJson = (JSONObject)entryJson.get("regularOfferObj");
            JSONObject categoryObjJson = (JSONObject)entryJson.get("categoryObj");

            // Keys are tried in this fixed order: reminder, regular SDK, video SDK, regular offer,
            // promoted offer, category. Only the first present key counts, so an element holding
            // both regularOfferObj and promotedOfferObj becomes a regular-offer entry. An element
            // whose parser returns null, or that has none of these keys, adds nothing.
            if (reminderObjJson != null)
            {
                ReminderData parsedReminder = parseReminder(reminderObjJson);
                if (parsedReminder != null)
                {
                    HomeEntry homeEntry = new HomeEntry(parsedReminder);
                    homeList.add(homeEntry);
                }
            }
            else if (regularSdkObjJson != null)
            {
                GeneralSdkData parsedRegularSdk = parseGeneralSdk(regularSdkObjJson);
                if (parsedRegularSdk != null)
                {
                    HomeEntry homeEntry = new HomeEntry(parsedRegularSdk);
                    homeList.add(homeEntry);
                }
            }
            else if (videoSdkObjJson != null)
            {
                VideoSdkEntry parsedVideoSdk = parseVideoSdk(videoSdkObjJson);
                if (parsedVideoSdk != null)
                {
                    HomeEntry homeEntry = new HomeEntry(parsedVideoSdk);
                    homeList.add(homeEntry);
                }
            }
            else if (regularOfferJson != null)
            {
                OfferData regularOffer = ServiceUtil.parseSingleOffer(regularOfferJson);
                if (regularOffer != null)
                {
                    HomeEntry homeEntry = new HomeEntry(regularOffer);
                    homeList.add(homeEntry);
                }
            }
            else if (promotedOfferJson != null)
            {
                OfferData promotedOffer = ServiceUtil.parseSingleOffer(promotedOfferJson);
                if (promotedOffer != null)
                {
                    HomeEntry homeEntry = new HomeEntry(promotedOffer);
                    homeList.add(homeEntry);
                }
            }
            else if (categoryObjJson != null)
            {
                CategoryEntry parsedCategory = parseCategory(categoryObjJson);
                if (parsedCategory != null)
                {
                    HomeEntry homeEntry = new HomeEntry(parsedCategory);
                    homeList.add(homeEntry);
                }
            }
        }  // end for

        return homeList;
    }  // end private static ArrayList<HomeEntry> parseHomeEntries(JSONArray homeJsonArray)
    //endregion private static ArrayList<HomeEntry> parseHomeEntries(JSONArray homeJsonArray)

    //region private static long parseTimestamp(Object tsObj)
    private static long parseTimestamp(Object tsObj)
    {
        // json-simple yields whole numbers as Long, so those cast directly. For example, ts 1.5
        // arrives as a Double; that cast, or unboxing null, throws and leaves 0.
        long tsLong = 0;

        try  { tsLong = (Long) tsObj; }
        catch (Exception ex)  { /* do nothing */ }

        return tsLong;
    }
    //endregion private static long parseTimestamp(Object tsObj)

    //region private static long extractLong( final String key, JSONObject jsonObject )
    private static long extractLong( final String key, JSONObject jsonObject )
    {
        // Follows the same rule as parseTimestamp for a single key. A null jsonObject also throws
        // inside the try and yields 0.
        long resultLong = 0;

        try  { resultLong = (Long) jsonObject.get( key ); }
        catch (Exception ex)  { /* do nothing */ }

        return resultLong;
    }
    //endregion private static long extractLong( final String key, JSONObject jsonObject )

    //region private ServiceUtil.ErrorObject buildError(Exception ex)
    private ServiceUtil.ErrorObject buildError(Exception ex)
    {
        // Returns the instance's own error object, not a copy, so changes to respCode and
        // techErrorMsg are seen through any earlier reference. A null exception keeps the
        // techErrorMsg requestHome recorded.
        final ServiceUtil.ErrorObject result = this.error;
        result.respCode = this.responseCode;
        if (ex != null)  result.techErrorMsg = MyUtil.getFullStringFromException(ex);
        return result;
    }
    //endregion private ServiceUtil.ErrorObject buildError(Exception ex)

    //region private static ReminderData parseReminder(JSONObject reminderObj)
    private static ReminderData parseReminder(JSONObject reminderObj)
    {
        // Returns null when reminderObj is null or any cast inside throws. The exception is logged
        // with a prefix, and parseHomeEntries then drops the element.
        ReminderData reminder = null;

        if (reminderObj != null)
        {
            try
            {
                final String MUUID = (String)reminderObj.get("reminderId");
                final String TITLE = (String)reminderObj.get("title");
                final String DESC = (String)reminderObj.get("desc");
                final String SUBTITLE = (String)reminderObj.get("subtitle");
                final String THUMBURL = (String)reminderObj.get("thumb");
                final String LINKURL = (String)reminderObj.get("link");
                // Both colors are read through extractInt with 0 passed as the default.
                final int BGCOLOR = ServiceUtil.extractInt("bgColor", 0, reminderObj);
                final int STROKE_COLOR = ServiceUtil.extractInt("strokeColor", 0, reminderObj);

                final String DAILYBONUSSTATE = (String)reminderObj.get("dailyBonusState");
                final String DAILYBONUSFAILPOPUPMSG = (String)reminderObj.get("dailyBonusFailPopupMsg");
                final String DAILYBONUSFAILPOPUPICONTYPE = (String)reminderObj.get("dailyBonusFailPopupIconType");

                reminder = new ReminderData(MUUID, TITLE, DESC, SUBTITLE, THUMBURL, LINKURL, BGCOLOR, STROKE_COLOR,
                        DAILYBONUSSTATE, DAILYBONUSFAILPOPUPMSG, DAILYBONUSFAILPOPUPICONTYPE);
            }
            catch (Exception ex) { CrashUtil.logAppend("UserFech: ", ex); }
        }

        return reminder;
    }  // end private static ReminderData parseReminder(JSONObject reminderObj)
    //endregion private static ReminderData parseReminder(JSONObject reminderObj)

    //region private static GeneralSdkData parseGeneralSdk(JSONObject generalSdkRegularObj)
    private static GeneralSdkData parseGeneralSdk(JSONObject generalSdkRegularObj)
    {
        // Works like parseReminder. A non-string value for any string key makes the whole entry
        // null, so the element is skipped.
        GeneralSdkData generalSdk = null;

        if (generalSdkRegularObj != null)
        {
            try
            {
                final String MUUID = (String)generalSdkRegularObj.get("generalSdkId");
                final String TITLE = (String)generalSdkRegularObj.get("title");
                final String DESC = (String)generalSdkRegularObj.get("desc");
                final String SRCLABEL = (String)generalSdkRegularObj.get("srcLabel");
                final String THUMBURL = (String)generalSdkRegularObj.get("thumb");
                final int BGCOLOR = ServiceUtil.extractInt("bgColor", 0, generalSdkRegularObj);
                final int STROKECOLOR = ServiceUtil.extractInt("strokeColor", 0, generalSdkRegularObj);

                // The profile-incomplete flag is read with false passed as the default.
                final boolean BSHOWPROFILEINCOMPLETE = ServiceUtil.extractBoolean("bShowProfileIncomplete", false, generalSdkRegularObj);

                final String ALTTITLE = (String)generalSdkRegularObj.get("altTitle");
                final String ALTDESC = (String)generalSdkRegularObj.get("altDesc");
                final String ALTTHUMBURL = (String)generalSdkRegularObj.get("altThumb");
                final String ALTPLUSPOINTS = (String)generalSdkRegularObj.get("altPlusPoints");

                generalSdk = new GeneralSdkData(MUUID, TITLE, DESC, SRCLABEL, THUMBURL, BGCOLOR, STROKECOLOR, BSHOWPROFILEINCOMPLETE,
                        ALTTITLE, ALTDESC, ALTTHUMBURL, ALTPLUSPOINTS);
            }
            catch (Exception ex)  { CrashUtil.logAppend("UserFech: ", ex); }
        }

        return generalSdk;
    }   // end private static GeneralSdkData parseGeneralSdk(JSONObject generalSdkRegularObj)
    //endregion private static GeneralSdkData parseGeneralSdk(JSONObject generalSdkRegularObj)

    //region private static VideoPriority parseVideoPriority(JSONObject videoPriorityJson)
    private static VideoPriority parseVideoPriority(JSONObject videoPriorityJson)
    {
        // A missing videoSdkId passes null to the constructor. A non-string value is logged and
        // yields null, which the list builder skips.
        VideoPriority videoPriority = null;

        if (videoPriorityJson != null)
        {
            try
            {
                final String SDK_ID = (String)videoPriorityJson.get("videoSdkId");

                videoPriority = new VideoPriority(SDK_ID);
            }
            catch (Exception ex) { CrashUtil.logAppend("UserFech: ", ex); }
        }

        return videoPriority;
    }  // end private static VideoPriority parseVideoPriority(JSONObject videoPriorityJson)
    //endregion private static VideoPriority parseVideoPriority(JSONObject videoPriorityJson)

    //region private static ArrayList<VideoPriority> parseVideoPriorities(JSONArray videoPrioritiesJsonArray)
    private static ArrayList<VideoPriority> parseVideoPriorities(JSONArray videoPrioritiesJsonArray)
    {
        ArrayList<VideoPriority> videoPriorities = new ArrayList<VideoPriority>();

        try
        {
            // One catch wraps the whole loop, so a failure ends parsing but keeps what was
            // collected. For example, elements [{videoSdkId:"a"}, 5, {videoSdkId:"b"}] give only
            // "a", because casting 5 throws. A null array gives an empty list.
            final int N = videoPrioritiesJsonArray.size();
            for (int i = 0; i < N; i++)
            {
                final Object videoPriorityJsonObj = videoPrioritiesJsonArray.get(i);
                final JSONObject videoPriorityJson = (JSONObject) videoPriorityJsonObj;
                final VideoPriority videoPriority = parseVideoPriority(videoPriorityJson);
                if (videoPriority != null)
                    videoPriorities.add(videoPriority);
            }
        }
        catch (Exception ex) { }

        return videoPriorities;
    }  // end private static ArrayList<VideoPriority> parseVideoPriorities(JSONArray videoPrioritiesJsonArray)
    //endregion private static ArrayList<VideoPriority> parseVideoPriorities(JSONArray videoPrioritiesJsonArray)

    //region private static VideoSdkEntry parseVideoSdk(JSONObject videoSdkObj)
    private static VideoSdkEntry parseVideoSdk(JSONObject videoSdkObj)
    {
        // Returns null when videoSdkObj is null or any field cast throws. The exception is logged
        // and the home entry is dropped.
        VideoSdkEntry videoSdkEntry = null;

        if (videoSdkObj != null)
        {
            try
            {
                final String MUUID = (String)videoSdkObj.get("videoSdkId");
                final String SDK_STATE = (String)videoSdkObj.get("sdkState");
                final String FAILPOPUP_MSG = (String)videoSdkObj.get("failPopupMsg");
                final String FAILPOPUP_ICONTYPE = (String)videoSdkObj.get("failPopupIconType");

                final String TITLE = (String)videoSdkObj.get("title");
                final String DESC = (String)videoSdkObj.get("desc");
                final String THUMBURL = (String)videoSdkObj.get("thumb");
                final int BGCOLOR = ServiceUtil.extractInt("bgColor", 0, videoSdkObj);
                final int STROKECOLOR = ServiceUtil.extractInt("strokeColor", 0, videoSdkObj);

                videoSdkEntry = new VideoSdkEntry(MUUID, SDK_STATE, FAILPOPUP_MSG, FAILPOPUP_ICONTYPE, TITLE, DESC, THUMBURL, BGCOLOR, STROKECOLOR);
            }
            catch (Exception ex)  { CrashUtil.logAppend("UserFech: ", ex); }
        }

        return videoSdkEntry;
    }  // end private static VideoSdkEntry parseVideoSdk(JSONObject videoSdkObj)
    //endregion private static VideoSdkEntry parseVideoSdk(JSONObject videoSdkObj)

    //region private static CategoryEntry parseCategory(JSONObject categoryObj)
    private static CategoryEntry parseCategory(JSONObject categoryObj)
    {
        // Reads only categoryTitle. A non-string value is logged and yields null.
        CategoryEntry category = null;

        if (categoryObj != null)
        {
            try
            {
                final String CATEGORYTITLE = (String)categoryObj.get("categoryTitle");

                category = new CategoryEntry(CATEGORYTITLE);
            }
            catch (Exception ex) { CrashUtil.logAppend("UserFech: ", ex); }
        }

        return category;
    }  // end private static CategoryEntry parseCategory(JSONObject categoryObj)
    //endregion private static CategoryEntry parseCategory(JSONObject categoryObj)

    //region public static void dispatchResult(HomeFetchRequest homeFetchRequest, final boolean cSuccess)
    public static void dispatchResult(HomeFetchRequest homeFetchRequest, final boolean cSuccess)
    {
        // On true, onSuccess receives the stored response fields. On false, onError receives
        // buildError(null), which keeps the messages requestHome recorded. Both paths are skipped
        // once cancelFetch has nulled the callback.
        if (cSuccess == true)
        {
            if (homeFetchRequest.responseCallback != null)
            {
                homeFetchRequest.responseCallback.onSuccess(homeFetchRequest.progressType,
                        homeFetchRequest.user,
                        homeFetchRequest.timestamp,
                        homeFetchRequest.homeEntries,
                        homeFetchRequest.refreshWaitDuration,
                        homeFetchRequest.doDeleteBranchData,
                        homeFetchRequest.newBadgeStrIds,
                        homeFetchRequest.enableKiip,
                        homeFetchRequest.rewardLevelPopupInfoMsg,
                        homeFetchRequest.enableInmarketSdk,
                        homeFetchRequest.videoPriorities
                );
            }
        }  // end success
        else
        {
            if (homeFetchRequest.responseCallback != null)
                homeFetchRequest.responseCallback.onError(homeFetchRequest.progressType, homeFetchRequest.buildError(null));
        }
    }
    //endregion public static void dispatchResult(HomeFetchRequest homeFetchRequest, final boolean cSuccess)

    private static class HomeFetchTask extends SafeAsyncTask<Boolean>
    {
        /**
         * These fields hold copies of fetchHome's arguments so that call() can pass them to
         * requestHome later.
         */
        private final HomeFetchRequest homeFetchRequest;
        private final int userId;
        private final User aUserPrevious;
        private final String branchRawData;
        private final boolean aLocationPermissionSetting;
        private final Activity callerActivity;

        HomeFetchTask(HomeFetchRequest homeFetchRequest, int userId, User aUserPrevious, String branchRawData, boolean aLocationPermissionSetting, Activity callerActivity)
        {
            this.homeFetchRequest = homeFetchRequest;
            this.userId = userId;
            this.aUserPrevious = aUserPrevious;
            this.branchRawData = branchRawData;
            this.aLocationPermissionSetting = aLocationPermissionSetting;
            this.callerActivity = callerActivity;
        }

        @Override
        public Boolean call() throws Exception
        {
            // Holding the request object's monitor means two tasks of the same instance never run
            // requestHome at the same time. They still write the same response fields one after
            // the other.
            synchronized (homeFetchRequest)
            {
                return performRequestHome(homeFetchRequest, userId, aUserPrevious, branchRawData, aLocationPermissionSetting, callerActivity);
            }
        }

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception
        {
            // Delivery is skipped when cancelFetch or a newer fetchHome has replaced fetchTask.
            if (homeFetchRequest.fetchTask == this)
                dispatchResult(homeFetchRequest, isSuccess);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException
        {
            // Nothing is delivered after cancelFetch, which drops the callback.
            IHomeFetchResponse callback = getResponseCallback(homeFetchRequest);
            // The exception's text overwrites techErrorMsg in the shared error object before it is
            // passed on.
            if (callback != null && homeFetchRequest.fetchTask == this)
                callback.onError(getProgressType(homeFetchRequest), buildErrorObject(homeFetchRequest, e));
        }

        @Override
        protected void onFinally() throws RuntimeException
        {
            // A task that is no longer current returns here without touching state. This keeps it
            // from clearing the fields of the newer task that replaced it.
            if (homeFetchRequest.fetchTask != this)
                return;
            IHomeFetchResponse callback = getResponseCallback(homeFetchRequest);
            if (callback != null)
                callback.onFinally(getProgressType(homeFetchRequest));
            // Cleared only after onFinally has run, so the callback still receives the progress
            // type. getProgressFetchType returns null afterward.
            setFetchTask(homeFetchRequest, null);
            setProgressType(homeFetchRequest, null);
        }
    }

    private static class BadgeListTypeToken extends TypeToken<ArrayList<UserBadge>>
    {
        /**
         * Gson reads the ArrayList<UserBadge> type argument from this subclass's generic
         * superclass.
         */
        BadgeListTypeToken(HomeFetchRequest homeFetchRequest)
        {
        }
    }
}  // end class HomeFetchRequest
