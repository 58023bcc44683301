/*
 * Decodes image bytes twice with one Options object: a bounds-only pass reads the size, then a
 * real decode uses a sample size chosen from the longer side.
 */
package com.belrero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 相册图片压缩
 */
public class ClipImage {

	/**
	 * 从字节读取缩小的图片：横图按宽、竖图按高超出上限的倍数缩小(解码器按2的幂向下取整)，
	 * 如4000x3000的图限840x480时缩小4倍得到1000x750
	 * 
	 * @param data 图片字节
	 * @param ww 宽度上限(像素)
	 * @param hh 高度上限(像素)
	 */
	public Bitmap getImageByByte(byte[] data, float ww, float hh) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int be = 1;
		// A square image takes the width branch. A side already within its limit leaves the factor
		// at 1.
		if (w >= h && w > ww) {
			be = (int) (w / ww);
		} else if (w < h && h > hh) {
			be = (int) (h / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;
		newOpts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
	}
}
