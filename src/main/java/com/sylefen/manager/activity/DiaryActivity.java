/*
 * Shows the user's diaries fetched from the server in a list, and lets the user open, edit or
 * delete one from a long-press menu, or start a new one by text or by camera photo. Loading and
 * deleting run on worker threads that post numbered messages to the handler, and the handler is
 * where the adapter's list, service_Diary_list, gets changed. A camera photo goes through the
 * system crop screen before the cropped bitmap is handed to DiaryWriteActivity. Results from the
 * child screens decide whether the list is fetched again from the server or only rebuilt from
 * memory.
 */
package com.sylefen.manager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.DiaryListViewAdapter;
import com.sylefen.manager.listener.PickPhotoListener;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.DiaryWriteDialog;
import com.sylefen.manager.view.SchoProgress;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日记
 */
public class DiaryActivity extends BaseActivity implements PickPhotoListener {
	private SchoProgress sp; // 进度条
	/**
	 * Filled by the loading thread, and copied into service_Diary_list only when message 6 reaches
	 * the handler.
	 */
	private List<Map<String, Object>> netDiary_list = new ArrayList<Map<String, Object>>();// 获取到的日记
	/**
	 * The adapter holds this same list object, so clearing and refilling it changes what the list
	 * shows. Positions in it are the menu positions used by open, edit and delete.
	 */
	private List<Map<String, Object>> service_Diary_list = new ArrayList<Map<String, Object>>();
	private ListView diarylistview;
	private Context context;
	/**
	 * Request code for the write screen when it is started for a new diary or for a cropped photo.
	 * A RESULT_OK reply rebuilds the list from memory without fetching from the server.
	 */
	public final static int ACTIVITY_RETURN = 3;
	/**
	 * Checked against the result code as well as the request code, so any child screen that
	 * returns 5 makes the list reload from the server.
	 */
	public final static int ACTIVITY_UPDATE = 5;
	private String result;
	/**
	 * 1返回到DiaryActivity activity
	 */
	public final static int ACTIVITY_BACK = 4;
	private DiaryListViewAdapter diary_adapter;
	private TextView diary_time;
	private TextView diary_title;
	private ImageView diary_image;
	private File extraImageFile; // 实时拍图片存放路径
	private static final int ACTIVITY_PICCUT = 2;
	private static final int ACTIVITY_PICKCAMERA = 1;
	/**
	 * Position chosen in the last context menu. Message 4 removes this same position after the
	 * server confirms a delete.
	 */
	private int MID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary);
		sp = SchoProgress.createDialog(this);
		context = this;
		diarylistview = (ListView) findViewById(R.id.diarylistview);

		diary_time = (TextView) findViewById(R.id.diary_time);
		diary_image = (ImageView) findViewById(R.id.diary_image);
		diary_title = (TextView) findViewById(R.id.diary_title);
		View write_diary = (View) findViewById(R.id.write_diary);

		diarylistview.setDivider(null);

		write_diary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new DiaryWriteDialog(DiaryActivity.this,
						R.style.ConfirmDialog, DiaryActivity.this);
				dialog.setOwnerActivity(DiaryActivity.this);// 输入该调用对象的

				dialog.show();// 显示确认对话框
			}
		});

		// 组合字符串
		SpannableStringBuilder sb = new SpannableStringBuilder("今天");
		// 加粗
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		RelativeSizeSpan sss = new RelativeSizeSpan(1.8f); // 设置字体大小
		sb.setSpan(bss, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 0-2 的范围(粗体)
		sb.setSpan(sss, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 插入(字体大小设置)
		diary_time.setText(sb);

		diary_image.setBackgroundResource(R.drawable.daily_bg_photo);
		diary_title.setText("珍惜每一天，开始记录你的生活吧");

		// The file is created up front so the camera has an existing target. pickphotoListener
		// creates it again if a finished crop deleted it.
		extraImageFile = new File(ConstValue.SCHO_TEMP + "diary_img_tmp");
		if(!extraImageFile.exists()){
			try {
				extraImageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		FillDiaryContent();

		// 注册上下文菜单
		registerForContextMenu(diarylistview);
		// 为ListView 设置长按事件
		ItemOnLongClick1();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu's row id is used as the index into service_Diary_list. All four fields are read
		// here, before the action is known, so every action works on the same entry.
		MID = (int) menuInfo.id;
		String time = (String) service_Diary_list.get(MID).get("datetime");
		System.out.println("time==" + time);
		String content = (String) service_Diary_list.get(MID).get("content");
		String id = (String) service_Diary_list.get(MID).get("id");
		String pics = (String) service_Diary_list.get(MID).get("picPaths");
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(context, DiaryReadActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("time", time);
			intent.putExtra("pics", pics);
			intent.putExtra("position", MID);// 发送日记的位置
			intent.putExtra("id", id);
			Bundle bundle = new Bundle();
			// The image list is passed as a Serializable ArrayList of maps, each holding one
			// "image" path.
			bundle.putSerializable("imageList",
					(Serializable) service_Diary_list
							.get(MID).get("imageList"));
			intent.putExtras(bundle);
			((Activity) context).startActivityForResult(intent, ACTIVITY_BACK);

			break;

		case 1:
			Intent intent1 = new Intent(context, DiaryWriteActivity.class);
			intent1.putExtra("contentText", content);
			intent1.putExtra("pics", pics);
			intent1.putExtra("position", MID);// 发送日记的位置
			intent1.putExtra("id", id);
			intent1.putExtra("date", time);
			// Marks the request as an edit; the new-diary path in pickphotoListener sends false
			// instead.
			intent1.putExtra("isEdit", true);
			startActivityForResult(intent1, ACTIVITY_BACK);
			break;

		case 2:
			// The entry leaves the local list only after the server confirms (message 4), where the
			// adapter is notified as well.
			// The server deletes by the diary's datetime value, not by its id, so two diaries with
			// the same datetime cannot be told apart here.
			DeleteDiary(time);
			break;

		}

		return super.onContextItemSelected(item);
	}

	/**
	 * 将获取到的日记填充到 diary list view 中
	 */
	protected void GetDiaryView() {
		// With an empty list no adapter is built, so an earlier adapter, if there is one, stays
		// attached. That adapter was already notified in message 6 because it shares this list.
		if (service_Diary_list.size() > 0) {
			diary_adapter = new DiaryListViewAdapter(context,
					service_Diary_list);
			diarylistview.setAdapter(diary_adapter);
		}
	}

	private ArrayList<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();

	/**
	 * 读取记录的日记
	 */
	private void ReadDiary() {
		// Only rebuilds the adapter from the in-memory list; no server call is made.
		GetDiaryView();
	}

	// 手机写日记.
	public void WriteDiary(View view) {
		Dialog dialog = new DiaryWriteDialog(DiaryActivity.this,
				R.style.ConfirmDialog, DiaryActivity.this);
		dialog.setOwnerActivity(DiaryActivity.this);// 输入该调用对象的

		dialog.show();// 显示确认对话框
	}

	List<NameValuePair> list = new ArrayList<NameValuePair>();

	// 点击返回
	public void Back(View view) {
		finish();
	}

	public void UpdateDiary(List<NameValuePair> list) {
	}

	/**
	 * 将数据填充到ListView
	 */
	private void FillDiaryContent() {
		// Without a network nothing happens: no spinner, no request and no message, so the list
		// keeps its current contents.
		if (new CheckNetwork(this).CheckNetworkAvailable()) {
			sp.setMessage("载入中...请稍后...");
			sp.show();
			// netDiary_list is cleared before the worker fills it, and service_Diary_list is
			// replaced on the UI thread, so a reload never appends duplicates to old entries.
			netDiary_list.clear();
			new Thread() {

				private String weibo_content;

				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("diary.userid", UserInfo
							.getUserId()));
					// The user id is the only request parameter, and the reply is UTF-8 decoded
					// before it is parsed.
					weibo_content = StringUtil.decodeUtf8(SendService
							.receiveData(context,
									"QueryDiaryForUser_1.action", list));
					// This parse runs on the worker thread and adds to netDiary_list; the adapter's
					// list is only updated after message 6 reaches the handler.
					service_Diary_jsonToList(weibo_content);
					System.out.println("servicecontent===" + weibo_content);
					// Message 6 is sent even after a parse failure, so the spinner is dismissed
					// and the list shows whatever entries were parsed.
					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 删除
	 * 
	 * @param time
	 *            日记时间
	 */
	private void DeleteDiary(final String time) {
		// With no network there is no request and no spinner, and the entry stays in the list.
		if ((new CheckNetwork(this).CheckNetworkAvailable())) {
			sp.setMessage("载入中...请稍后...");
			sp.show();
			new Thread() {
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("diary.datetime", time));

					String rs = SendService.receiveData(context,
							"DeleteDiaryForId.action", list);
					// Only an exact "ok" reply sends message 4; any other reply sends message 7.
					if ("ok".equals(rs)) {
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * 将Service中获取到的数据分离,并填充到netDiary_list
	 */
	private void service_Diary_jsonToList(String queryDiarycontent) {
		try {
			// A reply that is not a JSON array throws here and adds no entries. A failure on a
			// later element keeps the entries added before it.
			JSONArray jsonArray = new JSONArray(queryDiarycontent);
			System.out.println("jsonArray==="+jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// Each element must carry content, datetime, picPaths, id and imagelist. A missing
				// key throws JSONException and ends the loop at that element.
				String content = jsonObject.getString("content");
				String time = jsonObject.getString("datetime");

				String pics = jsonObject.getString("picPaths");
				// shorttime is the display form of datetime, which must be an epoch-millisecond
				// string for longToStrng to parse.
				map.put("shorttime", longToStrng(jsonObject
						.getString("datetime")));

				map.put("id", jsonObject.getString("id"));
				content = StringUtil.decodeUtf8(content);
				// The raw datetime is kept as well, because open, edit and delete pass it on
				// unchanged.
				map.put("datetime", time);
				map.put("content", content);
				map.put("picPaths", pics);
				
				// 解析图片json
				String imagelistContent = jsonObject.getString("imagelist");
				// Each diary gets its own list; an empty imagelist string leaves it empty.
				imageList = new ArrayList<HashMap<String, Object>>();
				if (!imagelistContent.equals("")) {
					imagelistContent = StringUtil.decodeUtf8(imagelistContent);

					// The decoded imagelist must itself be a JSON array of objects, each with an
					// "image" field.
					JSONArray jsonArray2 = new JSONArray(imagelistContent);
					int length2 = jsonArray2.length();
					System.out.println("length2==" + length2);
					for (int k = 0; k < length2; k++) { // 读取imagelist下的image值(ftp地址路径)
						JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
						HashMap<String, Object> imagemap = new HashMap<String, Object>();
						String imgcontent = jsonObject2.getString("image");
						imagemap.put("image", imgcontent);
						imageList.add(imagemap);
					}
				}
				System.out.println("imageList11===" + imageList);
				// Stored under "imageList", the key both open actions read.
				map.put("imageList", imageList);
				netDiary_list.add(map);

			}
			System.out.println("service_Diary_list===" + service_Diary_list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置长按弹出菜单
	 */
	private void ItemOnLongClick1() {
		// 注册Listview上下文菜单
		diarylistview
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// 计入子菜单项
						menu.add(Menu.NONE, 0, 0, "打开");
						menu.add(Menu.NONE, 1, 0, "编辑");
						menu.add(Menu.NONE, 2, 0, "删除");
					}
				});

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 6:
				sp.dismiss();
				// Clearing and then adding everything keeps the same list object the adapter
				// holds, so notifying is enough. GetDiaryView then replaces the adapter whenever
				// the list is non-empty.
				service_Diary_list.clear();
				service_Diary_list.addAll(netDiary_list);
				if (diary_adapter != null) {
					diary_adapter.notifyDataSetChanged();
				}
				GetDiaryView();
				break;
			case 7:
				sp.dismiss();
				ToastUtil.show(context, "删除失败");
				break;
			case 5:
				System.out.println("tongbu");
				sp.dismiss();
				ReadDiary();
				break;
			case 2: // 同步
				sp.dismiss();
				if (result.equals("1")) {
					ToastUtil.show(context, "同步成功");
				} else if (result.equals("0")) {
					ToastUtil.show(context, "同步失败");
				} else if (result.equals("error")) {
					ToastUtil.show(context, "请检查网络是否连通");
				}
				break;
			case 4: // 删除
				sp.dismiss();
				// Removes the position saved when the menu item was chosen. This relies on the
				// list not being reloaded between the delete request and this reply.
				service_Diary_list.remove(MID);
				diary_adapter.notifyDataSetChanged();
				ToastUtil.show(context, "已删除");
				break;

			}
			super.handleMessage(msg);
		};

	};

	/**
	 * 选中拍照回调事件
	 */
	@Override
	public void pickphotoListener(int btn) {
		// Button 2 starts a new text diary. Any other value first takes a photo into
		// extraImageFile.
		if (btn == 2) {
			Intent intent = new Intent(DiaryActivity.this,
					DiaryWriteActivity.class);
			intent.putExtra("isEdit", false);
			startActivityForResult(intent, ACTIVITY_RETURN);
		} else {
			if (!extraImageFile.exists()) {
				try {
					extraImageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Intent itsintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT, the camera writes the full image to the file instead of returning
			// it in the result intent.
			itsintent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(extraImageFile));
			startActivityForResult(itsintent, ACTIVITY_PICKCAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is switched on before the request code is checked. A 5 from any child
		// screen therefore reloads from the server, even when the request code is not 5.
		switch (resultCode) {
		case ACTIVITY_UPDATE:
			FillDiaryContent();
			break;
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_PICCUT:
				if (data != null) {
					setPicToView(data);
				}
				break;
			case ACTIVITY_PICKCAMERA:
				// The camera result carries no image data, so the photo is read back from
				// extraImageFile for cropping.
				startPhotoZoom(Uri.fromFile(extraImageFile));
				break;
			case ACTIVITY_UPDATE:
				System.out.println("update");
				FillDiaryContent();
				break;
			case ACTIVITY_RETURN:
				ReadDiary();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 调用系统裁剪图片事件
	 * 
	 * @param uri
	 *            图片uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Asks for a 4:3 crop box scaled to a 480 by 320 output. With return-data set to true, the
		// bitmap comes back in the result's "data" extra, which setPicToView reads.
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTIVITY_PICCUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 *            裁剪图片
	 */
	private void setPicToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Intent intent = new Intent(DiaryActivity.this,
					DiaryWriteActivity.class);
			intent.putExtra("data", photo);
			intent.putExtra("addIMG", true);
			startActivityForResult(intent, ACTIVITY_RETURN);
			// The temporary photo is deleted once the cropped bitmap has been handed on.
			// pickphotoListener creates the file again before the next capture.
			extraImageFile.delete();
		}
	}

	/**
	 * 长整型转字符,用于日期显示
	 * 
	 * @param dateString
	 */
	public static String longToStrng(String dateString) {
		// Parses the string as epoch milliseconds and formats it as a two-digit day followed by
		// the unpadded month, in the device time zone. For example, 5 March gives "053" and 25
		// December gives "2512". A non-numeric string throws NumberFormatException.
		java.util.Date date = new java.util.Date(
				Long.parseLong(dateString.trim()));
		SimpleDateFormat formatter = new SimpleDateFormat("ddM");
		String dateString2 = formatter.format(date);

		return dateString2;
	}
}
