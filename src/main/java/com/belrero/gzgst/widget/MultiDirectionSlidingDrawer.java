/*
 * A vertical LinearLayout that reveals a content panel above a handle. The two child ids come from
 * the android:handle and android:content attributes and are resolved after inflation. The panel's
 * visibility is the only open/closed state, and tapping the handle toggles between animateOpen and
 * animateClose.
 */
package com.belrero.gzgst.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 从上往下拉出的抽屉：android:content为面板，android:handle为拉手(在面板下方)。
 * 点拉手打开或收起，打开后通知OnDrawerOpenListener。
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	private static final int DURATION = 300;
	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;
	private OnDrawerOpenListener mOnDrawerOpenListener;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.handle, android.R.attr.content });
		// Indexes 0 and 1 follow the order of the attribute array above; a missing attribute
		// yields 0.
		mHandleId = a.getResourceId(0, 0);
		mContentId = a.getResourceId(1, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// Hiding the panel here makes the drawer start closed.
		mContent.setVisibility(View.GONE);
		mHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpened()) {
					animateClose();
				} else {
					animateOpen();
				}
			}
		});
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public boolean isOpened() {
		return mContent.getVisibility() == View.VISIBLE;
	}

	/** 面板自上滑下 */
	public void animateOpen() {
		mContent.setVisibility(View.VISIBLE);
		// Y runs from -1 to 0 times the panel's own height, so the panel starts one full height
		// above its final place and slides down.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		slide.setDuration(DURATION);
		mContent.startAnimation(slide);
		// The listener fires as soon as the slide starts, not when it finishes.
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	/** 面板向上收起 */
	public void animateClose() {
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		slide.setDuration(DURATION);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel stays VISIBLE until the slide ends, so isOpened keeps returning true
				// while closing, and a tap during that time starts another close.
				mContent.setVisibility(View.GONE);
			}
		});
		mContent.startAnimation(slide);
	}
}
