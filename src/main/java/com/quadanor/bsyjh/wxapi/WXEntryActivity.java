/*
 * Receives callbacks from the WeChat SDK. onCreate builds an IWXAPI for GMApp.WXAppId, and both
 * onCreate and onNewIntent pass the incoming intent to handleIntent, which calls back onReq or
 * onResp. Requests are ignored, and each response goes to a new GMWeixinAPI built on this
 * activity.
 */
package com.quadanor.bsyjh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMWeixinAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调界面：把微信的回应交给 GMWeixinAPI.LoginCallback（由它关闭本界面）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, GMApp.WXAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent consistent with the delivery being handled,
        // because this activity instance and the api created in onCreate are reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        new GMWeixinAPI(this).LoginCallback(resp);
    }
}
