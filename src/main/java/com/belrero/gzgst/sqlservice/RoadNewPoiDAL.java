/*
 * Rewrites the RoadNewPoi table as a whole from RoadNewPoiMDL lists; convert reads roadnewid,
 * poiid and seq by index in that order.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;

import com.belrero.gzgst.model.RoadNewPoiMDL;

import java.util.List;

/**
 * 新路线经过的点(RoadNewPoi表)，只由字典更新写入
 */
public class RoadNewPoiDAL extends BaseDAL<RoadNewPoiMDL> {

	public RoadNewPoiDAL(Context c) {
		super(c);
	}

	@Override
	RoadNewPoiMDL convert(Cursor cur) {
		RoadNewPoiMDL item = new RoadNewPoiMDL();
		item.setRoadNewId(cur.getInt(0));
		item.setPoiId(cur.getInt(1));
		item.setSeq(cur.getInt(2));
		return item;
	}

	@Override
	Object[] values(RoadNewPoiMDL data) {
		// Order must match the insert column list, roadnewid then poiid then seq.
		return new Object[] { data.getRoadNewId(), data.getPoiId(), data.getSeq() };
	}

	public boolean Insert(List<RoadNewPoiMDL> datas) {
		return replace("RoadNewPoi", "insert into RoadNewPoi (roadnewid,poiid,seq) values (?,?,?)", datas);
	}
}
