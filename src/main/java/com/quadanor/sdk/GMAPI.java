/*
 * Builds form requests for the platform's user and payment endpoints and for analytics hits.
 * Addresses come from WaitConfig, and shared fields come from Common, PayConfig and RoleContent.
 * User calls run UserRequest then Send. Payment calls run PayRequest, then PaySigned, then Send,
 * with a single Hash field. Analytics run Analysis or Analysis_AdWords, then Hit, then Request, on
 * their own thread. Send parses the reply envelope and Fail is the single error path. Payment
 * callbacks are recorded in GMOrderMend before sending, so BalanceUnBrush can resend them until
 * the platform accepts them.
 */
package com.quadanor.sdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * GM平台接口：用户接口(APIDomain)、支付接口(PayAPIURL，GMEncrypt签名)、支付方式规则、支付页面地址、统计分析。
 * 每个请求在后台线程发出，结果在主线程通过 APIResult 返回。
 * 平台的回答为 JSON：{"Code":0,"Msg":"","Data":...}，Code 为 0 表示成功，Data 交给 OnSuccess。
 * GMApplication 在 GMApp 建立之前就会调用这里，所以参数都从 GMData、GMConfig 读取。
 */
public class GMAPI {

    public interface APIResult {
        void OnSuccess(Object Data);

        void OnError(String Msg);
    }

    /**
     * 支付类型，Id 为支付接口的 PayTypeId
     */
    public enum GMPayTypeId {
        /**
         * These numbers are what gets sent as PayTypeId: 15 and 16.
         */
        CT_Google手機支付(15), Channel_Pay(16);

        private final int Id;

        GMPayTypeId(int Id) {
            this.Id = Id;
        }

        public int getId() {
            return Id;
        }
    }

    private static final String TAG = "GMAPI";
    private static final String UserAPI = "/API/SDKUser.ashx";
    /**
     * The handler is bound to the main looper and shared by every instance, so every OnSuccess and
     * OnError runs on the main thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private GMData gmdata;
    private GMConfig gmconfig;

    public GMAPI(Context context) {
        mContext = context;
        gmdata = new GMData(context);
        gmconfig = new GMConfig(context);
    }

    /** 游客登陆 */
    public void GMGuestLogin(String DeviceId, APIResult r) throws UnsupportedEncodingException {
        // This method encodes with URLEncoder directly, so it declares
        // UnsupportedEncodingException. The other actions use Encode, which swallows that
        // exception.
        UserRequest("GuestLogin", "&DeviceId=" + URLEncoder.encode(DeviceId, "UTF-8"), r);
    }

    /** Facebook登陆 */
    public void GMFBLogin(String FBId, String FBEmail, String FBTokenForBusiness, APIResult r) {
        UserRequest("FBLogin", "&FBId=" + Encode(FBId) + "&FBEmail=" + Encode(FBEmail)
                + "&FBTokenForBusiness=" + Encode(FBTokenForBusiness), r);
    }

    /** 微信登陆，Code 为微信授权码 */
    public void GMWechatLogin(String Code, APIResult r) {
        UserRequest("WechatLogin", "&Code=" + Encode(Code), r);
    }

    /** 检查 UserKey 是否仍然有效 */
    public void GMUserStatus(String UserKey, APIResult r) {
        UserRequest("UserStatus", "&UserKey=" + Encode(UserKey), r);
    }

