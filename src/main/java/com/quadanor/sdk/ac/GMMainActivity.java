/*
 * Hosts the SDK's entry screen, which offers register, account login, Facebook, guest and WeChat
 * sign-in and ends by returning a RESULT_OK intent to its caller. Register and account login hide
 * this window and start other activities for a result, which onActivityResult handles. Facebook
 * and guest login call GMAPI, save the returned UserId, UserSign and UserKey through
 * GMUsersManage, log analytics events and finish. WeChat login sends an auth request, then polls
 * the shared GMWeixinAPI.Wechat_Callback_Status every 500 ms through wechat_handler and retries or
 * finishes according to that status. The request and poll counters are shared by Wechat_Request,
 * WechatMonitor and wechat_runnable.
 */
package com.quadanor.sdk.ac;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMAF;
import com.quadanor.sdk.GMAPI;
import com.quadanor.sdk.GMAnalysis;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMDialog;
import com.quadanor.sdk.GMUsersManage;
import com.quadanor.sdk.GMWeixinAPI;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GMMainActivity extends Activity {
    /**
     * Created anew on each Facebook button press and null until then, so onActivityResult forwards
     * results to it only after a Facebook login has started.
     */
    private CallbackManager FBcallbackManager;
    private AccessToken FBaccessToken;
    /**
     * These three are filled from the Graph response, with an empty string wherever the field is
     * null, and they decide the stored user name.
     */
    private String FBId;
    private String FBEmail;
    private String FBToken_for_business;
    /**
     * Set to the device's ANDROID_ID by guest login, or to the registered name by
     * onActivityResult, which also sets Password.
     */
    private String UserName="";
    private String Password="";

    private GMDialog dialog;
    private Context mContext;
    private IWXAPI WXAPI;
    /**
     * Counts WeChat auth requests in one login cycle; case 3 of wechat_runnable retries only while
     * it is at most 3, and cases 0 and 5 reset it.
     */
    private int Wechat_RequestCount=0;
    /**
     * Counts polls of wechat_runnable; WechatMonitor stops rescheduling once it passes 120, and
     * only cases 0 and 5 reset it.
     */
    private int WeChat_handler_RunCount=0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(Comm.getLayoutResIDByName(mContext,"activity_gmmain"));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        Log.e("test","test 9");

        // Must run after setContentView, because it looks up btnWechat in the inflated layout.
        LoadWechatButton();

        GMAF gmAF = new GMAF(mContext);
        gmAF.set_Aandroid_IMEI(true);


        // Initialise the Facebook SDK before any button can start a Facebook login or log app
        // events.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);

        // The one dialog shared by every login path for loading and messages; onStop and onDestroy
        // dismiss it.
        dialog = new GMDialog(mContext);

        GMAnalysis gmAna = new GMAnalysis(mContext);
        gmAna.OpenGMMainActivity();
    }

    /**註冊*/
    public void btnreg(View v) {
        // Hide this window while the registration screen runs; onActivityResult makes it visible
        // again whatever the result.
        this.setVisible(false);
        Intent ref = new Intent();
        ref.putExtra("Action", "Reg");
        ref.setClass(mContext, GMUserActivity.class);
        // GMRegister_RequestCode routes the result to the branch that logs in with the returned
        // name and password.
        startActivityForResult(ref, GMApp.GMRegister_RequestCode);
    }
    /**登入*/
    public void btnlogin(View v){
        this.setVisible(false);
        Intent ref = new Intent();
        ref.setClass(mContext, GMLoginActivity.class);
        // A RESULT_OK from the login screen is passed straight through to this activity's caller.
        startActivityForResult(ref, GMApp.GMLOGIN_RequestCode);
    }

    /**Facebook 登入*/
    public void btnfacebook(View v){
        // A fresh manager per press; Facebook's result reaches it through onActivityResult, which
        // forwards it after handling its own request codes.
        FBcallbackManager = CallbackManager.Factory.create();
        // Log out first so each press runs a new Facebook login instead of reusing the previous
        // session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions((Activity)mContext, Arrays.asList("public_profile", "email", "user_friends"));
        LoginManager.getInstance().registerCallback(FBcallbackManager, new FacebookCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult loginResult) {
                FBaccessToken = loginResult.getAccessToken();
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,token_for_business");
                dialog.LoadShow(getString(Comm.getStringResIDByName(mContext,"Loading")));

                // Ask the Graph API for the logged-in user's own node with the four requested
                // fields; onCompleted runs once executeAsync finishes.
                GraphRequest request = new GraphRequest(FBaccessToken, "/" + FBaccessToken.getUserId(), parameters, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        dialog.dismiss();
                        JSONObject FBjson;
                        try {
                            FBjson = response.getJSONObject();
                            if (FBjson == null) {
                                Log.e("FacebookLogin","GMLog_ FBJson is null");
                                dialog.Task("facebook login error");
                                return;
                            }

                            final GMAPI gmAPI = new GMAPI(mContext);
                            // Missing or null fields become empty strings, so the later isEmpty
                            // checks never see null.
                            FBId = FBjson.isNull("id")?"":FBjson.getString("id");
                            FBEmail = FBjson.isNull("email")?"":FBjson.getString("email");
                            FBToken_for_business = FBjson.isNull("token_for_business")?"":FBjson.getString("token_for_business");


                            dialog.LoadShow(getString(Comm.getStringResIDByName(mContext,"Logining")));
                            // Send all three values to the SDK server; the Logining dialog stays
                            // up until OnSuccess or OnError closes it.
                            gmAPI.GMFBLogin(FBId, FBEmail, FBToken_for_business, new GMAPI.APIResult() {
                                @Override
                                public void OnSuccess(Object Data) {
                                    dialog.dismiss();
                                    try {
                                        JSONObject json = new JSONObject(Data.toString());
                                        GMUsersManage userManage = new GMUsersManage(mContext);
                                        ContentValues user = new ContentValues();
                                        user.put("UserId", json.getString("UserId"));
                                        user.put("UserSign", json.getString("UserSign"));
                                        user.put("UserKey", json.getString("UserKey"));
                                        // Later non-empty values override earlier ones, so
                                        // token_for_business beats email, which beats id; for
                                        // example id 123, empty email and token abc give abc. This
                                        // local shadows the UserName field, which is left
                                        // unchanged.
                                        String UserName = "";
                                        if(!FBId.isEmpty()){ UserName=FBId;}
                                        if(!FBEmail.isEmpty()){ UserName=FBEmail;}
                                        if(!FBToken_for_business.isEmpty()){ UserName=FBToken_for_business;}
                                        user.put("UserName", UserName);
                                        user.put("Password", "");
                                        user.put("RegType", 1);
                                        userManage.Save(user);
                                        Bundle logdata=new Bundle();
                                        logdata.putString("UserId", json.getString("UserId"));
                                        AppEventsLogger FBApplogger=AppEventsLogger.newLogger(mContext);
                                        FBApplogger.logEvent("Facebook_Login",logdata);

                                        // Login is reported on every success; the registration
                                        // events below are sent only when the server marks the
                                        // user as new.
                                        GMApp.gmAF.Login_Event(json.getString("UserId"));



                                        // An absent IsNewUserTypeid, or a value of -1 or below,
                                        // counts as an existing user, so only the login events
                                        // above are sent.
                                        if(json.has("IsNewUserTypeid") && json.getInt("IsNewUserTypeid")>-1){
                                            GMAPI gmapi = new GMAPI(mContext);
                                            gmapi.Analysis_AdWords("registered");
                                            GMApp.gmAF.Register_Event(json.getString("UserId"));
                                            logdata.putString("REGISTRATION_METHOD","Facebook");
                                            FBApplogger.logEvent("fb_mobile_complete_registration",logdata);
                                        }
                                        // With FirstLogin set the caller receives UserId and
                                        // UserSign; otherwise it only receives Action=Login. Both
                                        // paths finish with RESULT_OK.
                                        if (GMApp.FirstLogin) {
                                            Intent intent = new Intent();
                                            intent.putExtra("UserId", json.getString("UserId"));
                                            intent.putExtra("UserSign", json.getString("UserSign"));
                                            setResult(RESULT_OK, intent);
                                            GMMainActivity.this.finish();
                                        } else {
                                            Intent intent = new Intent();
                                            intent.putExtra("Action", "Login");
                                            setResult(RESULT_OK, intent);
                                            GMMainActivity.this.finish();
                                        }
                                    } catch (JSONException e) {
                                        // A response missing UserId, UserSign or UserKey lands
                                        // here; the error is shown and the activity stays open.
                                        Log.e("GMSDKLogin","GMLog_"+e.getMessage());
                                        dialog.Task("Login Error："+e.getMessage());
                                    }
                                }

                                @Override
                                public void OnError(String Msg) {
                                    dialog.dismiss();
                                    dialog.Task(Msg);
                                }
                            });
                        }catch (Exception ex){
                            // Catches JSON errors from reading the Graph response and any
                            // exception raised while starting the server call.
                            dialog.dismiss();
                            dialog.Task(ex.getMessage());
                        }
                    }
                });
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                dialog.Task(getString(Comm.getStringResIDByName(mContext, "CancelLogin")));
            }

            @Override
            public void onError(FacebookException ex) {
                dialog.Task(ex.getMessage());
            }
        });
    }
    /**遊客*/
    public void btnguest(View v){
        dialog.LoadShow(getString(Comm.getStringResIDByName(mContext,"Logining")));
        GMAPI gmAPI = new GMAPI(mContext);
        // ANDROID_ID is sent as the guest identity and later saved as UserName.
        UserName = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            gmAPI.GMGuestLogin(UserName, new GMAPI.APIResult() {
                @Override
                public void OnSuccess(Object Data) {
                    dialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(Data.toString());
                        GMUsersManage userManage = new GMUsersManage(mContext);
                        ContentValues user = new ContentValues();
                        user.put("UserId", json.getString("UserId"));
                        user.put("UserSign", json.getString("UserSign"));
                        user.put("UserKey", json.getString("UserKey"));
                        user.put("UserName", UserName);
                        user.put("Password", "");
                        // Guest accounts are saved with RegType 1001, while the Facebook path
                        // saves 1.
                        user.put("RegType", 1001);
                        userManage.Save(user);
                        Bundle logdata=new Bundle();
                        logdata.putString("UserId", json.getString("UserId"));
                        AppEventsLogger FBApplogger=AppEventsLogger.newLogger(mContext);
                        FBApplogger.logEvent("Guest_Login",logdata);
                        GMApp.gmAF.Login_Event(json.getString("UserId"));
                        // Same new-user rule as the Facebook path, with the registration method
                        // tagged Guest.
                        if(json.has("IsNewUserTypeid") && json.getInt("IsNewUserTypeid")>-1){
                            GMAPI gmapi = new GMAPI(mContext);
                            gmapi.Analysis_AdWords("registered");
                            GMApp.gmAF.Register_Event(json.getString("UserId"));
                            logdata.putString("REGISTRATION_METHOD","Guest");
                            FBApplogger.logEvent("fb_mobile_complete_registration",logdata);
                        }
                        if (GMApp.FirstLogin) {
                            Intent intent = new Intent();
                            intent.putExtra("UserId", json.getString("UserId"));
                            intent.putExtra("UserSign", json.getString("UserSign"));
                            setResult(RESULT_OK, intent);
                            GMMainActivity.this.finish();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("Action", "Login");
                            setResult(RESULT_OK, intent);
                            GMMainActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        Log.e("GMSDKLogin","GMLog_"+e.getMessage());
                        dialog.Task("Login Error："+e.getMessage());
                    }
                }

                @Override
                public void OnError(String Msg) {
                    dialog.dismiss();
                    dialog.Task(Msg);
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Only the encoding exception from GMGuestLogin is caught here, and it is just
            // printed.
            e.printStackTrace();
        }
    }

    /**加載微信圖標狀態*/
    private void LoadWechatButton(){
        ImageView btnWechat = findViewById(Comm.getIdResIDByName(mContext, "btnWechat"));
        // When the config's isOpenWechat is 0, the login_wechat2 drawable is shown and no click
        // listener is attached, so tapping does nothing.
        if (GMApp.getGMConfig().getisOpenWechat() == 0) {
            btnWechat.setBackgroundResource(Comm.getDrawableResIDByName(mContext, "login_wechat2"));
        }else{
            btnWechat.setBackgroundResource(Comm.getDrawableResIDByName(mContext, "login_wechat"));
            btnWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Any exception while starting WeChat login closes the loading dialog.
                        Wechat_Request();
                    }catch (Exception ex){
                        dialog.dismiss();
                    }
                }
            });

        }
    }
    /**發起微信登錄*/
    private void Wechat_Request() {
        // Create the WeChat API object once and reuse it for later retries.
        if (WXAPI == null) {
            WXAPI = WXAPIFactory.createWXAPI(mContext, GMApp.WXAppId);
        }
        // Without the WeChat app installed, a message is shown and neither a request nor polling
        // starts.
        if (!WXAPI.isWXAppInstalled()) {
            dialog.Task(getString(Comm.getStringResIDByName(mContext,"HaveNotWeChat")));
        } else {
            dialog.LoadShow(getString(Comm.getStringResIDByName(mContext,"Logining")));
            Wechat_RequestCount++;
            // Set the shared status to 1 before the first poll, so the monitor sees the waiting
            // state rather than a value left from an earlier cycle.
            GMWeixinAPI.Wechat_Callback_Status=1;
            // Start polling before the request is sent; the first check runs 500 ms later.
            WechatMonitor();
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";// 用於授權登錄第一個參數為固定參數不可更改
            req.state = "1";// 這個為第三方自定義識別碼
            // sendReq returns false when the request could not be handed to WeChat; in that case
            // only the dialog is closed.
            if (!WXAPI.sendReq(req)) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Delay in milliseconds between polls, used by WechatMonitor.
     */
    private int RunTime=500;//輪詢時間
    /**監控微信服務是否失聯
     * 輪詢微信，如果失聯自動重試
     * 獲取微信回調狀態
     * 如果沒有回調則觸發重試機制
     * */
    private void WechatMonitor() {
        // Reschedules while the poll count is at most 120; at 500 ms each, that caps a cycle at
        // about 121 polls before the network error is shown.
        if (WeChat_handler_RunCount <= 120) {
            wechat_handler.postDelayed(wechat_runnable, RunTime);
        } else {
            // 上限1分鐘
            dialog.dismiss();
            dialog.Task("Network error");
        }
    }
    /**處理登入及註冊頁面返回的結果*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Undo the setVisible(false) from btnreg or btnlogin whatever the result.
        this.setVisible(true);
        switch (requestCode) {
            case GMApp.GMLOGIN_RequestCode://登入
                if(resultCode== RESULT_OK){
                    // Hand the login screen's result intent to this activity's caller unchanged.
                    setResult(resultCode, data);
                    finish();
                }
                break;
            case GMApp.GMRegister_RequestCode://註冊
                if(requestCode == GMApp.GMRegister_RequestCode && resultCode==RESULT_OK){
                    // Registration returns UserName and Password extras; they are kept in the
                    // fields and passed at once to GMAPI.Login along with the shared dialog and
                    // true.
                    Bundle b = data.getExtras();
                    UserName = b.get("UserName").toString();
                    Password = b.get("Password").toString();
                    GMAPI.Login(UserName, Password, mContext, dialog,true);
                }
                break;
        }
        // Forwarded for every request code once a Facebook login has created the manager, so
        // Facebook's own result reaches the registered callback.
        if(FBcallbackManager!=null){
            FBcallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }
    /**
     * Created along with the activity on the main thread, so wechat_runnable runs there and can
     * touch the dialog and finish the activity.
     */
    Handler wechat_handler = new Handler();
    /**微信回調監控*/
    Runnable wechat_runnable = new Runnable() {
        @Override
        public void run() {
            // Count this poll before reading the status; WechatMonitor compares the total against
            // its limit of 120.
            WeChat_handler_RunCount++;
            try{
                Log.i("微信回调生命周期", "GMLog_ 监控次数="+ WeChat_handler_RunCount);
                Log.i("微信回调生命周期", "GMLog_ Wechat_Callback_Status="+GMWeixinAPI.Wechat_Callback_Status);
                // GMWeixinAPI holds this status; a value matching no case leaves the runnable
                // unscheduled, so polling ends.
                switch (GMWeixinAPI.Wechat_Callback_Status){
                    case 0://清空計數器
                        Wechat_RequestCount=0;
                        WeChat_handler_RunCount=0;
                        dialog.dismiss();
                        break;
                    case 1://暫無回調
                        WechatMonitor();
                        break;
                    case 2://暫無回調
                        WechatMonitor();
                        break;
                    case 3://已登録。暫無返回資訊。
                        // Counts 1, 2 and 3 each trigger a new request, so one cycle sends at most
                        // four; a retry sets the status back to 1 and restarts polling, and the
                        // dialog is then closed.
                        if(Wechat_RequestCount<=3){
                            Wechat_Request();
                        }
                        dialog.dismiss();
                        break;
                    case 4://打開連接失敗
                        WechatMonitor();
                        break;
                    case 5://GMSDK 登錄處理
                        dialog.dismiss();
                        // Reset the status to 0 so a later cycle does not read this success again.
                        GMWeixinAPI.Wechat_Callback_Status=0;
                        Log.i("微信回调生命周期", "GMLog_ 初始化微信生命周期，总发起请求次："
                                +Wechat_RequestCount+"数，总共监控次数："+WeChat_handler_RunCount);
                        Wechat_RequestCount=0;
                        WeChat_handler_RunCount=0;
                        GMUsersManage gmMng = new GMUsersManage(mContext);
                        // Read the user saved by the WeChat login so its UserId and UserSign can
                        // be returned.
                        Map<String, String> user = gmMng.getCurrentLogin("");
                        if (GMApp.FirstLogin) {//第一次登錄後結束Activity
                            Intent intent = new Intent();
                            intent.putExtra("UserId", user.get("UserId"));
                            intent.putExtra("UserSign", user.get("UserSign"));
                            setResult(RESULT_OK, intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("Action", "Login");
                            setResult(RESULT_OK, intent);
                        }
                        ((Activity) mContext).finish();
                        break;
                }
            }catch (Exception ex){
                // Any error here closes the dialog, and since nothing reschedules the runnable,
                // polling stops.
                dialog.dismiss();
                Log.i("Wechat Login", "GMLog_JSON Error="+ex.getMessage());
                ex.printStackTrace();
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
        // Remove any pending poll so wechat_runnable does not run after the activity is destroyed.
        wechat_handler.removeCallbacks(wechat_runnable);//移除待執行的微信監控任務
    }
    @Override
    protected void onStop() {
        super.onStop();
        dialog.dismiss();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reapply Comm.OverrideLayout to mainbglayout on every resume.
        Comm.OverrideLayout(mContext, findViewById(Comm.getIdResIDByName(mContext, "mainbglayout")));
        // Paired with deactivateApp in onPause for Facebook app-event tracking.
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }

}
