/*
 * Shows a pulled, paged list of courses that is either unfiltered or filtered to one of six
 * abilities, with the rows loaded from the server as JSON. initView wires up the views and the
 * drop-down popup, then calls changeView(0). changeView picks the cached list for an ability,
 * rebuilds the adapter over it, starts a refresh when that list is empty, and fetches the
 * ability's course count once. getData posts the page request, and jsonToList parses the reply
 * into the list that was asked for and records in hasMoreMap whether more pages may follow. The
 * per-ability lists, the current ability, abilityid and allContentPage are shared state that
 * survives switching between views.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter3;
import com.sylefen.manager.download.CourseDownloadMainActivity;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ability codes 0 to 6 serve three purposes: they select the view, they pick the list, and they
 * are the keys of courseCountMap and hasMoreMap.
 */
public class HafoCourseActivity extends BaseActivity {

	private static final int ABILITY_ALL = 0;
	private static final int ABILITY_OPPORTUNITY = 1;
	private static final int ABILITY_VALUE = 2;
	private static final int ABILITY_RALATION = 3;
	private static final int ABILITY_RESOURCE = 4;
	private static final int ABILITY_TEAM = 5;
	private static final int ABILITY_PRACTICE = 6;

	/**
	 * Page number sent for the unfiltered view. It is reset to 0 on refresh or when the list is
	 * empty, and it advances by one after each reply that parses. For example, the first load
	 * sends page 0 and leaves 1, so the next get-more sends page 1.
	 */
	private int allContentPage = 0;//全部课程的分页信息

	private int currentDisplayAbility = 0;// 当前的能力模块
	/**
	 * Each ability keeps its own list, so switching back to an ability shows its earlier rows
	 * without fetching them again.
	 */
	private List<Map<String, String>> allContentList = new ArrayList<Map<String, String>>();// 全部课程列表信息
	private List<Map<String, String>> opportunityList = new ArrayList<Map<String, String>>();// 关于机会的课程列表信息
	private List<Map<String, String>> valueList = new ArrayList<Map<String, String>>();// 关于价值的课程列表信息
	private List<Map<String, String>> ralationList = new ArrayList<Map<String, String>>();// 关于相对的课程列表信息
	private List<Map<String, String>> resourceList = new ArrayList<Map<String, String>>();// 关于资源的课程列表信息
	private List<Map<String, String>> teamList = new ArrayList<Map<String, String>>();// 关于团队的课程列表信息
	private List<Map<String, String>> practiceLis = new ArrayList<Map<String, String>>();// 关于实践的课程列表信息


	/**
	 * Holds one of the seven list objects, not a copy of it. The adapter is built over this same
	 * object, so rows that jsonToList appends show up after notifyDataSetChanged.
	 */
	private List<Map<String, String>> currentDisplayList = allContentList;// 当前正在显示的课程列表;


	private PopupWindow popupWindow;// 筛选下拉框

	private LinearLayout llTitle;// 发掘课程

	//popupWindow contentView

	private View vOpportunity, vValue, vRalation, vResource, vTeam, vPractice;


	private Button btnBackToAll;// 返回显示全部		

	private RelativeLayout rlDownLoad;// 下载

	/**
	 * Set by changeView only for the six abilities, and stays null until one is chosen. Switching
	 * back to the unfiltered view keeps the last value, which getData does not send in that view.
	 */
	private String abilityid;

	//  各能力课程数量信息
	private Map<Integer, String> courseCountMap = new HashMap<Integer, String>();

	/**
	 * A missing key means the ability has not been loaded yet, and callers then treat it as having
	 * more.
	 */
	private Map<Integer, Boolean> hasMoreMap = new HashMap<Integer, Boolean>();// 是否还有更多

	private ImageView ivTitleIcon;// 标题图标

	private TextView tvTitle;// 标题


	private ImageView ivSearch;// 搜索


	private LinearLayout llAbilityTopicBar;// 根据能力不同显示不同的主题栏

