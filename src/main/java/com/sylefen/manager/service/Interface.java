/*
 * Collects the server action names used by the app's modules: questions and answers, search,
 * private letters, uploads, chat groups and friends. Each endpoint constant is paired with a
 * _PARAM array that lists the form field names to post. Some endpoints also have a _RESULT array
 * that lists the field names expected in the reply. Some names end in ".action" and others do not,
 * so each string is used exactly as written.
 */
package com.sylefen.manager.service;

/**
 * Every member is a public static final String or String array; final fixes only the array
 * reference, so elements can still be reassigned. SEARCH_QA_RESULT refers to the same array object
 * as QA_NEW_QUESTION_RESULT, so a change to one shows in both. LETTER_HAVE_READ_RESULT is an empty
 * array.
 */
public class Interface {
//	问答模块	
	
	/**
	 * 获取最新问题URL
	 */
	public static final String QA_NEW_QUESTION = "QueryNewQuestion.action";
	
	/**
	 * 获取最新问题URL param
	 */
	public static final String[] QA_NEW_QUESTION_PARAM = new String[]{
		"mind.channelid",
		"mind.publictime",
		"mind.state",
		"user.channelid"
	};
	
	/**
	 * 获取最新问题URL result2
	 */
	public static final String[] QA_NEW_QUESTION_RESULT = new String[]{
		"Mindsid",
		"Mind",
		"Imageurl",
		"Publishtime",
		"userid",
		"state",
		"Name",
		"integral",
		"integralname",
		"lvl",
		"criterion",		
		"headurl",
		"hits",
		"comment",
		"commenterhead",
		"comments"
	};
	
	
	
	/**
	 * 提交最新问题URL
	 */
	public static final String QA_SUBMIT_QUESTION = "RecentmindsLoad_1";
	
	/**
	 * 提交最新问题URL param
	 */
	public static final String[] QA_SUBMIT_QUESTION_PARAM = new String[]{
		"mind",
		"channelid",
		"userid",
		"imageurl",
		"anonymous",
		"user.channelid"
	};
	
	
	/**
	 * 获取问答URL
	 */
	public static final String QA_ANSWER = "QueryCommentForMind_1.action";
	
	/**
	 * 获取问答URL param
	 */
	public static final String[] QA_ANSWER_PARAM = new String[]{
		"mind.id",
		"mind.userid",
		"user.channelid"
	};
	
	/**
	 * 获取问答URL result2
	 */
	public static final String[] QA_ANSWER_RESULT = new String[]{
		"content",
		"id",
		"Name",
		"dateTime",
		"headurl",
		"sex",
		"userid",
		"integral",
		"integralname",
		"lvl",
		"criterion",
		"hit",
		"state",
		"maincontent",
		"anonymous"
	};
	
	
	
	/**
	 * 获取个人提问URL
	 */
	public static final String QA_My_QUESTION = "QueryMindForUser_1.action";
	
	/**
	 * 获取个人提问URL param
	 */
	public static final String[] QA_My_QUESTION_PARAM = new String[]{
		"user.userid",
		"id",
		"user.channelid"
	};
	
	/**
	 * 获取个人提问URL result
	 */
	public static final String[] QA_My_QUESTION_RESULT = new String[]{
		"Mindsid",
		"Mind",
		"Imageurl",
		"Publishtime",
		"userid",
		"state",
		"Name",
		"integral",
		"integralname",
		"lvl",
		"criterion",		
		"headurl",
		"hits",
		"comment",
		"commenterhead",
		"hascomments",
		"comments"
	};
	
	
	/**
	 * 获取个人回答URL
	 */
	public static final String QA_My_ANSWER = "QueryCommentForUser_1.action";
	
	/**
	 * 获取个人回答URL param
	 */
	public static final String[] QA_My_ANSWER_PARAM = new String[]{
		"user.userid",
		"id",
		"user.channelid"
	};
	
	
	/**
	 * 获取个人回答URL result2
	 */
	public static final String[] QA_My_ANSWER_RESULT = new String[]{
		"content",
		"id",
		"Mindsid",
		"Mind",
		"Imageurl",
		"Publishtime",
		"dateTime",
		"Name",
		"integral",
		"integralname",
		"lvl",
		"criterion",		
		"headurl",
		"maincontent"
	};
	
	
	/**
	 * 提交点赞URL
	 */
	public static final String QA_UP = "AddCommentHit.action";
	
