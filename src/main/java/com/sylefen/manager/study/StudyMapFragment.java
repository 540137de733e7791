/*
 * Shows a study map: a search box that opens SearchResultActivity with the typed keyword, and a
 * scrolling list of tag buttons built from a server reply. onCreateView inflates the layout into
 * v, starts the tag request, then wires the search controls. When the reply arrives, its JSON
 * array is parsed into SearchTag objects, and addView lays each one out as an optional clickable
 * header followed by rows of up to three tag buttons. Every click path hands its keyword to
 * SearchResultActivity with a type extra of search, head or tag.
 */
package com.sylefen.manager.study;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchResultActivity;
import com.sylefen.manager.study.entity.SearchTag;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.module.task.util.CommonUtils;

import java.util.List;

import org.json.JSONObject;

public class StudyMapFragment extends Fragment{
	/**
	 * Raw body of the last tag reply, replaced by its decoded form; only the request callback
	 * writes it.
	 */
	private String result;
	private PopupWindow mPopupWindow;
	private Button search;
	private EditText edit;
	/**
	 * Tags parsed from the last successful reply; this same list is what addView lays out.
	 */
	private List<SearchTag> searchList;
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("onCreate");
	}
	
	@Override
	public void onResume() {
		LogUtils.d("onResume");
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtils.d("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d("onCreateView");
		// v must be set before getCourseTags, because the reply handler's addView looks up its
		// container through v.
		v = inflater.inflate(R.layout.study_map_frame, null);
		getCourseTags();
		initView();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtils.d("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	
    public void onDestory() {
		super.onDestroy();
		getActivity().finish();
	}
	
	public void initView(){
		search=(Button)v.findViewById(R.id.studymap_search);
		edit=(EditText)v.findViewById(R.id.studymap_edit);
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 8 dp converted to pixels for the current screen density, e.g. 16 px at a density
				// of 2.
				final int dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, 
						getResources().getDisplayMetrics()); //将dip值转成pix值
				if (hasFocus) {
					search.setBackgroundResource(R.drawable.study_search_btn_search_f);
					// Padding is set again after each background change because setting a
					// background drawable can replace the view's padding with the drawable's own.
					search.setPadding(dip, dip, dip, dip);
				}else{
					search.setBackgroundResource(R.drawable.study_search_btn_search);
					search.setPadding(dip, dip, dip, dip);
				}
			}
		});		
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content=edit.getText().toString();
				// Only an exactly empty field is rejected; text made only of spaces is still sent
				// as the keyword.
				if(content.equals("")){
					ToastUtil.show(getActivity(), "请输入搜索关键字");
				}else{
					Intent intent = new Intent(getActivity(), SearchResultActivity.class);
					intent.putExtra("keyword", content);
					intent.putExtra("type", "search");
					intent.putExtra("companyId", "0");
					startActivity(intent);
				}	
			}
		});
	};
	
	private void getCourseTags() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		// Posts the channel id; the reply is expected to be a JSON array of tag groups matching
		// the fields of SearchTag.
		HttpUtilsSingleton.getInstance().post("studyPage/QueryTagForStudyMap.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				result = responseInfo.result;
				// An empty or null body leaves the screen without tag rows and tells the user
				// nothing.
				if (!TextUtils.isEmpty(result)) {				
					result = StringUtil.decodeUtf8(result);
					// A decode or parse failure is only printed, so no rows are added for that
					// reply.
					try {
						searchList = JSONArray.parseArray(result, SearchTag.class);
						addView(searchList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
			}
		});
	}
	
	/**
	 * Appends to scroll_linearlayout, for each SearchTag in order, either a clickable header or a
	 * grey spacer, then that group's tags three per row. The asset file studymap decides which of
	 * the two: its isShowHeaderTag flag selects headers, and if the asset is missing, unreadable
	 * or lacks the flag, the value stays false and spacers are used.
	 */
	private void addView(final List<SearchTag> lists) {
		LinearLayout ll=(LinearLayout)v.findViewById(R.id.scroll_linearlayout);
		boolean isShowHeaderTag = false;
		String cfg = CommonUtils.getFromAssets(getActivity(), "studymap");
		try {
			JSONObject jb = new JSONObject(cfg);	
			isShowHeaderTag = jb.getBoolean("isShowHeaderTag");	
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		for (int i=0;i<lists.size();i++) {
			getActivity().getLayoutInflater();
			LayoutInflater li = LayoutInflater.from(getActivity());
			if (isShowHeaderTag) {
				final String abilityName = lists.get(i).getAbilityName();
				final String abilityId = String.valueOf(lists.get(i).getAbilityId());
				LinearLayout header=(LinearLayout)li.inflate(R.layout.study_map_header, null);
				ImageView iv=(ImageView)header.findViewById(R.id.study_map_header_image);
				TextView tv=(TextView)header.findViewById(R.id.study_map_header_text);
				tv.setText(abilityName);
				tv.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SearchResultActivity.class);
						intent.putExtra("keyword", abilityName);
						intent.putExtra("type", "head");
						intent.putExtra("abilityId", abilityId);
						startActivity(intent);
					}
				});
				// Header images alternate colors by position: groups 0, 2 and 4 use studymap_1,
				// groups 1 and 3 use studymap_2.
				if (i % 2 == 0) {
					iv.setBackgroundColor(getResources().getColor(
							R.color.studymap_1));
				} else
					iv.setBackgroundColor(getResources().getColor(
							R.color.studymap_2));
				ll.addView(header);//将 header 添加到 ll 中去
			} else {
				View block = new View(getActivity());
				// Without headers, groups are separated by a full-width grey block 15 dp tall.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
				block.setLayoutParams(lp);
				block.setBackgroundColor(Color.parseColor("#efefef"));
				ll.addView(block);
			}
			final String[] listArray=lists.get(i).getTagArray();
			LinearLayout content=null;
			int count = 0;
			// Every third tag starts a new row and resets count, which picks btn0, btn1 or btn2 in
			// that row; with 7 tags, j = 0, 3 and 6 start rows holding 3, 3 and 1 tags, and the
			// last row's btn1 and btn2 keep whatever the layout gives them.
			for (int j=0;j<listArray.length;j++) {
				Button btn=null;
				if(j%3==0){		
					content=(LinearLayout)li.inflate(R.layout.study_map_content, null);
					ll.addView(content);
					count = 0;
				}			
				if (count == 0) {
					btn=(Button)content.findViewById(R.id.study_map_content_btn0);
				}else if (count == 1) {
					btn=(Button)content.findViewById(R.id.study_map_content_btn1);
				}else if (count == 2) {
					btn=(Button)content.findViewById(R.id.study_map_content_btn2);
				}
				final String tag=listArray[j];
				btn.setText(tag);
				btn.setBackgroundResource(R.drawable.study_map_item_selector);
				// Each listener captures its own final tag, so a button always searches for the
				// text it shows.
				btn.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SearchResultActivity.class);
						intent.putExtra("keyword", tag);
						intent.putExtra("type", "tag");	
						startActivity(intent);
					}
				});
				count++;
			}
		}
	}
	
    /**
     * Closes the host activity; the view argument is not used.
     */
    public void back(View v) {
        getActivity().finish();
    }
    
	/**
	 * A back key press first closes mPopupWindow when it is showing, and otherwise finishes the
	 * host activity; true is returned for every key and action.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_DOWN){
			if(mPopupWindow != null && mPopupWindow.isShowing()){ //如果PopupWindow正显示，则先隐藏
				mPopupWindow.dismiss();
			}else{
				getActivity().finish();
			}
		}
		return true;
	}
}
