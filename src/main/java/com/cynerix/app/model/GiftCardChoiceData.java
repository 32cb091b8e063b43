/*
 * Serializable description of one gift card choice: id, title, brand name, currency denomination,
 * cost in points, description, country, brand type, terms, validity text, icon, background color
 * and popular label. Every field is final except the stock flag, which setInStock can change after
 * construction, so a choice can be marked in or out of stock without rebuilding it.
 */
package com.cynerix.app.model;

import java.io.Serializable;

public class GiftCardChoiceData implements Serializable {
    public final String  gcStrId;
    public final String  cardTitle;
    public final String  name;
    public final String  currencyDenom;
    /**
     * GiftCardBrandChoiceData reads this value from its first and last cards to build its points
     * range text.
     */
    public final int     pointVal;
    public final String  desc;
    public final String  country;
    /**
     * Boxed Boolean, so null is possible; getInStock passes it through, and using a null result
     * directly in an if test throws NullPointerException.
     */
    private Boolean      inStock;
    public final String  brandType;
    public final String  terms;
    public final String  validityMsg;
    public final String  iconUrl;
    public final int     bgColorHex;
    public final String  popularTxt;

    public GiftCardChoiceData( String gcStrId, String cardTitle, String name, String currencyDenom,
                               int pointVal, String desc, String country, Boolean inStock,
                               String brandType, String terms, String validityMsg, String iconUrl,
                               int bgColorHex, String popularTxt ) {
        super();
        this.gcStrId         = gcStrId;
        this.cardTitle       = cardTitle;
        this.name            = name;
        this.currencyDenom   = currencyDenom;
        this.pointVal        = pointVal;
        this.desc            = desc;
        this.country         = country;
        this.inStock         = inStock;
        this.brandType       = brandType;
        this.terms           = terms;
        this.validityMsg     = validityMsg;
        this.iconUrl         = iconUrl;
        this.bgColorHex      = bgColorHex;
        this.popularTxt      = popularTxt;
    }

    public void setInStock( Boolean isInStock ) {
        inStock = isInStock;
    }

    public Boolean getInStock() {
        return( inStock );
    }

}
