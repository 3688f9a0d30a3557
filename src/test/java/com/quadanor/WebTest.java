/*
 * Robolectric tests that drive the game's SDK screens end to end. Each test starts the game
 * through the shared base class, walks from screen to screen with next and click, and checks what
 * the screens did: the URL each WebView loaded, the intents started and the results set. Page
 * behaviour is reached through the object registered under the JavaScript name Android, so a test
 * calls its methods directly, as a page script would. Platform answers are set up through
 * PlatformServer before startGame, and form posts use HttpURLConnection. Facebook, WeChat and LINE
 * replies are played back through Robolectric shadows, activity results and log tags.
 */
package com.quadanor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.quadanor.bsyjh.MainActivity;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMEvent;
import com.quadanor.sdk.GMFBInit;
import com.quadanor.sdk.GMUsersManage;
import com.quadanor.sdk.GMWeixinAPI;
import com.quadanor.sdk.ac.AndroidJavaScript;
import com.quadanor.sdk.ac.GMControlActivity;
import com.quadanor.sdk.ac.GMGooglePayActivity;
import com.quadanor.sdk.ac.GMLoginActivity;
import com.quadanor.sdk.ac.GMMainActivity;
import com.quadanor.sdk.ac.GMOpenViewActivity;
import com.quadanor.sdk.ac.GMPayActivity;
import com.quadanor.sdk.ac.GMUserActivity;
import com.quadanor.sdk.ac.GMWecomeActivity;
import com.quadanor.sdk.ac.OpenAPIActivity;
import com.quadanor.stubs.PlatformServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** Account pages, website, activity pages, the page bridge, sharing and the test console. */
public class WebTest extends AppTestBase {

    /**
     * Two mutual friends in the JSON form facebookUser puts into a profile. The friends checks
     * compare against exactly this text, so its order and spacing matter.
     */
    private static final String TWO_FRIENDS = "[{\"id\":\"fb-31\",\"name\":\"Ann\"},{\"id\":\"fb-32\",\"name\":\"Bo\"}]";

    /**
     * URL expected for event 2 called with ServerId 298, RoleName Hero and a Gift entry of G1.
     * UserKey and Lang stay empty in this flow.
     */
    private static final String EVENT_2 = "http://games.sdkvendor.example/event/2/?GameId=100073&ServerId=298"
            + "&RoleName=Hero&UserKey=&Lang=&Gift=G1";

    /**
     * A guest's user centre page must carry the guest's UserKey in its URL but never in the log.
     * Posting the upgrade form and then the page's UpgradeUserSuccess call must turn the stored
     * login into the named account with RegType 1003, both locally and on the platform.
     */
    @Test
    public void userCentreCarriesTheLoginAndItsUpgradePageMakesTheGuestAnAccount() throws Exception {
        // Set before startGame, as every PlatformServer setting in these tests is, so the game's
        // first request already sees it.
        PlatformServer.setConfigValue("isShowPrivacy", 0);
        MainActivity game = startGame();
        GMWecomeActivity welcome = welcomeAsGuest(game);
        click(welcome, "gmuser");
        GMUserActivity centre = next(welcome, GMUserActivity.class);
        // Index 0 is taken as the guest just created, since this test registers no other account.
        String key = PlatformServer.accounts().get(0).UserKey;
        String url = loadedUrl(centre);
        // The URL ends in _t= followed by a value the test does not pin, so only the prefix is
        // compared.
        assertTrue(url, url.startsWith("http://www.sdkvendor.example/APPUser/Main?&TypeId=1003&GameId=100073"
                + "&SystemId=3&AdsId=0&UserKey=" + key + "&Lang=en&ChannelId=1&_t="));
        // The UserKey must not appear anywhere in the log, not even inside a longer message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains(key)));

        // The form goes to the same page path with Main replaced by upgradeUser. The answer must
        // contain the page script's call back into Android.UpgradeUserSuccess, which the next line
        // plays by hand.
        assertTrue(post(url.replace("/Main?", "/upgradeUser?"), "UserName=hero2024&Password=secret99")
                .contains("Android.UpgradeUserSuccess"));
        bridge(centre).UpgradeUserSuccess("hero2024", "secret99");
        // The page finishes only after the upgrade work is done, so the test polls instead of
        // asserting at once.
        waitFor(centre::isFinishing);
        // RegType is kept as text in the local login but as an int on the platform; both must read
        // 1003 after the upgrade.
        Map<String, String> login = new GMUsersManage(app).getCurrentLogin("");
        assertEquals("hero2024", login.get("UserName"));
        assertEquals("1003", login.get("RegType"));
        assertEquals(1003, PlatformServer.accounts().get(0).RegType);
        // Hands the user centre's result back to the welcome screen, which must then show the new
        // user name.
        returnResult(welcome, centre);
        assertEquals("hero2024", text(welcome, "textUserName"));
    }

