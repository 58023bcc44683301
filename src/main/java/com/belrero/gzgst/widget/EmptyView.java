/*
 * Stacks a placeholder image, a centered progress spinner and an optional content view supplied by
 * the caller in one RelativeLayout. It switches their visibility to show an empty, loading or
 * loaded state. Every constructor creates the image and spinner hidden. The content view is added
 * later through addContentView, and because it is added last it is drawn above the other two.
 */
package com.belrero.gzgst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belrero.gzgst.R;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

public class EmptyView extends RelativeLayout {
	ImageView imageView;
	private ProgressBar mProgressBar;
	private Context mContext;
	private View view;


	public EmptyView(Context context) {
		super(context);
		mContext = context;
		initBase();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initBase();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initBase();
	}

	private void initBase() {
		imageView=new ImageView(mContext);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		imageView.setImageResource(R.drawable.nodata);
		imageView.setVisibility(View.GONE);
		addView(imageView);
		
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		// progressBarStyleInverse is passed as the default style attribute, so the spinner takes
		// that platform style.
		mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleInverse);
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The margins are raw pixel values and are not scaled for density.
		layoutParams.setMargins(30, 0, 30, 0);
		mProgressBar.setLayoutParams(layoutParams);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
	}
	
	public View getView(){
		return view;
	}

	/**
	 * Call this once. Each call adds another child, and getView only returns the latest one. A
	 * view that already has a parent makes addView throw.
	 */
	public void addContentView(View view){
		this.view=view;
		this.view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		addView(view);
	}
	
	/**
	 * 设置初始化为空
	 */
	public void setEmptyView() {
		// In every branch the content view stays visible above the image, so the image shows only
		// where that view leaves it uncovered.
		imageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		if (view != null) {
			if (view instanceof PullToRefreshListView) {
				view.setVisibility(View.VISIBLE);
			}else if (view instanceof PullToRefreshGridView) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	

	/**
	 * 设置加载完成
	 */
	public void setEndLoad() {
		imageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		if (view != null) {
				view.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * 设置为正在加载数据
	 */
	public void setLoading() {
		// The content view's visibility is not changed here, so it keeps whatever the previous
		// state set.
		imageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
}
