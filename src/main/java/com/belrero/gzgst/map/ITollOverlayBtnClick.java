/*
 * Callback a toll-station popup uses to hand the station's position to its listener.
 */
package com.belrero.gzgst.map;

import com.amap.api.maps.model.LatLng;

/**
 * 收费站弹框按钮点击：回传该站的位置
 */
public interface ITollOverlayBtnClick {
	void onBtnClick(LatLng location);
}
