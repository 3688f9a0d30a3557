// Stands in for the platform server's web pages: the user centre under AppUserDomain (reg, findpw, ChangePW,
// upgradeUser, Main) and the pay page at PayURL. Each is a plain form posted back to the same URL, where the
// server does the work; the answer page's script calls the app's page bridge ("Android") as the real pages do.
package com.quadanor.stubs;

import com.quadanor.stubs.PlatformServer.Account;
import com.quadanor.stubs.PlatformServer.Answer;

import org.json.JSONObject;

import java.util.Map;

class PlatformPages {

    static String page(String name, Map<String, String> p, boolean post) throws Exception {
        try {
            synchronized (PlatformServer.class) {
                switch (name) {
                    case "reg":
                        return reg(p, post);
                    case "findpw":
                        return findpw(p, post);
                    case "ChangePW":
                        return changepw(p, post);
                    case "upgradeUser":
                        return upgrade(p, post);
                    case "APPRecharge":
                        return pay(p, post);
                    default:
                        return main(p);
                }
            }
        } catch (Answer a) {
            return html(name, "<p class=\"error\">" + esc(a.getMessage()) + "</p>" + close(name));
        }
    }

    private static String reg(Map<String, String> p, boolean post) throws Answer {
        if (!post) {
            return html("Register", form(input("UserName", "text") + input("Password", "password"), "Register"));
        }
        String user = PlatformServer.need(p, "UserName"), pw = PlatformServer.need(p, "Password");
        if (PlatformServer.register(user, pw) == null) {
            throw new Answer(5, "User name is taken or not 6-32 characters");
        }
        return html("Register", "<p>Registered " + esc(user) + "</p>" + script("Android.RegSuccess(" + js(user) + "," + js(pw) + ")"));
    }

    private static String findpw(Map<String, String> p, boolean post) throws Answer {
        if (!post) {
            return html("Find password", form(input("UserName", "text") + input("NewPassword", "password"), "Reset"));
        }
        Account a = PlatformServer.byLogin(PlatformServer.REG_ACCOUNT, PlatformServer.need(p, "UserName"));
        if (a == null) {
            throw new Answer(2, "Account does not exist");
        }
        a.Password = newPassword(p);
        return html("Find password", "<p>Password reset</p>" + close("findpw"));
    }

    private static String changepw(Map<String, String> p, boolean post) throws Answer {
        Account a = PlatformServer.byKey(PlatformServer.need(p, "UserKey"));
        if (!post) {
            return html("Change password", form(input("OldPassword", "password") + input("NewPassword", "password"), "Change"));
        }
        if (!a.Password.equals(PlatformServer.need(p, "OldPassword"))) {
            throw new Answer(3, "Wrong password");
        }
        a.Password = newPassword(p);
        return html("Change password", "<p>Password changed</p>" + close("ChangePW"));
    }

    /** A guest account takes a name and password and becomes an account (RegType 1003), same UserId. */
    private static String upgrade(Map<String, String> p, boolean post) throws Answer {
        Account a = PlatformServer.byKey(PlatformServer.need(p, "UserKey"));
        if (a.RegType != PlatformServer.REG_GUEST) {
            throw new Answer(1, "Only a guest account can be upgraded");
        }
        if (!post) {
            return html("Upgrade", form(input("UserName", "text") + input("Password", "password"), "Upgrade"));
        }
        String user = PlatformServer.need(p, "UserName"), pw = PlatformServer.need(p, "Password");
        if (!PlatformServer.valid(user) || !PlatformServer.valid(pw)
                || PlatformServer.byLogin(PlatformServer.REG_ACCOUNT, user) != null) {
            throw new Answer(5, "User name is taken or not 6-32 characters");
        }
        a.RegType = PlatformServer.REG_ACCOUNT;
        a.Login = user;
        a.UserName = user;
        a.Password = pw;
        return html("Upgrade", "<p>Upgraded to " + esc(user) + "</p>"
                + script("Android.UpgradeUserSuccess(" + js(user) + "," + js(pw) + ")"));
    }

    private static String main(Map<String, String> p) throws Answer {
        Account a = PlatformServer.byKey(PlatformServer.need(p, "UserKey"));
        String links = "<a href=\"ChangePW?" + query(p) + "\">Change password</a>";
        if (a.RegType == PlatformServer.REG_GUEST) {
            links += " <a href=\"upgradeUser?" + query(p) + "\">Upgrade account</a>";
        }
        return html("User centre", "<p>UserId " + a.UserId + " " + esc(a.UserName) + " (RegType " + a.RegType
                + ") balance " + a.Balance + "</p>" + links + close("Main"));
    }

    /** Pay page: pays the item named in the URL; the payment service answers unpaid unless a test set it paid. */
    private static String pay(Map<String, String> p, boolean post) throws Exception {
        Account a = PlatformServer.byKey(PlatformServer.need(p, "UserKey"));
        String item = PlatformServer.need(p, "ItemCode");
        long price = PlatformServer.price(item);
        if (!post) {
            return html("Pay", "<p>" + esc(item) + " " + price + " for " + esc(p.getOrDefault("RoleName", "")) + "</p>"
                    + form("", "Pay") + "<button onclick=\"" + esc("Android.OpenGooglePlay(" + js(item) + ")") + "\">Google Play</button>");
        }
        JSONObject config = new JSONObject().put("GameId", p.getOrDefault("GameId", ""));
        JSONObject data = new JSONObject(p);
        PlatformServer.Order o = PlatformServer.order(a, config, data, PlatformServer.PAY_WEB);
        if (!PlatformServer.webPayPaid()) {
            return html("Pay", "<p>Payment not completed: " + o.OrderSN + "</p>"
                    + "<button onclick=\"" + esc("Android.ClosePay(1," + js(o.OrderSN) + ")") + "\">Close</button>");
        }
        o.Paid = true;
        return html("Pay", "<p>Paid " + o.OrderSN + "</p>" + script("Android.ClosePay(0," + js(o.OrderSN) + ")"));
    }

    private static String newPassword(Map<String, String> p) throws Answer {
        String pw = PlatformServer.need(p, "NewPassword");
        if (!PlatformServer.valid(pw)) {
            throw new Answer(1, "Password must be 6-32 characters");
        }
        return pw;
    }

    private static String query(Map<String, String> p) {
        StringBuilder q = new StringBuilder();
        for (String k : new String[]{"TypeId", "GameId", "SystemId", "UserKey", "Lang", "ChannelId"}) {
            q.append(k).append('=').append(java.net.URLEncoder.encode(p.getOrDefault(k, ""), java.nio.charset.StandardCharsets.UTF_8)).append("&amp;");
        }
        return q.toString();
    }

    private static String close(String name) {
        String call = name.equals("APPRecharge") ? "Android.ClosePay(1,'')" : "Android.CloseUserManage()";
        return "<p><button onclick=\"" + call + "\">Close</button></p>";
    }

    private static String form(String fields, String submit) {
        return "<form method=\"post\" action=\"\">" + fields + "<input type=\"submit\" value=\"" + submit + "\"></form>";
    }

    private static String input(String name, String type) {
        return "<p>" + name + " <input name=\"" + name + "\" type=\"" + type + "\"></p>";
    }

    private static String script(String code) {
        return "<script>" + code + ";</script>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String js(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c") + "'";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
