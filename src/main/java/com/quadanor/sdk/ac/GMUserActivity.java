/*
 * Opens an account page in a WebView, chosen by the "Action" extra: registration, password change,
 * password recovery, upgrade, or the main page. The URL is the configured user domain plus a path
 * and a fixed query built from GMApp config, the stored login key and the device language. The
 * page gets two bridges: an AndroidJavaScript object as "Android" and this activity as
 * "Android_self". The back key ends the activity with RESULT_CANCELED.
 */
package com.quadanor.sdk.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMDialog;
import com.quadanor.sdk.GMUsersManage;

public class GMUserActivity extends Activity {

    private WebView webView;
    private GMDialog dialog;
    /**
     * Read from the launching intent and used again in onKeyDown.
     */
    private String Action;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(Comm.getLayoutResIDByName(mContext, "activity_gmuser"));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        dialog = new GMDialog(mContext);
        Intent intent = getIntent();
        GMUsersManage userManage =new GMUsersManage(mContext);

        // The "Action" extra must be present, because switching on a null String throws
        // NullPointerException, both here and in onKeyDown.
        Action=intent.getStringExtra("Action");
        String _userkey=userManage.getLoginUserKey();
        // The language comes from the default locale, e.g. "en"; "cht" is used only when it is
        // null.
        String _Lang = getResources().getConfiguration().locale.getLanguage();
        String _GameId = GMApp.getGameId();
        if(_Lang==null){
            _Lang="cht";
        }
        String _url="";
        // Only these four exact, case-sensitive values pick a specific page; any other value opens
        // Main.
        switch (Action){
            case "Reg":
                _url=String.format("%s/reg",GMApp.getGMConfig().getAppUserDomain());
                break;
            case "ChangePW":
                _url=String.format("%s/ChangePW",GMApp.getGMConfig().getAppUserDomain());
                break;
            case "FindPW":
                _url=String.format("%s/findpw",GMApp.getGMConfig().getAppUserDomain());
                break;
            case "upgradeUser":
                _url=String.format("%s/upgradeUser",GMApp.getGMConfig().getAppUserDomain());
                break;
            default:
                _url=String.format("%s/Main",GMApp.getGMConfig().getAppUserDomain());
                break;
        }
        // Guarantees a "?" so the parameters below form a query. Example: "<domain>/reg" becomes
        // "<domain>/reg?&TypeId=1003&GameId=...".
        if(_url.indexOf("?") ==-1){
            _url+="?";
        }
        _url += "&TypeId=1003";
        _url += "&GameId="+_GameId;
        _url += "&SystemId="+GMApp.getGMConfig().getSystemId();
        _url += "&AdsId=0";
        _url += "&UserKey="+_userkey;
        _url += "&Lang="+_Lang;
        _url += "&ChannelId="+GMApp.getChannelId();
        // Adding the current time makes each built URL different.
        _url += "&_t="+System.currentTimeMillis();

        OpenWebView(_url);
    }
    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private void OpenWebView(String Url) {
        webView = findViewById(Comm.getIdResIDByName(mContext, "webView"));
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(false);

        // The helper is given this activity, the WebView and the value 1000.
        AndroidJavaScript ajs = new AndroidJavaScript(this, webView, 1000);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(ajs, "Android");
        // Registered under a second name so it does not clash with "Android". Page scripts can
        // reach only the @JavascriptInterface members of this class.
        webView.addJavascriptInterface(this, "Android_self");
        webView.loadUrl(Url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // The user key is blanked before logging, e.g. "UserKey=abc&Lang=en" is logged as
        // "UserKey=&Lang=en".
        Log.i("OpenWebView", "GMLog_" + Url.replaceAll("UserKey=[^&]*", "UserKey="));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass call, so it goes away together with the
        // activity.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.i("Android onClick", "keyCode=" + keyCode);
        // Back finishes the activity with RESULT_CANCELED and no data, whatever the Action. Every
        // key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent ref = new Intent();
            ref.putExtra("Action", "AgainLogin");
            switch (Action) {
                case "Reg":

                    break;
                case "ChangePW":

                    break;
                case "FindPW":

                    break;
                default:
                    break;
            }
            setResult(RESULT_CANCELED,null);
            GMUserActivity.this.finish();//返回退出
            return false;
        } else
            return false;
    }
}
