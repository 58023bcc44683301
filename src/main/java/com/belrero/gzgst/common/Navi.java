/*
 * Wraps the Baidu navigation SDK. The constructor reads the navigation key from resources into
 * CurrApplication.baidunav_key and starts engine initialisation with the external storage
 * directory. Each launchNavigator overload passes start and end coordinates to the SDK, whose
 * callback opens BNavigatorActivity with the SDK's configuration bundle. The context must be an
 * Activity, because it is cast for both SDK calls.
 */
package com.belrero.gzgst.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.util.verify.BNKeyVerifyListener;
import com.belrero.gzgst.BNavigatorActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.util.ObjectHelper;

public class Navi {

	Context mContext;

	public Navi(Context mCont) {
		mContext = mCont;
		CurrApplication.baidunav_key = mCont.getResources().getString(
				R.string.baidunav_key);
		BaiduNaviManager.getInstance().initEngine(((Activity) mContext),
				getSdcardDir(), mNaviEngineInitListener, CurrApplication.baidunav_key,
				mKeyVerifyListener);
	}

	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED. Otherwise null is
	 * passed to the engine as its directory.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}

		return null;
	}

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

		@Override
		public void engineInitSuccess() {
		}

		@Override
		public void engineInitStart() {
		}

		@Override
		public void engineInitFail() {
		}
	};

	private BNKeyVerifyListener mKeyVerifyListener = new BNKeyVerifyListener() {

		@Override
		public void onVerifySucc() {
		}

		@Override
		public void onVerifyFailed(int errorCode, String message) {
		}
	};

	public void launchNavigator(boolean coType, AMapLocation currloc,
			RoadPoiMDL destination) {
		// The start comes from the current location. The destination's coor_y becomes the latitude
		// and coor_x the longitude once converted to double: coor_x "106.7" and coor_y "26.5" give
		// endx 26.5 and endy 106.7.
		double startx = currloc.getLatitude();
		double starty = currloc.getLongitude();
		double endx = ObjectHelper.Convert2Double(destination.getCoor_y());
		double endy = ObjectHelper.Convert2Double(destination.getCoor_x());
		// The current location's district is sent as the start name and the destination's name as
		// the end name. All three overloads pass the same 2 and 1 arguments and coType, so
		// changing these options means changing every call.
		BaiduNaviManager.getInstance().launchNavigator((Activity) mContext,
				startx, starty, currloc.getDistrict(), endx, endy,
				destination.getName(),

				2, coType,
				1,
				new BaiduNaviManager.OnStartNavigationListener() {

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						// The SDK supplies its settings as a Bundle, which is copied into the
						// extras of the intent for BNavigatorActivity.
						Intent intent = new Intent(mContext,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						mContext.startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	public void launchNavigator(boolean coType, AMapLocation currloc,
			LatLng destination) {
		// Same as the POI overload, but it takes the destination coordinates directly and sends an
		// empty destination name.
		double startx = currloc.getLatitude();
		double starty = currloc.getLongitude();
		double endx = destination.latitude;
		double endy = destination.longitude;
		BaiduNaviManager.getInstance().launchNavigator((Activity) mContext,
				startx, starty, currloc.getDistrict(), endx, endy, "",

				2, coType,
				1,
				new BaiduNaviManager.OnStartNavigationListener() {

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(mContext,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						mContext.startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	public void launchNavigator(boolean coType, LatLng origin,
			LatLng destination) {
		// Starts from a given origin instead of a located position, so the start name is the fixed
		// text "导航".
		double startx = origin.latitude;
		double starty = origin.longitude;
		double endx = destination.latitude;
		double endy = destination.longitude;
		BaiduNaviManager.getInstance().launchNavigator((Activity) mContext,
				startx, starty, "导航", endx, endy, "",

				2, coType,
				1,
				new BaiduNaviManager.OnStartNavigationListener() {

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(mContext,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						mContext.startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

}
