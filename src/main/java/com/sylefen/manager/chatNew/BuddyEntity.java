/*
 * Holds one contact or conversation entry: its kind, avatar URL, account id, display name,
 * signature, online flag, last message text, group-join requester id, count of new actions and
 * last-update time. Four constructors fill different subsets of these fields, for database rows,
 * the activity list, fixed entries and a JSON string. Fields a constructor does not set keep their
 * declared defaults, and word and time start as null.
 */
package com.sylefen.manager.chatNew;

import com.sylefen.manager.util.StringUtil;

import org.json.JSONObject;

/**
 * 联系人
 */
public class BuddyEntity{

	/**
	 * Kinds stored in byddy_type, numbered 0 to 6; setBuddyType accepts any int.
	 */
	public static final int COMBUDDY = 0;
	public static final int GROUPBUDDY = 1;
	public static final int NEW_FRIEND_REQ_BUDDY = 2;//添加好友请求
	public static final int NEW_GROUP_REQ_BUDDY = 3;//加群时咨询群主
	public static final int SIKU_KEFU = 4;//客服
	public static final int SIKU_GONGGAO = 5;//公告
	public static final int ADDFRIEND_REJECT = 6;//加好友时拒绝
	private int byddy_type = 0;//用上面的static常量
	private String headimg_url = "";//头像网址
	private int account = 0;//联系人id
	private String nick = "";//联系人名称
	private String trends = "";//签名
	private int isOnline = 0;//是否在线
	private String first_word = "";//上一次聊天的内容
	private String word;
	private int group_add_requester_id = 0;//加群时，发请求的人account
	private int new_actions = 0;//新动作数
	private String time ;//该贴上次动作更新时间
	
	/**
	 * 查询数据库中的
	 * @param byddy_type
	 * @param headimg_url
	 * @param account
	 * @param nick
	 * @param trends
	 * @param gadd_id
	 * @param isOnline
	 * @param new_actions
	 * @param time
	 */
	public BuddyEntity(int byddy_type, String headimg_url, int account, String nick, String trends,int gadd_id,int isOnline,int new_actions,String time) {
		this.byddy_type = byddy_type;
		this.headimg_url = headimg_url;
		this.account = account;
		this.nick = nick;
		this.trends = trends;
		this.group_add_requester_id=gadd_id;
		this.isOnline = isOnline;
		this.new_actions=new_actions;
		this.time=time;
	}
	
	/**
	 * 动态列表中的
	 * @param byddy_type
	 * @param headimg_url
	 * @param account
	 * @param nick
	 * @param trends
	 * @param gadd_id
	 * @param isOnline
	 * @param new_actions
	 * @param time
	 * @param first_word
	 * @param word
	 */
	public BuddyEntity(int byddy_type, String headimg_url, int account, String nick, String trends,int gadd_id,int isOnline,int new_actions,String time,String first_word,String word) {
		this.byddy_type = byddy_type;
		this.headimg_url = headimg_url;
		this.account = account;
		this.nick = nick;
		this.trends = trends;
		this.group_add_requester_id=gadd_id;
		this.isOnline = isOnline;
		this.new_actions=new_actions;
		this.time=time;
		this.first_word=first_word;
		this.word=word;
	}
	
	/**
	 * 客服，首页和动态详情页用的
	 * @param byddy_type
	 * @param headimg_url
	 * @param account
	 * @param nick
	 * @param trends
	 */
	public BuddyEntity(int byddy_type, String headimg_url, int account, String nick, String trends,int gadd_id,String first_word,String word) {
		// gadd_id is accepted but not stored here, so group_add_requester_id, isOnline and
		// new_actions stay 0 and time stays null.
		this.byddy_type = byddy_type;
		this.headimg_url = headimg_url;
		this.account = account;
		this.nick = nick;
		this.trends = trends;
		this.first_word=first_word;
		this.word=word;
	}
	
	/**
	 * 从JSON字符串中解析
	 */
	public BuddyEntity(String buddyInfo) {
		// Keys are read in order, and the first failure stops reading. If nick is missing, nick,
		// first_word and word keep "", "" and null, while byddy_type, headimg_url and account
		// already hold parsed values. trends, isOnline and the other fields are never read from
		// the JSON. Errors are printed rather than thrown, so a bad string still yields an object.
		try {
			buddyInfo = StringUtil.decodeUtf8(buddyInfo);
			JSONObject jb = new JSONObject(buddyInfo);
			byddy_type = jb.getInt("byddy_type");
			headimg_url = jb.getString("headimg_url");
			account = jb.getInt("account");
			nick = jb.getString("nick");
			first_word = jb.getString("first_word");
			word=jb.getString("word");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getBuddyType() {
		return this.byddy_type;
	}
	public String getFirst_word() {
		return this.first_word;
	}
	public String getWord() {
		return this.word;
	}
	public void setBuddyType(int byddy_type) {
		this.byddy_type = byddy_type;
	}

	public String getHeadImgUrl() {
		return this.headimg_url;
	}

	public void setHeadImgUrl(String headimg_url) {
		this.headimg_url = headimg_url;
	}

	public int getAccount() {
		return this.account;
	}

	public void setAccount(int account) {
		this.account = account;
	}

	public String getNick() {
		return this.nick;
	}
	public String setFirst_word() {
		return this.first_word;
	}
	public String setWord() {
		return this.word;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getTrends() {
		return this.trends;
	}

	public void setTrends(String trends) {
		this.trends = trends;
	}


	public int getIsOnline() {
		return this.isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}
	public int getGroupAddReqId() {
		return this.group_add_requester_id;
	}
	public void setGroupAddReqId(int gadd_id) {
		this.group_add_requester_id = gadd_id;
	}
	
	public int getNewActions() {
		return this.new_actions;
	}
	public void setNewActions(int new_actions)
	{
		this.new_actions=new_actions;
	}
	/**
	 * Adds to the current count rather than replacing it: a count of 2 followed by
	 * AddNewActions(3) gives 5, while setNewActions overwrites the count.
	 */
	public void AddNewActions(int new_actions)
	{
		this.new_actions+=new_actions;
	}
	public String getTime() {
		return this.time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
