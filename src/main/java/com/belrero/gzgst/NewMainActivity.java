/*
 * Runs the home screen. It sizes a grid of square tiles from the screen width and fills several
 * areas from web-service calls: a banner pager, a vertically flipping notice strip, a weather tile
 * and a featured image. A click on each tile opens another activity. onCreate lays out and wires
 * the views in init, then starts the location request; afterLocation later picks a city and starts
 * the weather task. Each background task fetches JSON on a worker thread and updates views only in
 * onPostExecute, while NewDataLoading posts a handler message for the upgrade dialog. A timer
 * flips one tile and advances the banner until onDestroy cancels it.
 */
package com.belrero.gzgst;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.belrero.gzgst.adapter.ViewPagerAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.common.UpdateDataHelper;
import com.belrero.gzgst.model.FileVersionMDL;
import com.belrero.gzgst.model.LoadPageSettingMDL;
import com.belrero.gzgst.model.NoticeMDL;
import com.belrero.gzgst.model.SpecialityOrSiteMDL;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.model.WeatherCityPoiMDL;
import com.belrero.gzgst.sqlservice.AppConfigDAL;
import com.belrero.gzgst.sqlservice.LoadPageSettingDAL;
import com.belrero.gzgst.sqlservice.WeatherCityDAL;
import com.belrero.gzgst.util.HTTPUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.util.Rotate3dAnimation;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.gzgst.webservice.NoticeWS;
import com.belrero.gzgst.webservice.PoiSiteWS;
import com.belrero.gzgst.webservice.SimplePicWS;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.gzgst.webservice.WeatherWS;
import com.belrero.gzgst.widget.MainScrollView;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.SystemUtil;
import com.belrero.widget.image.SimpleHttpDownloader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends BaseActivity{
	

	ImageView ivsyimg;
	TextView tvsytxt;
	
	
	/**
	 * Name of the preferences file that init reads for the saved ucode and password used for
	 * automatic login.
	 */
	public static String filename = "Login";
	ViewPager pager;
	ViewFlipper flipper;
	RadioGroup rgp;
	ViewPagerAdapter adapter;
	/**
	 * Banner pages, one view per item of datas in the same order, so a pager index also indexes
	 * datas; shared by adapter, the page listener, advertTask and the timer.
	 */
	List<View> list = null;
	RelativeLayout rlTop,rlweather;
	RelativeLayout rlitme2_left,rlrightitem2_top_jingdian,rlrightitem2_top_techang;
	RelativeLayout llrightitem3_bottom_server,llrightitem3_bottom_lufei,rlitem4_gskl,rlitem4_mynear;
	RelativeLayout rlitem5_baoliao,rlitem5ask,rlitem5huiyuan, rlitem5_more;
	LinearLayout llrightitem2_bottom,llrightitem3_top;
	TextView tvName;
	TextView tvaddress, tvwendu, tvdesc,tvwendularge;
	RelativeLayout rlitem3_right,rlitem5left;
	LinearLayout llleftitem4_left, llrightitem4_right,llitem5right;
	ViewPagerAdapter leftitem2adapter;
	MainScrollView mainscroll;
	List<View> leftlist = null;
	ImageView ivweatherimg;
	LinearLayout rlitme2_right,rlitem3_left;

	/**
	 * Assigned on the worker thread by advertTask.doInBackground and read on the main thread by
	 * the page listener and advertTask.onPostExecute.
	 */
	List<SpecialityOrSiteMDL> datas;

	ImageView uvPic;
	
	/**
	 * Set to false once an upgrade prompt is queued or answered, so at most one prompt is queued
	 * per activity instance.
	 */
	boolean isFirstLoad=true;  
	/**
	 * Static, so it keeps the last download link read from an app-version entry; urlString holds
	 * the link the upgrade dialog actually uses.
	 */
	public static String downUrlString="";
	String versionStr="";
	String urlString="";
	Timer timer;
	
	/**
	 * Alternates between 0 and 1 on each timer tick to choose the turn direction of
	 * llrightitem3_top.
	 */
	int flag = 0;// 翻转标志位
	
	/**
	 * Filled from preferences in init; loginTask copies password onto the user model after a
	 * successful login.
	 */
	String ucode = "", password = "";

	/**
	 * 按下缩小、抬起恢复的触摸效果
	 */
	View.OnTouchListener touchlistener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press the view shrinks to 90% around its centre, and fillAfter keeps it shrunk
			// until release scales it back. On move the parent scroll view may intercept again, so
			// a drag still scrolls. Returning false leaves the event to the view's own click
			// handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Animation sIn  = new ScaleAnimation(1.0f, 0.9f,1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				sIn.setDuration(200);
				sIn.setFillAfter(true);
				v.startAnimation(sIn);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Animation sIn  = new ScaleAnimation(0.9f, 1.0f,0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				sIn.setDuration(200);
				sIn.setFillAfter(true);
				v.startAnimation(sIn);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mainscroll.requestDisallowInterceptTouchEvent(false);
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWithoutTitle(R.layout.newmainlayout);
		init();
		enableMyLocation();
	}

	private void init() {
		ivsyimg=(ImageView)findViewById(R.id.ivsyimg);
		tvsytxt=(TextView)findViewById(R.id.tvsytxt);
		
		pager = (ViewPager) findViewById(R.id.pager);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		rgp = (RadioGroup) findViewById(R.id.rgpoint);
		tvName = (TextView) findViewById(R.id.tvName);
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		rlitme2_left = (RelativeLayout) findViewById(R.id.rlitme2_left);
		rlitme2_right = (LinearLayout) findViewById(R.id.rlitme2_right);
		rlitem3_left = (LinearLayout) findViewById(R.id.rlitme3_left);
		rlitem3_right = (RelativeLayout) findViewById(R.id.rlitme3_right);
		llleftitem4_left = (LinearLayout) findViewById(R.id.llleftitem4_left);
		llrightitem4_right = (LinearLayout) findViewById(R.id.llrightitem4_right);
		rlweather = (RelativeLayout) findViewById(R.id.rlweather);

		ivweatherimg = (ImageView) findViewById(R.id.ivweatherimg);
		tvaddress = (TextView) findViewById(R.id.tvaddress);
		tvwendu = (TextView) findViewById(R.id.tvwendu);
		tvdesc = (TextView) findViewById(R.id.tvdesc);
		tvwendularge = (TextView) findViewById(R.id.tvwendularge);

		rlitem5left = (RelativeLayout) findViewById(R.id.rlitem5left);

		llitem5right = (LinearLayout) findViewById(R.id.llitem5right);
		rlrightitem2_top_jingdian = (RelativeLayout) findViewById(R.id.rlrightitem2_top_jingdian);
		rlrightitem2_top_techang = (RelativeLayout) findViewById(R.id.rlrightitem2_top_techang);
		llrightitem2_bottom = (LinearLayout) findViewById(R.id.llrightitem2_bottom);
		llrightitem3_top = (LinearLayout) findViewById(R.id.llrightitem3_top);
		llrightitem3_bottom_server = (RelativeLayout) findViewById(R.id.llrightitem3_bottom_server);
		llrightitem3_bottom_lufei = (RelativeLayout) findViewById(R.id.llrightitem3_bottom_lufei);

		rlitem4_gskl = (RelativeLayout) findViewById(R.id.rlitem4_gskl);
		rlitem4_mynear = (RelativeLayout) findViewById(R.id.rlitem4_mynear);

		rlitem5_baoliao = (RelativeLayout) findViewById(R.id.rlitem5_baoliao);
		rlitem5ask = (RelativeLayout) findViewById(R.id.rlitem5ask);
		rlitem5huiyuan = (RelativeLayout) findViewById(R.id.rlitem5huiyuan);
		rlitem5_more = (RelativeLayout) findViewById(R.id.rlitem5_more);
		
		mainscroll=(MainScrollView)findViewById(R.id.mainscroll);

		// Each flipper change slides the old notice out and the new one in with the push-up
		// animations.
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_push_up_out));
		// One shared listener serves every tile and dispatches on the view id.
		rlitme2_left.setOnClickListener(onclickListener);
		rlrightitem2_top_jingdian.setOnClickListener(onclickListener);
		rlrightitem2_top_techang.setOnClickListener(onclickListener);
		llrightitem2_bottom.setOnClickListener(onclickListener);
		llrightitem3_top.setOnClickListener(onclickListener);
		llrightitem3_bottom_server.setOnClickListener(onclickListener);
		llrightitem3_bottom_lufei.setOnClickListener(onclickListener);

		rlitem4_gskl.setOnClickListener(onclickListener);
		rlitem4_mynear.setOnClickListener(onclickListener);

		rlitem5_baoliao.setOnClickListener(onclickListener);
		llrightitem4_right.setOnClickListener(onclickListener);
		rlitem5left.setOnClickListener(onclickListener);
		rlitem5ask.setOnClickListener(onclickListener);
		rlitem5huiyuan.setOnClickListener(onclickListener);
		rlitem3_right.setOnClickListener(onclickListener);
		rlitem5_more.setOnClickListener(onclickListener);

		// Tile and banner heights are written straight into existing layout params; this needs no
		// requestLayout because it runs in onCreate, before the first layout pass.
		genlayoutview();
		adjust();
		list = new ArrayList<View>();
		leftlist = new ArrayList<View>();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {//选中第几个标签
				// Keeps the dot indicator and the title under the banner in step with the visible
				// page. The dot is only checked once CreateRaidoButton has added dots, and the
				// title comes from datas at the same index as the page.
				if (rgp.getChildCount() > 0)
					((RadioButton) rgp.getChildAt(arg0)).setChecked(true);
				selecttext(datas.get(arg0).getTitle());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The adapter holds the same list instance that advertTask later clears and refills, so
		// notifyDataSetChanged is enough to show new pages.
		adapter = new ViewPagerAdapter(list);
		pager.setAdapter(adapter);

		leftitem2adapter = new ViewPagerAdapter(leftlist, this);
		// The data-file check starts half a second after init, while the banner, notice and
		// featured-image requests start at once.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadData();
				
			}
		}, 500);
		
		new advertTask().execute();
		new noticeTask().execute();
		new LoadSySimple().execute();
		
		//登录
		SharedPreferences preference = this
				.getSharedPreferences(filename, 0);
		// Automatic login runs only when both a user code and a password were saved; if either is
		// empty, it is skipped.
		ucode = preference.getString("ucode", "");
		password = preference.getString("password", "");
		if (!TextUtils.isEmpty(ucode) && !TextUtils.isEmpty(password)) {
			new loginTask().execute(ucode, password);
		}
		//自动更换广告
		timer = new Timer(true);
		// The timer thread is a daemon and only posts work to the UI thread; the first tick comes
		// after 6 s, then one every 5 s.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				NewMainActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 正反面翻转

						final float centerX = llrightitem3_top.getWidth() / 2.0f;
						// The pivot is the tile's centre, measured at each tick, so it follows the
						// tile's current size.
						final float centerY = llrightitem3_top.getHeight() / 2.0f;
						// Each tick turns the tile 80 degrees away over 1000 ms, and startOnEnd
						// chains an 800 ms turn back to 0. flag flips the sign, so successive
						// ticks turn one way, then the other.
						if (flag == 0) {
							flag = 1;
							Rotate3dAnimation rotation = new Rotate3dAnimation(
									0, -80, centerX, centerY, 0.0f, false);
							rotation.setDuration(1000);
							rotation.setFillAfter(true);
							llrightitem3_top.startAnimation(rotation);

							Rotate3dAnimation rotation2 = new Rotate3dAnimation(
									-80, 0, centerX, centerY, 0.0f, false);

							rotation2.setDuration(800);
							rotation2.setFillAfter(true);
							rotation.setAnimationListener(startOnEnd(llrightitem3_top, rotation2));

						} else {
							flag = 0;
							Rotate3dAnimation rotation = new Rotate3dAnimation(
									0, 80, centerX, centerY, 0.0f, false);
							rotation.setDuration(1000);
							rotation.setFillAfter(true);
							llrightitem3_top.startAnimation(rotation);

							Rotate3dAnimation rotation2 = new Rotate3dAnimation(
									80, 0, centerX, centerY, 0.0f, false);

							rotation2.setDuration(800);
							rotation2.setFillAfter(true);
							rotation.setAnimationListener(startOnEnd(llrightitem3_top, rotation2));

						}
						// Advances the banner one page and wraps at the end: with 3 pages, index 2
						// goes back to 0 and index 0 goes to 1.
						int index=pager.getCurrentItem();
						if(index==list.size()-1)
							index=0;
						else {
							index+=1;
						}
						pager.setCurrentItem(index);
					}
				});

			}
		}, 6000, 5000);
	}

	/**
	 * Sets the top banner to a third of the screen height, e.g. 640 px on a 1920 px tall screen;
	 * the cast requires rlTop to sit in a LinearLayout.
	 */
	private void adjust() {
		LinearLayout.LayoutParams lParams0 = (LinearLayout.LayoutParams) rlTop
				.getLayoutParams();
		lParams0.height = DensityHelper.getScreenHeight(this) / 3;
	}

	/**
	 * Plays the same non-sticky shrink on rlitme2_left and opens EventActivity, the same result as
	 * clicking that tile.
	 */
	public void item2viewpagerclick()
	{//响应的是标签
		Animation sIn  = new ScaleAnimation(1.0f, 0.9f,1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sIn.setDuration(200);
		sIn.setFillAfter(false);
		rlitme2_left.startAnimation(sIn);
		openActivity(EventActivity.class);
	}
	/**
	 * Makes the tiles square or half-square from the screen width. With a width of 1080 px, a
	 * normal spacing of 10 px and a small spacing of 5 px, paired tiles become 540 - 10 = 530 px
	 * tall and the item4 tiles (530 / 2) - 5 = 260 px, so two of them stack to about one square
	 * tile's height.
	 */
	private void genlayoutview() {

		int width = DensityHelper.getScreenWidth(this);
		DensityHelper.getScreenHeight(this);
		//第一个-----------------------------------------------------------------
		LinearLayout.LayoutParams leftitem2params = (LinearLayout.LayoutParams) rlitme2_left.getLayoutParams();
		int item2space=getResources().getDimensionPixelSize(R.dimen.space_size_normalsouye);
		leftitem2params.height = width / 2 -item2space;// 正方形
		
		LinearLayout.LayoutParams rightitem2params = (LinearLayout.LayoutParams) rlitme2_right.getLayoutParams();
		rightitem2params.height = width / 2 -item2space;// 正方形
		
		
		//第二个-----------------------------------------------------------------
		LinearLayout.LayoutParams leftitem3params = (LinearLayout.LayoutParams) rlitem3_left.getLayoutParams();
		int item3space=getResources().getDimensionPixelSize(R.dimen.space_size_normalsouye);
		leftitem3params.height = width / 2 -item3space;// 正方形
		
		LinearLayout.LayoutParams rightitem3params = (LinearLayout.LayoutParams) rlitem3_right.getLayoutParams();
		rightitem3params.height = width / 2 -item3space;// 正方形
		
		
		
		//第四个--------------------------------------------------------
		LinearLayout.LayoutParams item4left = (LinearLayout.LayoutParams) llleftitem4_left.getLayoutParams();
		int item4space=getResources().getDimensionPixelSize(R.dimen.space_size_normalsouye);
		int item4spance_1=getResources().getDimensionPixelSize(R.dimen.space_size_smallsouye);
		item4left.height = (width / 2 -item4space)/2-item4spance_1;
		
		LinearLayout.LayoutParams item4right = (LinearLayout.LayoutParams) llrightitem4_right.getLayoutParams();
		item4right.height = (width / 2 -item4space)/2-item4spance_1;
		
		LinearLayout.LayoutParams item5left = (LinearLayout.LayoutParams) rlitem5left.getLayoutParams();
		int item5space=getResources().getDimensionPixelSize(R.dimen.space_size_normalsouye);
		
		item5left.height = width / 2 -item5space;// 正方形
		
		LinearLayout.LayoutParams item5right = (LinearLayout.LayoutParams) llitem5right.getLayoutParams();
		item5right.height = width / 2 -item5space;// 正方形
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without cancelling, the timer would keep posting flips and page changes to a destroyed
		// activity.
		flipper.stopFlipping();
		timer.cancel();
	}

	/**
	 * Returns a listener that starts next on view as soon as the animation it is attached to ends;
	 * this chains the two halves of the tile flip.
	 */
	private Animation.AnimationListener startOnEnd(final View view, final Animation next) {
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.startAnimation(next);
			}
		};
	}

	/**
	 * Rebuilds the dot indicator with one radio button per banner page and checks the first; with
	 * idlen 0 the group stays empty. Margins and height are raw pixels.
	 */
	private void CreateRaidoButton(int idlen) {
		rgp.removeAllViews();
		for (int i = 0; i < idlen; i++) {
			RadioButton radioButton = (RadioButton) getLayoutInflater()
					.inflate(R.layout.rb_item_point, null);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 5, 10, 5);
			radioButton.setLayoutParams(lp);
			radioButton.setHeight(10);
			rgp.addView(radioButton);
		}
		if (rgp.getChildCount() > 0)
			((RadioButton) rgp.getChildAt(0)).setChecked(true);
		
	}

	/**
	 * 响应监听器
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The shrink runs without fillAfter, so the tile snaps back when it ends; the target
			// activity opens at the same time.
			Animation sIn  = new ScaleAnimation(1.0f, 0.9f,1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sIn.setDuration(200);
			sIn.setFillAfter(false);
			v.startAnimation(sIn);
			if(v.getId()==R.id.rlitme2_left)
			{//响应的是标签
				openActivity(EventActivity.class);
			}
			else if (v.getId() == R.id.rlrightitem2_top_jingdian) {
				openActivity(SiteActivity.class);
			}
			else if (v.getId() == R.id.rlrightitem2_top_techang) {
				openActivity(SpecialityActivity.class);
			} 
			else if (v.getId() == R.id.llrightitem2_bottom) {
				openActivity(NaviActivity.class);
			} 
			else if (v.getId() == R.id.llrightitem3_top) {
				openActivity(ETCTabActivity.class);
			} 
			else if (v.getId() == R.id.llrightitem3_bottom_server) {
				openActivity(ServiceAreaActivity.class);
			} 
			else if (v.getId() == R.id.llrightitem3_bottom_lufei) {
				openActivity(TrafficPriceNoMapActivity.class);
			} else if (v.getId() == R.id.rlitme3_right) {
				// The tag holds the city name written by afterLocation and is passed to the
				// weather screen under "tag".
				String tag = (String) rlitem3_right.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);
				openActivity(WeatherNewActivity.class, bundle);
			}
			else if (v.getId() == R.id.rlitem4_gskl) {
				// 此项点击后不跳转
			} 
			else if (v.getId() == R.id.rlitem4_mynear) {
				openActivity(MyNearActivity.class);
			} 
			else if (v.getId() == R.id.llrightitem4_right) {
				openActivity(AssistanceActivity.class);
			} 
			else if (v.getId() == R.id.rlitem5left) {
				openActivity(NewSimplePicActivity.class);
			} 
			else if (v.getId() == R.id.rlitem5_baoliao) {
				// 问题上报需要先登录
				if (getCurrApplication().isLogin()) {
					openActivity(ReportActivity.class);
				}else {
					openActivity(LoginActivity.class);
				}
			} 
			else if (v.getId() == R.id.rlitem5ask) {
				openActivity(AskMeActivity.class);
			} 
			else if (v.getId() == R.id.rlitem5huiyuan) {
				openActivity(VIPCenterActivity.class);
			}
			else if (v.getId() == R.id.rlitem5_more) {
				openActivity(SettingActivity.class);
			}
		}
	};

	private void selecttext(String seltxtname) {
		tvName.setText(seltxtname);
	}

	/**
	 * Runs on the main thread and shows the upgrade dialog for message 3, which NewDataLoading
	 * posts from its worker thread. Both buttons clear isFirstLoad, and the download starts only
	 * when urlString is non-empty.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 3:
					DialogHelper.showComfrimDialog(NewMainActivity.this, "提示", "检查到新版本黔通途" + versionStr + "，是否下载？",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									isFirstLoad=false;
									if(urlString.equals(""))
										DialogHelper.showTost(NewMainActivity.this, "链接错误");
									else {
										SystemUtil.update(NewMainActivity.this, urlString,
												"", R.drawable.ic_launcher);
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
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Compares the server's file-version list with local versions, queues an app-upgrade prompt,
	 * then updates each out-of-date data file through UpdateDataHelper while a progress dialog
	 * counts them. Returns 0 only when the version request yields no JSON; an exception also ends
	 * with 1.
	 */
	class NewDataLoading extends AsyncTask<Integer, String, Integer> {
		ProgressDialog progress = null;

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				FileWS ts = new FileWS();
				final AppConfigDAL appconfigadal=new AppConfigDAL(NewMainActivity.this);
				JSONObject json = ts.getFileVersion();
				if (null != json) {
					List<FileVersionMDL> list = JsonTransfer.fromJson(json,
							new TypeToken<List<FileVersionMDL>>() {
							}.getType());
					UpdateDataHelper helper = new UpdateDataHelper(
							NewMainActivity.this);
					List<String> strs = new LinkedList<String>();
					// Entries of the app-package file type are checked against the installed
					// versionName and then skipped. Every other entry is queued in strs when
					// isUpdate reports its version as newer for that file's config key.
					for (FileVersionMDL item : list) {
						// apk更新检查
						if (item.getFileType().equals("1001002")) {
							// oldVer is the version from the server list; newVer is the installed
							// versionName passed through ObjectHelper.Convert2Float. For example,
							// a listed 2.1 against a converted 2.0 posts the prompt, while equal
							// values do nothing.
							float oldVer = item.getVersionNo();
							versionStr = "V" + item.getVersionNo();
							float newVer = ObjectHelper
									.Convert2Float(getPackageManager()
											.getPackageInfo("com.belrero.gzgst", 0).versionName
											+ "");
							downUrlString = item.getRemark();
							// isFirstLoad is cleared here on the worker thread before the message
							// goes out, so a second app entry in the same list cannot queue
							// another dialog.
							if (oldVer > newVer&&isFirstLoad) {
								isFirstLoad=false;
								Message msg=new Message();
								msg.what=3;
								// urlString must be set before sendMessage because the dialog's
								// confirm button reads it.
								urlString=item.getRemark();
								handler.sendMessage(msg);
							}
						continue;
						}
						float ver = item.getVersionNo();

						// Each known file name has its own version key; names not listed here are
						// never queued.
						if (item.getFileName().equals("roadold")) {
							if (helper.isUpdate(ver, "SQL_ROADOLDVER")) {
								strs.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("simplemaproadold")) {
							if (helper.isUpdate(ver, "SQL_SIMPLEMAPROADOLDVER")) {
								strs.add(item.getFileName().trim());
							}
						}
						else if (item.getFileName().equals("roadnew")) {
							if (helper.isUpdate(ver, "SQL_ROADNEWVER")) {
								strs.add(item.getFileName().trim());
							}
						}
						else if (item.getFileName().equals("roadnewpoi")) {
							if (helper.isUpdate(ver, "SQL_ROADNEWPOIVER")) {
								strs.add(item.getFileName().trim());
							}
						}
						else if (item.getFileName().equals("roadpoi")) {
							if (helper.isUpdate(ver, "SQL_ROADPOIVER")) {
								strs.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("area")) {
							if (helper.isUpdate(ver, "SQL_ATRAVER")) {
								strs.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("road")) {
							if (helper.isUpdate(ver, "SQL_ROADVER")) {
								strs.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("station")) {
							if (helper.isUpdate(ver, "SQL_STATIONVER")) {
								strs.add(item.getFileName().trim());
							}
						}  else if (item.getFileName().equals("devicepoi")) {
							if (helper.isUpdate(ver, "SQL_DEVICEPOIVER")) {
								strs.add(item.getFileName().trim());
							}
						}
						else if (item.getFileName().equals("saveteam")) {
							if (helper.isUpdate(ver, "SQL_SAVETEAM")) {
								strs.add(item.getFileName().trim());
							}
						}
						else if (item.getFileName().equals("simplemappub")) {
							if (helper.isUpdate(ver, "SQL_SIMPLEMAPPUBVER")) {
								strs.add(item.getFileName().trim());
							}
						}
						else if (item.getFileName().equals("simplemaps")) {
							if (helper.isUpdate(ver, "SQL_SIMPLEMAPSVER")) {
								strs.add(item.getFileName().trim());
							}
						}
						else if (item.getFileName().equals("weather")) {
							if (helper.isUpdate(ver, "SQL_WEATHERCITYVER")) {
								strs.add(item.getFileName().trim());
							}
						}
					}
					// The first progress text announces file 1 of n before any update runs; later
					// texts report k, the number of files processed so far.
					String showStr = "正在更新数据1/";
					int k = 0;
					if (strs.size() > 0) {
						publishProgress(showStr + strs.size());
						for (int i = 0; i < strs.size(); i++) {
							String stastr = strs.get(i);
							// For each queued name, the whole list is scanned for entries with
							// that name. Most branches update once and break; devicepoi, saveteam
							// and weather count and continue, so each duplicate entry of those
							// names is applied and counted.
							for (int j = 0; j < list.size(); j++) {
								float ver = list.get(j).getVersionNo();
								String str = list.get(j).getFileName();
								if (str.equals(stastr)) {
									if (strs.get(i).equals("roadold")) {
										helper.updateRoadOld(ver);
									} else if (strs.get(i).equals("simplemaproadold")) {
										helper.updateSimpleMapRoadOld(ver);
									}
									else if (strs.get(i).equals("roadnew")) {
										helper.updateRoadNew(ver);
									}
									else if (strs.get(i).equals("roadnewpoi")) {
										helper.updateRoadNewPoi(ver);
									}
									else if (strs.get(i).equals("roadpoi")) {
										helper.updateRoadPoi(ver);
									}
									else if (strs.get(i).equals("area")) {
										helper.updateArea(ver);
									} else if (strs.get(i).equals("road")) {
										helper.updateRoad(ver);
									} else if (strs.get(i).equals("station")) {
										helper.updateStation(ver);
									} else if (strs.get(i).equals("devicepoi")) {
										helper.updateDevicePoi(ver);
										k++;
										continue;
									}
									else if (strs.get(i).equals("saveteam")) {
										helper.updateSaveTeam(ver);
										k++;
										continue;
									}
									else if (strs.get(i).equals("simplemappub")) {
										helper.updateSimpleMapPub(ver);
									}
									else if (strs.get(i).equals("simplemaps")) {
										// Map images are downloaded one at a time into memory and
										// stored as LoadPageSettingMDL rows whose id is "mapid"
										// plus the map id. A zero-length download is skipped and
										// counts as neither success nor failure.
										List<HashMap<String,String>> data=helper.updateSimpleMaps(ver);
										if(data!=null)
										{
											boolean saved=false,failed=false;
											for(int m=0;m<data.size();m++)
											{
												HashMap<String,String> item=data.get(m);
												ByteArrayOutputStream baos = new ByteArrayOutputStream();  
												SimpleHttpDownloader simpleHttpDownloader=new SimpleHttpDownloader();
												simpleHttpDownloader.downloadToLocalStreamByUrl(item.get("url"), baos);
												byte[] tbyte=baos.toByteArray();
												if(tbyte.length>0)
												{
													LoadPageSettingMDL mdl=new LoadPageSettingMDL();
													mdl.setId("mapid"+item.get("mapid"));
													mdl.setName(item.get("url"));
													mdl.setText(item.get("name"));
													mdl.setImageStreamString(tbyte);
													LoadPageSettingDAL loaddal=new LoadPageSettingDAL(NewMainActivity.this);
													boolean flag=loaddal.Insert(mdl);
													if(flag){
														saved=true;
													}else{
														failed=true;
													}
												}

											}
											// The simplemaps version is recorded only when at
											// least one image was stored and no insert failed; an
											// empty data list or all-empty downloads record
											// nothing.
											if(saved&&!failed){
												appconfigadal.insert("SQL_SIMPLEMAPSVER", ver+"");
											}
										}
									}
									else if (strs.get(i).equals("weather")) {
										helper.updateWeatherCity(ver);
										k++;
										continue;
									}
									else {
										continue;
									}
									k++;
									break;
								}
							}
							String msg = "正在更新数据";
							publishProgress(msg + k + "/" + strs.size());
						}
						return 1;
					} else {
						return 1;
					}
				} else {
					return 0;
				}
			} catch (Exception e) {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismisses the dialog only if a progress update created one; when no file needed
			// updating, no dialog was shown.
			if (progress != null) {
				progress.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The dialog is created on the first progress message and cannot be cancelled, so the
			// screen stays blocked until the updates finish.
			if (progress == null) {
				progress = new ProgressDialog(NewMainActivity.this);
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

	private void loadData() {
		new NewDataLoading().execute(0);
	}

	/**
	 * Fetches banner items from PoiSiteWS, keeps them in datas, and rebuilds the pager pages, dot
	 * indicator and title on the main thread.
	 */
	private class advertTask extends
			AsyncTask<String, String, List<SpecialityOrSiteMDL>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<SpecialityOrSiteMDL> result) {
			super.onPostExecute(result);
			// Pages are cleared even when the request fails, which leaves an empty banner. The
			// title comes from the first item of datas, the same list passed in as result.
			list.clear();
			if(result!=null&&result.size()>0)
			{
				for (SpecialityOrSiteMDL advert : result) {
					View view = advertView(advert);
					if (view != null) {
						list.add(view);
					}
				}
				if (list != null && list.size() > 0)
					CreateRaidoButton(list.size());
				selecttext(datas.get(0).getTitle());
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		protected List<SpecialityOrSiteMDL> doInBackground(String... params) {
			PoiSiteWS ws = new PoiSiteWS();
			JSONObject result=ws.getPoiSite("1011003");
			if(result!=null&&JsonUtil.GetJsonStatu(result))
			{
				datas = JsonTransfer.fromJson(result,
						new TypeToken<List<SpecialityOrSiteMDL>>() {
						}.getType());
				return datas;
			}
			else
				return null;
		}
	}

	/**
	 * Inflates one banner page, loads its image from the URL-encoded picture address with a
	 * placeholder, and on tap opens AdvertDetailActivity with the item's id. Image errors are
	 * swallowed, so a bad address still yields a page; uvPic ends up pointing at the last page
	 * built.
	 */
	private View advertView(final SpecialityOrSiteMDL advert) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_main_viewpager_item, null);
		uvPic = (ImageView) view.findViewById(R.id.uvPic);
		uvPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		try {
			String url=HTTPUtil.getUrlEncode(advert.getJpgurl());
			getCurrApplication().appImages.DisplayImage(url, uvPic,
					R.drawable.base_nodata, false);
		} catch (Exception e) {
		}

		uvPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("id", advert.getId());
				ActivityUtil.openActivity(NewMainActivity.this,
						AdvertDetailActivity.class, bundle);
			}
		});
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press (repeat count 0) is consumed and shows the exit dialog; held
		// repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			DialogHelper.showLogoutAlert(this, 2, "退出\"黔通途\"");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads notices and adds one text view per notice to the flipper, starting automatic flipping
	 * only when there is at least one. A null response or an empty list shows a placeholder, and a
	 * failed status leaves the flipper empty.
	 */
	private class noticeTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			flipper.removeAllViews();
			if(result!=null)
			{
				if(JsonUtil.GetJsonStatu(result))
				{
					List<NoticeMDL> datas = JsonTransfer.fromJson(result,
							new TypeToken<List<NoticeMDL>>() {
							}.getType());
					View tvnotice;
					if(datas!=null&&datas.size()>0)
					{
						for(NoticeMDL item:datas)
						{
							tvnotice=getContentText(item.getRemark());
							flipper.addView(tvnotice);
						}
						flipper.startFlipping();
					}
					else
					{
						tvnotice=getContentText("暂无数据");
						flipper.addView(tvnotice);
					}
				}
			}
			else
			{
				View tvnotice=getContentText("暂无数据");
				flipper.addView(tvnotice);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			NoticeWS ws = new NoticeWS();
			JSONObject result = ws.getNotice();
			return result;
		}
	}
	/**
	 * Logs in with the saved credentials. On a good status it builds the user model, attaches the
	 * password, marks the application as logged in and registers for push messages.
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
				// The password set here is the field read from preferences, which is the same
				// value passed to doInBackground.
				user.setPassword(password);
				CommonMethod.getCurrApplication(NewMainActivity.this)
						.setUserLoginer(user);
				getCurrApplication().setLogin(true);
				initXG();
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String ucode = params[0];
			String password = params[1];
			UserWS ws = new UserWS();
			JSONObject result = ws.login(ucode, password);
			return result;
		}
	}
		/**
	 * 加载当前气温
	 */
	private class loadweather extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Any non-null response makes the weather area visible, but the fields are filled only on
		 * a good status. Temperature shows as t1~t11 and the description joins w1 and w11; a
		 * missing data object is caught and logged.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				rlweather.setVisibility(View.VISIBLE);
				if (JsonUtil.GetJsonStatu(result)) {
					try {
						JSONObject data = result.getJSONObject("data");
						CurrApplication.getInstance_2();
						CurrApplication.appImages.DisplayImage(
								JsonUtil.GetString(data, "p1"), ivweatherimg,
								R.drawable.syeweatherimg,false);
						tvwendu.setText(JsonUtil.GetString(data, "t1") + "~"
								+ JsonUtil.GetString(data, "t11"));
						tvwendularge.setText(JsonUtil.GetString(data, "t1"));
						tvdesc.setText(JsonUtil.GetString(data, "w1") + "转"
								+ JsonUtil.GetString(data, "w11"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String citycode=params[0];
			WeatherWS ts=new WeatherWS();
			JSONObject result = ts.getWeatherC50(citycode);
			return result;
		}
	}
	/**
	 * Shows the name and image of the first element of the data array; a missing or empty array is
	 * caught and only logged.
	 */
	private class LoadSySimple extends AsyncTask<String, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			SimplePicWS ts=new SimplePicWS();
			JSONObject result = ts.getSimplePic();
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result!=null&&JsonUtil.GetJsonStatu(result)) {
				try {
					String name=result.getJSONArray("data").getJSONObject(0).getString("name");
					String fileurl=result.getJSONArray("data").getJSONObject(0).getString("filename");
					tvsytxt.setText(name);
					CurrApplication.getInstance_2();
					CurrApplication.appImages.DisplayImage(fileurl,ivsyimg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Uses only the first location fix, then stops location updates. The city name loses its last
	 * character before the local weather-city lookup. If the name is empty or no row matches, a
	 * fixed default city name and code are used instead. Any exception is swallowed, leaving the
	 * weather area unchanged.
	 */
	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		//定位到后即停止定位
		disableMyLocation();
		try {
			String accuratecity = location.getCity();
			WeatherCityPoiMDL weathercitypoiMDL = null;
			if (!TextUtils.isEmpty(accuratecity)) {
				accuratecity = accuratecity.substring(0, accuratecity.length() - 1);
				WeatherCityDAL weathercitydal=new WeatherCityDAL(NewMainActivity.this);
				weathercitypoiMDL=weathercitydal.SelectByName(accuratecity);
			}
			if(weathercitypoiMDL!=null)
			{
				// A matched row supplies the city code for the weather request, and the trimmed
				// name becomes both the label and the tile tag.
				tvaddress.setText(accuratecity);
				rlitem3_right.setTag(accuratecity);
				loadweather task = new loadweather();
				task.execute(weathercitypoiMDL.getId()+"");
			}
			else {
				tvaddress.setText("贵阳");
				rlitem3_right.setTag("贵阳");
				loadweather task = new loadweather();
				task.execute("101260101");
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Registers for push messages with the logged-in user's push id, with debug logging on;
	 * success and failure are only logged.
	 */
	private void initXG()
	{
		UserMDL user = getCurrApplication().getUserLoginer(this);
		if(user != null){
			// 启用信息推送
			XGPushConfig.enableDebug(this, true);
			XGPushManager.registerPush(this,user.getPushid(),new XGIOperateCallback() {
  	  			@Override
  	  			public void onSuccess(Object data, int flag) {
  	  				Log.w("sssss","+++ register push sucess."); 
  	  				CacheManager.getRegisterInfo(getApplicationContext());
  	  			}
  	  			@Override
  	  			public void onFail(Object data, int errCode, String msg) {
  	  				Log.w("sssss","+++ register push fail."
  	  	  	  	                 + " errCode:" + errCode + ",msg:"
  	  	  	  	                 + msg); 
  	  			}
  	  		});
		}
	}
	/**
	 * Builds one notice line: white 14sp text filling the flipper, padded 10 px, cut to six lines
	 * with an ellipsis.
	 */
	private View getContentText(String content) {
		TextView tvnotice = new TextView(this);
		tvnotice.setTextColor(Color.WHITE);
		tvnotice.setText(content);
		tvnotice.setGravity(Gravity.CENTER_VERTICAL);
		tvnotice.setMaxLines(6);
		tvnotice.setEllipsize(TextUtils.TruncateAt.END);
		tvnotice.setTextSize(14.0f);
		tvnotice.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		tvnotice.setPadding(10, 10, 10, 10);
		return tvnotice;
	}

}
