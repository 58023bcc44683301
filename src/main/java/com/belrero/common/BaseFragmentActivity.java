/*
 * Gives activities a shared frame: a title bar with a back button that finishes the activity, a
 * hidden right button whose clicks go to onRightClick, a content area below, and overlay hints for
 * loading, failure and no data. onCreate must run first, because it installs the frame and looks
 * up every view the other methods use. Subclasses then fill the content area with
 * setBaseContentLayout instead of setContentView. The progress dialog is shown and closed through
 * DialogHelper, and onDestroy also closes it.
 */
package com.belrero.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.gzgst.R;
import com.belrero.util.DialogHelper;

/**
 * 带标题栏的Activity基类。标题栏左边为返回按钮，右边按钮默认隐藏；
 * 页面内容放在base_content中，并可显示加载中、加载失败、无数据的提示。
 */
public class BaseFragmentActivity extends FragmentActivity {

	// 标题栏
	protected RelativeLayout base_titlelayout;
	private Button btnBaseLeft;
	private Button btnBaseRight;
	private TextView tvBaseTitle;
	// 内容区域
	private FrameLayout flBaseContent;
	// 页面加载提示
	private View llBasePageLoading;
	private TextView tvBasePageLoadFail;
	private TextView tvBasePageNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 先放入基础布局，子类在super.onCreate之后即可取到标题栏的控件
		setContentView(R.layout.base_fragment_activity);
		base_titlelayout = (RelativeLayout) findViewById(R.id.base_titlelayout);
		btnBaseLeft = (Button) findViewById(R.id.btnBaseLeft);
		btnBaseRight = (Button) findViewById(R.id.btnBaseRight);
		tvBaseTitle = (TextView) findViewById(R.id.tvBaseTitle);
		flBaseContent = (FrameLayout) findViewById(R.id.base_content);
		llBasePageLoading = findViewById(R.id.llBasePageLoading);
		tvBasePageLoadFail = (TextView) findViewById(R.id.tvBasePageLoadFail);
		tvBasePageNoData = (TextView) findViewById(R.id.tvBasePageNoData);

		btnBaseLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnBaseRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClick(v);
			}
		});
	}

	/**
	 * 把布局放入标题栏下方的内容区域
	 */
	public void setBaseContentLayout(int resid) {
		// The layout is inflated against the content frame without attaching it, so the layout's
		// root layout attributes are read; the next overload then replaces whatever was shown
		// before.
		View view = LayoutInflater.from(this).inflate(resid, flBaseContent, false);
		setBaseContentLayout(view);
	}

	/**
	 * 把控件放入标题栏下方的内容区域，替换原有内容
	 */
	public void setBaseContentLayout(View view) {
		flBaseContent.removeAllViews();
		flBaseContent.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 不显示标题栏，布局占满整个页面
	 */
	public void setBaseContentLayoutWithoutTitle(int resid) {
		// The title bar is hidden, not removed, so its buttons and getters still work.
		base_titlelayout.setVisibility(View.GONE);
		setBaseContentLayout(resid);
	}

	/**
	 * 右边按钮点击，子类重写
	 */
	protected void onRightClick(View v) {

	}

	public Button getRightButton() {
		return btnBaseRight;
	}

	public Button getLeftButton() {
		return btnBaseLeft;
	}

	/**
	 * 显示右边按钮
	 * 
	 * @param text
	 *            按钮文字
	 * @param resid
	 *            按钮背景，0为不设置
	 */
	public void setRightBtn(String text, int resid) {
		btnBaseRight.setVisibility(View.VISIBLE);
		btnBaseRight.setText(text);
		// A resid of 0 keeps the current background, because 0 is never a valid resource id.
		if (resid != 0)
			btnBaseRight.setBackgroundResource(resid);
	}

	/**
	 * A call with a String picks this overload and writes to the custom title bar;
	 * setTitle(CharSequence) and setTitle(int) still go to Activity.
	 */
	public void setTitle(String title) {
		tvBaseTitle.setText(title);
	}

	/**
	 * 打开Activity
	 */
	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * 打开Activity并传参数
	 */
	public void openActivity(Class<?> pClass, Bundle bundle) {
		Intent intent = new Intent(this, pClass);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示等待对话框（转圈加文字），closeIOSProgressDialog关闭
	 */
	public void showIOSProgressDialog(String msg) {
		DialogHelper.showIOSProgressDialog(msg, this);
	}

	public void closeIOSProgressDialog() {
		DialogHelper.closeIOSProgressDialog();
	}

	/**
	 * 页面加载中
	 */
	public void setPageLoading() {
		// Hides the other two hints first, so only the loading hint shows.
		tvBasePageLoadFail.setVisibility(View.GONE);
		tvBasePageNoData.setVisibility(View.GONE);
		llBasePageLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * 页面加载结束
	 */
	public void setPageEndLoading() {
		// Hides only the loading hint, so a failure or no-data hint already showing stays visible.
		llBasePageLoading.setVisibility(View.GONE);
	}

	/**
	 * 页面加载失败
	 */
	public void setPageLoadFail() {
		llBasePageLoading.setVisibility(View.GONE);
		tvBasePageNoData.setVisibility(View.GONE);
		tvBasePageLoadFail.setVisibility(View.VISIBLE);
	}

	/**
	 * 页面没有数据
	 */
	public void setPageLoadNoData() {
		llBasePageLoading.setVisibility(View.GONE);
		tvBasePageLoadFail.setVisibility(View.GONE);
		tvBasePageNoData.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		closeIOSProgressDialog();
		super.onDestroy();
	}
}
