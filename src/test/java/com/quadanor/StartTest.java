/*
 * Tests the game's start-up: what first launch stores and reports, and how the remote config
 * replaces the stored one depending on its Version. It also covers the default config used while
 * the config host can't be read, analytics events, the forced update, app links and deferred links
 * into OpenAPIActivity, and the GMData and GMConfig stores. Requests the PlatformServer received
 * are counted with hits, and log output is read with logs and configLoads. settle waits so that
 * requests that must not happen would have time to appear.
 */
package com.quadanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.facebook.applinks.DeferredLink;
import com.quadanor.bsyjh.MainActivity;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.CrashHandler;
import com.quadanor.sdk.GMAnalysis;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMConfig;
import com.quadanor.sdk.GMData;
import com.quadanor.sdk.ac.OpenAPIActivity;
import com.quadanor.stubs.PlatformServer;

import java.security.Permission;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends AppTestBase {

    private static final String UPDATE_URL = "http://www.sdkvendor.example/download";

    @Test
    public void startStoresTheKeysInstallsTheCrashHandlerAndReportsTheInstallOnce() throws Exception {
        SQLiteDatabase db = app.openOrCreateDatabase("GMData", 0, null);
        // Both the GMData and Config tables already exist before the game starts.
        Cursor tables = db.rawQuery("select name from sqlite_master where name in ('GMData','Config')", null);
        assertEquals(2, tables.getCount());
        tables.close();
        db.close();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Clearing the default handler means the assertSame below can only pass if startGame
        // installed CrashHandler; the finally restores the earlier handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            startGame();
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        GMData data = new GMData(app);
        assertFalse(data.get("GameId").isEmpty());
        assertFalse(data.get("ConfigURL").isEmpty());
        assertFalse(data.get("PayKey").isEmpty());
        assertEquals("googleplay", data.get("PackageType"));
        assertEquals("1", data.get("ChannelId"));
        // With the static ids cleared, the getters must fall back to what start stored: GameId
        // from GMData and ChannelId "1".
        GMApp.GameId = "";
        GMApp.ChannelId = "";
        assertEquals(data.get("GameId"), GMApp.getGameId());
        assertEquals("1", GMApp.getChannelId());
        waitFor(() -> hits("Action=InApp&") == 1 && hits("AdAction=activation&") == 1);

        // A second onCreate starts AppsFlyer and Facebook logging again, but the settle and the
        // count of 1 show the install is not reported twice.
        app.onCreate();
        assertTrue(logs("AppsFlyer").contains("startTracking com.quadanor.bsyjh key="
                + app.getString(Comm.getStringResIDByName(app, "AppsFlyerKey"))));
        assertTrue(logs("Facebook").contains("event fb_mobile_activate_app"));
        settle();
        assertEquals(1, hits("Action=InApp&"));
    }

    @Test
    public void newerRemoteConfigVersionReplacesTheStoredConfigOnceTheConfigIsRead() throws Exception {
        GMConfig config = new GMConfig(app);
        config.set("Version", "2");
        config.set("isOpenWechat", "0");
        // Hiding the version 3 config makes the first start log its name and keep the stored
        // Version 2.
        PlatformServer.hide("/Android/Config/100073/googleplay_3.json");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> logs("Comm").contains("googleplay_3.json"));
        assertEquals("2", config.get("Version"));

        PlatformServer.reset();
        resetStatics(GMConfig.class);
        resetStatics(GMApp.class);
        startGame();
        // After the reset, version 3 is loaded once and replaces the stored values: isOpenWechat
        // goes from 0 to 1, and the FTP port becomes the stub's.
        waitFor(() -> configLoads() == 1);
        assertEquals("3", config.get("Version"));
        assertEquals("1", config.get("isOpenWechat"));
        assertEquals(PlatformServer.ftpPort(), new JSONObject(config.get("GMFTP")).getInt("Port"));
    }

    @Test
    public void sameRemoteConfigVersionIsNotLoadedAgain() throws Exception {
        GMConfig config = new GMConfig(app);
        config.set("Version", "3");
        config.set("isOpenWechat", "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stored version already equals the remote one, so after the log shows Version 3
        // nothing is loaded and the stored isOpenWechat of 0 stays.
        waitFor(() -> logs("SDKConfig").contains("Version：3"));
        settle();
        assertEquals(0, configLoads());
        assertEquals("0", config.get("isOpenWechat"));
    }

    @Test
    public void defaultConfigWhenTheHostCannotBeReadUntilTheRemoteOneIsRead() throws Exception {
        PlatformServer.setConfigReadable(false);
        startGame();
        waitFor(() -> configLoads() == 1);
        GMConfig config = new GMConfig(app);
        assertTrue(config.isDefaultConfig());
        assertFalse(config.printConfig().contains("http://"));
        assertEquals("203.0.113.10", new JSONObject(config.get("GMFTP")).getString("HostName"));

        PlatformServer.setConfigReadable(true);
        // A new start with the host readable replaces the default with version 3 and the stub's
        // FTP host.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !config.isDefaultConfig());
        assertEquals("3", config.get("Version"));
        assertEquals("127.0.0.1", new JSONObject(config.get("GMFTP")).getString("HostName"));
    }

    @Test
    public void gameEventsReachThePlatformFacebookAndAppsFlyer() throws Exception {
        MainActivity game = startGame();
        GMAnalysis analysis = new GMAnalysis(game);
        // An empty server id is sent as ServerId=0, and the space in the role name is form-encoded
        // as +, as the exact match below shows.
        analysis.InGame("", "R7", "Hero A", 10);
        waitFor(() -> hits("Action=InGame&") == 1);
        analysis.LevelUp("2", "R7", "Hero A", 11);
        analysis.Complete_Teaching("2", "R7", "Hero A", 11);
        analysis.ExitApp();
        analysis.OpenGMMainActivity();
        GMApp.gmAF.LevelUp_Event("10001", 11);
        // Each remaining call sends one request with its own Action, so exactly four more hits are
        // expected.
        waitFor(() -> hits("Action=LevelUp&") + hits("Action=Complete_Teaching&") + hits("Action=ExitApp&")
                + hits("Action=OpenGMMainActivity&") == 4);
        assertEquals(1, hits("Action=InGame&SystemId=3&GameId=100073&ServerId=0&RoleName=Hero+A&RoleId=R7&RoleLevel=10&"));
        assertEquals(1, hits("Action=LevelUp&SystemId=3&GameId=100073&ServerId=2&RoleName=Hero+A&RoleId=R7&RoleLevel=11&"));
        assertEquals(1, hits("Action=ExitApp&SystemId=3&GameId=100073&ServerId=2&RoleName=Hero+A&RoleId=R7&RoleLevel=11&"));
        assertTrue(logs("Facebook").contains("event fb_mobile_level_achieved valueToSum=11.0"));
        assertTrue(logs("Facebook").contains("event fb_mobile_level_achieved fb_success=1"));
        assertTrue(logs("AppsFlyer").contains("trackEvent af_level_achieved"));
    }

    @Test
    public void appAtTheUpdateTargetOpensTheUpdatePageAndEnds() throws Exception {
        // An update target version of 1 with isUpdateClient set makes the game at that version
        // open the update page and end.
        PlatformServer.setConfigValue("ForcedUpdateInfo", new JSONObject().put("isUpdateClient", 1)
                .put("UpdateMiniTargetVersion", 1).put("UpdateClientUrl", UPDATE_URL));
        MainActivity game = startGame();
        waitFor(() -> configLoads() == 1);
        ExitTrap exit = new ExitTrap();
        // ExitTrap is installed only while the looper runs the delayed update step, so System.exit
        // throws instead of stopping the test JVM; the finally removes it.
        System.setSecurityManager(exit);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } finally {
            System.setSecurityManager(null);
        }
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(UPDATE_URL, browser.getDataString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Integer.valueOf(1), exit.status);
    }

    @Test
    public void appLinkStoresTheGiftCodeAndQueryAndRelaunchesTheGame() throws Exception {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://www.sdkvendor.example/open?giftcode=GIFT-42");
        // The link's query holds the gift code, and the whole query string is stored as well.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quadanor://open?giftcode=GIFT-42&from=mail"))
                .putExtra("al_applink_data", appLink);
        OpenAPIActivity open = Robolectric.buildActivity(OpenAPIActivity.class, link).setup().get();
        GMData data = new GMData(app);
        assertEquals("GIFT-42", data.get("giftcode"));
        assertEquals("giftcode=GIFT-42&from=mail", data.get("OpenAPI_QueryParameter"));
        Intent relaunch = shadowOf(open).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // MainActivity is relaunched with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void deferredLinkStoresThePromoCodeAndWithoutALinkNothingIsRelaunched() throws Exception {
        // The deferred link callback is delivered on the main looper, hence the idle before
        // reading the stored promo code.
        DeferredLink.promote("PROMO-7");
        OpenAPIActivity open = Robolectric.buildActivity(OpenAPIActivity.class,
                new Intent(app, OpenAPIActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GMData data = new GMData(app);
        assertEquals("PROMO-7", data.get("promoCode"));
        assertNull(data.get("OpenAPI_QueryParameter"));
        assertNull(shadowOf(open).getNextStartedActivity());
    }

    @Test
    public void storedValuesAreUpdatedInPlaceAndMissingKeysReadEmpty() {
        GMData data = new GMData(app);
        GMConfig config = new GMConfig(app);
        for (String value : new String[] {"1", "2"}) {
            data.set("it's", value);
            config.set("it's", value);
        }
        assertEquals("2", data.get("it's"));
        assertEquals("2", config.get("it's"));
        // Writing the key twice leaves a single row in each store; the quote in the key is doubled
        // inside the SQL condition.
        assertEquals(1, data.getDB().Count("GMKey='it''s'"));
        assertEquals(1, config.getDB().Count("GMKey='it''s'"));
        assertTrue(config.getDB().Exists("GMKey='it''s'"));
        assertFalse(config.getDB().Exists("GMKey='none'"));
        // A missing key reads as null from GMData but as an empty string from GMConfig.
        assertNull(data.get("none"));
        assertEquals("", config.get("none"));
    }

    /** Lets System.exit be seen instead of ending the test JVM. */
    private static final class ExitTrap extends SecurityManager {
        Integer status;

        @Override
        public void checkExit(int status) {
            // Records the status, then throws, so the exit does not happen and the status can be
            // asserted afterwards.
            this.status = status;
            throw new SecurityException("exit " + status);
        }

        /**
         * Left empty so every other permission check passes while the trap is installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }

    private static long hits(String part) {
        // Substring match over every request the stub recorded; parts end in "&" so
        // "Action=InGame&" does not also count a longer action name.
        return PlatformServer.analysisHits().stream().filter(h -> h.contains(part)).count();
    }

    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /** How many config JSON texts GMConfig has finished storing. */
    private static long configLoads() {
        // Each stored config is logged under SDKConfig with a message starting GMLog_{, so
        // counting those counts loads.
        return ShadowLog.getLogsForTag("SDKConfig").stream().filter(i -> i.msg.startsWith("GMLog_{")).count();
    }

    /** Gives background requests that should not happen time to show. */
    private static void settle() throws Exception {
        // Twenty-five rounds of idling the main looper and sleeping 20 ms give about half a
        // second.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
