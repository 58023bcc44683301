/*
 * Shows the cities of one province from the offline map manager as a list and lets the user
 * download, queue or delete each city's offline map. Each row is a string map with name, status
 * and percent keys, kept index-aligned with mapcities, so a row position also picks its
 * OfflineMapCity. Tapping a row starts a download when none is running, queues the city name in
 * downloadingCities while one is, and offers deletion at 100 percent. Download callbacks are
 * posted to mHander, which updates the row at downloadIndex and, when a download ends, starts the
 * next queued city.
 */
package com.belrero.gzgst;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.belrero.gzgst.adapter.OffLineMapAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.gzgst.util.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffLineMapProvinceActivity extends BaseActivity {

	ListView lvCity;

	/**
	 * Rows backing the adapter; index i describes mapcities.get(i), and percent holds the
	 * completion as text, "0" for not downloaded and "100" for downloaded.
	 */
	List<HashMap<String, String>> cities;

	OffLineMapAdapter adapter2;

	OfflineMapManager amapManager;

	List<OfflineMapCity> mapcities;

	List<OfflineMapCity> downloadedCities;

	/**
	 * True from a successful downloadByCityName call until progress reaches 100 or the listener
	 * reports status 4; while set, taps only queue cities.
	 */
	boolean isDownLoad = false;

	/**
	 * Names of cities waiting to download, in tap order and without duplicates.
	 */
	List<String> downloadingCities;

	/**
	 * Row that progress messages update; -1 until the first download is started.
	 */
	int downloadIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_offlinemap);
		setTitle("离线地图下载");
		lvCity = (ListView) findViewById(R.id.lvCity);
		cities = new ArrayList<HashMap<String, String>>();
		downloadingCities = new ArrayList<String>();
		adapter2 = new OffLineMapAdapter(OffLineMapProvinceActivity.this,
				cities);
		lvCity.setAdapter(adapter2);
		amapManager = new OfflineMapManager(this, downloadListener);
		// Points the map SDK's storage directory at the folder built by getSdCacheDir, which is
		// null when external storage is not mounted.
		MapsInitializer.sdcardDir = getSdCacheDir(this);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final HashMap<String, String> map = cities.get(position);
				String percent = map.get("percent");
				// Only rows at 0 percent are queued; partly downloaded rows are ignored while
				// another download runs.
				if (isDownLoad) {
					showShortToast("正在下载，请等待...");
					if (percent.equalsIgnoreCase("0")) {
						if (!downloadingCities.contains(map.get("name"))) {
							downloadingCities.add(map.get("name"));
							map.put("status", "等待下载");
							adapter2.notifyDataSetChanged();
						}
					}
				} else {
					// Recorded before downloadMap so that progress messages update this row.
					downloadIndex = position;
					if (percent.equalsIgnoreCase("0")) {
						downloadMap(map.get("name"));
					}
				}
				// Checked after both branches, so a downloaded row offers deletion whether or not
				// a download is running.
				if (percent.equalsIgnoreCase("100")) {
					showDeleteDialog(map);
				}
			}
		});
		// Only the province with this exact name is loaded; if none matches, the list stays empty.
		List<OfflineMapProvince> provinces = amapManager
				.getOfflineMapProvinceList();
		for (OfflineMapProvince province : provinces) {
			if (province.getProvinceName().equalsIgnoreCase("贵州省")) {
				loadCity(province);
				break;
			}
		}
	}

	/**
	 * 加载省份中的城市列表
	 */
	private void loadCity(OfflineMapProvince province) {
		mapcities = province.getCityList();
		if (mapcities == null || mapcities.size() == 0)
			mapcities = province.getCityList();
		// Without cities the list stays empty and downloaded-state marking is skipped.
		if (mapcities == null || mapcities.size() == 0)
			return;
		for (int i = 0; i < mapcities.size(); i++) {
			OfflineMapCity city = mapcities.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", city.getCity());
			// Bytes to megabytes rounded to two places, e.g. 15728640 bytes gives 15.0, shown as
			// "15.0M".
			double size = NumberUtil.round((city.getSize() / 1024.0 / 1024.0), 2);
			map.put("status", size + "M");
			map.put("percent", city.getcompleteCode() + "");
			cities.add(map);
		}
		adapter2.notifyDataSetChanged();
		// Must run after the rows exist, since it writes into cities by mapcities index.
		updateDownloadedCity();
	}

	/**
	 * 更新已下载的城市状态
	 */
	private void updateDownloadedCity() {
		downloadedCities = amapManager.getDownloadOfflineMapCityList();
		if (mapcities == null || mapcities.size() == 0)
			return;
		// Marks each city the manager already holds as 100 percent, matching names
		// case-insensitively.
		for (OfflineMapCity downloadcity : downloadedCities) {
			for (int i = 0; i < mapcities.size(); i++) {
				if (mapcities.get(i).getCity()
						.equalsIgnoreCase(downloadcity.getCity())) {
					cities.get(i).put("percent", "100");
				}
			}
		}
		adapter2.notifyDataSetChanged();
	}

	/**
	 * 离线地图下载回调监听器
	 */
	OfflineMapManager.OfflineMapDownloadListener downloadListener = new OfflineMapManager.OfflineMapDownloadListener() {

		@Override
		public void onDownload(int status, int completeCode, String downName) {
			// Callbacks are forwarded to mHander as messages, with completeCode carried in what
			// and the status as text in obj.
			if (status == 0) {
				Message msg0 = new Message();
				msg0.obj = "0";
				msg0.what = completeCode;
				mHander.sendMessage(msg0);
			} else if (status == 4) {
				// Cleared here so that the handler's queue loop may start the next city.
				isDownLoad = false;
				Message msg = new Message();
				msg.obj = "4";
				mHander.sendMessage(msg);
			}
		}
	};

	private Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String cmd = msg.obj.toString();
			// Every message acts on the row of the current download.
			HashMap<String, String> map = cities.get(downloadIndex);
			if (cmd.equalsIgnoreCase("0")) {
				int what = msg.what;
				Log.e("mappercent", what + "");
				map.put("percent", what + "");
				// At 100 the flag clears and the city leaves the queue, but no next download is
				// started from this branch.
				if (what == 100) {
					isDownLoad = false;
					downloadingCities.remove(map.get("name"));
				}
				adapter2.notifyDataSetChanged();
			} else if (cmd.equalsIgnoreCase("4")) {
				if (!isDownLoad) {
					// Takes queued names in order; a name whose download starts ends the loop and
					// stays queued until it reaches 100, while a name that cannot start is removed
					// and the next one is tried.
					while (!isDownLoad && downloadingCities.size() > 0) {
						String next = downloadingCities.get(0);
						for (int i = 0; i < cities.size(); i++) {
							if (cities.get(i).get("name")
									.equalsIgnoreCase(next)) {
								downloadIndex = i;
								downloadMap(next);
							}
						}
						if (!isDownLoad) {
							downloadingCities.remove(next);
						}
					}
				}

			}
		}

	};

	/**
	 * 显示删除提示
	 */
	private void showDeleteDialog(final HashMap<String, String> map) {
		// Deletion happens only in the confirm listener; the other button just closes the dialog.
		DialogHelper.showComfrimDialog(OffLineMapProvinceActivity.this, "提示",
				"确定删除该离线地图？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteDownloadMap(map.get("name"));
						map.put("percent", "0");
						// Rows align with mapcities, so the row's position gives its city to
						// restore the size label.
						int index = cities.indexOf(map);
						OfflineMapCity city = mapcities.get(index);
						double size = NumberUtil.round(city.getSize() / 1024.0
								/ 1024.0, 2);
						map.put("status", size + "M");
						adapter2.notifyDataSetChanged();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private void downloadMap(String name) {
		try {
			// isDownLoad is set only when the manager accepts the name; a false return or
			// exception leaves it false, so the queue loop drops that name.
			if (!amapManager.downloadByCityName(name)) {
				showShortToast("下载离线地图数据失败");
			} else {
				showShortToast("开始下载离线地图数据");
				isDownLoad = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast("开启下载失败，请检查网络是否开启！");
		}
	}

	/**
	 * Creates two nested folders under external storage and returns their path with a trailing
	 * slash, or null when storage is not mounted.
	 */
	private String getSdCacheDir(Context context) {
		String fileDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File cacheDir = Environment.getExternalStorageDirectory();
			File companyfile = new File(cacheDir, "Company");
			if (!companyfile.exists()) {
				companyfile.mkdir();
			}
			File minimapfile = new File(companyfile, "Name");
			if (!minimapfile.exists()) {
				minimapfile.mkdir();
			}
			fileDir = minimapfile.toString() + "/";
			return fileDir;
		}
		return fileDir;
	}

	/**
	 * 离线地图,暂停下载
	 */
	public void pauseDownload() {
		amapManager.pause();
		showShortToast("暂停下载离线地图数据");
	}

	/**
	 * 离线地图,停止下载
	 */
	public void stopDownload() {
		amapManager.stop();
		showShortToast("暂停下载离线地图数据");
	}

	/**
	 * 删除离线地图
	 */
	public void deleteDownloadMap(String cityName) {
		String text = cityName;
		// An empty name is refused with a toast instead of being passed to the manager.
		if ("".equals(text)) {
			showShortToast("请输入城市名字");
		} else {
			amapManager.remove(text);
			showShortToast("删除离线地图数据");
		}
	}
}
