/*
 * Lets the user find a course, either by keyword across all courses or within their own browsing
 * history, and hands the chosen course back to the calling screen. Tags read from a local tag
 * database fill a floating tag cloud, and tapping one runs the same search as the search button. A
 * popup spinner sets searchType, which decides the server action SearchCourse calls; picking
 * history also loads the history list at once. Every result lands in the shared searchList, which
 * the adapter wraps, and background work reports back through the handler, whose message code
 * decides whether the list is rebuilt or extended. History is paged by sending the content_time of
 * the last loaded row.
 */
package com.sylefen.manager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.ListBlockViewChoseCourseAdapter;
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

/*
 * 关键字搜索类
 */
public class SearchCourseActivity extends BaseActivity {
	/**
	 * Keyword input; the handler clears it once a search has finished.
	 */
	protected EditText inputText;
	protected View searchView;
	protected Button search,share;
	
	/**
	 * spinner_btn shows the current mode label; change feeds another batch of tags into the cloud.
	 */
	private Button spinner_btn,change;
	private View spinnerView;
	/**
	 * Arrow icon that switches between the fold and unfold images as the popup opens and closes.
	 */
	private ImageView sanjiao;
	
	protected ListView courseListView;
	/**
	 * tagView holds the tag cloud, courseView the result list, and headView the result count,
	 * which stays hidden in history mode.
	 */
	protected View tagView,courseView,headView;
	protected TextView courseNum;
	/**
	 * Null until the first non-empty result arrives; a new adapter is built for each keyword
	 * search and for each first history page.
	 */
	protected ListBlockViewChoseCourseAdapter listBlockAdapter;
	
	private PopupWindow popupWindow;

	private KeywordsFlow keyFlow;
	/**
	 * Filled once from the tag database and reused for every batch.
	 */
	private List<String> keywordsList=new ArrayList<String>();
	
	// 全部课程
	protected List<Map<String, String>> searchList = new ArrayList<Map<String, String>>();
	private HttpGetData httpGetData;
	protected SchoProgress sp;
	
	/**
	 * 0 searches all courses, 1 searches history; as an int field it starts at 0.
	 */
	private int searchType;
	private TextView btnAll,btnHistory;
	// 历史浏览
	private String historyPage = "0";
	
	private Button more_content;
	/**
	 * "Load more" footer, shown only under the history list.
	 */
	protected View FooterView; 
	protected ProgressBar refresh_progress;
	
