/*
 * Until setParam has been called, a scroll change does nothing beyond scrolling. After that call,
 * every scroll toggles the two shade images, based on the scroll offset, the content view's width
 * and the screen width passed in.
 */
package com.sylefen.manager.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A horizontal strip of tabs with a shade at each end: the left shade shows while the strip is
 * scrolled away from its start, the right one while tabs are left beyond the screen's right edge.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private View ll_content;
	private ImageView leftImage;
	private ImageView rightImage;
	private int mScreenWitdh = 0;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int mScreenWitdh, LinearLayout paramView, ImageView paramView1,
			ImageView paramView2, RelativeLayout rl_column) {
		this.mScreenWitdh = mScreenWitdh;
		ll_content = paramView;
		leftImage = paramView1;
		rightImage = paramView2;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// setParam has not run yet, so there are no images to update.
		if (ll_content == null) {
			return;
		}
		leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
		// The right shade shows while content reaches past the visible window: with 1200px of tabs
		// and a 720px screen, l = 400 gives 1200 > 1120, so it shows; at l = 480, 1200 > 1200 is
		// false, so it hides.
		rightImage.setVisibility(ll_content.getWidth() > l + mScreenWitdh ? View.VISIBLE : View.GONE);
	}
}
