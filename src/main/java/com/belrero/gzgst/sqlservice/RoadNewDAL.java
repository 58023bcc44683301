/*
 * Reads the RoadNew table in roadnewid order and rewrites it as a whole, with the select and the
 * insert both built from COLUMNS.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;

import com.belrero.gzgst.model.RoadNewMDL;

import java.util.List;

/**
 * 新路线(RoadNew表)
 */
public class RoadNewDAL extends BaseDAL<RoadNewMDL> {
	/**
	 * Changing this list means changing convert's indices, the order in values and the count of
	 * placeholders in Insert together.
	 */
	private static final String COLUMNS = "roadnewid,code,shortname,name,direction,remark,iconfile,passpoint,miles";

	public RoadNewDAL(Context c) {
		super(c);
	}

	public List<RoadNewMDL> Select() {
		return query("select " + COLUMNS + " from RoadNew order by roadnewid");
	}

	@Override
	RoadNewMDL convert(Cursor cur) {
		RoadNewMDL item = new RoadNewMDL();
		item.setRoadNewId(cur.getInt(0));
		item.setCode(cur.getString(1));
		item.setShortName(cur.getString(2));
		item.setName(cur.getString(3));
		item.setDirection(cur.getString(4));
		item.setRemark(cur.getString(5));
		// The iconfile column maps to the IcoFile accessors.
		item.setIcoFile(cur.getString(6));
		item.setPasspoint(cur.getString(7));
		item.setMiles(cur.getString(8));
		return item;
	}

	@Override
	Object[] values(RoadNewMDL data) {
		return new Object[] { data.getRoadNewId(), data.getCode(), data.getShortName(), data.getName(),
				data.getDirection(), data.getRemark(), data.getIcoFile(), data.getPasspoint(), data.getMiles() };
	}

	public boolean Insert(List<RoadNewMDL> datas) {
		// Nine placeholders, one per name in COLUMNS, in the same order values returns.
		return replace("RoadNew", "insert into RoadNew (" + COLUMNS + ") values (?,?,?,?,?,?,?,?,?)", datas);
	}
}
