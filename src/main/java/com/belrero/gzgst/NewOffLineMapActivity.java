/*
 * Lists the cities of the 贵州省 province from the AMap offline-map manager, and lets the user
 * download each city's offline map or delete an installed one. A tapped row either starts a
 * download through downloadCity or, if another city is downloading, joins the waitpositions queue.
 * An installed row (state 4) asks whether to delete it instead. The manager reports back through
 * onDownload, which updates completeCode, isdownload and the current row's state, then redraws the
 * list. When a city finishes installing, a timer starts the first queued row after 500 ms, so
 * queued cities download one at a time in tap order.
 */
package com.belrero.gzgst;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.NumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewOffLineMapActivity extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener{
	private MapView mapView;
	OfflineMapManager amapManager;
	ListView listview;
	/**
	 * The adapter holds this same list instance, so loadCity's clear-and-refill changes what the
	 * list shows once it is notified. Row positions index into it.
	 */
	List<OfflineMapCity> mapcities;
	OffLineMapAdapter adapter;
	/**
	 * Result of the last downloadByCityName call. curposition moves only while this is true.
	 */
	boolean isStart = false;
	/**
	 * Set by the progress and unzip callbacks, and cleared on install completion or deletion.
	 * While it is true, taps queue instead of starting, and installed rows cannot be deleted.
	 */
	boolean isdownload = false;
	// 省份
	OfflineMapProvince guizhou = null;
	/**
	 * Queued row indices are kept as strings, so membership is tested with position+"". The timer
	 * task takes entries from index 0, so the oldest tap runs first.
	 */
	private List<String> waitpositions;
	/**
	 * Holds the last percentage reported for either downloading or unzipping. One value is shared
	 * by whichever row is current.
	 */
	private int completeCode;
	/**
	 * Index of the row being downloaded, or -1 when none is. changeOfflineMapTitle and the
	 * adapter's progress text both depend on it.
	 */
	private int curposition = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		setTitle("离线地图下载");
		init();
	}
	/**
	 * Each call builds fresh lists, a new manager and a new adapter, so deleteDownloadMap can call
	 * it again to reload every city's state.
	 */
	private void init(){
		listview = (ListView)findViewById(R.id.listView);
		mapcities = new ArrayList<OfflineMapCity>();
		waitpositions = new ArrayList<String>();
		loaddata();
		adapter = new OffLineMapAdapter(this, mapcities);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (mapcities.get(position).getState() == 4) {
					if(isdownload){
						DialogHelper.showTost(NewOffLineMapActivity.this, "正在下载，请稍候...");
					}else{
						showDeleteDialog(mapcities.get(position));
					}
				} else {
					// If another city is downloading and this one is not queued yet, queue it and
					// show it as waiting (state 2). A city already queued waits for its turn.
					// Otherwise start it now, which includes re-tapping the current city.
					if(curposition!=position&&isdownload&&!waitpositions.contains(position+"")){
						waitpositions.add(position+"");
						mapcities.get(position).setState(2);
					}else if(!waitpositions.contains(position+"")){
						downloadCity(position);
					}
				}
			}

		});
	}
	/**
	 * Looks the city up by name. curposition is updated only when the manager accepts the request.
	 */
	private void downloadCity(int position){
		try {
			isStart = amapManager.downloadByCityName(mapcities.get(position).getCity());
		} catch (AMapException e) {
			e.printStackTrace();
			Log.e("离线地图下载", "离线地图下载抛出异常"+e.getErrorMessage());
		}
		if(isStart){
			curposition = position;
		}
	}
	private void loaddata(){

		// 实例化地图控件
		mapView = new MapView(this);
		// The activity passes itself as the download listener, so every progress report arrives in
		// onDownload.
		amapManager = new OfflineMapManager(this, this);
		List<OfflineMapProvince> mylist = amapManager.getOfflineMapProvinceList();
		// Only the province named 贵州省 is loaded. If none matches, mapcities stays empty and
		// guizhou stays null.
		for (OfflineMapProvince province : mylist) {
			if (province.getProvinceName().equalsIgnoreCase("贵州省")) {
				guizhou = province;
				loadCity(province);
				break;
			}
		}
	}
	/**
	 * Clearing before adding keeps a repeated init from duplicating rows.
	 */
	private void loadCity(OfflineMapProvince province){
		if(mapcities != null){
			mapcities.clear();
		}
		List<OfflineMapCity> cities = province.getCityList();;
		mapcities.addAll(cities);
	}
	private void showDeleteDialog(final OfflineMapCity city){
		// Confirming removes the city's map. Cancelling only closes the dialog.
		DialogHelper.showComfrimDialog(this, "提示", "确定删除该离线地图？", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteDownloadMap(city);
			}
		}, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
	}
	/**
	 * 移除离线当地下载地图
	 * 
	 * @param city
	 */
	public void deleteDownloadMap(OfflineMapCity city) {
		
		if ("".equals(city)) {
			showShortToast("请输入城市名字");
			return;
		}
		// After a successful removal, all download tracking is reset, and init rebuilds the
		// manager, the list and an empty queue, so the rows show fresh states.
		boolean isremove = amapManager.remove(city.getCity());
		if (isremove) {
			showShortToast("删除离线地图数据");
			isStart = false;
			isdownload = false;
			guizhou = null;
			curposition = -1;
			init();
		}
	}

	
	/**
	 * 获取手机存储离线地图的路径
	 * 
	 * @param pContext
	 * @return
	 */
	private String getSdCacheDir(Context pContext) {

		// Returns null when external storage is not mounted. Otherwise it creates amapsdk and then
		// amapsdk/offlineMap under the storage root, one level per mkdir, and returns that path
		// with a trailing slash.
		String dir = null;
		String status = Environment.getExternalStorageState();
		if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExist) // 如果SD卡存在，则获取跟目录
			{
				sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			}
			File rootDir = new File(sdDir, "amapsdk");
			if (!rootDir.exists()) {
				rootDir.mkdir();
			}
			File offlineMapsDir = new File(rootDir, "offlineMap");
			if (!offlineMapsDir.exists()) {
				offlineMapsDir.mkdir();
			}

			dir = offlineMapsDir.toString() + "/";
		}
		return dir;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If a download is still tracked when the screen closes, that city's map is removed
		// through deleteDownloadMap.
		if(curposition>=0&&mapcities.size()>0){
			deleteDownloadMap(mapcities.get(curposition));
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
	}
	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// Statuses 1, 2 and 4 copy the state onto the current row through changeOfflineMapTitle.
		// Status 0 only records the percentage and leaves the row's state as the manager set it.
		switch(status){
			 	case 0: // 当前下载进度
					this.completeCode = completeCode;
					isdownload = true;
					break;
				case 1: // 解压进度
					this.completeCode = completeCode;
					changeOfflineMapTitle(1);
					isdownload = true;
	
					break;
				case 2: // 等待下载
					changeOfflineMapTitle(2);
					break;
				case 4: // "安装完成";
					changeOfflineMapTitle(4);
					curposition = -1;
					isdownload = false;
					// 稍后开始下载等待队列中的下一个城市
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							if(waitpositions.size()>0){
								int position = Integer.parseInt(waitpositions.get(0));
								downloadCity(position);
								waitpositions.remove(0);
							}
						}
					}, 500);
					break;
		
		}
		// Every callback, including statuses not matched above, redraws the whole list.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Writes into the row at curposition, so callers need curposition to point at a valid row.
	 */
	private void changeOfflineMapTitle(int state) {
		mapcities.get(curposition).setState(state);
	}
	/**
	 * Renders rows from the shared city list. It reads the outer completeCode and curposition to
	 * show progress only on the row being downloaded.
	 */
	class OffLineMapAdapter extends BaseAdapter{
		Context mContext;
		List<OfflineMapCity> mylist;
		public OffLineMapAdapter(Context mCon,List<OfflineMapCity> data){
			this.mContext = mCon;
			this.mylist = data;
		}
		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return mylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The ViewHolder is cached in the view's tag, so findViewById runs once per inflated
			// row rather than on every redraw.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_offlinemap, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cityName.setText(mylist.get(position).getCity());
			// Converts the size from bytes to megabytes. For example, 15728640 / 1024 / 1024 =
			// 15.0, which is rounded to two decimals before "M" is appended.
			holder.citySize.setText(NumberUtil.round(mylist.get(position).getSize()/1024.0/1024.0,2)+"M");
			
			if (mylist.get(position).getState() == 4) {
				holder.cityDown.setText("安装完成");
				holder.pbPercent.setVisibility(View.GONE);
			} else if (mylist.get(position).getState() == 0) {
				if(position==curposition){
					// While the current row is 贵阳 and still at 0%, the text and progress bar are
					// hidden.
					if(mylist.get(position).getCity().equals("贵阳")&&completeCode==0){
						holder.cityDown.setText("");
						holder.pbPercent.setVisibility(View.GONE);
					}else{
						holder.cityDown.setText("正在下载" + completeCode + "%");
						holder.pbPercent.setVisibility(View.VISIBLE);
						holder.pbPercent.setProgress(completeCode);
						
					}
				}
			} else if (mylist.get(position).getState() == 1) {

				holder.cityDown.setText("正在解压" + completeCode + "%");
				holder.pbPercent.setVisibility(View.VISIBLE);
				holder.pbPercent.setProgress(completeCode);

			}
			else if(mylist.get(position).getState() == 0) {
				holder.cityDown.setText("下载");
			} else if (mylist.get(position).getState() == 2) {
				holder.cityDown.setText("等待下载");
			}
			return convertView;
		}
		class ViewHolder {
			TextView cityName;
			TextView cityDown;
			TextView citySize;
			ProgressBar pbPercent;

			public ViewHolder(View view) {
				cityName = (TextView) view.findViewById(R.id.city_name);
				citySize = (TextView) view.findViewById(R.id.city_size);
				cityDown = (TextView) view.findViewById(R.id.city_down);
				pbPercent = (ProgressBar) view.findViewById(R.id.pbPercent);
			}
		}
	}
}
