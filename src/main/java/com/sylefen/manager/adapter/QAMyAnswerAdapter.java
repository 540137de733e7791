/*
 * Binds each answered-question map to a row showing the question and the answer text. When the row
 * carries a recommended-course JSON string, that string is parsed into a nested list shown through
 * HotListBlockViewNoMarginAdapter. Rows are recycled through a holder stored as the view's tag.
 * Tapping a row opens QADetailActivity with every QA_My_ANSWER_RESULT field as a string extra.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.qa.QADetailActivity;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.CourseParseUtil;
import com.sylefen.manager.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QAMyAnswerAdapter extends MyBaseAdapter {
	/**
	 * Holder for the row being bound; getView overwrites it on every call, so its value only has
	 * meaning inside one call.
	 */
	private ListItemView listItemView = null;

	public QAMyAnswerAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.qa_my_answer_list, null);
			// 获取控件对象
			listItemView.question = (TextView) convertView.findViewById(R.id.question);
			listItemView.answer = (TextView) convertView.findViewById(R.id.answer);
			listItemView.listBlockView = (ListView) convertView.findViewById(R.id.listBlockView);
			listItemView.course_view = (View) convertView.findViewById(R.id.course_view);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// A recycled view already carries the holder it was given when first inflated, so
			// findViewById is not repeated.
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.question.setText(StringUtil.getSpString(context,
				(String) listItems.get(position).get(Interface.QA_My_ANSWER_RESULT[3])));// 问题
		listItemView.answer.setText(StringUtil.getSpString(context, (String) listItems.get(position).get(
				Interface.QA_My_ANSWER_RESULT[0])));// 回答
		// An empty string under this key hides the course block; equals is called on the value, so
		// the key must be present in every map.
		if (listItems.get(position).get(Interface.QA_ANSWER_RESULT[13]).equals("")) {// 没有推荐课程的时候不显示
			listItemView.course_view.setVisibility(View.GONE);
		} else {
			listItemView.course_view.setVisibility(View.VISIBLE);

			List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
			// jsonToList fills listMap in place; the nested adapter is rebuilt on every bind so a
			// recycled row never shows the previous row's courses.
			CourseParseUtil.jsonToList(listItems.get(position).get(Interface.QA_ANSWER_RESULT[13]).toString(), listMap);
			HotListBlockViewNoMarginAdapter adapter = new HotListBlockViewNoMarginAdapter(context, listMap, -1);
			listItemView.listBlockView.setAdapter(adapter);// 设置推荐课程
		}
		// 点击跳转提问详情页
		convertView.setOnClickListener(new ClickListener(position));// 设置监听
		return convertView;
	}

	class ClickListener implements View.OnClickListener {
		private int position;

		ClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(context, QADetailActivity.class);// 启动一个意图
			// Copies every key of QA_My_ANSWER_RESULT; each value must be non-null, since toString
			// is called on it.
			for (int i = 0; i < Interface.QA_My_ANSWER_RESULT.length; i++) {
				intent.putExtra(Interface.QA_My_ANSWER_RESULT[i], listItems.get(position).get(Interface.QA_My_ANSWER_RESULT[i])
						.toString());
			}
			context.startActivity(intent);
		}
	};

	// listItem 声明模版文件里的item
	private class ListItemView {
		public TextView question;
		public TextView answer;
		public ListView listBlockView;
		public View course_view;
	}
}
