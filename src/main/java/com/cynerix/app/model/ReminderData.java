/*
 * Display data for one reminder card: id, title, description, subtitle, thumbnail, link,
 * background and stroke colors, plus a daily bonus state and the message and icon type of a
 * failure popup. Everything is assigned in the constructor and only read afterwards; desc and the
 * daily bonus fields are non-final, but no method here reassigns them.
 */
package com.cynerix.app.model;

public class ReminderData {
    private final String reminderId;
    private final String title;
    private String desc;
    private final String subtitle;
    private final String thumb;
    private final String link;
    public final       int    bgColor;
    public final       int    strokeColor;
    /**
     * Plain string with no checked set of values; callers compare it as text.
     */
    private String dailyBonusState;
    private String dailyBonusFailPopupMsg;
    private String dailyBonusFailPopupIconType;


    /**
     * Eleven arguments, mostly adjacent Strings; two swapped Strings still compile, so argument
     * order must follow the field order.
     */
    public ReminderData( String reminderId, String title, String desc, String subtitle,
            String thumb, String link, int bgColor, int strokeColor,
            String dailyBonusState, String dailyBonusFailPopupMsg, String dailyBonusFailPopupIconType ) {
        super();
        this.reminderId                = reminderId;
        this.title                     = title;
        this.desc                      = desc;
        this.subtitle                  = subtitle;
        this.thumb                     = thumb;
        this.link                      = link;
        this.bgColor                   = bgColor;
        this.strokeColor               = strokeColor;
        this.dailyBonusState           = dailyBonusState;
        this.dailyBonusFailPopupMsg    = dailyBonusFailPopupMsg;
        this.dailyBonusFailPopupIconType = dailyBonusFailPopupIconType;
    }

    public String getReminderId() {
        return reminderId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc( ) {
        return desc;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLink() {
        return link;
    }

    public String getDailyBonusState( ) {
        return( dailyBonusState );
    }

    public String getDailyBonusFailPopupMsg( ) {
        return( dailyBonusFailPopupMsg );
    }

    public String getDailyBonusFailPopupIconType( ) {
        return(dailyBonusFailPopupIconType );
    }

}
