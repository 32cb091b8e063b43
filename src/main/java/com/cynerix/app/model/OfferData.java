/*
 * Display and tracking data for one offer: title, description, base points with plus and
 * struck-through points text, link, id, thumbnail, source, price, package name, a promoted flag,
 * generic id, rank text and debug fields. All of these are final and set by the constructor; the
 * only mutable state is the installed flag, which starts false and can only be switched on.
 */
package com.cynerix.app.model;

public class OfferData {
    private final String title;
    private final String desc;
    /**
     * Base points are an int while the plus and struck-through amounts are preformatted strings,
     * so nothing here keeps them consistent.
     */
    public final  int    basePointsInt;
    public final  String plusPointsStr;
    public final  String strikeThroughPointsStr;
    private final String link;
    private final String id;
    private final String thumb;
    private final String source;
    private final String price;
    private final String packageName;
    private final boolean bDisplayPromoted;
    public final String genericId;
    public final String rankValueStr;
    public final String debugStr;
    public final boolean bDebugIsDuplicate;


    private boolean      bIsInstalledOnDevice;     // Set once the offer's app is found installed on the device.

    public OfferData( String title, String desc, int basePointsInt, String plusPointsStr,
                      String strikeThroughPointsStr, String link, String id, String thumb,
                      String source, String price, String packageName, boolean bDisplayPromoted,
                      String genericId, String rankValueStr, String debugStr, boolean bDebugIsDuplicate ) {
        super();
        this.title                   = title;
        this.desc                    = desc;
        this.basePointsInt           = basePointsInt;
        this.plusPointsStr           = plusPointsStr;
        this.strikeThroughPointsStr  = strikeThroughPointsStr;
        this.link                    = link;
        this.id                      = id;
        this.thumb                   = thumb;
        this.source                  = source;
        this.price                   = price;
        this.packageName             = packageName;
        this.bDisplayPromoted        = bDisplayPromoted;
        this.genericId               = genericId;
        this.rankValueStr            = rankValueStr;
        this.debugStr                = debugStr;
        this.bDebugIsDuplicate       = bDebugIsDuplicate;

        bIsInstalledOnDevice = false;

    }

    public String getTitle() {
        return title;
    }

    public String getDesc( ) {
        return desc;
    }

    /**
     * Returns the public rankValueStr field, so the getter and direct field access give the same
     * value.
     */
    public String getRankStr() {
        return rankValueStr;
    }

    public String getLink() {
        return link;
    }

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSource() {
        return source;
    }

    public String getPrice() {
        return price;
    }

    public String getPackageName() {
        return packageName;
    }


    public boolean getDisplayPromoted() {
        return bDisplayPromoted;
    }

    /**
     * One-way: no method clears the flag, so once set it stays true for this instance.
     */
    public void setIsInstalledOnDevice() {
        bIsInstalledOnDevice = true;
    }

    public boolean getIsInstalledOnDevice() {
        return( bIsInstalledOnDevice );
    }

    private static boolean safeGetBoolean( Boolean value ) {
        return( value != null ? value : false );
    }
}
