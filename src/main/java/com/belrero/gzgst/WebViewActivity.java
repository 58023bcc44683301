/*
 * Opens the page named by the "url" extra in a WebView with JavaScript enabled, titled by the
 * "title" extra; links tapped inside the page load in the same WebView.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrero.gzgst.common.BaseActivity;

/**
 * 网页详情：显示extras中"url"的网页，标题为"title"
 */
public class WebViewActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_webview);
		init();
	}

	private void init() {
		webView = (WebView) findViewById(R.id.webView);
		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString("title"));
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// After loading the URL in this view by hand, returning true tells the WebView the
				// navigation is already handled.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(bundle.getString("url"));
	}
}
