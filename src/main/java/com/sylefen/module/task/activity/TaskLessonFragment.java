/*
 * One fragment class serves three screens, chosen by its arguments. Without "exam" it is the
 * lesson screen: it loads the task detail and then the exam questions, merges the questions into
 * the task's nodes, and lists the lessons with buttons to start, retake or view results. Those
 * buttons replace this fragment in the activity's container with a new instance that carries the
 * in-memory task, and put it on the back stack. With exam true the options are cleared and submit
 * builds the answer strings; with exam false the list shows analysis, starting from
 * question_index.
 */
package com.sylefen.module.task.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.module.task.adapter.TaskExamAnalysisAdapter;
import com.sylefen.module.task.adapter.TaskLessonAdapter;
import com.sylefen.module.task.entity.JsonExam;
import com.sylefen.module.task.entity.JsonTaskDetail;
import com.sylefen.module.task.entity.LessonNodeContent;
import com.sylefen.module.task.entity.Option;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskNode;
import com.sylefen.module.task.entity.UserTaskExam;
import com.sylefen.module.task.util.C;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务的课程与测验。没有 "exam" 参数时显示课程：载入任务详情和测验题目，列出课程，
 * 可开始闯关或查看结果；exam 为 true 时答题并提交；为 false 时查看解析，定位到 question_index。
 */
