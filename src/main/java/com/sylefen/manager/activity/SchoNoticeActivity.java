/*
 * Shows a pull-to-refresh list of notices. onCreate binds the adapter to noticeList and calls
 * getNotice, which is also called on every pull. getNotice posts the channel id through the shared
 * HTTP client; on success it decodes the body and jsonToList clears and refills the same list the
 * adapter holds before the adapter is notified. onFinish closes the progress dialog, ends the pull
 * state and marks the list as having no more entries.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.R;
import com.sylefen.manager.adapter.SchoNoticeAdapter;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酷校公告界面
 */
public class SchoNoticeActivity extends BaseActivity {

    private PullListView plvNotice;
    private SchoNoticeAdapter adapter;
    /**
     * The same instance is held by the adapter, so it is refilled in place; assigning a new list
     * here would leave the adapter showing the old one.
     */
    private List<Map<String, String>> noticeList = new ArrayList<Map<String, String>>();
    private TextView noContent;
    private SchoProgress sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scho_notice);
        plvNotice = (PullListView) findViewById(R.id.plv_notice);
        noContent = (TextView) findViewById(R.id.noContent);
        sp = SchoProgress.createDialog(this);
        plvNotice.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotice();
            }
        });
        adapter = new SchoNoticeAdapter(this, noticeList);
        plvNotice.setAdapter(adapter);
        getNotice();
    }

    /**
     * The empty label is hidden at the start of each request and shown again only by a successful
     * reply that leaves the list empty.
     */
    private void getNotice() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("placard.channelid", ConstValue.CHANNEL_ID);
        // The query sends placard.id as "0" on every call, first load and refresh alike.
        params.addBodyParameter("placard.id", "0");
        HttpUtilsSingleton.getInstance().post("QueryPlacards.action", params,
                new RequestCallbackEx<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        noContent.setVisibility(View.GONE);
                        sp.show();
                    }

                    @Override
                    public void onFinish() {
                        sp.dismiss();
                        plvNotice.refreshComplete();
                        plvNotice.setNoMore();
                    }

                    @Override
                    public void onYes(ResponseInfo<String> responseInfo) {
                        try {
                            String result = responseInfo.result;
                            // An empty body keeps the previous list and only shows a toast.
                            if (TextUtils.isEmpty(result)) {
                                ToastUtil.show(SchoNoticeActivity.this, "获取公告失败");
                            } else {
                                result = StringUtil.decodeUtf8(result);
                                jsonToList(result, noticeList);
                                // Redraws from the refilled list.
                                adapter.notifyDataSetInvalidated();
                                // jsonToList swallows JSONException itself, so a malformed body
                                // leaves the list cleared and shows the empty label rather than
                                // the failure toast.
                                if (noticeList == null || noticeList.size() == 0) {
                                    noContent.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.show(SchoNoticeActivity.this, "获取公告失败");
                        }
                    }

                    @Override
                    public void onNo(HttpException error, String msg) {
                        ToastUtil.show(SchoNoticeActivity.this, "获取公告失败");
                        super.onNo(error, msg);
                    }
                });
    }

    /**
     * Fills content_list in place from a JSON array of notice objects. The list is cleared first,
     * so if parsing fails partway, only the entries read before the error remain.
     */
    public void jsonToList(String content,
                           List<Map<String, String>> content_list) {
        content_list.clear();
        try {
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                // Each key is copied only when present, so the adapter must cope with maps missing
                // any of them.
                if (jsonObject.has("noticeId"))
                    map.put("noticeId", jsonObject.getString("noticeId"));
                if (jsonObject.has("time"))
                    map.put("time", jsonObject.getString("time"));
                // A notice without a picture has no "image" / "maximage": the keys stay out of
                // the map and the adapter shows the notice without a thumbnail.
                if (jsonObject.has("image"))
                    map.put("image", jsonObject.getString("image"));
                if (jsonObject.has("maximage"))
                    map.put("maximage", jsonObject.getString("maximage"));
                if (jsonObject.has("noticeTitle"))
                    map.put("noticeTitle", jsonObject.getString("noticeTitle"));
                if (jsonObject.has("noticeContent"))
                    map.put("noticeContent",
                            jsonObject.getString("noticeContent"));
                // One map is added per array element, even if the element carries none of the
                // known keys.
                content_list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void back(View v) {
        this.finish();
    }
}
