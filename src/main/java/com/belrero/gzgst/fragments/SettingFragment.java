/*
 * Builds the settings screen, where tapping a row opens an activity; push and feedback first
 * require a logged-in application state. The update row runs a background task that compares the
 * server's version record with the installed versionName and offers to open the returned link. A
 * full-screen share popup lets the user send or copy a download link, using
 * NewMainActivity.downUrlString unless it is empty, in which case a fixed link is used. One click
 * listener serves both the rows and the popup buttons and dispatches by view id.
 */
package com.belrero.gzgst.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.AboutActivity;
import com.belrero.gzgst.FeedBackActivity;
import com.belrero.gzgst.LoginActivity;
import com.belrero.gzgst.NewMainActivity;
import com.belrero.gzgst.NewOffLineMapActivity;
import com.belrero.gzgst.PushRoadActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.model.FileVersionMDL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.SystemUtil;

import java.util.List;

import org.json.JSONObject;

public class SettingFragment extends BaseFragment {

	String[] locs = { "", "" };

	Button btnAssistancePhone;
	Button btnMorePhone;
	Button btnPhone;
	private SharedPreferences preference;

	LinearLayout llPush;
	LinearLayout llAbout;
	LinearLayout llFeedback;
	LinearLayout llUpdate;
	LinearLayout llMap;

	/**
	 * Dispatches purely on view id, so a view whose id matches no branch is ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.llPush) {
				// When no user is logged in, a toast asks the user to log in and LoginActivity
				// opens in place of the requested screen.
				if(CommonMethod.getCurrApplication(getActivity()).isLogin()){
					ActivityUtil.openActivity(getActivity(), PushRoadActivity.class);
				}else{
					DialogHelper.showTost(getActivity(), "请先登录");
					ActivityUtil.openActivity(getActivity(), LoginActivity.class);
				}
			} else if (v.getId() == R.id.llFeedBack) {
				if(CommonMethod.getCurrApplication(getActivity()).isLogin()){
					ActivityUtil.openActivity(getActivity(), FeedBackActivity.class);
				}else{
					DialogHelper.showTost(getActivity(), "请先登录");
					ActivityUtil.openActivity(getActivity(), LoginActivity.class);
				}
			} else if (v.getId() == R.id.llAbout) {
				ActivityUtil.openActivity(getActivity(), AboutActivity.class);
			} else if (v.getId() == R.id.llUpdate) {
				// A new task is created on every click because an AsyncTask instance can be
				// executed only once; doInBackground never reads the argument 0.
				new updateTask().execute(0);
			} else if (v.getId() == R.id.btnMes) {
				// downUrlString is a static field on NewMainActivity; an empty value falls back to
				// the fixed market link, as in the copy branch below.
				if (NewMainActivity.downUrlString.equals("")) {
					CommonMethod.sendMessage(
							getActivity(),
							"http://www.eoemarket.com/index/dl/id/276580/orderld/1/cold/0");
				} else {
					CommonMethod.sendMessage(getActivity(),
							NewMainActivity.downUrlString);
				}
			} else if (v.getId() == R.id.btnCopy) {
				// Copies the same link the message branch would send, then confirms with a toast.
				ClipboardManager cmb = (ClipboardManager) getActivity()
						.getSystemService(
								getActivity().CLIPBOARD_SERVICE);
				if (NewMainActivity.downUrlString.equals("")) {
					cmb.setText("http://www.eoemarket.com/index/dl/id/276580/orderld/1/cold/0");
				} else {
					cmb.setText(NewMainActivity.downUrlString);
				}

				DialogHelper.showTost(getActivity(), "复制成功");
			} else if(v.getId() == R.id.llMap){
				// 跳转到离线地图
				ActivityUtil.openActivity(getActivity(), NewOffLineMapActivity.class);
			}

		}
	};

	AlertDialog.Builder locationDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.fragment_setting);

		llPush = (LinearLayout) view.findViewById(R.id.llPush);
		llFeedback = (LinearLayout) view.findViewById(R.id.llFeedBack);
		llAbout = (LinearLayout) view.findViewById(R.id.llAbout);
		llUpdate = (LinearLayout) view.findViewById(R.id.llUpdate);
		llMap = (LinearLayout) view.findViewById(R.id.llMap);

		locationDialog = new AlertDialog.Builder(getActivity());
		locationDialog.setTitle("");

		llPush.setOnClickListener(onClickListener);
		llFeedback.setOnClickListener(onClickListener);
		llAbout.setOnClickListener(onClickListener);
		llUpdate.setOnClickListener(onClickListener);
		llMap.setOnClickListener(onClickListener);
		locationDialog.setSingleChoiceItems(locs, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		return view;
	}

	/**
	 * 提示清除缓存
	 */
	private void showClear() {
		// Confirming clears the app cache through SystemUtil before dismissing the dialog;
		// cancelling only dismisses it.
		DialogHelper.showComfrimDialog(getActivity(), "提示", "确定清除缓存？",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SystemUtil.clearAppCache(getActivity(), "");
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	LinearLayout linearContent;

	/**
	 * 分享
	 */
	private void showRecommandDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_apprecommond, null, false);
		linearContent = (LinearLayout) view.findViewById(R.id.lieanrContent);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.layout);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// Used as the y offset for showAtLocation: the screen height minus the inflated view's
		// height as reported at this point.
		int screenheight = DensityHelper.getScreenHeight(getActivity())
				- view.getHeight();
		int swidth = DensityHelper.getScreenWidth(getActivity());
		int sheight = DensityHelper.getScreenHeight(getActivity());

