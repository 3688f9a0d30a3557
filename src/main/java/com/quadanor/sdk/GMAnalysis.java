/*
 * Reports player lifecycle and progress events to the GM platform through GMAPI, and sends level
 * and tutorial events to Facebook app events as well. One-time events are guarded by flags kept in
 * the GMData key-value store, so each is sent only while its flag is absent from the store. Role
 * events first copy the server id, role id, name and level into the static GMApp fields and into
 * GMData, and then send the report.
 */
package com.quadanor.sdk;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class GMAnalysis {
    private Context mContext;
    private GMAPI gmapi;
    /**
     * Static, so every GMAnalysis instance shares it, and each constructor replaces it with a
     * store built on its own context.
     */
    private static GMData gmdata;

    public GMAnalysis(Context context) {
        this.mContext = context;
        this.gmapi = new GMAPI(this.mContext);
        gmdata = new GMData(this.mContext);//DATA数据库引用
    }

    /**
     * 进入游戏
     */
    public void InApp() {
        // First-run guard, where a missing or empty flag means the event has not been reported
        // yet. For example, the first call reads null, stores "1" and reports, while a later call
        // reads "1" (length 1) and skips. The flag is written before the API call is made.
        String temp=gmdata.get("GMAnalysis_InApp");
        if(temp==null||temp.length()<=0){
            gmdata.set("GMAnalysis_InApp", "1");
            this.gmapi.Analysis_InApp();
        }
    }

    /**
     * 退出游戏
     */
    public void ExitApp() {
        this.gmapi.Analysis_ExitApp();
    }

    /**
     * 首次打开GMMainActivity页面
     */
    public void OpenGMMainActivity() {

        // Same once-only pattern as InApp but with its own flag key, so the two events are tracked
        // independently.
        String temp=gmdata.get("GMAnalysis_OpenGMMainActivity");
        if(temp==null||temp.length()<=0){
            gmdata.set("GMAnalysis_OpenGMMainActivity", "1");
            this.gmapi.Analysis_OpenGMMainActivity();
        }
    }

    /**
     * 进入游戏角色
     *
     * @param SId         - String 游戏服ID
     * @param RoleId      - String 角色ID
     * @param RoleName    - String 角色名称
     * @param nRoleLevel  - int 游戏等级
     */
    public void InGame(String SId, String RoleId, String RoleName, int nRoleLevel) {
        setRoleId(RoleId);
        setRoleName(RoleName);
        setRoleLevel(nRoleLevel);
        setServerId(SId);
        // Role name and level are also handed to GMUsersManage, but the role id and server id are
        // not.
        GMUsersManage user = new GMUsersManage(this.mContext);
        user.SaveRoleInfo(RoleName, nRoleLevel);
        if (this.gmapi == null) {
            this.gmapi = new GMAPI(this.mContext);
        }
        this.gmapi.Analysis_InGame(RoleId, RoleName, nRoleLevel);
    }

    /**
     * 升级等级
     *
     * @param SId         - String 游戏服ID
     * @param RoleId      - String 角色ID
     * @param RoleName    - String 角色名称
     * @param nRoleLevel  - int 升级后的等级
     */
    public void LevelUp(String SId, String RoleId, String RoleName, int nRoleLevel) {
        setRoleId(RoleId);
        setRoleName(RoleName);
        setRoleLevel(nRoleLevel);
        setServerId(SId);
        //facebook事件分析
        AppEventsLogger FBApplogger = AppEventsLogger.newLogger(mContext);
        // The int level is passed as the event's numeric value, widened to double, so level 12
        // logs a value of 12.0.
        FBApplogger.logEvent("fb_mobile_level_achieved", nRoleLevel);
        this.gmapi.Analysis_LevelUp(RoleId, RoleName, nRoleLevel);

    }
    /**
     * 完成新手引导
     *
     * @param SId         - String 游戏服ID
     * @param RoleId      - String 角色ID
     * @param RoleName    - String 角色名称
     * @param nRoleLevel  - int 升级后的等级
     */
    public void Complete_Teaching(String SId, String RoleId, String RoleName, int nRoleLevel) {
        setRoleId(RoleId);
        setRoleName(RoleName);
        setRoleLevel(nRoleLevel);
        setServerId(SId);
        //facebook事件分析
        Bundle fbparams = new Bundle();
        fbparams.putString("fb_success", "1");
        // Reuses the level-achieved event name and is told apart from LevelUp only by the
        // fb_success parameter set to "1" and by carrying no numeric value.
        AppEventsLogger.newLogger(mContext).logEvent("fb_mobile_level_achieved", fbparams);
        this.gmapi.Analysis_Complete_Teaching(RoleId, RoleName, nRoleLevel);

    }

    private void setServerId(String sValue) {
        // A null or empty server id is stored as "0", so GMApp.ServerId and the "ServerId" key
        // never end up empty after this call. The equals and length checks test the same case.
        if (sValue == null || sValue.equals("") || sValue.length() <= 0)sValue = "0";
        GMApp.ServerId = sValue;
        gmdata.set("ServerId", sValue);
    }

    private void setRoleId(String sValue) {
        // Unlike setServerId, no default is applied here, so a null role id is passed to GMApp and
        // GMData unchanged.
        GMApp.RoleId = sValue;
        gmdata.set("RoleId", sValue);
    }

    private void setRoleName(String sValue) {
        GMApp.RoleName = sValue;
        gmdata.set("RoleName", sValue);
    }

    private void setRoleLevel(int nValue) {
        GMApp.RoleLevel = nValue;
        // Stored as decimal text because set is called with strings, so level 7 becomes "7".
        gmdata.set("RoleLevel", String.valueOf(nValue));
    }

}

/**
 * GMAnalysis类
 * 分析功能使用
 *
 */
