/*
 * Lists only the courses whose download has finished, and lets the user open one, swipe-delete one
 * or delete all of them. getDownloadedCourseList rebuilds the list from the download manager after
 * the view is built, on a finished-download broadcast and after either delete. Each rebuild also
 * updates the delete-all button and the count label. Tapping a row passes the stored Course fields
 * to NoteNoCommentActivity as intent extras.
 */
package com.sylefen.manager.download.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.sylefen.manager.activity.NoteNoCommentActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.adapter.CourseDownloadedItemAdapter;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.swipemenulistview.SwipeMenu;
import com.sylefen.manager.view.swipemenulistview.SwipeMenuCreator;
import com.sylefen.manager.view.swipemenulistview.SwipeMenuItem;
import com.sylefen.manager.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class CourseDownloadedFragment extends Fragment {
	/**
	 * Holds only courses whose DownloadInfo state is SUCCESS and is refilled in place. Row
	 * positions from the list view index into it.
	 */
	private List<Course> courseList;

	private SwipeMenuListView smlvCourse;
	private BaseAdapter adapter;

	private Button btnDeleteAll;

	private TextView tvDownloadedCount;

	private BroadcastReceiver br;

	/**
	 * Fetched once in onCreate for the delete actions; getDownloadedCourseList looks up its own
	 * local manager instead.
	 */
	private DownloadManager dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseList = new ArrayList<Course>();

		// 注册广播
		IntentFilter filter = new IntentFilter();
		// Only the finished action is registered. Deletions made here refresh the list directly in
		// their own handlers.
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED); // 下载课程完成
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getDownloadedCourseList();
			}
		};
		getActivity().registerReceiver(br, filter);

		// 获取下载管理器
		dm = DownloadService.getDownloadManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_course_downloaded, container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		tvDownloadedCount = (TextView) v.findViewById(R.id.tv_downloaded_count);

		smlvCourse = (SwipeMenuListView) v.findViewById(R.id.smlv_course);
		adapter = new CourseDownloadedItemAdapter(getActivity(), courseList);
		smlvCourse.setAdapter(adapter);

		// create menu items
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// delete
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// The 50 dp width is converted to pixels for the swipe button.
				deleteItem.setWidth(DisplayUtil.dp2px(50.0F));
				deleteItem.setIcon(R.drawable.course_download_item_btn_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		smlvCourse.setMenuCreator(creator);

		// set menu item click listener
		smlvCourse.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the single delete item created above. The course's DownloadInfo is
				// looked up and removed, then the list is rebuilt; an exception is swallowed and
				// leaves the list as it was.
				Course item = courseList.get(position);
				switch (index) {
				case 0:
					// delete
					try {
						dm.removeDownload(dm.getDownloadInfoByCourse(item));
						getDownloadedCourseList();
					} catch (Exception e) {
					}
					break;
				}
				return false;
			}
		});

		smlvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Course course = courseList.get(position);
				Intent intent = new Intent(getActivity(), NoteNoCommentActivity.class);
				// The keys match those the batch fragment builds from the server JSON, plus "type"
				// set to "download". Fields such as betweennow and publishtime are not forwarded.
				intent.putExtra("type", "download");
				intent.putExtra("abilityTag", course.getAbilityname());
				intent.putExtra("moduleTag", course.getName());
				intent.putExtra("maintitle", course.getTitle1());
				intent.putExtra("subtitle", course.getTitle2());
				intent.putExtra("content", course.getContent());
				intent.putExtra("time", course.getTime());
				intent.putExtra("note_count", course.getNotes());
				intent.putExtra("favo_count", course.getFavorite());
				intent.putExtra("extraImgUrl", course.getImageUrl());
				intent.putExtra("module_id", course.getTableId());
				intent.putExtra("module_content_ID", course.getCourseId());
				intent.putExtra("maximageurl", course.getMaximageurl());
				intent.putExtra("videourl", course.getVideourl());
				intent.putExtra("remarks", course.getRemarks());
				intent.putExtra("introduce", course.getIntroduce());

				getActivity().startActivity(intent);
			}
		});

		btnDeleteAll = (Button) v.findViewById(R.id.btn_delete_all);
		btnDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SchoDialog dlg = new SchoDialog(getActivity(), "您确认要删除所有课程吗？");
				dlg.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// dismiss runs only after both calls succeed, so if deleting throws, the
						// dialog stays open.
						try {
							dm.removeAllDownloaded();
							getDownloadedCourseList();
							dlg.dismiss();
						} catch (Exception e) {
						}
					}
				});
				dlg.show();
			}
		});

		getDownloadedCourseList();
	}

	/**
	 * The delete-all button is disabled when no download has finished. Example: 3 finished
	 * downloads with a limit of 20 show "已下：3/20". When MAX_DOWNLOAD_COURSE_NUM is -1, only "已下：3"
	 * is shown.
	 */
	private void getDownloadedCourseList() {
		courseList.clear();

		DownloadManager dm = DownloadService.getDownloadManager(getActivity());
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);
			if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
				// 下载完成，才放入列表
				courseList.add(downloadInfo.getCourse());
			}
		}

		adapter.notifyDataSetChanged();

		if (courseList.size() == 0) {
			btnDeleteAll.setBackgroundResource(R.drawable.course_download_btn_disabled);
			btnDeleteAll.setEnabled(false);
		} else {
			btnDeleteAll.setBackgroundResource(R.drawable.course_download_btn_delete_selector);
			btnDeleteAll.setEnabled(true);
		}

		if (DownloadManager.MAX_DOWNLOAD_COURSE_NUM == -1) {
			tvDownloadedCount.setText("已下：" + courseList.size());
		} else {
			tvDownloadedCount.setText("已下：" + courseList.size() + "/"
					+ DownloadManager.MAX_DOWNLOAD_COURSE_NUM);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 反注册广播
		if (br != null) {
			// Undoes the registration made on the activity in onCreate.
			getActivity().unregisterReceiver(br);
		}
	}
}
