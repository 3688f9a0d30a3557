/*
 * Keeps one process-wide handler. init stores the context and the previous default handler, then
 * installs itself. On a crash, uncaughtException appends a report to the log file and then
 * forwards to the previous handler, so normal crash handling still follows. init must have run, or
 * the report lines that use mContext fail and nothing is written.
 */
package com.quadanor.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志：未捕获的异常写入 /sdcard/GM/GMLogCrash.log（下次启动 GMApp.CheckCrashLog 上传），
 * 然后交给原来的处理器
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;// 原来的处理器
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不能把自己当成原来的处理器
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File("/sdcard/GM/");
			dir.mkdirs();
			// The writer opens in append mode, so reports from several crashes accumulate in one
			// file until it is uploaded.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "GMLogCrash.log"), true));
			pw.println("Time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			pw.println("Package=" + mContext.getPackageName() + " VersionCode=" + Comm.getAppVersionCode(mContext));
			pw.println("Thread=" + thread.getName());
			ex.printStackTrace(pw);
			pw.println();
			pw.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "GMLog_ 写崩溃日志失败：" + e.getMessage());
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
