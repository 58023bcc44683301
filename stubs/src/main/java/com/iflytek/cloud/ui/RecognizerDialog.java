/* Stand-in for the iFlytek speech SDK's recognizer dialog, which can't be had here: nothing is
 * listened to. The dialog takes the words as typed text; 说完了 hands them to the listener as a
 * dictation result ({"sn":1,"ls":false,"ws":[{"cw":[{"w":...}]}]}) and then an empty last one;
 * empty text reports an error instead. */
package com.iflytek.cloud.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		setTitle("请说话");
		final EditText words = new EditText(context);
		words.setHint("说出您想问的");
		Button done = new Button(context);
		done.setText("说完了");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				deliver(words.getText().toString().trim());
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(words);
		layout.addView(done);
		setContentView(layout);
		initListener.onInit(0);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	private void deliver(String text) {
		if (listener == null)
			return;
		if (text.length() == 0) {
			listener.onError(new SpeechError(10118, "您好像没有说话哦"));
			return;
		}
		listener.onResult(new RecognizerResult(result(1, false, text)), false);
		listener.onResult(new RecognizerResult(result(2, true, "")), true);
	}

	private static String result(int sn, boolean last, String text) {
		try {
			JSONArray ws = new JSONArray();
			if (text.length() > 0)
				ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", text))));
			return new JSONObject().put("sn", sn).put("ls", last).put("ws", ws).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
