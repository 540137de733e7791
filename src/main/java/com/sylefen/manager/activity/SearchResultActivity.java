/*
 * Shows a paged list of courses found by keyword search, by tag, or by an ability module, with a
 * total count above the list. The launching intent's "type" extra decides which request parameters
 * and endpoint both loadCourseCount and loadCourseList use. onCreate runs initView first, because
 * both loaders read type, keyword and the ids it stores, then requests the count and triggers a
 * pull refresh. Each refresh or load-more gesture ends in loadCourseList, which parses the reply
 * through jsonToList into searchList. searchList is the list CourseAdapter was built on, so the
 * adapter is notified after each change, and the page field remembers the last page asked for.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.study.CourseAdapter;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.module.task.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both refresh and load-more listener of its own PullListView, so every pull
 * gesture reaches loadCourseList with a flag saying whether to replace the rows or append to them.
 */
public class SearchResultActivity extends BaseActivity implements PullListView.OnRefreshListener,
        PullListView.OnGetMoreListener {

    /**
     * 获取课程列表
     **/
    private static final String GET_RESULT_LIST_ACTION = "studyPage/SearchContent.action";

    /**
     * 获取搜索数量
     **/
    private static final String GET_RESULT_COUNT_ACTION = "GetMainCounts.action";

    /**
     * 获取首页能力模块的课程列表
     **/
    private static final String GET_MAIN_RESULT_LIST_ACTION = "QueryContentForNenglimokuai.action";

    /**
     * 要查询的关键字
     **/
    private String keyword;

    /**
     * 课程列表的列表项
     **/
    private List<Map<String, String>> searchList = new ArrayList<Map<String, String>>();

    /**
     * Its refreshComplete and getMoreComplete end the spinners once a request is over, and
     * setNoMore stops further load-more callbacks.
     */
    private PullListView plvSearch;

    /**
     * Built over searchList itself, so rows added to or removed from that list appear only after
     * notifyDataSetChanged; onDestroy calls its unregisterReceiver.
     */
    private CourseAdapter mCourseAdapter;

    private TextView tvTitle, tvCountLeft, tvCountRight, tvCount, tvIntro;

    private ImageView ivLine;

    /**
     * 如果从搜索结果跳转，则type为"search" 如果右上角tag跳转，则type为"tag" 如果从首页能力模块跳转，则type为"head"
     **/
    private String type;

    /**
     * The "0" default is overwritten in initView by the intent extra, which may be null; the
     * loaders treat null and "0" the same way when companySearchFlag is set.
     */
    private String companyId = "0";

    /**
     * When true, a "search" with no company (null or "0") sends neither request, so the count
     * stays "0" and the list is marked as having no more rows.
     */
    private boolean companySearchFlag = false;

    /**
     * Sent as maincontent.abilityid for the "head" type only.
     */
    private String abilityId = "";

    /**
     * Filled from the bundled "ability" asset for the "head" type, and left empty when no entry
     * matches the keyword.
     */
    private String abilityIntro = "";

    /**
     * 当前页数，可用于加载课程时的分页，默认为1
     **/
    private int page = 1;

    /**
     * ***************************************************************************
     * 生命周期和初始化工作
     * *****************************************************
     * **********************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchresult);
        // Must run before the loaders, which read type, keyword, companyId and abilityId.
        initView();
        loadCourseCount();
        // Starts the first page through the refresh listener, so onRefresh calls
        // loadCourseList(true) and the list shows its refresh spinner.
        plvSearch.performRefresh();
    }

    /**
     * 初始化一些控件
     */
    public void initView() {
        // type is read without a null check here and in both loaders, so the launching intent is
        // expected to supply it.
        keyword = getIntent().getStringExtra("keyword");
        type = getIntent().getStringExtra("type");
        companyId = getIntent().getStringExtra("companyId");
        companySearchFlag = getIntent().getBooleanExtra("companySearchFlag", false);
        abilityId = getIntent().getStringExtra("abilityId");
        // 课程列表顶部的标题等
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCountLeft = (TextView) findViewById(R.id.tv_count_left);
        tvCountRight = (TextView) findViewById(R.id.tv_count_right);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvIntro = (TextView) findViewById(R.id.tv_into);
        ivLine = (ImageView) findViewById(R.id.iv_line);
        // 初始化课程
        plvSearch = (PullListView) findViewById(R.id.study_search_listview);
        plvSearch.setOnRefreshListener(this);
        plvSearch.setOnGetMoreListener(this);
        mCourseAdapter = new CourseAdapter(this, searchList);
        plvSearch.setAdapter(mCourseAdapter);
        // Header texts depend on the type; the count shows "0" until loadCourseCount answers.
        if (type.equals("search")) {
            tvTitle.setText("搜索结果");
            tvCountLeft.setText("共有");
            tvCount.setText("0");
            tvCountRight.setText("个搜索结果");
        } else if (type.equals("head")) {
            tvTitle.setText(keyword);
            try {
                // The intro is found by matching keyword against abilityName in the asset's JSON
                // array, and the first match wins; any read or parse failure leaves abilityIntro
                // empty.
                String cfg = CommonUtils.getFromAssets(getApplicationContext(), "ability");
                JSONArray jsonArray = JSONArray.parseArray(cfg);

                for (int i = 0; i < jsonArray.size(); i++) {
                    if (keyword.equals(jsonArray.getJSONObject(i).getString("abilityName"))) {
                        abilityIntro = jsonArray.getJSONObject(i).getString("abilityIntro");
                        break;
                    }
                }
            } catch (Exception e) {
            }

            tvIntro.setText(abilityIntro);
            // The intro text and its separator line become visible only for the "head" type.
            ivLine.setVisibility(View.VISIBLE);
            tvIntro.setVisibility(View.VISIBLE);
            tvCountLeft.setText("共");
            tvCount.setText("0");
            tvCountRight.setText("条");
        } else if (type.equals("tag")) {
            tvTitle.setText(keyword);
            tvCountLeft.setText("共有");
            tvCount.setText("0");
            tvCountRight.setText("个搜索结果");
        }
        // 检查网络
        if (!new CheckNetwork(this).CheckNetworkAvailable()) {
        }
    }

    /**
     * ***************************************************************************
     * 课程数量和课程列表
     * *******************************************************
     * ********************************
     */

    /**
     * 从网络获取搜索课程数量
     */
    private void loadCourseCount() {
        // Parameters follow the same type switch as loadCourseList, but every type sends the
        // channel id and the fixed state value.
        RequestParams params = new RequestParams();
        params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
        params.addBodyParameter("maincontent.state", "8");
        if (type.equals("tag")) {
            params.addBodyParameter("maincontent.tag", keyword);
        } else if (type.equals("search")) {
            // Returning here sends no request, so the header keeps the "0" set in initView.
            if (companySearchFlag&&(companyId == null || companyId.equals("0"))) {
                return;
            }
            params.addBodyParameter("maincontent.companyid", companyId);
            params.addBodyParameter("maincontent.search", keyword);
        } else if (type.equals("head")) {
            params.addBodyParameter("maincontent.abilityid", abilityId);
        }
        // The response body is shown as is in tvCount; only the words around it differ between
        // "head" and the other types.
        HttpUtilsSingleton.getInstance().post(GET_RESULT_COUNT_ACTION, params, new RequestCallbackEx<String>() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    if (type.equals("head")) {
                        tvCountLeft.setText("共");
                        tvCount.setText(result);
                        tvCountRight.setText("条");
                    } else {
                        tvCountLeft.setText("共有");
                        tvCount.setText(result);
                        tvCountRight.setText("个搜索结果");
                    }
                } catch (Exception e) {
                    ToastUtil.show(SearchResultActivity.this, "获取课程数量失败");
                }

            }

            @Override
            public void onNo(HttpException error, String msg) {
                // On failure the old count stays on screen and a toast is shown before the base
                // class handles the error.
                ToastUtil.show(SearchResultActivity.this, "获取课程数量失败");
                super.onNo(error, msg);
            }

        });
    }

    /**
     * 从网络获取搜索课程列表
     */
    private void loadCourseList(final boolean isRefresh) {
        // 页面
        String sPage;
        // 排序
        String orderdiy = "-1";
        String url = "";
        // A refresh, or any call while the list is empty, restarts at page 1 and keeps orderdiy at
        // "-1"; for example, the first load from performRefresh sends page "1".
        if (isRefresh || searchList == null || searchList.size() == 0) {
            page = 1;
            sPage = String.valueOf(page);
        } else {
            // page is advanced before the request is sent and stepped back in onNo when the
            // request fails, so the next attempt asks for the same page again.
            page += 1;
            sPage = String.valueOf(page);
            // For load-more, the orderdiy of the last row becomes the cursor; only the "head"
            // request sends it, while "tag" and "search" page by number.
            try {
                orderdiy = searchList.get(searchList.size() - 1).get("orderdiy");
            } catch (Exception e) {

            }
        }

        RequestParams params = new RequestParams();

        if (type.equals("tag")) {
            params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
            params.addBodyParameter("maincontent.tag", keyword);
            params.addBodyParameter("page", sPage);
            url = GET_RESULT_LIST_ACTION;
        } else if (type.equals("search")) {
            // Ends both pull states and disables load-more, so no spinner is left running when no
            // request is sent.
            if (companySearchFlag && (companyId == null || companyId.equals("0"))) {
                plvSearch.refreshComplete();
                plvSearch.getMoreComplete();
                plvSearch.setNoMore();
                return;
            }
            params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
            params.addBodyParameter("maincontent.companyid", companyId);
            params.addBodyParameter("maincontent.search", keyword);
            params.addBodyParameter("page", sPage);
            url = GET_RESULT_LIST_ACTION;
        } else if (type.equals("head")) {
            params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
            params.addBodyParameter("maincontent.abilityid", abilityId);
            params.addBodyParameter("orderdiy", orderdiy);
            url = GET_MAIN_RESULT_LIST_ACTION;
        }

        HttpUtilsSingleton.getInstance().post(url, params, new RequestCallbackEx<String>() {

            @Override
            public void onFinish() {
                // Ends both the refresh and the load-more indicators, whichever of them started
                // this request.
                plvSearch.refreshComplete();
                plvSearch.getMoreComplete();
            }

            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    if (TextUtils.isEmpty(result)) {
                        ToastUtil.show(SearchResultActivity.this, "获取课程失败");
                    } else {
                        // Captured before jsonToList changes the list: 0 for a refresh, because
                        // jsonToList clears it, otherwise the old size; for example, 20 rows plus
                        // a page of 10 decodes only indices 20 to 29.
                        int from = isRefresh ? 0 : searchList.size();
                        jsonToList(result, isRefresh);

                        // Only the maps of the page just added go through StringUtil.decodeUtf8;
                        // earlier pages are decoded already.
                        if (searchList != null && searchList.size() > 0) {
                            for (int i = from; i < searchList.size(); i++) {
                                Map<String, String> map = searchList.get(i);
                                for (String key : map.keySet()) {
                                    String value = map.get(key);
                                    // Putting new values under existing keys does not change the
                                    // HashMap's structure, so this loop over keySet does not fail.
                                    map.put(key, StringUtil.decodeUtf8(value));
                                }
                            }
                        }

                        mCourseAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtil.show(SearchResultActivity.this, "获取课程失败");
                }

            }

            @Override
            public void onNo(HttpException error, String msg) {
                // The page > 1 guard keeps page from dropping below 1; refresh requests have
                // already reset it to 1, so they skip the step back.
                if (!isRefresh && page > 1) {
                    page -= 1;
                }
                ToastUtil.show(SearchResultActivity.this, "获取课程失败");
                super.onNo(error, msg);
            }

        });
    }

    /**
     * 把网络获取的Json解析成Map，并加入到searchList列表中
     *
     * @param jsonString
     * @param refreshFlag true:刷新；false:加载更多
     * @throws JSONException
     */
    private void jsonToList(String jsonString, boolean refreshFlag) throws JSONException {
        // Parses with org.json and maps each object to a HashMap under the key names CourseAdapter
        // reads; fields missing from an object are left out of its map. A malformed body throws
        // JSONException, which onYes catches and reports with a toast.
        List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
        // A body that is not a JSON array throws here, before searchList is touched, so the rows
        // already shown stay.
        org.json.JSONArray jsonArray = new org.json.JSONArray(jsonString);
        for (int count = 0; count < jsonArray.length(); count++) {
            JSONObject jsonObject = jsonArray.getJSONObject(count);
            Map<String, String> map = new HashMap<String, String>();
            // Server field names are renamed here, for example "name" to "moduleTag" and "tableId"
            // to "module_id".
            if (jsonObject.has("name")) {
                map.put("moduleTag", jsonObject.getString("name"));
            }
            if (jsonObject.has("abilityname")) {
                map.put("abilityTag", jsonObject.getString("abilityname"));
            }
            if (jsonObject.has("title1")) {
                map.put("maintitle", jsonObject.getString("title1"));
            }
            if (jsonObject.has("title2")) {
                map.put("subtitle", jsonObject.getString("title2"));
            }
            if (jsonObject.has("content")) {
                map.put("content", jsonObject.getString("content"));
            }
            if (jsonObject.has("betweennow")) {
                map.put("betweennow", jsonObject.getString("betweennow"));
            }
            if (jsonObject.has("imageUrl")) {
                map.put("extraImgUrl", jsonObject.getString("imageUrl"));
            }
            if (jsonObject.has("datetime")) {
                map.put("time", jsonObject.getString("datetime"));
            }
            if (jsonObject.has("time")) {
                map.put("content_time", jsonObject.getString("time"));
            }
            if (jsonObject.has("notes")) {
                map.put("note_count", jsonObject.getString("notes"));
            }
            if (jsonObject.has("favorite")) {
                map.put("favo_count", jsonObject.getString("favorite"));
            }
            if (jsonObject.has("tableId")) {
                map.put("module_id", jsonObject.getString("tableId"));
            }
            if (jsonObject.has("url")) {
                map.put("module_content_url", jsonObject.getString("url"));
            }
            if (jsonObject.has("id")) {
                map.put("module_content_ID", jsonObject.getString("id"));
            }
            if (jsonObject.has("maximageurl")) {
                map.put("maximageurl", jsonObject.getString("maximageurl"));
            }
            if (jsonObject.has("videourl")) {
                map.put("videourl", jsonObject.getString("videourl"));
            }
            if (jsonObject.has("remarks")) {
                map.put("remarks", jsonObject.getString("remarks"));
            }
            //简介
            if (jsonObject.has("introduce")) {
                map.put("introduce", jsonObject.getString("introduce"));
            }
            //排序
            if (jsonObject.has("orderdiy")) {
                map.put("orderdiy", jsonObject.getString("orderdiy"));
            }
            //课程类型
            if (jsonObject.has("resType")) {
                map.put("resType", jsonObject.getString("resType"));
            }
            if (jsonObject.has("imgUrlArr")) {
                map.put("imgUrlArr", jsonObject.getString("imgUrlArr"));
            }
            if (jsonObject.has("wordUrl")) {
                map.put("wordUrl", jsonObject.getString("wordUrl"));
            }
            tempList.add(map);
        }
        // The list is cleared only after the whole reply parsed, so a failed refresh keeps the old
        // rows.
        if (refreshFlag) {
            searchList.clear();
        }
        searchList.addAll(tempList);
        // A page with fewer than 10 rows counts as the last one; for example, 7 rows calls
        // setNoMore, while exactly 10 allows one more request, which may return 0 rows and then
        // calls setNoMore.
        if (tempList.size() < 10) {
            plvSearch.setNoMore();
        }
    }

    /**
     * **************************************************************************
     * 刷新加载相关
     * **********************************************************
     * ******************************
     */
    @Override
    public void onRefresh() {
        // Pull-down always reloads from page 1 and replaces the rows.
        loadCourseList(true);
    }

    @Override
    public void onGetMore() {
        // Load-more appends the next page, or the page after the last orderdiy for the "head"
        // type.
        loadCourseList(false);
    }

    /**
     * *****************************************************************************
     * 按钮相关
     * ********************************************************
     * ********************************
     */
    public void back(View v) {
        // Takes a View so it can serve as a click handler; it only closes the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the adapter's receiver before the activity is torn down.
        mCourseAdapter.unregisterReceiver();
        super.onDestroy();
    }
}
