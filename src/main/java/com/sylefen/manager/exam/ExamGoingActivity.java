/*
 * Runs one exam, practice or survey attempt, one question at a time. onCreate takes the model
 * passed in the Intent and builds the views, then initData fetches the full attempt from the
 * server. A successful load validates it, seeds userAnswerList, shows the first question and
 * starts a one-second timer. The bottom buttons move currentQuestionIndex and call
 * refreshQuestion, which rebuilds the choice views; choice clicks edit userAnswerList and
 * refreshChoice repaints the choices. Moving forward and onDestroy post progress, submit posts the
 * final answers and opens a result screen, and EventBus finish events close the activity.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamChoiceModel;
import com.sylefen.manager.exam.entity.ExamFinishedEvent;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;
import com.sylefen.manager.exam.entity.SurveyFinishedEvent;
import com.sylefen.manager.exam.util.ExamUtil;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 答题模块上下文
 * 
 */
public class ExamGoingActivity extends BaseActivity {
	private static final String TAG = "ExamGoingActivity";

	private ExamHeaderView examHeader;
	private TextView tvExamName;
	private TextView tvIndex;
	private TextView tvQuestionTitle;
	private LinearLayout llQuestionArea;
	private LinearLayout llQuestionChoice;
	private LinearLayout llAnswer;
	private TextView tvAnswer;
	private TextView tvAnswerAnalysis;

	private TextView tvBottomLeft;
	private TextView tvBottomMiddle;
	private TextView tvBottomRight;

	/**
	 * Starts as the copy passed in the Intent and is replaced by the server's copy in initData.
	 * From then on, question i here lines up with entry i of userAnswerList.
	 */
	private ExamModel examModel;
	private String examTypeStr;
	/** 考试1，练习2，调研3 */
	private int examType;
	/**
	 * Only practice mode (type 2) ever sets this to true, through the middle button.
	 */
	private boolean answerShowingFlag;
	// 倒计时
	private Handler timerHandler;
	/**
	 * Posts itself again every second. costTime counts the seconds since the timer started in this
	 * session; adding examModel.getDoneSeconds() gives the total time reported to the server.
	 */
	private Runnable timerRunnable;
	private int costTime;
	/**
	 * Time limit in seconds from the server. The remaining time is maxTime - costTime, so it is
	 * measured against this session's count only.
	 */
	private int maxTime;
	/** 用于设置退出时保存过程 */
	private boolean ifSaveProcessWhenDestory;
	/** 用于显示的提交消耗时间 */
	private int submitTotalTime;

	private SchoProgress sp;
	private SchoDialog sdError;
	/**
	 * Both animations are built once in initAnimation and replayed on each navigation.
	 */
	private TranslateAnimation prevAnimation;
	private TranslateAnimation nextAnimation;

	/**
	 * Index into both examModel.getQuestions() and userAnswerList. It is kept in range by the
	 * navigation guards and rechecked in refreshQuestion.
	 */
	private int currentQuestionIndex;
	/**
	 * Stays 0 until the server data loads, so refreshQuestion does nothing before then.
	 */
	private int questionCount;

	// 存储用户答案（选择ID）
	private List<List<String>> userAnswerList = new ArrayList<List<String>>();

	/**
	 * Each inner list of userAnswerList holds the chosen choice IDs of one question, as strings;
	 * an empty list means the question is unanswered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exam_going);

		// 变量初始化
		currentQuestionIndex = 0;
		// A value of -1 means no submit time has been fixed yet. submit and the timer's zero case
		// depend on this.
		questionCount = 0;
		answerShowingFlag = false;
		ifSaveProcessWhenDestory = false;
		submitTotalTime = -1;

		// Requires the caller to have put an ExamModel under "examModel". The type is read from
		// this first copy, and for any type other than 1, 2 or 3 examTypeStr stays null.
		examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		examType = examModel.getExamType();
		if (examType == 1) {
			examTypeStr = "考试";
		} else if (examType == 2) {
			examTypeStr = "练习";
		} else if (examType == 3) {
			examTypeStr = "调研";
		}

		// Order matters: initView needs examType and examTypeStr, and initData uses the sp and
		// sdError dialogs that initView creates.
		initView();
		initData();
		initAnimation();

		// Registers the onEvent handlers below on the default bus. onDestroy unregisters them.
		EventBus.getDefault().register(this);
	}

	/**
	 * Closes this screen once an ExamFinishedEvent is posted on the default bus.
	 */
	public void onEvent(ExamFinishedEvent event) {
		finish();
	}

