/*
 * Fetches an event's JSON data from the configured server and caches it in the Event table of the
 * GMData database, keyed by EventId with the server's AddTime stamp. getEvent does its work on a
 * new thread. It reads the server AddTime and compares it with the cached one from getAddTime.
 * Only when they differ does it download Data.json and upsert it. It then reads the cached row and
 * posts its Data to the listener on the main thread. Fields is static, so all instances share it
 * and each constructor rebuilds it.
 */
package com.quadanor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class GMEvent {

    private Context mContext;
    private static String TableName = "Event";
    private static ContentValues Fields;
    private String mEventId;
    private Listener mListener;

    public GMEvent(Context context) {
        mContext = context;

        // Maps column name to SQL type; GMSqliteBase creates the table from it and adds its own ID
        // key.
        Fields = new ContentValues();
        Fields.put("EventId", "INTEGER");
        Fields.put("Data", "TEXT");
        Fields.put("AddTime", "INTEGER");
    }

    /**
     * Each call builds a new helper, which checks for the table and creates it if it is absent.
     */
    private GMSqliteBase getDB() {
        return new GMSqliteBase(mContext, "GMData", TableName, Fields);
    }

    public interface Listener {
        void Callback(String Data);
    }

    public void getEvent(final String EventId, final Listener listener) {
        mEventId = EventId;
        mListener = listener;

        Thread t = new Thread(new Runnable() {
            public void run() {

                String URL = "[ConfigUrl]/Event/[EventId]/AddTime.txt";
                URL = URL.replace("[ConfigUrl]", GMApp.getConfigURL());
                URL = URL.replace("[EventId]", EventId);


                String AddTime = Comm.HTTPClient_GET(mContext, URL, new Comm.HttpError() {
                    @Override
                    public void onTimeout(final ConnectTimeoutException ex) {

                    }

                    @Override
                    public void onError(Exception ex) {

                    }
                });
                // Spaces are stripped so the stamp compares as plain text with the cached value.
                if (AddTime != null) AddTime = AddTime.replace(" ", "");

                // A missing or blank stamp ends the thread early, so in that case the listener is
                // never called.
                if (AddTime == null || AddTime.equals("") || AddTime.length() <= 0) {
                    Log.w("GMEvent", "GMLog_事件数据还没配置");
                    return;
                }

                // With no cached row this is the text "null", so the first request for an EventId
                // finds a mismatch and downloads the data.
                String ClientAddTime = getAddTime(EventId);

                GMSqliteBase gmsqlite = getDB();

                // Only download the event data again when the server's timestamp differs from the cached one
                if (!ClientAddTime.equals(AddTime)) {
                    URL = "[ConfigUrl]/Event/[EventId]/Data.json";
                    URL = URL.replace("[ConfigUrl]", GMApp.getConfigURL());
                    URL = URL.replace("[EventId]", EventId);
                    final String JsonString = Comm.HTTPClient_GET(mContext, URL, new Comm.HttpError() {
                        @Override
                        public void onTimeout(final ConnectTimeoutException ex) {

                        }

                        @Override
                        public void onError(Exception ex) {

                        }
                    });
                    Log.i("GMEvent", "GMLog_" + JsonString);
                    if (JsonString!=null && !JsonString.equals("") && JsonString.length()>0){
                        try {

                            ContentValues data = new ContentValues();
                            data.put("EventId", EventId);
                            data.put("Data", JsonString);
                            data.put("AddTime", AddTime);


                            // The existence check embeds the escaped id as text, while Update
                            // binds it as the single ? argument, so an existing EventId row is
                            // updated in place rather than duplicated.
                            if (gmsqlite.Exists(String.format("EventId=%s", DatabaseUtils.sqlEscapeString(String.valueOf(EventId))))) {

                                gmsqlite.Update("EventId=?", EventId, data);
                            } else {

                                gmsqlite.Insert(data);
                            }

                        } catch (Exception ex) {
                            // A failed store is only logged; the code below still answers with
                            // whatever is already cached.
                            Log.e("GMEvent", "GMLog_ gmevent.getEvent json error:" + ex.getMessage());
                        }

                    }

                }


                // Takes the newest row first; with no row getOne returns an empty map, so Data is
                // null and the listener receives null.
                Map<String, String> row = gmsqlite.getOne("Data", String.format("EventId=%s", DatabaseUtils.sqlEscapeString(String.valueOf(EventId))), "ID Desc");
                final String Data = row.get("Data");

                // The asker shows dialogs and screens, so it is answered on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.Callback(Data);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Reads the newest cached AddTime for EventId; getOne turns a SQL NULL into an empty string,
     * and a missing row gives the text "null" through String.valueOf.
     */
    public String getAddTime(String EventId) {
        GMSqliteBase gmsqlite = getDB();
        Map<String, String> row = gmsqlite.getOne("AddTime", String.format("EventId=%s", DatabaseUtils.sqlEscapeString(String.valueOf(EventId))), "ID Desc");
        return String.valueOf(row.get("AddTime"));
    }
}