    /**
     * 账号登陆：成功时保存账号(RegType 1003)、发送登陆事件，并以 RESULT_OK 结束调用的界面；
     * 失败时显示平台的错误信息。
     *
     * @param isSaved 账号密码不是用户输入的（保存的账号或刚注册的账号），登陆失败时清除保存的密码
     */
    public static void Login(final String UserName, final String Password, final Context context,
                             final GMDialog dialog, final boolean isSaved) {
        // context must be an Activity, because on success it is cast so that setResult and finish
        // can be called. It must also provide the Logining string.
        dialog.LoadShow(context.getString(Comm.getStringResIDByName(context, "Logining")));
        new GMAPI(context).UserRequest("Login", "&UserName=" + Encode(UserName) + "&Password=" + Encode(Password),
                new APIResult() {
                    @Override
                    public void OnSuccess(Object Data) {
                        dialog.dismiss();
                        try {
                            // Data is the Data field's JSON text passed on by Send. A missing
                            // UserId, UserSign or UserKey throws here and ends in the catch, which
                            // shows "Login Error".
                            JSONObject json = new JSONObject(Data.toString());
                            String UserId = json.getString("UserId");
                            ContentValues user = new ContentValues();
                            user.put("UserId", UserId);
                            user.put("UserSign", json.getString("UserSign"));
                            user.put("UserKey", json.getString("UserKey"));
                            user.put("UserName", UserName);
                            user.put("Password", Password);
                            // 1003 marks an account login; Comm.getRegTypeText shows it through
                            // the regtype1003 string.
                            user.put("RegType", 1003);
                            new GMUsersManage(context).Save(user);

                            Bundle logdata = new Bundle();
                            logdata.putString("UserId", UserId);
                            AppEventsLogger FBApplogger = AppEventsLogger.newLogger(context);
                            FBApplogger.logEvent("Account_Login", logdata);
                            GMApp.gmAF.Login_Event(UserId);
                            // 注册页面的 RegSuccess 已发送 AdWords 的 registered
                            if (json.has("IsNewUserTypeid") && json.getInt("IsNewUserTypeid") > -1) {
                                // When IsNewUserTypeid is absent or -1, the account is treated as
                                // existing. Any value of 0 or more also sends the registration
                                // events.
                                GMApp.gmAF.Register_Event(UserId);
                                logdata.putString("REGISTRATION_METHOD", "Account");
                                FBApplogger.logEvent("fb_mobile_complete_registration", logdata);
                            }

                            Intent intent = new Intent();
                            // On a first login the caller gets UserId and UserSign back. Otherwise
                            // it only gets Action=Login.
                            if (GMApp.FirstLogin) {
                                intent.putExtra("UserId", UserId);
                                intent.putExtra("UserSign", json.getString("UserSign"));
                            } else {
                                intent.putExtra("Action", "Login");
                            }
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        } catch (Exception e) {
                            Log.e(TAG, "GMLog_ Login " + e.getMessage());
                            dialog.Task("Login Error：" + e.getMessage());
                        }
                    }

                    @Override
                    public void OnError(String Msg) {
                        dialog.dismiss();
                        // A failed automatic login with stored credentials removes the stored
                        // password, so it is not retried with the same data.
                        if (isSaved) {
                            new GMUsersManage(context).RemovePassword(UserName);
                        }
                        dialog.Task(Msg);
                    }
                });
    }

    /** 在GM平台下单：当前道具、服务器、角色、透传数据和用户。OnSuccess 得到订单号 */
    public void GMPay_CreateOrder(final GMPayTypeId PayTypeId, final String Extra, final APIResult r) {
        try {
            // RoleContent supplies user, server, role and item fields from GMUsersManage and
            // GMData. Extra comes from GMData, while OrderExtra is the caller's value.
            JSONObject content = RoleContent();
            content.put("PayTypeId", PayTypeId.getId());
            content.put("Extra", Data("Extra"));
            content.put("OrderExtra", Extra);
            PayRequest("CreateOrder", content.toString(), r);
        } catch (Exception e) {
            Fail(r, e.getMessage());
        }
    }

    /** 结单：先记入 GMOrderMend，平台接受后移除 */
    public void GMPay_Callback(GMPayTypeId PayTypeId, String OrderSN, String ChannelOrderSN, String Receipt,
                               final APIResult r) {
        try {
            JSONObject content = new JSONObject();
            content.put("PayTypeId", PayTypeId.getId());
            content.put("OrderSN", OrderSN);
            content.put("ChannelOrderSN", ChannelOrderSN);
            content.put("Receipt", Receipt);
            content.put("UserKey", new GMUsersManage(mContext).getLoginUserKey());
            // The config is built once and stored next to the content, so a later resend signs
            // exactly the same pair as the first attempt.
            String config = PayConfig("Callback");
            // The order is recorded before the request is sent. If the request fails or the app
            // stops, the entry stays for BalanceUnBrush.
            new GMOrderMend(mContext).Add(OrderSN, content.toString(), config);
            SendCallback(OrderSN, content.toString(), config, r);
        } catch (Exception e) {
            Fail(r, e.getMessage());
        }
    }

    /** 提交客户端的支付成功状态 */
    public void GMPayment_Result(String OrderSN) {
        try {
            JSONObject content = new JSONObject();
            content.put("OrderSN", OrderSN);
            content.put("UserKey", new GMUsersManage(mContext).getLoginUserKey());
            // With a null callback, Send and Fail skip delivery, so the platform's answer is
            // ignored.
            PayRequest("PaymentResult", content.toString(), null);
        } catch (Exception e) {
            Log.e(TAG, "GMLog_ PaymentResult " + e.getMessage());
        }
    }

