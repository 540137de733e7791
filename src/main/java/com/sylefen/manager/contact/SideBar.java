/*
 * Draws the 26 letters in equal horizontal bands down the view's height and turns a touch's y
 * position into one of those letters. Both setListView and setTextView must be called before the
 * first touch, since onTouchEvent uses both objects directly.
 */
package com.sylefen.manager.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 通讯录右侧的 A–Z 索引条：按下或滑到一个字母时，在浮动的 TextView 中显示该字母，
 * 并把列表滚到列表适配器（SectionIndexer）给出的第一位以该字母开头的联系人；抬起手指时隐藏字母。
 */
public class SideBar extends View {

	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView list;
	private TextView mDialogText;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#555555"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Y is divided by the band height and then clamped, so a drag above or below the bar still
		// picks A or Z; for example, a 520px bar has 20px bands, and y = 45 gives index 2, which
		// is C.
		int idx = (int) (event.getY() / itemHeight());
		if (idx >= LETTERS.length) {
			idx = LETTERS.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(String.valueOf(LETTERS[idx]));
			// The list has no adapter until the friends have loaded.
			if (list.getAdapter() instanceof SectionIndexer) {
				// The letter's char is passed as the section number, so the adapter must treat
				// sections as character codes; a result of -1 leaves the list where it is.
				int position = ((SectionIndexer) list.getAdapter()).getPositionForSection(LETTERS[idx]);
				if (position != -1) {
					list.setSelection(position);
				}
			}
		} else {
			// Any other action, such as UP or CANCEL, hides the floating letter.
			mDialogText.setVisibility(View.INVISIBLE);
		}
		// Returning true claims the gesture, so its later MOVE and UP events keep coming to this
		// view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = itemHeight();
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline is the band's centre plus a third of the text size, which lowers each
			// glyph so it sits visually centred in its band.
			canvas.drawText(String.valueOf(LETTERS[i]), x, itemHeight * i + itemHeight / 2 + paint.getTextSize() / 3,
					paint);
		}
	}

	/** Each letter takes an equal share of the bar's height. */
	private float itemHeight() {
		// Math.max keeps the height at least 1 before layout, so the bands are never zero high.
		return Math.max(1, getHeight()) / (float) LETTERS.length;
	}
}
