/*
 * Holds one user's profile as the older screens stored it: ids, display and tracking names,
 * contact opt-ins, reward level, birth year, points and inviter. SharedPrefJson.getUserInfoLegacy
 * fills it with Gson from the JSON saved under the key "json_my_user_info". Every field is final,
 * and the constructor is the only code here that assigns them. Gson can still set final fields by
 * reflection without calling this constructor.
 */
package com.cynerix.app.model;

/**
 * Legacy design for the user info data model.
 */

/** When gson converts json to this Model class,
 * if a json field is missing the resulting Java (or Kotlin) class
 * will have that primitive field set to zero (or null for object)
 */
public class UserInfoLegacy {
    public final String clientUserId;
    public final String displayClientUserId;
    public final int userId;
    public final String crashlyticsUserId;
    public final String crashlyticsCustomValue1;
    public final String mixpanelId;
    public final String secureAuthVal1;
    public final String mixpanelUsername;
    public final String displayUsername;
    public final String myReferrerCode;
    public final String photoUrl;
    public final String obscuredEmail;
    public final boolean isRegistered;
    public final boolean isVerified;
    /**
     * These fields are boxed while the constructor takes primitives. An object built through the
     * constructor always has them set, but an object read from JSON that lacks them holds null.
     * Unboxing such a null throws a NullPointerException, so check for null before treating it as
     * a boolean.
     */
    public final Boolean canEmail;
    public final Boolean canPush;
    /**
     * Like canEmail, this is null rather than 0 when Gson reads JSON that has no rewardLevel.
     */
    public final Integer rewardLevel;
    public final String adjoePlayTimeSubId1;
    public final String adjoePlayTimeSubId2;
    public final String genderVal;
    /**
     * Stays 0 when the JSON has no birth year, so 0 means no value is known.
     */
    public final int birthYear;
    public final int currentPoints;
    public final String inviterName;

    public UserInfoLegacy(final String clientUserId,
                          String displayClientUserId,
                          int userId,
                          String crashlyticsUserId,
                          String crashlyticsCustomValue1,
                          String mixpanelId,
                          String secureAuthVal1,
                          String mixpanelUsername,
                          String displayUsername,
                          String myReferrerCode,
                          String photoUrl,
                          String obscuredEmail,
                          boolean isRegistered,
                          boolean isVerified,
                          boolean canEmail,
                          boolean canPush,
                          int rewardLevel,
                          String adjoePlayTimeSubId1,
                          String adjoePlayTimeSubId2,
                          String genderVal,
                          int birthYear,
                          int currentPoints,
                          String inviterName) {
        this.clientUserId = clientUserId;
        this.displayClientUserId = displayClientUserId;
        this.userId = userId;
        this.crashlyticsUserId = crashlyticsUserId;
        this.crashlyticsCustomValue1 = crashlyticsCustomValue1;
        this.mixpanelId = mixpanelId;
        this.secureAuthVal1 = secureAuthVal1;
        this.mixpanelUsername = mixpanelUsername;
        this.displayUsername = displayUsername;
        this.myReferrerCode = myReferrerCode;
        this.photoUrl = photoUrl;
        this.obscuredEmail = obscuredEmail;
        this.isRegistered = isRegistered;
        this.isVerified = isVerified;
        // The primitive arguments are autoboxed here, so this path never stores null.
        this.canEmail = canEmail;
        this.canPush = canPush;
        this.rewardLevel = rewardLevel;
        this.adjoePlayTimeSubId1 = adjoePlayTimeSubId1;
        this.adjoePlayTimeSubId2 = adjoePlayTimeSubId2;
        this.genderVal = genderVal;
        this.birthYear = birthYear;
        this.currentPoints = currentPoints;
        this.inviterName = inviterName;
    }

    /**
     * The only accessor. Code reads the other fields directly.
     */
    public String getMixPanelId() {
        return mixpanelId;
    }
}
