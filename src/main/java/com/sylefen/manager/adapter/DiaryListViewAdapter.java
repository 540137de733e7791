/*
 * Shows diary entries as list rows, each built from a map keyed "shorttime", "picPaths" and
 * "content", with "datetime", "id" and "imageList" read on click. A row shows a month header only
 * when its shorttime differs from the previous entry's. It also shows a thumbnail taken from the
 * last comma-separated picture path and the entry text with picture paths stripped out. Row views
 * are recycled through a ListItemView holder kept in each view's tag. A tap opens
 * DiaryReadActivity for a result with request code 4.
 */
package com.sylefen.manager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.DiaryReadActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.GetDrawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更多日记listView适配器
 *
 *         优化模板<br>
 *         提高ListView的效率<br>
 */
public class DiaryListViewAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;
	/**
	 * Holder of the row currently being bound; it is reassigned on each getView call, so it is
	 * only meaningful during that call.
	 */
	private ListItemView listItemView=null;
	private List<Map<String, Object>> diary_list=new ArrayList<Map<String,Object>>();
	private String path;
	private Context context;
	private String content;
	public DiaryListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.context=context;
	}

	public int getCount() {
		// A null list reports zero rows rather than throwing.
		return listItems != null ? listItems.size() : 0;
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public void clear(){
		// Empties the caller's list in place without notifyDataSetChanged, unlike remove, so
		// callers must refresh the view themselves.
		if (listItems != null) {
			listItems.clear();
		}
	}
	//删除并刷新diaye
	public void remove(int position){
		// An out-of-range position throws IndexOutOfBoundsException before any refresh happens.
		listItems.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * ListView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up only for a freshly inflated row; recycled rows take them from the
		// tag.
		if(convertView==null){
			listItemView=new ListItemView();
			convertView=listContainer.inflate(R.layout.diary_list3, null);
			listItemView.diary_time=(TextView) convertView.findViewById(R.id.diary_time);
			listItemView.diary_image=(ImageView) convertView.findViewById(R.id.diary_image);
			listItemView.diary_title=(TextView) convertView.findViewById(R.id.diary_title);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		// The first row always shows its month header, since it has no neighbour to compare
		// against.
		if(position==0){
			final String time=(String) listItems.get(position).get("shorttime");
			System.out.println("中了");
			listItemView.diary_time.setVisibility(View.VISIBLE);
			SpannableStringBuilder  sb=new SpannableStringBuilder(time+"月");
			StyleSpan bss=new StyleSpan(Typeface.BOLD);
			RelativeSizeSpan sss=new RelativeSizeSpan(2f);
			// Bold and double size cover characters 0 to 2 only. A shorttime of "053" gives "053月"
			// with "05" emphasised. Because "月" adds one character, shorttime must be non-empty or
			// setSpan throws.
			sb.setSpan(bss, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sb.setSpan(sss, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			listItemView.diary_time.setText(sb);
		}
		if(position>0){
			final String time=(String) listItems.get(position).get("shorttime");
			String pTime=(String) listItems.get(position-1).get("shorttime");
			// The comparison is with the list neighbour, not the previously bound row, so scroll
			// order does not matter. A repeated month uses INVISIBLE, which keeps the header's
			// space.
			if(time.equals(pTime)){
				listItemView.diary_time.setVisibility(View.INVISIBLE);
			}else{
				listItemView.diary_time.setVisibility(View.VISIBLE);
				SpannableStringBuilder  sb=new SpannableStringBuilder(time+"月");
				StyleSpan bss=new StyleSpan(Typeface.BOLD);
				RelativeSizeSpan sss=new RelativeSizeSpan(2f);
				sb.setSpan(bss, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				sb.setSpan(sss, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				listItemView.diary_time.setText(sb);
			}
		}
		String pics=(String) listItems.get(position).get("picPaths");
		// ",/a.jpg,/b.jpg" splits into "", "/a.jpg" and "/b.jpg", so the thumbnail is "/b.jpg".
		// With fewer than two pieces the path is a blank that never exists, which gives the
		// placeholder.
		String[] pic=pics.split(",");
		int length=pic.length;
		if(length>1){
			path=pic[length-1];
		}else{
			path=" ";
		}
		// When external storage is not mounted, the image view is left untouched.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (new File(path).exists()) {
				listItemView.diary_image.setBackgroundDrawable(Drawable
						.createFromPath(path));
				listItemView.diary_image.setImageDrawable(null);
			} else {
				listItemView.diary_image.setBackgroundDrawable(null);
				listItemView.diary_image.setImageResource(R.drawable.daily_bg_smallphoto_);
			}
		}
		content=(String) (listItems.get(position).get("content"));
		System.out.println("content=="+content);
		// Every picture path after the first is removed from the text, and once any path is found
		// all newlines go too. For example, "hi\n/a.jpg" with picPaths ",/a.jpg" becomes "hi".
		// find() scans the original string, so extra passes repeat a replace that is already done.
		for(int i=1;i<pic.length;i++){
			Pattern mSmPattern = Pattern.compile(pic[i]);
			Matcher smMatcher  = mSmPattern.matcher(content);
			while (smMatcher.find()) {
				content=content.replace(pic[i], "");
				content=content.replace("\n", "");
			}
		}
		content = content.trim();
		SpannableString sp = new SpannableString(content);
		GetDrawable getDrawable = new GetDrawable();
		sp = getDrawable.getDrawable(context, sp);
		listItemView.diary_title.setText(sp);
		/**
		 * 点击事件
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time=(String) listItems.get(position).get("datetime");
				System.out.println("time=="+time);
				String content=(String) listItems.get(position).get("content");
				String pics=(String) listItems.get(position).get("picPaths");
				System.out.println("pics=="+pics);
				String id = listItems.get(position).get("id").toString();
				ArrayList<HashMap<String, Object>> imageList=(ArrayList<HashMap<String, Object>>) (listItems.get(position).get("imageList"));
				System.out.println("imageList222==="+imageList);
				Intent intent=new Intent(context,DiaryReadActivity.class);
				intent.putExtra("content", content);
				intent.putExtra("time", time);
				intent.putExtra("pics", pics);
				intent.putExtra("position", position);
				intent.putExtra("id", id);
				Bundle bundle = new Bundle();
				// imageList travels as a Serializable inside a Bundle merged into the intent's
				// extras.
				bundle.putSerializable("imageList",imageList);
				intent.putExtras(bundle);
				((Activity)context).startActivityForResult(intent,4);
			}
		});
		/**
		 * 长按事件
		 */
		final String[] ss={"打开","编辑","删除"};
		 // Returning false leaves the long press unconsumed.
		 convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		return convertView;
	}
	private class ListItemView{
		public TextView diary_time;
		public ImageView diary_image;
		public TextView diary_title;
	}

	/***
  	 * long 转 string(ddM)
	 */
	public static String longToStrng(String time){
		// Trims and parses epoch milliseconds, then formats a two-digit day followed by an
		// unpadded month in the default time zone. The 5th of March gives "053" and the 5th of
		// November gives "0511". Non-numeric input throws NumberFormatException.
		Date date=new Date(Long.parseLong(time.trim()));
		SimpleDateFormat formatter = new SimpleDateFormat("ddM");
		String dateString = formatter.format(date);
		return dateString;
	}

	public int DipToPixels(Context context, int dip) {
		float SCALE = context.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.
		int valuePixels = (int) (valueDips * SCALE + 0.5f);
		return valuePixels;
	}
}
