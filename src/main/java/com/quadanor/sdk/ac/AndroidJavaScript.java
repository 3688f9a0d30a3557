/*
 * Bridges JavaScript running in an SDK WebView to native Android actions. The bridge methods open
 * other SDK activities and finish the current one, hand a result back to the calling activity,
 * open external apps or browsers, log in, or run a Facebook share or invite. Facebook outcomes go
 * back to the page through Js, which posts a javascript: URL onto mHandler for the stored WebView.
 * The constructor stores the WebView and sets up the Facebook SDK, share dialog and callback
 * manager only for GMApp.GMActivity_RequestCode, so FBShare, FBInvite and Js depend on an instance
 * built with that code. The context is cast to Activity throughout.
 */
package com.quadanor.sdk.ac;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMAPI;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMDialog;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * WebView向外提供接口类
 */

public class AndroidJavaScript {
    //上下文
    private Context mContext;
    //WebView
    private WebView webView;
    //Activity请求码，0表示无请求码
    private int requestCode = 0;
    //Facebook Share Dialog
    static ShareDialog FBShareDialog;
    /**
     * Static, so shared by all instances and replaced whenever an instance is built with
     * GMApp.GMActivity_RequestCode; FBShare and FBInvite register their callbacks with it.
     */
    static CallbackManager FBCallbackManager;

    //js回调处理器
    static Handler mHandler = new Handler();

    @JavascriptInterface
    public void OpenMain() {
        Intent ref = new Intent();
        ref.setClass(mContext, GMMainActivity.class);
        // With request code 0 the screen is started plainly; any other code starts it for a result
        // with that same code. The current activity finishes in both cases.
        if (requestCode == 0) {
            mContext.startActivity(ref);
        } else {
            ((Activity) mContext).startActivityForResult(ref, requestCode);
        }
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void OpenLogin() {
        Intent ref = new Intent();
        ref.setClass(mContext, GMLoginActivity.class);
        // Same start-then-finish rule as OpenMain, for the login screen.
        if (requestCode == 0) {
            mContext.startActivity(ref);
        } else {
            ((Activity) mContext).startActivityForResult(ref, requestCode);
        }
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void OpenWecome() {
        Intent ref = new Intent();
        ref.setClass(mContext, GMWecomeActivity.class);
        // Same start-then-finish rule as OpenMain, for the welcome screen.
        if (requestCode == 0) {
            mContext.startActivity(ref);
        } else {
            ((Activity) mContext).startActivityForResult(ref, requestCode);
        }
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void OpenPay() {
        Intent ref = new Intent();
        ref.setClass(mContext, GMPayActivity.class);
        // Same start-then-finish rule as OpenMain, for the pay screen.
        if (requestCode == 0) {
            mContext.startActivity(ref);
        } else {
            ((Activity) mContext).startActivityForResult(ref, requestCode);
        }
        ((Activity) mContext).finish();
    }

    /**
     * 关闭支付页面
     *
     * @param Result  支付结果
     * @param OrderSN 订单编号
     */
    @JavascriptInterface
    public void ClosePay(int Result, String OrderSN) {
        //设置充值结果
        if (Result == 0) {
            // Result 0 means success, and the order number goes back with RESULT_OK; any other
            // value returns RESULT_CANCELED with no data.
            Intent ref = new Intent();
            ref.putExtra("OrderSN", OrderSN);
            ((Activity) mContext).setResult(Activity.RESULT_OK, ref);
        } else {
            ((Activity) mContext).setResult(Activity.RESULT_CANCELED, null);
        }
        ((Activity) mContext).finish();
    }

    /**
     * Closes the user centre as cancelled, with no result data.
     */
    @JavascriptInterface
    public void CloseUserManage() {
        //用户中心
        ((Activity) mContext).setResult(Activity.RESULT_CANCELED, null);
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void RegSuccess(String UserName, String Password) {
        // Records a registration for AdWords analysis, then hands the new credentials back to the
        // caller as result extras.
        GMAPI gmAPI = new GMAPI(mContext);
        gmAPI.Analysis_AdWords("registered");
        Intent ref = new Intent();
        ref.putExtra("UserName", UserName);
        ref.putExtra("Password", Password);
        ((Activity) mContext).setResult(Activity.RESULT_OK, ref);
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void UpgradeUserSuccess(String UserName, String Password) {
        GMDialog dialog = new GMDialog(mContext);
        // Logs in directly with the upgraded credentials; unlike most bridge methods, this one
        // does not finish the current activity.
        GMAPI.Login(UserName, Password, mContext, dialog, false);
    }

    @JavascriptInterface
    public void OpenTest() {
        // Unlike the other Open methods, this ignores requestCode and always starts the screen
        // plainly.
        Intent ref = new Intent();
        ref.setClass(mContext, GMControlActivity.class);
        mContext.startActivity(ref);
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void GiveGift(String Action) {
        Intent ref = new Intent();
        // The Action string from the page is returned to the caller with RESULT_OK.
        ref.putExtra("Action", Action);
        ((Activity) mContext).setResult(Activity.RESULT_OK, ref);
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void CloseOpenView() {
        ((Activity) mContext).setResult(Activity.RESULT_CANCELED, null);
        ((Activity) mContext).finish();
    }

    /**
     * FB分享
     *
     * @param Title          分享标题
     * @param Description    分享描述
     * @param ImageUrl       图片路径
     * @param ContentUrl     分享链接
     */
    @JavascriptInterface
    public void FBShare(String Title, String Description, String ImageUrl, String ContentUrl) {
        // When the share dialog cannot show, nothing happens and the page receives no
        // sharecallback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(Title)
                    .setContentDescription(Description)
                    .setImageUrl(Uri.parse(ImageUrl))
                    .setContentUrl(Uri.parse(ContentUrl))
                    .build();
            FBShareDialog.show(linkContent);

            // The callback is registered on the static dialog after show, and again on every call;
            // success calls mqfblike.sharecallback(1), while cancel and error both call it with 0.
            FBShareDialog.registerCallback(FBCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("FBShare", "GMLog_ share success");
                    Js("mqfblike.sharecallback(1)");
                }

                @Override
                public void onCancel() {
                    Log.d("FBShare", "GMLog_ share cancel");
                    Js("mqfblike.sharecallback(0)");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("FBShare", "GMLog_ share error");
                    Js("mqfblike.sharecallback(0)");
                }
            });
        }
    }

    /**
     * FB 邀请
     *
     * @param appLinkUrl    游戏在FB中的链接
     * @param ImageUrl      邀请弹窗中显示的图片路径
     */
    @JavascriptInterface
    public void FBInvite(String appLinkUrl, String ImageUrl) {
        // When the invite dialog cannot show, nothing happens and no invitecallback is sent.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(ImageUrl)
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog((Activity) mContext);
            appInviteDialog.registerCallback(FBCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    // After a successful invite, the current Facebook user is queried for the
                    // context field so that the number of mutual friends can be returned to the
                    // page.
                    AccessToken FBAccessToken = AccessToken.getCurrentAccessToken();

                    //查询当前用户信息，取共同好友数
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,link,context");

                    GraphRequest request = new GraphRequest(FBAccessToken,
                            "/" + FBAccessToken.getUserId(),
                            parameters,
                            HttpMethod.GET,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    try {
                                        // A failed Graph request answers no JSON object.
                                        if (response.getJSONObject() == null) {
                                            Js("mqfblike.invitecallback(0)");
                                            return;
                                        }
                                        // The count is the length of context.mutual_friends.data,
                                        // so three entries call mqfblike.invitecallback(3); a
                                        // missing level anywhere in this path throws JSONException
                                        // and reports 0.
                                        JSONArray friends = response.getJSONObject()
                                                .getJSONObject("context")
                                                .getJSONObject("mutual_friends")
                                                .getJSONArray("data");
                                        Js("mqfblike.invitecallback(" + friends.length() + ")");
                                    } catch (JSONException e) {
                                        Js("mqfblike.invitecallback(0)");
                                    }
                                }
                            });
                    // Runs the Graph request asynchronously; onCompleted then reports back through
                    // Js.
                    request.executeAsync();

                }

                // Cancel and error are ignored, so the page gets no invitecallback in those cases.
                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException e) {
                }
            });

