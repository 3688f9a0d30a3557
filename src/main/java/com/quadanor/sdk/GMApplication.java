/*
 * Acts as the application entry point and runs its work when the process starts. It loads the
 * GMData and GMConfig stores and starts AppsFlyer tracking with a key read from a string resource.
 * It then initializes Facebook app events, logs activation, and asks GMAnalysis to report the
 * first app entry.
 */
package com.quadanor.sdk;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class GMApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        //APP加载让DATA,Config数据读取到内存
        GMData gmdata=new GMData(this.getBaseContext());
        gmdata.getDB();
        GMConfig gmconfig=new GMConfig(this.getBaseContext());
        gmconfig.getDB();
        //AppsFlyer初始化
        AppsFlyerLib.getInstance().startTracking(this, this.getBaseContext().getString(Comm.getStringResIDByName(this.getBaseContext(), "AppsFlyerKey")));
        //Facebook初始化
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        // The Facebook SDK is initialized on the line above, before activateApp and the logger
        // below use it.
        AppEventsLogger.activateApp(this);
        //激活分析
        AppEventsLogger fbAnalysis=AppEventsLogger.newLogger(this.getBaseContext());
        fbAnalysis.logEvent("fb_mobile_activate_app");
        //UD进入游戏(InApp)分析
        GMAnalysis gmAnalysis=new GMAnalysis(this.getBaseContext());
        // Runs on every process start, but InApp's stored flag limits the report to a launch where
        // no flag is stored yet.
        gmAnalysis.InApp();
    }

    @Override
    public void onTerminate() {
        // These lifecycle overrides only defer to the base class and add no behaviour of their
        // own.
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