	/**
	 * 提交点赞URL param
	 */
	public static final String[] QA_UP_PARAM = new String[]{
		"comment.id",
		"user.channelid"
	};
	
	
	/************************************************************************/
	
	/**
	 * 检索问答URL
	 */
	public static final String SEARCH_QA = "QueryMindsForSearch.action";
	
	/**
	 * 检索问答param
	 */
	public static final String[] SEARCH_QA_PARAM = new String[]{
		"mind.channelid",
		"mind.search",
		"user.channelid"
	};
	
	
	/**
	 * 检索问答result2 , NEW QUESTION RESULT2
	 */
	public static final String[] SEARCH_QA_RESULT = QA_NEW_QUESTION_RESULT;
	
	/************************************************************************/
	
	
	
	
	/************************************************************************/
	
	/**
	 * 检索课程URL
	 */
	public static final String SEARCH_COURSE = "SearchContent.action";
	
	/**
	 * 检索课程param
	 */
	public static final String[] SEARCH_COURSE_PARAM = new String[]{
		"userid",
		"maincontent.channelid",
		"maincontent.search"
	};
	
	
	/**
	 * 检索课程result2
	 */
	//课程result2
	public static final String[] COURSE_RESULT = new String[]{
		"name",
		"abilityname",
		"title1",
		"title2",
		"content",
		"imageUrl",
		"datetime",
		"time",
		"notes",
		"favorite",
		"tableId",
		"url",
		"id",
		"maximageurl",
		"videourl",
		//批注
		"remarks",
		"introduce"
	};
	
	
	/************************************************************************/
	
	
	
	/************************************************************************/
	
	/**
	 * 课程库搜索历史URL
	 */
	public static final String SEARCH_COURSE_IN_HISTORY = "SearchContentForHistory.action";
	
	/**
	 * 课程库搜索历史param
	 */
	public static final String[] SEARCH_COURSE_IN_HISTORY_PARAM = new String[]{
		"maincontent.userid",
		"maincontent.search"
	};
	
	/************************************************************************/
	
	
	
	//私信模块	
		
	/**
	 * 发送私信URL:SEND_LETTER
	 */
	public static final String SEND_LETTER = "SaveLetter.action";
	
	/**
	 * 发送私信param
	 */
	public static final String[] SEND_LETTER_PARAM = new String[]{
		"letter.sender",
		"letter.receiver",
		"letter.content"
	};
	
	/**
	 * 发送私信result
	 */
	public static final String[] SEND_LETTER_RESULT = new String[]{
		"ok","error"
	};
	/******************************************/
	
	
	/**
	 * 我的收件箱 LETTER_RECEIVE_BOX
	 */
	public static final String LETTER_RECEIVE_BOX = "QueryLetterForReceiver.action";
	
	/**
	 * 我的收件箱param
	 */
	public static final String[] LETTER_RECEIVE_BOX_PARAM = new String[]{
		"letter.receiver",
		"letter.id"
	};
	
	/**
	 * 我的收件箱result2
	 */
	public static final String[] LETTER_RECEIVE_BOX_RESULT = new String[]{
		"id",
		"sender",
		"receiver",
		"content",
		"datetime",
		"state",
		"name",
		"image",
		"company"
	};
	/******************************************/
	
	/**
	 * 我的发件箱  LETTER_SEND_BOX
	 */
	public static final String LETTER_SEND_BOX = "QueryLetterForSender.action";
	
	/**
	 * 我的发件箱param
	 */
	public static final String[] LETTER_SEND_BOX_PARAM = new String[]{
		"letter.sender",
		"letter.id"
	};
	
	/**
	 * 我的发件箱result2
	 */
	public static final String[] LETTER_SEND_BOX_RESULT = new String[]{
		"id",
		"sender",
		"receiver",
		"content",
		"datetime",
		"state",
		"name",
		"image",
		"company"
	};
	/******************************************/
	
	
	
