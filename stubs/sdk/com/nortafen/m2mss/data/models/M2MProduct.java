// Stand-in for the in-store scan SDK's product: one entry of a location's product list
// ({"id": long, "name", "description", "image": url, "upcs": [regex, ...]}).
package com.nortafen.m2mss.data.models;

import org.json.JSONArray;
import org.json.JSONObject;

public class M2MProduct {
    public JSONObject json;
    public String productId;
    public String name;
    public String description;
    public String image;
    public String[] upcArray;

    public static M2MProduct fromJSON(JSONObject json) {
        M2MProduct product = new M2MProduct();
        product.json = json;
        product.productId = String.valueOf(json.optLong("id"));
        product.name = json.optString("name", null);
        product.description = json.optString("description", null);
        product.image = json.optString("image", null);
        JSONArray upcs = json.optJSONArray("upcs");
        product.upcArray = new String[upcs == null ? 0 : upcs.length()];
        for (int i = 0; i < product.upcArray.length; i++) {
            product.upcArray[i] = upcs.optString(i);
        }
        return product;
    }

    public JSONObject toJSON() { return json; }
    public String getProductId() { return productId; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getImage() { return image; }
    public String[] getUpcArray() { return upcArray; }
}
