package com.belrero.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;

/**
 * 网络图片：按地址在后台加载(先内存、再磁盘缓存、最后下载)，加载中显示进度圈。
 * 默认可双击或两指缩放、放大后拖动，单击仍触发点击事件
 */
public class BelreroImageView extends FrameLayout {
	private static final float MAX_ZOOM = 4f;

	private ImageView mImageView;
	private ProgressBar mProgressBar;

	private BitmapDisplayConfig mConfig;
	private boolean mCircle;
	private boolean mScaleEnable = true;
	private ImageView.ScaleType mBaseScaleType = ImageView.ScaleType.FIT_CENTER;

	/** 当前地址，加载完成时与任务的地址不同则丢弃结果 */
	private String mUrl;
	private LoadTask mTask;
	/** 当前图片及是否在内存缓存中(缓存中的图片不能回收) */
	private Bitmap mBitmap;
	private Bitmap mCircleBitmap;
	private boolean mCached;

	private float mZoom = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	private boolean mFillScreen;
	private int mNormalWidth, mNormalHeight;

	public BelreroImageView(Context context) {
		super(context);
		init(context);
	}

	public BelreroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BelreroImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mImageView = new ImageView(context);
		mImageView.setScaleType(mBaseScaleType);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(GONE);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mZoom * detector.getScaleFactor());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击在原大和两倍之间切换
				zoomTo(mZoom > 1f ? 1f : 2f);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mZoom > 1f) {
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}
		});
	}

	/**
	 * 加载图片，使用缓存
	 */
	public void setImageUrl(String url) {
		load(url, true);
	}

	/**
	 * 不读也不写缓存，总是重新下载(用于内容会更新的快拍图)
	 */
	public void setImageUrlNotCache(String url) {
		load(url, false);
	}

	/**
	 * 按指定配置加载图片，使用缓存
	 */
	public void setImageUrlCus(String url, BitmapDisplayConfig config) {
		setConfig(config);
		load(url, true);
	}

	/**
	 * 解码配置，之后加载的图片生效
	 */
	public void setConfig(BitmapDisplayConfig config) {
		mConfig = config;
	}

	/**
	 * 是否显示为圆形
	 */
	public void setCircle(boolean circle) {
		mCircle = circle;
		if (mBitmap != null) {
			showBitmap(mBitmap, mCached);
		}
	}

	/**
	 * 是否可缩放，关闭时恢复原大
	 */
	public void setScaleEnable(boolean enable) {
		mScaleEnable = enable;
		if (!enable) {
			zoomTo(1f);
		}
	}

	/**
	 * 未缩放时图片的缩放方式
	 */
	public void setBaseScaleType(ImageView.ScaleType scaleType) {
		mBaseScaleType = scaleType;
		mImageView.setScaleType(scaleType);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	/**
	 * 在原尺寸和铺满宽度(高度按图片比例)之间切换
	 */
	public void toggleFillScreen() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			return;
		}
		if (!mFillScreen) {
			mNormalWidth = lp.width;
			mNormalHeight = lp.height;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			if (mBitmap != null && mBitmap.getWidth() > 0) {
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				lp.height = screenWidth * mBitmap.getHeight() / mBitmap.getWidth();
			} else {
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			mFillScreen = true;
		} else {
			lp.width = mNormalWidth;
			lp.height = mNormalHeight;
			mFillScreen = false;
		}
		setLayoutParams(lp);
	}

	/**
	 * 释放：停止加载并清空图片
	 * 
	 * @param recycle 是否回收图片内存(内存缓存中的图片不回收)
	 */
	public void dispose(boolean recycle) {
		cancelTask();
		mUrl = null;
		mProgressBar.setVisibility(GONE);
		mImageView.setImageDrawable(null);
		if (recycle) {
			if (mCircleBitmap != null && !mCircleBitmap.isRecycled()) {
				mCircleBitmap.recycle();
			}
			if (mBitmap != null && !mCached && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
		}
		mCircleBitmap = null;
		mBitmap = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mScaleEnable || mBitmap == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// 放大时拖动由本控件处理，父控件(如ViewPager)不拦截
		if (mZoom > 1f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private void load(String url, boolean useCache) {
		cancelTask();
		if (url == null || !url.equals(mUrl)) {
			// 换了图片先清空，避免复用的列表项显示旧图
			mImageView.setImageDrawable(null);
			mBitmap = null;
			mCircleBitmap = null;
		}
		mUrl = url;
		if (TextUtils.isEmpty(url)) {
			mProgressBar.setVisibility(GONE);
			return;
		}
		BitmapCache cache = ImageViewFactory.create(getContext()).getBitmapCache();
		if (useCache) {
			Bitmap bitmap = cache.getBitmapFromMemCache(url);
			if (bitmap != null && !bitmap.isRecycled()) {
				mProgressBar.setVisibility(GONE);
				showBitmap(bitmap, true);
				return;
			}
		}
		mProgressBar.setVisibility(VISIBLE);
		mTask = new LoadTask(url, useCache, cache, getDecodeSize());
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void cancelTask() {
		if (mTask != null) {
			mTask.cancel(false);
			mTask = null;
		}
	}

	/**
	 * 解码的目标宽高和缩小倍数，未配置宽高时按屏幕大小
	 */
	private int[] getDecodeSize() {
		int w = 0, h = 0, scale = 1;
		if (mConfig != null) {
			w = mConfig.getBitmapWidth();
			h = mConfig.getBitmapHeight();
			scale = Math.max(1, mConfig.getScale());
		}
		if (w <= 0 || h <= 0) {
			w = getResources().getDisplayMetrics().widthPixels;
			h = getResources().getDisplayMetrics().heightPixels;
		}
		return new int[] { w, h, scale };
	}

	private void showBitmap(Bitmap bitmap, boolean cached) {
		mBitmap = bitmap;
		mCached = cached;
		mCircleBitmap = mCircle ? toCircle(bitmap) : null;
		mImageView.setImageBitmap(mCircle ? mCircleBitmap : bitmap);
		zoomTo(1f);
	}

	private void zoomTo(float zoom) {
		mZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
		mImageView.setScaleX(mZoom);
		mImageView.setScaleY(mZoom);
		moveBy(0, 0);
	}

	/**
	 * 平移放大后的图片，不超出边缘
	 */
	private void moveBy(float dx, float dy) {
		float maxX = getWidth() * (mZoom - 1f) / 2f;
		float maxY = getHeight() * (mZoom - 1f) / 2f;
		mImageView.setTranslationX(Math.max(-maxX, Math.min(maxX, mImageView.getTranslationX() + dx)));
		mImageView.setTranslationY(Math.max(-maxY, Math.min(maxY, mImageView.getTranslationY() + dy)));
	}

	/**
	 * 居中裁成正方形后画成圆形
	 */
	private static Bitmap toCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * 按目标宽高取2的幂的采样率解码，再乘以缩小倍数
	 */
	private static Bitmap decode(byte[] data, int[] size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= size[0] && opts.outHeight / (sample * 2) >= size[1]) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample * size[2];
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		private boolean useCache;
		private BitmapCache cache;
		private int[] size;

		LoadTask(String url, boolean useCache, BitmapCache cache, int[] size) {
			this.url = url;
			this.useCache = useCache;
			this.cache = cache;
			this.size = size;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				byte[] data = useCache ? cache.getBytesFromDiskCache(url) : null;
				boolean downloaded = false;
				if (data == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (!new SimpleHttpDownloader().downloadToLocalStreamByUrl(url, out)) {
						return null;
					}
					data = out.toByteArray();
					downloaded = true;
				}
				if (data.length == 0 || isCancelled()) {
					return null;
				}
				Bitmap bitmap = decode(data, size);
				// 能解码的下载内容才写入磁盘缓存
				if (bitmap != null && downloaded && useCache) {
					cache.addBytesToDiskCache(url, data);
				}
				return bitmap;
			} catch (OutOfMemoryError e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (mTask == this) {
				mTask = null;
			}
			if (isCancelled() || !url.equals(mUrl)) {
				return;
			}
			mProgressBar.setVisibility(GONE);
			if (bitmap != null) {
				if (useCache) {
					cache.addBitmapToMemoryCache(url, bitmap);
				}
				showBitmap(bitmap, useCache);
			}
		}
	}
}
