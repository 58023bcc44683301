/*
 * Reads the display metrics of the context's resources to convert dp to pixels and to report the
 * screen size in pixels.
 */
package com.belrero.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸、密度换算
 */
public class DensityHelper {

	/**
	 * dp转像素，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
		// and adding 0.5 gives 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(像素)
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕尺寸(像素)
	 * 
	 * @return {宽, 高}
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