		// The popup is focusable and sized to the whole screen, so it receives key events; after
		// it is shown, the content panel slides in from the bottom.
		pop = new PopupWindow(view, swidth, sheight, true);
		linearContent.setVisibility(View.VISIBLE);
		pop.setOutsideTouchable(false);
		pop.showAtLocation(view, Gravity.CENTER, 0, screenheight);
		pop.setAnimationStyle(R.style.appdialogstyle);
		Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.base_slide_in_from_bottom);
		linearContent.startAnimation(loadAnimation);

		// Only a key-down of the back key dismisses the popup; returning false leaves every key
		// event unconsumed.
		layout.setOnKeyListener(new android.view.View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) { // 按下
					switch (keyCode) {
					case KeyEvent.ACTION_DOWN:
						break;
					case KeyEvent.ACTION_UP:
						break;
					case KeyEvent.KEYCODE_BACK: // 返回
						pop.dismiss();
						break;
					default:
						break;
					}
				}
				return false;
			}
		});
		// The message and copy buttons reuse onClickListener, whose btnMes and btnCopy branches
		// supply the link; btnApp is hidden.
		Button btnTop = (Button) view.findViewById(R.id.btnMes);
		Button btnBottom = (Button) view.findViewById(R.id.btnCopy);
		Button btnBack = (Button) view.findViewById(R.id.btnBack);
		Button btnApp = (Button) view.findViewById(R.id.btnApp);
		btnApp.setVisibility(View.GONE);
		btnTop.setOnClickListener(onClickListener);
		btnBottom.setOnClickListener(onClickListener);
		btnBack.setOnClickListener(onClickListener);
	}

	PopupWindow pop;

	/**
	 * urlString is the remark returned by updateTask; if it is empty, an error toast is shown
	 * instead of a VIEW intent, and both paths dismiss the dialog.
	 */
	private void showDownLoad(final String urlString) {
		DialogHelper.showComfrimDialog(getActivity(), "提示", "检测到新版本，是否更新？",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (urlString.equals("")) {
							DialogHelper.showTost(getActivity(), "链接出错了");
						} else {
							Uri uri = Uri.parse(urlString);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 检查更新
	 * 
	 */
	private class updateTask extends AsyncTask<Integer, String, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the UI thread: fetches the version records, parses them into a
			// FileVersionMDL list via a Gson TypeToken, and returns the remark of the first record
			// of type 1001002 that is newer than the installed app, or "" otherwise.
			FileWS fileWS = new FileWS();
			JSONObject json = fileWS.getFileVersion();
			if (json != null) {
				List<FileVersionMDL> fnl = (List<FileVersionMDL>) JsonTransfer.fromJson(json,
						new TypeToken<List<FileVersionMDL>>() {
						}.getType());
				for (FileVersionMDL initMDL : fnl) {
					if (initMDL.getFileType().equals("1001002")) {// 手机应用下载链接
						float serviceVer = initMDL.getVersionNo();
						// Stays 0 if the package is not found, so any positive server version then
						// counts as newer; for example, if the conversion yields 2.0 and versionNo
						// is 2.1, 2.1 > 2.0 and the remark is returned.
						float locatVer = 0F;
						android.app.Activity activity = getActivity();
						// getActivity() is null once the fragment is detached; the task then ends
						// with an empty result.
						if (activity == null) {
							return "";
						}
						try {
							locatVer = ObjectHelper.Convert2Float(activity
									.getPackageManager().getPackageInfo(
											"com.belrero.gzgst", 0).versionName
									+ "");
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						if (serviceVer > locatVer) {
							return initMDL.getRemark();
						}
					}
				}
			} else {
				return "";
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the progress dialog opened in onPreExecute on every result, before the
			// detached-fragment check.
			com.belrero.util.DialogHelper.closeIOSProgressDialog();
			if (getActivity() == null) {
				return;
			}
			// A null or empty result means no newer version was found; any other string is passed
			// to showDownLoad as the download link.
			if (result == null || result.equals("")) {
				DialogHelper.showTost(getActivity(), "当前版本已是最新版本");
			} else {
				showDownLoad(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts, and closed again in
			// onPostExecute.
			com.belrero.util.DialogHelper.showIOSProgressDialog("正在检测新版本", getActivity());
		}
	}
}
