/*
 * Immutable display row for one earning history item: value text with its color, title, subtitle,
 * icon address and date text.
 */
package com.cynerix.app.model;

public class EarningHistoryEntryData {

    public final String valueTxt;
    /**
     * Color is kept as a plain int; nothing here converts or checks it.
     */
    public final int    valueTextColor;
    public final String titleTxt;
    public final String subtitleTxt;
    public final String feedIconURL;
    public final String dateTxt;

    public EarningHistoryEntryData( String valueTxt, int valueTextColor, String titleTxt, String subtitleTxt, String feedIconURL, String dateTxt ) {
        this.valueTxt       = valueTxt;
        this.valueTextColor = valueTextColor;
        this.titleTxt       = titleTxt;
        this.subtitleTxt    = subtitleTxt;
        this.feedIconURL    = feedIconURL;
        this.dateTxt        = dateTxt;
    }
}
