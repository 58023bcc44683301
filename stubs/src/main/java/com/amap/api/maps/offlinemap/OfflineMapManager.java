/* Stand-in for the AMap SDK's OfflineMapManager (the real SDK can't be had here): a small fixed province/city list whose downloads run one at a time, step by step on the main looper, reporting to the listener; installed cities are remembered in the app's SharedPreferences. */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Unlike the AMap SDK, this stub fetches and stores no map data. Each "download" is a timer on the
 * main looper that raises the percentage by ten every 200 ms and then reports unzipping in steps
 * of 25. Once unzipping is done, the only record that a city is installed is a boolean flag under
 * its name. A city stays installed across runs only because the constructor reads that flag back.
 */
public class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String downName);
	}

	static final int LOADING = 0, UNZIP = 1, WAITING = 2, PAUSE = 3, SUCCESS = 4, STOP = 5, NOT_DOWNLOADED = 6;
	private static final long STEP_MS = 200;

	private final OfflineMapDownloadListener listener;
	private final SharedPreferences installed;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
	private final LinkedList<OfflineMapCity> queue = new LinkedList<OfflineMapCity>();
	private OfflineMapCity current;
	private boolean announced;
	private int unzipped;
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			advance();
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		installed = context.getSharedPreferences("amap_offline_maps", Context.MODE_PRIVATE);
		province("贵州省", "贵阳", 18874368L, "遵义", 16252928L, "安顺", 9437184L, "六盘水", 8912896L,
				"毕节", 12582912L, "铜仁", 10485760L, "黔东南苗族侗族自治州", 13631488L,
				"黔南布依族苗族自治州", 12058624L, "黔西南布依族苗族自治州", 9961472L);
		province("云南省", "昆明", 22020096L, "曲靖", 11534336L, "大理白族自治州", 10485760L);
		province("四川省", "成都", 31457280L, "绵阳", 12582912L, "宜宾", 11010048L);
	}

	private void province(String name, Object... cities) {
		OfflineMapProvince p = new OfflineMapProvince(name);
		for (int i = 0; i < cities.length; i += 2) {
			OfflineMapCity c = new OfflineMapCity((String) cities[i], (Long) cities[i + 1]);
			if (installed.getBoolean(c.getCity(), false)) {
				c.setState(SUCCESS);
				c.setCompleteCode(100);
			}
			p.getCityList().add(c);
		}
		provinces.add(p);
	}

	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		return provinces;
	}

	/** The installed cities. */
	public synchronized ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapProvince p : provinces)
			for (OfflineMapCity c : p.getCityList())
				if (c.getState() == SUCCESS)
					list.add(c);
		return list;
	}

	/**
	 * Starts (or queues behind the running one) the download of a city; false for an unknown city.
	 * Also resumes a paused download.
	 */
	public synchronized boolean downloadByCityName(String name) throws AMapException {
		if (name == null || name.length() == 0)
			throw new AMapException("city name is empty");
		final OfflineMapCity c = find(name);
		if (c == null)
			return false;
		if (current != null && current.getState() == PAUSE) {
			current.setState(LOADING);
			main.post(step);
		}
		if (c.getState() == SUCCESS || c == current || queue.contains(c))
			return true;
		if (current == null) {
			begin(c);
		} else {
			queue.add(c);
			c.setState(WAITING);
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownload(WAITING, c.getcompleteCode(), c.getCity());
				}
			});
		}
		return true;
	}

	public synchronized void pause() {
		if (current != null && current.getState() == LOADING) {
			main.removeCallbacks(step);
			current.setState(PAUSE);
		}
	}

	/** Stops the running and all queued downloads. */
	public synchronized void stop() {
		main.removeCallbacks(step);
		if (current != null && current.getState() != SUCCESS)
			current.setState(STOP);
		for (OfflineMapCity c : queue)
			c.setState(STOP);
		queue.clear();
		current = null;
	}

	/** Deletes a city's map, installed or partly downloaded; false if there was none. */
	public synchronized boolean remove(String name) {
		OfflineMapCity c = find(name);
		if (c == null || (c.getState() == NOT_DOWNLOADED && c.getcompleteCode() == 0))
			return false;
		queue.remove(c);
		c.setState(NOT_DOWNLOADED);
		c.setCompleteCode(0);
		installed.edit().remove(c.getCity()).apply();
		if (c == current) {
			main.removeCallbacks(step);
			current = null;
			startNext();
		}
		return true;
	}

	private OfflineMapCity find(String name) {
		for (OfflineMapProvince p : provinces)
			for (OfflineMapCity c : p.getCityList())
				if (c.getCity().equals(name))
					return c;
		return null;
	}

	private void begin(OfflineMapCity c) {
		current = c;
		announced = false;
		c.setState(LOADING);
		main.post(step);
	}

	private void startNext() {
		if (!queue.isEmpty())
			begin(queue.removeFirst());
	}

	/** One step: download +10%, then unzip +25%, then install. */
	private synchronized void advance() {
		OfflineMapCity c = current;
		if (c == null || c.getState() == PAUSE)
			return;
		if (c.getState() == LOADING && (!announced || c.getcompleteCode() < 100)) {
			if (announced)
				c.setCompleteCode(Math.min(100, c.getcompleteCode() + 10));
			announced = true;
			listener.onDownload(LOADING, c.getcompleteCode(), c.getCity());
		} else if (c.getState() == LOADING) {
			c.setState(UNZIP);
			unzipped = 0;
			listener.onDownload(UNZIP, unzipped, c.getCity());
		} else if (unzipped < 100) {
			unzipped += 25;
			listener.onDownload(UNZIP, unzipped, c.getCity());
		} else {
			c.setState(SUCCESS);
			installed.edit().putBoolean(c.getCity(), true).apply();
			current = null;
			listener.onDownload(SUCCESS, 100, c.getCity());
			if (current == null)
				startNext();
			return;
		}
		if (current == c)
			main.postDelayed(step, STEP_MS);
	}
}
