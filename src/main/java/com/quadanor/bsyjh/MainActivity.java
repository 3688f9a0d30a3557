/*
 * Bridges a Unity game to the GM SDK. onCreate builds one GMApp from the config string, the
 * package type and a fixed "1", and doLogin and pay forward game requests to it, so both need
 * onCreate to have run first. Results come back in two ways. pay reports success or failure
 * through sendU3dMsg. Login, channel-wallet and billing results arrive in onActivityResult, which
 * hands the login result to Unity as JSON and then offers every result to the billing helper.
 */
package com.quadanor.bsyjh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMChannelPay;
import com.quadanor.sdk.GMFBInit;
import com.quadanor.sdk.GMInterface;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    public String TAG = "MainActivity";
    private Context mContext;
    private GMApp gmApp;
    private GMFBInit gmfb;
    /**
     * Concatenated into one string and passed as-is as the second GMApp constructor argument.
     */
    private String GMKey = "eyJHYW1lSWQiOiIxMDAwNzMiLCJQYXlLZXkiOiJSR0YwWlQweU1ERTRM" +
            "ekEwTHpFM0lERTVPakU1T2pRM0prTnZjSGx5YVdkb2REMUFJREl3TVRnZ2" +
            "RXUm1kVzR1WTI5dElFZE41WnlvNTdlYTZZR0s1b2l5NWJtejVZK3dKa2RC" +
            "VFVWT1FVMUZQVTF2Y21WR2RXNG1VMmxuYm1GMGRYSmxQVVpFVTBkSFJGTk" +
            "dVMEZIU0ZSRlIwUlRWa1JFVTFaR1JBPT0i" +
            "LCJHb29nbGVQbGF5S2V5IjoiTUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0F" +
            "ROEFNSUlCQ2dLQ0FRRUFvVCsvK2trZjRqUFQydWhVdmFrS1k4T1hXUXBLV0Qw" +
            "M04zditnNDF6cCtId2VmRGlyaFl4QmhjTkhGb3JWM0haMVUyQ1hITGFsL21xS" +
            "Ggya3VCYjBNZ3RwR2V4RUZrYlBYaUdoY1VURWdmOXZmaW5VS0xKTFkwYjdaUX" +
            "B3Z0dhTWQ4M2w2bHFOT2xYWlY4Y05LWnovZXI0cThlckl1UUVFaGN3NVg4QWh" +
            "CaUdSSWFxUXI4cE5CMDhxQjRjVk4zTWs0TmVUL2NjSXB1YkpQckJhOG9tdXJO" +
            "MkhiQUpmemNsVFVFc3BRRW5FajRkOGtSOFp2L2p5QStGaHA0WXhrb0IzdlRuU" +
            "1YrNFdjbDFEQjFNOHAyUFZ1RUJOWlk3K2pHWm5rekdXU2pMZGhTOE5QYVkxM0" +
            "gxWmpyQWJvR3dDZlM1YUhia1UxYytONGJrbUtFcWFVM1ZFR3dJREFRQUIiLCJ" +
            "NT0xfQXBwbGljYXRpb25fQ29kZSI6IiIsIk1PTF9TZWNyZXRfS2V5IjoiIiwi" +
            "Q29uZmlnVVJMIjoiaHR0cDovL2dtY29uZmlnLnVkZnVuLm5ldCJ9";

    /**
     * Sent to GMApp as the third constructor argument, next to GMKey.
     */
    private String PackageType = "googleplay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        // The single GMApp for this activity; doLogin and pay both call through it, so calling
        // either before onCreate would meet a null gmApp.
        gmApp = new GMApp(mContext, GMKey, PackageType, "1");
    }

    /**
     * Delivers msg to the Unity object named AndroidCallBack by calling its showMeg method; pay
     * uses this only for its fixed success and failure texts.
     */
    public static void sendU3dMsg(String msg) {
        UnityPlayer.UnitySendMessage("AndroidCallBack", "showMeg", msg);
    }

    /**
     * 用于登录
     */
    public void doLogin(String Serverid) {

        Log.e(TAG, "doLogin");
        String Extra = "";
        String ServerId = Serverid;
        // Login passes an empty extra string; the outcome is not returned here but arrives later
        // in onActivityResult under GMApp.GMLOGIN_RequestCode.
        gmApp.GMLogin(Extra, ServerId);

    }

    /**
     * 提供GooglePlay充值
     */
    public void pay(String Serverid, String price, String Uid, String nickName, String level, String orderId, String VipLv) {

        Log.e(TAG, "pay");
        String ServerId = Serverid;
        // An unlisted price gives null, and then pay does nothing at all: there is no GMPay call
        // and no message to Unity.
        String ItemCode = getProductId(price);
        if (ItemCode != null) {

            String RoleId = Uid;
            String RoleName = nickName;
            // level and VipLv must be decimal integers; otherwise Integer.valueOf throws
            // NumberFormatException before any payment starts.
            int RoleLevel = Integer.valueOf(level);
            int vipLv = Integer.valueOf(VipLv);
            // The game order travels as extra data; for example, Serverid "7" and orderId "A12"
            // give "sid=7&orderId=A12".
            String Extra = "sid=" + Serverid + "&orderId=" + orderId;
            gmApp.GMPay(ItemCode, ServerId, RoleId, RoleName, RoleLevel, Extra, new GMInterface.GMPayResult() {
                @Override
                public void OnSuccess(Object o) {
                    // The success object is only logged as the order number; Unity gets just the
                    // fixed success text.
                    String OrderSN = o.toString();
                    Log.e(TAG, "sucstr=" + OrderSN);
                    sendU3dMsg("充值成功!");
                }

                @Override
                public void OnError(String s) {
                    sendU3dMsg("充值失败!");
                }
            }, vipLv, 0, 0);

        }

    }

    /**
     * 根据金额获取计费点
     */
    String getProductId(String price) {
        String productid = null;
        // Matching is on the exact string, so "30" maps to quadanor01 but "30.0" or " 30" falls
        // through and returns null; "1" and "30" share the same product.
        switch (price) {
            case "1":
            case "30":
                productid = "bsyjh_gp_quadanor01";
                break;
            case "150":
                productid = "bsyjh_gp_quadanor02";
                break;
            case "490":
                productid = "bsyjh_gp_quadanor04";
                break;
            case "990":
                productid = "bsyjh_gp_quadanor06";
                break;
            case "1790":
                productid = "bsyjh_gp_quadanor07";
                break;
            case "2990":
                productid = "bsyjh_gp_quadanor09";
                break;     
        }
        return productid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes other than the two GM ones skip this switch but still reach the billing
        // helper below.
        switch (requestCode) {
            case GMApp.GMLOGIN_RequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle d = data.getExtras();
                    // A missing UserId or UserSign becomes an empty string, so Unity receives both
                    // keys, e.g. {"uid":"123","token":""}.
                    String UserId = (d.get("UserId") == null) ? "" : d.get("UserId").toString();
                    String UserSign = (d.get("UserSign") == null) ? "" : d.get("UserSign").toString();
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("uid", UserId);
                        jsonObj.put("token", UserSign);
                        UnityPlayer.UnitySendMessage("AndroidCallBack", "loginCall", jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The privacy screen is shown only after a successful login, and only after
                    // the JSON has been sent to Unity.
                    gmApp.GMShowPrivacy();

                }
                break;
            case GMApp.Channel_RequestCode:
                // The wallet answers with its own order number, which settles the GM order.
                if (resultCode == Activity.RESULT_OK) {
                    GMChannelPay.payend(mContext, data.getStringExtra("order_id"));
                }
                break;
        }
        // When a helper exists, every result is also offered to it, including the login and
        // channel results handled above; handleActivityResult returning true means the helper
        // consumed it.
        if (GMApp.mIabHelper != null) {
            if (!GMApp.mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.e(TAG, "GMLog_进行回调");
            } else {
                Log.e(TAG, "GMLog_onActivityResult结果已被IABUtil处理.");
            }

        }

    }

}
