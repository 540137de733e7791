/*
 * Shows a paged, pull-to-refresh list of course content filtered by two rows of horizontally
 * scrolling tag buttons, one for course tags and one for ability tags. onCreate builds a default
 * "全部" tag for each row and requests both tag lists from the server; the buttons are added once
 * the view exists, whichever of view creation or the network reply happens last, with the addTag
 * flags stopping duplicates. Selecting a tag, refreshing or asking for more all go through
 * loadCourse, which reads the two selected buttons' tags and posts to the course tag's action.
 * Replies are parsed into maps inside all_content_list, which the adapter shares, and page and
 * hadMore state is kept on each CourseTag object.
 */
package com.sylefen.manager.study;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.customview.BaseTools;
import com.sylefen.manager.customview.ColumnHorizontalScrollView;
import com.sylefen.manager.study.entity.AbinityTag;
import com.sylefen.manager.study.entity.CourseTag;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its list's refresh and get-more listener, and both calls end in loadCourse.
 */
public class ClassroomCourseFragment extends Fragment implements 
		PullListView.OnRefreshListener, PullListView.OnGetMoreListener{
	//模块标签条 ColumnHorizontalScrollView
	private ColumnHorizontalScrollView mColumnHorizontalScrollView,mColumnHorizontalScrollView2;
	/**
	 * Containers for the tag buttons; a button's child index matches the index it was added with,
	 * and index 0 is always the default tag.
	 */
	private LinearLayout mRadioGroup_content,mRadioGroup_content2;
	private RelativeLayout rl_column,rl_column2;
	public ImageView shade_left, shade_left2;
	public ImageView shade_right, shade_right2;
	//当前选择的模块标签
	private int columnSelectIndex = 0;
	private int columnSelectIndex2 = 0;
	/**
	 * Screen width in pixels, used by selectTab and selectTab2 to center the chosen button.
	 */
	private int mScreenWidth = 0;
	//当前选择的模块标签栏目
	private View selectedView,selectedView2;
	
	/**
	 * Created in onCreate and kept across view recreation, so it outlives each inflated view and
	 * is released only in onDestroy.
	 */
	private CourseAdapter courseAdapter;
	
	//模块标签列表
	private List<CourseTag> courseTags = null; 
	private List<AbinityTag> abinityTags = null;
	
	/**
	 * Default tags used when no button is selected yet; they also supply the first button in each
	 * row.
	 */
	private CourseTag courseTag;
	private AbinityTag abinityTag;
	
	private PullListView pullListView;
	/**
	 * True only between onCreateView and onDestroyView, so tag replies that arrive while no view
	 * exists are stored but not turned into buttons.
	 */
	private boolean createView = false;
    /**
     * The same list instance is handed to the adapter, so jsonToList changes it in place and then
     * only notifies the adapter.
     */
    private List<Map<String, String>> all_content_list = new ArrayList<Map<String, String>>();
	/**
	 * Set once a tag request returns a non-empty body; onRefresh repeats only the requests whose
	 * flag is still false.
	 */
	private boolean getAbilityTags = false;
	private boolean getCourseTags = false;
	
	boolean addTag1 = false,addTag2 = false;
	
	/**
	 * Incremented for every course request; a reply whose own number no longer matches is dropped
	 * in onYes, so a late answer for an old tag cannot overwrite the list.
	 */
	private int courseRequestSeq = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("onCreate");
		
		courseTag = new CourseTag();
		courseTag.setTagId(0);
		courseTag.setName("全部");
		// The default course tag posts to this action, so selecting "全部" loads content from every
		// module.
		courseTag.setAction("studyPage/QueryMainContent.action");
		
		abinityTag = new AbinityTag();
		abinityTag.setId(0);
		abinityTag.setContent("");
		abinityTag.setName("全部");
		abinityTag.setOrderdiy(0);
		// A company id that is not numeric falls back to 0, and loadCourse then makes no request
		// and marks the list as having no more items.
		try{
			abinityTag.setCompanyid(Integer.parseInt(UserInfo.getCompanyId()));
		}catch(NumberFormatException e){
			abinityTag.setCompanyid(0);
			e.printStackTrace();
		}
		
		// The tag requests start before any view exists; their results wait in the fields until
		// initView or the callback adds them.
		getCourseTags();
		getAbinityTags();
		
		courseAdapter = new CourseAdapter(getActivity(),all_content_list);
	}
	
	
	/**
	 * Fetches the ability tags for this channel and company, and adds them as buttons in the
	 * second row when the view is already created.
	 */
	private void getAbinityTags() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("nenglimokuai.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("nenglimokuai.companyid", UserInfo.getCompanyId());
		// With company id "0" no request is made, abinityTags stays null, and only the default
		// ability button is shown; the flag stays false, so each refresh checks again.
		if(!"0".equals(UserInfo.getCompanyId())){
		HttpUtilsSingleton.getInstance().post("QueryNenglimokuai_1.action",params, new RequestCallbackEx<String>() {
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					// The flag is set before parsing, so a reply that fails to parse is not
					// requested again on refresh.
					getAbilityTags = true;
					result = StringUtil.decodeUtf8(result);
					LogUtils.d(result);
					try{
						abinityTags = (JSONArray.parseArray(result, AbinityTag.class));
					}catch(Exception e){
						e.printStackTrace();
						ToastUtil.show(getActivity(), "解析能力标签结果错误");
						return;
					}
					if(createView)
						addSelection2(abinityTags);
				}
			}
			
			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
			}
		});
		}
	}

	/**
	 * Fetches the active course tags for the channel, and adds them as buttons in the first row
	 * when the view is already created.
	 */
	private void getCourseTags() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("actionTag.state", "1");
		params.addBodyParameter("actionTag.channelId", ConstValue.CHANNEL_ID);
		HttpUtilsSingleton.getInstance().post("studyPage/getActionTagList.action",params, new RequestCallbackEx<String>() {
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					getCourseTags = true;
					result = StringUtil.decodeUtf8(result);
					try{
						courseTags = (JSONArray.parseArray(result, CourseTag.class));
					}catch(Exception e){
						e.printStackTrace();
						ToastUtil.show(getActivity(), "解析课程标签结果错误");
						return;
					}
					if(createView)
						addSelection(courseTags);
				}
			}
			
			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
			}
		});
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.homepage_business, null);
		mScreenWidth = BaseTools.getWindowsWidth(getActivity());
		initView(v);
		createView = true;
		// createView is set after initView, so replies that arrive from here on add buttons
		// straight away instead of waiting for initView.
		pullListView.performRefresh();
		return v;
	}
	
	/**
	 * Builds the course request from the selected course tag (page and action) and the selected
	 * ability tag (company and ability id).
	 */
	private void loadCourse(boolean getMore,boolean byUser){ 
		// Falls back to the default tags when nothing is selected; after initView the index 0
		// button is selected, so this normally reads its tag.
		CourseTag courseTag = selectedView == null?this.courseTag:(CourseTag) selectedView.getTag();
		
		AbinityTag abinityTag = selectedView2 == null?this.abinityTag:(AbinityTag) selectedView2.getTag();
		
		// A fresh load restarts paging at page 1 with more assumed. Paging state lives on each
		// tag, so every course tag keeps its own page count.
		if(!getMore)
			courseTag.setPage(1);
		
		if(!getMore)courseTag.setHadMore(true);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", courseTag.getPage() + "");
		params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("maincontent.companyid", abinityTag.getCompanyid() + "");
		params.addBodyParameter("maincontent.abilityid", abinityTag.getId() + "");
		params.addBodyParameter("maincontent.tableId", "0");
		
		// A company id of 0 skips the network and ends the refresh at once. For example, a
		// non-numeric company id parsed to 0 in onCreate leaves the list empty with "no more".
		if(abinityTag.getCompanyid() != 0)
			getCourse(courseTag.getAction(),params,all_content_list,getMore,courseTag);
		else {
			pullListView.refreshComplete();
			pullListView.setNoMore();
		}
	}
	
	/**
	 * Posts one page request; the reply is merged into list, appended or replacing it according to
	 * append, and paging state is written to tag.
	 */
	private void getCourse(String action, RequestParams params, final List<Map<String, String>> list, final boolean append, final CourseTag tag) {
		// Taken before posting, so of several requests in flight only the most recent one may
		// apply its reply.
		final int seq = ++courseRequestSeq;
		HttpUtilsSingleton.getInstance().post(action,params, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				super.onStart();
				
			}
			
			// Runs for stale replies too. It reads hadMore from the currently selected button's
			// tag, not from the tag passed in.
			@Override
			public void onFinish() {
				pullListView.refreshComplete();
				CourseTag tag = (CourseTag) selectedView.getTag();
				if(tag.isHadMore())
					pullListView.getMoreComplete();
				else pullListView.setNoMore();
			}
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				if (seq != courseRequestSeq)
					return;
				String result = responseInfo.result;
				if (TextUtils.isEmpty(result)) {
					ToastUtil.show(getActivity(), "更新课程失败");
				} else {
					result = StringUtil.decodeUtf8(result);
					LogUtils.d(result);
					// jsonToList also moves the tag to its next page and sets hadMore from the
					// item count.
					jsonToList(result,list,append,tag);
				}
			}
			
			@Override
			public void onNo(HttpException error, String msg) {
				ToastUtil.show(getActivity(), "更新课程失败");
				super.onNo(error, msg);
			}
		});
	}

	/**
	 * Notifies the adapter of changes to the shared list, then sets the list's more/no-more state
	 * from the selected course tag.
	 */
	private void updateListView(
			List<Map<String, String>> listItems) {
		courseAdapter.notifyDataSetChanged();
		if(selectedView != null){
			if(((CourseTag)selectedView.getTag()).isHadMore())pullListView.setHasMore();
			else pullListView.setNoMore();
		}
	}

	/**
	 * Binds both tag rows to their scroll views and shades, hooks this fragment to the list, and
	 * adds the buttons known so far.
	 */
	private void initView(View v) {
		rl_column = ((RelativeLayout)v.findViewById(R.id.rl_column));
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView)v.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout)v.findViewById(R.id.mRadioGroup_content);
		shade_left = (ImageView)v.findViewById(R.id.shade_left);
		shade_right = (ImageView)v.findViewById(R.id.shade_right);
		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content, shade_left, shade_right, rl_column);
		
		rl_column2 = ((RelativeLayout)v.findViewById(R.id.rl_column2));
		mColumnHorizontalScrollView2 = (ColumnHorizontalScrollView)v.findViewById(R.id.mColumnHorizontalScrollView2);
		mRadioGroup_content2 = (LinearLayout)v.findViewById(R.id.mRadioGroup_content2);
		shade_left2 = (ImageView)v.findViewById(R.id.shade_left2);
		shade_right2 = (ImageView)v.findViewById(R.id.shade_right2);
		mColumnHorizontalScrollView2.setParam(getActivity(), mScreenWidth, mRadioGroup_content2, shade_left2, shade_right2, rl_column2);
		
		pullListView = (PullListView) v.findViewById(R.id.listview);
		pullListView.setOnRefreshListener(this);
		pullListView.setOnGetMoreListener(this);
		pullListView.setAdapter(courseAdapter);
		// Adds the two default buttons plus any tag lists that were downloaded before the view
		// existed.
		addSelection();
	}

	private void addSelection() {
		addSelection(courseTag,0);
		addSelection2(abinityTag,0);
		addSelection(courseTags);
		addSelection2(abinityTags);
	}
	
	/**
	 * Creates one course tag button at position index. The CourseTag is stored as the view's tag
	 * so loadCourse can read it back from selectedView.
	 */
	private void addSelection(CourseTag courseTag,int index) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = 8;
		params.rightMargin = 8;
		TextView columnTextView = new TextView(getActivity());
		columnTextView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);
		columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
		columnTextView.setGravity(Gravity.CENTER);
		columnTextView.setPadding(8, 5, 8, 5);
		columnTextView.setId(index);
		columnTextView.setText(courseTag.getName());
		columnTextView.setTag(courseTag);
		columnTextView.setTextColor(getActivity().getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
		// A button whose index matches the last chosen index starts highlighted.
		if (columnSelectIndex == index) {
			columnTextView.setSelected(true);
		}
		columnTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Highlights only the tapped button and scrolls it to the center through
				// selectTab.
				for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
					View localView = mRadioGroup_content.getChildAt(i);
					if (localView != v)
						localView.setSelected(false);
					else{
						localView.setSelected(true);
						selectTab(i);
					}
				}
				// Tapping the already selected button changes nothing else, so no reload happens.
				if(selectedView != v){
					selectedView = v;
					onSelectCourseTag((CourseTag) v.getTag());
				}
			}
		});
		// The index 0 button becomes the selection, so every new view starts on "全部".
		if(index == 0)selectedView = columnTextView;
		// Downloaded tags use index i + 1, which puts them after the default button.
		mRadioGroup_content.addView(columnTextView, index, params);
	}
	
	/**
	 * Same as the course version, but for the ability row; its tapped button becomes
	 * selectedView2.
	 */
	private void addSelection2(AbinityTag abinityTag,int index) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = 8;
		params.rightMargin = 8;
		TextView columnTextView = new TextView(getActivity());
		columnTextView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);
		columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
		columnTextView.setGravity(Gravity.CENTER);
		columnTextView.setPadding(8, 5, 8, 5);
		columnTextView.setId(index);
		columnTextView.setText(abinityTag.getName());
		columnTextView.setTag(abinityTag);
		columnTextView.setTextColor(getActivity().getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
		if (columnSelectIndex2 == index) {
			columnTextView.setSelected(true);
		}
		columnTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < mRadioGroup_content2.getChildCount(); i++) {
					View localView = mRadioGroup_content2.getChildAt(i);
					if (localView != v)
						localView.setSelected(false);
					else{
						localView.setSelected(true);
						selectTab2(i);
					}
				}
				if(selectedView2 != v){
					selectedView2 = v;
					// Reloads with the same call as a course tag change; loadCourse reads both
					// rows' selections itself.
					onSelectCourseTag((AbinityTag) v.getTag());
				}
			}
		});
		if(index == 0)selectedView2 = columnTextView;
		mRadioGroup_content2.addView(columnTextView, index, params);
	}
	
	/**
	 * 标签被选中后重新加载课程
	 * @param tag	被选中的标签
	 */
	protected void onSelectCourseTag(Object tag) {
		// Restarts at page 1 using both current selections, whatever tag is passed.
		loadCourse(false,false);
	}

	/**
	 * 添加课程标签栏目，每个视图只添加一次
	 * @param courseTags
	 */
	private void addSelection(List<CourseTag> courseTags){
		// addTag1 makes sure the list is added once per view; onDestroyView clears it, so a
		// recreated view adds the buttons again.
		if(courseTags != null && !addTag1){
			addTag1 = true;
			for(int i = 0; i < courseTags.size(); i ++){
				CourseTag courseTag = courseTags.get(i);
				addSelection(courseTag, i + 1);
			}
			// Moves the highlight back to the default button, which matches selectedView being set
			// at index 0.
			selectTab(0);
		}
	}
	
	private void addSelection2(List<AbinityTag> abinityTags){
		if(abinityTags != null && !addTag2){
			addTag2 = true;
			for(int i = 0; i < abinityTags.size(); i ++){
				AbinityTag abinityTag = abinityTags.get(i);
				addSelection2(abinityTag,i + 1);
			}
			selectTab2(0);
		}
	}
	
	/**
	 * Scrolls so the chosen button sits in the middle of the screen. For example, with a screen
	 * 1080 wide and a button at left 900 and width 120, x = 900 + 60 − 540 = 420.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			int x = l + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(x, 0);
		}
		// Highlights only the button at tab_postion and clears every other one.
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}
	
	private void selectTab2(int tab_postion) {
		columnSelectIndex2 = tab_postion;
		for (int i = 0; i < mRadioGroup_content2.getChildCount(); i++) {
			View checkView = mRadioGroup_content2.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			int x = l + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView2.smoothScrollTo(x, 0);
		}
		for (int j = 0; j < mRadioGroup_content2.getChildCount(); j++) {
			View checkView = mRadioGroup_content2.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.d("onDestroyView");
		// After this, tag replies no longer touch the old view's containers, and the next view
		// gets its buttons added again.
		createView = false;
		addTag1 = false;addTag2 = false;
	}
	
	@Override
	public void onDestroy() {
		// The adapter belongs to the fragment rather than the view, so its receiver is released
		// only here.
		courseAdapter.unregisterReceiver();
		super.onDestroy();
		LogUtils.d("onDestroy");
	}
	
	/**
	 * 解析课程列表并刷新界面
	 * @param content	服务器返回的JSON
	 * @param content_list	要填充的列表
	 * @return 解析是否成功
	 */
	private boolean jsonToList(String content,List<Map<String, String>> content_list,boolean append,CourseTag tag){
		// Turns a JSON array of items into maps, renaming the server keys to the keys the adapter
		// reads and decoding each value with decodeUtf8.
		boolean success = true;
		System.out.println("content==" + content);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			org.json.JSONArray jsonArray = new org.json.JSONArray(content);
			for (int i = 0; i < jsonArray.length();i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// A key that is missing from an item is simply left out of its map.
				if (jsonObject.has("name")) {
					map.put("moduleTag", StringUtil.decodeUtf8(jsonObject.getString("name")));
				}
				if (jsonObject.has("abilityname")) {
					map.put("abilityTag", StringUtil.decodeUtf8(jsonObject.getString("abilityname")));
				}
				if (jsonObject.has("title1")) {
					map.put("maintitle", StringUtil.decodeUtf8(jsonObject.getString("title1")));
				}
				if (jsonObject.has("title2")) {
					map.put("subtitle", StringUtil.decodeUtf8(jsonObject.getString("title2")));
				}
				if (jsonObject.has("content")) {
					map.put("content", StringUtil.decodeUtf8(jsonObject.getString("content")));
				}
				if (jsonObject.has("imageUrl")) {
					map.put("extraImgUrl", StringUtil.decodeUtf8(jsonObject.getString("imageUrl")));
				}
				if (jsonObject.has("datetime")) {
					map.put("time", StringUtil.decodeUtf8(jsonObject.getString("datetime")));
				}
				if (jsonObject.has("betweennow")) {
					map.put("betweennow", StringUtil.decodeUtf8(jsonObject.getString("betweennow")));
				}
				if(jsonObject.has("orderdiy"))
					map.put("orderdiy", StringUtil.decodeUtf8(jsonObject.getString("orderdiy")));
				if (jsonObject.has("notes")) {
					map.put("note_count", StringUtil.decodeUtf8(jsonObject.getString("notes")));
				}
				if (jsonObject.has("favorite")) {
					map.put("favo_count", StringUtil.decodeUtf8(jsonObject.getString("favorite")));
				}
				
				if (jsonObject.has("tableId")) {
					map.put("module_id", StringUtil.decodeUtf8(jsonObject.getString("tableId")));
				}
				if (jsonObject.has("url")) {
					map.put("module_content_url", StringUtil.decodeUtf8(jsonObject.getString("url")));
				}
				if (jsonObject.has("id")) {
					map.put("module_content_ID", StringUtil.decodeUtf8(jsonObject.getString("id")));
				}
				if (jsonObject.has("maximageurl")) {
					map.put("maximageurl", StringUtil.decodeUtf8(jsonObject.getString("maximageurl")));
				}
				if (jsonObject.has("videourl")) {
					map.put("videourl", StringUtil.decodeUtf8(jsonObject.getString("videourl")));
				}
				if (jsonObject.has("remarks")) {
					map.put("remarks", StringUtil.decodeUtf8(jsonObject.getString("remarks")));
				}
				if (jsonObject.has("introduce")) {
					map.put("introduce", StringUtil.decodeUtf8(jsonObject.getString("introduce")));
				}
				if (jsonObject.has("publishtime")) {
					map.put("publishtime", StringUtil.decodeUtf8(jsonObject.getString("publishtime")));
				}
				if (jsonObject.has("resType")) {
					map.put("resType", StringUtil.decodeUtf8(jsonObject.getString("resType")));
				}
				if (jsonObject.has("imgUrlArr")) {
					map.put("imgUrlArr", StringUtil.decodeUtf8(jsonObject.getString("imgUrlArr")));
				}
				if (jsonObject.has("wordUrl")) {
					map.put("wordUrl", StringUtil.decodeUtf8(jsonObject.getString("wordUrl")));
				}
				
				list.add(map);
			}
			// Fewer than 10 items means the last page. For example, 7 items set hadMore to false,
			// while 10 items leave more to fetch.
			if(list.size() < 10) tag.setHadMore(false);
			else tag.setHadMore(true);
			// The page number only advances after a successful parse; starting from a fresh load
			// at page 1, the next get-more asks for page 2.
			tag.setPage(tag.getPage() + 1);
			// A fresh load replaces the list and a get-more adds to it.
			if(!append)
				content_list.clear();
			content_list.addAll(list);
			updateListView(content_list);
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
			ToastUtil.show(getActivity(), "JSON格式错误");
			updateListView(content_list);
		}
		return success;
	}
	
	@Override
	public void onRefresh() {
		// Repeats any tag request that never got a non-empty reply, then reloads page 1.
		if(!getCourseTags)getCourseTags();
		if(!getAbilityTags)getAbinityTags();
		loadCourse(false,true);
	}


	@Override
	public void onGetMore() {
		// Asks for the next page of the selected course tag and adds it to the current list.
		loadCourse(true,true);
	}


}
