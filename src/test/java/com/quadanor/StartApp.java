package com.quadanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quadanor.bsyjh.MainActivity;
import com.quadanor.sdk.GMConfig;
import com.quadanor.stubs.PlatformServer;

import dalvik.system.CloseGuard;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): the platform stand-ins, then the app as Android starts it (the Application from the
 * manifest, then the launcher activity), then the game's doLogin("1"); prints the screen that opened and every
 * message the game received. Left out of the normal test run; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void platform() throws Exception {
        // As on a release build, where CloseGuard reports nothing unless StrictMode asks for it.
        CloseGuard.setEnabled(false);
        int port = PlatformServer.start();
        System.out.println("platform stand-in on 127.0.0.1:" + port + " (HTTP proxy), FTP on 127.0.0.1:"
                + PlatformServer.ftpPort());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launcher: " + launcher.getName());

        GMConfig config = new GMConfig(app);
        for (int i = 0; i < 100 && config.get("APIDomain").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("remote config stored: Version=" + config.get("Version") + " APIDomain=" + config.get("APIDomain"));

        ((MainActivity) main).doLogin("1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("screen opened: " + (next == null ? "none" : next.getComponent().getClassName()));
        System.out.println("messages to the game:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
    }
}
