/*
 * Keeps order records, each an OrderSN with Content and Config text, in the GMOrderMend table of
 * the GMData database. Add inserts without checking for duplicates, Remove deletes every row with
 * the given OrderSN, and getList returns all rows with every declared column. The static db is
 * replaced by each constructor and shared by all instances.
 */
package com.quadanor.sdk;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;
import java.util.Map;

public class GMOrderMend {

    private Context mContext;

    private static String TableName = "GMOrderMend";
    private static GMSqliteBase db;

    public GMOrderMend(Context context) {
        mContext = context;
        ContentValues Fields = new ContentValues();
        Fields.put("OrderSN", "TEXT");
        Fields.put("Content", "TEXT");
        Fields.put("Config", "TEXT");

        db = new GMSqliteBase(mContext, "GMData", TableName, Fields);
    }

    public void Add(String OrderSN, String Content, String Config) {

        ContentValues data = new ContentValues();
        data.put("OrderSN", OrderSN);
        data.put("Content", Content);
        data.put("Config", Config);

        db.Insert(data);
    }

    public void Remove(String OrderSN) {
        db.Delete("OrderSN=?", new String[]{OrderSN});
    }

    public List<Map<String, String>> getList() {
        return db.getList(db.GetFieldsString(), null, null, null);
    }
}
