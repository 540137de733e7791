/*
 * Adapts a JSONArray of school objects to rows that each show the object's "name" string. The
 * array reference is kept as given, so the count and the rows always read its current contents.
 * After changing it, the caller must call notifyDataSetChanged for the list to redraw.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.manager.activity.R;

/**
 * The university list of RegisterSelectUniversityActivity: one row per school, showing its
 * "name". The array is the screen's own, refilled in place, so the rows follow it.
 */
public class RegisterUniversityListViewAdapter extends BaseAdapter {
	private JSONArray list;
	private LayoutInflater mInflater;

	public RegisterUniversityListViewAdapter(Context context, JSONArray list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list, not as an error.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles the row view; the row has only this one text, which is reset every time, so
		// nothing from an old row remains.
		if (convertView == null) {
			// Inflated with a null parent, so the item root's own layout params are ignored.
			convertView = mInflater.inflate(R.layout.register_select_university_item, null);
		}
		TextView tvUniversity = (TextView) convertView.findViewById(R.id.tv_university);
		// A missing "name" gives null, shown as empty text.
		tvUniversity.setText(list.getJSONObject(position).getString("name"));
		return convertView;
	}
}
