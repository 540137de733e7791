/*
 * Shows a study map screen: it posts a request for course tags, parses the reply into SearchTag
 * groups and builds a header or spacer plus rows of tag buttons for each group. The search box,
 * each header and each tag button all open SearchResultActivity with a keyword and a "type" extra
 * of "search", "head" or "tag". A drop-down popup offers two course categories, and the choice
 * sets companyId and companySearchFlag, which only the search button sends on. initView must run
 * before initPopuptWindow, because the popup setup writes to the choice button.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.study.entity.SearchTag;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.util.CommonUtils;

import java.util.List;

import org.json.JSONObject;

public class StudyMapActivity extends BaseActivity {
	
	private Button search,choice;
	private EditText edit;
	private TextView scho,qiye;
	private PopupWindow mPopupWindow;
	private List<SearchTag> searchList;
	private String result;
	
	
	/**
	 * "0" with a false flag means the first category; the second popup item replaces both with the
	 * user's company id and true.
	 */
	private String companyId = "0"; 
	private boolean companySearchFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_map);
		
		// addView later finds its container by id in the layout set just above, so setContentView
		// has to come before this request.
		getCourseTags();
		
		initView();
		// Must follow initView, since it sets text on the choice button and anchors the popup to
		// it.
		initPopuptWindow();

	}
	
	public void initView(){
		search = (Button)findViewById(R.id.studymap_search);
		edit = (EditText)findViewById(R.id.studymap_edit);
		choice = (Button)findViewById(R.id.studymap_choice);
		
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// 8dp converted to pixels for the screen density, e.g. 16px at density 2.0;
				// padding is reapplied after each background swap because a background drawable
				// can bring its own padding.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,getResources().getDisplayMetrics());
				if(hasFocus){
					search.setBackgroundResource(R.drawable.study_search_btn_search_f);
					search.setPadding(px, px, px, px);
				}else
				{
					search.setBackgroundResource(R.drawable.study_search_btn_search);
					search.setPadding(px, px, px, px);
				}
			}
		});
		
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String content = edit.getText().toString();
				// Only an exactly empty string is rejected; a keyword of spaces is still sent.
				if(content.equals("")){
					ToastUtil.show(StudyMapActivity.this, "请输入搜索关键字");
				}else{
					Intent intent = new Intent(StudyMapActivity.this,SearchResultActivity.class);
					intent.putExtra("keyword", content);
					intent.putExtra("type", "search");
					intent.putExtra("companyId", companyId);
					intent.putExtra("companySearchFlag", companySearchFlag);
					startActivity(intent);
				}
			}
		});
		
		choice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.showAsDropDown(choice);
			}
		});
		
	}
	
	
	private void initPopuptWindow()
	{
		// These defaults stay when the asset is missing or malformed, since the catch below
		// ignores every failure; if only the second title fails to load, the first keeps the asset
		// value and the second the default.
		final String[] categoryArray = {"平台课程","企业课程"};
		try {
			String courseCategoryCfgStr = CommonUtils.getFromAssets(getApplicationContext(),"study_map_course_category");
			JSONArray categoryList = JSONArray.parseArray(courseCategoryCfgStr);
			categoryArray[0] = categoryList.getJSONObject(0).getString("title");
			categoryArray[1] = categoryList.getJSONObject(1).getString("title");
		} catch (Exception e) {
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);

		View view = inflater.inflate(R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 动画效果
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// A background must be set for outside touches to dismiss the popup on older platforms.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		
		scho = (TextView)view.findViewById(R.id.scho_lesson);
		qiye = (TextView)view.findViewById(R.id.qiye_lesson);
		
		scho.setText(categoryArray[0]);
		qiye.setText(categoryArray[1]);
		
		// The button starts on the first category, matching the initial companyId of "0".
		choice.setText(categoryArray[0]);
		
		scho.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choice.setText(categoryArray[0]);
				companyId = "0";
				companySearchFlag = false;
				mPopupWindow.dismiss();
			}
		});
		
		
		qiye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choice.setText(categoryArray[1]);
				// The company id is read when the item is tapped, not when the popup is built.
				companyId = UserInfo.getCompanyId();
				companySearchFlag = true;
				mPopupWindow.dismiss();
			}
		});
		
	}
	
	
	private void getCourseTags(){
		final SchoProgress sp = SchoProgress.createDialog(StudyMapActivity.this);
		sp.setMessage("正在获取数据...");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		
		HttpUtilsSingleton.getInstance().post("studyPage/QueryTagForStudyMap.action", params, new RequestCallbackEx<String>() {

			@Override
			public void onStart() {
				sp.show();
				super.onStart();
			}

			@Override
			public void onFinish() {
				sp.dismiss();
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				 result = responseInfo.result;
				// A null or empty reply adds no views; any exception from parsing or building the
				// rows is only printed, so rows added before it stay.
				if(!TextUtils.isEmpty(result)){
					result = StringUtil.decodeUtf8(result);
					try {
						searchList = JSONArray.parseArray(result,SearchTag.class);
						addView(searchList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				// Failure only goes to the base handling, leaving the page without tags.
				super.onNo(error, msg);
			}
		});
	}
	
	//动态添加view  通过读数据
	private void addView(final List<SearchTag> lists){
		LinearLayout ll = (LinearLayout)findViewById(R.id.scroll_linearlayout);
		
		// Stays false when the asset is missing, is not valid JSON or lacks the key, so each group
		// then gets a plain spacer instead of a header.
		boolean isShowHeaderTag = false;
		String cfg = CommonUtils.getFromAssets(getApplicationContext(),"studymap");
		try {
			JSONObject jb = new JSONObject(cfg);
			isShowHeaderTag = jb.getBoolean("isShowHeaderTag");
			
		} catch (Exception e) {
		}
		
		getLayoutInflater();
		LayoutInflater li = LayoutInflater.from(this);	
		for(int i=0;i<lists.size();i++){
			if(isShowHeaderTag){
				final String abilityName = lists.get(i).getAbilityName();
				final String abilityId = String.valueOf(lists.get(i).getAbilityId());
				LinearLayout header = (LinearLayout)li.inflate(R.layout.study_map_header, ll,false);
				ImageView iv = (ImageView)header.findViewById(R.id.study_map_header_image);
				TextView tv = (TextView)header.findViewById(R.id.study_map_header_text);
				tv.setText(abilityName);
				header.findViewById(R.id.study_map_header).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StudyMapActivity.this,SearchResultActivity.class);
						intent.putExtra("keyword", abilityName);
						intent.putExtra("type", "head");
						intent.putExtra("abilityId", abilityId);
						startActivity(intent);	
					}
				});
				// Header image colours alternate by group index: even groups use studymap_1, odd
				// ones studymap_2.
				if(i%2 == 0){
					iv.setBackgroundColor(getResources().getColor(R.color.studymap_1));
				}else{
					iv.setBackgroundColor(getResources().getColor(R.color.studymap_2));
				}
				ll.addView(header);
			}else{
				//添加间隔view
				View block = new View(this);
				// A 15dp high, full-width light gray block separating tag groups.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getResources().getDisplayMetrics()));
				block.setLayoutParams(lp);
				block.setBackgroundColor(Color.parseColor("#efefef"));
				ll.addView(block);
			}
			
				
			//content
			String[] listArray = lists.get(i).getTagArray();
			LinearLayout content = null;
			int count = 0;
			// Each inflated content row has three buttons: a new row starts whenever j is a
			// multiple of 3 and count picks btn0 to btn2; e.g. 7 tags give rows at j = 0, 3 and 6,
			// and the last row only fills btn0, while an empty tag array adds no row.
			for(int j=0;j<listArray.length;j++){
				Button btn = null;
				if(j%3 == 0){				
					content = (LinearLayout)li.inflate(R.layout.study_map_content, null);			
					ll.addView(content);
					count = 0;	
				}
				
				if(count == 0){
					btn = (Button)content.findViewById(R.id.study_map_content_btn0);
				}else if(count == 1){
					btn = (Button)content.findViewById(R.id.study_map_content_btn1);
				}else if(count == 2){
					btn = (Button)content.findViewById(R.id.study_map_content_btn2);
				}
				// Held per iteration so each button's listener searches for its own tag text.
				final String tag = listArray[j];
				btn.setText(tag);
				btn.setBackgroundResource(R.drawable.study_map_item_selector);	
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StudyMapActivity.this,SearchResultActivity.class);
						intent.putExtra("keyword", tag);
						intent.putExtra("type", "tag");
						startActivity(intent);					
					}
				});
				count++;
			}
		}	
		
	}

	public void back(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup, otherwise it finishes. Other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	
}
