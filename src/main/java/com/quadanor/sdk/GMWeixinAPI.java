/*
 * Drives WeChat login and sharing for the SDK. LoginCallback receives a WeChat response, records
 * progress in the static Wechat_Callback_Status, and on a successful authorisation sends the code
 * to GMAPI.GMWechatLogin. On success it saves the returned user through GMUsersManage and fires
 * Facebook and GMApp.gmAF login and registration events. The Share overloads build a
 * WXMediaMessage around text, an image or a web page, pick the WeChat scene from a share-type
 * number and send it through an IWXAPI made with GMApp.WXAppId. The context given to the
 * constructor must be an Activity, because LoginCallback casts it in order to finish it.
 */
package com.quadanor.sdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GMWeixinAPI {

    private Context mContext;
    /**
     * Holds the first authorisation code taken from a login response; while it is non-empty, later
     * successful SendAuth responses on this instance are ignored.
     */
    private String Wechatcode;
    /**
     * Shows login errors through Task; the platform error path dismisses it first.
     */
    private GMDialog dialog;

    /**
     * 微信回调状态
     * 0：失败用户取消登录：
     * 2：微信应用已回调
     * 3：其他登录（分享）回调
     * 4：已获取授权码，正在登录平台
     * 5：平台登录成功
     */
    public static int Wechat_Callback_Status = 0;

    public GMWeixinAPI(Context context) {
        mContext = context;
        dialog = new GMDialog(context);
    }


    /**
     * 微信登录回调
     *
     * @param resp
     */
    public void LoginCallback(BaseResp resp) {
        Log.i("WeixinAPI", "GMLog_收到微信回调：errCode=" + resp.errCode);
        // Set to 2 as soon as any response arrives; each branch below then overwrites it, except a
        // repeat SendAuth response, which leaves it at 2.
        Wechat_Callback_Status = 2;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i("WeixinAPI", "GMLog_onResp OK");
                // Only authorisation responses carry a login code; any other successful response,
                // such as a share result, takes the else branch and sets status 3.
                if (resp instanceof SendAuth.Resp) {
                    // If this instance already holds a non-empty code, the method returns before
                    // storing a new one, so the later response is dropped and the finish call at
                    // the end of LoginCallback is skipped.
                    SendAuth.Resp newResp = (SendAuth.Resp) resp;

                    //if have code
                    if (null != Wechatcode && Wechatcode.length() > 0 && !Wechatcode.equals(""))
                        return;

                    Wechat_Callback_Status = 4;
                    Wechatcode = newResp.code;
                    Log.i("WeixinAPI", "GMLog_Wechatcode=" + Wechatcode);

                    //登录平台
                    GMAPI gmAPI = new GMAPI(mContext);
                    // Exchanges the WeChat code for a platform account; OnSuccess receives the
                    // account as JSON text and OnError receives a message string.
                    gmAPI.GMWechatLogin(Wechatcode, new GMAPI.APIResult() {
                        @Override
                        public void OnSuccess(Object Data) {
                            Log.i("WeixinAPI", "GMLog_微信登录平台成功");
                            try {
                                JSONObject json = new JSONObject(Data.toString());
                                // A UserId of 0 is treated as a refused login and only shows a
                                // message; any other value is saved as the signed-in user.
                                if (json.getInt("UserId") == 0) {
                                    dialog.Task("Login fail");
                                } else {
                                    //保存用户信息
                                    GMUsersManage userManage = new GMUsersManage(mContext);
                                    ContentValues user = new ContentValues();
                                    user.put("UserId", json.getString("UserId"));
                                    user.put("UserSign", json.getString("UserSign"));
                                    user.put("UserKey", json.getString("UserKey"));
                                    // The stored name is CheckBind with a WC prefix, so CheckBind
                                    // abc123 gives WCabc123, and the password is stored empty.
                                    user.put("UserName", "WC" + json.getString("CheckBind"));
                                    user.put("Password", "");
                                    user.put("RegType", 1007);
                                    userManage.Save(user);

                                    //监控事件
                                    Bundle logdata = new Bundle();
                                    logdata.putString("UserId", json.getString("UserId"));
                                    AppEventsLogger FBApplogger = AppEventsLogger.newLogger(mContext);
                                    FBApplogger.logEvent("Wechat_Login", logdata);
                                    GMApp.gmAF.Login_Event(json.getString("UserId"));
                                    // A missing IsNewUserTypeid, or a value of -1 or less, counts
                                    // as an existing account; 0 or above counts as a first login
                                    // and triggers the AdWords, GMApp.gmAF and Facebook
                                    // registration events.
                                    if (json.has("IsNewUserTypeid") && json.getInt("IsNewUserTypeid") > -1) {
                                        //首次登录注册,AdWords监控
                                        GMAPI gmAPI = new GMAPI(mContext);
                                        gmAPI.Analysis_AdWords("registered");
                                        //注册事件
                                        GMApp.gmAF.Register_Event(json.getString("UserId"));
                                        //注册事件
                                        logdata.putString("REGISTRATION_METHOD", "Guest");
                                        // logdata still holds UserId from the login event, so this
                                        // event is sent with UserId plus REGISTRATION_METHOD set
                                        // to Guest.
                                        FBApplogger.logEvent("fb_mobile_complete_registration", logdata);
                                    }

                                    // Status 5 is set only here, after the user is saved and the
                                    // events are logged; a UserId of 0 or a JSON error leaves it
                                    // at 4.
                                    Wechat_Callback_Status = 5;
                                }
                            } catch (JSONException e) {
                                // A missing or non-numeric field aborts the rest of the save and
                                // event logging, and the error text is shown to the user.
                                Log.e("GMSDKLogin", "GMLog_" + e.getMessage());
                                dialog.Task("Login Error：" + e.getMessage());
                            }
                        }

                        @Override
                        public void OnError(String Msg) {
                            // The dialog is dismissed before it is reused to report the platform
                            // error.
                            dialog.dismiss();
                            dialog.Task(Msg);
                            Log.i("WeixinAPI", "GMLog_发生错误：" + Msg);
                        }
                    });
                }else{
                    //分享回调
                    Wechat_Callback_Status = 3;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // User cancel, denied authorisation, ban and any unlisted code all reset status to
                // 0 and only log; none of them changes Wechatcode.
                Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp 用户取消了微信登录 ");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp 授权发生错误");
                break;
            case BaseResp.ErrCode.ERR_BAN:
                Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp APP签名错误");
                break;
            default:
                Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp default errCode " + resp.errCode);
                break;
        }
        ((Activity) mContext).finish();
    }

    //分享回调
    public interface WXResult {
        /**
         * Share calls exactly one of these per request: OnSuccess with null after the text share
         * is sent, or OnError with a reason.
         */
        void OnSuccess(Object Data);

        void OnError(String Msg);
    }

    //分享数据准备
    public void Share(String EventId, final WXResult wxResult) {
        // Looks up the event by id through GMEvent; the share itself happens in the listener once
        // the event data arrives.
        GMEvent gmEvent = new GMEvent(mContext);
        gmEvent.getEvent(EventId, new GMEvent.Listener() {
            @Override
            public void Callback(String Data) {
                if (null == Data || Data.equals("") || Data.length() < 1) {
                    wxResult.OnError("no data");
                    return;
                }
                try {
                    // Whether the Facebook link-share dialog can show decides whether the WeChat
                    // text is sent at all; when it cannot show, nothing is sent and OnError is
                    // called.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        JSONObject eventItem = new JSONObject(Data);
                        String Description = eventItem.optString("Description");
                        // Shares the event's Description as WeChat text with share type 1, the
                        // chat session scene; an absent Description gives an empty string from
                        // optString.
                        Share(Description, 1);
                        // OnSuccess is reported as soon as the request is handed to WeChat, not
                        // when WeChat confirms it.
                        wxResult.OnSuccess(null);
                    } else {
                        wxResult.OnError("FB share dialog can not show");
                    }
                } catch (Exception ex) {
                    Log.e("wx share", "GMLog_" + ex.getMessage());
                    wxResult.OnError(ex.getMessage());
                }
            }
        });
    }

    //聊天图片分享
    public void Share(Bitmap image, int shareType) {
        // The full image goes into the message; the thumbnail below is derived from it before it
        // is recycled.
        WXImageObject imgObj = new WXImageObject(image);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(image, 150, 150, true);
        // The 150x150 scaled copy has to be made before this recycle, since a recycled bitmap can
        // no longer be read; callers must not use the bitmap after this call.
        image.recycle();
        // bmpToByteArray recycles the thumbnail once it has been PNG-encoded.
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Share type 1 selects a chat session, 2 the timeline and 3 favourites; any other number
        // falls back to the timeline, so 0 or 4 both post to the timeline.
        switch (shareType) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 3:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }

        // A new IWXAPI is created from GMApp.WXAppId for every request, and the request is sent
        // straight away.
        IWXAPI WXAPI = WXAPIFactory.createWXAPI(mContext, GMApp.WXAppId);
        WXAPI.sendReq(req);
    }

    /**
     * 文本分享
     *
     * @param shareText
     * @param shareType
     */
    private void Share(String shareText, int shareType) {
        //初始化一个WXTextObject对象
        WXTextObject textobj = new WXTextObject();
        // The same text fills both the text object and the message description.
        textobj.text = shareText;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textobj;
        msg.description = shareText;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
        req.message = msg;
        // Same scene mapping as the image share: 1, 2 and 3 pick session, timeline and favourites,
        // and anything else picks the timeline.
        switch (shareType) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 3:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }

        IWXAPI WXAPI = WXAPIFactory.createWXAPI(mContext, GMApp.WXAppId);
        WXAPI.sendReq(req);
    }

    /**
     * 链接分享
     *
     * @param url
     * @param image
     * @param title
     * @param des
     * @param shareType
     */
    private void Share(String url, Bitmap image, String title, String des, int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        // The thumbnail bitmap is PNG-encoded at its full size with no scaling, then recycled, so
        // the caller cannot use it afterwards.
        msg.thumbData = bmpToByteArray(image, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        switch (shareType) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 3:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }

        IWXAPI WXAPI = WXAPIFactory.createWXAPI(mContext, GMApp.WXAppId);
        WXAPI.sendReq(req);
    }

    /**
     * 微信sdk分享要求的唯一标识
     *
     * @param type
     * @return
     */
    private String buildTransaction(final String type) {
        // Appends the current millisecond time to the type, so type text at time 1234 gives
        // text1234; a null type gives the bare time, and two requests of one type in the same
        // millisecond get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling right after encoding loses no data, because compress has already written every
        // byte into output.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the byte copy has already been taken
            // above.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
