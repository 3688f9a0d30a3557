// Stand-in for the WeChat OpenSDK's API factory: WeChat counts as installed when the package com.tencent.mm is;
// requests are logged (tag "WeChat"); WeChat's answer is read from the intent it opens WXEntryActivity with:
// EXTRA_ERR_CODE (int), and for a login EXTRA_AUTH_CODE (String), which makes the answer a SendAuth.Resp.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_ERR_CODE = "com.tencent.mm.errCode";
    public static final String EXTRA_AUTH_CODE = "com.tencent.mm.authCode";

    private static final String TAG = "WeChat";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendAuth.Req) {
                    SendAuth.Req auth = (SendAuth.Req) req;
                    Log.i(TAG, "sendReq auth app=" + appId + " scope=" + auth.scope + " state=" + auth.state);
                } else if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    Log.i(TAG, "sendReq share app=" + appId + " scene=" + share.scene + " transaction=" + share.transaction
                            + " description=" + share.message.description);
                }
                // Unlike the SDK, which hands the request to the WeChat app, this only logs it and
                // returns true.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp;
                String code = intent.getStringExtra(EXTRA_AUTH_CODE);
                if (code != null) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = code;
                    resp = auth;
                } else {
                    resp = new BaseResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                Log.i(TAG, "answer errCode=" + resp.errCode + " code=" + code);
                // Only onResp is called here; the SDK also passes WeChat's own requests to onReq.
                handler.onResp(resp);
                return true;
            }
        };
    }
}
