/*
 * Draws task nodes joined by curved connector lines and reports which node a tap lands on.
 * setPoints samples a quadratic Bézier into a polyline, and setTaskHolder queues a node; neither
 * redraws, so callers must trigger invalidation. onDraw paints every polyline first, then each
 * node as a circle, logo, star row and title, and rebuilds eventRect with one hit box per drawn
 * node. onTouchEvent checks press and release points against those boxes, so taps only resolve
 * after at least one draw.
 */
package com.sylefen.module.task.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.module.task.adapter.TaskGroupAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CubicBezierCurve extends View {

	String tag = "CubicBezierCurve";

	/**
	 * Circle, with a float stroke line
	 * 
	 */
	public static class Circle {
		public float x;
		public float y;
		public float r;
		public int color;

		public Circle(float x, float y, float r, int color) {
			this.x = x;
			this.y = y;
			this.r = r;
			this.color = color;
		}
	}

	/**
	 * A centered Bitmap
	 */
	public static class Img {
		public Bitmap bitmap;
		public float x, y;
		public int width, height;

		public Img(Bitmap bitmap, float x, float y, int width, int height) {
			this.bitmap = bitmap;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Task Type
	 */
	public static class TaskHolder {
		public Circle circle;
		public Img logo;
		public int level;
		public Bitmap starBg, starFg;
		public String title;
		public int textColor;
		public float textSize;
		public Typeface typeface;

		public TaskHolder(Circle circle, Img logo, int level, Bitmap starBg, Bitmap starFg, String title, int textColor, float textSize, Typeface typeface) {
			this.circle = circle;
			this.logo = logo;
			this.level = level;
			this.starBg = starBg;
			this.starFg = starFg;
			this.title = title;
			this.textColor = textColor;
			this.textSize = textSize;
			this.typeface = typeface;
		}

	}

	public static class Point {
		public float x;
		public float y;

		public Point() {
			this(0, 0);
		}

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "Point [x=" + x + ", y=" + y + "]";
		}

	}

	/**
	 * One paint shared by all drawing; onDraw resets style, color and width before each shape
	 * because earlier steps leave their settings behind.
	 */
	Paint mPaint;
	Path mPath;
	float STROKE, TEXT_STROKE;
	float STROKE_WIDTH, LINE_WIDTH;

	public CubicBezierCurve(Context context) {
		super(context);
		init(context);
	}

	public CubicBezierCurve(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CubicBezierCurve(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	Point mStart = new Point();
	Point mControl1 = new Point();
	Point mControl2 = new Point();
	Point mEnd = new Point();

	Random mRandom = new Random();

	private TextPaint textPaint;
	private Rect rect;
	/**
	 * Each inner list is one sampled curve drawn as connected line segments.
	 */
	private List<List<Point>> pp = new ArrayList<List<Point>>();
	private List<TaskHolder> taskHolders = new ArrayList<TaskHolder>();
	/**
	 * Hit boxes rebuilt on every draw, in the draw order of non-null holders; the touch callback
	 * reports positions in this list.
	 */
	private List<Rect> eventRect = new ArrayList<Rect>();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d(tag, toString() + "onDraw");
		// Color.parseColor throws IllegalArgumentException if the resource string is not a valid
		// color.
		mPaint.setColor(Color.parseColor(this.getResources().getString(R.string.line_color)));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(LINE_WIDTH);

		for (List<Point> lp : pp) {
			if (lp != null) {
				System.out.println("draw curve ! ...");
				// Never empty for curves from setPoints, since sampling always adds the t = 0
				// point.
				Point s = lp.get(0);
				mPath.reset();
				mPath.moveTo(s.x, s.y);
				for (int i = 1; i < lp.size(); i++) {
					mPath.lineTo(lp.get(i).x, lp.get(i).y);
				}
				canvas.drawPath(mPath, mPaint);
			}
		}
		eventRect.clear();
		for (TaskHolder holder : taskHolders) {
			if (holder != null) {
				// The white outer circle
				mPaint.setStrokeWidth(STROKE_WIDTH);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.WHITE);
				// Drawing the white disc STROKE larger first and the colored disc on top leaves a
				// white ring of width STROKE.
				canvas.drawCircle(holder.circle.x, holder.circle.y, holder.circle.r + STROKE, mPaint);

				// The colored circle.
				mPaint.setStrokeWidth(STROKE_WIDTH);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(holder.circle.color);
				canvas.drawCircle(holder.circle.x, holder.circle.y, holder.circle.r, mPaint);

				// The centered label image
				rect.left = (int) (holder.logo.x - holder.logo.width / 2);
				rect.top = (int) (holder.logo.y - holder.logo.height / 2);
				rect.right = (int) (holder.logo.x + holder.logo.width / 2);
				rect.bottom = (int) (holder.logo.y + holder.logo.height / 2);

				canvas.drawBitmap(holder.logo.bitmap, null, rect, mPaint);

				// Stars
				if (holder.level >= 0) {
					// Starting 1.5 star widths left of the center puts a row of three stars
					// centered on the circle; the top sits a third of a star height above the
					// circle's bottom so the row overlaps the edge.
					rect.left = (int) (holder.circle.x - holder.starBg.getWidth() * 1.5);
					rect.top = (int) (holder.circle.y + holder.circle.r - holder.starBg.getHeight() / 3);
					rect.right = rect.left + holder.starBg.getWidth();
					rect.bottom = rect.top + holder.starBg.getHeight();

					int i;
					// The first level slots get the filled star and the rest up to three get the
					// empty one, for example level 2 draws two filled and one empty; a level above
					// 3 draws more filled stars and no empty ones.
					for (i = 0; i < holder.level; i++) {
						canvas.drawBitmap(holder.starFg, null, rect, mPaint);
						rect.left = rect.left + holder.starFg.getWidth();
						rect.right = rect.left + holder.starFg.getWidth();
					}
					for (i = holder.level; i < 3; i++) {
						canvas.drawBitmap(holder.starBg, null, rect, mPaint);
						rect.left = rect.left + holder.starBg.getWidth();
						rect.right = rect.left + holder.starBg.getWidth();
					}

				}

				// Title text metrics and baseline
				mPaint.setTextSize(holder.textSize + TEXT_STROKE);
				mPaint.setColor(Color.WHITE);
				mPaint.setTypeface(holder.typeface);
				mPaint.setTextAlign(Paint.Align.CENTER);
				Paint.FontMetrics fm = mPaint.getFontMetrics();
				int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
				String text = holder.title;

				float shader_x_start = holder.circle.x - TaskGroupAdapter.TASK_W / 2;
				float shader_x_end = holder.circle.x + TaskGroupAdapter.TASK_W / 2;
				float drawY;
				if (holder.level >= 0) {
					// The star loops moved only left and right, so rect.bottom is still the bottom
					// of the star row.
					drawY = rect.bottom + 5;
				} else {
					drawY = holder.circle.y + holder.circle.r + 5;
				}
				mPaint.measureText(text);
				// Turns the top edge drawY into a baseline: with ascent -30 and descent 8,
				// textHeight is 38 and baselineY is 19 - 8 + 19 = 30, so the glyph tops land at
				// drawY.
				float baselineY = textHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
				{
					mPaint.setTextSize(holder.textSize);
					mPaint.setColor(holder.textColor);
					canvas.drawText(text, holder.circle.x, drawY + baselineY, mPaint);
					Rect tmp_rect = new Rect();
					// The hit box spans the task cell width, from the top of the colored circle
					// down to twice the baseline offset below drawY.
					tmp_rect.left = (int) (holder.circle.x - TaskGroupAdapter.TASK_W / 2);
					tmp_rect.right = (int) (holder.circle.x + TaskGroupAdapter.TASK_W / 2);
					tmp_rect.top = (int) (holder.circle.y-holder.circle.r);
					tmp_rect.bottom = (int) (drawY+2*baselineY);
					eventRect.add(tmp_rect);
				}
			}
		}
	}

	private void init(Context context) {
		// Pixel sizes come from DisplayUtil.dp2px, so the ring, line and text padding follow
		// screen density.
		STROKE = DisplayUtil.dp2px(2);
		TEXT_STROKE = DisplayUtil.dp2px(2);
		LINE_WIDTH = DisplayUtil.dp2px(1);
		STROKE_WIDTH = DisplayUtil.dp2px(2);
		mPath = new Path();
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setAntiAlias(true); // 抗锯齿
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(STROKE_WIDTH);
		mPaint.setTextSize(25);

		textPaint = new TextPaint(mPaint);
		rect = new Rect();
	}

	public void setPoints(Point start, Point con, Point end) {
		this.pp.add(calculatePointsConic(start, con, end));
	}

	/**
	 * Leaves eventRect alone; old hit boxes stay active until the next draw replaces them.
	 */
	public void clearCashs() {
		pp.clear();
		taskHolders.clear();
	}

	public void setTaskHolder(TaskHolder holder) {
		this.taskHolders.add(holder);
	}

	/**
	 * Evaluates the quadratic Bézier (1-t)²·start + 2t(1-t)·con + t²·end, with t going up from 0
	 * in float steps of 0.1 while t stays at or below 1.
	 */
	private List<Point> calculatePointsConic(Point start, Point con, Point end) {
		List<Point> points = new ArrayList<Point>();
		for (float i = 0; i <= 1; i += 0.1) {
			float tempX = (1 - i) * (1 - i) * start.x + 2 * i * (1 - i) * con.x + i * i * end.x;
			float tempY = (1 - i) * (1 - i) * start.y + 2 * i * (1 - i) * con.y + i * i * end.y;
			Point temp = new Point(tempX, tempY);
			points.add(temp);
		}
		return points;
	}

	/**
	 * Same sampling idea with the cubic Bernstein form and two control points, at a finer step of
	 * 0.001.
	 */
	private List<Point> calculatePoints(Point start, Point con1, Point con2, Point end) {
		List<Point> points = new ArrayList<Point>();
		for (float i = 0; i <= 1; i += 0.001) {
			float tempX = (1 - i) * (1 - i) * (1 - i) * start.x + 3 * i * (1 - i) * (1 - i) * con1.x + 3 * i * i * (1 - i) * con2.x + i * i * i * end.x;
			float tempY = (1 - i) * (1 - i) * (1 - i) * start.y + 3 * i * (1 - i) * (1 - i) * con1.y + 3 * i * i * (1 - i) * con2.y + i * i * i * end.y;
			Point temp = new Point(tempX, tempY);
			points.add(temp);
		}
		return points;
	}

	public static Point maxCordinateX(Point a, Point b) {
		// Returns b when the x values are equal.
		Point c = (a.x > b.x) ? a : b;
		return c;
	}

	public static interface OnTaskClickListener {
		void onTaskClick(int taskIndex);
	}

	OnTaskClickListener mOnTaskClickListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true for the press keeps the view receiving the rest of the gesture, which is
		// what delivers ACTION_UP here.
		case MotionEvent.ACTION_DOWN: {
			mStart.x = event.getX();
			mStart.y = event.getY();
			return true;
		}
		case MotionEvent.ACTION_UP: {
			mEnd.x = event.getX();
			mEnd.y = event.getY();
			// Only the first box holding both points fires, and a press and release on different
			// tasks fire nothing.
			for (int i = 0; i < eventRect.size(); i++) {
				if (clickInTaskRect(mStart, mEnd, eventRect.get(i))) {
					if (mOnTaskClickListener != null) {
						mOnTaskClickListener.onTaskClick(i);
					}
					break;
				}
			}
		}
		}

		return super.onTouchEvent(event);
	}

	private boolean clickInTaskRect(Point a, Point b, Rect rect) {
		return pointInRect(a, rect) && pointInRect(b, rect);
	}

	private boolean pointInRect(Point p, Rect rect) {
		// Strict comparisons, so a point exactly on an edge counts as outside.
		return ((p.x > rect.left && p.x < rect.right) && (p.y > rect.top && p.y < rect.bottom));
	}

	public void setOnTaskClickListener(OnTaskClickListener mOnTaskClickListener) {
		this.mOnTaskClickListener = mOnTaskClickListener;
	}

}
