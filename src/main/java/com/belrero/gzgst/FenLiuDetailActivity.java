/*
 * Displays one picture full-page with its title and remark, taken from the url, title and footer
 * extras that FenLiuActivity sets. The image is loaded through setImageUrlNotCache with a display
 * config of scale 2, and the image view is disposed when the activity is destroyed.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.widget.TextView;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.widget.image.BitmapDisplayConfig;
import com.belrero.widget.image.BelreroImageView;

public class FenLiuDetailActivity extends BaseActivity {
	private TextView tvTitle, tvFooter;
	private BelreroImageView cImageView1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setBaseContentLayout(R.layout.activity_fenliudetail);
		init();
	}

	private void init() {
		String title = getIntent().getStringExtra("title");
		String footer = getIntent().getStringExtra("footer");
		String url = getIntent().getStringExtra("url");
		setTitle(title);
		cImageView1 = (BelreroImageView) findViewById(R.id.cImageView1);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvFooter = (TextView) findViewById(R.id.tvFooter);
		tvTitle.setText(title);
		tvFooter.setText(footer);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setScale(2);
		// The config is set before the URL is given, so the load that follows can use it.
		cImageView1.setConfig(config);
		cImageView1.setImageUrlNotCache(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cImageView1.dispose(true);
	}
}
