// Stand-in for the AppsFlyer attribution SDK: tracking calls and events are logged (tag "AppsFlyer").
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every method here only writes a log line; the real AppsFlyer SDK sends tracking and event data
 * to its servers.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking " + application.getPackageName() + " key=" + devKey);
    }

    public void setCollectIMEI(boolean collect) {
        Log.i(TAG, "setCollectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        Log.i(TAG, "setCollectAndroidID " + collect);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i(TAG, "sendDeepLinkData " + activity.getClass().getSimpleName() + " " + activity.getIntent());
    }

    public void sendPushNotificationData(Activity activity) {
        Log.i(TAG, "sendPushNotificationData " + activity.getClass().getSimpleName());
    }
}
