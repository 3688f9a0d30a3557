/*
 * Shares plain text to the LINE app with an ACTION_SEND intent limited to LINE's package. It first
 * checks that LINE has a launch intent, and if not it sends the user to LINE's store page through
 * Comm.
 */
package com.quadanor.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * LINE分享
 */
public class GMLine {
	private static final String LinePackage = "jp.naver.line.android";
	private Context mContext;

	public GMLine(Context context) {
		mContext = context;
	}

	/**
	 * 把文字发给LINE应用，没有安装则打开LINE的市场页面
	 */
	public void Share(String text) {
		if (mContext.getPackageManager().getLaunchIntentForPackage(LinePackage) == null) {
			Log.i("GMLine", "GMLog_ LINE未安装");
			Comm.openApplicationMarket(mContext, LinePackage);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(LinePackage);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// NEW_TASK is needed because mContext may be a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
