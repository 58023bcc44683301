/*
 * Static AMap helpers: setOnGetLocationInterface starts one shared location client that passes
 * every result through one static listener to the current callback until closeLocation; the rest
 * build marker popups on DialogHelper, measure distance, convert coordinates and decode polylines.
 * Location state is static, so one caller's start or close affects every other user.
 */
package com.belrero.gzgst.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.RoadPoiMDL;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图帮助类：一次性定位、标注弹框、距离、坐标转换、路线折线解码
 */
public class MapHelper {
	// 弹框类型图标：0收费站 1事件 2施工 3服务区 4网点
	private static final int[] TYPE_ICONS = { R.drawable.ic_mapstation, R.drawable.ic_mapevent,
			R.drawable.ic_mapcon, R.drawable.ic_mapservice, R.drawable.icon_map_marker };

	/**
	 * Null whenever location is not running; set on the first start and cleared by closeLocation.
	 */
	private static LocationManagerProxy mLocClient;
	private static OnGetLocationInterface mOnGetLocation;

	public interface OnGetLocationInterface {
		void setLocation(AMapLocation amapLocation);
	}

	private static AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (mOnGetLocation != null) {
				mOnGetLocation.setLocation(location);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * 开始定位，每次定位结果交给listener，直到closeLocation
	 */
	public static void setOnGetLocationInterface(OnGetLocationInterface listener) {
		// The callback is stored before the null check, so a second call while running only
		// redirects results and makes no new request.
		mOnGetLocation = listener;
		if (mLocClient == null) {
			mLocClient = LocationManagerProxy.getInstance(CurrApplication.getInstance_2());
			mLocClient.requestLocationData("lbs", 1000, 10, mLocationListener);
		}
	}

	public static void closeLocation() {
		if (mLocClient != null) {
			mLocClient.removeUpdates(mLocationListener);
			mLocClient.destory();
		}
		// Both fields are cleared even when never started, so a repeated call does nothing more
		// and the next start builds a new client.
		mLocClient = null;
		mOnGetLocation = null;
	}

	/**
	 * 标注的弹框：类型图标、标题(marker的title)、说明(marker的snippet)
	 * 
	 * @param type 0收费站 1事件 2施工 3服务区 4网点
	 */
	public static View showInfoWindow(Context context, MapView mapView, Marker marker, int type) {
		// The popup view comes from DialogHelper.showMapPopDialog; this method only sets the type
		// icon and shows tvDistance when the marker has a snippet.
		View v = DialogHelper.showMapPopDialog(context, mapView, marker, type);
		ImageView ivType = (ImageView) v.findViewById(R.id.ivType);
		// type indexes TYPE_ICONS directly, so a value outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException.
		ivType.setImageResource(TYPE_ICONS[type]);
		ivType.setVisibility(View.VISIBLE);
		if (marker.getSnippet() != null) {
			v.findViewById(R.id.tvDistance).setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * 带“前往”的标注弹框，点击弹框执行click
	 */
	public static View showInfoWindow(Context context, Marker marker, int type, OnClickListener click) {
		View v = showInfoWindow(context, null, marker, type);
		v.findViewById(R.id.ivGoto).setVisibility(View.VISIBLE);
		v.setOnClickListener(click);
		return v;
	}

	/**
	 * 互通立交的弹框：名称，点名称执行detailClick，点“前往”执行gotoClick
	 */
	public static View showInfoWindow(Context context, MapView mapView, Marker marker, RoadPoiMDL poi,
			OnClickListener detailClick, OnClickListener gotoClick) {
		View v = DialogHelper.showMapPopDialog(context, mapView, marker, 0);
		View ivGoto = v.findViewById(R.id.ivGoto);
		ivGoto.setVisibility(View.VISIBLE);
		ivGoto.setOnClickListener(gotoClick);
		if (detailClick != null) {
			v.findViewById(R.id.tvEventType).setOnClickListener(detailClick);
		}
		return v;
	}

	/**
	 * 两点的直线距离，单位公里，保留两位小数
	 */
	public static double getDistance(LatLng start, LatLng end) {
		// calculateLineDistance gives metres, so dividing by 1000 yields kilometres; e.g. 12345.6
		// m becomes 12.3456 and rounds to 12.35.
		return NumberUtil.round(AMapUtils.calculateLineDistance(start, end) / 1000.0, 2);
	}

	/**
	 * 高德(GCJ-02)坐标转百度(BD-09)坐标
	 */
	public static LatLng Convert_GCJ02_To_BD09(double lon, double lat) {
		// Treats (lon, lat) as a polar point, nudges its radius and angle by small terms, converts
		// back and adds fixed offsets; the arguments are longitude first while the returned LatLng
		// is latitude first.
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * xPi);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * xPi);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/**
	 * 两点间驾车路线的查询地址(返回XML，路线在overview_polyline的points中)
	 */
	public static String getRouteApiURL(GeoPoint start, GeoPoint end) {
		// GeoPoint holds degrees times 10^6, so dividing by 1E6 restores degrees, e.g. 26500000
		// gives 26.5.
		return "http://maps.googleapis.com/maps/api/directions/xml?origin=" + start.getLatitudeE6() / 1E6 + ","
				+ start.getLongitudeE6() / 1E6 + "&destination=" + end.getLatitudeE6() / 1E6 + ","
				+ end.getLongitudeE6() / 1E6 + "&sensor=false&mode=driving";
	}

	/**
	 * 解码折线编码(Encoded Polyline)的点串
	 */
	public static List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		// Each point is two values, latitude then longitude, each a delta added to the running
		// totals, which are scaled down by 1E5; "AA" decodes to 1 and 1, giving one point at
		// 0.00001, 0.00001, and an empty string yields an empty list.
		while (index < encoded.length()) {
			int[] r = decodeValue(encoded, index);
			lat += r[0];
			r = decodeValue(encoded, r[1]);
			lng += r[0];
			index = r[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}

	/**
	 * 同decodePoly
	 */
	public static List<LatLng> decodePoly1(String encoded) {
		return decodePoly(encoded);
	}

	// 从index起读一个数，返回{数值, 下一个位置}
	private static int[] decodeValue(String encoded, int index) {
		int b, shift = 0, result = 0;
		do {
			// Each char minus 63 carries 5 data bits, low chunk first, and bit 0x20 set means
			// another chunk follows; a string ending mid-value throws
			// StringIndexOutOfBoundsException here.
			b = encoded.charAt(index++) - 63;
			result |= (b & 0x1f) << shift;
			shift += 5;
		} while (b >= 0x20);
		// The low bit holds the sign: even results are halved, odd ones inverted after halving, so
		// 'A' (2) decodes to 1 and '@' (1) to -1.
		return new int[] { (result & 1) != 0 ? ~(result >> 1) : (result >> 1), index };
	}
}
