/*
 * Builds one horizontal notice row for the sketch panel: a bold black label naming the event type,
 * then the text in the app's gray color. The caller adds the returned view to its own container.
 */
package com.belrero.gzgst.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.EventTypeEnum;

/**
 * 界面帮助类
 */
public class UIHelper {

	/**
	 * 简图面板中的一条通知：事件类型名 + 内容
	 * 
	 * @param eventType 事件类型编码，见EventTypeEnum
	 * @param text 内容
	 */
	public static View createNotice(Context context, String eventType, String text) {
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.HORIZONTAL);
		// Padding values are raw pixels, not dp, so the row looks tighter on denser screens.
		item.setPadding(20, 16, 20, 16);

		TextView tvType = new TextView(context);
		EventTypeEnum type = EventTypeEnum.getEventTypeEnum(eventType);
		// A code that getEventTypeEnum does not recognise (it returns null) falls back to 未知.
		// name() uses the constant's own identifier as the label text.
		tvType.setText((type == null ? EventTypeEnum.未知 : type).name() + "：");
		tvType.setTypeface(Typeface.DEFAULT_BOLD);
		tvType.setTextColor(Color.BLACK);
		item.addView(tvType);

		TextView tvText = new TextView(context);
		tvText.setText(text);
		tvText.setTextColor(context.getResources().getColor(R.color.gray));
		item.addView(tvText);
		return item;
	}
}
