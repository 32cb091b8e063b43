/*
 * Immutable row holding a title and up to four badge ids, read by position through getBadgeStrId.
 */
package com.cynerix.app.model;

public class BadgeRowDisplayInfo {

    public final String titleMsg;
    public final String badgeStrId1;
    public final String badgeStrId2;
    public final String badgeStrId3;
    public final String badgeStrId4;

    public BadgeRowDisplayInfo( String titleMsg, String badgeStrId1, String badgeStrId2,
                                String badgeStrId3, String badgeStrId4) {
        this.titleMsg     = titleMsg;
        this.badgeStrId1  = badgeStrId1;
        this.badgeStrId2  = badgeStrId2;
        this.badgeStrId3  = badgeStrId3;
        this.badgeStrId4  = badgeStrId4;
    }

    public String getBadgeStrId( int i ) {
        // Index 0 to 3 maps onto the four id fields; any other index, such as -1 or 4, gives null
        // instead of throwing, so a loop running i up to 4 ends on null.
        return( i == 0 ? badgeStrId1 : i == 1 ? badgeStrId2 : i == 2 ? badgeStrId3 : i == 3 ? badgeStrId4 : null );
    }
}
