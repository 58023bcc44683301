/* Stand-in for Umeng's analytics SDK, which can't be had here: nothing is counted. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
