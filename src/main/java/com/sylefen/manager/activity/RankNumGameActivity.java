/*
 * Shows three game leaderboards (last week, total score, win rate) as tabs of an ActivityGroup.
 * onCreate prepares the TabHost and the empty-data view, then calls loadData only when a network
 * is available; without one no tabs are ever added. loadData fetches the three boards on a
 * background thread, parses each JSON array into a list of maps and posts what 1. On the main
 * thread the handler builds one content factory per board, adds the tabs through loadDataToTabs
 * and closes the progress dialog, so the tabs appear only after all three requests have finished.
 */
package com.sylefen.manager.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylefen.manager.adapter.UserLastWeekOfRankNumGameAdapter;
import com.sylefen.manager.adapter.UserRateOfRankNumGameAdapter;
import com.sylefen.manager.adapter.UserTotalOfRankNumGameAdapter;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class RankNumGameActivity extends ActivityGroup{
	/**
	 * Tab titles in tab order: last-week ranking, total score, win rate; loadDataToTabs pairs
	 * title[i] with contentFactorys[i].
	 */
	private String[] title=new String[]{"上周排行","总分榜","胜率榜"};
	private TabHost tabHost;
	private View v1,v2,v3;
	/**
	 * Built while v1, v2 and v3 are still null, so this starts as three nulls whose length sets
	 * the tab count; loadDataToTabs fills the slots, and v1 to v3 stay null.
	 */
	private View[] tabs_view=new View[]{v1,v2,v3};
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * One inflated view returned by any factory whose list is empty.
	 */
	public View noDataView;
	private UserTotalOfRankNumGameAdapter userTotalOfRankNumGameAdapter ;
	private UserLastWeekOfRankNumGameAdapter userLastWeekOfRankNumGameAdapter;
	private UserRateOfRankNumGameAdapter userRateOfRankNumGameAdapter;
   SchoProgress progressDialog;
	List<Map<String,Object>> list;
	List<Map<String,Object>> totalScoreListList;
	List<Map<String,Object>> lastWeekRankListList;
	List<Map<String,Object>> userRateListList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rank_num_game);
		BaseActivity.activityInAnim(this);
		context=this;
		
		tabHost=(TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
        tabHost.setup(this.getLocalActivityManager());
   	    list=new ArrayList<Map<String,Object>>();
        totalScoreListList=new ArrayList<Map<String,Object>>();
		lastWeekRankListList=new ArrayList<Map<String,Object>>();
	     userRateListList =new ArrayList<Map<String,Object>>();
	  		mInflater = LayoutInflater.from(this); 
	  		noDataView=mInflater.inflate(R.layout.nodata, null);
	     // With no network nothing is requested, so neither the progress dialog nor any tab
	     // appears.
	     if(new CheckNetwork(this).CheckNetworkAvailable()){
	    	 loadData();
	     }
	}
	private TabHost.TabContentFactory contentFactory1;
	private TabHost.TabContentFactory contentFactory2;
	private TabHost.TabContentFactory contentFactory3;
	/**
	 * Created as a field while the activity is built, so handleMessage runs on that thread and may
	 * touch views; loadData's worker thread sends what 1 once all three lists are parsed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){   
			switch (msg.what) {  
			case 1:  
				// One divider drawable is shared by the three lists, each with a 1-pixel divider
				// and no fading edge.
				final Drawable drawable = getResources().getDrawable(R.drawable.line);
				
				// A factory checks its list when the TabHost asks for that tab's content, not when
				// the factory is made; a list with rows gets a new ListView and adapter, and an
				// empty list gets noDataView.
				contentFactory1 = new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String arg0) {
						View view;
						if(totalScoreListList.size()==0){
							view=noDataView;
						}else{
							ListView listView=new ListView(RankNumGameActivity.this);
							listView.setDivider(drawable);
							listView.setDividerHeight(1);
							listView.setFadingEdgeLength(0);
							userTotalOfRankNumGameAdapter = new UserTotalOfRankNumGameAdapter(context, totalScoreListList);
							listView.setAdapter(userTotalOfRankNumGameAdapter);
							view=listView;
						}
						return view;
					}
				};
				contentFactory2 = new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String arg0) {
						View view;
						if(lastWeekRankListList.size()==0){
							view=noDataView;
						}else{
							ListView listView=new ListView(RankNumGameActivity.this);
							listView.setDivider(drawable);
							listView.setDividerHeight(1);
							listView.setFadingEdgeLength(0);
							userLastWeekOfRankNumGameAdapter = new UserLastWeekOfRankNumGameAdapter(context, lastWeekRankListList);
							listView.setAdapter(userLastWeekOfRankNumGameAdapter);
							view=listView;
						}
						return view;
					}
				};
				contentFactory3 = new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String arg0) {
						View view;
						if(userRateListList.size()==0){
							view=noDataView;
						}else{
							ListView listView=new ListView(RankNumGameActivity.this);
							listView.setDivider(drawable);
							listView.setDividerHeight(1);
							listView.setFadingEdgeLength(0);
							userRateOfRankNumGameAdapter = new UserRateOfRankNumGameAdapter(context, userRateListList);
							listView.setAdapter(userRateOfRankNumGameAdapter);
							view=listView;
						}
						return view;
					}
				};
				// Tabs are added only after all three factories exist, so setContent receives them
				// filled in.
				loadDataToTabs();
				// progressDialog was set in loadData, which runs before this message can be sent.
				progressDialog.dismiss();

				break;

			default:
				break;
			}

		}
	};
	/**
	 * 上周排行  总分榜  胜率榜  tabs
	 */
	public TabHost.TabContentFactory[] contentFactorys;
	private void loadDataToTabs() {
		// Only slots 0 to 2 are used: factory 2 (last week) goes to tab 0, factory 1 (total score)
		// to tab 1 and factory 3 (win rate) to tab 2, matching title.
		contentFactorys=new TabHost.TabContentFactory[10];
		contentFactorys[0]=contentFactory2;
		contentFactorys[1]=contentFactory1;
		contentFactorys[2]=contentFactory3;
		String[] s = new String[5];
		s[0] = "2";
		System.out.println("contentFactorys[0]===============" + s[0]);
		//遍历tabs
		for(int i=0;i<tabs_view.length;i++){
			// Each tab gets its own indicator from tabmini_integral, stored back in tabs_view and
			// labelled with its title, which is also the tab spec's tag.
			tabs_view[i]=LayoutInflater.from(this).inflate(R.layout.tabmini_integral, null);
			tabHost.addTab(tabHost.newTabSpec(title[i])  
					.setIndicator(tabs_view[i])  
					.setContent(contentFactorys[i]));
    	
			//初始化tabs底部选项栏目的控件
			TextView tv_tab=(TextView) tabs_view[i].findViewById(R.id.tab_label);
			tv_tab.setText(title[i]);
		}

		//先显示第一个标签
		tabHost.setCurrentTab(0);
	}
	
	/**
	 * The dialog is shown on the calling thread, and the network work then moves to a new thread.
	 */
	public void loadData(){
    	//显示加载进度框
    	 progressDialog = SchoProgress.createDialog(this);
		progressDialog.show();
		
    	new Thread(){
    		@Override
    		public void run(){
    			// The same empty parameter list goes with all three requests.
    			List<NameValuePair> paramsSec = new ArrayList<NameValuePair>();
    			String totalScoreContent=null;
    			String lastWeekRankContent=null;
    			String userRateContent=null;
    			// The three requests share one try, so if the first throws, the other two are
    			// skipped and their contents stay null; each parser's catch then leaves that list
    			// empty.
    			try{
    				totalScoreContent = StringUtil.decodeUtf8(SendService.receiveData(context,
    						"QueryGameHistoryForUserTotal.action", paramsSec));
 					lastWeekRankContent = StringUtil.decodeUtf8(SendService.receiveData(context,
    						"QueryGameHistoryForUserLastWeek.action", paramsSec));
 					userRateContent = StringUtil.decodeUtf8(SendService.receiveData(context,
    						"QueryGameHistoryForUserRate.action", paramsSec));
    				
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			System.out.println("totalScoreContent+"+totalScoreContent);
    			System.out.println("lastWeekRankContent"+lastWeekRankContent);
    			System.out.println("userRateContent"+userRateContent);
    			// Parsing finishes on this worker thread before the message is sent, so the
    			// factories see complete lists.
    			jsonToListForTotalScore(totalScoreContent);
    	    	jsonToListForLastWeekRank(lastWeekRankContent);
    	    	jsonToListForUserRate(userRateContent);
    			System.out.println("totalScorelist"+totalScoreListList);
    			System.out.println("lastWeekRanklist"+lastWeekRankListList);
    			System.out.println("userRatelist"+userRateListList);
				Message msg = new Message();
				msg.what = 1;
				// what 1 is the only code the handler acts on.
				handler.sendMessage(msg);
			
    		}
    	}.start();
    }
	/*
	 * json to list for 总分
	 */
	private void jsonToListForTotalScore(String content) {
		// Fills the list only while it is empty, so another loadData in the same activity adds no
		// duplicate rows.
		if(totalScoreListList.size()<=0){

		try {
			// Bad JSON, null content, a missing key or a value of the wrong type ends the loop;
			// rows added before it stay, so if row 4 fails, rows 0 to 3 are kept.
			JSONArray array=new JSONArray(content);
			for(int i=0;i<array.length();i++){
				Map<String,Object> map=new HashMap<String, Object>();
				String name=(String)array.getJSONObject(i).get("name");
				 String image=(String)array.getJSONObject(i).get("image");
				 // The casts expect the JSON parser to give Integer. A decimal or missing value
				 // throws ClassCastException or JSONException. Both are caught below, and parsing
				 // stops at that row.
				 int score=(Integer) array.getJSONObject(i).get("score");
				 int num=(Integer)array.getJSONObject(i).get("num");
				 // toString stores the id as text whether the JSON holds a number or a string.
				 String userid=array.getJSONObject(i).get("userid").toString();
				 String sex=(String) array.getJSONObject(i).get("sex");
				 String company=(String) array.getJSONObject(i).get("company");
				 map.put("name", name);
				 map.put("image", image);
				 map.put("score", score);
				 map.put("userid", userid);
				 map.put("num", num);
				 map.put("sex", sex);
				 map.put("company", company);
				 // Each row starts with haveImage set to false.
				 map.put("haveImage", false);
				 totalScoreListList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			}
		}
	}
	
	/*
	 * json to list for 上周排行
	 */
	private void jsonToListForLastWeekRank(String content) {
		// Same once-only rule and failure handling as the total-score parser; these rows carry num
		// but no score.
		if(lastWeekRankListList.size()<=0){

		try {
			JSONArray array=new JSONArray(content);
			for(int i=0;i<array.length();i++){
				Map<String,Object> map=new HashMap<String, Object>();
				String name=(String)array.getJSONObject(i).get("name");
				 String image=(String)array.getJSONObject(i).get("image");
				 String userid=array.getJSONObject(i).get("userid").toString();
				 int num=(Integer)array.getJSONObject(i).get("num");
				 String sex=(String) array.getJSONObject(i).get("sex");
				 String company=(String) array.getJSONObject(i).get("company");
				 map.put("userid", userid);
				 map.put("name", name);
				 map.put("image", image);
				 map.put("num", num);
				 map.put("sex", sex);
				 map.put("company", company);
				 map.put("haveImage", false);
				 lastWeekRankListList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			}
		}
	}
	
	/*
	 * json to list for 胜率榜
	 */
	private void jsonToListForUserRate(String content) {
		// Same once-only rule and failure handling as the other parsers; these rows carry rate
		// instead of score or num.
		if(userRateListList.size()<=0){

		try {
			JSONArray array=new JSONArray(content);
			for(int i=0;i<array.length();i++){
				Map<String,Object> map=new HashMap<String, Object>();
				String name=(String)array.getJSONObject(i).get("name");
				 // rate is kept as text through toString, so a JSON 0.75 is stored as "0.75".
				 String rate=array.getJSONObject(i).get("rate").toString();
				 String image=(String)array.getJSONObject(i).get("image");
				 String userid=array.getJSONObject(i).get("userid").toString();

				 String sex=(String) array.getJSONObject(i).get("sex");
				 String company=(String) array.getJSONObject(i).get("company");
				 map.put("name", name);
				 map.put("rate", rate);
				 map.put("userid", userid);
				 map.put("image", image);
				 map.put("sex", sex);
				 map.put("company", company);
				 map.put("haveImage", false);
				 userRateListList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			}
		}
	}
	/**
	 * Takes a View, the signature of a click handler named in a layout, and closes the screen
	 * through the overridden finish.
	 */
	public void fanhui(View v){
		this.finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish on every close, including the one from fanhui.
		BaseActivity.activityOutAnim(this);
	}
}
