/*
 * Supplies grid cells that each show one face image, taken as a drawable resource id from the "id"
 * entry of the matching map in faceList.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylefen.manager.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * gridView适配器
 */
public class FaceGridViewAdapter extends BaseAdapter {
	public ArrayList<HashMap<String, Object>> faceList;
	private LayoutInflater mInflater;
	private Context context;

	public FaceGridViewAdapter(Context context,ArrayList<HashMap<String, Object>> faceList2) {
		this.context = context;
		this.faceList = faceList2;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return faceList != null ? faceList.size() : 0;
	}

	public Object getItem(int position) {
		// A null list yields null instead of throwing.
		return faceList!= null ? faceList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is not reused; the tag set below is
		// never read back here.
		View flat = mInflater.inflate(R.layout.face_gridview_item, null);
		GridViewItem item = new GridViewItem();
		item.faceid = (ImageView) flat.findViewById(R.id.faceid);
		// The "id" value must be an Integer resource id, or the cast throws ClassCastException.
		item.faceid.setBackgroundResource((Integer) faceList.get(position).get("id"));
		flat.setTag(item);
		return flat;
	}
	public final class GridViewItem {
		public ImageView faceid;
	}
}
