/*
 * Display data for one general SDK entry: id, title, description, source label and thumbnail
 * behind getters, plus public background and stroke colors, a profile-incomplete flag and an
 * alternate title, description, thumbnail and points text. All fields are set once in the
 * constructor; desc is the only non-final one, and nothing in this class reassigns it.
 */
package com.cynerix.app.model;

public class GeneralSdkData {
    private final String generalSdkId;
    private final String title;
    private String desc;
    private final String srcLabel;
    private final String thumb;
    public final       int    bgColor;
    public final       int    strokeColor;
    public final       boolean bShowProfileIncomplete;
    /**
     * The alternate fields have no getters and are not derived from the main ones; both sets are
     * stored side by side.
     */
    public final       String altTitle;
    public final       String altDesc;
    public final       String altThumb;
    public final       String altPlusPoints;

    public GeneralSdkData( String generalSdkId, String title, String desc, String sourceLabel,
                           String thumb, int bgColor, int strokeColor, boolean bShowProfileIncomplete,
                           String altTitle, String altDesc, String altThumb, String altPlusPoints ) {
        super();
        this.generalSdkId          = generalSdkId;
        this.title                 = title;
        this.desc                  = desc;
        // The parameter is named sourceLabel but lands in srcLabel, which getSourceLabel returns.
        this.srcLabel              = sourceLabel;
        this.thumb                 = thumb;
        this.bgColor               = bgColor;
        this.strokeColor           = strokeColor;
        this.bShowProfileIncomplete = bShowProfileIncomplete;
        this.altTitle              = altTitle;
        this.altDesc               = altDesc;
        this.altThumb              = altThumb;
        this.altPlusPoints         = altPlusPoints;
    }

    public String getGeneralSdkId() {
        return generalSdkId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc( ) {
        return desc;
    }

    public String getSourceLabel() {
        return srcLabel;
    }

    public String getThumb() {
        return thumb;
    }
}
