/* Stand-in for Tencent's XG push SDK cache, which can't be had here: the token of the current
 * registration. */
package com.tencent.android.tpush.service.cache;

import android.content.Context;

public class CacheManager {
	public static String token;

	public static String getRegisterInfo(Context context) {
		return token;
	}
}
