/*
 * Draws the answer letter for a choice index onto a background picture and returns the result as a
 * Drawable. Index 0 gives 'A', and index 2 gives 'C'. The selected background gets white text, and
 * the unselected one gets dark grey. The letter is 14sp and is centred both ways.
 */
package com.sylefen.manager.exam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.sylefen.manager.activity.R;
import com.sylefen.module.task.util.CommonUtils;

public class ExamUtil {
	public static Drawable getChoiceCharDrawable(Context context, int choiceIndex, boolean selected) {
		// Indexes of 26 or more give characters past 'Z'.
		char choice = (char) ('A' + choiceIndex);
		Bitmap bgBitMap;
		if (selected) {
			bgBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.exam_choice_selected);
		} else {
			bgBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.exam_choice_unselected);
		}
		int w = bgBitMap.getWidth();
		int h = bgBitMap.getHeight();
		// A new ARGB_8888 bitmap of the same size is the surface drawn on, and the decoded
		// resource is only copied onto it.
		Bitmap newBitMap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitMap);
		TextPaint paint = new TextPaint();
		canvas.drawBitmap(bgBitMap, 0, 0, paint);
		paint.setColor(Color.parseColor(selected ? "#ffffff" : "#404040"));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(CommonUtils.sp2px(context, 14));
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int x = w / 2;
		// baseline that centers the text vertically
		int y = (h - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(choice + "", x, y, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		BitmapDrawable mBitmapDrawable = new BitmapDrawable(context.getResources(), newBitMap);
		return mBitmapDrawable;
	}
}