    /**
     * A password changed through the find-password page must be the one the login screen accepts
     * afterwards.
     */
    @Test
    public void findPasswordPageResetsThePasswordThatTheLoginScreenThenTakes() throws Exception {
        PlatformServer.register("player01", "oldpass01");
        MainActivity game = startGame();
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnLogin");
        GMLoginActivity login = next(menu, GMLoginActivity.class);
        click(login, "button");
        GMUserActivity page = next(login, GMUserActivity.class);
        String url = loadedUrl(page);
        // UserKey= is empty on this page because it is reached before any login.
        assertTrue(url, url.startsWith("http://www.sdkvendor.example/APPUser/findpw?&TypeId=1003&GameId=100073"
                + "&SystemId=3&AdsId=0&UserKey=&Lang=en&ChannelId=1&_t="));

        // The reset's answer is not checked; only its effect on the later login is.
        post(url, "UserName=player01&NewPassword=newpass02");
        // Closing the page from its script gives a cancelled result, not OK, even after a
        // successful reset.
        bridge(page).CloseUserManage();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        returnResult(login, page);
        type(login, "txtUserName", "player01");
        type(login, "txtPwd", "newpass02");
        click(login, "btnLogin");
        // The login waits on the server, so the screen finishes later. RESULT_OK then shows that
        // the new password was taken.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /**
     * Config values win over the game's data for the same placeholder: RoleId=[RoleId] becomes
     * cfg-role. A placeholder nothing fills is removed, but only the first leftover in a
     * parameter. So Gift=[Gift] becomes Gift=, and Pair=[A][B] keeps [B].
     */
    @Test
    public void websiteFillsPlaceholdersConfigFirstThenDataThenArgumentsAndDropsTheFirstLeftoverOfEachPart()
            throws Exception {
        PlatformServer.setConfigValue("RoleId", "cfg-role");
        PlatformServer.setConfigValue("GMWebSiteURL", "http://games.sdkvendor.example/site/?GameId=[GameId]"
                + "&SystemId=[SystemId]&RoleId=[RoleId]&ServerId=[ServerId]&RoleName=[RoleName]&RoleLevel=[RoleLevel]"
                + "&UserKey=[UserKey]&Lang=[Lang]&Gift=[Gift]&Pair=[A][B]");
        GMOpenViewActivity site = website(backDoor(startGame()));
        assertEquals("http://games.sdkvendor.example/site/?GameId=100073&SystemId=3&RoleId=cfg-role&ServerId=298"
                + "&RoleName=勇敢的血风&RoleLevel=20&UserKey=&Lang=en&Gift=&Pair=[B]", loadedUrl(site));
    }

    @Test
    public void activityPageOpensTheEventUrlFilledFromItsData() throws Exception {
        MainActivity game = startGame();
        // The map's Gift entry is what appears as Gift=G1 in EVENT_2.
        sdk(game).GMActivity("2", "298", "Hero", Collections.singletonMap("Gift", "G1"));
        assertEquals(EVENT_2, loadedUrl(next(game, GMOpenViewActivity.class)));
    }

    @Test
    public void activityWithoutEventDataShowsAMessage() throws Exception {
        // With the event's Data.json hidden, the SDK must show the toast "have not data" and start
        // no page.
        PlatformServer.hide("/Event/2/Data.json");
        MainActivity game = startGame();
        sdk(game).GMActivity("2", "298", "Hero", null);
        // The toast comes after the request returns, so it is polled.
        waitFor(() -> "have not data".equals(lastToast()));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void eventDataIsServedFromTheCacheUntilItsAddTimeChanges() throws Exception {
        MainActivity game = startGame();
        GMApp sdk = sdk(game);
        sdk.GMActivity("2", "298", "Hero", Collections.singletonMap("Gift", "G1"));
        next(game, GMOpenViewActivity.class);

        // Opens the database the SDK caches events in, so the cached row can be changed behind its
        // back.
        SQLiteDatabase db = app.openOrCreateDatabase("GMData", 0, null);
        ContentValues cached = new ContentValues();
        cached.put("Data", "{\"Url\":\"http://games.sdkvendor.example/cached/\"}");
        // Only Data is changed and AddTime is left as it was. The next call must therefore take
        // the row from the cache and open the edited URL.
        db.update("Event", cached, "EventId=?", new String[]{"2"});
        sdk.GMActivity("2", "298", "Hero", Collections.singletonMap("Gift", "G1"));
        assertEquals("http://games.sdkvendor.example/cached/", loadedUrl(next(game, GMOpenViewActivity.class)));

        ContentValues older = new ContentValues();
        // Changing AddTime makes the cached row stale. The next call must fetch the event again
        // and open EVENT_2 instead of the edited URL.
        older.put("AddTime", "20230101000000");
        db.update("Event", older, "EventId=?", new String[]{"2"});
        db.close();
        sdk.GMActivity("2", "298", "Hero", Collections.singletonMap("Gift", "G1"));
        assertEquals(EVENT_2, loadedUrl(next(game, GMOpenViewActivity.class)));
    }

    /**
     * Two requests for different events run at once. Each callback must get its own event's data
     * and run on the main looper.
     */
    @Test
    public void eventDataAnswersEachAskerWithItsOwnEventOnTheMainThread() throws Exception {
        GMEvent event = new GMEvent(startGame());
        Map<String, String> answers = new ConcurrentHashMap<>();
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        for (String id : new String[] {"1", "10002"}) {
            // The lambda captures id, so answers are keyed by the event asked for, not by the
            // order they arrive in.
            event.getEvent(id, data -> {
                answers.put(id, data);
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            });
        }
        waitFor(() -> answers.size() == 2);
        assertTrue(answers.get("1").contains("Brave Blood Wind"));
        assertTrue(answers.get("10002").contains("Invite friends"));
        // A list is used rather than a flag, so a callback that runs twice or off the main thread
        // also fails the check.
        assertEquals(Arrays.asList(true, true), onMainThread);
    }

    /**
     * Each Open call from the page must start the named SDK screen for a result, with
     * GMApp.GMActivity_RequestCode, and finish the page. OpenTest instead reopens the console and
     * also finishes the page.
     */
    @Test
    public void pageBridgeOpensSdkScreensForThePagesRequest() throws Exception {
        GMControlActivity console = backDoor(startGame());
        assertBridgeOpens(console, AndroidJavaScript::OpenMain, GMMainActivity.class);
        assertBridgeOpens(console, AndroidJavaScript::OpenLogin, GMLoginActivity.class);
        assertBridgeOpens(console, AndroidJavaScript::OpenWecome, GMWecomeActivity.class);
        assertBridgeOpens(console, AndroidJavaScript::OpenPay, GMPayActivity.class);

        GMOpenViewActivity page = website(console);
        bridge(page).OpenTest();
        assertEquals(GMControlActivity.class.getName(), started(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /**
     * ClosePay with 0 returns OK with the order number as OrderSN, and ClosePay with 1 cancels.
     * CloseOpenView cancels. GiveGift returns OK with the gift code as Action.
     */
    @Test
    public void pageBridgeClosesThePageWithItsResult() throws Exception {
        GMControlActivity console = backDoor(startGame());
        GMOpenViewActivity paid = assertBridgeCloses(console, js -> js.ClosePay(0, "GM00000001"), Activity.RESULT_OK);
        assertEquals("GM00000001", shadowOf(paid).getResultIntent().getStringExtra("OrderSN"));
        assertBridgeCloses(console, js -> js.ClosePay(1, "GM00000001"), Activity.RESULT_CANCELED);
        assertBridgeCloses(console, AndroidJavaScript::CloseOpenView, Activity.RESULT_CANCELED);
        GMOpenViewActivity page = assertBridgeCloses(console, js -> js.GiveGift("gift-2024"), Activity.RESULT_OK);
        assertEquals("gift-2024", shadowOf(page).getResultIntent().getStringExtra("Action"));
    }

    /**
     * The friends request fills the console's Content. On the page, a share and an invite each
     * report back by loading a javascript: URL that calls the page script.
     */
    @Test
    public void pageSharesAndInvitesOnFacebookAndAnswersThePageScript() throws Exception {
        GMControlActivity console = backDoor(startGame());
        click(console, "FBGetFriends");
        facebookAnswers(console, LoginManager.REQUEST_CODE, facebookUser("fb-1", TWO_FRIENDS));
        // The console appends a heading line and then the friends JSON to Content, so the end of
        // the text is compared.
        waitFor(() -> text(console, "Content").endsWith("\n讀取FB好友\n" + TWO_FRIENDS));
        GMOpenViewActivity page = website(console);
        AndroidJavaScript js = bridge(page);

        js.FBShare("Event", "Join", "http://cdn.sdkvendor.example/GM/share.png", "http://games.sdkvendor.example/share/");
        facebookAnswers(page, ShareDialog.REQUEST_CODE, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        // The page learns the outcome only through the last URL loaded into its WebView, so the
        // test polls for that exact call.
        waitFor(() -> "javascript:mqfblike.sharecallback(1)".equals(loadedUrl(page)));

        js.FBInvite("http://games.sdkvendor.example/applink/", "http://cdn.sdkvendor.example/GM/invite.png");
        facebookAnswers(page, AppInviteDialog.REQUEST_CODE, new Intent());
        waitFor(() -> "javascript:mqfblike.invitecallback(2)".equals(loadedUrl(page)));
    }

    @Test
    public void pageOpensTheBrowserTheFacebookPageAndOtherApps() throws Exception {
        GMOpenViewActivity page = website(backDoor(startGame()));
        AndroidJavaScript js = bridge(page);

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName otherBrowser = new ComponentName("com.example.browser", "com.example.browser.Main");
        pm.addActivityIfNotPresent(otherBrowser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        pm.addIntentFilterForActivity(otherBrowser, web);
        // While checkActivities is on, starting an intent that no activity resolves throws, so a
        // browser is registered first. The finally block turns it off again so the Facebook and
        // app checks below don't depend on it.
        shadowOf(app).checkActivities(true);
        try {
            js.OpenBrowser("http://www.gamesite.example/");
            Intent browser = started(page);
            // With only an unknown browser installed, the intent has no component and the system
            // chooses the app.
            assertNull(browser.getComponent());
            assertEquals("http://www.gamesite.example/", browser.getDataString());
            ComponentName stockBrowser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
            // Once the stock browser package is present, the page targets it directly.
            pm.addActivityIfNotPresent(stockBrowser);
            pm.addIntentFilterForActivity(stockBrowser, web);
            js.OpenBrowser("http://www.gamesite.example/");
            assertEquals("com.android.browser", started(page).getComponent().getPackageName());
        } finally {
            shadowOf(app).checkActivities(false);
        }

        js.OpenFBPage("https://www.facebook.com/bsyjh");
        assertEquals("https://www.facebook.com/bsyjh", started(page).getDataString());
        install("com.facebook.katana");
        js.OpenFBPage("https://www.facebook.com/bsyjh");
        assertEquals("fb://facewebmodal/f?href=https%3A%2F%2Fwww.facebook.com%2Fbsyjh", started(page).getDataString());

        // With the app missing, OpenApp opens its market page. Once a launcher activity is
        // registered, it starts that activity instead.
        js.OpenApp("com.example.othergame");
        assertEquals("market://details?id=com.example.othergame", started(page).getDataString());
        installLauncher("com.example.othergame");
        js.OpenApp("com.example.othergame");
        assertEquals("com.example.othergame.Main", started(page).getComponent().getClassName());
    }

    @Test
    public void facebookSharesInvitesAndAsksForFriendsWithTheEventData() throws Exception {
        MainActivity game = startGame();
        // With a current token, share and invite start their dialogs without a login step first.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", "fb-1"));

        Answer share = new Answer();
        GMFBInit fb = new GMFBInit(game);
        fb.Share("1", share);
        assertEquals("Brave Blood Wind", started(game).getStringExtra(ShareDialog.EXTRA_TITLE));
        Intent posted = new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-77");
        // onActivityResult returns whether the callback manager took the request, so the call is
        // repeated until it does.
        waitFor(() -> fb.FBCallbackManager.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, posted));
        assertEquals("post-77", share.ok);

        new GMFBInit(game).Invite("10002");
        Intent invite = started(game);
        assertEquals(AppInviteDialog.ACTION, invite.getAction());
        assertEquals("http://games.sdkvendor.example/applink/", invite.getStringExtra(AppInviteDialog.EXTRA_APPLINK_URL));
        assertEquals("http://cdn.sdkvendor.example/GM/invite.png",
                invite.getStringExtra(AppInviteDialog.EXTRA_PREVIEW_IMAGE_URL));

        // Without a token, getFriends must first start Facebook's login.
        AccessToken.setCurrentAccessToken(null);
        Answer cancelled = new Answer();
        GMFBInit login = new GMFBInit(game);
        login.getFriends(cancelled);
        assertEquals(LoginManager.ACTION, started(game).getAction());
        // A cancelled login reaches the caller as OnError with "cancel login".
        login.FBCallbackManager.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
        assertEquals("cancel login", cancelled.error);

        Answer friends = new Answer();
        GMFBInit relogin = new GMFBInit(game);
        relogin.getFriends(friends);
        assertEquals(LoginManager.ACTION, started(game).getAction());
        // A successful login whose profile carries mutual friends must hand exactly that JSON text
        // to OnSuccess.
        relogin.FBCallbackManager.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                facebookUser("fb-2", TWO_FRIENDS));
        waitFor(() -> friends.done);
        assertEquals(TWO_FRIENDS, friends.ok.toString());
    }

    @Test
    public void wechatSharesTheEventTextAndImages() throws Exception {
        // Event 10002's data is hidden so that the third share fails with "no data".
        PlatformServer.hide("/Event/10002/Data.json");
        MainActivity game = startGame();
        Answer text = new Answer();
        new GMWeixinAPI(game).Share("1", text);
        waitFor(() -> text.done);
        assertNull(text.error);
        // WeChat requests are read back from the log. The transaction is "text" plus digits that
        // are not pinned, so a pattern is used; (?s) lets .* cross line breaks.
        assertTrue(wechat(), wechat().matches("(?s).*scene=0 transaction=text\\d+ description=Join me in the game!.*"));

        // Sharing a bitmap with argument 2 must be logged with scene=1 and an img transaction.
        new GMWeixinAPI(game).Share(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), 2);
        assertTrue(wechat(), wechat().matches("(?s).*scene=1 transaction=img\\d+ .*"));

        Answer missing = new Answer();
        new GMWeixinAPI(game).Share("10002", missing);
        waitFor(() -> missing.done);
        assertEquals("no data", missing.error);
    }

    @Test
    public void lineShareSendsTheTextToLineOrOpensItsMarketPage() throws Exception {
        GMControlActivity console = backDoor(startGame());
        click(console, "btnLineShare");
        // Without LINE installed, the market page opens. With a launcher activity registered, the
        // text is sent to the LINE package through ACTION_SEND.
        assertEquals("market://details?id=jp.naver.line.android", started(console).getDataString());

        installLauncher("jp.naver.line.android");
        click(console, "btnLineShare");
        Intent send = started(console);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("jp.naver.line.android", send.getPackage());
        assertEquals("I share a url: http://www.gamesite.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void consoleShowsTheSetUpAndItsButtonsOpenLoginPayInstallHelperAndFacebook() throws Exception {
        // A Facebook app link is opened through OpenAPIActivity before the game starts. The
        // giftcode in its target_url must then show up on the console.
        Bundle link = new Bundle();
        link.putString("target_url", "https://games.sdkvendor.example/gift?giftcode=GIFT-1");
        Robolectric.buildActivity(OpenAPIActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra("al_applink_data", link)).setup();
        GMControlActivity console = backDoor(startGame());
        String content = text(console, "Content");
        // Each piece is checked as a substring, because values such as KeyHash and UserKey follow
        // the = and are not fixed here.
        for (String part : new String[]{"PackName=com.quadanor.bsyjh", "KeyHash=", "UserKey=", "giftcode=GIFT-1",
                "promoCode=", "APIDomain=http://api.sdkvendor.example"}) {
            assertTrue(content, content.contains(part));
        }

        click(console, "GMLogin");
        assertEquals(GMMainActivity.class.getName(), started(console).getComponent().getClassName());
        click(console, "GMPay");
        assertEquals(GMGooglePayActivity.class.getName(), started(console).getComponent().getClassName());
        click(console, "test2");
        // Button test2 asks in a dialog first. Only its positive button opens the helper app's
        // market page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.trueqwallet.payingsafe", started(console).getDataString());

        click(console, "FBShare");
        assertEquals(ShareDialog.ACTION, started(console).getAction());
        click(console, "FBInvite");
        assertEquals(AppInviteDialog.ACTION, started(console).getAction());
        click(console, "FBGetFriends");
        assertEquals(LoginManager.ACTION, started(console).getAction());
    }

    /** What a share or friends request answered. */
    private static final class Answer implements GMFBInit.FBResult, GMWeixinAPI.WXResult {
        /**
         * The fields are volatile because answers may arrive on another thread while the test
         * polls them with waitFor.
         */
        volatile Object ok;
        volatile String error;
        volatile boolean done;

        @Override
        public void OnSuccess(Object data) {
            ok = data;
            // done is written after the value, so a poller that sees done also sees ok or error.
            done = true;
        }

        @Override
        public void OnError(String message) {
            error = message;
            done = true;
        }
    }

    /**
     * Expects doLogin to open the welcome screen once a guest login exists.
     */
    private GMWecomeActivity welcomeAsGuest(MainActivity game) throws Exception {
        guestLogin(game);
        game.doLogin("1");
        return next(game, GMWecomeActivity.class);
    }

    /** The test console, reached through the login screen's back door. */
    private GMControlActivity backDoor(MainActivity game) throws Exception {
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnLogin");
        GMLoginActivity login = next(menu, GMLoginActivity.class);
        // For these fixed credentials the login screen opens the console rather than logging in.
        type(login, "txtUserName", "gmtest789632145");
        type(login, "txtPwd", "789632145");
        click(login, "btnLogin");
        return next(login, GMControlActivity.class);
    }

    /**
     * The console's GMShare button opens the website page, which holds the WebView and bridge that
     * most page tests use.
     */
    private GMOpenViewActivity website(GMControlActivity console) throws Exception {
        click(console, "GMShare");
        return next(console, GMOpenViewActivity.class);
    }

    /**
     * Each check uses a new page, since a bridge call that opens a screen finishes the page it
     * came from.
     */
    private void assertBridgeOpens(GMControlActivity console, Consumer<AndroidJavaScript> call, Class<?> screen)
            throws Exception {
        GMOpenViewActivity page = website(console);
        call.accept(bridge(page));
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        assertEquals(GMApp.GMActivity_RequestCode, opened.requestCode);
        assertTrue(page.isFinishing());
    }

    /**
     * Returns the page so the caller can read extras from its result intent.
     */
    private GMOpenViewActivity assertBridgeCloses(GMControlActivity console, Consumer<AndroidJavaScript> call,
            int result) throws Exception {
        GMOpenViewActivity page = website(console);
        call.accept(bridge(page));
        assertTrue(page.isFinishing());
        assertEquals(result, shadowOf(page).getResultCode());
        return page;
    }

    /** Facebook's login screen answering for a user whose profile holds just these mutual friends. */
    private static Intent facebookUser(String userId, String mutualFriends) {
        // The token is derived from the user id, so fb-1 gives token-fb-1. The profile is the JSON
        // object {"mutual_friends": ...}.
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_ACCESS_TOKEN,
                "token-" + userId).putExtra(LoginManager.EXTRA_PROFILE, "{\"mutual_friends\":" + mutualFriends + "}");
    }

    /** Plays Facebook's screen that the activity started last. */
    private static void facebookAnswers(Activity activity, int requestCode, Intent answer) {
        // Takes the pending request for a result and checks it is the expected Facebook screen
        // before answering RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // Idling the main looper runs whatever the result posted, so the checks that follow see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent started last (screens opened from a background request are waited for). */
    private static Intent started(Activity from) throws Exception {
        // Polls because some screens are started only after a background request returns.
        // getNextStartedActivity also removes the intent, so each call yields the next one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The game's SDK object, as the game's own code holds it. */
    private static GMApp sdk(MainActivity game) throws Exception {
        // Reads the private gmApp field so the test calls the same object the game uses.
        Field field = MainActivity.class.getDeclaredField("gmApp");
        field.setAccessible(true);
        return (GMApp) field.get(game);
    }

    private static WebView webView(Activity screen) {
        // Views are looked up by resource name through Comm.
        return (WebView) screen.findViewById(Comm.getIdResIDByName(screen, "webView"));
    }

    private static String loadedUrl(Activity screen) {
        // The shadow keeps only the last URL loaded, so a javascript: callback replaces the page
        // URL here.
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    private static AndroidJavaScript bridge(Activity screen) {
        // The object the page script sees as Android; calling its methods acts as the page would.
        return (AndroidJavaScript) shadowOf(webView(screen)).getJavascriptInterface("Android");
    }

    private static String text(Activity screen, String idName) {
        return ((TextView) screen.findViewById(Comm.getIdResIDByName(screen, idName))).getText().toString();
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(Activity screen, String idName, String value) {
        ((TextView) screen.findViewById(Comm.getIdResIDByName(screen, idName))).setText(value);
    }

    /**
     * Joins every message logged under the WeChat tag, one per line, for the pattern checks.
     */
    private static String wechat() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeChat")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /**
     * Registers a bare package with no activities, which is enough for the SDK to treat the app as
     * installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Registers an activity named after the package plus .Main, with a MAIN/LAUNCHER filter, so
     * the package has a launch intent.
     */
    private void installLauncher(String packageName) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Posts a page's form as its browser would, through the proxy to the platform stand-in. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        // setDoOutput makes the connection send a body, which turns the request into a POST.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(UTF_8));
        }
        // An HTTP error status makes getInputStream throw, so a rejected form fails the test.
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }
}
