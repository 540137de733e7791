/*
 * Shows the course downloads that have not yet finished, with swipe-to-delete on each row and two
 * buttons: pause or resume all, and delete all. getDownloadingCourseList is the single refresh
 * path. It rebuilds courseList from the DownloadManager, notifies the adapter and enables or
 * disables both buttons. The broadcast receiver, the swipe menu, the pause/resume toggle and the
 * confirm dialog each call it after changing downloads. It uses the adapter and buttons that
 * initView creates, so it relies on onCreateView having run.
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
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lidroid.xutils.http.HttpHandler;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.adapter.CourseDownloadingItemAdapter;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.swipemenulistview.SwipeMenu;
import com.sylefen.manager.view.swipemenulistview.SwipeMenuCreator;
import com.sylefen.manager.view.swipemenulistview.SwipeMenuItem;
import com.sylefen.manager.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程下载进行Fragment
 *
 */
public class CourseDownloadingFragment extends Fragment {

	/**
	 * Calls getDownloadingCourseList whenever a download is added or finishes; it is registered on
	 * the activity in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver;

	private SwipeMenuListView smlvCourse;
	private BaseAdapter adapter;
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<Course> courseList;
	private DownloadManager dm;

	private Button btnPauseStartAll;
	private Button btnDeleteAll;

	/**
	 * 已经暂停标记
	 */
	private boolean pausedFlag = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		courseList = new ArrayList<Course>();

		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_ADDED);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getDownloadingCourseList();
			}
		};
		// The receiver is registered before any view exists; its callback touches the adapter and
		// buttons that initView assigns later.
		getActivity().registerReceiver(receiver, filter);

		dm = DownloadService.getDownloadManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_course_downloading,
				container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		smlvCourse = (SwipeMenuListView) v.findViewById(R.id.smlv_course);
		// The adapter is given courseList itself, so later in-place changes to the list show after
		// notifyDataSetChanged.
		adapter = new CourseDownloadingItemAdapter(getActivity(), courseList);
		smlvCourse.setAdapter(adapter);

		// 设置滑动删除
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// The delete item is 50 dp wide, converted to pixels for the current screen.
				deleteItem.setWidth(DisplayUtil.dp2px(50));
				deleteItem.setIcon(R.drawable.course_download_item_btn_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		smlvCourse.setMenuCreator(creator);

		smlvCourse
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The creator adds exactly one item, so index 0 is the delete button.
						switch (index) {
						case 0:

							try {
								// Finds the DownloadInfo for the swiped row's course id, removes
								// that download and rebuilds the list. If any step throws, the
								// exception is caught and the refresh is skipped.
								dm.removeDownload(dm
										.getDownloadInfoByCourse(courseList
												.get(position).getCourseId()));
								getDownloadingCourseList();
							} catch (Exception e) {
							}
							break;
						}
						return false;
					}
				});

		btnPauseStartAll = (Button) v.findViewById(R.id.btn_pause_start_all);
		btnPauseStartAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pausedFlag starts false, so the first click takes the else branch. It labels the
				// button "start all" and stops every download, then the flag flips to true. The
				// next click resumes all and shows "pause all" again.
				if (pausedFlag) {
					btnPauseStartAll.setText("全部暂停");
					btnPauseStartAll.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.course_download_icon_pause),
							null, null, null);
					try {
						dm.resumeAllDownload2();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					btnPauseStartAll.setText("全部开始");
					btnPauseStartAll.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.course_download_icon_start),
							null, null, null);
					try {
						dm.stopAllDownload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The list is refreshed before the flag is toggled, so the flag always describes
				// the state just applied.
				getDownloadingCourseList();
				pausedFlag = !pausedFlag;
			}
		});

		btnDeleteAll = (Button) v.findViewById(R.id.btn_delete_all);
		btnDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SchoDialog dlg = new SchoDialog(getActivity(),
						"您确认要删除所有课程吗？");
				dlg.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The dialog is only dismissed once removal and refresh succeed; if
							// either throws, the dialog stays open.
							dm.removeAllDownloading();
							getDownloadingCourseList();
							dlg.dismiss();
						} catch (Exception e) {
						}
					}
				});
				dlg.show();
			}
		});

		// The first fill runs only after both buttons are found, because getDownloadingCourseList
		// styles and enables them.
		getDownloadingCourseList();
	}

	/**
	 * 获取正在下载的课程
	 */
	private void getDownloadingCourseList() {
		// The fragment's courseList is cleared in place. The local DownloadManager below is
		// fetched again from DownloadService rather than taken from the field.
		courseList.clear();
		DownloadManager dm = DownloadService
				.getDownloadManager(getActivity());
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);
			// Every entry whose state is not SUCCESS counts as still downloading.
			if (downloadInfo.getState() != HttpHandler.State.SUCCESS) {
				courseList.add(downloadInfo.getCourse());
			}
		}
		adapter.notifyDataSetChanged();

		// 修改按钮样式
		if (courseList.size() == 0) {
			btnDeleteAll
					.setBackgroundResource(R.drawable.course_download_btn_disabled);
			btnDeleteAll.setEnabled(false);
			btnPauseStartAll
					.setBackgroundResource(R.drawable.course_download_btn_disabled);
			btnPauseStartAll.setEnabled(false);
		} else {
			btnDeleteAll
					.setBackgroundResource(R.drawable.course_download_btn_delete_selector);
			btnDeleteAll.setEnabled(true);
			btnPauseStartAll
					.setBackgroundResource(R.drawable.course_download_btn_pause_start_selector);
			btnPauseStartAll.setEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onCreate never set the receiver.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

}
