/* Stand-in for Tencent's XG push SDK settings, which can't be had here: nothing to set. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}
}
