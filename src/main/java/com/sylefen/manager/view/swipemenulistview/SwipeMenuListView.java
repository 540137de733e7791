/*
 * Lets a horizontal drag scroll one row's MenuLayout instead of the list. On ACTION_DOWN the list
 * records the start point and the touched row, and closes any row that is already open. Moves are
 * classified once by checkSwipe as a swipe or a scroll. On ACTION_UP or ACTION_CANCEL a swiped row
 * settles fully open or shut. touchState, touchView and openView carry this state from event to
 * event. MenuAdapter clears openView when it rebinds that row.
 */
package com.sylefen.manager.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows slide left under the finger to show a menu of buttons (built by the
 * SwipeMenuCreator) on their right. A row opens when swiped past half its menu's width, and only
 * one row is open at a time; a touch elsewhere closes it. A menu button reports the row's position
 * and the button's index to the OnMenuItemClickListener; the menu then closes unless the listener
 * returns true.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * TOUCH_NONE lasts until a move is classified. TOUCH_SWIPE holds while a row follows the
	 * finger, and TOUCH_SCROLL once the list owns the gesture. TOUCH_CLOSING covers the rest of a
	 * gesture whose down did nothing but close an open row.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;
	private static final int TOUCH_CLOSING = 3;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	/**
	 * How far in pixels a finger must move before the gesture counts as a swipe or a scroll.
	 */
	private int touchSlop;
	private float downX;
	private float downY;
	/**
	 * The row's scroll offset at the down, so a drag continues from where the row already sits.
	 * Example: a row open at 200 dragged 50 px right goes to 150.
	 */
	private int downScrollX;
	private int touchState = TOUCH_NONE;
	private MenuLayout touchView;
	/**
	 * The single row left open by the last swipe, or null.
	 */
	private MenuLayout openView;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter is wrapped so that each row view becomes a MenuLayout; a null adapter is
		// passed through unwrapped.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			touchState = TOUCH_NONE;
			// Header and footer views are not MenuLayouts, so touchView is null for them and they
			// never swipe.
			int position = pointToPosition((int) downX, (int) downY);
			View view = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchView = view instanceof MenuLayout ? (MenuLayout) view : null;
			// Only a down on the open row's menu strip leaves it open, so its buttons can take the
			// click. Any other down closes it and claims the whole gesture.
			if (openView != null && (openView != touchView || !openView.isInMenu(downX))) {
				// a touch outside the open menu only closes it
				openView.close();
				openView = null;
				touchView = null;
				// Returning true routes this gesture's remaining events to onTouchEvent.
				touchState = TOUCH_CLOSING;
				return true;
			}
			// 0 for a closed row, menuWidth for the open one.
			downScrollX = touchView == null ? 0 : touchView.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a move becomes a swipe the list takes over the events, and the row's children
			// receive a cancel in place of the press.
			if (checkSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// After a closing down, every event up to up or cancel is consumed, so the closing tap
		// neither clicks a row nor scrolls the list.
		if (touchState == TOUCH_CLOSING) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchState = TOUCH_NONE;
			}
			return true;
		}
		// Moves that skip onInterceptTouchEvent, as happens once no child holds the gesture, are
		// classified here instead.
		if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_NONE) {
			checkSwipe(ev);
		}
		if (touchState == TOUCH_SWIPE) {
			if (action == MotionEvent.ACTION_MOVE) {
				// The row scrolls by the finger's leftward travel since the down. Example: a
				// closed row, down at x 300 and now at x 220, gives swipeTo(0 - (-80)) = 80.
				// swipeTo clamps the result to 0..menuWidth.
				touchView.swipeTo(downScrollX - (int) (ev.getX() - downX));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// settle snaps the row fully open or shut; only a row that ends open is recorded
				// as openView.
				if (touchView.settle()) {
					openView = touchView;
				}
				touchState = TOUCH_NONE;
			}
			// the list itself must not take the swipe as a press or a scroll
			MotionEvent cancel = MotionEvent.obtain(ev);
			// The copy keeps the event's coordinates and time and changes only the action. It
			// comes from the MotionEvent pool, so it is recycled after use.
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Decides from a move whether the gesture swipes the touched row or scrolls the list.
	 */
	private boolean checkSwipe(MotionEvent ev) {
		// Once classified, the result stays fixed for the rest of the gesture. With no swipeable
		// row under the down, the gesture is never a swipe.
		if (touchState != TOUCH_NONE || touchView == null) {
			return touchState == TOUCH_SWIPE;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// Vertical travel past the slop that outweighs horizontal travel makes a scroll; otherwise
		// horizontal travel past the slop makes a swipe. With slop 8: dx 12, dy 5 is a swipe; dx
		// 3, dy 10 is a scroll; dx 6, dy 4 stays undecided. A rightward drag also counts as a
		// swipe, but swipeTo keeps a closed row at 0.
		if (dy > touchSlop && dy > dx) {
			touchState = TOUCH_SCROLL;
		} else if (dx > touchSlop) {
			touchState = TOUCH_SWIPE;
			return true;
		}
		return false;
	}

	/**
	 * position is the one the wrapped adapter's getView got when the row was last bound; index is
	 * the button's place in its SwipeMenu.
	 */
	public interface OnMenuItemClickListener {
		/**
		 * @return true to keep the menu open
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Wraps the caller's adapter, putting each row view into a MenuLayout with its own menu.
	 */
	private class MenuAdapter extends BaseAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types are passed through, so a recycled MenuLayout only comes back for a row of
			// the same type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the caller's adapter, so its change notifications refresh
			// this list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuLayout layout;
			// A recycled row keeps the menu built for the row it was first made for. The creator
			// is not called again, so the menu cannot vary by position.
			if (convertView instanceof MenuLayout) {
				layout = (MenuLayout) convertView;
				// The recycled row may be the open one. It is closed and forgotten so that the new
				// item does not appear swiped.
				if (layout == openView) {
					openView = null;
				}
				layout.close();
				// The caller's adapter gets the old content view to reuse. If it returns a
				// different view, that view replaces the old one at index 0, keeping the child
				// order content, then menu.
				View content = adapter.getView(position, layout.getContentView(), parent);
				if (content != layout.contentView) {
					layout.removeView(layout.contentView);
					layout.contentView = content;
					layout.addView(content, 0);
				}
			} else {
				// A new row gets a fresh menu. An empty menu has width 0, so swipeTo keeps the row
				// at 0 and settle never opens it.
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				layout = new MenuLayout(getContext(), adapter.getView(position, null, parent), menu);
			}
			// Set on every bind, because the button listeners read it at click time to report the
			// current item.
			layout.position = position;
			return layout;
		}
	}

	/**
	 * A row: the content view filling the list's width, and the menu laid out just right of it,
	 * brought into sight by scrolling the row.
	 */
	private class MenuLayout extends ViewGroup {
		private View contentView;
		private LinearLayout menuView;
		/**
		 * Sum of the item widths in pixels; it is both the scroll limit and the menu's measured
		 * width.
		 */
		private int menuWidth;
		private int position;

		MenuLayout(Context context, View contentView, final SwipeMenu menu) {
			super(context);
			this.contentView = contentView;
			menuView = new LinearLayout(context);
			List<SwipeMenuItem> items = menu.getMenuItems();
			// Buttons are laid out left to right in the order they were added. Each is a centred
			// LinearLayout with the item's background and an optional icon.
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				LinearLayout button = new LinearLayout(context);
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				if (item.getIcon() != null) {
					ImageView icon = new ImageView(context);
					icon.setImageDrawable(item.getIcon());
					button.addView(icon);
				}
				// index is fixed per button; position is read when the button is clicked.
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener, or a listener that returns false, the row closes and
						// stops being the open row.
						boolean keepOpen = onMenuItemClickListener != null
								&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
						if (!keepOpen) {
							close();
							if (openView == MenuLayout.this) {
								openView = null;
							}
						}
					}
				});
				// Each button fills the row's height and takes its item's width.
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			addView(contentView);
			addView(menuView);
		}

		View getContentView() {
			return contentView;
		}

		/**
		 * True only while the row is scrolled open and x lies in the strip the menu occupies at
		 * the right edge. Example: width 720, scrolled 200, x 600 gives 600 >= 520, which is
		 * inside.
		 */
		boolean isInMenu(float x) {
			return getScrollX() > 0 && x >= getWidth() - getScrollX();
		}

		/**
		 * Clamps the offset to 0..menuWidth: with menuWidth 200, 250 gives 200 and -30 gives 0.
		 */
		void swipeTo(int x) {
			scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
		}

		/**
		 * Opens the menu when more than half of it shows, else closes it.
		 * @return whether it is open
		 */
		boolean settle() {
			// The row must show strictly more than half: with menuWidth 200 it opens at 101 and
			// closes at 100.
			boolean open = menuWidth > 0 && getScrollX() > menuWidth / 2;
			scrollTo(open ? menuWidth : 0, 0);
			return open;
		}

		void close() {
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The row takes the list's width, or the content's own width when the list leaves
			// width unspecified. Its height is the content's height. The menu is measured to
			// exactly menuWidth by that height, so the buttons always match the row's height.
			measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
			int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? contentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
			int height = contentView.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			// The content fills the row, and the menu sits just past its right edge, outside the
			// bounds. Scrolling the row left brings the menu into view.
			contentView.layout(0, 0, width, contentView.getMeasuredHeight());
			menuView.layout(width, 0, width + menuWidth, contentView.getMeasuredHeight());
		}
	}
}
