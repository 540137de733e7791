/*
 * Lists an exam's questions as numbered titles for a catalog view, coloring each by whether the
 * user has given an answer to it. Questions come from the exam model, while answers come from a
 * separate list of lists indexed the same way, so entry n holds the answers chosen for question n.
 * Row views are inflated once and then reused through a holder stored in their tag.
 */
package com.sylefen.manager.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;

import java.util.List;

/**
 * 
 * 类描述：作答目录适配器
 */
public class ExamCatalogListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ExamModel examModel;
    /**
     * One inner list per question, in question order; an empty inner list marks a question with no
     * answer yet.
     */
    private List<List<String>> userAnswerList;

    public ExamCatalogListAdapter(Context context, ExamModel examModel, List<List<String>> userAnswerList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.examModel = examModel;
        this.userAnswerList = userAnswerList;
    }

    @Override
    public int getCount() {
        // Row count follows the questions alone, so the answer list needs at least as many entries
        // as there are questions.
        return examModel != null && examModel.getQuestions() != null ? examModel.getQuestions().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return examModel != null && examModel.getQuestions() != null ? examModel.getQuestions().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.exam_catalog_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvQuestionTitle = (TextView) convertView.findViewById(R.id.tv_question_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            ExamQuestionModel examQuestionModel = (ExamQuestionModel) examModel.getQuestions().get(position);
            viewHolder.tvQuestionTitle.setText((position + 1) + "." + examQuestionModel.getTitle());
            // An empty answer list at this position picks the first color; any recorded answer
            // picks the second.
            if (userAnswerList.get(position).size() == 0) {
                viewHolder.tvQuestionTitle.setTextColor(Color.parseColor("#212121"));
            } else {
                viewHolder.tvQuestionTitle.setTextColor(Color.parseColor("#9a9a9a"));
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvQuestionTitle;
    }
}
