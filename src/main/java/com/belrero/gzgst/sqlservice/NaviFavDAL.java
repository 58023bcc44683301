/*
 * Reads and edits the NaviFav table: one select filtered by type, a single-row insert and a delete
 * by id.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;

import com.belrero.gzgst.model.NaviFavMDL;

import java.util.List;

/**
 * 导航的收藏地址和搜索历史(NaviFav表)，type区分
 */
public class NaviFavDAL extends BaseDAL<NaviFavMDL> {

	public NaviFavDAL(Context c) {
		super(c);
	}

	public List<NaviFavMDL> SelectByType(String type) {
		// With no order by, row order is whatever SQLite returns; seq is read but not used for
		// sorting.
		return query("select id,name,type,coor_x,coor_y,seq from NaviFav where type=?", type);
	}

	@Override
	NaviFavMDL convert(Cursor cur) {
		NaviFavMDL item = new NaviFavMDL();
		// Column id goes into the poiid field.
		item.setPoiid(cur.getString(0));
		item.setName(cur.getString(1));
		item.setType(cur.getString(2));
		item.setCoor_x(cur.getString(3));
		item.setCoor_y(cur.getString(4));
		item.setSeq(cur.getString(5));
		return item;
	}

	public boolean Insert(NaviFavMDL data) {
		return execute("insert into NaviFav (id,name,type,coor_x,coor_y,seq) values (?,?,?,?,?,?)", data.getPoiid(),
				data.getName(), data.getType(), data.getCoor_x(), data.getCoor_y(), data.getSeq());
	}

	public boolean DeleteByid(String id) {
		// Removes every row with that id, whatever its type.
		return execute("delete from NaviFav where id=?", id);
	}
}
