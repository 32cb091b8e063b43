package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product offered at an in-market location, parsed with org.json like InMarketLocationData
 * from the scan SDK's product object (name, description, image). jsonProduct keeps the raw object,
 * which is handed back to the scanner.
 */
public class InMarketProductData {
    public final String productName;
    public final String productDesc;
    public final String imageUrl;
    // raw JSON of the product
    public final JSONObject jsonProduct;

    public InMarketProductData(String productName, String productDesc, String imageUrl, JSONObject jsonProduct) {
        this.productName = productName;
        this.productDesc = productDesc;
        this.imageUrl = imageUrl;
        this.jsonProduct = jsonProduct;
    }

    /**
     * Returns null for null input. Missing text fields are null.
     */
    public static InMarketProductData parseSingleData(JSONObject json) {
        if (json == null) {
            return null;
        }
        String productName = ParseJsonUtil2.extractString("name", null, json);
        String productDesc = ParseJsonUtil2.extractString("description", null, json);
        String imageUrl = ParseJsonUtil2.extractString("image", null, json);
        return new InMarketProductData(productName, productDesc, imageUrl, json);
    }

    /**
     * Each item has its own try, so an entry that is not a JSONObject is skipped and the rest are
     * still read. A null jsonArr is not caught and throws.
     */
    public static ArrayList<InMarketProductData> parseDataList(JSONArray jsonArr) {
        ArrayList<InMarketProductData> list = new ArrayList<InMarketProductData>();
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                JSONObject item = (JSONObject) jsonArr.get(i);
                InMarketProductData data = parseSingleData(item);
                if (data != null) list.add(data);
            }
            catch (Exception ignore) {
            }
        }
        return list;
    }
}
