/*
 * Reads RoadOld rows into RoadOldMDL objects, all by seq, one by id, or several from a
 * comma-separated id list, and rewrites the table as a whole; the list lookup reuses the single-id
 * select, and every statement shares COLUMNS.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;

import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 高速公路(RoadOld表)
 */
public class RoadOldDAL extends BaseDAL<RoadOldMDL> {
	/**
	 * Seventeen columns; convert's indices 0 to 16, the values array and Insert's placeholders all
	 * follow this order.
	 */
	private static final String COLUMNS = "roadoldid,roadoldcode,shortname,startend,miles,status,iconfile,newcode,remark,coor_x,coor_y,cctvnumber,seq,areano,direction1,direction2,picurl";

	public RoadOldDAL(Context c) {
		super(c);
	}

	/** 所有高速，按seq排序 */
	public List<RoadOldMDL> Select() {
		return query("select " + COLUMNS + " from RoadOld order by seq");
	}

	/** 按roadoldid查询，没有时返回null */
	public RoadOldMDL Select(int id) {
		return first("select " + COLUMNS + " from RoadOld where roadoldid=?", String.valueOf(id));
	}

	/** 逗号分隔的多个roadoldid，按所给顺序返回本地有的那些 */
	public List<RoadOldMDL> Select(String ids) {
		List<RoadOldMDL> result = new LinkedList<RoadOldMDL>();
		// Each piece is trimmed, converted with ObjectHelper.Convert2Int and looked up by its own
		// query, so n ids cost n queries; for "3, 7,99" with no row 99 the result is road 3 then
		// road 7, and a repeated id appears twice.
		for (String id : ids.split(",")) {
			RoadOldMDL road = Select(ObjectHelper.Convert2Int(id.trim()));
			if (road != null)
				result.add(road);
		}
		return result;
	}

	@Override
	RoadOldMDL convert(Cursor cur) {
		RoadOldMDL item = new RoadOldMDL();
		item.setRoadOldId(cur.getInt(0));
		item.setRoadOldCode(cur.getString(1));
		item.setShortName(cur.getString(2));
		item.setStartEnd(cur.getString(3));
		item.setMiles(cur.getString(4));
		item.setStatus(cur.getString(5));
		item.setIcoFile(cur.getString(6));
		item.setNewCode(cur.getString(7));
		item.setRemark(cur.getString(8));
		item.setCoor_x(cur.getString(9));
		item.setCoor_y(cur.getString(10));
		// These three columns are read as ints, the rest as strings.
		item.setCctvNumber(cur.getInt(11));
		item.setSeq(cur.getInt(12));
		item.setAreaNo(cur.getInt(13));
		item.setDirection1(cur.getString(14));
		item.setDirection2(cur.getString(15));
		item.setPicurl(cur.getString(16));
		return item;
	}

	@Override
	Object[] values(RoadOldMDL data) {
		return new Object[] { data.getRoadOldId(), data.getRoadOldCode(), data.getShortName(),
				data.getStartEnd(), data.getMiles(), data.getStatus(), data.getIcoFile(), data.getNewCode(),
				data.getRemark(), data.getCoor_x(), data.getCoor_y(), data.getCctvNumber(), data.getSeq(),
				data.getAreaNo(), data.getDirection1(), data.getDirection2(), data.getPicurl() };
	}

	/** 整表替换 */
	public boolean Insert(List<RoadOldMDL> datas) {
		// Seventeen placeholders match COLUMNS; replace clears the table first, so only datas
		// remain after success.
		return replace("RoadOld", "insert into RoadOld (" + COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", datas);
	}
}
