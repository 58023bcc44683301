/*
 * Wraps a ListView in the pull-to-refresh base and gives it a tappable footer row below the items.
 * The base's header and the footer are each put inside a FrameLayout and added as non-selectable
 * list rows, so the list's adapter becomes a HeaderViewListAdapter around the app's own. Hiding
 * the footer text leaves its frame in the list.
 */
package com.belrero.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView。下拉头部是列表的第一行(header)，所以列表项的position从1开始；
 * 底部"加载更多"点击时回调OnRefreshListener2的onPullUpToRefresh
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	/**
	 * Set in every constructor through initFoot, so it is not null once construction ends.
	 */
	private TextView mFootView;

	public PullToRefreshListView(Context context) {
		super(context);
		// Runs after super, so mRefreshableView must already exist here; initFoot adds the footer
		// row to it.
		initFoot(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFoot(context);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		initFoot(context);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	protected void addHeaderLayout(View header) {
		// 包一层, 头部隐藏时这一行高度为0
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mRefreshableView.addHeaderView(frame, null, false);
	}

	private void initFoot(Context context) {
		// 12 dp in pixels, truncated: at density 2.0 this is 24.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mFootView = new TextView(context);
		mFootView.setText("加载更多");
		mFootView.setGravity(Gravity.CENTER);
		mFootView.setPadding(0, padding, 0, padding);
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPullUpListener();
			}
		});
		// 同样包一层, 隐藏后不占高度
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mFootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mRefreshableView.addFooterView(frame, null, false);
	}

	/**
	 * 隐藏底部"加载更多"
	 */
	public void hideFootView() {
		mFootView.setVisibility(GONE);
	}
}
