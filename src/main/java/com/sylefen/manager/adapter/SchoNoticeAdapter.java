/*
 * Shows school notices. Each map supplies "time", "noticeTitle", "noticeContent" and an optional
 * thumbnail URL under "image", which ImageLoaderUtil loads over a placeholder drawable. Tapping
 * the thumbnail opens ShowImgActivity with the "maximage" URL as "larg_img_url" and empty module
 * ids. The row layout is read from the public layoutID field at inflation time. Each new instance
 * bumps a static counter and keeps its own number.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.imageview.ShowImgActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchoNoticeAdapter extends ListBlockViewAdapter {
	/**
	 * Shared by all instances and incremented in the constructor; for example, the third adapter
	 * created gets thisAdapterNum 3.
	 */
	private static int adapterNum = 0;
	private AnimationDrawable animationDrawable;
	private ListItemView listItemView = null;
	private int radioButtonPos = -1;
	private List<String> CourseHaveDownList = new ArrayList<String>();
	private List<String> CourseDownloadingList = new ArrayList<String>();
	private int thisAdapterNum = 0;
	/**
	 * Read only when a row is inflated, so changing it affects newly created rows, while recycled
	 * views keep the layout they were built with.
	 */
	public int layoutID = R.layout.notice_item;

	public SchoNoticeAdapter(Context context, List<Map<String, String>> listItems) {
		super(context, listItems);
		adapterNum++;
		thisAdapterNum = adapterNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For a position outside 0..getCount()-1, or an empty list, nothing is bound and
		// convertView is returned as passed.
		if (getCount() != 0 && position <= getCount() - 1) {
			// 自定义视图
			listItemView = new ListItemView();

			if (convertView == null) {
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(layoutID, null);
				// 获取控件对象
				listItemView.notice_time = (TextView) convertView.findViewById(R.id.notice_time);
				listItemView.noteic_pic = (ImageView) convertView.findViewById(R.id.noteic_pic);
				listItemView.title = (TextView) convertView.findViewById(R.id.title);
				listItemView.content = (TextView) convertView.findViewById(R.id.content);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				// The holder made above is replaced by the one stored with the recycled view.
				listItemView = (ListItemView) convertView.getTag();
			}

			// 设置文字和图片
			listItemView.notice_time.setText(listItems.get(position).get("time"));
			listItemView.title.setText(listItems.get(position).get("noticeTitle"));
			listItemView.content.setText(listItems.get(position).get("noticeContent"));
			String image = listItems.get(position).get("image");
			// A missing or empty "image" hides the thumbnail.
			if (!TextUtils.isEmpty(image)) {
				listItemView.noteic_pic.setVisibility(View.VISIBLE);
				// Resets the picture to the placeholder before loading, so a recycled row first
				// shows the placeholder rather than the previous notice's image.
				listItemView.noteic_pic.setImageResource(R.drawable.bg_image_small);
				listItemView.noteic_pic.setImageResource(R.drawable.bg_image_small);
				ImageLoaderUtil.displayImage(image, listItemView.noteic_pic);
			} else {
				listItemView.noteic_pic.setVisibility(View.GONE);
			}

			// The listener is attached even when the thumbnail is hidden; a GONE view receives no
			// taps.
			listItemView.noteic_pic.setOnClickListener(new ImageClickListner(position));

		}
		return convertView;
	}

	class ImageClickListner implements View.OnClickListener {
		private int position;
		private String book_commnet;

		public ImageClickListner(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Uses the large-image key "maximage", not the thumbnail "image"; an absent key is
			// passed on as a null extra.
			String image = listItems.get(position).get("maximage");
			Intent intent = new Intent(context, ShowImgActivity.class);
			intent.putExtra("module_id", "");
			intent.putExtra("module_content_ID", "");
			intent.putExtra("larg_img_url", image);
			context.startActivity(intent);
		}
	}

	// listItem 声明模版文件里的item
	static class ListItemView {
		public TextView notice_time;
		public ImageView noteic_pic;
		public TextView title;
		public TextView content;
	}
}
