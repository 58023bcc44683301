package com.belrero.gzgst;

/**
 * 首页广告图的网页，同WebViewActivity："url"的网页，标题为"title"
 */
public class WebViewActivity_1 extends WebViewActivity {
}
