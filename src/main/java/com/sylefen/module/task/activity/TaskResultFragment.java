/*
 * Shows the outcome of one quiz task, either after an answer has just been given or when an
 * earlier result is opened. Arguments set in onCreate decide which request refrashTaskResult
 * makes. The onAttach-set activity receives the loading, result, retake and back events. A
 * successful reply fills the score views through refreshView and setExamGridView. It also marks
 * every option the user picked inside the shared task object. A separate request fills in the
 * discussion count.
 */
package com.sylefen.module.task.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.util.VolleyUtil;
import com.sylefen.module.task.adapter.TaskResultAdapter;
import com.sylefen.module.task.entity.JsonUserAnswer;
import com.sylefen.module.task.entity.Option;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskNode;
import com.sylefen.module.task.entity.UserAnswer;
import com.sylefen.module.task.util.C;
import com.sylefen.module.task.view.DisableScrollGridView;

import java.util.List;

import org.json.JSONObject;

/**
 * The root view consumes every touch, and the fragment registers with the host activity as its
 * back-press handler while its view exists.
 */
public class TaskResultFragment extends Fragment implements View.OnTouchListener,
    TaskDetailActivity.OnBackPressedListener {
  private DisableScrollGridView gridView;
  private TextView title;
  private TextView backTaskList;
  private LinearLayout loadFailed;
  private TextView taskGroupName;
  private TextView declareRightOrError;
  private TextView taskResultInfo;
  private RatingBar taskStar;
  private TextView taskScore;
  private TextView taskBestSocre;
  private TextView taskRightCounts;
  private TextView taskBestRightCounts;
  private TextView tvTaskDiscussNum;
  private ImageView star_bg;

  /**
   * True when opened only to view a stored result, in which case no answer arrays are read from
   * the arguments.
   */
  private boolean selectResult; // 是否查看测验结果
  private String groupName;
  private int taskId;
  private Task task;
  private TaskDetailActivity activity;
  private String answerArray;
  private String rightAnswerArray;
  private UserAnswer userAnswer;
  /**
   * Becomes true after the first reply with a true flag, so later reloads fetch the stored result
   * instead of posting the answers again.
   */
  private boolean answerSubmitted; // 本次答案是否已提交

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtils.d("onCreate");
    // Without arguments the fragment falls back to -1, null, an empty name and result-posting
    // mode; a null task would fail later when its id is read for the request URL.
    taskId = getArguments() != null ? getArguments().getInt("taskId") : -1;
    task =
        (Task) (getArguments() != null ? getArguments().getSerializable("task")
            : null);
    groupName = getArguments() != null ? getArguments().getString("groupName") : "";
    selectResult = getArguments() != null ? getArguments().getBoolean("selectResult") : false;
    // The answer strings are needed only when this screen posts a fresh attempt, so they are read
    // only then.
    if (!selectResult) {
      answerArray =
          getArguments() != null ? getArguments().getString("answerArray") : "";
      rightAnswerArray =
          getArguments() != null ? getArguments().getString("relAnswerArray") : "";
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    LogUtils.d("onCreateView");
    View v = inflater.inflate(R.layout.task_result, container, false);
    // Returning true from onTouch stops touches on empty areas of this screen reaching the views
    // underneath it.
    v.setOnTouchListener(this);
    initView(v);
    // Loading starts as soon as the views exist, and `activity` must already have been set by
    // onAttach.
    refrashTaskResult();
    activity.setOnBackPressedListener(this);
    return v;
  }

  private void initView(View v) {
    title = (TextView) v.findViewById(R.id.task_title);
    backTaskList = (TextView) v.findViewById(R.id.back2tasklist);
    loadFailed = (LinearLayout) v.findViewById(R.id.load_failed);
    taskGroupName = (TextView) v.findViewById(R.id.task_result_quiz_group);
    declareRightOrError =
        (TextView) v.findViewById(R.id.declare_right_or_error);
    taskStar = (RatingBar) v.findViewById(R.id.task_result_star);
    taskResultInfo = (TextView) v.findViewById(R.id.task_result_quiz_success);
    taskScore = (TextView) v.findViewById(R.id.task_result_quiz_score);
    taskBestSocre =
        (TextView) v.findViewById(R.id.task_result_quiz_score_best);
    taskRightCounts =
        (TextView) v.findViewById(R.id.task_result_quiz_right_counts);
    taskBestRightCounts =
        (TextView) v.findViewById(R.id.task_result_quiz_best_right_counts);
    star_bg = (ImageView) v.findViewById(R.id.task_result_star_bg);
    gridView = (DisableScrollGridView) v.findViewById(R.id.gridview);
    tvTaskDiscussNum = (TextView) v.findViewById(R.id.tv_task_discuss_num);
    // Shows zero until the comment-count request answers.
    tvTaskDiscussNum.setText("0");
    backTaskList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });

    v.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        refrashTaskResult();
      }
    });

    v.findViewById(R.id.btn_task_discuss).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TaskDiscussFragment taskDiscussFragment =
                new TaskDiscussFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("task", task);
            taskDiscussFragment.setArguments(bundle);

            getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.task_detail_home, taskDiscussFragment)
                .addToBackStack(null)
                .commit();
          }
        });

    v.findViewById(R.id.task_result_requiz).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Passing false asks the activity to restart the current task.
            activity.requiz(false);
          }
        });

    v.findViewById(R.id.task_next).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The next task opens only once the best score reaches 50; before any result has loaded
        // userAnswer is null and the toast is shown instead.
        if (userAnswer != null && userAnswer.getBestScore() >= 50) {
          activity.requiz(true);
        } else {
          ToastUtil.show(getActivity(), "请先通过本关~");
        }
      }
    });
  }

  @SuppressWarnings("rawtypes")
  private void refrashTaskResult() {
    String url;
    // A stored result is read back when only viewing, or when this attempt was already accepted.
    // Otherwise the comma-separated answers are posted as a query parameter.
    if (selectResult || answerSubmitted) {
      url =
          C.TASK_INTERFACE_PRE + "getTaskResult.action" + "?userId="
              + UserInfo.getUserId() + "&taskId=" + task.getId();
    } else {
      url =
          C.TASK_INTERFACE_PRE + "postAnswer.action" + "?userId="
              + UserInfo.getUserId() + "&taskId=" + task.getId() + "&"
              + "answerarray=" + answerArray;
    }
    
    LogUtils.d("url=" + url);
    // Both requests are sent only while a host activity is known.
    if (activity != null) {
      activity.onHttpStart(null);
      VolleyUtil.requestJSONObject1(getActivity(), url, null,
          0, new VolleyUtil.IData() {

            @Override
            public void success(JSONObject json) {
              loadFailed.setVisibility(View.GONE);
              if (activity != null) {
                activity.onHttpEnd(true);
                Gson gson =
                    new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                try {
                  JsonUserAnswer jsonUserAnswer = gson.fromJson(json.toString(), JsonUserAnswer.class);
                  // A true flag alone marks the attempt as submitted, even when no answer record
                  // came back with it.
                  if (jsonUserAnswer.flag) {
                    answerSubmitted = true;
                  }
                  if (jsonUserAnswer.flag && jsonUserAnswer.userAnswer != null) {
                    refreshView(jsonUserAnswer.userAnswer);
                    activity.onGetResult(jsonUserAnswer.userAnswer);
                    // set question and options's user selected
                    String[] array =
                        jsonUserAnswer.userAnswer.getAnswerarray().split(",");
                    // index counts questions across all nodes in order, so it moves on only when a
                    // question has a matching entry.
                    int index = 0;
                    List<Question> questions;
                    for (int i = 0; i < task.getNodeList().size(); i++) {
                      TaskNode node = (TaskNode) task.getNodeList().get(i);
                      questions = node.getContent().getQuestionList();
                      for (int j = 0; j < questions.size(); j++) {
                        Question question = questions.get(j);
                        // Earlier selections are cleared first, so only the options in this reply
                        // stay marked.
                        for (int k = 0; k < question.getOptions().size(); k++) {
                          ((Option) question.getOptions().get(k)).setUserSelected(false);
                        }
                        // Questions beyond the end of the answer string keep every option
                        // unselected.
                        if(index >= array.length) continue;
                        String[] selections = array[index].split("_");
                        for (int k = 0; k < selections.length; k++) {
                          try {
                            int answer = Integer.parseInt(selections[k]);
                            ((Option) question.getOptions().get(answer)).setUserSelected(true);
                          } catch (NumberFormatException e) {
                            e.printStackTrace();
                          }
                        }
                        index++;
                      }
                    }
                  }
                } catch (JsonSyntaxException e) {
                  ToastUtil.show(getActivity(), "server return format error!");
                  // On a badly formed reply the reload panel is shown, so the user can retry.
                  loadFailed.setVisibility(View.VISIBLE);
                }
              }
            }

            @Override
            public void fail(String msg) {
              if (activity != null) {
                activity.onHttpEnd(false);
                loadFailed.setVisibility(View.VISIBLE);
              }
            }
          });


      RequestParams params = new RequestParams();
      // The discussion count is fetched separately, and its reply text is shown as-is in the
      // counter.
      params.addBodyParameter("taskId", task.getId() + "");
      HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("taskComment/count"), params,
          new RequestCallbackEx<String>() {
            @Override
            public void onNo(HttpException error, String msg) {
              super.onNo(error, msg);
              ToastUtil.show(getActivity(), "获取讨论数量失败");
            }

            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
              tvTaskDiscussNum.setText(responseInfo.result);

            }

            @Override
            public void onFinish() {
            }
          });
    }
  }

  /**
   * Keeps the record for the next-task check and then fills the header, the star area and the
   * score figures. Last of all it rebuilds the per-question grid.
   */
  private void refreshView(UserAnswer userAnswer) {
    this.userAnswer = userAnswer;
    taskGroupName.setText(groupName + "-" + task.getName());
    String declare =
        "<font color=#31af05>绿色</font><font color=#8b8b8b>为正确，</font><font color=#f65d2c>红色" +
            "</font><font color=#8b8b8b>为错误，点击可看答题情况</font>";
    declareRightOrError.setText(Html.fromHtml(declare));

    int quizResultInfoId; // 测试结果提示语
    int imgId; // 测试结果图片ID
    int color;

    // The star rank picks the message, the background and the text colour. 0 hides the stars and
    // uses grey, 1 or 2 gives the pass message and 3 the success message. Any other value takes
    // the failed message and background without changing star visibility.
    quizResultInfoId = R.string.task_result_quiz_failed;
    int star = userAnswer.getStarRank();
    taskStar.setRating(star);
    switch (star) {
    case 0:
      quizResultInfoId = R.string.task_result_quiz_failed;
      imgId = R.drawable.rush_bg_0star;
      taskStar.setVisibility(View.GONE);
      color = 0xFF646464;
      break;
    case 1:
    case 2:
      quizResultInfoId = R.string.task_result_quiz_pass;
      imgId = R.drawable.rush_bg_12star;
      taskStar.setVisibility(View.VISIBLE);
      color = 0xFFF1A46B;
      break;
    case 3:
      quizResultInfoId = R.string.task_result_quiz_success;
      imgId = R.drawable.rush_bg_03star;
      taskStar.setVisibility(View.VISIBLE);
      color = 0xFFF1A46B;
      break;
    default:
      quizResultInfoId = R.string.task_result_quiz_failed;
      imgId = R.drawable.rush_bg_0star;
      color = 0xFF646464;
      break;
    }

    // When viewing a stored result the best score is highlighted; after a fresh attempt the
    // current score is.
    if (selectResult) {
      taskBestSocre.setTextColor(0xFF63A82C);
    } else {
      taskScore.setTextColor(0xFF63A82C);
    }

    star_bg.setImageResource(imgId);
    taskResultInfo.setText(quizResultInfoId);
    taskResultInfo.setTextColor(color);
    taskScore.setText(userAnswer.getScore() + "");
    taskBestSocre.setText(userAnswer.getBestScore() + "");
    taskRightCounts.setText(userAnswer.getRightQustionSize() + "");
    taskBestRightCounts.setText(userAnswer.getBestRightQustionSize() + "");
    setExamGridView();
  }

  private void setExamGridView() {
    // If the server gave no right answers, the string passed in the arguments is used.
    if (TextUtils.isEmpty(userAnswer.getRightAnswer())
        && rightAnswerArray != null) {
      userAnswer.setRightAnswer(rightAnswerArray);
    }
    String[] answers = userAnswer.getAnswerarray().split(",");
    String[] rightAnswers = userAnswer.getRightAnswer().split(",");
    // Answers are matched by position and ignoring case, so "0,1_2" against "0,2" gives {true,
    // false}. The grid is built only when both strings have the same number of entries.
    if (answers.length == rightAnswers.length) {
      boolean[] correctFlags = new boolean[answers.length];
      for (int i = 0; i < rightAnswers.length; i++) {
        correctFlags[i] = answers[i].equalsIgnoreCase(rightAnswers[i]);
      }
      gridView.setAdapter(new TaskResultAdapter(correctFlags, // 是否答对题目
          activity, task, userAnswer));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Done on each resume, so the header title is set again when the fragment comes back from the
    // discussion screen.
    title.setText(R.string.task_text_quiz_result);
  }

  @Override
  public void onAttach(Activity activity) {
    LogUtils.d("onAttach");
    super.onAttach(activity);
    // The host must be a TaskDetailActivity, otherwise this cast throws.
    this.activity = (TaskDetailActivity) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    LogUtils.d("onDetach");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregisters from the host so back presses stop reaching this fragment once its view is gone.
    activity.setOnBackPressedListener(null);
    LogUtils.d("onDestroyView");
  }

  @Override
  public void onStop() {
    super.onStop();
    LogUtils.d("onStop");
  }

  @Override
  public void onPause() {
    super.onPause();
    LogUtils.d("onPause");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtils.d("onDestroy");
  }

  @Override
  public void doBack() {
    // popBackStack only queues the pop, so the count stays the same during the loop. One pop is
    // queued for each entry, which empties the back stack.
    FragmentManager fm = getActivity().getSupportFragmentManager();
    for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
      fm.popBackStack();
    }
  }
}
