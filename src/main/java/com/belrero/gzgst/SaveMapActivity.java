/*
 * Shows a rescue map. It sets up the map view, starts locating only when a network is present, and
 * adds one draggable marker for each entry in the shared SavePhoneFrament.saves list. Those
 * markers are kept in saveMarkers, which the info-window adapter checks before it builds a popup
 * view into pouView. A tap on the map hides that view. Lifecycle calls are passed on to the
 * MapView.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrero.gzgst.common.BaseMapActivity;
import com.belrero.gzgst.fragment.SavePhoneFrament;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

public class SaveMapActivity extends BaseMapActivity {
    private AMap aMap;
    private MapView mMapView = null;
	int initMapZoom = 8;
	
	AMapLocation mLocation = null;
	/**
	 * Holds only the markers built from saves, so the info-window adapter builds its popup just
	 * for these.
	 */
	List<Marker> saveMarkers = new ArrayList<Marker>();
    /**
     * The last popup view the adapter built. The map-click listener reads it to hide the popup.
     */
    private View pouView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        // init() must run before the next line, because it sets the layout and assigns mMapView,
        // which that line uses.
        init();
        mMapView.onCreate(savedInstanceState); // 此方法必须重写
       
    }
     
    private void init() {
    	setBaseContentLayout(R.layout.activity_save_map);
    	setTitle("救援");
        mMapView = (MapView) findViewById(R.id.mapView);
        aMap = mMapView.getMap();
        
        aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));
        // With no network only a toast appears. The base map setup and the locating dialog are
        // skipped, but the markers below are still drawn.
        if(!ObjectHelper.isNetConnected(SaveMapActivity.this)){
			DialogHelper.showTost(this, "暂无网络...");
		}
		else {
			initBaseMapView(mMapView,true);
			showIOSProgressDialog("正在定位...");
		}
        
        if(SavePhoneFrament.saves!=null&&SavePhoneFrament.saves.size()>0){
			for(DevicePoiMDL save:SavePhoneFrament.saves){
				// Coordinates are stored as strings. coor_y is used as the latitude and coor_x as
				// the longitude, matching LatLng(lat, lng).
				double y = ObjectHelper.Convert2Double(save.getCoor_y());
				double x = ObjectHelper.Convert2Double(save.getCoor_x());
				LatLng latLng = new LatLng(y, x);
				// 绘制一个自定义的图片
				MarkerOptions markerOption = new MarkerOptions();

				markerOption.position(latLng);
				markerOption.title(save.getName()).snippet("");
				markerOption.perspective(true);
				markerOption.draggable(true);
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapsave));

				Marker aMarker = aMap.addMarker(markerOption);
				saveMarkers.add(aMarker);
			}
		}
        aMap.setOnMarkerClickListener(markerClickListener);  
        aMap.setInfoWindowAdapter(infoWindowAdapter);  
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				if (pouView != null) {
					pouView.setVisibility(View.GONE);
				}
			}
		});
    }

 // 对marker标注点点击响应事件  
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {  

        // marker对象被点击时回调的接口  
        // 返回 true 则表示接口已响应事件，否则返回false  
        @Override  
        public boolean onMarkerClick(Marker arg0) {  
            // Returning false leaves the SDK's default click handling in place, so the info window
            // still opens through the adapter below.
            return false;  
        }  
    };

    AMap.InfoWindowAdapter infoWindowAdapter=new AMap.InfoWindowAdapter() {
		
		@Override
		public View getInfoWindow(Marker arg0) {
			if(saveMarkers.contains(arg0)){
				// A marker outside saveMarkers gets whatever pouView already holds, which is null
				// until a save marker's popup has been built.
				pouView = DialogHelper.showMapPopDialog(SaveMapActivity.this,mMapView,arg0,0);
			}
			return pouView;
		}
		
		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};

	@Override
	protected void afterLocation(AMapLocation aLocation) {
		// Closes the dialog that init opened once a fix arrives, then stores the fix before the
		// base class handles it.
		closeIOSProgressDialog();
		mLocation=aLocation;
		super.afterLocation(aLocation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive each lifecycle call so it can manage its own rendering and
		// resources.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
