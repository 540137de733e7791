/*
 * Shows the newest special topic and the winners of an earlier issue. onCreate resets the
 * special-topic counter and broadcasts that change, binds the views, and, only when a network is
 * available, sets click handlers and starts a worker thread. That thread makes two
 * QueryMonographic.action requests in a row: jsonToList parses the first into list, and
 * jsonToList2 parses the second into list2. It then posts message 1 to handler, which fills the
 * views on the UI thread. The click handlers read the same two lists, so a tap before loading ends
 * finds them empty and its exception is swallowed.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.manager.view.SpecialTopicMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopicActivity extends BaseActivity {

	private TextView topic_title, topic_content, topic_num, topic_time, awards_title;
	private TextView winner1_name, winner2_name, winner3_name;
	private TextView winner1_company, winner2_company, winner3_company ;
	private ImageView winner1_icon, winner2_icon, winner3_icon, newtop_image;
	private View  winner1_view,   winner2_view,     winner3_view, new_topic_view;;
	
	/**
	 * Id of the first topic in the first response; jsonToList also saves it in per-user
	 * SharedPreferences.
	 */
	private String special_topic_id = null; 	
	
	/**
	 * Holds at most one map, the current topic, with keys title, content, imageurl, datetime, id
	 * and number; the header click and the two setters read only index 0.
	 */
	List<Map<String, Object>> list;
	List<Map<String, Object>> list2;// 获奖名单：0 为期号信息，其后为获奖者
	
	/**
	 * Progress dialog, created only on the online path and dismissed by handler once both requests
	 * have returned.
	 */
	SchoProgress sp;
	boolean isBackout = false;
	boolean isPlay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Clears the pending special-topic count and sends the chatNewActions broadcast so
		// receivers of that action can re-read the count.
		CheckNewMsg.newSpecial_Topic = 0;
		Intent intentBr = new Intent();
		intentBr.setAction(ConstValue.PACKAGE_NAME + ".chatNewActions");
		sendBroadcast(intentBr);
		
		setContentView(R.layout.special_topic);
		list = new ArrayList<Map<String, Object>>();
		list2 =  new ArrayList<Map<String, Object>>();
