// Stands in for the platform's server (config host, user API, pay API, payment-mode rule, analysis, user-centre
// and pay pages) and its FTP server for crash logs, on 127.0.0.1. The app reaches it through the JVM's proxy
// setting, so requests come with absolute URIs for any host name and are served by path.
package com.quadanor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class PlatformServer {

    /** The user and password written in com.quadanor.sdk.FTP. */
    static final String FTP_USER = "FTP_USERNAME_PLACEHOLDER";
    static final String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

    public static final int REG_FACEBOOK = 1, REG_GUEST = 1001, REG_ACCOUNT = 1003, REG_WECHAT = 1007;
    public static final int PAY_WEB = 1, PAY_BALANCE = 2;

    public static class Account {
        public long UserId;
        public int RegType;
        public String UserName, Password, UserKey, Login = "", Email = "";
        public long Balance;
        boolean LoggedIn;
    }

    public static class Order {
        public String OrderSN, UserId, GameId, ServerId, RoleId, RoleName, ItemCode, Extra, OrderExtra;
        public int PayTypeId;
        public long Price;
        public boolean Paid, ClientReported;
        public String ChannelOrderSN = "", Receipt = "";
    }

    private static HttpServer http;
    private static FtpServer ftp;
    private static int port, ftpPort;
    private static File ftpFolder;
    private static volatile boolean configReadable = true;
    private static volatile boolean webPayPaid = false;
    private static final Map<String, Object> configValues = Collections.synchronizedMap(new HashMap<String, Object>());
    private static final Set<String> hidden = Collections.synchronizedSet(new HashSet<String>());
    private static final List<String> analysis = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Account> accounts = new ArrayList<Account>();
    private static final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    private static long nextUserId = 10001, nextOrder = 1;

    /** Starts HTTP and FTP on free ports of 127.0.0.1 (once) and points the JVM's HTTP proxy at it. */
    public static synchronized int start() throws IOException {
        if (http == null) {
            ftpFolder = Files.createTempDirectory("gm-ftp").toFile();
            ftpPort = freePort();
            startFtp();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", PlatformServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "platform-stand-in");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            port = http.getAddress().getPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Stops both servers; the proxy setting stays, so the platform's hosts can't be reached. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
    }

    /** Forgets accounts, orders, hits and switches; the config host readable again, the web pay page unpaid. */
    public static synchronized void reset() {
        accounts.clear();
        orders.clear();
        analysis.clear();
        hidden.clear();
        configValues.clear();
        configReadable = true;
        webPayPaid = false;
    }

    public static int port() {
        return port;
    }

    public static int ftpPort() {
        return ftpPort;
    }

    /** Where FTP uploads are kept (the app uploads to /Android). */
    public static File ftpFolder() {
        return ftpFolder;
    }

    /** Every analysis URL requested (AnalysisURL and AdwordsAnalysis_URL), as absolute URIs. */
    public static List<String> analysisHits() {
        synchronized (analysis) {
            return new ArrayList<String>(analysis);
        }
    }

    public static Map<String, Order> orders() {
        synchronized (orders) {
            return new LinkedHashMap<String, Order>(orders);
        }
    }

    public static synchronized List<Account> accounts() {
        return new ArrayList<Account>(accounts);
    }

    /** false: the config host's files (/Android/..., /Event/...) answer 503 with no body. */
    public static void setConfigReadable(boolean readable) {
        configReadable = readable;
    }

    /** Serves this value for a key of the config JSON (any package type), e.g. ("isShowPrivacy", 0). */
    public static void setConfigValue(String key, Object value) {
        configValues.put(key, value);
    }

    /** Makes one path answer 404, e.g. "/Event/2/Data.json". */
    public static void hide(String path) {
        hidden.add(path);
    }

    /** What the web pay page's payment service answers; unpaid unless a test sets it. */
    public static void setWebPayPaid(boolean paid) {
        webPayPaid = paid;
    }

    static boolean webPayPaid() {
        return webPayPaid;
    }

    /** Creates an account as the registration page does; null when the name is taken or malformed. */
    public static synchronized Account register(String UserName, String Password) {
        if (!valid(UserName) || !valid(Password) || byLogin(REG_ACCOUNT, UserName) != null) {
            return null;
        }
        Account a = create(REG_ACCOUNT, UserName);
        a.Password = Password;
        return a;
    }

    /** Adds to an account's platform balance. */
    public static synchronized void credit(long UserId, long Amount) {
        for (Account a : accounts) {
            if (a.UserId == UserId) {
                a.Balance += Amount;
            }
        }
    }

    // ---- HTTP ----

    static class Answer extends Exception {
        final int Code;

        Answer(int Code, String Msg) {
            super(Msg);
            this.Code = Code;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (hidden.contains(path)) {
                send(ex, 404, "text/plain", "");
            } else if (path.startsWith("/Android/") || path.startsWith("/Event/")) {
                configHost(ex, path);
            } else if (path.startsWith("/API/Analysis/")) {
                analysis.add(ex.getRequestURI().toString());
                json(ex, ok(null));
            } else if (path.endsWith("/SDKUser.ashx")) {
                json(ex, api(() -> userApi(p)));
            } else if (path.endsWith("/SDKPayAPI.ashx")) {
                json(ex, api(() -> payApi(p)));
            } else if (path.endsWith("/GetPaymentMode.ashx")) {
                json(ex, api(() -> paymentMode(p)));
            } else if (path.contains("/APPUser/") || path.endsWith("/APPRecharge")) {
                send(ex, 200, "text/html; charset=utf-8", PlatformPages.page(path.substring(path.lastIndexOf('/') + 1), p,
                        ex.getRequestMethod().equals("POST")));
            } else {
                File f = new File(dataDir(), path);
                if (f.isFile()) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", "");
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** [ConfigUrl]/Android/Version/[GameId]/[PackageType].txt, .../Config/[GameId]/[PackageType]_[Version].json,
     * [ConfigUrl]/Event/[EventId]/... : the same files for any game id. */
    private static void configHost(HttpExchange ex, String path) throws Exception {
        if (!configReadable) {
            send(ex, 503, "text/plain", "");
            return;
        }
        String[] part = path.split("/");
        File f = part[1].equals("Android") && part.length == 5
                ? new File(dataDir(), "Android/" + part[2] + "/" + part[4]) : new File(dataDir(), path);
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "");
            return;
        }
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                .replace("\"[FTPPort]\"", String.valueOf(ftpPort));
        if (path.endsWith(".json") && part[2].equals("Config")) {
            JSONObject config = new JSONObject(text);
            synchronized (configValues) {
                for (Map.Entry<String, Object> e : configValues.entrySet()) {
                    config.put(e.getKey(), e.getValue());
                }
            }
            text = config.toString();
        }
        send(ex, 200, "text/plain; charset=utf-8", text);
    }

    interface Call {
        Object run() throws Exception;
    }

    private static JSONObject api(Call call) throws Exception {
        try {
            return ok(call.run());
        } catch (Answer a) {
            JSONObject json = new JSONObject();
            json.put("Code", a.Code);
            json.put("Msg", a.getMessage());
            return json;
        }
    }

    private static JSONObject ok(Object data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("Code", 0);
        json.put("Msg", "");
        if (data != null) {
            json.put("Data", data);
        }
        return json;
    }

    // ---- user API: POST [APIDomain]/API/SDKUser.ashx, Action=GuestLogin|Login|FBLogin|WechatLogin|UserStatus ----

    private static synchronized Object userApi(Map<String, String> p) throws Exception {
        String action = need(p, "Action");
        Account a;
        switch (action) {
            case "GuestLogin":
                a = loginOrCreate(REG_GUEST, need(p, "DeviceId"));
                break;
            case "FBLogin":
                a = loginOrCreate(REG_FACEBOOK, need(p, "FBId"));
                a.Email = p.getOrDefault("FBEmail", "");
                break;
            case "WechatLogin":
                // The account is keyed by the auth code itself; WeChat issues a new single-use
                // code for each login, so here only a repeated code finds the same account again.
                a = loginOrCreate(REG_WECHAT, need(p, "Code"));
                break;
            case "Login":
                a = byLogin(REG_ACCOUNT, need(p, "UserName"));
                if (a == null) {
                    throw new Answer(2, "Account does not exist");
                }
                if (!a.Password.equals(need(p, "Password"))) {
                    throw new Answer(3, "Wrong password");
                }
                break;
            case "UserStatus":
                a = byKey(need(p, "UserKey"));
                break;
            default:
                throw new Answer(1, "Unknown action " + action);
        }
        JSONObject data = new JSONObject();
        data.put("UserId", a.UserId);
        data.put("UserKey", a.UserKey);
        data.put("UserSign", md5(a.UserKey + UUID.randomUUID()));
        data.put("IsNewUserTypeid", a.LoggedIn ? -1 : a.RegType);
        if (a.RegType == REG_WECHAT) {
            data.put("CheckBind", a.Login);
        }
        if (!action.equals("UserStatus")) {
            a.LoggedIn = true;
        }
        return data;
    }

    private static Account loginOrCreate(int RegType, String Login) {
        Account a = byLogin(RegType, Login);
        return a != null ? a : create(RegType, Login);
    }

    private static Account create(int RegType, String Login) {
        Account a = new Account();
        a.UserId = nextUserId++;
        a.RegType = RegType;
        a.Login = Login;
        a.UserName = RegType == REG_ACCOUNT ? Login : "";
        a.Password = "";
        a.UserKey = md5(UUID.randomUUID().toString());
        accounts.add(a);
        return a;
    }

    static synchronized Account byLogin(int RegType, String Login) {
        for (Account a : accounts) {
            if (a.RegType == RegType && a.Login.equals(Login)) {
                return a;
            }
        }
        return null;
    }

    static synchronized Account byKey(String UserKey) throws Answer {
        for (Account a : accounts) {
            if (a.UserKey.equals(UserKey)) {
                return a;
            }
        }
        throw new Answer(4, "Login has expired, please log in again");
    }

    // ---- pay API: POST [PayAPIURL], Hash = base64("data=B64(content)&config=B64(config)&time=T&sign=S") ----

    private static synchronized Object payApi(Map<String, String> p) throws Exception {
        Map<String, String> envelope = new HashMap<String, String>();
        for (String kv : decode(need(p, "Hash")).split("&")) {
            int i = kv.indexOf('=');
            envelope.put(kv.substring(0, i), kv.substring(i + 1));
        }
        // The sign is made with the game's PayKey, which only the platform's real records hold: only its form is checked.
        if (!envelope.getOrDefault("sign", "").matches("[0-9a-f]{32}") || !envelope.containsKey("time")) {
            throw new Answer(1, "Sign error");
        }
        JSONObject data = new JSONObject(decode(envelope.get("data")));
        JSONObject config = new JSONObject(decode(envelope.get("config")));
        String action = config.getString("Action");
        Account a = byKey(data.optString("UserKey"));
        switch (action) {
            case "CreateOrder": {
                Order o = order(a, config, data, data.getInt("PayTypeId"));
                o.OrderExtra = data.optString("OrderExtra");
                return o.OrderSN;
            }
            case "Callback": {
                Order o = orderOf(a, data.optString("OrderSN"));
                String channel = data.optString("ChannelOrderSN");
                if (channel.isEmpty() || o.PayTypeId != data.optInt("PayTypeId")) {
                    throw new Answer(5, "Callback does not match the order");
                }
                if (o.Paid && !channel.equals(o.ChannelOrderSN)) {
                    throw new Answer(6, "Order already settled");
                }
                o.Paid = true;
                o.ChannelOrderSN = channel;
                o.Receipt = data.optString("Receipt");
                return o.OrderSN;
            }
            case "PaymentResult":
                orderOf(a, data.optString("OrderSN")).ClientReported = true;
                return null;
            case "Balance":
                return String.valueOf(a.Balance);
            case "BalancePay": {
                long price = price(data.optString("ItemCode"));
                if (a.Balance < price) {
                    throw new Answer(7, "Balance is not enough");
                }
                Order o = order(a, config, data, PAY_BALANCE);
                a.Balance -= price;
                o.Paid = true;
                return o.OrderSN;
            }
            default:
                throw new Answer(1, "Unknown action " + action);
        }
    }

    static synchronized Order order(Account a, JSONObject config, JSONObject data, int PayTypeId) throws Exception {
        Order o = new Order();
        o.Price = price(data.optString("ItemCode"));
        o.OrderSN = String.format("GM%08d", nextOrder++);
        o.UserId = String.valueOf(a.UserId);
        o.GameId = config.optString("GameId");
        o.ServerId = data.optString("ServerId");
        o.RoleId = data.optString("RoleId");
        o.RoleName = data.optString("RoleName");
        o.ItemCode = data.optString("ItemCode");
        o.Extra = data.optString("Extra");
        o.PayTypeId = PayTypeId;
        orders.put(o.OrderSN, o);
        return o;
    }

    private static Order orderOf(Account a, String OrderSN) throws Answer {
        Order o = orders.get(OrderSN);
        if (o == null || !o.UserId.equals(String.valueOf(a.UserId))) {
            throw new Answer(4, "Order does not exist");
        }
        return o;
    }

    /** Item prices from stubs/platform/items.json. */
    static long price(String ItemCode) throws Exception {
        JSONObject items = new JSONObject(new String(Files.readAllBytes(new File(dataDir(), "items.json").toPath()),
                StandardCharsets.UTF_8));
        if (!items.has(ItemCode)) {
            throw new Answer(3, "Item does not exist: " + ItemCode);
        }
        return items.getLong(ItemCode);
    }

    // ---- payment mode: POST [PaymentModeRuleUrl], the role against the rule sent (PaymentModeRule) ----

    private static Object paymentMode(Map<String, String> p) throws Exception {
        JSONObject rule = new JSONObject(need(p, "Rule"));
        boolean match = number(p.get("RoleLevel")) >= rule.optLong("Lv")
                && number(p.get("VipExp")) >= rule.optLong("Exp")
                && number(p.get("VipLv")) >= rule.optLong("Vip")
                && number(p.get("VipStage")) >= rule.optLong("Stage");
        return match ? rule.optInt("TagMode") : 99;
    }

    // ---- FTP ----

    private static void startFtp() throws IOException {
        try {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(ftpPort);
            factory.addListener("default", listener.createListener());
            BaseUser user = new BaseUser();
            user.setName(FTP_USER);
            user.setPassword(FTP_PASSWORD);
            user.setHomeDirectory(ftpFolder.getAbsolutePath());
            user.setAuthorities(Collections.singletonList(new WritePermission()));
            factory.getUserManager().save(user);
            ftp = factory.createServer();
            ftp.start();
        } catch (Exception e) {
            throw new IOException("FTP stand-in: " + e, e);
        }
    }

    // ---- helpers ----

    static File dataDir() {
        return new File(System.getProperty("platform.dir", "stubs/platform"));
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /** Query and form parameters together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : new String[]{query, body}) {
            if (s == null || s.isEmpty()) {
                continue;
            }
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    static String need(Map<String, String> p, String key) throws Answer {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Answer(1, "Missing " + key);
        }
        return v;
    }

    static boolean valid(String s) {
        return s != null && s.matches("[^\\s]{6,32}");
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String decode(String b64) throws Answer {
        try {
            return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Answer(1, "Bad data");
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void json(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
