/*
 * Member center screen that shows the logged-in user's name and avatar and routes taps to the
 * user's own screens. Each entry opens its screen when the application reports a login; otherwise
 * the favourites, feedback and report entries show a toast and open the login screen, while the
 * avatar goes straight to the login screen. loadUser runs in onResume, so the header is refreshed
 * when the user returns, for example after logging in.
 */
package com.belrero.gzgst;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.widget.image.RoundImageView;

public class VIPCenterActivity extends BaseActivity {

	private LinearLayout llFav, llFeedBack, llReport, llSetting;
	private RoundImageView ivToLogin;
	private TextView tvName;
	/**
	 * Set in onCreate before init, and used as the context for the login toasts.
	 */
	private Context mContext;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The avatar opens the profile when logged in and the login screen otherwise, with no
			// toast.
			if (v.getId() == R.id.ivToLogin) {
				if (getCurrApplication().isLogin()) {
					openActivity(MyInfoActivity.class);
				} else {
					openActivity(LoginActivity.class);
				}
			} else if (v.getId() == R.id.llFeedBack) {
				if (getCurrApplication().isLogin()) {
					openActivity(FeedBackActivity.class);
				} else {
					DialogHelper.showTost(mContext, "请先登录");
					openActivity(LoginActivity.class);
				}
			} else if (v.getId() == R.id.llFav) {
				if (getCurrApplication().isLogin()) {
					openActivity(MyFavActivity.class);
				} else {
					DialogHelper.showTost(mContext, "请先登录");
					openActivity(LoginActivity.class);
				}
			} else if (v.getId() == R.id.llSetting) {
				// settings has no action
			} else if (v.getId() == R.id.llReport) {
				if (getCurrApplication().isLogin()) {
					openActivity(MyReportActivity.class);
				} else {
					DialogHelper.showTost(mContext, "请先登录");
					openActivity(LoginActivity.class);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setBaseContentLayout(R.layout.activity_vipcenter);
		setTitle("会员中心");
		init();
	}

	public void init() {
		ivToLogin = (RoundImageView) findViewById(R.id.ivToLogin);
		tvName = (TextView) findViewById(R.id.tvName);
		llFav = (LinearLayout) findViewById(R.id.llFav);
		llFeedBack = (LinearLayout) findViewById(R.id.llFeedBack);
		llReport = (LinearLayout) findViewById(R.id.llReport);
		llSetting = (LinearLayout) findViewById(R.id.llSetting);
		ivToLogin.setOnClickListener(clickListener);
		llFav.setOnClickListener(clickListener);
		llFeedBack.setOnClickListener(clickListener);
		llReport.setOnClickListener(clickListener);
		llSetting.setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUser();
	}

	/**
	 * The user is read only when isLogin is true. An empty icon falls back to the default
	 * drawable, and a logged-out state resets both name and image, so no stale user stays on
	 * screen after logout.
	 */
	public void loadUser() {
		if (getCurrApplication().isLogin()) {
			UserMDL userMDL = getCurrApplication().getUserLoginer(this);
			tvName.setText(userMDL.getUsername());
			if (TextUtils.isEmpty(userMDL.getIcon())) {
				ivToLogin.setImageResource(R.drawable.btn_about_user_selector);
			} else {
				getCurrApplication();
				CurrApplication.getInstance_2();
				// appImages is a static field on CurrApplication that loads the icon into the
				// round image view.
				CurrApplication.appImages.DisplayImage(userMDL.getIcon(), ivToLogin);
			}
		} else {
			tvName.setText("立即登录");
			ivToLogin.setImageResource(R.drawable.btn_about_user_selector);
		}
	}

}
