/*
 * Binds a list of course maps (string keys such as maintitle, module_content_ID and note_count)
 * into list rows, and marks each course's offline download as not started, in progress or
 * finished. The constructor loads the download state from DownloadService's manager and registers
 * a receiver; each download or note-count broadcast updates the state and the maps, then redraws
 * the list. getView reuses a view holder and delegates all binding to refresh, which attaches
 * per-position click listeners. Row clicks open NoteActivity, download clicks check the
 * preconditions and queue a download, and thumbnail clicks hand a remapped map to CourseUtil.
 */
package com.sylefen.manager.study;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.PerfectDataActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.CourseDownloadMainActivity;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.DownloadUtil;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseAdapter extends BaseAdapter {
	/**
	 * Static counter shared by every instance; each new adapter takes the next value as its own
	 * id, so the first adapter gets 1.
	 */
	private static int adapterNum = 0;

	private List<Map<String, String>> listItems;
	private Context context;
	private LayoutInflater inflater;

	private AnimationDrawable animationDrawable;
	/**
	 * Course ids rebuilt by refreshDownloadState: finished downloads go here, and all the other
	 * tracked states go into CourseDownloadingList.
	 */
	private List<String> CourseHaveDownList = new ArrayList<String>();
	private List<String> CourseDownloadingList = new ArrayList<String>();
	private BroadcastReceiver br;
	private int thisAdapterNum = 0;

	public CourseAdapter(Context context, List<Map<String, String>> listItems) {
		this.context = context;
		this.listItems = listItems;
		inflater = LayoutInflater.from(context);
		refreshDownloadState(this.context);

		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COURSE_DELETED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_ADDED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED);
		filter.addAction(DownloadManager.ACTION_DOWNLOADED_COURSE_DELETED_ALL);
		filter.addAction(DownloadManager.ACTION_DOWNLOADING_COURSE_DELETED_ALL);
		filter.addAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");

		// One receiver handles every registered action. For broadcasts without note extras,
		// adapterNum defaults to 0 and never equals an instance id (ids start at 1), so
		// changeNoteNum changes nothing and only the download lists are rebuilt.
		br = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				changeNoteNum(intent.getIntExtra("noteNum", 0), intent.getIntExtra("position", 0), intent.getIntExtra("adapterNum", 0));
				refreshDownloadState(context);
				notifyDataSetChanged();
			}
		};
		// The receiver is registered on the given context; the screen that owns this adapter calls
		// unregisterReceiver when it is destroyed.
		this.context.registerReceiver(br, filter);

		// The increment must come before the assignment, so ids start at 1 and never collide with
		// the 0 default used in onReceive.
		adapterNum++;
		thisAdapterNum = adapterNum;
	}

	/**
	 * Stops the broadcasts registered in the constructor.
	 */
	public void unregisterReceiver() {
		context.unregisterReceiver(br);
	}

	/**
	 * 更新下载状态
	 */
	private void refreshDownloadState(Context context) {
		// Both lists are cleared first so a course whose state moved, or whose record was deleted,
		// does not linger in its old list.
		CourseHaveDownList.clear();
		CourseDownloadingList.clear();

		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);
			// FAILURE and CANCELLED count as downloading, so those rows keep the animated icon
			// rather than reverting to the plain download button; states not listed are left out
			// of both lists.
			switch (downloadInfo.getState()) {
			case WAITING:
			case STARTED:
			case LOADING:
			case FAILURE:
			case CANCELLED:
				CourseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case SUCCESS:
				CourseHaveDownList.add(downloadInfo.getCourse().getCourseId());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only the adapter whose id was sent in the broadcast updates its map. The position is the one
	 * that MyClickListner put into the NoteActivity intent. Example: adapterNum 2, position 5,
	 * noteNum 3 sets note_count of item 5 to "3" only in the adapter with id 2.
	 */
	protected void changeNoteNum(int noteNum, int position, int adapterNum) {
		if (thisAdapterNum == adapterNum) {
			listItems.get(position).put("note_count", Integer.toString(noteNum));
		}
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once setListItems swaps the data.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// View-holder pattern: the child views are looked up once per inflated row and cached in
		// the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = inflater.inflate(R.layout.course_item, null);
			listItemView.ModuleTitle = (Button) convertView
					.findViewById(R.id.module_title);
			listItemView.Realtitle = (TextView) convertView
					.findViewById(R.id.realtitle);
			listItemView.Content = (TextView) convertView
					.findViewById(R.id.content);
			listItemView.ContentImg = (ImageView) convertView
					.findViewById(R.id.content_img);
			listItemView.video_play_icon = (ImageView) convertView
					.findViewById(R.id.video_play_icon);
			listItemView.Time = (TextView) convertView.findViewById(R.id.time);
			listItemView.NoteText = (TextView) convertView
					.findViewById(R.id.note);
			listItemView.module_text = (TextView) convertView
					.findViewById(R.id.module_text);
			listItemView.download = (ImageView) convertView.findViewById(R.id.download);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final Map<String, String> map = listItems.get(position);

		refresh(listItemView, map, position);

		// Listeners are rebuilt on every bind because a recycled row may now show a different
		// position.
		convertView.setOnClickListener(new MyClickListner(position));

		return convertView;
	}

	private void refresh(ListItemView listItemView, Map<String, String> map,
			int position) {
		String mainTitle = map.get("maintitle");
		String subtitle = map.get("subtitle");
		// Html.fromHtml renders the main title in a dark colour, followed by the subtitle after
		// two tabs; a null title or subtitle is concatenated as the text "null".
		String strs = "<font color= \"#111111\">" + mainTitle + "</font>"
				+ "\t\t" + "<font size=\"12\">" + subtitle + "</font>";
		listItemView.Realtitle.setText(Html.fromHtml(strs));
		listItemView.Content.setText(map.get("content"));
		listItemView.ModuleTitle.setText(map.get("moduleTag"));

		// thumb image
		String imgUrl = map.get("extraImgUrl");
		if (!TextUtils.isEmpty(imgUrl)) {
			listItemView.ContentImg.setVisibility(View.VISIBLE);
			// The placeholder is set before the asynchronous load so a recycled row does not
			// briefly show the previous item's image.
			listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
			ImageLoaderUtil.displayImage(imgUrl, listItemView.ContentImg);
		} else {
			// INVISIBLE rather than GONE keeps the image's space, so rows without a thumbnail keep
			// the same layout.
			listItemView.ContentImg.setVisibility(View.INVISIBLE);
		}

		// 设置课程视频播放标志图标
		if(map.get("videourl") == null || map.get("videourl").equals("") || map.get("extraImgUrl") == null || listItems.get(position).get("extraImgUrl").equals("")){
			listItemView.video_play_icon.setVisibility(View.GONE);
		}else{
			listItemView.video_play_icon.setVisibility(View.VISIBLE);
		}

		listItemView.Time.setText(map.get("betweennow"));
		listItemView.NoteText.setText(map.get("note_count"));
		listItemView.module_text.setText(map.get("abilityTag"));

		// The downloading check comes first, so an id that is in both lists shows the animation.
		// The drawable is started here because setImageResource alone does not run the frame
		// animation.
		if (CourseDownloadingList.contains(map.get("module_content_ID"))) {
			listItemView.download
					.setImageResource(R.drawable.downloading_anim);
			animationDrawable = (AnimationDrawable) listItemView.download
					.getDrawable();
			animationDrawable.start();
		} else if (CourseHaveDownList.contains(map.get("module_content_ID"))) {
			listItemView.download.setImageResource(R.drawable.btn_download_n);
		} else {
			listItemView.download
					.setImageResource(R.drawable.btn_download_selector);
		}

		// 判断模块图标
		setmodule_img(listItemView, position);

		listItemView.download.setOnClickListener(new DownloadClickListner(
				position));

		listItemView.ContentImg.setOnClickListener(new ImageClickListner(
				position));
	}

	/**
	 * A missing moduleTag throws inside the try, and the catch leaves moduleName as "", which
	 * falls through to the default background. Each fixed module name maps to its own background
	 * drawable.
	 */
	protected void setmodule_img(ListItemView listItemView, int position) {
		String moduleName = "";
		try {
			moduleName = listItems.get(position).get("moduleTag").toString();
		} catch (Exception e) {
		}

		if (moduleName.equals("漫画秀")) {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_mhx);
		} else if (moduleName.equals("百宝箱")) {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_bbx);
		} else if (moduleName.equals("映像馆")) {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_yxg);
		} else if (moduleName.equals("故事汇")) {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_gsh);
		} else if (moduleName.equals("悦读慧")) {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_ydh);
		} else if (moduleName.equals("资讯台")) {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_zxt);
		} else if (moduleName.equals("公开课")) {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_gkk);
		} else if (moduleName.equals("企业课堂")) {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_qy);
		} else if (moduleName.equals("校园资讯")) {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_xy);
		} else {
			listItemView.ModuleTitle
					.setBackgroundResource(R.drawable.bg_study_default);
		}
	}

	/**
	 * getView fills only the fields it finds by id; the remaining fields are not assigned in this
	 * adapter.
	 */
	class ListItemView { // 自定义控件集合
		public TextView MainTitle;
		public TextView SubTitle;
		public ImageView ContentImg;
		public TextView Realtitle;
		public TextView Content;
		public TextView Time;
		public TextView NoteText;
		public TextView FavoriteText;
		public String ContentImg_url;
		public TextView Content_url;
		public TextView ExtraImage;
		public TextView ModuleContent_ID;
		public TextView ModuleID;
		public Button ModuleTitle;
		public TextView module_text;
		public View ModuleImg;
		public ImageView showorhide;
		public Button MoudleButton;
		public TextView my_position;
		public TextView book_comment;
		public View book_comment_view;
		public View line;
		public ImageView download;
		public ImageView video_play_icon;
	}

	class MyClickListner implements View.OnClickListener {
		private int position;

		public MyClickListner(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			// The exact class is compared, so clicks do nothing when the adapter is shown inside
			// NoteActivity itself but still navigate from any other context, including a subclass.
			if(context.getClass() != NoteActivity.class) {
				Intent i = new Intent(context, NoteActivity.class);
				i.putExtra("abilityTag", listItems.get(position).get("abilityTag"));
				i.putExtra("moduleTag", listItems.get(position).get("moduleTag"));
				i.putExtra("maintitle", listItems.get(position).get("maintitle"));
				i.putExtra("subtitle", listItems.get(position).get("subtitle"));
				i.putExtra("content", listItems.get(position).get("content"));
				i.putExtra("time", listItems.get(position).get("time"));
				i.putExtra("betweennow", listItems.get(position).get("betweennow"));
				i.putExtra("note_count", listItems.get(position).get("note_count"));
				i.putExtra("favo_count", listItems.get(position).get("favo_count"));
				i.putExtra("extraImgUrl", listItems.get(position).get("extraImgUrl"));
				i.putExtra("module_id", listItems.get(position).get("module_id"));
				i.putExtra("module_content_ID",
						listItems.get(position).get("module_content_ID"));
				i.putExtra("maximageurl", listItems.get(position).get("maximageurl"));
				i.putExtra("videourl", listItems.get(position).get("videourl"));
				i.putExtra("remarks", listItems.get(position).get("remarks"));
				i.putExtra("introduce", listItems.get(position).get("introduce"));
				// position and adapterNum travel with the intent so that a later noteNumChanged
				// broadcast can name this adapter and row in changeNoteNum.
				i.putExtra("position", position);
				i.putExtra("adapterNum", thisAdapterNum);
				i.putExtra("resType", listItems.get(position).get("resType"));
				i.putExtra("imgUrlArr", listItems.get(position).get("imgUrlArr"));
				i.putExtra("wordUrl", listItems.get(position).get("wordUrl"));
				context.startActivity(i);
			}
		}
	}

	class DownloadClickListner implements View.OnClickListener {
		private int position;

		public DownloadClickListner(int pos) {
			this.position = pos;
		}

		/**
		 * The checks run in order (network, mounted external storage, download capacity, existing
		 * record), and each returns early before the icon changes or a download is queued.
		 */
		public void onClick(View v) {
			CheckNetwork cn = new CheckNetwork(context);
			if (!cn.CheckNetworkAvailable())
				return;

			// 检查外部存储设备是否挂载
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				ToastUtil.show(context, "请检查sd卡是否可用！");
				return;
			}
			
			// 检查是否超出下载总数量
			DownloadManager dm = DownloadService
					.getDownloadManager(context);
			// checkDownloadFull(1) asks whether adding one more course would exceed the limit; in
			// that case the dialog's OK button opens CourseDownloadMainActivity with
			// selectedPagerIndex 1.
			if (dm.checkDownloadFull(1)) {
				final SchoDialog dlg = new SchoDialog(context, "提示", "离线课程的数量不能超过"
						+ DownloadManager.MAX_DOWNLOAD_COURSE_NUM
						+ "个，请清理后继续下载。", "现在清理", "取消");
				dlg.setOkListener(new View.OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
						
						Intent intent = new Intent(context, CourseDownloadMainActivity.class);
						intent.putExtra("selectedPagerIndex", 1);
						context.startActivity(intent);
					}
				});
				dlg.show();
				
				return;
			}
			
			Course course = DownloadUtil.getCourseFromMap(listItems.get(position));
			// A course that already has any download record, finished or not, is not queued again.
			if (dm.getDownloadInfoByCourse(course) != null) {
				// 下载记录已经存在，直接返回
				return;
			}

			((ImageView) v).setImageResource(R.drawable.downloading_anim);
			animationDrawable = (AnimationDrawable) ((ImageView) v)
					.getDrawable();
			animationDrawable.start();
			DownloadService.getDownloadManager(context).addNewDownload(
					listItems.get(position).get("maintitle"), true, false,
					course);
		}
	}

	class ImageClickListner implements View.OnClickListener {
		private int position;

		public ImageClickListner(int pos) {
			this.position = pos;
		}

		public void onClick(View v) {
			Map<String, String> itemMap = listItems.get(position);
			// Renames the row keys to the keys CourseUtil.courseThumbImageClick reads, for example
			// module_content_ID becomes courseId and maximageurl becomes largeImageUrl; the key
			// coueseTitle is used as written.
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("resType", itemMap.get("resType") );
			dataMap.put("courseId", itemMap.get("module_content_ID") );
			dataMap.put("coueseTitle", itemMap.get("maintitle") );
			dataMap.put("moduleTag", itemMap.get("moduleTag") );
			dataMap.put("moduleId", itemMap.get("module_id") );
			dataMap.put("videoUrl", itemMap.get("videourl") );
			dataMap.put("largeImageUrl", itemMap.get("maximageurl") );
			dataMap.put("imgUrlArr", itemMap.get("imgUrlArr") );
			dataMap.put("wordUrl", itemMap.get("wordUrl") );
			dataMap.put("bookIntro", itemMap.get("introduce") );
			CourseUtil.courseThumbImageClick(context, dataMap);
		}
	}

	public List<Map<String, String>> getListItems() {
		return listItems;
	}

	/**
	 * Only replaces the reference; callers must call notifyDataSetChanged to redraw, and the
	 * receiver's changeNoteNum then writes into the new list.
	 */
	public void setListItems(List<Map<String, String>> listItems) {
		this.listItems = listItems;
	}
	
	public boolean isZhide() {
		String channelId = ConstValue.CHANNEL_ID;
		// Calling equals on the literal returns false rather than throwing when CHANNEL_ID is
		// null.
		return "13".equals(channelId);
	}
	
	public void showJoinDialog() {
		final SchoDialog dialog = new SchoDialog(context, 0, context.getString(R.string.remind), 
				context.getString(R.string.join_class_msg), "立刻加入", "取消", "");
		// OK starts PerfectDataActivity and then dismisses the dialog; cancel only dismisses it.
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PerfectDataActivity.class);
				context.startActivity(intent);
				
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
