/*
 * Builds a full-screen popup holding a list of strings. A tap on an item goes only to the caller's
 * listener, which must dismiss the window itself; the cancel button or a tap on the root view
 * dismisses it.
 */
package com.belrero.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrero.gzgst.R;

import java.util.List;

/**
 * 从底部弹出的选项列表，半透明背景覆盖整个屏幕，点击背景或取消关闭。
 * 选中某项时调用listener，窗口由调用者关闭。
 */
public class HalfScreenPopuWindow extends PopupWindow {

	public HalfScreenPopuWindow(Context context,
			AdapterView.OnItemClickListener listener, List<String> items) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.half_screen_popu_window, null);
		ListView lvItems = (ListView) view.findViewById(R.id.lvHalfScreenItems);
		lvItems.setAdapter(new ArrayAdapter<String>(context,
				R.layout.half_screen_popu_window_item, items));
		lvItems.setOnItemClickListener(listener);

		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		view.findViewById(R.id.btnHalfScreenCancel).setOnClickListener(
				dismissListener);
		// The root is sized to fill the screen, so a tap that misses the list and the button lands
		// on the root and closes the window.
		view.setOnClickListener(dismissListener);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable with a transparent background drawable, so the window takes touches and the
		// back key can close it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setAnimationStyle(R.style.appdialogstyle);
	}
}
