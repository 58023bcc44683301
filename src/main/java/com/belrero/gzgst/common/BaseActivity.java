/*
 * Base screen that wires a shared title bar and adds opt-in location tracking on top of
 * BaseFragmentActivity. onCreate finds the title bar's views and shows a toast when there is no
 * network. Both buttons share one listener that routes clicks to overridable handlers.
 * openLocation creates an AMap location client whose fixes reach afterLocation. Pause, destroy or
 * disableMyLocation tear that client down, so it has to be opened again after the screen resumes.
 */
package com.belrero.gzgst.common;

import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.reflect.TypeToken;
import com.belrero.common.BaseFragmentActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends BaseFragmentActivity {
	public static final String MESSAGE_RECEIVED_ACTION = "com.belrero.push.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private boolean isFullSreen = true;
	private Button btnBaseRight;
	private Button btnBaseLeft;
	private TextView tvBaseTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups run after the superclass's onCreate. The methods below that touch these
		// fields need them set, so call those methods only after this onCreate has run.
		btnBaseRight = (Button) findViewById(R.id.btnBaseRight);
		btnBaseLeft = (Button) findViewById(R.id.btnBaseLeft);
		tvBaseTitle = (TextView) findViewById(R.id.tvBaseTitle);

		if (!ObjectHelper.isNetConnected(this))
			DialogHelper.showTost(this, "网络连接失败...");
		initBase();
	}

	private void initBase() {
		initBaseCtl();
	}

	@Override
	public void setBaseContentLayout(int resid) {
		super.setBaseContentLayout(resid);
		// Setting content again runs initBaseCtl, which hides the right button, so call
		// setRightText or setRightRes after the layout is set if the button should stay visible.
		this.initBaseCtl();
	}

	public void setBaseContentView(View view) {
		super.setBaseContentLayout(view);
		this.initBaseCtl();
	}

	private void initBaseCtl() {
		btnBaseRight.setVisibility(View.GONE);
		this.btnBaseLeft.setOnClickListener(clickListener);
		this.btnBaseRight.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are dispatched by view id. By default the left button goes back through
			// onLeftClick, and the right button does nothing until a subclass overrides
			// onRightClick.
			switch (v.getId()) {
			case R.id.btnBaseLeft:
				onLeftClick(v);
				break;
			case R.id.btnBaseRight:
				onRightClick(v);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onRightClick(View v) {

	}

	protected void onLeftClick(View v) {
		onBackPressed();
	}

	public void setRightRes(int resid) {
		this.btnBaseRight.setVisibility(View.VISIBLE);
		btnBaseRight.setBackgroundDrawable(getResources().getDrawable(resid));
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) btnBaseRight
				.getLayoutParams();
		lParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lParams.setMargins(10, 0, 10, 0);

	}

	public void setRightText(String text) {
		this.btnBaseRight.setVisibility(View.VISIBLE);
		btnBaseRight.setText(text);
	}

	public void setLeftText(String text) {
		this.btnBaseLeft.setVisibility(View.VISIBLE);
		btnBaseLeft.setText(text);
	}

	public void setBaseLoading() {
		this.btnBaseRight.setVisibility(View.GONE);
	}

	public void setBaseEndLoading() {
		this.btnBaseRight.setVisibility(View.VISIBLE);
	}

	@Override
	public Button getRightButton() {
		return btnBaseRight;
	}

	@Override
	public Button getLeftButton() {
		return this.btnBaseLeft;
	}

	@Override
	public void setTitle(String title) {
		// An empty title hides the title view; any other value shows the view with that text.
		if (!"".equals(title)) {
			tvBaseTitle.setVisibility(View.VISIBLE);
			this.tvBaseTitle.setText(title);
		} else
			tvBaseTitle.setVisibility(View.GONE);
	}

	public void setNoTopMenu() {
		this.base_titlelayout.setVisibility(View.GONE);
	}

	public void setBaseContentLayoutWidthOutTitle(int resid) {
		this.setContentView(resid);
	}

	protected void setFullSreen() {
		// The flag starts true, so the first call forces normal, non-fullscreen mode and the next
		// call switches to fullscreen. Each call flips the flag, so the two modes alternate.
		if (isFullSreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);// 正常模式
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		}
		isFullSreen = !isFullSreen;
	}

	public CurrApplication getCurrApplication() {
		return (CurrApplication) this.getApplication();
	}

	protected LocationManagerProxy mLocClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	protected boolean enableLocation = false;

	public void openLocation(Boolean enable) {
		enableLocation = enable;
		// A client is created only when enabling and none exists, so repeated calls do not
		// register the listener twice. Passing false only records the choice and leaves a running
		// client in place.
		if (enable && mLocClient == null) {
			mLocClient = LocationManagerProxy.getInstance(this);
			// Requests updates from the "lbs" provider with a 1000 ms interval and a 10 m minimum
			// distance, delivered to myListener.
			mLocClient.requestLocationData("lbs", 1000, 10, myListener);
		}
	}

	protected void afterLocation(AMapLocation location) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates are removed before the client is destroyed. The field is then cleared so that
		// openLocation creates a new client next time.
		if (mLocClient != null) {
			mLocClient.removeUpdates(myListener);
			mLocClient.destory();
		}
		mLocClient = null;
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.removeUpdates(myListener);
			mLocClient.destory();
		}
		mLocClient = null;
		super.onDestroy();
	}

	public void enableMyLocation() {
		enableLocation = true;
		openLocation(true);
	}

	public void disableMyLocation() {
		enableLocation = false;
		if (mLocClient != null) {
			mLocClient.removeUpdates(myListener);
			mLocClient.destory();
		}
		mLocClient = null;
	}

	@Override
	protected void onResume() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	public class MyLocationListenner implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				afterLocation(location);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Plain platform fixes are wrapped as AMapLocation, so subclasses handle a single
				// type in afterLocation; null fixes are dropped.
				AMapLocation amap = new AMapLocation(location);
				afterLocation(amap);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// While location is still wanted, a disabled provider triggers a new request on the
			// current client.
			if (enableLocation)
				mLocClient.requestLocationData("lbs", 1000, 10, myListener);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	private class loadEventById extends AsyncTask<String, String, List<EventMDL>> {
		@Override
		protected List<EventMDL> doInBackground(String... params) {
			// Runs in the background: fetches the event whose id is in params[0] and converts the
			// JSON to a list of events only when the status check passes; otherwise it returns
			// null.
			String id = params[0];
			JSONObject json = new EventWS().GetEvent(id);
			if (JsonUtil.GetJsonStatu(json)) {
				return (List<EventMDL>) JsonTransfer.fromJson(json,
						new TypeToken<List<EventMDL>>() {
						}.getType());
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			// On the UI thread, a null or empty result shows nothing. Otherwise the first event is
			// shown in a centered popup, with the left button supplying the window to attach it
			// to.
			if (result != null && result.size() > 0) {
				PopupWindow ppw = DialogHelper.showEventDetail(
						BaseActivity.this, result.get(0));
				ppw.showAtLocation(btnBaseLeft, Gravity.CENTER, 0, 0);
			}
		}

	}

}
