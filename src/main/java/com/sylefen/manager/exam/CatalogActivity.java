/*
 * Lists the questions of an exercise together with the user's answers, both read from the
 * launching intent. If either extra fails to load, a toast is shown and setup stops before the
 * list or event registration. It registers on the default EventBus and finishes itself when an
 * ExamFinishedEvent arrives. ExamFinishActivity posts that event when it opens.
 */
package com.sylefen.manager.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.adapter.ExamCatalogListAdapter;
import com.sylefen.manager.exam.entity.ExamFinishedEvent;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.sylefen.manager.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 习题目录
 * 
 */
public class CatalogActivity extends BaseActivity {
	private ExamModel examModel;
	/**
	 * One inner list of answer strings per question, passed straight to the catalog adapter.
	 */
	private List<List<String>> userAnswerList;
	private ListView lvCatalog;
	private ExamHeaderView examHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_catalog);
		try {
			examModel = (ExamModel) getIntent().getSerializableExtra(
					"examModel");
			// The cast to an ArrayList of lists is unchecked; any exception in reading or casting
			// ends up in the catch below.
			userAnswerList = (ArrayList<List<String>>) getIntent()
					.getSerializableExtra("userAnswerList");
		} catch (Exception e) {
			ToastUtil.show(this, "获取数据失败");
			// Returning here skips initView and EventBus registration, so the screen stays empty
			// apart from the toast.
			return;
		}
		initView();

		EventBus.getDefault().register(this);
	}

	/**
	 * The EventBus looks up handlers by this method name and event type, so renaming it stops the
	 * auto-close.
	 */
	public void onEvent(ExamFinishedEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.setTitleText("习题目录");
		examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvCatalog = (ListView) findViewById(R.id.lv_catalog);
		ExamCatalogListAdapter adapter = new ExamCatalogListAdapter(
				this, examModel, userAnswerList);
		lvCatalog.setAdapter(adapter);
	}
}
