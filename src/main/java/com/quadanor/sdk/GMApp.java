/*
 * Sets up a game SDK once per launch from an Activity context and an encoded key, then serves
 * login, privacy, guest-upgrade reminders, payment and in-game web pages. Player and payment
 * values live in static fields that are also written to GMData, so the static getters can fall
 * back to the stored copy when a field is empty. Google Play payment runs as a chain of callbacks:
 * OpenGooglePlay, mGotInventoryListener, platform order creation, mPurchaseFinishedListener,
 * platform settlement, consumption and ClosePay. The constructor must run first, because it
 * assigns the static gmdata, gmConfig and dialog that every other method uses.
 */
package com.quadanor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.quadanor.sdk.ac.GMGooglePayActivity;
import com.quadanor.sdk.ac.GMMainActivity;
import com.quadanor.sdk.ac.GMOpenViewActivity;
import com.quadanor.sdk.ac.GMPayActivity;
import com.quadanor.sdk.ac.GMUserActivity;
import com.quadanor.sdk.ac.GMWecomeActivity;
import com.quadanor.sdk.ac.PrivacyActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
/**
 * 游戏SDK框架接口
 */
public class GMApp {
	/**
	 * Every screen launch casts this to Activity, so the constructor must receive an Activity and
	 * not an application context.
	 */
	public static Context mContext;
	public static GMAF gmAF;
	public static GMConfig gmConfig;
	public static boolean FirstLogin = true; // 第一次登陆，没有在浏览器打开欢迎界面
	public static final int GMLOGIN_RequestCode = 1000;// 登陆界面请求码
	public static final int GMRegister_RequestCode = 1001;// 注册界面请求码
	public static final int GMPAY_RequestCode = 1002;// GM支付界面请求码
	public static final int GMUSERLIST__RequestCode = 1003;// 多账号界面请求码
	public static final int GMGoogplay_RequestCode = 1004;// GooglePlay请求码
	public static final int GMUSER_RequestCode = 10005;// 用户界面请求码
	public static final int GMActivity_RequestCode = 1006;// 游戏活动界面请求码
	public static final int GMPrivacy_RequestCode = 1007;// 隐私界面请求码
	/**
	 * Used by OpenWebView so that generic web pages report back under a code kept apart from the
	 * SDK's own screens.
	 */
	public static final int Orther_RequestCode = 10000;// 这个作为第三方页面跳转使用的请求码,放大点，以免冲突
	public static final int WechatPay_RequestCode = 1008;// 微信支付请求码
	public static final int Channel_RequestCode = 1009;// 打开渠道活动页面请求码
	/**
	 * Replaced with a new helper on each OpenGooglePlay call; the purchase and consume listeners
	 * use whichever helper was created last.
	 */
	public static IabHelper mIabHelper;// GooglePlay初始化参数实例
	public static String GameId = "";// 游戏Id
	public static String ChannelId = "";// 渠道Id
	public static String WXAppId="";//微信AppId
	static String ConfigURL = "";// 读取配置文件URL
	static String PackageType = ""; // 包类型
	static String ServerId = ""; // 服务器Id
	static String Extra = ""; // 透传数据
	static String ItemCode; // 游戏道具
	static String RoleId = ""; // 玩家角色Id
	static String RoleName; // 玩家角色Name
	static int RoleLevel; // 玩家角色等级
	/**
	 * Assigned by GMPay and called only from ClosePay, so a payment result is delivered to the
	 * callback of the most recent GMPay call.
	 */
	public static GMInterface.GMPayResult gmPayResult;// 支付回调接口
	/**
	 * Holds the platform order number for the purchase in progress. It is either created by the
	 * platform or taken from the developer payload of an earlier unconsumed purchase, and it is
	 * checked against the payload in mPurchaseFinishedListener.
	 */
	static String OrderSN = "";// GM平台订单号
	/**
	 * Written only by the delayed forced-update task; CheckCrashLog reads it to skip the crash
	 * upload when it equals 1.
	 */
	static int isUpdateClient =0;
	private GMAPI gmapi;// 游戏API
	/**
	 * Static so the static setters and getters can persist values. It is shared by all instances
	 * and replaced by each constructor call.
	 */
	private static GMData gmdata;// 数据管理
	private static GMDialog dialog;// 消息框
	public GMApp(final Context context, String GMKey, String PackageType,
			String ChannelId) {
		mContext = context;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(mContext);
		// 初始化数据管理
		gmdata = new GMData(context);
		try {
			// The key is Base64-encoded JSON. Every key/value pair in it is copied into GMData so
			// later lookups such as GooglePlayKey and PayKey read the stored entries.
			String keysJson = GMEncrypt.Base64Decoding(GMKey);
			JSONObject json = new JSONObject(keysJson);
			Iterator it = json.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				gmdata.set(key, json.getString(key));
			}

			gmAF = new GMAF(context);

			// An empty or null package type becomes "googleplay", which makes GMPay ask the server
			// for the payment mode.
			if (PackageType == null || PackageType.equals("")
					|| PackageType.length() == 0) {
				PackageType = "googleplay";
			}
			gmdata.set("PackageType", PackageType);
			// getString throws if GameId or ConfigURL is absent. Initialisation then stops in the
			// catch block, leaving gmConfig, gmapi and dialog as they were before this call.
			GameId = json.getString("GameId"); // 游戏Id
			GMApp.ChannelId = ChannelId; // 渠道Id
			gmdata.set("ChannelId", GMApp.ChannelId);
			ConfigURL = json.getString("ConfigURL"); // 读取配置文件URL
			if(json.has("WXAppId")){
				WXAppId=json.getString("WXAppId"); // 读取微信AppId
			}
			GMApp.PackageType = PackageType;
			// The configuration object is built after ChannelId and PackageType are stored, and
			// before anything that reads config values.
			gmConfig = new GMConfig(context);
			gmConfig.CheckVersion();
			// Only schedules work. The crash-log check runs 8 s later and the forced-update check
			// 3 s later, so the forced-update flag is set before the crash check reads it.
			CheckCrashLog();
			gmapi = new GMAPI(context);

			gmapi.Analysis_AdWords("activation");

			dialog = new GMDialog(context);

			// The Facebook SDK is initialised with the application context, and app activation is
			// logged once per SDK construction.
			FacebookSdk.sdkInitialize(context.getApplicationContext());
			AppEventsLogger.activateApp(context);

			CheckForcedUpdate();
			
			GMDownload_LoginVideo();
		} catch (Exception e) {
			Log.d("GMInit", "GMLog_ Init Error:" + e.getMessage());
		}
	}
	/**
	 * 检测是否需要下载登陆背景
	 */
	private void GMDownload_LoginVideo() {
		// The file name is the text after the last '/', so "a/b/bg.mp4" is saved as
		// /sdcard/GM/bg.mp4. A download is queued only when that file is missing.
		String Login_videobgUrl =getGMConfig().getLogin_videobgUrl();
		if (Login_videobgUrl != null && !Login_videobgUrl.equals("") && Login_videobgUrl.length() > 0) {
			int i=Login_videobgUrl.lastIndexOf("/");
			String FileName=Login_videobgUrl.substring(i+1, Login_videobgUrl.length());
			File file=new File("/sdcard/GM/"+FileName);
			if(file.exists()==false){
				DownloadManager.Request request=new DownloadManager.Request(Uri.parse(Login_videobgUrl));
				request.setDestinationUri(Uri.fromFile(file));
				DownloadManager downloadManager= (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				downloadManager.enqueue(request);
			}
		}
	}
	/**
	 * 游戏登陆接口
	 */
	public void GMLogin(String Extra, String ServerId) {
		// An empty ServerId is stored as "0" by setServerId.
		this.setServerId(ServerId);
		this.setExtra(Extra);

		GMUsersManage usersManage = new GMUsersManage(mContext);
		Map<String, String> user = usersManage.getCurrentLogin("");
		// A cached login qualifies only if it has a non-empty LoginTime. Otherwise the user goes
		// straight to the main login screen.
		if (user != null && user.size() > 0&&user.get("LoginTime").length()>0) {
			long LoginTime = Long.valueOf(user.get("LoginTime"));

			// The timeout is configured in seconds. With 3600, a login made at time T remains
			// reusable until T + 3,600,000 ms.
			long LoginTimeout = getGMConfig().getLoginTimeout() * 1000L;// 毫秒

			long Now = System.currentTimeMillis();

			if (LoginTime + LoginTimeout >= Now) { // 未超时

				gmapi = new GMAPI(mContext);
				// Within the timeout the server still confirms the stored UserKey. Success reopens
				// the welcome screen as "AgainLogin"; an error falls back to the full login screen
				// and sets FirstLogin back to true.
				gmapi.GMUserStatus(user.get("UserKey"), new GMAPI.APIResult() {
					@Override
					public void OnSuccess(Object Data) {
						dialog.dismiss();
						FirstLogin = false;
						Intent ref = new Intent();
						ref.putExtra("Action", "AgainLogin");
						ref.setClass(mContext, GMWecomeActivity.class);
						((Activity) mContext).startActivityForResult(ref,
								GMLOGIN_RequestCode);
					}

					@Override
					public void OnError(String Msg) {
						dialog.dismiss();
						FirstLogin = true;
						Intent ref = new Intent();
						ref.setClass(mContext, GMMainActivity.class);
						((Activity) mContext).startActivityForResult(ref,
								GMLOGIN_RequestCode);
					}
				});
				Log.e("test", "test 8");
			} else { 
				Log.e("test", "test 97");
				Intent ref = new Intent();
				ref.setClass(mContext, GMMainActivity.class);
				((Activity) mContext)
						.startActivityForResult(ref, GMLOGIN_RequestCode);
			}
		} else { 
			Log.e("test", "test 98");
			Intent ref = new Intent();
			ref.setClass(mContext, GMMainActivity.class);
			((Activity) mContext)
					.startActivityForResult(ref, GMLOGIN_RequestCode);
		}
		Log.e("test", "test 99");
	}

	/**
	 * 显示隐私说明
	 */
	@SuppressWarnings("deprecation")
	public void GMShowPrivacy() {
		// The privacy screen appears only when the privacy option equals 1 and no automatic
		// re-login has succeeded, because a successful re-login clears FirstLogin.
		int ShowPrivacy = gmConfig.getisShowPrivacy(); // 是系开启隐私显示
		if (FirstLogin == true && ShowPrivacy == 1) {
			Intent ref = new Intent();
			ref.setClass(mContext, PrivacyActivity.class);
			((Activity) mContext).startActivityForResult(ref,
					GMPrivacy_RequestCode);
		}

	}

	/**
	 * 游客升级提醒
	 */
	public void CheckGuest() {
		GMUsersManage usersManage = new GMUsersManage(mContext);
		Map<String, String> user = usersManage.getCurrentLogin("");
		if (user != null && user.size() != 0) {
			// RegType 1001 marks a guest account, and only guests receive the upgrade reminder.
			if (Long.valueOf(user.get("RegType")) == 1001L) { // 必须为游客才提示
				boolean Tip = false;
				// The last reminder time is stored per UserId, so each account on the device has
				// its own 48-hour timer.
				String GuestUpTipTime = gmdata.get("GuestUpTipTime_"
						+ user.get("UserId")); // 上次提示时间
				// Before any reminder, the timer counts from the login time; after that it counts
				// from the last reminder. A reminder shown at time T is next due after T +
				// 172,800,000 ms.
				if (GuestUpTipTime == null || GuestUpTipTime.equals("")
						|| GuestUpTipTime.length() == 0) {
					long LoginTime = Long.valueOf(user.get("LoginTime")); // 登陆时间
					if (LoginTime + (48 * 60 * 60 * 1000) < System
							.currentTimeMillis()) // 登陆超过48小时
					{
						Tip = true;
					}
				} else {
					if (Long.valueOf(GuestUpTipTime) + (48 * 60 * 60 * 1000) < System
							.currentTimeMillis()) // 提示超过48小时
					{
						Tip = true;
					}
				}
				if (Tip) {
					// The time is saved before the dialog opens, so the timer restarts even if the
					// player declines.
					gmdata.set("GuestUpTipTime_" + user.get("UserId"),
							String.valueOf(System.currentTimeMillis())); // 保存当前时间为上次提示时间
					CommomDialog dialog = new CommomDialog(
							mContext,
							Comm.getResIDByName(mContext, "dialog", "style"),
							mContext.getString(Comm.getStringResIDByName(
									mContext, "guestuptip")),
							new CommomDialog.OnCloseListener() {

								@Override
								public void onClick(Dialog dialog,
										boolean confirm) {
									// Confirming opens the user screen in "upgradeUser" mode under
									// the login request code.
									if (confirm) {
										Intent ref = new Intent();
										ref.putExtra("Action", "upgradeUser");
										ref.setClass(mContext,
												GMUserActivity.class);
										((Activity) mContext)
												.startActivityForResult(ref,
														GMLOGIN_RequestCode);
										dialog.dismiss();
									}
								}
							}).setTitle(
							mContext.getString(Comm.getStringResIDByName(
									mContext, "dialogtitle")));
					dialog.show();
				}
			}
		}
	}

	/**
	 * 调起官方在线支付
	 */
	@SuppressWarnings("deprecation")
	public void GMPay(String ItemCode, String ServerId, String RoleId,
			String RoleName, int RoleLevel, String Extra,
			GMInterface.GMPayResult result, int VipLv, long VipExp, int VipStage) {
		Log.i("GMApp", String
				.format("----GMLog_CP传入参数---- ItemCode=%s  ServerId=%s  RoleId=%s  RoleName=%s  RoleLevel=%s  Extra=%s  ",
						ItemCode, ServerId, RoleId, RoleName, RoleLevel, Extra));
		// The call's values go into both the static fields and GMData, because the payment screens
		// and billing listeners read them back through the getters.
		gmPayResult = result;
		setItemCode(ItemCode);
		setRoleId(RoleId);
		setRoleName(RoleName);
		setRoleLevel(RoleLevel);
		setServerId(ServerId);
		setExtra(Extra);

		GMUsersManage usersManage = new GMUsersManage(mContext);
		usersManage.SaveRoleInfo(RoleName, RoleLevel);

		// Only "googleplay" packages ask the server for a mode, using the VIP values; every other
		// package type uses the configured mode alone.
		if (PackageType.toLowerCase().equals("googleplay")) {
			
			gmapi.GMPaymentMode(VipLv,VipExp,VipStage, new GMAPI.APIResult() {

				@Override
				public void OnSuccess(Object Data) {
					// The server value overrides the configured mode unless it is 99. With a
					// configured mode of 0, a server reply of 1 opens Google Play, while a reply
					// of 99 keeps mode 0.
					int PaymentMode =gmConfig.getPaymentMode();
					if(Data!=null){
						int ServerPaymentMode=Integer.valueOf(Data.toString());
						if(ServerPaymentMode!=99){
							PaymentMode=ServerPaymentMode;
						}
					}

					if (PaymentMode == 0) { // 海外MOL支付
						Intent ref = new Intent();
						ref.setClass(mContext, GMPayActivity.class);
						((Activity) mContext).startActivityForResult(ref,
								GMPAY_RequestCode);

					} else if (PaymentMode == 1) {// 全走GooglePlay支付
						OpenGooglePlay();
					} else { // 其他代理的通道支付
						Intent ref = new Intent();
						ref.setClass(mContext, GMGooglePayActivity.class);
						((Activity) mContext).startActivityForResult(ref,
								GMPAY_RequestCode);
					}
				}

				// No screen opens here and gmPayResult is not called when the payment-mode request
				// fails.
				@Override
				public void OnError(String Msg) {

				}
			});
		}else{
			// Mode 3 sends the item to channel payment only in this non-"googleplay" branch. In
			// the branch above, mode 3 falls into the final else.
			int PaymentMode =gmConfig.getPaymentMode();
			if (PaymentMode == 0) { // 海外MOL支付
				Intent ref = new Intent();
				ref.setClass(mContext, GMPayActivity.class);
				((Activity) mContext).startActivityForResult(ref,
						GMPAY_RequestCode);

			} else if (PaymentMode == 1) {// 全走GooglePlay支付
				OpenGooglePlay();
			}  else if(PaymentMode == 3){//全走渠道支付
				GMChannelPay.pay(mContext, ItemCode);
			}
			else{ // 其他代理的通道支付
				Intent ref = new Intent();
				ref.setClass(mContext, GMGooglePayActivity.class);
				((Activity) mContext).startActivityForResult(ref,
						GMPAY_RequestCode);
			}
		}

	}

	/**
	 * 调起网站
	 */
	@SuppressWarnings("deprecation")
	public void GMWebSite(String ServerId, String RoleId, String RoleName,
			int RoleLevel) {

		this.setRoleId(RoleId);
		this.setRoleName(RoleName);
		this.setRoleLevel(RoleLevel);
		this.setServerId(ServerId);

		// Refreshes the configuration before reading the site URL, so the URL template reflects
		// the latest version check.
		gmConfig.CheckVersion(); // 先检查版本并重置配置文件
		String Url = getGMConfig().getGMWebSiteURL(); // 调取网址

		// 获取配置文件选项并替换URL的选项
		GMUsersManage usersManage = new GMUsersManage(mContext);
		String UserKey = usersManage.getLoginUserKey();
		Map<String, String> Config = getGMConfig().getConfig();
		// Placeholders of the form [Key] are filled from config values first, then from stored
		// GMData values, then from the explicit arguments. Where a key exists in both maps, the
		// config value wins.
		if (Config != null) {
			for (String key : Config.keySet()) {
				String Value = Config.get(key);
				key = "[" + key + "]";
				if (Value == null) {
					Value = "";
				}
				Url = Url.replace(key, Value);
			}
		}

		// 获取存储的Name_Value 数据并替换URL的选项
		GMData gmdata = new GMData(mContext);
		Map<String, String> Data = gmdata.getAll();
		if (Data != null) {
			for (String key : Data.keySet()) {
				String Value = Data.get(key);
				key = "[" + key + "]";
				if (Value == null) {
					Value = "";
				}
				Url = Url.replace(key, Value);
			}
		}

		Url = Url.replace("[UserKey]", UserKey);
		Url = Url.replace("[RoleId]", RoleId);
		Url = Url.replace("[ServerId]", ServerId);
		Url = Url.replace("[RoleName]", RoleName);
		Url = Url.replace("[RoleLevel]", String.valueOf(RoleLevel));
		String Lang = mContext.getResources().getConfiguration().locale
				.getLanguage();
		Url = Url.replace("[Lang]", Lang);

		// Any placeholder left unfilled is removed, one per '&'-separated segment. For example,
		// "a=1&b=[X]" becomes "a=1&b=". Only the first bracket pair in each segment is removed.
		String[] kv = Url.split("&");
		for (String k : kv) {
			int startIndex = k.indexOf("[");
			int endIndex = k.indexOf("]");
			if (startIndex > -1 && endIndex > -1) {
				String substring = k.substring(startIndex, endIndex + 1); // 包含[]
				Url = Url.replace(substring, "");
			}
		}

		// Unlike OpenWebView, the request code is also passed as an extra and uses
		// GMActivity_RequestCode.
		Intent ref = new Intent();
		ref.putExtra("URL", Url);
		ref.putExtra("RequestCode", GMActivity_RequestCode);
		ref.setClass(mContext, GMOpenViewActivity.class);
		((Activity) mContext).startActivityForResult(ref, GMActivity_RequestCode);
	}

	/**
	 * 打开游戏活动界面
	 */
	@SuppressWarnings("deprecation")
	public void GMActivity(String EventId, final String ServerId,
			final String RoleName, final Map<String, String> Extra_Data) {
		GMEvent gmEvent = new GMEvent(mContext);
		// The event is fetched asynchronously, and the URL is built inside the callback from the
		// JSON "Url" field.
		gmEvent.getEvent(EventId, new GMEvent.Listener() {

			@Override
			public void Callback(String Data) {

				if (Data != null && !Data.equals("") && Data.length() > 0) {
					try {
						JSONObject jsonObject = new JSONObject(Data);
						String Url = jsonObject.optString("Url", "");
						// The replacement order here is arguments, then Extra_Data, then stored
						// GMData, then config. This differs from GMWebSite, so a key present in
						// several maps takes its value from the earliest source.
						Url = Url.replace("[ServerId]", ServerId);
						Url = Url.replace("[RoleName]", RoleName);

						GMUsersManage userManage = new GMUsersManage(mContext);
						String UserKey = userManage.getLoginUserKey();
						Url = Url.replace("[UserKey]", UserKey);

						if (Extra_Data != null) {
							for (String key : Extra_Data.keySet()) {
								String Value = Extra_Data.get(key);
								key = "[" + key + "]";
								if (Value == null) {
									Value = "";
								}
								Url = Url.replace(key, Value);
							}
						}

						// 获取存储的Name_Value 数据并替换URL的选项
						GMData gmdata = new GMData(mContext);
						Map<String, String> ConfigData = gmdata.getAll();
						if (ConfigData != null) {
							for (String key : ConfigData.keySet()) {
								String Value = ConfigData.get(key);
								key = "[" + key + "]";
								if (Value == null) {
									Value = "";
								}
								Url = Url.replace(key, Value);
							}
						}

						// 获取配置文件选项并替换URL的选项
						Map<String, String> Config = getGMConfig().getConfig();
						if (Config != null) {
							for (String key : Config.keySet()) {
								String Value = Config.get(key);
								key = "[" + key + "]";
								if (Value == null) {
									Value = "";
								}
								Url = Url.replace(key, Value);
							}
						}

						String[] kv = Url.split("&");
						for (String k : kv) {
							int startIndex = k.indexOf("[");
							int endIndex = k.indexOf("]");
							if (startIndex > -1 && endIndex > -1) {
								String substring = k.substring(startIndex,
										endIndex + 1); // 包含[]
								Url = Url.replace(substring, "");
							}
						}
						OpenWebView(Url);
					} catch (Exception ex) {
						Log.e("GMActivity", "GMLog_" + ex.getMessage()
								+ ",JSON=" + Data);
						dialog.Task("json data error");
					}
				} else {
					dialog.Task("have not data");
				}
			}
		});
	}

	/**
	 * 
	 * @param Url
	 *            加载指定URL
	 */
	public void OpenWebView(String Url) {
		Intent ref = new Intent();
		ref.putExtra("URL", Url);
		ref.setClass(mContext, GMOpenViewActivity.class);
		((Activity) mContext).startActivityForResult(ref, Orther_RequestCode);
	}

	/**
	 * 
	 * 调用GooglePlay内购支付
	 */
	private void OpenGooglePlay() {
		// Without a network connection the billing helper is never created and no order is made.
		if (!Comm.checkNetworkState(mContext)) {
			dialog.Task(mContext.getString(Comm.getStringResIDByName(mContext,
					"NetworkError")));
			return;
		}

		Log.i("Google支付", "GMLog_初始化");
		// The public key comes from the GooglePlayKey entry of the decoded GMKey.
		mIabHelper = new IabHelper(mContext, gmdata.get("GooglePlayKey"));
		// 打开Debug标记
		mIabHelper.enableDebugLogging(true);

		// 初始化接口
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				// 检查是否初始化成功
				if (!result.isSuccess()) {
					dialog.Task(mContext.getString(Comm
							.getStringResIDByName(mContext, "setup_isSuccess"))
							+ result);
					return;
				}

				Log.i("Google支付", "GMLog_in-app biling成功,查询商品信息");
				dialog.LoadShow(mContext.getString(Comm.getStringResIDByName(
						mContext, "Loading")));
				// 查询当前道具的商品信息
				ArrayList<String> GooglePlayItemList = new ArrayList<String>();
				GooglePlayItemList.add(getItemCode());

				// Only the current item is queried, so the inventory listener sees details and any
				// owned purchase for that single SKU.
				mIabHelper.queryInventoryAsync(mGotInventoryListener,
						GooglePlayItemList);
			}
		});

	}

	/**
	 * 查询商品信息监听
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// Closes the "Loading" dialog opened after setup, whatever the result.
			dialog.dismiss();
			// 判断是否失败
			if (result.isFailure()) {
				Log.i("Google支付", "GMLog_查询商品信息失败");
				dialog.Task(mContext.getResources().getString(
						Comm.getStringResIDByName(mContext, "query_inventory"))
						+ result);
				return;
			}

			// 判断是否下架
			SkuDetails skuDetails = inv.getSkuDetails(getItemCode());
			// Missing SKU details mean the item is not available in the store, and the flow stops
			// before any platform order is made.
			if (skuDetails == null) {
				dialog.Task(mContext.getResources().getString(
						Comm.getStringResIDByName(mContext, "query_inventory"))
						+ result);
				return;
			}

			// 消耗已购买过的商品
			Purchase purchase = inv.getPurchase(getItemCode());
			// An unconsumed earlier purchase of the same SKU is settled with the platform under its
			// own order number and consumed after that; no new order is created meanwhile.
			if (purchase != null) {
				Log.i("Google支付", "GMLog_查询到有相同的物品，开始进行消耗，OrderSN" + OrderSN
						+ "," + "DeveloperPayload="
						+ purchase.getDeveloperPayload()); // 测试参数
				// The payload of the earlier purchase becomes OrderSN so the payload check in
				// mPurchaseFinishedListener succeeds for it.
				OrderSN = purchase.getDeveloperPayload();
				mPurchaseFinishedListener.onIabPurchaseFinished(result, purchase);
				return;
			}
			Log.i("Google支付", "查询商品成功,GM平台开始下单");

			// Creates the platform order first. Its number is passed to launchPurchaseFlow as the
			// developer payload, on the UI thread, so it can be matched when the purchase returns.
			dialog.LoadShow(mContext.getString(Comm.getStringResIDByName(
					mContext, "Paying")));
			// 向GM平台提交订单请求
			gmapi.GMPay_CreateOrder(GMAPI.GMPayTypeId.CT_Google手機支付, "",
					new GMAPI.APIResult() {

						@Override
						public void OnSuccess(Object Data) {
							dialog.dismiss();
							OrderSN = Data.toString(); // 下单成功
							Log.i("Google支付", "GMLog_GM平台下单成功");
							((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Log.i("Google支付", "GMLog_GooglePlay开始购买");
									mIabHelper.launchPurchaseFlow(
											(Activity) mContext,
											getItemCode(), GMGoogplay_RequestCode,
											mPurchaseFinishedListener, OrderSN); // 购买处理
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
	};

	/**
	 * 消耗监听
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Runs after settlement and ClosePay, so a failed consumption only shows a message and
		// does not change the result already reported.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// 消耗结果
			if (result.isSuccess()) {
				Log.i("Google支付", "GMLog_消耗成功");
			} else {
				Log.i("Google支付", "GMLog_消耗失败");
				dialog.Task(mContext.getString(Comm.getStringResIDByName(mContext,
						"consume_failure"))
						+ result);
			}
		}
	};

	/**
	 * 支付结果回调
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result,
				final Purchase purchase) {
			// A billing failure or cancellation shows a message and does not call gmPayResult.
			if (result.isFailure()) {
				dialog.Task(mContext.getString(Comm.getStringResIDByName(mContext,
						"purchase_failure")));
				return;
			}

			// The purchase is consumed only once the platform has settled it, so a purchase whose
			// payload does not match, or that the platform did not settle, stays owned.

			// 订单号校验不通过则不结单
			if (!OrderSN.equals(purchase.getDeveloperPayload())) {
				dialog.Task(mContext.getString(Comm.getStringResIDByName(mContext,
						"purchase_failure_verify")));
				return;
			}

			// A purchase for any SKU other than the current item is ignored without a message.
			if (purchase.getSku().equals(getItemCode())) {
				dialog.LoadShow(mContext.getString(Comm.getStringResIDByName(
						mContext, "GMPayCallback")));
				Log.i("Google支付", "GMLog_支付完成，GM平台进行结单操作");
				// Sends the platform order number, the store order id and the raw purchase JSON
				// for settlement.
				gmapi.GMPay_Callback(GMAPI.GMPayTypeId.CT_Google手機支付, OrderSN,
						purchase.getOrderId(), purchase.getOriginalJson(),
						new GMAPI.APIResult() {

							@Override
							public void OnSuccess(Object Data) {
								dialog.dismiss();
								Log.i("Google支付", "GMLog_支付完成，提交回调数据到平台");
								// The item is consumed only after settlement succeeds, and then
								// the game is told the payment succeeded.
								mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
								dialog.Task(mContext.getString(Comm
										.getStringResIDByName(mContext,
												"PaySuccess")));
								ClosePay(0, OrderSN); // 支付关闭界面
							}

							@Override
							public void OnError(String Msg) {
								// The purchase stays owned here, so the next OpenGooglePlay for
								// this item finds it in the inventory and settles it again.
								Log.i("Google支付", "GMLog_支付完成，GM平台结单失败，Msg=" + Msg);
								dialog.dismiss();
								dialog.Task(Msg);
							}
						});
			}

		}
	};

	/**
	 * 支付关闭
	 * 
	 * @param Result
	 * @param OrderSN
	 */
	private void ClosePay(int Result, String OrderSN) {
		// Result 0 reports success to the platform and then to the game; any other value reports
		// "fail". The only call shown passes 0.
		if (Result == 0) {
			gmapi.GMPayment_Result(OrderSN); // 提交支付成功状态
			gmPayResult.OnSuccess(OrderSN);
		} else {
			gmPayResult.OnError("fail");
		}
	}

	/**
	 * 版本强制更新
	 */
	private void CheckForcedUpdate() {
		// The Handler binds to the looper of the constructing thread, so the constructor must run
		// on a thread that has one, such as the main thread.
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					String ForcedUpdateInfo = gmConfig.getForcedUpdateInfo();
					Log.e("GMApp", "GMLog_ 强制更新信息："+ForcedUpdateInfo);
					if (ForcedUpdateInfo != null
							&& !ForcedUpdateInfo.equals("")
							&& ForcedUpdateInfo.length() > 0) {
						JSONObject json = new JSONObject(ForcedUpdateInfo);
						// getInt and getString throw if a field is missing; the catch only logs
						// the error, and the app keeps running.
						int isUpdateClient = json.getInt("isUpdateClient");
						if (isUpdateClient != 0) {
							GMApp.isUpdateClient=isUpdateClient;
							int VersionCode = Comm.getAppVersionCode(mContext);
							int UpdateMiniTargetVersion = json
									.getInt("UpdateMiniTargetVersion");
							// Versions at or below the minimum are forced to update. With a target
							// of 12, version 12 opens the update URL and ends the process, while
							// version 13 continues.
							if (VersionCode <= UpdateMiniTargetVersion) {
								String UpdateClientUrl = json
										.getString("UpdateClientUrl");

								Comm.OpenDefaultBrowser(mContext, UpdateClientUrl);
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(1);
							}
						}
					}
				}
				catch(Exception e){
					Log.e("GMApp", "GMLog_ 强制更新发生错误："+ e.getMessage());
				}
			}
		}, 3000);
	}

	/**
	 * 每次打开游戏检测是否有崩溃日志，有则发送到FTP服务器
	 */
	public void CheckCrashLog() {
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// An isUpdateClient of 1, set 5 s earlier by the forced-update task, skips crash
				// handling entirely.
				if(isUpdateClient!=1){
					file = new File("/sdcard/GM/GMLogCrash.log");
					if (file.exists()) {
						int GMCrashLogStatus = getGMConfig()
								.getGMCrashLogStatus();
						// A status of 1 uploads the log; any other value deletes it without
						// uploading.
						if (GMCrashLogStatus == 1) {
							upLog();
						} else {
							file.delete();
							file = null;
						}
					}
				}
				
			}
		}, 1000 * 8);
	}

	/**
	 * Shared between CheckCrashLog and the upload thread; it is the crash log file chosen by the
	 * latest check.
	 */
	private File file;
	String PayKey = "";
	String GooglePlayKey = "";
	String MOL_Application_Code = "";
	String MOL_Secret_Key = "";
	private void upLog() {
		// The FTP upload runs on a new thread. IOException is only logged, and the local log then
		// stays for the next launch.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					FTP ftp = new FTP();

					GMUsersManage userManage = new GMUsersManage(mContext);
					// The name joins game id, locale country, a yyyyMMddHHmmss timestamp and the
					// user id, for example "101_TW_<timestamp>_5001.log".
					long UserId = userManage.getLoginUserId();
					// 文件名格式：游戏ID +_国家_ 时间戳_用户ID.log
					String NewFileName = GameId
									+ "_"
									+ mContext.getResources()
											.getConfiguration().locale
											.getCountry()
									+ "_"
									+ new SimpleDateFormat("yyyyMMddHHmmss")
											.format(new Date())
									+ "_" + UserId + ".log";

					ftp.uploadSingleFile(file, "/Android",
							NewFileName, new FTP.UploadProgressListener() {

						@Override
						public void onUploadProgress(
								String currentStep, long uploadSize,
								File file) {
							if (currentStep
									.equals(FTP.FTP_UPLOAD_SUCCESS)) {
								// The local log is deleted only after a successful upload, so it
								// is not sent again.
								file.delete();
							} else if (currentStep
									.equals(FTP.FTP_UPLOAD_LOADING)) {
								long fileSize = file.length();
								// Progress is bytes sent divided by file size. For example, 512 of
								// 2048 bytes gives 0.25, which is logged as 25%.
								float num = (float) uploadSize
										/ (float) fileSize;
								int result = (int) (num * 100);
								Log.i("FTP",
										"GMLog_-----上传---"
												+ result
												+ "%");
							}
						}
					});

				} catch (IOException e) {
					Log.e("FTP", "GMLog_" + e.getMessage());
				}
			}

		}).start();

	}

	/**
	 * 获取GMConfig
	 * 
	 * @return
	 */
	public static GMConfig getGMConfig() {
		// Created on first use with mContext, which lets static callers get a config even before
		// the constructor assigns one.
		if (gmConfig == null) {
			gmConfig = new GMConfig(mContext);
		}
		return gmConfig;
	}

	/**
	 * 获取GM游戏Id
	 * 
	 * @return
	 */
	public static String getGameId() {
		// The static field comes first. When it is empty, the value stored in GMData is loaded and
		// kept in the field for later calls. The getters below follow the same pattern.
		if (GameId == null || GameId.equals("") || GameId.length() == 0) {
			GameId = gmdata.get("GameId");
		}
		return GameId;
	}

	/**
	 * 获取渠道Id
	 * 
	 * @return
	 */
	public static String getChannelId() {
		if (ChannelId == null || ChannelId.equals("") || ChannelId.length() == 0) {
			ChannelId = gmdata.get("ChannelId");
		}
		return ChannelId;
	}

	/**
	 * 获取GM通道加密Key
	 * 
	 * @return
	 */
	protected static String getPayKey() {
		// Always read from GMData, where the constructor stored the PayKey entry of the decoded
		// key.
		return gmdata.get("PayKey");
	}

	/**
	 * 配置文件URL
	 * 
	 * @return
	 */
	protected static String getConfigURL() {
		if (ConfigURL == null || ConfigURL.equals("") || ConfigURL.length() == 0) {
			ConfigURL = gmdata.get("ConfigURL");
		}
		return ConfigURL;
	}

	/**
	 * 包类型
	 * 
	 * @return
	 */
	public static String getPackageType() {
		if (PackageType == null || PackageType.equals("") || PackageType.length() == 0) {
			PackageType = gmdata.get("PackageType");
		}
		return PackageType;
	}

	/*
	 * 
	 * 
	 * 用于传递参数方法
	 */
	/**
	 * 设置服务器ID
	 * 
	 * @param ServerId
	 */
	public static void setServerId(String ServerId) {
		// A null or empty id becomes "0" in both the field and GMData.
		if (ServerId == null || ServerId.equals("") || ServerId.length() <= 0) {
			ServerId = "0";
		}
		GMApp.ServerId = ServerId;
		gmdata.set("ServerId", ServerId);
	}

	/**
	 * 透传参数
	 * 
	 * @param Extra
	 */
	public static void setExtra(String Extra) {
		GMApp.Extra = Extra;
		gmdata.set("Extra", Extra);
	}

	/**
	 * 游戏道具Id
	 * 
	 * @param ItemCode
	 */
	public static void setItemCode(String ItemCode) {
		GMApp.ItemCode = ItemCode;
		gmdata.set("ItemCode", ItemCode);
	}

	/**
	 * 玩家角色Id
	 * 
	 * @param RoleId
	 */
	public static void setRoleId(String RoleId) {
		GMApp.RoleId = RoleId;
		gmdata.set("RoleId", RoleId);
	}

	/**
	 * 玩家角色名称
	 * 
	 * @param RoleName
	 */
	public static void setRoleName(String RoleName) {
		GMApp.RoleName = RoleName;
		gmdata.set("RoleName", RoleName);
	}

	/**
	 * 角色等级
	 * 
	 * @param RoleLevel
	 */
	public static void setRoleLevel(int RoleLevel) {
		GMApp.RoleLevel = RoleLevel;
		gmdata.set("RoleLevel", String.valueOf(RoleLevel));
	}

	/**
	 * 获取服务器ID
	 * 
	 * @return
	 */
	public static String getServerId() {
		if (ServerId == null || ServerId.equals("") || ServerId.length() <= 0) {
			ServerId = gmdata.get("ServerId");
		}
		return ServerId;
	}

	/**
	 * 获取透传数据
	 * 
	 * @return
	 */
	public static String getExtra() {
		if (Extra == null || Extra.equals("") || Extra.length() <= 0) {
			Extra = gmdata.get("Extra");
		}
		return Extra;
	}

	/**
	 * 获取ItemCode
	 * 
	 * @return
	 */
	public static String getItemCode() {
		if (ItemCode == null || ItemCode.equals("") || ItemCode.length() <= 0) {
			ItemCode = gmdata.get("ItemCode");
		}
		return ItemCode;
	}

	/**
	 * 获取玩家角色Id
	 * 
	 * @return
	 */
	public static String getRoleId() {
		if (RoleId == null || RoleId.equals("") || RoleId.length() <= 0) {
			RoleId = gmdata.get("RoleId");
		}
		return RoleId;
	}

	/**
	 * 获取玩家角色名称
	 * 
	 * @return
	 */
	public static String getRoleName() {
		if (RoleName == null || RoleName.equals("") || RoleName.length() <= 0) {
			RoleName = gmdata.get("RoleName");
		}
		return RoleName;
	}

	/**
	 * 获取角色等级
	 * 
	 * @return
	 */
	public static int getRoleLevel() {
		// A level of 0 counts as unset and is reloaded from the string that setRoleLevel stored.
		if (RoleLevel == 0) {
			RoleLevel = Integer.valueOf(gmdata.get("RoleLevel"));
		}
		return RoleLevel;
	}
}
