/*
 * Shows a web page named by intent extras in a WebView under a title bar that hides itself.
 * onCreate reads the extras, builds the two slide animations and then calls initView, which loads
 * the URL and makes the first toggleTitle call. When the show animation ends, hideTitleRunnable is
 * posted for TITLE_SHOW_TIME, and a tap anywhere (down and up within CLICK_OFFSET) toggles the bar
 * again. animationFlag blocks toggles while either animation runs. Fifteen seconds after creation
 * a history record is submitted when courseId is set, and onDestroy removes both pending
 * callbacks.
 */
package com.sylefen.manager.imageview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

public class DisplayHtmlActivity extends BaseActivity
{
	/**
	 * Milliseconds the bar stays fully shown before hideTitleRunnable slides it away.
	 */
	private static final int TITLE_SHOW_TIME = 3000;
	private static final int ANIMI_TIME = 200;

	/**
	 * Largest movement in raw pixels, on each axis, between ACTION_DOWN and ACTION_UP for the
	 * touch to still count as a tap.
	 */
	private static final int CLICK_OFFSET = 5;

	/**
	 * Raw screen position of the last ACTION_DOWN, compared against the matching ACTION_UP in
	 * dispatchTouchEvent.
	 */
	private float touchDownPointX;
	private float touchDownPointY;

	private RelativeLayout rlTitle;
	private Button btnBack;
	private TextView tvTitle;
	private WebView wvMain;

	private Animation showTitleAnimation;
	private Animation hideTitleAnimation;

	private String courseTitle;
	private String courseId;
	private String resType;
	private String htmlUrl;

	private Handler handler;
	private Runnable hideTitleRunnable;

	// 动画执行标记
	private boolean animationFlag;

	/**
	 * Posted once from onCreate and removed in onDestroy, so leaving within 15 seconds submits
	 * nothing.
	 */
	private Runnable submitHistoryTask;

	private SchoProgress sp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_html);
		// Created in onCreate, so it posts to the main thread's looper, where the runnables may
		// touch views.
		handler = new Handler();

		hideTitleRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				rlTitle.clearAnimation();
				rlTitle.startAnimation(hideTitleAnimation);
			}
		};

		// initAnimation has to run before initView, because initView ends with toggleTitle, which
		// starts one of these animations. initData has to run first, because initView reads
		// courseTitle and htmlUrl.
		initAnimation();
		initData();
		initView();

		submitHistoryTask = new Runnable()
		{
			@Override
			public void run()
			{
				if (!TextUtils.isEmpty(courseId))
				{
					// Passes the current time in milliseconds, as a decimal string, together with
					// an empty string and the course id.
					CourseUtil
							.submitHistory(
									new StringBuilder(String.valueOf(System.currentTimeMillis()))
											.toString(), "", courseId);
				}
			}
		};
		handler.postDelayed(submitHistoryTask, 15000);
	}

	private void initAnimation()
	{
		// Slides the bar from one full height above its place (-1.0 of its own height) down to its
		// normal position over ANIMI_TIME ms.
		showTitleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		showTitleAnimation.setDuration(ANIMI_TIME);
		showTitleAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				animationFlag = true;
				// Made visible at the start, so the bar is drawn while it slides in from the GONE
				// state.
				rlTitle.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animationFlag = false;
				// Each completed show queues the auto-hide, so the bar disappears 3000 ms after it
				// finishes sliding in.
				handler.postDelayed(hideTitleRunnable, TITLE_SHOW_TIME);
			}
		});

		// Reverse of the show animation: moves the bar from its place up by its own full height.
		hideTitleAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		hideTitleAnimation.setDuration(ANIMI_TIME);
		hideTitleAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Drops any queued auto-hide, so a hide started by a tap is not followed 3 s later
				// by a second hide run on an already hidden bar.
				if (hideTitleRunnable != null)
				{
					handler.removeCallbacks(hideTitleRunnable);
				}

				animationFlag = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The translation does not persist after it ends, so the bar is set GONE here.
				// Otherwise it would snap back into view.
				rlTitle.setVisibility(View.GONE);
				animationFlag = false;
			}
		});
	}

	private void initData()
	{
		courseTitle = getIntent().getStringExtra("courseTitle");
		courseId = getIntent().getStringExtra("courseId");
		resType = getIntent().getStringExtra("resType");
		htmlUrl = getIntent().getStringExtra("htmlUrl");
		Log.v("htmlviewer", htmlUrl);
	}

	private void initView()
	{
		// Progress dialog shown while a page loads; it cannot be dismissed by touching outside it.
		sp = SchoProgress.createDialog(this);
		sp.setCanceledOnTouchOutside(false);

		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(courseTitle);

		wvMain = (WebView) findViewById(R.id.wv_main);
		wvMain.getSettings().setJavaScriptEnabled(true);
		// 网页大小调整
		wvMain.getSettings().setSupportZoom(true);
		wvMain.getSettings().setBuiltInZoomControls(true);

		// Together with overview mode, the wide viewport lets the page lay out at its own width
		// and open zoomed out to fit the screen.
		wvMain.getSettings().setUseWideViewPort(true);
		wvMain.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wvMain.getSettings().setLoadWithOverviewMode(true);

		wvMain.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);

				// Shown on each page start and dismissed in onPageFinished or onReceivedError.
				sp.show();
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				sp.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description,
						failingUrl);
				sp.dismiss();
				ToastUtil.show(DisplayHtmlActivity.this, "加载失败");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every link the page tries to follow is sent to another app as an ACTION_VIEW
				// intent. If starting it throws, nothing happens. Returning true in all cases
				// keeps the WebView on the current page.
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
				catch (Exception e)
				{
				}

				return true;
			}
		});

		wvMain.loadUrl(UrlUtil.preUrl(htmlUrl));

		// Plays whichever animation matches the bar's starting visibility. If the layout starts it
		// GONE, it slides in and then hides itself after TITLE_SHOW_TIME.
		toggleTitle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Overridden at the activity level so taps on the WebView are seen before the WebView
		// consumes them.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchDownPointX = event.getRawX();
			touchDownPointY = event.getRawY();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Example: down at (100, 200) and up at (104, 197) moves 4 and 3 pixels, both within
			// 5, so the bar toggles. An up at (106, 200) counts as a drag and does not toggle it.
			if (Math.abs(event.getRawX() - touchDownPointX) <= CLICK_OFFSET
					&& Math.abs(event.getRawY() - touchDownPointY) <= CLICK_OFFSET)
			{
				toggleTitle();
			}
		}

		// The event is passed on in every case, so the WebView still scrolls and zooms on these
		// same touches.
		return super.dispatchTouchEvent(event);
	}

	private void toggleTitle()
	{
		// Taps are ignored while a slide is running, so a second animation cannot cut into one
		// already playing.
		if (!animationFlag)
		{
			if (rlTitle.getVisibility() == View.GONE)
			{
				rlTitle.clearAnimation();
				rlTitle.startAnimation(showTitleAnimation);
			}
			else
			{
				rlTitle.clearAnimation();
				rlTitle.startAnimation(hideTitleAnimation);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Removes both pending tasks, so neither animates views nor submits history after the
		// activity is gone.
		if (hideTitleRunnable != null)
		{
			handler.removeCallbacks(hideTitleRunnable);
		}
		if (submitHistoryTask != null)
		{
			handler.removeCallbacks(submitHistoryTask);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key first steps back through the WebView's history and only closes the activity
		// when there is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvMain.canGoBack())
		{
			wvMain.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
