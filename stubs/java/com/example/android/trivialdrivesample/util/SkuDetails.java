// Stand-in for the Google Play billing sample's SkuDetails: a product the store offers.
package com.example.android.trivialdrivesample.util;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku;
    }
}
