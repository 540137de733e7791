/*
 * Shows the wiki course list in a PullListView, loading it page by page from the wiki/all
 * endpoint. A pull to refresh fetches page 1 and replaces the list, while a get-more fetches the
 * next page and appends it. Both go through getCourseList, which turns the JSON reply into string
 * maps via jsonToList and then notifies the adapter. courseDataList is shared with CourseAdapter,
 * so it is changed in place and never replaced, and currentPage counts the pages loaded since the
 * last refresh.
 */
package com.sylefen.manager.study;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WikiCourseFragment extends Fragment {
    private PullListView plvCourse;
    private List<Map<String, String>> courseDataList; // 课程wiki全部列表
    private CourseAdapter adapter;

    /**
     * The next request asks for page currentPage + 1, so 0 means nothing has been loaded yet.
     */
    private int currentPage = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it outlives view recreation and is handed to each
        // new adapter.
        courseDataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.study_wiki_fragment, null);
        initView(v);
        // Starts the first load through the list's refresh, so a page is requested as soon as the
        // view is built.
        plvCourse.performRefresh();
        return v;
    }

    @Override
    public void onDestroyView() {
        // adapter is non-null here because onCreateView always runs initView before returning.
        adapter.unregisterReceiver();
        super.onDestroyView();
    }

    /********* 网络请求****start*/
    private void getCourseList(final boolean refresh) {
        // A refresh restarts paging, so page 1 is requested.
        if (refresh)
            currentPage = 0;
        RequestParams params = new RequestParams();
        params.addBodyParameter("channelId", ConstValue.CHANNEL_ID);
        // Server pages start at 1: after two successful loads currentPage is 2 and a get-more asks
        // for page 3.
        params.addBodyParameter("page", currentPage + 1 + "");
        HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("wiki/all"), params, new RequestCallbackEx<String>() {
            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    if (TextUtils.isEmpty(result)) {
                        ToastUtil.show(getActivity(), "更新失败");
                    } else {
                        result = StringUtil.decodeUtf8(result);
                        jsonToList(result, refresh);
                        adapter.notifyDataSetChanged();
                        // The counter moves only after the page has been parsed and shown, so a
                        // failed request or parse asks for the same page next time.
                        currentPage++;
                    }
                } catch (Exception e) {
                    // Any parse error lands here; the list is only changed after the whole page
                    // has been parsed, so a failed parse leaves the shown data as it was.
                    ToastUtil.show(getActivity(), "更新失败");
                }
            }

            @Override
            public void onNo(HttpException error, String msg) {
                super.onNo(error, msg);
                ToastUtil.show(getActivity(), "更新失败");
            }

            @Override
            public void onFinish() {
                // Both indicators are closed whichever action started the request, on success and
                // on failure alike.
                plvCourse.getMoreComplete();
                plvCourse.refreshComplete();
            }
        });
    }

    private void initView(View v) {
        plvCourse = (PullListView) v.findViewById(R.id.plv_course);
        plvCourse.setOnRefreshListener(new PullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getCourseList(true);
            }
        });
        plvCourse.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

            @Override
            public void onGetMore() {
                getCourseList(false);
            }
        });
        // The adapter holds courseDataList itself, which is why jsonToList edits that list in
        // place.
        adapter = new CourseAdapter(getActivity(), courseDataList);
        plvCourse.setAdapter(adapter);
    }

    // 将下载到的课程wiki数据转换成list
    public void jsonToList(String content, boolean refresh) {
        // Converts one page of JSON objects into maps, renaming server keys, e.g. name becomes
        // moduleTag and tableId becomes module_id; a key absent from an object is left out of its
        // map.
        JSONArray jsonArray = JSONArray.parseArray(content);
        List<Map<String, String>> pageList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // 课程wiki数据
            Map<String, String> map = new HashMap<String, String>();
            if (jsonObject.containsKey("name"))          
            map.put("moduleTag", jsonObject.getString("name"));//课程类型 如：精品课程
            if (jsonObject.containsKey("abilityname"))
            map.put("abilityTag", jsonObject.getString("abilityname"));//课程能力 如：思维创新
            if (jsonObject.containsKey("title1"))
            map.put("maintitle", jsonObject.getString("title1"));//标题1
            if (jsonObject.containsKey("title2"))
            map.put("subtitle", jsonObject.getString("title2"));//标题2
            if (jsonObject.containsKey("content")) 
            map.put("content", jsonObject.getString("content"));
            if (jsonObject.containsKey("imageUrl")) 
            map.put("extraImgUrl", jsonObject.getString("imageUrl"));
            if (jsonObject.containsKey("datetime"))
            map.put("time", jsonObject.getString("datetime"));//创建时间 
            if (jsonObject.containsKey("betweennow"))
            map.put("betweennow", jsonObject.getString("betweennow"));
            if (jsonObject.containsKey("orderdiy"))
            map.put("orderdiy", jsonObject.getString("orderdiy"));
            if (jsonObject.containsKey("notes"))
            map.put("note_count", jsonObject.getString("notes"));//笔记数
            if (jsonObject.containsKey("favorite"))
            map.put("favo_count", jsonObject.getString("favorite"));//收藏数
            if (jsonObject.containsKey("tableId"))
            map.put("module_id", jsonObject.getString("tableId"));//模块ID
            if (jsonObject.containsKey("url"))
            map.put("module_content_url", jsonObject.getString("url"));//模块内容url：课程详情 or 文章
            if (jsonObject.containsKey("id"))
            map.put("module_content_ID", jsonObject.getString("id"));//模块内容ID 
            if (jsonObject.containsKey("maximageurl")) {
				map.put("maximageurl", jsonObject.getString("maximageurl"));
			}
            if (jsonObject.containsKey("videourl")) {
				map.put("videourl", jsonObject.getString("videourl"));
			}
            if (jsonObject.containsKey("remarks")) {
            	map.put("remarks",jsonObject.getString("remarks"));
            }
            if (jsonObject.containsKey("introduce")) {
            	map.put("introduce",jsonObject.getString("introduce"));
            }
            if (jsonObject.containsKey("resType")) {
            	map.put("resType",jsonObject.getString("resType"));
            }
            if (jsonObject.containsKey("imgUrlArr")) {
            	map.put("imgUrlArr",jsonObject.getString("imgUrlArr"));
			}
            if (jsonObject.containsKey("wordUrl")) {
            	map.put("wordUrl",jsonObject.getString("wordUrl"));
			}
            pageList.add(map);
        }
        // On refresh the new page replaces every earlier row; otherwise it is appended after them.
        if (refresh)
            courseDataList.clear();
        courseDataList.addAll(pageList);
        // A page of fewer than 10 items is taken as the last: 7 items stops get-more, while
        // exactly 10 allows another request, which may come back empty and then stop it.
        if (jsonArray.size() < 10) {
            plvCourse.setNoMore();
        }
    }
}
