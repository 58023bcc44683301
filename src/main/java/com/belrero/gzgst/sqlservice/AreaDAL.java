/*
 * Reads the Area table in areano order into AreaMDL objects and rewrites it as a whole; convert
 * and values keep the same two-column order as the select and insert statements.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;

import com.belrero.gzgst.model.AreaMDL;

import java.util.List;

/**
 * 区域(Area表)
 */
public class AreaDAL extends BaseDAL<AreaMDL> {

	public AreaDAL(Context c) {
		super(c);
	}

	public List<AreaMDL> Select() {
		return query("select areano,areaname from Area order by areano");
	}

	/** 按areano查询，没有时返回null */
	public AreaMDL Select(String areano) {
		return first("select areano,areaname from Area where areano=?", areano);
	}

	@Override
	AreaMDL convert(Cursor cur) {
		AreaMDL item = new AreaMDL();
		item.setAreaNo(cur.getInt(0));
		item.setAreaName(cur.getString(1));
		return item;
	}

	@Override
	Object[] values(AreaMDL data) {
		return new Object[] { data.getAreaNo(), data.getAreaName() };
	}

	public boolean Insert(List<AreaMDL> datas) {
		// Goes through BaseDAL.replace, so an empty list leaves the table empty and a failing row
		// leaves the old rows in place.
		return replace("Area", "insert into Area (areano,areaname) values (?,?)", datas);
	}
}
