/*
 * Immutable holder for one badge's display data: an id, title, description, points text, icon
 * address, a shortcut link type and text, web and app link addresses, and reward level and percent
 * text. Each field is a final String set once by the constructor, so a value can only change by
 * building a new instance.
 */
package com.cynerix.app.model;

public class BadgeGeneralInfo {

    public final String badgeStrId;
    public final String titleStr;
    public final String descStr;
    public final String plusPointsDisplay;
    public final String iconURL;
    public final String clientShortcutLinkType;
    public final String clientShortcutLinkText;
    public final String linkUrl;
    public final String linkAppUrl;
    public final String rewardLevelTextStr;
    public final String rewardPercentStr;

    /**
     * Arguments are stored as given, with no null or format checks, and parameters follow field
     * order; two swapped String arguments still compile.
     */
    public BadgeGeneralInfo( String badgeStrId, String titleStr, String descStr,
                             String plusPointsDisplay, String iconURL, String clientShortcutLinkType,
                             String clientShortcutLinkText, String linkUrl, String linkAppUrl,
                             String rewardLevelTextStr, String rewardPercentStr) {
        this.badgeStrId              = badgeStrId;
        this.titleStr                = titleStr;
        this.descStr                 = descStr;
        this.plusPointsDisplay       = plusPointsDisplay;
        this.iconURL                 = iconURL;
        this.clientShortcutLinkType  = clientShortcutLinkType;
        this.clientShortcutLinkText  = clientShortcutLinkText;
        this.linkUrl                 = linkUrl;
        this.linkAppUrl              = linkAppUrl;
        this.rewardLevelTextStr      = rewardLevelTextStr;
        this.rewardPercentStr        = rewardPercentStr;
    }
}
