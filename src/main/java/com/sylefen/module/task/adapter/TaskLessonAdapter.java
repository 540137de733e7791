/*
 * Binds a list of TaskNode into rows that show each node's content title and table name, with the
 * name view's background picked from that name. getView stores module_id and module_name on the
 * adapter and then calls Setmodule_img, which reads those fields and the current listItemView, so
 * the three are shared across calls and must be set in that order. The adapter holds the caller's
 * list itself, so clear and remove change that list.
 */
package com.sylefen.module.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.module.task.entity.TaskNode;

import java.util.List;

public class TaskLessonAdapter extends BaseAdapter {
	public int layoutID;// 适配器的布局id
	protected LayoutInflater listContainer;// 视图容器
	protected Context context;
	protected List<TaskNode> tasknode;
	public String module_name;
	public String module_id;
	/**
	 * Overwritten on every getView call with the holder of the row being bound; Setmodule_img
	 * styles whichever holder it holds.
	 */
	private ListItemView listItemView = null;
	
	// 自定义控件集合
	static class ListItemView {
		TextView textview;
		TextView textview1;


	}
		// 构造函数,传值
	public TaskLessonAdapter(Context context, List<TaskNode> tasknode) {
		this.listContainer = LayoutInflater.from(context);
		this.tasknode = tasknode;
		this.context = context;
		this.layoutID = R.layout.task_lesson_item;// 这个是布局id
	}
	// 获取数量
	@Override
	public int getCount() {
		// Reports one fewer than the list size, so the last node never gets a row; a single node
		// yields no rows.
		return this.tasknode != null ?  tasknode.size() -1: 0;
	}

	// 获取某个位置的数据
	@Override
	public Object getItem(int position) {
		return this.tasknode.get(position);
	}

	// 获取ID
	@Override
	public long getItemId(int position) {
		return position;
	}
	// 清空
	public void clear() {
		// Empties the shared list but does not notify, so callers must call notifyDataSetChanged
		// themselves.
		if (this.tasknode != null) {
			this.tasknode.clear();
		}
	}

	// 删除一条引用的数据
	public void remove(int position) {
		tasknode.remove(position);
		notifyDataSetChanged();

	}
	// 创建视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		listItemView =new ListItemView();
		if (convertView == null) {

			// 获取listItem布局文件的视图
			convertView = listContainer.inflate(this.layoutID,null);

			//创建布局	
		TextView textView =(TextView) convertView.findViewById(R.id.textview);
		listItemView.textview=textView;
			TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
			listItemView.textview1 = textView1;
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 复用的视图也需按当前位置重新绑定数据
		TaskNode taskNode = this.tasknode.get(position);
		// getTableName must be non-null, since Setmodule_img calls equals on it.
		this.module_id=String.valueOf(taskNode.getContent().getTableId());
		this.module_name=taskNode.getContent().getTableName();
		Setmodule_img();
		listItemView.textview1.setText(taskNode.getContent().getTitle());
			
		listItemView.textview.setText(taskNode.getContent().getTableName()) ;
		

		return convertView;
	}
	// 模块背景图片设置
	protected void Setmodule_img(){
		/**模块公用bg*/
		if(module_name.equals("漫画秀")){
			// Matching is exact, so any other name, including one with extra spaces, falls through
			// to the default background.
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_mhx);
		}else if(module_name.equals("百宝箱")){
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_bbx);
		}else if(module_name.equals("映像馆")){
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_yxg);
		}else if(module_name.equals("故事汇")){
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_gsh);
		}else if(module_name.equals("悦读慧")){
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_ydh);
		}else if(module_name.equals("资讯台")){
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_zxt);
		}else if(module_name.equals("公开课")){
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_gkk);
		}else if(module_name.equals("企业课堂")){
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_qy);
		}else if(module_name.equals("校园资讯")){
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_xy);
		}else{
			listItemView.textview.setBackgroundResource(R.drawable.bg_study_default);
		}
		/**
		 * 模块前缀为：bg_study_
		 * 后缀根据模块名拼写：
		 * mhx(漫画秀)
		 * bbx(百宝箱)
		 * yxg(映像馆)
		 * gsh(故事汇)
		 * ydh(悦读慧)
		 * zxt(资讯台)
		 * gkk(公开课)
		 * qy(企业课堂)
		 * xy(校园资讯)
		 */
	}
}
