/*
 * Shows past rounds of a numbered game together with their entries. When the network is available,
 * onCreate shows a progress dialog and starts a thread. The thread posts the user id and channel
 * to QueryGameKeys.action, parses the reply into the gameNumLists and historyLists arrays, and
 * then sends message 1. The handler runs on the main thread, dismisses the dialog and builds the
 * list adapter from those arrays. Without a network nothing is requested and the list stays empty.
 */
package com.sylefen.manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.HistoryAnswerNumGameListViewAdapter;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAnswerNumGameActivity extends BaseActivity {//历史状元软件

	private LayoutInflater mInflater;
	private View contentView;
	private ListView listView;
	private Context context;
	// 活动列表
	List<Map<String, Object>> historyList;
	List<Map<String, Object>> gameNumList;
	/**
	 * Index i holds the entry maps of game i, taken from that game's "list" array.
	 */
	List<Map<String, Object>>[] historyLists;
	/**
	 * Every slot points to the same gameNumList, which after parsing holds the summaries of all
	 * games.
	 */
	List<Map<String, Object>>[] gameNumLists;
	private HistoryAnswerNumGameListViewAdapter historyAnswerNumGameListViewAdapter;
	/**
	 * Scratch field; each pass of the inner loop replaces it with a new map before adding it.
	 */
	private Map<String, Object> map1;
	private View history_btn;// 头部按钮引用
	private View about_btn;
	private View rank_btn;
	SchoProgress sp;//自定义的进度条

	/**
	 * 处理消息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sp.dismiss();
				// The arrays may still be null here if no reply was ever parsed.
				historyAnswerNumGameListViewAdapter = new HistoryAnswerNumGameListViewAdapter(
						HistoryAnswerNumGameActivity.this,gameNumLists,historyLists);
				listView.setAdapter(historyAnswerNumGameListViewAdapter);

				
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mInflater = LayoutInflater.from(this);
		contentView = mInflater
				.inflate(R.layout.history_answer_num_game, null);
		setContentView(contentView);

		this.context = getApplicationContext();

		historyList = new ArrayList<Map<String, Object>>();
		gameNumList = new ArrayList<Map<String, Object>>();

		listView = (ListView) findViewById(R.id.listView);
		Drawable line = getResources().getDrawable(R.drawable.line);
		listView.setDivider(line);
		listView.setDividerHeight(1);
		listView.setFadingEdgeLength(0);
		
		
		// When this check fails, no dialog is created and the handler never receives message 1.
		CheckNetwork nw = new CheckNetwork(this);
		if (nw.CheckNetworkAvailable() == true) {
			// 屏幕上显示提示
			sp = SchoProgress.createDialog(this);
			sp.show();

			new Thread() {
				@Override
				public void run() {
					// 传递的参数

					String numGameKeysContent = null;
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("game.userid", UserInfo.getUserId()));
						params.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
						String b = SendService.receiveData(context,
								"QueryGameKeys.action",params);
						// 获取到的数据
						numGameKeysContent = StringUtil.decodeUtf8(b);
					} catch (Exception e) {
						e.printStackTrace();
					}

					System.out.println(numGameKeysContent);
					// Parsing is skipped when there is no reply. A bad reply is caught as
					// JSONException. Either way the arrays from the last successful parse remain,
					// or null if there was none.
					if (numGameKeysContent != null) {
						jsonToList(numGameKeysContent);
					}

					// Sent even when the request or the parse failed, so the dialog is always
					// dismissed.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					
				}// end run()

			}.start();
		}
	}//END OnCrecate
	/**
	 * Closes the screen; the View parameter fits the signature of a click handler.
	 */
	public void back(View v) {
		finish();
	}
	

	/**
	 * 解析从网络端返回的数据
	 * 
	 * @param numGameKeysContent
	 */
	private void jsonToList(String numGameKeysContent) {
		historyList.clear();
		gameNumList.clear();
		
		JSONArray jsonArray;
		Map<String, Object> map;
		try {

			jsonArray = new JSONArray(numGameKeysContent);
			int length=jsonArray.length();
			// The arrays are sized to the reply, so an empty reply array gives zero-length arrays
			// and an empty list.
			historyLists = new List[length];
			gameNumLists = new List[length];
			// Replaces the list cleared above with a fresh one, so the previous gameNumLists slots
			// are not changed by this parse.
			gameNumList = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < length; i++) {
				JSONObject gameJson = jsonArray.getJSONObject(i);
				map = new HashMap<String, Object>();
				// Each game needs the id, num, datetime and list keys; a missing key throws and
				// leaves the later slots null. For example, {"id":3,"num":"7",...} becomes a map
				// with gameID "3" and gameNum "7".
				String gameID = gameJson.get("id").toString();
				String gameNum = gameJson.get("num").toString();
				String datetime = gameJson.get("datetime").toString();
				
				map.put("gameID", gameID);
				map.put("gameNum", gameNum);
				map.put("datetime", datetime);

				gameNumList.add(map);
				
				JSONArray listArray = gameJson.getJSONArray("list");
				System.out.println("listArray.toString()==" + listArray.toString());
				System.out.println("listArray.length()" + listArray.length());
				// A new list for each game keeps every historyLists slot separate.
				historyList = new ArrayList<Map<String, Object>>();
				
				for (int j = 0; j < listArray.length(); j++) {
					JSONObject jsonObject = listArray.getJSONObject(j);

					map1 = new HashMap<String, Object>();
					String number =  jsonObject.getString("number");
					 String maximagePath =  jsonObject.getString("maximage");
					 String minimagePath =  jsonObject.getString("minimage");
					 String explain =  jsonObject.getString("explain");
					// Copies the game's num into each entry map as gameNum.
					map1.put("gameNum", gameNum);
					map1.put("num", number);
					map1.put("maximage", maximagePath);
					map1.put("minimage", minimagePath);
					map1.put("explain", explain);
					
					// minimagePath holds the UrlUtil.preUrl form of the image, while minimage
					// keeps the raw value from the reply.
					map1.put("minimagePath", UrlUtil.preUrl(minimagePath));

					historyList.add(map1);
				}//END FOR j

				historyLists[i] = historyList;

				gameNumLists[i] = gameNumList;
				
			}//END FOR i
			
			} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only passes the result on to the base class.
		super.onActivityResult(requestCode, resultCode, data);
		
	}


}
