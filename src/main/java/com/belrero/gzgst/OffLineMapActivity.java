/*
 * Shows the offline map cities of one province from the AMap OfflineMapManager on the first page,
 * and the downloaded or queued cities on the second. A tap on a city row does one of three things:
 * it offers deletion when the percent is "100", warns when a download is already running, or
 * queues the city in data2 and starts downloadByCityName. The SDK listener turns each callback
 * into a Message for mHander, which writes progress into both lists. On status 4 with nothing
 * running, it starts the next unfinished data2 row. isDownLoad gates new downloads, and
 * downloadIndex picks the data2 row that receives progress. Rows are maps keyed "name", "status"
 * and "percent", matched by name ignoring case.
 */
package com.belrero.gzgst;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.belrero.adapter.BasePageAdapter;
import com.belrero.gzgst.adapter.OffLineMapAdapter;
import com.belrero.gzgst.adapter.OffLineMapDownloadAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.NumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffLineMapActivity extends BaseActivity{
	ViewPager pager;
	RadioButton rbCity;
	RadioButton rbDownLoad;
	RadioGroup rbgofflineMap;
	List<View> views = new ArrayList<View>();
	BasePageAdapter pageAdapter;
	ListView listview1;
	ListView listview2;
	OffLineMapAdapter adapter;
	OffLineMapDownloadAdapter adapter2;
	/**
	 * Holds one row per entry of mapcities, in the same order, which showDeleteDialog relies on to
	 * find a city's size by position.
	 */
	private List<HashMap<String, String>> data;
	private List<HashMap<String, String>> data2;
	OfflineMapManager amapManager;
	List<OfflineMapCity> mapcities;
	List<OfflineMapCity> downloadedCities;
	/**
	 * Set true only after downloadByCityName returns true. It is cleared at 100 progress, on
	 * status 4, and in onResume before a restart.
	 */
	boolean isDownLoad = false;
	/**
	 * Indexes data2, not data; mHander writes every progress update into that row.
	 */
	int downloadIndex = 0;//正在下载或需要下载的索引值
	OfflineMapProvince guizhou = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_offline_map);
		setTitle("离线地图下载");
		init();
	}

	private void init(){
		pager = (ViewPager)findViewById(R.id.pager);
		rbCity = (RadioButton)findViewById(R.id.rbCity);
		rbgofflineMap = (RadioGroup)findViewById(R.id.rbgofflineMap);
		rbDownLoad = (RadioButton)findViewById(R.id.rbDownLoad);
		
		// Inflating the layout twice gives each page its own ListView. The order of views makes
		// page 0 the city list and page 1 the download list, matching the radio button mapping
		// below.
		View view = LayoutInflater.from(this).inflate(R.layout.view_listview, null);
		listview1 = (ListView)view.findViewById(R.id.listView);
		View view2 = LayoutInflater.from(this).inflate(R.layout.view_listview, null);
		listview2 = (ListView)view2.findViewById(R.id.listView);
		views.add(view);
		views.add(view2);
		pageAdapter = new BasePageAdapter(this, views);
		pager.setAdapter(pageAdapter);
		data = new ArrayList<HashMap<String,String>>();
		data2 = new ArrayList<HashMap<String,String>>();
		adapter = new OffLineMapAdapter(this, data);
		adapter2 = new OffLineMapDownloadAdapter(this, data2);
		listview1.setAdapter(adapter);
		listview2.setAdapter(adapter2);
		
		/***初始化离线地图管理数据模块*/
		amapManager = new OfflineMapManager(this, downloadListener);
		// When external storage is not mounted, getSdCacheDir returns null and that null is
		// assigned.
		MapsInitializer.sdcardDir =getSdCacheDir(this);
		List<OfflineMapProvince> provinces = amapManager.getOfflineMapProvinceList();
		// Only the first province equal to the literal is loaded. If none matches, both lists stay
		// empty and guizhou stays null.
		for(OfflineMapProvince province:provinces){
			if(province.getProvinceName().equalsIgnoreCase("贵州省")){
				guizhou = province;
				loadCity(province);
				break;
			}
		}
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A percent of "0" queues the city if it is missing, then starts the download
				// unless another is running. A non-zero percent with a data2 row only shows the
				// wait toast.
				final HashMap<String, String> map = data.get(position);
				String percent = map.get("percent");//下载进度
				if(percent.equalsIgnoreCase("100")){
					//删除离线地图
					if(!isDownLoad){
						showDeleteDialog(map);	
					}
				}else{
					//如果不是 "0" 且已在下载列表中，就是正在下载的意思
					if((!percent.equalsIgnoreCase("0"))&&isContains(data2, map)){
						showShortToast("正在下载，请等待...");
					}else{
						//如果map中没有这个城市数据，那么就需要改变map中的状态
						if(percent.equalsIgnoreCase("0")){
							if(!isContains(data2, map)){
								// The queued row is a separate map object, so progress must be
								// written to the data row and the data2 row separately; mHander
								// does this at 100.
								HashMap<String, String> map1 = new HashMap<String, String>();
								map1.put("name", map.get("name"));
								map1.put("status", "等待下载");
								map1.put("percent", map.get("percent"));
								data2.add(map1);
								adapter2.notifyDataSetChanged();
							}
							//开始下载这个地图
							
							if(isDownLoad){
								showShortToast("正在下载，请等待...");
							}else{
									//执行下载方法
								downloadIndex = getIndex(data2, map);
								//需要下载
								if(downloadIndex>-1){
									downloadMap(map.get("name"));
								}
							}
						}
					}
					
				}
			}
			
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				if(arg0==0){
					rbCity.setChecked(true);
				}else{
					rbDownLoad.setChecked(true);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		rbgofflineMap.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rbCity){
					pager.setCurrentItem(0);
				}else if(checkedId==R.id.rbDownLoad){
					pager.setCurrentItem(1);
				}
			}
		});
	}
	
	/**
	 * Linear scan comparing names case-insensitively; every row is expected to carry a "name".
	 */
	private boolean isContains(List<HashMap<String, String>> data,HashMap<String, String> map){
		boolean contain = false;
		for(HashMap<String, String> map1 : data){
			if(map1.get("name").equalsIgnoreCase(map.get("name"))){
				contain = true;
				break;
			}
		}
		return contain;
	}
	
	/**
	 * Returns the first matching position, or -1. It is used on both data and data2.
	 */
	private int getIndex(List<HashMap<String, String>> data,HashMap<String, String> map){
		int index = -1;
		for(int i=0;i<data.size();i++){
			HashMap<String, String> map1 = data.get(i);
			if(map1.get("name").equalsIgnoreCase(map.get("name"))){
				index = i;
				break;
			}
		}
		return index;
	}
	/**
	 * 加载城市列表
	 * @param province
	 */
	private void loadCity(OfflineMapProvince province){
		// The city list is fetched from the province only once; later calls reuse the cached list.
		if(mapcities==null||mapcities.size()==0){
			mapcities = province.getCityList();
		}
		
		if(data!=null){
			data.clear();
		}
		if(mapcities!=null&&mapcities.size()>0){
			for(int i=0;i<mapcities.size();i++){
				OfflineMapCity city = mapcities.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", city.getCity());
				// Divides the byte count by 1024 twice before rounding, so 5242880 becomes 5.0 and
				// the status reads "5.0M".
				double size = NumberUtil.round((city.getSize()/1024.0/1024.0), 2);
				map.put("status", size+"M");
				int percent = city.getcompleteCode();
				// Partial downloads (1 to 99) are removed and shown as "0", so the next tap starts
				// them over.
				if(percent>0&&percent<100){//不完整的重新下载
					deleteDownloadMap(city.getCity());
					map.put("percent", "0");
				}else{
					map.put("percent", city.getcompleteCode()+"");
				}
				
				data.add(map);
			}
			adapter.notifyDataSetChanged();
			// Rebuilds the download list one second later, on the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateDownloadedCity();
				}
			}, 1000);
		}
	}
	
	/**
	 * data2 is cleared and rebuilt only from the manager's downloaded list, so rows queued only
	 * locally are dropped. adapter2 is notified only when that list is non-empty.
	 */
	private void updateDownloadedCity(){
		downloadedCities = amapManager.getDownloadOfflineMapCityList();
		if(data2!=null){
			data2.clear();
		}
		if(downloadedCities!=null&&downloadedCities.size()>0){
			for(OfflineMapCity downloadcity : downloadedCities){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", downloadcity.getCity());
				double size = NumberUtil.round((downloadcity.getSize()/1024.0/1024.0), 2);
				map.put("status", size+"M");
				map.put("percent", downloadcity.getcompleteCode()+"");
				data2.add(map);
			}
			adapter2.notifyDataSetChanged();
		}
	}
	
	private void showDeleteDialog(final HashMap<String, String> map){
		DialogHelper.showComfrimDialog(this, "提示", "确定删除该离线地图？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteDownloadMap(map.get("name"));
						map.put("percent", "0");
						// Relies on data rows lining up with mapcities by position to pick the
						// same city's size.
						int index = data.indexOf(map);
						OfflineMapCity city = mapcities.get(index);
						double size = NumberUtil.round((city.getSize()/1024.0/1024.0), 2);
						map.put("status", size+"M");
						adapter.notifyDataSetChanged();
						updateDownloadedCity();
					}
				}
				, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 删除离线地图数据
	 * 
	 * @param cityName
	 */
	public void deleteDownloadMap(String cityName) {
		// Only an exact empty string is rejected; any other name goes straight to remove.
		if ("".equals(cityName)) {
			showShortToast("请输入城市名字");
			return;
		}
		amapManager.remove(cityName);
		showShortToast("删除离线地图数据");
	}
	
	private String getSdCacheDir(Context context) {
		String strPath = null;
		// Builds "<storage root>/Company/Name/", creating each directory if it is absent, and
		// returns null when storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();//获取根目录
			File fFiletemp = new File(sdDir, "Company");
			if (!fFiletemp.exists()) {
				fFiletemp.mkdir();
			}

			File fFile = new File(fFiletemp, "Name");
			if (!fFile.exists()) {
				fFile.mkdir();
			}

			strPath = fFile.toString() + "/";
		}
		return strPath;
	}
	
	private void downloadMap(String city){
		try {
			boolean isExist = amapManager.downloadByCityName(city);
			com.belrero.util.DialogHelper.closeProgressDialog();
			if (!isExist) {
				showShortToast("下载离线地图数据失败");
			} else {
				showShortToast("开始下载离线地图数据");
				// The flag is set only when the manager accepted the city name.
				isDownLoad = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast("开启下载失败，请检查网络是否开启！");
		}
	}
	
	private Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// obj carries the callback status as the string "0" or "4", and what carries
			// completeCode.
			String cmd = msg.obj.toString();
			// The row is fetched before branching, so data2 must have a row at downloadIndex even
			// for status "4".
			HashMap<String, String> map = data2.get(downloadIndex);
			if(cmd.equalsIgnoreCase("0")){
				int what = msg.what;
				// At 100 the flag is cleared and the matching city row is set to "100", so tapping
				// it now offers deletion.
				if(what==100){
					isDownLoad = false;
					HashMap<String, String> map1 = data.get(getIndex(data, map));
					map1.put("percent", "100");
					adapter.notifyDataSetChanged();
				}
				map.put("percent", what+"");
				adapter2.notifyDataSetChanged();
			}else if(cmd.equalsIgnoreCase("4")){
				// Runs only when nothing is downloading. The first row below 100 is passed to
				// downloadMap, and downloadIndex points at that row.
				if(!isDownLoad&&data2.size()>0){
					for(int i=0;i<data2.size();i++){
						String percent = data2.get(i).get("percent");
						if(!percent.equalsIgnoreCase("100")){
							downloadIndex = i;
							downloadMap(data2.get(i).get("name"));
							break;
						}
						
					}
				}
			}
	
		};
	};
	
	OfflineMapManager.OfflineMapDownloadListener downloadListener = new OfflineMapManager.OfflineMapDownloadListener() {
		@Override
		public void onDownload(int status, int completeCode, String downName) {
			// Handing the callback to mHander makes the list and adapter updates run on the main
			// thread, where the handler was created with the activity.
			if(status==0){
				Message msg = new Message();
				msg.obj = "0";
				msg.what = completeCode;
				mHander.sendMessage(msg);
			}else if(status==4){
				// Cleared before the message is sent, so the "4" branch can start the next
				// download.
				isDownLoad = false;
				Message msg = new Message();
				msg.obj = "4";
				mHander.sendMessage(msg);
			}
			
		};
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses on every onPause. onResume restarts the row at downloadIndex if a download was
		// active.
		pauseDownload();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isDownLoad){
			// Cleared first so that downloadMap sets the flag again on success; on failure it
			// stays false.
			isDownLoad = false;
			downloadMap(data2.get(downloadIndex).get("name"));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//退出销毁，停止下载，根据需求使用
		stopDownload();
	}

	/**
	 * 暂停离线地图下载
	 * 退出时使用，不对下次操作产生影响，类似home键
	 */
	public void pauseDownload(){
		amapManager.pause();
	}
	
	/**
	 * 停止
	 * 退出销毁，停止下载，根据需求使用
	 */
	public void stopDownload(){
		amapManager.stop();
	}
}
