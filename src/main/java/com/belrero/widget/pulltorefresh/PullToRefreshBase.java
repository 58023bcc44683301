/*
 * Wraps a list made by the subclass in a vertical LinearLayout and puts a hidden header above it,
 * which lets the user refresh by dragging down from the top. When the list sits at its top and the
 * finger moves down past the touch slop, onInterceptTouchEvent takes the gesture, and onTouchEvent
 * then drives the header text from half the drag distance. Releasing past the threshold shows the
 * refreshing state and calls the registered listener. The header stays up until onRefreshComplete
 * is called. mRefreshing, mPulling and mDownY are shared by both touch methods, and mPageIndex
 * counts the pages for pull-up loading.
 */
package com.belrero.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新：列表在顶部时向下拉过一定距离后松开，显示"正在刷新"并回调监听，
 * 加载完成后调用onRefreshComplete收起
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public static enum Mode {
		/** 不能下拉 */
		DISABLED,
		/** 下拉刷新 */
		PULL_DOWN_TO_REFRESH
	}

	public static interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * 下拉刷新和加载更多(上拉)两个回调
	 */
	public static interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/**
		 * @param pageIndex 要加载的页，第一页为1
		 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView, int pageIndex);
	}

	/** 松开即刷新的下拉距离(dp) */
	private static final int PULL_DISTANCE_DP = 60;

	protected T mRefreshableView;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private LinearLayout mHeaderLayout;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;

	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private int mTouchSlop;
	private int mRefreshDistance;
	private int mPageIndex = 1;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	/**
	 * 创建被包裹的列表
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 放置下拉头部，默认放在列表上方
	 */
	protected void addHeaderLayout(View header) {
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Threshold in pixels, for example 120 at density 2. Because only half the finger travel
		// counts, the finger must move 240 pixels.
		mRefreshDistance = (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		// The list is added first, and addHeaderLayout later inserts the header at index 0, so the
		// header sits above the list.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The header's padding is a quarter of the threshold, for example 30 pixels at density 2.
		int padding = mRefreshDistance / 4;
		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setGravity(Gravity.CENTER);
		mHeaderLayout.setPadding(0, padding, 0, padding);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderLayout.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(padding, 0, 0, 0);
		mHeaderLayout.addView(mHeaderText);
		mHeaderLayout.setVisibility(GONE);
		addHeaderLayout(mHeaderLayout);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		// Only one listener is kept: setting one clears the other, so callRefreshListener calls at
		// most one of them.
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * 显示正在刷新(加载开始时调用)，不回调监听
	 */
	public void setRefreshing() {
		// While this flag is set, both touch methods step aside and no new pull can start until
		// onRefreshComplete clears it.
		mRefreshing = true;
		showHeader(true, "正在刷新...");
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		// Clearing both flags lets the next gesture start from a clean state.
		mPulling = false;
		mHeaderLayout.setVisibility(GONE);
	}

	/**
	 * 加载下一页：回调OnRefreshListener2的onPullUpToRefresh
	 */
	protected void callPullUpListener() {
		if (mOnRefreshListener2 != null) {
			// The index is raised before the callback, so the first pull-up after a pull-down asks
			// for page 2. With no OnRefreshListener2 set, the index stays unchanged.
			mPageIndex++;
			mOnRefreshListener2.onPullUpToRefresh(this, mPageIndex);
		}
	}

	private void callRefreshListener() {
		// Reset even when no listener is set, so page numbering always restarts after a pull-down.
		mPageIndex = 1;
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		}
	}

	private void showHeader(boolean refreshing, String text) {
		mHeaderProgress.setVisibility(refreshing ? VISIBLE : GONE);
		mHeaderText.setText(text);
		mHeaderLayout.setVisibility(VISIBLE);
	}

	/**
	 * 列表是否在顶部(第一项完全露出或没有数据)
	 */
	private boolean isReadyForPull() {
		// An empty list, or one with nothing laid out yet, counts as being at the top.
		if (mRefreshableView.getCount() == 0 || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// The first item must be shown and its top must not be above the list's top padding; a
		// partly scrolled first item doesn't count.
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
				mPulling = true;
			}
			break;
		}
		// Returning true takes the gesture from the list, and the following events come to
		// onTouchEvent.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// The down is claimed only at the top, so the moves that follow reach this method.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
				mPulling = true;
			}
			if (mPulling) {
				// 拉动距离取手指移动的一半
				float distance = (ev.getY() - mDownY) / 2;
				// For example, with a 120 pixel threshold, a 200 pixel drag gives 100 and shows
				// "下拉刷新", while 260 gives 130 and shows "松开刷新".
				showHeader(false, distance >= mRefreshDistance ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// A cancelled gesture never refreshes, however far it was pulled.
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& (ev.getY() - mDownY) / 2 >= mRefreshDistance) {
					setRefreshing();
					callRefreshListener();
				} else {
					// A short pull just hides the header again.
					mHeaderLayout.setVisibility(GONE);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
