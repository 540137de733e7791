/*
 * Runs one group chat screen. It loads stored messages for the group id taken from the launching
 * intent into chatEntityListAll, which the list adapter shows. It appends messages sent here or
 * received by broadcast, and saves only the ones added this session. To send an image it picks one
 * from the gallery or camera into a temp file, crops it, downscales it and shows a placeholder
 * row. It then uploads the file and, once the upload succeeds, sends a message carrying the
 * uploaded value. The static chatAccount records which group is open so other code can ask through
 * CheckIsOnChat; it is reset to -1 on finish.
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchCourseActivity;
import com.sylefen.manager.adapter.ChatViewAdapter;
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

public class ChatActivity2 extends BaseActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches image results on them
	 * only when resultCode is -1.
	 */
	private static final int ACTIVITY_PICKLOCAL = 0;
	private static final int ACTIVITY_PICKCAMERA = 1;
	private static final int ACTIVITY_PICCUT = 2;
	private static final int ACTIVITY_CHOOSE_COURSE = 3;

	/**
	 * Static, so it is shared with CheckIsOnChat callers rather than tied to this instance; the
	 * groupId extra defaults it to 0 and finish sets it to -1.
	 */
	private static int chatAccount;
	private ImageButton extraBtn;
	private View extraView;
	private EditText et_input;
	private TextView chatName, headView;
	private ListView mainView;

	public ChatViewAdapter chatViewAdapter;
	private ChatEntityView chatEntityView;
	private MyBroadcastReceiver br;
	private DBChatNewHelper db;

	/**
	 * Every message currently displayed, older pages included; the adapter is built on this list,
	 * so additions need notifyDataSetChanged.
	 */
	public List<GroupMes> chatEntityListAll = new ArrayList<GroupMes>();
	/**
	 * Only messages added during this session; this is the list written back to the database on
	 * finish or destroy.
	 */
	public List<GroupMes> chatEntityListNew = new ArrayList<GroupMes>();

	private String chatGroupName;
	/**
	 * Page counter passed to readMsgLimit; it goes from 0 to 1 after the first read in onCreate
	 * and rises by one after each "load more".
	 */
	private int id_2 = 0;
	public Context context = this;
	private File chatTempImgFile;

	/**
	 * Message 2 is posted by GetNewContent after the next page is read: the counter is advanced,
	 * the list refreshed and the header label restored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				id_2++;
				chatViewAdapter.notifyDataSetChanged();
				headView.setText("点击加载更多");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat_new_activity_chat2);
		mainView = (ListView) findViewById(R.id.mainView);

		// The header row works as the "load more" button; clicking it shows a loading label until
		// the handler resets it.
		headView = new TextView(this);
		headView.setText("点击加载更多");
		headView.setPadding(0, 30, 0, 30);
		headView.setGravity(Gravity.CENTER);
		headView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				headView.setText("加载中...");
				GetNewContent();
			}
		});
		mainView.addHeaderView(headView);
		chatName = (TextView) findViewById(R.id.chatName);
		et_input = (EditText) findViewById(R.id.et_input);

		extraBtn = (ImageButton) findViewById(R.id.extraBtn);
		extraView = findViewById(R.id.extraView);
		InitExtraSubmit();

		chatAccount = getIntent().getIntExtra("groupId", 0);
		chatGroupName = getIntent().getStringExtra("name");
		chatName.setText(chatGroupName);
		chatEntityView = new ChatEntityView(this);

		// The first page is read into the list before the adapter exists, and id_2 is bumped so
		// the next header click asks for the following page.
		ReadHistoryMessage(chatEntityListAll);
		id_2++;

		chatViewAdapter = new ChatViewAdapter(context, chatEntityListAll);
		mainView.setAdapter(chatViewAdapter);

		// Scrolls to the last row so the newest messages are visible on entry.
		if (mainView.getCount() > 0) {
			mainView.setSelection(mainView.getCount() - 1);
		}

		// Listens for the app's group-message broadcast; the receiver must be unregistered exactly
		// once, which finish and onDestroy coordinate through br.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".groupmes");
		br = new MyBroadcastReceiver();
		registerReceiver(br, myIntentFilter);
	}

	/**
	 * Reads the next page into the same displayed list, then routes the refresh and the counter
	 * increment through the handler as message 2.
	 */
	protected void GetNewContent() {
		db = new DBChatNewHelper(this);
		db.readMsgLimit(chatEntityListAll, chatAccount, id_2);
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	private void InitExtraSubmit() {
		extraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extra panel toggles on each press; each option below hides it again after
				// use.
				if (extraView.isShown()) {
					extraView.setVisibility(View.GONE);
				} else {
					extraView.setVisibility(View.VISIBLE);
				}
			}
		});

		findViewById(R.id.choseFace).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				chooseFace(null);
				extraView.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.findCourse).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatActivity2.this,
								SearchCourseActivity.class);
						startActivityForResult(intent,
								ACTIVITY_CHOOSE_COURSE);
						extraView.setVisibility(View.GONE);
					}
				});

		findViewById(R.id.sendImg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports the chosen source (0 gallery, 1 camera) to pickImgListener.
				Dialog dialog = new MyDialog(ChatActivity2.this,
						R.style.ConfirmDialog, new pickImgListener());
				dialog.setOwnerActivity(ChatActivity2.this);
				dialog.show();
			}
		});
	}

	private void ReadHistoryMessage(List<GroupMes> chatEntityList) {
		db = new DBChatNewHelper(this);
		db.readMsgLimit(chatEntityList, chatAccount, id_2);
	}

	private void SaveHistoryMsg(List<GroupMes> chatEntityList) {
		DBChatNewHelper db = new DBChatNewHelper(this);
		db.saveMsgList(chatEntityList);
	}

	/**
	 * Adds to both the display list and the session list, so the message is shown now and saved on
	 * exit; then scrolls to the bottom.
	 */
	public void updateChatView(GroupMes msg) {
		chatEntityListAll.add(msg);
		chatViewAdapter.notifyDataSetChanged();

		chatEntityListNew.add(msg);

		mainView.setSelection(mainView.getCount() - 1);
	}

	// 选择表情
	public void chooseFace(View v) {
		Dialog dialog = new FaceDialog(this, R.style.ConfirmDialog, et_input);
		dialog.show();
	}

	/**
	 * 发送消息
	 * 
	 * @param v
	 */
	public void SendMsg(View v) {
		String chatContent = et_input.getText().toString();
		// Only an exactly empty string is rejected; whitespace-only text is sent.
		if (chatContent.equals("")) {
			ToastUtil.show(this, "内容不能为空");
		} else {
			SendGroupMes(GroupMes.TEXT, chatContent);
			et_input.setText("");
		}
	}

	// 发送群聊消息
	private void SendGroupMes(int msgType, String msgContent) {

		// Builds the outgoing message, sends it with SendMessage.sendMes and then shows it locally
		// through updateChatView.
		GroupMes groupMes = new GroupMes();

		groupMes.setType(msgType);
		groupMes.setGroupId(chatAccount); // 群ID
		groupMes.setGroupName(chatGroupName);
		if (msgType == GroupMes.TEXT) {
			groupMes.setMsgContent(msgContent); // 群消息
			groupMes.setMsgTrueContent(msgContent);
		} else if (msgType == GroupMes.COURSE) {
			groupMes.setMsgContent("分享了一个课程");
			groupMes.setMsgTrueContent(msgContent);
		} else if (msgType == GroupMes.COURSE) {
			groupMes.setMsgContent("分享了一张图片");
			groupMes.setMsgTrueContent(msgContent);
		}
		// Integer.valueOf throws NumberFormatException if the stored user id is not a decimal
		// integer.
		groupMes.setSender(Integer.valueOf(UserInfo.getUserId())); // 发送者
		groupMes.setSenderHeadImgUrl(UserInfo.getHeadUrl());
		groupMes.setSenderNick(UserInfo.getName());
		groupMes.setTime(TimeHelp.geTimeNoS());

		SendMessage.sendMes(chatAccount, groupMes.toJson(), 3);

		updateChatView(groupMes);
	}

	// 发图片之前，发送loading置位符
	private View preSendImgMes(String msgContent) {
		GroupMes groupMes = new GroupMes();

		groupMes.setType(GroupMes.IMAGE);
		groupMes.setGroupId(chatAccount);
		groupMes.setGroupName(chatGroupName);
		groupMes.setMsgContent(msgContent);
		groupMes.setMsgTrueContent(msgContent);

		groupMes.setSender(Integer.valueOf(UserInfo.getUserId()));
		groupMes.setSenderHeadImgUrl(UserInfo.getHeadUrl());
		groupMes.setSenderNick(UserInfo.getName());
		groupMes.setIsSend(GroupMes.MSG_IS_SENDING);
		groupMes.setTime(TimeHelp.geTimeNoS());

		chatEntityListAll.add(groupMes);
		chatEntityListNew.add(groupMes);

		chatViewAdapter.notifyDataSetChanged();
		View view = chatEntityView.GetView(groupMes);
		return view;
	}

	/**
	 * Called on upload success. It sends a second IMAGE message whose true content is the upload
	 * result and leaves both lists without a new entry. It then marks the newest session entry
	 * whose content matches the local path as sent.
	 */
	private void updateSendImgMes(String msgContent, String old_msgContent,
			View msgView) {
		GroupMes groupMes = new GroupMes();

		groupMes.setType(GroupMes.IMAGE);
		groupMes.setGroupId(chatAccount);
		groupMes.setGroupName(chatGroupName);
		groupMes.setMsgContent("分享了一张图片");
		groupMes.setMsgTrueContent(msgContent);
		groupMes.setSender(Integer.valueOf(UserInfo.getUserId()));
		groupMes.setSenderHeadImgUrl(UserInfo.getHeadUrl());
		groupMes.setSenderNick(UserInfo.getName());
		groupMes.setTime(TimeHelp.geTimeNoS());

		SendMessage.sendMes(chatAccount, groupMes.toJson(), 3);

		// 更新界面
		msgView.findViewById(R.id.upload_progress).setVisibility(View.GONE);
		// Searching backwards finds the most recent placeholder first when several uploads are
		// pending.
		for (int i = chatEntityListNew.size() - 1; i >= 0; i--) {
			if (chatEntityListNew.get(i).getMsgContent() == old_msgContent) {
				chatEntityListNew.get(i).setIsSend(GroupMes.MSG_HAVE_SEND);
				break;
			}
		}
	}

	public static boolean CheckIsOnChat(int chatAcountId) {
		return (chatAccount == chatAcountId);
	}

	public void Back(View v) {
		finish();
	}

	/**
	 * The group info screen is started with the gallery request code; a resultCode of 1 from it
	 * finishes this chat.
	 */
	public void ShowDetail(View v) {
		Intent intent = new Intent(this, GroupInfoActivity.class);
		intent.putExtra("groupId", chatAccount);
		startActivityForResult(intent, ACTIVITY_PICKLOCAL);
	}

	/**
	 * The temp file is named by the current millisecond time, e.g. 1700000000000.jpg under
	 * ConstValue.SCHO_CHAT. Each of its two parent directories is created one level at a time, and
	 * a creation failure is only logged.
	 */
	private void creatChatImgFile() {
		String time = Long.toString(TimeHelp.GetTimeMillis());
		chatTempImgFile = new File(ConstValue.SCHO_CHAT + time + ".jpg");
		if (!chatTempImgFile.getParentFile().getParentFile().exists())
			chatTempImgFile.getParentFile().getParentFile().mkdir();
		if (!chatTempImgFile.getParentFile().exists())
			chatTempImgFile.getParentFile().mkdir();
		if (!chatTempImgFile.exists()) {
			try {
				chatTempImgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Streams the picked content into the temp file in 1 KB chunks; a null uri leaves the file
	 * untouched.
	 */
	private void copyToFileFromUri(File file, Uri uri) {
		if (uri != null) {
			try {
				InputStream fosfrom = getContentResolver().openInputStream(uri);
				FileOutputStream fosto = new FileOutputStream(file);

				byte bt[] = new byte[1024];
				int c;
				while ((c = fosfrom.read(bt)) > 0) {
					fosto.write(bt, 0, c);
				}
				fosfrom.close();
				fosto.close();
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A course pick returns 0 as its success code, and its JSON is URL-encoded before being
		// sent as the true content.
		if (requestCode == ACTIVITY_CHOOSE_COURSE && data != null) {
			if (resultCode == 0) {
				@SuppressWarnings("unused")
				String courseID = data.getStringExtra("courseID");
				String courseJsonStr = data.getStringExtra("courseJsonStr");

				try {
					courseJsonStr = URLEncoder.encode(courseJsonStr, "UTF-8");
					SendGroupMes(GroupMes.COURSE, courseJsonStr);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		} else if (resultCode == -1) {
			switch (requestCode) {
			case ACTIVITY_PICKLOCAL:
				// The gallery image is copied into the temp file first so the crop step can read
				// and overwrite one local file.
				copyToFileFromUri(chatTempImgFile, data.getData());
				startPhotoZoom(Uri.fromFile(chatTempImgFile));
				break;
			case ACTIVITY_PICKCAMERA:
				// The camera wrote straight into the temp file through EXTRA_OUTPUT, so only crop
				// remains.
				if (chatTempImgFile == null) {
					ToastUtil.show(this, "获取图片失败！");
					return;
				}
				startPhotoZoom(Uri.fromFile(chatTempImgFile));
				break;
			case ACTIVITY_PICCUT:
				// The crop step wrote its output over the temp file, which is now resized and
				// uploaded.
				setPicToView();
				break;
			default:
				break;
			}
		} else if (resultCode == 1) { // 退出
			finish();
		}
	}

	/**
	 * Caps the longer side at the window size and keeps the aspect ratio; e.g. 3000x2000 on a
	 * 1080-wide window gives dst_w 1080 and dst_h 1080/3000*2000 = 720. Float arithmetic keeps the
	 * ratio from truncating to 0.
	 */
	private void changeImgSize() {
		Bitmap bitmap = BitmapFactory.decodeFile(chatTempImgFile
				.getAbsolutePath());
		int src_width = bitmap.getWidth();
		int src_height = bitmap.getHeight();
		float dst_w, dst_h;

		if (src_width > src_height) {
			dst_w = DisplayUtil.getWindowWidth(this) < bitmap.getWidth() ? DisplayUtil
					.getWindowWidth(this) : bitmap.getWidth();
			dst_h = dst_w / src_width * src_height;
		} else {
			dst_h = DisplayUtil.getWindowHeight(this) < bitmap.getHeight() ? DisplayUtil
					.getWindowHeight(this) : bitmap.getHeight();
			dst_w = dst_h / src_height * src_width;
		}
		Bitmap scaleBitmap = BitmapUtil.imageScale(bitmap, (int) dst_w,
				(int) dst_h);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(chatTempImgFile);
			// Overwrites the same temp file as JPEG at quality 60, so the upload sends the smaller
			// version.
			scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The resize runs before the placeholder is shown and the file is uploaded, so both use the
	 * scaled file.
	 */
	private void setPicToView() {
		changeImgSize();
		String chatTempImgPath = chatTempImgFile.getAbsolutePath();
		if (chatTempImgPath != null) {
			View msgView = preSendImgMes(chatTempImgPath);

			// MyHandler keeps the local path and placeholder view so the asynchronous upload
			// result can be matched back to its row.
			HttpGetData httpData = new HttpGetData(this, new MyHandler(
					chatTempImgPath, msgView));
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair(Interface.UPLOAD_FILE_PARAM[0],
					Integer.toString(GroupMes.IMAGE)));
			list.add(new BasicNameValuePair(Interface.UPLOAD_FILE_PARAM[1],
					"jpg"));
			httpData.UpLoadFile(list, chatTempImgFile, "UpLoadForChat", 1);
			extraView.setVisibility(View.GONE);
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The output extra points at the input uri, so the cropped image replaces the temp file,
		// and return-data is off so no bitmap comes back in the intent.
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		intent.putExtra("output", uri);
		startActivityForResult(intent, ACTIVITY_PICCUT);
	}

	/**
	 * Clearing br here makes onDestroy skip a second unregister and a second save of the session
	 * messages.
	 */
	@Override
	public void finish() {
		chatAccount = -1;
		unregisterReceiver(br);
		br = null;
		SaveHistoryMsg(chatEntityListNew);
		super.finish();
	}

	/**
	 * Covers destruction without finish(); the br check keeps the unregister and the save to one
	 * time each.
	 */
	@Override
	protected void onDestroy() {
		if (br != null) {
			unregisterReceiver(br);
			br = null;
			SaveHistoryMsg(chatEntityListNew);
		}
		super.onDestroy();
	}

	// 监听到新消息到来
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries the message as a string extra plus a separate time, which is
			// converted with HavessToNoss before display.
			GroupMes groupMes = new GroupMes(intent.getExtras()
					.getString("message"));
			String time = TimeHelp.HavessToNoss(intent.getExtras().getString(
					"time"));
			groupMes.setTime(time);

			// Messages for other groups are ignored here.
			if (groupMes.getGroupId() == chatAccount) { // 确认为同一个聊天对象
				updateChatView(groupMes);
			}
		}
	}

	class MyHandler extends Handler {
		private String msgContent;
		private View view;

		public MyHandler(String msgContent, View view) {
			this.msgContent = msgContent;
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			// what 0 means the upload failed; what 1 carries the upload result as a String in obj.
			switch (msg.what) {
			case 0:
				ToastUtil.show(ChatActivity2.this, "图片上传错误！");
				break;
			case 1:
				updateSendImgMes((String) msg.obj, msgContent, view);
				break;
			}
		}
	}

	class pickImgListener implements PickPhotoListener {

		@Override
		public void pickphotoListener(int action) {
			// The temp file is created before either source, because the gallery copy and the
			// camera output both need it; the camera is launched only if the file exists.
			creatChatImgFile();
			if (action == 0) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, ACTIVITY_PICKLOCAL);
			} else if (action == 1) {
				if (chatTempImgFile.exists()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(chatTempImgFile));
					startActivityForResult(intent, ACTIVITY_PICKCAMERA);
				}
			}
		}
	}
}