	private TextView tvAbilityCount, tvAbilityTopicText;// 能力课程数量和能力主题

	private PullListView plvCourse;// 课程列表

	/**
	 * Replaced on every changeView, so listeners must always reach the adapter through this field.
	 */
	private ListBlockViewHomePageAdapter3 adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.homepage2);
		initView();
	}


	/**
	 * The adapter must exist before changeView(0) runs, because changeView unregisters the current
	 * adapter first. initPopupWindow must also run before changeView, because changeTitle sets the
	 * backgrounds of the popup's item views.
	 */
	private void initView() {
		btnBackToAll = (Button) findViewById(R.id.btn_back_to_all);
		btnBackToAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button reuses changeView, so the unfiltered list reappears from its
				// cache and gets the same reload rules.
				changeView(0);
			}
		});

		// home page title setting
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HafoCourseActivity.this, HomePageSearchCourseActivity.class);
				intent.putExtra("from", "homepage");
				startActivity(intent);
			}
		});

		llTitle = (LinearLayout) findViewById(R.id.ll_title);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivTitleIcon = (ImageView) findViewById(R.id.iv_title_icon);
		llTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the drop-down and swaps the title background and arrow to match. A
				// dismiss from outside the popup resets them through the popup's dismiss listener
				// instead.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					llTitle.setBackgroundResource(R.drawable.title_btn_top);
					ivTitleIcon.setBackgroundResource(R.drawable.home_icon_down);
				} else {
					popupWindow.showAsDropDown(llTitle, 0, 0);
					llTitle.setBackgroundResource(R.drawable.title_btn_top_f);
					ivTitleIcon.setBackgroundResource(R.drawable.home_icon_up);
				}
			}
		});
		rlDownLoad = (RelativeLayout) findViewById(R.id.rl_download);
		rlDownLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HafoCourseActivity.this, CourseDownloadMainActivity.class));
			}
		});

		llAbilityTopicBar = (LinearLayout) findViewById(R.id.ll_ability_topic_bar);
		tvAbilityCount = (TextView) findViewById(R.id.tv_ability_count);
		tvAbilityTopicText = (TextView) findViewById(R.id.tv_ability_topic_text);
		plvCourse = (PullListView) findViewById(R.id.plv_course);
		// The first adapter is bound to allContentList, matching the starting value of
		// currentDisplayList.
		adapter = new ListBlockViewHomePageAdapter3(this, currentDisplayList);
		plvCourse.setAdapter(adapter);
		plvCourse.setOnRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down reloads from the start, and a get-more continues after the rows
				// already shown.
				getData(true);
			}
		});
		plvCourse.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				getData(false);
			}
		});
		// Runs before changeView(0), which needs the popup views to exist.
		initPopupWindow();
		changeView(0);
	}

	private void changeView(int ability) {
		// Updates the title and the popup highlight from the argument, before the current-ability
		// state changes.
		changeTitle(ability);
		currentDisplayAbility = ability;
		switch (currentDisplayAbility) {
		case ABILITY_ALL:
			// The unfiltered view leaves abilityid untouched.
			currentDisplayList = allContentList;
			break;
		case ABILITY_OPPORTUNITY:
			currentDisplayList = opportunityList;
			abilityid = "78";
			break;
		case ABILITY_VALUE:
			currentDisplayList = valueList;
			abilityid = "79";
			break;
		case ABILITY_RALATION:
			currentDisplayList = ralationList;
			abilityid = "80";
			break;
		case ABILITY_RESOURCE:
			currentDisplayList = resourceList;
			abilityid = "81";
			break;
		case ABILITY_TEAM:
			currentDisplayList = teamList;
			abilityid = "82";
			break;
		case ABILITY_PRACTICE:
			currentDisplayList = practiceLis;
			abilityid = "83";
			break;
		default:
			break;
		}
		// The old adapter unregisters before it is dropped, and onDestroy does the same for
		// whichever adapter is current last.
		adapter.unregisterReceiver();
		adapter = new ListBlockViewHomePageAdapter3(HafoCourseActivity.this, currentDisplayList);
		plvCourse.setAdapter(adapter);

		//设置是否按钮显示状态
		if (currentDisplayList == null || currentDisplayList.size() == 0) {
			plvCourse.performRefresh();
		} else {
			// The key is checked first, so get never returns null to be unboxed here.
			if (hasMoreMap.containsKey(currentDisplayAbility) && hasMoreMap.get(currentDisplayAbility) == false) {
				plvCourse.setNoMore();
			} else {
				plvCourse.setHasMore();
			}
		}

		// The course count is shown only for an ability. It is fetched once and then served from
		// courseCountMap, and an empty cached value triggers a new fetch.
		if (currentDisplayAbility != ABILITY_ALL) {
			if (courseCountMap.containsKey(currentDisplayAbility)
					&& !TextUtils.isEmpty(courseCountMap.get(currentDisplayAbility))) {
				tvAbilityCount.setText(courseCountMap.get(currentDisplayAbility));
			} else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
				params.addBodyParameter("maincontent.state", "8");
				params.addBodyParameter("maincontent.abilityid", abilityid);
				params.addBodyParameter("maincontent.tableId", "-1");
				params.addBodyParameter("maincontent.hafo", "1");
				// Captured so that a slow reply is filed under the ability that asked for it.
				final int askedAbility = currentDisplayAbility;
				HttpUtilsSingleton.getInstance().post("GetMainCounts.action", params, new RequestCallbackEx<String>() {

					@Override
					public void onNo(HttpException error, String msg) {
						super.onNo(error, msg);
						// On failure nothing is cached, so the next switch to this ability asks
						// again.
						ToastUtil.show(HafoCourseActivity.this, "获取课程数量失败");
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							// Filed under the ability asked for; shown only if it is still on screen.
							courseCountMap.put(askedAbility, result);
							if (askedAbility == currentDisplayAbility) tvAbilityCount.setText(result);
						} catch (Exception e) {
							ToastUtil.show(HafoCourseActivity.this, "获取课程数量失败");
						}
					}

					@Override
					public void onFinish() {
					}
				});
			}
		}
	}


	/**
	 * Builds the request for the current view and hands the reply to jsonToList along with the
	 * ability and list captured at the time of the call.
	 */
	private void getData(final boolean isRefresh) {
		String contentUrl;
		// The unfiltered view and the ability views use different actions and different paging
		// schemes.
		if (currentDisplayAbility == ABILITY_ALL) {
			contentUrl = "GetHaFoMainContent.action";
		} else {
			contentUrl = "QueryContentForNenglimokuai.action";
		}
		RequestParams params = new RequestParams();
		if (currentDisplayAbility == ABILITY_ALL) {
			params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
			// The unfiltered view pages by number.
			if (isRefresh || currentDisplayList == null || currentDisplayList.size() == 0) {
				allContentPage = 0;
			}
			params.addBodyParameter("page", allContentPage + "");
		} else {
			params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
			params.addBodyParameter("maincontent.abilityid", abilityid);
			params.addBodyParameter("maincontent.hafo", "1");

			// Ability views page by cursor. A refresh or an empty list sends "-1". Otherwise the
			// last row's orderdiy is sent: with rows whose orderdiy values end in "512", the next
			// request carries orderdiy=512.
			if (isRefresh || currentDisplayList == null || currentDisplayList.size() == 0) {
				params.addBodyParameter("orderdiy", "-1");
			} else {
				params.addBodyParameter("orderdiy", currentDisplayList.get(currentDisplayList.size() - 1).get("orderdiy"));
			}
		}

		// The reply goes to the ability and list asked for, even if another is on screen by then.
		final int askedAbility = currentDisplayAbility;
		final List<Map<String, String>> askedList = currentDisplayList;
		HttpUtilsSingleton.getInstance().post(contentUrl, params, new RequestCallbackEx<String>() {

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				ToastUtil.show(HafoCourseActivity.this, "获取课程失败");
			}

			@Override
			public void onFinish() {
				// Both indicators are cleared, since the callback does not record whether a
				// refresh or a get-more started the request.
				plvCourse.refreshComplete();
				plvCourse.getMoreComplete();
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					// An empty reply leaves the list and the page number unchanged.
					if (TextUtils.isEmpty(result)) {
						ToastUtil.show(HafoCourseActivity.this, "获取课程失败");
					} else {
						// The text is decoded before it is parsed as JSON.
						result = StringUtil.decodeUtf8(result);
						// Any JSONException goes to the catch below, which skips the page
						// increment and the notify.
						jsonToList(result, isRefresh, askedAbility, askedList);

						if (hasMoreMap.containsKey(currentDisplayAbility) && hasMoreMap.get(currentDisplayAbility) == false) {
							plvCourse.setNoMore();
						} else {
							plvCourse.setHasMore();
						}

						// The page advances only after the rows have been added, so a failed parse
						// fetches the same page again next time.
						if (askedAbility == ABILITY_ALL) {
							allContentPage++;
						}
						// Tells the current adapter to redraw, which shows the new rows when it is
						// bound to the list that was filled.
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					ToastUtil.show(HafoCourseActivity.this, "获取课程失败");
				}
			}
		});
	}

	/**
	 * Sets the title bar and the popup highlight for an ability. In the unfiltered view search
	 * shows and the back button and topic bar hide, while an ability shows its topic text and
	 * highlights its own popup item with bg_touch01, giving the other five items the selector
	 * background.
	 */
	private void changeTitle(int ability) {
		switch (ability) {
		case ABILITY_ALL:
			ivSearch.setVisibility(View.VISIBLE);
			btnBackToAll.setVisibility(View.GONE);
			llAbilityTopicBar.setVisibility(View.GONE);
			// Only the unfiltered view resets the title background and arrow here. The ability
			// cases are reached right after the popup is dismissed, and its listener already
			// resets them.
			llTitle.setBackgroundResource(R.drawable.title_btn_top);
			ivTitleIcon.setBackgroundResource(R.drawable.home_icon_down);
			tvTitle.setText("哈佛视角");
			vOpportunity.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vValue.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vRalation.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vResource.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vTeam.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vPractice.setBackgroundResource(R.drawable.hafoability_table_bg_selector);

			break;
		case ABILITY_OPPORTUNITY:
			ivSearch.setVisibility(View.GONE);
			btnBackToAll.setVisibility(View.VISIBLE);
			llAbilityTopicBar.setVisibility(View.VISIBLE);
			// The popup view of this case and of the five below matches the ability constant wired
			// to it in initPopupWindow.
			tvTitle.setText("战略罗盘");
			tvAbilityTopicText.setText("具备战略思维，制定战略计划和策略、应对企业战略转型");

			vOpportunity.setBackgroundResource(R.drawable.bg_touch01);
			vValue.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vRalation.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vResource.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vTeam.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vPractice.setBackgroundResource(R.drawable.hafoability_table_bg_selector);

			break;
		case ABILITY_VALUE:
			ivSearch.setVisibility(View.GONE);
			btnBackToAll.setVisibility(View.VISIBLE);
			llAbilityTopicBar.setVisibility(View.VISIBLE);
			tvTitle.setText("商业模式");
			tvAbilityTopicText.setText("具备商业敏感度，掌握商业决策模式、塑造及管理企业品牌");
			vOpportunity.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vValue.setBackgroundResource(R.drawable.bg_touch01);
			vRalation.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vResource.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vTeam.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vPractice.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			break;
		case ABILITY_RALATION:
			ivSearch.setVisibility(View.GONE);
			btnBackToAll.setVisibility(View.VISIBLE);
			llAbilityTopicBar.setVisibility(View.VISIBLE);
			tvTitle.setText("创新密码");
			tvAbilityTopicText.setText("具备创新思维，解读创新方向，推动企业业务及管理创新");
			vOpportunity.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vValue.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vRalation.setBackgroundResource(R.drawable.bg_touch01);
			vResource.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vTeam.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vPractice.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			break;
		case ABILITY_RESOURCE:
			ivSearch.setVisibility(View.GONE);
			btnBackToAll.setVisibility(View.VISIBLE);
			llAbilityTopicBar.setVisibility(View.VISIBLE);
			tvTitle.setText("变革影响");
			tvAbilityTopicText.setText("打造影响力，推进组织变革，胜任公司内部治理与控制，构建现代企业制度");
			vOpportunity.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vValue.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vRalation.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vResource.setBackgroundResource(R.drawable.bg_touch01);
			vTeam.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vPractice.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			break;
		case ABILITY_TEAM:
			ivSearch.setVisibility(View.GONE);
			btnBackToAll.setVisibility(View.VISIBLE);
			llAbilityTopicBar.setVisibility(View.VISIBLE);
			tvTitle.setText("领导智慧");
			tvAbilityTopicText.setText("提升领导智慧，打造企业经营文化，驱动人力及资本的良好运作");
			vOpportunity.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vValue.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vRalation.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vResource.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vTeam.setBackgroundResource(R.drawable.bg_touch01);
			vPractice.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			break;
		case ABILITY_PRACTICE:
			ivSearch.setVisibility(View.GONE);
			btnBackToAll.setVisibility(View.VISIBLE);
			llAbilityTopicBar.setVisibility(View.VISIBLE);
			tvTitle.setText("关键对话");
			tvAbilityTopicText.setText("通过关键对话，提升沟通和决策效果，修炼个人素养");
			vOpportunity.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vValue.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vRalation.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vResource.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vTeam.setBackgroundResource(R.drawable.hafoability_table_bg_selector);
			vPractice.setBackgroundResource(R.drawable.bg_touch01);
			break;
		}
	}

	/**
	 * Turns a JSON array of course objects into row maps appended to the list of the ability. On
	 * refresh, the old rows are dropped once the text parses. Throws JSONException if the text is
	 * not an array, leaving the list as it was.
	 */
	public void jsonToList(String result, boolean isRefresh, int ability, List<Map<String, String>> list) throws JSONException {
		JSONArray ja = new JSONArray(result);
		// The clear comes after the parse, so text that does not parse leaves the old rows in
		// place.
		if (isRefresh) {
			list.clear();
		}
		// A page is full at 10 items. Seven items mark the ability as having no more, while
		// exactly 10 mark it as having more, even if the following request comes back empty and
		// then marks it done.
		if (ja.length() < 10) {
			hasMoreMap.put(ability, false);
		} else {
			hasMoreMap.put(ability, true);
		}

		// Each object becomes one row, copying only the keys it has. An object with none of these
		// keys still adds an empty row.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Map<String, String> itemMap = new HashMap<String, String>();

			// 课程模块
			if (jo.has("tablename")) {
				itemMap.put("moduleTag", jo.getString("tablename"));
			}
			if (jo.has("abilityname")) {
				itemMap.put("abilityTag", jo.getString("abilityname"));
			}

			// 课程标题
			if (jo.has("topic")) {
				itemMap.put("maintitle", jo.getString("topic"));
			}
			if (jo.has("title1")) {
				itemMap.put("maintitle", jo.getString("title1"));
			}
			if (jo.has("title2")) {
				itemMap.put("subtitle", jo.getString("title2"));
			}

			// 发布日期
			if (jo.has("betweennow")) {
				itemMap.put("betweennow", jo.getString("betweennow"));
			}

			// 课程描述
			if (jo.has("content")) {
				itemMap.put("content", jo.getString("content"));
			}

			// 图片
			if (jo.has("imageUrl")) {
				itemMap.put("extraImgUrl", jo.getString("imageUrl"));
			}

			// 课程发布时间
			if (jo.has("datetime")) {
				itemMap.put("time", jo.getString("datetime"));
			}

			// 时间排序编号
			if (jo.has("orderdiy")) {
				itemMap.put("orderdiy", jo.getString("orderdiy"));
			}

			// 课程笔记数
			if (jo.has("notes")) {
				itemMap.put("note_count", jo.getString("notes"));
			}
			// 课程收藏数
			if (jo.has("favorites")) {
				itemMap.put("favo_count", jo.getString("favorites"));
			}

			// 课程模块id
			if (jo.has("tableId")) {
				itemMap.put("module_id", jo.getString("tableId"));
			}

			// 课程模块内容url
			if (jo.has("url")) {
				itemMap.put("module_content_url", jo.getString("url"));
			}

			// 课程模块内容id
			if (jo.has("courseid")) {
				itemMap.put("module_content_ID", jo.getString("courseid"));
			} else if (jo.has("id")) {
				itemMap.put("module_content_ID", jo.getString("id"));
			}

			if (jo.has("maximageurl")) {
				itemMap.put("maximageurl", jo.getString("maximageurl"));
			}

			if (jo.has("videourl")) {
				itemMap.put("videourl", jo.getString("videourl"));
			}

			//课程备注
			if (jo.has("remarks")) {
				itemMap.put("remarks", jo.getString("remarks"));
			}

			//课程介绍
			if (jo.has("introduce")) {
				itemMap.put("introduce", jo.getString("introduce"));
			}
			//课件类型
			if (jo.has("resType")) {
				itemMap.put("resType", jo.getString("resType"));
			}
			//幻灯片的图片Url
			if (jo.has("imgUrlArr")) {
				itemMap.put("imgUrlArr", jo.getString("imgUrlArr"));
			}
			//文档的图片Url
			if (jo.has("wordUrl")) {
				itemMap.put("wordUrl", jo.getString("wordUrl"));
			}
			list.add(itemMap);
		}
	}

	/**
	 * Builds the ability drop-down once and connects each of its six items to changeView.
	 */
	private void initPopupWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.ability_gaoguan_popwindow2, null, false);
		// Fills the screen width and wraps its content in height, with no focus until it is set
		// below.
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);

		popupWindow.setFocusable(true);
		// A background drawable is set because PopupWindow needs one for touches outside it to
		// dismiss it.
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		// This restores the closed look of the title after any dismissal, whether from a tap
		// outside or from picking an item.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				llTitle.setBackgroundResource(R.drawable.title_btn_top);
				ivTitleIcon.setBackgroundResource(R.drawable.home_icon_down);
			}
		});

		vOpportunity = popupWindow_view.findViewById(R.id.opportunity);
		vValue = popupWindow_view.findViewById(R.id.value);
		vRalation = popupWindow_view.findViewById(R.id.ralation);
		vResource = popupWindow_view.findViewById(R.id.resource);
		vTeam = popupWindow_view.findViewById(R.id.team);
		vPractice = popupWindow_view.findViewById(R.id.practice);

		vOpportunity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the switch, so changeTitle's ability cases find
				// the title already reset by the dismiss listener.
				popupWindow.dismiss();
				changeView(ABILITY_OPPORTUNITY);
			}
		});
		vValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				changeView(ABILITY_VALUE);
			}
		});
		vRalation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				changeView(ABILITY_RALATION);
			}
		});
		vResource.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				changeView(ABILITY_RESOURCE);
			}
		});
		vTeam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				changeView(ABILITY_TEAM);
			}
		});
		vPractice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				changeView(ABILITY_PRACTICE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters the last adapter created by changeView before the activity is torn down.
		adapter.unregisterReceiver();
		super.onDestroy();
	}
}
