package com.quadanor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.quadanor.bsyjh.MainActivity;
import com.quadanor.bsyjh.wxapi.WXEntryActivity;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.CommomDialog;
import com.quadanor.sdk.GMUsersManage;
import com.quadanor.sdk.GMWeixinAPI;
import com.quadanor.sdk.ac.AndroidJavaScript;
import com.quadanor.sdk.ac.GMControlActivity;
import com.quadanor.sdk.ac.GMLoginActivity;
import com.quadanor.sdk.ac.GMMainActivity;
import com.quadanor.sdk.ac.GMUserActivity;
import com.quadanor.sdk.ac.GMUserListActivity;
import com.quadanor.sdk.ac.GMWecomeActivity;
import com.quadanor.sdk.ac.PrivacyActivity;
import com.quadanor.stubs.PlatformServer;
import com.quadanor.stubs.PlatformServer.Account;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends AppTestBase {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;
    /**
     * 604,801 s in milliseconds: one second more than seven days (7 × 86,400 s = 604,800 s).
     */
    private static final long PAST_TIMEOUT = 604801_000L;

    @Test
    public void guestLoginFromTheMenuReachesTheGame() throws Exception {
        MainActivity game = startGame();
        guestLogin(game);
        assertLoggedIn(PlatformServer.accounts().get(0));
    }

    @Test
    public void savedLoginIsCheckedAndWelcomedIntoTheGame() throws Exception {
        saveAccount(PlatformServer.register("player01", "secret01"));
        MainActivity game = startGame();
        game.doLogin("1");
        GMWecomeActivity welcome = next(game, GMWecomeActivity.class);
        click(welcome, "gmwecome");
        returnResult(game, welcome);
        // The token is the UserSign that saveAccount stored ("sign-" + name), so the saved sign is
        // what reaches the game.
        assertTrue(unityMessages(), unityMessages().contains("loginCall: {\"uid\":\"" + PlatformServer.accounts().get(0).UserId + "\",\"token\":\"sign-player01\"}"));
    }

    @Test
    public void missingExpiredOrUnknownSavedLoginOpensTheMenu() throws Exception {
        // No saved login yet, so the menu opens.
        MainActivity game = startGame();
        game.doLogin("1");
        next(game, GMMainActivity.class);

        saveAccount(PlatformServer.register("player01", "secret01"));
        // Now saved, but moved more than seven days back, so the menu opens again.
        ageLogins(PAST_TIMEOUT);
        game.doLogin("1");
        next(game, GMMainActivity.class);

        saveAccount(PlatformServer.accounts().get(0));
        PlatformServer.reset();
        game.doLogin("1");
        next(game, GMMainActivity.class);
    }

    @Test
    public void accountLoginFillsTheSavedAccountChecksItsFieldsAndLogsIn() throws Exception {
        saveAccount(PlatformServer.register("player01", "secret01"));
        // The login is moved past the timeout so the menu opens instead of the welcome screen, and
        // the login screen shows the saved fields.
        ageLogins(PAST_TIMEOUT);
        MainActivity game = startGame();
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnLogin");
        GMLoginActivity login = next(menu, GMLoginActivity.class);
        assertEquals("player01", text(login, "txtUserName"));
        assertEquals("secret01", text(login, "txtPwd"));

        // With the name player01, a five-character password is refused with the UserNameTip
        // message.
        type(login, "txtPwd", "12345");
        click(login, "btnLogin");
        assertEquals(login.getString(Comm.getStringResIDByName(login, "UserNameTip")), lastToast());

        // This name and password pair opens GMControlActivity instead of logging in.
        type(login, "txtUserName", "gmtest789632145");
        type(login, "txtPwd", "789632145");
        click(login, "btnLogin");
        assertEquals(GMControlActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        type(login, "txtUserName", "player01");
        type(login, "txtPwd", "secret01");
        ConnectivityManager network = login.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the SDK only shows NetworkError and keeps the screen open; the
        // saved info is put back below.
        shadowOf(network).setActiveNetworkInfo(null);
        click(login, "btnLogin");
        assertEquals(login.getString(Comm.getStringResIDByName(login, "NetworkError")), lastToast());
        assertFalse(login.isFinishing());

        shadowOf(network).setActiveNetworkInfo(connected);
        click(login, "btnLogin");
        waitFor(login::isFinishing);
        // Results go back one level at a time: login screen to menu, then menu to game.
        returnResult(menu, login);
        returnResult(game, menu);
        assertLoggedIn(PlatformServer.accounts().get(0));
    }

    @Test
    public void registrationPageLogsTheNewAccountIn() throws Exception {
        MainActivity game = startGame();
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnRegister");
        GMUserActivity reg = next(menu, GMUserActivity.class);
        WebView web = reg.findViewById(Comm.getIdResIDByName(reg, "webView"));
        // The page URL the WebView loaded is posted to directly, as the page's form would post it.
        String page = post(shadowOf(web).getLastLoadedUrl(), "UserName=player01&Password=secret01");
        // The answer asks the page's script to call RegSuccess; the test makes that call itself
        // through the registered "Android" interface.
        assertTrue(page, page.contains("Android.RegSuccess('player01','secret01')"));

        ((AndroidJavaScript) shadowOf(web).getJavascriptInterface("Android")).RegSuccess("player01", "secret01");
        returnResult(menu, reg);
        waitFor(menu::isFinishing);
        returnResult(game, menu);
        assertEquals(1003, PlatformServer.accounts().get(0).RegType);
        assertLoggedIn(PlatformServer.accounts().get(0));
    }

    @Test
    public void savedAccountListShowsTenAccountsDeletesAndLogsInTheOnePicked() throws Exception {
        // Eleven accounts, player10 to player20, so one more than the list can show.
        for (int i = 0; i <= 10; i++) {
            saveAccount(PlatformServer.register("player" + (10 + i), "secret01"));
        }
        ContentValues guest = new ContentValues();
        // A guest row named after the ANDROID_ID set in AppTestBase, with RegType 1001; the list
        // must leave it out.
        guest.put("UserName", "device-0001");
        guest.put("RegType", 1001);
        new GMUsersManage(app).Save(guest);
        ageLogins(PAST_TIMEOUT);
        MainActivity game = startGame();
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnLogin");
        GMLoginActivity login = next(menu, GMLoginActivity.class);
        click(login, "btnChangeUserLogin");
        GMUserListActivity list = next(login, GMUserListActivity.class);
        List<String> shown = shownAccounts(list);
        assertEquals(10, shown.size());
        assertFalse(shown.contains("device-0001"));

        click(list, "btn0");
        assertFalse(shownAccounts(list).contains(shown.get(0)));
        // Deleting a row also removes it from the database: 11 − 1 = 10 accounts of type 1003
        // remain, below the limit of 20 asked for.
        assertEquals(10, new GMUsersManage(app).GetUserList(1003, 20).size());

        // After the deletion, row 0 shows a different account, and that one is picked.
        String picked = text(list, "username0");
        click(list, "username0");
        returnResult(login, list);
        waitFor(login::isFinishing);
        returnResult(menu, login);
        returnResult(game, menu);
        assertLoggedIn(account(picked));
    }

    @Test
    public void facebookLoginIsSavedAsRegTypeOne() throws Exception {
        MainActivity game = startGame();
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnFb");
        // The Facebook button starts a screen for a result; the test answers it with the extras
        // the Facebook LoginManager returns.
        ShadowActivity.IntentForResult facebook = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-4242").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_PROFILE, "{\"name\":\"Ann\",\"email\":\"ann@mail.example\"}"));
        waitFor(menu::isFinishing);
        returnResult(game, menu);
        Map<String, String> saved = new GMUsersManage(app).getCurrentLogin("");
        assertEquals("1", saved.get("RegType"));
        assertEquals("ann@mail.example", saved.get("UserName"));
        assertEquals("fb-4242", PlatformServer.accounts().get(0).Login);
        assertEquals("ann@mail.example", PlatformServer.accounts().get(0).Email);
        assertLoggedIn(PlatformServer.accounts().get(0));
    }

    @Test
    public void wechatLoginIsSavedAndReturnedByTheMenu() throws Exception {
        // Registering the package com.tencent.mm makes WeChat look installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        MainActivity game = startGame();
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnWechat");
        assertTrue(ShadowLog.getLogsForTag("WeChat").get(0).msg.startsWith("sendReq auth"));

        // Mimics WeChat calling back into the game with error code 0 and an auth code.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0).putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "wx-code-1")).setup();
        waitFor(() -> GMWeixinAPI.Wechat_Callback_Status == 5);
        Map<String, String> saved = new GMUsersManage(app).getCurrentLogin("");
        assertEquals("1007", saved.get("RegType"));
        // The saved name is "WC" followed by the auth code.
        assertEquals("WCwx-code-1", saved.get("UserName"));

        // The menu closes on its own within 500 ms of the saved WeChat login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(menu.isFinishing());
        returnResult(game, menu);
        assertLoggedIn(PlatformServer.accounts().get(0));
    }

    @Test
    public void wechatButtonIsInactiveWhenTheConfigTurnsItOff() throws Exception {
        PlatformServer.setConfigValue("isOpenWechat", 0);
        MainActivity game = startGame();
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        // With isOpenWechat set to 0, the button gets no click listener at all.
        assertFalse(menu.findViewById(Comm.getIdResIDByName(menu, "btnWechat")).hasOnClickListeners());
    }

    @Test
    public void welcomeScreenOpensTheAccountPagesThenCountsDownIntoTheGame() throws Exception {
        Account player = PlatformServer.register("player01", "secret01");
        saveAccount(player);
        MainActivity game = startGame();
        game.doLogin("1");
        GMWecomeActivity welcome = next(game, GMWecomeActivity.class);

        // The account-centre page is loaded with the saved account's UserKey.
        click(welcome, "gmuser");
        GMUserActivity centre = next(welcome, GMUserActivity.class);
        String page = shadowOf((WebView) centre.findViewById(Comm.getIdResIDByName(centre, "webView"))).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://www.sdkvendor.example/APPUser/Main?") && page.contains("UserKey=" + player.UserKey));
        returnResult(welcome, centre);

        click(welcome, "btnChangeUserLogin");
        GMMainActivity menu = next(welcome, GMMainActivity.class);
        returnResult(welcome, menu);

        // Even after both sub-screens return, the welcome screen finishes by itself no sooner than
        // 3500 ms after this point.
        long start = System.currentTimeMillis();
        waitFor(welcome::isFinishing);
        assertTrue(System.currentTimeMillis() - start >= 3500);
        returnResult(game, welcome);
        assertTrue(unityMessages(), unityMessages().contains("loginCall: {\"uid\":\"" + PlatformServer.accounts().get(0).UserId + "\",\"token\":\"sign-player01\"}"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void privacyNoticeAfterAFirstLoginReturnsOnlyOnceTicked() throws Exception {
        // AppTestBase sets FirstLogin, so the guest login counts as a first login and is followed
        // by the privacy notice.
        MainActivity game = startGame();
        guestLogin(game);
        PrivacyActivity privacy = next(game, PrivacyActivity.class);
        // The zh-rTW qualifier selects the privacy_TW.txt asset as the expected text.
        String expected = new String(app.getAssets().open("GMPrivacy/privacy_TW.txt").readAllBytes(), UTF_8);
        assertEquals(expected.trim(), text(privacy, "txtPrivacy").trim());

        // Submitting without ticking the box leaves the notice open; once it is ticked, the notice
        // finishes with RESULT_OK.
        click(privacy, "submit");
        assertFalse(privacy.isFinishing());
        ((CheckBox) privacy.findViewById(Comm.getIdResIDByName(privacy, "cbAgree"))).setChecked(true);
        click(privacy, "submit");
        assertTrue(privacy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
    }

    @Test
    public void guestIsRemindedToUpgradeOnlyAfterFortyEightHours() throws Exception {
        // The menu's result is not passed back to the game; the console screen below is built on
        // its own instead.
        MainActivity game = startGame();
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnGuest");
        waitFor(menu::isFinishing);
        GMControlActivity console = Robolectric.buildActivity(GMControlActivity.class).setup().get();

        loginFromConsole(console);
        // A fresh guest login shows no reminder dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommomDialog);

        // Every saved login is moved back 49 hours, just past the 48 hours the reminder waits for.
        ageLogins(49 * HOUR);
        loginFromConsole(console);
        CommomDialog reminder = (CommomDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        // The dialog's submit button is found with the console's resources and opens the upgrade
        // page.
        reminder.findViewById(Comm.getIdResIDByName(console, "submit")).performClick();
        GMUserActivity upgrade = next(console, GMUserActivity.class);
        String page = shadowOf((WebView) upgrade.findViewById(Comm.getIdResIDByName(upgrade, "webView"))).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://www.sdkvendor.example/APPUser/upgradeUser?"));
    }

    @Test
    public void loginScreensTakeTheDownloadedImageAsBackground() throws Exception {
        startGame();
        MainActivity game = startGame();
        // Two starts in a row: nothing is logged under GMInit, and exactly one download request is
        // queued.
        assertTrue(ShadowLog.getLogsForTag("GMInit").isEmpty());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The download manager's part: fetch the queued URI into the queued destination.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("http://cdn.sdkvendor.example/GM/login_bg.png", request.getUri().toString());
        // The destination's folder may not exist yet, so it is created before the copy.
        File image = new File(request.getDestination().getPath());
        image.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            game.doLogin("1");
            assertTrue(background(next(game, GMMainActivity.class)) instanceof BitmapDrawable);
        } finally {
            // The image is deleted even if an assertion fails.
            image.delete();
        }
    }

    private static void assertLoggedIn(Account account) {
        // Only the uid is matched, so any token passes.
        assertTrue(unityMessages(), unityMessages().contains("loginCall: {\"uid\":\"" + account.UserId + "\""));
    }

    /**
     * Writes the row the SDK keeps after an account login: RegType 1003 and a UserSign of "sign-"
     * + name, which the welcome tests expect as the token.
     */
    private void saveAccount(Account account) {
        ContentValues user = new ContentValues();
        user.put("UserId", account.UserId);
        user.put("UserSign", "sign-" + account.UserName);
        user.put("UserKey", account.UserKey);
        user.put("UserName", account.UserName);
        user.put("Password", account.Password);
        user.put("RegType", 1003);
        new GMUsersManage(app).Save(user);
    }

    /** Moves every saved login back in time by {@code millis}. */
    private void ageLogins(long millis) {
        // Opens the SDK's own GMData database; LoginTime is in milliseconds, and every row is
        // shifted.
        try (SQLiteDatabase db = app.openOrCreateDatabase("GMData", Context.MODE_PRIVATE, null)) {
            db.execSQL("UPDATE Users SET LoginTime = LoginTime - ?", new Object[]{millis});
        }
    }

    /**
     * Goes console login → welcome → confirm, then passes the welcome result back to the console.
     */
    private void loginFromConsole(GMControlActivity console) throws Exception {
        click(console, "GMLogin");
        GMWecomeActivity welcome = next(console, GMWecomeActivity.class);
        click(welcome, "gmwecome");
        returnResult(console, welcome);
    }

    private static Account account(String name) {
        for (Account a : PlatformServer.accounts()) {
            if (a.UserName.equals(name)) {
                return a;
            }
        }
        throw new AssertionError("no account " + name);
    }

    private static List<String> shownAccounts(GMUserListActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Rows f0 to f9 exist; only the visible ones count, so hidden rows don't add empty
            // names.
            if (list.findViewById(Comm.getIdResIDByName(list, "f" + i)).getVisibility() == View.VISIBLE) {
                names.add(text(list, "username" + i));
            }
        }
        return names;
    }

    private static String text(Activity activity, String idName) {
        return ((TextView) activity.findViewById(Comm.getIdResIDByName(activity, idName))).getText().toString();
    }

    private static void type(Activity activity, String idName, String value) {
        ((TextView) activity.findViewById(Comm.getIdResIDByName(activity, idName))).setText(value);
    }

    private static Drawable background(Activity activity) {
        return activity.findViewById(Comm.getIdResIDByName(activity, "mainbglayout")).getBackground();
    }

    /**
     * Posts a URL-encoded form; reading the input stream sends the request and returns the page
     * body as UTF-8.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
