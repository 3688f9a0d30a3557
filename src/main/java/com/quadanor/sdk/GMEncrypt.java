package com.quadanor.sdk;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GMEncrypt {
	protected String API_Key;
	
	/**
	 * 呼叫端赋予API_Key, 给后台和呼叫端做加解密组合判断
	 * @param API_Key
	 */
	protected GMEncrypt(String API_Key)
	{
		this.API_Key = API_Key; 
	}
	/** 
     * 加密主程式
     * 
     * @param Content 要加密的字串
     * @param Config 配置字串
     * @return Base64 编码后的 data/config/time/sign 组合
     */	
	protected String HashEncrypt(String Content, String Config)
	{
		String data = Base64EnCoding(Content);
		String config = Base64EnCoding(Config);
		long time = System.currentTimeMillis() / 1000;
		String baseString = String.format("data=%s&config=%s&time=%d", data, config , time);
		String sign = Signature(baseString);
		String hash = Base64EnCoding(baseString +String.format("&sign=%s",sign));
		return hash;
	}
	
	/** 
     * 簽章加密 
     * 
     * @return
     */	
	protected String Signature(String baseString)
	{
		return MD5(MD5(baseString + String.format("&key=%s", API_Key)) + API_Key);
	}
	
	 /** 
     *  32位 MD5 加密
     * 
     * @return
     */
	protected static String MD5(String str)
	{ 
	    byte[] digest;
	        try {
	                digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
	            } catch (NoSuchAlgorithmException e) {
	                    throw new RuntimeException("Huh, MD5 should be supported?", e);
	            }
	        StringBuilder hexString = new StringBuilder(digest.length * 2);
	        for (byte b : digest) {
	                // Integer.toHexString's output is not guaranteed to be more than
	                // one hex digit
	                // Java doesn't have unsigned ints or unsigned arithmetic, so we
	                // need this weirdness
	                if ((b & 0xFF) < 0x10)
	                        hexString.append("0");
	                hexString.append(Integer.toHexString(b & 0xFF));
	        }
	        return hexString.toString();
	}
	
	/** 
     * base64 encoding
     * 
     * @return
     */
	protected static String Base64EnCoding(String content)
	{
		if (content == null || content.length() <= 0)
			return null;
		return Base64.encodeToString(content.getBytes(),Base64.NO_WRAP);
	}
	
	/** 
     * base64 Decoding
     * 
     * @return
     */	
	protected static String Base64Decoding(String base64string)
	{
		return (base64string == null || base64string.length() <= 0) ? null : new String(Base64.decode(base64string.getBytes(), Base64.DEFAULT));
	}
	
}
