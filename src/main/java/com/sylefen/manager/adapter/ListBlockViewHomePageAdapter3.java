/*
 * Binds each map in listItems to a homepage row that shows titles, content, a thumbnail, counts
 * and a download icon. Row clicks open NoteActivity, thumbnail clicks go to CourseUtil, and
 * download-icon clicks queue a download. The constructor loads the download manager's state into
 * two course-id lists and registers a receiver that reloads them, updates a note count and
 * redraws. Each instance takes a number from a static counter. changeNoteNum applies a note-count
 * broadcast only when the broadcast's adapterNum extra equals that number.
 */
package com.sylefen.manager.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.NoteActivity;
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
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListBlockViewHomePageAdapter3 extends ListBlockViewAdapter {
	/**
	 * Holder for the row being bound; getView reassigns it on every call, so it is valid only
	 * during that call.
	 */
	private ListItemView listItemView = null;
	/**
	 * Returned by GetCheckPos; it starts at -1 and nothing in this class assigns it again.
	 */
	private int radioButtonPos = -1;
	/**
	 * Course ids whose DownloadInfo state is SUCCESS; refreshDownloadState rebuilds this list.
	 */
	private List<String> CourseHaveDownList = new ArrayList<String>();
	/**
	 * Course ids in any other state that refreshDownloadState handles, including FAILURE and
	 * CANCELLED; getView checks this list before CourseHaveDownList.
	 */
	private List<String> CourseDownloadingList = new ArrayList<String>();
	private BroadcastReceiver br;
	/**
	 * Set once in the constructor from the static counter, so the first adapter gets 1 and the
	 * second gets 2; it stays 0 only until then.
	 */
	private int thisAdapterNum = 0;
	private static int adapterNum = 0;
	/**
	 * Holds only the most recently started downloading animation; each bind or download click
	 * overwrites it.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Set to listblock_homepage3 in the constructor; getView inflates it only when it gets no
	 * recycled view.
	 */
	public int layoutID;

	/**
	 * Toggles a row's content between full length and five lines and swaps the icon to match;
	 * isShow is kept per listener, so each row keeps its own state.
	 */
	class ShowOrHideOnClickListener implements OnClickListener {
		ListItemView listItemView;
		boolean isShow = true;

		ShowOrHideOnClickListener(ListItemView listItemView) {
			this.listItemView = listItemView;
		}

		@Override
		public void onClick(View v) {
			if (isShow) {
				listItemView.showorhide.setImageResource(R.drawable.hide_selector);
				// Expands by raising the line cap to the TextView's current line count.
				listItemView.Content.setMaxLines(listItemView.Content.getLineCount());
				isShow = false;
			}
			else {
				listItemView.showorhide.setImageResource(R.drawable.show_selector);
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
		}

	}

	public ListBlockViewHomePageAdapter3(Context context,
			List<Map<String, String>> listItems) {
		super(context, listItems);

		// Filled before the receiver is registered, so the first getView already sees the current
		// download state.
		refreshDownloadState(context);

		IntentFilter profileFilter = new IntentFilter();
		profileFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COURSE_DELETED);
		profileFilter.addAction(DownloadManager.ACTION_DOWNLOAD_ADDED);
		profileFilter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED);
		profileFilter.addAction(DownloadManager.ACTION_DOWNLOADED_COURSE_DELETED_ALL);
		profileFilter.addAction(DownloadManager.ACTION_DOWNLOADING_COURSE_DELETED_ALL);
		profileFilter.addAction((ConstValue.PACKAGE_NAME + ".noteNumChanged"));

		// Every matching broadcast rebuilds both course-id lists from the download manager before
		// the redraw, so the icons never come from a stale list. The receiver is registered on the
		// given context until the owner calls unregisterReceiver.
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without these extras gets adapterNum 0. No constructed adapter has
				// number 0, so changeNoteNum leaves the list alone and only the download lists are
				// reloaded.
				changeNoteNum(intent.getIntExtra("noteNum", 0), intent.getIntExtra("position", 0), intent.getIntExtra("adapterNum", 0));
				refreshDownloadState(context);
				ListBlockViewHomePageAdapter3.this.notifyDataSetChanged();
			}
		};
		context.registerReceiver(br, profileFilter);
		layoutID = R.layout.listblock_homepage3;
		// Increment first, then copy, so the first instance is numbered 1 and no instance is
		// numbered 0.
		adapterNum++;
		thisAdapterNum = adapterNum;
	}

	/**
	 * Stops the broadcasts registered in the constructor; the owner calls it when it is destroyed.
	 */
	public void unregisterReceiver() {
		context.unregisterReceiver(br);
	}

	/**
	 * Clears both lists, then sorts each DownloadInfo by state. An id whose state has no case here
	 * lands in neither list, and its row shows the plain download icon.
	 */
	private void refreshDownloadState(Context context) {
		CourseHaveDownList.clear();
		CourseDownloadingList.clear();

		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);

			switch (downloadInfo.getState()) {
			case WAITING:
			case STARTED:
			case LOADING:
			case FAILURE:
			case CANCELLED:
				CourseDownloadingList.add(downloadInfo.getCourse()
						.getCourseId());
				break;
			case SUCCESS:
				CourseHaveDownList.add(downloadInfo.getCourse().getCourseId());
				break;
			}
		}
	}

	/**
	 * Writes the count as a string into the shared row map. onReceive calls notifyDataSetChanged
	 * afterwards, so NoteText shows the new value. position must be a valid index into listItems.
	 */
	protected void changeNoteNum(int noteNum, int position, int adapterNum) {
		if (thisAdapterNum == adapterNum)
			listItems.get(position).put("note_count",
					Integer.toString(noteNum));
	}

	/**
	 * Opens NoteActivity with every field of the row copied into extras. When the context is
	 * already NoteActivity the click does nothing.
	 */
	class MyClickListner implements OnClickListener {
		private int position;

		public MyClickListner(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			if (!(context.getClass() == NoteActivity.class)) {

				Intent intent = new Intent(context, NoteActivity.class);
				intent.putExtra("abilityTag",
						listItems.get(position).get("abilityTag"));
				intent.putExtra("moduleTag",
						listItems.get(position).get("moduleTag"));
				intent.putExtra("maintitle",
						listItems.get(position).get("maintitle"));
				intent.putExtra("subtitle",
						listItems.get(position).get("subtitle"));
				intent.putExtra("content",
						listItems.get(position).get("content"));
				intent.putExtra("time", listItems.get(position).get("time"));
				intent.putExtra("note_count",
						listItems.get(position).get("note_count"));
				intent.putExtra("favo_count",
						listItems.get(position).get("favo_count"));
				intent.putExtra("extraImgUrl",
						listItems.get(position).get("extraImgUrl"));
				intent.putExtra("betweennow",
						listItems.get(position).get("betweennow"));
				intent.putExtra("module_id",
						listItems.get(position).get("module_id"));
				intent.putExtra("module_content_ID",
						listItems.get(position).get("module_content_ID"));
				intent.putExtra("maximageurl",
						listItems.get(position).get("maximageurl"));
				intent.putExtra("videourl",
						listItems.get(position).get("videourl"));
				intent.putExtra("remarks",
						listItems.get(position).get("remarks"));
				intent.putExtra("introduce",
						listItems.get(position).get("introduce"));
				intent.putExtra("resType",
						listItems.get(position).get("resType"));
				intent.putExtra("imgUrlArr",
						listItems.get(position).get("imgUrlArr"));
				intent.putExtra("wordUrl",
						listItems.get(position).get("wordUrl"));
				// position and thisAdapterNum together name this row, so a later note-count
				// broadcast that carries them back reaches changeNoteNum here.
				intent.putExtra("position", position);
				intent.putExtra("adapterNum", thisAdapterNum);

				context.startActivity(intent);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() != 0) { // 判断列表是否为空
			if (position <= getCount() - 1) { // 防止删除项目时导致的越界
				// A fresh holder is made on each call but is replaced by the tag when a view is
				// recycled.
				listItemView = new ListItemView();

				// 获取list_item布局文件的视图
				if (convertView == null) {
					convertView = listContainer.inflate(layoutID, null);

					// 获取控件对象
					listItemView.ModuleImg = (View) convertView
							.findViewById(R.id.module_img);
					listItemView.ModuleTitle = (Button) convertView
							.findViewById(R.id.module_title);
					listItemView.MainTitle = (TextView) convertView
							.findViewById(R.id.maintitle);
					listItemView.SubTitle = (TextView) convertView
							.findViewById(R.id.subtitle);
					listItemView.Realtitle = (TextView) convertView
							.findViewById(R.id.realtitle);
					listItemView.Content = (TextView) convertView
							.findViewById(R.id.content);
					listItemView.ContentImg = (ImageView) convertView
							.findViewById(R.id.content_img);
					listItemView.book_comment_view = (View) convertView
							.findViewById(R.id.book_comment_view);
					listItemView.book_comment = (TextView) convertView
							.findViewById(R.id.book_comment);
					listItemView.video_play_icon = (ImageView) convertView
							.findViewById(R.id.video_play_icon);

					listItemView.Time = (TextView) convertView
							.findViewById(R.id.time);
					listItemView.NoteText = (TextView) convertView
							.findViewById(R.id.note);
					listItemView.FavoriteText = (TextView) convertView
							.findViewById(R.id.favorite);
					listItemView.line = (View) convertView
							.findViewById(R.id.listblock_line);
					listItemView.ModuleID = (TextView) convertView
							.findViewById(R.id.module_id);
					listItemView.module_text = (TextView) convertView
							.findViewById(R.id.module_text);
					listItemView.Content_url = (TextView) convertView
							.findViewById(R.id.module_content_url);
					listItemView.ModuleContent_ID = (TextView) convertView
							.findViewById(R.id.module_content_ID);
					listItemView.ExtraImage = (TextView) convertView
							.findViewById(R.id.extra_img_url);
					listItemView.my_position = (TextView) convertView
							.findViewById(R.id.my_position);
					listItemView.showorhide = (ImageView) convertView
							.findViewById(R.id.showdetail_icon);
					listItemView.download = (ImageView) convertView
							.findViewById(R.id.download);

					// 设置控件集到convertView
					convertView.setTag(listItemView);
				} else {
					listItemView = (ListItemView) convertView.getTag();
				}

				// 设置value
				if (listItems.get(position).get("companyid") != null) {
					listItemView.ModuleImg.setVisibility(View.INVISIBLE);
				}

				listItemView.module_text.setText(listItems.get(position).get(
						"abilityTag"));
				listItemView.ModuleTitle.setText(listItems.get(position).get(
						"moduleTag"));
				listItemView.MainTitle.setText(listItems.get(position).get(
						"maintitle"));
				listItemView.SubTitle.setText(listItems.get(position).get(
						"subtitle"));
				// Realtitle is built from the text just set on MainTitle and SubTitle: the main
				// title in a dark colour, two tabs, then the subtitle.
				String strs = "<font color= \"#111111\">"
						+ listItemView.MainTitle.getText()
						+ "</font>\t\t"
						+ "<font size=\"12\">"
						+ listItemView.SubTitle.getText() + "</font>";
				listItemView.Realtitle.setText(Html.fromHtml(strs));

				// "content" must be present in the row map, because a null value throws here; an
				// empty string hides the TextView.
				if (listItems.get(position).get("content").equals(""))
					listItemView.Content.setVisibility(View.INVISIBLE);
				else {
					listItemView.Content.setVisibility(View.VISIBLE);
					listItemView.Content.setText(listItems.get(position).get(
							"content"));
				}

				listItemView.Time.setText(listItems.get(position).get(
						"betweennow"));
				listItemView.NoteText.setText(listItems.get(position).get(
						"note_count"));
				// A row with from_favorite set to "yes" shows the cancel-favourite label instead
				// of the favourite count.
				if (listItems.get(position).get("from_favorite") == null
						|| !listItems.get(position).get("from_favorite")
								.equals("yes")) {
					listItemView.FavoriteText.setText(listItems.get(position)
							.get("favo_count"));
				} else {
					listItemView.FavoriteText.setText("取消收藏");
				}

				listItemView.ModuleID.setText(listItems.get(position).get(
						"module_id"));
				listItemView.Content_url.setText(listItems.get(position).get(
						"module_content_url"));
				listItemView.ModuleContent_ID.setText(listItems.get(position)
						.get("module_content_ID"));
				listItemView.ExtraImage.setText(listItems.get(position).get(
						"extraImgUrl"));
				// The row's index is kept as text in a view of the row.
				listItemView.my_position.setText(Integer.toString(position));

				int textSize = DipToPixels(context, 15);
				int linesplace = DipToPixels(context, 10);
				int lineHeight = textSize + linesplace;
				// Rows without "showdetial" are capped at three lines of content.
				if (listItems.get(position).get("showdetial") == null) {
					listItemView.Content.setMaxLines(3);
				}

				// SetmoduleImage styles the module title button from this row's data.
				SetmoduleImage.setmoduleString(position, listItems, context,
						listItemView.ModuleTitle);

				// 设置播放标志图标
				if (listItems.get(position).get("videourl") != null
						&& !listItems.get(position).get("videourl").equals("")
						&& listItems.get(position).get("extraImgUrl") != null
						&& !listItems.get(position).get("extraImgUrl").equals(
								"")) {
					listItemView.video_play_icon.setVisibility(View.VISIBLE);
				} else {
					listItemView.video_play_icon.setVisibility(View.GONE);
				}

				// 设置图片
				listItemView.ContentImg_url = listItems.get(position).get(
						"extraImgUrl");
				// A null URL also takes this branch, because "".equals(null) is false.
				if (!"".equals(listItemView.ContentImg_url)) {
					// The placeholder is set before the async load, so a recycled view does not
					// keep showing the previous row's image.
					listItemView.ContentImg
							.setImageResource(R.drawable.bg_image_small);
					ImageLoaderUtil.displayImage(listItemView.ContentImg_url,
							listItemView.ContentImg);
					listItemView.ContentImg.setVisibility(View.VISIBLE);
				} else {
					listItemView.ContentImg.setVisibility(View.GONE);
				}

				// The comment box is shown only for these two module tags when "showdetial" is
				// set. Every other row hides it, so a recycled view does not show an old comment.
				if ((listItems.get(position).get("moduleTag").equals("悦读慧") || listItems
						.get(position).get("moduleTag").equals("故事汇"))
						&& listItems.get(position).get("showdetial") != null) {
					listItemView.book_comment_view.setVisibility(View.VISIBLE);
					listItemView.book_comment.setText(listItems.get(position)
							.get("remarks"));
				} else {
					listItemView.book_comment_view.setVisibility(View.GONE);
				}

				// 为我的笔记页面取消监听转回详情页面
				if (context.getClass() == NoteActivity.class) {
					convertView.setClickable(false);
					convertView.setFocusable(false);
					convertView.setFocusableInTouchMode(false);
				}

				// A new listener is made on each bind so that it captures the current position
				// rather than that of the view's earlier row.
				convertView.setOnClickListener(new MyClickListner(position));

				// 下载按钮
				if (CourseDownloadingList.contains(listItems.get(position).get(
						"module_content_ID"))) {
					listItemView.download
							.setImageResource(R.drawable.downloading_anim);
					// downloading_anim is assumed to inflate to an AnimationDrawable; the cast
					// depends on that resource.
					animationDrawable = (AnimationDrawable) listItemView.download
							.getDrawable();
					animationDrawable.start();
				} else if (CourseHaveDownList.contains(listItems.get(position)
						.get("module_content_ID"))) {
					listItemView.download
							.setImageResource(R.drawable.btn_download_n);
				} else {
					listItemView.download
							.setImageResource(R.drawable.btn_download_selector);
				}
				listItemView.download
						.setOnClickListener(new DownloadClickListner(position));

				// 查看大图
				listItemView.ContentImg
						.setOnClickListener(new ImageClickListner(position));
			}
		}
		return convertView;
	}

	// 以下是本类的listview的控件
	static class ListItemView { // 自定义控件集合
		public View ModuleImg;
		public Button ModuleTitle;
		public Button MoudleButton; // 条目类别区域
		public TextView MainTitle;
		public TextView SubTitle; // 标题
		public TextView Realtitle;
		public TextView Content; // 内容
		public ImageView ContentImg; // 图片
		public String ContentImg_url;
		public View book_comment_view; // 评论View
		public TextView book_comment; // 评论
		public TextView Time;
		public TextView NoteText;
		public TextView FavoriteText;
		public View line;
		public TextView ModuleID;
		public TextView Content_url;
		public TextView ModuleContent_ID;
		public TextView ExtraImage;
		public TextView module_text;
		public TextView my_position;
		public ImageView showorhide;
		public ImageView video_play_icon;
		public ImageView download;

	}

	/**
	 * Returns radioButtonPos, which is -1 unless it is assigned elsewhere.
	 */
	public int GetCheckPos() {
		return radioButtonPos;
	}

	/**
	 * Renames row keys for CourseUtil. For example, "module_content_ID" becomes "courseId" and
	 * "maximageurl" becomes "largeImageUrl".
	 */
	class ImageClickListner implements OnClickListener {

		private int position;

		public ImageClickListner(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			Map<String, String> itemMap = listItems.get(position);
			Map<String, String> dataMap = new HashMap<String, String>();

			dataMap.put("resType", itemMap.get("resType"));
			dataMap.put("courseId", itemMap.get("module_content_ID"));
			dataMap.put("coueseTitle", itemMap.get("maintitle"));
			dataMap.put("moduleTag", itemMap.get("moduleTag"));
			dataMap.put("moduleId", itemMap.get("module_id"));
			dataMap.put("videoUrl", itemMap.get("videourl"));
			dataMap.put("largeImageUrl", itemMap.get("maximageurl"));
			dataMap.put("imgUrlArr", itemMap.get("imgUrlArr"));
			dataMap.put("wordUrl", itemMap.get("wordUrl"));
			dataMap.put("bookIntro", itemMap.get("introduce"));

			CourseUtil.courseThumbImageClick(context, dataMap);
		}
	}

	/**
	 * Checks run in order: network, then mounted external storage, then download capacity, then
	 * whether the course is already known. Without a network the click does nothing, and the
	 * storage and capacity checks return early after a toast or dialog.
	 */
	class DownloadClickListner implements OnClickListener {

		private int position;

		public DownloadClickListner(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			if (new CheckNetwork(context).CheckNetworkAvailable()) {

				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					ToastUtil.show(context, "请检查sd卡是否可用！");
					return;
				}

				DownloadManager dm = DownloadService.getDownloadManager(context);
				// When the download manager reports it is full, the click shows a dialog instead
				// of downloading. Its OK button opens CourseDownloadMainActivity with pager index
				// 1.
				if (dm.checkDownloadFull(1)) {
					final SchoDialog dlg = new SchoDialog(context, "提示", "离线课程的数量不能超过" + DownloadManager.MAX_DOWNLOAD_COURSE_NUM
							+ "个，请清理后继续下载。", "现在清理", "取消");
					dlg.setOkListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.dismiss();

							Intent intent = new Intent(context,
									CourseDownloadMainActivity.class);
							intent.putExtra("selectedPagerIndex", 1);
							context.startActivity(intent);
						}
					});
					dlg.show();
					return;
				}

				final Course course = DownloadUtil
						.getCourseFromMap(listItems.get(position));

				// A download is added only when the manager has no DownloadInfo for this course,
				// so repeated clicks do not queue it twice.
				DownloadInfo downloadInfo = dm.getDownloadInfoByCourse(course);
				if (downloadInfo == null) {
					((ImageView) v)
							.setImageResource(R.drawable.downloading_anim);
					animationDrawable = (AnimationDrawable) ((ImageView) v)
							.getDrawable();
					animationDrawable.start();

					DownloadService.getDownloadManager(context)
							.addNewDownload(
									listItems.get(position).get("maintitle"),
									true, false, course);

				}
			}
		}
	}

}
