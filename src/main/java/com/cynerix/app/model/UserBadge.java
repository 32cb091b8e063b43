package com.cynerix.app.model;

import java.io.Serializable;

/**
 * There are no setters, so every field stays null unless it is filled by means outside this class.
 */
public class UserBadge implements Serializable {
    private String badgeStrId; /* short identifier for badge */
    private String achieveDateStr; /* date the user achieved this badge */
    private String pointsDisplayStr; /* points in display form */

    public UserBadge(){}

    public String getBadgeStrId() {
        return badgeStrId;
    }

    /**
     * Returns achieveDateStr, the date the badge was achieved.
     */
    public String getAchievedDataStr() {
        return achieveDateStr;
    }

    public String getPointsDisplayStr() {
        return pointsDisplayStr;
    }
}
