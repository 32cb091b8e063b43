/*
 * Serializable user account model filled from JSON by Gson: extractUserInfo takes the object under
 * a key of a json-simple JSONObject, turns it back into text and lets Gson map it onto these
 * fields, including nested Profile, Inviter and Stats. Most getters return fields as stored; the
 * stats getters read through the Stats object, while the reward and badge getters substitute
 * defaults for missing values. A failed lookup or parse yields null instead of an exception.
 */
package com.cynerix.app.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class User implements Serializable {

    protected int userId;
    protected String mixPanelId;
    protected String obscuredEmail;
    protected String status;
    protected Boolean canEmail;
    protected Boolean canPush;
    protected String regDate;
    protected Profile profile;
    protected Inviter inviter;
    protected int inviteePts;
    protected int inviterPercent;
    protected int inviteType;

    protected String utmSource;
    protected String utmCampaign;
    protected String utmMedium;
    protected String utmPublisher;

    private Integer  rewardLevel;
    private Double   rewardPercent;
    private String   badgeFractionAchievedStr;
    private Stats stats;


    // Getters

    public int getUserId() {
        return userId;
    }

    public String getMixPanelId() {return mixPanelId;}

    public String getObscuredEmail() {
        return obscuredEmail;
    }

    public String getStatus() {return status;}

    public Boolean getCanEmail(){return canEmail;}

    public Boolean getCanPush(){return canPush;}

    public String getRegDate(){return regDate;}

    public int getCurrentBalance() {
        // No null check on stats: with no stats object in the JSON this throws
        // NullPointerException, as do the other plain stats getters and setCurrentBalance.
        return stats.currentBalance;
    }

    public void setCurrentBalance(int newLevel) {
        // Changes only the in-memory stats value; nothing here persists or sends it.
        stats.currentBalance = newLevel;
    }

    public int getLifetimePoints() {
        return stats.lifetimePoints;
    }

    public int getQualifiedInvites() {
        return stats.qualifiedInvites;
    }

    public int getTotalInviteEarning() {
        return stats.totalInviteEarning;
    }

    public int getTotalOffersCompleted() {
        return stats.totalOffersCompleted;
    }

    public int getTotalVideosCompleted() {
        return stats.totalVideosCompleted;
    }

    public int getTotalCheckins() {
        return stats.totalCheckins;
    }

    public int getStatTotalScreenouts() {
        // Returns -1 when stats is absent and 0 when stats exists but the count is missing, so the
        // two cases can be told apart. Example: stats present with totalScreenouts null goes
        // through safeGetInt and gives 0.
        if( stats != null ) {
            return safeGetInt(stats.totalScreenouts, 0);
        } else {
            return( -1 );
        }
    }
    public int getStatProfilesCompleted() {
        // Same -1 and 0 rule as getStatTotalScreenouts, applied to completed profiles.
        if( stats != null ) {
            return safeGetInt(stats.totalProfilesCompleted, 0);
        } else {
            return( -1 );
        }
    }

    public Profile getProfile() {return profile;}

    public Inviter getInviter() {return inviter;}

    public int getInviteePts() {
        return inviteePts;
    }

    public int getInviterPercent() {
        return inviterPercent;
    }

    public int getInviteType() {
        return inviteType;
    }

    public String getUTMSource() {
        return utmSource;
    }

    public String getUTMCampaign() {
        return utmCampaign;
    }

    public String getUTMMedium() {
        return utmMedium;
    }

    public String getUTMPublisher() {
        return utmPublisher;
    }

    public int getRewardLevel() {
        // A reward level missing from the JSON reads as 0.
        return rewardLevel == null ? 0 : rewardLevel;
    }

    public float getRewardPercent() {
        // The Double is narrowed to float; null reads as 0.
        return rewardPercent == null ? 0 : rewardPercent.floatValue();
    }

    public String getBadgeFractionAchieved() {
        // Missing fraction text displays as "--".
        return( badgeFractionAchievedStr == null ? "--" : badgeFractionAchievedStr );
    }


    /**
     * Safely get the int value of the value, or return the given default
     *
     * @param value
     * @param defaultValue
     * @return int value of value
     */
    private static int safeGetInt( Number value, int defaultValue ) {
        try {
            // A null value throws NullPointerException here, which is caught and turned into the
            // default; a non-null Number is truncated, so 3.9 gives 3.
            return value.intValue();
        }catch (Exception e){
            return defaultValue;
        }
    }

    /**
     * Safely get the boolean value of the value
     *
     * @param value
     * @return boolean value of value
     */
    private static boolean safeGetBool(Boolean value){
        return value == null ? false:value.booleanValue();
    }



    /**
     * Deserialize user object from JSON
     *
     * @param jsonKey
     * @param parsedJson
     * @return the User object located at the 'key' in parsedJson, or null on failure
     */
    public static User extractUserInfo( String jsonKey, JSONObject parsedJson) {
        User user = null;
        try{
            // A missing key gives null and a non-object value fails the cast; both throw inside
            // the try, are caught, and leave user null.
            JSONObject userJson = (JSONObject) parsedJson.get(jsonKey);
            // Gson matches JSON keys to field names by default, so renaming a field means that
            // value is no longer read.
            user = new Gson().fromJson(userJson.toJSONString(), User.class);
        }catch (Exception e) {

        }

        return user;
    }


    public class Profile implements Serializable {
        protected String username;
        protected String photo;
        protected String country;

        public String getUsername() {
            return username;
        }

        public String getPhoto() {
            return photo;
        }

        public String getCountry() {
            return country;
        }
    }

    public class Inviter implements Serializable {
        protected String username;

        public String getUsername() {
            return username;
        }
    }


    /**
     * Two counts are Number so a missing value stays null and can be told apart; the int counts
     * read as 0 when absent.
     */
    class Stats implements Serializable {
        public int lifetimePoints;
        public int currentBalance;
        public int totalInviteEarning;
        public int totalOffersCompleted;
        public int qualifiedInvites;
        public int totalVideosCompleted;
        public Number totalProfilesCompleted;
        public int totalCheckins;
        public Number totalScreenouts;

        private Stats() {}
    }
}
