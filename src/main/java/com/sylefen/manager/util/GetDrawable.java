/*
 * Maps face codes in text to face drawables. faceCode builds a code from an index, and faceResId
 * finds the drawable by field name. getDrawable scans a SpannableString and lays an image span
 * over every code that resolves, changing the given object in place.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.sylefen.manager.activity.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情代码 "[f000]" … "[f089]" 对应图片 R.drawable.f000 … f089。
 * FaceDialog 用 faceCode 写入代码，这里把代码换回图片；StringUtil.getSpString 也走这里。
 */
public class GetDrawable {

	/** Number of faces, f000 to f089. */
	public static final int FACE_COUNT = 90;

	/**
	 * Exactly three digits are needed, so "[f5]" and "[f0005]" stay plain text.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[f(\\d{3})\\]");

	/** The text code of face number index, e.g. 5 gives "[f005]". */
	public static String faceCode(int index) {
		// Indexes past 999 give more digits, which the pattern never matches.
		return String.format(Locale.US, "[f%03d]", index);
	}

	/** The drawable of face number index, or 0 when there is no such face. */
	public static int faceResId(int index) {
		if (index < 0 || index >= FACE_COUNT) {
			return 0;
		}
		try {
			// Found by field name through reflection. A renamed or missing face drawable makes
			// that index return 0 rather than fail to build.
			return R.drawable.class.getField(String.format(Locale.US, "f%03d", index)).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Puts the face image over each face code of sp and returns sp; other text is left as it is.
	 */
	public SpannableString getDrawable(Context context, SpannableString sp) {
		// 20 dp in pixels, rounded; density 2 gives 40.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		Matcher matcher = FACE_PATTERN.matcher(sp);
		while (matcher.find()) {
			int resId = faceResId(Integer.parseInt(matcher.group(1)));
			if (resId == 0) {
				// Codes the pattern accepts but that have no face, such as "[f095]", stay as text.
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the code from being covered
			// by the image.
			sp.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}
}
