/*
 * Bitmap helpers built on BitmapFactory's two-pass decode: a bounds-only pass reads the size, a
 * power-of-two sample size is chosen, and a second pass decodes the reduced image. decodeFile caps
 * the longer side at MAX_SIZE. The byte-array path instead keeps both sides at or above the
 * requested size.
 */
package com.belrero.util;

import java.io.ByteArrayOutputStream;
import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/**
 * 图片处理
 */
public class ImageUtil {
	// decodeFile读出的图片最长边不超过此值(像素)
	private static final int MAX_SIZE = 1024;

	/**
	 * 图片转PNG字节(无损，宽高不变)
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 读取图片文件，按2的倍数缩小到最长边不超过1024像素，避免拍照大图内存溢出
	 * 
	 * @return 读取失败返回null
	 */
	public static Bitmap decodeFile(File f) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			int longest = Math.max(options.outWidth, options.outHeight);
			int sampleSize = 1;
			// The division rounds up, so the loop stops once the longer side fits. Example: 4000
			// needs 4, giving 1000, while 1025 needs 2.
			while ((longest + sampleSize - 1) / sampleSize > MAX_SIZE) {
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 从字节读取缩小的图片，宽高不小于要求的尺寸(按2的倍数缩小)
	 * 
	 * @param data 图片字节
	 * @param reqWidth 要求宽度(像素)
	 * @param reqHeight 要求高度(像素)
	 */
	public static Bitmap decodeSampledBitmapFromByte(byte[] data, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 把未显示的View(如地图标记)画成图片
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Measuring with UNSPECIFIED gives the view its natural size. The 1-pixel minimum keeps
		// createBitmap from failing on an empty view.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1),
				Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 缩小倍数：2的幂，缩小后宽高仍不小于要求
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (options.outWidth <= 0 || options.outHeight <= 0 || reqWidth <= 0
				|| reqHeight <= 0) {
			return inSampleSize;
		}
		// Example: 2000x1500 with a request of 400x300 doubles to 4 (500x375), then stops because
		// 8 would give 250 < 400.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
