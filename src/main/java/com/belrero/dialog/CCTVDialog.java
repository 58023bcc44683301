/*
 * Shows one camera's snapshots in a dialog: name, capture time, a swipeable pager of up to three
 * images with a page counter, a favourite toggle and a refresh button. bindData does nothing until
 * onCreate has found the views and runs again at the end of onCreate, so setData works before or
 * after show. It rebuilds the image and URL lists that the shared BasePageAdapter reads, then
 * returns to page 0. The favourite click reaches the callback only when both the callback and the
 * data are set. Refresh reloads the current image even when no callback is set.
 */
package com.belrero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.entity.CCTV;
import com.belrero.gzgst.R;
import com.belrero.util.DensityHelper;
import com.belrero.widget.image.BelreroImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头快拍对话框：名称、拍摄时间、快拍图片(最多三张，左右滑动)，
 * 左边收藏按钮、右边刷新按钮，点击图片关闭。数据可在show之前或之后设置
 */
public class CCTVDialog extends Dialog {

	/**
	 * 对话框按钮回调
	 */
	public interface ICCTVDialogInfaterface {
		/**
		 * 收藏按钮被点击
		 * 
		 * @param button 收藏按钮，此时已切换状态
		 * @param isCheck 切换后的状态，true为收藏
		 */
		void onLeftClick(CCTV data, CompoundButton button, boolean isCheck);

		/**
		 * 刷新按钮被点击
		 * 
		 * @param index 当前显示的图片序号，从0开始
		 */
		void onRightClick(CCTV data, int index);

		/**
		 * 取消收藏(列表的删除按钮)
		 */
		void delFav(String cctvId);
	}

	private Context mContext;
	private CCTV mData;
	private ICCTVDialogInfaterface mFace;

	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvPage;
	private ViewPager pager;
	private ToggleButton tbFav;
	private Button btnRefresh;

	/** 每页的图片控件和地址 */
	private List<BelreroImageView> images = new ArrayList<BelreroImageView>();
	/**
	 * images and urls stay index-aligned, so entry i of each is the same page, and refresh relies
	 * on that. The adapter holds the same images object, so bindData must clear and refill it
	 * rather than assign a new list.
	 */
	private List<String> urls = new ArrayList<String>();
	private BasePageAdapter adapter;

	public CCTVDialog(Context context) {
		super(context, R.style.base_cctvdialog_style);
		mContext = context;
		adapter = new BasePageAdapter(context, images);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cctv_dialog);
		setCanceledOnTouchOutside(true);

		// 宽比屏幕窄10dp，高为屏幕宽加60dp
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For example, if dip2px gives 30 px for 10 dp on a 1080 px screen, the width is 1050 px
		// and the height is 1080 plus 60 dp.
		lp.width = DensityHelper.getScreenWidth(mContext) - DensityHelper.dip2px(mContext, 10);
		lp.height = DensityHelper.getScreenWidth(mContext) + DensityHelper.dip2px(mContext, 60);
		getWindow().setAttributes(lp);

		tvTitle = (TextView) findViewById(R.id.base_tvcctvdialogTitle);
		tvTime = (TextView) findViewById(R.id.cctv_dialog_time);
		tvPage = (TextView) findViewById(R.id.cctv_dialog_page);
		pager = (ViewPager) findViewById(R.id.cctv_dialog_pager);
		tbFav = (ToggleButton) findViewById(R.id.cctv_dialog_fav);
		btnRefresh = (Button) findViewById(R.id.cctv_dialog_refresh);

		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// 用点击而不用状态变化监听：回调里把按钮改回原状态时不会再次回调
		tbFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFace != null && mData != null) {
					mFace.onLeftClick(mData, tbFav, tbFav.isChecked());
				}
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		bindData();
	}

	/**
	 * 设置要显示的摄像头
	 */
	public void setData(CCTV data) {
		mData = data;
		bindData();
	}

	public void setInterface(ICCTVDialogInfaterface face) {
		mFace = face;
	}

	private void bindData() {
		if (pager == null || mData == null) {
			return;
		}
		tvTitle.setText(mData.getPoiName());
		tvTime.setText(mData.getModified());
		tbFav.setChecked(mData.getIsfav());

		// Disposes the previous image views before the list is cleared, because after that they
		// are no longer reachable from here.
		for (BelreroImageView image : images) {
			image.dispose(false);
		}
		images.clear();
		urls.clear();
		// Null or empty URLs are skipped, so a camera with only the first and third URLs gives two
		// pages, counted 1/2 and 2/2.
		String[] all = { mData.getImageurl(), mData.getImageurl2(), mData.getImageurl3() };
		for (String url : all) {
			if (!TextUtils.isEmpty(url)) {
				BelreroImageView image = new BelreroImageView(mContext);
				image.setScaleEnable(false);
				image.setImageUrlNotCache(url);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击图片关闭
						dismiss();
					}
				});
				images.add(image);
				urls.add(url);
			}
		}
		// BasePageAdapter reports every page as gone, so this rebuilds all pages from the new
		// list; jumping to page 0 without animation keeps the pager and the counter in step.
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(0, false);
		showPage(0);
	}

	private void showPage(int position) {
		// The counter is one-based: position 1 of 3 images reads 2/3, and with no images the
		// no-images text shows instead.
		tvPage.setText(images.isEmpty() ? "暂无图片" : (position + 1) + "/" + images.size());
	}

	/**
	 * 通知刷新，并重新下载当前图片
	 */
	private void refresh() {
		if (mData == null) {
			return;
		}
		// The callback gets the zero-based page. The bounds check covers a pager with no pages,
		// where getCurrentItem is still 0.
		int index = pager.getCurrentItem();
		if (mFace != null) {
			mFace.onRightClick(mData, index);
		}
		if (index < images.size()) {
			images.get(index).setImageUrlNotCache(urls.get(index));
		}
	}

	@Override
	protected void onStop() {
		// The images are disposed when the dialog stops but the lists are kept, so a later
		// bindData disposes them again before replacing them.
		super.onStop();
		for (BelreroImageView image : images) {
			image.dispose(false);
		}
	}
}
