/*
 * Reads the Road table in roadno order into RoadMDL objects and rewrites it as a whole; convert
 * and values share the four-column order of the select and insert.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;

import com.belrero.gzgst.model.RoadMDL;

import java.util.List;

/**
 * 收费路段(Road表)
 */
public class RoadDAL extends BaseDAL<RoadMDL> {

	public RoadDAL(Context c) {
		super(c);
	}

	public List<RoadMDL> Select() {
		return query("select roadno,areano,roadname,roadcode from Road order by roadno");
	}

	@Override
	RoadMDL convert(Cursor cur) {
		RoadMDL item = new RoadMDL();
		item.setRoadNo(cur.getInt(0));
		item.setAreaNo(cur.getInt(1));
		item.setRoadName(cur.getString(2));
		item.setRoadCode(cur.getString(3));
		return item;
	}

	@Override
	Object[] values(RoadMDL data) {
		return new Object[] { data.getRoadNo(), data.getAreaNo(), data.getRoadName(), data.getRoadCode() };
	}

	public boolean Insert(List<RoadMDL> datas) {
		// Whole-table replace: on success only the rows in datas remain.
		return replace("Road", "insert into Road (roadno,areano,roadname,roadcode) values (?,?,?,?)", datas);
	}
}