    /** 平台余额，OnSuccess 得到余额文字 */
    public void getBalance(APIResult r) {
        try {
            JSONObject content = new JSONObject();
            content.put("UserKey", new GMUsersManage(mContext).getLoginUserKey());
            PayRequest("Balance", content.toString(), r);
        } catch (Exception e) {
            Fail(r, e.getMessage());
        }
    }

    /** 用余额购买当前道具，OnSuccess 得到订单号 */
    public void BalancePay(APIResult r) {
        try {
            JSONObject content = RoleContent();
            content.put("Extra", Data("Extra"));
            PayRequest("BalancePay", content.toString(), r);
        } catch (Exception e) {
            Fail(r, e.getMessage());
        }
    }

    /**
     * 补单：重新提交 GMOrderMend 里还没被平台接受的结单（未到账的订单），接受的移除
     */
    public void BalanceUnBrush() {
        // Each pending order starts its own thread through Send. Only orders the platform accepts
        // with Code 0 are removed; the rest stay for the next call.
        for (Map<String, String> order : new GMOrderMend(mContext).getList()) {
            SendCallback(order.get("OrderSN"), order.get("Content"), order.get("Config"), null);
        }
    }

    /**
     * 按配置的 PaymentModeRule 和角色向平台查询支付方式，OnSuccess 得到支付方式，99 表示用配置的方式
     */
    public void GMPaymentMode(int VipLv, long VipExp, int VipStage, APIResult r) {
        // Common() begins with '&', so substring(1) drops it to start the query: "&GameId=7&…"
        // becomes "GameId=7&…". The result is posted to PaymentModeRuleUrl with no extra path.
        String query = Common().substring(1) + "&ServerId=" + Encode(Data("ServerId")) + "&RoleId=" + Encode(Data("RoleId"))
                + "&RoleLevel=" + Encode(Data("RoleLevel")) + "&VipLv=" + VipLv + "&VipExp=" + VipExp
                + "&VipStage=" + VipStage + "&Rule=" + Encode(gmconfig.get("PaymentModeRule"));
        Send("PaymentModeRuleUrl", "", query, r);
    }

    /** 支付页面地址 */
    public String BuildPayUrl() {
        String Url = gmconfig.get("PayURL");
        // A PayURL without '?' gets "?GameId=…", and one that already has a query gets
        // "&GameId=…". The remaining fields come from GMData and the logged-in user.
        Url += (Url.indexOf("?") == -1 ? "?" : "&") + Common().substring(1)
                + "&ServerId=" + Encode(Data("ServerId")) + "&RoleId=" + Encode(Data("RoleId"))
                + "&RoleName=" + Encode(Data("RoleName")) + "&RoleLevel=" + Encode(Data("RoleLevel"))
                + "&ItemCode=" + Encode(Data("ItemCode")) + "&Extra=" + Encode(Data("Extra"))
                + "&UserKey=" + Encode(new GMUsersManage(mContext).getLoginUserKey());
        return Url;
    }

    public void Analysis_InApp() {
        Analysis("InApp", null, null, 0);
    }

    public void Analysis_ExitApp() {
        Analysis("ExitApp", null, null, 0);
    }

    public void Analysis_OpenGMMainActivity() {
        Analysis("OpenGMMainActivity", null, null, 0);
    }

    public void Analysis_InGame(String RoleId, String RoleName, int RoleLevel) {
        Analysis("InGame", RoleId, RoleName, RoleLevel);
    }

    public void Analysis_LevelUp(String RoleId, String RoleName, int RoleLevel) {
        Analysis("LevelUp", RoleId, RoleName, RoleLevel);
    }

    public void Analysis_Complete_Teaching(String RoleId, String RoleName, int RoleLevel) {
        Analysis("Complete_Teaching", RoleId, RoleName, RoleLevel);
    }

