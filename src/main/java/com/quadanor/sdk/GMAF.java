/*
 * Thin wrapper over the AppsFlyer singleton. Init starts tracking with an application and a key.
 * Each event method builds a fresh map of values and sends one named in-app event using the
 * context stored by the constructor.
 */
package com.quadanor.sdk;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class GMAF {

	private Context mContext;

	public GMAF(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void Init(Application application, String AppsflyerKey) {

		// Initialize SDK
		AppsFlyerLib.getInstance().startTracking(application, AppsflyerKey);
	}

	public void set_Aandroid_IMEI(boolean isRun) {

		// Turns off both IMEI and Android ID collection whenever it is called.
		AppsFlyerLib.getInstance().setCollectIMEI(false);
		AppsFlyerLib.getInstance().setCollectAndroidID(false);

	}

	public void LevelUp_Event(String UserId, int level) {

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_customer_user_id", UserId);
		eventValue.put("af_level", level);
		// Sends the raw event name "af_level_achieved" rather than an AFInAppEventType constant,
		// with the level as an int.
		AppsFlyerLib.getInstance().trackEvent(mContext, "af_level_achieved", eventValue);

	}

	public void Login_Event(String UserId) {

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_customer_user_id", UserId);
		AppsFlyerLib.getInstance().trackEvent(mContext, AFInAppEventType.LOGIN, eventValue);
	}

	public void Register_Event(String UserId) { // 注册信息统计

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_customer_user_id", UserId);
		AppsFlyerLib.getInstance().trackEvent(mContext, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);

	}

	public void GMPay_Callback_Event(String Price, String CURRENCY, String OrderSn, String UserId) {

		Map<String, Object> eventValue = new HashMap<String, Object>();
		// Price and currency go through as the caller's strings without conversion, e.g. "4.99"
		// and "USD", and the order number is sent as the content ID.
		eventValue.put(AFInAppEventParameterName.REVENUE, Price);
		eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, OrderSn);
		eventValue.put(AFInAppEventParameterName.CURRENCY, CURRENCY);
		AppsFlyerLib.getInstance().trackEvent(mContext, AFInAppEventType.PURCHASE, eventValue);

	}

}
