/*
 * Static lookups over in-memory lists of road, POI and device models, with no state of their own.
 * Each method scans the lists it is given from the start. Single lookups return the first match or
 * null, and group lookups build and return a new list.
 */
package com.belrero.gzgst.common;

import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.model.RoadNewPoiMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AllEntitiesOperater {

	public static RoadOldMDL GetRoadOldByID(int roadID,
			List<RoadOldMDL> roadOlds) {
		// An id of 0 or a null list returns null without scanning, so a road whose id is 0 can
		// never be found.
		if (roadOlds == null || roadID == 0)
			return null;
		for (RoadOldMDL road : roadOlds) {
			if (road.getRoadOldId() == roadID) {
				return road;
			}
		}
		return null;
	}

	public static DevicePoiMDL GetDevicePoiById(String deviceId,
			List<DevicePoiMDL> devicePoiMDLs) {
		DevicePoiMDL result = null;

		for (DevicePoiMDL devicePoiMDL : devicePoiMDLs) {
			// The string id is compared with the decimal text of each device id, so "12" matches
			// 12 but "012" or " 12" does not.
			if (deviceId
					.equals(String.valueOf(devicePoiMDL
							.getDeviceId()))) {
				result = devicePoiMDL;
				break;
			}
		}
		return result;
	}

	public static RoadPoiMDL GetRoadPoiById(int roadPoiId,
			List<RoadPoiMDL> roadPoiMDLs) {
		RoadPoiMDL result = null;
		for (RoadPoiMDL roadPoi : roadPoiMDLs) {
			if (roadPoi.getPoiId() == roadPoiId) {
				result = roadPoi;
				break;
			}
		}
		return result;
	}

	public static List<RoadPoiMDL> getPoiMDLByRoadNewId(int newRoadId,
			List<RoadNewPoiMDL> roadNewPoiMDLs, List<RoadPoiMDL> roadPoiMDLs) { // 通过新路段Id获得POI集合
		List<RoadPoiMDL> roadPois = new LinkedList<RoadPoiMDL>();
		try {
			// Joins through the link list: each link for this road resolves its POI id against the
			// POI list, and links whose POI is absent are skipped. An exception ends the loop, and
			// what was collected so far is returned.
			for (RoadNewPoiMDL poi : roadNewPoiMDLs) {
				if (poi.getRoadNewId() == newRoadId) {
					RoadPoiMDL road = AllEntitiesOperater.GetRoadPoiById(
							poi.getPoiId(), roadPoiMDLs);
					if (road != null) {
						roadPois.add(road);
					}
				}
			}
		} catch (Exception e) {

		}
		return roadPois;
	}

	public static List<RoadPoiMDL> getPoiMDLByRoadOldId(int roadOldId,
			List<RoadPoiMDL> LstRoadPoiMDLs) { // 通过旧路段Id获得POI集合
		List<RoadPoiMDL> roadPois = new LinkedList<RoadPoiMDL>();
		try {
			for (RoadPoiMDL poi : LstRoadPoiMDLs) {
				if (poi.getRoadOldId() == roadOldId) {
					roadPois.add(poi);
				}
			}
		} catch (Exception e) {

		}
		return roadPois;
	}

	public static List<DevicePoiMDL> getDevicePoiMDLByRoadOldId(int roadOldId,
			List<DevicePoiMDL> LstRoadPoiMDLs) { // 通过旧路段Id获得设备POI集合
		List<DevicePoiMDL> roadPois = new LinkedList<DevicePoiMDL>();
		try {
			for (DevicePoiMDL poi : LstRoadPoiMDLs) {
				if (poi.getRoadOldId() == roadOldId) {
					roadPois.add(poi);
				}
			}
		} catch (Exception e) {

		}
		return roadPois;
	}

	public static List<RoadPoiMDL> getRoadPoiMDLByPoiIds(List<String> poiIds,
			List<RoadPoiMDL> LstRoadPoiMDLs) {
		List<RoadPoiMDL> poiMDLs = new ArrayList<RoadPoiMDL>();
		try {
			// Results follow the order of poiIds, not the order of the POI list. For example, ids
			// ["5","3","5"] give POI 5, POI 3, POI 5, and ids with no match are left out.
			for (String id : poiIds) {
				for (RoadPoiMDL poi : LstRoadPoiMDLs) {
					if (id.equals(String.valueOf(poi
							.getPoiId()))) {
						poiMDLs.add(poi);
						break;
					}
				}
			}
		} catch (Exception e) {

		}
		return poiMDLs;
	}
}
