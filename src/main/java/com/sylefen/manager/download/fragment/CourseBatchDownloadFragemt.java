/*
 * Shows the latest courses fetched from the server and lets the user queue, in one tap, every
 * course the download manager does not already hold. getCourseList posts the request, and
 * jsonToList turns the JSON array into string maps. refreshDownloadedList gathers the course IDs
 * the manager already knows, and these decide the rows' state and whether the download-all button
 * is enabled. A receiver registered in onCreate and removed in onDestroy re-reads those IDs when
 * downloads are added, finished or deleted. The host activity changes pages through
 * IBatchDownload.
 */
package com.sylefen.manager.download.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.DownloadUtil;
import com.sylefen.manager.download.adapter.CourseBatchDownloadItemAdapter;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线缓存 批量下载fragment
 */
public class CourseBatchDownloadFragemt extends Fragment {
	/**
	 * One map per server course, keyed by local names such as "maintitle" and "module_content_ID".
	 * jsonToList clears and refills it in place rather than replacing it.
	 */
	private List<Map<String, String>> courseList;
	/**
	 * Holds the course ID of every DownloadInfo the manager returns, whatever its state, so a
	 * course still downloading counts as present.
	 */
	private List<String> courseDownloadedList;// 已下载（或正在下载）课程列表

	private PullListView plvCourse;
	private BaseAdapter adapter;

	private Button btnDownloadAll;
	private TextView tvCourseCount;

	private BroadcastReceiver br;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseList = new ArrayList<Map<String, String>>();
		courseDownloadedList = new ArrayList<String>();