	/**
	 * Application context handed to SendService from the worker threads.
	 */
	private Context context;
	private final String []type=new String[]{"全部课程","历史浏览"};
	/**
	 * Runs on the main thread. what 1 means a keyword search finished, 2 the first history page, 3
	 * an extra history page, 4 a failed history load. Cases 1 and 2 rebuild the adapter; case 3
	 * appends the page's rows here and only refreshes the existing one.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 1:
				// Re-enables the button that SearchCourse disabled for the length of the request.
				search.setClickable(true);
				inputText.setText("");
				GetCourseView(searchList);
				sp.dismiss();
				break;
			case 2:
				GetHistoryView(searchList);
				sp.dismiss();
				break;
			case 3:
				// Rows are appended on the main thread before notifyDataSetChanged, so the
				// adapter, which wraps searchList, sees them in the same pass.
				searchList.addAll((List<Map<String, String>>) msg.obj);
				more_content.setClickable(true);
				refresh_progress.setVisibility(View.GONE);
				listBlockAdapter.notifyDataSetChanged();
				sp.dismiss();
				break;
			case 4:
				more_content.setClickable(true);
				refresh_progress.setVisibility(View.GONE);
				sp.dismiss();
				ToastUtil.show(SearchCourseActivity.this, "加载失败！");
				break;
			default:
				break;
			}
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=getApplicationContext();
		setContentView(R.layout.search_course);
		inputText=(EditText)findViewById(R.id.inputText);
		search=(Button)findViewById(R.id.search);
		spinner_btn=(Button)findViewById(R.id.spinner_btn);
		spinnerView=findViewById(R.id.spinnerView);
		sanjiao=(ImageView)findViewById(R.id.sanjiao);
		change=(Button)findViewById(R.id.change);
		courseListView=(ListView)findViewById(R.id.courseListView);
		keyFlow=(KeywordsFlow)findViewById(R.id.keyFlow);
		searchView=findViewById(R.id.searchView);
		tagView=findViewById(R.id.tagView);
		courseView=findViewById(R.id.courseView);
		courseNum=(TextView)findViewById(R.id.courseNum);
		share=(Button)findViewById(R.id.share);
		headView=findViewById(R.id.headView);
		
		// The screen opens on the tag cloud; the result list stays hidden until something is
		// found.
		courseView.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		
		// Inflated once and reused, so it can be added and removed by reference.
		FooterView = LayoutInflater.from(this).inflate(R.layout.homepage_footer, null);
		more_content = (Button) FooterView.findViewById(R.id.more_content);
		refresh_progress = (ProgressBar) FooterView.findViewById(R.id.refresh_progress);
		sp = SchoProgress.createDialog(this);
		
		
		InitKeyWordsFlow();
		SetMySpinner();
		
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchCourse(inputText.getText().toString());
			}
		});
		
		// The helper receives the handler, which is how finished searches reach case 1.
		httpGetData = new HttpGetData(this,handler);
	}

	/*
	 * 初始化热搜
	 */
	private void InitKeyWordsFlow(){
		keyFlow.setDuration(800l);
        keyFlow.setOnItemClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only TextView children carry a keyword to search for.
				if (v instanceof TextView) {
					String keyword = ((TextView) v).getText().toString();
	            	SearchCourse(keyword);
				}
			}
		});
        DBTagHelper db = new DBTagHelper(this);
        // 从数据库中读取tag列表
        db.readAll(keywordsList);
        // With no stored tags the cloud is left empty.
        if (keywordsList.size() > 0) {
        	KeywordsFlow.feedKeywordsFlow(keyFlow, keywordsList);
        	keyFlow.go2Show(2);
        }
        // 换一批标签
        change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// keywordsList is never reloaded, so each new batch is drawn from the same stored
				// tags.
				keyFlow.rubKeywords();
	            if(keywordsList.size()>0){
            	KeywordsFlow.feedKeywordsFlow(keyFlow, keywordsList);
            	keyFlow.go2Show(2);
	            }
			}
		});
	}
	/*
	 * 初始化spinner
	 */
	private void SetMySpinner(){
		View popupWindow_view = getLayoutInflater().inflate(R.layout.search_course_buton_popupwindow, null,false);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// Focusable plus outside-touchable plus a background drawable let a tap outside the popup
		// dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Resets the arrow however the popup closes, including a tap outside it.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				sanjiao.setBackgroundResource(R.drawable.search_icon_unfold);
			}
		});
		 btnAll = (TextView) popupWindow_view.findViewById(R.id.btnAll);
		 btnHistory = (TextView) popupWindow_view.findViewById(R.id.btnHistory);
		 
		btnAll.setText(type[0]);
		btnHistory.setText(type[1]);
		
		spinnerView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// spinnerView toggles the popup: a second tap closes it.
				if(popupWindow.isShowing()){
					sanjiao.setBackgroundResource(R.drawable.search_icon_unfold);
					popupWindow.dismiss();
				}
				else{
					popupWindow.showAsDropDown(spinnerView, 0, 0);
					sanjiao.setBackgroundResource(R.drawable.search_icon_fold);
				}
			}
		});
		
		//按全部
		btnAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spinner_btn.setText("按全部");
				popupWindow.dismiss();
				// Returns to the tag cloud without clearing searchList.
				tagView.setVisibility(View.VISIBLE);
				courseView.setVisibility(View.GONE);
				searchType=0;
			}
		});
		//按照历史
		btnHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spinner_btn.setText("按历史");
				popupWindow.dismiss();
				searchType=1;
				// Clearing first is required: FillHistory fetches only when the list is empty. The
				// notify keeps an existing adapter in step with the emptied list.
				searchList.clear();
				if (listBlockAdapter != null) listBlockAdapter.notifyDataSetChanged();
				tagView.setVisibility(View.GONE);
				headView.setVisibility(View.GONE);
				courseView.setVisibility(View.VISIBLE);
				FillHistory();
			}
		});
	}
	
	/***
	 * 根据key搜索课程
	 * @param keyWord 搜索的关键字
	 */
	protected void SearchCourse(String keyWord){
		// Only the empty string is rejected; a keyword of spaces is still sent.
		if (keyWord.equals(""))
			ToastUtil.show(this, "关键字不能为空");
		else{
			sp.setMessage("正在搜索...");
			sp.show();
			// Stays unclickable until handler case 1 runs.
			search.setClickable(false);
			// Old rows are dropped so new results don't mix with them.
			searchList.clear();
			if (listBlockAdapter != null) listBlockAdapter.notifyDataSetChanged();
			//按全部
			if (searchType==0) {
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				// Parameter names come from Interface in index order: user id, channel id,
				// keyword.
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_PARAM[0],UserInfo.getUserId()));
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_PARAM[1],ConstValue.CHANNEL_ID));
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_PARAM[2],keyWord));
				// The trailing 1 is the code that handler case 1 treats as a finished keyword
				// search.
				httpGetData.FillCourseData(list,"SearchContent.action",searchList,Interface.COURSE_RESULT,1);
			}
			//历史浏览
			else if(searchType==1){
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_IN_HISTORY_PARAM[0],UserInfo.getUserId()));
				list.add(new BasicNameValuePair(Interface.SEARCH_COURSE_IN_HISTORY_PARAM[1],keyWord));
				// The history search sends only user id and keyword, with no channel id.
				httpGetData.FillCourseData(list,"SearchContentForHistory.action",searchList,Interface.COURSE_RESULT,1);
			}
			
		}
	}
	
	/**
	 * 显示搜索结果
	 */
	protected void GetCourseView(List<Map<String, String>> list){
		// On an empty result the current view stays as it is and only a toast appears.
		if (list.size()>0) {
			searchView.setVisibility(View.GONE);
			tagView.setVisibility(View.GONE);
			courseView.setVisibility(View.VISIBLE);
			headView.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);
			// Shows the number of rows in this result.
			courseNum.setText(Integer.toString(list.size()));
			listBlockAdapter=new ListBlockViewChoseCourseAdapter(this, list);
			// Keyword results are not paged, so the history footer is taken off before the adapter
			// is set.
			courseListView.removeFooterView(FooterView);
			courseListView.setAdapter(listBlockAdapter);
		} else {
			ToastUtil.show(this, "未搜索到相关课程！");
		}
	}
	/*
	 * 展现历史浏览的信息
	 * @param list
	 */
	protected void GetHistoryView(List<Map<String, String>> list){
		if (list.size()>0) {
			courseView.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);
			// Counts only the first page; later pages from case 3 do not update this number.
			courseNum.setText(Integer.toString(list.size()));
			listBlockAdapter=new ListBlockViewChoseCourseAdapter(this, list);
			// The footer is added only once, and before setAdapter, which older ListView versions
			// require.
			if (courseListView.getFooterViewsCount() == 0) courseListView.addFooterView(FooterView);
			courseListView.setAdapter(listBlockAdapter);
			tagView.setVisibility(View.GONE);
		} else {
			ToastUtil.show(this, "暂无历史课程记录！");
		}
	}
	
	/*
	 * 返回上级菜单
	 */
	public void fanhui(View v) {
		Intent intent = new Intent();
		// Returns RESULT_OK with no extras, so the caller gets no course this way.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	// 课程选择按钮监听事件，返回父页面
	public void Submit(View v) {
		courseListView.removeFooterView(FooterView);
		// GetCheckPos returning -1 means no row is checked. The course adapter is asked itself, as
		// the history list's footer wraps it.
		int pos = listBlockAdapter.GetCheckPos();
		if (pos == -1) {
			ToastUtil.show(this, "请选择课程！");
		} else {
			Intent intent = new Intent();
			// 课程id
			intent.putExtra("courseID",
					searchList.get(pos).get("module_content_ID"));
			Gson gson = new Gson();
			// The whole row map is sent as JSON so the caller gets every field.
			String json_str = gson.toJson(searchList.get(pos));
			intent.putExtra("courseJsonStr", json_str);
			// A chosen course comes back under RESULT_CANCELED, while fanhui uses RESULT_OK; the
			// caller must check for the extras on that code.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}
	
	/*
	 * 历史浏览
	 */
	private void FillHistory(){
		// Only fetches when nothing is loaded; picking history empties the list first, so rows
		// left over from a keyword search are not shown as history. The fetch starts from the
		// first page.
		if (searchList.size()<=0) {
			historyPage = "0";
			// The "load more" handler reads the last row, so it does nothing while the list is
			// empty.
			more_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (searchList.size() > 0) {
						// Blocked until handler case 3 or 4 re-enables it, so only one extra page
						// loads at a time.
						more_content.setClickable(false);
						FillMoreHistory();
						refresh_progress.setVisibility(View.VISIBLE);
					}
				}
			});
			sp.show();
			new Thread(){
				@Override
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("history.channelid",ConstValue.CHANNEL_ID));
					list.add(new BasicNameValuePair("history.userid", UserInfo.getUserId()));
					// historyPage was reset to "0" above, so this requests the first page.
					list.add(new BasicNameValuePair("history.datetime", historyPage));
					list.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
					
					// A null response or a parse failure posts message 4, which dismisses the
					// progress dialog shown above.
					String content = SendService.receiveData(context,"GetContentForHistory.action", list);
					if (content != null) {
						try {
							String note_content = StringUtil.decodeUtf8(content);
							// Parsed rows go straight into searchList, and case 2 then builds the
							// adapter over them.
							CourseParseUtil.jsonToListArray(note_content,searchList);
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 从最后一条记录的时间起加载更多历史浏览
	 */
	private void FillMoreHistory() {
		sp.show();
		// 获取最后一个元素的content_time
		historyPage = searchList.get(searchList.size() - 1).get("content_time");
		new Thread() {
			public void run() {
				// 调用接口获取某一页的值
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("history.channelid",ConstValue.CHANNEL_ID));
				list.add(new BasicNameValuePair("history.userid", UserInfo.getUserId()));
				list.add(new BasicNameValuePair("history.datetime", historyPage));
				list.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
				String content = SendService.receiveData(context,"GetContentForHistory.action", list);
				if (content != null) {
					try {
						String note_content = StringUtil.decodeUtf8(content);
						// The page is parsed into its own list and appended by handler case 3.
						List<Map<String, String>> more = new ArrayList<Map<String, String>>();
						CourseParseUtil.jsonToListArray(note_content,more);
						Message msg=new Message();
						msg.what=3;
						msg.obj=more;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(4);
					}
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
}
