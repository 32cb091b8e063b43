/*
 * Holds one user's account record, read from a JSON object, as a set of final fields: identifiers,
 * names, status flags, points, and the network, channel, gender and birth-year values that
 * AdjoeUtil passes to the Playtime SDK. The parseUserInfo overloads read every field by its JSON
 * key into locals and then make a single constructor call. Any exception during reading yields
 * null rather than a partly filled object. extractUserInfo first takes the nested object stored
 * under a given key and parses that.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import org.json.simple.JSONObject;

public class UserLibInfo {
    public final String clientUserId;
    public final int userId;
    public final String crashlyticsUserId;
    public final String crashlyticsCustomValue1;
    public final String mixpanelId;
    public final String secureAuthVal1;
    public final String mixpanelUsername;
    public final String displayUsername;
    public final String myReferrerCode;
    public final boolean isRegistered;
    public final boolean isVerified;
    public final boolean isProfileCompleted;
    public final boolean isVipUser;
    /**
     * canEmail, canPush and rewardLevel are boxed types, but the constructor takes primitives and
     * autoboxes them, so none of them is ever null.
     */
    public final Boolean canEmail;
    public final Boolean canPush;
    public final Integer rewardLevel;
    public final String adjoeUaNetwork;
    public final String adjoeUaChannel;
    public final String genderVal;
    /**
     * AdjoeUtil.createUserProfile treats a negative value, such as the -1 passed as the parser
     * fallback, as no birth year and then builds no profile.
     */
    public final int birthYear;
    public final int currentPoints;
    public final String inviterName;

    /**
     * Unwraps the simple-JSON object held by the wrapper and delegates to the JSONObject overload,
     * so both entry points share one key mapping.
     */
    public static UserLibInfo parseUserInfo(MyJson.MyJsonObject jsonObject){
        return parseUserInfo(jsonObject.simpleJsonObject);
    }

    public static UserLibInfo parseUserInfo(JSONObject jsonObject){
        if (jsonObject!=null){
            try{
                String clientUserId = ParseJsonUtil.extractString("client_user_id",jsonObject);
                // -1 is passed to the parser as the fallback for this field and for the other int
                // fields.
                int userId = ParseJsonUtil.extractInt("user_id",-1,jsonObject);
                String crashlyticsUserId = ParseJsonUtil.extractString("crashlytics_user_id",jsonObject);
                String crashlyticsCustomValue1 = ParseJsonUtil.extractString("crashlytics_custom_value_1",jsonObject);
                String mixpanelId = ParseJsonUtil.extractString("mixpanel_id",jsonObject);
                String secureAuthVal1 = ParseJsonUtil.extractString("secure_auth_val_1",jsonObject);
                String mixpanelUsername = ParseJsonUtil.extractString("mixpanel_username",jsonObject);
                String displayUsername = ParseJsonUtil.extractString("display_username",jsonObject);
                String myReferrerCode = ParseJsonUtil.extractString("my_referrer_code",jsonObject);
                boolean isRegistered = ParseJsonUtil.extractBoolean("is_registered",false,jsonObject);
                boolean isVerified = ParseJsonUtil.extractBoolean("is_verified",false,jsonObject);
                boolean isProfileCompleted = ParseJsonUtil.extractBoolean("is_profile_completed",false,jsonObject);
                boolean isVipUser = ParseJsonUtil.extractBoolean("is_vip_user",false,jsonObject);
                // These two flags are read into primitives with a false fallback, so they can
                // never reach the object as null.
                boolean canEmail = ParseJsonUtil.extractBoolean("can_email",false,jsonObject);
                boolean canPush = ParseJsonUtil.extractBoolean("can_push",false,jsonObject);
                int rewardLevel = ParseJsonUtil.extractInt("reward_level",-1,jsonObject);
                String adjoeUaNetwork = ParseJsonUtil.extractString("adjoe_ua_network",jsonObject);
                String adjoeUaChannel = ParseJsonUtil.extractString("adjoe_ua_channel",jsonObject);
                // The key gender_str fills genderVal, which AdjoeUtil.parseGender maps by exact
                // match on "male" or "female".
                String genderVal = ParseJsonUtil.extractString("gender_str",jsonObject);
                int birthYear = ParseJsonUtil.extractInt("birth_year",-1,jsonObject);
                int currentPoints = ParseJsonUtil.extractInt("current_points",-1,jsonObject);
                String inviterName = ParseJsonUtil.extractString("inviter_username",jsonObject);
                // The argument order must match the constructor's parameter list exactly, because
                // long runs of String and boolean parameters would still compile if two were
                // swapped.
                return new UserLibInfo(clientUserId,userId,crashlyticsUserId,crashlyticsCustomValue1,mixpanelId,secureAuthVal1,mixpanelUsername,displayUsername,myReferrerCode,isRegistered,isVerified,isProfileCompleted,isVipUser,canEmail,canPush,rewardLevel,adjoeUaNetwork,adjoeUaChannel,genderVal,birthYear,currentPoints,inviterName);
            }
            catch (Exception e){
                return null;
            }
        }
        else{
            return null;
        }
    }

    public UserLibInfo(String clientUserId,int userId,String crashlyticsUserId,String crashlyticsCustomValue1,String mixpanelId,String secureAuthVal1,String mixpanelUsername,String displayUsername,String myReferrerCode,boolean isRegistered,boolean isVerified,boolean isProfileCompleted,boolean isVipUser,boolean canEmail,boolean canPush,int rewardLevel,String adjoeUaNetwork,String adjoeUaChannel,String genderVal,int birthYear,int currentPoints,String inviterName){
        this.clientUserId = clientUserId;
        this.userId = userId;
        this.crashlyticsUserId = crashlyticsUserId;
        this.crashlyticsCustomValue1 = crashlyticsCustomValue1;
        this.mixpanelId = mixpanelId;
        this.secureAuthVal1 = secureAuthVal1;
        this.mixpanelUsername = mixpanelUsername;
        this.displayUsername = displayUsername;
        this.myReferrerCode = myReferrerCode;
        this.isRegistered = isRegistered;
        this.isVerified = isVerified;
        this.isProfileCompleted = isProfileCompleted;
        this.isVipUser = isVipUser;
        this.canEmail = canEmail;
        this.canPush = canPush;
        this.rewardLevel = rewardLevel;
        this.adjoeUaNetwork = adjoeUaNetwork;
        this.adjoeUaChannel = adjoeUaChannel;
        this.genderVal = genderVal;
        this.birthYear = birthYear;
        this.currentPoints = currentPoints;
        this.inviterName = inviterName;
    }

    /**
     * Looks up rootString in the parent object and parses the value found there. A null parent
     * (NullPointerException, caught), a missing key (null passed on, giving null) or a value that
     * is not a JSONObject (ClassCastException, caught) all end in null.
     */
    public static UserLibInfo extractUserInfo(String rootString,JSONObject jsonObject){
        try{
            return parseUserInfo((JSONObject)jsonObject.get(rootString));
        }catch (Exception e){
            return null;
        }
    }

    public String getMixPanelId() {
        return mixpanelId;
    }
}
