/*
 * Serializable, immutable record of a gift card the user has received: title, lock flag, PIN and
 * expiry messages, card code, a detail number message, a click type, access and event number
 * messages, issue date, terms, validity text, icon and background color. Each argument is copied
 * unchanged into its final field, and every field is a String, int or boolean, so the whole object
 * can be written with Java serialization.
 */
package com.cynerix.app.model;

import java.io.Serializable;

public class GiftCardReceivedData implements Serializable {
    public final String  cardTitle;
    /**
     * Primitive boolean, unlike the Boolean stock flag of GiftCardChoiceData, so it is never null.
     */
    public final boolean isLocked;
    public final String  pinMsg;
    public final String  expireMsg;
    public final String  cardCodeValue;
    public final String  detailNumberMsg;
    public final String  clickType;
    public final String  targetGcAccessNumberMsg;
    public final String  targetGcEventNumberMsg;
    public final String  issuedDateMsg;
    public final String  terms;
    public final String  validityMsg;
    public final String  iconUrl;
    public final int     bgColorHex;

    /**
     * Fourteen arguments, many of them adjacent Strings; a swapped pair still compiles, so call
     * sites must keep field order.
     */
    public GiftCardReceivedData( String cardTitle, boolean isLocked, String pinMsg, String  expireMsg,
                                 String cardCodeValue, String detailNumberMsg, String clickType,
                                 String targetGcAccessNumberMsg, String targetGcEventNumberMsg,
                                 String issuedDateMsg, String terms, String validityMsg,
                                 String iconUrl, int bgColorHex ) {
        super();
        this.cardTitle               = cardTitle;
        this.isLocked                = isLocked;
        this.pinMsg                  = pinMsg;
        this.expireMsg               = expireMsg;
        this.cardCodeValue           = cardCodeValue;
        this.detailNumberMsg         = detailNumberMsg;
        this.clickType               = clickType;
        this.targetGcAccessNumberMsg = targetGcAccessNumberMsg;
        this.targetGcEventNumberMsg  = targetGcEventNumberMsg;
        this.issuedDateMsg           = issuedDateMsg;
        this.terms                   = terms;
        this.validityMsg             = validityMsg;
        this.iconUrl                 = iconUrl;
        this.bgColorHex              = bgColorHex;

    }

}
