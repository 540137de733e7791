/*
 * Shows a pull-to-refresh course list filtered by two rows of scrollable chips: one row for course
 * topics and one for ability modules. onCreate builds a local "全部" tag for each row and starts
 * both tag requests. onCreateView builds chips from whatever tag lists have already arrived, and
 * later replies add their chips only while createView is true. Each chip carries its tag object;
 * loadCourse reads the selected chips' tags to build the course request, and jsonToList turns the
 * reply into maps for CourseAdapter and advances that tag's page counter.
 */
package com.sylefen.manager.study;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class BusinessCourseFragment extends Fragment implements PullListView.OnRefreshListener, PullListView.OnGetMoreListener {

    private LinearLayout mRadioGroup_content;//宣贯主题
    private LinearLayout mRadioGroup_content2;//能力模块
    /**
     * The chips currently chosen in each row. Whenever the index-0 "全部" chip is created it is
     * assigned here, so a freshly built row starts on it.
     */
    private View selectedView, selectedView2;
    private RelativeLayout rl_column, rl_column2;//宣贯主题、能力模块
    private ColumnHorizontalScrollView mColumnHorizontalScrollView, mColumnHorizontalScrollView2;
    public ImageView shade_left, shade_right, shade_left2, shade_right2;
    /**
     * Child index of the selected chip in each row. A chip created at this index starts out
     * selected, and selectTab/selectTab2 update the value.
     */
    private int columnSelectIndex = 0, columnSelectIndex2 = 0;
    /**
     * Screen width in pixels, read in onCreateView and used both by the scroll views and to center
     * a chosen chip.
     */
    private int mScreenWidth = 0;

    /**
     * Tag lists from the server, null until a reply parses. They outlive the view, so initView can
     * rebuild chips from them after the view is recreated.
     */
    private List<CourseTag> courseTags = null;
    private List<AbinityTag> abinityTags = null;
    /**
     * True between onCreateView and onDestroyView. Tag replies build chips only while it is set;
     * otherwise they just cache their list.
     */
    private boolean createView = false;

    /**
     * Backing list shared with courseAdapter. jsonToList clears or extends it in place, and the
     * adapter picks up the change on notifyDataSetChanged.
     */
    private List<Map<String, String>> all_content_list = new ArrayList<Map<String, String>>();
    private PullListView pullListView;
    private CourseAdapter courseAdapter;
    /**
     * Local "全部" tags with id 0 that sit at index 0 of each chip row. The course one also holds
     * the page state of the unfiltered list.
     */
    private AbinityTag abinityTag;
    private CourseTag courseTag;

    /**
     * Set once a tag request returns a non-empty body, even one that then fails to parse, so
     * onRefresh stops asking for that list again.
     */
    private boolean getAbilityTags = false;
    private boolean getCourseTags = false;

    /**
     * Sets up the two default tags before any view exists, because initView adds them as the first
     * chip of each row. If the company id is not an integer, the ability tag gets company 0, and
     * loadCourse then skips the course request for it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("onCreate");
        courseTag = new CourseTag();
        courseTag.setTagId(0);
        courseTag.setName("全部");
        courseTag.setAction("studyPage/QueryMainContent.action");

        abinityTag = new AbinityTag();
        abinityTag.setId(0);
        abinityTag.setContent("");
        abinityTag.setName("全部");
        abinityTag.setOrderdiy(0);
        try {
            abinityTag.setCompanyid(Integer.parseInt(UserInfo.getCompanyId()));

        } catch (NumberFormatException e) {
            abinityTag.setCompanyid(0);
            e.printStackTrace();
        }

        // Both requests are asynchronous and may finish before or after onCreateView, which is why
        // their results are cached and createView is checked.
        getCourseTags();
        getAbinityTags();
        courseAdapter = new CourseAdapter(getActivity(), all_content_list);
    }

    /**
     * 获取能力标签
     */
    private void getAbinityTags() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("nenglimokuai.channelid", ConstValue.CHANNEL_ID);
        params.addBodyParameter("nenglimokuai.companyid", UserInfo.getCompanyId());
        // When the company id is the string "0", no request is sent, abinityTags stays null, and
        // the ability row keeps only its "全部" chip.
        if (!"0".equals(UserInfo.getCompanyId())) {
            // 请求
            HttpUtilsSingleton.getInstance().post("QueryNenglimokuai_1.action",
                    params, new RequestCallbackEx<String>() {

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onYes(ResponseInfo<String> arg0) {
                            String strJSON = arg0.result;
                            // An empty body returns before getAbilityTags is set, so the next
                            // onRefresh asks again.
                            if (TextUtils.isEmpty(strJSON)) {
                                return;
                            }
                            getAbilityTags = true;
                            strJSON = StringUtil.decodeUtf8(strJSON);
                            LogUtils.d(strJSON);

                            try {
                                // fastjson maps each array element onto an AbinityTag; on failure
                                // the cached list is left as it was and a toast is shown.
                                abinityTags = JSONArray.parseArray(strJSON, AbinityTag.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show(getActivity(), "解析能力标签结果错误");
                                return;
                            }
                            // Without a view the parsed list is only cached; initView adds its
                            // chips when the view is built.
                            if (createView) addSelection2(abinityTags);
                        }

                        @Override
                        public void onNo(HttpException arg0, String arg1) {
                            super.onNo(arg0, arg1);
                        }
                    });
        }
    }

    //获取宣贯标签
    private void getCourseTags() {
        RequestParams params = new RequestParams();
        // Sends actionTag.state=1 with the topic-list request.
        params.addBodyParameter("actionTag.state", "1");
        // 请求
        HttpUtilsSingleton.getInstance().post("studyPage/getActionTagList.action",
                params, new RequestCallbackEx<String>() {

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onYes(ResponseInfo<String> arg0) {
                        String strJSON = arg0.result;
                        // Same rule as the ability request: an empty body leaves getCourseTags
                        // false so refresh retries it.
                        if (TextUtils.isEmpty(strJSON)) {
                            return;
                        }
                        getCourseTags = true;
                        strJSON = StringUtil.decodeUtf8(strJSON);

                        try {
                            courseTags = JSONArray.parseArray(strJSON, CourseTag.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(getActivity(), "解析课程标签结果错误");
                            return;
                        }
                        // Chips are added now only if the view exists; otherwise initView adds
                        // them from courseTags.
                        if (createView) addSelection(courseTags);
                    }

                    @Override
                    public void onNo(HttpException arg0, String arg1) {
                        super.onNo(arg0, arg1);
                    }
                });
    }

    /**
     * Order matters here: the screen width is read before initView hands it to the scroll views,
     * and createView is set before the refresh starts so tag replies from then on add their chips
     * directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.homepage_business, null);
        mScreenWidth = BaseTools.getWindowsWidth(getActivity());
        initView(v);
        createView = true;
        pullListView.performRefresh();
        return v;
    }

    //加载课程
    private void loadCourse(boolean getMore, boolean showLoadingDialog) {
        // The chosen chips' tags drive the request; the local defaults are used only while no chip
        // has been chosen. Paging state lives on the topic tag, so each topic keeps its own page
        // number.
        CourseTag tag_content = selectedView == null ? courseTag : (CourseTag) selectedView.getTag();
        AbinityTag tag_ability = selectedView2 == null ? abinityTag : (AbinityTag) selectedView2.getTag();

        // A fresh load rewinds to page 1. jsonToList increments the page after each successful
        // parse, so the next getMore asks for page 2, then 3, and so on.
        if (!getMore) {
            tag_content.setPage(1);//下次加载的是第一页
            tag_content.setHadMore(true);
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("page", tag_content.getPage() + "");
        params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
        params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
        params.addBodyParameter("maincontent.companyid", tag_ability.getCompanyid() + "");
        //能力模块id
        params.addBodyParameter("maincontent.abilityid", tag_ability.getId() + "");
        //宣贯主题id
        params.addBodyParameter("maincontent.tableId", "0");

        // An ability tag with company id 0, as the default tag gets when the user's company id is
        // "0" or not numeric, sends no request. The list just ends its refresh and shows that
        // nothing more is available.
        if (tag_ability.getCompanyid() != 0) {
            getCourse(tag_content.getAction(), params, all_content_list, getMore, tag_content);
        } else {
            // 刷新完成后停止下拉刷新
            pullListView.refreshComplete();
            pullListView.setNoMore();
        }
    }

    //加载
    private void getCourse(String path, RequestParams params, final List<Map<String, String>> list, final boolean append, final CourseTag tag) {
        // Posts to the topic's action path. onYes fills the shared list through jsonToList, and
        // onFinish resets the pull states.
        HttpUtilsSingleton.getInstance().post(path, params, new RequestCallbackEx<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                // 刷新完成后停止下拉刷新
                pullListView.refreshComplete();
                // The more-state is taken from the chip selected at the moment the reply ends, not
                // from the tag passed in.
                CourseTag tag = (CourseTag) selectedView.getTag();
                if (tag.isHadMore()) {
                    pullListView.getMoreComplete();
                } else {
                    pullListView.setNoMore();
                }
            }

            @Override
            public void onYes(ResponseInfo<String> arg0) {
                String result = arg0.result;
                // An empty body only shows a toast; the rows and the page counter stay as they
                // are.
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.show(getActivity(), "更新课程失败");
                } else {
                    result = StringUtil.decodeUtf8(result);
                    LogUtils.d(result);
                    jsonToList(result, list, append, tag);
                }
            }

            @Override
            public void onNo(HttpException arg0, String arg1) {
                ToastUtil.show(getActivity(), "更新课程失败");
                super.onNo(arg0, arg1);
            }

        });
    }

    /**
     * Redraws the adapter from the shared list, then sets the list footer from the selected topic
     * tag's hadMore flag.
     */
    private void updateListView(List<Map<String, String>> list) {
        courseAdapter.notifyDataSetChanged();
        if (selectedView != null) {
            CourseTag tag = (CourseTag) selectedView.getTag();
            if (tag.isHadMore()) {
                pullListView.setHasMore();
            } else {
                pullListView.setNoMore();
            }
        }
    }

    /**
     * Both rows are wired the same way: each ColumnHorizontalScrollView gets the screen width, its
     * chip container, its two shade images and its enclosing layout.
     */
    private void initView(View v) {
        rl_column = (RelativeLayout) v.findViewById(R.id.rl_column);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) v.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) v.findViewById(R.id.mRadioGroup_content);
        shade_left = (ImageView) v.findViewById(R.id.shade_left);
        shade_right = (ImageView) v.findViewById(R.id.shade_right);
        mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content, shade_left, shade_right, rl_column);

        rl_column2 = (RelativeLayout) v.findViewById(R.id.rl_column2);
        mColumnHorizontalScrollView2 = (ColumnHorizontalScrollView) v.findViewById(R.id.mColumnHorizontalScrollView2);
        mRadioGroup_content2 = (LinearLayout) v.findViewById(R.id.mRadioGroup_content2);
        shade_left2 = (ImageView) v.findViewById(R.id.shade_left2);
        shade_right2 = (ImageView) v.findViewById(R.id.shade_right2);
        mColumnHorizontalScrollView2.setParam(getActivity(), mScreenWidth, mRadioGroup_content2, shade_left2, shade_right2, rl_column2);

        pullListView = (PullListView) v.findViewById(R.id.listview);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnGetMoreListener(this);
        // courseAdapter was created in onCreate, so it already exists when the list is attached.
        pullListView.setAdapter(courseAdapter);

        // Chips are added only after both containers are found, since addSelection writes into
        // them.
        addSelection();
    }

    //缓存中的标签加载
    private void addSelection() {
        // The default chips go in first at index 0, so server tags added at indexes 1..n land
        // behind them. The list calls return at once while the lists are still null.
        addSelection(courseTag, 0);
        addSelection2(abinityTag, 0);
        addSelection(courseTags);
        addSelection2(abinityTags);

    }

    /**
     * 动态加入View到HorizontalScrollView控件中(选择宣贯主题)
     *
     */
    private void addSelection(CourseTag courseTag, final int i) {
        // 定义一个新的TextView
        LinearLayout.LayoutParams _Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Builds one chip: a TextView whose id is its row index and whose tag is the CourseTag, so
        // click handling and loadCourse can read the tag back.
        _Params.leftMargin = 8;
        _Params.rightMargin = 8;
        TextView columnTextView = new TextView(getActivity());
        columnTextView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);

        columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
        columnTextView.setGravity(Gravity.CENTER);
        columnTextView.setPadding(8, 5, 8, 5);
        columnTextView.setId(i);
        columnTextView.setText(courseTag.getName());
        columnTextView.setTag(courseTag);
        columnTextView.setTextColor(getActivity().getResources().getColorStateList(
                R.color.top_category_scroll_text_color_day));
        // Keeps the remembered selection when chips are rebuilt in a new view.
        if (columnSelectIndex == i) {
            columnTextView.setSelected(true);
        }
        columnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every other chip makes the row act as a single-choice group; selectTab
                // also recenters the clicked chip.
                for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                    View localView = mRadioGroup_content.getChildAt(i);
                    if (localView != v) {
                        localView.setSelected(false);
                    } else {
                        localView.setSelected(true);
                        selectTab(i);

                    }
                }
                // Clicking the chip that is already chosen reloads nothing; only a new choice
                // loads page 1 again.
                if (selectedView != v) {
                    selectedView = v;
                    onSelectCourseTag(v.getTag());
                }
            }
        });
        if (i == 0) selectedView = columnTextView;
        // addView at index i needs indexes 0..i-1 to be filled already, which the call order in
        // addSelection() and in the list methods keeps.
        mRadioGroup_content.addView(columnTextView, i, _Params);
    }

    /**
     * 动态加入View到HorizontalScrollView控件中(选择能力模块)
     *
     */
    private void addSelection2(AbinityTag abinityTag, final int i) {
        // 定义一个新的TextView
        LinearLayout.LayoutParams _Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Same chip building as the topic row, but for ability tags in the second container.
        _Params.leftMargin = 8;
        _Params.rightMargin = 8;
        TextView columnTextView = new TextView(getActivity());
        columnTextView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);

        columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
        columnTextView.setGravity(Gravity.CENTER);
        columnTextView.setPadding(8, 5, 8, 5);
        columnTextView.setId(i);
        columnTextView.setText(abinityTag.getName());
        columnTextView.setTag(abinityTag);
        columnTextView.setTextColor(getActivity().getResources().getColorStateList(
                R.color.top_category_scroll_text_color_day));
        if (columnSelectIndex2 == i) {
            columnTextView.setSelected(true);
        }
        columnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mRadioGroup_content2.getChildCount(); i++) {
                    View localView = mRadioGroup_content2.getChildAt(i);
                    if (localView != v) {
                        localView.setSelected(false);
                    } else {
                        localView.setSelected(true);
                        selectTab2(i);

                    }
                }
                if (selectedView2 != v) {
                    selectedView2 = v;
                    // The ability tag is passed in, but onSelectCourseTag does not read it;
                    // loadCourse reads selectedView2 itself.
                    onSelectCourseTag(v.getTag());
                }
            }
        });
        if (i == 0) selectedView2 = columnTextView;
        mRadioGroup_content2.addView(columnTextView, i, _Params);
    }

    /**
     * Any chip change, in either row, restarts from page 1 with the current pair of selections.
     */
    protected void onSelectCourseTag(Object tag) {
        loadCourse(false, false);
    }

    /**
     * Stops the topic list from being added twice, since both initView and the tag reply can add
     * it; cleared in onDestroyView.
     */
    boolean addTag1 = false;

    /**
     * 动态加入View到HorizontalScrollView控件中(选择宣贯主题)
     */
    private void addSelection(List<CourseTag> courseTags) {
        if (courseTags == null) return;
        if (addTag1) return;
        addTag1 = true;
        // Server tag k goes at index k+1 behind the "全部" chip; the row is then reset to its first
        // chip.
        for (int i = 0; i < courseTags.size(); i++) {
            CourseTag tag = courseTags.get(i);
            addSelection(tag, i + 1);
        }
        selectTab(0);
    }

    boolean addTag2 = false;

    /**
     * 动态加入View到HorizontalScrollView控件中(选择能力模块)
     */
    private void addSelection2(List<AbinityTag> abinityTags) {
        if (abinityTags == null) return;
        // Same one-time guard for the ability list, cleared in onDestroyView.
        if (addTag2) return;
        addTag2 = true;
        for (int i = 0; i < abinityTags.size(); i++) {
            AbinityTag tag = abinityTags.get(i);
            addSelection2(tag, i + 1);
        }
        selectTab2(0);
    }

    /**
     * @param tab_postion 选择标签
     */
    private void selectTab(int tab_postion) {
        // Scrolls the row so the chosen chip's middle sits at the screen's middle. Example: a chip
        // at left 600 with width 120 on a 720-pixel screen gives 600 + 60 - 360 = 300, so the
        // chip's center lands at 660 - 300 = 360.
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            // Each pass reads the same chip at tab_postion, so every iteration scrolls to the same
            // offset.
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int i2 = l + k / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            // Only the chip at tab_postion ends up selected; every other chip is cleared.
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
     * @param tab_postion 选择标签
     */
    private void selectTab2(int tab_postion) {
        // Same centering and marking as selectTab, applied to the ability row and its own index.
        columnSelectIndex2 = tab_postion;
        for (int i = 0; i < mRadioGroup_content2.getChildCount(); i++) {
            View checkView = mRadioGroup_content2.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int i2 = l + k / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView2.smoothScrollTo(i2, 0);
        }
        //判断是否选中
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
        // The chip views go away with the layout, so the flags are cleared and the next
        // onCreateView re-adds chips from the cached lists. Tag replies that arrive in between are
        // only cached.
        super.onDestroyView();
        LogUtils.d("onDestroyView");
        createView = false;     //方便下次添加标签
        addTag1 = false;
        addTag2 = false;
    }

    @Override
    public void onDestroy() {
        // Undoes the adapter's receiver registration before the fragment is destroyed.
        courseAdapter.unregisterReceiver();
        super.onDestroy();
        LogUtils.d("onDestroy");
    }

    private boolean jsonToList(String content, List<Map<String, String>> content_list,
                               boolean append, CourseTag tag) {
        // Parses the reply with org.json, not fastjson. Each object becomes a map whose keys are
        // renamed for the adapter, such as "title1" to "maintitle" and "notes" to "note_count";
        // fields that are absent are left out of the map.
        boolean success = true;
        System.out.println("content==" + content);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        org.json.JSONArray jsonArray;
        JSONObject jsonObject;
        try {
            jsonArray = new org.json.JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                if (jsonObject.has("name"))
                    map.put("moduleTag", jsonObject.getString("name"));
                if (jsonObject.has("abilityname"))
                    map.put("abilityTag", jsonObject.getString("abilityname"));
                if (jsonObject.has("title1"))
                    map.put("maintitle", jsonObject.getString("title1"));
                if (jsonObject.has("title2"))
                    map.put("subtitle", jsonObject.getString("title2"));
                if (jsonObject.has("content"))
                    map.put("content", jsonObject.getString("content"));
                if (jsonObject.has("imageUrl"))
                    map.put("extraImgUrl", jsonObject.getString("imageUrl"));
                if (jsonObject.has("datetime"))
                    map.put("time", jsonObject.getString("datetime"));
                if (jsonObject.has("betweennow"))
                    map.put("betweennow", jsonObject.getString("betweennow"));
                if (jsonObject.has("orderdiy"))
                    map.put("orderdiy", jsonObject.getString("orderdiy"));
                if (jsonObject.has("notes"))
                    map.put("note_count", jsonObject.getString("notes"));
                if (jsonObject.has("favorite"))
                    map.put("favo_count", jsonObject.getString("favorite"));
                if (jsonObject.has("tableId"))
                    map.put("module_id", jsonObject.getString("tableId"));
                if (jsonObject.has("url"))
                    map.put("module_content_url", jsonObject.getString("url"));
                if (jsonObject.has("id"))
                    map.put("module_content_ID", jsonObject.getString("id"));
                if (jsonObject.has("maximageurl"))
                    map.put("maximageurl", jsonObject.getString("maximageurl"));
                if (jsonObject.has("videourl"))
                    map.put("videourl", jsonObject.getString("videourl"));
                if (jsonObject.has("remarks"))
                    map.put("remarks", jsonObject.getString("remarks"));
                if (jsonObject.has("introduce"))
                    map.put("introduce", jsonObject.getString("introduce"));
                if (jsonObject.has("publishtime"))
                    map.put("publishtime", jsonObject.getString("publishtime"));
                if (jsonObject.has("resType"))
                    map.put("resType", jsonObject.getString("resType"));
                if (jsonObject.has("imgUrlArr"))
                    map.put("imgUrlArr", jsonObject.getString("imgUrlArr"));
                if (jsonObject.has("wordUrl"))
                    map.put("wordUrl", jsonObject.getString("wordUrl"));

                list.add(map);
            }

            // 不足一页（10条）说明没有更多
            if (list.size() < 10)
                tag.setHadMore(false);
            else
                tag.setHadMore(true);

            // The page advances only after a full parse, so a failed reply makes the next load ask
            // for the same page again.
            tag.setPage(tag.getPage() + 1);
            // A fresh load replaces the old rows, and getMore appends to them. Example: page 1
            // returns 10 rows, so hadMore stays true and page becomes 2; a getMore that returns 4
            // rows appends them, sets hadMore false and moves page to 3.
            if (!append)
                content_list.clear();
            content_list.addAll(list);
            updateListView(content_list);
        } catch (JSONException e) {
            // On a parse error nothing is added and the page does not advance; the adapter and
            // footer are still refreshed from the current rows.
            e.printStackTrace();
            ToastUtil.show(getActivity(), "JSON格式错误");
            updateListView(content_list);
            return false;
        }
        return success;
    }

    @Override
    public void onRefresh() {
        // A pull-down first retries any tag list that has not yet returned a body, then reloads
        // page 1 of the current selection.
        if (!getCourseTags)
            getCourseTags();
        if (!getAbilityTags)
            getAbinityTags();
        loadCourse(false, true);
    }

    @Override
    public void onGetMore() {
        // Loads the next page of the selected topic and appends it to the shared list.
        loadCourse(true, true);
    }

}
