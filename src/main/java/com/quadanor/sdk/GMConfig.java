/*
 * Keeps the SDK's settings as key/value text rows in the Config table of the GMData SQLite
 * database, and refreshes them from a remote server. CheckVersion fetches a version string on a
 * background thread. setWebConfig then downloads the JSON for that version, and Load writes each
 * top-level key through set; Version is saved only after a successful load. When no version
 * arrives, setDefaultConfig loads built-in JSON marked by the DefaultConfig key. Each getter reads
 * one key through get, and most keep the first usable value in a static field, so database changes
 * made later in the same process stay unseen by those getters.
 */
package com.quadanor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GMConfig {
	private Context mContext;
	/**
	 * Maps column names to SQLite types for GMSqliteBase. It is static, so every new GMConfig
	 * rebuilds it and all instances share the last copy.
	 */
	private static ContentValues Fields;
	private static String TableName="Config";
	
	/**
	 * Must run before getDB is used, because it fills the column map the database helper receives.
	 */
	public GMConfig(Context context){
		mContext = context;
		Fields = new ContentValues();
		Fields.put("GMKey", "TEXT");
		Fields.put("GMValue", "TEXT");
    }
	/**
	 * Opens a new GMSqliteBase on database GMData, table Config, on every call; set, get,
	 * ExistsKey and the dump methods each open their own.
	 */
	public GMSqliteBase getDB(){
    	 return new GMSqliteBase(mContext,"GMData",TableName,Fields);
    }
	
	/**检测配置的版本号
	 * 联网获取配置文件，直接覆盖掉数据库里的数据
	 */
	public void CheckVersion() {
		//检测线程在单独的线程加载
		Thread CheckVersionThread=new Thread(new Runnable(){
			@Override
			public void run(){
				// Catches everything, so a failure in fetching, parsing or saving is only logged
				// and ends the thread; the caller of CheckVersion never hears of it.
				try{
					//第一步，直接请求
					String URL="[ConfigUrl]/Android/Version/[GameId]/[PackageType].txt";
					// Fills the placeholders in turn; for example, GameId 12 and PackageType
					// googleplay give /Android/Version/12/googleplay.txt under the config URL.
					URL=URL.replace("[ConfigUrl]", GMApp.getConfigURL());
					URL=URL.replace("[GameId]", GMApp.getGameId());
					URL=URL.replace("[PackageType]", GMApp.getPackageType());
					// Both error callbacks are empty, so a failed request is handled only through
					// the null or empty check on the returned string below.
					String WebVersion=Comm.HTTPClient_GET(mContext,URL,new Comm.HttpError(){ 
						public void onTimeout(ConnectTimeoutException ex){}
						public void onError(Exception ex){}
					});
					// Only the space character is removed, so any other whitespace in the reply
					// stays in the version used for the URL and the comparison.
					if(WebVersion!=null)WebVersion=WebVersion.replace(" ", "");//清除空格
					Log.i("SDKConfig","GMLog_Config最新版本號："+WebVersion);
					if(WebVersion!=null && !WebVersion.equals("") && WebVersion.length()>0)
					{
						//判断是否默认配置，如果是，直接保存远程的配置。如果不是默认配置，事前版本号一致不更新，不一致才更新配置
						if(isDefaultConfig())
						{
							//保存当前版本的远程配置
							setWebConfig(WebVersion);
							//Clear默认配置标识
							ClearDefaultConfig();
						}
						else
						{
							//没有默认配置标识
							String ClientVersion=getVersion();
							// Reached after DefaultConfig is cleared, and it is cleared even if
							// that first download failed. Version then still holds the default 1,
							// so a remote 3 differs and triggers another download. getVersion
							// returns its static cache, so a Version saved earlier in this process
							// is not seen here.
							if(!(ClientVersion.equals(WebVersion)))
							{
								//如果本地版本与远程版本不一致，也更新配置
								setWebConfig(WebVersion);
							}
						}
				    }
					else
					{
						//读取不到远程的版本号，可能远程的配置读不到的时候，这里只处理版本号的默认配置。
						setDefaultConfig();
					}	
				}catch(Exception e) {
					//记录错误后返回
					Log.e("SDKConfig","GMLog_ Config"+e.getMessage());
					return;
				}
			}
		});
		// start returns at once, so the new settings are not yet stored when CheckVersion returns.
		CheckVersionThread.start();
		return;
	}
	
	
	/**从远程获取服务器配置
	 * 
	 */
	void setWebConfig(String Version)
	{
    	// Uses the same placeholders as the version URL plus the version itself; for example,
    	// version 3 with PackageType googleplay ends in googleplay_3.json.
    	String URL="[ConfigUrl]/Android/Config/[GameId]/[PackageType]_[Version].json";
		URL=URL.replace("[ConfigUrl]", GMApp.getConfigURL());
		URL=URL.replace("[GameId]", GMApp.getGameId());
		URL=URL.replace("[PackageType]", GMApp.getPackageType());
		URL=URL.replace("[Version]", Version);
		Log.i("SDKConfig","GMLog_"+URL);
		// Runs on CheckVersion's thread. A null or empty reply makes Load return false, so Version
		// is left as it was and the next check asks again.
		String JsonString=Comm.HTTPClient_GET(mContext,URL,new Comm.HttpError(){ 
    			public void onTimeout(ConnectTimeoutException ex){}
    			public void onError(Exception ex){}
    	});
		//配置读取成功后才保存版本号，失败时下次检测重新读取
		if(Load(JsonString))set("Version", Version);
	}
	/**设置默认配置，在最坏的情况下
	 * 
	 */
	void setDefaultConfig()
	{
		// Built-in settings for when no remote version can be read. DefaultConfig set to 1 makes
		// isDefaultConfig true, so the next successful check downloads the remote config whatever
		// its version.
		String ConfigJson="{\"DefaultConfig\":1,\"DownSource\":\"googleplay\",\"Version\":\"1\",\"SystemId\":3,\"Copartner\":\"0\",\"APIDomain\":\"https://api.sdkvendor.example\",\"AppUserDomain\":\"https://www.sdkvendor.example/APPUser\",\"PaymentMode\":2,\"PayAPIURL\":\"https://payapiv2.sdkvendor.example/v2/SDKPayAPI.ashx\",\"PayURL\":\"https://www.sdkvendor.example/APPRecharge\",\"PayTypeList\":{},\"LoginTimeout\":604800,\"isSelectGame\":0,\"isSelectPackage\":0,\"isSelectArea\":0,\"isSelectCard\":0,\"isShowPrivacy\":1,\"Debug\":0,\"AnalysisURL\":\"https://api.sdkvendor.example/API/Analysis/App.ashx?Action=[Action]&SystemId=[SystemId]&GameId=[GameId]&ServerId=[ServerId]&RoleName=[RoleName]&RoleId=[RoleId]&Lang=[Lang]&AdsId=[AdsId]\",\"AdwordsAnalysis_URL\":\"https://api.sdkvendor.example/API/Analysis/GoogleAdwords.ashx?AdAction=[Action]&AdRdid=[Rdid]&AdBundleId=[BundleId]&appversion=[appversion]&SystemId=[SystemId]\",\"GMShareURL\":\"https://games.sdkvendor.example/m_quest/ingame/?GameId=[GameId]&UserKey=[UserKey]&ServerId=[ServerId]&RoleId=[RoleId]&RoleName=[RoleName]&RoleLevel=[RoleLevel]&SystemId=[SystemId]&Lang=[Lang]\",\"GMWebSiteURL\":\"https://games.sdkvendor.example/m_quest/ingame/?GameId=[GameId]&UserKey=[UserKey]&ServerId=[ServerId]&RoleId=[RoleId]&RoleName=[RoleName]&RoleLevel=[RoleLevel]&SystemId=[SystemId]&Lang=[Lang]\",\"GMCrashLogStatus\":1,\"GMFTP\":{\"HostName\":\"203.0.113.10\",\"Port\":21},\"PaymentModeRuleUrl\":\"https://payapiv2.sdkvendor.example/v2/GetPaymentMode.ashx\",\"PaymentModeRule\":{\"Lv\":\"0\",\"Exp\":\"0\",\"Vip\":\"0\",\"Stage\":\"0\",\"TagMode\":\"0\"}}";
		if(GMApp.getPackageType().toLowerCase().equals("googleplay"))
		{
			 ConfigJson="{\"DefaultConfig\":1,\"DownSource\":\"googleplay\",\"Version\":\"1\",\"SystemId\":3,\"Copartner\":\"0\",\"APIDomain\":\"https://api.sdkvendor.example\",\"AppUserDomain\":\"https://www.sdkvendor.example/APPUser\",\"PaymentMode\":2,\"PayAPIURL\":\"https://payapiv2.sdkvendor.example/v2/SDKPayAPI.ashx\",\"PayURL\":\"https://www.sdkvendor.example/APPRecharge\",\"PayTypeList\":{},\"LoginTimeout\":604800,\"isSelectGame\":0,\"isSelectPackage\":0,\"isSelectArea\":0,\"isSelectCard\":0,\"isShowPrivacy\":1,\"Debug\":0,\"AnalysisURL\":\"https://api.sdkvendor.example/API/Analysis/App.ashx?Action=[Action]&SystemId=[SystemId]&GameId=[GameId]&ServerId=[ServerId]&RoleName=[RoleName]&RoleId=[RoleId]&Lang=[Lang]&AdsId=[AdsId]\",\"AdwordsAnalysis_URL\":\"https://api.sdkvendor.example/API/Analysis/GoogleAdwords.ashx?AdAction=[Action]&AdRdid=[Rdid]&AdBundleId=[BundleId]&appversion=[appversion]&SystemId=[SystemId]\",\"GMShareURL\":\"https://games.sdkvendor.example/m_quest/ingame/?GameId=[GameId]&UserKey=[UserKey]&ServerId=[ServerId]&RoleId=[RoleId]&RoleName=[RoleName]&RoleLevel=[RoleLevel]&SystemId=[SystemId]&Lang=[Lang]\",\"GMWebSiteURL\":\"https://games.sdkvendor.example/m_quest/ingame/?GameId=[GameId]&UserKey=[UserKey]&ServerId=[ServerId]&RoleId=[RoleId]&RoleName=[RoleName]&RoleLevel=[RoleLevel]&SystemId=[SystemId]&Lang=[Lang]\",\"GMCrashLogStatus\":1,\"GMFTP\":{\"HostName\":\"203.0.113.10\",\"Port\":21},\"PaymentModeRuleUrl\":\"https://payapiv2.sdkvendor.example/v2/GetPaymentMode.ashx\",\"PaymentModeRule\":{\"Lv\":\"0\",\"Exp\":\"0\",\"Vip\":\"0\",\"Stage\":\"0\",\"TagMode\":\"0\"}}";
		}
		// Overwrites every key it contains, so each failed version check resets those settings.
		// Keys found only in a remote config, such as ForcedUpdateInfo, keep their stored values.
		Load(ConfigJson);
	}
	/**加载配置信息，JSON格式
	 * @return 配置是否已保存
	*/
	boolean Load(String JsonString)
	{
		 //JSON格式化
    	 if(JsonString!=null && JsonString.length()>0)
    	 {
    		try {
    			// Malformed JSON throws here, before any key is stored.
    			JSONObject json=new JSONObject(JsonString);
				// Walks only the top-level keys. getString stores each value as text, so a number
				// such as 604800 is kept as its digits and a nested object such as PaymentModeRule
				// as its JSON text.
				for (Iterator it=json.keys();it.hasNext();) {
					final String key=it.next().toString();
					
					set(key, json.getString(key));
					Log.i("SDKConfig","GMLog_ set key："+key+"="+ json.getString(key));
				}
				Log.i("SDKConfig","GMLog_"+JsonString);
				// Returned only after every key has been written. An exception partway through
				// leaves the keys already written in the table and returns false. The result of
				// each set call does not affect this value.
				return true;
			} catch (Exception e) {
				Log.e("SDKConfig","GMLog_  gmconfig.Load json error:"+e.getMessage());
			} 
    	 }
    	 return false;
	}
	
	
   /**配置是否为默认配置
    */
	public boolean isDefaultConfig(){
		// Any non-blank value counts as default, so the built-in 1 does and so would 0; the empty
		// string written by ClearDefaultConfig makes it false.
		String  temp=get("DefaultConfig");
		if(temp!=null && !temp.equals("") && temp.trim().length()>0){
			return true;
		}
		return false;
	}
	/**清理默认配置标识
	 */
	public void ClearDefaultConfig(){
		set("DefaultConfig", "");
	}
	
	private static int SystemId=0;
	public int getSystemId() {
		// 0 also means not loaded, so a stored 0 or a missing key is read again on every call.
		// Non-numeric text makes parseInt throw NumberFormatException.
		if(SystemId==0){
			String  temp=get("SystemId");
			if(temp!=null && !temp.equals("") && temp.trim().length()>0){
				SystemId=Integer.parseInt(temp);
			}	
		}
		Log.i("SDKConfig","GMLog_ SystemId："+SystemId);
		return SystemId;
	}
	
	private static int Copartner=0;
	public int getCopartner() {
		// Same caching and parsing rule as getSystemId.
		if(Copartner==0){
			String  temp=get("Copartner");
			if(temp!=null && !temp.equals("") && temp.trim().length()>0){
				Copartner=Integer.parseInt(temp);
			}	
		}
		Log.i("SDKConfig","GMLog_ Copartner："+Copartner);
		return Copartner;
	}
	private static String APIDomain="";
	public String getAPIDomain() {
		// Caches the first non-empty value for the life of the process; an empty result for a
		// missing key is retried on the next call. The other String getters below follow the same
		// rule.
		if(APIDomain==null || APIDomain.equals("")|| APIDomain.length()==0){
			APIDomain=get("APIDomain");
		}
		return APIDomain;
	}
	private static String AppUserDomain="";
	public String getAppUserDomain() {
		if(AppUserDomain==null || AppUserDomain.equals("")|| AppUserDomain.length()==0){
			AppUserDomain=get("AppUserDomain");
		}
		return AppUserDomain;
	}
	
	private static String PayAPIURL="";
	public String getPayAPIURL() {
		if(PayAPIURL==null || PayAPIURL.equals("")|| PayAPIURL.length()==0){
			PayAPIURL=get("PayAPIURL");
		}
		return PayAPIURL;
	}
	private static String PayURL="";
	public String getPayURL() {
		if(PayURL==null || PayURL.equals("")|| PayURL.length()==0){
			PayURL=get("PayURL");
		}
		return PayURL;
	}

	private static String PayTypeList="";
	public String getPayTypeList() {
		if(PayTypeList==null || PayTypeList.equals("")|| PayTypeList.length()==0){
			PayTypeList=get("PayTypeList");
		}
		return PayTypeList;
	}
	
	private static String Version="";
	public String getVersion() {
		if(Version==null || Version.equals("")|| Version.length()==0){
			// Also used by CheckVersion, which therefore compares against this cached value rather
			// than a Version written later in the process.
			Version=get("Version");
		}
		Log.i("SDKConfig","GMLog_ Version："+Version);
		return Version;
	}
	
	private static long LoginTimeout = 0;
	public long getLoginTimeout() {
		if(LoginTimeout==0){
			String  temp=get("LoginTimeout");
			if(temp!=null && !temp.equals("") && temp.trim().length()>0){
				// Parsed as an int and then widened, so a stored value above Integer.MAX_VALUE
				// throws instead of fitting in the long.
				LoginTimeout=Integer.parseInt(temp);
			}	
		}
		return LoginTimeout;
	}

	
	private static String AdwordsAnalysis_URL="";
	public String getAdwordsAnalysis_URL() {
		if(AdwordsAnalysis_URL==null || AdwordsAnalysis_URL.equals("")|| AdwordsAnalysis_URL.length()==0){
			AdwordsAnalysis_URL=get("AdwordsAnalysis_URL");
		}
		return AdwordsAnalysis_URL;
	}
	private static String AnalysisURL="";
	public String getAnalysisURL() {
		if(AnalysisURL==null || AnalysisURL.equals("")|| AnalysisURL.length()==0){
			AnalysisURL=get("AnalysisURL");
		}
		return AnalysisURL;
	}
	private static String GMWebSiteURL="";
	public String getGMWebSiteURL() {
		if(GMWebSiteURL==null || GMWebSiteURL.equals("")|| GMWebSiteURL.length()==0){
			GMWebSiteURL=get("GMWebSiteURL");
		}
		return GMWebSiteURL;
	}
	
	private static int PaymentMode=0;
	public int getPaymentMode() {
		// Read on every call with no caching. A blank or missing key gives 2, the same mode the
		// built-in config stores.
		String  temp=get("PaymentMode");
		if(temp!=null && !temp.equals("") && temp.trim().length()>0){
			PaymentMode=Integer.parseInt(temp);
		}
		else
		{
			//默认支付方式
			PaymentMode=2;
		}
		return PaymentMode;
	}
	
	private static int GMCrashLogStatus=0;
	public int getGMCrashLogStatus() {
		String  temp=get("GMCrashLogStatus");
		// Read on every call; when the key is blank, the static keeps the last parsed value,
		// starting at 0. isShowPrivacy, Login_videobgMode and isOpenWechat work the same way.
		if(temp!=null && !temp.equals("") && temp.trim().length()>0){
			GMCrashLogStatus=Integer.parseInt(temp);
		}
		return GMCrashLogStatus;
	} 
 	/**
 	 * An instance field rather than static, so each GMConfig loads it once for itself. It holds
 	 * the text of the stored GMFTP object, with its HostName and Port.
 	 */
 	private String GMFTP;
	public String getGMFTP() {
		if(GMFTP==null || GMFTP.equals("")|| GMFTP.length()==0){
			GMFTP=get("GMFTP");
		}
		return GMFTP;
	}
	private static String ForcedUpdateInfo="";
	public String getForcedUpdateInfo() {
		if(ForcedUpdateInfo==null || ForcedUpdateInfo.equals("")|| ForcedUpdateInfo.length()==0){
			// This key is absent from the built-in JSON, so the value stays empty, and is read
			// again on each call, until a remote config supplies it.
			ForcedUpdateInfo=get("ForcedUpdateInfo");
		}
		return ForcedUpdateInfo;
	}
	
	private static int isShowPrivacy=0;
	public int getisShowPrivacy() {
		String  temp=get("isShowPrivacy");
		if(temp!=null && !temp.equals("") && temp.trim().length()>0){
			isShowPrivacy=Integer.parseInt(temp);
		}
		return isShowPrivacy;
	}
	
	
	private static String PaymentModeRuleUrl="";
	public String getPaymentModeRuleUrl() {
		if(PaymentModeRuleUrl==null || PaymentModeRuleUrl.equals("")|| PaymentModeRuleUrl.length()==0){
			PaymentModeRuleUrl=get("PaymentModeRuleUrl");
		}
		return PaymentModeRuleUrl;
	}
	private static String PaymentModeRule="";
	public String getPaymentModeRule() {
		if(PaymentModeRule==null || PaymentModeRule.equals("")|| PaymentModeRule.length()==0){
			PaymentModeRule=get("PaymentModeRule");
		}
		return PaymentModeRule;
	}
	
	private static String Login_videobgUrl="";
	public String getLogin_videobgUrl() {
		if(Login_videobgUrl==null || Login_videobgUrl.equals("")|| Login_videobgUrl.length()==0){
			Login_videobgUrl=get("Login_videobgUrl");
		}
		return Login_videobgUrl;
	}
	
	private static int Login_videobgMode=0;
	public int getLogin_videobgMode() {
		String  temp=get("Login_videobgMode");
		if(temp!=null && !temp.equals("") && temp.trim().length()>0){
			Login_videobgMode=Integer.parseInt(temp);
		}
		return Login_videobgMode;
	}
	
	private static int isOpenWechat=0;
	public int getisOpenWechat() {
		String  temp=get("isOpenWechat");
		if(temp!=null && !temp.equals("") && temp.trim().length()>0){
			isOpenWechat=Integer.parseInt(temp);
		}
		return isOpenWechat;
	}
	
	/**打印配置信息
	 * @return 每行一个 键=值
	 */
    public String printConfig(){
		StringBuffer Config=new StringBuffer();
		GMSqliteBase gmsqlite=getDB();
		List<Map<String, String>> list=gmsqlite.getList(gmsqlite.GetFieldsString(), null, null, null);
		for(int i=0;i<list.size();i++)
		{
			// Writes one CRLF-terminated line per row, for example Version=3 followed by \r\n;
			// rows that share a key each get their own line.
			Config.append(String.format("%s=%s\r\n", list.get(i).get("GMKey"),list.get(i).get("GMValue")));
		}
		return Config.toString();
    }
    
    
    
    
    public Map<String, String> getConfig(){
		GMSqliteBase gmsqlite=getDB();
		Map<String, String> Config=new HashMap<String, String>();
		List<Map<String, String>> list=gmsqlite.getList(gmsqlite.GetFieldsString(), null, null, null);
		for(int i=0;i<list.size();i++){
			// Rows that share a key collapse to the value of the last such row in the list.
			Config.put(list.get(i).get("GMKey"), list.get(i).get("GMValue"));
		}
		return Config;
    }
    
    /**保存值
     * @param Key
     * @param Value
     */
    public boolean set(String Key,String Value){
    	boolean Result=false;
    	long NoQuery=0;
		GMSqliteBase gmsqlite=getDB();
		// Updates when the key already exists and inserts otherwise, so each key keeps a single
		// row while all writes go through set. The update binds the key as an argument.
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
		// true only when the number returned by Update or Insert is above zero.
		if(NoQuery>0)Result=true;
		return Result;
    }
    
    /**获取一个值
     * @param Key
     * @return 找不到时返回空字符串
     */
    public String get(String Key){
    	GMSqliteBase gmsqlite=getDB();
    	// Doubles apostrophes so the key fits inside the quoted SQL literal; for example, it's
    	// becomes 'it''s'. Ordering by ID descending makes the newest row win if a key repeats.
    	Map<String, String> data=gmsqlite.getOne("GMValue",String.format("GMKey='%s'", String.valueOf(Key).replace("'", "''")), "ID Desc");
    	// A missing row gives an empty string, which the getters' blank checks treat as unset.
    	if(data==null||data.size()==0)return "";
    	return data.get("GMValue");
    }
    /**查找键值是否存在
     * @param key
     * @return
     */
    private boolean ExistsKey(String key){
    	GMSqliteBase gmsqlite=getDB();
    	// Uses the same apostrophe doubling as get, so the existence test and the lookup match the
    	// same key text.
    	return gmsqlite.Exists(String.format("GMKey='%s'", String.valueOf(key).replace("'", "''")));
    }
    
}
