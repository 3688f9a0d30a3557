/*
 * Hosts a screen of SDK test buttons. onCreate builds a GMApp from the key string and a GMDialog,
 * writes startup details into the Content text box through AddLog, and then binds each button to
 * one GMApp, GMLine or GMFBInit call. Results come back through onActivityResult, which first
 * checks the login request code and then passes every result to GMApp.mIabHelper and to the latest
 * GMFBInit, when those exist. gmfb is replaced by each FB handler, so only the most recent
 * instance receives activity results.
 */
package com.quadanor.sdk.ac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMData;
import com.quadanor.sdk.GMDialog;
import com.quadanor.sdk.GMFBInit;
import com.quadanor.sdk.GMInterface;
import com.quadanor.sdk.GMLine;
import com.quadanor.sdk.GMUsersManage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMControlActivity extends Activity {
    private Context mContext;
    /**
     * Passed unchanged as the second GMApp constructor argument; nothing in this class reads or
     * parses it.
     */
    private static String GMKey = "eyJHYW1lSWQiOiIxMDAwNzMiLCJQYXlLZXkiOiJSR0YwWlQweU1ERTRMekEwTHpFM0lERTVPakU1T2pRM0prTnZjSGx5YVdkb2REMUFJREl3TVRnZ2RXUm1kVzR1WTI5dElFZE41WnlvNTdlYTZZR0s1b2l5NWJtejVZK3dKa2RCVFVWT1FVMUZQVTF2Y21WR2RXNG1VMmxuYm1GMGRYSmxQVVpFVTBkSFJGTkdVMEZIU0ZSRlIwUlRWa1JFVTFaR1JBPT0iLCJHb29nbGVQbGF5S2V5IjoiTUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFvVCsvK2trZjRqUFQydWhVdmFrS1k4T1hXUXBLV0QwM04zditnNDF6cCtId2VmRGlyaFl4QmhjTkhGb3JWM0haMVUyQ1hITGFsL21xSGgya3VCYjBNZ3RwR2V4RUZrYlBYaUdoY1VURWdmOXZmaW5VS0xKTFkwYjdaUXB3Z0dhTWQ4M2w2bHFOT2xYWlY4Y05LWnovZXI0cThlckl1UUVFaGN3NVg4QWhCaUdSSWFxUXI4cE5CMDhxQjRjVk4zTWs0TmVUL2NjSXB1YkpQckJhOG9tdXJOMkhiQUpmemNsVFVFc3BRRW5FajRkOGtSOFp2L2p5QStGaHA0WXhrb0IzdlRuU1YrNFdjbDFEQjFNOHAyUFZ1RUJOWlk3K2pHWm5rekdXU2pMZGhTOE5QYVkxM0gxWmpyQWJvR3dDZlM1YUhia1UxYytONGJrbUtFcWFVM1ZFR3dJREFRQUIiLCJNT0xfQXBwbGljYXRpb25fQ29kZSI6IiIsIk1PTF9TZWNyZXRfS2V5IjoiIiwiQ29uZmlnVVJMIjoiaHR0cDovL2dtY29uZmlnLnVkZnVuLm5ldCJ9";
    private GMApp gmApp;
    private GMDialog gmdialog;
    /**
     * Stays null until one of the three FB handlers runs; onActivityResult forwards results to it
     * only while it is non-null.
     */
    private GMFBInit gmfb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout and every view used later (Content, GMLogin, GMPay, GMShare, btnLineShare,
        // test2) are looked up by resource name at runtime, so those names must exist in the app's
        // resources.
        setContentView(Comm.getLayoutResIDByName(mContext, "activity_gmcontrol"));

        //啟動追蹤
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        //GMAppInit
        //(參數1) 記錄目前的上下文 = 預設程式主要的 活動窗
        //(參數2)由上頭取出的 GM_Key
        //(參數3)金流發行商名稱
        //(參數4)版本號碼 , 預設 測試打 1
        gmApp = new GMApp(mContext, GMKey, "quadanor","1");

        // Created here because onStop and onDestroy call dismiss on it with no null check, so a
        // null field would throw a NullPointerException there.
        gmdialog = new GMDialog(mContext);

        //獲取預設資料
        //① 登入玩家帳號
        //② 玩家取得之展店代碼
        InitData();

        //按鈕事件綁定
        ButtonBind();
    }

    /*
	 * 初始化
	 */
    private void InitData() {
        //目前活動窗等資訊
        String Msg = String.format("PackName=%s\r\nKeyHash=%s\r\n", mContext.getPackageName(),Comm.PrintKeyHash(mContext));

        //登入玩家的金鑰
        GMUsersManage userManage = new GMUsersManage(mContext);
        // Each value is appended as name=value followed by CRLF; a null value prints as the text
        // null, because string concatenation does not fail on null.
        Msg += "UserKey=" + userManage.getLoginUserKey() + "\r\n";

        GMData gmData = new GMData(mContext);
        // The two codes are read from GMData by these exact key strings.
        String giftcode = gmData.get("giftcode");
        String promoCode = gmData.get("promoCode");

        Msg += "giftcode=" + giftcode + "\r\n";
        Msg += "promoCode=" + promoCode + "\r\n";

        //列印所有參數設定
        Msg += GMApp.getGMConfig().printConfig();
        AddLog("初始化", Msg);
    }

    /*
	 * 新增log
	 */
    private void AddLog(String title , String msg){
        // The text box is looked up on every call, and its whole contents are read and rewritten,
        // so each entry costs time in proportion to everything logged before it.
        EditText Content = findViewById(Comm.getIdResIDByName(mContext, "Content"));

        String msg2 = Content.getText().toString();
        // The leading newline separates the entry from the existing text, so on an empty box the
        // log starts with a blank line.
        msg2 += "\n";
        msg2 += title + "\n" + msg;
        // Each log is added after the existing text as its title, then its message.
        Content.setText(msg2);
    }

    /**
     *
     * 按鈕事件綁定
     */
    private void ButtonBind(){
        //登陸
        Button btnGMLogin = findViewById(Comm.getIdResIDByName(mContext, "GMLogin"));
        btnGMLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is passed here; results for GMApp.GMLOGIN_RequestCode are handled in
                // onActivityResult.
                gmApp.GMLogin("","");
            }
        });

        //支付
        Button btnGMPay = findViewById(Comm.getIdResIDByName(mContext, "GMPay"));
        btnGMPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed sample order: product code, quantity 1, server 1095 and its name, price 31
                // and an order parameter string. The callbacks do nothing with the outcome, so it
                // shows neither in the log nor on screen.
                gmApp.GMPay(
                        "academy_gp_quadanor03", 	//發行商自訂編碼
                        "1",					//祥點數量
                        "1095",					//伺服器id
                        "勇敢的血风",				//伺服器名稱
                        31,						//價錢
                        "orderid=xxxxxx",	//訂單參數
                        new GMInterface.GMPayResult() {

                            @Override
                            public void OnSuccess(Object Data) {
                                Data.toString();
                            }

                            @Override
                            public void OnError(String Msg) {

                            }
                        }, 0, 0, 0);
            }
        });

        //分享網站
        Button btnGMShare = findViewById(Comm.getIdResIDByName(mContext, "GMShare"));
        btnGMShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same sample server id and name as the pay button.
                gmApp.GMWebSite("298", "1095"	, "勇敢的血风"	, 20);
            }
        });

        Button btnLineShare = findViewById(Comm.getIdResIDByName(mContext, "btnLineShare"));
        btnLineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new GMLine is created on every click and given the full message text, URL
                // included.
                new GMLine(mContext).Share("I share a url: http://www.gamesite.example");
            }
        });

        //安裝其他app
        Button test2 = findViewById(Comm.getIdResIDByName(mContext, "test2"));
        test2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built in a Runnable posted to a Handler bound to the current
                // thread's looper, so it appears after the click handler returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();  //创建对话框
                        dialog.setTitle("請安裝支付助手");
                        dialog.setMessage("您的手機目前還沒有安裝支付助手，請前往Googleplay商店下載安裝之後再進行支付");
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"下载", new DialogInterface.OnClickListener() {  //添加－－ 按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the app market page for one fixed package name.
                                Comm.openApplicationMarket(mContext, "com.trueqwallet.payingsafe");
                            }
                        });
                        // The handler is empty because AlertDialog dismisses itself after any
                        // button click, so cancelling needs no code.
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {    //添加－－ 按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });

                        dialog.show();
                    }
                });
            }
        });
    }

    /*
	 * FB分享
	 */
    public void FBOnClick_Event(View view){

        // gmfb is replaced before the call so that onActivityResult forwards results to this new
        // instance; both callbacks ignore the outcome.
        gmfb = new GMFBInit(mContext);
        gmfb.Share("1", new GMFBInit.FBResult() {
            @Override
            public void OnSuccess(Object Data) {

            }

            @Override
            public void OnError(String Msg) {

            }
        });
    }

    /*
     * FB邀請
     */
    public void FBInvite_Event(View view){

        // No callback is passed, but storing the instance in gmfb still lets onActivityResult
        // reach its FBCallbackManager.
        gmfb = new GMFBInit(mContext);
        gmfb.Invite("10002");
    }
    /*
     * 獲取FB好友
     */
	public void FBGetFriends_Event(View view){

		GetFBFriends();
	}

	/**
	 * Logs the raw reply before parsing it, so the log entry appears even when parsing fails. The
	 * reply is read as a JSON array of objects, each with id and name. A JSONException is only
	 * printed to the stack trace, and errors from the call go to Log.e alone.
	 */
	private void GetFBFriends() {

        gmfb = new GMFBInit(mContext);
        gmfb.getFriends(new GMFBInit.FBResult() {
            @Override
            public void OnSuccess(Object Data) {
                //回傳data 為json格式
                try {
                    //Log FB好友
                    AddLog("讀取FB好友", Data.toString());

                    JSONArray friendsJArray = new JSONArray(Data.toString());

                    for(int i = 0 ; i< friendsJArray.length() ; i++){

                        JSONObject friend = friendsJArray.optJSONObject(i);

                        // getString throws JSONException when a key is absent, which ends the
                        // whole loop in the catch below.
                        String id 	 = friend.getString("id");
                        String name  = friend.getString("name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void OnError(String Msg) {
                //Log.::錯誤訊息
                Log.e("GetFBFriends", Msg);
            }
        });
    }




    /*
     *
     * Action
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // After this switch, every request code, including the login one, still falls through to
        // the store helper and to gmfb below.
        switch(requestCode){
            case GMApp.GMLOGIN_RequestCode:
                // Only a successful result for request 1000 shows the privacy prompt and runs the
                // guest check.
                if(resultCode==RESULT_OK ){
                    Bundle d=data.getExtras();
                    String UserId = "";
                    String UserSign = "";
                    // Each extra is read only when present, so a missing UserId or UserSign stays
                    // an empty string.
                    if(d.get("UserId") != null)
                        UserId		  = d.get("UserId").toString();
                    if(d.get("UserSign") != null)
                        UserSign		  = d.get("UserSign").toString();
                    gmApp.GMShowPrivacy();
                    gmApp.CheckGuest();
                }
                break;
        }
        /*
         * GooglePlay返回
         */
        if (GMApp.mIabHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!GMApp.mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			    /*
			     * GooglePlay返回進行回調
			     */
            	Log.i("GooglePlay支付", "进行回调");
            } else {
                // True means the helper consumed the result. Both branches only log, and gmfb
                // still receives the result afterwards.
                Log.i("GooglePlay支付", "onActivityResult结果已被IABUtil处理.");
            }
        }

        /*
         * FB分享
         */
        if(gmfb != null){
            // Runs for every request code whenever any FB handler has run in this activity, after
            // the store helper has seen the result.
            gmfb.FBCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /*
     * 離開
     *
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭弹窗提示
        gmdialog.dismiss();
    }

    /*
     * 結束
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed here as well as in onDestroy, so dismiss runs twice when the activity stops
        // and is then destroyed.
        gmdialog.dismiss();
    }
}
