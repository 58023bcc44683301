/*
 * Looks up a drawable resource id by name and loads it as a Bitmap or a Drawable; both public
 * methods share getDrawableId and return null when the name is not found.
 */
package com.belrero.gzgst.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 * 按文件名取应用内的图片(res/drawable)
 */
public class FileHelper {

	/**
	 * @param fileName 不带后缀的小写文件名，如g75
	 * @return 没有该图片时为null
	 */
	public static Bitmap GetBitmapByFileName(Context context, String fileName) {
		int id = getDrawableId(context, fileName);
		return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
	}

	/**
	 * @param fileName 不带后缀的小写文件名，如g75
	 * @return 没有该图片时为null
	 */
	public static Drawable GetDrawableByFileName(Context context, String fileName) {
		int id = getDrawableId(context, fileName);
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	private static int getDrawableId(Context context, String fileName) {
		// getIdentifier returns 0 when no drawable of that name exists in this package, which both
		// callers test for.
		return context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
	}
}