public class TaskLessonFragment extends Fragment {
	/**
	 * Cast in onAttach, so the fragment must live inside TaskDetailActivity, which runs the
	 * progress dialog for the loads.
	 */
	private TaskDetailActivity activity;
	/**
	 * Replaced by the server's copy once it loads; that copy, with its questions merged in, is
	 * what later fragments receive.
	 */
	private Task task;
	private String groupName;
	private View loadFailed;
	private View taskContent;
	/** 任务详情和题目已载入；从测验返回时不再载入 */
	private boolean loaded;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (TaskDetailActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		task = (Task) getArguments().getSerializable("task");
		groupName = getArguments().getString("groupName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// containsKey tells the lesson screen apart from analysis, since a missing boolean would
		// read as false and look like analysis.
		if (!getArguments().containsKey("exam")) {
			View v = inflater.inflate(R.layout.task_details_lesson, container, false);
			initLessonView(v);
			return v;
		}
		boolean exam = getArguments().getBoolean("exam");
		View v = inflater.inflate(R.layout.task_exam_analysis, container, false);
		// The questions come from the task in the arguments, so they exist only if the lesson
		// screen loaded them before passing the task on.
		final List<Question> questions = getQuestions();
		if (exam) {// 重新答题，清除上次的选择
			for (Question q : questions) {
				for (Option o : q.getOptions()) {
					o.setUserSelected(false);
				}
			}
		}
		ListView listView = (ListView) v.findViewById(R.id.exam_analysis);
		listView.setAdapter(new TaskExamAnalysisAdapter(getActivity(), questions, exam, null));
		View submit = v.findViewById(R.id.btn_submit);
		if (exam) {
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit(questions);
				}
			});
		} else {
			submit.setVisibility(View.GONE);
			// Analysis opens at question_index; getInt gives 0 when the key is absent.
			listView.setSelection(getArguments().getInt("question_index"));
		}
		return v;
	}

	private void initLessonView(View v) {
		loadFailed = v.findViewById(R.id.load_failed);
		taskContent = v.findViewById(R.id.task_lesson_container);
		v.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTask();
			}
		});
		// Start and restart open the same quiz; showTask decides which of the two buttons is
		// visible.
		v.findViewById(R.id.task_start_quiz).setOnClickListener(startQuiz);
		v.findViewById(R.id.task_restart_quiz).setOnClickListener(startQuiz);
		v.findViewById(R.id.task_select_result).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the result screen with selectResult true and no answer strings, unlike the
				// result that submit opens.
				TaskResultFragment fragment = new TaskResultFragment();
				Bundle args = new Bundle();
				args.putInt("taskId", task.getId());
				args.putSerializable("task", task);
				args.putString("groupName", groupName);
				args.putBoolean("selectResult", true);
				fragment.setArguments(args);
				show(fragment);
			}
		});
		((ListView) v.findViewById(R.id.lesson_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row holds a TaskNode; its lesson fields go to CourseUtil as a string map,
				// with numeric ids turned into text.
				LessonNodeContent lesson = ((TaskNode) parent.getItemAtPosition(position)).getContent();
				Map<String, String> data = new HashMap<String, String>();
				data.put("courseId", lesson.getId() + "");
				data.put("coueseTitle", lesson.getTitle());
				data.put("moduleTag", lesson.getTableName());
				data.put("moduleId", lesson.getTableId() + "");
				data.put("videoUrl", lesson.getVideoUrl());
				data.put("largeImageUrl", lesson.getMaxImgUrl());
				CourseUtil.courseThumbImageClick(getActivity(), data);
			}
		});
		// When the view is rebuilt after a back-stack return, loaded skips the network and shows
		// the task already in memory.
		if (loaded) {
			showTask(v);
		} else {
			loadTask();
		}
	}

	/**
	 * Created with the fragment, but it reads task at click time, so the quiz gets the loaded
	 * copy.
	 */
	private View.OnClickListener startQuiz = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TaskLessonFragment fragment = new TaskLessonFragment();
			Bundle args = new Bundle();
			args.putSerializable("task", task);
			args.putString("groupName", groupName);
			args.putBoolean("exam", true);
			fragment.setArguments(args);
			show(fragment);
		}
	};

	/**
	 * Because the transaction is on the back stack, back returns to this fragment and onCreateView
	 * builds its view again.
	 */
	private void show(Fragment fragment) {
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.task_detail_home, fragment)
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Both loads send the same user id. The task id is read when this is called, so the second
	 * load uses the id of the task the first load returned.
	 */
	private RequestParams taskParams() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getUserId());
		params.addBodyParameter("taskId", task.getId() + "");
		return params;
	}

	/** 载入任务详情，再载入其测验题目 */
	private void loadTask() {
		// The progress dialog opens here and closes in onLoaded, which every end of the two-step
		// chain reaches.
		activity.onHttpStart(null);
		HttpUtilsSingleton.getInstance().post(C.TASK_INTERFACE_PRE + C.TASK_DETAILS, taskParams(),
				new LoadCallback() {
					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						JsonTaskDetail detail;
						try {
							detail = new Gson().fromJson(responseInfo.result, JsonTaskDetail.class);
						} catch (JsonSyntaxException e) {
							detail = null;
						}
						// Needs both flag and a non-null task. The new task replaces the old one
						// before the second request, so the questions are merged into the server's
						// node list.
						if (detail != null && detail.flag && detail.task != null) {
							task = detail.task;
							loadExam();
						} else {
							onLoaded(false);
						}
					}

				});
	}

	private void loadExam() {
		HttpUtilsSingleton.getInstance().post(C.TASK_INTERFACE_PRE + C.TASK_EXAM, taskParams(),
				new LoadCallback() {
					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						JsonExam exam;
						try {
							exam = new Gson().fromJson(responseInfo.result, JsonExam.class);
						} catch (JsonSyntaxException e) {
							exam = null;
						}
						// A missing, unflagged or unreadable exam ends loading as a failure, and
						// the questions stay unmerged.
						if (exam == null || !exam.flag || exam.userExam == null) {
							onLoaded(false);
							return;
						}
						// 题目放入其测验节点
						for (UserTaskExam nodeExam : exam.userExam) {
							// Each exam's questions go to every node whose id matches its node id.
							// Nodes without an id are skipped, and nodes with no matching exam
							// keep whatever question list they already had.
							for (TaskNode node : task.getNodeList()) {
								if (node.getId() != null && node.getId() == nodeExam.getNodeId()) {
									node.getContent().setQuestionList(nodeExam.getQuestions());
								}
							}
						}
						onLoaded(true);
					}

				});
	}

	/** A request of the loading: a failure ends it unloaded. */
	private abstract class LoadCallback extends RequestCallbackEx<String> {
		@Override
		public void onNo(HttpException error, String msg) {
			// Any HTTP failure ends the chain through onLoaded(false), which also closes the
			// progress dialog.
			super.onNo(error, msg);
			onLoaded(false);
		}

		/**
		 * Left empty; the end of loading is handled in onLoaded, which only the final step of the
		 * chain or a failure calls.
		 */
		@Override
		public void onFinish() {
		}
	}

	private void onLoaded(boolean success) {
		activity.onHttpEnd(success);
		// Records only the latest outcome, so a failed reload makes the next rebuilt view load
		// again.
		loaded = success;
		// The reply may arrive after the view is gone. The outcome is still kept in loaded and
		// applied when the view is rebuilt.
		if (getView() == null) {
			return;
		}
		if (success) {
			showTask(getView());
		} else {
			loadFailed.setVisibility(View.VISIBLE);
			taskContent.setVisibility(View.GONE);
			ToastUtil.show(getActivity(), getString(R.string.text_load_failed));
		}
	}

	private void showTask(View v) {
		loadFailed.setVisibility(View.GONE);
		taskContent.setVisibility(View.VISIBLE);
		// taskCase is optional; without one, its title and content keep the layout's own text.
		if (task.getTaskCase() != null) {
			((TextView) v.findViewById(R.id.task_case_title)).setText(task.getTaskCase().getTitle());
			((TextView) v.findViewById(R.id.task_case_content)).setText(task.getTaskCase().getContent());
		}
		((TextView) v.findViewById(R.id.task_info)).setText(task.getInfo());
		((ListView) v.findViewById(R.id.lesson_list)).setAdapter(new TaskLessonAdapter(getActivity(), task.getNodeList()));
		// 闯过的任务可重新闯关或查看结果
		boolean played = task.getRelUser() != null;
		v.findViewById(R.id.task_start_quiz).setVisibility(played ? View.GONE : View.VISIBLE);
		v.findViewById(R.id.task_restart_quiz).setVisibility(played ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.task_select_result).setVisibility(played ? View.VISIBLE : View.GONE);
	}

	/** 所有测验节点的题目，按节点与题目顺序 */
	private List<Question> getQuestions() {
		// Each node is read without null checks, so every node must have content with a question
		// list.
		List<Question> questions = new ArrayList<Question>();
		for (TaskNode node : task.getNodeList()) {
			questions.addAll(node.getContent().getQuestionList());
		}
		return questions;
	}

	/**
	 * 每题选中的选项序号由小到大以"_"相连，各题以","相连，例如"0,1_3"；正确答案同样组成
	 */
	private void submit(List<Question> questions) {
		// Example: option 0 chosen and option 1 right on the first question, options 1 and 3
		// chosen and right on the second, give answerArray "0,1_3" and relAnswerArray "1,1_3".
		StringBuilder answerArray = new StringBuilder();
		StringBuilder relAnswerArray = new StringBuilder();
		for (int i = 0; i < questions.size(); i++) {
			StringBuilder answer = new StringBuilder();
			StringBuilder right = new StringBuilder();
			List<Option> options = questions.get(i).getOptions();
			for (int k = 0; k < options.size(); k++) {
				if (options.get(k).isUserSelected()) {
					answer.append(answer.length() > 0 ? "_" : "").append(k);
				}
				// isSelected marks an option as correct, separately from the user's choice in
				// isUserSelected.
				if (options.get(k).isSelected()) {
					right.append(right.length() > 0 ? "_" : "").append(k);
				}
			}
			// A single question with nothing chosen stops the submit with a toast, and nothing is
			// sent.
			if (answer.length() == 0) {
				ToastUtil.show(getActivity(), "答完全部题目才能提交，请检查题目");
				return;
			}
			// Separators go only between entries: "," before every question but the first, and "_"
			// before every option but the first.
			answerArray.append(i > 0 ? "," : "").append(answer);
			relAnswerArray.append(i > 0 ? "," : "").append(right);
		}

		// Unlike the result opened from the lesson screen, this one carries both answer strings
		// and selectResult false.
		TaskResultFragment fragment = new TaskResultFragment();
		Bundle args = new Bundle();
		args.putInt("taskId", task.getId());
		args.putSerializable("task", task);
		args.putString("groupName", groupName);
		args.putBoolean("selectResult", false);
		args.putString("answerArray", answerArray.toString());
		args.putString("relAnswerArray", relAnswerArray.toString());
		fragment.setArguments(args);
		show(fragment);
	}
}
