/*
 * Tests the game's payment paths against the PlatformServer stub: the web pay page, Google Play
 * billing through PaidStore, the balance screen, and a wallet channel picked by the PaymentMode
 * config value. Each test logs an account in with loggedIn, starts the game, and calls pay or
 * GMPay. It then follows the screen that opens with next, waits for order state on the server, a
 * toast or a message to the game, and finally checks the server's orders and the GMOrderMend
 * table. PaidStore is reset after every test.
 */
package com.quadanor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.PaidStore;
import com.quadanor.bsyjh.MainActivity;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMChannelPay;
import com.quadanor.sdk.GMConfig;
import com.quadanor.sdk.GMInterface;
import com.quadanor.sdk.GMOrderMend;
import com.quadanor.sdk.GMUsersManage;
import com.quadanor.sdk.ac.GMGooglePayActivity;
import com.quadanor.sdk.ac.GMOpenViewActivity;
import com.quadanor.sdk.ac.GMPayActivity;
import com.quadanor.stubs.PlatformServer;
import com.quadanor.stubs.PlatformServer.Account;
import com.quadanor.stubs.PlatformServer.Order;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

public class PayTest extends AppTestBase {

    /**
     * The exact lines unityMessages collects when the game is told a recharge succeeded or failed;
     * some tests match them with contains, others compare the whole text, one line each with a
     * trailing newline.
     */
    private static final String SUCCESS = "AndroidCallBack.showMeg: 充值成功!";
    private static final String FAILURE = "AndroidCallBack.showMeg: 充值失败!";
    /**
     * The wallet app the channel pay launches; channel tests install it in the shadow package
     * manager, and its package name is what the market link asks for when it is missing.
     */
    private static final ComponentName WALLET =
            new ComponentName("com.trueqwallet.payingsafe", "com.hellobanana.orange.MainActivity");
    /**
     * Ignores both results, so tests that pass it judge the outcome by server orders and toasts
     * instead.
     */
    private static final GMInterface.GMPayResult NO_ANSWER = new GMInterface.GMPayResult() {
        @Override
        public void OnSuccess(Object o) {
        }

        @Override
        public void OnError(String s) {
        }
    };

    /**
     * PaidStore.pay, payWhile and payWithPayload change store state, and resetting it here keeps
     * one test's purchase out of the next.
     */
    @After
    public void storeUnpaid() {
        PaidStore.unpaid();
    }

    @Test
    public void gamePaysOnTheWebPayPageWhenTheServerRuleMatches() throws Exception {
        Account a = loggedIn();
        MainActivity game = startGame();
        // With this set, the page the stub serves for the POST calls ClosePay with code 0; the
        // unpaid test below gets code 1.
        PlatformServer.setWebPayPaid(true);
        game.pay("7", "490", "r1", "Hero", "10", "A17", "1");
        GMPayActivity page = next(game, GMPayActivity.class);
        String url = webUrl(page);
        // Price 490 picks product 04, and Extra carries the URL-encoded "sid=7&orderId=A17", which
        // is the server id and the game's own order id.
        assertTrue(url, url.startsWith("http://www.sdkvendor.example/APPRecharge?") && url.endsWith(
                "&ServerId=7&RoleId=r1&RoleName=Hero&RoleLevel=10&ItemCode=bsyjh_gp_quadanor04"
                        + "&Extra=sid%3D7%26orderId%3DA17&UserKey=" + a.UserKey));
        // The served page only names the order inside its script, so the number is read from the
        // HTML and ClosePay is called here the way that script would call it.
        String sn = pageCall(post(url), "ClosePay\\(0,'(GM\\d+)'\\)");
        page.ClosePay(0, sn);
        assertTrue(unityMessages(), unityMessages().contains(SUCCESS));
        assertTrue(page.isFinishing());
        // The server marks the order as reported by the client after ClosePay returns, so this
        // waits rather than asserting at once.
        waitFor(() -> order(sn).ClientReported);
    }

