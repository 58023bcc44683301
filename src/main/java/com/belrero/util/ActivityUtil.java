/*
 * Starts an Activity by class from the given Activity. When a Bundle is given, its entries are
 * copied into the Intent as extras; a null Bundle means no extras.
 */
package com.belrero.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity工具类
 */
public class ActivityUtil {

	/**
	 * 打开Activity
	 */
	public static void openActivity(Activity activity, Class<?> pClass) {
		openActivity(activity, pClass, null);
	}

	/**
	 * 打开Activity并传参数
	 */
	public static void openActivity(Activity activity, Class<?> pClass,
			Bundle bundle) {
		Intent intent = new Intent(activity, pClass);
		if (bundle != null)
			intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
