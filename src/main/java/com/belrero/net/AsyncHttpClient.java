/*
 * Runs SyncHttpClient.post on a new thread per call and posts the outcome to the main looper, so
 * both callbacks run on the UI thread.
 */
package com.belrero.net;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步HTTP请求：在后台线程POST，结果回到主线程交给AsyncHttpResponseHandler
 */
public class AsyncHttpClient {

	public void post(final String url, final RequestParams params,
			final AsyncHttpResponseHandler responseHandler) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String content = new SyncHttpClient().post(url, params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// SyncHttpClient reports every failure as null, so onFailure only ever
						// receives an IOException whose message is the URL.
						if (content == null)
							responseHandler.onFailure(new java.io.IOException(url));
						else
							responseHandler.onSuccess(content);
					}
				});
			}
		}).start();
	}
}
