/*
 * Lists study notes and replies, choosing a layout from each map's "noteType". Type "0" is the
 * user's own note, shown with the note itself in a nested ListBlockViewStudyCommentAdapter. Type
 * "1" is a reply addressed to the user, and type "2" is the user's reply to another person. A
 * fresh view is inflated on every call, ignoring convertView, so a recycled view of another type
 * is never bound to the wrong layout. Taps on rows of types 1 and 2 open NoteActivity with the
 * note's fields, unless the context already is a NoteActivity.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.FillHeadImg;
import com.sylefen.manager.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyCommentAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> listItems;
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Holder for the row being bound; it is replaced on each getView call and never stored as a
	 * view tag.
	 */
	ListItemView listItemView = null;

	public StudyCommentAdapter(Context context, List<Map<String, String>> data) {
		this.listContainer = LayoutInflater.from(context);
		// Keeps the caller's list object, so clear and remove change the same list the caller
		// holds.
		this.listItems = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are not asked for rows.
		return this.listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike remove, this does not call notifyDataSetChanged; the list view refreshes only when
	 * something else notifies it.
	 */
	public void clear() {
		if (this.listItems != null) {
			this.listItems.clear();
		}
	}

	/**
	 * The position must be in range, or List.remove throws; the view is then told to redraw.
	 */
	public void remove(int position) {
		listItems.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		listItemView = new ListItemView();

		// "noteType" must be present in every map, since equals is called on its value.
		if (listItems.get(position).get("noteType").equals("0")) {// 我的笔记

			convertView = listContainer.inflate(R.layout.footprint_study_comment, null);

			listItemView.my_head_img = (ImageView) convertView.findViewById(R.id.my_head_img);
			listItemView.my_content = (TextView) convertView.findViewById(R.id.my_content);
			listItemView.my_time = (TextView) convertView.findViewById(R.id.my_time);
			listItemView.listBlockView = (ListView) convertView.findViewById(R.id.listBlockView);

			List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
			// The nested list gets a one-element list holding this same note map.
			listMap.add(listItems.get(position));
			ListBlockViewStudyCommentAdapter adapter = new ListBlockViewStudyCommentAdapter(context, listMap);
			listItemView.listBlockView.setAdapter(adapter);

			// 填充自己头像
			new FillHeadImg(context).FillMyHeadImg(listItemView.my_head_img);
			listItemView.my_content.setText(StringUtil.getSpString(context,
					(String) listItems.get(position).get("notecontent")));
			listItemView.my_time.setText(StringUtil.getSpString(context, listItems.get(position).get("notetime")));

		} else if (listItems.get(position).get("noteType").equals("1")) {// 给我的回复(为用户回复)

			convertView = listContainer.inflate(R.layout.footprint_study_comment_by_others, null);

			listItemView.my_head_img = (ImageView) convertView.findViewById(R.id.my_head_img);
			listItemView.my_content = (TextView) convertView.findViewById(R.id.my_content);
			listItemView.my_time = (TextView) convertView.findViewById(R.id.my_time);
			listItemView.my_name = (TextView) convertView.findViewById(R.id.my_name);
			listItemView.replayMe = (TextView) convertView.findViewById(R.id.replayMe);

			// 填充自己头像
			new FillHeadImg(context).FillMyHeadImg(listItemView.my_head_img);

			// A personname equal to UserInfo.getName() is shown as "我："; any other name gets a
			// colon appended, e.g. "A" becomes "A:".
			if (listItems.get(position).get("personname").equals(UserInfo.getName())) {// 是自己
				listItemView.my_name.setText("我：");
			} else {// 是别人
				listItemView.my_name.setText((String) listItems.get(position).get("personname") + ":");
			}

			listItemView.my_content.setText(StringUtil.getSpString(context,
					(String) listItems.get(position).get("notecontent")));
			listItemView.my_time.setText(listItems.get(position).get("notetime"));
			// Built as answername + ":" + answercontent, e.g. "B" and "ok" give "B:ok"; a missing
			// key is rendered by string concatenation as "null".
			listItemView.replayMe.setText(StringUtil.getSpString(context, listItems.get(position).get("answername")
					+ ":" + listItems.get(position).get("answercontent")));

			// Only types 1 and 2 get a click listener; type 0 rows do not react to taps.
			convertView.setOnClickListener(new ClickListner(position));

		} else if ((listItems.get(position).get("noteType")).equals("2")) {// 给别人的回复(为自己回复)

			convertView = listContainer.inflate(R.layout.footprint_study_comment_by_others, null);

			listItemView.my_head_img = (ImageView) convertView.findViewById(R.id.my_head_img);
			listItemView.my_content = (TextView) convertView.findViewById(R.id.my_content);
			listItemView.my_time = (TextView) convertView.findViewById(R.id.my_time);
			listItemView.my_name = (TextView) convertView.findViewById(R.id.my_name);
			listItemView.replayMe = (TextView) convertView.findViewById(R.id.replayMe);

			// 填充别人头像
			new FillHeadImg(context).FillOtherHeadImg(listItemView.my_head_img,
					listItems.get(position).get("userheadimage"), listItems.get(position).get("noteuserid"));

			if (listItems.get(position).get("personname").equals(UserInfo.getName())) {// 是自己
				listItemView.my_name.setText("我：");
			} else {// 是别人
				listItemView.my_name.setText((String) listItems.get(position).get("personname") + ":");
			}

			listItemView.my_content.setText(StringUtil.getSpString(context,
					(String) listItems.get(position).get("notecontent")));
			listItemView.my_time.setText(listItems.get(position).get("notetime"));
			// In type 2 the reply line always starts with "我：" because the reply is the user's
			// own.
			listItemView.replayMe.setText(StringUtil.getSpString(context, "我：" + listItems.get(position)
					.get("answercontent")));

			convertView.setOnClickListener(new ClickListner(position));

		}
		// For any other noteType no branch runs, and the convertView passed in is returned as is.
		return convertView;
	}

	class ClickListner implements View.OnClickListener {
		private int position;

		public ClickListner(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View arg0) {
			// Compares the exact class, so a tap inside NoteActivity itself does nothing, while a
			// subclass of it would still start a new one.
			if (context.getClass() != NoteActivity.class) {
				Intent intent = new Intent(context, NoteActivity.class);
				// Each field is copied under the same key; a key missing from the map becomes a
				// null extra.
				intent.putExtra("abilityTag", listItems.get(position).get("abilityTag"));
				intent.putExtra("moduleTag", listItems.get(position).get("moduleTag"));
				intent.putExtra("maintitle", listItems.get(position).get("maintitle"));
				intent.putExtra("subtitle", listItems.get(position).get("subtitle"));
				intent.putExtra("content", listItems.get(position).get("content"));
				intent.putExtra("time", listItems.get(position).get("time"));
				intent.putExtra("note_count", listItems.get(position).get("note_count"));
				intent.putExtra("favo_count", listItems.get(position).get("favo_count"));
				intent.putExtra("extraImgUrl", listItems.get(position).get("extraImgUrl"));
				intent.putExtra("module_id", listItems.get(position).get("module_id"));
				intent.putExtra("module_content_ID", listItems.get(position).get("module_content_ID"));
				intent.putExtra("maximageurl", listItems.get(position).get("maximageurl"));
				intent.putExtra("videourl", listItems.get(position).get("videourl"));
				intent.putExtra("remarks", listItems.get(position).get("remarks"));
				intent.putExtra("introduce", listItems.get(position).get("introduce"));
				intent.putExtra("resType", listItems.get(position).get("resType"));
				intent.putExtra("imgUrlArr", listItems.get(position).get("imgUrlArr"));
				intent.putExtra("wordUrl", listItems.get(position).get("wordUrl"));
				context.startActivity(intent);
			}

		}
	}

	// listItem 声明模版文件里的item
	private class ListItemView {
		/** 自己头像 */
		public ImageView my_head_img;
		/** 自己 评论内容 */
		public TextView my_content;
		/** 自己 评论时间 */
		public TextView my_time;

		/** 名字 */
		public TextView my_name;
		/** 回复我 的内容 */
		public TextView replayMe;

		/** 回复课程 */
		public ListView listBlockView;

	}
}
