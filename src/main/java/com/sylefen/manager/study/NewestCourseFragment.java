/*
 * Shows a study feed: a notice banner, a horizontal strip of tag tabs, a pull-to-refresh course
 * list, and a dialog grid of course modules. onCreate fires three requests (module table ids,
 * banner, tags), and their callbacks can land before or after the view exists. The flags
 * createView, getNoticeBannerFlag and addSelection let either side build the banner and tabs,
 * whichever comes second. Tab 0 is the fixed "全部" tag backed by all_content_list and the local
 * homepage_table cache, and tab i+1 is backed by listArray[i]. Responses go through jsonToList,
 * which advances the tag's page, sets hadMore and caches the first tab-0 page in the database.
 */
package com.sylefen.manager.study;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.cfg.CourseModule;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SchoNoticeActivity;
import com.sylefen.manager.customview.BaseTools;
import com.sylefen.manager.customview.ColumnHorizontalScrollView;
import com.sylefen.manager.data.DBManagerHelper;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.secure.StringSecUtil;
import com.sylefen.manager.study.entity.CourseTag;
import com.sylefen.manager.study.entity.NoticeBanner;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.PullListView.OnGetMoreListener;
import com.sylefen.manager.util.PullListView.OnRefreshListener;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.module.task.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own click listener for the module button and module cells, and as the list's refresh
 * and load-more listener.
 */
public class NewestCourseFragment extends Fragment implements OnClickListener, OnRefreshListener, OnGetMoreListener {
	/**
	 * Built once per view in initView, with the module grid from getModuleView as its content.
	 */
	private ModuleDialog Module_Dlg;
	private SQLiteDatabase db;
	private DBManagerHelper dbManager;
	private ImageView ivBanner;
	private ImageView ivBannerClose;
	private CourseAdapter courseAdapter;
	/**
	 * Per-tag result lists, allocated in the tag callback with one entry per server tag;
	 * listArray[i] belongs to the tab whose view id is i + 1.
	 */
	private List<Map<String, String>>[] listArray;
	private PullListView pullListView;
	private NoticeBanner noticeBanner;
	private RelativeLayout rlNoticeBanner;
	/**
	 * Fixed tag with id 0 that always occupies tab position 0 and loads QueryMainContent.action.
	 */
	private CourseTag courseTag;
	// 顶部横向Tab滚动条
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	RelativeLayout rl_column;
	private ImageView module_btn;
	// 左右阴影图片
	public ImageView shade_left;
	public ImageView shade_right;
	// 选中的Column里面的Tab
	private View selectedView;
	/**
	 * Index of the tab that addSelection marks as selected when it creates that tab; selectTab
	 * updates it.
	 */
	private int columnSelectIndex = 0;
	// 屏幕宽度
	private int mScreenWidth = 0;

	/**
	 * Parsed from the "module" asset; table ids are filled in later by the QueryTableInfo
	 * response.
	 */
	private List<CourseModule> courseModuleList;
	/**
	 * Stays null until a tag response parses; addSelection(List) returns early on null.
	 */
	private List<CourseTag> courseTags = null;
	/**
	 * True only between onCreateView and onDestroyView, so async callbacks touch views only while
	 * they exist.
	 */
	private boolean createView = false;
	/**
	 * Same list object given to the adapter in onCreate; filled from the database cache or from
	 * tab-0 pages.
	 */
	private List<Map<String, String>> all_content_list = new ArrayList<Map<String, String>>();

	/**
	 * Records that a banner with a non-empty noticeId arrived, so initView can show it if the
	 * response beat the view.
	 */
	private boolean getNoticeBannerFlag = false;
	/**
	 * Set once a non-empty tag response arrives, before parsing; onRefresh retries the request
	 * only while this is false.
	 */
	private boolean getCourseTags = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("onCreate");

