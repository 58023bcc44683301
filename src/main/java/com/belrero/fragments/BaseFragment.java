/*
 * Wraps a fragment's content in a shared layout with loading, failure and no-data hints.
 * setBaseContentLayout or setBaseContentView builds that layout and keeps it in baseView.
 * onCreateView then returns the same view each time the fragment's view is recreated, detaching it
 * from its old parent first. The state methods do nothing until baseView exists. setLoading,
 * setLoadFail and setLoadingNOdata each hide the other two hints. The refresh and item-click
 * callbacks are only stored here for subclasses to call.
 */
package com.belrero.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.belrero.gzgst.R;

/**
 * Fragment基类。内容放在基础布局中，并可显示加载中、加载失败、无数据的提示。
 * 子类可在onCreate中调用setBaseContentLayout，由onCreateView返回；
 * 也可重写onCreateView，返回setBaseContentLayout的结果。
 */
public class BaseFragment extends Fragment {

	// 刷新（加载某一页）回调
	protected IFragmentRefreshInterface refreshInterface;
	// 列表项点击回调
	protected IFragmentItemClickInterface itemClickInterface;

	private View baseView;
	private FrameLayout flBaseContent;
	private View llBaseLoading;
	private View tvBaseLoadFail;
	private View tvBaseNoData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no content set, this falls back to Fragment's default, which returns null, so the
		// fragment has no view.
		if (baseView == null)
			return super.onCreateView(inflater, container, savedInstanceState);
		// 重新创建视图时，先从原来的父控件中移除
		ViewGroup parent = (ViewGroup) baseView.getParent();
		if (parent != null)
			parent.removeView(baseView);
		return baseView;
	}

	/**
	 * 设置内容布局
	 * 
	 * @return 基础布局的根视图，从中可找到内容布局的控件
	 */
	public View setBaseContentLayout(int resid) {
		// Inflating with no parent drops the layout root's own layout attributes; the root is then
		// sized to fill the content frame.
		View view = LayoutInflater.from(getActivity()).inflate(resid, null);
		return setBaseContentView(view);
	}

	/**
	 * 设置内容视图
	 * 
	 * @return 基础布局的根视图
	 */
	public View setBaseContentView(View view) {
		// Each call inflates a new base layout and replaces baseView and the hint fields, so a
		// view returned earlier is no longer updated by the state methods.
		baseView = LayoutInflater.from(getActivity()).inflate(
				R.layout.base_fragment, null);
		flBaseContent = (FrameLayout) baseView.findViewById(R.id.flBaseContent);
		llBaseLoading = baseView.findViewById(R.id.llBaseLoading);
		tvBaseLoadFail = baseView.findViewById(R.id.tvBaseLoadFail);
		tvBaseNoData = baseView.findViewById(R.id.tvBaseNoData);
		flBaseContent.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return baseView;
	}

	public void setRefreshInterface(IFragmentRefreshInterface refreshInterface) {
		this.refreshInterface = refreshInterface;
	}

	/**
	 * 加载中
	 */
	public void setLoading() {
		if (baseView == null)
			return;
		tvBaseLoadFail.setVisibility(View.GONE);
		tvBaseNoData.setVisibility(View.GONE);
		llBaseLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载结束
	 */
	public void setEndLoading() {
		if (baseView == null)
			return;
		llBaseLoading.setVisibility(View.GONE);
	}

	/**
	 * 加载失败
	 */
	public void setLoadFail() {
		if (baseView == null)
			return;
		llBaseLoading.setVisibility(View.GONE);
		tvBaseNoData.setVisibility(View.GONE);
		tvBaseLoadFail.setVisibility(View.VISIBLE);
	}

	/**
	 * 没有数据
	 */
	public void setLoadingNOdata() {
		if (baseView == null)
			return;
		llBaseLoading.setVisibility(View.GONE);
		tvBaseLoadFail.setVisibility(View.GONE);
		tvBaseNoData.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新接口，page为要加载的页
	 */
	public interface IFragmentRefreshInterface {
		void load(int page);
	}

	/**
	 * 列表项点击接口，item为该项的数据
	 */
	public interface IFragmentItemClickInterface {
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id, Object item);
	}
}
