/*
 * Application subclass holding process-wide state: the current location, the logged-in user with
 * login and VIP flags, device details, and SDK keys read from string resources. onCreate runs when
 * the process starts. It stores the instance, reads the keys before initXunFei uses XunFeiKey,
 * then loads device data and starts the crash-report and speech services. getUserLoginer is the
 * gate for screens that need a user: with nobody logged in it prompts and opens the login page.
 */
package com.belrero.gzgst.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;
import com.belrero.common.BaseApplication;
import com.belrero.gzgst.LoginActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.imageUtil.ImageLoader;
import com.belrero.util.ActivityUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 应用程序全局变量
 */
public class CurrApplication extends BaseApplication {

	/**
	 * Assigned in onCreate to the object the framework created, and returned by getInstance_2.
	 */
	private static CurrApplication instance;
	public static ImageLoader appImages;
	// 全局获取定位位置
	AMapLocation mLocation;
	private AMapLocation currlocation;// 当前位置
	private UserMDL userLoginer;// 当前登录用户
	public   boolean isVIP=false;
	private  boolean isLogin=false;
	public boolean m_bKeyRight = true;	// 验证百度导航KEY
	
	/**
	 * Empty until onCreate fills them from string resources. Navi also rewrites baidunav_key when
	 * it is constructed.
	 */
	public static String naviKey="";
	public static String baidunav_key="";//百度导航Key
	public static String XunFeiKey="";
	
	//设备
	public String imei;  // 设备编号
	public String deviceversion ; // 设备系统版本号
	public String devicemodel;  //手机型号
	public String appname;  //移动客户端名称
	public String appversion;  //App版本号
    

	//获取BaseApplication
	public static BaseApplication getInstance(){
		return getInstance_2();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appImages = new ImageLoader(getApplicationContext(), "gzgst");
		// XunFeiKey must be read before initXunFei builds its parameter from it, which is why
		// these reads come before the init calls.
		XunFeiKey=getResources().getString(R.string.xunfei_key);
		naviKey=getResources().getString(R.string.navi_key);
		baidunav_key=getResources().getString(R.string.baidunav_key);
		onLoadDevice();
		initPush();
		initBugly();
		initXunFei();
	}

	private void initXunFei() {
		// With XunFeiKey "abc" the parameter string is "appid=abc".
		SpeechUtility.createUtility(this, "appid="+XunFeiKey);
	}

	private void initBugly() {
		Context context = getApplicationContext();
		String appId = getResources().getString(R.string.bugly_id);
		boolean isDebug = false;
		CrashReport.initCrashReport(context, appId, isDebug);
	}

	public AMapLocation getCurrlocation() {
		return currlocation;
	}

	
	public AMapLocation getmLocation() {
		return mLocation;
	}

	public void setmLocation(AMapLocation mLocation) {
		this.mLocation = mLocation;
	}

	public void setCurrlocation(AMapLocation location) {
		this.currlocation = location;
	}

	/**
	 * synchronized so that concurrent callers go through the check-and-set one at a time.
	 */
	public synchronized static CurrApplication getInstance_2() {
		if (instance == null) {
			instance = new CurrApplication();
		}
		return instance;
	}

	private void initPush() {
		Set<String> set = new HashSet<String>();
		set.add("Android");
	}

	// 获取设备信息
	private void onLoadDevice() {
		try {
			// Fills this object's own device fields, a separate copy from the one
			// CommonMethod.getDeviceInfo puts in GlobalData. The package name here is a fixed
			// string rather than one read from the context. A throwing step leaves the later
			// fields null.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
			imei = tm.getDeviceId();
			deviceversion = android.os.Build.VERSION.RELEASE;
			devicemodel = android.os.Build.MODEL;
			appname = getResources().getString(R.string.app_name);
			PackageInfo pi = getPackageManager().getPackageInfo("com.belrero.gzgst", 0);
			appversion = pi.versionName;
		} catch (Exception e) {
			Log.e("读取设备信息失败", e.getMessage());
		}
	}

	/**
	 * 获取用户对象，未登录时提示并跳转到登录页面
	 * 
	 * @param context
	 *            Activity上下文
	 * @return
	 */
	public UserMDL getUserLoginer(Activity context) {
		// With no stored user it shows a toast, opens LoginActivity and returns a new empty
		// UserMDL, so the result is never null. getUserLoginerNoLogin returns the stored user
		// without navigating and may return null.
		UserMDL u;
		if (userLoginer == null) {
			DialogHelper.showTost(context, "请先登录");
			ActivityUtil
					.openActivity(context, LoginActivity.class);
			u = new UserMDL();
		}else{
			u=userLoginer;
		}
		return u;
	}
	/**
	 * 获取用户对象，不跳转登录
	 * 
	 * @param context
	 * @return UserMDL
	 */
	public UserMDL getUserLoginerNoLogin(Activity context) {
		UserMDL u=null;
			u=userLoginer;
			return u;
	}
	
	public void setUserLoginer(UserMDL userLoginer) {
		this.userLoginer = userLoginer;
	}
	
  
	/**
	 * The isLogin flag is independent of userLoginer: setUserLoginer does not change it, so the
	 * two must be updated separately.
	 */
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean islogin) {
		this.isLogin = islogin;
	}
	
	public boolean isVIP() {
		return isVIP;
	}
	public void setVIP(boolean isVIP){
		this.isVIP=isVIP;
		
	}
	
}
