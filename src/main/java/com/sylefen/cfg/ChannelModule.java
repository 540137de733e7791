/*
 * Maps a channel id to the token saved for that channel in the "personal" shared preferences.
 * Instances only expose channelId and channelName through getters, and no shown code sets them.
 */
package com.sylefen.cfg;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylefen.manager.util.ContextUtil;

/**
 * 频道:获取各频道的token
 */
public class ChannelModule {

	private String channelId;
	private String channelName;
	
	private static final String MANAGER_CHANNEL_ID = "2";
	
	private static final String MARKETING_CHANNEL_ID = "1";
	
	private static final String XINBING_CHANNEL_ID = "4";
	
	private static final String GAOGUAN_CHANNEL_ID = "8";
	
	private static final String BRANCH_CHANNEL_ID = "14";
	
	private static String token;
	
	/**
	 * Compares channelId with each of the five id constants, and a match reads that channel's own
	 * preference key with "0" as the default. For example, "4" reads "zct_token". The value goes
	 * into the static token field before it is returned.
	 */
	public static String getToken(String channelId) {

		try {

			SharedPreferences personal = ContextUtil.getInstance().getSharedPreferences("personal", Context.MODE_PRIVATE);
			
			if(channelId.equals(MANAGER_CHANNEL_ID)){
				
				token = personal.getString("jlh_token", "0");
			}
			
			if(channelId.equals(MARKETING_CHANNEL_ID)){
				
				token = personal.getString("xsb_token", "0");
			}
			
			if(channelId.equals(BRANCH_CHANNEL_ID)){
				
				token = personal.getString("wdt_token", "0");
			}
			
			if(channelId.equals(XINBING_CHANNEL_ID)){
				
				token = personal.getString("zct_token", "0");
			}
			
			if(channelId.equals(GAOGUAN_CHANNEL_ID)){
				
				token = personal.getString("ggsj_token", "0");
			}
			
		} catch (Exception e) {
			
			// A null channelId or a failed preference read ends up here, so the caller gets "0",
			// the same value as a missing key.
			token = "0";
		}
		
		return token;
	}
	
	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}
	
}
