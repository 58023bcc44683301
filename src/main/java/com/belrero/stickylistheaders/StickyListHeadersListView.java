/*
 * Wraps a StickyListHeadersAdapter in WrapperAdapter, whose rows hold the delegate's row plus, at
 * each section start, the delegate's header. After the children are drawn, dispatchDraw gets the
 * header for the first visible row and paints it over the top of the list. It shifts the header up
 * when the next section's first row reaches it. The adapter must be set through
 * setAdapter(StickyListHeadersAdapter) so that mAdapter and the wrapper stay in step.
 */
package com.belrero.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组列表：每组第一行上方显示该组头部，滚动时当前组的头部固定在顶部，
 * 被下一组的头部顶上去。position与适配器的position一致
 */
public class StickyListHeadersListView extends ListView {
	private StickyListHeadersAdapter mAdapter;
	/** 固定在顶部的头部 */
	private View mStickyHeader;
	/** 当前的包装适配器 */
	private WrapperAdapter mWrapper;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mAdapter = adapter;
		// The old sticky view is dropped so the new adapter is never handed a header view built by
		// the previous one.
		mStickyHeader = null;
		if (mWrapper != null) {
			// Unregistering stops the previous adapter from refreshing this list after it has been
			// replaced.
			mWrapper.release();
		}
		mWrapper = adapter == null ? null : new WrapperAdapter(adapter);
		super.setAdapter(mWrapper);
	}

	/**
	 * position是否为一组的第一行
	 */
	private boolean isSectionStart(int position) {
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || getChildCount() == 0) {
			return;
		}
		// Views added with addHeaderView are subtracted. While one of them is first, first is
		// negative and no sticky header is drawn.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= mAdapter.getCount()) {
			return;
		}
		// The previous sticky view is passed back as convertView so the adapter can reuse it.
		mStickyHeader = mAdapter.getHeaderView(first, mStickyHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);

		// 下一组开始的行进入头部范围时，把头部往上推
		int offset = 0;
		// Child i shows adapter position first + i. The search stops at the first section start
		// below the top row.
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position >= mAdapter.getCount()) {
				break;
			}
			if (isSectionStart(position)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < height) {
					// Example: with a header height of 40 and the next section's row at 25 below
					// the padding, offset is -15, so the header is drawn 15 px higher.
					offset = top - height;
				}
				break;
			}
		}
		canvas.save();
		// The clip starts at the top padding, so the part of the header pushed above it is not
		// drawn.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * 一行：组的第一行为"头部+内容"，其余只有内容
	 */
	private static class WrapperView extends LinearLayout {
		View header;
		View item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void update(View header, View item) {
			removeAllViews();
			if (header != null) {
				// header is not cleared for a row without one, so the wrapper keeps its last
				// header view to reuse when it later shows a section start.
				this.header = header;
				addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			this.item = item;
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 包装适配器：在每组第一行加上头部
	 */
	private class WrapperAdapter extends BaseAdapter {
		private StickyListHeadersAdapter delegate;
		private DataSetObserver observer;

		WrapperAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			observer = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
			// Forwarding the delegate's notifications makes the ListView refresh when the wrapped
			// data changes.
			delegate.registerDataSetObserver(observer);
		}

		private void release() {
			delegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The wrapper is reused as a whole. ListView recycles it per view type, so oldItem
			// came from a row of the same delegate type.
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(getContext());
			View oldItem = wrapper.item;
			View oldHeader = wrapper.header;
			// Detaching the old children first lets the delegate reuse them and lets update add
			// them again, because a view that still has a parent cannot be added to another.
			wrapper.removeAllViews();
			View item = delegate.getView(position, oldItem, wrapper);
			View header = null;
			if (isSectionStart(position)) {
				header = delegate.getHeaderView(position, oldHeader, wrapper);
			}
			wrapper.update(header, item);
			return wrapper;
		}
	}
}
