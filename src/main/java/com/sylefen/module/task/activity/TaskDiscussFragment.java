/*
 * Shows a task's discussion: a header with the task's name and info above a pull-to-refresh list
 * of comments. Each refresh posts the task id to taskComment/list and parses the reply as a JSON
 * array of TaskComment. On success the parsed comments replace the contents of the list the
 * adapter reads. A failed request or an unreadable reply keeps the old comments and shows a toast.
 */
package com.sylefen.module.task.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.module.task.adapter.TaskCommentAdapter;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务讨论：任务的名称和说明，下面是大家的评论，下拉刷新
 */
public class TaskDiscussFragment extends Fragment {
	private Task task;
	private PullListView listView;
	private TaskCommentAdapter adapter;
	/**
	 * Handed to the adapter once. Refreshes change its contents in place rather than replacing it,
	 * so the adapter keeps seeing the same list.
	 */
	private List<TaskComment> comments = new ArrayList<TaskComment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The creator must put the task in the arguments; it is read without a check.
		task = (Task) getArguments().getSerializable("task");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.task_discuss, container, false);
		listView = (PullListView) v.findViewById(R.id.plv_mind);
		// Inflated against the list for its layout params but not attached. addHeaderView runs
		// before setAdapter, as older ListView versions require.
		View header = inflater.inflate(R.layout.task_discuss_detail_header, listView, false);
		((TextView) header.findViewById(R.id.tv_task_title)).setText(task.getName());
		((TextView) header.findViewById(R.id.tv_task_content)).setText(task.getInfo());
		listView.addHeaderView(header);
		adapter = new TaskCommentAdapter(getActivity(), comments);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadComments();
			}
		});
		// Runs each time the view is built, including a rebuild when the fragment comes back from
		// the back stack.
		listView.performRefresh();
		return v;
	}

	private void loadComments() {
		RequestParams params = new RequestParams();
		// The numeric id is sent as a text form field.
		params.addBodyParameter("taskId", task.getId() + "");
		HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("taskComment/list"), params,
				new RequestCallbackEx<String>() {
					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						List<TaskComment> list;
						try {
							// A malformed body is caught and treated the same as a JSON null,
							// which also yields null.
							list = new Gson().fromJson(responseInfo.result, new TypeToken<List<TaskComment>>() {
							}.getType());
						} catch (JsonSyntaxException e) {
							list = null;
						}
						if (list == null) {
							ToastUtil.show(getActivity(), "获取讨论失败");
							return;
						}
						// Only a successful parse replaces the comments; an empty array clears
						// them.
						comments.clear();
						comments.addAll(list);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onNo(HttpException error, String msg) {
						super.onNo(error, msg);
						ToastUtil.show(getActivity(), "获取讨论失败");
					}

					@Override
					public void onFinish() {
						// Ends the list's refresh state when the callback reports that the request
						// has finished.
						listView.refreshComplete();
					}
				});
	}
}
