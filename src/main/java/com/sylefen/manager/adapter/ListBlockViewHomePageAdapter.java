/*
 * A list adapter for a home-page feed: it binds each row's string map to a recycled row layout,
 * and it marks each row's download icon from the download manager's state. The constructor
 * snapshots which course ids are downloading or downloaded, then registers a broadcast receiver.
 * On download or note-count broadcasts, the receiver updates the row data, re-snapshots the state
 * and redraws. Row clicks open NoteActivity, passing the row position and this adapter's instance
 * number. NoteActivity can then send the new note count back to the right adapter. Click listeners
 * on the thumbnail and download icon start course viewing or a new download.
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
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance registers a receiver in its constructor, so the owner must call unregisterReceiver
 * before the Context goes away.
 */
public class ListBlockViewHomePageAdapter extends ListBlockViewAdapter
{
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call, and
	 * Setmodule_img reads it, so it is only valid during a getView call.
	 */
	private ListItemView listItemView = null;
    /**
     * Starts at -1 and is not changed by any shown code, so GetCheckPos returns -1 here.
     */
    private int radioButtonPos = -1;
    private AnimationDrawable animationDrawable;
    /**
     * Course ids whose download has state SUCCESS, rebuilt by refreshDownloadState and checked in
     * getView to show the downloaded icon.
     */
    private List<String> CourseHaveDownList = new ArrayList<String>();
	
	/**
	 * Course ids whose download is waiting, started, loading, failed or cancelled; these rows get
	 * the animated downloading icon.
	 */
	private List<String> CourseDownloadingList = new ArrayList<String>();
	private BroadcastReceiver br;
	
	/**
	 * Counts constructions across all instances of this class, so each adapter gets a distinct
	 * number starting at 1.
	 */
	private static int adapterNum = 0;
	
	/**
	 * This adapter's own number, sent to NoteActivity as "adapterNum" and compared in
	 * changeNoteNum to pick the adapter that owns a returned note count.
	 */
	private int thisAdapterNum = 0;
    
    /**
     * Row layout that getView inflates; it is public and set in the constructor, so a caller can
     * change it before rows are first inflated.
     */
    public int layoutID;
    
    public ListBlockViewHomePageAdapter(Context context, List<Map<String, String>> listItems)
    {
        super(context, listItems);
        // Fills both id lists before any row is drawn, so the first getView already shows the
        // right download icons.
        refreshDownloadState(context);
        
        IntentFilter filter = new IntentFilter();  
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COURSE_DELETED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_ADDED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED);
		filter.addAction(DownloadManager.ACTION_DOWNLOADED_COURSE_DELETED_ALL);
		filter.addAction(DownloadManager.ACTION_DOWNLOADING_COURSE_DELETED_ALL);
		filter.addAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");
		// Every listed action, including the plain download events, runs the same three steps:
		// note count update, state refresh and redraw.
		br = new BroadcastReceiver()
	    {  
	        @Override  
	        public void onReceive(Context context, Intent intent) 
	        {  
	        	// Missing extras default to 0; thisAdapterNum is always at least 1, so download
	        	// broadcasts without an "adapterNum" extra never change a note count.
	        	changeNoteNum(intent.getIntExtra("noteNum", 0), intent.getIntExtra("position", 0), intent.getIntExtra("adapterNum", 0));
	        	refreshDownloadState(context);
                notifyDataSetChanged();
	        	notifyDataSetChanged();
	          }  
	    };  
		// The receiver is registered on the Context passed in, until the owner calls
		// unregisterReceiver.
		context.registerReceiver(br, filter);
		
        layoutID = R.layout.listblock_homepage;
        
