/*
 * Handles an inbound link. It stores any gift code or deferred promotion code, plus the link's raw
 * query string, in GMData, then reopens the app's launch activity. AppLinks resolves a target URL
 * from the intent. A deferred Facebook app link is fetched only when there is no target URL, and
 * its callback stores promoCode later, off this flow. Any exception ends onCreate silently.
 */
package com.quadanor.sdk.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMData;

public class OpenAPIActivity extends Activity {
	private Context mContext; // 当前实例对象
	private GMData gmData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mContext = this;
			setContentView(Comm.getLayoutResIDByName(mContext,"activity_open_api"));
			gmData = new GMData(mContext);

			AppsFlyerLib.getInstance().sendDeepLinkData(this);

			//初始化 Facebook Sdk
			FacebookSdk.sdkInitialize(this);
			Uri targetUrl=AppLinks.getTargetUrlFromInboundIntent(this,getIntent());
			if(targetUrl!=null){
				// The value passed on is null when the target URL has no giftcode parameter.
				String GiftCode = targetUrl.getQueryParameter("giftcode");
				gmData.set("giftcode",GiftCode);
				Log.i("GM","GMLog_GiftCode: "+GiftCode);
				Log.i("GM","GMLog_targetUrl: "+targetUrl);
			}else{
				AppLinkData.fetchDeferredAppLinkData(this,
						new AppLinkData.CompletionHandler() {
							@Override
							public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
								try {
									// appLinkData can be null when there is no deferred link; the
									// resulting exception is caught and nothing is stored.
									String PromoCode = appLinkData.getPromotionCode();
									if(PromoCode!=null) {
										gmData.set("promoCode",PromoCode);
										Log.i("GM","GMLog_promoCode: "+PromoCode);
									}

								}catch (Exception e){

								}
							}
						});
			}



			Intent intent = getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				// The whole query string is kept unparsed for later readers of GMData.
				gmData.set("OpenAPI_QueryParameter", uri.getQuery());

				// 保存参数后重新打开应用主界面
				Intent it = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				// CLEAR_TOP brings an existing launch activity forward and drops the activities
				// above it instead of stacking a new copy.
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		} catch (Exception e) {

		}
	}
}
