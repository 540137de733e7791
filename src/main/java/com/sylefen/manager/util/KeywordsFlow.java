/*
 * Creates its children itself. Each go2Show removes every child and builds fresh TextViews from
 * the keyword list, so views are never reused between batches. Keywords pile up across
 * feedKeywordsFlow calls until rubKeywords. Feed, show, then rub keeps one batch per show. A
 * go2Show before the view has a width is parked in pendingAnimType and replayed once onSizeChanged
 * reports a size.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A cloud of tappable keywords: feedKeywordsFlow picks a batch of at most MAX keywords, go2Show
 * lays them out one per band of the height at a random horizontal place and animates them in,
 * rubKeywords forgets the batch. A tap on a keyword reaches the item click listener with its
 * TextView.
 */
public class KeywordsFlow extends FrameLayout {
	private static final int MAX = 10;

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration;
	private View.OnClickListener itemClickListener;
	/** The animation type of a go2Show that waits for the first layout; 0 when none waits. */
	private int pendingAnimType;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	/** Feeds a random batch of at most MAX keywords of the list. */
	public static void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		// The copy is shuffled, so the caller's list keeps its order. The view's own Random is
		// used.
		Collections.shuffle(copy, keywordsFlow.random);
		// From a list of 25, ten shuffled keywords are added; from a list of 4, all four.
		keywordsFlow.keywords.addAll(copy.subList(0, Math.min(MAX, copy.size())));
	}

	public void rubKeywords() {
		keywords.clear();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Replays only when a show is waiting and the new width is real.
		if (pendingAnimType != 0 && w > 0) {
			final int animType = pendingAnimType;
			// Laid out again after this pass, with the keywords added.
			post(new Runnable() {
				public void run() {
					go2Show(animType);
				}
			});
		}
	}

	/**
	 * Replaces the keywords on screen with the fed batch. Type 1 shrinks them in from twice their
	 * size, any other type grows them from nothing. Before the first layout it waits for it.
	 */
	public void go2Show(int animType) {
		if (getWidth() == 0) {
			// Only the latest type is kept; another call before layout replaces it.
			pendingAnimType = animType;
			return;
		}
		pendingAnimType = 0;
		removeAllViews();
		// A height of 500 with 10 keywords gives bands of 50 and tops 0, 50, … 450. With no
		// keywords the max avoids division by zero, and the view is only cleared.
		int band = getHeight() / Math.max(1, keywords.size());
		for (int i = 0; i < keywords.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(keywords.get(i));
			// Each channel stays below 160, keeping text away from white.
			tv.setTextColor(Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
			// 14 to 19 sp.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(6));
			// Read when the views are built. A listener set after go2Show does not reach keywords
			// already shown.
			tv.setOnClickListener(itemClickListener);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// A width of 720 places the left edge between 0 and 359. The max keeps nextInt above 0
			// when the width is 1.
			lp.leftMargin = random.nextInt(Math.max(1, getWidth() / 2));
			lp.topMargin = i * band;
			addView(tv, lp);

			// Type 1 scales from 2 down to 1 and any other type from 0 up to 1, both about the
			// view's centre.
			float from = animType == 1 ? 2f : 0f;
			AnimationSet anim = new AnimationSet(true);
			anim.addAnimation(new AlphaAnimation(0f, 1f));
			anim.addAnimation(new ScaleAnimation(from, 1f, from, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			// Without setDuration this is 0, so keywords appear without visible animation.
			anim.setDuration(duration);
			tv.startAnimation(anim);
		}
	}
}