	/**
	 * 设置已读 LETTER_HAVE_READ
	 */
	public static final String LETTER_HAVE_READ = "UpdateLetterState.action";
	
	/**
	 * 设置已读param
	 */
	public static final String[] LETTER_HAVE_READ_PARAM = new String[]{
		"letter.id"
	};
	
	/**
	 * 设置已读result
	 */
	public static final String[] LETTER_HAVE_READ_RESULT = new String[]{
		
	};
	/******************************************/
	
	
	/**
	 * 上传图片 UPLOAD_FILE
	 */
	public static final String UPLOAD_FILE = "UpLoadForChat";
	
	/**
	 * 上传图片 UPLOAD_FILE. param
	 */
	public static final String[] UPLOAD_FILE_PARAM = new String[]{
		"type",
		"suffix"
	};
	
	/**
	 * 上传图片 UPLOAD_FILE. result
	 */
	public static final String[] UPLOAD_FILE_RESULT = new String[]{
		"fileurl",
		"smallimage",
		"bigimage"
	};
	
	
	/********************************CHAT MODULE*************************************/
	
	
	/**
	 * 创建群组以及建群 CREAT_GROUP
	 */
	public static final String CREAT_GROUP = "CreateGroupForChat";
	
	/**
	 * 创建群组以及建群param
	 */
	public static final String[] CREAT_GROUP_PARAM = new String[]{
		"creater",
		"groupInfo",
		"groupName",
		"channelid",
		"groupList",
		"ispublic"
	};
	
	/**
	 * 创建群组以及建群result2
	 */
	public static final String[] CREAT_GROUP_RESULT = new String[]{
		"fileurl",
		"bigimage",
		"smallimage"
	};
	
	
	/******************************************/
	
	/**
	 * 删除群组人员 DELETE_GROUP_MEMBER (群员)
	 */
	public static final String DELETE_GROUP_MEMBER = "DeleteUserForGroup.action";
	
	/**
	 * 删除群组人员param
	 */
	public static final String[] DELETE_GROUP_MEMBER_PARAM = new String[]{
		"group.id",
		"group.userlist"
	};
	
	
	/******************************************/
	
	
	/**
	 * 添加群组人员 ADD_GROUP_MEMBER (群员)
	 */
	public static final String ADD_GROUP_MEMBER = "SaveUserForGroup.action";
	
	/**
	 * 添加群组人员param
	 */
	public static final String[] ADD_GROUP_MEMBER_PARAM = new String[]{
		"group.id",
		"group.userlist",
		"action"
	};
	
	
	/******************************************/
	
	
	/**
	 * 找好友 FIND_FRIEND
	 */
	public static final String FIND_FRIEND = "QueryUserForUsername.action";
	
	/**
	 * param
	 */
	public static final String[] FIND_FRIEND_PARAM = new String[]{
		"user.name",
		"user.channelid"
	};
	
	/**
	 * 找好友 result2
	 */
	public static final String[] FIND_FRIEND_RESULT = new String[]{
		"account",
		"headimg_url",
		"nick"
	};
	
	
	/******************************************/
	
	
	/**
	 * 提交添加好友信息 SUBMIT_ADD_FRIEND_INFO
	 */
	public static final String SUBMIT_ADD_FRIEND_INFO = "SaveDC_AddFriendInfo.action";
	
	
	/**
	 * SUBMIT_ADD_FRIEND_INFO.param
	 */
	public static final String[] SUBMIT_ADD_FRIEND_INFO_PARAM = new String[]{
		"infocontent"
	};
	
	
	/******************************************/
	
	
	/**
	 *  检索是否有新的添加好友信息 QUERY_ADD_FRIEND_INFO
	 */
	public static final String QUERY_ADD_FRIEND_INFO = "QueryDC_AddFriendInfo.action";
	
	
	/**
	 * QUERY_ADD_FRIEND_INFO.param
	 */
	public static final String[] QUERY_ADD_FRIEND_PARAM = new String[]{
		"userid"
	};
}
