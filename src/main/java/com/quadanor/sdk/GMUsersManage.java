/*
 * Keeps saved accounts in the Users table of the GMData database, one row per UserName, and treats
 * the row with the latest LoginTime as the current login. Save inserts or updates a user and
 * stamps the times. The getters read fields of the current login through getCurrentLogin and fall
 * back to 0 or an empty string when there is none. Role name and level are written onto the
 * current login's row.
 */
package com.quadanor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Map;

public class GMUsersManage {

    private Context mContext;

    private static String TableName = "Users";
    private static ContentValues Fields;

    public GMUsersManage(Context context) {
        mContext = context;
        Fields = new ContentValues();
        Fields.put("UserId", "INTEGER");
        Fields.put("UserSign", "TEXT");
        Fields.put("UserKey", "TEXT");
        Fields.put("UserName", "TEXT");
        Fields.put("Password", "TEXT");
        Fields.put("RegType", "INTEGER");
        Fields.put("FBId", "TEXT");
        Fields.put("FBEmail", "TEXT");
        Fields.put("FBTokenforbusiness", "TEXT");
        Fields.put("RoleName", "TEXT");
        Fields.put("RoleLevel", "TEXT");
        Fields.put("AddTime", "INTEGER");
        Fields.put("LoginTime", "INTEGER");
    }

    private GMSqliteBase getDB() {
        return new GMSqliteBase(mContext, "GMData", TableName, Fields);
    }

    /**
     * Saves only values that carry UserName. An existing name gets a new LoginTime and all given
     * values; a new one gets AddTime and LoginTime from the current time in milliseconds. The
     * passed ContentValues is changed in place.
     */
    public void Save(ContentValues User) {

        if (User.containsKey("UserName")) {
            String WhereString = String.format("UserName = %s", DatabaseUtils.sqlEscapeString(String.valueOf(User.get("UserName"))));
            GMSqliteBase gmsqlite = getDB();
            if (gmsqlite.Exists(WhereString)) {
                User.put("LoginTime", System.currentTimeMillis());
                gmsqlite.Update("UserName=?", new String[]{String.valueOf(User.get("UserName"))}, User);
            } else {
                User.put("AddTime", System.currentTimeMillis());
                User.put("LoginTime", System.currentTimeMillis());
                gmsqlite.Insert(User);
            }
        }
    }

    /**
     * Does nothing when no user is saved; RoleLevel is stored as a number in the TEXT column.
     */
    public void SaveRoleInfo(String RoleName, int RoleLevel) {

        Map<String, String> user = getCurrentLogin("");

        if (user != null && user.size() > 0) {

            ContentValues values = new ContentValues();
            values.put("RoleName", RoleName);
            values.put("RoleLevel", RoleLevel);

            GMSqliteBase gmsqlite = getDB();
            gmsqlite.Update("UserName=?", new String[]{String.valueOf(user.get("UserName"))}, values);

        }

    }

    /**
     * A null filter becomes empty, which getOne passes as no filter; sorting by LoginTime Desc
     * returns the most recent login.
     */
    public Map<String, String> getCurrentLogin(String where) {

        where = (where == null ? "" : where);

        GMSqliteBase gmsqlite = getDB();
        Map<String, String> user = gmsqlite.getOne(gmsqlite.GetFieldsString(), where, "LoginTime Desc");

        return user;
    }

    /**
     * Returns 0 when there is no current login or no UserId; a non-numeric value throws
     * NumberFormatException.
     */
    public long getLoginUserId() {
        long UserId = 0;
        Map<String, String> user = getCurrentLogin("");
        if (user != null && user.size() > 0) {
            String value = user.get("UserId");
            if (value != null && !(value.equals(""))) {
                if (value.length() != 0) {
                    UserId = Long.parseLong(value);
                }
            }
        }
        return UserId;
    }

    public String getLoginUserName() {
        String UserName = "";
        Map<String, String> user = getCurrentLogin("");
        if (user != null && user.size() > 0) {
            UserName = user.get("UserName");
            if (UserName == null) {
                UserName = "";
            }
        }
        return UserName;
    }

    public String getLoginUserKey() {
        String UserKey = "";
        // The filter 1=1 matches every row, so this reads the same row as an empty filter.
        Map<String, String> user = getCurrentLogin("1=1");
        if (user != null && user.size() > 0) {
            UserKey = user.get("UserKey");
            if (UserKey == null) {
                UserKey = "";
            }
        }
        return UserKey;
    }

    /**
     * A RegType of 1 or more filters by that type, and anything else lists all users. For example,
     * RegType 2 and pagesize 5 give the five users of type 2 with the latest logins, since
     * pagesize is used as the row limit.
     */
    public ArrayList<Map<String, String>> GetUserList(int RegType, int pagesize) {
        String where = "";

        if (RegType > 0) {
            where = " RegType=" + RegType + " ";
        }

        GMSqliteBase gmsqlite = getDB();


        ArrayList<Map<String, String>> list = gmsqlite.getList(gmsqlite.GetFieldsString(), where, "LoginTime Desc", "" + pagesize);

        return list;
    }

    /**
     * Returns null when no row has that name, since getOne then gives an empty map.
     */
    String GetUserKey(String UserName) {


        GMSqliteBase gmsqlite = getDB();
        Map<String, String> row = gmsqlite.getOne("UserKey", String.format("UserName=%s", DatabaseUtils.sqlEscapeString(String.valueOf(UserName))), "ID Desc");

        return row.get("UserKey");
    }

    /**
     * Null or empty names delete nothing; true when at least one row was removed.
     */
    public boolean deleteUserLogin(String UserName) {

        boolean isSucceed = false;
        GMSqliteBase gmsqlite = getDB();

        if (UserName != null && UserName != "" && UserName.length() != 0) {
            int result = gmsqlite.Delete("UserName=?", new String[]{UserName});
            if (result != 0) {
                isSucceed = true;
            }
        }

        return isSucceed;
    }

    /**
     * Clears the stored password to an empty string but keeps the row.
     */
    public void RemovePassword(String UserName) {
        GMSqliteBase gmsqlite = getDB();
        ContentValues values = new ContentValues();
        values.put("Password", "");

        gmsqlite.Update("UserName=?", new String[]{UserName}, values);
    }
}
