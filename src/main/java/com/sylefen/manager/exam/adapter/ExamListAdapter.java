/*
 * Shows a list of exam models, one row per model, with a title, a subtitle and two tag images. The
 * exam type of each model decides the subtitle: types 1 and 3 show a start-to-end time range with
 * an icon, type 2 shows the practice count and the highest score. The list type given to the
 * constructor decides the tags: the practice-and-exam history list shows a per-type tag, the
 * survey history list shows the type tag alone, and any other list shows only a recommend tag for
 * flagged models.
 */
package com.sylefen.manager.exam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.ExamConstants;
import com.sylefen.manager.exam.entity.ExamModel;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 
 * 类描述：考试列表适配器
 */
public class ExamListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<ExamModel> examList;
    /**
     * Fixed for the adapter's lifetime; getView checks it on every row to pick which tag images to
     * show.
     */
    private ExamConstants.Type type;
    private SimpleDateFormat df;

    public ExamListAdapter(Context context, List<ExamModel> examList, ExamConstants.Type type) {
        this.context = context;
        this.examList = examList;
        this.layoutInflater = LayoutInflater.from(context);
        this.type = type;
        // One formatter is shared by every row; it prints month and day without leading zeros,
        // then a 24-hour time with two-digit hour and minute.
        df = new SimpleDateFormat("M月d日HH:mm");
    }

    @Override
    public int getCount() {
        return examList != null ? examList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this also checks the position against the list size and returns null
        // past the end.
        return examList != null && examList.size() > position ? examList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // All five child views are looked up only when a row is first inflated; a recycled row
        // brings its holder in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.exam_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvSubTitleLeft = (TextView) convertView.findViewById(R.id.tv_sub_title_left);
            viewHolder.tvSubTitleRight = (TextView) convertView.findViewById(R.id.tv_sub_title_right);
            viewHolder.ivExamTypeTag = (ImageView) convertView.findViewById(R.id.iv_exam_type_tag);
            viewHolder.ivExamRecommendTag = (ImageView) convertView.findViewById(R.id.iv_exam_recommend_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            ExamModel examModel = examList.get(position);
            viewHolder.tvTitle.setText(examModel.getName());
            if (examModel.getExamType() == 1 || examModel.getExamType() == 3) {
                // The two formatted times are joined by a tilde, and the time icon goes on the
                // left of the subtitle.
                viewHolder.tvSubTitleLeft.setText(df.format(examModel.getStartTime()) + "~" + df.format(examModel.getEndTime()));
                Drawable drawableTop = context.getResources().getDrawable(R.drawable.exam_list_item_tag_time);
                viewHolder.tvSubTitleLeft.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null);
                viewHolder.tvSubTitleRight.setVisibility(View.GONE);
            } else if (examModel.getExamType() == 2) {
                viewHolder.tvSubTitleLeft.setText("已练习：" + examModel.getDoneRetry() + "次");
                // Clearing the compound drawables matters because a recycled row may still carry
                // the time icon set by the branch above.
                viewHolder.tvSubTitleLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                viewHolder.tvSubTitleRight.setVisibility(View.VISIBLE);
                viewHolder.tvSubTitleRight.setText("最高分：" + examModel.getHighestScore() + "分");
            }

            if (type == ExamConstants.Type.PRACTICE_EXAM_HISTORY) { // 历史纪录
                viewHolder.ivExamTypeTag.setVisibility(View.VISIBLE);
                if (examModel.getExamType() == 1) { // 考试
                    viewHolder.ivExamTypeTag.setImageResource(R.drawable.exam_list_item_tag_exam);
                } else if (examModel.getExamType() == 2) { // 练习
                    viewHolder.ivExamTypeTag.setImageResource(R.drawable.exam_list_item_tag_practice);
                } else {
                    // Any exam type other than 1 or 2 hides the type tag in this list.
                    viewHolder.ivExamTypeTag.setVisibility(View.GONE);
                }
                viewHolder.ivExamRecommendTag.setVisibility(View.GONE);
            } else if (type == ExamConstants.Type.SURVEY_HISTORY) {
                // Only visibility is set here; the type tag keeps whatever image the view already
                // holds.
                viewHolder.ivExamTypeTag.setVisibility(View.VISIBLE);
                viewHolder.ivExamRecommendTag.setVisibility(View.GONE);
            } else {
                viewHolder.ivExamTypeTag.setVisibility(View.GONE);
                // A flag of 1 shows the recommend tag; any other value hides it.
                if (examModel.getFlag() == 1) { // 是否推荐
                    viewHolder.ivExamRecommendTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivExamRecommendTag.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvSubTitleLeft;
        TextView tvSubTitleRight;
        ImageView ivExamTypeTag;
        ImageView ivExamRecommendTag;
    }
}
