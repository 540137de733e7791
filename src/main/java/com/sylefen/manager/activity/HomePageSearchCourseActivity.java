/*
 * Provides a course search screen with two modes chosen from a popup. searchType 0 searches all
 * courses by keyword; searchType 1 lists browsing history page by page and searches within it.
 * Background work reports to the handler by code: 1 shows search results, 2 shows the first
 * history page, 3 appends a further history page, and 4 reports a failed history fetch. All
 * results live in the shared searchList, which each new search or history pick clears, and over
 * which the list adapter is built. The caller receives a chosen course id through Submit, or an
 * empty result through fanhui.
 */
package com.sylefen.manager.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.ListBlockViewChoseCourseAdapter;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter3;
import com.sylefen.manager.data.DBTagHelper;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CourseParseUtil;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.KeywordsFlow;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微课搜索界面
 */
public class HomePageSearchCourseActivity extends BaseActivity {

	private Button spinner_btn,change,more_content;
	protected Button search;
	private View spinnerView;
	private ImageView sanjiao;
	private KeywordsFlow keyFlow;
	private Context context;
	private List<String> keywordsList = new ArrayList<String>();
	protected ListBlockViewHomePageAdapter3 listBlockAdapter;
	protected ListView courseListView;
	private PopupWindow popupWindow;
	private HttpGetData httpGetData;
	private TextView btnAll,btnHistory;
	protected TextView courseNum;
	protected SchoProgress sp; 
	/**
	 * Cursor sent as "history.datetime": "0" for the first page, then the content_time of the last
	 * loaded row.
	 */
	private String historyPage = "0";
	protected ProgressBar refresh_progress;
	private final String[] type =new String[]{"全部课程","历史浏览"};
	/**
	 * 0 searches all courses and 1 searches history; stays 0 until a popup item is picked.
	 */
	private int searchType;
	protected EditText inputText;
	protected View searchView,tagView,courseView,FooterView,headView;
	/**
	 * Shared by both modes: searches and the first history page fill it, later history pages are
	 * appended to it, and the adapter and Submit index into it.
	 */
	protected List<Map<String, String>> searchList = new ArrayList<Map<String, String>>();
	protected Button share;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				// Code 1 follows a keyword search; it re-enables the search button that
				// SearchCourse disabled and clears the input.
				case 1:
					search.setClickable(true);
					inputText.setText("");
					GetCourseView(searchList);
					sp.dismiss(); 
					break;
				case 2:
					GetHistoryView(searchList);
					sp.dismiss(); 
					break;
				// The new rows are appended here on the UI thread, so the list backing the adapter
				// only changes on that thread before notifyDataSetChanged.
				case 3:
					searchList.addAll((List<Map<String, String>>) msg.obj);
					more_content.setClickable(true);
					refresh_progress.setVisibility(View.GONE);
					listBlockAdapter.notifyDataSetChanged();
					sp.dismiss();
					break;
				// Failure path for both history fetches; it also re-enables "more" and hides its
				// spinner after a first-page failure.
				case 4:
					more_content.setClickable(true);
					refresh_progress.setVisibility(View.GONE);
					sp.dismiss();
					ToastUtil.show(HomePageSearchCourseActivity.this, "加载失败！");
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.search_course_2);
		inputText=(EditText)findViewById(R.id.inputText);
		search =(Button)findViewById(R.id.search);
		spinner_btn= (Button)findViewById(R.id.spinner_btn);
		spinnerView = (View)findViewById(R.id.spinnerView);
		sanjiao = (ImageView)findViewById(R.id.sanjiao);
		change=(Button)findViewById(R.id.change);
		courseListView = (ListView)findViewById(R.id.courseListView);
		keyFlow = (KeywordsFlow) findViewById(R.id.keyFlow);
		searchView = (View)findViewById(R.id.searchView);
		tagView = (View)findViewById(R.id.tagView);
		courseView = (View)findViewById(R.id.courseView);
		courseNum = (TextView)findViewById(R.id.courseNum);
		share = (Button)findViewById(R.id.share);
		headView =(View)findViewById(R.id.headView);
		
		
		courseView.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		//实例化FooterView
		FooterView = LayoutInflater.from(this).inflate(R.layout.homepage_footer, null);
		//得到加载更多控件
		more_content = (Button)FooterView.findViewById(R.id.more_content);
		refresh_progress = (ProgressBar)FooterView.findViewById(R.id.refresh_progress);
		// One progress dialog is shared by every load, and each handler branch dismisses it.
		sp = SchoProgress.createDialog(this);
		//初始化标签
		InitKeyWordsFlow();
		//初始化下拉框
		SetMySpinner();;
		//构建点击事件
		search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String keyWord=inputText.getText().toString();
				SearchCourse(keyWord);
			}
		});
		
		//http链接
		httpGetData = new HttpGetData(this,handler);
	}
	
	/**
	 * WHAT: 首次加载应用时将标签库里的标签填满
	 */
	private void InitKeyWordsFlow()
	{
		keyFlow.setDuration(800l);
		keyFlow.setOnItemClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Tag views are TextViews whose text becomes the search keyword.
				if (v instanceof TextView) {
					final String keyword = ((TextView) v).getText().toString();
					SearchCourse(keyword);
				}
			}
		});
		DBTagHelper db = new DBTagHelper(this);
		// Loads the stored tags into keywordsList; with none stored, the flow stays empty and
		// "change" only clears it.
		db.readAll(keywordsList);
		if (keywordsList.size() > 0) {
			KeywordsFlow.feedKeywordsFlow(keyFlow, keywordsList);
			keyFlow.go2Show(2);
		}
		
		change.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				keyFlow.rubKeywords();
				if (keywordsList.size() > 0) {
					KeywordsFlow.feedKeywordsFlow(keyFlow, keywordsList);
					keyFlow.go2Show(2);
				}
			}});
	}
    /**
     * 初始化搜索类型下拉框
     */
    private void SetMySpinner() {

		View popupWindow_view = getLayoutInflater().inflate(R.layout.search_course_buton_popupwindow, null, false);
	
		popupWindow = new PopupWindow(popupWindow_view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Resets the arrow however the popup closes, including an outside touch.
				sanjiao.setBackgroundResource(R.drawable.search_icon_unfold);
			} 
        }); 
		
		btnAll = (TextView) popupWindow_view.findViewById(R.id.btnAll);
		btnHistory = (TextView) popupWindow_view.findViewById(R.id.btnHistory);
		
		 //设置按钮文本 
	    btnAll.setText(type[0]); 
	    btnHistory.setText(type[1]);  
		
		//添加下拉监听 
	    spinnerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					sanjiao.setBackgroundResource(R.drawable.search_icon_unfold);
					popupWindow.dismiss();
				}else{
					popupWindow.showAsDropDown(spinnerView, 0, 0);
					sanjiao.setBackgroundResource(R.drawable.search_icon_fold);
				}
				
			}
	    	
	    });
	    

		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching back to all courses only hides the result view; searchList keeps its
				// rows until the next search clears it.
				spinner_btn.setText("按全部");
				popupWindow.dismiss();
				tagView.setVisibility(View.VISIBLE);
				courseView.setVisibility(View.GONE);
		    	searchType = 0;
		    	
			}				
		});
		
		btnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinner_btn.setText("按历史");
				popupWindow.dismiss();
		    	searchType = 1;
		    	searchList.clear();
		    	// Notifies the old adapter so it stops drawing rows that were just removed.
		    	if(listBlockAdapter != null) listBlockAdapter.notifyDataSetChanged();
		    	tagView.setVisibility(View.GONE);
		    	headView.setVisibility(View.GONE);
		    	courseView.setVisibility(View.VISIBLE);
		    	FillHistory();
			}
			
		});
	}
    

	/**
	 * 搜索存储好的课程
	 * @param keyWord
	 */
	protected void SearchCourse(String keyWord){
        // An empty keyword only shows a toast; a keyword of spaces passes this check.
        if(keyWord.equals("")){
        	ToastUtil.show(this, "关键字不能为空");
        }else{
			sp.setMessage("正在搜索...");
			sp.show();
        	search.setClickable(false);//防止重复点击
        	// Clearing before the request keeps rows from an earlier search or history page from
        	// mixing in.
        	searchList.clear();
        	if(listBlockAdapter != null) listBlockAdapter.notifyDataSetChanged();
        	
        	// Both branches ask HttpGetData to fill searchList and pass code 1, so both end in
        	// GetCourseView rather than the history view.
        	if(searchType == 0){ //搜索
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_PARAM[0], UserInfo.getUserId()));
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_PARAM[1], ConstValue.CHANNEL_ID));
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_PARAM[2], keyWord));
				
				//http获取数据
				httpGetData.FillCourseData(list,"SearchContent.action",searchList,Interface.COURSE_RESULT,1);	            	
	        }else if(searchType == 1){
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_IN_HISTORY_PARAM[0], UserInfo.getUserId()));
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_IN_HISTORY_PARAM[1], keyWord));
				
				//http获取数据
				httpGetData.FillCourseData(list,"SearchContentForHistory.action",searchList,Interface.COURSE_RESULT,1);	            
	        }
        }
	}
	

	/**
	 * @Purpose 搜索列表显示界面
	 * @param list 列表
	 */
	protected void GetCourseView(List<Map<String, String>> list) {
		// With no results, only a toast appears and the views stay as they were.
		if(list.size()>0){
			courseView.setVisibility(View.VISIBLE);
			headView.setVisibility(View.VISIBLE);
			// Example: 12 rows set courseNum to "12".
			courseNum.setText(Integer.toString(list.size()));
			// The outgoing adapter unregisters its receiver before it is replaced, so none is left
			// registered.
			if (listBlockAdapter != null) listBlockAdapter.unregisterReceiver();
			listBlockAdapter = new ListBlockViewHomePageAdapter3(this,list);
			// Search results have no paging, so the "more" footer left by a history view is
			// removed.
			courseListView.removeFooterView(FooterView);
			courseListView.setAdapter(listBlockAdapter);
			searchView.setVisibility(View.GONE);
			tagView.setVisibility(View.GONE);
		}else{   
			ToastUtil.show(this, "未搜索到相关课程！");
		}
	}
	

	/**
	 * @Purpose 历史浏览列表显示界面
	 * @param list 列表
	 */
	protected void GetHistoryView(List<Map<String, String>> list) {
		if(list.size()>0){
			courseView.setVisibility(View.VISIBLE);
			// The share button appears only with the history list.
			share.setVisibility(View.VISIBLE);
			courseNum.setText(Integer.toString(list.size()));
			if (listBlockAdapter != null) listBlockAdapter.unregisterReceiver();
			listBlockAdapter = new ListBlockViewHomePageAdapter3(this,list);
			// Added before setAdapter, which older Android versions require, and only when absent,
			// so repeated history loads do not stack footers.
			if (courseListView.getFooterViewsCount() == 0) courseListView.addFooterView(FooterView);
			courseListView.setAdapter(listBlockAdapter);
			tagView.setVisibility(View.GONE);
		}else{   
			ToastUtil.show(this, "暂无历史课程记录！");
		}
	}
	/**
	 * @Purpose 返回按钮监听事件
	 * @param v
	 */
	public void fanhui(View v) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	
	/**
	 * @Purpose 提交课程选择
	 * @param v
	 */
	public void Submit(View v){
		courseListView.removeFooterView(FooterView);
		// The course adapter is asked itself, as the history list's footer wraps it.
		int pos=listBlockAdapter.GetCheckPos();
		// -1 means no row is checked.
		if(pos==-1){
			ToastUtil.show(this, "请选择课程！");
		}else{
			Intent intent = new Intent();
			// pos indexes searchList directly because the adapter was built over that same list.
			intent.putExtra("courseID", searchList.get(pos).get("module_content_ID"));
			// RESULT_CANCELED carries the chosen course id, while fanhui's RESULT_OK carries
			// nothing; the caller has to read the result codes this way round.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}
	/**
	 * 填充历史浏览 数据
	 */
	private void FillHistory(){
    	// History is fetched only while searchList is empty; picking history empties it first, so
    	// search results are not shown as history. The fetch starts from the first page.
    	if(searchList.size() <= 0){
    		historyPage = "0";
        	// The listener is attached again on each fresh load and only asks for more once rows
        	// exist.
        	more_content.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(searchList.size() > 0){
						more_content.setClickable(false);
						FillMoreHistory();
						refresh_progress.setVisibility(View.VISIBLE);
					}
				}
        	});

			sp.show();

    		new Thread(){
    			public void run(){
    				List<NameValuePair> list = new ArrayList<NameValuePair>();
    				list.add(new BasicNameValuePair("history.channelid", ConstValue.CHANNEL_ID));
    				list.add(new BasicNameValuePair("history.userid", UserInfo.getUserId()));
    				list.add(new BasicNameValuePair("history.datetime", historyPage));
    				list.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
    				
    				String content = SendService.receiveData(context,"GetContentForHistory.action",list);
    				// A null response or a parse failure falls through to message 4, which closes
    				// the progress dialog.
    				if(content != null){
    					try{
        					String note_content = StringUtil.decodeUtf8(content);
							// The first page is parsed straight into searchList on the worker
							// thread; message 2 then builds the adapter over it.
							CourseParseUtil.jsonToListArray(note_content,searchList);
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							return;
					 	}catch(Exception e){
					 	e.printStackTrace();
						}
    				   }					
    				handler.sendEmptyMessage(4);
    			}
    		}.start();

    	}
	
	}
	private void FillMoreHistory(){
		sp.show();
		// Reads the last row's content_time as the cursor; the footer only asks for more once
		// searchList holds rows.
		historyPage = searchList.get(searchList.size() - 1).get("content_time");
		new Thread(){
			public void run(){
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("history.channelid", ConstValue.CHANNEL_ID));
				list.add(new BasicNameValuePair("history.userid", UserInfo.getUserId()));
				list.add(new BasicNameValuePair("history.datetime", historyPage));
				list.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));	
				String content = SendService.receiveData(context,"GetContentForHistory.action",list);	
				if(content != null){
					try{
    					String note_content = StringUtil.decodeUtf8(content);
						// New rows are parsed into their own list and join searchList when
						// message 3 reaches the UI thread.
						List<Map<String, String>> more = new ArrayList<Map<String, String>>();
						CourseParseUtil.jsonToListArray(note_content,more);
						Message msg = new Message();
						msg.what = 3;
						msg.obj = more;
						handler.sendMessage(msg);
						return;
				 		}catch(Exception e){
				 			e.printStackTrace();
				 		}
				        }
				handler.sendEmptyMessage(4);
			}
		}
		.start();
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter's receiver when the screen goes away, matching the unregister
		// before each adapter swap.
		if (listBlockAdapter != null) listBlockAdapter.unregisterReceiver();
		super.onDestroy();
	}
}
