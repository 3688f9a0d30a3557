/*
 * Shows toasts, alert dialogs and a progress dialog by posting work to one shared Handler, so the
 * views are built on that handler's looper thread whatever thread calls in. LoadShow keeps its
 * dialog in mDialog, and dismiss closes it both at once and again after any pending posts.
 */
package com.quadanor.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class GMDialog {
	private  Context mContext;
	private ProgressDialog mDialog;
	private String TEMPErrorMsg="";
	public GMDialog(Context mContext){
		this.mContext=mContext;
	}
	/**
	 * Created with the no-argument constructor when the class is initialized, so it binds to that
	 * thread's Looper; the class must first be used on a looper thread such as the main thread.
	 */
	private static Handler mHandler = new Handler();
	public void Task(final String msg){
		TEMPErrorMsg=msg;
		mHandler.post(new Runnable() {
			public void run() {
				// Uses the application context so the toast can show without an activity.
				Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }  
         }); 
	}
	/**
	 * Static, so these hold the title and text of the latest Alert from any instance; the posted
	 * dialog itself uses the captured parameters.
	 */
	private static String Title,Text;
	public void Alert(final String title ,final String msg, final DialogInterface.OnClickListener OnClickListener ){
		Title=title;
		Text=msg;
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog mAlert = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
				mAlert.setTitle(title);
				mAlert.setMessage(msg);
				// A new dialog is built on every call and no reference is kept, so it closes
				// through its OK button, which dismisses it even when the listener is null.
				mAlert.setButton(AlertDialog.BUTTON_POSITIVE,"OK", OnClickListener);
				mAlert.show();
            }  
         }); 
		
	}
	
	public void LoadShow(final String Msg){
		mHandler.post(new Runnable() {
			public void run() {
				// Assigned on the handler thread; a second LoadShow before dismiss replaces this
				// reference with the newer dialog.
				mDialog = ProgressDialog.show(mContext, null, Msg, true);
            }  
         });

	}
	public void dismiss() {
		// Closes a dialog that is already showing, straight away, on the caller's thread.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// A LoadShow still waiting to run shows its dialog later; this runs after it and dismisses that one.
		mHandler.post(new Runnable() {
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
	}
}
