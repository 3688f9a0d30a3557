// Stand-in for the Facebook SDK's app events logger: events are logged (tag "Facebook").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "Facebook";

    private final Context context;

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    /**
     * Only logs; the SDK's activateApp also reports activation to Facebook.
     */
    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp " + context.getClass().getSimpleName());
    }

    public void logEvent(String eventName) {
        log(eventName, "");
    }

    public void logEvent(String eventName, double valueToSum) {
        log(eventName, " valueToSum=" + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder text = new StringBuilder();
        for (String key : parameters.keySet()) {
            text.append(' ').append(key).append('=').append(parameters.get(key));
        }
        log(eventName, text.toString());
    }

    /**
     * Only logs; the SDK's logger sends events to Facebook.
     */
    private void log(String eventName, String details) {
        Log.i(TAG, "event " + eventName + details + " (" + context.getPackageName() + ")");
    }
}