            // The callbacks are registered before show, so they are in place when the dialog
            // returns its result.
            appInviteDialog.show(content);
        }
    }

    @JavascriptInterface
    public void OpenBrowser(String URL) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(URL);
        intent.setData(content_url);
        // Names the stock Android browser component explicitly; if it is absent, the catch clears
        // the component so the system picks any handler for the URL.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            ((Activity) mContext).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有系统浏览器时用默认浏览器打开
            intent.setComponent(null);
            ((Activity) mContext).startActivity(intent);
        }
    }

    @JavascriptInterface
    public void OpenDefaultBrowser(String URL) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(URL);
        intent.setData(content_url);
        ((Activity) mContext).startActivity(intent);
    }

    @JavascriptInterface
    public void OpenFBPage(String URL) {
        // getPackageInfo throws when the Facebook app is not installed; that exception, or any
        // other from this block, sends the plain URL to the default viewer instead.
        try {
            //Check if Facebook App is installed.
            mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);

            //Facebook App is installed. Open Facebook page.
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            String FacebookPageURL = String.format("fb://facewebmodal/f?href=%s", URLEncoder.encode(URL, "utf-8"));
            facebookIntent.setData(Uri.parse(FacebookPageURL));
            ((Activity) mContext).startActivity(facebookIntent);
        } catch (Exception e) {
            //Facebook App is not installed. Open Facebook page on web.
            //如果FB没有安装则在浏览器里打开
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(URL));
            ((Activity) mContext).startActivity(intent);
        }
    }

    @JavascriptInterface
    public void OpenApp(String PackageName) {
        // Launching by package name is left entirely to Comm.StartApp.
        Comm.StartApp(mContext, PackageName);
    }

    public AndroidJavaScript(Context context, WebView TempwebView, int rc) {
        //初始定义上下文
        mContext = context;
        //Activity请求码
        requestCode = rc;
        // Only GMApp.GMActivity_RequestCode stores the WebView and initialises Facebook; with any
        // other code webView stays null and the static Facebook objects keep whatever an earlier
        // instance set.
        switch (requestCode) {
            case GMApp.GMActivity_RequestCode:
                webView = TempwebView;
                //FB SDK
                FacebookSdk.sdkInitialize(mContext);
                //FB share
                FBShareDialog = new ShareDialog((Activity) mContext);
                //FB 回调管理者
                FBCallbackManager = CallbackManager.Factory.create();
                break;
        }
    }

    @JavascriptInterface
    public void Js(final String Method) {
        // Bridge calls arrive on a WebView background thread, so the load is posted through
        // mHandler instead of touching the WebView directly; for example, Js with f(1) loads
        // javascript:f(1) into the current page.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + Method);
            }
        });
    }

}
