package com.belrero.widget.image;

import android.content.Context;

import java.io.File;

/**
 * 图片组件工厂，全应用共用一个实例，持有图片缓存
 */
public class ImageViewFactory {
	private static final String CACHE_DIR = "belrero_images";// 磁盘缓存目录名
	private static ImageViewFactory instance;

	private Context mContext;
	private BitmapCache mBitmapCache;

	private ImageViewFactory(Context context) {
		mContext = context;
	}

	/**
	 * 取得共用的工厂，第一次调用时创建
	 */
	public static synchronized ImageViewFactory create(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new ImageViewFactory(app != null ? app : context);
		}
		return instance;
	}

	/**
	 * 初始化缓存(应用缓存目录下)，已初始化时不做任何事
	 */
	public synchronized void inits() {
		if (mBitmapCache == null) {
			mBitmapCache = new BitmapCache(new File(mContext.getCacheDir(), CACHE_DIR));
		}
	}

	/**
	 * 图片缓存，未初始化时先初始化
	 */
	public BitmapCache getBitmapCache() {
		inits();
		return mBitmapCache;
	}
}
