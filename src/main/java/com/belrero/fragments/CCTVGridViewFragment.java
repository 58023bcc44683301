/*
 * Shows cameras in a pull-to-refresh grid with one or two columns. The list, the mode, the load
 * state and the callbacks are kept here, so they can be set before the view exists and are applied
 * in onCreateView. showState maps the state to at most one visible hint and does nothing while the
 * views are null. Pulling down and tapping the failure hint both ask the refresh callback for page
 * 0. Coming to rest with the last item visible asks for more. Tapping an item opens a CCTVDialog
 * that uses the same callback as the delete buttons.
 */
package com.belrero.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.gzgst.R;
import com.belrero.util.DensityHelper;
import com.belrero.widget.image.BelreroImageView;
import com.belrero.widget.image.BitmapDisplayConfig;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 快拍图片表格：默认每行两张，MODE_ONE_IMG每行一张。下拉刷新回调刷新接口，
 * 滚到底部回调加载更多，点击打开快拍对话框，编辑时每张图显示删除按钮。
 * 数据和加载状态可在界面创建之前设置，创建后显示
 */
public class CCTVGridViewFragment extends Fragment {
	/** 每行一张图 */
	public static final int MODE_ONE_IMG = 1;
	/** 每行两张图(默认) */
	private static final int MODE_TWO_IMG = 2;

	/** 标记为此值的项显示删除按钮 */
	private static final String TAG_DELETE = "showdelelte";

	private static final int STATE_NORMAL = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_NODATA = 2;
	private static final int STATE_FAIL = 3;

	/**
	 * 加载更多回调
	 */
	public interface setLoadMoreInterface {
		void loadMore();
	}

	private Context mContext;
	/**
	 * Also passed as the GridView's column count, so the mode values double as column numbers.
	 */
	private int mode = MODE_TWO_IMG;
	private int state = STATE_NORMAL;
	private List<CCTV> cctvs = new ArrayList<CCTV>();
	/** 每次loadData加一，图片按此重新下载 */
	private int generation;

	private BaseFragment.IFragmentRefreshInterface refreshInterface;
	private setLoadMoreInterface loadMoreInterface;
	private CCTVDialog.ICCTVDialogInfaterface face;

	private PullToRefreshGridView gridView;
	private View llLoading;
	private View tvFail;
	private View tvNoData;
	private CCTVAdapter adapter = new CCTVAdapter();

	public CCTVGridViewFragment() {
	}

	public CCTVGridViewFragment(Context context) {
		mContext = context;
	}

	private Context getMyContext() {
		// Falls back to the host activity when the context-taking constructor was not used; before
		// the fragment is attached, getActivity returns null.
		return mContext != null ? mContext : getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cctv_grid_view_fragment, container, false);
		gridView = (PullToRefreshGridView) view.findViewById(R.id.cctv_grid_view_fragment_grid);
		llLoading = view.findViewById(R.id.cctv_grid_view_fragment_loading);
		tvFail = view.findViewById(R.id.cctv_grid_view_fragment_fail);
		tvNoData = view.findViewById(R.id.cctv_grid_view_fragment_nodata);

