/*
 * Adapts a list of maps for a list view. Each row shows the map's "num" and "explain" values and
 * an image loaded from "minimagePath", with the daily_bg_smallphoto_ placeholder. A null list
 * counts as empty.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;

import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class AnswerNumGameListViewAdapter extends BaseAdapter {

	GridView mgridView;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;

	/**
	 * Reassigned on every getView call, so it only ever refers to the most recently built row.
	 */
	private AnswerListViewItem mAnswerListViewItem = null;

	@SuppressWarnings("unchecked")
	public AnswerNumGameListViewAdapter(Context context, List<Map<String, Object>> list, boolean isBackout) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Each call inflates a new row and holder and ignores the recycled view passed in; the
		// holder is stored as the row's tag.
		mAnswerListViewItem = new AnswerListViewItem();
		view = mInflater.inflate(R.layout.answer_nume_game_item, null);
		view.setFocusable(false);

		mAnswerListViewItem.answer = (TextView) view.findViewById(R.id.answer_text);
		mAnswerListViewItem.detail = (TextView) view.findViewById(R.id.detail);
		mAnswerListViewItem.numbgpic = (ImageView) view.findViewById(R.id.numbgpic);

		// The "num", "explain" and "minimagePath" entries must be non-null in every map, because
		// toString is called on each.
		mAnswerListViewItem.answer.setText(list.get(position).get("num").toString());
		mAnswerListViewItem.detail.setText(list.get(position).get("explain").toString());
		String minimagePath = list.get(position).get("minimagePath").toString();
		ImageLoaderUtil.displayImage(minimagePath,mAnswerListViewItem.numbgpic, R.drawable.daily_bg_smallphoto_);
		view.setTag(mAnswerListViewItem);

		return view;
	}

	/**
	 * Holds the three child views that getView looks up for a row.
	 */
	public final class AnswerListViewItem {
		public TextView answer;
		public TextView detail;
		public ImageView numbgpic;
	}

}
