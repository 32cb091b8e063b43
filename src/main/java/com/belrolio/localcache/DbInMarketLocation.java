/*
 * Holds in-market location data in one static list that saveEntries replaces by reference and
 * getAllInMarketLocations returns, creating an empty list first if the field is null.
 */
package com.belrolio.localcache;

import com.belrolio.model.InMarketLocationData;

import java.util.ArrayList;

public class DbInMarketLocation {

    public static ArrayList<InMarketLocationData> inMarketLocationList;


    private DbInMarketLocation() {
    }

    public static ArrayList<InMarketLocationData> getAllInMarketLocations() {
        if (inMarketLocationList == null) {
            inMarketLocationList = new ArrayList<>();
        }
        return inMarketLocationList;
    }

    public static void saveEntries(ArrayList<InMarketLocationData> savedInMarketLocations) {
        inMarketLocationList = savedInMarketLocations;
    }
}
