/*
 * Shows one course note built entirely from values passed in the launching Intent: a styled title,
 * optional body text, a thumbnail area, module and ability tags and an optional remark block. The
 * thumbnail uses either a plain image/video layout or a document layout with a type badge and page
 * count, and a tap on either hands a map of Intent values to CourseUtil.courseThumbImageClick.
 * Fifteen seconds after creation a Handler task submits a study-history record and sets a flag.
 * Leaving earlier shows a confirm dialog unless the user switched that reminder off, and onDestroy
 * cancels the still-pending task.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.view.SchoDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class NoteNoCommentActivity extends BaseActivity {
	// title
	private Button btnBack;

	// thumb
	private RelativeLayout rlNormalThumb;
	private ImageView ivImage, ivVideoPlay;
	private RelativeLayout rlNewCourseThumb;
	private ImageView ivNewCourseThumb;
	private TextView tvResPage, tvResType;

	private TextView tvTitle, tvContent, tvModuleTag, tvAbilityTag, tvBookComment;
	private LinearLayout llBookComment;
	
	// 存储时间定时器
	private String module_content_ID, module_id;
	/**
	 * Handler and task are kept as fields so onDestroy can remove a task that has not fired yet;
	 * both stay null until initSaveHistoryTask runs.
	 */
	private Handler submitHistoryHandler;
	private Runnable submitHistoryTask;
	/**
	 * Becomes true as soon as the delayed task runs, even when no content id was present and
	 * nothing was submitted; exit() reads it to decide whether the early-leave dialog is needed.
	 */
	private boolean hadSubmitHistoryFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_no_commnet);

		// initView must run first because it fills module_content_ID and module_id, which the
		// delayed history task reads when it fires.
		initView();
		initSaveHistoryTask();
	}

	// 初始化控件
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		rlNormalThumb = (RelativeLayout) findViewById(R.id.rl_normal_thumb);
		ivImage = (ImageView) findViewById(R.id.iv_image);
		ivVideoPlay = (ImageView) findViewById(R.id.iv_video_play);
		rlNewCourseThumb = (RelativeLayout) findViewById(R.id.rl_new_course_thumb);
		ivNewCourseThumb = (ImageView) findViewById(R.id.iv_new_course_thumb);
		tvResPage = (TextView) findViewById(R.id.tv_res_page);
		tvResType = (TextView) findViewById(R.id.tv_res_type);
		tvModuleTag = (TextView) findViewById(R.id.tv_module_tag);
		tvAbilityTag = (TextView) findViewById(R.id.tv_ability_tag);
		llBookComment = (LinearLayout) findViewById(R.id.ll_book_comment);
		tvBookComment = (TextView) findViewById(R.id.tv_book_comment);

		Intent intent = getIntent();

		module_content_ID = getIntent().getStringExtra("module_content_ID");
		String abilityTag = intent.getStringExtra("abilityTag");
		final String moduleTag = intent.getStringExtra("moduleTag");
		final String maintitle = intent.getStringExtra("maintitle");
		String subtitle = intent.getStringExtra("subtitle");
		String content = intent.getStringExtra("content");
		String extraImgUrl = intent.getStringExtra("extraImgUrl");
		module_id = intent.getStringExtra("module_id");
		final String maximageurl = intent.getStringExtra("maximageurl");
		final String videourl = intent.getStringExtra("videourl");
		String remarks = intent.getStringExtra("remarks");
		final String introduce = intent.getStringExtra("introduce");
		final String resType = intent.getStringExtra("resType");
		final String imgUrlArr = intent.getStringExtra("imgUrlArr");
		final String wordUrl = intent.getStringExtra("wordUrl");

		StringBuilder sb = new StringBuilder();
		// The title is built as HTML so the main title and subtitle get different font markup; a
		// missing subtitle becomes an empty string, while a missing maintitle is appended as the
		// text "null".
		sb.append("<font color= \"#111111\">").append(maintitle).append("</font>").append("\t\t").append("<font size=\"12\">").append(TextUtils.isEmpty(subtitle) ? "" : subtitle).append("</font>");
		String strTitle = sb.toString();
		tvTitle.setText(Html.fromHtml(strTitle));

		if (TextUtils.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(content);
		}

		// Layout is chosen by substring match against "3,4,5": resType "4" takes the document
		// branch, while null, empty or "7" keeps the plain thumbnail.
		if (TextUtils.isEmpty(resType) || !"3,4,5".contains(resType)) {
			rlNormalThumb.setVisibility(View.VISIBLE);
			rlNewCourseThumb.setVisibility(View.GONE);
			// 缩略图片
			if (TextUtils.isEmpty(extraImgUrl)) {
				ivImage.setVisibility(View.GONE);
			} else {
				ivImage.setImageResource(R.drawable.bg_image_small);
				ImageLoaderUtil.displayImage(extraImgUrl, ivImage);
			}
			// 播放图标
			if (TextUtils.isEmpty(videourl) || TextUtils.isEmpty(extraImgUrl)) {
				// The play icon appears only when both a video URL and a thumbnail URL are
				// present; if either is missing it is hidden.
				ivVideoPlay.setVisibility(View.GONE);
			} else {
				ivVideoPlay.setVisibility(View.VISIBLE);
			}

			ivImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The map captures the Intent values read when the view was built, so later
					// clicks always send the same data.
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("courseId", module_content_ID);
					dataMap.put("moduleTag", moduleTag);
					dataMap.put("moduleId", module_id);
					dataMap.put("videoUrl", videourl);
					dataMap.put("largeImageUrl", maximageurl);
					dataMap.put("bookIntro", introduce);

					CourseUtil.courseThumbImageClick(NoteNoCommentActivity.this, dataMap);
				}
			});
		} else {
			rlNormalThumb.setVisibility(View.GONE);
			rlNewCourseThumb.setVisibility(View.VISIBLE);

			ImageLoaderUtil.displayImage(extraImgUrl, ivNewCourseThumb);

			// Page count is the length of the imgUrlArr JSON array; it stays 0 when the extra is
			// empty or not valid JSON, so the badge then reads "1/0".
			int pageCount = 0;
			if (!TextUtils.isEmpty(imgUrlArr)) {
				try {
					JSONArray ja = new JSONArray(imgUrlArr);
					pageCount = ja.length();
				} catch (Exception e) {
				}
			}
			// resType is non-empty in this branch. A value that passed the substring test but is
			// not exactly 3, 4 or 5, such as "3,4", reaches the last else and hides both page and
			// type labels; WORD documents show no page count.
			if (resType.equals("3")) {
				tvResPage.setText("1/" + pageCount);
				tvResType.setText("PDF");
				tvResType.setBackgroundResource(R.drawable.course_thumb_tag_pdf);
			} else if (resType.equals("4")) {
				tvResPage.setText("1/" + pageCount);
				tvResType.setText("PPT");
				tvResType.setBackgroundResource(R.drawable.course_thumb_tag_ppt);
			} else if (resType.equals("5")) {
				tvResPage.setVisibility(View.GONE);
				tvResType.setText("WORD");
				tvResType.setBackgroundResource(R.drawable.course_thumb_tag_word);
			} else {
				tvResPage.setVisibility(View.GONE);
				tvResType.setVisibility(View.GONE);
			}

			rlNewCourseThumb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("resType", resType);
					dataMap.put("courseId", module_content_ID);
					dataMap.put("coueseTitle", maintitle);
					dataMap.put("imgUrlArr", imgUrlArr);
					dataMap.put("wordUrl", wordUrl);

					CourseUtil.courseThumbImageClick(NoteNoCommentActivity.this, dataMap);
				}
			});
		}

		// tag
		SetmoduleImage.setmodule(moduleTag, this, tvModuleTag);
		tvModuleTag.setText(moduleTag);
		tvAbilityTag.setText(abilityTag);
		// The trim check also hides the remark block when remarks holds only whitespace, which
		// TextUtils.isEmpty alone would let through.
		if (TextUtils.isEmpty(remarks) || remarks.trim().length() == 0) {
			llBookComment.setVisibility(View.GONE);
		} else {
			llBookComment.setVisibility(View.VISIBLE);
			tvBookComment.setText(remarks);
		}
	}

	// 默认15秒提交历史记录
	private void initSaveHistoryTask() {
		// The Handler is created on the main thread, so the task runs there and needs no
		// synchronisation with exit().
		submitHistoryHandler = new Handler();
		submitHistoryTask = new Runnable() {

			@Override
			public void run() {
				hadSubmitHistoryFlag = true;

				if (!TextUtils.isEmpty(module_content_ID)) {
					long currentTimeMillis = System.currentTimeMillis();
					// The timestamp is sent as a decimal string of milliseconds since the epoch,
					// taken at the moment the task fires.
					CourseUtil.submitHistory(currentTimeMillis + "", module_id, module_content_ID);
				}
			}
		};

		// Delay is 1000 * 15 = 15,000 ms; if the activity is destroyed sooner, onDestroy removes
		// the task and no history is submitted.
		submitHistoryHandler.postDelayed(submitHistoryTask, 1000 * 15);
	}

	@Override
	public void onBackPressed() {
		// The back key goes through exit() so the early-leave check applies to it as well as to
		// the title-bar button.
		exit();
	}

	private void exit() {
		// With default settings, leaving after 10 seconds shows the dialog, while leaving after 20
		// seconds finishes at once because the task has already run.
		if (isSaveHistoryAlert() && !hadSubmitHistoryFlag) {
			final SchoDialog dialog = new SchoDialog(NoteNoCommentActivity.this, 2, "提示", "在15秒内退出不能算是已学的课程喔！您确认要退出吗？", "不再提醒");
			dialog.setOkListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					finish();
				}
			});
			dialog.setCheckBoxListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking the box stores false, turning the reminder off for this user;
					// unticking while the dialog is open stores true again.
					setSaveHistoryAlert(!isChecked);
				}
			});
			dialog.show();
		} else {
			finish();
		}
	}

	/**
	 * The flag is stored under the current user id in the "user_save_history" file, so each user
	 * on the device keeps a separate setting; a failure is ignored and the previous value stays.
	 */
	private void setSaveHistoryAlert(boolean flag) {
		try {
			SharedPreferences sharedPreferences = getSharedPreferences("user_save_history", MODE_PRIVATE);
			Editor edit = sharedPreferences.edit();
			edit.putBoolean(UserInfo.getUserId(), flag);
			edit.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when nothing is stored yet or reading fails, so the reminder is on until a user
	 * turns it off.
	 */
	private boolean isSaveHistoryAlert() {
		boolean ret = true;

		try {
			SharedPreferences sharedPreferences = getSharedPreferences("user_save_history", MODE_PRIVATE);
			ret = sharedPreferences.getBoolean(UserInfo.getUserId(), true);
		} catch (Exception e) {
		}

		return ret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        
		// Removing the callback stops a record from being submitted after the user has already
		// left within the 15 seconds.
		if(submitHistoryHandler != null && submitHistoryTask != null){
			submitHistoryHandler.removeCallbacks(submitHistoryTask);
		}
	}
}