    @Test
    public void webPayPageReportsAnUnpaidCloseAsFailureAndOpensLinkedViews() throws Exception {
        loggedIn();
        MainActivity game = startGame();
        game.pay("1", "30", "r1", "Hero", "10", "A1", "1");
        GMPayActivity page = next(game, GMPayActivity.class);
        String sn = pageCall(post(webUrl(page)), "ClosePay\\(1,'(GM\\d+)'\\)");
        page.OpenView("http://www.sdkvendor.example/help");
        // OpenView starts GMOpenViewActivity for a result, with the link passed in the URL extra.
        ShadowActivity.IntentForResult view = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(GMOpenViewActivity.class.getName(), view.intent.getComponent().getClassName());
        assertEquals("http://www.sdkvendor.example/help", view.intent.getStringExtra("URL"));
        page.ClosePay(1, sn);
        // Comparing the whole text shows the failure line is the only message, so nothing reported
        // success first.
        assertEquals(FAILURE + "\n", unityMessages());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pricesPickTheirProductsAndAnUnknownPriceStartsNothing() throws Exception {
        loggedIn();
        MainActivity game = startGame();
        // Price to product suffix; both 1 and 30 map to 01, so for example a price of "990" must
        // load a URL with ItemCode=bsyjh_gp_quadanor06.
        String[][] products = {{"1", "01"}, {"30", "01"}, {"150", "02"}, {"490", "04"}, {"990", "06"},
                {"1790", "07"}, {"2990", "09"}};
        for (String[] p : products) {
            game.pay("1", p[0], "r1", "Hero", "10", "A1", "1");
            String url = webUrl(next(game, GMPayActivity.class));
            assertTrue(p[0] + " -> " + url, url.contains("&ItemCode=bsyjh_gp_quadanor" + p[1] + "&"));
        }
        // 31 is not in the table. The sleep and the idle give any background work time to start a
        // screen or send a message, and neither may happen.
        game.pay("1", "31", "r1", "Hero", "10", "A1", "1");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("", unityMessages());
    }

    @Test
    public void googlePlayFromTheGameFailsUnpaidAndSettlesThePaidOrder() throws Exception {
        PlatformServer.setConfigValue("PaymentMode", 1);
        loggedIn();
        MainActivity game = startGame();
        // PaymentMode 1 sends this pay straight to Google Play; PaidStore is still unpaid, so the
        // purchase fails, the order stays unpaid under type 15, and the game hears nothing.
        game.pay("1", "150", "r1", "Hero", "1", "A1", "0");
        waitFor(() -> string("purchase_failure").equals(lastToast()));
        assertFalse(onlyOrder().Paid);
        assertEquals(15, onlyOrder().PayTypeId);
        assertEquals("", unityMessages());

        PaidStore.pay();
        game.pay("1", "150", "r1", "Hero", "1", "A1", "0");
        waitFor(() -> unityMessages().contains(SUCCESS));
        // The paid pay creates a second order beside the unpaid first one, taken here as the
        // second entry.
        Order paid = new ArrayList<>(PlatformServer.orders().values()).get(1);
        assertTrue(paid.Paid);
        // For order GM123 the stored channel order number would be GPA.0000-GM123. No mend row
        // left and a consume of product 02 (price 150) show the purchase was settled and used up.
        assertEquals("GPA.0000-" + paid.OrderSN, paid.ChannelOrderSN);
        assertEquals(Collections.emptyList(), mendRows());
        assertTrue(logged("IabHelper", "consume bsyjh_gp_quadanor02"));
        waitFor(() -> order(paid.OrderSN).ClientReported);
    }

    @Test
    public void googlePlayPurchaseCarryingAnotherOrderNumberIsRefused() throws Exception {
        PlatformServer.setConfigValue("PaymentMode", 1);
        loggedIn();
        MainActivity game = startGame();
        // The purchase carries an order number that differs from the one this pay creates, so
        // verification fails: no payment, no mend row, no consume and no message.
        PaidStore.payWithPayload("GM99999999");
        game.pay("1", "150", "r1", "Hero", "1", "A1", "0");
        waitFor(() -> string("purchase_failure_verify").equals(lastToast()));
        assertFalse(onlyOrder().Paid);
        assertEquals(Collections.emptyList(), mendRows());
        assertEquals("", unityMessages());
        assertFalse(logged("IabHelper", "consume"));
    }

    @Test
    public void googlePlayPurchaseThePlatformDidNotSettleStaysOwnedAndIsSettledAtTheNextPay() throws Exception {
        PlatformServer.setConfigValue("PaymentMode", 1);
        loggedIn();
        MainActivity game = startGame();
        // The server goes down while the purchase is made, so settling it fails with NetworkError;
        // the finally restarts the server even if the wait times out.
        PaidStore.payWhile(PlatformServer::stop);
        try {
            game.pay("1", "150", "r1", "Hero", "1", "A1", "0");
            waitFor(() -> string("NetworkError").equals(lastToast()));
        } finally {
            PlatformServer.start();
        }
        assertFalse(onlyOrder().Paid);
        assertFalse(logged("IabHelper", "consume"));

        // The unconsumed purchase is still owned, so this pay settles it. onlyOrder shows no
        // second order was made, and the purchase is then consumed.
        game.pay("1", "150", "r1", "Hero", "1", "A1", "0");
        waitFor(() -> unityMessages().contains(SUCCESS));
        assertTrue(onlyOrder().Paid);
        assertEquals("GPA.0000-" + onlyOrder().OrderSN, onlyOrder().ChannelOrderSN);
        assertTrue(logged("IabHelper", "consume bsyjh_gp_quadanor02"));
        assertEquals(Collections.emptyList(), mendRows());
    }

    @Test
    public void payPageGooglePlayButtonBuysThePagesItem() throws Exception {
        PaidStore.pay();
        loggedIn();
        MainActivity game = startGame();
        game.pay("1", "30", "r1", "Hero", "10", "A1", "1");
        GMPayActivity page = next(game, GMPayActivity.class);
        // The page's button buys the item it names (06), not the one the price chose (01), and the
        // page closes once paid.
        page.OpenGooglePlay("bsyjh_gp_quadanor06");
        waitFor(() -> unityMessages().contains(SUCCESS));
        assertEquals("bsyjh_gp_quadanor06", onlyOrder().ItemCode);
        assertTrue(onlyOrder().Paid);
        assertTrue(page.isFinishing());
    }

    @Test
    public void balanceScreenGooglePlayButtonNeedsANetworkThenSettlesThePurchase() throws Exception {
        PaidStore.pay();
        loggedIn();
        MainActivity game = startGame();
        game.pay("1", "1790", "r1", "Hero", "1", "A1", "0");
        GMGooglePayActivity screen = next(game, GMGooglePayActivity.class);
        ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Removing the active network makes submit stop at the NetworkError toast. The saved
        // NetworkInfo is put back so the second submit can go on and buy product 07, the one price
        // 1790 picks.
        net.setActiveNetworkInfo(null);
        click(screen, "submit");
        assertEquals(string("NetworkError"), lastToast());
        net.setActiveNetworkInfo(connected);
        click(screen, "submit");
        waitFor(() -> unityMessages().contains(SUCCESS));
        assertEquals("bsyjh_gp_quadanor07", onlyOrder().ItemCode);
        assertTrue(onlyOrder().Paid);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void balanceScreenShowsTheAccountCopiesItsIdAndPaysFromTheBalance() throws Exception {
        Account a = loggedIn();
        PlatformServer.credit(a.UserId, 200);
        MainActivity game = startGame();
        game.pay("1", "150", "r1", "Hero", "1", "A17", "0");
        GMGooglePayActivity screen = next(game, GMGooglePayActivity.class);
        // The balance is loaded in the background, so this waits until the screen shows the
        // credited 200.
        waitFor(() -> text(screen, "text_cash").equals("200"));
        assertEquals(String.valueOf(a.UserId), text(screen, "text_UserId"));
        click(screen, "btnCopy");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("ID:" + a.UserId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string("textCopySuccess"), lastToast());
        click(screen, "cancel");
        assertTrue(screen.isFinishing());

        game.pay("1", "150", "r1", "Hero", "1", "A17", "0");
        click(next(game, GMGooglePayActivity.class), "button");
        waitFor(() -> unityMessages().contains(SUCCESS));
        Order o = onlyOrder();
        assertTrue(o.Paid);
        assertEquals(PlatformServer.PAY_BALANCE, o.PayTypeId);
        // Paying 150 from the credited 200 leaves 50 on the stub's account.
        assertEquals(50, a.Balance);
        assertTrue(logged("MainActivity", "sucstr=" + o.OrderSN));

        // With 50 left, a second pay of 150 fails, and the messages show the earlier success
        // followed by this failure.
        game.pay("1", "150", "r1", "Hero", "1", "A18", "0");
        click(next(game, GMGooglePayActivity.class), "button");
        waitFor(() -> unityMessages().contains(FAILURE));
        assertEquals(SUCCESS + "\n" + FAILURE + "\n", unityMessages());
    }

    @Test
    public void channelPayOpensTheWalletByConfigAloneAndSettlesWithItsOrderNumber() throws Exception {
        PlatformServer.setConfigValue("PaymentMode", 3);
        loggedIn();
        MainActivity game = startGame();
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = WALLET.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(wallet);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(WALLET);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(WALLET, launcher);
        // With activity checks on, starting an intent that nothing resolves fails, so the wallet
        // must be installed with a launcher filter before it can be opened.
        shadowOf(app).checkActivities(true);
        new GMApp(game, gmKey(game), "quadanor", "1")
                .GMPay("bsyjh_gp_quadanor04", "1", "r1", "Hero", 10, "", NO_ANSWER, 1, 0, 0);
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(WALLET, started.intent.getComponent());
        assertEquals("bsyjh_gp_quadanor04", started.intent.getStringExtra("product_id"));
        // The wallet is started for a result under GMApp.Channel_RequestCode with the product in
        // product_id, and the order is recorded with pay type 16.
        assertEquals(GMApp.Channel_RequestCode, started.requestCode);
        String sn = onlyOrder().OrderSN;
        assertEquals(16, onlyOrder().PayTypeId);

        // The wallet's result carries its own order number, which the server stores as the channel
        // order number once the order is paid.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("order_id", "TW-0001"));
        waitFor(() -> string("PaySuccess").equals(lastToast()));
        assertTrue(order(sn).Paid);
        assertEquals("TW-0001", order(sn).ChannelOrderSN);
    }

    @Test
    public void channelPayWithoutTheWalletOffersItsMarketPage() throws Exception {
        PlatformServer.setConfigValue("PaymentMode", 3);
        loggedIn();
        MainActivity game = startGame();
        ComponentName market = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
        marketLinks.addDataScheme("market");
        // Only the market app is registered, for market: links; the wallet is not installed, so
        // the pay offers a dialog instead.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, marketLinks);
        shadowOf(app).checkActivities(true);
        new GMApp(game, gmKey(game), "quadanor", "1")
                .GMPay("bsyjh_gp_quadanor04", "1", "r1", "Hero", 1, "", NO_ANSWER, 0, 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請安裝支付助手", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer opens the market details page for the wallet's package.
        assertEquals("market://details?id=com.trueqwallet.payingsafe",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherPackagesRouteByTheConfigModeWithoutAskingTheServer() throws Exception {
        loggedIn();
        MainActivity game = startGame();
        GMApp other = new GMApp(game, gmKey(game), "quadanor", "1");
        GMConfig config = new GMConfig(game);
        // Only the locally stored PaymentMode changes between calls: 2 opens the balance screen, 0
        // the web pay page, and 1 Google Play, which fails unpaid with pay type 15.
        config.set("PaymentMode", "2");
        other.GMPay("bsyjh_gp_quadanor01", "1", "r1", "Hero", 10, "", NO_ANSWER, 1, 0, 0);
        next(game, GMGooglePayActivity.class);
        config.set("PaymentMode", "0");
        other.GMPay("bsyjh_gp_quadanor01", "1", "r1", "Hero", 10, "", NO_ANSWER, 1, 0, 0);
        next(game, GMPayActivity.class);
        config.set("PaymentMode", "1");
        other.GMPay("bsyjh_gp_quadanor01", "1", "r1", "Hero", 10, "", NO_ANSWER, 1, 0, 0);
        waitFor(() -> string("purchase_failure").equals(lastToast()));
        assertEquals(15, onlyOrder().PayTypeId);
    }

    @Test
    public void unsettledOrderIsKeptAndResentWhenTheBalanceScreenOpens() throws Exception {
        PlatformServer.setConfigValue("PaymentMode", 3);
        loggedIn();
        MainActivity game = startGame();
        GMApp channel = new GMApp(game, gmKey(game), "quadanor", "1");
        channel.GMPay("bsyjh_gp_quadanor01", "1", "r1", "Hero", 1, "", NO_ANSWER, 0, 0, 0);
        waitFor(() -> shadowOf(game).getNextStartedActivity() != null);
        String sn = onlyOrder().OrderSN;
        PlatformServer.stop();
        try {
            // Settling the channel order while the server is down fails with NetworkError, and the
            // order number is kept in GMOrderMend, still unpaid.
            GMChannelPay.payend(game, "TW-0002");
            waitFor(() -> string("NetworkError").equals(lastToast()));
        } finally {
            PlatformServer.start();
        }
        assertEquals(Collections.singletonList(sn), mendRows());
        assertFalse(order(sn).Paid);

        // Switching to mode 2 opens the balance screen. The wait then shows the kept order gets
        // paid with TW-0002 and its mend row is removed.
        new GMConfig(app).set("PaymentMode", "2");
        channel.GMPay("bsyjh_gp_quadanor01", "1", "r1", "Hero", 1, "", NO_ANSWER, 0, 0, 0);
        next(game, GMGooglePayActivity.class);
        waitFor(() -> order(sn).Paid && mendRows().isEmpty());
        assertEquals("TW-0002", order(sn).ChannelOrderSN);
    }

    /** An account the platform knows, saved as the current login. */
    private Account loggedIn() {
        // Registers the account on the stub, then saves its id, key, name and registration type
        // through GMUsersManage as the current login.
        Account a = PlatformServer.register("payer001", "secret001");
        ContentValues user = new ContentValues();
        user.put("UserId", a.UserId);
        user.put("UserKey", a.UserKey);
        user.put("UserName", a.UserName);
        user.put("RegType", a.RegType);
        new GMUsersManage(app).Save(user);
        return a;
    }

    private static String gmKey(MainActivity game) throws Exception {
        // GMKey is private to MainActivity; reading it by reflection lets the tests build a GMApp
        // with the same key the game uses.
        Field key = MainActivity.class.getDeclaredField("GMKey");
        key.setAccessible(true);
        return (String) key.get(game);
    }

    private static String webUrl(Activity page) {
        // The URL most recently loaded into the page's WebView, which is found by its resource
        // name "webView".
        return shadowOf((WebView) page.findViewById(Comm.getIdResIDByName(page, "webView"))).getLastLoadedUrl();
    }

    /** Submits the page's form as the pay page does (POST to its own URL). */
    private static String post(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the output stream sends the empty form body; the reply is read whole as UTF-8.
        c.getOutputStream().close();
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** The order number in the page script's bridge call. */
    private static String pageCall(String html, String call) {
        Matcher m = Pattern.compile(call).matcher(html);
        // Fails with the whole page as the message if the call is absent, and otherwise returns
        // the first capture group of the first match.
        assertTrue(html, m.find());
        return m.group(1);
    }

    private static Order order(String sn) {
        return PlatformServer.orders().get(sn);
    }

    private static Order onlyOrder() {
        List<Order> all = new ArrayList<>(PlatformServer.orders().values());
        // Asserts the server holds exactly one order, so a pay that creates a second order fails
        // here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Order numbers whose platform callback is still waiting in GMOrderMend. */
    private List<String> mendRows() {
        // Reads the GMOrderMend table of the GMData database directly; the cursor is closed by the
        // try, the database is not.
        new GMOrderMend(app);
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = app.openOrCreateDatabase("GMData", 0, null);
        try (Cursor c = db.rawQuery("SELECT OrderSN FROM GMOrderMend", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    private String string(String name) {
        return app.getString(Comm.getStringResIDByName(app, name));
    }

    private static String text(Activity screen, String id) {
        return ((TextView) screen.findViewById(Comm.getIdResIDByName(screen, id))).getText().toString();
    }

    /**
     * True if any message under the tag contains the text, which is matched as a substring.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }
}