    /** AdWords 统计（activation、registered） */
    public void Analysis_AdWords(final String Action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // keys and values are paired by index, so the two arrays must stay in the same
                // order.
                String[] keys = {"[Action]", "[Rdid]", "[BundleId]", "[appversion]", "[SystemId]"};
                String Url = WaitConfig("AdwordsAnalysis_URL");
                // The Rdid placeholder is filled with the device's ANDROID_ID.
                String[] values = {Action, Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID),
                        mContext.getPackageName(), String.valueOf(Comm.getAppVersionCode(mContext)), gmconfig.get("SystemId")};
                Hit(Url, keys, values);
            }
        }).start();
    }

    /** 统计：把 AnalysisURL 的 [..] 换成对应的值，角色参数为空时用保存的角色 */
    private void Analysis(final String Action, final String RoleId, final String RoleName, final int RoleLevel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] keys = {"[Action]", "[SystemId]", "[GameId]", "[ServerId]", "[RoleName]", "[RoleId]",
                        "[RoleLevel]", "[Lang]", "[AdsId]", "[ChannelId]", "[UserId]"};
                String Url = WaitConfig("AnalysisURL");
                // When RoleId is null, RoleLevel also comes from GMData; otherwise the argument is
                // used. AdsId is always sent as "0".
                String[] values = {Action, gmconfig.get("SystemId"), Data("GameId"), Data("ServerId"),
                        RoleName == null ? Data("RoleName") : RoleName, RoleId == null ? Data("RoleId") : RoleId,
                        RoleId == null ? Data("RoleLevel") : String.valueOf(RoleLevel), Lang(), "0", Data("ChannelId"),
                        String.valueOf(new GMUsersManage(mContext).getLoginUserId())};
                Hit(Url, keys, values);
            }
        }).start();
    }

    /** 统计请求（后台线程里调用），地址没有配置时跳过 */
    private void Hit(String Url, String[] keys, String[] values) {
        // WaitConfig returns "" when the key stays unset for its whole wait, and in that case
        // nothing is sent.
        if (Url.length() == 0) {
            Log.w(TAG, "GMLog_ 统计地址没有配置，跳过");
            return;
        }
        for (int i = 0; i < keys.length; i++) {
            // Each value is URL-encoded before substitution, and a null value becomes an empty
            // string.
            Url = Url.replace(keys[i], Encode(values[i]));
        }
        // 剩下没有值的 [..] 清空
        Url = Url.replaceAll("\\[[^\\]]*\\]", "");
        try {
            // A null body makes Request issue a GET. The response text is discarded, and only
            // failures are logged.
            Request(Url, null);
        } catch (Exception e) {
            Log.e(TAG, "GMLog_ Analysis " + Url + " " + e.getMessage());
        }
    }

    /** 结单请求，平台接受后从 GMOrderMend 移除 */
    private void SendCallback(final String OrderSN, String Content, String Config, final APIResult r) {
        PaySigned(Content, Config, new APIResult() {
            @Override
            public void OnSuccess(Object Data) {
                // This runs only when Send sees Code 0, so rejected or failed callbacks stay
                // recorded.
                new GMOrderMend(mContext).Remove(OrderSN);
                if (r != null) {
                    r.OnSuccess(Data);
                }
            }

            @Override
            public void OnError(String Msg) {
                if (r != null) {
                    r.OnError(Msg);
                }
            }
        });
    }

    /** 支付接口：POST Hash=GMEncrypt(Content, Config)，Config 带 Action */
    private void PayRequest(String Action, String Content, APIResult r) {
        PaySigned(Content, PayConfig(Action), r);
    }

    private void PaySigned(String Content, String Config, APIResult r) {
        // The PayKey from GMData keys the encryption. Content and config travel together as one
        // URL-encoded Hash field.
        String hash = new GMEncrypt(Data("PayKey")).HashEncrypt(Content, Config);
        Send("PayAPIURL", "", "Hash=" + Encode(hash), r);
    }

    private String PayConfig(String Action) {
        try {
            JSONObject config = new JSONObject();
            config.put("Action", Action);
            config.put("GameId", Data("GameId"));
            config.put("SystemId", gmconfig.get("SystemId"));
            config.put("ChannelId", Data("ChannelId"));
            config.put("Lang", Lang());
            return config.toString();
        } catch (Exception e) {
            // If building the JSON fails, an empty object is sent as the config.
            return "{}";
        }
    }

    /**
     * Declares Exception because JSONObject.put can throw JSONException. The callers catch it and
     * pass the message to Fail.
     */
    private JSONObject RoleContent() throws Exception {
        JSONObject content = new JSONObject();
        GMUsersManage users = new GMUsersManage(mContext);
        content.put("UserKey", users.getLoginUserKey());
        content.put("UserId", String.valueOf(users.getLoginUserId()));
        content.put("ServerId", Data("ServerId"));
        content.put("RoleId", Data("RoleId"));
        content.put("RoleName", Data("RoleName"));
        content.put("RoleLevel", Data("RoleLevel"));
        content.put("ItemCode", Data("ItemCode"));
        return content;
    }

    /** 用户接口：POST [APIDomain]/API/SDKUser.ashx */
    private void UserRequest(String Action, String Params, APIResult r) {
        // Common() starts with '&' and every Params string starts with '&', so the body reads like
        // "Action=Login&GameId=…&UserName=…".
        Send("APIDomain", UserAPI, "Action=" + Action + Common() + Params, r);
    }

    private String Common() {
        return "&GameId=" + Encode(Data("GameId")) + "&SystemId=" + Encode(gmconfig.get("SystemId"))
                + "&ChannelId=" + Encode(Data("ChannelId")) + "&Lang=" + Encode(Lang());
    }

    /**
     * 后台线程 POST 到配置 UrlKey 的地址加 Path，平台的回答在主线程交给 r（r 可为 null）
     */
    private void Send(final String UrlKey, final String Path, final String Post, final APIResult r) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The config wait runs on this background thread, so the caller is never blocked
                // while it waits.
                String Url = WaitConfig(UrlKey);
                if (Url.length() == 0) {
                    Fail(r, "config " + UrlKey + " is empty");
                    return;
                }
                String body;
                try {
                    body = Request(Url + Path, Post);
                } catch (Exception e) {
                    Log.e(TAG, "GMLog_ " + Url + Path + " " + e.getMessage());
                    int id = Comm.getStringResIDByName(mContext, "NetworkError");
                    Fail(r, id == 0 ? "Network error" : mContext.getString(id));
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(body);
                    // A missing or non-numeric Code counts as -1, which is a failure.
                    int Code = json.optInt("Code", -1);
                    if (Code == 0) {
                        // Data is turned into its JSON text, whether object, array or scalar, so
                        // OnSuccess receives a String, or null when Data is absent or JSON null.
                        // Callers parse it again themselves.
                        final Object Data = json.isNull("Data") ? null : json.get("Data").toString();
                        if (r != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    r.OnSuccess(Data);
                                }
                            });
                        }
                    } else {
                        String Msg = json.optString("Msg");
                        // 登陆接口的错误号对应 api_loginerror 文字
                        int id = UrlKey.equals("APIDomain") ? Comm.getStringResIDByName(mContext, "api_loginerror" + Code) : 0;
                        Fail(r, id == 0 ? Msg : mContext.getString(id));
                    }
                } catch (Exception e) {
                    // The body was not a JSON object. The raw answer is logged, and the callback
                    // gets a generic message.
                    Log.e(TAG, "GMLog_ " + Url + Path + " answer:" + body);
                    Fail(r, "data error");
                }
            }
        }).start();
    }

    /**
     * Fail can be called from any thread, because delivery is always posted to the main-thread
     * handler.
     */
    private void Fail(final APIResult r, final String Msg) {
        Log.i(TAG, "GMLog_ " + Msg);
        if (r != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    r.OnError(Msg);
                }
            });
        }
    }

    /**
     * 配置中的地址。GMApplication 启动时配置可能还没从远程取回：最多等10秒
     */
    private String WaitConfig(String Key) {
        try {
            // The loop checks 40 times, 250 ms apart, which gives the 10 seconds. An interrupt
            // ends the wait early and the method returns "".
            for (int i = 0; i < 40; i++) {
                String Value = gmconfig.get(Key);
                if (Value != null && Value.length() > 0) {
                    return Value;
                }
                Thread.sleep(250);
            }
        } catch (Exception e) {
            Log.e(TAG, "GMLog_ config " + Key + " " + e.getMessage());
        }
        return "";
    }

    /** 保存在 GMData 里的值，没有时为"" */
    private String Data(String Key) {
        String Value = gmdata.get(Key);
        return Value == null ? "" : Value;
    }

    private String Lang() {
        // Only the language code of the current locale is sent, for example "en".
        return mContext.getResources().getConfiguration().locale.getLanguage();
    }

    private static String Encode(String Value) {
        try {
            // A null value is encoded as an empty string, so callers can pass missing data without
            // checking it first.
            return URLEncoder.encode(Value == null ? "" : Value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 请求：Post 为 null 时 GET，否则以表单 POST；返回 UTF-8 内容
     */
    private static String Request(String Url, String Post) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(Url).openConnection();
        try {
            conn.setConnectTimeout(5000);
            // The connect limit is 5 seconds and the read limit is 10 seconds.
            conn.setReadTimeout(10000);
            if (Post != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(Post.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 throws, so Send reports it as a network error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                return new String(Comm.readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // The connection is disconnected in finally, so it is released on both success and
            // failure.
            conn.disconnect();
        }
    }
}
