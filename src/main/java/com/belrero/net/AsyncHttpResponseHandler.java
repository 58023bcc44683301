/*
 * Both callbacks do nothing, so subclasses override only the ones they need.
 */
package com.belrero.net;

/**
 * 异步请求的回调，在主线程执行
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}
}
