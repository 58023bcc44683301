package com.belrero.widget.image;

/**
 * 图片显示配置：解码时的目标宽高和缩小倍数
 */
public class BitmapDisplayConfig {
	/** 目标宽高(像素)，0表示不限 */
	private int bitmapWidth;
	private int bitmapHeight;
	/** 缩小倍数，如2表示宽高各取一半 */
	private int scale = 1;

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
}