// new_topic		
		new_topic_view   = findViewById(R.id.new_topic_view);

		newtop_image   = (ImageView) findViewById(R.id.newtop_image);
		
		topic_title       = (TextView) findViewById(R.id.topic_title);
		topic_content       = (TextView) findViewById(R.id.topic_content);
		topic_num       = (TextView) findViewById(R.id.topic_num);
		topic_time       = (TextView) findViewById(R.id.topic_time);

		awards_title       = (TextView) findViewById(R.id.awards_title);
		
		winner1_view   =  findViewById(R.id.a1);		
		winner2_view   =  findViewById(R.id.a2);		
		winner3_view   =  findViewById(R.id.a3);
		winner1_name = (TextView) findViewById(R.id.winner1_name);
		winner2_name = (TextView) findViewById(R.id.winner2_name);
		winner3_name = (TextView) findViewById(R.id.winner3_name);
		
		winner1_company       = (TextView) findViewById(R.id.winner1_company);
		winner2_company       = (TextView) findViewById(R.id.winner2_company);
		winner3_company       = (TextView) findViewById(R.id.winner3_company);
		
		winner1_icon   =  (ImageView) findViewById(R.id.winner1_icon);		
		winner2_icon   =  (ImageView) findViewById(R.id.winner2_icon);		
		winner3_icon   =  (ImageView) findViewById(R.id.winner3_icon);

		CheckNetwork conn = new CheckNetwork(SpecialTopicActivity.this);
		boolean net = conn.CheckNetworkAvailable();
		// Offline, nothing is requested and no click listener is attached, so the views keep their
		// layout defaults.
		if (net) {		
			// Passes history "0" to the detail screen, which keeps its comment input visible; only
			// "1" hides it there.
			new_topic_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						Intent intent = new Intent(SpecialTopicActivity.this,SpecialTopicDetailActivity.class);
						intent.putExtra("title", (String)list.get(0).get("title"));
						intent.putExtra("content", (String)list.get(0).get("content"));
						intent.putExtra("datetime",(String)list.get(0).get("datetime") );
						intent.putExtra("id",(String)list.get(0).get("id"));
						intent.putExtra("history","0");
						
						startActivity(intent);
					}catch(Exception e){}
				}
			});
			
			winner1_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// The size check guards index 1, and the user id check skips opening a
						// profile for the signed-in user's own entry. The other two winner views
						// repeat this with indices 2 and 3.
						if (list2.size() > 1) {
							if(!list2.get(1).get("userid").equals(UserInfo.getUserId())){
								Intent intent = new Intent(SpecialTopicActivity.this,
										UserInfoActivity.class);
								intent.putExtra("userID", (String) list2.get(1).get("userid"));
								startActivity(intent);
							}
						}
					}catch(Exception e){
					}
				}
			});
			
			winner2_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						if (list2.size() > 2) {
							if(!list2.get(2).get("userid").equals(UserInfo.getUserId())){
								Intent intent = new Intent(SpecialTopicActivity.this,
										UserInfoActivity.class);
								intent.putExtra("userID", (String) list2.get(2).get("userid"));
								startActivity(intent);
							}
						}
					}catch(Exception e){
					}
				}
			});
			
			winner3_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (list2.size() > 3) {
							if (!list2.get(3).get("userid")
									.equals(UserInfo.getUserId())) {
								Intent intent = new Intent(
										SpecialTopicActivity.this,
										UserInfoActivity.class);
								intent.putExtra("userID",
										(String) list2.get(3).get("userid"));
								startActivity(intent);
							}
						}
					} catch (Exception e) {
					}
				}
			});

			sp = SchoProgress.createDialog(SpecialTopicActivity.this);
			sp.show();
			
			// Both requests run one after the other on this single thread, and message 1 is sent
			// even if both return null, so the progress dialog is always dismissed.
			new Thread() {
				public void run() {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("page", "1"));
					param.add(new BasicNameValuePair("monographic.id", "0"));
					param.add(new BasicNameValuePair("monographic.channelid", ConstValue.CHANNEL_ID));
					
					// 第一次加载list 的  response
					String strResult = SendService.receiveData(
							SpecialTopicActivity.this, "QueryMonographic.action", param);
					if(strResult != null){
						String gamecontentJson = StringUtil.decodeUtf8(strResult);
						jsonToList(gamecontentJson);
					}
					
					// The parameter list is reused; clearing it keeps the first request's values
					// from being sent twice.
					param.clear();
					param.add(new BasicNameValuePair("page", "1"));
					param.add(new BasicNameValuePair("monographic.id", "-2"));
					param.add(new BasicNameValuePair("monographic.channelid", ConstValue.CHANNEL_ID));
					
					String strResult2 = SendService.receiveData(
							SpecialTopicActivity.this, "QueryMonographic.action", param);
					if(strResult2 != null){
						String gamecontentJson2 = StringUtil.decodeUtf8(strResult2);
						jsonToList2(gamecontentJson2);
					}
				
					// what = 1 is the only case handler acts on.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	public void back(View v) {
		finish();
	}
	
	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs on
	 * the UI thread, where touching views is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sp.dismiss();
				// The setters below still run on an empty list; each checks sizes, so only the
				// toast marks the missing topic.
				if(list.size() ==0){
					ToastUtil.show(SpecialTopicActivity.this , "暂无任何专题内容，敬请期待");
				}
				setSpecialImage();
				setViewInSpecial();
				setViewInSpecialToWinner();
				
				break;
			}
		}
	};

	/**
	 * Takes only element 0 of the array. Any failure leaves list empty: for "[]", getJSONObject(0)
	 * throws, the catch logs it, and handler shows the no-content toast. special_topic_id is saved
	 * before the other fields are read, so a later missing field still leaves the id stored.
	 */
	private void jsonToList(String numGameContent) {
		list.clear();

		JSONObject gameJson;
		JSONArray jsonArray;

		try {
			jsonArray = new JSONArray(numGameContent);
			gameJson = jsonArray.getJSONObject(0);
			special_topic_id = gameJson.get("id").toString();
			
			// The file name includes the user id, so each account on the device keeps its own
			// last-seen topic id; commit writes at once on this worker thread.
			SharedPreferences sharedPreferences = getSharedPreferences(
					"special_topic_" + UserInfo.getUserId(), MODE_PRIVATE );
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("special_topic_id", special_topic_id);
			editor.commit();
			
			String title = (String) gameJson.get("title");
			String content = (String) gameJson.get("content");
			String imageurl = (String) gameJson.get("imageurl");
			String datetime = (String) gameJson.get("datetime");
			// number goes through toString because it may be a JSON number, while the (String)
			// casts above throw ClassCastException for non-string values, which the catch-all
			// handles.
			String number  = gameJson.get("number").toString();
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
			map.put("content", content);
			map.put("imageurl", UrlUtil.preUrl(imageurl));
			map.put("datetime", datetime);
			map.put("id", special_topic_id);
			map.put("number",number);
			list.add(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Index 0 of list2 gets the issue id and number, and each userList entry adds one map. For
	 * example, a userList of two users gives size 3. A literal "[]" leaves list2 empty. If parsing
	 * fails partway, the entries added so far stay.
	 */
	private void jsonToList2(String Content) {
		list2.clear();		
		JSONObject gameJson2;
		JSONArray jsonArray2;

		try {
			if(!Content.equals("[]")){
				jsonArray2 = new JSONArray(Content);
				gameJson2 = jsonArray2.getJSONObject(0);
				String id = gameJson2.get("id").toString();
				String number = gameJson2.get("number").toString();
				
				jsonArray2 = gameJson2.getJSONArray("userList");
	
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("id", id);
				map2.put("number", number);
				list2.add(map2);
				for(int i=0;i<jsonArray2.length();i++){
					Map<String, Object> map = new HashMap<String, Object>();
					String name = (String) jsonArray2.getJSONObject(i).get("name");
					String imageurl = (String) jsonArray2.getJSONObject(i).get("imageurl");
					String company = (String) jsonArray2.getJSONObject(i).get("company");
					String userid = jsonArray2.getJSONObject(i).get("userid").toString() ;
	
					map.put("name", name);
					map.put("company", company);
					map.put("imageurl", UrlUtil.preUrl(imageurl));
					map.put("userid", userid);
					list2.add(map);
				}		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The number is wrapped as 第N期, so number "5" shows as 第5期.
	 */
	private void setViewInSpecial() {
			if (list.size() > 0) {
			topic_title.setText((String) list.get(0).get("title"));
			topic_content.setText((String) list.get(0).get("content"));
			topic_num.setText("第"+(String) list.get(0).get("number")+"期");
			topic_time.setText((String) list.get(0).get("datetime"));
		}
	}
	
	private void setSpecialImage() {
		if (list.size() > 0) {
			ImageLoaderUtil
					.displayImage((String) list.get(0).get("imageurl"), newtop_image);
		}
	}
	
	/**
	 * The awards title uses the issue number from list2[0], with a plain title when list2 is
	 * empty. Names are first reset to 暂无, then filled by exact size: 2 fills one slot, 3 fills two
	 * and 4 fills three. Any other size, such as 5, matches no branch and leaves all three names
	 * at 暂无. Company texts are never reset.
	 */
	private void setViewInSpecialToWinner() {
		if (list2.size() > 0) {
			awards_title.setText("第"+(String)list2.get(0).get("number")+"期获奖名单");
		} else {
			awards_title.setText("获奖名单");
		}
		
		winner1_name.setText("暂无");
		winner2_name.setText("暂无");
		winner3_name.setText("暂无");
		
		
		if (list2.size() == 2) {
			winner1_name.setText((String) list2.get(1).get("name"));
			winner1_company.setText((String) list2.get(1).get("company"));			

			winner1_icon = (ImageView) findViewById(R.id.winner1_icon);
			ImageLoaderUtil.displayImage(
					(String) list2.get(1).get("imageurl"), winner1_icon , R.drawable.head_small);
		}else if(list2.size() == 3){
			winner1_name.setText((String) list2.get(1).get("name"));
			winner2_name.setText((String) list2.get(2).get("name"));
			winner1_company.setText((String) list2.get(1).get("company"));
			winner2_company.setText((String) list2.get(2).get("company"));
			
			winner1_icon = (ImageView) findViewById(R.id.winner1_icon);
			winner2_icon = (ImageView) findViewById(R.id.winner2_icon);
			ImageLoaderUtil.displayImage(
					(String) list2.get(1).get("imageurl"), winner1_icon  , R.drawable.head_small);
			ImageLoaderUtil.displayImage(
					(String) list2.get(2).get("imageurl"), winner2_icon  , R.drawable.head_small);
		}else if(list2.size() == 4){
			winner1_name.setText((String) list2.get(1).get("name"));
			winner2_name.setText((String) list2.get(2).get("name"));
			winner3_name.setText((String) list2.get(3).get("name"));
			winner1_company.setText((String) list2.get(1).get("company"));
			winner2_company.setText((String) list2.get(2).get("company"));
			winner3_company.setText((String) list2.get(3).get("company"));
			
			ImageLoaderUtil.displayImage(
					(String) list2.get(1).get("imageurl"), winner1_icon , R.drawable.head_small);
			ImageLoaderUtil.displayImage(
					(String) list2.get(2).get("imageurl"), winner2_icon , R.drawable.head_small);
			ImageLoaderUtil.displayImage(
					(String) list2.get(3).get("imageurl"), winner3_icon , R.drawable.head_small);
		}
	}
	
	/**
	 * Takes a View parameter, the signature an XML onClick handler needs, and opens the topic menu
	 * dialog.
	 */
	@SuppressWarnings("deprecation")
	public void ShowSpecialTopicMenu(View v) {
		SpecialTopicMenuDialog dlg = new SpecialTopicMenuDialog(
				SpecialTopicActivity.this);
		dlg.show();
	}
}
