/*
 * Refreshes local dictionary tables from the server, one table per method. A caller checks
 * isUpdate with the server version and the table's config key, then calls the matching update
 * method. The method downloads the table as JSON via FileWS, converts it with Gson type tokens,
 * inserts it through the table's DAL and, only if the insert succeeds, records the version in
 * AppConfig. Every table update returns false and records nothing when the download, status check
 * or insert fails, so the same version is tried again next time. updateSimpleMaps is the
 * exception: it only returns the list of map entries and leaves the version to the caller.
 */
package com.belrero.gzgst.common;

import android.content.Context;

import com.belrero.entity.SimpleMapsPubMDL;
import com.belrero.gzgst.model.AreaMDL;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.model.RoadMDL;
import com.belrero.gzgst.model.RoadNewMDL;
import com.belrero.gzgst.model.RoadNewPoiMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.SaveTeamMDL;
import com.belrero.gzgst.model.SimpleMapRoadOldMDL;
import com.belrero.gzgst.model.StationMDL;
import com.belrero.gzgst.model.WeatherCityPoiMDL;
import com.belrero.gzgst.sqlservice.AppConfigDAL;
import com.belrero.gzgst.sqlservice.AreaDAL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.sqlservice.RoadDAL;
import com.belrero.gzgst.sqlservice.RoadNewDAL;
import com.belrero.gzgst.sqlservice.RoadNewPoiDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.sqlservice.SaveTeamDAL;
import com.belrero.gzgst.sqlservice.SimpleMapPubDAL;
import com.belrero.gzgst.sqlservice.SimpleMapRoadOldDAL;
import com.belrero.gzgst.sqlservice.StationDAL;
import com.belrero.gzgst.sqlservice.WeatherCityDAL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 字典表更新：服务器的版本号(c001)比AppConfig里记下的新时，取下整张表(c002)替换本地的，再记下新版本号
 */
public class UpdateDataHelper {
	/**
	 * AppConfigDAL is created once in the constructor and reused for every version read and write.
	 */
	private Context context;
	private AppConfigDAL appConfigDAL;

	public UpdateDataHelper(Context context) {
		this.context = context;
		appConfigDAL = new AppConfigDAL(context);
	}

	/**
	 * 服务器版本ver比本地key记下的新(本地没有记录时也算)则需要更新
	 */
	public boolean isUpdate(float ver, String key) {
		// A key that was never written reads as null and counts as outdated. Otherwise the stored
		// string is converted to float and compared: stored "1.2" with server 1.5 gives true,
		// stored "1.5" with server 1.5 gives false.
		String local = appConfigDAL.Select(key);
		return local == null || ObjectHelper.Convert2Float(local) < ver;
	}

	/** 取下一张表的数据，失败时返回null */
	private <T> List<T> load(String fileName, TypeToken<List<T>> type) {
		// Each call makes a network request, so these methods must run off the main thread.
		JSONObject json = new FileWS().GetJsonData(fileName);
		if (!JsonUtil.GetJsonStatu(json))
			return null;
		// The TypeToken carries the generic element type, which plain List.class could not supply
		// to the converter.
		return JsonTransfer.fromJson(json, type.getType());
	}

	/** 写入成功后记下版本号 */
	private boolean saved(boolean inserted, String key, float ver) {
		// The && short-circuit skips the version write when the insert fails; the result is true
		// only when both the insert and the version write succeed.
		return inserted && appConfigDAL.insert(key, String.valueOf(ver));
	}

	public boolean updateRoadOld(float ver) {
		List<RoadOldMDL> list = load("roadold", new TypeToken<List<RoadOldMDL>>() {});
		// A null list from load stops before the DAL is touched, so the existing local table is
		// left as it was.
		return list != null && saved(new RoadOldDAL(context).Insert(list), Constants.SQL_ROADOLDVER, ver);
	}

	public boolean updateSimpleMapRoadOld(float ver) {
		List<SimpleMapRoadOldMDL> list = load("simplemaproadold", new TypeToken<List<SimpleMapRoadOldMDL>>() {});
		return list != null
				&& saved(new SimpleMapRoadOldDAL(context).Insert(list), Constants.SQL_SIMPLEMAPROADOLDVER, ver);
	}

