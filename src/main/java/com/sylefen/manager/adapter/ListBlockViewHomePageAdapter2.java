/*
 * Binds a list of string maps, one per feed item, into rows of the home-page layout. Each row
 * shows the item's titles, content, counts and image, plus a download button whose icon follows
 * the course's state in the download manager. The constructor takes a snapshot of the download
 * state as two lists of course ids and registers a broadcast receiver. On each download or
 * note-count broadcast, the receiver rebuilds those lists, updates the matching row's note count
 * and refreshes the list. A static counter numbers each adapter instance; that number and the row
 * position go to NoteActivity so a later note-count broadcast can find its row. The owner must
 * call unregisterReceiver to stop the broadcasts.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ListBlockViewHomePageAdapter2 extends ListBlockViewAdapter {
	/**
	 * Overwritten on every getView call with the holder of the row being bound, so it only ever
	 * points at the most recent row; the click listeners capture positions rather than this field.
	 */
	private ListItemView listItemView = null;
	
	/**
	 * Starts at -1; GetCheckPos returns it as is.
	 */
	private int radioButtonPos = -1;

	//检测下载状态
	private List<String> CourseHaveDownList = new ArrayList<String>(); //已有下载
	/**
	 * Course ids of downloads in any unfinished state, including FAILURE and CANCELLED. Both lists
	 * are cleared and refilled together by refreshDownloadState.
	 */
	private List<String> CourseDownloadingList = new ArrayList<String>();//正在下载
	/**
	 * Created and registered in the constructor, and removed only through unregisterReceiver.
	 */
	private BroadcastReceiver br;
	
	/**
	 * This instance's number, 1 or more. For example, the first adapter ever built gets 1 and the
	 * second gets 2, because the static counter is incremented before it is copied.
	 */
	private int thisAdapterNum = 0;
	/**
	 * Shared by every instance, so numbers keep rising for the life of the process and are never
	 * reused.
	 */
	private static int adapterNum = 0;
	public int layoutID;
	/**
	 * Holds the last download animation started, whether from getView or from a download click;
	 * each start replaces the reference.
	 */
	private AnimationDrawable animationDrawable;

	public ListBlockViewHomePageAdapter2(Context context,
			List<Map<String, String>> listItems) {
		super(context, listItems);
		
		// Fills both id lists before the first getView, so icons are right on first display.
		refreshDownloadState(context);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COURSE_DELETED);//下载项被删除是发送的广播，多个页面都要收此广播做动作
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_ADDED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED);
		filter.addAction(DownloadManager.ACTION_DOWNLOADED_COURSE_DELETED_ALL);
		filter.addAction(DownloadManager.ACTION_DOWNLOADING_COURSE_DELETED_ALL);
		filter.addAction(ConstValue.PACKAGE_NAME+".noteNumChanged");
		
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs for every filtered action, not just note changes. Download broadcasts carry
				// no adapterNum extra, so it defaults to 0. Since thisAdapterNum is always at
				// least 1, changeNoteNum then does nothing. Only a broadcast carrying this
				// adapter's number changes a count.
				changeNoteNum(intent.getIntExtra("noteNum", 0), intent.getIntExtra("position", 0), intent.getIntExtra("adapterNum", 0));
				//重新判断下载状态
				refreshDownloadState(context);
				// Rebinds every visible row so the new note count and download icons appear.
				notifyDataSetChanged();
			}
		};
		// The receiver is registered on the context passed in, until the owner calls
		// unregisterReceiver.
		context.registerReceiver(br, filter);
		
		// Numbering happens after registration, so each instance's number is fixed once the
		// constructor returns.
		this.layoutID = R.layout.listblock_homepage2;
		adapterNum++;
		this.thisAdapterNum = adapterNum;
	}

	/**
	 * Stops the broadcasts registered in the constructor; the owner calls it when it is destroyed.
	 */
	public void unregisterReceiver() {
		// Android throws IllegalArgumentException if the same receiver is unregistered twice, so
		// this should run once per adapter.
		context.unregisterReceiver(br);
	}

	/**
	 * 重新判断下载状态
	 * @param context
	 */
	private void refreshDownloadState(Context context) {
		// Both lists are cleared first, so ids of downloads that were deleted since the last
		// refresh disappear.
		CourseHaveDownList.clear();
		CourseDownloadingList.clear();
		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for(int i=0; i<downloadInfos.size(); i++){
			DownloadInfo downloadInfo = downloadInfos.get(i);
			// FAILURE and CANCELLED are grouped with active states, so such a course still shows
			// the downloading animation rather than the plain button.
			switch (downloadInfo.getState()) {
			case WAITING:
			case STARTED:
			case LOADING:
			case FAILURE:
			case CANCELLED:
				CourseDownloadingList.add(downloadInfo.getCourse().getCourseId()); //获取正在下载的课程ID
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
	 * The position must be the row index this adapter sent to NoteActivity through MyClickListner.
	 * The count is stored as text under note_count, which getView shows in NoteText.
	 */
	protected void changeNoteNum(int noteNum, int position, int adapterNum){
		if(thisAdapterNum == adapterNum){
			listItems.get(position).put("note_count", Integer.toString(noteNum));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no items, or a position past the end, the recycled view is returned as is without
		// binding.
		if(getCount()==0) return convertView;
		if(position > getCount()-1) return convertView;
		listItemView = new ListBlockViewHomePageAdapter2.ListItemView();//得到ListItemView实例
		if (convertView == null) {
			// Inflated without a parent; the holder is built once here and stored as the view's
			// tag for reuse.
			convertView = listContainer.inflate(this.layoutID, null);
			listItemView.ModuleImg = (View)convertView.findViewById(R.id.module_img);//模块图片在xml中的ID
			listItemView.ModuleTitle = (Button) convertView.findViewById(R.id.module_title);//模块和消息名称在xml的ID
			listItemView.MainTitle = (TextView) convertView.findViewById(R.id.maintitle);
			listItemView.SubTitle = (TextView) convertView.findViewById(R.id.subtitle);
			listItemView.Realtitle = (TextView) convertView.findViewById(R.id.realtitle);
			listItemView.Content = (TextView) convertView.findViewById(R.id.content);//消息内容在xml中的ID
			listItemView.ContentImg = (ImageView) convertView.findViewById(R.id.content_img);//消息图片在xml中的ID
			listItemView.book_comment_view = convertView.findViewById(R.id.book_comment_view);
			listItemView.book_comment = (TextView) convertView.findViewById(R.id.book_comment);
			listItemView.video_play_icon = (ImageView) convertView.findViewById(R.id.video_play_icon);
			listItemView.Time = (TextView) convertView.findViewById(R.id.time); //时间在xml中的ID
			listItemView.NoteText = (TextView) convertView.findViewById(R.id.note);//笔记在xml中的ID
			listItemView.FavoriteText = (TextView) convertView.findViewById(R.id.favorite);//收藏在xml中的ID
			listItemView.line = convertView.findViewById(R.id.listblock_line);
			listItemView.ModuleID = (TextView) convertView.findViewById(R.id.module_id);//module id
			listItemView.module_text = (TextView) convertView.findViewById(R.id.module_text);
			listItemView.Content_url = (TextView) convertView.findViewById(R.id.module_content_url);
			listItemView.ModuleContent_ID = (TextView) convertView.findViewById(R.id.module_content_ID);
			listItemView.ExtraImage = (TextView) convertView.findViewById(R.id.extra_img_url);
			listItemView.my_position = (TextView) convertView.findViewById(R.id.my_position);
			listItemView.showorhide = (ImageView) convertView.findViewById(R.id.showdetail_icon);
			listItemView.download = (ImageView) convertView.findViewById(R.id.download);
			
			convertView.setTag(listItemView);
		}
		else {
			// A recycled row reuses the holder stored when it was first inflated, so findViewById
			// runs only once per row view.
			listItemView = (ListItemView) convertView.getTag();
		}

		//公司动态在ModuleImg控件中有个公司名称，显示模块的图标没有用了，所以给隐藏了
		if(listItems.get(position).get("companyid") != null){
			// 4 is View.INVISIBLE, so the image keeps its space in the layout.
			listItemView.ModuleImg.setVisibility(4);
		}
		
		listItemView.module_text.setText(listItems.get(position).get("abilityTag")); //读如产品、客户、效率等能力项
		listItemView.ModuleTitle.setText(listItems.get(position).get("moduleTag")); //读如备忘录、热点资讯、教育资源的模块图标
		listItemView.MainTitle.setText(listItems.get(position).get("maintitle")); //读入消息内容的主题
		listItemView.SubTitle.setText(listItems.get(position).get("subtitle")); //读入次主题
		// Joins the two titles into one HTML string. The main title is wrapped in a colour tag and
		// followed by two tab characters and the subtitle, so Realtitle shows both in one line.
		String strs = "<font color= \"" + "#111111" + "\">" + listItemView.MainTitle.getText() + "</font>";
		strs = strs + "\t\t<font size=\"12\">" +listItemView.SubTitle.getText() + "</font>";
		listItemView.Realtitle.setText(Html.fromHtml(strs)); //转换为html格式，目的是通过更改颜色来达到区分主题和次主题
		//消息内容为空时隐藏
		if((listItems.get(position).get("content")).equals("")){
			// 4 is View.INVISIBLE; an empty content string hides the text but keeps its space.
			listItemView.Content.setVisibility(4);
		}
		else {
			 listItemView.Content.setVisibility(View.VISIBLE);
			listItemView.Content.setText(listItems.get(position).get("content")); //读入消息内容
		}
		listItemView.Time.setText(listItems.get(position).get("betweennow")); //显示时间
		listItemView.NoteText.setText(listItems.get(position).get("note_count")); //显示笔记数
		// The null check comes first, so an item without from_favorite falls through to showing
		// favo_count.
		if(listItems.get(position).get("from_favorite")!= null && listItems.get(position).get("from_favorite").equals("yes")){
			listItemView.FavoriteText.setText("取消收藏");
		}
		else {
			listItemView.FavoriteText.setText(listItems.get(position).get("favo_count")); //显示收藏
		}
		
		// These text views hold the item's ids and URLs. my_position stores the bound position as
		// text, for example "3" for the fourth row.
		listItemView.ModuleID.setText(listItems.get(position).get("module_id"));
		listItemView.Content_url.setText(listItems.get(position).get("module_content_url"));
		listItemView.ModuleContent_ID.setText(listItems.get(position).get("module_content_ID"));
		listItemView.ExtraImage.setText(listItems.get(position).get("extraImgUrl"));
		listItemView.my_position.setText(Integer.toString(position));
		
		int textSize = this.DipToPixels(context, 15);
		int linesplace = this.DipToPixels(context, 10);
		int paddingLen = (textSize) + linesplace;
		
		//showdetial为空表示未展开过，此时限制消息内容最多显示4行；展开过的保持当前状态
		if(listItems.get(position).get("showdetial") == null){
			// When showdetial is set, the max-lines value the view already has is left unchanged.
			listItemView.Content.setMaxLines(4);
		}
		//set the appropriate image corresponding to the appropriate module
		SetmoduleImage.setmoduleString(position, listItems, context,
				listItemView.ModuleTitle);
		//是否显示最上层的视频按钮，先判断下videourl不为空和extraImgUrl的图片不为空
		if(listItems.get(position).get("videourl") != null && !listItems.get(position).get("videourl").equals("") &&
				listItems.get(position).get("extraImgUrl")!= null && !listItems.get(position).get("extraImgUrl").equals("")){
			// Shown only when both videourl and extraImgUrl are non-null and non-empty; a video
			// without a thumbnail gets no play icon.
			listItemView.video_play_icon.setVisibility(View.VISIBLE);
		}
		else {
			listItemView.video_play_icon.setVisibility(View.GONE);
		}
		//显示消息说明的图片
		listItemView.ContentImg_url = listItems.get(position).get("extraImgUrl");
		// A null URL is not equal to the empty string, so only an empty string takes the hiding
		// branch.
		if (!"".equals(listItemView.ContentImg_url)) {
			// The placeholder replaces any image left from a recycled row until the loader shows
			// the new one.
			listItemView.ContentImg
					.setImageResource(R.drawable.bg_image_small);
			listItemView.ContentImg
					.setImageResource(R.drawable.bg_image_small);
			ImageLoaderUtil.displayImage(
					listItemView.ContentImg_url, listItemView.ContentImg);
			listItemView.ContentImg.setVisibility(View.VISIBLE);
		}
		 else {
			listItemView.ContentImg.setVisibility(View.GONE);
				 }
		//悦读慧,故事汇做的右侧的评论要显示
		listItemView.book_comment_view.setVisibility(View.GONE);
		if(listItems.get(position).get("moduleTag").equals("悦读慧") || listItems.get(position).get("moduleTag").equals("故事汇")){
			//未展开时不显示评论，展开后才显示
			if(listItems.get(position).get("showdetial")==null){
				//这块儿是默认隐藏的
			}
			else{
				listItemView.book_comment_view.setVisibility(View.VISIBLE);
				listItemView.book_comment.setText(listItems.get(position).get("remarks"));
			}
		}
		//笔记页面的列表项没有点击事件
		if(context.getClass() == NoteActivity.class){
			convertView.setClickable(false);
			convertView.setFocusable(false);
			convertView.setFocusableInTouchMode(false);
		}
		
		// The downloading list is checked first, so an id present in both lists shows the
		// animation.
		if (CourseDownloadingList.contains(listItems.get(position).get("module_content_ID"))) {
			//使用AnimationDrawable加载多张图像，制作动画
			listItemView.download.setImageResource(R.drawable.downloading_anim);
			// The cast requires downloading_anim to be an animation-list drawable.
			animationDrawable = (AnimationDrawable) listItemView.download.getDrawable();
		    animationDrawable.start();
		}else if (CourseHaveDownList.contains(listItems.get(position).get("module_content_ID"))) {
			listItemView.download.setImageResource(R.drawable.btn_download_n);
		}else {
			listItemView.download.setImageResource(R.drawable.btn_download_selector);
		}
		// New listeners are attached on every bind so each captures the position currently shown
		// by this recycled view.
		listItemView.download.setOnClickListener(new DownloadClickListner(position));
		
		listItemView.ContentImg.setOnClickListener(new ImageClickListner(position));
		
		//设置每一项的点击事件，目的是跳到一个新的页面，那个页面要显示每一项的详细信息，包括评论等
		convertView.setOnClickListener(new MyClickListner(position));
	
		return convertView;
	}

	/**
	 * Runs checks in order: network, then external storage, then the download limit. It starts a
	 * download only when all pass and no DownloadInfo exists yet for the course.
	 */
	class DownloadClickListner implements View.OnClickListener{
		private int position;
		
		public DownloadClickListner(int pos){
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			CheckNetwork checknetwork = new CheckNetwork(context);
			boolean NetworkisAvailable = checknetwork.CheckNetworkAvailable();
			if (NetworkisAvailable) {
				// "mounted" is the value of Environment.MEDIA_MOUNTED.
				if (!Environment.getExternalStorageState().equals("mounted")) {
					ToastUtil.show(context, "请检查sd卡是否可用！");
				} else {
					DownloadManager dm = DownloadService
							.getDownloadManager(context);
					// When this returns true, a dialog offers to open CourseDownloadMainActivity
					// with pager index 1. Otherwise the course is looked up in the manager.
					if (dm.checkDownloadFull(1)) { // 检查下载项目是否已达上限
						final SchoDialog dlg = new SchoDialog(context,"提示",
								"离线课程的数量不能超过" + (DownloadManager.MAX_DOWNLOAD_COURSE_NUM) + "个，请清理后继续下载。", "现在清理", "取消");
						dlg.setOkListener(new View.OnClickListener() {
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
					} else {
						Course course = DownloadUtil.getCourseFromMap(listItems.get(position));
						DownloadInfo downloadInfo = dm.getDownloadInfoByCourse(course);
						// Only a course with no existing DownloadInfo starts a download; clicks on
						// courses already queued or finished do nothing. The icon switches to the
						// animation before addNewDownload is called.
						if(downloadInfo == null){
							((ImageView) v).setImageResource(R.drawable.downloading_anim);
							animationDrawable = (AnimationDrawable) ((ImageView) v).getDrawable();
						    animationDrawable.start();
							DownloadService.getDownloadManager(context).addNewDownload(listItems.get(position).get("maintitle"), true,false,course);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns radioButtonPos.
	 */
	public int GetCheckPos(){
		return this.radioButtonPos;	
	}
	
	/**
	 * Holds the row's child views, found once per inflated row. Its fields are overwritten on each
	 * bind.
	 */
	static class ListItemView { // 自定义控件集合
		public View ModuleImg; // 模块图片
		public Button ModuleTitle; // 模块图标
		public TextView MainTitle; // 消息主题
		public TextView SubTitle; //消息次主题
		public TextView Realtitle; //最终的模块显示标题头
		public TextView Content; // 消息内容
		public ImageView ContentImg; // 消息示意图
		public String ContentImg_url;
		public View book_comment_view;
		public TextView book_comment;
		public ImageView video_play_icon;
		public TextView Time; // 发布时间
		public TextView NoteText; // 笔记
		public TextView FavoriteText; // 收藏
		public TextView ModuleID;
		public TextView module_text;
		public TextView Content_url;
		public TextView ModuleContent_ID;
		public TextView ExtraImage;
		public TextView my_position;
		public ImageView showorhide;
		public View line;
		
		public Button MoudleButton; // 模块按钮
		public ImageView download;
	}

	//每个消息项的监听事件，目的是为了跳转到详细信息页
	class MyClickListner implements View.OnClickListener {
		/**
		 * Position in listItems of the row that was bound when this listener was created.
		 */
		private int position;
		public MyClickListner(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
				// Rows shown inside NoteActivity do not navigate, matching the non-clickable setup
				// in getView.
				if(context.getClass() != NoteActivity.class){
					Intent intent;
					intent = new Intent(context, NoteActivity.class);
					intent.putExtra("abilityTag", listItems.get(position)
							.get("abilityTag"));
					intent.putExtra("moduleTag", listItems.get(position)
							.get("moduleTag"));
					intent.putExtra("maintitle", listItems.get(position)
							.get("maintitle"));
					intent.putExtra("subtitle", listItems.get(position)
							.get("subtitle"));
					intent.putExtra("content", listItems.get(position)
							.get("content"));
					intent.putExtra("time", listItems.get(position).get("time"));
					intent.putExtra("betweennow", listItems.get(position)
							.get("betweennow"));
					intent.putExtra("note_count", listItems.get(position).get(
							"note_count"));
					intent.putExtra("favo_count", listItems.get(position).get(
							"favo_count"));
					intent.putExtra("extraImgUrl", listItems.get(position).get(
							"extraImgUrl"));
					intent.putExtra("module_id",
							listItems.get(position).get("module_id"));
					intent.putExtra("module_content_ID",
							listItems.get(position).get("module_content_ID"));
					intent.putExtra("maximageurl", listItems.get(position).get(
							"maximageurl"));
					intent.putExtra("videourl",listItems.get(position).get(
							"videourl"));
					intent.putExtra("remarks",listItems.get(position).get(
							"remarks"));
					intent.putExtra("introduce",listItems.get(position).get(
							"introduce"));
					
					//资源类型、多张图片、文档
					intent.putExtra("resType",listItems.get(position).get("resType"));
					intent.putExtra("imgUrlArr",listItems.get(position).get("imgUrlArr"));
					intent.putExtra("wordUrl",listItems.get(position).get("wordUrl"));
					// The position and adapterNum extras are the same keys the receiver reads back
					// from the note-count broadcast; together they pick this adapter and row.
					intent.putExtra("position", position);	//赋值当前点击的listitem的位置
					intent.putExtra("adapterNum", thisAdapterNum);
					context.startActivity(intent);
				}
	    }
	}
	
	/**
	 * Toggles a holder's content between full and short length. isShow starts true, so the first
	 * click expands to the current line count and swaps the icon. The second click limits the
	 * content to 5 lines.
	 */
	class ShowOrHideOnClickListener implements View.OnClickListener{
		ListBlockViewHomePageAdapter2.ListItemView listItemView;
		boolean isShow = true;
		ShowOrHideOnClickListener(ListBlockViewHomePageAdapter2.ListItemView listItemView){
			this.listItemView = listItemView;
		}
		@Override
		public void onClick(View v) {
			if (isShow) {
				listItemView.showorhide
						.setImageResource(R.drawable.hide_selector);
				// getLineCount gives the lines of the current layout, so this shows all of them.
				listItemView.Content.setMaxLines(listItemView.Content
						.getLineCount());
				isShow = false;
			} else {
				listItemView.showorhide
						.setImageResource(R.drawable.show_selector);
				// 需要显示的时候设置一下帖子的原文最大行数
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
		}
	}

	//消息显示的图片对应的点击事件
	class ImageClickListner implements View.OnClickListener{
		private int position;
		public ImageClickListner(int pos){
			position = pos;
		}
		@Override
		public void onClick(View v) {
			// Copies selected keys into a new map under different names, for example
			// module_content_ID becomes courseId and maximageurl becomes largeImageUrl, before
			// handing it to CourseUtil.
			Map<String,String> itemMap = listItems.get(position);
			Map<String,String> dataMap = new HashMap<String,String>();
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
}
