/*
 * Shows a welcome screen for the current login and, after a countdown, returns that user's UserId
 * and UserSign to the caller with RESULT_OK. InitData reads the login into User and fills the
 * views, then TimeOutRunGame starts a one-second Timer whose ticks post UI work to the main
 * thread; when the count reaches zero the result is set and the activity finishes. Each button
 * cancels the shared mTimer first. One returns the result at once; the others hide the window and
 * open account management or login for a result. onActivityResult then shows the window again and
 * reruns InitData, which restarts the countdown for whatever login is now current.
 */
package com.quadanor.sdk.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMApp;
import com.quadanor.sdk.GMUsersManage;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GMWecomeActivity extends Activity {
    /**
     * Shared by every instance; the timer thread posts through it so that view changes and
     * finish() run on the main thread.
     */
    private static Handler mHandler = new Handler();
    private Context mContext; // 当前实例对象
    /**
     * Null whenever no countdown is running; the timer task, the buttons and onDestroy all cancel
     * it and clear it.
     */
    private Timer mTimer;
    /**
     * Reset to 4 by each TimeOutRunGame and decremented on the timer thread, once per tick.
     */
    public int TimeSecond = 4;

    private TextView txtTimeOutRunGame;
    private Map<String, String> User;
    private TextView textUserName;
    private TextView textRegType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(Comm.getLayoutResIDByName(mContext, "activity_gmwecome"));
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        AppsFlyerLib.getInstance().sendPushNotificationData(this);

        InitData();
    }

    /**
     * Any exception here ends setup quietly. The countdown starts only after every view and user
     * field has been read, and only when the login map is non-empty.
     */
    private void InitData() {
        try {
            textUserName = findViewById(Comm.getIdResIDByName(mContext, "textUserName"));
            textRegType = findViewById(Comm.getIdResIDByName(mContext, "textRegType"));

            GMUsersManage mGMUsersManage = new GMUsersManage(mContext);
            User = mGMUsersManage.getCurrentLogin("");
            if (User != null && User.size() > 0) {
                Log.i("UserInfo", "GMLog_ UserId:" + User.get("UserId") + "|" + User.get("RegType"));
                textUserName.setText(User.get("UserName").toString());
                // RegType is stored as text and parsed to an int to look up its display label.
                textRegType.setText(Comm.getRegTypeText(mContext, Integer.parseInt(User.get("RegType"))));

                txtTimeOutRunGame = findViewById(Comm.getIdResIDByName(mContext, "txtTimeOutRunGame"));
                txtTimeOutRunGame.setText("");
                TextView txtRunGame = findViewById(Comm.getIdResIDByName(mContext, "txtRunGame"));
                txtRunGame.setText(getString(Comm.getResIDByName(mContext, "welcome", "string")) + "，" + User.get("UserName").toString());
                TimeOutRunGame();
            }
        } catch (Exception e) {

        }
    }

    public void TimeOutRunGame() {
        TimeSecond = 4;
        mTimer = new Timer();
        // First tick after 1000 ms, then every 1000 ms, so ticks see 4, 3, 2, 1, 0 and the finish
        // comes about five seconds after the start.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // At zero this is the last tick: the timer stops here, but this run still posts
                // the zero so the main thread can return the result.
                if (TimeSecond <= 0) {
                    mTimer.cancel();
                    mTimer = null;
                }
                Log.i("Timer", TimeSecond + "后自动进入游戏");
                // The timer thread cannot touch views, so each UI update and the finish are posted
                // to the main thread, with this tick's count.
                final int Second = TimeSecond;
                mHandler.post(new Runnable() {
                    public void run() {
                        if (Second <= 0) {
                            // The login may have been cleared while counting; then nothing is
                            // returned and the activity stays open.
                            if (User == null || User.size() <= 0) {
                                return;
                            }
                            Log.i("GMAPP", "GMLog_ UserId:" + User.get("UserId"));
                            Intent intent = new Intent();
                            intent.putExtra("UserId", User.get("UserId"));
                            intent.putExtra("UserSign", User.get("UserSign"));

                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        // This also runs for zero, right after finish(), showing the count
                        // followed by the localized suffix.
                        txtTimeOutRunGame.setText(String.format("%s%s", Second, getString(Comm.getStringResIDByName(mContext, "timeoutrungame"))));
                    }
                });

                // The decrement comes after the capture, so the posted value is the count for this
                // tick.
                TimeSecond--;
            }
        }, 1000, 1000);
    }

    // 管理账号
    public void btnadminAccount(View view) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The window is hidden while the child activity is shown; onActivityResult makes it
        // visible again.
        setVisible(false);
        Intent ref = new Intent();
        ref.putExtra("Action", "Main");
        ref.setClass(mContext, GMUserActivity.class);
        // Request code 1000 marks account management; the result handler treats every request code
        // the same way.
        startActivityForResult(ref, 1000);
    }

    // 直接进入游戏
    public void btnInGame(View view) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        Log.i("GMAPP", "GMLog_ UserId:" + User.get("UserId"));
        Intent intent = new Intent();
        intent.putExtra("UserId", User.get("UserId"));
        intent.putExtra("UserSign", User.get("UserSign"));
        setResult(RESULT_OK, intent);
        finish();
    }

    // 切换账号
    public void btnchangeAccount(View view) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setVisible(false);

        Intent ref = new Intent();
        ref.setClass(mContext, GMMainActivity.class);
        startActivityForResult(ref, GMApp.GMLOGIN_RequestCode);
    }

    /**
     * Called whatever the request code or result. It re-reads the current login, which may have
     * changed, and starts a new countdown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setVisible(true);
        InitData();
    }

    protected void onDestroy() {
        // Stops the ticks so that nothing is posted to views after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        Comm.OverrideLayout(mContext, findViewById(Comm.getIdResIDByName(mContext, "mainbglayout")));
    }
}
