package com.quadanor.sdk.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMDialog;

/*打開WebView的Activity*/
public class GMOpenViewActivity extends Activity {
    private GMDialog dialog;
    private Context mContext;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(Comm.getLayoutResIDByName(mContext, "activity_gmopen_view"));
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        dialog = new GMDialog(mContext);

        try {
            Bundle bundle = getIntent().getExtras();
            // A missing extras bundle or URL throws here and shows Miss URL instead of loading a
            // page; RequestCode falls back to 0 when absent, as Bundle.getInt does.
            String URL = bundle.get("URL").toString();
            int RequestCode = bundle.getInt("RequestCode");
            Log.i("OpenView", "GMLog_" + URL);
            OpenWebView(URL, RequestCode);
        } catch (Exception e) {
            dialog.Task("Miss URL");
        }
    }
    /**
     * Holds the most recent pop-up window; each new window replaces this reference.
     */
    private WebView newWebView;
    /**
     * 參數：網頁地址、回調碼
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void OpenWebView(String Url, int RequestCode) {
        webView = findViewById(Comm.getIdResIDByName(mContext, "webView"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通過JS打開新視窗

        webSettings.setUseWideViewPort(true);  //將圖片調整到適合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(false); // 禁止訪問檔案
        webSettings.setSupportZoom(false); // 不支持縮放


        webSettings.setLoadWithOverviewMode(false); // 不縮放至螢幕的大小
        // The script bridge receives the context, the main view and the request code.
        AndroidJavaScript ajs = new AndroidJavaScript(mContext, webView, RequestCode);
        webView.addJavascriptInterface(ajs, "Android");
        webView.loadUrl(Url);
        Log.i("openwebview", Url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivityForResult(intent, GMApp.WechatPay_RequestCode);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("URL", "GMLog_：" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Each window request creates a fresh WebView set up by initWebView and adds it
                // over the existing content.
                newWebView = new WebView(mContext);
                initWebView(newWebView);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                ((Activity)mContext).addContentView(newWebView, params);
                // Handing the new view back through the transport and sending the message lets
                // WebView load the pop-up's content into it.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        // When the page closes the window, the pop-up is hidden and destroyed.
                        if (newWebView != null) {
                            newWebView.setVisibility(View.GONE);
                            newWebView.destroy();
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Applies the main view's settings to a pop-up view, and adds a plain WebViewClient so its
     * links load inside it plus multiple-window support.
     */
    private void initWebView(WebView view) {
        view.setWebViewClient(new WebViewClient());

        view.getSettings().setJavaScriptEnabled(true);
        view.requestFocusFromTouch();
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        view.getSettings().setDefaultTextEncodingName("utf-8");


        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通過JS打開新視窗
        webSettings.setSupportMultipleWindows(true);

        webSettings.setUseWideViewPort(true);  //將圖片調整到適合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(false); // 禁止訪問檔案
        webSettings.setSupportZoom(false); // 不支持縮放


        webSettings.setLoadWithOverviewMode(false); // 不縮放至螢幕的大小
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the static Facebook callback manager on AndroidJavaScript
        // whenever one exists.
        if (AndroidJavaScript.FBCallbackManager != null) {
            AndroidJavaScript.FBCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case GMApp.WechatPay_RequestCode:
                finish();
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Close the dialog here so it does not outlive the activity.
        dialog.dismiss();
    }
    @Override
    protected void onStop() {
        super.onStop();
        dialog.dismiss();
    }
}