        // The increment comes before the copy, so the first adapter gets 1, the second 2, and so
        // on.
        adapterNum ++;
        thisAdapterNum = adapterNum;
    }
    
    /**
     * Stops the broadcasts registered in the constructor; the owner calls it when it is destroyed.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(br);
    }

    /**
     * Rebuilds both id lists from the download manager's current DownloadInfo list.
     */
    private void refreshDownloadState(Context context){
    	// Clearing first keeps repeated refreshes from piling up duplicate ids. A course whose
    	// download is gone from the manager also drops back to the plain download icon.
    	CourseHaveDownList.clear();
    	CourseDownloadingList.clear();
    	
    	DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		
		for(int i=0;i<downloadInfos.size();i++){
			DownloadInfo downloadInfo = downloadInfos.get(i);
			// States not named in the switch fall to default and put the course in neither list,
			// so its row shows the plain download button.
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
     * Writes the new count into the row map as a string, for example noteNum 7 at position 2 sets
     * item 2's "note_count" to "7". getView shows it after notifyDataSetChanged.
     */
    protected void changeNoteNum(int noteNum, int position, int adapterNum)
	{
    		// Only the adapter whose number was sent out with the NoteActivity intent updates.
    		// Other live adapters get the same broadcast and ignore it.
    		if(thisAdapterNum == adapterNum)
    			listItems.get(position).put("note_count", Integer.toString(noteNum));
	}
    
    /**
     * Binds one row, reusing convertView and its ListItemView tag when the list hands one back.
     * Empty or off-the-end positions return convertView unchanged, which may be null.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(getCount() == 0 || position > getCount() - 1)
        	return convertView;
        
        // A new holder is made each call but is replaced by the tag when a recycled view is
        // reused.
        listItemView = new ListItemView();
        
        if(convertView == null)
        {
            convertView = listContainer.inflate(layoutID, null);
            
            listItemView.ModuleImg = (View)convertView.findViewById(R.id.module_img);
            listItemView.ModuleTitle = (TextView)convertView.findViewById(R.id.module_title);
            listItemView.MainTitle = (TextView)convertView.findViewById(R.id.maintitle);
            listItemView.SubTitle = (TextView)convertView.findViewById(R.id.subtitle);
            listItemView.Realtitle = (TextView)convertView.findViewById(R.id.realtitle);
			listItemView.Content = (TextView)convertView.findViewById(R.id.content);
			listItemView.ContentImg = (ImageView)convertView.findViewById(R.id.content_img);
			listItemView.book_comment_view = convertView.findViewById(R.id.book_comment_view);
			listItemView.book_comment = (TextView)convertView.findViewById(R.id.book_comment);
			listItemView.video_play_icon = (ImageView)convertView.findViewById(R.id.video_play_icon);
			listItemView.Time = (TextView)convertView.findViewById(R.id.time);
            listItemView.MoudleButton = (Button)convertView.findViewById(R.id.module_button);
			listItemView.NoteText = (TextView)convertView.findViewById(R.id.note);
			listItemView.FavoriteText = (TextView)convertView.findViewById(R.id.favorite);
			listItemView.line = convertView.findViewById(R.id.listblock_line);
			listItemView.ModuleID = (TextView)convertView.findViewById(R.id.module_id);
			listItemView.Content_url = (TextView)convertView.findViewById(R.id.module_content_url);
			listItemView.ModuleContent_ID = (TextView)convertView.findViewById(R.id.module_content_ID);
            listItemView.ExtraImage = (TextView)convertView.findViewById(R.id.extra_img_url);
			listItemView.my_position = (TextView)convertView.findViewById(R.id.my_position);
			listItemView.showorhide = (ImageView)convertView.findViewById(R.id.showdetail_icon);
			listItemView.download = (ImageView)convertView.findViewById(R.id.download);
			// Storing the holder as the tag lets later calls skip every findViewById lookup.
			convertView.setTag(listItemView);
        }
        else
        	listItemView = (ListItemView)convertView.getTag();
        
        //将数据绑定到各个TextView中
        if(listItems.get(position).get("companyid") != null)
            listItemView.ModuleImg.setVisibility(View.INVISIBLE);
        
        // Each row map is read by fixed keys; a missing key yields null and shows as empty text in
        // these TextViews.
        listItemView.MoudleButton.setText(listItems.get(position).get("abilityTag"));
        listItemView.ModuleTitle.setText(listItems.get(position).get("moduleTag"));
        listItemView.MainTitle.setText(listItems.get(position).get("maintitle"));
		listItemView.SubTitle.setText(listItems.get(position).get("subtitle"));

		// Builds HTML from the titles just set, with the main title bold in a fixed colour, and
		// then the subtitle bold after two tab characters.
		String strs = "<font color= \"#0c79d2\">" + "<b>" + listItemView.MainTitle.getText() + "</b></font>"; 
		strs = strs+ "\t\t<font size=\"12\">" + "<b>" + listItemView.SubTitle.getText() + "</b></font>";
		
		listItemView.Realtitle.setText(Html.fromHtml(strs));
		
		// An empty "content" hides the body text but keeps its space, since INVISIBLE rather than
		// GONE is used.
		if(listItems.get(position).get("content").equals(""))
			listItemView.Content.setVisibility(View.INVISIBLE);
		else
		{
			listItemView.Content.setVisibility(View.VISIBLE);
			listItemView.Content.setText(listItems.get(position).get("content"));
		}
		
		listItemView.Time.setText(listItems.get(position).get("time"));
		
        listItemView.NoteText.setText(listItems.get(position).get("note_count"));
        // Rows from the favourites source show a fixed label instead of the favourite count.
        if(listItems.get(position).get("from_favorite") != null && listItems.get(position).get("from_favorite").equals("yes"))
        	listItemView.FavoriteText.setText("取消收藏");
        else
        	listItemView.FavoriteText.setText(listItems.get(position).get("favo_count"));
        
        listItemView.ModuleID.setText(listItems.get(position).get("module_id"));
        listItemView.Content_url.setText(listItems.get(position).get("module_content_url"));
        listItemView.ModuleContent_ID.setText(listItems.get(position).get("module_content_ID"));
        listItemView.ExtraImage.setText(listItems.get(position).get("extraImgUrl"));
		// Stores the row position as text in the row's own view.
		listItemView.my_position.setText(Integer.toString(position));
		
		// Without a "showdetial" key the body is capped at three lines; with the key, the cap is
		// left as it already is on the view.
		if(listItems.get(position).get("showdetial") == null)
			listItemView.Content.setMaxLines(3);
		
		// Must run after listItemView is set above, because Setmodule_img draws into that field.
		Setmodule_img(position);
        
        // The play icon appears only when both a video URL and a thumbnail URL are present and
        // non-empty; missing either one hides it with GONE.
        if(listItems.get(position).get("videourl") != null && !listItems.get(position).get("videourl").equals("") && listItems.get(position).get("extraImgUrl") != null && !listItems.get(position).get("extraImgUrl").equals(""))
        	listItemView.video_play_icon.setVisibility(View.VISIBLE);
        else
        	listItemView.video_play_icon.setVisibility(View.GONE);
        
        listItemView.ContentImg_url = listItems.get(position).get("extraImgUrl");
        	
        // Only an exactly empty URL string hides the thumbnail. Otherwise a placeholder is set
        // first, so a recycled row does not briefly show the previous row's image while the loader
        // fetches.
        if(!"".equals(listItemView.ContentImg_url))
        {
        	listItemView.ContentImg.setImageResource(R.drawable.bg_image_small);
        	ImageLoaderUtil.displayImage(listItemView.ContentImg_url, listItemView.ContentImg);
            listItemView.ContentImg.setVisibility(View.VISIBLE);
        }
        else
        	listItemView.ContentImg.setVisibility(View.GONE);
        
        // Book comments show only for the two listed module tags, and only when "showdetial" is
        // present; every other row collapses the comment block.
        if((listItems.get(position).get("moduleTag").equals("悦读慧") || listItems.get(position).get("moduleTag").equals("故事汇")) 
        		&& listItems.get(position).get("showdetial") != null)//如果是书摘就显示书评和推荐语
        {
        	listItemView.book_comment_view.setVisibility(View.VISIBLE);
        	listItemView.book_comment.setText(listItems.get(position).get("remarks"));
        }
        else
        	listItemView.book_comment_view.setVisibility(View.GONE);
        
		// Rows shown inside NoteActivity are made non-clickable. This matches MyClickListner,
		// which does nothing there, so NoteActivity is not opened from itself.
		if(context.getClass() == NoteActivity.class)//如果是NoteActivity之间不允许隔得view进入NoteActivity
		{
            convertView.setClickable(false);
            convertView.setFocusable(false);
            convertView.setFocusableInTouchMode(false);
		}
			
		// The downloading list is checked first, so if a course id is in both lists the row shows
		// the running animation rather than the downloaded icon.
		if(CourseDownloadingList.contains(listItems.get(position).get("module_content_ID"))){
			listItemView.download.setImageResource(R.drawable.downloading_anim);
			animationDrawable = (AnimationDrawable)listItemView.download.getDrawable();
			animationDrawable.start();
		}
		else if(CourseHaveDownList.contains(listItems.get(position).get("module_content_ID")))
			listItemView.download.setImageResource(R.drawable.btn_download_n);
		else
			listItemView.download.setImageResource(R.drawable.btn_download_selector);
		
		// New listeners are built each bind, so a recycled view always acts on the position it
		// currently shows.
		listItemView.download.setOnClickListener(new DownloadClickListner(position));
		listItemView.ContentImg.setOnClickListener(new ImageClickListner(position));
			
        convertView.setOnClickListener(new MyClickListner(position));
        
        return convertView;
    }
 
    /**
     * Picks the module badge by exact match of the "moduleTag" value. A missing tag makes the
     * lookup throw, which is caught and leaves the name empty, so the default badge is used.
     */
    protected void Setmodule_img(int position) 
	{
    	String moduleName = "";
    	try
    	{
    		moduleName = listItems.get(position).get("moduleTag").toString();
    	}
    	catch(Exception e){}
    	
		if(moduleName.equals("漫画秀"))
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_manhuaxiu));
		else if(moduleName.equals("百宝箱"))
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_baibaoxiang));
		else if(moduleName.equals("映像馆"))
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_yingxiangguan));
		else if(moduleName.equals("故事汇"))
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gushihui));
		else if(moduleName.equals("悦读慧"))
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_yueduhui));
		else if(moduleName.equals("资讯台"))
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zixuntai));
		else if(moduleName.equals("公开课"))
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gongkaike));
		else if(moduleName.equals("企业课堂"))
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_qiye));
		else if(moduleName.equals("校园资讯"))
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_xiaoyuan));
		else
			listItemView.ModuleImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_default));
	}

    /**
     * View holder kept as each row's tag; besides views it carries ContentImg_url, the thumbnail
     * URL last bound to the row.
     */
    static class ListItemView
    {                
        public View ModuleImg;
        public TextView Realtitle;
		public TextView ModuleTitle;
		public TextView MainTitle;
        public TextView SubTitle;
        public TextView Content;
        public ImageView ContentImg;
        public View book_comment_view;
        public TextView book_comment;
        public ImageView video_play_icon;
        public TextView Time;
        public Button MoudleButton;
        public TextView NoteText;
        public TextView FavoriteText;
        public TextView Content_url;
        public String ContentImg_url;
        public TextView ModuleID;
        public TextView ModuleContent_ID;
        public TextView ExtraImage;
        public TextView my_position;
        public View line;
		public ImageView showorhide;
		public ImageView download;
    }
  
	/**
	 * Returns the stored check position, which is -1 unless something sets radioButtonPos.
	 */
	public int GetCheckPos() 
    {
    	return radioButtonPos;
    }
	
    /**
     * Toggles a row's body text between fully expanded and five lines, swapping the show/hide
     * icon. Its isShow flag belongs to this listener, not to the row data.
     */
    class ShowOrHideOnClickListener implements View.OnClickListener
    {
    
        ListItemView listItemView;
        boolean isShow = true;
        
        ShowOrHideOnClickListener(ListItemView listItemView)
        {
            this.listItemView = listItemView;
        }

        public void onClick(View v) 
        {
        	if(isShow)
			{
				listItemView.showorhide.setImageResource(R.drawable.hide_selector);
	    		// Setting max lines to the current line count removes the cap, so the whole text
	    		// shows.
	    		listItemView.Content.setMaxLines(listItemView.Content.getLineCount());
	    		isShow = false;
			}
			else
			{
				listItemView.showorhide.setImageResource(R.drawable.show_selector);
				listItemView.Content.setMaxLines(5);
				isShow = true;
			}
        }
    }
    
    /**
     * Copies the row's course fields under the key names CourseUtil.courseThumbImageClick reads
     * and hands them to it. The row's "module_content_ID" becomes "courseId" and "introduce"
     * becomes "bookIntro".
     */
    class ImageClickListner implements View.OnClickListener
	{
		private int position;
	    public ImageClickListner(int pos)
	    {
	            position= pos;
	    }

	    public void onClick(View v)
	    {
	    	Map<String, String> itemMap = listItems.get(position);
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("resType", itemMap.get("resType"));
			dataMap.put("courseId", itemMap.get("module_content_ID"));
			// The key is spelled "coueseTitle" here; any reader of dataMap must use that exact
			// spelling.
			dataMap.put("coueseTitle", itemMap.get("maintitle"));
			dataMap.put("moduleTag", itemMap.get("moduleTag"));
			dataMap.put("moduleId", itemMap.get("module_id"));
			dataMap.put("videoUrl", itemMap.get("videourl"));
			dataMap.put("largeImageUrl", itemMap.get("maximageurl"));
			dataMap.put("imgUrlArr", itemMap.get("imgUrlArr"));
			dataMap.put("wordUrl",itemMap.get("wordUrl"));
			dataMap.put("bookIntro", itemMap.get("introduce"));
			CourseUtil.courseThumbImageClick(context, dataMap);
	    }
	}
    
    /**
     * Starts a download for the row's course after three gates in order: a network is available,
     * external storage is mounted, and the manager is not full. With no network, nothing happens
     * at all.
     */
    class DownloadClickListner implements View.OnClickListener
	{
		private int position;
	    public DownloadClickListner(int pos)
	    {
	            position= pos;
	    }

	    public void onClick(View v)
	    {
	    	if (new CheckNetwork(context).CheckNetworkAvailable() == true)
			{
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					ToastUtil.show(context, "请检查sd卡是否可用！");
				else
				{
					DownloadManager dm = DownloadService.getDownloadManager(context);
					// checkDownloadFull(1) asks whether room remains for one more course. When
					// full, a dialog offers to open CourseDownloadMainActivity at pager index 1
					// instead of downloading.
					if(dm.checkDownloadFull(1)){
						final SchoDialog dlg = new SchoDialog(context, "提示",
								"离线课程的数量不能超过"+DownloadManager.MAX_DOWNLOAD_COURSE_NUM+"个，请清理后继续下载。", "现在清理", "取消");
						dlg.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
								Intent intent = new Intent(context, CourseDownloadMainActivity.class);
								intent.putExtra("selectedPagerIndex", 1);
								context.startActivity(intent);
							}
						});
						dlg.show();
					}
					else{
						// Looks up any existing DownloadInfo for the course built from the row
						// map; if one exists, the click does nothing, so the same course is not
						// queued twice.
						Course course  = DownloadUtil.getCourseFromMap(listItems.get(position));
						DownloadInfo downloadInfo = dm.getDownloadInfoByCourse(course);
						if(downloadInfo == null){
							((ImageView) v).setImageResource(R.drawable.downloading_anim);
							animationDrawable = (AnimationDrawable)((ImageView) v).getDrawable();
							animationDrawable.start();
							DownloadService.getDownloadManager(context).addNewDownload(listItems.get(position)
									.get("maintitle"),true,false,course);
						}
					}
				}
			}
	    }
	}
    
    /**
     * Opens NoteActivity with every display field of the row as string extras. It also passes the
     * int "position" and "adapterNum", which the note-count broadcast returns so changeNoteNum can
     * update the matching row in this adapter.
     */
    class MyClickListner implements View.OnClickListener
    {
        private int position;
        public MyClickListner(int pos)
            {
                    position= pos;
            }

            public void onClick(View v)
            {
            	// Compares the exact class, so the click is ignored only when the Context is
            	// NoteActivity itself.
            	if(context.getClass() != NoteActivity.class)
            	{
            		Intent myIntent = new Intent(context, NoteActivity.class);
            		
            			myIntent.putExtra("abilityTag", listItems.get(position).get("abilityTag"));
            			myIntent.putExtra("moduleTag", listItems.get(position).get("moduleTag"));
            			myIntent.putExtra("maintitle", listItems.get(position).get("maintitle"));
            			myIntent.putExtra("subtitle", listItems.get(position).get("subtitle"));
            			myIntent.putExtra("content", listItems.get(position).get("content"));
            			myIntent.putExtra("time", listItems.get(position).get("time"));
            			myIntent.putExtra("note_count", listItems.get(position).get("note_count"));
            			myIntent.putExtra("favo_count", listItems.get(position).get("favo_count"));
            			myIntent.putExtra("betweennow", listItems.get(position).get("betweennow"));
            			myIntent.putExtra("extraImgUrl", listItems.get(position).get("extraImgUrl"));
            			myIntent.putExtra("module_id", listItems.get(position).get("module_id"));
            			myIntent.putExtra("module_content_ID", listItems.get(position).get("module_content_ID"));
            			
            			myIntent.putExtra("maximageurl", listItems.get(position).get("maximageurl"));
            			myIntent.putExtra("videourl", listItems.get(position).get("videourl"));
            			
            			myIntent.putExtra("remarks", listItems.get(position).get("remarks"));
            			myIntent.putExtra("introduce", listItems.get(position).get("introduce"));
            			myIntent.putExtra("resType", listItems.get(position).get("resType"));
            			myIntent.putExtra("imgUrlArr", listItems.get(position).get("imgUrlArr"));
            			myIntent.putExtra("wordUrl", listItems.get(position).get("wordUrl"));
            			myIntent.putExtra("position", position);
            			myIntent.putExtra("adapterNum", thisAdapterNum);
            			
            		context.startActivity(myIntent);        
            	}
            }
    }
    
    
}
