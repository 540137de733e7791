/*
 * Draws a round download control. It has a stroked outer ring, a filled pie that grows clockwise
 * from the top in step with progress, and either the percentage text (start state) or a centered
 * start icon (pause state). Callers switch the state with setStartState and setPauseState and feed
 * setProgress; each call stores the value and invalidates, so onDraw repaints from the stored
 * fields.
 */
package com.sylefen.manager.download.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.DisplayUtil;

public class DownloadingStartPauseView extends View {
	
	private static final int STATE_PAUSE = 0;
	private static final int STATE_START = 1;
	
	/**
	 * A new view shows the pause appearance, with the start icon and no progress.
	 */
	private int state = STATE_PAUSE;
	private int progress = 0;
	
	private Paint paint;
	
	private int borderWidth;
	/**
	 * The inset for the inner pie is 4 dp, leaving a gap inside the 2 dp outer ring.
	 */
	private int centerRadiusOffset;
	private int textSize;
	
	private Bitmap bmStart;
	
	public DownloadingStartPauseView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DownloadingStartPauseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownloadingStartPauseView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		textSize = DisplayUtil.dp2px(12);
		
		borderWidth = DisplayUtil.dp2px(2);
		centerRadiusOffset = DisplayUtil.dp2px(4);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(borderWidth);
		
		// The icon is decoded once here and reused on every draw in the pause state.
		bmStart = BitmapFactory.decodeResource(getResources(), R.drawable.course_download_item_btn_start);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#81a0bb"));
		// The oval is inset by the stroke width on each side, so the stroke stays inside the view
		// bounds.
		RectF borderRect = new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
		canvas.drawArc(borderRect, 0, 360, false, paint);
		
		paint.setStyle(Paint.Style.FILL);
		RectF centerRect = new RectF(centerRadiusOffset, centerRadiusOffset, getWidth() - centerRadiusOffset, getHeight() - centerRadiusOffset);
		if (state == STATE_START) {
			paint.setColor(Color.parseColor("#4de25b"));
		} else {
			paint.setColor(Color.parseColor("#bed0dc"));
		}
		// The sweep starts at 270 degrees, the top, and uses integer math. Progress 25 gives
		// 25*360/100 = 90 degrees, a quarter. Progress 33 gives 11880/100 = 118 degrees.
		canvas.drawArc(centerRect, 270, progress * 360 / 100, true, paint);
		
		if (state == STATE_START) {
			paint.setColor(Color.parseColor("#6f6f6f"));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// Shifts the baseline so the text's box is centered on the view's middle: half the
			// font height minus the descent.
			float offY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
			canvas.drawText(progress + "%", getWidth() / 2, getHeight() / 2 + offY, paint);
		} else {
			canvas.drawBitmap(bmStart, (getWidth() - bmStart.getWidth()) / 2, (getHeight() - bmStart.getHeight()) / 2, paint);
		}
	}
	
	public void setStartState() {
		state = STATE_START;
		invalidate();
	}
	
	public void setPauseState() {
		state = STATE_PAUSE;
		invalidate();
	}
	
	public void setProgress(int progress) {
		// Values are clamped to 0..100. For example, 150 is stored as 100 and -5 as 0, so the
		// sweep never passes a full circle.
		if (progress > 100) {
			this.progress = 100;
		} else if (progress < 0) {
			this.progress = 0;
		} else {
			this.progress = progress;
		}
		invalidate();
	}

}
