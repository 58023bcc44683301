/*
 * Shows a hot line's page in a WebView with JavaScript enabled and exposes a bridge named
 * "qttactivity" through which the page calls autoclick. autoclick passes a type and a value to
 * handleClick. That opens a generic web view or a service-area screen, or, for a station, builds a
 * point description from the local road tables and opens it on a map. Link taps inside the page
 * are routed by host in shouldOverrideUrlLoading.
 */
package com.belrero.gzgst;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.util.ObjectHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HotLineDetailActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_webview);
		init();
	}

	private void init() {
		webView = (WebView) findViewById(R.id.webView);

		// The launching intent must carry extras; getExtras returns null when none were put, and
		// "url" and "title" are read from them.
		Bundle bundle = this.getIntent().getExtras();
		String url = bundle.getString("url");
		String title = bundle.getString("title");
		setTitle(title);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the hot-line site's own pages load here, where the page's bridge is; a
				// link to another site opens in WebViewActivity, which has none.
				if (TextUtils.equals(Uri.parse(url).getHost(),
						Uri.parse(getIntent().getExtras().getString("url")).getHost())) {
					webView.loadUrl(url);
				} else {
					handleClick("url", url);
				}
				// Returning true in both branches stops the WebView's own navigation, since
				// same-host links are loaded explicitly above. TextUtils.equals also counts two
				// null hosts as a match.
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.addJavascriptInterface(new JavascriptInterface(),
				"qttactivity");
	}

	/**
	 * Types are matched without case, and an unknown type is ignored.
	 */
	private void handleClick(String type, String content) {
		if (type.equalsIgnoreCase("url")) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "详情");
			bundle.putString("url", content);
			openActivity(WebViewActivity.class, bundle);
		} else if (type.equalsIgnoreCase("service")) {
			Bundle bundle = new Bundle();
			bundle.putString("poiid", content);
			openActivity(ServiceAreaTabActivity.class, bundle);
		} else if (type.equalsIgnoreCase("station")) {
			initStation(content);
		}
	}

	/**
	 * content is the point id as text, converted with ObjectHelper.Convert2Int before the
	 * RoadPoiDAL lookup; the road row is then found through the point's getRoadOldId. address
	 * joins the road's new code and short name with no separator, stack puts "K" before the
	 * converted mileage, and distance stays empty. The cast to Serializable holds because HashMap
	 * implements it.
	 */
	private void initStation(String content) {
		Map<String, String> map = new HashMap<String, String>();
		RoadPoiMDL poi = new RoadPoiDAL(this).Select(ObjectHelper
				.Convert2Int(content));
		RoadOldMDL road=new RoadOldDAL(this).Select(poi.getRoadOldId());
		map.put("poiid", content);
		map.put("coor_x", poi.getCoor_x());
		map.put("coor_y", poi.getCoor_y());
		map.put("name", poi.getName());
		String disStr = "";

		map.put("distance", disStr);
		map.put("type", poi.getPointType());
		map.put("exit", "出口车道数：" + poi.getExportlanes() + "    出口ETC车道数："
				+ poi.getExportetclanes());
		map.put("entrance", "入口车道数：" + poi.getEntralanes()
				+ "    入口ETC车道数：" + poi.getEntraetclanes());
		map.put("address",
				String.valueOf(road.getNewCode()) + road.getShortName());
		map.put("stack", "K" + CommonMethod.Convert2Miles(poi.getMiles()));
		Bundle bundle = new Bundle();
		bundle.putSerializable("object", (Serializable) map);
		openActivity(MapPoiActivity.class, bundle);
	}

	@SuppressLint("JavascriptInterface")
	public class JavascriptInterface {

		/**
		 * On API 17 and later, only methods carrying this annotation can be called from the page's
		 * JavaScript.
		 */
		@android.webkit.JavascriptInterface
		public void autoclick(String methodName, String value) {
			handleClick(methodName, value);
		}

	}
}
