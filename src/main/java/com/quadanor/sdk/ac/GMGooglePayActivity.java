/*
 * Shows the logged-in user id and a balance, and lets the user pay either from that balance or
 * through Google Play in-app billing; the result goes to GMApp.gmPayResult and the activity then
 * finishes. The Google Play path runs in a fixed order: IabHelper setup, an inventory query for
 * GMApp.getItemCode(), creation of a platform order, the purchase flow with that order number as
 * developer payload, a platform callback, and then consumption. OrderSN is shared by these
 * listeners, and each returned purchase is checked against it. onActivityResult hands the purchase
 * activity's result back to mIabHelper.
 */
package com.quadanor.sdk.ac;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMAPI;
import com.quadanor.sdk.GMAPI.APIResult;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMData;
import com.quadanor.sdk.GMDialog;
import com.quadanor.sdk.GMUsersManage;

import java.util.ArrayList;

public class GMGooglePayActivity extends Activity {

	private TextView text_UserId;
	private TextView txtBalance;
	private Context mContext;
	private GMData gmdata;
	private GMDialog dialog;
	private GMAPI gmapi; 
	/**
	 * Static, so every instance shares one Handler; the no-argument constructor binds it to the
	 * looper of the thread that initializes the class.
	 */
	private static Handler mHandler = new Handler();;
	/**
	 * Text for txtBalance; it starts as "0 " and is replaced by the server value when getBalance
	 * succeeds.
	 */
	private String Balance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Comm.getLayoutResIDByName(mContext, "activity_gmgoogle_pay"));
		this.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		AppsFlyerLib.getInstance().sendDeepLinkData(this); 
		
		dialog = new GMDialog(mContext);
		gmdata = new GMData(mContext);
		gmapi = new GMAPI(mContext);  
		
		Balance = "0 "; 
		gmapi.BalanceUnBrush();
		InitData();
	}
	
	/**
	 * Shows the placeholder balance at once, then asks gmapi for the real one; both callbacks
	 * touch the view only through mHandler, and on error the view is reset to "0 " while the
	 * Balance field keeps its last value.
	 */
	public void InitData(){
		this.text_UserId = this.findViewById(Comm.getIdResIDByName(mContext, "text_UserId"));
		this.txtBalance = this.findViewById(Comm.getIdResIDByName(mContext, "text_cash"));
		GMUsersManage userManage = new GMUsersManage(mContext);
		this.text_UserId.setText(String.valueOf(userManage.getLoginUserId()));
		this.txtBalance.setText(Balance);
		gmapi.getBalance(new APIResult() {
			public void OnSuccess(Object Data) {
				Balance = Data.toString();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						txtBalance.setText(Balance); 
					}
				}); 
			}
			@Override
			public void OnError(String Msg) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						txtBalance.setText("0 ");
					}	
				});
			}  
		});   
	}
	
	public void btn_ggpayclose(View v){
		this.finish(); 
	}
	
	/**
	 * Either outcome ends in ClosePay, so the activity finishes: success passes code 0 and the
	 * returned data as the order number, and error passes code 1 with an empty order number.
	 */
	public void Btn_BalancePay(View v){
		dialog.LoadShow(getString(Comm.getStringResIDByName(mContext, "Paying")));
		gmapi.BalancePay(new APIResult() {  
			public void OnSuccess(Object Data) {
				dialog.dismiss();
				dialog.Task(getString(Comm.getStringResIDByName(mContext, "PaySuccess")));
				ClosePay(0,Data.toString());   
			}
			@Override
			public void OnError(String Msg) {
				dialog.dismiss();
				dialog.Task(Msg);
				ClosePay(1,"");
			}  
		});    
	}
   
	/**
	 * Links a Google Play purchase to a platform order; it is set by GMPay_CreateOrder or from the
	 * payload of an unconsumed purchase, and mPurchaseFinishedListener compares it with the
	 * purchase payload.
	 */
	private String OrderSN = ""; 
	/**
	 * Each tap builds a new IabHelper keyed with gmdata's GooglePlayKey; setup is asynchronous,
	 * and only a successful setup goes on to query the single item code.
	 */
	public void Btn_OpenGooglePlay(View v){   
		if(!Comm.checkNetworkState(mContext)){
			dialog.Task(getString(Comm.getStringResIDByName(mContext, "NetworkError")));
			return;
		} 
		Log.i("Google支付", "GMLog_初始化");
		mIabHelper = new IabHelper(GMGooglePayActivity.this, gmdata.get("GooglePlayKey")); 
		mIabHelper.enableDebugLogging(true); 
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() { 
			@Override
			public void onIabSetupFinished(IabResult result) { 
				if (!result.isSuccess()) { 
					dialog.Task(getString(Comm.getStringResIDByName(mContext, "setup_isSuccess"))+result);
				}else{   
					Log.i("Google支付", "GMLog_in-app biling成功,查询商品信息");
					dialog.LoadShow(getString(Comm.getStringResIDByName(mContext, "Loading")));
					ArrayList<String> GooglePlayItemList = new ArrayList<String>();  
					GooglePlayItemList.add(GMApp.getItemCode());
					mIabHelper.queryInventoryAsync(mGotInventoryListener, GooglePlayItemList);
				}  
			}  
		});
	}
	
	/**
	 * A failed query or missing SKU details shows an error; an owned, unconsumed purchase of the
	 * item is resent to the purchase listener instead of being bought again; otherwise a platform
	 * order is created and the purchase flow is launched.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			dialog.dismiss();
			if (result.isFailure()) {
				Log.i("Google支付", "GMLog_查询商品信息失败"); 
				dialog.Task(getResources().getString(Comm.getStringResIDByName(mContext, "query_inventory"))+result);
			} else { 
				SkuDetails skuDetail = inventory.getSkuDetails(GMApp.getItemCode());
				if(skuDetail==null){
					dialog.Task(getResources().getString(Comm.getStringResIDByName(mContext, "query_inventory"))+result);
					return; 
				} 
				Purchase gasPurchase = inventory.getPurchase(GMApp.getItemCode());
				if (gasPurchase != null) {
					Log.i("Google支付", "GMLog_查询到有相同的物品，开始进行消耗，OrderSN"+OrderSN+",DeveloperPayload="+gasPurchase.getDeveloperPayload()); 
					// 未结单的购买先交给平台结单，结单后才消耗；这期间不再下新单
					OrderSN = gasPurchase.getDeveloperPayload();
					// The inventory result passed here succeeded, so the purchase listener skips
					// its failure branch and goes straight to the payload check.
					mPurchaseFinishedListener.onIabPurchaseFinished(result, gasPurchase);
					return;
				}  
				Log.i("Google支付", "查询商品成功,GM平台开始下单");
				dialog.LoadShow(getString(Comm.getStringResIDByName(mContext, "Paying")));
				gmapi.GMPay_CreateOrder(GMAPI.GMPayTypeId.CT_Google手機支付, "", new APIResult() {
					@Override
					public void OnSuccess(Object Data) {  
						dialog.dismiss();
						OrderSN = Data.toString();
						Log.i("Google支付", "GMLog_GM平台下单成功" );
						// The purchase flow is started from the UI thread, and its request code
						// 1004 later comes back through onActivityResult to mIabHelper.
						runOnUiThread(new Runnable() {   
							@Override
							public void run() {
								Log.i("Google支付", "GMLog_GooglePlay开始购买"); 
								mIabHelper.launchPurchaseFlow((Activity) mContext,
										GMApp.getItemCode(), 1004,
										mPurchaseFinishedListener,
										OrderSN);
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

	/**
	 * A failed consume leaves the purchase owned, so the next inventory query finds it again and
	 * sends it back through the purchase listener.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() { 
		public void onConsumeFinished(Purchase purchase, IabResult result) { 
			if(result.isSuccess()){
				dialog.dismiss();
				Log.i("Google支付", "GMLog_消耗成功");  
			}else{
				Log.i("Google支付", "GMLog_消耗失败");
				dialog.Task(getString(Comm.getStringResIDByName(mContext, "consume_failure"))+result);
			}
		}
	}; 
	
	private IabHelper mIabHelper; 
	/**
	 * The payload must equal OrderSN, or a verification error is shown; a matching purchase of
	 * another SKU does nothing. The item is consumed only after GMPay_Callback succeeds, so a
	 * purchase the platform has not recorded stays owned and is retried through the inventory
	 * path.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() { 
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) { 
			dialog.dismiss();
			if (result.isFailure()) { 
				dialog.Task(getString(Comm.getStringResIDByName(mContext, "purchase_failure"))+"! message=" + result.getMessage() + "。response=" + result.getResponse());
				return; 
			}
				
			if (!OrderSN.equals(purchase.getDeveloperPayload())) {
				dialog.Task(getString(Comm.getStringResIDByName(mContext, "purchase_failure_verify"))); 
				return;
			} else if (purchase.getSku().equals(GMApp.getItemCode())) {
				dialog.LoadShow(getString(Comm.getStringResIDByName(mContext, "GMPayCallback")));
				Log.i("Google支付", "GMLog_支付完成，GM平台进行结单操作");
				gmapi.GMPay_Callback(GMAPI.GMPayTypeId.CT_Google手機支付,
						OrderSN, purchase.getOrderId(),
						purchase.getOriginalJson(), new APIResult() {
							@Override
							public void OnSuccess(Object Data) {
								dialog.dismiss();
								Log.i("Google支付", "GMLog_支付完成，提交回调数据到平台");
								mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
								dialog.Task(mContext.getString(Comm.getStringResIDByName(mContext, "PaySuccess")));
								ClosePay(0,OrderSN);
							}
							@Override
							public void OnError(String Msg) {
								dialog.dismiss();
								Log.i("Google支付", "GMLog_支付完成，GM平台结单失败，Msg="+Msg);
								dialog.Task(Msg);
							} 
						});
			}
		}
	};  

	/**
	 * Returns early when no billing flow has been started in this activity; otherwise mIabHelper
	 * gets the result first.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mIabHelper == null) return; 
		if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) { 
			Log.i("GooglePlay支付", "GMLog_进行回调");
			super.onActivityResult(requestCode, resultCode, data);
		} else { 
			Log.i("GooglePlay支付", "GMLog_onActivityResult结果已被IABUtil处理.");
		}
	}
	
	/**
	 * Result 0 means success: the order number goes to gmapi.GMPayment_Result and then to
	 * gmPayResult.OnSuccess. Any other value reports OnError("fail"), for example ClosePay(1, "")
	 * after a balance-payment error, and the activity finishes in both cases.
	 */
	public void ClosePay(int Result,String OrderSN){
		if(Result==0){ 
			gmapi.GMPayment_Result(OrderSN);
			GMApp.gmPayResult.OnSuccess(OrderSN);
		}
		else GMApp.gmPayResult.OnError("fail"); 	
		this.finish();   
	}
	
	/**
	 * Copies "ID:" followed by the shown user id, and does nothing if InitData has not yet set the
	 * view.
	 */
	public void btnCopy_Event(View v){
		if(text_UserId==null)return;  
		ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData mClipData = ClipData.newPlainText("Label", "ID:"+text_UserId.getText()); 
		cm.setPrimaryClip(mClipData); 
		dialog.Task(mContext.getString(Comm.getStringResIDByName(mContext, "textCopySuccess")));
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss(); 
    }
	
	/**
	 * The dialog is dismissed in both onStop and onDestroy, so none is left showing once the
	 * screen is hidden or gone.
	 */
	@Override
	protected void onStop() {  
		super.onStop();
		dialog.dismiss();
	}
	
}
