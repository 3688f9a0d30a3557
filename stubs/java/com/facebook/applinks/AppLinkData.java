// Stand-in for the Facebook SDK's deferred app link data: no install campaign exists here, so a fetch reports
// no deferred link (the handler gets null, on the main looper). A test in this package may play a campaign by
// setting deferredPromotionCode, which the next fetch hands over once.
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private String promotionCode;

    static String deferredPromotionCode;

    public String getPromotionCode() {
        return promotionCode;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        Log.i("Facebook", "fetchDeferredAppLinkData " + context.getPackageName() + ": " + deferredPromotionCode);
        final AppLinkData data = deferredPromotionCode == null ? null : new AppLinkData();
        if (data != null) {
            data.promotionCode = deferredPromotionCode;
            deferredPromotionCode = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(data);
            }
        });
    }
}
