/*
 * Static converters that reshape server data and local database rows into the app's display types
 * and look up road records. Camera lists become CCTV objects, raw event JSON is re-keyed, and
 * event JSON yields notice models. Favourite cameras also read names, road ids and coordinates
 * from the local DevicePoi table through DevicePoiDAL. The methods are independent and keep no
 * state between calls.
 */
package com.belrero.gzgst.util;

import android.content.Context;

import com.belrero.entity.CCTV;
import com.belrero.gzgst.model.CCTVNew;
import com.belrero.gzgst.model.CctvMDL;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.model.NoticeMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTrasferUtil {

	public static List<CCTV> getCCTV(List<CCTVNew> cctvs) {
		List<CCTV> dataCctvs = new ArrayList<CCTV>();
		CCTV ccav = null;
		for (CCTVNew cctv : cctvs) {
			ccav = new CCTV();
			ccav.setImageurl(cctv.getPicturefile());
			ccav.setImageurl2(cctv.getPicturefile2());
			ccav.setImageurl3(cctv.getPicturefile3());
			ccav.setPoiName(cctv.getName());
			ccav.setPoiId(cctv.getDeviceid());
			ccav.setRoadId(cctv.getRoadoldid());
			ccav.setRoadName("");
			// coor_x becomes latitude and coor_y longitude; Double.parseDouble throws on null or
			// non-numeric text, which is not caught here, so one such record ends the whole
			// conversion.
			ccav.setLat(Double.parseDouble(cctv.getCoor_x()));
			ccav.setLon(Double.parseDouble(cctv.getCoor_y()));
			ccav.setModified(cctv.getUpdatetime());
			dataCctvs.add(ccav);
		}

		return dataCctvs;
	}
	
	
	
	/**
	 * 收藏的摄像头
	 * @param cctvs
	 * @return
	 */
	public static List<CCTV> getFavCCTV(List<CctvMDL> cctvs,Context mContext) {
		List<CCTV> dataCctvs = new ArrayList<CCTV>();
		CCTV ccav = null;
		for (CctvMDL cctv : cctvs) {
			ccav = new CCTV();
			// A DAL is built for each camera, and the lookup key is the favourite's cctvid
			// converted with ObjectHelper.Convert2Int.
			DevicePoiDAL dal = new DevicePoiDAL(mContext);
			DevicePoiMDL model = dal.Select(ObjectHelper.Convert2Int(cctv.getCctvid()));
			// When no DevicePoi row matches, the CCTV keeps only its id, time and first image, and
			// its name, road and coordinates stay at their defaults.
			if(model != null){
				ccav.setImageurl2("");
				ccav.setImageurl3("");
				ccav.setPoiName(model.getName()+"");
				ccav.setRoadId(model.getRoadOldId()+"");
				ccav.setRoadName(model.getName()+"");
				ccav.setLat(ObjectHelper.Convert2Double(model.getCoor_x()));
				ccav.setLon(ObjectHelper.Convert2Double(model.getCoor_y()));
			}
			ccav.setPoiId(cctv.getCctvid());
			ccav.setModified(cctv.getPicturetime());
			ccav.setImageurl(cctv.getPicturefile());
			dataCctvs.add(ccav);
		}

		return dataCctvs;
	}

	public static JSONArray getNearEvent(JSONArray jaData) {
		JSONArray events = new JSONArray();
		JSONObject jo = null, jo2 = null;
		for (int i = 0; i < jaData.length(); i++) {
			jo = new JSONObject();
			// Each get below throws JSONException when its key is missing; the catch then skips
			// that record whole, because events.put runs only after all twenty fields are copied.
			jo2 = (JSONObject) jaData.opt(i);
			try {
				jo.put("remark", jo2.get("remark"));
				jo.put("occtime", jo2.get("occtime"));
				// Some keys are renamed to mixed case, e.g. eventtype becomes Eventtype, while
				// others keep the lowercase input name.
				jo.put("Eventtype", jo2.get("eventtype"));
				jo.put("StartNodeName", jo2.get("startnodename"));
				jo.put("StartStake", jo2.get("startstake"));
				jo.put("EndNodeName", jo2.get("endnodename"));
				jo.put("EndStake", jo2.get("endstake"));
				jo.put("roadoldid", jo2.get("roadoldid"));
				jo.put("coor_x", jo2.get("coor_x"));
				jo.put("coor_y", jo2.get("coor_y"));
				jo.put("occplace", jo2.get("occplace"));
				jo.put("EventStatus", jo2.get("eventstatus"));
				jo.put("EventCauseName", jo2.get("eventcausename"));
				jo.put("miles", jo2.get("miles"));
				jo.put("eventid", jo2.get("eventid"));
				jo.put("createtime", jo2.get("createtime"));
				jo.put("seq", jo2.get("seq"));
				jo.put("shortname", jo2.get("shortname"));
				jo.put("trafficsplitcode", jo2.get("trafficsplitcode"));
				jo.put("intime", jo2.get("intime"));
				events.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return events;
	}

	/**
	 * 根据事件抽取发布消息数据
	 * 
	 * @param result
	 * @return
	 */
	public static List<NoticeMDL> getNoticeByEvent(JSONObject result) {
		List<NoticeMDL> listNotice = new ArrayList<NoticeMDL>();
		// Any failure, including a missing data array or field, ends parsing silently; notices
		// built before it are still returned, so the list may be partial.
		try {
			JSONArray jaData = result.getJSONArray("data");
			for (int i = 0; i < jaData.length(); i++) {
				JSONObject jo = (JSONObject) jaData.opt(i);
				NoticeMDL notice = new NoticeMDL();
				notice.setEventId(jo.getString("eventid"));
				notice.setEventTypeCode("");
				notice.setOccTime(jo.getString("occtime"));
				notice.setRemark(jo.getString("remark"));
				notice.setRoadOldId(jo.getString("roadoldid"));
				notice.setShortName(jo.getString("shortname"));
				listNotice.add(notice);
			}
		} catch (Exception e) {
		}

		return listNotice;
	}

	public static int GetIndexByRoadOldId(String roadOldId,
			List<RoadOldMDL> lsitroadold) {
		int keyId = -1;
		try {
			for (int i = 0; i < lsitroadold.size(); i++) {
				// The model id is appended to an empty string so it is compared as text, e.g. "12"
				// matches id 12; the first match wins, and a null argument lands in the catch and
				// gives -1.
				if (roadOldId.equals(lsitroadold.get(i).getRoadOldId() + "")) {
					keyId = i;
					break;
				}
			}
		} catch (Exception e) {
		}
		return keyId;
	}

	public static RoadOldMDL GetRoadOldByID(int rodaOldId,
			List<RoadOldMDL> lsitroadold) {
		// An id of 0 is treated as no road and returns null without scanning the list.
		if (lsitroadold == null || rodaOldId == 0) {
			return null;
		}
		for (RoadOldMDL model : lsitroadold) {
			if (model.getRoadOldId() == rodaOldId) {
				return model;
			}
		}
		return null;
	}

}
