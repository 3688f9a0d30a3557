/*
 * Gives simple access to one table of an app-private SQLite database. Each method opens the
 * database, runs one statement and closes it again. The constructor creates the table from Fields,
 * a map of column name to SQL type, when sqlite_master does not list it. Rows come back as maps of
 * column name to string, with SQL NULL as an empty string. Methods taking a WhereString insert it
 * as text, so callers escape values themselves, as the other classes do with sqlEscapeString.
 */
package com.quadanor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GMSqliteBase {

    private Context mContext;
    private String DBName;
    public String TableName;
    private ContentValues Fields;

    public GMSqliteBase(Context context, String DBName, String TableName, ContentValues Fields) {
        mContext = context;
        this.DBName = DBName;
        this.TableName = TableName;
        this.Fields = Fields;

        if (isTableExists(this.TableName) == false) {
            CreateTable(this.Fields);
        }
    }

    public SQLiteDatabase Open() {
        return mContext.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);
    }

    /**
     * Joins the column names with commas for use as a column list; for example OrderSN, Content
     * and Config give "OrderSN,Content,Config", in key-set order. The last character is cut to
     * drop the trailing comma, so an empty Fields map throws StringIndexOutOfBoundsException.
     */
    public String GetFieldsString() {

        StringBuilder FieldString = new StringBuilder();
        Iterator itr = Fields.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();

            if (!key.isEmpty()) {
                FieldString.append(String.format("%s,", key));
            }
        }
        String temp = FieldString.toString();
        return temp.substring(0, temp.length() - 1);
    }

    /**
     * True when sqlite_master lists TableName; the cursor and the database are closed on both
     * paths.
     */
    public boolean isTableExists(String TableName) {

        SQLiteDatabase sqlitedb = this.Open();


        String sql = String.format("select DISTINCT tbl_name from sqlite_master where tbl_name = '%s'", TableName);
        Cursor cursor = sqlitedb.rawQuery(sql, null);


        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                sqlitedb.close();
                return true;
            }
            cursor.close();
        }

        sqlitedb.close();
        return false;
    }

    /**
     * Builds the CREATE statement with an ID INTEGER PRIMARY KEY AUTOINCREMENT column first, so a
     * field named id in any letter case is skipped, as are empty names or types. For Event's
     * fields this gives CREATE TABLE Event (ID INTEGER PRIMARY KEY AUTOINCREMENT,EventId
     * INTEGER,Data TEXT,AddTime INTEGER ), in key-set order. The table name comes from the field,
     * not the argument.
     */
    public void CreateTable(ContentValues Fields) {

        SQLiteDatabase sqlitedb = Open();

        StringBuilder CreateTableString = new StringBuilder();

        CreateTableString.append(String.format("CREATE TABLE %s (ID INTEGER PRIMARY KEY AUTOINCREMENT,", TableName));

        StringBuilder FieldString = new StringBuilder();

        Iterator itr = Fields.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            String Value = Fields.get(key).toString();
            if (!key.toLowerCase().equals("id") && !key.isEmpty() && !Value.isEmpty()) {
                FieldString.append(String.format("%s %s,", key, Value));
            }
        }
        String temp = FieldString.toString();
        // Drops the trailing comma; with no usable field the substring call throws.
        temp = temp.substring(0, temp.length() - 1);

        CreateTableString.append(String.format("%s )", temp));


        sqlitedb.execSQL(CreateTableString.toString());
        sqlitedb.close();
    }

    /**
     * Returns 0 for empty values without opening the database; otherwise it returns the new row
     * id, or -1 when SQLite rejects the insert.
     */
    public long Insert(ContentValues data) {


        if (data.size() <= 0) {
            return 0;
        }
        long Id = 0;

        SQLiteDatabase sqlitedb = Open();
        Id = sqlitedb.insert(TableName, null, data);
        sqlitedb.close();

        return Id;
    }

    /**
     * True when at least one row with that ID was removed.
     */
    public boolean Delete(int ID) {

        SQLiteDatabase sqlitedb = Open();
        int NoQuery = sqlitedb.delete(TableName, "ID=?", new String[]{String.valueOf(ID)});
        sqlitedb.close();

        return NoQuery > 0;
    }

    public int Delete(String WhereString, String[] args) {
        SQLiteDatabase sqlitedb = Open();
        int NoQuery = sqlitedb.delete(TableName, WhereString, args);
        sqlitedb.close();
        return NoQuery;
    }

    public boolean Update(int ID, ContentValues setData) {

        // Id 0 is refused since AUTOINCREMENT keys start at 1.
        if (ID == 0 || setData.size() == 0) {
            return false;
        }

        SQLiteDatabase sqlitedb = Open();

        int NoQuery = sqlitedb.update(TableName, setData, "ID=?", new String[]{String.valueOf(ID)});

        sqlitedb.close();

        return NoQuery > 0;
    }

    /**
     * Binds Id as the single argument of WhereString, which must hold exactly one ?; returns the
     * changed-row count, or 0 for empty input.
     */
    public int Update(String WhereString, String Id, ContentValues data) {


        if (WhereString == null || WhereString.length() == 0
                || Id == null || Id.length() == 0
                || data.size() == 0) {
            return 0;
        }

        SQLiteDatabase sqlitedb = Open();


        int NoQuery = sqlitedb.update(TableName, data, WhereString, new String[]{Id});


        sqlitedb.close();
        return NoQuery;
    }


    /**
     * Same as above, with any number of bound arguments.
     */
    public int Update(String WhereString, String[] args, ContentValues setData) {

        int NoQuery = 0;

        if (WhereString == null || WhereString.length() == 0
                || args == null || args.length == 0
                || setData.size() == 0) {
            return 0;
        }

        SQLiteDatabase sqlitedb = Open();

        NoQuery = sqlitedb.update(TableName, setData, WhereString, args);

        sqlitedb.close();
        return NoQuery;
    }

    /**
     * Returns the first row of the sorted result, limited to one, as a map; Field is a comma list
     * of columns, and an empty map means no match. An empty WhereString applies no filter.
     */
    public Map<String, String> getOne(String Field, String WhereString, String Sort) {

        SQLiteDatabase sqlitedb = this.Open();

        Map<String, String> data = new HashMap<String, String>();


        String[] columns = Field.split(",");

        Cursor c = sqlitedb.query(TableName, columns, WhereString, null, null, null, Sort, "1");


        if (c != null && c.moveToFirst()) {

            String[] cName = c.getColumnNames();
            for (String name : cName) {
                String value = c.getString(c.getColumnIndex(name));
                if (value == null) {
                    value = "";
                }
                data.put(name, value);
            }
        }
        if (c != null) {
            c.close();
        }

        sqlitedb.close();

        return data;
    }

    /**
     * Collects every row of the result into maps, in Sort order and up to Limit rows; a null Limit
     * or WhereString means no limit or no filter.
     */
    public ArrayList<Map<String, String>> getList(String Field, String WhereString, String Sort, String Limit) {

        SQLiteDatabase sqlitedb = this.Open();

        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

        String[] columns = Field.split(",");

        Cursor c = sqlitedb.query(TableName, columns, WhereString, null, null, null, Sort, Limit);


        if (c != null) {
            String[] cName = c.getColumnNames();

            Map<String, String> temp;
            while (c.moveToNext()) {
                temp = new HashMap<String, String>();
                for (String key : cName) {
                    String value = c.getString(c.getColumnIndex(key));
                    if (value == null) {
                        value = "";
                    }

                    temp.put(key, value);
                }
                list.add(temp);
            }

            c.close();
        } else {
            return list;
        }

        sqlitedb.close();

        return list;
    }

    /**
     * Runs Count(id) with WhereString appended after Where, so it must not be empty; true when the
     * count is above zero.
     */
    public boolean Exists(String WhereString) {
        SQLiteDatabase sqlitedb = this.Open();
        boolean Result = false;

        String SQL = String.format("Select Count(id) From %s Where %s", TableName, WhereString);
        Cursor c = sqlitedb.rawQuery(SQL, null);
        if (c != null) {
            if (c.moveToFirst()) {
                int count = c.getInt(0);
                if (count > 0) {
                    Result = true;
                }
            }
            c.close();
        }

        sqlitedb.close();

        return Result;
    }

    public int Count(String where) {

        // No filter becomes ID>0, which matches every row because ids are positive.
        String whereString = ((where == null || where.length() == 0) ? "ID>0" : where);

        SQLiteDatabase sqlitedb = this.Open();
        int Count = 0;

        String SQL = String.format("Select Count(id) From %s Where %s", TableName, whereString);
        Cursor c = sqlitedb.rawQuery(SQL, null);
        if (c != null) {
            if (c.moveToFirst()) {
                Count = c.getInt(0);
            }
            c.close();
        }

        sqlitedb.close();
        return Count;
    }

}
