/*
 * Lists the questions of one exam model as numbered titles, coloring each by whether the user
 * scored on it. getCount and getItem both read the model's question list, giving zero and null
 * when the model or its list is null, and getView binds row n to the question at that same index.
 * Rows come from one inflated layout and are reused through a holder kept in the view's tag.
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

/**
 * 
 * 类描述：试卷解析适配器
 */
public class ExamAnalysisListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ExamModel examModel;
    
    public ExamAnalysisListAdapter(Context context, ExamModel examModel) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.examModel = examModel;
    }

    @Override
    public int getCount() {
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
        // A null convertView means there is no row to recycle, so one is inflated and its title
        // view is cached in the tag for later binds.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.exam_analysis_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvQuestionTitle = (TextView) convertView.findViewById(R.id.tv_question_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            ExamQuestionModel examQuestionModel = (ExamQuestionModel) examModel.getQuestions().get(position);
            // Numbering is one-based: position 0 with title "X" shows "1.X".
            viewHolder.tvQuestionTitle.setText((position + 1) + "." + examQuestionModel.getTitle());
            // Any score above zero picks the first color; a score of zero or below picks the
            // second.
            if (examQuestionModel.getUserScore() > 0) {
                viewHolder.tvQuestionTitle.setTextColor(Color.parseColor("#45ae3d"));
            } else {
                viewHolder.tvQuestionTitle.setTextColor(Color.parseColor("#fc6864"));
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvQuestionTitle;
    }
}
