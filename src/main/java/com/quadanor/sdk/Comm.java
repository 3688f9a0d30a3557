/*
 * Static helpers shared by the SDK: name-based resource lookup, an HTTP GET, network and package
 * queries, reading assets, launching other apps or their store pages, a signing-key hash, and a
 * login background driven by GMConfig. Every typed lookup goes through getResIDByName, so a
 * missing resource gives 0 rather than an exception. readAll is the common stream reader used by
 * HTTPClient_GET, getAssetsFile and GMAPI. StartApp falls back to openApplicationMarket, which in
 * turn falls back to OpenDefaultBrowser.
 */
package com.quadanor.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * SDK公共方法：资源查找、网络请求、应用信息、打开其他应用
 */
@SuppressWarnings("deprecation")
public class Comm {

	/**
	 * 网络请求出错回调
	 */
	public interface HttpError {
		void onTimeout(ConnectTimeoutException ex);

		void onError(Exception ex);
	}

	/**
	 * 按名称查找应用包里的资源Id，参数顺序同 getIdentifier(name, type)，找不到返回0
	 */
	public static int getResIDByName(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResIDByName(Context context, String name) {
		return getResIDByName(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return getResIDByName(context, name, "id");
	}

	public static int getStringResIDByName(Context context, String name) {
		return getResIDByName(context, name, "string");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return getResIDByName(context, name, "drawable");
	}

	/**
	 * GET请求（java.net，走JVM的代理设置），返回UTF-8内容；失败返回""
	 * 连接超时回调 onTimeout，其他错误回调 onError
	 */
	public static String HTTPClient_GET(Context context, String url, HttpError error) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both limits are 5 seconds. Only a timeout raised by connect() reaches onTimeout; a
			// read timeout is caught by the outer catch and reported through onError. The error
			// callback must not be null, because both failure paths call it without a check.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				Log.e("Comm", "GMLog_ 连接超时：" + url);
				// The SocketTimeoutException is wrapped so that it matches the
				// ConnectTimeoutException type that onTimeout expects.
				error.onTimeout(new ConnectTimeoutException(e.getMessage()));
				// Returning from inside the try still runs the outer finally, so the connection is
				// disconnected on this path too.
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("Comm", "GMLog_ 请求失败：" + url + " " + e.getMessage());
			error.onError(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads 4096-byte chunks until read returns -1, so the whole content is held in memory. The
	 * caller keeps ownership of the stream and closes it.
	 */
	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both yield false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前应用版本号（versionCode），取不到返回0
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Comm", "GMLog_ " + e.getMessage());
			return 0;
		}
	}

	/**
	 * 读取assets文件的文本内容（UTF-8），失败返回""
	 */
	public static String getAssetsFile(Context context, String FileName) {
		try {
			InputStream in = context.getAssets().open(FileName);
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("Comm", "GMLog_ 读取assets文件失败：" + FileName);
			return "";
		}
	}

	/**
	 * 账号类型的显示文字：字符串资源 regtype+RegType
	 */
	public static String getRegTypeText(Context context, int RegType) {
		// For example, RegType 1003 looks up the string resource regtype1003. If there is no such
		// resource, the result is an empty string instead of a lookup failure.
		int id = getStringResIDByName(context, "regtype" + RegType);
		return id == 0 ? "" : context.getString(id);
	}

	/**
	 * 用默认浏览器打开网址
	 */
	public static void OpenDefaultBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-Activity context, such as the application, start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 打开应用市场的应用页面，没有市场应用时用浏览器打开GooglePlay网页
	 */
	public static void openApplicationMarket(Context context, String PackageName) {
		try {
			// If no installed app handles the market scheme, startActivity throws
			// ActivityNotFoundException, and the catch below opens the web page instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			OpenDefaultBrowser(context, "https://play.google.com/store/apps/details?id=" + PackageName);
		}
	}

	/**
	 * 启动其他应用，没有安装则打开它的市场页面
	 */
	public static void StartApp(Context context, String PackageName) {
		// A null launch intent means the package is not installed or has no launcher activity.
		// Both cases go to the store page.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(PackageName);
		if (intent == null) {
			Log.i("Comm", "GMLog_ 应用未安装：" + PackageName);
			openApplicationMarket(context, PackageName);
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Facebook需要的KeyHash：应用签名的SHA摘要再Base64，没有签名返回""
	 */
	public static String PrintKeyHash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			// Only the first signature is hashed.
			Signature signature = info.signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			String KeyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			Log.i("Comm", "GMLog_ KeyHash:" + KeyHash);
			return KeyHash;
		} catch (Exception e) {
			Log.e("Comm", "GMLog_ " + e.getMessage());
			return "";
		}
	}

	/**
	 * 登陆界面背景（配置 Login_videobgMode，文件为 GMApp 从 Login_videobgUrl 下载到 /sdcard/GM/ 的文件）
	 * 1：视频背景，在布局最底层放一个循环播放的 VideoView
	 * 2：图片背景，文件作为布局背景
	 * 其他值、没有配置地址或文件还没下载好：布局不变
	 */
	public static void OverrideLayout(Context context, FrameLayout layout) {
		int Mode = GMApp.getGMConfig().getLogin_videobgMode();
		String Url = GMApp.getGMConfig().getLogin_videobgUrl();
		if (layout == null || Url == null || Url.length() == 0) {
			return;
		}
		// The local name is the text after the last slash: a Login_videobgUrl ending in
		// /bg/login.mp4 maps to /sdcard/GM/login.mp4. A URL with no slash keeps the whole string,
		// because lastIndexOf gives -1 and substring(0) returns everything.
		File file = new File("/sdcard/GM/" + Url.substring(Url.lastIndexOf("/") + 1));
		if (!file.exists()) {
			return;
		}
		if (Mode == 1) {
			// onResume 每次都会调用，已有视频背景时只重新播放
			VideoView video = layout.findViewWithTag("GMLoginVideoBg");
			if (video == null) {
				video = new VideoView(context);
				// The tag is how findViewWithTag finds this view on later calls, so repeated calls
				// add only one VideoView to the layout.
				video.setTag("GMLoginVideoBg");
				video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Looping can only be set once the MediaPlayer exists, which is why it is
						// done on prepare rather than before setVideoPath.
						mp.setLooping(true);
					}
				});
				video.setVideoPath(file.getAbsolutePath());
				// Index 0 puts the video behind every existing child of the layout.
				layout.addView(video, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			video.start();
		} else if (Mode == 2) {
			Drawable bg = Drawable.createFromPath(file.getAbsolutePath());
			// createFromPath returns null for a file it cannot decode, and the background is then
			// left unchanged.
			if (bg != null) {
				layout.setBackground(bg);
			}
		}
	}
}
