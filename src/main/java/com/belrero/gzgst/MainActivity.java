/*
 * The home screen of the app: it lays out a banner pager, a scrolling notice board, a news tip and
 * shortcut tiles, and one click listener sends each tile to its own screen. On start it can log in
 * again from saved credentials and starts background tasks that fill the banner pages, the notices
 * and the news tip. After a 500 ms delay it checks server file versions, updates local data and
 * asks the user about an app upgrade through handler message 3. A timer advances the banner every
 * five seconds. The notices can be read aloud by a speech synthesizer that moves the flipper
 * forward as each notice finishes. A first-run guide overlay is stepped through by taps, and a
 * preference flag keeps it hidden once it has been seen.
 */
package com.belrero.gzgst;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.umeng.analytics.MobclickAgent;
import com.belrero.gzgst.adapter.ViewPagerAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.common.UpdateDataHelper;
import com.belrero.gzgst.model.FileVersionMDL;
import com.belrero.gzgst.model.LoadPageSettingMDL;
import com.belrero.gzgst.model.NewSiteOrSpecialMDL;
import com.belrero.gzgst.model.NoticeMDL;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.sqlservice.AppConfigDAL;
import com.belrero.gzgst.sqlservice.LoadPageSettingDAL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.gzgst.webservice.NoticeWS;
import com.belrero.gzgst.webservice.PoiSiteWS;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.gzgst.widget.MainScrollView;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.SimpleHttpDownloader;
import com.belrero.widget.image.BelreroImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Directory under external storage where downloadHTML writes price.zip; it is created on
	 * demand.
	 */
	public static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/gzgst";
	/**
	 * Overwritten on every version check with the remark of the matching app-version entry,
	 * whether or not an upgrade is offered.
	 */
	public static String downUrlString = "";

	/**
	 * Name of the preferences file that init reads the saved "ucode" and "password" from for
	 * automatic login.
	 */
	public static String filename = "Login";
	ViewPager pager;
	/**
	 * Banner pages; the adapter is built on this same list, so advertTask clears and refills it
	 * and then calls notifyDataSetChanged, and the timer reads its size to wrap back to the first
	 * page.
	 */
	List<View> list = null;
	ViewFlipper flipper;
	RadioGroup rgp;
	TextView tvName, tvNavi, tvPrice, tvHighway, tvReport, tvCount, tvNum,
			tvNews;
	RelativeLayout rlTop, rlSimplemap, rlHighwayService, rlMynear;

	ImageView ivUser, ivSetting, ivBroadcast, ivNew, ivtest;
	MainScrollView mainscroll;
	BelreroImageView uvPic;
	ViewPagerAdapter adapter;
	/**
	 * Banner entries in page order; advertView never returns null, so page N shows datas[N], which
	 * onPageSelected relies on to show the title.
	 */
	List<NewSiteOrSpecialMDL> datas;
	/**
	 * Parsed notices, in the same order as the flipper's children, so the displayed child index
	 * picks the notice to speak.
	 */
	List<NoticeMDL> notices;
	/**
	 * Lets the upgrade prompt appear at most once per activity instance; it is cleared before the
	 * message is sent and again by both dialog buttons.
	 */
	boolean isFirstLoad = true;

	/**
	 * Version label ("V" plus the server version) shown in the upgrade prompt; urlString is what
	 * its positive button opens.
	 */
	String versionStr = "";
	String urlString = "";

	String ucode = "";
	String password = "";

	Timer timer;
	VoiceRead ttsPlayer;
	/**
	 * True while reading aloud was requested from the broadcast button; the button toggles on this
	 * value.
	 */
	boolean isPlay = false;
	LinearLayout llNews;
	/**
	 * Guide images shown in order as the overlay is tapped; init swaps the first one when the
	 * device has no hardware menu key.
	 */
	Integer[] res = { R.drawable.bg_main_test_2, R.drawable.bg_main_test_3 };
	/**
	 * Index of the next guide image; once it reaches res.length, the next tap fades the overlay
	 * out.
	 */
	int guideIndex = 0;
	/**
	 * Makes the fade-out and the saving of the guide flag happen only once, even if the overlay is
	 * tapped again during the fade.
	 */
	boolean isEnd = false;
	/**
	 * Common preferences file that holds the "isnew" badge flag and the guide-seen flag.
	 */
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWidthOutTitle(R.layout.activity_main_1);
		init();
	}

	/**
	 * Binds views and listeners, then starts the background work. The order matters: the adapter
	 * is attached to the empty list before advertTask fills it, and loadData runs 500 ms later.
	 */
	@SuppressLint("NewApi")
	private void init() {
		pager = (ViewPager) this.findViewById(R.id.pager);
		flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		rgp = (RadioGroup) this.findViewById(R.id.rgpoint);
		tvName = (TextView) this.findViewById(R.id.tvName);
		tvNavi = (TextView) this.findViewById(R.id.tvNavi);
		tvPrice = (TextView) this.findViewById(R.id.tvPrice);
		tvHighway = (TextView) this.findViewById(R.id.tvHighway);
		tvReport = (TextView) this.findViewById(R.id.tvReport);
		tvCount = (TextView) this.findViewById(R.id.tvCount);
		tvNum = (TextView) this.findViewById(R.id.tvNum);
		tvNews = (TextView) this.findViewById(R.id.tvNews);
		rlTop = (RelativeLayout) this.findViewById(R.id.rlTop);
		rlSimplemap = (RelativeLayout) this.findViewById(R.id.rlSimplemap);
		rlHighwayService = (RelativeLayout) this
				.findViewById(R.id.rlHighwayService);
		rlMynear = (RelativeLayout) this.findViewById(R.id.rlMynear);
		ivUser = (ImageView) this.findViewById(R.id.ivUser);
		ivSetting = (ImageView) this.findViewById(R.id.ivSetting);
		ivBroadcast = (ImageView) this.findViewById(R.id.ivBroadcast);
		ivNew = (ImageView) this.findViewById(R.id.ivNew);
		ivtest = (ImageView) this.findViewById(R.id.ivtest);
		mainscroll = (MainScrollView) this.findViewById(R.id.mainscroll);
		llNews = (LinearLayout) this.findViewById(R.id.llNews);
		// 判断是否有物理键
		boolean hasPermanentMenuKey = ViewConfiguration.get(this)
				.hasPermanentMenuKey();
		// Devices without a physical menu key show a different first guide image.
		if (!hasPermanentMenuKey) {
			res[0] = R.drawable.bg_main_guide_2_1;
		}

		// 语音
		ttsPlayer = new VoiceRead();
		tvNavi.setOnClickListener(clickListener);
		tvPrice.setOnClickListener(clickListener);
		tvHighway.setOnClickListener(clickListener);
		tvReport.setOnClickListener(clickListener);
		rlSimplemap.setOnClickListener(clickListener);
		rlHighwayService.setOnClickListener(clickListener);
		rlMynear.setOnClickListener(clickListener);
		flipper.setOnClickListener(clickListener);
		ivUser.setOnClickListener(clickListener);
		ivSetting.setOnClickListener(clickListener);
		ivBroadcast.setOnClickListener(clickListener);
		ivtest.setOnClickListener(clickListener);
		llNews.setOnClickListener(clickListener);
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_push_up_out));
		tvNews.setOnClickListener(clickListener);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The indicator dots exist only after advertTask has built them, so this guard
				// skips the check while the group is empty.
				if (rgp.getChildCount() > 0) {
					((RadioButton) rgp.getChildAt(position)).setChecked(true);
				}
				// Needs datas to hold an entry at this position; pages are only ever created from
				// datas, so any selectable page has one.
				selecttext(datas.get(position).getTitle());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		adjust();
		sp = getSharedPreferences(GlobalData.File_Common_Name,
				Context.MODE_PRIVATE);
		// An empty "isnew" means the highway screen has never been opened from here; the badge
		// stays until that click stores "1".
		String isNew = sp.getString("isnew", "");
		if (TextUtils.isEmpty(isNew)) {
			ivNew.setVisibility(View.VISIBLE);
		} else {
			ivNew.setVisibility(View.GONE);
		}

		SharedPreferences preference = getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		ucode = preference.getString("ucode", "");
		password = preference.getString("password", "");
		// Automatic login runs only when both a user code and a password were saved.
		if (!TextUtils.isEmpty(ucode) && !TextUtils.isEmpty(password)) {
			new loginTask().execute(ucode, password);
		}
		list = new ArrayList<View>();
		adapter = new ViewPagerAdapter(list);
		pager.setAdapter(adapter);
		new advertTask().execute();
		new noticeTask().execute();
		// The version check and the news tip start half a second after the banner and notice
		// requests.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);
		timer = new Timer(true);
		// TimerTask runs on the timer's thread, so the page change is posted to the UI thread. The
		// first change comes after 6 s, then every 5 s. With 3 pages, index 2 wraps to 0;
		// otherwise it adds 1.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int index = pager.getCurrentItem();
						if (index == list.size() - 1) {
							index = 0;
						} else {
							index++;
						}
						pager.setCurrentItem(index);
					}

				});
			}
		}, 6000, 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel also restarts the notice flipper and resets the broadcast icon, so speech never
		// continues while the screen is paused.
		ttsPlayer.cancel();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		flipper.stopFlipping();
		// Stops the banner timer and releases the synthesizer that VoiceRead created in init.
		timer.cancel();
		ttsPlayer.mTts.destroy();
	}

	/**
	 * Sets the banner area to one third of the screen height and the guide overlay to the full
	 * screen height. For example, on a 1920 px screen the banner area is 640 px.
	 */
	private void adjust() {
		RelativeLayout.LayoutParams lParams0 = (RelativeLayout.LayoutParams) rlTop
				.getLayoutParams();
		lParams0.height = DensityHelper.getScreenHeight(this) / 3;
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ivtest
				.getLayoutParams();
		lp1.height = DensityHelper.getScreenHeight(this);
	}

	private void selecttext(String seltxtname) {
		tvName.setText(seltxtname);
	}

	/**
	 * 数据装载
	 */
	private void loadData() {
		new NewDataLoading().execute(0);
		new loadNewsTask().execute("");
	}

	/**
	 * radiogroup的效果
	 * 
	 * @param num
	 */
	private void CreateRaidoButton(int num) {
		// Clears the old dots first, so a reload does not add a second set.
		rgp.removeAllViews();
		for (int i = 0; i < num; i++) {
			RadioButton radioButton = (RadioButton) getLayoutInflater()
					.inflate(R.layout.rb_item_point, null);
			// -2 is WRAP_CONTENT for both width and height.
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(-2, -2);
			lp.setMargins(10, 5, 10, 5);
			radioButton.setLayoutParams(lp);
			radioButton.setHeight(10);
			rgp.addView(radioButton);
		}
		// Checks the first dot to match the pager, which starts on page 0.
		if (rgp.getChildCount() > 0) {
			((RadioButton) rgp.getChildAt(0)).setChecked(true);
		}
	}

	/**
	 * 公告文本
	 * 
	 * @param content
	 * @return
	 */
	private View getContentText(String content) {
		TextView tvnotice = new TextView(this);
		tvnotice.setTextColor(Color.BLACK);
		tvnotice.setText(content);
		tvnotice.setGravity(Gravity.TOP);
		// Long notices are cut to four lines and end with an ellipsis.
		tvnotice.setMaxLines(4);
		tvnotice.setEllipsize(TextUtils.TruncateAt.END);
		tvnotice.setTextSize(16);
		tvnotice.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		tvnotice.setPadding(0, 0, 0, 10);
		return tvnotice;

	}

	/**
	 * Downloads urlStr to path/price.zip, replacing any earlier file. It returns true only after
	 * an HTTP 200 response has been fully copied. Any other status, or any exception, returns
	 * false. The empty file is created before the request, so a failed request leaves an empty
	 * file behind.
	 */
	private boolean downloadHTML(String urlStr) {
		File file = new File(path);
		try {
			if (!file.exists()) {
				file.mkdirs();
			}
			File dirFile = new File(path, "price.zip");
			if (dirFile.exists()) {
				dirFile.delete();
			}
			dirFile.createNewFile();
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(dirFile);
				byte[] buffer = new byte[1024];
				int len;
				// Copies the response in chunks of up to 1 KB until read returns -1 at the end of
				// the stream.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();
				fos.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("loadImage", String.valueOf(e.getMessage()));
		}
		return false;
	}

	public boolean onKeyDown(int keycode, KeyEvent event) {
		// A first Back press shows the exit confirmation instead of closing the screen; repeats
		// from a held key fall through to the default handling.
		if ((keycode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			DialogHelper.showLogoutAlert(this, 2, "退出\"黔通途\"");
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

	/**
	 * One listener for all clickable views; it picks the action by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.tvNavi) {
				openActivity(NaviActivity.class); // 导航

			} else if (v.getId() == R.id.tvHighway) {
				// 路况
				openActivity(HighwayTabActivity.class);

				// Opening the highway screen stores "isnew" so init keeps the new badge hidden
				// from then on.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("isnew", "1");
				ivNew.setVisibility(View.GONE);
				editor.commit();

			} else if (v.getId() == R.id.tvPrice) {
				openActivity(NewTrafficPriceMapActivity_1.class);

			} else if (v.getId() == R.id.tvReport) {
				// Reporting needs a logged-in user; anyone else is sent to the login screen first.
				if (getCurrApplication().isLogin()) {
					openActivity(ReportActivity.class);
				} else {
					openActivity(LoginActivity.class);
				}

			} else if (v.getId() == R.id.rlSimplemap) {
				openActivity(NewSimplePicActivity.class);

			} else if (v.getId() == R.id.rlMynear) {
				openActivity(MyNearActivity.class);

			} else if (v.getId() == R.id.rlHighwayService) {
				openActivity(HighwayServiceActivity.class);

			} else if (v.getId() == R.id.flipper) {
				openActivity(EventActivity.class);
			} else if (v.getId() == R.id.tvNews || v.getId() == R.id.llNews) {
				// Stops the shaking badge set up by startSharking once the user opens the news.
				if (tvNum.getVisibility() == View.VISIBLE
						&& animation != null) {
					tvNum.clearAnimation();
					animation = null;
				}
				openActivity(MainNewsActivity.class);
			} else if (v.getId() == R.id.ivUser) {
				openActivity(VIPCenterActivity.class);
			} else if (v.getId() == R.id.ivSetting) {
				openActivity(SettingActivity.class);
			} else if (v.getId() == R.id.ivBroadcast) {
				// Stop: the flipper resumes rotating and speech is cancelled. Start: rotation
				// pauses on the current notice and that notice is read. If there are no notices,
				// only the icon and the flag change.
				if (isPlay) {
					flipper.startFlipping();
					ivBroadcast
							.setImageResource(R.drawable.icon_main_voice_play);
					ttsPlayer.cancel();
					isPlay = false;
				} else {
					ivBroadcast
							.setImageResource(R.drawable.icon_main_voice_stop);
					isPlay = true;
					if (notices != null && notices.size() > 0) {
						flipper.getDisplayedChild();
						flipper.stopFlipping();
						ttsPlayer.play();
					}
				}
			} else if (v.getId() == R.id.ivtest) {
				// Guide taps with two images: tap 1 shows res[0]. Tap 2 shows res[1] and scrolls
				// far down so the scroll view sits at its bottom. Tap 3 fades the overlay out over
				// 1 s, hides it after 1 s, and saves the flag that NewDataLoading checks.
				try {
					if (guideIndex < res.length) {
						ivtest.setBackgroundResource(res[guideIndex]);
						if (guideIndex == 1) {
							mainscroll.scrollTo(0, 50000);
						}
						guideIndex++;
					} else {
						if (!isEnd) {
							isEnd = true;
							ObjectAnimator.ofFloat(ivtest, "alpha", 1, 0)
									.setDuration(1000).start();
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									ivtest.setVisibility(View.GONE);
								}
							}, 1000);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(GlobalData.Name_Guide_1, "1");
							editor.commit();
						}
					}
				} catch (Exception e) {
				}

			}
		}
	};

	/**
	 * Reads notices aloud one after another. play starts at the displayed notice, and each
	 * successful completion moves the flipper on and speaks the next one, until cancel stops it.
	 */
	class VoiceRead implements SynthesizerListener {
		SpeechSynthesizer mTts;

		public VoiceRead() {
			// The synthesizer is created once, in init, so onPause and onDestroy can always reach
			// it.
			mTts = SpeechSynthesizer.createSynthesizer(MainActivity.this, null);
			// 设置发音人
			mTts.setParameter("voice_name", "xiaoyan");
			// 设置语速
			mTts.setParameter("speed", "50");
			// 设置音量
			mTts.setParameter("volume", "80");
			// 设置引擎类型
			mTts.setParameter("engine_type", "cloud");

		}

		public void play() {
			// Depends on the flipper holding exactly one child per notice, in order, as noticeTask
			// builds it; a return code other than 0 is a failure to start.
			int code = mTts.startSpeaking(
					notices.get(flipper.getDisplayedChild()).getRemark(), this);
			// 21001: 组件未安装，不提示
			if (code != 0 && code != 21001) {
				showShortToast("语音合成失败,错误码: " + code);
			}
		}

		/**
		 * Index of the notice now being spoken, taken from the flipper after it advances.
		 */
		int textIndex;

		private void playText(String content) {
			int code = mTts.startSpeaking(content, this);
			if (code != 0 && code != 21001) {
				showShortToast("语音合成失败,错误码: " + code);
			}
		}

		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {

		}

		@Override
		public void onCompleted(SpeechError error) {
			// Only a completion without error moves on. showNext wraps from the last child to the
			// first, so reading loops through the notices until cancelled.
			if (error == null) {
				flipper.showNext();
				textIndex = flipper.getDisplayedChild();
				playText(notices.get(textIndex).getRemark());

			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

		}

		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakProgress(int arg0, int arg1, int arg2) {

		}

		@Override
		public void onSpeakResumed() {

		}

		/**
		 * Used by onPause and by the stop toggle; besides stopping speech, it resets the icon and
		 * restarts automatic flipping.
		 */
		public void cancel() {
			if (mTts != null) {
				mTts.stopSpeaking();
				ivBroadcast.setImageResource(R.drawable.icon_main_voice_play);
			}
			flipper.startFlipping();
		}
	}

	// notice
	private class noticeTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			// Old children are removed first so indices stay aligned with the newly parsed
			// notices.
			flipper.removeAllViews();
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {
					notices = JsonTransfer.fromJson(result,
							new TypeToken<List<NoticeMDL>>() {
							}.getType());
					if (notices != null && notices.size() > 0) {
						for (NoticeMDL noticeMDL : notices) {

							View tvnotice = getContentText(noticeMDL
									.getRemark());
							flipper.addView(tvnotice);
						}
						flipper.startFlipping();
					} else {
						View tvnotice = getContentText("暂无数据");
						flipper.addView(tvnotice);
					}
					// The counter shows the number of children. An empty notice list still adds a
					// placeholder, so it shows "+1". A response with a failed status leaves the
					// flipper empty and the counter unchanged.
					if (flipper.getChildCount() > 0)
						tvCount.setText("+" + flipper.getChildCount());
					else
						tvCount.setVisibility(View.GONE);
				}
			} else {
				// No response at all: a placeholder is shown and the counter is hidden.
				View tvnotice = getContentText("暂无数据");
				flipper.addView(tvnotice);
				tvCount.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject result = new NoticeWS().getNotice();
			return result;
		}
	}

	// 广告
	private class advertTask extends
			AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... str) {

			JSONObject result =new PoiSiteWS().gettopnews();
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Pages are cleared before parsing, so a failed request leaves the pager with no
			// pages.
			list.clear();
			if (result == null) {
				showShortToast("网络出错了");
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					datas = JsonTransfer.fromJson(result,
							new TypeToken<List<NewSiteOrSpecialMDL>>() {
							}.getType());
					if (datas != null && datas.size() > 0) {

						for (NewSiteOrSpecialMDL advert : datas) {
							View view = advertView(advert);
							if (view != null)
								list.add(view);
						}
						if (list != null && list.size() > 0) {
							CreateRaidoButton(list.size());
						}
						selecttext(datas.get(0).getTitle());
					}
					// Runs whenever the status is successful, even with no entries, so the pager
					// is told the list may have changed.
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// layoutadvert
	private View advertView(NewSiteOrSpecialMDL advert) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_main_viewpager_item, null);
		ImageView uvPic = (ImageView) view.findViewById(R.id.uvPic);
		uvPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String url = advert.getJpgurl();
		if (url.equals("")) {
			uvPic.setBackgroundResource(R.drawable.base_nodata);
		} else {
			CurrApplication.appImages.DisplayImage(url, uvPic, 0, false);
		}

		uvPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "详情");
				bundle.putString("url", advert.getUrl());

				ActivityUtil.openActivity(MainActivity.this,
						WebViewActivity_1.class, bundle);

			}
		});
		return view;
	}

	/**
	 * Compares server file versions with local data, first collecting outdated files and then
	 * updating them one by one while a progress dialog counts them. It returns 0 when the version
	 * list could not be fetched and 1 otherwise, even after an exception; onPostExecute ignores
	 * this value.
	 */
	class NewDataLoading extends AsyncTask<Integer, String, Integer> {
		ProgressDialog progress = null;
		String simpleandroidurl = "";
		String simplepicurl = "";

		@Override
		protected Integer doInBackground(Integer... params) {
			try {

				FileWS _fileWS = new FileWS();
				AppConfigDAL appConfigDAL = new AppConfigDAL(MainActivity.this);
				JSONObject result = _fileWS.getFileVersion();
				if (result != null) {
					List<FileVersionMDL> data = JsonTransfer.fromJson(result,
							new TypeToken<List<FileVersionMDL>>() {
							}.getType());

					// 判断获取最新的版本号，对比现有版本号，判断客户端是否需要更新
					UpdateDataHelper app = new UpdateDataHelper(MainActivity.this);
					List<String> updateLists = new LinkedList<String>();
					// 更新数据库

					for (FileVersionMDL item : data) {
						// This entry describes the app itself; it is skipped by the data-update
						// pass that follows. Example: server 2.1 against installed "2.0", which
						// converts to 2.0, posts message 3 once.
						if (item.getFileType().equals("1001002")
								&& item.getFileId() == 100) {
							float serviceVer = item.getVersionNo();
							versionStr = "V" + item.getVersionNo();
							float locatVer = ObjectHelper
									.Convert2Float(String.valueOf(MainActivity.this
											.getPackageManager().getPackageInfo(
													"com.belrero.gzgst", 0).versionName));

							downUrlString = item.getRemark();
							if (serviceVer > locatVer && isFirstLoad) {
								isFirstLoad = false;
								Message message = new Message();
								message.what = 3;

								urlString = item.getRemark();

								handler.sendMessage(message);
							}
							continue;
						}

						// Each known file name is paired with its own config key; a name is queued
						// only when isUpdate returns true for its version under that key. Unknown
						// names are ignored.
						float var = item.getVersionNo();
						if (item.getFileName().equals("roadold")) {
							if (app.isUpdate(var, "SQL_ROADOLDVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("simplemaproadold")) {

							if (app.isUpdate(var, "SQL_SIMPLEMAPROADOLDVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("roadnew")) {

							if (app.isUpdate(var, "SQL_ROADNEWVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("roadnewpoi")) {

							if (app.isUpdate(var, "SQL_ROADNEWPOIVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("roadpoi")) {

							if (app.isUpdate(var, "SQL_ROADPOIVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("area")) {

							if (app.isUpdate(var, "SQL_ATRAVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("road")) {

							if (app.isUpdate(var, "SQL_ROADVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("roadpathios")) {

							if (app.isUpdate(var, "SQL_ROADPOISIOS")) {
								// The download URL is kept here because the second pass reads it
								// when it processes this entry.
								simplepicurl = item.getRemark();
								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("devicepoi")) {

							if (app.isUpdate(var, "SQL_DEVICEPOIVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("simplemappub")) {

							if (app.isUpdate(var, "SQL_SIMPLEMAPPUBVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("simplemaps")) {
							if (app.isUpdate(var, "SQL_SIMPLEMAPSVER")) {

								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("weather")) {
							if (app.isUpdate(var, "SQL_WEATHERCITYVER")) {

								updateLists.add(item.getFileName().trim());
							}
						}
					}

					// The dialog first shows 1/n. After each pending name it shows the number
					// handled so far: with 3 names, 1/3, 1/3, 2/3, 3/3.
					String str = "正在更新数据1/";
					if (updateLists.size() > 0) {
						publishProgress(str + updateLists.size());

						int index = 0;
						for (int i = 0; i < updateLists.size(); i++) {
							String updatename = updateLists.get(i);
							// For each pending name, the first entry in data with the same name
							// gives the version passed to its update method.
							for (int n = 0; n < data.size(); n++) {
								float var = data.get(n).getVersionNo();
								String name = data.get(n).getFileName();
								if (name.equals(updatename)) {
									if (updateLists.get(i).equals("roadold")) {
										app.updateRoadOld(var);
										index++;
										break;
									} else if (updateLists.get(i).equals(
											"simplemaproadold")) {
										app.updateSimpleMapRoadOld(var);
										index++;
										break;
									} else if (updateLists.get(i).equals(
											"roadnew")) {
										app.updateRoadNew(var);
										index++;
										break;
									} else if (updateLists.get(i).equals(
											"roadnewpoi")) {
										app.updateRoadNewPoi(var);
										index++;
										break;
									} else if (updateLists.get(i).equals(
											"roadpoi")) {
										app.updateRoadPoi(var);
										index++;
										break;
									} else if (updateLists.get(i).equals("area")) {
										app.updateArea(var);
										index++;
										break;
									} else if (updateLists.get(i).equals("road")) {
										app.updateRoad(var);
										index++;
										break;
									} else if (updateLists.get(i).equals(
											"station")) {
										app.updateStation(var);
										index++;
										break;
									} else if (updateLists.get(i).equals(
											"devicepoi")) {
										app.updateDevicePoi(var);
										index++;
									} else if (updateLists.get(i).equals(
											"saveteam")) {
										app.updateSaveTeam(var);
										index++;
									} else if (updateLists.get(i).equals(
											"roadpathios")) {
										// The image is downloaded into memory and saved under id
										// "mapid2". The config version is written only when the
										// insert succeeds, so a failed or empty download leaves
										// the stored version as it was.
										ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
										SimpleHttpDownloader simpleHttpDownloader = new SimpleHttpDownloader();
										simpleHttpDownloader
												.downloadToLocalStreamByUrl(
														simplepicurl,
														bytestream);
										byte[] imgdata = bytestream
												.toByteArray();
										Log.e("tag", new String(imgdata));
										if (imgdata.length > 0) {
											LoadPageSettingMDL mdl = new LoadPageSettingMDL();
											mdl.setId("mapid2");
											mdl.setName(simplepicurl);
											mdl.setText("路径路费");
											mdl.setImageStreamString(imgdata);
											LoadPageSettingDAL loaddal = new LoadPageSettingDAL(
													MainActivity.this);
											if (loaddal.Insert(mdl)) {
												appConfigDAL
														.insert("SQL_ROADPOISIOS",
																String.valueOf(var));
											}

										}

										index++;
										break;
									} else if (updateLists.get(i).equals(
											"simplemappub")) {
										app.updateSimpleMapPub(var);
										index++;
										break;
									} else if (updateLists.get(i).equals(
											"simplemaps")) {
										// Downloads each map from the list returned by
										// updateSimpleMaps and saves it under "mapid" plus its map
										// id. Empty downloads are skipped without counting as
										// failures.
										List<HashMap<String, String>> maps = app
												.updateSimpleMaps(var);
										if (maps != null) {
											boolean anySaved = false, allSaved = true;
											for (int j = 0; j < maps.size(); j++) {
												HashMap<String, String> map = maps
														.get(j);
												ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
												SimpleHttpDownloader simpleHttpDownloader = new SimpleHttpDownloader();
												simpleHttpDownloader
														.downloadToLocalStreamByUrl(
																map.get("url"),
																bytestream);
												byte[] imgdata = bytestream
														.toByteArray();
												if (imgdata.length > 0) {
													LoadPageSettingMDL mdl = new LoadPageSettingMDL();
													mdl.setId("mapid"
															+ map.get("mapid"));
													mdl.setName(map.get("url"));
													mdl.setText(map.get("name"));
													mdl.setImageStreamString(imgdata);
													LoadPageSettingDAL loaddal = new LoadPageSettingDAL(
															MainActivity.this);
													if (loaddal.Insert(mdl)) {
														anySaved = true;
													} else {
														allSaved = false;
													}
												}

											}
											// The version is recorded only when at least one map
											// was saved and no insert failed. Example: 3 maps with
											// one empty download and two successful inserts are
											// recorded; one failed insert is not.
											if (anySaved && allSaved) {
												appConfigDAL
														.insert("SQL_SIMPLEMAPSVER",
																String.valueOf(var));
											}
										}

										index++;
										break;
									} else if (updateLists.get(i).equals(
											"weather")) {
										app.updateWeatherCity(var);
										index++;

									}
								}

							}
							str = "正在更新数据";
							publishProgress(str + index + "/"
									+ updateLists.size());
						}
					}
				} else {

					return 0;
				}

			} catch (Exception e) {

				return 1;
			}
			return 1;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Closes the progress dialog. The guide overlay's visibility is decided only after the
			// update work has finished, using the saved guide flag.
			if (progress != null) {
				progress.dismiss();
			}
			super.onPostExecute(result);
			sp = getSharedPreferences(GlobalData.File_Common_Name,
					Context.MODE_PRIVATE);
			String isFirst = sp.getString(GlobalData.Name_Guide_1, "");
			if (!TextUtils.isEmpty(isFirst)) {
				ivtest.setVisibility(View.GONE);
			} else {
				ivtest.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The dialog is created on the first progress report, so it never appears when nothing
			// needs updating.
			if (progress == null) {
				progress = new ProgressDialog(MainActivity.this);
				progress.setMessage(values[0]);
				progress.setIndeterminate(true);
				progress.setCanceledOnTouchOutside(false);
				progress.setCancelable(false);
				progress.show();
			} else {
				progress.setMessage(values[0]);
			}
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Created on the main thread, so message 3, sent from the version-check thread, shows the
	 * upgrade dialog on the UI thread. The positive button opens urlString in a viewer, or shows
	 * an error toast when it is empty; both buttons clear isFirstLoad.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				DialogHelper.showComfrimDialog(MainActivity.this, "提示",
						"检查到新版本黔通途" + versionStr + "，是否下载？",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								isFirstLoad = false;
								if (urlString.equals("")) {
									DialogHelper.showTost(MainActivity.this,
											"链接错误");
								} else {
									Uri uri = Uri.parse(urlString);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								isFirstLoad = false;
								dialog.dismiss();

							}
						});

			default:
				break;
			}
		}

	};

	/**
	 * Makes the badge shake: it moves 5 px left and back with overshoot, 500 ms each way,
	 * repeating in reverse.
	 */
	private void startSharking(TextView tv) {
		animation = new TranslateAnimation(0f, -5f, 0, 0f);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(500);
		animation.setRepeatCount(100000);
		animation.setRepeatMode(Animation.REVERSE);
		tv.startAnimation(animation);
	}

	/**
	 * Kept in a field so the news click can tell whether a shake is running and stop it.
	 */
	TranslateAnimation animation = null;

	/**
	 * Fetches the news tip. Its "data" object gives the title and an unread count. A count above
	 * zero shows a shaking badge; otherwise the badge is made invisible, which keeps its space in
	 * the layout.
	 */
	private class loadNewsTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {
					JSONObject object = JsonUtil.GetJsonObject(result, "data");
					String title = JsonUtil.GetString(object, "title");
					// The count arrives as a string and is converted to int before the comparison
					// with zero.
					int num = ObjectHelper.Convert2Int(JsonUtil.GetString(
							object, "num"));
					if (num > 0) {
						tvNum.setVisibility(View.VISIBLE);
						tvNum.setText(num + "");
						startSharking(tvNum);
					} else {
						tvNum.setVisibility(View.INVISIBLE);
					}
					tvNews.setText(title);
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return new NoticeWS().getNewsTip();
		}

	}

	/**
	 * Logs in again in the background with the saved code and password. On success it stores the
	 * user on the application object, including the saved password, and marks the session logged
	 * in, which lets the report tile open directly.
	 */
	private class loginTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (JsonUtil.GetJsonStatu(result)) {
				UserMDL user = JsonTransfer.fromJson(result,
						new TypeToken<UserMDL>() {
						}.getType());
				user.setPassword(password);
				CommonMethod.getCurrApplication(MainActivity.this)
						.setUserLoginer(user);
				getCurrApplication().setLogin(true);
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// These locals come from execute's arguments and hide the activity fields with the
			// same names.
			String ucode = params[0];
			String password = params[1];
			return new UserWS().login(ucode, password);
		}
	}
}
