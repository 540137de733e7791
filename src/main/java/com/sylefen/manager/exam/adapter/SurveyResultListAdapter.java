/*
 * Shows the results of a survey as one row per question, each with a numbered title and, below it,
 * a bar and a percentage for every choice. The choice views are built in code on each bind into a
 * container from the inflated layout, two children per choice: the choice text, then a horizontal
 * row holding a progress bar and a percentage label. While building, the choices with the highest
 * rate are collected, and after the loop their bars get a second drawable so the leading choices
 * stand out.
 */
package com.sylefen.manager.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamChoiceModel;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;
import com.sylefen.manager.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：问卷调查结果列表适配器
 */
public class SurveyResultListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ExamModel examModel;
    
    public SurveyResultListAdapter(Context context, ExamModel examModel) {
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.survey_result_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvQuestionTitle = (TextView) convertView.findViewById(R.id.tv_question_title);
            viewHolder.llChoiceArea = (LinearLayout) convertView.findViewById(R.id.ll_choice_area);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            ExamQuestionModel examQuestionModel = (ExamQuestionModel) examModel.getQuestions().get(position);
            viewHolder.tvQuestionTitle.setText((position + 1) + "." + examQuestionModel.getTitle());
            float maxRate = 0F; // 最大比率
            List<Integer> maxRateIndexList = new ArrayList<Integer>(); // 记录最高比率选项所在位置的集合
            // A recycled row still holds the previous question's choice views, so the container is
            // emptied before new ones are added; this also keeps the child index arithmetic below
            // correct.
            viewHolder.llChoiceArea.removeAllViews();
            for (int i = 0; i < examQuestionModel.getChoices().size(); i++) {
                ExamChoiceModel examChoiceModel = (ExamChoiceModel) examQuestionModel.getChoices().get(i);
                // maxRate starts at zero, so a zero rate counts as a tie until a positive rate
                // appears: rates 0, 0.3, 0.3 end with indexes 1 and 2, and if every rate is zero
                // every index is kept.
                if (examChoiceModel.getRate() > maxRate) {
                    maxRate = examChoiceModel.getRate();
                    maxRateIndexList.clear();
                    maxRateIndexList.add(i);
                } else if (examChoiceModel.getRate() == maxRate) {
                    maxRateIndexList.add(i);
                }

                TextView tvChoice = new TextView(context);
                LayoutParams tvChoiceLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tvChoiceLp.setMargins(0, DisplayUtil.dp2px(5), 0, 0);
                tvChoice.setLayoutParams(tvChoiceLp);
                tvChoice.setTextSize(13);
                tvChoice.setTextColor(Color.parseColor("#808080"));
                // Adding 65 to the index gives the ASCII capital letters, so choice 0 is labelled
                // A and choice 2 is labelled C.
                tvChoice.setText((char) (i + 65) + "、" + examChoiceModel.getContent());
                viewHolder.llChoiceArea.addView(tvChoice);

                LinearLayout llProgress = new LinearLayout(context);
                LayoutParams llProgressLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                llProgressLp.setMargins(0, DisplayUtil.dp2px(3), 0, 0);
                llProgress.setLayoutParams(llProgressLp);
                llProgress.setOrientation(LinearLayout.HORIZONTAL);
                llProgress.setGravity(Gravity.CENTER_VERTICAL);
                viewHolder.llChoiceArea.addView(llProgress);

                ProgressBar pbRate = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                // A zero width with weight 1 lets the bar take all the space the fixed 50dp rate
                // label leaves in the row.
                LayoutParams pbRateLp = new LayoutParams(DisplayUtil.dp2px(0), DisplayUtil.dp2px(7));
                pbRateLp.weight = 1F;
                pbRate.setLayoutParams(pbRateLp);
                // With a maximum of 1000 the bar resolves rates to a tenth of a percent; a rate of
                // 0.4567 gives progress 456.
                pbRate.setMax(1000);
                pbRate.setProgress((int) (examChoiceModel.getRate() * 1000));
                pbRate.setProgressDrawable(context.getResources().getDrawable(R.drawable.survey_result_progressbar_bg));
                llProgress.addView(pbRate);

                TextView tvRate = new TextView(context);
                LayoutParams tvRateLp = new LayoutParams(DisplayUtil.dp2px(50), LayoutParams.WRAP_CONTENT);
                tvRate.setLayoutParams(tvRateLp);
                tvRate.setTextSize(12);
                tvRate.setTextColor(Color.parseColor("#808080"));
                // The rate is scaled to thousandths, truncated to an int, then divided by 10 as a
                // double, so 0.4567 becomes 456 and shows as "45.6%", and a rate of 0.5 shows as
                // "50.0%".
                tvRate.setText((double) ((int) (examChoiceModel.getRate() * 1000)) / 10 + "%");
                tvRate.setGravity(Gravity.CENTER);
                llProgress.addView(tvRate);
            }

            // 设置最高比率选项对应的进度条样式
            for (Integer index : maxRateIndexList) {
                // Each choice added two children, text then progress row, so choice i's row sits
                // at child 2i+1 and its bar is that row's first child; choice 2 maps to child 5.
                ProgressBar pbRate = (ProgressBar) ((LinearLayout) viewHolder.llChoiceArea.getChildAt(index * 2 + 1)).getChildAt(0);
                pbRate.setProgressDrawable(context.getResources().getDrawable(R.drawable.survey_result_progressbar_bg_most));
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvQuestionTitle;
        LinearLayout llChoiceArea;
    }
}
