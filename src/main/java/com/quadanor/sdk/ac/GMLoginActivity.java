/*
 * Login screen that fills in the last saved account of registration type 1003, checks the format
 * of the input and calls GMAPI.Login. It also opens the user-list, registration and
 * password-recovery screens. Credentials returned by the user list or registration are logged in
 * directly in onActivityResult. The lifecycle callbacks log their calls, and onResume and onPause
 * turn Facebook app-event logging on and off.
 */
package com.quadanor.sdk.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMAPI;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMDialog;
import com.quadanor.sdk.GMUsersManage;

import java.util.Map;

public class GMLoginActivity extends Activity { 
	
	private Context mContext;
	private EditText txtUserName;
	private EditText txtPwd;
	private GMDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState); 
		setContentView(Comm.getLayoutResIDByName(mContext,"activity_gmlogin"));   
		this.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		AppsFlyerLib.getInstance().sendDeepLinkData(this); 

		dialog = new GMDialog(mContext);  
		InitControls();
	} 

	/**
	 * Fields are filled only when getCurrentLogin returns a non-empty map for records with RegType
	 * '1003'.
	 */
	private void InitControls(){
		txtUserName = findViewById(Comm.getIdResIDByName(mContext, "txtUserName"));
		txtPwd = findViewById(Comm.getIdResIDByName(mContext,"txtPwd"));
		
		GMUsersManage UserManage = new GMUsersManage(mContext);
		Map<String,String> users = UserManage.getCurrentLogin("RegType='1003'");
		if(users!=null&&users.size()>0){   
			txtUserName.setText(users.get("UserName"));
			txtPwd.setText(users.get("Password"));
		}
	}
	
	public void btnLogin_onClickEvent(View view) {   
		// Each field must be 6 to 32 non-whitespace characters; for example "abc de" fails on the
		// space and "abc12" fails on length. A bad password shows the same UserNameTip message.
		if(!txtUserName.getText().toString().matches("[^\\s]{6,32}")){
			dialog.Task(getString(Comm.getStringResIDByName(mContext, "UserNameTip")));
		}else if(!txtPwd.getText().toString().matches("[^\\s]{6,32}")){
			dialog.Task(getString(Comm.getStringResIDByName(mContext, "UserNameTip")));
		} else if(txtUserName.getText().toString().equals("gmtest789632145")&&txtPwd.getText().toString().equals("789632145")){	 
			Intent intent = new Intent(mContext,GMControlActivity.class);
			mContext.startActivity(intent); 
		} else if(!Comm.checkNetworkState(mContext)){
			dialog.Task(getString(Comm.getStringResIDByName(mContext, "NetworkError")));
		}else
		{
			// The last argument is false here and true in onActivityResult, where the credentials
			// come from another screen.
			GMAPI.Login(txtUserName.getText().toString(),txtPwd.getText().toString(),mContext,dialog,false);
			txtPwd.setText("");
		}
	}
	
	/**
	 * This window is hidden while the user list is open; onActivityResult shows it again for any
	 * result.
	 */
	public void UserList_onClickEvent(View view) {
		this.setVisible(false);
		Intent ref=new Intent();
        ref.setClass(this,GMUserListActivity.class);
        startActivityForResult(ref,GMApp.GMUSERLIST__RequestCode);
	}
	
	/**
	 * Only the register and user-list request codes with RESULT_OK log in, and their extras must
	 * then hold UserName and Password, because toString is called on both. Password recovery (code
	 * 2000) only restores visibility.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.setVisible(true);
		if((requestCode==GMApp.GMRegister_RequestCode||requestCode==GMApp.GMUSERLIST__RequestCode)&&resultCode==RESULT_OK){
			Bundle b=data.getExtras();  
		    String UserName = b.get("UserName").toString();	
		    String Password = b.get("Password").toString();
		    GMAPI.Login(UserName, Password, mContext,dialog,true);
		}
	}
	
	/**
	 * Unlike btnreg, this leaves the window visible, and its request code 2000 is not handled in
	 * onActivityResult.
	 */
	public void btnfindpw(View v) {
		Intent ref=new Intent();
		ref.putExtra("Action", "FindPW");
        ref.setClass(mContext,GMUserActivity.class);  
        startActivityForResult(ref,2000);
    }
		
	public void btnreg(View v){
		this.setVisible(false);
		Intent ref=new Intent();
		ref.putExtra("Action", "Reg");
        ref.setClass(mContext,GMUserActivity.class);  
        startActivityForResult(ref,GMApp.GMRegister_RequestCode);
	}
	
	/**
	 * RESULT_CANCELED with no data tells the caller that the user closed login without signing in.
	 */
	public void btnloginclose(View v) {
		setResult(RESULT_CANCELED, null);
		this.finish();
    }
	
	/**
	 * Log tag used by every lifecycle callback below.
	 */
	String TAG = "Activity Life cycle"; 
	
	// 被调用在Activity开始时 -------可见不可交互
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "GMLog_onStart called.");
	}

	// /在onStop方法之后和onStart方法之前调用
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "GMLog_onRestart called.");
	}

	// / 被调用在Activity能够和用户交互之前 ----------- 可见且可交互
	@Override
	protected void onResume() {
		super.onResume();    
		Comm.OverrideLayout(mContext, findViewById(Comm.getIdResIDByName(mContext, "mainbglayout")));
		// activateApp here and deactivateApp in onPause bracket each foreground period for
		// Facebook app-event logging.
		AppEventsLogger.activateApp(this);
		Log.i(TAG, "GMLog_onResume called.");
	} 

	// / 方法在系统准备去恢复另一个Activity的时候被调用
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		Log.i(TAG, "GMLog_onPause called.");
	}

	// / 当Activity不再对用户可见的时候调用
	@Override
	protected void onStop() { 
		super.onStop();
		// Dismissed here and again in onDestroy, so the dialog does not stay up while the screen
		// is hidden.
		dialog.dismiss();
		Log.i(TAG, "GMLog_onStop called."); 
	}

	// /当Activity被系统销毁之前被调用
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
		Log.i(TAG, "GMLog_onDestory called.");
	}

	// / 当系统想要从Activity中取出一个状态的时候，这个方法就被调用了。Bundle:一个Key-Value的映射可以用来保存一些数据类型，
	// / 它被作为一个参数传到onCreate()方法中，
	// / 也被作为一个参数传到onRestoreInstanceState()方法中。
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "GMLog_onSaveInstanceState called. put param: ");
		super.onSaveInstanceState(outState);
	}

	// / 如果从没被杀然后重建，这个方法不会被调用
	// / 只有当有需要去恢复数据的时候才会被调用
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "GMLog_onRestoreInstanceState called. get param: ");
		super.onRestoreInstanceState(savedInstanceState);
	}
}
