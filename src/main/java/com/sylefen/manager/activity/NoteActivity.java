/*
 * Shows one course's detail with its comment thread, plus a bottom toolbar for favoriting,
 * commenting, downloading, sharing and font sizing. onCreate takes the course id from a push
 * extra, from a VIEW intent's URI query parameter, or from a normal extra, then builds the views.
 * For push and browser launches the course fields come from a network list lookup, and that lookup
 * triggers the first comment refresh; otherwise the fields come from intent extras and the refresh
 * starts at once. Comments load page by page into commentList, while comments posted in this
 * session sit in a separate list shown on top and are filtered out of server pages. A broadcast
 * receiver keeps the download label current, and a 15-second timer records the course as studied,
 * which exit() checks before leaving.
 */
package com.sylefen.manager.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.NoteListViewAdapter;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.CourseDownloadMainActivity;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.DownloadUtil;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.PullListView.OnGetMoreListener;
import com.sylefen.manager.util.PullListView.OnRefreshListener;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.FaceDialog;
import com.sylefen.manager.view.HeadStaticEditText;
import com.sylefen.manager.view.KeyboardListenLayout;
import com.sylefen.manager.view.KeyboardListenLayout.OnKeyboardStateChangedListener;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.util.CommonUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteActivity extends BaseActivity {
	/**
	 * Title sizes in dip. The same values are stored under "Realtitle_font_size" and matched by
	 * the switch in initView, so changing one here changes which stored value highlights which
	 * button.
	 */
	private static final int FONT_SIZE_SMALL = 18;
	private static final int FONT_SIZE_MIDDLE = 21;
	private static final int FONT_SIZE_LARGE = 24;
	private static final int FONT_SIZE_XLARGE = 27;

	/**
	 * Body text sizes, paired one to one with the title sizes above; each font button stores both
	 * of its pair together.
	 */
	private static final int CONTENT_FONT_SIZE_SMALL = 13;
	private static final int CONTENT_FONT_SIZE_MIDDLE = 16;
	private static final int CONTENT_FONT_SIZE_LARGE = 19;
	private static final int CONTENT_FONT_SIZE_XLARGE = 22;

	/**
	 * Reply target ids, where "0" means no target. Being static, they are shared by every instance
	 * of this activity. submitComment sends them, and both a successful post and showCommentArea
	 * without a prefix reset them to "0".
	 */
	public static String comment_on_id = "0";
	public static String comment_on_userid = "0";

	private Context context;
	private SchoProgress sp;
	private KeyboardListenLayout kllMain;
	private LinearLayout llBottom;
	private LinearLayout llFontSize;
	private LinearLayout llComment;
	private Button btnBack;
	private TextView tvFav;
	private TextView tvComment;
	private TextView tvDownload;
	private TextView tvShare;
	private TextView tvFontSizeSetting;
	private HeadStaticEditText hsetComment;
	private ImageButton btnChooseFace;
	private Button btnSubmit;
	private TextView tvFontSizeSmall;
	private TextView tvFontSizeMiddle;
	private TextView tvFontSizeLarge;
	private TextView tvFontSizeXLarge;
	private FaceDialog fd;
	private PullListView plvComment;
	/**
	 * "0" means the course is not favorited; any other value is the favorite record id returned by
	 * the server, which setFav sends back to delete it.
	 */
	private String favoriteid = "0";

	private View vCourseDetail;
	/**
	 * Course fields are filled either from intent extras or from the QueryMainContent lookup. The
	 * header, sharing and the download map all read them, and a key absent from the source leaves
	 * its field null.
	 */
	private String abilityTag;
	private String moduleTag;
	private String maintitle;
	private String subtitle;
	private String content;
	private String extraImgUrl;
	private String time;
	private String betweennow;
	private String favo_count;
	private String note_count;
	private String module_id;
	private String module_content_ID;
	private String maximageurl;
	private String videourl;
	private String remarks;
	private String introduce;
	private String resType;
	private String imgUrlArr;
	private String wordUrl;
	/**
	 * Starts empty and is filled by the background thread in onCreate; a share opened before that
	 * thread finishes, or after it fails, uses the empty value.
	 */
	private String shareUrl = "";

	/**
	 * Filled only from intent extras; the download map uses it as the course id when
	 * module_content_ID is empty.
	 */
	private String courseid;

	// 评论列表数据
	List<Map<String, String>> myCommentThisTimeList;
	/**
	 * Parallel to myCommentThisTimeList, holding the ids of comments posted this session in the
	 * same newest-first order. Both lists stay null until the first successful post and are
	 * created together.
	 */
	List<String> myCommentIdThisTimeList;

	/**
	 * Number of comment pages already loaded. A request asks for page currentPage+1, a refresh
	 * resets it to 0, and it only grows after a page has been parsed.
	 */
	private int currentPage = 0;

	/**
	 * Course ids by download state, cleared and rebuilt from the DownloadManager on every
	 * refreshDownloadState call.
	 */
	private List<String> courseHaveDownList = new ArrayList<String>();
	private List<String> courseDownloadingList = new ArrayList<String>();
	private BroadcastReceiver brDownload;

	/**
	 * Set in onCreate from the launch intent. Either flag defers course data and the first comment
	 * load to the network lookup, and makes exit() return to TabManager.
	 */
	private boolean fromPushFlag;
	private boolean fromBrowserFlag;

	private Runnable submitHistoryTask;
	private Handler submitHistoryHandler;
	/**
	 * Set when the 15-second study timer fires; exit() only shows its warning while this is still
	 * false.
	 */
	private boolean hadSubmitHistoryFlag = false;
	/**
	 * Message code for the delayed notification cancel; share results use what = 10 on the same
	 * handler.
	 */
	private static final int CANCEL_NOTIFICATION_TASK = 12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		context = this;
		
		// The null check comes first because calling equals on a missing extra would throw.
		if (getIntent().getStringExtra("flag") != null && getIntent().getStringExtra("flag").equals("new_course_notication")) {
			fromPushFlag = true;
		}
		
		// 从网页链接打开时，从uri中获取课程id
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			// A VIEW launch counts as a browser launch, whether or not the URI carries a course
			// id.
			fromBrowserFlag = true;
		}
		// The push extra wins over a VIEW action when both are present.
		if (fromPushFlag) {
			module_content_ID = getIntent().getStringExtra("courseId");
		}else if (fromBrowserFlag) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				module_content_ID = uri.getQueryParameter("courseId");
			}
			
			// A browser launch without a logged-in user or a courseId goes to GuideActivity. The
			// return keeps the finishing activity from building its views or starting requests.
			if (!AppUtil.checkUserHadLogin(context) || TextUtils.isEmpty(module_content_ID)) {
				Intent intent = new Intent();
				intent.setClass(context, GuideActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}else {
			module_content_ID = getIntent().getStringExtra("module_content_ID");
		}
		
		// Runs after setContentView because it hides views looked up by id.
		shareNotDisplay();
		ShareSDK.initSDK(context);
		// The receiver and initView must both come before initData, because initData updates tvFav
		// and tvDownload.
		initBroadcastReceiver();
		initView();
		initData();
		
		// The share URL is fetched on a separate thread because SendService.receiveData returns
		// its response directly. Any failure is printed and leaves shareUrl as "".
		new Thread() {
			public void run() {
				List<NameValuePair> paramListPostNote = new ArrayList<NameValuePair>();
				paramListPostNote.add(new BasicNameValuePair("contentId",module_content_ID));
				String jsonRet = SendService.receiveData(context, "share/getShareUrl.action", paramListPostNote);
				if (jsonRet!=null) {
					try {
						jsonRet = StringUtil.decodeUtf8(jsonRet);
						JSONObject js = new JSONObject(jsonRet);
						shareUrl = js.getString("shareUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		
		// Started last, so the 15 seconds count from the end of setup.
		initSaveHistoryTask();
	}
	
	private void initView() {
		// Shared progress dialog; submitComment sets its message and shows it while posting.
		sp = SchoProgress.createDialog(this);
		
		// 设置软键盘监听函数，改变软键盘显示和隐藏
		kllMain = (KeyboardListenLayout) findViewById(R.id.kll_main);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// When the keyboard hides, the comment area collapses unless the face dialog is open. fd
		// is assigned further down this method, and the listener only reads it when it is called
		// later.
		kllMain.setOnKeyboardStateChangedListener(new OnKeyboardStateChangedListener() {

			public void onKeyboardStateChanged(boolean isKeybordShow) {
				if (isKeybordShow == false && !fd.isShowing()) {
					hideCommentArea();
				}
			}
		});

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});

		llFontSize = (LinearLayout) findViewById(R.id.ll_font_size);
		llComment = (LinearLayout) findViewById(R.id.ll_comment);
		tvFav = (TextView) findViewById(R.id.tv_fav);
		tvFav.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setFav();
			}
		});
		tvComment = (TextView) findViewById(R.id.tv_comment);
		tvComment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The comment button toggles between the comment input and the normal toolbar.
				if (llComment.getVisibility() == View.GONE) {
					showCommentArea();
				}else {
					hideCommentArea();
				}
			}
		});
		tvDownload = (TextView) findViewById(R.id.tv_download);
		tvDownload.setOnClickListener(new DownloadClickListner());
		tvShare = (TextView) findViewById(R.id.tv_share);
		tvShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showShare();
			}
		});
		
		tvFontSizeSetting = (TextView) findViewById(R.id.tv_font_size_setting);
		tvFontSizeSetting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes the comment area first, so the font panel and the comment input are never
				// both open.
				hideCommentArea();
				if (llFontSize.getVisibility() == View.GONE) {
					llFontSize.setVisibility(View.VISIBLE);
				}else {
					llFontSize.setVisibility(View.GONE);
				}
			}
		});

		tvFontSizeSmall = (TextView) findViewById(R.id.tv_font_size_small);
		tvFontSizeMiddle = (TextView) findViewById(R.id.tv_font_size_middle);
		tvFontSizeLarge = (TextView) findViewById(R.id.tv_font_size_large);
		tvFontSizeXLarge = (TextView) findViewById(R.id.tv_font_size_xlarge);

		tvFontSizeSmall.setOnClickListener(fontSizeClickListener);
		tvFontSizeMiddle.setOnClickListener(fontSizeClickListener);
		tvFontSizeLarge.setOnClickListener(fontSizeClickListener);
		tvFontSizeXLarge.setOnClickListener(fontSizeClickListener);

		// Highlights the button that matches the stored title size, falling back to middle for any
		// other value. The empty catch ignores any failure while reading the setting.
		try {
			int fontSize = SchoSet.get(context, "Realtitle_font_size",
					FONT_SIZE_MIDDLE);
			switch (fontSize) {
			case FONT_SIZE_SMALL:
				tvFontSizeSmall
						.setBackgroundResource(R.drawable.details_bg_font_size);
				break;
			case FONT_SIZE_MIDDLE:
				tvFontSizeMiddle
						.setBackgroundResource(R.drawable.details_bg_font_size);
				break;
			case FONT_SIZE_LARGE:
				tvFontSizeLarge
						.setBackgroundResource(R.drawable.details_bg_font_size);
				break;
			case FONT_SIZE_XLARGE:
				tvFontSizeXLarge
						.setBackgroundResource(R.drawable.details_bg_font_size);
				break;
			default:
				tvFontSizeMiddle
						.setBackgroundResource(R.drawable.details_bg_font_size);
				break;
			}
		} catch (Exception e) {

		}

		hsetComment = (HeadStaticEditText) findViewById(R.id.hset_comment);

		// 引用一个表情选择框整体
		fd = new FaceDialog(this, R.style.ConfirmDialog, hsetComment);
		btnChooseFace = (ImageButton) findViewById(R.id.btn_choose_face);
		btnChooseFace.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fd.show();
			}
		});
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submitComment();
			}
		});

		plvComment = (PullListView) findViewById(R.id.plv_comment);

		// The holder must exist before initCourseDetail fills it and before the font listener
		// resizes its text views.
		courseDetailViewHolder = new CourseDetailViewHolder();
		vCourseDetail = LayoutInflater.from(this).inflate(R.layout.course_detail, null);
		initCourseDetail();
		// The course header is added before initCommentList sets the adapter, an order ListView
		// required on older platform versions.
		plvComment.addHeaderView(vCourseDetail);
		
		initCommentList();
	}

	/**
	 * Each branch highlights its own button, resets the other three to drwhite, resizes the header
	 * and stores both sizes. For example, tapping large sets the title to 24 dip and the body to
	 * 19 dip and saves both values.
	 */
	private OnClickListener fontSizeClickListener = new OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.tv_font_size_small) {
				tvFontSizeSmall
						.setBackgroundResource(R.drawable.details_bg_font_size);
				tvFontSizeMiddle.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeLarge.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeXLarge.setBackgroundResource(R.drawable.drwhite);

				courseDetailViewHolder.tvContent.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, CONTENT_FONT_SIZE_SMALL);
				courseDetailViewHolder.tvTitle.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_SMALL);
				SchoSet.set(context, "Content_font_size",
						CONTENT_FONT_SIZE_SMALL);
				SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_SMALL);

			} else if (v.getId() == R.id.tv_font_size_middle) {
				tvFontSizeSmall.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeMiddle
						.setBackgroundResource(R.drawable.details_bg_font_size);
				tvFontSizeLarge.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeXLarge.setBackgroundResource(R.drawable.drwhite);

				courseDetailViewHolder.tvContent.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, CONTENT_FONT_SIZE_MIDDLE);
				courseDetailViewHolder.tvTitle.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_MIDDLE);
				SchoSet.set(context, "Content_font_size",
						CONTENT_FONT_SIZE_MIDDLE);
				SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_MIDDLE);

			} else if (v.getId() == R.id.tv_font_size_large) {
				tvFontSizeSmall.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeMiddle.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeLarge
						.setBackgroundResource(R.drawable.details_bg_font_size);
				tvFontSizeXLarge.setBackgroundResource(R.drawable.drwhite);

				courseDetailViewHolder.tvContent.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, CONTENT_FONT_SIZE_LARGE);
				courseDetailViewHolder.tvTitle.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_LARGE);
				SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_LARGE);
				SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_LARGE);

			} else if (v.getId() == R.id.tv_font_size_xlarge) {
				tvFontSizeSmall.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeMiddle.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeLarge.setBackgroundResource(R.drawable.drwhite);
				tvFontSizeXLarge
						.setBackgroundResource(R.drawable.details_bg_font_size);

				courseDetailViewHolder.tvContent.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, CONTENT_FONT_SIZE_XLARGE);
				courseDetailViewHolder.tvTitle.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_XLARGE);
				SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_XLARGE);
				SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_XLARGE);

			}

		}
	};
	
	/**
	 * Any of these actions, including the noteNumChanged broadcast this activity sends itself,
	 * rebuilds the download label; the intent's extras are ignored. The receiver is registered on
	 * this activity and unregistered in onDestroy.
	 */
	private void initBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COURSE_DELETED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_ADDED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED);
		filter.addAction(DownloadManager.ACTION_DOWNLOADED_COURSE_DELETED_ALL);
		filter.addAction(DownloadManager.ACTION_DOWNLOADING_COURSE_DELETED_ALL);
		filter.addAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");
		brDownload = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				refreshDownloadState(context);
			}
		};
		context.registerReceiver(brDownload, filter);
	}
	
	/**
	 * The Handler is created on the main thread, so the task runs there 15000 ms later. The flag
	 * is set even when the id is empty, and onDestroy removes the task if the activity closes
	 * sooner.
	 */
	private void initSaveHistoryTask() {
		submitHistoryHandler = new Handler();
		submitHistoryTask = new Runnable() {
			@Override
			public void run() {
				hadSubmitHistoryFlag = true;
				if (!TextUtils.isEmpty(module_content_ID)) {
					CourseUtil.submitHistory(String.valueOf(System.currentTimeMillis()), module_id, module_content_ID);
				}
			}
		};
		// 停留15秒后记为已学
		submitHistoryHandler.postDelayed(submitHistoryTask, 15000L);
	}
	
	/**
	 * Offline, both the favorite state and the download state are skipped, leaving favoriteid at
	 * "0" and the layout's default labels.
	 */
	private void initData() {
		// 判断是否联网，如果联网才加载数据
		if (new CheckNetwork(this).CheckNetworkAvailable()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
			params.addBodyParameter("maincontent.id", module_content_ID);
			HttpUtilsSingleton.getInstance().post("QueryFavoriteForUserid.action",
					params, new RequestCallbackEx<String>() {
						public void onYes(ResponseInfo<String> responseInfo) {
							try {
								String result = responseInfo.result;
								if (!TextUtils.isEmpty(result)) {
									result = StringUtil.decodeUtf8(result);
									JSONObject js = new JSONObject(result);
									// Any parse failure is swallowed by the catch below, leaving
									// favoriteid at "0" and the toolbar showing the unfavorited
									// state.
									favoriteid = js.getString("favoriteid");
									//根据favoriteid=0判断是否收藏，图片和字体进行改变
									if (favoriteid.equals("0")) {
										Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect);
										tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
										tvFav.setText("收藏");
										tvFav.setTextColor(getResources().getColor(R.color.study_detail_foot_text_color));
									}else {
										Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect_f);
										tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
										tvFav.setText("已收藏");
										tvFav.setTextColor(Color.parseColor("#249ddd"));
									}
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onNo(HttpException error, String msg) {

						}

						public void onFinish() {

						}
					});

			refreshDownloadState(context);
		}
		
	}
	
	/**
	 * A pull-down refresh restarts at page 1, and get-more continues from currentPage.
	 */
	private void initCommentList() {
		plvComment.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getCommentList(true, false);
			}
		});
		
		plvComment.setOnGetMoreListener(new OnGetMoreListener() {
			@Override
			public void onGetMore() {
				getCommentList(false, false);
			}
		});
		
		// The adapter holds displayCommentList itself, so updateCommentList must refill that same
		// list in place instead of assigning a new one.
		noteContentAdapter = new NoteListViewAdapter(this, displayCommentList);
		plvComment.setAdapter(noteContentAdapter);
		
		// Push and browser launches wait: getCourseDetailDataFromNetwork calls performRefresh once
		// module_id is known, since the request sends it.
		if (!fromPushFlag && !fromBrowserFlag) {
			plvComment.performRefresh();
		}
	}
	
	private void getCommentList(final boolean refreshFlag, final boolean locationMyCommentFlag) {
		// Offline, both pull states are ended so that neither spinner keeps running.
		if (!new CheckNetwork(this).CheckNetworkAvailable()) {
			ToastUtil.show(getApplicationContext(), "请检查网络连接");
			plvComment.getMoreComplete();
			plvComment.refreshComplete();
			return;
		}
		
		// Worked example: after two successful loads currentPage is 2, so get-more asks for page 3
		// while a refresh asks for page 1.
		if (refreshFlag) {
			currentPage = 0;
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("notes.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("notes.tableId", module_id);
		params.addBodyParameter("notes.fatherid", module_content_ID);
		params.addBodyParameter("page", String.valueOf(currentPage+1));
		
		HttpUtilsSingleton.getInstance().post("QueryNotes_1.action", params, new RequestCallbackEx<String>() {
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					List<Map<String, String>> thisCommentList = new ArrayList<Map<String,String>>();
					String result = responseInfo.result;
					if (!TextUtils.isEmpty(result)) {
						result = StringUtil.decodeUtf8(result);
						JSONArray jsonArray = new JSONArray(result);
						// Fewer than 10 rows ends paging. The count is the raw array length, taken
						// before this session's own comments are skipped.
						if (jsonArray.length() < 10) {
							plvComment.setNoMore();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String commentId = jsonObject.getString("id");
							// Comments already shown on top from this session are left out, so
							// they do not appear twice.
							if (myCommentIdThisTimeList != null && myCommentIdThisTimeList.contains(commentId)) {//如果刚刚发表的评论包含在list列表中，则不把它添加到往期评论中
								continue;
							}
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", jsonObject.getString("name"));
							map.put("sex", jsonObject.getString("sex"));
							map.put("headurl", jsonObject.getString("imageurl"));
							map.put("content", jsonObject.getString("content"));
							map.put("time", jsonObject.getString("datetime"));
							map.put("userid", jsonObject.getString("userid"));
							map.put("company", jsonObject.getString("company"));
							map.put("id", commentId);
							map.put("expert", jsonObject.getString("expert"));
							map.put("noteType", jsonObject.getString("noteType"));
							map.put("comment_on_name", jsonObject.getString("answername"));
							map.put("comment_on_id", jsonObject.getString("answerid"));
							map.put("hit", jsonObject.getString("hit"));
							// Only lvl is optional. Any other missing key throws into the empty
							// catch, which drops the whole page and leaves currentPage unchanged.
							if (jsonObject.has("lvl")) {
								map.put("lvl", jsonObject.getString("lvl"));
							}
							map.put("myCommentThisTimeFlag", "0");	//非用户刚刚发表的评论都为0
							thisCommentList.add(map);
						}
						
						// The old list is cleared only after the new page has parsed, so a failed
						// refresh keeps the comments already shown.
						if (refreshFlag) {
							commentList.clear();
						}
						commentList.addAll(thisCommentList);
						
						updateCommentList(locationMyCommentFlag);
						// Sends note_counts unchanged, since server pages never update it; the
						// activity's own receiver also catches this broadcast and refreshes the
						// download label.
						sendNoteNumChangedBroadcast();
						currentPage++;
					}
				} catch (Exception e) {

				}

			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
			}

			// Runs after success or failure and ends both pull states, whichever one started the
			// load.
			public void onFinish() {
				plvComment.getMoreComplete();
				plvComment.refreshComplete();
			}
		});
	}
	
	/**
	 * Rebuilds the adapter's list as this session's posts, newest first, followed by all server
	 * pages loaded so far.
	 */
	private void updateCommentList(boolean locationMyCommentFlag){
		displayCommentList.clear();
		if (myCommentThisTimeList != null) {
			displayCommentList.addAll(myCommentThisTimeList);
		}
		displayCommentList.addAll(commentList);
		noteContentAdapter.notifyDataSetChanged();
		// Scrolls only when the caller asked for it and at least one comment has been posted this
		// session.
		if (locationMyCommentFlag && myCommentThisTimeList != null && myCommentThisTimeList.size() > 0) {
			plvComment.smoothScrollToPosition(2);
		}
	}

	private void refreshDownloadState(Context context) {
		courseHaveDownList.clear();
		courseDownloadingList.clear();
		DownloadManager dm = DownloadService.getDownloadManager(context);
		List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);
			// FAILURE and CANCELLED count as downloading, so those courses show the in-progress
			// label rather than the download button.
			switch (downloadInfo.getState()) {
			case WAITING:
			case STARTED:
			case LOADING:
			case FAILURE:
			case CANCELLED:
				courseDownloadingList.add(downloadInfo.getCourse().getCourseId());
				break;
			case SUCCESS:
				courseHaveDownList.add(downloadInfo.getCourse().getCourseId());
				break;
			}
		}
		//如果当前课程已经下载，在底部工具栏将“下载”变成“已下载”
		if (!TextUtils.isEmpty(module_content_ID)) {
			// Downloading is checked before downloaded, so a course found in both lists shows the
			// in-progress text. With an empty id the lists are rebuilt but the label is left as it
			// was.
			if (courseDownloadingList.contains(module_content_ID)) {
				Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_downloaded);
				tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
				tvDownload.setText("正在下载");
				tvDownload.setTextColor(Color.parseColor("#d8d8d8"));
			}else if (courseHaveDownList.contains(module_content_ID)) {
				Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_downloaded);
				tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
				tvDownload.setText("已下载");
				tvDownload.setTextColor(Color.parseColor("#d8d8d8"));
			}else {
				Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_download_selector);
				tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
				tvDownload.setText("下载");
				tvDownload.setTextColor(getResources().getColor(R.color.study_detail_foot_text_color));
			}
		}
	}
	
	/**
	 * displayCommentList backs the adapter, while commentList holds only server comments.
	 * updateCommentList merges them, and the two must not be the same list.
	 */
	List<Map<String, String>> displayCommentList = new ArrayList<Map<String,String>>();
	List<Map<String, String>> commentList = new ArrayList<Map<String,String>>();
	private NoteListViewAdapter noteContentAdapter;
	/**
	 * Comment count shown in the header and sent in the noteNumChanged broadcast. It comes from
	 * the extra or the lookup and grows by one after each successful post.
	 */
	protected int note_counts = 0;

	/**
	 * Besides the count, the broadcast echoes position and adapterNum from the launching intent,
	 * each defaulting to 0 when absent.
	 */
	protected void sendNoteNumChangedBroadcast() {
		Intent intent = new Intent();
		intent.setAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");
		intent.putExtra("noteNum", note_counts);
		intent.putExtra("position", getIntent().getIntExtra("position", 0));
		intent.putExtra("adapterNum", getIntent().getIntExtra("adapterNum", 0));
		sendBroadcast(intent);
	}
	
	CourseDetailViewHolder courseDetailViewHolder;
	/**
	 * Holds the views of the course header inflated from course_detail; initCourseDetail fills
	 * every field before any other use.
	 */
	static class CourseDetailViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvResPage;
		TextView tvResType;
		TextView tvModuleTag;
		TextView tvAbilityTag;
		TextView tvCourseTime;
		TextView tvCommentCount;
		LinearLayout llBookComment;
		TextView tvBookComment;
		RelativeLayout rlNormalThumb;
		ImageView ivImage;
		ImageView ivVideoPlay;
		RelativeLayout rlNewCourseThumb;
		ImageView ivNewCourseThumb;
	}
	
	private void initCourseDetail() {
		courseDetailViewHolder.tvTitle = (TextView) vCourseDetail.findViewById(R.id.tv_title);
		courseDetailViewHolder.tvContent = (TextView) vCourseDetail.findViewById(R.id.tv_content);
		courseDetailViewHolder.rlNormalThumb = (RelativeLayout) vCourseDetail.findViewById(R.id.rl_normal_thumb);
		courseDetailViewHolder.ivImage = (ImageView) vCourseDetail.findViewById(R.id.iv_image);
		courseDetailViewHolder.ivVideoPlay = (ImageView) vCourseDetail.findViewById(R.id.iv_video_play);
		courseDetailViewHolder.rlNewCourseThumb = (RelativeLayout) vCourseDetail.findViewById(R.id.rl_new_course_thumb);
		courseDetailViewHolder.ivNewCourseThumb = (ImageView) vCourseDetail.findViewById(R.id.iv_new_course_thumb);
		courseDetailViewHolder.tvResPage = (TextView) vCourseDetail.findViewById(R.id.tv_res_page);
		courseDetailViewHolder.tvResType = (TextView) vCourseDetail.findViewById(R.id.tv_res_type);
		courseDetailViewHolder.tvModuleTag = (TextView) vCourseDetail.findViewById(R.id.tv_module_tag);
		courseDetailViewHolder.tvAbilityTag = (TextView) vCourseDetail.findViewById(R.id.tv_ability_tag);
		courseDetailViewHolder.tvCommentCount = (TextView) vCourseDetail.findViewById(R.id.tv_comment_count);
		courseDetailViewHolder.tvCourseTime = (TextView) vCourseDetail.findViewById(R.id.tv_course_time);
		courseDetailViewHolder.llBookComment = (LinearLayout) vCourseDetail.findViewById(R.id.ll_book_comment);
		courseDetailViewHolder.tvBookComment = (TextView) vCourseDetail.findViewById(R.id.tv_book_comment);
		
		// Applies the stored sizes, with middle as the default for each.
		courseDetailViewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SchoSet.get(context,"Content_font_size", CONTENT_FONT_SIZE_MIDDLE));
		courseDetailViewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SchoSet.get(context, "Realtitle_font_size", FONT_SIZE_MIDDLE));
		
		
		if (fromPushFlag || fromBrowserFlag) {
			getCourseDetailDataFromNetwork();
		}else {
			Intent intent = getIntent();
			abilityTag = intent.getStringExtra("abilityTag");
			moduleTag = intent.getStringExtra("moduleTag");
			maintitle = intent.getStringExtra("maintitle");
			subtitle = intent.getStringExtra("subtitle");
			content = intent.getStringExtra("content");
			time = intent.getStringExtra("time");
			betweennow = intent.getStringExtra("betweennow");
			// Precondition for normal launches: note_count must be an integer string. If it is
			// missing or not a number, parseInt throws out of onCreate.
			note_counts = Integer.parseInt(intent.getStringExtra("note_count"));
			favo_count = intent.getStringExtra("favo_count");
			extraImgUrl = intent.getStringExtra("extraImgUrl");
			module_id = intent.getStringExtra("module_id");
			maximageurl = intent.getStringExtra("maximageurl");
			videourl = intent.getStringExtra("videourl");
			remarks = intent.getStringExtra("remarks");
			introduce = intent.getStringExtra("introduce");
			resType = intent.getStringExtra("resType");
			imgUrlArr = intent.getStringExtra("imgUrlArr");
			wordUrl = intent.getStringExtra("wordUrl");
			courseid = intent.getStringExtra("courseid");
			setCourseDetailDataToView();
		}
	}
	
	/**
	 * Requests page 1 of the course list with zero filters and searches it for module_content_ID.
	 * A course that is not on that first page is reported as a failure.
	 */
	private void getCourseDetailDataFromNetwork() {
		// This local dialog hides the field of the same name and is shown and dismissed only
		// around this request.
		final SchoProgress sp = SchoProgress.createDialog(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "1");// 查询第一页数据，再用module_content_ID过滤
		params.addBodyParameter("maincontent.userid", UserInfo.getUserId());// 当前登录用户ID
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);// 当前频道ID
		params.addBodyParameter("maincontent.companyid", "0");
		params.addBodyParameter("maincontent.abilityid", "0");// 能力ID
		params.addBodyParameter("maincontent.tableId", "0");// 模块ID

		HttpUtilsSingleton.getInstance().post("studyPage/QueryMainContent.action", params,
				new RequestCallbackEx<String>() {
					@Override
					public void onStart() {
						super.onStart();
						sp.show();
					}
					@Override
					public void onFinish() {
						sp.dismiss();
					}
					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								//解析课程详细信息
								boolean findCourseFlag = false;
								com.alibaba.fastjson.JSONArray courseArray  = com.alibaba.fastjson.JSONArray.parseArray(result);
								for (int i = 0; i < courseArray.size(); i++) {
									com.alibaba.fastjson.JSONObject courseItem = courseArray.getJSONObject(i);
									// Matching is by exact string equality of "id". Each key
									// present in the match is UTF-8 decoded into its field, while
									// "notes" is parsed straight to an int.
									if (courseItem.containsKey("id") && courseItem.getString("id").equals(module_content_ID)) {
										
										if (courseItem.containsKey("abilityname")) {
											abilityTag = StringUtil.decodeUtf8(courseItem.getString("abilityname"));
										}
										if (courseItem.containsKey("name")) {
											moduleTag = StringUtil.decodeUtf8(courseItem.getString("name"));
										}
										if (courseItem.containsKey("title1")) {
											maintitle = StringUtil.decodeUtf8(courseItem.getString("title1"));
										}
										if (courseItem.containsKey("title2")) {
											subtitle = StringUtil.decodeUtf8(courseItem.getString("title2"));
										}
										if (courseItem.containsKey("content")) {
											content = StringUtil.decodeUtf8(courseItem.getString("content"));
										}
										if (courseItem.containsKey("datetime")) {
											time = StringUtil.decodeUtf8(courseItem.getString("datetime"));
										}
										if (courseItem.containsKey("betweennow")) {
											betweennow = StringUtil.decodeUtf8(courseItem.getString("betweennow"));
										}
										if (courseItem.containsKey("notes")) {
											note_counts = Integer.parseInt(courseItem.getString("notes"));
										}
										if (courseItem.containsKey("favorite")) {
											favo_count = StringUtil.decodeUtf8(courseItem.getString("favorite"));
										}
										if (courseItem.containsKey("imageUrl")) {
											extraImgUrl = StringUtil.decodeUtf8(courseItem.getString("imageUrl"));
										}
										if (courseItem.containsKey("tableId")) {
											module_id = StringUtil.decodeUtf8(courseItem.getString("tableId"));
										}
										if (courseItem.containsKey("maximageurl")) {
											maximageurl = StringUtil.decodeUtf8(courseItem.getString("maximageurl"));
										}
										if (courseItem.containsKey("videourl")) {
											videourl = StringUtil.decodeUtf8(courseItem.getString("videourl"));
										}
										if (courseItem.containsKey("remarks")) {
											remarks = StringUtil.decodeUtf8(courseItem.getString("remarks"));
										}
										if (courseItem.containsKey("introduce")) {
											introduce = StringUtil.decodeUtf8(courseItem.getString("introduce"));
										}
										if (courseItem.containsKey("resType")) {
											resType = StringUtil.decodeUtf8(courseItem.getString("resType"));
										}
										if (courseItem.containsKey("imgUrlArr")) {
											imgUrlArr = StringUtil.decodeUtf8(courseItem.getString("imgUrlArr"));
										}
										if (courseItem.containsKey("wordUrl")) {
											wordUrl = StringUtil.decodeUtf8(courseItem.getString("wordUrl"));
										}
										
										findCourseFlag = true;
										break;
									}
								}
								// When the course is not found, the header stays empty and
								// comments are never loaded, because performRefresh is skipped.
								if (!findCourseFlag) {
									ToastUtil.show(NoteActivity.this, "获取课程信息失败");
									return;
								}
								
								setCourseDetailDataToView();
								// For push and browser launches, this is the first comment load.
								plvComment.performRefresh();
							} else {
								ToastUtil.show(NoteActivity.this,
										"获取课程信息失败");
							}
						} catch (Exception e) {

						}

					}

					@Override
					public void onNo(HttpException error, String msg) {
						ToastUtil.show(NoteActivity.this,
								"获取课程信息失败");
						super.onNo(error, msg);
					}
				});
	}
	
	private void setCourseDetailDataToView() {
		// An empty subtitle is replaced by "" so that the HTML title never shows the word null
		// after the main title.
		if (TextUtils.isEmpty(subtitle)) {
			subtitle = "";
		}
		String strTitle = "<font color= \"#111111\">"
				+ maintitle	+ "</font>"
				+ "\t\t"
				+ "<font size=\"12\">"
				+ subtitle
				+ "</font>";
		courseDetailViewHolder.tvTitle.setText(Html.fromHtml(strTitle));
		
		if (TextUtils.isEmpty(content)) {
			courseDetailViewHolder.tvContent.setVisibility(View.GONE);
		}else {
			courseDetailViewHolder.tvContent.setVisibility(View.VISIBLE);
			courseDetailViewHolder.tvContent.setText(content);
		}
		
		//handle course thumb
		if (!TextUtils.isEmpty(resType) && "3,4,5".contains(resType)) {//new course
			courseDetailViewHolder.rlNormalThumb.setVisibility(View.GONE);
			courseDetailViewHolder.rlNewCourseThumb.setVisibility(View.VISIBLE);
			ImageLoaderUtil.displayImage(extraImgUrl, courseDetailViewHolder.ivNewCourseThumb);
			
			// The page count is the length of the imgUrlArr JSON array. If it is empty or cannot
			// be parsed, the count stays 0 and PDF or PPT show "1/0".
			int pageCount = 0;
			if (!TextUtils.isEmpty(imgUrlArr)) {
				try {
					JSONArray jsonArray = new JSONArray(imgUrlArr);
					pageCount = jsonArray.length();
				} catch (Exception e) {
				}
			}
			// Example: resType "4" with a five-entry imgUrlArr shows "1/5" and the PPT tag, while
			// "5" hides the page label and shows WORD.
			if (resType.equals("3")) {
				courseDetailViewHolder.tvResPage.setText("1/" + pageCount);
				courseDetailViewHolder.tvResType.setText("PDF");
				courseDetailViewHolder.tvResType.setBackgroundResource(R.drawable.course_thumb_tag_pdf);
			}else if (resType.equals("4")) {
				courseDetailViewHolder.tvResPage.setText("1/" + pageCount);
				courseDetailViewHolder.tvResType.setText("PPT");
				courseDetailViewHolder.tvResType.setBackgroundResource(R.drawable.course_thumb_tag_ppt);
			}else if (resType.equals("5")) {
				courseDetailViewHolder.tvResPage.setVisibility(View.GONE);
				courseDetailViewHolder.tvResType.setText("WORD");
				courseDetailViewHolder.tvResType.setBackgroundResource(R.drawable.course_thumb_tag_word);
			}else {
				courseDetailViewHolder.tvResPage.setVisibility(View.GONE);
				courseDetailViewHolder.tvResType.setVisibility(View.GONE);
			}
			// Opening a new-course thumbnail passes the type, id, title, image list and document
			// URL to CourseUtil; the listener reads the fields when it is clicked.
			courseDetailViewHolder.rlNewCourseThumb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("resType", resType);
					dataMap.put("courseId", module_content_ID);
					dataMap.put("coueseTitle", maintitle);
					dataMap.put("imgUrlArr", imgUrlArr);
					dataMap.put("wordUrl", wordUrl);
					CourseUtil.courseThumbImageClick(NoteActivity.this, dataMap);
				}
			});
		}else {
			courseDetailViewHolder.rlNormalThumb.setVisibility(View.VISIBLE);
			courseDetailViewHolder.rlNewCourseThumb.setVisibility(View.GONE);
			// With no image URL the thumbnail is hidden. Otherwise a placeholder is set first and
			// then replaced by the loaded image.
			if (TextUtils.isEmpty(extraImgUrl)) {
				courseDetailViewHolder.ivImage.setVisibility(View.GONE);
			}else {
				courseDetailViewHolder.ivImage.setImageResource(R.drawable.bg_image_small);
				ImageLoaderUtil.displayImage(extraImgUrl, courseDetailViewHolder.ivImage);
			}

			// 判断videourl,extraImgUrl是否有数据，两者都有才显示视频缩略图中间的播放按钮
			if (!TextUtils.isEmpty(videourl) && !TextUtils.isEmpty(extraImgUrl)) {
				courseDetailViewHolder.ivVideoPlay.setVisibility(View.VISIBLE);
			}else {
				courseDetailViewHolder.ivVideoPlay.setVisibility(View.GONE);
			}
			// Normal thumbnails pass module, video, large image and intro fields instead of the
			// document fields.
			courseDetailViewHolder.ivImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("courseId", module_content_ID);
					dataMap.put("moduleTag", moduleTag);
					dataMap.put("moduleId", module_id);
					dataMap.put("videoUrl", videourl);
					dataMap.put("largeImageUrl", maximageurl);
					dataMap.put("bookIntro", introduce);
					CourseUtil.courseThumbImageClick(NoteActivity.this, dataMap);
				}
			});
		}
		
		
		SetmoduleImage.setmodule(moduleTag, context,courseDetailViewHolder.tvModuleTag);
		courseDetailViewHolder.tvModuleTag.setText(moduleTag);
		courseDetailViewHolder.tvAbilityTag.setText(abilityTag);
		
		// The count is padded with a space on each side.
		courseDetailViewHolder.tvCommentCount.setText(" "+note_counts+" ");
		courseDetailViewHolder.tvCourseTime.setText(betweennow);
		// Remarks show only when they contain something other than whitespace.
		if (!TextUtils.isEmpty(remarks) && remarks.trim().length()!= 0) {
			courseDetailViewHolder.llBookComment.setVisibility(View.VISIBLE);
			courseDetailViewHolder.tvBookComment.setText(remarks);
		}else {
			courseDetailViewHolder.llBookComment.setVisibility(View.GONE);
		}
	}

	public void submitComment() {
		if (!CheckNetwork.IsNetworkAvailable(this)) {
			ToastUtil.show(this, "网络连接不可用！");
			return;
		}
		
		// For a reply, the length limit covers only the typed text. Example: a 6-character head
		// plus "ok" trims to 8 characters, and 8 - 6 = 2, which is allowed; an empty reply gives 0
		// and is refused.
		if (hsetComment.isHaveHead()) {
			int wordNum = hsetComment.getText().toString().trim().length()-hsetComment.getHeadLength();
			if (wordNum == 0) {
				ToastUtil.show(this, "回复点什么吧");
				return;
			}else if (wordNum > 240) {
				ToastUtil.show(this, "回复字数最多为240个");
				return;
			}
		}else {
			if (hsetComment.getText().toString().trim().length() == 0) {
				ToastUtil.show(this, "评论不能为空");
				return;
			} else if (hsetComment.getText().toString().trim().length() > 240) {
				ToastUtil.show(this, "评论字数最多为240个");
				return;
			}
		}
		
		String strMind = hsetComment.getText().toString();
		// Removes the first getHeadLength() characters, the reply head, from the untrimmed text,
		// so the head is never sent as part of the content.
		strMind = strMind.substring(hsetComment.getHeadLength());
		RequestParams params = new RequestParams();
		
		// Each part is UTF-8 encoded. touserid is added only for replies, while tonoteid is always
		// sent, which is "0" for a plain comment. A failure while building the parts shows a toast
		// and stops.
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("notes.channelid",
					new StringBody(ConstValue.CHANNEL_ID, Charset.forName("UTF-8")));
			entity.addPart("notes.tableId",
					new StringBody(module_id, Charset.forName("UTF-8")));
			entity.addPart("notes.userid",
					new StringBody(UserInfo.getUserId(), Charset.forName("UTF-8")));
			entity.addPart("notes.content",
					new StringBody(strMind, Charset.forName("UTF-8")));
			entity.addPart("notes.fatherid",
					new StringBody(module_content_ID, Charset.forName("UTF-8")));
			if (hsetComment.isHaveHead()) {
				entity.addPart("notes.touserid",
						new StringBody(comment_on_userid, Charset.forName("UTF-8")));
			}
			entity.addPart("notes.tonoteid",
					new StringBody(comment_on_id, Charset.forName("UTF-8")));
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), "评论失败");
			return;
		}
		
		params.setBodyEntity(entity);

		HttpUtilsSingleton.getInstance().post(
				UrlUtil.preNewUrl("comment/saveCommentAndReturn"), params,
				new RequestCallbackEx<String>() {
					// Clicks are blocked while the post is in flight and re-enabled in onFinish,
					// so the same comment cannot be submitted twice.
					public void onStart() {
						btnSubmit.setClickable(false);
						sp.setMessage("正在发表！");
						sp.show();
						super.onStart();
					}

					public void onFinish() {
						btnSubmit.setClickable(true);
						sp.dismiss();
					}

					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							result = StringUtil.decodeUtf8(result);
							JSONObject resultObject = new JSONObject(result);
							
							// Unlike list parsing, lvl is required here. Any missing key lands in
							// the catch, which shows the failure toast.
							String commentId = resultObject.getString("id");
							
							// 把刚刚发表的评论显示到往期评论列表中
							Map<String, String> myCommentThisTimeMap = new HashMap<String, String>();
							myCommentThisTimeMap.put("name", resultObject.getString("name"));
							myCommentThisTimeMap.put("sex", resultObject.getString("sex"));
							myCommentThisTimeMap.put("headurl", resultObject.getString("imageurl"));
							myCommentThisTimeMap.put("content", resultObject.getString("content"));
							myCommentThisTimeMap.put("time", resultObject.getString("datetime"));
							myCommentThisTimeMap.put("userid", resultObject.getString("userid"));
							myCommentThisTimeMap.put("company", resultObject.getString("company"));
							myCommentThisTimeMap.put("id", commentId);
							myCommentThisTimeMap.put("expert", resultObject.getString("expert"));
							myCommentThisTimeMap.put("noteType", resultObject.getString("noteType"));
							myCommentThisTimeMap.put("comment_on_name", resultObject.getString("answername"));
							myCommentThisTimeMap.put("comment_on_id", resultObject.getString("answerid"));
							myCommentThisTimeMap.put("hit", resultObject.getString("hit"));
							myCommentThisTimeMap.put("lvl", resultObject.getString("lvl"));
							myCommentThisTimeMap.put("myCommentThisTimeFlag", "1");//标记评论是用户刚刚发表的评论
							
							if (myCommentThisTimeList == null) {
								myCommentThisTimeList = new ArrayList<Map<String,String>>();
								myCommentIdThisTimeList = new ArrayList<String>();
							}
							// Inserted at index 0 so the newest post is on top, with its id placed
							// at the same index in the parallel list.
							myCommentThisTimeList.add(0, myCommentThisTimeMap);
							myCommentIdThisTimeList.add(0, commentId);
							
							hsetComment.clearHead();
							hsetComment.setText("");
							// The reply target is reset so the next comment is not sent as a
							// reply.
							comment_on_id = "0";
							comment_on_userid = "0";
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									hsetComment.getWindowToken(), 0);
							
							// Reloads from page 1 with scrolling on. Then the count goes up by
							// one, is broadcast, and is written to the header.
							getCommentList(true, true);
							plvComment.smoothScrollToPosition(1);
							note_counts++;
							sendNoteNumChangedBroadcast();
							courseDetailViewHolder.tvCommentCount
									.setText(" " + note_counts + " ");
							ToastUtil.show(getApplicationContext(), "评论成功");
						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(), "评论失败");
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						super.onNo(error, msg);
						ToastUtil.show(getApplicationContext(), "评论失败");
					}
				});
	}

	public void setFav() {
		// 判断是否联网，联网才可以连接服务器
		if (!new CheckNetwork(this).CheckNetworkAvailable()) {
		} else {
			// "0" means a save request, and any other value deletes the favorite record with that
			// id.
			if (favoriteid.equals("0")) {

				RequestParams params = new RequestParams();
				params.addBodyParameter("favorite.userid", UserInfo.getUserId());
				params.addBodyParameter("favorite.channelid", ConstValue.CHANNEL_ID);
				params.addBodyParameter("favorite.fatherid", module_content_ID);
				HttpUtilsSingleton.getInstance().post("SaveFavorite_1.action",
						params, new RequestCallbackEx<String>() {
							@Override
							public void onYes(ResponseInfo<String> responseInfo) {
								try {
									String result = responseInfo.result;
									if (TextUtils.isEmpty(result)) {
										ToastUtil.show(
												getApplicationContext(), "收藏失败");
									} else {
										result = StringUtil.decodeUtf8(result);
										JSONObject js = new JSONObject(result);
										String newFavoriteId = js.getString("favoriteid");

										// The save only counts when the server returns a non-zero
										// favoriteid, which becomes the id used for a later
										// delete.
										if (!newFavoriteId.equals("0")) {
											favoriteid = newFavoriteId;
											ToastUtil.show(
													getApplicationContext(),
													"收藏成功");
											Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect_f);
											tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
											tvFav.setText("已收藏");
											tvFav.setTextColor(Color.parseColor("#249ddd"));
										} else {
											ToastUtil.show(
													getApplicationContext(),
													"收藏失败");
										}
									}
								} catch (Exception e) {
									ToastUtil.show(getApplicationContext(),
											"收藏失败");
								}
							}

							@Override
							public void onFinish() {

							}
						});
			} else {

				RequestParams params = new RequestParams();
				params.addBodyParameter("favorite.id", favoriteid);

				HttpUtilsSingleton.getInstance().post("DeleteFavorite.action",
						params, new RequestCallbackEx<String>() {

							@Override
							public void onYes(ResponseInfo<String> responseInfo) {
								try {
									String result = responseInfo.result;
									if (!TextUtils.isEmpty(result)) {
										result = StringUtil.decodeUtf8(result);
										// The delete only counts when the decoded body is exactly
										// "ok"; an empty body shows nothing.
										if (result.equals("ok")) {
											favoriteid = "0";
											ToastUtil
													.show(getApplicationContext(),
															"取消收藏");
											Drawable drawableTop = getResources().getDrawable(R.drawable.details_btn_collect);
											tvFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
											tvFav.setText("收藏");
											tvFav.setTextColor(getResources()
													.getColor(
															R.color.study_detail_foot_text_color));
										} else {
											ToastUtil.show(
													getApplicationContext(),
													"取消收藏失败");
										}
									}
								} catch (Exception e) {
									ToastUtil.show(getApplicationContext(),
											"取消收藏失败");
								}

							}

							@Override
							public void onFinish() {

							}
						});

			}

		}
	}

	/**
	 * 显示评论区域
	 */
	public void showCommentArea(String toUserStr) {
		// With a prefix, the prefix becomes the field's head with the cursor after it, and
		// comment_on_id and comment_on_userid keep whatever values they hold. Without a prefix,
		// the field is cleared and both ids return to "0".
		if (!TextUtils.isEmpty(toUserStr)) {
			hsetComment.clearHead();
			hsetComment.setText(toUserStr);
			hsetComment.setSelection(toUserStr.length());
			hsetComment.setHead(toUserStr);
		} else {
			hsetComment.clearHead();
			hsetComment.setText("");
			comment_on_id = "0";
			comment_on_userid = "0";
		}
		// The font panel is hidden, the keyboard is requested for the field, and the toolbar is
		// swapped for the comment bar.
		llFontSize.setVisibility(View.GONE);
		hsetComment.requestFocus();
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.showSoftInput(hsetComment, 0);
		llBottom.setVisibility(View.GONE);
		llComment.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Starts a plain comment with no reply target.
	 */
	public void showCommentArea() {
		showCommentArea("");
	}

	private void hideCommentArea() {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token so the keyboard hides whichever view has focus.
		inputmanger.hideSoftInputFromWindow(getWindow().peekDecorView()
				.getWindowToken(), 0);
		llBottom.setVisibility(View.VISIBLE);
		llComment.setVisibility(View.GONE);
	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
		// 分享链接
		 oks.setUrl(UrlUtil.preUrl(shareUrl));
		// title标题
		oks.setTitle(maintitle);
		
		// text是分享文本，所有平台都需要这个字段
		String shareContent = content == null ? "" : content;
		// The text is the first 50 characters of the content plus "..." and the course link.
		// Example: 120 characters of content are cut to 50 before the suffix, while 30 characters
		// are kept whole.
		oks.setText((shareContent.length()>50?shareContent.substring(0, 50):shareContent)+"..."+
				"课程详细请点击："+UrlUtil.preUrl(shareUrl));
		oks.setImageUrl(UrlUtil.preUrl(extraImgUrl));

		oks.setAddress(UrlUtil.preUrl("share/"));

		// 以对话框模式显示分享页面
		oks.setDialogMode();

		// 设置自定义的外部回调 分享结果的回调方法
		oks.setCallback(new PlatformActionListener() {
			// Every callback posts what = 10 with arg1 set to 1 for complete, 2 for error or 3 for
			// cancel, and the platform object in obj, for the handler below to show.
			public void onError(Platform platform, int action, Throwable arg2) {
				Message msg = new Message();
				msg.what = 10;
				msg.arg1 = 2;
				msg.arg2 = action;
				msg.obj = platform;
				handler.sendMessage(msg);
			}

			public void onComplete(Platform platform, int action,
					HashMap<String, Object> arg2) {
				String platformName = platform.getClass().getSimpleName();
				System.out.println("platformName====" + platformName);
				// Platform class names are shortened to the codes sent to shareSuccess; any other
				// platform is sent under its simple class name.
				if (platformName.contains("TencentWeibo")) {
					platformName = "tencentwb";
				}else if (platformName.contains("Wechat")) {
					platformName = "wx";
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("contentId", module_content_ID);
				params.addBodyParameter("userId", UserInfo.getUserId());
				params.addBodyParameter("platform", platformName);
				
				// The share is reported with a null callback, so its result is not checked.
				HttpUtilsSingleton.getInstance().post("shareSuccess.action",
						params, null);
				
				Message msg = new Message();
				msg.what = 10;
				msg.arg1 = 1;
				msg.arg2 = action;
				msg.obj = platform;
				handler.sendMessage(msg);
			}

			public void onCancel(Platform platform, int action) {
				Message msg = new Message();
				msg.what = 10;
				msg.arg1 = 3;
				msg.arg2 = action;
				msg.obj = platform;
				handler.sendMessage(msg);
			}
		});
		oks.show(context);
	}

	/**
	 * Reads an asset JSON array of objects with ctrlId, resolves each name to a view id in this
	 * package and hides that view. Names that do not resolve are skipped. Any error, such as a
	 * missing asset or bad JSON, silently stops the loop.
	 */
	private void shareNotDisplay() {
		try {
			String json = CommonUtils.getFromAssets(getApplicationContext(),
					"share_not_display");

			Resources res = getResources();
			String packageName = getPackageName();
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String ctrlId = jsonObject.getString("ctrlId");
				int id = res.getIdentifier(ctrlId, "id", packageName);
				if (id != 0) {
					View view = findViewById(id);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending 15-second task so it cannot record history after the activity is
		// gone.
		if (submitHistoryHandler != null && submitHistoryTask != null) {
			submitHistoryHandler.removeCallbacks(submitHistoryTask);
		}
		if (brDownload != null) {
			unregisterReceiver(brDownload);
		}
	}
	
	/**
	 * 通知回调
	 */
	private Handler handler = new Handler() {

		// Handles two kinds of message. CANCEL_NOTIFICATION_TASK cancels the id in arg1 on the
		// manager in obj. what = 10 turns a share result into a 2000 ms notification, but only
		// when the share library's string resource is found, meaning resId > 0.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == CANCEL_NOTIFICATION_TASK) {
				// 取消通知
				NotificationManager nm=(NotificationManager)msg.obj;
				if(nm!=null){
					nm.cancel(msg.arg1);
				}
			} else if (msg.what == 10) {// 更新操作
				// 处理结果
				switch (msg.arg1) {
				// Each case looks up a string resource by name from the share library and does
				// nothing if it is missing.
				case 1: { // 成功
					int resId = cn.sharesdk.framework.utils.R
							.getStringRes(getApplicationContext(),
									"share_completed");
					if (resId > 0) {
						showNotification(2000, getApplicationContext()
								.getString(resId));
					}
				}
					break;
				case 2: { // 失败
					String expName = msg.obj.getClass().getSimpleName();
					if ("WechatClientNotExistException".equals(expName)
							|| "WechatTimelineNotSupportedException"
									.equals(expName)
							|| "WechatFavoriteNotSupportedException"
									.equals(expName)) {// 微信不支持
						int resId = cn.sharesdk.framework.utils.R
								.getStringRes(getApplicationContext(),
										"wechat_client_inavailable");
						if (resId > 0) {
							showNotification(2000, getApplicationContext()
									.getString(resId));
						}
					} else if ("GooglePlusClientNotExistException"
							.equals(expName)) {// G+不支持
						int resId = cn.sharesdk.framework.utils.R
								.getStringRes(getApplicationContext(),
										"google_plus_client_inavailable");
						if (resId > 0) {
							showNotification(2000, getApplicationContext()
									.getString(resId));
						}
					} else if ("QQClientNotExistException".equals(expName)) {// QQ不支持
						int resId = cn.sharesdk.framework.utils.R
								.getStringRes(getApplicationContext(),
										"qq_client_inavailable");
						if (resId > 0) {
							showNotification(2000, getApplicationContext()
									.getString(resId));
						}
					} else if ("YixinClientNotExistException".equals(expName)
							|| "YixinTimelineNotSupportedException"
									.equals(expName)) {// 易信不支持
						int resId = cn.sharesdk.framework.utils.R
								.getStringRes(getApplicationContext(),
										"yixin_client_inavailable");
						if (resId > 0) {
							showNotification(2000, getApplicationContext()
									.getString(resId));
						}
					} else {
						int resId = cn.sharesdk.framework.utils.R
								.getStringRes(getApplicationContext(),
										"share_failed");
						if (resId > 0) {
							showNotification(2000, getApplicationContext()
									.getString(resId));
						}
					}
				}
					break;
				case 3: { // 取消
					int resId = cn.sharesdk.framework.utils.R
							.getStringRes(getApplicationContext(),
									"share_canceled");
					if (resId > 0) {
						showNotification(2000, getApplicationContext()
								.getString(resId));
					}
				}
					break;
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		exit();
	}
	
	private void exit() {
		// The warning shows only while the prompt is enabled for this user and the 15-second timer
		// has not fired yet.
		if (isSaveHistoryAlert() && !hadSubmitHistoryFlag) {
			final SchoDialog dialog = new SchoDialog(context, 2, "提示", "在15秒内退出不能算是已学的课程喔！您确认要退出吗？", "不再提醒");
			dialog.setOkListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (fromPushFlag || fromBrowserFlag) {
						Intent intent = new Intent(NoteActivity.this, TabManager.class);
						intent.putExtra("backToHomeFlag",true);
						startActivity(intent);
					}
					finish();
				}
			});
			// Ticking the checkbox stores false, which turns the warning off for this user id on
			// later exits.
			dialog.setCheckBoxListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					setSaveHistoryAlert(!isChecked);
				}
			});
			dialog.show();

		}else {
			// Push and browser launches return to TabManager with backToHomeFlag, because they may
			// have no screen of this app underneath.
			if (fromPushFlag || fromBrowserFlag) {
				Intent intent = new Intent(NoteActivity.this, TabManager.class);
				intent.putExtra("backToHomeFlag",true);
				startActivity(intent);
			}
			finish();
		}
	}
	/**
	 * Preferences are keyed by user id in the "user_save_history" file. Write errors are ignored.
	 */
	private void setSaveHistoryAlert(boolean flag) {
		try {
			SharedPreferences sp = getSharedPreferences("user_save_history", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(UserInfo.getUserId(), flag);
			editor.commit();
		} catch (Exception e) {
		}
	}
	private boolean isSaveHistoryAlert() {
		// Defaults to true, so the warning shows until the user turns it off or the preferences
		// cannot be read.
		boolean flag = true;
		try {
			SharedPreferences sp = getSharedPreferences("user_save_history", MODE_PRIVATE);
			flag = sp.getBoolean(UserInfo.getUserId(), true);
		} catch (Exception e) {
		}
		return flag;
	}
	
	private void showNotification(long time, String content){
		try {
			Context applicationContext = getApplicationContext();
			NotificationManager nm = (NotificationManager) applicationContext
					.getSystemService(NOTIFICATION_SERVICE);
			// The notification id is fixed, so each new share result replaces the previous one
			// instead of stacking.
			nm.cancel(165191050);
			// 定义Notification的各种属性
			long when = System.currentTimeMillis();
			Notification notification = new Notification(
					R.drawable.icon, content, when);
			// The PendingIntent wraps an empty Intent; FLAG_AUTO_CANCEL removes the notification
			// when it is tapped.
			PendingIntent pi = PendingIntent.getActivity(
					applicationContext, 0,
					new Intent(), PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(applicationContext,
					context.getString(R.string.app_name), content,
					pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(165191050, notification);
			// With time > 0, the handler cancels the same id after time milliseconds; share
			// results pass 2000.
			if(time>0){
				// 延时清除通知
				Message msg = new Message();
				msg.what = CANCEL_NOTIFICATION_TASK;
				msg.obj = nm;
				msg.arg1 = 165191050;
				
				handler.sendMessageDelayed(msg, time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the network, then mounted external storage, then free download slots, and only then
	 * queues the course. Failing any check shows a toast or dialog instead.
	 */
	class DownloadClickListner implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!new CheckNetwork(context).CheckNetworkAvailable()) {
				ToastUtil.show(context, "请检查网络是否可用！");
			} else {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					ToastUtil.show(context, "请检查sd卡是否可用！");
				} else {
					final DownloadManager dm = DownloadService
							.getDownloadManager(context);
					// When the slots are full, the dialog offers to open the download manager
					// screen at pager index 1.
					if (dm.checkDownloadFull(1)) {// 判断下载数量
						final SchoDialog dlg = new SchoDialog(context, "提示",
								"离线课程的数量不能超过" + DownloadManager.MAX_DOWNLOAD_COURSE_NUM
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
					} else {
						// The map carries the same course fields the activity was built from, so
						// DownloadUtil can rebuild a Course from it.
						Map<String, String> map = new HashMap<String, String>();
						map.put("abilityTag", abilityTag);
						map.put("moduleTag", moduleTag);
						map.put("maintitle", maintitle);
						map.put("subtitle", subtitle);
						map.put("content", content);
						map.put("extraImgUrl", extraImgUrl);
						map.put("time", time);
						map.put("note_count", String.valueOf(note_counts));
						map.put("favo_count", favo_count);
						map.put("module_id", module_id);
						map.put("courseid", courseid);
						// Falls back to courseid when module_content_ID is empty.
						if (TextUtils.isEmpty(module_content_ID)) {
							map.put("module_content_ID", courseid);
						}else {
							map.put("module_content_ID", module_content_ID);
						}
						map.put("maximageurl", maximageurl);
						map.put("videourl", videourl);
						map.put("remarks", remarks);
						map.put("introduce", introduce);
						map.put("history", "no");//非历史记录触发的保存动作
						
						Course course = DownloadUtil.getCourseFromMap(map);
						// A course already in the download list is not added again; the label
						// changes only when the receiver sees one of its registered actions.
						if (dm.getDownloadInfoByCourse(course) == null) {
							DownloadService.getDownloadManager(context).addNewDownload(
									map.get("maintitle"), true, false,course);
						} else {
							ToastUtil.show(context, "已添加到离线下载");
						}
					}

				}
			}
		}
	}
}
