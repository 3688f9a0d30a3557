/*
 * Stores free-form string pairs in its own GMData table, in the same GMData database that GMConfig
 * uses. It offers the same insert-or-update set, apostrophe-escaped lookup and whole-table dump as
 * GMConfig, with no cached fields.
 */
package com.quadanor.sdk;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GMData {
	private Context mContext;
	/**
	 * Static, as in GMConfig, so every constructor replaces the column map that all instances
	 * share.
	 */
	private static ContentValues Fields;
	private static String TableName="GMData";
	
	public GMData(Context context){
		mContext = context;
		Fields = new ContentValues();
		Fields.put("GMKey", "TEXT");
		Fields.put("GMValue", "TEXT");
    }
	
	public GMSqliteBase getDB(){
    	 // The database name is the same as GMConfig's, but the table is separate, so keys here
    	 // never mix with the Config rows.
    	 return new GMSqliteBase(mContext,TableName,TableName,Fields);
    }
	
	    /**保存值
	     * @param Key
	     * @param Value
	     */
	    public boolean set(String Key,String Value){
	    	boolean Result=false;
	    	long NoQuery=0;
			GMSqliteBase gmsqlite=getDB();
			// Insert-or-update keeps one row per key as long as every write goes through set.
			if(ExistsKey(Key)){
				ContentValues cv = new ContentValues();
				cv.put("GMValue", Value);
				String [] args={String.valueOf(Key)};
				NoQuery=gmsqlite.Update("GMKey=?", args, cv);
			}
			else{
				ContentValues cv = new ContentValues();
				cv.put("GMKey", Key);
				cv.put("GMValue", Value);
				NoQuery=gmsqlite.Insert(cv);
			}
			if(NoQuery>0)Result=true;
			return Result;
	    }
	    
	    
	    /**获取一个值
	     * @param Key
	     * @return
	     */
	    public String get(String Key){
	    	GMSqliteBase gmsqlite=getDB();
	    	// Apostrophes are doubled to fit the quoted literal; if a key repeats, the row with
	    	// the highest ID is returned.
	    	Map<String, String> data=gmsqlite.getOne("GMValue",String.format("GMKey='%s'", String.valueOf(Key).replace("'", "''")), "ID Desc");
	    	return data.get("GMValue");
	    }
	    /**查找键值是否存在
	     * @param key
	     * @return
	     */
	    private boolean ExistsKey(String key){
	    	GMSqliteBase gmsqlite=getDB();
	    	return gmsqlite.Exists(String.format("GMKey='%s'", String.valueOf(key).replace("'", "''")));
	    }

	    public Map<String, String> getAll(){
	  		GMSqliteBase gmsqlite=getDB();
	  		Map<String, String> Data=new HashMap<String, String>();
	  		List<Map<String, String>> list=gmsqlite.getList(gmsqlite.GetFieldsString(), null, null, null);
	  		for(int i=0;i<list.size();i++){
	  			// Duplicate keys keep the value of the last row in the list.
	  			Data.put(list.get(i).get("GMKey"), list.get(i).get("GMValue"));
	  		}
	  		return Data;
	      }
}
