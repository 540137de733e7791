/*
 * Stores and uploads course-viewing history, and opens the right viewer when a course thumbnail is
 * tapped. submitHistory keeps one record per course and user in the content_history preferences as
 * a delimited string. It then posts every stored record, older unsent ones included, and removes
 * each one when its request calls onYes. courseThumbImageClick picks a screen from the entries of
 * a string map and starts it with Intent extras.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.ShowVideoActivity;
import com.sylefen.manager.imageview.DisplayHtmlActivity;
import com.sylefen.manager.imageview.DisplayImageActivity;
import com.sylefen.manager.imageview.ShowImgActivity;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 课程相关的一些工具
 *
 */
public class CourseUtil {
	public static final int SUBMIT_HISTORY_DELAY = 15000;

	/**
	 * 提交浏览历史, 提交成功后删除本地记录, 记录存储在手机上
	 * @param actionTime
	 * @param moduldId
	 * @param courseId
	 */
	public static void submitHistory(String actionTime, String moduldId, String courseId) {
		SharedPreferences sharedPre = ContextUtil.getInstance().getSharedPreferences("content_history", Context.MODE_PRIVATE);
		
		// With an empty courseId nothing is stored, and the call only resends saved records.
		if (StringUtils.isNotEmpty(courseId)) {// 存储记录
			SharedPreferences.Editor editor = sharedPre.edit();
			String userId = UserInfo.getUserId();
			// Keying by courseId_userId means a newer view of the same course by the same user
			// replaces the older record. Example: time t1, module m7, course c9, user u2 and
			// channel ch give key c9_u2 and value t1::@@::m7::@@::c9::@@::u2::@@::ch. A null
			// argument is stored as the text null.
			editor.putString(courseId + "_" + userId, actionTime + "::@@::" + moduldId + "::@@::" + courseId + "::@@::" + userId + "::@@::" + ConstValue.CHANNEL_ID);
			editor.commit();
		}
		
		Map<String, ?> historyList = sharedPre.getAll();// 取得所有未提交的记录并提交到后台
		if (historyList != null && historyList.size() > 0) {
			for (Iterator<?> iterator = historyList.keySet().iterator(); iterator.hasNext();) {
				final String key = (String) iterator.next();
				// The fields come back in storage order: 0 time, 1 module id, 2 course id, 3 user
				// id, 4 channel id.
				final String[] contentArr = historyList.get(key).toString().split("::@@::");
				
				JSONArray arr = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("actiontime", contentArr[0]);
				obj.put("tableid", contentArr[1]);
				obj.put("fatherid", contentArr[2]);
				arr.add(obj);
				
				RequestParams params = new RequestParams();
				params.addBodyParameter("userid", contentArr[3]);
				params.addBodyParameter("channelid", contentArr[4]);
				params.addBodyParameter("array", arr.toJSONString());
				// Sends one request per stored record, each carrying a one-element array. For the
				// example it sends userid u2, channelid ch and
				// [{"actiontime":"t1","tableid":"m7","fatherid":"c9"}].
				HttpUtilsSingleton.getInstance().post("SaveHistory.action", params, new RequestCallbackEx<String>() {
					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						// 删除已经提交的记录
						SharedPreferences sharedPre = ContextUtil.getInstance().getSharedPreferences("content_history", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPre.edit();
						// Rebuilds the storage key from the course id and the user id. A record
						// that is not removed here is sent again on the next call.
						editor.remove(contentArr[2] + "_" + contentArr[3]);
						editor.commit();
					}
					@Override
					public void onFinish() {}
				});
			}
		}
	}
	
	/**
	 * 首页课程点击缩略图
	 * resType为3、4时显示图片, 5时显示html网页
	 * @param context
	 * @param dataMap
	 */
	public static void courseThumbImageClick(Context context, Map<String, String> dataMap) {
		// Returns without doing anything for a null context or map.
		if (context == null || dataMap == null) {
			return;
		}
		// Any exception raised below, for example while starting an activity, is swallowed.
		try {
			String resType = dataMap.get("resType");
			String courseId = dataMap.get("courseId");
			String courseTitle = dataMap.get("coueseTitle");
			String moduleTag = dataMap.get("moduleTag");
			String moduleId = dataMap.get("moduleId");
			
			String videoUrl = dataMap.get("videoUrl");
			String largeImageUrl = dataMap.get("largeImageUrl");
			String imgUrlArr = dataMap.get("imgUrlArr");
			String wordUrl = dataMap.get("wordUrl");
			String bookIntro = dataMap.get("bookIntro");
			
			// 图片和网页形式
			if (!TextUtils.isEmpty(resType) && "3,4,5".contains(resType)) {
				if (resType.equals("3") || resType.equals("4")) {
					Intent intent = new Intent(context, DisplayImageActivity.class);
					intent.putExtra("courseTitle", courseTitle);
					intent.putExtra("courseId", courseId);
					intent.putExtra("resType", resType);
					intent.putExtra("imgUrlArr", imgUrlArr);
					context.startActivity(intent);
				} else {// html网页形式
					Intent intent = new Intent(context, DisplayHtmlActivity.class);
					intent.putExtra("courseTitle", courseTitle);
					intent.putExtra("courseId", courseId);
					intent.putExtra("resType", resType);
					intent.putExtra("htmlUrl", wordUrl);
					context.startActivity(intent);
				}
			} else if (!TextUtils.isEmpty(videoUrl)) {
				Intent intent = new Intent(context, ShowVideoActivity.class);
				intent.putExtra("videourl", videoUrl);
				intent.putExtra("module_content_ID", courseId);
				context.startActivity(intent);
			} else if (!TextUtils.isEmpty(largeImageUrl)) {
				Intent intent = new Intent(context, ShowImgActivity.class);
				intent.putExtra("module_id", moduleId);
				intent.putExtra("moduleTag", moduleTag);
				intent.putExtra("module_content_ID", courseId);
				intent.putExtra("larg_img_url", largeImageUrl);
				context.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
	
	
}
