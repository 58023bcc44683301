/*
 * Static helpers for activities: they share text, open the dialer or the SMS composer through
 * platform intents, check phone-number formats, format mileage values, read intent extras, and
 * look up the application object and the logged-in user. Most helpers catch every exception and
 * fall back to a toast, a log line, null or an empty string instead of throwing. getDeviceInfo
 * fills static fields of GlobalData. GetCurrUserLoginer goes through getCurrApplication to the
 * login state kept in CurrApplication, so it needs an Activity context.
 */
package com.belrero.gzgst.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belrero.gzgst.R;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.util.DialogHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonMethod {
	
	/**
	 * Wraps an ACTION_SEND plain-text intent in a chooser titled activityTitle.
	 * FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an Activity. Any failure is
	 * logged and a toast is shown rather than rethrown.
	 */
	public static void MsgShare(Context c,String message,String activityTitle){
		try {
			Intent sina= new Intent(android.content.Intent.ACTION_SEND);
			sina.setType("text/plain");
			sina.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//设置分享内容
		    sina.putExtra(android.content.Intent.EXTRA_TEXT, message);
		    //目标应用选择对话框的标题
		    c.startActivity(Intent.createChooser(sina, activityTitle));
		} catch (Exception e) {
			Log.e("分享", e.getMessage());
			DialogHelper.showTost(c, "不能分享");
		}
	}
	
	/**
	 * Accepts 11 digits grouped either 3-3-5 or 3-4-4, with optional parentheses round the first
	 * group and an optional dash or space between groups. For example "(138) 1234-5678" and
	 * "13812345678" match, while the 10-digit "1381234567" fails both patterns.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) 
	{
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
	        CharSequence inputStr = phoneNumber;  
	        //创建Pattern对象
	        Pattern pattern = Pattern.compile(expression);  
	        
	        //创建Pattern对象
	        Pattern pattern2 = Pattern.compile(expression2);  
	        
	        //创建Matcher对象  
	        Matcher matcher = pattern.matcher(inputStr);  
	        Matcher matcher2 = pattern2.matcher(inputStr);
	        
	        // matches() must cover the whole string, so any leading or trailing text makes a
	        // number invalid even if a valid group sits inside it.
	        if(matcher.matches() || matcher2.matches()){  
	        	return true; 
	       }
	       else{  
	    	   return false; 
	       }
	      
	}
	
	
	/**
	 * Casts the application context to CurrApplication. If the cast or the lookup throws, the
	 * exception is swallowed and null is returned, so callers must handle null.
	 */
	public static CurrApplication getCurrApplication(Context c){
		CurrApplication app=null;
		try {
			app=(CurrApplication)c.getApplicationContext();
			
		} catch (Exception e) {}
		return app; 
	}
	
	/**
	 * 转换里程值：小数部分至少补足三位，小数点替换为“+”
	 */
	public static String Convert2Miles(Object value){
		try {
			// With no decimal point the value is taken as whole, e.g. 7 gives "7+000".
			int dotIndex=value.toString().indexOf(".");
			if(dotIndex<0){return value.toString()+"+000";}
			// Digits after the point are right-padded with zeros to at least three and never cut:
			// "12.5" becomes "12.500" and then "12+500", while "12.3456" keeps all four digits as
			// "12+3456".
			String sufixvalue=value.toString().substring(dotIndex+1);
			
			while(sufixvalue.length()<3)
			{
				sufixvalue=sufixvalue+"0";
			}
			// 整数部分，包含小数点
			String intvalue=value.toString().substring(0,dotIndex+1);
			String	newvalue=intvalue+sufixvalue;
			// toLowerCase only changes letters, such as an exponent: "1.0E7" ends as "1+0e7".
			return  newvalue.toString().toLowerCase().replaceAll("\\.", "\\+");
		} catch (Exception e) {
			// On any failure the unformatted text of value is returned.
			return value.toString();
		}
	}
	
	/**
	 * Copies the device id, OS release, model, app name and app version into static fields of
	 * GlobalData. If a step throws, every field after it stays unset and the error is only logged.
	 */
	public static void getDeviceInfo(Context context){
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			GlobalData.imei = tm.getDeviceId();
			GlobalData.deviceversion = android.os.Build.VERSION.RELEASE;
			GlobalData.devicemodel = android.os.Build.MODEL;
			GlobalData.appname = context.getResources().getString(R.string.app_name);
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			GlobalData.appversion = pi.versionName;
		} catch (Exception e) {
			Log.e("读取设备信息失败", e.getMessage());
		}
	}
	
	
	
	/**
	 * 服务是否启动
	 * @param mContext
	 * @param className 包括包名的类名称
	 * @return
	 */
	public static boolean isServiceRunning(Context mContext,String className) {  
	  boolean isRunning = false;  
	  ActivityManager activityManager = (ActivityManager)  
	   mContext.getSystemService(Context.ACTIVITY_SERVICE);  
	  // Only the first 30 running services reported by the system are checked. className must be
	  // fully qualified to equal the service's component class name.
	  List<ActivityManager.RunningServiceInfo> serviceList   
	    = activityManager.getRunningServices(30);  
	  if (serviceList.size() <= 0) {  
	   return false;  
	  }  
	  for (int i = 0; i < serviceList.size(); i++) {  
	   if (serviceList.get(i).service.getClassName().equals(className) == true) {  
	    isRunning = true;  
	    break;  
	   }  
	  }  
	  return isRunning;  
	}  
	
	/**
	 * 在Activity中获取传递的参数
	 * @param activity
	 * @param parameterName
	 * @return
	 */
	public static String GetBundleValue(Activity activity,String parameterName){
		// Returns "" when there are no extras, the key is absent, the value is empty, or a call
		// throws. An extra of a non-String type also yields "", because getString returns null for
		// a type mismatch.
		try {
			Bundle b=activity.getIntent().getExtras();
			if(b== null){return "";}
			String value=b.getString(parameterName);
			b.get(parameterName);
			if(value==null||value.equals("")){return "";}
			return value;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * 在Activity中获取传递的参数
	 * @param activity
	 * @param parameterName
	 * @return
	 */
	public static Object GetBundleObject(Activity activity,String parameterName){
		// Returns the raw extra of any type, or the String "" when extras are missing, the key is
		// absent or the value's text is empty. Callers must check for "" before casting.
		try {
			Bundle b=activity.getIntent().getExtras();
			if(b== null){return "";}
			Object obj=b.get(parameterName);
			if(obj==null||obj.toString().equals("")){return "";}
			return obj;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * android平台拨打电话
	 * @param c
	 * @param phone
	 */
	public static void CallPhone(Activity  c ,String phone) {
		// ACTION_DIAL opens the dialer with the number filled in for the user to confirm; it does
		// not place the call. If no app handles the intent, the failure is logged and a toast is
		// shown.
		try {
			Uri telUri = Uri.parse("tel:"+phone);
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, telUri);
			c.startActivity(dialIntent);			
		} catch (Exception e) {
			Log.e("客服热线", "手机没有电话功能");
			DialogHelper.showTost(c, "设备不支持电话功能");
		}	
	}
	
	public static UserMDL GetCurrUserLoginer(Context context) {
		UserMDL u = null;
		// context is cast to Activity. getUserLoginer already returns an empty UserMDL and opens
		// the login page when nobody is logged in, so null comes back only when the cast or the
		// application lookup throws.
		try {
			u = getCurrApplication(context)
					.getUserLoginer((Activity) context);
		} catch (Exception e) {
		}
		return u;
	}
	
	
	/**
	 * android平台发送短信
	 * @param c
	 * @param message
	 */
	public static void sendMessage(Context  c ,String message) {
		try {
			// The bare smsto: URI opens the SMS composer with no recipient, and the message goes
			// in the sms_body extra. Failures reuse the toast and log text of CallPhone.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", message);
			c.startActivity(intent);			
		} catch (Exception e) {
			Log.e("客服热线", "手机没有电话功能");
			DialogHelper.showTost(c, "设备不支持电话功能");
		}	
	}


	
}
