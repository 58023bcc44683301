/*
 * Shows snapshot pictures of the cameras on one road in a grid fragment set to single-image mode.
 * init reads the road id from the arguments, looks up its short name and places the grid fragment
 * in content_frame. setPicTask filters the road's device points to cameras and then asks the
 * camera web service for each camera's picture data. Its result becomes grid items, an empty view
 * or a failure view. The grid's refresh callback runs the task again; loadCCTV and listSelected
 * start it only on their first call.
 */
package com.belrero.gzgst.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.CompoundButton;

import com.google.gson.reflect.TypeToken;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.SnapShotFavAdapter;
import com.belrero.gzgst.common.AllEntitiesOperater;
import com.belrero.gzgst.common.DeviceTypeEnum;
import com.belrero.gzgst.model.CctvMDL;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DataTrasferUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.CctvWS;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 监控一张显示界面
 */
public class FavRoadSnapShotFragment extends BaseFragment{
	List<DevicePoiMDL> cctvPois;
	com.belrero.fragments.CCTVGridViewFragment cctv;
	SnapShotFavAdapter adapter;
	/**
	 * Filled in the background: getCCTVs clears and refills it inside doInBackground.
	 */
	boolean isFav;
	String ShortName;
	String roadOldid;
	RoadOldMDL oldRoad;
	CompoundButton tempButton;
	ArrayList<HashMap<String,String>> favCctvList;
	boolean isFirst=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		loadCCTV();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("FavRoadSnapShotActivity", "loadCCTV()");

	}
	
	//初始化方法
	private void init(){
		setBaseContentLayout(R.layout.frame_content);
		Bundle bundle=getArguments();
		if(bundle!=null){
			roadOldid=bundle.getString("roadoldid");
		}
		RoadOldMDL road=new RoadOldDAL(getActivity()).Select(ObjectHelper.Convert2Int(roadOldid));
		if(road!=null){
			ShortName=road.getShortName();
		}
		cctvPois=new ArrayList<DevicePoiMDL>();
		favCctvList=new ArrayList<HashMap<String,String>>();
		// A grid fragment is created on each init, and replace() puts it in place of whatever
		// content_frame held.
		cctv=new com.belrero.fragments.CCTVGridViewFragment(getActivity());
		cctv.setMode(com.belrero.fragments.CCTVGridViewFragment.MODE_ONE_IMG);
		cctv.setRefreshInterface(new IFragmentRefreshInterface() {
			@Override
			public void load(int pageIndex) {
				// Refreshing from the grid bypasses isFirst and always fetches again.
				new setPicTask().execute("");
			}
		});
		FragmentManager fragmentManager =getActivity().getSupportFragmentManager();  
		fragmentManager.beginTransaction().replace(R.id.content_frame,cctv).commit();
	}
	
	//开始加载图片方法
	private void loadCCTV(){
		// Runs the task once for the fragment's life; listSelected ignores its road argument and,
		// after the first load, does nothing.
		if(isFirst){
			new setPicTask().execute("");
			isFirst=false;
		}
	}
	
	//获取摄像机方法
	private void getCCTVs(){
		List<DevicePoiMDL> dps=AllEntitiesOperater.getDevicePoiMDLByRoadOldId(
				ObjectHelper.Convert2Int(roadOldid), new DevicePoiDAL(getActivity()).Select());
		cctvPois.clear();
		if(dps!=null&&dps.size()>0){
			for(DevicePoiMDL dm:dps){
				// Only device points of CCTV type are kept; other devices on the road are skipped.
				if(dm.getDeviceType()==DeviceTypeEnum.CCTV){
					cctvPois.add(dm);
				}
			}
		}
	}
	
	public void listSelected(RoadOldMDL roadoldmdl){
		loadCCTV();
	}
	/**
	 * 加载图片
	 */
	private class setPicTask extends AsyncTask<String, Integer, List<CctvMDL>>{
		@Override
		protected void onPostExecute(List<CctvMDL> result) {
			super.onPostExecute(result);
			// null means an exception in the background, an empty list means no picture data came
			// back for any camera.
			if(result==null)
				cctv.setLoadFail();
			else if(result.size()==0)
				cctv.setLoadingNOdata();
			else 
			{
				List<CCTV> showcctvs = DataTrasferUtil.getFavCCTV(result,getActivity());
				// Clears any callback on the grid before its data is loaded.
				cctv.setInterface(null);
				cctv.loadData(showcctvs);
			}
			DialogHelper.closeProgressDialog();
		}
		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(getActivity(), "加载中...");
			super.onPreExecute();
		}
		@Override
		protected List<CctvMDL> doInBackground(String... arg0) {
			try {
				List<CctvMDL> list=new ArrayList<CctvMDL>();
				String userid="";
				JSONObject object;
				//同步获取最新的摄像机列表
				getCCTVs();
				for(DevicePoiMDL dp:cctvPois){
					// One web request per camera, run in sequence, with the user id converted from
					// an empty string.
					object = new CctvWS().GetCCTVPictureURL(dp.getDeviceId()+"",ObjectHelper.Convert2Int(userid));
					// Responses with a failing status are skipped, so a camera without a picture
					// does not fail the whole load.
					if (JsonUtil.GetJsonStatu(object)) {
						List<CctvMDL> tempCctvs=(List<CctvMDL>) JsonTransfer.fromJson(object, new TypeToken<List<CctvMDL>>(){}.getType());
						list.addAll(tempCctvs);
					}
				}
				
				return list;
			} catch (Exception e) {
				return null;
			}					
		}
	}
}
