package com.quadanor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.facebook.AccessToken;
import com.quadanor.bsyjh.MainActivity;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMConfig;
import com.quadanor.sdk.GMUsersManage;
import com.quadanor.sdk.ac.GMMainActivity;
import com.quadanor.sdk.GMWeixinAPI;
import com.quadanor.stubs.PlatformServer;

import dalvik.system.CloseGuard;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared set-up of the job tests: the platform stand-ins run on this machine, the app starts as Android starts it,
 * and the SDK's static state is back to a fresh process before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final File CRASH_LOG = new File("/sdcard/GM/GMLogCrash.log");

    protected Application app;

    @BeforeClass
    public static void platform() throws Exception {
        CloseGuard.setEnabled(false);
        PlatformServer.start();
    }

    @Before
    public void freshProcess() throws Exception {
        PlatformServer.start();
        PlatformServer.reset();
        app = RuntimeEnvironment.getApplication();
        // A config check left running by the last test would write its values after the reset.
        waitFor(AppTestBase::configChecksDone);
        resetStatics(GMConfig.class);
        resetStatics(GMApp.class);
        GMApp.FirstLogin = true;
        GMWeixinAPI.Wechat_Callback_Status = 0;
        AccessToken.setCurrentAccessToken(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");
        CRASH_LOG.delete();
        ShadowLog.clear();
    }

    /** Static fields keep their values between tests of one sandbox: set them as a new process has them. */
    protected static void resetStatics(Class<?> type) throws IllegalAccessException {
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals("TableName")) {
                continue;
            }
            f.setAccessible(true);
            Class<?> t = f.getType();
            f.set(null, t == String.class ? "" : t == int.class ? 0 : t == long.class ? 0L : t == boolean.class ? false : null);
        }
    }

    /** Starts the game as the launcher does and waits until GMApp's config check has stored the whole config. */
    protected MainActivity startGame() throws Exception {
        // The Users table is made first: the analysis thread and the first login otherwise race to CREATE it.
        new GMUsersManage(app).getLoginUserId();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        final GMConfig config = new GMConfig(app);
        waitFor(() -> !config.get("APIDomain").isEmpty() && configChecksDone());
        return main;
    }

    /** No GMConfig.CheckVersion thread is running. */
    private static boolean configChecksDone() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().equals(GMConfig.class.getName() + "$1"));
    }

    /** The game asks for a login and the player takes the menu's guest button; the menu's result goes back. */
    protected GMMainActivity guestLogin(MainActivity game) throws Exception {
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnGuest");
        waitFor(menu::isFinishing);
        returnResult(game, menu);
        return menu;
    }

    /** Runs the main looper until the condition holds (background requests answer through it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that {@code from} started last, built as Android builds it. */
    protected <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("opened " + intent.getComponent().getClassName() + ", expected " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result back to the screen that started it. */
    protected static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the screen's own layout, found by its resource name. */
    protected static void click(Activity activity, String idName) {
        View view = activity.findViewById(Comm.getIdResIDByName(activity, idName));
        assertNotNull(idName, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every message the game (Unity) received. */
    protected static String unityMessages() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }
}
