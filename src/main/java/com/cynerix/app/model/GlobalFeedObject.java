/*
 * Immutable entry of a shared feed, pairing a user (numeric id, name, icon address, points text,
 * country) with one event's title, value, subtitle and date text.
 */
package com.cynerix.app.model;

public class GlobalFeedObject {

    /**
     * The only int field; every other value, including points and value, arrives as preformatted
     * text.
     */
    public final int    curUserId;
    public final String curUsername;
    public final String userIconUrl;
    public final String userPtsTxt;
    public final String country;
    public final String titleTxt;
    public final String valueTxt;
    public final String subtitleTxt;
    public final String dateTxt;


    public GlobalFeedObject( int curUserId, String curUsername, String userIconUrl, String userPtsTxt ,String country, String titleTxt, String valueTxt, String subtitleTxt, String dateTxt) {
        this.curUserId    = curUserId;
        this.curUsername  = curUsername;
        this.userIconUrl  = userIconUrl;
        this.userPtsTxt   = userPtsTxt;
        this.country      = country;
        this.titleTxt     = titleTxt;
        this.valueTxt     = valueTxt;
        this.subtitleTxt  = subtitleTxt;
        this.dateTxt      = dateTxt;
    }
}
