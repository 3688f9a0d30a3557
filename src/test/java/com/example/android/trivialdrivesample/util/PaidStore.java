package com.example.android.trivialdrivesample.util;

import org.json.JSONObject;

/** Test-only seam of the billing stand-in: makes its purchase flows paid, then unpaid again. */
public final class PaidStore {

    private PaidStore() {
    }

    /** Paid: the purchase carries the order number it was launched with. */
    public static void pay() {
        payWithPayload(null);
    }

    /** Paid, but the purchase carries {@code payload} instead of the order number (null: the order number). */
    public static void payWithPayload(final String payload) {
        IabHelper.purchaseFlow = (sku, orderSN) -> new Purchase(new JSONObject()
                .put("orderId", "GPA.0000-" + orderSN).put("productId", sku)
                .put("developerPayload", payload == null ? orderSN : payload).toString());
    }

    /** Paid as {@link #pay()}, with {@code meanwhile} run while the store takes the payment. */
    public static void payWhile(final Runnable meanwhile) {
        pay();
        final IabHelper.PurchaseFlow paid = IabHelper.purchaseFlow;
        IabHelper.purchaseFlow = (sku, orderSN) -> {
            meanwhile.run();
            return paid.purchase(sku, orderSN);
        };
    }

    /** Unpaid, and the store forgets the purchases it kept owned. */
    public static void unpaid() {
        IabHelper.purchaseFlow = (sku, orderSN) -> null;
        synchronized (IabHelper.owned) {
            IabHelper.owned.clear();
        }
    }
}
