/*
 * Makes a ListView into a pull-to-refresh, load-more list. The head row is hidden by a negative
 * top padding equal to its measured height, and onTouchEvent shows it in step with a downward drag
 * from the top, calling performRefresh once the drag reaches that height. The foot row shows the
 * load-more state and asks the OnGetMoreListener for data when it is clicked or when scrolling
 * stops with the last row in view. The flags refreshing, gettingMore and hasMore are shared by
 * both paths: getMore refuses while either job runs or nothing is left, and drags are ignored
 * while refreshing.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的列表。头部（pull_list_view_head）是列表的第一行，平时收起；
 * 底部（pull_list_view_foot）在设置了 OnGetMoreListener 后显示。刷新与加载结束后由调用者分别调用
 * refreshComplete、getMoreComplete；没有更多时调用 setNoMore，又有更多时调用 setHasMore。
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onGetMore();
	}

	/** A pull of this many times the head's height (after halving the finger's move) refreshes. */
	private static final int RATIO = 2;

	private View headView;
	private TextView tvHeadTitle;
	private ImageView ivHeadArrow;
	private ProgressBar pbHeadRefreshing;
	/**
	 * Measured once in the constructor; the collapsed head padding is its negative, and it is also
	 * the pull distance that triggers a refresh.
	 */
	private int headHeight;

	private View footView;
	private TextView tvFootTitle;
	private ProgressBar pbFootRefreshing;

	private OnRefreshListener onRefreshListener;
	private OnGetMoreListener onGetMoreListener;

	private boolean refreshing = false;
	private boolean gettingMore = false;
	private boolean hasMore = true;
	/**
	 * True while a drag that began, or arrived, at the list's top row is being followed; startY is
	 * the reference point for its distance.
	 */
	private boolean pulling = false;
	private float startY;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflating against this list without attaching lets the list supply the head's layout
		// params.
		headView = inflater.inflate(R.layout.pull_list_view_head, this, false);
		tvHeadTitle = (TextView) headView.findViewById(R.id.tv_head_title);
		ivHeadArrow = (ImageView) headView.findViewById(R.id.iv_head_arrow);
		pbHeadRefreshing = (ProgressBar) headView.findViewById(R.id.pb_head_refreshing);
		// Measured before any layout so headHeight is known at once; UNSPECIFIED specs let the
		// head report its natural height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		setHeadPadding(-headHeight);
		// As the first, non-selectable header it is adapter position 0, which is why the touch
		// code tests getFirstVisiblePosition() == 0.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.pull_list_view_foot, this, false);
		tvFootTitle = (TextView) footView.findViewById(R.id.tv_foot_title);
		pbFootRefreshing = (ProgressBar) footView.findViewById(R.id.pb_foot_refreshing);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getMore();
			}
		});
		addFooterView(footView, null, false);
		// No get-more listener exists yet, so this hides the foot's title and progress bar.
		updateFoot();

		// The list watches its own scrolling to start load-more at the bottom.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		onGetMoreListener = listener;
		// Updating right away shows the foot's load-more text as soon as a listener is set.
		updateFoot();
	}

	/**
	 * Shows the head as refreshing and asks the OnRefreshListener for fresh data; the list starts
	 * over, "more" included.
	 */
	public void performRefresh() {
		refreshing = true;
		// A refresh reloads from the start, so an earlier setNoMore is cleared and the foot goes
		// back to its load-more text.
		hasMore = true;
		updateFoot();
		setHeadPadding(0);
		tvHeadTitle.setText("正在刷新...");
		ivHeadArrow.setVisibility(View.GONE);
		pbHeadRefreshing.setVisibility(View.VISIBLE);
		if (onRefreshListener != null) {
			// The listener is called directly; the caller must call refreshComplete later, or the
			// head stays open and drags stay ignored.
			onRefreshListener.onRefresh();
		}
	}

	public void refreshComplete() {
		refreshing = false;
		setHeadPadding(-headHeight);
		tvHeadTitle.setText("下拉刷新");
		ivHeadArrow.setVisibility(View.VISIBLE);
		pbHeadRefreshing.setVisibility(View.GONE);
	}

	public void getMoreComplete() {
		gettingMore = false;
		updateFoot();
	}

	public void setNoMore() {
		gettingMore = false;
		hasMore = false;
		updateFoot();
	}

	public void setHasMore() {
		hasMore = true;
		updateFoot();
	}

	private void getMore() {
		// Lets only one load run, and none during a refresh; gettingMore stays set until
		// getMoreComplete or setNoMore.
		if (onGetMoreListener == null || !hasMore || gettingMore || refreshing) {
			return;
		}
		gettingMore = true;
		updateFoot();
		onGetMoreListener.onGetMore();
	}

	private void updateFoot() {
		// Without a get-more listener the foot row keeps no visible content.
		if (onGetMoreListener == null) {
			tvFootTitle.setVisibility(View.GONE);
			pbFootRefreshing.setVisibility(View.GONE);
			return;
		}
		tvFootTitle.setVisibility(View.VISIBLE);
		pbFootRefreshing.setVisibility(gettingMore ? View.VISIBLE : View.GONE);
		if (gettingMore) {
			tvFootTitle.setText("正在加载...");
		} else if (hasMore) {
			tvFootTitle.setText("点击加载更多");
		} else {
			tvFootTitle.setText("没有更多了");
		}
	}

	private void setHeadPadding(int top) {
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, or while refreshing, the event goes straight to the
		// ListView, so normal scrolling still works.
		if (onRefreshListener != null && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can only start when the head row, position 0, is on screen.
				pulling = getFirstVisiblePosition() == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began further down turns into a pull once scrolling brings the top
				// into view, measured from where the finger is then, so the head does not jump
				// open.
				if (!pulling && getFirstVisiblePosition() == 0) {
					pulling = true;
					startY = ev.getY();
				}
				if (pulling) {
					// Example: head 60 px, finger moved down 150 px: pull is 75, padding becomes
					// 15, and the title switches to the release text because 75 >= 60.
					int pull = (int) (ev.getY() - startY) / RATIO;
					// Upward movement leaves the padding where it was.
					if (pull > 0) {
						setHeadPadding(pull - headHeight);
						tvHeadTitle.setText(pull >= headHeight ? "松开刷新" : "下拉刷新");
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					// Same distance formula as during the move, so releasing refreshes exactly
					// when the title said it would; shorter pulls go through refreshComplete to
					// collapse the head.
					if ((int) (ev.getY() - startY) / RATIO >= headHeight) {
						performRefresh();
					} else {
						refreshComplete();
					}
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling comes to rest with the last adapter row, the foot, in view;
		// getMore's guards stop repeated loads.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			getMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