		refreshDownloadedList();

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COURSE_DELETED); // 下载课程被删除
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_ADDED); // 下载课程添加
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED); // 下载课程完成
		filter.addAction(DownloadManager.ACTION_DOWNLOADED_COURSE_DELETED_ALL);// 已下载列表：全部删除已下载课程
		filter.addAction(DownloadManager.ACTION_DOWNLOADING_COURSE_DELETED_ALL);// 已下载列表：全部删除正在下载课程
		// Each listed action rebuilds the ID list and then redraws. btnDownloadAll and adapter
		// stay null until initView runs, which is why both are checked.
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshDownloadedList();
				if (btnDownloadAll != null) {
					setDownloadAllButonState();
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		// Registered on the activity for the fragment's whole lifetime, not just while its view
		// exists; onDestroy undoes it.
		getActivity().registerReceiver(br, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_course_batch_download, container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		tvCourseCount = (TextView) v.findViewById(R.id.tv_course_count);

		plvCourse = (PullListView) v.findViewById(R.id.plv_course);
		adapter = new CourseBatchDownloadItemAdapter(getActivity(), courseList, courseDownloadedList);
		plvCourse.setAdapter(adapter);
		plvCourse.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getCourseList();
			}
		});

		btnDownloadAll = (Button) v.findViewById(R.id.btn_download_all);
		btnDownloadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					CheckNetwork checkNetwork = new CheckNetwork(getActivity());
					Boolean isConnect = checkNetwork.CheckNetworkAvailable();
					if (!isConnect) {
						return;
					}
					
					String sdState = Environment.getExternalStorageState();
					if (sdState.equals(Environment.MEDIA_MOUNTED)) {
					} else {
						// 判断SD卡是否存在
						ToastUtil.show(getActivity(), "请检查sd卡是否可用！");
						return;
					}

					// 将可下载的课程放入新列表

					final List<Map<String, String>> canDownloadCourseList = new ArrayList<Map<String, String>>();
					// Example: courses with IDs 1, 2 and 3, with known IDs [2], leave courses 1
					// and 3. The limit check below is then asked about 2 new downloads.
					for (final Map<String, String> courseMap : courseList) {
						if (!courseDownloadedList.contains(courseMap.get("module_content_ID"))) {
							canDownloadCourseList.add(courseMap);
						}
					}

					// 检查离线课程数量是否超出上限
					final DownloadManager dm = DownloadService.getDownloadManager(getActivity());
					boolean full = dm.checkDownloadFull(canDownloadCourseList.size());
					if (full) {
						// When the limit would be exceeded, nothing is queued. The message quotes
						// MAX_DOWNLOAD_COURSE_NUM, and confirming asks the host for page 1.
						final SchoDialog dlg = new SchoDialog(getActivity(), "提示", "离线课程的数量不能超过"
								+ DownloadManager.MAX_DOWNLOAD_COURSE_NUM + "个，请清理后继续下载。", "现在清理", "取消");

						dlg.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();

								// 切换到下载管理页面
								if (getActivity() instanceof IBatchDownload) {
									((IBatchDownload) getActivity()).switchPager(1);
								}
							}
						});
						dlg.show();
						return;
					}
					
					// 开始下载
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (final Map<String, String> courseMap : canDownloadCourseList) {
								Course course = DownloadUtil.getCourseFromMap(courseMap);
								dm.addNewDownload(courseMap.get("maintitle"), true, false,
										course);
							}
						}
					}).start();
					
					// 切换页面
					if (getActivity() instanceof IBatchDownload) {
						((IBatchDownload) getActivity()).switchPager(2);
					}
				} catch (Exception e) {
				}
			}
		});

		// Called last because getCourseList's callbacks use the adapter, the list view and the
		// download-all button, all set above.
		plvCourse.performRefresh();
	}

	/**
	 * Always requests page 1 with the user and channel IDs; companyid, abilityid and tableId are
	 * sent as "0". onFinish ends the pull animation, recomputes the button and sets the count,
	 * e.g. 12 parsed courses give "最新课程（12）".
	 */
	private void getCourseList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "1");
		params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("maincontent.companyid", "0");
		params.addBodyParameter("maincontent.abilityid", "0");
		params.addBodyParameter("maincontent.tableId", "0");

		HttpUtilsSingleton.getInstance().post("studyPage/QueryMainContent.action", params,
				new RequestCallbackEx<String>() {
					@Override
					public void onFinish() {
						plvCourse.refreshComplete();
						setDownloadAllButonState();
						tvCourseCount.setText("最新课程（" + courseList.size() + "）");
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							if (TextUtils.isEmpty(result)) {
								ToastUtil.show(getActivity(), "获取最新课程失败");
							} else {
								// The whole body is decoded before parsing, and jsonToList decodes
								// each field value again.
								result = StringUtil.decodeUtf8(result);
								jsonToList(result);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							// jsonToList clears courseList before parsing. If it throws partway,
							// the list holds only the entries read so far, and this still redraws
							// them.
							adapter.notifyDataSetChanged();
							ToastUtil.show(getActivity(), "获取最新课程失败");
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						ToastUtil.show(getActivity(), "获取最新课程失败");
						super.onNo(error, msg);
					}
				});
	}

	/**
	 * Renames server keys to local ones, e.g. "id" to "module_content_ID", "title1" to "maintitle"
	 * and "tableId" to "module_id". A missing key leaves its entry absent. Example:
	 * [{"id":"7","title1":"A"}] yields {module_content_ID=7, maintitle=A}. A body that is not an
	 * array, or an element that is not an object, throws JSONException.
	 */
	private void jsonToList(String content) throws JSONException {
		courseList.clear();
		JSONArray jsonArray = new JSONArray(content);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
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
			if (jsonObject.has("orderdiy")) {
				map.put("orderdiy", StringUtil.decodeUtf8(jsonObject.getString("orderdiy")));
			}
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
				// This is the value compared with the downloaded-ID list. A course without "id"
				// maps to null and counts as not downloaded unless that list also holds null.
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

			courseList.add(map);
		}
	}

	/**
	 * Rebuilt from scratch on every call, so courses deleted elsewhere drop out.
	 */
	private void refreshDownloadedList() {
		courseDownloadedList.clear();

		DownloadManager dm = DownloadService.getDownloadManager(getActivity());
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);
			courseDownloadedList.add(downloadInfo.getCourse().getCourseId());
		}
	}

	/**
	 * Enabled when at least one listed course has an ID missing from the downloaded list. Example:
	 * IDs 1, 2 and 3 with known [1, 2] enable it because of 3; known [1, 2, 3], or no courses at
	 * all, disable it. The empty-ID-list branch gives the same result as the loop.
	 */
	private void setDownloadAllButonState() {
		boolean canDownloadFlag = false;
		if (courseList.size() == 0) {
			// 列表中无课程，不可下载
			canDownloadFlag = false;
		} else {
			if (courseDownloadedList.size() == 0) {
				// 本地已下载列表中无课程，则列表中的课程可下载
				canDownloadFlag = true;
			} else {
				// 列表中有课程不在本地已下载列表中，则可下载
				for (Map<String, String> courseMap : courseList) {
					if (!courseDownloadedList.contains(courseMap.get("module_content_ID"))) {
						canDownloadFlag = true;
						break;
					}
				}
			}
		}

		if (canDownloadFlag) {
			btnDownloadAll.setBackgroundResource(R.drawable.course_download_btn_download_selector);
			btnDownloadAll.setEnabled(true);
		} else {
			btnDownloadAll.setBackgroundResource(R.drawable.course_download_btn_disabled);
			btnDownloadAll.setEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 反注册广播
		if (br != null) {
			getActivity().unregisterReceiver(br);
		}
	}

	/**
	 * Implemented by the host activity. This fragment passes 1 from the limit dialog and 2 after
	 * queuing a batch, and skips the call when the activity does not implement it.
	 */
	public interface IBatchDownload {
		void switchPager(int pager);
	}
}
