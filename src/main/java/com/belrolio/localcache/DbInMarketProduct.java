/*
 * Holds in-market product data in one static list that saveEntries replaces by reference and
 * getAllInMarketProducts returns, creating an empty list first when the field is null.
 */
package com.belrolio.localcache;

import com.belrolio.model.InMarketProductData;

import java.util.ArrayList;

public class DbInMarketProduct {

    public static ArrayList<InMarketProductData> inMarketProductList;


    private DbInMarketProduct() {
    }

    public static ArrayList<InMarketProductData> getAllInMarketProducts() {
        if (inMarketProductList == null) {
            inMarketProductList = new ArrayList<>();
        }
        return inMarketProductList;
    }

    public static void saveEntries(ArrayList<InMarketProductData> inMarketProducts) {
        inMarketProductList = inMarketProducts;
    }
}
