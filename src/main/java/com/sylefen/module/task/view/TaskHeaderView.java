/*
 * Header bar inflated from the task_header layout, with a back button, a title and an intro link.
 * Callers toggle visibility and set the title through the methods below, and the intro link opens
 * IntroTaskActivity once setIntroVisible has attached its click handler.
 */
package com.sylefen.module.task.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.module.task.activity.IntroTaskActivity;

public class TaskHeaderView extends RelativeLayout{
	private Context context;
	private ImageView taskBack;// 返回按钮
	private TextView taskTitle;// 标题
	private TextView intro_task;// 任务说明

	public TaskHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Passing this with attachToRoot true makes the inflated views children of the header, so
		// the lookups below search its own tree.
		View v = LayoutInflater.from(context).inflate(R.layout.task_header,this, true);
		taskBack = (ImageView) v.findViewById(R.id.task_back);
		taskTitle = (TextView) v.findViewById(R.id.task_title);
		intro_task = (TextView) v.findViewById(R.id.intro_task);
	}
	public void setBackGone() {
		taskBack.setVisibility(View.GONE);
	}
	public void setBackVisible() {
		taskBack.setVisibility(View.VISIBLE);
	}
	public void setIntroGone() {
		intro_task.setVisibility(View.GONE);
	}
	
	public void setIntroVisible() {
		intro_task.setVisibility(View.VISIBLE);
		// The click handler is attached only here, so an intro view shown any other way does
		// nothing when tapped.
		intro_task.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setIntroOnClick();
			}
		});
	}
	
	public void setIntroOnClick(){
		// Starts the activity from the context given to the constructor.
		Intent intent = new Intent(context,IntroTaskActivity.class);
		context.startActivity(intent);
	}
	
	public void setTaskTitle(String text){
		taskTitle.setText(text);
	}
	
	public void setTaskTitle(int textId){
		taskTitle.setText(textId);
	}
	
	public ImageView getTaskBack() {
		return taskBack;
	}

	/**
	 * Only replaces the field; the layout keeps its original child, but later visibility calls act
	 * on the new view.
	 */
	public void setTaskBack(ImageView taskBack) {
		this.taskBack = taskBack;
	}

	public TextView getTaskTitle() {
		return taskTitle;
	}

	/**
	 * Only replaces the field, so later setTaskTitle(String or int) calls write to this view
	 * instead of the inflated one.
	 */
	public void setTaskTitle(TextView taskTitle) {
		this.taskTitle = taskTitle;
	}
	
	
	
}
