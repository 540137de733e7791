/*
 * Hosts the task's screens. It reads the task and its position, groupIndex and taskIndex (-1 when
 * absent), from the intent, sets up the header and, on a fresh start, adds the lesson fragment.
 * After that the fragments replace one another in task_detail_home. Fragments call back into it:
 * onHttpStart and onHttpEnd drive one shared progress dialog, onGetResult and requiz set the
 * result for the caller, and a fragment can take over the back key through
 * setOnBackPressedListener.
 */
package com.sylefen.module.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.entity.RelTaskUser;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.UserAnswer;
import com.sylefen.module.task.view.TaskHeaderView;

/**
 * 任务详情：课程、测验、结果和讨论都是放在 task_detail_home 中的 Fragment。
 * 返回闯关首页时带回任务（含最新的用户成绩）及其位置，请求码为100。
 */
public class TaskDetailActivity extends FragmentActivity {

	/** 当前 Fragment 接管返回键 */
	public interface OnBackPressedListener {
		void doBack();
	}

	private OnBackPressedListener onBackPressedListener;
	private SchoProgress progress;
	private Task task;
	private int groupIndex;
	private int taskIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_details);
		Bundle extras = getIntent().getExtras();
		// getExtras is used without a null check, so the starting intent must carry extras
		// including the task.
		task = (Task) extras.getSerializable("task");
		groupIndex = extras.getInt("groupIndex", -1);
		taskIndex = extras.getInt("taskIndex", -1);

		TaskHeaderView header = (TaskHeaderView) findViewById(R.id.task_header);
		// The header's back button goes through onBackPressed, so a registered fragment handler
		// applies to it too.
		header.setBackVisible();
		header.setIntroGone();
		header.setTaskTitle(task.getName());
		header.getTaskBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		progress = SchoProgress.createDialog(this);
		// After a restore the fragment manager brings back the saved fragments, so adding here
		// again would stack a second lesson fragment.
		if (savedInstanceState == null) {
			TaskLessonFragment fragment = new TaskLessonFragment();
			Bundle args = new Bundle();
			args.putSerializable("task", task);
			args.putString("groupName", extras.getString("groupName"));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.task_detail_home, fragment).commit();
		}
	}

	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}

	@Override
	public void onBackPressed() {
		// A registered listener replaces the default back behaviour entirely and stays in place
		// until it is replaced.
		if (onBackPressedListener != null) {
			onBackPressedListener.doBack();
		} else {
			super.onBackPressed();
		}
	}

	public void onHttpStart(String msg) {
		// A null message falls back to the default loading text; the same dialog is reused for
		// every request.
		progress.setMessage(msg != null ? msg : "加载中...");
		progress.show();
	}

	/**
	 * success is not used; the dialog closes either way.
	 */
	public void onHttpEnd(boolean success) {
		progress.dismiss();
	}

	/**
	 * 测验结果：记下最好星级，首页据此标记本关通过并解锁下一关
	 */
	public void onGetResult(UserAnswer userAnswer) {
		// A task the user has never played has no relUser, so one is created to hold the best star
		// rank. The result is set without finishing, so the caller gets the updated task whenever
		// the user leaves.
		RelTaskUser relUser = task.getRelUser() != null ? task.getRelUser() : new RelTaskUser();
		relUser.setBestStartRank(userAnswer.getBestStarRank());
		task.setRelUser(relUser);
		setResult(RESULT_OK, resultData(null));
	}

	/**
	 * 回到首页并重新开始本关（false）或开始下一关（true）
	 */
	public void requiz(boolean next) {
		// The action tells the caller which task to start again. The task goes back too, carrying
		// any rank stored by onGetResult.
		setResult(RESULT_OK, resultData(next ? TasksCustomsHome.action_requiz_next_task
				: TasksCustomsHome.action_requiz_current_task));
		finish();
	}

	private Intent resultData(String action) {
		// onGetResult passes null, so its result intent has no action.
		Intent data = new Intent(action);
		data.putExtra("task", task);
		data.putExtra("groupIndex", groupIndex);
		data.putExtra("taskIndex", taskIndex);
		return data;
	}
}