	public boolean updateRoadNew(float ver) {
		List<RoadNewMDL> list = load("roadnew", new TypeToken<List<RoadNewMDL>>() {});
		return list != null && saved(new RoadNewDAL(context).Insert(list), Constants.SQL_ROADNEWVER, ver);
	}

	public boolean updateRoadNewPoi(float ver) {
		List<RoadNewPoiMDL> list = load("roadnewpoi", new TypeToken<List<RoadNewPoiMDL>>() {});
		return list != null && saved(new RoadNewPoiDAL(context).Insert(list), Constants.SQL_ROADNEWPOIVER, ver);
	}

	/** RoadPoiDAL按coor存坐标：纬度coor_y、经度coor_x */
	public boolean updateRoadPoi(float ver) {
		List<RoadPoiMDL> list = load("roadpoi", new TypeToken<List<RoadPoiMDL>>() {});
		if (list == null)
			return false;
		// Each point gets its coor value built from coor_y and coor_x before the insert, since
		// RoadPoiDAL stores the combined coor field.
		for (RoadPoiMDL poi : list) {
			poi.setCoor(ObjectHelper.Convert2GeoPoint(poi.getCoor_y(), poi.getCoor_x()));
		}
		return saved(new RoadPoiDAL(context).Insert(list), Constants.SQL_ROADPOIVER, ver);
	}

	public boolean updateArea(float ver) {
		List<AreaMDL> list = load("area", new TypeToken<List<AreaMDL>>() {});
		return list != null && saved(new AreaDAL(context).Insert(list), Constants.SQL_AREAVER, ver);
	}

	public boolean updateRoad(float ver) {
		List<RoadMDL> list = load("road", new TypeToken<List<RoadMDL>>() {});
		return list != null && saved(new RoadDAL(context).Insert(list), Constants.SQL_ROADVER, ver);
	}

	public boolean updateStation(float ver) {
		List<StationMDL> list = load("station", new TypeToken<List<StationMDL>>() {});
		return list != null && saved(new StationDAL(context).Insert(list), Constants.SQL_STATIONVER, ver);
	}

	public boolean updateDevicePoi(float ver) {
		List<DevicePoiMDL> list = load("devicepoi", new TypeToken<List<DevicePoiMDL>>() {});
		return list != null && saved(new DevicePoiDAL(context).Insert(list), "SQL_DEVICEPOIVER", ver);
	}

	public boolean updateSaveTeam(float ver) {
		List<SaveTeamMDL> list = load("saveteam", new TypeToken<List<SaveTeamMDL>>() {});
		return list != null && saved(new SaveTeamDAL(context).Insert(list), Constants.SQL_SAVETEAM, ver);
	}

	public boolean updateSimpleMapPub(float ver) {
		List<SimpleMapsPubMDL> list = load("simplemappub", new TypeToken<List<SimpleMapsPubMDL>>() {});
		return list != null && saved(new SimpleMapPubDAL(context).Insert(list), Constants.SQL_SIMPLEMAPPUBVER, ver);
	}

	public boolean updateWeatherCity(float ver) {
		List<WeatherCityPoiMDL> list = load("weather", new TypeToken<List<WeatherCityPoiMDL>>() {});
		return list != null && saved(new WeatherCityDAL(context).Insert(list), Constants.SQL_WEATHERCITYVER, ver);
	}

	/**
	 * 简图的列表：每张图的url、mapid、name，图片由调用者下载保存后记下SQL_SIMPLEMAPSVER；失败时返回null
	 */
	public List<HashMap<String, String>> updateSimpleMaps(float ver) {
		JSONObject json = new FileWS().GetJsonData("simplemaps");
		if (!JsonUtil.GetJsonStatu(json))
			return null;
		// Each entry is copied into a plain map with the "url", "mapid" and "name" keys, the form
		// the caller uses to download the images.
		List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray array = json.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", array.getJSONObject(i).getString("url"));
				map.put("mapid", array.getJSONObject(i).getString("mapid"));
				map.put("name", array.getJSONObject(i).getString("name"));
				maps.add(map);
			}
		} catch (Exception e) {
			// If any entry lacks one of the three keys, the whole result is discarded and null is
			// returned, not a partial list.
			return null;
		}
		return maps;
	}
}
