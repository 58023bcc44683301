package com.belrero.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.location.core.GeoPoint;

/**
 * 对象转换帮助类
 */
public class ObjectHelper {
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * 转int，null、空或不是数字时返回0；"12.8"取整为12
	 */
	public static int Convert2Int(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return (int) Convert2Double(str);
		}
	}

	/**
	 * 转double，null、空或不是数字时返回0
	 */
	public static double Convert2Double(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 转float，null、空或不是数字时返回0；版本号"1.2"得到1.2
	 */
	public static float Convert2Float(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0F;
		}
	}

	/**
	 * 经纬度文本转GeoPoint(微度)，如"26.5","106.7"得到26500000,106700000
	 * 
	 * @param lat 纬度(coor_y)
	 * @param lon 经度(coor_x)
	 */
	public static GeoPoint Convert2GeoPoint(String lat, String lon) {
		return new GeoPoint((int) Math.round(Convert2Double(lat) * 1E6),
				(int) Math.round(Convert2Double(lon) * 1E6));
	}

	/**
	 * 按正则分隔成列表，空项去掉，如("12,,15", "\\,")得到[12, 15]
	 */
	public static List<String> Convert2ListString(String str, String regex) {
		List<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		for (String item : str.split(regex)) {
			if (item.trim().length() > 0) {
				list.add(item.trim());
			}
		}
		return list;
	}

	/**
	 * 时间文本按格式重新显示，如("2015-06-01 08:30:00", "MM月dd日 HH:mm")得到"06月01日 08:30"
	 * 
	 * @return 无法识别时原样返回，null返回""
	 */
	public static String Convert2String(String date, String format) {
		if (date == null) {
			return "";
		}
		Date d = TimeUtil.parse(date);
		if (d == null) {
			return date;
		}
		return new SimpleDateFormat(format, Locale.CHINA).format(d);
	}

	/**
	 * 日期转星期，如"2015-06-01"得到"星期一"；无法识别时返回""
	 */
	public static String ConvertWeek(String date) {
		Date d = date == null ? null : TimeUtil.parse(date);
		if (d == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