		gridView.getRefreshableView().setNumColumns(mode);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position < cctvs.size()) {
					showCCTVDialog(cctvs.get(position));
				}
			}
		});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The pull indicator is ended at once, so the pull does not wait for the data to
				// arrive.
				gridView.onRefreshComplete();
				if (refreshInterface != null) {
					refreshInterface.load(0);
				}
			}
		});
		gridView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// 停止滚动时最后一项可见即加载更多
				if (scrollState == SCROLL_STATE_IDLE && loadMoreInterface != null
						&& v.getCount() > 0 && v.getLastVisiblePosition() >= v.getCount() - 1) {
					// With 4 items, a last visible position of 3 meets getCount() - 1 = 3 and
					// triggers loading; an empty grid never does, and each stop at the bottom
					// fires again.
					loadMoreInterface.loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		tvFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshInterface != null) {
					refreshInterface.load(0);
				}
			}
		});
		showState();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the views dropped, later state calls only record the state, and the next
		// onCreateView shows it.
		gridView = null;
		llLoading = null;
		tvFail = null;
		tvNoData = null;
	}

	/**
	 * 显示方式，MODE_ONE_IMG为每行一张
	 */
	public void setMode(int mode) {
		this.mode = mode;
		// The column count changes now only when the view exists; otherwise onCreateView applies
		// the stored mode.
		if (gridView != null) {
			gridView.getRefreshableView().setNumColumns(mode);
			adapter.notifyDataSetChanged();
		}
	}

	public void setRefreshInterface(BaseFragment.IFragmentRefreshInterface refreshInterface) {
		this.refreshInterface = refreshInterface;
	}

	public void loadMoreInterface(setLoadMoreInterface loadMoreInterface) {
		this.loadMoreInterface = loadMoreInterface;
	}

	/**
	 * 快拍对话框和删除按钮的回调
	 */
	public void setInterface(CCTVDialog.ICCTVDialogInfaterface face) {
		this.face = face;
	}

	/**
	 * 显示这些摄像头(替换原有的)，为空时显示无数据
	 */
	public void loadData(List<CCTV> datas) {
		// Copies the input, so later edits to the caller's list do not reach the grid; null is
		// treated as empty.
		List<CCTV> list = datas == null ? new ArrayList<CCTV>() : new ArrayList<CCTV>(datas);
		cctvs.clear();
		cctvs.addAll(list);
		// A new generation changes every image key, so each visible cell downloads its snapshot
		// again even when the URL is unchanged.
		generation++;
		// Replaces any loading or failure state: a non-empty list returns to normal and an empty
		// one shows the no-data hint.
		state = cctvs.isEmpty() ? STATE_NODATA : STATE_NORMAL;
		adapter.notifyDataSetChanged();
		showState();
	}

	public void clearCCTV() {
		cctvs.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 每张图显示删除按钮
	 */
	public void showDelete() {
		for (CCTV cctv : cctvs) {
			// The mark is stored on each CCTV object and checked by getView, so cameras passed in
			// later by loadData show the button only if they are already tagged.
			cctv.setTag(TAG_DELETE);
		}
		adapter.notifyDataSetChanged();
	}

	public void hideDelete() {
		for (CCTV cctv : cctvs) {
			cctv.setTag("");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 加载中
	 */
	public void setLoading() {
		state = STATE_LOADING;
		showState();
	}

	/**
	 * 加载结束
	 */
	public void setEndLoading() {
		// Leaves only the loading state, so a failure or no-data state set in the meantime stays.
		if (state == STATE_LOADING) {
			state = STATE_NORMAL;
		}
		showState();
	}

	/**
	 * 加载失败，点击重试
	 */
	public void setLoadFail() {
		state = STATE_FAIL;
		showState();
	}

	/**
	 * 没有数据
	 */
	public void setLoadingNOdata() {
		state = STATE_NODATA;
		showState();
	}

	private void showState() {
		if (gridView == null) {
			return;
		}
		llLoading.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		tvNoData.setVisibility(state == STATE_NODATA ? View.VISIBLE : View.GONE);
		tvFail.setVisibility(state == STATE_FAIL ? View.VISIBLE : View.GONE);
	}

	private void showCCTVDialog(CCTV cctv) {
		CCTVDialog dialog = new CCTVDialog(getMyContext());
		// show runs first so onCreate finds the dialog's views and setData binds at once; the
		// callback is read only on clicks, so setting it afterwards still takes effect.
		dialog.show();
		dialog.setData(cctv);
		dialog.setInterface(face);
	}

	private class CCTVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cctvs.size();
		}

		@Override
		public Object getItem(int position) {
			return cctvs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Context context = getMyContext();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cctv_grid_view_fragment_item, parent, false);
				holder = new ViewHolder();
				holder.image = (BelreroImageView) convertView
						.findViewById(R.id.cctv_grid_view_fragment_image);
				holder.image.setScaleEnable(false);
				holder.tvName = (TextView) convertView.findViewById(R.id.cctv_grid_view_fragment_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.cctv_grid_view_fragment_time);
				holder.tvDelete = convertView.findViewById(R.id.cctv_grid_view_fragment_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CCTV cctv = cctvs.get(position);

			// 图片宽为列宽，高为宽的3/4
			int space = DensityHelper.dip2px(context, 5);
			// Example with mode 2, a 1080 px screen and dip2px giving a 15 px space: (1080 - 45) /
			// 2 = 517 px wide, and 517 * 3 / 4 = 387 px high after integer division.
			int width = (DensityHelper.getScreenWidth(context) - space * (mode + 1)) / mode;
			int height = width * 3 / 4;
			ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
			lp.height = height;
			holder.image.setLayoutParams(lp);

			// 快拍会更新，不用缓存；同一次数据里已显示的不重复下载
			String key = cctv.getImageurl() + "#" + generation;
			// The key joins the URL and the generation. A recycled cell whose key differs reloads,
			// but a cell rebound to the same item in the same generation keeps its image. The
			// decode size is set to the cell size.
			if (!key.equals(holder.imageKey)) {
				holder.imageKey = key;
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				config.setBitmapWidth(width);
				config.setBitmapHeight(height);
				holder.image.setConfig(config);
				holder.image.setImageUrlNotCache(cctv.getImageurl());
			}
			holder.tvName.setText(cctv.getPoiName());
			holder.tvTime.setText(cctv.getModified() == null ? "" : cctv.getModified());

			holder.tvDelete.setVisibility(TAG_DELETE.equals(cctv.getTag()) ? View.VISIBLE : View.GONE);
			// A new listener is set on every bind because a recycled cell may now show another
			// camera; the delete click reports only the camera id.
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (face != null) {
						face.delFav(cctv.getPoiId());
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Kept on each cell view through setTag; imageKey records which image the cell shows and is
	 * null for a new cell.
	 */
	static class ViewHolder {
		BelreroImageView image;
		TextView tvName;
		TextView tvTime;
		View tvDelete;
		String imageKey;
	}
}
