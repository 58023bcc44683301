/*
 * Loads remote images into ImageViews in three tiers: a memory LruCache keyed by URL plus display
 * options, one file per URL under the app cache directory, and a download on a five-thread pool.
 * DisplayImage records which key each view now wants. The background PhotoLoader checks that
 * record before working and again on the main thread before setting the result, so a recycled list
 * row does not show an older image. Rounding and cropping are applied after decoding, so every
 * option variant of one URL shares one downloaded file.
 */
package com.belrero.imageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.belrero.widget.image.SimpleHttpDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表等处的网络图片加载：后台线程下载(文件缓存在应用缓存目录下)，内存缓存解码后的图片，
 * 在主线程设置到ImageView。同一个ImageView以最后一次请求的地址为准
 */
public class ImageLoader {
	private LruCache<String, Bitmap> memoryCache;
	private File cacheDir;
	/** ImageView -> 它当前要显示的缓存key，用于丢弃过时的结果(列表项复用) */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private Handler handler = new Handler(Looper.getMainLooper());
	private float density;

	/**
	 * @param cacheName 文件缓存的目录名
	 */
	public ImageLoader(Context context, String cacheName) {
		cacheDir = new File(context.getCacheDir(), cacheName);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		density = context.getResources().getDisplayMetrics().density;
		// The budget is one eighth of the maximum heap in bytes, e.g. 8 MB for a 64 MB heap.
		// sizeOf counts each decoded bitmap's pixel bytes against it.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0, false);
	}

	/**
	 * @param stubId 加载中显示的图片资源，0表示清空
	 * @param isRound 是否圆角
	 */
	public void DisplayImage(String url, ImageView imageView, int stubId, boolean isRound) {
		DisplayImage(url, imageView, stubId, isRound, false, 0, 0);
	}

	/**
	 * @param stubId 加载中显示的图片资源，0表示清空
	 * @param isRound 是否圆角
	 * @param isScale 是否缩放裁剪成width x height
	 */
	public void DisplayImage(String url, ImageView imageView, int stubId, boolean isRound,
			boolean isScale, int width, int height) {
		if (imageView == null)
			return;
		// An empty URL clears the view's entry, so a loader still running for it will drop its
		// result.
		if (TextUtils.isEmpty(url)) {
			imageViews.remove(imageView);
			imageView.setImageResource(stubId);
			return;
		}
		boolean scale = isScale && width > 0 && height > 0;
		// Example: URL "u", rounded and scaled to 100x80, gives the key "u|true|100x80". Without
		// scaling, the last part is empty.
		String key = url + "|" + isRound + "|" + (scale ? width + "x" + height : "");
		// Registering the key before the cache check invalidates any earlier pending load for this
		// view, even on a memory hit.
		imageViews.put(imageView, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stubId);
		executorService.submit(new PhotoLoader(url, key, imageView, isRound, scale, width, height));
	}

	private class PhotoLoader implements Runnable {
		String url, key;
		ImageView imageView;
		boolean isRound, isScale;
		int width, height;

		PhotoLoader(String url, String key, ImageView imageView, boolean isRound,
				boolean isScale, int width, int height) {
			this.url = url;
			this.key = key;
			this.imageView = imageView;
			this.isRound = isRound;
			this.isScale = isScale;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			if (isReused())
				return;
			Bitmap bitmap;
			try {
				bitmap = getBitmap();
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the whole memory cache is emptied to free space, and this
				// request is abandoned.
				memoryCache.evictAll();
				bitmap = null;
			}
			if (bitmap == null)
				return;
			// The bitmap is cached even if the view has since moved on, so a later request for the
			// same key hits memory.
			memoryCache.put(key, bitmap);
			final Bitmap result = bitmap;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!isReused())
						imageView.setImageBitmap(result);
				}
			});
		}

		/** ImageView已被用于别的地址 */
		boolean isReused() {
			return !key.equals(imageViews.get(imageView));
		}

		Bitmap getBitmap() {
			File file = new File(cacheDir, String.valueOf(url.hashCode()));
			Bitmap bitmap = decodeFile(file);
			if (bitmap == null) {
				// 先下载到临时文件，完成后再改名，避免留下不完整的缓存
				File temp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
				FileOutputStream out = null;
				boolean ok = false;
				try {
					out = new FileOutputStream(temp);
					ok = new SimpleHttpDownloader().downloadToLocalStreamByUrl(url, out);
				} catch (IOException e) {
				} finally {
					try {
						if (out != null)
							out.close();
					} catch (IOException e) {
					}
				}
				// A failed download or rename deletes the temp file and returns null, leaving no
				// cache file behind.
				if (!ok || !temp.renameTo(file)) {
					temp.delete();
					return null;
				}
				bitmap = decodeFile(file);
				// A file that downloads but does not decode is deleted, so the next request
				// downloads it again.
				if (bitmap == null) {
					file.delete();
					return null;
				}
			}
			if (isScale)
				bitmap = centerCrop(bitmap, width, height);
			if (isRound)
				bitmap = toRound(bitmap, 8 * density);
			return bitmap;
		}

		/** 按目标大小(未指定时不超过1024)取采样率解码 */
		Bitmap decodeFile(File file) {
			if (!file.exists())
				return null;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), o);
			int reqW = isScale ? width : 1024;
			int reqH = isScale ? height : 1024;
			int sample = 1;
			// Doubles while the next power of two still leaves both sides at or above the target.
			// Example: 4000x3000 against the 1024 default gives 2 (2000x1500), since 4 would make
			// 1000 < 1024.
			while (o.outWidth / (sample * 2) >= reqW && o.outHeight / (sample * 2) >= reqH)
				sample *= 2;
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = sample;
			return BitmapFactory.decodeFile(file.getAbsolutePath(), o2);
		}
	}

	/** 等比缩放后居中裁剪成width x height */
	private static Bitmap centerCrop(Bitmap source, int width, int height) {
		// The larger ratio makes the image cover the whole target. Example: 400x300 into 100x100
		// gives scale 1/3, which takes a 300x300 source window at left 50, top 0.
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		int srcW = Math.round(width / scale);
		int srcH = Math.round(height / scale);
		int left = Math.max(0, (source.getWidth() - srcW) / 2);
		int top = Math.max(0, (source.getHeight() - srcH) / 2);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(source, new Rect(left, top, left + srcW, top + srcH),
				new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return output;
	}

	/** 圆角图片 */
	private static Bitmap toRound(Bitmap source, float radius) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
		// become transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return output;
	}
}
