/*
 * Runs a single fixed group chat whose group id is always 839. On create it loads the stored
 * history into the view. Every message sent or received is appended to both an all-messages list
 * and a new-messages list, and only the new list is written back to the database on leaving. Text
 * and course messages are sent at once through SendMessage. An image goes through a pick or camera
 * step, a crop step and a resize into a temporary file, is shown in a sending state, and is
 * uploaded; only when the upload handler reports success is a message with the returned content
 * sent. Incoming messages arrive through a broadcast receiver, and a static flag lets other code
 * ask whether this screen is open.
 */
package com.sylefen.manager.chatNew;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchCourseActivity;
import com.sylefen.manager.data.DBChatNewHelper;
import com.sylefen.manager.listener.PickPhotoListener;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.BitmapUtil;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.FaceDialog;
import com.sylefen.manager.view.MyDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChatWithSchoActivity extends BaseActivity {
	
	private LinearLayout mainView;
	private ScrollView mainScrollView;
	private TextView chatName;
	private EditText et_input;
	private Button showDetail;
	private ImageButton extraBtn;
	
	private View extraView;
	 private File chatTempImgFile;
	/**
	 * Holds every message on screen, including loaded history; chatEntityListNew holds only
	 * messages added in this session, and it is the list that gets saved, so history is not
	 * written twice.
	 */
	public List<GroupMes> chatEntityListAll = new ArrayList<GroupMes>();
	public List<GroupMes> chatEntityListNew = new ArrayList<GroupMes>();
	private String sendImgData = "";
	
	private ChatEntityView chatEntityView;
	
	/**
	 * Static, so it is shared by all instances: set true in onCreate, false in finish, and read
	 * through CheckIsOnChat.
	 */
	private  static boolean isAlive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAlive = true;
		setContentView(R.layout.chat_new_activity_chat);
		mainView = (LinearLayout)findViewById(R.id.mainView);
		mainScrollView = (ScrollView)findViewById(R.id.mainScrollView);
		chatName = (TextView)findViewById(R.id.chatName);
		et_input = (EditText)findViewById(R.id.et_input);
		
		showDetail = (Button)findViewById(R.id.showDetail);
		extraBtn = (ImageButton)findViewById(R.id.extraBtn);
		extraView = findViewById(R.id.extraView);
		showDetail.setVisibility(View.GONE);
		
		InitExtraSubmit();
		chatName.setText("思酷团队");
		chatEntityView = new ChatEntityView(this);
		// History must be read into the list before getChatView builds one view per entry; the
		// posted scroll in getChatView repeats this immediate scroll once layout has run.
		ReadHistoryMessage(chatEntityListAll);
		getChatView(chatEntityListAll);
		mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		
		IntentFilter myIntentFilter = new IntentFilter();
		// Only broadcasts with this action, built from the package name, reach the receiver.
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".schoTeamMes");
	//注册BroadcastReceiver
		br = new MyBroadcastReceiver();
		registerReceiver(br, myIntentFilter);
	}
	
	/**
	 * Wires the extra-panel toggle and its entries; face and course entries hide the panel at
	 * once, while the image entry leaves it open until setPicToView hides it.
	 */
	private void InitExtraSubmit(){
		extraBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (extraView.isShown()) {
					extraView.setVisibility(View.GONE);
				}else {
					extraView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		findViewById(R.id.choseFace).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseFace(null);
				extraView.setVisibility(View.GONE);
			}
		});
		
		findViewById(R.id.findCourse).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatWithSchoActivity.this, SearchCourseActivity.class);
				// Request code 3 is what the course branch of onActivityResult checks, the same
				// value as ACTIVITY_CHOOSE_COURSE.
				startActivityForResult(intent, 3);
				extraView.setVisibility(View.GONE);
			}
		});
		
		findViewById(R.id.sendImg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog dialog = new MyDialog(ChatWithSchoActivity.this, R.style.ConfirmDialog, new pickImgListener());
				dialog.setOwnerActivity(ChatWithSchoActivity.this);
				dialog.show();
			}
		});
		
	}
	
	private void ReadHistoryMessage(List<GroupMes> chatEntityList){
		DBChatNewHelper db = new DBChatNewHelper(this);
		// Fills the passed list in place with the stored messages of group 839.
		db.readAllMsg(chatEntityList, 839);
	}
	
	private void SaveHistoryMsg(List<GroupMes> chatEntityList){
		DBChatNewHelper db = new DBChatNewHelper(this);
		db.saveMsgList(chatEntityList);
	}
	
	private void getChatView(List<GroupMes> chatEntityList){
		for (GroupMes chatMes: chatEntityList) {
			// Views are added in list order, so the list order is the on-screen order.
			mainView.addView(chatEntityView.GetView(chatMes));
		}
		mainScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	 
	
	/**
	 * Shared by sent and received messages: adding to both lists shows the message now and
	 * includes it in the save on exit.
	 */
	public void updateChatView(GroupMes chatMes){
		chatEntityListAll.add(chatMes);
		chatEntityListNew.add(chatMes);
		mainView.addView(chatEntityView.GetView(chatMes));
		mainScrollView.post(new Runnable() {
			@Override
			public void run() {
				mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	
	public void chooseFace(View v) {
		Dialog dialog = new FaceDialog(ChatWithSchoActivity.this, R.style.ConfirmDialog, et_input);
		dialog.show();
	}

	public void SendMsg(View v) {
		String chatContent = et_input.getText().toString();
		// Only an exactly empty string is rejected; text of spaces alone is still sent.
		if (chatContent.equals("")) {
			ToastUtil.show(this, "内容不能为空");
		}else {
			SendGroupMes(GroupMes.TEXT, chatContent);
			et_input.setText("");
		}
		
	}
	
	/**
	 * For TEXT the shown content is the text itself; COURSE and IMAGE show a fixed summary while
	 * msgTrueContent carries the payload, such as the URL-encoded course JSON. Any other type
	 * leaves msgContent unset.
	 */
	private void SendGroupMes(int msgType, String msgContent){
		GroupMes groupMes = new GroupMes();
		groupMes.setType(msgType);
		groupMes.setGroupId(839);
		
		if (msgType == GroupMes.TEXT) {
			groupMes.setMsgContent(msgContent);
		}else if (msgType == GroupMes.COURSE) {
			groupMes.setMsgContent("分享了一个课程");
		}else if (msgType == GroupMes.IMAGE) {
			groupMes.setMsgContent("分享了一张图片");
		}
		
		groupMes.setMsgTrueContent(msgContent);
		
		// Integer.valueOf throws NumberFormatException if the stored user id is not numeric.
		groupMes.setSender(Integer.valueOf(UserInfo.getUserId()));
		groupMes.setSenderHeadImgUrl(UserInfo.getHeadUrl());
		groupMes.setSenderNick(UserInfo.getName());
		groupMes.setTime(TimeHelp.geTimeNoS());
		SendMessage.sendMes(839, groupMes.toJson(), 35);
		updateChatView(groupMes);
	}
	
	/**
	 * Builds a local placeholder whose content is the image file path and whose state is
	 * MSG_IS_SENDING; nothing is sent here. The returned view lets the upload handler later hide
	 * its progress indicator.
	 */
	private View preSendImgMes(String msgContent){
		final GroupMes groupMes = new GroupMes();
		groupMes.setType(GroupMes.IMAGE);
		groupMes.setGroupId(839);

		groupMes.setMsgContent(msgContent);
		groupMes.setMsgTrueContent(msgContent);
		
		groupMes.setSender(Integer.valueOf(UserInfo.getUserId()));
		groupMes.setSenderHeadImgUrl(UserInfo.getHeadUrl());
		groupMes.setSenderNick(UserInfo.getName());
		groupMes.setIsSend(GroupMes.MSG_IS_SENDING);
		groupMes.setTime(TimeHelp.geTimeNoS());
		chatEntityListAll.add(groupMes);
		chatEntityListNew.add(groupMes);
		View v = chatEntityView.GetView(groupMes);
		mainView.addView(v);
		mainScrollView.post(new Runnable() {
			@Override
			public void run() {
				mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		
		return v;
	}

	/**
	 * Called only on upload success with the server's returned content: sends a fresh message
	 * carrying it, hides the placeholder's progress bar, then marks the placeholder as sent.
	 */
	private void updateSendImgMes(String msgContent, String old_msgContent, View msgView){
		GroupMes groupMes = new GroupMes();
		groupMes.setType(GroupMes.IMAGE);
		groupMes.setGroupId(839);
		groupMes.setMsgContent("分享了一张图片");
		groupMes.setMsgTrueContent(msgContent);
		groupMes.setSender(Integer.valueOf(UserInfo.getUserId()));
		groupMes.setSenderHeadImgUrl(UserInfo.getHeadUrl());
		groupMes.setSenderNick(UserInfo.getName());
		groupMes.setTime(TimeHelp.geTimeNoS());
		SendMessage.sendMes(839, groupMes.toJson(), 35);
		msgView.findViewById(R.id.upload_progress).setVisibility(View.GONE);
		
		for (int i = chatEntityListNew.size() - 1; i >= 0; i--) {
			// The comparison is by reference; it matches because MyHandler holds the same String
			// object that setPicToView passed to preSendImgMes. Searching from the end finds the
			// latest placeholder first and stops there.
			if (chatEntityListNew.get(i).getMsgContent() == old_msgContent) {
				chatEntityListNew.get(i).setIsSend(GroupMes.MSG_HAVE_SEND);
				break;
			}
		}
	}
	
	
	public static boolean CheckIsOnChat(){
		return isAlive;
	}
	
	/**
	 * Unregistering and nulling br here makes onDestroy skip its own unregister and save, so each
	 * exit path saves the new messages once.
	 */
	public void Back(View v){
		unregisterReceiver(br);
		br = null;
		SaveHistoryMsg(chatEntityListNew);
		finish();
	}
	
	public void ShowDetail(View v){
		Intent intent = new Intent(ChatWithSchoActivity.this, GroupInfoActivity.class);
		intent.putExtra("groupId", 839);
		startActivityForResult(intent, 0);
	}
	
	
	/**
	 * Names the file from the current milliseconds, e.g. 1234 gives "1234.jpg" under
	 * ConstValue.SCHO_CHAT. mkdir creates one level at a time, so the grandparent is made before
	 * the parent; failure to create the file is only logged.
	 */
	private void creatChatImgFile(){
		String time = Long.toString(TimeHelp.GetTimeMillis());
		chatTempImgFile = new File(ConstValue.SCHO_CHAT + time + ".jpg");

		if(!chatTempImgFile.getParentFile().getParentFile().exists()){
			chatTempImgFile.getParentFile().getParentFile().mkdir();
		}
		
		if (!chatTempImgFile.getParentFile().exists()) {
			chatTempImgFile.getParentFile().mkdir();
		}
		if (!chatTempImgFile.exists()) {
			try {
				chatTempImgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the picked content into the temporary file in 1024-byte chunks until read returns no
	 * more bytes.
	 */
	private void copyToFileFromUri(File file, Uri uri){
		
		InputStream fosfrom;
		try {
			fosfrom = getContentResolver().openInputStream(uri);
			FileOutputStream fosto = new FileOutputStream(file);  
			byte bt[] = new byte[1024];  
			int c;  
			while((c = fosfrom.read(bt)) > 0){  
				fosto.write(bt, 0, c);  
			}  
			fosfrom.close();
			fosto.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The course picker reports its result with code 0, so this branch runs for request 3
		// before the generic result-code branches.
		if (requestCode == 3 && data!= null) {
			if (resultCode == 0) {
				data.getStringExtra("courseID");
				String courseJsonStr = data.getStringExtra("courseJsonStr");
				try {
					SendGroupMes(GroupMes.COURSE, URLEncoder.encode(courseJsonStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
		}else if (resultCode == -1) {
			switch (requestCode) {
			case ACTIVITY_PICKLOCAL:
				
				// The gallery image is copied into the temporary file first, because the crop step
				// both reads from and writes to that file.
				copyToFileFromUri(chatTempImgFile, data.getData());
				startPhotoZoom(Uri.fromFile(chatTempImgFile));
				break;
				
			case ACTIVITY_PICKCAMERA:
				if (chatTempImgFile == null) {
					ToastUtil.show(ChatWithSchoActivity.this, "获取图片失败！");
				}else {
					startPhotoZoom(Uri.fromFile(chatTempImgFile));
				}
				
				
				break;
				
			case ACTIVITY_PICCUT:
				setPicToView();
				
				break;
			}
		}
		else if (resultCode == 1) {
			finish();
		}
	}
	
	/**
	 * Fits the longer side to the window. A 3000x2000 landscape image with a 1080-pixel-wide
	 * window gives 1080 wide and 1080/3000*2000 = 720 high; an image smaller than the window keeps
	 * its size. The result overwrites the temporary file as JPEG at quality 60, and an undecodable
	 * file is left unchanged.
	 */
	private void changeImgSize(){
		Bitmap bitmap = BitmapFactory.decodeFile(chatTempImgFile.getAbsolutePath());
		if (bitmap == null) {
			return;
		}
		int src_width = bitmap.getWidth();
		int src_height = bitmap.getHeight();
		float dst_w;
		float dst_h;
		if (src_width > src_height) {
			dst_w = DisplayUtil.getWindowWidth(this) < bitmap.getWidth()? DisplayUtil.getWindowWidth(this):(bitmap.getWidth());
			dst_h = (dst_w / src_width) * src_height;
		}else {
			dst_h = DisplayUtil.getWindowHeight(this) < bitmap.getHeight()?DisplayUtil.getWindowHeight(this):(bitmap.getHeight());
			dst_w = (dst_h / src_height) *src_width ;
		}
		
		Bitmap scaleBitmap = BitmapUtil.imageScale(bitmap, (int)dst_w, (int)dst_h);
		try {
			FileOutputStream fos = new FileOutputStream(chatTempImgFile);
			scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	
	/**
	 * 截大图设置图片
	 */
	private void setPicToView(){
		changeImgSize();
		
		String chatTempImgPath = chatTempImgFile.getAbsolutePath();
		if (chatTempImgPath != null) {
			View msgView = preSendImgMes(chatTempImgPath);
			// The handler carries the path and the placeholder view, so the upload result is tied
			// to this exact message.
			HttpGetData httpData = new HttpGetData(ChatWithSchoActivity.this, new MyHandler(chatTempImgPath, msgView));
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// The upload is tagged with the IMAGE type code and the "jpg" extension.
			list.add(new BasicNameValuePair(Interface.UPLOAD_FILE_PARAM[0], Integer.toString(GroupMes.IMAGE)));
			list.add(new BasicNameValuePair(Interface.UPLOAD_FILE_PARAM[1], "jpg"));
			httpData.UpLoadFile(list, chatTempImgFile, "UpLoadForChat", 1);
			extraView.setVisibility(View.GONE);
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// With return-data false and the output set to the input uri, the cropped image is read
		// back from the temporary file, not from the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,  uri);   
		startActivityForResult(intent, ACTIVITY_PICCUT);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The message body and the time both come from the broadcast extras; the group id is
        	// forced to 839 so the message is saved with this chat's history.
        	GroupMes chatMes = new GroupMes(intent.getExtras().getString("message"));
        	String time = TimeHelp.HavessToNoss(intent.getExtras().getString("time"));
        	chatMes.setTime(time);
        	chatMes.setGroupId(839);
        	updateChatView(chatMes);
        }
	}
	
	@Override
	public void finish() {
		// Clears the static flag before finishing, so CheckIsOnChat turns false as soon as the
		// screen closes.
		isAlive = false;
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// A non-null br means Back was not used, so the receiver is still registered and this
		// session's messages are not yet saved.
		if (br != null) {
			unregisterReceiver(br);
			br = null;
			SaveHistoryMsg(chatEntityListNew);
		}
		super.onDestroy();
	}
	
	/**
	 * Request codes matched in onActivityResult; the course entry passes the literal 3, equal to
	 * ACTIVITY_CHOOSE_COURSE.
	 */
	private  final static int ACTIVITY_PICKLOCAL = 0;
	private  final static int ACTIVITY_PICKCAMERA = 1;
	private  final static int ACTIVITY_PICCUT = 2;
	private  final static int ACTIVITY_CHOOSE_COURSE = 3;
	private MyBroadcastReceiver br;

	
	class MyHandler extends Handler {
		private String msgContent;
		private View view;

		public MyHandler(String msgContent, View view) {
			this.msgContent = msgContent;
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			// What 0 means failure and only shows a toast, leaving the placeholder in its sending
			// state; what 1 means success, with msg.obj holding the content returned by the
			// upload.
			switch (msg.what) {
			case 0:
				ToastUtil.show(ChatWithSchoActivity.this, "图片上传错误！");
				break;
			case 1:
				updateSendImgMes((String) msg.obj,msgContent, view);
				break;
			}
		}
	}

	class pickImgListener implements PickPhotoListener {

		@Override
		public void pickphotoListener(int action) {
			// The temporary file is created before either branch, giving the gallery copy a
			// destination and the camera an output target; the camera starts only if the file
			// exists.
			creatChatImgFile();
			if (action == 0) {			//相册
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, ACTIVITY_PICKLOCAL);
				
			} else if (action == 1) {	//拍照
				if (chatTempImgFile.exists()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(chatTempImgFile));
					startActivityForResult(intent, ACTIVITY_PICKCAMERA);
				}
			}
		}
	}
	
}
