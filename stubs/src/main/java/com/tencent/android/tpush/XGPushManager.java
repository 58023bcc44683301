/* Stand-in for Tencent's XG push SDK, which can't be had here: no message is pushed. Registering
 * an account answers its callback on the main looper with a token for it, which CacheManager then
 * gives back; unregistering drops it. */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.service.cache.CacheManager;

public class XGPushManager {

	public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
		final String token = "xg-" + account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				CacheManager.token = token;
				callback.onSuccess(token, 0);
			}
		});
	}

	public static void unregisterPush(Context context) {
		CacheManager.token = null;
	}
}
