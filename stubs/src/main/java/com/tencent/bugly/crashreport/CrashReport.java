/* Stand-in for Tencent's Bugly crash report SDK, which can't be had here: nothing is reported. */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
