/*
 * Fetches the game list from the server and shows it, doing the request on a worker thread and the
 * UI work in a main-thread Handler. onCreate checks the network, shows a progress dialog and
 * starts a thread that posts the user id and channel id to QueryGames.action. That thread parses
 * the reply into the list field and sends message 1, and the handler then dismisses the dialog and
 * attaches an adapter over the list. Without a network, nothing is requested and no list is shown.
 */
package com.sylefen.manager.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.AnswerNumGameListViewAdapter2;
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

public class AnswerNumGameActivity2 extends BaseActivity {
	private View contentView;
	/** LayoutInflater实例，用来layout转view */
	private LayoutInflater mInflater;
	List<Map<String, Object>> list;
	private ListView listView;
	private AnswerNumGameListViewAdapter2 answerNumGameListViewAdapter;
	SchoProgress sp;
	boolean isBackout = false;//是否已经进入退款阶段
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater= LayoutInflater.from(this);
		// The worker thread passes this application context to SendService.
		context=getApplicationContext();
		list = new ArrayList<Map<String, Object>>();
		contentView=mInflater.inflate(R.layout.answer_num_game2, null);
		setContentView(contentView);
		CheckNetwork checkNetwork = new CheckNetwork(this);
		if(checkNetwork.CheckNetworkAvailable()){
			sp = SchoProgress.createDialog(this);
			sp.setMessage("读取图片中...请稍后...");
			sp.show();		
			new Thread(){
				public void run() {
					List<NameValuePair> rawParams = new ArrayList<NameValuePair>();
					rawParams.add(new BasicNameValuePair("game.userid", UserInfo.getUserId()));
					rawParams.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
					
					String numGameContent = SendService.receiveData(context,"QueryGames.action", rawParams);
				    System.out.println(numGameContent);
				    jsonToList(numGameContent);
					
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				};
			}.start();
			// Assigning listView after start() still comes in time, because the handler can only
			// process message 1 on the main thread after onCreate returns.
			listView=(ListView)findViewById(R.id.listView);
			//解决ListView加入分隔线
			Drawable line=getResources().getDrawable(R.drawable.line); 
			listView.setDivider(line);  
			listView.setDividerHeight(1);   
			listView.setFadingEdgeLength(0); //去掉上下黑色阴影
		}
	}

	/**
	 * 第几期获奖号码返回主界面
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}
	
	/**
	 * Created on the main thread during construction, so it is bound to the main looper and
	 * handleMessage can touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1://加载本期提名列表
					sp.dismiss();
					answerNumGameListViewAdapter = new AnswerNumGameListViewAdapter2(AnswerNumGameActivity2.this, list,isBackout);
					listView.setAdapter(answerNumGameListViewAdapter);
				break;
			}		
		}
	};
	/**
	 * Expects a JSON array whose first object holds a "list" array, with each element carrying
	 * number, maximage, minimage and explain. An empty outer array or a missing field throws
	 * JSONException, which is printed and leaves whatever entries were already added. The handler
	 * still builds the adapter, possibly over an empty list.
	 */
	private void jsonToList(String numGameContent) {
		Map<String, Object> map;
		list.clear();
		try {
			JSONArray jsonArray = new JSONArray(numGameContent);
			JSONArray jsonArray2= jsonArray.getJSONObject(0).getJSONArray("list");
			System.out.println(jsonArray2);
			for(int i=0;i<jsonArray2.length();i++){
				JSONObject jsonObject = jsonArray2.getJSONObject(i);
				map = new HashMap<String, Object>();
				String number = jsonObject.getString("number");
				String maximagePath = jsonObject.getString("maximage");
				String minimagePath = jsonObject.getString("minimage");
				String explain = jsonObject.getString("explain");
				explain = StringUtil.decodeUtf8(explain);
				// Raw paths stay under maximage and minimage, and the UrlUtil.preUrl versions go
				// under the *Path keys. isSetNum starts false for every entry, and explain is
				// stored after StringUtil.decodeUtf8.
				map.put("num", number);
				map.put("maximage", maximagePath);
				map.put("minimage", minimagePath);
				map.put("explain", explain);
				map.put("isSetNum", false);//是否投过票，初始为否
				map.put("minimagePath",UrlUtil.preUrl(minimagePath));//加上根路径
				map.put("maximagePath",UrlUtil.preUrl(maximagePath));
				list.add(map);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(list);
	}
}
