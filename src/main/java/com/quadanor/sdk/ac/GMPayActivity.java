/*
 * Runs a payment page in a WebView and connects it to Google Play in-app billing. The page URL
 * comes from gmapi.BuildPayUrl, and the page calls this activity's JavaScript methods to open
 * another view, close with a result, or start a Google Play purchase. A purchase goes through
 * IabHelper setup, an inventory query for the single current item code, order creation on the
 * platform, the purchase flow, a platform callback and finally consumption. OrderSN is the shared
 * state linking these steps: it is sent as the developer payload and checked when the purchase
 * comes back. onActivityResult has to pass results to IabHelper so the purchase listener can run.
 */
package com.quadanor.sdk.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMAPI;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMData;
import com.quadanor.sdk.GMDialog;

import java.util.ArrayList;

public class GMPayActivity extends Activity {
    private WebView webView;
    private GMDialog dialog;
    private GMData gmdata;
    private GMAPI gmapi;
    //IAP
    private IabHelper mIabHelper;
    /**
     * Static, so every instance of this activity posts through the same Handler.
     */
    private static Handler mHandler = new Handler();
    private Context mContext;
    /**
     * Starts empty. It is replaced by the number returned from order creation, by the payload of a
     * pending purchase, or by a non-empty argument to the JS methods below. It is compared against
     * each purchase's developer payload.
     */
    private String OrderSN = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext =this;
        super.onCreate(savedInstanceState);
        setContentView(Comm.getLayoutResIDByName(mContext,"activity_gmpay"));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        dialog = new GMDialog(mContext);
        gmdata=new GMData(mContext);
        gmapi = new GMAPI(mContext);
        // The page URL comes entirely from GMAPI; this activity adds no parameters to it.
        OpenWebView(gmapi.BuildPayUrl());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void OpenWebView(String Url) {
        webView = findViewById(Comm.getIdResIDByName(mContext,"webView"));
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
        // The page can reach only the methods marked @JavascriptInterface (OpenView, ClosePay,
        // OpenGooglePlay) through the name "Android".
        webView.addJavascriptInterface(this, "Android");
        webView.loadUrl(Url);
        Log.i("openwebview", "GMLog_ " + Url);
        // Installed after loadUrl has started and replaces the plain client set above, so this
        // client decides how later navigations are handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag =false;
            // A URL with this scheme goes through ACTION_VIEW to whatever app handles it, and
            // returning true keeps the WebView from loading it. Every other URL gets the default
            // handling.
            if (url.startsWith("weixin://wappay")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                flag = true;
            }else {
                flag = super.shouldOverrideUrlLoading(view, url);
            }
                return flag;   
                }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any page that finishes loading closes whatever loading dialog is showing.
                dialog.dismiss();
            }
        });
    }

    //app调取js
    private void JSSetCheckStatus(String ordersn)
    {
        // An empty order number keeps the stored OrderSN, so the page is told about the last known
        // order.
        if (!"".equals(ordersn)) {
            OrderSN = ordersn;
        }
        // The JavaScript call is posted through the shared Handler instead of running directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:apppay.setcheckstatus('" + OrderSN + "');");
            }
        });
    }

    private void JSResetPay(String ordersn)
    {
        // Same rule as in JSSetCheckStatus: empty input reuses the stored OrderSN.
        if (!"".equals(ordersn)) {
            OrderSN = ordersn;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:apppay.resetpay('" + OrderSN + "');");
            }
        });
    }

    @JavascriptInterface
    public void OpenView(String Url)
    {
        Intent ref = new Intent();
        ref.putExtra("URL", Url);
        // Code 1002 is sent both as an extra and as the request code. onActivityResult handles
        // only 1004 itself, so this result goes only to IabHelper, and only if one exists.
        ref.putExtra("RequestCode", 1002);
        ref.setClass(mContext, GMOpenViewActivity.class);
        startActivityForResult(ref, 1002);
    }

    @JavascriptInterface
    public void ClosePay(int Result,String OrderSN) {//支付结束 "Result":0支付成功，其他支付失败
        // Result 0 means success: the order is reported to GMAPI and the game callback receives
        // the order number. Any other value sends "fail". The activity finishes in both cases. The
        // platform-callback success path after a Google Play purchase also calls this.
        if (Result == 0) {
            gmapi.GMPayment_Result(OrderSN);
            GMApp.gmPayResult.OnSuccess(OrderSN);
        } else {
            GMApp.gmPayResult.OnError("fail");
        }
        finish();
    }

    @JavascriptInterface
    public void OpenGooglePlay(String ItemCode)
    {
        // With no network the call stops with a message, and billing setup is never attempted.
        if(!Comm.checkNetworkState(mContext))
        {
            dialog.Task(getString(Comm.getStringResIDByName(mContext,"NetworkError")));
            return;
        }
        // The page's item code replaces GMApp's only when it is non-empty and the config
        // "isSelectPackage" is exactly "1". Otherwise the item code already stored in GMApp is
        // bought. Example: ItemCode "x" with isSelectPackage "0" leaves GMApp's code unchanged.
        if(ItemCode!=null&&!ItemCode.equals("")&&ItemCode.length()>0)
        {
            String isSelectPackage=GMApp.getGMConfig().get("isSelectPackage");
            if(isSelectPackage!=null&&!isSelectPackage.equals(""))
            {
                if(isSelectPackage.equals("1"))
                {
                    GMApp.setItemCode(ItemCode);
                    Log.i("Google支付","GMLog_ItemCode重新赋值："+ItemCode);
                }
            }
        }
        Log.i("Google支付","GMLog_初始化");
        // Every call creates a new helper, keyed with GooglePlayKey from GMData.
        mIabHelper = new IabHelper(this,gmdata.get("GooglePlayKey"));
        mIabHelper.enableDebugLogging(true);

        //第一步：创建OnIabSetupFinishedListener对象，并实现里面的方法，作为参数传给startSetup。
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    dialog.Task(getString(Comm.getStringResIDByName(mContext,"setup_isSuccess"))+result);//检查失败
                } else {
                    Log.i("Google支付", "GMLog_in-app biling成功,查询商品信息");
                    //查询GooglePlay商品
                    dialog.LoadShow(getString(Comm.getStringResIDByName(mContext,"Loading")));
                    ArrayList<String> GooglePlayItemList = new ArrayList<String>();
                    // Only one item code is queried, so the inventory listener looks up just that
                    // SKU.
                    GooglePlayItemList.add(GMApp.getItemCode());
                    mIabHelper.queryInventoryAsync(mGotInventoryListener,GooglePlayItemList);//查询
                }
            }
        });
    }

    //第四步：界面条目查询成功后，回调mGotInventoryListener接口实现方法。
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Closes the loading dialog shown before the query, whatever the outcome.
            dialog.dismiss();
            if (result.isFailure()) {
                Log.i("Google支付","GMLog_查询商品信息失败");
                dialog.Task(getResources().getString(Comm.getStringResIDByName(mContext,"query_inventory")) + result);//查询商品信息失败
            } else {
                //查询是否有存货的消耗品
                SkuDetails skuDetails = inventory.getSkuDetails(GMApp.getItemCode());
                // With no SKU details for the item code, the flow stops here with the query
                // failure message.
                if(skuDetails==null)
                {
                    dialog.Task(getResources().getString(Comm.getStringResIDByName(mContext,"query_inventory")) + result);//查询商品信息失败
                    return;
                }
                Purchase gasPurchase = inventory.getPurchase(GMApp.getItemCode());
                if (gasPurchase != null) {
                    Log.i("Google支付", "GMLog_查询到有相同的物品，开始进行消耗，OrderSN" + OrderSN+",DeveloperPayload="+gasPurchase.getDeveloperPayload());
                    //未结单的购买先交给平台结单，结单后才消耗；这期间不再下新单
                    OrderSN = gasPurchase.getDeveloperPayload();
                    mPurchaseFinishedListener.onIabPurchaseFinished(result, gasPurchase);
                    return;
                }
                //查询成功,开始通知服务器下单
                Log.i("Google支付", "查询商品成功,GM平台开始下单");
                dialog.LoadShow(getString(Comm.getStringResIDByName(mContext,"Paying")));
                //CreateOrderSN
                gmapi.GMPay_CreateOrder(GMAPI.GMPayTypeId.CT_Google手機支付, "", new GMAPI.APIResult() {
                    @Override
                    public void OnSuccess(Object Data) {
                        dialog.dismiss();
                        // The returned order number becomes the payload for the purchase below.
                        OrderSN=Data.toString();
                        Log.i("Google支付", "GMLog_GM平台下单成功");

                        //开启支付线程
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("Google支付", "GMLog_GooglePlay开始购买");
                                // 1004 is the request code onActivityResult recognises. OrderSN
                                // travels as the developer payload and comes back inside the
                                // Purchase.
                                mIabHelper.launchPurchaseFlow(GMPayActivity.this, GMApp.getItemCode(), 1004, mPurchaseFinishedListener, OrderSN);//购买
                            }
                        });

                    }

                    @Override
                    public void OnError(String Msg) {
                        dialog.dismiss();
                        dialog.Task(Msg);
                    }
                });
            }
        }
    };

    //消耗品结束
    IabHelper.OnConsumeFinishedListener	mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // This runs only after the platform has settled the purchase, so a failed consume just
            // shows a message. The item stays owned, and the next inventory query sends it to the
            // platform again.
            if (result.isSuccess()) {
                //消耗成功
                Log.i("Google支付", "GMLog_消耗成功");
            } else {
                //消耗失败
                Log.i("Google支付", "GMLog_消耗失败");
                dialog.Task(getString(Comm.getStringResIDByName(mContext,"consume_failure"))+result);
            }
        }
    };

    //GooglePlay购买回调
    IabHelper.OnIabPurchaseFinishedListener	mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failed purchase flow shows only a message. No platform call is made, and OrderSN
            // keeps the created order.
            if (result.isFailure()) {
                //支付失败
                dialog.Task(getString(Comm.getStringResIDByName(mContext,"purchase_failure")));
            } else {
                //支付成功通知GM，平台结单后才消耗
                //验证OrderSN是否相同
                if(!OrderSN.equals(purchase.getDeveloperPayload()))
                {
                    // Reached when the stored OrderSN differs from the purchase payload, e.g.
                    // OrderSN "A1" and payload "B2". Nothing is reported and the purchase stays
                    // unconsumed.
                    dialog.Task(getString(Comm.getStringResIDByName(mContext,"purchase_failure_verify")));
                    return;
                }
                // A purchase for any SKU other than the current item code gets no message and no
                // platform call.
                if(purchase.getSku().equals(GMApp.getItemCode()))
                {
                    dialog.LoadShow(getString(Comm.getStringResIDByName(mContext,"GMPayCallback")));
                    Log.i("Google支付", "GMLog_支付完成，GM平台进行结单操作");
                    // Sends the platform order number, the store order id and the raw purchase
                    // JSON for the platform to settle the order.
                    gmapi.GMPay_Callback(GMAPI.GMPayTypeId.CT_Google手機支付, OrderSN, purchase.getOrderId(), purchase.getOriginalJson(), new GMAPI.APIResult() {
                        @Override
                        public void OnSuccess(Object Data) {
                            Log.i("Mol支付", "GMLog_支付完成，提交回调数据到平台");
                            // Consumption happens only after the platform has settled. A platform
                            // error leaves the purchase owned, so it can be sent again.
                            mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);//消耗
                            dialog.Task(mContext.getString(Comm.getStringResIDByName(mContext,"PaySuccess")));
                            // Finishes with success through the same path the page uses.
                            ClosePay(0,OrderSN);
                        }

                        @Override
                        public void OnError(String Msg) {
                            Log.i("Google支付", "GMLog_支付完成，GM平台结单失败，Msg="+Msg);
                            dialog.Task(Msg);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 1004 the result is also passed back as this activity's own result.
        if (requestCode == 1004) {
            setResult(resultCode,data);
            if(RESULT_OK == resultCode){
                dialog.Task("Googleplay payment success");
            }
        }
        // IabHelper has to see the purchase result to parse it and call mPurchaseFinishedListener.
        // When it does not handle the result, the result goes to the superclass.
        if(mIabHelper != null)
            if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.i("GooglePlay支付","GMLog_进行回调");
                super.onActivityResult(requestCode, resultCode, data);
            }else
                Log.i("GooglePlay支付","GMLog_onActivityResult结果已被IABUtil处理.");
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed whenever the activity stops or is destroyed.
        super.onDestroy();
        dialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dialog.dismiss();
    }
}
