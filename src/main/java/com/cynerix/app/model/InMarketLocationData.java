/*
 * Immutable record of one store location: place id, latitude and longitude as strings, chain icon
 * and name, address and an opportunity count.
 */
package com.cynerix.app.model;

public class InMarketLocationData {

    public final String place_id;
    /**
     * Coordinates stay as text and nothing here validates them, so they must be parsed before any
     * numeric use.
     */
    public final String latitude;
    public final String longitude;
    public final String chain_icon;
    public final String chain_name;
    public final String address;
    public final int    opportunities;

    public InMarketLocationData( String place_id, String latitude, String longitude,
                                 String chain_icon, String chain_name, String address, int opportunities) {
        this.place_id      = place_id;
        this.latitude      = latitude;
        this.longitude     = longitude;
        this.chain_icon    = chain_icon;
        this.chain_name    = chain_name;
        this.address       = address;
        this.opportunities = opportunities;
    }

}
