// Stand-in for the Google Play billing sample's Purchase: read from the purchase's original JSON
// (fields "orderId", "productId", "developerPayload").
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String developerPayload;

    /**
     * Unlike the sample's Purchase, takes no item type or signature and reads only three fields.
     */
    public Purchase(String originalJson) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        developerPayload = json.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
