// Stand-in for the Google Play billing sample's IabHelper: setup succeeds, the inventory offers each SKU asked and
// holds the purchases paid and not yet consumed, a purchase flow answers unpaid (failed result, no Purchase), a
// consume succeeds and ends the purchase's ownership.
// Listeners are called on the main looper (tag "IabHelper" for the debug log).
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_UNPAID = 1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** What the store answers to a purchase flow: the Purchase made, or null when nothing was paid. */
    interface PurchaseFlow {
        Purchase purchase(String sku, String developerPayload) throws Exception;
    }

    /** The store's answer to every purchase flow: unpaid. Only a test may put another one here. */
    static PurchaseFlow purchaseFlow = new PurchaseFlow() {
        @Override
        public Purchase purchase(String sku, String developerPayload) {
            return null;
        }
    };

    /** Purchases paid and not consumed, by SKU: the store keeps them owned across helpers. */
    static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private final Context context;
    private boolean debugLog;
    private volatile int pendingRequestCode = -1;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("setup for " + context.getPackageName());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, List<String> moreSkus) {
        logDebug("query inventory " + moreSkus);
        final Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            inventory.addSkuDetails(sku, new SkuDetails(sku));
            synchronized (owned) {
                if (owned.containsKey(sku)) {
                    inventory.addPurchase(owned.get(sku));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
            String extraData) {
        logDebug("purchase " + sku + " payload " + extraData + " request " + requestCode);
        pendingRequestCode = requestCode;
        Purchase paid;
        try {
            paid = purchaseFlow.purchase(sku, extraData);
        } catch (Exception e) {
            paid = null;
        }
        final Purchase purchase = paid;
        if (purchase != null) {
            synchronized (owned) {
                owned.put(sku, purchase);
            }
        }
        final IabResult result = purchase == null
                ? new IabResult(RESPONSE_UNPAID, "Purchase of " + sku + " not paid.")
                : new IabResult(RESPONSE_OK, "Purchase of " + sku + " successful.");
        post(new Runnable() {
            @Override
            public void run() {
                pendingRequestCode = -1;
                logDebug(result.toString());
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return pendingRequestCode != -1 && requestCode == pendingRequestCode;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        logDebug("consume " + purchase.getSku());
        synchronized (owned) {
            owned.remove(purchase.getSku());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d("IabHelper", message);
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
