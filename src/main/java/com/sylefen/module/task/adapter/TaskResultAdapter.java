/*
 * Shows one numbered cell per answer flag, labelled from 1, with one of two backgrounds depending
 * on whether the flag is true. Tapping a cell opens TaskLessonFragment at that question, replacing
 * the view with id task_detail_home and adding the change to the back stack, but only once the
 * user's best star rank is at least 1. ctx must be a FragmentActivity whose layout holds that
 * container.
 */
package com.sylefen.module.task.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.module.task.activity.TaskLessonFragment;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.UserAnswer;

/**
 * 任务结果适配器（开始学习各个模块）
 */
public class TaskResultAdapter extends BaseAdapter {
    /**
     * One flag per question; a cell's index is the question index passed on when it is tapped.
     */
    boolean datas[];

    LayoutInflater inflater;

    Context ctx;

    Task task;

    UserAnswer userAnswer;

    public TaskResultAdapter(boolean[] datas, Context ctx, Task task, UserAnswer userAnswer) {
        super();
        this.datas = datas;
        this.ctx = ctx;
        this.task = task;
        this.userAnswer = userAnswer;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class ViewHolder{
       public TextView textView;
    }
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task_result_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        }
        else {
        	holder = (ViewHolder) convertView.getTag();
        }

        // Labels are 1-based, while question_index stays the 0-based position.
        holder.textView.setText("" + (position + 1));
        holder.textView.setBackgroundResource(
                datas[position] ? R.drawable.rush_bg_07 : R.drawable.rush_bg_08);
        // Set on every bind because cells are recycled and the listener captures this call's
        // position.
        holder.textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A best rank below 1 only shows a toast and opens nothing.
                if(userAnswer.getBestStarRank()<1){
                    ToastUtil.show(ctx,"需要成绩达到一星之后才能查看哦，继续加油吧！");
                    return;
                }
                
                TaskLessonFragment fragment = new TaskLessonFragment();
                Bundle args = new Bundle();
                args.putInt("taskId", task.getId());
                args.putBoolean("exam",false);
                args.putSerializable("task", task);
                args.putInt("question_index", position);
                fragment.setArguments(args);
                ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction().replace(R.id.task_detail_home, fragment).addToBackStack(null).commit();
            }
        });
        return convertView;
    }

}
