package com.sylefen.module.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.sylefen.manager.activity.R;
import com.sylefen.module.task.activity.QuestionUtil;
import com.sylefen.module.task.entity.Option;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.view.CustomGroup;

import java.util.List;

/**
 * 考试解析适配器
 */
public class TaskExamAnalysisAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Question> datas;
	private boolean exam;
	private Context ctx;
	private QuestionUtil utils;

	public TaskExamAnalysisAdapter(Context ctx, List<Question> datas, boolean exam, String userAnswer) {
		super();
		this.ctx = ctx;
		this.datas = datas;
		this.exam = exam;

		inflater = LayoutInflater.from(ctx);
		LogUtils.d(datas.toString());
		utils = new QuestionUtil();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Question q = datas.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.task_exam_analysis_item, null);
			holder.imgExamType = (ImageView) convertView.findViewById(R.id.exam_type);
			holder.tvExamTitle = (TextView) convertView.findViewById(R.id.exam_title);
			holder.group = (CustomGroup) convertView.findViewById(R.id.group);

			LinearLayout llExamAnserParse = (LinearLayout) convertView.findViewById(R.id.exam_answer_parse_ll);
			llExamAnserParse.setVisibility(exam ? View.GONE : View.VISIBLE);
			if (!exam) {
				holder.tvAnswer = (TextView) convertView.findViewById(R.id.exam_answer);
				holder.tvAnswerParse = (TextView) convertView.findViewById(R.id.exam_answer_parse);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Single or multiple choice is set again on each bind because a recycled group may have
		// shown another type.
		holder.group.setRadioButton(utils.isSingleSelection(q.getType()));
		int qCount = q.getOptions().size();//某一道题目的选项总数
		int vCount = holder.group.getChildCount();
		// Grows the group by adding only the missing options; with 3 existing and 5 needed, d is 2
		// and options at index 3 and 4 are added. Option views are never removed.
		int d = qCount - vCount;
		if (d > 0) {
			for (int i = 0; i < d; i++) {
				int index = vCount + i;
				Option option = q.getOptions().get(index);
				utils.addOption(ctx, holder.group, "" + utils.getHumanSingleAnswer(index), index, option, !exam);
			}
		}
		// Every child is shown first so views hidden for a shorter question come back; extra ones
		// are hidden again just below.
		for (int i = 0; i < holder.group.getChildCount(); i++) {
			holder.group.getChildAt(i).setVisibility(View.VISIBLE);
		}
		if (d < 0) {
			for (int i = qCount; i < vCount; i++) {
				holder.group.getChildAt(i).setVisibility(View.GONE);
			}
		}
		refreshView(position, q, holder);
		return convertView;
	}

	private void refreshView(int position, final Question q, final ViewHolder holder) {
		// Position is zero-based, so the first question is numbered 1.
		holder.tvExamTitle.setText((position + 1) + "、" + q.getTitle());
		
		int imgResId = R.drawable.rush_label_01;
		switch (q.getType()) {
		case 1:
			imgResId = R.drawable.rush_label_01;
			break;
		case 2:
			imgResId = R.drawable.rush_label_02;
			break;
		case 3:
			imgResId = R.drawable.rush_label_03;
			break;
		}
		holder.imgExamType.setImageResource(imgResId);

		
		String answer ="";//选中的选项
		// 复用的视图可能多出隐藏的选项，只处理本题的选项
		for (int i = 0; i < q.getOptions().size(); i++) {
			TextView tempView = (TextView) holder.group.getChildAt(i);
			String text = "" + utils.getHumanSingleAnswer(i);
			Option option = q.getOptions().get(i);
			utils.setOptionState(ctx, holder.group, text, option, !exam, tempView);
			// Concatenates the letters of selected options, for example "AC" when options 0 and 2
			// are selected.
			answer += option.isSelected() ? text : "";
		}

		// tvAnswer and tvAnswerParse are only looked up when exam is false, so they stay null in
		// exam mode.
		if (!exam) {// 解析答案
			holder.tvAnswer.setText(answer);
			holder.tvAnswerParse.setText(q.getAnalysis());
		}
	}

	class ViewHolder {
		public ImageView imgExamType;
		public TextView tvExamTitle;
		public TextView tvAnswer;
		public TextView tvAnswerParse;
		public CustomGroup group;
	}

}