		// All three requests start here, before any view exists, which is why their callbacks
		// check createView.
		initCourseModuleList();
		getNoticeBanner();
		// Page 1 is the starting page; loadCourse and getDefaultTagCourse reset it to 1 for any
		// non-append load.
		courseTag = new CourseTag();
		courseTag.setTagId(0);
		courseTag.setPage(1);
		courseTag.setName("全部");
		courseTag.setAction("studyPage/QueryMainContent.action");
		getCourseTags();
		// The adapter starts on all_content_list; updateListView later swaps in whichever list the
		// selected tab uses.
		courseAdapter = new CourseAdapter(getActivity(), all_content_list);
	}

	private void initCourseModuleList() {
		String cfg = CommonUtils.getFromAssets(getActivity(), "module");
		// The asset is parsed synchronously, so the module grid built in initView always has its
		// modules even before the server replies.
		courseModuleList = JSONArray.parseArray(cfg, CourseModule.class);
		RequestParams params = new RequestParams();
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		HttpUtilsSingleton.getInstance().post("QueryTableInfo.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String tableResult = responseInfo.result;
					if (!TextUtils.isEmpty(tableResult)) {
						// Each entry's "tablename" is matched against module names, and the first
						// match gets "tableId". For example, an entry naming module A with tableId
						// "5" sets A's tableId to 5. Entries with no match are ignored.
						JSONArray tableArray = JSONArray.parseArray(StringUtil.decodeUtf8(tableResult));
						for (int i = 0; i < tableArray.size(); ++i) {
							JSONObject tableInfo = tableArray.getJSONObject(i);
							for (int j = 0; j < courseModuleList.size(); ++j) {
								CourseModule module = courseModuleList.get(j);
								if (module.getName().equals(tableInfo.getString("tablename"))) {
									module.setTableId(Integer.parseInt(tableInfo.getString("tableId")));
									break;
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
			}
		});
	}

	private void getNoticeBanner() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("placard.channelid", ConstValue.CHANNEL_ID);
		HttpUtilsSingleton.getInstance().post("placard/QueryPlacardForTime.action", params,
				new RequestCallbackEx<String>() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String noticeResult = responseInfo.result;
							if (!TextUtils.isEmpty(noticeResult)) {
								noticeResult = StringUtil.decodeUtf8(noticeResult);
								noticeBanner = JSONObject.parseObject(noticeResult, NoticeBanner.class);
								// A banner counts only with a non-empty noticeId. It is drawn now
								// if the view exists; otherwise initView draws it from the flag.
								if (!TextUtils.isEmpty(noticeBanner.getNoticeId())) {
									getNoticeBannerFlag = true;
									if (createView)
										loadNoticeBanner();
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						super.onNo(error, msg);
					}
				});
	}

	private void loadNoticeBanner() {
		// Needs the banner views from initView, so it is called only when createView is true or
		// from initView itself.
		if (noticeBanner != null) {
			rlNoticeBanner.setVisibility(View.VISIBLE);
			ImageLoaderUtil.displayImage(noticeBanner.getImage(), ivBanner);
			ivBanner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().startActivity(new Intent(getActivity(), SchoNoticeActivity.class));
				}
			});
			ivBannerClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rlNoticeBanner.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Fetches the active tags (state 1) for this channel. The tabs are built only if the view
	 * exists. Otherwise initView adds them later from courseTags.
	 */
	private void getCourseTags() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("actionTag.state", "1");
		params.addBodyParameter("actionTag.channelId", ConstValue.CHANNEL_ID);
		HttpUtilsSingleton.getInstance().post("studyPage/getActionTagList.action", params,
				new RequestCallbackEx<String>() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							getCourseTags = true;
							result = StringUtil.decodeUtf8(result);
							try {
								courseTags = JSONArray.parseArray(result, CourseTag.class);
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.show(getActivity(), "解析标签结果错误");
								return;
							}
							// Without a view, the tabs are built later by initView; the
							// addSelection flag stops them being added twice.
							if (createView) {
								addSelection(courseTags);
							}
							// Allocated only after a successful parse, sized to the tag count so
							// that tab id minus one indexes it.
							listArray = new ArrayList[courseTags.size()];
							for (int i = 0; i < listArray.length; ++i) {
								listArray[i] = new ArrayList<Map<String, String>>();
							}
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						ToastUtil.show(getActivity(), "获取标签失败");
						super.onNo(error, msg);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: views and tabs first, then createView so later callbacks draw directly,
		// then cached rows, then a refresh.
		View v = inflater.inflate(R.layout.homepage_newest, null);
		mScreenWidth = BaseTools.getWindowsWidth(getActivity());
		initView(v);
		createView = true;
		getLocalCourse();
		pullListView.performRefresh();
		return v;
	}

	/**
	 * Finds the list for the selected tab. The view id set in addSelection is the tab index, and
	 * the view tag is its CourseTag. For tab 0, a user refresh always fetches; otherwise a
	 * non-empty all_content_list is reused. Other tabs use listArray[id - 1] and reuse it only
	 * when it is non-empty and the load was not user-driven. For example, first selecting tab 3
	 * finds listArray[2] empty and posts page 1 to that tag's action.
	 */
	private void loadCourse(boolean getMore, boolean byUser) {
		CourseTag tag;
		int index;
		if (selectedView == null) {
			index = 0;
			tag = courseTag;
		} else {
			index = selectedView.getId();
			tag = (CourseTag) selectedView.getTag();
		}
		if (index == 0) {
			if (byUser) {
				getDefaultTagCourse(tag, getMore);
			} else {
				if (all_content_list.size() > 0) {
					updateListView(all_content_list);
				} else {
					getDefaultTagCourse(tag, getMore);
				}
			}
		} else {
			--index;
			if (listArray[index].size() > 0 && !byUser) {
				updateListView(listArray[index]);
			} else {
				// A fresh load restarts at page 1; get-more keeps the page jsonToList advanced
				// after the last success.
				if (!getMore) {
					tag.setPage(1);
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("page", tag.getPage() + "");
				params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
				params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
				params.addBodyParameter("maincontent.companyid", "0");
				params.addBodyParameter("maincontent.abilityid", "0");
				params.addBodyParameter("maincontent.tableId", "0");
				getCourse(tag.getAction(), params, listArray[index], getMore, tag);
			}
		}
	}

	/**
	 * Replaces all_content_list with every cached row only when the table has rows. Text fields
	 * are decrypted, while time, counts, orderdiy, betweennow and publishtime are read as stored,
	 * mirroring what saveHomapageDate encrypts. Column indices must match the table's column
	 * order; indices 0 and 17 are not read.
	 */
	private void getLocalCourse() {
		dbManager = new DBManagerHelper(getActivity());
		db = dbManager.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from homepage_table", null);
		if (cursor.getCount() > 0) {
			all_content_list.clear();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("abilityTag", StringSecUtil.decrypt(cursor.getString(1)));
				map.put("moduleTag", StringSecUtil.decrypt(cursor.getString(2)));
				map.put("maintitle", StringSecUtil.decrypt(cursor.getString(3)));
				map.put("subtitle", StringSecUtil.decrypt(cursor.getString(4)));
				map.put("content", StringSecUtil.decrypt(cursor.getString(5)));
				map.put("extraImgUrl", StringSecUtil.decrypt(cursor.getString(6)));
				map.put("time", cursor.getString(7));
				map.put("note_count", cursor.getString(8));
				map.put("favo_count", cursor.getString(9));
				map.put("module_id", StringSecUtil.decrypt(cursor.getString(10)));
				map.put("module_content_url", StringSecUtil.decrypt(cursor.getString(11)));
				map.put("module_content_ID", StringSecUtil.decrypt(cursor.getString(12)));
				map.put("maximageurl", StringSecUtil.decrypt(cursor.getString(13)));
				map.put("videourl", StringSecUtil.decrypt(cursor.getString(14)));
				map.put("remarks", StringSecUtil.decrypt(cursor.getString(15)));
				map.put("introduce", StringSecUtil.decrypt(cursor.getString(16)));
				map.put("orderdiy", cursor.getString(18));
				map.put("betweennow", cursor.getString(19));
				map.put("publishtime", cursor.getString(20));
				all_content_list.add(map);
			}
			updateListView(all_content_list);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Same request as the other tabs but fills all_content_list. It also zeroes
	 * CheckNewMsg.newCourseCounts and broadcasts PACKAGE_NAME + ".newCourse" right after posting,
	 * on every tab-0 fetch, including get-more.
	 */
	private void getDefaultTagCourse(CourseTag tag, boolean getMore) {
		if (!getMore) {
			tag.setPage(1);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", tag.getPage() + "");
		params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("maincontent.companyid", "0");
		params.addBodyParameter("maincontent.abilityid", "0");
		params.addBodyParameter("maincontent.tableId", "0");
		getCourse(tag.getAction(), params, all_content_list, getMore, tag);
		Intent intent3 = new Intent();
		CheckNewMsg.newCourseCounts = 0;
		intent3.setAction(ConstValue.PACKAGE_NAME + ".newCourse");
		getActivity().sendBroadcast(intent3);
	}

	/**
	 * Posts to the tag's action and hands a non-empty body to jsonToList with the target list, the
	 * append mode and the tag whose page advances.
	 */
	private void getCourse(String action, RequestParams params, final List<Map<String, String>> list,
			final boolean append, final CourseTag tag) {

		HttpUtilsSingleton.getInstance().post(action, params, new RequestCallbackEx<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				// Ends the refresh indicator, and then the footer follows hadMore of the tab
				// selected at that moment, read from selectedView.
				pullListView.refreshComplete();
				CourseTag tag = (CourseTag) selectedView.getTag();
				if (tag.isHadMore()) {
					pullListView.getMoreComplete();
				} else {
					pullListView.setNoMore();
				}
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (TextUtils.isEmpty(result)) {
					ToastUtil.show(getActivity(), "更新课程失败");
				} else {
					LogUtils.d(result);
					jsonToList(result, list, append, tag);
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
	 * Points the adapter at the given list and redraws. The footer state comes from the selected
	 * tab's hadMore and is left alone while no tab is selected.
	 */
	private void updateListView(List<Map<String, String>> listItems) {
		courseAdapter.setListItems(listItems);
		courseAdapter.notifyDataSetChanged();
		if (selectedView != null) {
			if (((CourseTag) selectedView.getTag()).isHadMore()) {
				pullListView.setHasMore();
			} else {
				pullListView.setNoMore();
			}
		}
	}

	private void initView(View v) {
		// 通知
		rlNoticeBanner = (RelativeLayout) v.findViewById(R.id.rl_notice_banner);
		ivBanner = (ImageView) v.findViewById(R.id.iv_banner);
		ivBannerClose = (ImageView) v.findViewById(R.id.iv_banner_close);

		// 列表
		rl_column = (RelativeLayout) v.findViewById(R.id.rl_column);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) v.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) v.findViewById(R.id.mRadioGroup_content);
		shade_left = (ImageView) v.findViewById(R.id.shade_left);
		shade_right = (ImageView) v.findViewById(R.id.shade_right);
		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content, shade_left, shade_right,
				rl_column);

		module_btn = (ImageView) v.findViewById(R.id.module_btn);
		module_btn.setOnClickListener(this);

		Module_Dlg = new ModuleDialog(getActivity());

		pullListView = (PullListView) v.findViewById(R.id.listview);
		pullListView.setOnRefreshListener(this);
		pullListView.setOnGetMoreListener(this);
		pullListView.setAdapter(courseAdapter);
		// The fixed tag goes in first so it sits at child 0 and server tag i lands at child i + 1.
		// addSelection(courseTags) does nothing if the tags have not arrived yet.
		addConstantSelection();
		addSelection(courseTags);

		// Covers a banner response that arrived before this view was created.
		if (getNoticeBannerFlag) {
			loadNoticeBanner();
		}
	}

	private void addConstantSelection() {
		addSelection(courseTag, 0);
	}

	/**
	 * Builds one tab at child position index with id index, which loadCourse uses to pick the
	 * list. Tabs must be added in increasing index order for the position to be valid. Margins and
	 * padding are raw pixel values.
	 */
	private void addSelection(CourseTag courseTag, int index) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
		columnTextView.setTextColor(getActivity().getResources().getColorStateList(
				R.color.top_category_scroll_text_color_day));
		if (columnSelectIndex == index) {
			columnTextView.setSelected(true);
		}
		columnTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks only the clicked child as selected and centres it, but loads content only
				// when it differs from selectedView, so tapping the current tab does nothing more.
				for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
					View localView = mRadioGroup_content.getChildAt(i);
					if (localView != v)
						localView.setSelected(false);
					else {
						localView.setSelected(true);
						selectTab(i);
					}
				}
				if (selectedView != v) {
					selectedView = v;
					onSelectCourseTag((CourseTag) v.getTag());
				}
			}
		});
		// Tab 0 becomes the selected view as soon as it exists, so loadCourse uses the view-tag
		// branch from then on.
		if (index == 0)
			selectedView = columnTextView;
		mRadioGroup_content.addView(columnTextView, index, params);
	}

	protected void onSelectCourseTag(CourseTag tag) {
		loadCourse(false, false);
	}

	/**
	 * Guards against building the server tabs twice when both the tag callback and initView try;
	 * onDestroyView clears it so a new view rebuilds them.
	 */
	boolean addSelection = false;

	private void addSelection(List<CourseTag> courseTags) {
		if (courseTags == null || addSelection) {
			return;
		}
		addSelection = true;
		for (int i = 0; i < courseTags.size(); i++) {
			CourseTag courseTag = courseTags.get(i);
			addSelection(courseTag, (i + 1));
		}
		// Highlights and scrolls to the first tab but does not change selectedView.
		selectTab(0);
	}

	/**
	 * Centres the chosen tab: scrollX = left + width / 2 - screenWidth / 2. For example, left 500,
	 * width 100 and screen 720 give 500 + 50 - 360 = 190. Then it marks only that child as
	 * selected.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			int scrollX = left + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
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

	/**
	 * Handles the module button and the dialog's module cells, which arrive here as LinearLayout
	 * views tagged with a CourseModule. A cell opens CourseSearchResultActivity with that module
	 * as the "courseModule" extra.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.module_btn)
			Module_Dlg.show();
		if (v instanceof LinearLayout && (v.getTag() instanceof CourseModule)) {
			CourseModule module = (CourseModule) v.getTag();
			Module_Dlg.dismiss();
			Intent resultIntent = new Intent(getActivity(), CourseSearchResultActivity.class);
			resultIntent.putExtra("courseModule", module);
			getActivity().startActivity(resultIntent);
		}
	}

	/**
	 * Centred dialog holding the module grid; a touch outside closes it.
	 */
	class ModuleDialog extends Dialog {
		public ModuleDialog(Context context) {
			super(context, R.style.MyCustomDialog);
			setContentView(getModuleView());
			setCanceledOnTouchOutside(true);
			Window window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			window.setAttributes(wl);
			window.setWindowAnimations(R.style.ModuleAnim);
		}
	}

	/**
	 * Lays the modules in a grid of at most three per row. rows = ceil(n / 3) and perRow = ceil(n
	 * / rows); the last row takes n % perRow, or perRow when that is 0. For n = 7 this gives rows
	 * 3 and perRow 3, so 3, 3 and 1 cells. For n = 4 it gives 2 and 2, and for n = 0 there are no
	 * rows.
	 */
	private View getModuleView() {
		TableLayout tableLayout = new TableLayout(getActivity());

		android.widget.TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int marginH = DisplayUtil.dp2px(8);
		int marginV = DisplayUtil.dp2px(5);
		params.setMargins(marginH, marginV, marginH, marginV);

		tableLayout.setLayoutParams(params);

		int abilityCount = courseModuleList.size();// 获取能力课程总个数
		int rows = (int) Math.ceil(abilityCount / 3.0);
		TableRow.LayoutParams itemParams = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		marginH = DisplayUtil.dp2px(16);
		marginV = DisplayUtil.dp2px(8);
		itemParams.setMargins(marginH, marginV, marginH, marginV);

		for (int i = 0; i < rows; ++i) {
			TableRow row = new TableRow(getActivity());
			int perRow = (int) Math.ceil(1.0 * abilityCount / rows);
			int columns = (i < (rows - 1)) ? perRow : (abilityCount % perRow);
			if (0 == columns) {
				columns = perRow;
			}
			for (int j = 0; j < columns; ++j) {
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.study_course_module_item, null);
				ImageView img = (ImageView) v.findViewById(R.id.img);
				TextView tv = (TextView) v.findViewById(R.id.text);
				// Cell j of row i shows module i * perRow + j, keeping list order across rows.
				int imgId = CommonUtils.getResourceByReflect(courseModuleList.get((i * perRow) + j).getImgName());
				img.setImageResource(imgId);
				tv.setText(courseModuleList.get((i * perRow) + j).getName());
				tv.setGravity(Gravity.CENTER);
				v.setClickable(true);
				v.setFocusable(true);
				// The tag is the module object itself, so a table id set later by the
				// QueryTableInfo response is visible when the cell is clicked.
				v.setTag(courseModuleList.get((i * perRow) + j));
				v.setOnClickListener(this);
				row.addView(v, itemParams);
			}
			tableLayout.addView(row, params);
		}
		return tableLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.d("onDestroyView");
		// Clearing both flags stops callbacks from drawing into the destroyed view and lets the
		// next view rebuild its tabs.
		createView = false;
		addSelection = false;
	}

	@Override
	public void onDestroy() {
		// Unregisters the adapter's receiver before the fragment goes away.
		courseAdapter.unregisterReceiver();
		super.onDestroy();
		LogUtils.d("onDestroy");
	}

	/**
	 * Parses an org.json array into maps, copying only the keys present and decoding each value.
	 * With fewer than 10 items the tag is marked as having no more pages; for example, 7 items set
	 * hadMore false. The page always advances by one on success, even for an empty page. On a
	 * parse error the target list and page stay unchanged and the list is redrawn as it was.
	 */
	private boolean jsonToList(String content, List<Map<String, String>> content_list, boolean append, CourseTag tag) {
		System.out.println("content==" + content);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			org.json.JSONArray jsonArray = new org.json.JSONArray(content);
			for (int i = 0; i < jsonArray.length(); i++) {
				org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				if (jsonObject.has("name"))
					map.put("moduleTag", StringUtil.decodeUtf8(jsonObject.getString("name")));// 模块标签
				if (jsonObject.has("abilityname"))
					map.put("abilityTag", StringUtil.decodeUtf8(jsonObject.getString("abilityname")));// 能力标签
				if (jsonObject.has("title1"))
					map.put("maintitle", StringUtil.decodeUtf8(jsonObject.getString("title1")));// 主标题
				if (jsonObject.has("title2"))
					map.put("subtitle", StringUtil.decodeUtf8(jsonObject.getString("title2")));// 副标题
				if (jsonObject.has("content"))
					map.put("content", StringUtil.decodeUtf8(jsonObject.getString("content")));// 文字简介
				if (jsonObject.has("imageUrl"))
					map.put("extraImgUrl", StringUtil.decodeUtf8(jsonObject.getString("imageUrl")));// 缩略图URL
				if (jsonObject.has("datetime"))
					map.put("time", StringUtil.decodeUtf8(jsonObject.getString("datetime")));// 时间
				if (jsonObject.has("betweennow"))
					map.put("betweennow", StringUtil.decodeUtf8(jsonObject.getString("betweennow")));
				if (jsonObject.has("orderdiy"))
					map.put("orderdiy", StringUtil.decodeUtf8(jsonObject.getString("orderdiy")));// 用来排序
				if (jsonObject.has("notes"))
					map.put("note_count", StringUtil.decodeUtf8(jsonObject.getString("notes")));// 笔记条数
				if (jsonObject.has("favorite"))
					map.put("favo_count", StringUtil.decodeUtf8(jsonObject.getString("favorite")));// 喜欢条数
				if (jsonObject.has("tableId"))
					map.put("module_id", StringUtil.decodeUtf8(jsonObject.getString("tableId")));// 模块id
				if (jsonObject.has("url"))
					map.put("module_content_url", StringUtil.decodeUtf8(jsonObject.getString("url")));// 模块内容url
				if (jsonObject.has("id"))
					map.put("module_content_ID", StringUtil.decodeUtf8(jsonObject.getString("id")));// 模块内容id
				if (jsonObject.has("maximageurl"))
					map.put("maximageurl", StringUtil.decodeUtf8(jsonObject.getString("maximageurl")));// 大图片
				if (jsonObject.has("videourl"))
					map.put("videourl", StringUtil.decodeUtf8(jsonObject.getString("videourl")));// 视频
				if (jsonObject.has("remarks"))
					map.put("remarks", StringUtil.decodeUtf8(jsonObject.getString("remarks")));// 备注
				if (jsonObject.has("introduce"))
					map.put("introduce", StringUtil.decodeUtf8(jsonObject.getString("introduce")));// 简介
				if (jsonObject.has("publishtime"))
					map.put("publishtime", StringUtil.decodeUtf8(jsonObject.getString("publishtime")));
				if (jsonObject.has("resType"))
					map.put("resType", StringUtil.decodeUtf8(jsonObject.getString("resType")));
				if (jsonObject.has("imgUrlArr"))
					map.put("imgUrlArr", StringUtil.decodeUtf8(jsonObject.getString("imgUrlArr")));
				if (jsonObject.has("wordUrl"))
					map.put("wordUrl", StringUtil.decodeUtf8(jsonObject.getString("wordUrl")));
				list.add(map);
			}
			if (list.size() < 10) {
				tag.setHadMore(false);
			} else {
				tag.setHadMore(true);
			}

			tag.setPage(tag.getPage() + 1);
			// A fresh load replaces the list; get-more appends to it.
			if (!append) {
				content_list.clear();
			}
			content_list.addAll(list);
			// Only the first page of the tag with id 0 is cached, so the database holds the latest
			// top of the main feed.
			if (!append && tag.getTagId() == 0)
				saveHomapageDate();
			updateListView(content_list);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.show(getActivity(), "JSON格式错误");
			updateListView(content_list);
			return false;
		}

	}

	/**
	 * Rewrites homepage_table with the first ten entries of all_content_list, or fewer if it is
	 * shorter; 25 entries give 10 rows. The same fields getLocalCourse decrypts are encrypted
	 * here, and history is always stored as "no".
	 */
	protected void saveHomapageDate() {
		dbManager = new DBManagerHelper(getActivity());
		db = dbManager.getWritableDatabase();
		int list_couns = 0;
		if (all_content_list.size() >= 10) {
			list_couns = 10;
		} else {
			list_couns = all_content_list.size();
		}
		// Clearing first keeps the table to this one snapshot instead of mixing in rows from
		// earlier saves.
		db.execSQL("delete from homepage_table");// 先将表内原始数据全删了
		for (int i = 0; i < list_couns; i++) {
			db.execSQL("insert into "
					+ "homepage_table"
					+ " (abilityTag, moduleTag, maintitle, subtitle, content, extraImgUrl, time, "
					+ "note_count, favo_count, module_id, module_content_url, module_content_ID,maximageurl,videourl,remarks,introduce, history,orderdiy,betweennow,publishtime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { StringSecUtil.encrypt(all_content_list.get(i).get("abilityTag")),// 能力标签
							StringSecUtil.encrypt(all_content_list.get(i).get("moduleTag")),// 模块标签
							StringSecUtil.encrypt(all_content_list.get(i).get("maintitle")), // 主标题
							StringSecUtil.encrypt(all_content_list.get(i).get("subtitle")),
							StringSecUtil.encrypt(all_content_list.get(i).get("content")), // 文字简介
							StringSecUtil.encrypt(all_content_list.get(i).get("extraImgUrl")), // 缩略图URL
							all_content_list.get(i).get("time"), // 时间
							all_content_list.get(i).get("note_count"), // 笔记条数
							all_content_list.get(i).get("favo_count"), // 喜欢条数
							StringSecUtil.encrypt(all_content_list.get(i).get("module_id")), // 模块id
							StringSecUtil.encrypt(all_content_list.get(i).get("module_content_url")), // 模块内容url
							StringSecUtil.encrypt(all_content_list.get(i).get("module_content_ID")), // 模块内容id
							StringSecUtil.encrypt(all_content_list.get(i).get("maximageurl")), // 课程大图片
							StringSecUtil.encrypt(all_content_list.get(i).get("videourl")), // 视频url
							StringSecUtil.encrypt(all_content_list.get(i).get("remarks")), // 备注
							StringSecUtil.encrypt(all_content_list.get(i).get("introduce")), // 简介
							"no", all_content_list.get(i).get("orderdiy"), // 用来排序
							all_content_list.get(i).get("betweennow"),
							all_content_list.get(i).get("publishtime")
					});
		}
		db.close();
	}

	/**
	 * Retries the tag request until one succeeds, then reloads the selected tab from page 1 over
	 * the network.
	 */
	@Override
	public void onRefresh() {
		if (!getCourseTags) {
			getCourseTags();
		}
		loadCourse(false, true);
	}

	/**
	 * Requests the selected tab's next page and appends it to that tab's list.
	 */
	@Override
	public void onGetMore() {
		loadCourse(true, true);
	}
}
