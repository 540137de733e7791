/*
 * Pages through a list of images given as a JSON array of URLs in the imgUrlArr extra. Each URL
 * gets its own DisplayImageFragment inside a ViewPager, and a "current/total" counter follows the
 * selected page. The title bar uses the same timed slide-in and auto-hide scheme as the web
 * viewer, with animationFlag blocking overlapping animations. Because the fragments handle the
 * taps on images, the toggle arrives through the OnImageViewClickListener callback. A history
 * record is submitted 15 s after creation when courseId is set, and onDestroy removes both pending
 * tasks.
 */
package com.sylefen.manager.imageview;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.CourseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the fragment's click callback, so a tap on any page's image reaches toggleTitle.
 */
public class DisplayImageActivity extends FragmentActivity implements
		DisplayImageFragment.OnImageViewClickListener
{
	private static final int TITLE_SHOW_TIME = 3000;
	private static final int ANIMI_TIME = 200;

	private RelativeLayout rlTitle;
	private Button btnBack;
	private TextView tvTitle;
	private TextView tvPageNum;
	private Animation showTitleAnimation;
	private Animation hideTitleAnimation;

	private String courseId;
	private String courseTitle;
	private String imgUrlArr;
	private String resType;
	private ViewPager vpMain;

	private Handler handler;
	private Runnable hideTitleRunnable;

	// 动画执行标记
	private boolean animationFlag;

	private DisplayImageFragmentAdapter adapter;
	/**
	 * Filled in parallel with fragmentList, one URL for each fragment at the same index.
	 */
	private List<String> imgUrlList;
	private List<Fragment> fragmentList;

	private Runnable submitHistoryTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_image);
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

		initAnimation();
		initData();
		initView();

		submitHistoryTask = new Runnable()
		{
			@Override
			public void run()
			{
				// Submits only for a non-empty course id. The same delayed task is removed in
				// onDestroy if the activity closes first.
				if (!TextUtils.isEmpty(courseId))
				{
					CourseUtil
							.submitHistory(
									new StringBuilder(String.valueOf(System.currentTimeMillis()))
											.toString(), "", courseId);
				}
			}
		};
		handler.postDelayed(submitHistoryTask, 15000);
	}

	/**
	 * Show slides the bar down from one own-height above its place. Hide slides it up by the same
	 * amount. Both take ANIMI_TIME ms.
	 */
	private void initAnimation()
	{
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
				// Queues the auto-hide 3000 ms after the bar has fully appeared.
				handler.postDelayed(hideTitleRunnable, TITLE_SHOW_TIME);
			}
		});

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
				// Removes a queued auto-hide, so a manual hide is not followed by a second hide
				// later.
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
				// Set GONE at the end, since the bar would otherwise return to its place when the
				// translation finishes.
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
		imgUrlArr = getIntent().getStringExtra("imgUrlArr");

		imgUrlList = new ArrayList<String>();
		fragmentList = new ArrayList<Fragment>();

		// Example: '["a.png","b.png"]' yields two fragments, each with resType and its own URL as
		// arguments. Malformed JSON throws. It is caught here, which keeps any entries already
		// added.
		try
		{
			// A null or empty extra leaves both lists empty, so the pager has no pages and the
			// counter reads "1/0".
			if (!TextUtils.isEmpty(imgUrlArr))
			{
				JSONArray jsonArray = JSONArray.parseArray(imgUrlArr);
				for (int i = 0; i < jsonArray.size(); i++)
				{
					imgUrlList.add(jsonArray.getString(i));
					DisplayImageFragment fragment = new DisplayImageFragment();
					Bundle args = new Bundle();
					args.putString("resType", resType);
					args.putString("imgUrl", jsonArray.getString(i));
					fragment.setArguments(args);
					fragmentList.add(fragment);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	private void initView()
	{
		// "3" requests portrait and "4" requests landscape. Any other value leaves the orientation
		// unchanged.
		if (resType.equals("3"))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (resType.equals("4"))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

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
		tvPageNum = (TextView) findViewById(R.id.tv_page_num);
		// Starts at the first page, because the pager opens at position 0.
		tvPageNum.setText("1/" + fragmentList.size());
		vpMain = (ViewPager) findViewById(R.id.vp_main);
		adapter = new DisplayImageFragmentAdapter(this.getSupportFragmentManager(),
				fragmentList);

		vpMain.setAdapter(adapter);
		vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Positions are zero-based. Selecting position 2 of 5 pages shows "3/5".
				tvPageNum.setText(new StringBuilder().append(position + 1)
						.append("/").append(fragmentList.size()).toString());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		toggleTitle();
	}

	/**
	 * Called by a DisplayImageFragment when its image is tapped.
	 */
	@Override
	public void onClick()
	{
		toggleTitle();
	}

	private void toggleTitle()
	{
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

		if (hideTitleRunnable != null)
		{
			handler.removeCallbacks(hideTitleRunnable);
		}
		if (submitHistoryTask != null)
		{
			handler.removeCallbacks(submitHistoryTask);
		}
	}

	/**
	 * Static nested class, so it holds no reference to the activity.
	 */
	public static class DisplayImageFragmentAdapter extends FragmentPagerAdapter
	{
		private List<Fragment> fraList;

		public DisplayImageFragmentAdapter(FragmentManager fm,
				List<Fragment> fragmentList)
		{
			super(fm);

			// Stores the caller's list itself, not a copy.
			fraList = fragmentList;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns null when the list is null or the position is past the last index. getCount
			// keeps pager requests within the list's size.
			return (fraList == null || position > fraList.size() - 1) ? null
					: fraList.get(position);
		}

		@Override
		public int getCount()
		{
			return (fraList == null) ? 0 : fraList.size();
		}
	}
}
