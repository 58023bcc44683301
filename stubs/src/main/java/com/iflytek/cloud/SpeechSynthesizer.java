/* Stand-in for the iFlytek speech SDK's synthesizer, which can't be had here: nothing is heard.
 * Speaking reports its start at once and its completion on the main looper after a time that
 * grows with the text (200 ms a character); stopping drops the completion. */
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> parameters = new HashMap<String, String>();

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		if (listener != null)
			listener.onInit(0);
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	/** @return 0, the code of success */
	public int startSpeaking(String text, final SynthesizerListener listener) {
		handler.removeCallbacksAndMessages(null);
		listener.onSpeakBegin();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onCompleted(null);
			}
		}, 200L * (text == null ? 0 : text.length()));
		return 0;
	}

	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