	/**
	 * Closes this screen once a SurveyFinishedEvent is posted on the default bus.
	 */
	public void onEvent(SurveyFinishedEvent event) {
		finish();
	}

	private void initView() {
		examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.setTitleText("参与" + examTypeStr);
		examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitExam();
			}
		});
		examHeader.showCatalog(true);
		examHeader.getTvCatalog().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The catalog opens only after questions have loaded, and it is given the
						// current answers.
						if (examModel != null
								&& examModel.getQuestions() != null
								&& examModel.getQuestions().size() != 0) {
							Intent cataIntent = new Intent(
									ExamGoingActivity.this,
									CatalogActivity.class);
							cataIntent.putExtra("examModel", examModel);
							// This cast works because userAnswerList is created as an ArrayList,
							// which is Serializable.
							cataIntent
									.putExtra(
											"userAnswerList",
											(ArrayList<List<String>>) userAnswerList);
							startActivity(cataIntent);
						} else {
							ToastUtil.show(ExamGoingActivity.this,
									"获取题目信息失败，请返回重新进入");
						}
					}
				});

		tvExamName = (TextView) findViewById(R.id.tv_exam_name);
		tvExamName.setText(examModel.getName());
		tvIndex = (TextView) findViewById(R.id.tv_index);
		tvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
		llQuestionArea = (LinearLayout) findViewById(R.id.ll_question_area);
		llQuestionChoice = (LinearLayout) findViewById(R.id.ll_question_choice);

		llAnswer = (LinearLayout) findViewById(R.id.ll_answer);
		tvAnswer = (TextView) findViewById(R.id.tv_answer);
		tvAnswerAnalysis = (TextView) findViewById(R.id.tv_answer_analysis);

		sp = SchoProgress.createDialog(this);
		sp.setCancelable(false);
		sp.setCanceledOnTouchOutside(false);

		// Used for load failures. Pressing OK finishes the activity, so the user cannot stay on a
		// screen with no data.
		sdError = new SchoDialog(this, 1, "");
		sdError.setCancelable(false);
		sdError.setCanceledOnTouchOutside(false);
		sdError.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamGoingActivity.this.finish();
				sdError.dismiss();
			}
		});

		tvBottomLeft = (TextView) findViewById(R.id.tv_bottom_left);
		tvBottomLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Previous" does nothing on the first question. It needs no answer and does not
				// save progress.
				if (currentQuestionIndex > 0) {
					currentQuestionIndex--;
					llQuestionArea.startAnimation(prevAnimation);
					refreshQuestion();
				}
			}
		});

		tvBottomMiddle = (TextView) findViewById(R.id.tv_bottom_middle);
		// The middle button shows the countdown for exams (type 1), toggles the answer for
		// practice (type 2) and is hidden for surveys (type 3).
		if (examType == 1) {
			tvBottomMiddle.setVisibility(View.VISIBLE);
			tvBottomMiddle.setBackgroundResource(R.drawable.exam_going_left_time_bg);
			tvBottomMiddle.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvBottomMiddle.getLayoutParams();
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			tvBottomMiddle.setLayoutParams(lp);
			tvBottomMiddle.setText("00:00");
		} else if (examType == 2) {
			tvBottomMiddle.setVisibility(View.VISIBLE);
			tvBottomMiddle.setBackgroundResource(0);
			tvBottomMiddle.setText("查看答案");
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvBottomMiddle.getLayoutParams();
			lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			tvBottomMiddle.setLayoutParams(lp);
			Drawable drawable = getResources().getDrawable(
					R.drawable.exam_going_answer_hide);
			tvBottomMiddle.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		} else if (examType == 3) {
			tvBottomMiddle.setVisibility(View.GONE);
		}
		tvBottomMiddle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only practice mode reacts to taps. For exams the button is just the clock
				// display.
				if (examType == 1 || examType == 3) {
					return;
				}
				if (answerShowingFlag) {
					hideAnswerArea();
				} else {
					showAnswerArea();
				}
			}
		});

		tvBottomRight = (TextView) findViewById(R.id.tv_bottom_right);
		tvBottomRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current question must be answered first. On the last question the button
				// asks to confirm a manual submit; otherwise it moves forward and saves progress.
				if (userAnswerList.get(currentQuestionIndex).size() == 0) {
					ToastUtil.show(ExamGoingActivity.this, "请先答完本题");
				} else if (currentQuestionIndex == questionCount - 1) {
					final SchoDialog dialog = new SchoDialog(
							ExamGoingActivity.this, "确认提交？");
					dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submit(false);
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					currentQuestionIndex++;
					llQuestionArea.startAnimation(nextAnimation);
					refreshQuestion();
					// Called after refreshQuestion, and sends the whole answer list, not just the
					// question just left.
					saveProcess();
				}
			}
		});
	}

	private void initData() {

		sp.setMessage("获取数据中...");
		// Adding currentTimeMillis makes every request URL different.
		String url = "exam/" + examModel.getExamId() + "/?userId="
				+ UserInfo.getUserId() + "&time=" + System.currentTimeMillis();
		HttpUtilsSingleton.getInstance().get(UrlUtil.preNewUrl(url),
				new RequestCallbackEx<String>() {
					@Override
					public void onStart() {
						super.onStart();
						sp.show();
					}

					@Override
					public void onFinish() {
						sp.dismiss();
					}

					@Override
					public void onNo(HttpException error, String msg) {
						// Network failure shows sdError, whose OK button closes the activity.
						sdError.setMessage("获取" + examTypeStr + "信息失败");
						sdError.show();
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								// The body is decoded with StringUtil.decodeUtf8 before JSON
								// parsing.
								result = StringUtil.decodeUtf8(result);

								// Replaces the Intent's model, so the catalog, navigation and
								// submit all use the server's questions and IDs.
								examModel = JSONObject.parseObject(result,
										ExamModel.class);
								if (!validateExamInfo(examModel)) {
									return;
								}

								// 实例化相关字段
								maxTime = examModel.getTimerSeconds();
								// Each choice the server marks isUserSelected goes into the list,
								// which restores an earlier attempt. For example, choices 11, 12
								// and 13 with only 12 selected give ["12"]. The lists are
								// appended, and this callback is the only place that fills them.
								currentQuestionIndex = 0;
								questionCount = examModel.getQuestions().size();
								for (int i = 0; i < questionCount; i++) {
									List<String> answerList = new ArrayList<String>();
									for (ExamChoiceModel choice : examModel
											.getQuestions().get(i).getChoices()) {
										if (choice.isUserSelected()) {
											answerList.add(String.valueOf(choice
													.getChoiceId()));
										}
									}
									userAnswerList.add(answerList);
								}

								// 更新关于退出时保存过程
								ifSaveProcessWhenDestory = true;

								// 其他初始化
								refreshQuestion();
								// The timer starts only after a successful load, so costTime
								// counts from here. Just above, the flag is set so onDestroy will
								// save progress from now on.
								initTimer();
							} else {
								sdError.setMessage("获取" + examTypeStr + "信息失败");
								sdError.show();
							}
						} catch (Exception e) {
							// A parse failure or any other exception here is handled like a
							// network failure.
							sdError.setMessage("获取" + examTypeStr + "信息失败");
							sdError.show();
						}
					}
				});
	}

	private void initAnimation() {
		// fromX -1 of the view's own width to 0 slides the question in from the left for
		// "previous". nextAnimation uses +1 to slide in from the right. Both run for 300 ms.
		prevAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
						-1,
						TranslateAnimation.RELATIVE_TO_SELF,
						0, 
						TranslateAnimation.RELATIVE_TO_SELF,
						0, 
						TranslateAnimation.RELATIVE_TO_SELF,
						0);
		prevAnimation.setDuration(300);
		
		nextAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
						1,
						TranslateAnimation.RELATIVE_TO_SELF,
						0,
						TranslateAnimation.RELATIVE_TO_SELF, 
						0, 
						TranslateAnimation.RELATIVE_TO_SELF,
						0);
		nextAnimation.setDuration(300);
	}

	/**
	 * 学习倒计时
	 */
	private void initTimer() {
		// The Handler binds to the looper of the thread that calls initTimer, so the runnable runs
		// there.
		timerHandler = new Handler();
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				// 更新经过的时间
				if (examType == 1) {
					// Example: maxTime 600 and costTime 75 give 525, shown as "8:45". A value of
					// 545 shows as "9:05": seconds are padded to two digits, minutes are not. At
					// zero or below the text is "0:00".
					int leftTime = maxTime - costTime;
					String leftTimeStr = "0:00";
					if (leftTime > 0) {
						leftTimeStr = String.valueOf(leftTime / 60);
						leftTimeStr = new StringBuilder(leftTimeStr)
								.append(":")
								.append((leftTime % 60) > 9 ? leftTime % 60
										: "0" + leftTime % 60).toString();
					}

					tvBottomMiddle.setText(leftTimeStr);
					// The warning colours hold for anything under 60 seconds, including zero and
					// negative values after time runs out.
					if (leftTime < 60) {
						tvBottomMiddle
								.setBackgroundResource(R.drawable.exam_going_left_time_warning_bg);
						tvBottomMiddle.setTextColor(Color.parseColor("#ffff00"));
					} else {
						tvBottomMiddle
								.setBackgroundResource(R.drawable.exam_going_left_time_bg);
						tvBottomMiddle.setTextColor(Color.parseColor("#565656"));
					}

					// This matches leftTime exactly once, because costTime grows after the check.
					// The total is fixed here so a later confirm sends the time at expiry, not
					// when the user taps.
					if (leftTime == 0) {
						submitTotalTime = costTime + examModel.getDoneSeconds();
						// With strictSubmit 1 the answers are sent at once, even if some questions
						// are unanswered. Otherwise a dialog offers to submit, or to finish the
						// activity, whose onDestroy then saves progress. The timer keeps ticking
						// in both cases.
						if (examModel.getStrictSubmit() == 1) {
							submit(true);
						} else {
							final SchoDialog dialog = new SchoDialog(
									ExamGoingActivity.this,
									"温馨提示", "考试时间已结束，确认最终提交？", "确认提交", "重新考试");
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									submit(true);
									dialog.dismiss();
								}
							});
							dialog.setCancelListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				}

				// 更新已计时
				costTime++;

				// The increment runs before this repost, so the first tick shows the full maxTime
				// and each later tick shows one second less.
				timerHandler.postDelayed(timerRunnable, 1000);
			}
		};
		timerHandler.post(timerRunnable);
	}

	/**
	 * 验证考试信息
	 */
	private boolean validateExamInfo(ExamModel examModel) {
		// States 8 and 9 are accepted only when questions exist. State 2 means not started, 5
		// means ended, and any other state gets the generic message. Every rejection shows
		// sdError, whose OK closes the activity.
		boolean resultFlag = false;

		if (examModel.getExamState() == 8 || examModel.getExamState() == 9) {
			if (examModel.getQuestions() == null
					|| examModel.getQuestions() == null
					|| examModel.getQuestions().size() == 0) {
				sdError.setMessage("获取" + examTypeStr + "信息失败");
				sdError.show();
				return false;
			}

			resultFlag = true;
		} else {
			if (examModel.getExamState() == 2) {
				sdError.setMessage(examTypeStr + "还未开始，请耐心等待");
			} else if (examModel.getExamState() == 5) {
				sdError.setMessage(examTypeStr + "已经结束");
			} else {
				sdError.setMessage("获取" + examTypeStr + "信息失败");
			}
			sdError.show();
		}

		return resultFlag;
	}

	/**
	 * 刷新题目
	 */
	private void refreshQuestion() {
		// Also covers questionCount 0, which is the value before loading.
		if (currentQuestionIndex < 0 || currentQuestionIndex >= questionCount) {
			return;
		}

		// With index 2 of 10 questions this shows "3/10", and the title gets the prefix "3.".
		tvIndex.setText(new StringBuilder(String.valueOf((currentQuestionIndex + 1))).append("/").append(questionCount).toString());
		ExamQuestionModel examQuestionModel = examModel.getQuestions().get(currentQuestionIndex);
		tvQuestionTitle.setText(new StringBuilder(String.valueOf(currentQuestionIndex + 1)).append(".").append(examQuestionModel.getTitle()).toString());
		makeChoiceList(examQuestionModel);
		if (examType == 2) {
			makeAnswerArea(examQuestionModel);
		}

		// The first question greys out "previous". The last question turns "next" into "submit",
		// which matches the right button's click branches.
		if (currentQuestionIndex == 0) {
			tvBottomLeft.setTextColor(Color.parseColor("#c4c4c4"));
			tvBottomLeft.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.exam_going_prev_disabled), null, null);
		} else {
			tvBottomLeft.setTextColor(Color.parseColor("#565656"));
			tvBottomLeft.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.exam_going_prev), null, null);
		}

		if (currentQuestionIndex == questionCount - 1) {
			tvBottomRight.setText("提交");
			tvBottomRight.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.exam_going_submit), null, null);
		} else {
			tvBottomRight.setText("下一题");
			tvBottomRight.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.exam_going_next), null, null);
		}

		// Each new practice question starts with the answer hidden. This also repaints the choices
		// without answer marks.
		if (examType == 2) {
			hideAnswerArea();
		}
	}

	/**
	 * 制作选择列表
	 */
	private void makeChoiceList(ExamQuestionModel examQuestionModel) {
		// Type 1 is single choice. Every other value is treated as multiple choice, both for the
		// label and for click handling.
		final int questionType = examQuestionModel.getQuestionType();

		// Child 0 is always the type label, and choice i sits at child i + 1. refreshChoice relies
		// on this layout.
		llQuestionChoice.removeAllViews();

		TextView tvQuestionType = new TextView(this);
		LinearLayout.LayoutParams questionTypeLp = new LinearLayout.LayoutParams(
				DisplayUtil.dp2px(40), DisplayUtil.dp2px(15));
		questionTypeLp.gravity = Gravity.TOP | Gravity.RIGHT;
		tvQuestionType.setLayoutParams(questionTypeLp);
		tvQuestionType.setGravity(Gravity.CENTER);
		tvQuestionType.setTextSize(9);
		tvQuestionType.setTextColor(Color.parseColor("#ffffff"));
		if (questionType == 1) {
			tvQuestionType.setText("单选题");
			tvQuestionType.setBackgroundColor(Color.parseColor("#82baf1"));
		} else {
			tvQuestionType.setText("多选题");
			tvQuestionType.setBackgroundColor(Color.parseColor("#72c52e"));
		}
		llQuestionChoice.addView(tvQuestionType);

		for (int i = 0; i < examQuestionModel.getChoices().size(); i++) {
			final ExamChoiceModel examChoiceModel = examQuestionModel
					.getChoices().get(i);
			TextView tvChoice = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, DisplayUtil.dp2px(25), 0, 0);
			tvChoice.setLayoutParams(lp);
			tvChoice.setGravity(Gravity.CENTER_VERTICAL);
			tvChoice.setCompoundDrawablePadding(DisplayUtil.dp2px(5));
			tvChoice.setPadding(DisplayUtil.dp2px(15), 0,
					DisplayUtil.dp2px(15), 0);
			tvChoice.setCompoundDrawablesWithIntrinsicBounds(
					ExamUtil.getChoiceCharDrawable(this, i, false), null, null,
					null);
			tvChoice.setTextSize(15);
			tvChoice.setTextColor(Color.parseColor("#404040"));
			tvChoice.setText(examChoiceModel.getContent());
			// Single choice replaces the list with this ID. Multiple choice toggles it, comparing
			// by String.valueOf of the ID. Repainting with answerShowingFlag keeps the right/wrong
			// marks while the answer is shown.
			tvChoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (questionType == 1) {
							userAnswerList.get(currentQuestionIndex).clear();
							userAnswerList.get(currentQuestionIndex).add(
									String.valueOf(examChoiceModel.getChoiceId()));
						} else {
							if (userAnswerList.get(currentQuestionIndex)
									.contains(
											String.valueOf(examChoiceModel
													.getChoiceId()))) {
								userAnswerList
										.get(currentQuestionIndex)
										.remove(String.valueOf(examChoiceModel
												.getChoiceId()));
							} else {
								userAnswerList
										.get(currentQuestionIndex)
										.add(String.valueOf(examChoiceModel
												.getChoiceId()));
							}
						}
						refreshChoice(answerShowingFlag);
					} catch (Exception e) {

					}
				}
			});
			llQuestionChoice.addView(tvChoice);
		}
		// The first paint shows the current selection without answer marks.
		refreshChoice(false);
	}

	/**
	 * 刷新选择显示
	 */
	private void refreshChoice(boolean showAnswer) {
		if (llQuestionChoice.getChildCount() >= 1) {
			try {
				// The loop starts at 1 to skip the type label, and i - 1 maps each view back to
				// its choice.
				for (int i = 1; i < llQuestionChoice.getChildCount(); i++) {
					View v = llQuestionChoice.getChildAt(i);
					ExamChoiceModel examChoiceModel = examModel.getQuestions()
							.get(currentQuestionIndex).getChoices().get(i - 1);
					if (v instanceof TextView) {
						TextView tvChoice = (TextView) v;
						boolean isSelected = userAnswerList.get(
								currentQuestionIndex).contains(
								String.valueOf(examChoiceModel.getChoiceId()));
						// With answers shown, a correct choice is green with the right icon
						// whether or not it was picked. A picked wrong choice is orange with the
						// wrong icon. Other choices stay plain.
						if (showAnswer) {
							if (examChoiceModel.isCorrect()) {
								tvChoice.setTextColor(Color.parseColor("#31af05"));
								tvChoice.setCompoundDrawablesWithIntrinsicBounds(
										ExamUtil.getChoiceCharDrawable(this,
												i - 1, isSelected),
										null,
										getResources().getDrawable(
												R.drawable.exam_answer_right),
										null);
							} else if (isSelected) {
								tvChoice.setTextColor(Color.parseColor("#f65d2c"));
								tvChoice.setCompoundDrawablesWithIntrinsicBounds(
										ExamUtil.getChoiceCharDrawable(this,
												i - 1, isSelected),
										null,
										getResources().getDrawable(
												R.drawable.exam_answer_wrong),
										null);
							} else {
								tvChoice.setTextColor(Color.parseColor("#404040"));
								tvChoice.setCompoundDrawablesWithIntrinsicBounds(
										ExamUtil.getChoiceCharDrawable(this,
												i - 1, isSelected), null, null,
										null);
							}
						} else {
							tvChoice.setTextColor(Color.parseColor("#404040"));
							tvChoice.setCompoundDrawablesWithIntrinsicBounds(
									ExamUtil.getChoiceCharDrawable(this, i - 1,
											isSelected), null, null, null);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 制作答案区域
	 */
	private void makeAnswerArea(ExamQuestionModel examQuestionModel) {
		String answerStr = "";
		for (int i = 0; i < examQuestionModel.getChoices().size(); i++) {
			if (examQuestionModel.getChoices().get(i).isCorrect()) {
				// Letters come from choice position. For example, correct choices at positions 0
				// and 2 give "AC".
				char choiceChar = (char) (i + 'A');
				answerStr = new StringBuilder(answerStr).append(choiceChar).toString();
			}
		}
		tvAnswer.setText(answerStr);

		tvAnswerAnalysis.setText(examQuestionModel.getAnalysis());
	}

	private void showAnswerArea() {
		// The flag is set before refreshChoice so later choice clicks keep the answer marks.
		answerShowingFlag = true;
		Drawable drawable = getResources().getDrawable(
				R.drawable.exam_going_answer_show);
		tvBottomMiddle.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
				null, null);
		llAnswer.setVisibility(View.VISIBLE);
		refreshChoice(answerShowingFlag);
	}

	private void hideAnswerArea() {
		answerShowingFlag = false;
		Drawable drawable = getResources().getDrawable(
				R.drawable.exam_going_answer_hide);
		tvBottomMiddle.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
				null, null);
		llAnswer.setVisibility(View.GONE);
		refreshChoice(answerShowingFlag);
	}

	/**
	 * 保存做题过程
	 */
	private void saveProcess() {
		// Builds {id, doneSeconds, questions:[{id, choices:[{id}]}]}, with doneSeconds = costTime
		// + getDoneSeconds(). Integer.parseInt reverses the String.valueOf used when storing IDs.
		// The request's callbacks do nothing, and any exception is ignored.
		try {
			// 题目数组
			JSONObject answerJsonObject = new JSONObject();
			answerJsonObject.put("id", examModel.getExamId());
			answerJsonObject.put("doneSeconds",
					costTime + examModel.getDoneSeconds());
			JSONArray questionArray = new JSONArray();
			for (int i = 0; i < userAnswerList.size(); i++) {
				JSONObject questionJsonObject = new JSONObject();
				questionJsonObject.put("id", examModel.getQuestions().get(i)
						.getQuestionId());

				JSONArray choiceArray = new JSONArray();
				List<String> userAnswer = userAnswerList.get(i);
				for (int j = 0; j < userAnswer.size(); j++) {
					JSONObject choiceJsonObject = new JSONObject();
					choiceJsonObject.put("id",
							Integer.parseInt(userAnswer.get(j)));
					choiceArray.add(choiceJsonObject);
				}
				questionJsonObject.put("choices", choiceArray);

				questionArray.add(questionJsonObject);
			}
			answerJsonObject.put("questions", questionArray);

			String url = "exam/progress/" + examModel.getExamId() + "/?userId="
					+ UserInfo.getUserId();
			RequestParams params = new RequestParams();
			params.setBodyEntity(new StringEntity(answerJsonObject
					.toJSONString(), "utf-8"));
			params.setContentType("application/json;charset=UTF-8");
			HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl(url),
					params, new RequestCallbackEx<String>() {
						@Override
						public void onFinish() {
						}

						@Override
						public void onNo(HttpException error, String msg) {
						}

						@Override
						public void onYes(ResponseInfo<String> responseInfo) {
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * 提交答案
	 * 
	 * @param auto
	 *            是否是时间到自动提交
	 */
	private void submit(boolean auto) {
		// A manual submit needs every question answered. An automatic submit skips the check and
		// sends empty choice arrays for unanswered questions.
		if (!auto) {
			// 验证是否所有都作答了
			for (List<String> userAnswer : userAnswerList) {
				if (userAnswer.size() == 0) {
					ToastUtil.show(ExamGoingActivity.this, "答完全部题目才能提交，请检查题目");
					return;
				}
			}
		}

		try {
			// Keeps the total already fixed at time expiry; otherwise the total is taken now.
			if (submitTotalTime == -1) {
				submitTotalTime = costTime + examModel.getDoneSeconds();
			}

			// 题目数组
			JSONObject answerJsonObject = new JSONObject();
			answerJsonObject.put("id", examModel.getExamId());
			answerJsonObject.put("doneSeconds", submitTotalTime);
			JSONArray questionArray = new JSONArray();
			for (int i = 0; i < userAnswerList.size(); i++) {
				JSONObject questionJsonObject = new JSONObject();
				questionJsonObject.put("id", examModel.getQuestions().get(i)
						.getQuestionId());

				JSONArray choiceArray = new JSONArray();
				List<String> userAnswer = userAnswerList.get(i);
				for (int j = 0; j < userAnswer.size(); j++) {
					JSONObject choiceJsonObject = new JSONObject();
					choiceJsonObject.put("id", Integer.parseInt(userAnswer.get(j)));
					choiceArray.add(choiceJsonObject);
				}
				questionJsonObject.put("choices", choiceArray);

				questionArray.add(questionJsonObject);
			}
			answerJsonObject.put("questions", questionArray);

			sp.setMessage("正在提交数据...");
			// Uses the same JSON shape as saveProcess, but posts to the exam URL instead of the
			// progress URL.
			String url = "exam/" + examModel.getExamId() + "/?userId=" + UserInfo.getUserId();
			RequestParams params = new RequestParams();
			params.setBodyEntity(new StringEntity(answerJsonObject.toJSONString(), "utf-8"));
			params.setContentType("application/json;charset=UTF-8");
			HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl(url),
					params, new RequestCallbackEx<String>() {
						@Override
						public void onStart() {
							super.onStart();
							sp.show();
						}

						@Override
						public void onFinish() {
							sp.dismiss();
						}

						@Override
						public void onNo(HttpException error, String msg) {
							super.onNo(error, msg);

							ToastUtil.show(ExamGoingActivity.this, "提交失败，请重试");
						}

						@Override
						public void onYes(ResponseInfo<String> responseInfo) {
							try {
								String result = responseInfo.result;
								Log.v(TAG, result);
								if (!TextUtils.isEmpty(result)) {
									JSONObject resulJsonObject = JSONObject
											.parseObject(StringUtil
													.decodeUtf8(result));

									Intent intent = null;
									// Exams and practice open ExamFinishActivity, and any other
									// type opens SurveyFinishActivity. Both get the server's
									// message and scores, plus the reported time.
									if (ExamGoingActivity.this.examType == 1
											|| ExamGoingActivity.this.examType == 2) {
										intent = new Intent(
												ExamGoingActivity.this,
												ExamFinishActivity.class);
									} else {
										intent = new Intent(
												ExamGoingActivity.this,
												SurveyFinishActivity.class);
									}
									intent.putExtra("examModel", examModel);
									intent.putExtra("message",
											resulJsonObject.getString("message"));
									intent.putExtra("score",
											resulJsonObject.getIntValue("score"));
									intent.putExtra("highestScore",
											resulJsonObject.getIntValue("highestScore"));
									intent.putExtra("doneRetry", 
											resulJsonObject.getIntValue("doneRetry"));
									intent.putExtra("doneSeconds", submitTotalTime);

									// Once submitted, onDestroy must not post progress, and the
									// clock stops. This activity stays open until a finish event
									// arrives.
									ifSaveProcessWhenDestory = false;
									if (timerHandler != null && timerRunnable != null) {
										timerHandler.removeCallbacks(timerRunnable);
									}
									ExamGoingActivity.this.startActivity(intent);
								} else {
									ToastUtil.show(ExamGoingActivity.this, "提交失败，请重试");
								}
							} catch (Exception e) {
								ToastUtil.show(ExamGoingActivity.this, "提交失败，请重试");
							}
						}
					});
		} catch (Exception e) {
			ToastUtil.show(ExamGoingActivity.this, "提交失败，请重试");
		}
	}

	@Override
	protected void onDestroy() {
		// The timer stops first so no tick runs while the activity is torn down. Progress is saved
		// only when loading succeeded and no submit has completed.
		if (timerHandler != null && timerRunnable != null) {
			timerHandler.removeCallbacks(timerRunnable);
		}

		if (ifSaveProcessWhenDestory) {
			saveProcess();
		}
		
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		exitExam();
	}

	private void exitExam() {
		// Exams and surveys ask for confirmation before closing. Practice closes at once, and
		// onDestroy still saves progress.
		if (examType == 1 || examType == 3) {
			final SchoDialog dialog = new SchoDialog(this, examType == 1 ? "您还未完成考试，退出将无法获得分数，确定要退出？"
					: "您还未完成本次调研，确定退出？");
			dialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			finish();
		}
	}
}
