package com.belrero.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 距现在多久，如"刚刚"、"5分钟前"、"3小时前"、"2天前"；一个月以上显示日期"yyyy-MM-dd"
	 * 
	 * @param time 时间文本，如"2015-06-01 08:30:00"，日期可用'/'分隔
	 * @return 无法识别时原样返回，null返回""
	 */
	public static String timeAgo(String time) {
		if (time == null) {
			return "";
		}
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** 解析时间文本，无法识别时返回null */
	static Date parse(String time) {
		String text = time.trim().replace('/', '-').replace('T', ' ');
		String[] formats = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String format : formats) {
			try {
				return new SimpleDateFormat(format, Locale.CHINA).parse(text);
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
