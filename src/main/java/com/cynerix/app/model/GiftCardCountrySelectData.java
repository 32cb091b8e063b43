/*
 * Immutable country option for gift card selection: a name, its display text and a list of country
 * strings. The list reference is stored as passed in, so later changes to that list are visible
 * here.
 */
package com.cynerix.app.model;

import java.util.ArrayList;

public class GiftCardCountrySelectData {
    public final String     countryName;
    public final String     countryTextDisp;
    public final ArrayList<String> countriesArray;

    public GiftCardCountrySelectData( String countryName, String countryTextDisp, ArrayList<String> countriesArray ) {
        super();
        this.countryName     = countryName;
        this.countryTextDisp = countryTextDisp;
        this.countriesArray  = countriesArray;
    }
}
