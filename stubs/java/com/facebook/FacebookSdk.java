// Stand-in for the Facebook SDK's entry point: initialising only logs (tag "Facebook").
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.d("Facebook", "sdkInitialize " + context.getPackageName());
    }
}
